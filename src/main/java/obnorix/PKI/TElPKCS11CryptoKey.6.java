package obnorix.PKI;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElECDomainParameters;

class TElPKCS11CryptoKey extends TElCustomCryptoKey
{
	@Override
	public void exportPublic(byte[][] blob, int blob_offset, int [] size, TElCPParameters cpParams)
{
	
	// Starts empty so the DSA size query has a zero-length buffer to work with.
	byte[] t = new byte[0];
	switch (FAlgorithm)
	{
		// elliptic curve keys
		case 29701:
		case 29702:
		{
			// Two-call pattern: if size or the target array is zero, only the length of FECQ is
			// reported and nothing is copied. Otherwise the point is copied at blob_offset and
			// size is cut to the bytes written.
			if (size[0] != 0 && (blob[0] == null ? 0 : blob[0].length) != 0)
			{
				if ((FECQ == null ? 0 : FECQ.length) > size[0])
				{
					throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
				}
				size[0] = (FECQ == null ? 0 : FECQ.length);
				SBBufferUtils.sbMove(FECQ, 0, blob[0], blob_offset, size[0]);
				return;
			}
			size[0] = (FECQ == null ? 0 : FECQ.length);
			return;
		}
		// DSA: the public value is exported as an ASN.1 INTEGER
		case 29698:
		{
			TElASN1SimpleTag tmp = null;
			tmp = TElASN1SimpleTag.createInstance();
			try
			{
				tmp.setTagId((byte)2);
				tmp.setContent(FDSAY);
				byte[][] buf = new byte[][] { t };
				int[] needed = new int[] { 0 };
				// the first call only reports the encoded size
				tmp.saveToBuffer(buf, needed);
				t = buf[0];
				// A caller with size 0 is asking for the length, so the needed size is returned
				// without writing. For example, with needed 131, size 0 returns 131, size 100
				// throws and size 200 writes 131 bytes and reports 131.
				if (size[0] < needed[0])
				{
					if (size[0] != 0)
					{
						throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
					}
					size[0] = needed[0];
				}
				else
				{
					// The first saveToBuffer call ran with an empty buffer and a zero size, so it
					// only set needed; the array is grown to that size before the real encode. If
					// the caller's size is zero, it gets needed back; a nonzero size smaller than
					// needed throws instead.
					t = (byte[])system.fpc_setlength_dynarr_generic(t, new byte[needed[0]], false, true);
					byte[][] encoded = new byte[][] { t };
					int[] written = new int[] { size[0] };
					tmp.saveToBuffer(encoded, written);
					t = encoded[0];
					size[0] = written[0];
					SBBufferUtils.sbMove(t, 0, blob[0], blob_offset, size[0]);
				}
			}
			finally
			{
				// The encoder is freed on every path, including when the buffer is too small and
				// an error is thrown.
				Object[] holder = new Object[] { tmp };
				SBUtils.freeAndNil(holder);
			}
			return;
		}
		default:
		{
			// The public blob is rebuilt before each export, so the exported bytes follow the
			// current FRawPublicKey setting rather than an older encoding.
			recalculatePublicKeyBlob(FRawPublicKey);
			if (size[0] != 0 && (blob[0] == null ? 0 : blob[0].length) != 0)
			{
				if ((FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length) > size[0])
				{
					throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
				}
				size[0] = (FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length);
				SBBufferUtils.sbMove(FPublicKeyBlob, 0, blob[0], blob_offset, size[0]);
				return;
			}
			size[0] = (FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length);
			return;
		}
	}
}
	@Override
	public void exportSecret(byte[][] blob, int blob_offset, int [] size, TElCPParameters cpParams)
{
	// A key that can't be exported always reports size 0 and writes nothing, rather than throwing.
	if (getIsExportable())
	{
		// With a zero size or an empty target, only the private blob length is reported; a buffer
		// shorter than the blob throws.
		if (size[0] != 0 && (blob[0] == null ? 0 : blob[0].length) != 0)
		{
			if ((FPrivateKeyBlob == null ? 0 : FPrivateKeyBlob.length) > size[0])
			{
				throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
			}
			size[0] = (FPrivateKeyBlob == null ? 0 : FPrivateKeyBlob.length);
			SBBufferUtils.sbMove(FPrivateKeyBlob, 0, blob[0], blob_offset, size[0]);
			return;
		}
		size[0] = (FPrivateKeyBlob == null ? 0 : FPrivateKeyBlob.length);
	}
	else
	{
		size[0] = 0;
	}
}
	@Override
	public TElCustomCryptoKey clone(TElCPParameters cp_params)
{
	TElCustomCryptoKey result = null;
	// The clone is made by this key's own provider for the same algorithm, and each byte array is
	// copied so the two keys do not share buffers. The domain parameters are assigned into the
	// clone's existing object rather than shared.
	result = (TElPKCS11CryptoKey)getCryptoProvider().createKey(FAlgorithm, 0, cp_params);
	((TElPKCS11CryptoKey)result).FPrivateKeyBlob = SBBufferUtils.cloneArray(FPrivateKeyBlob);
	((TElPKCS11CryptoKey)result).FPublicKeyBlob = SBBufferUtils.cloneArray(FPublicKeyBlob);
	((TElPKCS11CryptoKey)result).FRawPublicKey = FRawPublicKey;
	((TElPKCS11CryptoKey)result).FIV = SBBufferUtils.cloneArray(FIV);
	((TElPKCS11CryptoKey)result).FRSAM = SBBufferUtils.cloneArray(FRSAM);
	((TElPKCS11CryptoKey)result).FRSAE = SBBufferUtils.cloneArray(FRSAE);
	((TElPKCS11CryptoKey)result).FDSAP = SBBufferUtils.cloneArray(FDSAP);
	((TElPKCS11CryptoKey)result).FDSAQ = SBBufferUtils.cloneArray(FDSAQ);
	((TElPKCS11CryptoKey)result).FDSAG = SBBufferUtils.cloneArray(FDSAG);
	((TElPKCS11CryptoKey)result).FDSAY = SBBufferUtils.cloneArray(FDSAY);
	((TElPKCS11CryptoKey)result).FKeyID = SBBufferUtils.cloneArray(FKeyID);
	((TElPKCS11CryptoKey)result).FKeySubject = SBBufferUtils.cloneArray(FKeySubject);
	((TElPKCS11CryptoKey)result).FInMemoryPublicKey = FInMemoryPublicKey;
	((TElPKCS11CryptoKey)result).FCurveOID = SBBufferUtils.cloneArray(FCurveOID);
	((TElPKCS11CryptoKey)result).FECQ = SBBufferUtils.cloneArray(FECQ);
	((TElPKCS11CryptoKey)result).FECD = SBBufferUtils.cloneArray(FECD);
	((TElPKCS11CryptoKey)result).FECDomainParameters.assign(FECDomainParameters);
	((TElPKCS11CryptoKey)result).FECCompressPoints = FECCompressPoints;
	((TElPKCS11CryptoKey)result).FECHybridPoints = FECHybridPoints;
	((TElPKCS11CryptoKey)result).FECQX = SBBufferUtils.cloneArray(FECQX);
	((TElPKCS11CryptoKey)result).FECQY = SBBufferUtils.cloneArray(FECQY);
	// Only a key from a session that is not on demand gets the session, key and public-key handles
	// passed on as key properties. A clone from an on-demand session takes the handles directly,
	// after the new key has dropped any token object it owns, so it refers to the same token
	// objects.
	if (!getSession().getIsOnDemandSession())
	{
		result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FSessionHandle));
		result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FHandle));
		result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FPubHandle));
	}
	else
	{
		if (((TElPKCS11CryptoKey)result).FDisposeTokenObject)
		{
			((TElPKCS11CryptoKey)result).dropObject();
		}
		((TElPKCS11CryptoKey)result).FInMemoryPublicKey = false;
		((TElPKCS11CryptoKey)result).FSessionHandle = FSessionHandle;
		((TElPKCS11CryptoKey)result).FHandle = FHandle;
		((TElPKCS11CryptoKey)result).FPubHandle = FPubHandle;
	}
	return result;
}
	@Override
	public boolean equals(TElCustomCryptoKey cryptoKey, boolean privateKey, TElCPParameters cpParams)
{
	boolean result = false;
	byte[] buf1 = null;
	byte[] buf2 = null;
	result = false;
	// Keys with different algorithms are never equal; this is checked before the exportability
	// test, so such a pair returns false without throwing.
	if (cryptoKey.getAlgorithm() != getAlgorithm())
	{
		return result;
	}
	// Equality looks at private values too, so a secret key that can't be exported on either side
	// throws instead of returning false.
	if (cryptoKey.getIsSecret() && !cryptoKey.getIsExportable() || getIsSecret() && !getIsExportable())
	{
		throw new EElPKCS11CryptoProviderError(88107, "Failed to export secret key");
	}
	switch (getAlgorithm())
	{
		// RSA
		case 29697:
		{
			// the property buffers are compared by reference
			result = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) == getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) && cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null) == getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null);
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FRSAM == null ? 0 : FRSAM.length) && SBBufferUtils.compareMem(FRSAM, 0, buf1, 0, (FRSAM == null ? 0 : FRSAM.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FRSAE == null ? 0 : FRSAE.length) && SBBufferUtils.compareMem(FRSAE, 0, buf1, 0, (FRSAE == null ? 0 : FRSAE.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			buf2 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			// The private exponent of this key is read through getKeyProp, like that of the other
			// key, so both sides go through the same lookup; two empty values compare equal.
			result = result && (buf1 == null ? 0 : buf1.length) == (buf2 == null ? 0 : buf2.length) && SBBufferUtils.compareMem(buf2, 0, buf1, 0, (buf2 == null ? 0 : buf2.length));
			return result;
		}
		// DSA
		case 29698:
		{
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			result = (buf1 == null ? 0 : buf1.length) == (FDSAP == null ? 0 : FDSAP.length) && SBBufferUtils.compareMem(FDSAP, 0, buf1, 0, (FDSAP == null ? 0 : FDSAP.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAQ == null ? 0 : FDSAQ.length) && SBBufferUtils.compareMem(FDSAQ, 0, buf1, 0, (FDSAQ == null ? 0 : FDSAQ.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAG == null ? 0 : FDSAG.length) && SBBufferUtils.compareMem(FDSAG, 0, buf1, 0, (FDSAG == null ? 0 : FDSAG.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
			buf2 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (buf2 == null ? 0 : buf2.length) && SBBufferUtils.compareMem(buf2, 0, buf1, 0, (buf2 == null ? 0 : buf2.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAY == null ? 0 : FDSAY.length) && SBBufferUtils.compareMem(FDSAY, 0, buf1, 0, (FDSAY == null ? 0 : FDSAY.length));
			return result;
		}
		default:
		{
			// elliptic curve keys
			if ((FAlgorithm == 29701) || (FAlgorithm == 29702))
			{
				buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
				// Keys on different curves are never equal. When either side has no public point,
				// a matching curve alone makes the result true.
				result = SBBufferUtils.compareContent(FCurveOID, buf1);
				if (result)
				{
					buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
					// The point is compared only when both sides have one; an empty FECQ or an
					// empty property leaves the curve result in place.
					if ((buf1 == null ? 0 : buf1.length) > 0 && (FECQ == null ? 0 : FECQ.length) > 0)
					{
						result = SBBufferUtils.compareContent(buf1, FECQ);
					}
				}
			}
			return result;
		}
	}
}
	@Override
	public boolean matches(TElCustomCryptoKey cryptoKey, TElCPParameters cpParams)
{
	boolean result = false;
	byte[] buf1 = null;
	result = false;
	// Unlike equals, matching compares only public values, so it does not need the keys to be
	// exportable and never throws for secret keys.
	if (cryptoKey.getAlgorithm() != getAlgorithm())
	{
		return result;
	}
	switch (getAlgorithm())
	{
		// RSA
		case 29697:
		{
			// the property buffers are compared by reference
			result = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) == getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) && cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null) == getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null);
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FRSAM == null ? 0 : FRSAM.length) && SBBufferUtils.compareMem(FRSAM, 0, buf1, 0, (FRSAM == null ? 0 : FRSAM.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FRSAE == null ? 0 : FRSAE.length) && SBBufferUtils.compareMem(FRSAE, 0, buf1, 0, (FRSAE == null ? 0 : FRSAE.length));
			return result;
		}
		// DSA
		case 29698:
		{
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			result = (buf1 == null ? 0 : buf1.length) == (FDSAP == null ? 0 : FDSAP.length) && SBBufferUtils.compareMem(FDSAP, 0, buf1, 0, (FDSAP == null ? 0 : FDSAP.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAQ == null ? 0 : FDSAQ.length) && SBBufferUtils.compareMem(FDSAQ, 0, buf1, 0, (FDSAQ == null ? 0 : FDSAQ.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAG == null ? 0 : FDSAG.length) && SBBufferUtils.compareMem(FDSAG, 0, buf1, 0, (FDSAG == null ? 0 : FDSAG.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAY == null ? 0 : FDSAY.length) && SBBufferUtils.compareMem(FDSAY, 0, buf1, 0, (FDSAY == null ? 0 : FDSAY.length));
			return result;
		}
		default:
		{
			// elliptic curve keys
			if ((FAlgorithm == 29701) || (FAlgorithm == 29702))
			{
				buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
				// As in equals, a matching curve is enough when either public point is empty.
				result = SBBufferUtils.compareContent(FCurveOID, buf1);
				if (result)
				{
					buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
					if ((buf1 == null ? 0 : buf1.length) > 0 && (FECQ == null ? 0 : FECQ.length) > 0)
					{
						result = SBBufferUtils.compareContent(buf1, FECQ);
					}
				}
			}
			return result;
		}
	}
}
	protected int FAlgorithm;
	protected byte[] FKeyID;
	protected byte[] FKeySubject;
	protected long FHandle;
	protected long FPubHandle;
	protected long FSessionHandle;
	protected byte[] FPrivateKeyBlob;
	protected byte[] FPublicKeyBlob;
	protected boolean FRawPublicKey;
	protected byte[] FIV;
	protected byte[] FRSAM;
	protected byte[] FRSAE;
	protected byte[] FDSAP;
	protected byte[] FDSAQ;
	protected byte[] FDSAG;
	protected byte[] FDSAY;
	protected boolean FInMemoryPublicKey;
	protected byte[] FCurveOID;
	protected byte[] FECD;
	protected byte[] FECQ;
	protected byte[] FECQX;
	protected byte[] FECQY;
	protected TElECDomainParameters FECDomainParameters;
	protected boolean FECHybridPoints;
	protected boolean FECCompressPoints;
	protected boolean FDisposeTokenObject;
}
