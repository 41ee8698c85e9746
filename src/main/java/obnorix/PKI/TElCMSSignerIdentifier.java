package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElGeneralNames;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;

/**
 * One certificate identifier of a signing-certificate attribute or of complete certificate
 * references: ESSCertID (RFC 2634, SHA-1 hash), ESSCertIDv2 (RFC 5035, hash algorithm written
 * unless it is SHA-256) or OtherCertID (RFC 5126, SHA-1 hash bare, other hashes with their
 * algorithm), each with an optional IssuerSerial.
 */
public class TElCMSSignerIdentifier extends TObject
{
	protected TSBCMSSignerIdentifierType FSignerIdentifierType = TSBCMSSignerIdentifierType.sitESSCertID;
	protected TElCMSHash FHash = new TElCMSHash();
	protected TElGeneralNames FIssuer = new TElGeneralNames();
	protected byte[] FSerialNumber = SBUtils.emptyArray();

	static final int SHA1_ALGORITHM = 28929;

	public TElCMSSignerIdentifier()
	{
		super();
		// The default type sitESSCertID carries a SHA-1 hash, so the constructor starts with that
		// algorithm.
		FHash.setHashAlgorithm(SHA1_ALGORITHM);
	}

	@Override
	public void Destroy()
	{
		// freeAndNil takes an array as its by-reference argument; the field is then set back to
		// whatever the call left in the slot.
		Object[] os = {FHash};
		SBUtils.freeAndNil(os);
		FHash = (TElCMSHash)os[0];
		os = new Object[] {FIssuer};
		SBUtils.freeAndNil(os);
		FIssuer = (TElGeneralNames)os[0];
		super.Destroy();
	}

	public TSBCMSSignerIdentifierType getSignerIdentifierType()
	{
		return FSignerIdentifierType;
	}

	public void setSignerIdentifierType(TSBCMSSignerIdentifierType value)
	{
		FSignerIdentifierType = value;
	}

	public TElCMSHash getHash()
	{
		return FHash;
	}

	public TElGeneralNames getIssuer()
	{
		return FIssuer;
	}

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	/**
	 * Fills the identifier from a certificate: the hash of its DER encoding with hashAlgorithm,
	 * its issuer as a directory name and its serial number.
	 */
	public final void import_(TElX509Certificate cert, int hashAlgorithm)
	{
		FHash.clear();
		FHash.setHashAlgorithm(hashAlgorithm);
		FHash.FHashValue = hashCertificate(cert, hashAlgorithm);
		// After this loop and the add below, the identifier holds exactly one issuer name, the
		// certificate's directory name.
		while (FIssuer.getCount() > 0)
			FIssuer.remove(0);
		int idx = FIssuer.add();
		FIssuer.getName(idx).setNameType(TSBGeneralName.gnDirectoryName);
		FIssuer.getName(idx).getDirectoryName().assign(cert.getIssuerRDN());
		FSerialNumber = SBX509.getOriginalSerialNumber(cert);
	}

	/**
	 * True when the certificate has the identifier's hash and, if the identifier names an issuer,
	 * the same serial number and issuer.
	 */
	public final boolean corresponds(TElX509Certificate cert)
	{
		// With no issuer names, only the hash is compared.
		if (FIssuer.getCount() > 0)
		{
			if (!SBBufferUtils.compareContent(cert.getSerialNumber(), FSerialNumber))
				return false;
			int idx = FIssuer.findNameByType(TSBGeneralName.gnDirectoryName, 0);
			if ((idx < 0) || !SBRDN.compareRDN(FIssuer.getName(idx).getDirectoryName(), cert.getIssuerRDN()))
				return false;
		}
		return SBBufferUtils.compareContent(hashCertificate(cert, FHash.getHashAlgorithm()), FHash.getHashValue());
	}

