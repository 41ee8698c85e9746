package obnorix.PKI;
import org.freepascal.rtl.system;

import obnorix.Base.EElCryptoKeyError;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBRSA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElECDomainParameters;

class TElPKCS11CryptoKey extends TElCustomCryptoKey
{

protected int FAlgorithm;

protected boolean FInMemoryPublicKey;


@Override
public void setKeyProp(byte[] key, byte[] value)
{
	long val = 0;
	if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE))
	{
		FHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
		// A reload needs both handles, so the order in which the session and key handles are set
		// does not matter; whichever arrives second triggers it.
		if ((FSessionHandle != 0) && (FHandle != 0))
		{
			reloadPublicKeyInfo();
		}
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE))
	{
		FSessionHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
		if ((FSessionHandle != 0) && (FHandle != 0))
		{
			reloadPublicKeyInfo();
		}
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE))
	{
		val = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
		FPubHandle = val;
		// The public handle alone is enough to trigger a reload, since the DSA and EC branches can
		// read Y or the point from the public object even when the private handle is zero.
		if ((FSessionHandle != 0) && ((FHandle != 0) || (val != 0)))
		{
			reloadPublicKeyInfo();
		}
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
	{
		FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(value, false);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_P))
	{
		// Buffer values are cloned, so later changes to the caller's array do not reach the key.
		FDSAP = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_Q))
	{
		FDSAQ = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_G))
	{
		FDSAG = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_Y))
	{
		FDSAY = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_PKCS11_ID) || SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_ID))
	{
		FKeyID = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT) || SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_SUBJECT))
	{
		FKeySubject = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_CURVE))
	{
		FCurveOID = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_Q))
	{
		FECQ = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_D))
	{
		FECD = SBBufferUtils.cloneArray(value);
	}
}


protected final void updateECDomainParameters()
{
	// Parameters are reset every time, so a key with no curve OID ends with empty domain
	// parameters instead of those of an earlier key.
	FECDomainParameters.reset();
	int lenp = (FCurveOID != null ? FCurveOID.length : 0);
	if (lenp > 0)
	{
		FECDomainParameters.setCurveOID(FCurveOID);
	}
	lenp = (FECQ != null ? FECQ.length : 0);
	if (lenp > 0)
	{
		// The format byte is read before decoding, because it only sets the compression flags once
		// both coordinates decode to nonzero lengths.
		int format = (FECQ[0] & 0xFF);
		byte[][] _FECQX = new byte[1][];
		system.fpc_initialize_array_dynarr(_FECQX, 0);
		_FECQX[0] = FECQX;
		int[] lenx = {0};
		byte[][] _FECQY = new byte[1][];
		system.fpc_initialize_array_dynarr(_FECQY, 0);
		_FECQY[0] = FECQY;
		int[] leny = {0};
		// first call only determines the coordinate sizes
		SBECCommon.bufferToPoint(FECQ, FECDomainParameters, _FECQX, lenx, _FECQY, leny);
		FECQX = _FECQX[0];
		FECQY = _FECQY[0];
		// If either coordinate length comes back zero, FECQX and FECQY keep whatever the probe
		// call left in them and the compression flags are not changed.
		if ((lenx[0] != 0) && (leny[0] != 0))
		{
			// The buffers are sized from the probe, filled, and then cut to the lengths the second
			// call reports, which can be shorter.
			FECQX = (byte[])system.fpc_setlength_dynarr_generic(FECQX, new byte[lenx[0]], false, true);
			FECQY = (byte[])system.fpc_setlength_dynarr_generic(FECQY, new byte[leny[0]], false, true);
			_FECQX = new byte[1][];
			system.fpc_initialize_array_dynarr(_FECQX, 0);
			_FECQX[0] = FECQX;
			_FECQY = new byte[1][];
			system.fpc_initialize_array_dynarr(_FECQY, 0);
			_FECQY[0] = FECQY;
			SBECCommon.bufferToPoint(FECQ, FECDomainParameters, _FECQX, lenx, _FECQY, leny);
			FECQX = _FECQX[0];
			FECQY = _FECQY[0];
			FECQX = (byte[])system.fpc_setlength_dynarr_generic(FECQX, new byte[lenx[0]], false, true);
			FECQY = (byte[])system.fpc_setlength_dynarr_generic(FECQY, new byte[leny[0]], false, true);
			// point encoding: 2/3 compressed, 6/7 hybrid
			switch (format)
			{
				case 2: 
				case 3: 
					FECCompressPoints = true;
					break;
				case 6: 
				case 7: 
					FECCompressPoints = true;
					FECHybridPoints = true;
					break;
				default: 
					FECCompressPoints = false;
					FECHybridPoints = false;
					break;
			}
		}
	}
}


protected final void reloadPublicKeyInfo()
{
	byte[] attr = null;
	byte[] curveoid = null;
	// Any token object this key owns is dropped before the fields are refetched, so a reload does
	// not keep the old object alive.
	if (FDisposeTokenObject)
	{
		dropObject();
	}
	// Reset first; values read back from the token are not treated as an in-memory public key.
	FInMemoryPublicKey = false;
	switch (FAlgorithm)
	{
		case 29698: // DSA
			byte[] _FDSAP;
			byte[] _FDSAQ;
			byte[] _FDSAG;
			byte[] _FDSAY;
			((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
			// Every attribute read for one algorithm happens inside a single enter/leave pair on
			// the provider, so the module calls are not interleaved with other callers; leaveCS
			// runs even if a read throws.
			try
			{
				// CKA_PRIME, CKA_SUBPRIME, CKA_BASE
				_FDSAP = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 304L, SBUtils.emptyArray());
				_FDSAQ = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 305L, SBUtils.emptyArray());
				_FDSAG = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 306L, SBUtils.emptyArray());
				if (FPubHandle != 0)
				{
					// CKA_VALUE of the public key object
					_FDSAY = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FPubHandle, 17L, SBUtils.emptyArray());
				}
				else
				{
					_FDSAY = SBUtils.emptyArray();
				}
			}
			finally
			{
				((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
			}
			// Fields are assigned only after the lock is released and every read has succeeded, so
			// a failing read leaves the previous DSA values in place.
			FDSAP = _FDSAP;
			FDSAQ = _FDSAQ;
			FDSAG = _FDSAG;
			FDSAY = _FDSAY;
			// Trimming runs on the fetched values, so P, Q, G and Y are stored in the form
			// trimParam returns rather than as raw token bytes.
			trimDSAParams();
			break;
		case 29697: // RSA
			byte[] _FRSAM;
			byte[] _FRSAE;
			((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
			try
			{
				// CKA_MODULUS, CKA_PUBLIC_EXPONENT
				_FRSAM = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 288L, SBUtils.emptyArray());
				_FRSAE = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 290L, SBUtils.emptyArray());
			}
			finally
			{
				((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
			}
			FRSAM = _FRSAM;
			FRSAE = _FRSAE;
			// A missing exponent or a single zero byte both count as absent, and the provider
			// option's default exponent is cloned in so later trimming or encoding does not change
			// the option's own array.
			if ((FRSAE != null ? FRSAE.length : 0) == 0 || ((FRSAE != null && FRSAE.length == 1) && (FRSAE[0] & 0xFF) == 0))
			{
				FRSAE = SBBufferUtils.cloneArray(((TElPKCS11CryptoProviderOptions)getCryptoProvider().getOptions()).getDefaultRSAPublicExponent());
			}
			// Trimming happens before encoding, so the blob is built from the trimmed modulus and
			// exponent.
			trimParams();
			byte[][] _FPublicKeyBlob = new byte[1][];
			system.fpc_initialize_array_dynarr(_FPublicKeyBlob, 0);
			_FPublicKeyBlob[0] = FPublicKeyBlob;
			int[] blobSize = {0};
			// first call only determines the blob size
			SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), _FPublicKeyBlob, blobSize, FRawPublicKey);
			FPublicKeyBlob = _FPublicKeyBlob[0];
			// The blob is cut to the reported size after each call; the second call fills a buffer
			// sized by the first.
			FPublicKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobSize[0]], false, true);
			_FPublicKeyBlob = new byte[1][];
			system.fpc_initialize_array_dynarr(_FPublicKeyBlob, 0);
			_FPublicKeyBlob[0] = FPublicKeyBlob;
			SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), _FPublicKeyBlob, blobSize, FRawPublicKey);
			FPublicKeyBlob = _FPublicKeyBlob[0];
			FPublicKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobSize[0]], false, true);
			break;
		case 29701: // EC
		case 29702: 
			((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
			try
			{
				// CKA_EC_PARAMS
				curveoid = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 384L, SBUtils.emptyArray());
				if ((curveoid != null ? curveoid.length : 0) > 0)
				{
					int[] curveOidTag = new int[1];
					curveoid = SBASN1Tree.unformatAttributeValue(curveoid, curveOidTag);
					FCurveOID = curveoid;
				}
				// CKA_EC_POINT, taken from the public key object if the key itself has none
				attr = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 385L, SBUtils.emptyArray());
				// The private object's point is preferred; the public object is read only when
				// that one is empty and a public handle is known.
				if ((attr != null ? attr.length : 0) == 0 && FPubHandle != 0)
				{
					attr = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FPubHandle, 385L, SBUtils.emptyArray());
				}
			}
			finally
			{
				((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
			}
			int[] pointTag = new int[1];
			// The point attribute is unwrapped before it is stored, so FECQ holds the bare point
			// and its first byte is the encoding format.
			attr = SBASN1Tree.unformatAttributeValue(attr, pointTag);
			FECQ = attr;
			updateECDomainParameters();
			break;
		default: 
			break;
	}
}