	static final byte[] hashCertificate(TElX509Certificate cert, int hashAlgorithm)
	{
		TElHashFunction hash = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider)null);
		try
		{
			hash.update(cert.getCertificateBinary(), 0, cert.getCertificateSize());
			return hash.finish();
		}
		finally
		{
			Object[] os = {hash};
			SBUtils.freeAndNil(os);
		}
	}

	/** The DER encoding of the identifier in the form its type names. */
	public final byte[] save()
	{
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			tag.setTagId((byte)48);
			switch (FSignerIdentifierType)
			{
				case sitESSCertIDV2:
					// ESSCertIDv2 declares its hash algorithm DEFAULT SHA-256, so the
					// AlgorithmIdentifier is written only for other algorithms and a SHA-256
					// identifier holds just the hash and the optional IssuerSerial.
					if (!SBBufferUtils.compareContent(SBConstants.getOIDByAlgorithm(FHash.getHashAlgorithm()), SBConstants.SB_OID_SHA256))
					{
						TElCMSHash algOnly = new TElCMSHash();
						TElASN1ConstrainedTag tmp = TElASN1ConstrainedTag.createInstance();
						try
						{
							algOnly.setHashAlgorithm(FHash.getHashAlgorithm());
							algOnly.setHashAlgorithmParams(FHash.getHashAlgorithmParams());
							algOnly.saveToTag(tmp);
							// the AlgorithmIdentifier is the first element of the saved pair
							byte[] algId = encode(tmp.getField(0));
							TElASN1SimpleTag raw = (TElASN1SimpleTag)tag.getField(tag.addField(false));
							// With the header off, the content is emitted verbatim, so the already
							// complete AlgorithmIdentifier encoding, with its own tag and length,
							// becomes a direct element of the outer SEQUENCE.
							raw.setWriteHeader(false);
							raw.setContent(algId);
						}
						finally
						{
							Object[] os = {tmp, algOnly};
							SBUtils.freeAndNil(os);
						}
					}
					addOctetString(tag, FHash.getHashValue());
					break;
				case sitOtherCertID:
					// OtherCertID writes a SHA-1 hash as a bare OCTET STRING; any other algorithm
					// is written as an OtherHashAlgAndValue SEQUENCE carrying the algorithm.
					if (FHash.getHashAlgorithm() == SHA1_ALGORITHM)
						addOctetString(tag, FHash.getHashValue());
					else
						FHash.saveToTag((TElASN1ConstrainedTag)tag.getField(tag.addField(true)));
					break;
				default:
					addOctetString(tag, FHash.getHashValue());
					break;
			}
			// IssuerSerial is written only when there is at least one issuer name; a serial number
			// on its own is never written.
			if (FIssuer.getCount() > 0)
			{
				TElASN1ConstrainedTag issuerSerial = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
				issuerSerial.setTagId((byte)48);
				TElASN1ConstrainedTag names = (TElASN1ConstrainedTag)issuerSerial.getField(issuerSerial.addField(true));
				FIssuer.saveToTag(names);
				TElASN1SimpleTag serial = (TElASN1SimpleTag)issuerSerial.getField(issuerSerial.addField(false));
				serial.setTagId((byte)2);
				serial.setContent(FSerialNumber);
			}
			return encode(tag);
		}
		finally
		{
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
		}
	}

	/** Reads an identifier of the type set beforehand. */
	public final void load(byte[] data)
	{
		TElASN1ConstrainedTag outer = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The data must hold exactly one top-level SEQUENCE; trailing bytes are rejected.
			if (!outer.loadFromBuffer(data) || (outer.getCount() != 1) || !outer.getField(0).checkType((byte)48, true))
				throw new EElCMSError(9239, "Invalid signing certificate");
			TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag)outer.getField(0);
			// State is cleared only after the outer check has passed, so an absent IssuerSerial
			// leaves no issuer or serial from an earlier load or import; a later parse error can
			// leave the object partly cleared.
			FHash.clear();
			while (FIssuer.getCount() > 0)
				FIssuer.remove(0);
			FSerialNumber = SBUtils.emptyArray();
			int i = 0;
			switch (FSignerIdentifierType)
			{
				case sitESSCertIDV2:
					// A leading SEQUENCE can only be the hashAlgorithm, since certHash is an OCTET
					// STRING; if it is present, an OCTET STRING must follow it.
					if ((seq.getCount() > i) && seq.getField(i).checkType((byte)48, true))
					{
						// hashAlgorithm followed by certHash: read both as one OtherHashAlgAndValue
						TElASN1ConstrainedTag pair = TElASN1ConstrainedTag.createInstance();
						try
						{
							pair.setTagId((byte)48);
							if ((seq.getCount() <= i + 1) || !seq.getField(i + 1).checkType((byte)4, false))
								throw new EElCMSError(9239, "Invalid signing certificate");
							TElASN1SimpleTag alg = (TElASN1SimpleTag)pair.getField(pair.addField(false));
							alg.setWriteHeader(false);
							alg.setContent(encode(seq.getField(i)));
							TElASN1SimpleTag val = (TElASN1SimpleTag)pair.getField(pair.addField(false));
							val.setTagId((byte)4);
							val.setContent(((TElASN1SimpleTag)seq.getField(i + 1)).getContent());
							TElASN1ConstrainedTag reread = TElASN1ConstrainedTag.createInstance();
							try
							{
								// Encoding the pair and parsing it again turns the verbatim
								// algorithm bytes into a parsed tag, so loadFromTag gets a normal
								// SEQUENCE of AlgorithmIdentifier and OCTET STRING.
								reread.loadFromBuffer(encode(pair));
								FHash.loadFromTag(reread.getField(0));
							}
							finally
							{
								Object[] os = {reread};
								SBUtils.freeAndNil(os);
							}
						}
						finally
						{
							Object[] os = {pair};
							SBUtils.freeAndNil(os);
						}
						// The algorithm and the hash took two elements.
						i += 2;
					}
					else
					{
						if ((seq.getCount() <= i) || !seq.getField(i).checkType((byte)4, false))
							throw new EElCMSError(9239, "Invalid signing certificate");
						// A missing hashAlgorithm means the SHA-256 default.
						FHash.setHashAlgorithm(SBConstants.getAlgorithmByOID(TByteArrayConst.assign(SBConstants.SB_OID_SHA256), false));
						FHash.FHashValue = ((TElASN1SimpleTag)seq.getField(i)).getContent();
						i++;
					}
					break;
				case sitOtherCertID:
					if (seq.getCount() <= i)
						throw new EElCMSError(9239, "Invalid signing certificate");
					FHash.loadFromTag(seq.getField(i));
					i++;
					break;
				default:
					if ((seq.getCount() <= i) || !seq.getField(i).checkType((byte)4, false))
						throw new EElCMSError(9239, "Invalid signing certificate");
					FHash.setHashAlgorithm(SHA1_ALGORITHM);
					FHash.FHashValue = ((TElASN1SimpleTag)seq.getField(i)).getContent();
					i++;
					break;
			}
			// IssuerSerial is optional; if the next element is not a SEQUENCE it is ignored, and
			// elements after it are never read.
			if ((seq.getCount() > i) && seq.getField(i).checkType((byte)48, true))
			{
				TElASN1ConstrainedTag issuerSerial = (TElASN1ConstrainedTag)seq.getField(i);
				if ((issuerSerial.getCount() != 2) || !issuerSerial.getField(0).checkType((byte)48, true) || !issuerSerial.getField(1).checkType((byte)2, false))
					throw new EElCMSError(9239, "Invalid signing certificate");
				FIssuer.loadFromTag((TElASN1ConstrainedTag)issuerSerial.getField(0), true);
				FSerialNumber = ((TElASN1SimpleTag)issuerSerial.getField(1)).getContent();
			}
		}
		finally
		{
			Object[] os = {outer};
			SBUtils.freeAndNil(os);
		}
	}

	static final void addOctetString(TElASN1ConstrainedTag parent, byte[] value)
	{
		TElASN1SimpleTag t = (TElASN1SimpleTag)parent.getField(parent.addField(false));
		t.setTagId((byte)4);
		t.setContent(value);
	}

	static final byte[] encode(TElASN1CustomTag tag)
	{
		byte[][] buf = {new byte[0]};
		int[] size = {0};
		// the first pass only reports the size
		tag.saveToBuffer(buf, size);
		// The second pass writes into a buffer of the reported size, and the final resize trims it
		// to the bytes actually written.
		buf[0] = (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
		tag.saveToBuffer(buf, size);
		return (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