protected final void refreshPublicKeyValues()
{
	byte[] oid = new byte[]{};
	byte[] temp = new byte[]{};
	int lenp = (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
	// Only RSA keys with a stored blob are decoded; for any other algorithm, or an empty blob,
	// FRSAM and FRSAE are left untouched.
	if ((lenp > 0) && (getAlgorithm() == 29697))
	{
		byte[][] _FRSAM = new byte[1][];
		system.fpc_initialize_array_dynarr(_FRSAM, 0);
		_FRSAM[0] = temp;
		int[] lenm = {0};
		byte[][] _FRSAE = new byte[1][];
		system.fpc_initialize_array_dynarr(_FRSAE, 0);
		_FRSAE[0] = temp;
		int[] lene = {0};
		byte[][] _oid = new byte[1][];
		system.fpc_initialize_array_dynarr(_oid, 0);
		_oid[0] = oid;
		// first call only determines the component sizes
		SBRSA.decodePublicKey(FPublicKeyBlob, _FRSAM, lenm, _FRSAE, lene, _oid, FRawPublicKey);
		oid = _oid[0];
		// A blob whose probe reports a zero length for either component clears both the modulus
		// and the exponent.
		if ((lenm[0] > 0) && (lene[0] > 0))
		{
			FRSAM = (byte[])system.fpc_setlength_dynarr_generic(FRSAM, new byte[lenm[0]], false, true);
			FRSAE = (byte[])system.fpc_setlength_dynarr_generic(FRSAE, new byte[lene[0]], false, true);
			_FRSAM = new byte[1][];
			system.fpc_initialize_array_dynarr(_FRSAM, 0);
			_FRSAM[0] = FRSAM;
			_FRSAE = new byte[1][];
			system.fpc_initialize_array_dynarr(_FRSAE, 0);
			_FRSAE[0] = FRSAE;
			_oid = new byte[1][];
			system.fpc_initialize_array_dynarr(_oid, 0);
			_oid[0] = oid;
			boolean decoded = SBRSA.decodePublicKey(FPublicKeyBlob, _FRSAM, lenm, _FRSAE, lene, _oid, FRawPublicKey);
			FRSAM = _FRSAM[0];
			FRSAE = _FRSAE[0];
			// If the second decode fails, both values are cleared instead of keeping partly filled
			// buffers.
			if (!decoded)
			{
				FRSAM = new byte[0];
				FRSAE = new byte[0];
			}
			else
			{
				FRSAM = (byte[])system.fpc_setlength_dynarr_generic(FRSAM, new byte[lenm[0]], false, true);
				FRSAE = (byte[])system.fpc_setlength_dynarr_generic(FRSAE, new byte[lene[0]], false, true);
				trimParams();
			}
		}
		else
		{
			FRSAM = new byte[0];
			FRSAE = new byte[0];
		}
	}
}


protected final void trimParams()
{
	FRSAM = SBCryptoProvPKCS11.trimParam(FRSAM);
	FRSAE = SBCryptoProvPKCS11.trimParam(FRSAE);
}


protected final void trimDSAParams()
{
	FDSAP = SBCryptoProvPKCS11.trimParam(FDSAP);
	FDSAQ = SBCryptoProvPKCS11.trimParam(FDSAQ);
	FDSAG = SBCryptoProvPKCS11.trimParam(FDSAG);
	FDSAY = SBCryptoProvPKCS11.trimParam(FDSAY);
}


/**
 * This key never prepares for encryption or signing; both calls always throw.
 */
@Override
public void prepareForEncryption(boolean useSHA256)
{
	throw new EElPKCS11CryptoProviderError(88066, "Unsupported feature");
}


@Override
public void prepareForSigning(boolean useSHA256)
{
	throw new EElPKCS11CryptoProviderError(88066, "Unsupported feature");
}


protected final void recalculatePublicKeyBlob(boolean doNotNormalizeRSAOAEP)
{
	// Only RSA keys get a rebuilt blob; for every other algorithm this call does nothing.
	if (FAlgorithm == 29697)
	{
		byte[][] _FPublicKeyBlob = new byte[1][];
		system.fpc_initialize_array_dynarr(_FPublicKeyBlob, 0);
		_FPublicKeyBlob[0] = FPublicKeyBlob;
		int[] blobSize = {0};
		// first call only determines the blob size
		SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), _FPublicKeyBlob, blobSize, false);
		FPublicKeyBlob = _FPublicKeyBlob[0];
		FPublicKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobSize[0]], false, true);
		_FPublicKeyBlob = new byte[1][];
		system.fpc_initialize_array_dynarr(_FPublicKeyBlob, 0);
		_FPublicKeyBlob[0] = FPublicKeyBlob;
		// The probe call always uses false for the last flag, while the real call passes
		// doNotNormalizeRSAOAEP, so the buffer size comes from the default layout.
		boolean encoded = SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), _FPublicKeyBlob, blobSize, doNotNormalizeRSAOAEP);
		FPublicKeyBlob = _FPublicKeyBlob[0];
		// A failed encode throws before the final resize, leaving FPublicKeyBlob as the buffer the
		// call wrote into.
		if (!encoded)
		{
			throw new EElCryptoKeyError(88094, "Primitive operation failed");
		}
		FPublicKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobSize[0]], false, true);
	}
}

protected TElECDomainParameters FECDomainParameters;
protected boolean FRawPublicKey;
protected byte[] FDSAP;
protected byte[] FDSAQ;
protected byte[] FDSAG;
protected byte[] FDSAY;
protected byte[] FKeyID;
protected byte[] FKeySubject;
protected byte[] FCurveOID;
protected byte[] FECQ;
protected boolean FECCompressPoints;
protected boolean FECHybridPoints;
protected byte[] FECQX;
protected byte[] FECQY;
protected byte[] FECD;
protected long FSessionHandle;
protected long FHandle;
protected long FPubHandle;
protected boolean FDisposeTokenObject;
protected byte[] FRSAM;
protected byte[] FRSAE;
protected byte[] FPublicKeyBlob;
}
