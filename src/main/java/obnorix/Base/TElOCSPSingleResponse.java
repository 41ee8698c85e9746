/*
 * Parses one single OCSP response from a decoded ASN.1 tree. It then answers whether a certificate
 * or a PKCS#7 signer matches the parsed certificate identifier. loadFromTag checks the outer
 * SEQUENCE and the four-part CertID. It then fills the hash algorithm, the issuer name and key
 * hashes, the serial number, the status, the revocation data and the update times. certMatches and
 * signerMatches recompute the hashes with the parsed algorithm, so loadFromTag must run before
 * them. Failed structural checks raise EElOCSPError.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

//class TElOCSPSingleResponse
public class TElOCSPSingleResponse extends TObject
{
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	Date FNextUpdate;
	Date FRevocationTime;
	Date FThisUpdate;
	/**
	 * Reset to 0, and possibly set to a reason flag, only on the revoked path; other statuses
	 * leave it as it was.
	 */
	int FRevocationReasons;
	short FCertStatus;
	int FHashAlgorithm;
	byte[] FIssuerNameHash;
	byte[] FIssuerKeyHash;
	byte[] FSerialNumber;

	public TElOCSPSingleResponse()
	
	{
		super();
		
	}

//destructor  Destroy; override;
	public void Destroy()
	{
		super.Destroy();
	}

	public final void loadFromTag( TElASN1ConstrainedTag Tag)
	{
		int algResult;
		int TmpValue;
		TElASN1SimpleTag NameHashTag;
		TElASN1SimpleTag KeyHashTag;
		TElASN1ConstrainedTag RevokedInfo;
		TElASN1ConstrainedTag NextUpdateTag;

		// One-element arrays act as out parameters: processAlgorithmIdentifier writes the
		// algorithm OID and its parameters into slot 0.
		byte[][] Identifier = new byte[1][];
		system.fpc_initialize_array_dynarr(Identifier, 0);
		Identifier[0] = new byte[0];
		byte[][] Parameters = new byte[1][];
		system.fpc_initialize_array_dynarr(Parameters, 0);
		Parameters[0] = new byte[0];
		// Checking the contents
		if (((Tag.getTagId() & 255)) != 48)
		{
EElOCSPError E = new EElOCSPError("Invalid single OCSP response");
throw E;
		}
		// Needs at least certID, certStatus and thisUpdate. Field 0 must be a constructed SEQUENCE
		// (48) and field 2 a GeneralizedTime (24).
		if ((Tag.getCount() < 3) || (!Tag.getField(0).checkType((byte)48, true)) || (!Tag.getField(2).checkType((byte)24, false)))
		{
EElOCSPError E = new EElOCSPError("Invalid single OCSP response");
throw E;
		}
		TElASN1ConstrainedTag ReqCert = (TElASN1ConstrainedTag)Tag.getField(0);
		// CertID must hold exactly four fields: hashAlgorithm, issuerNameHash, issuerKeyHash and
		// serialNumber.
		if (ReqCert.getCount() != 4)
		{
EElOCSPError E = new EElOCSPError("Invalid single OCSP response");
throw E;
		}
		// Checks the types in order: an algorithm SEQUENCE, two OCTET STRINGs (4), and an INTEGER
		// (2) for the serial.
		if ((!ReqCert.getField(0).checkType((byte)48, true)) || (!ReqCert.getField(1).checkType((byte)4, false)) || (!ReqCert.getField(2).checkType((byte)4, false)) || (!ReqCert.getField(3).checkType((byte)2, false)))
		{
EElOCSPError E = new EElOCSPError("Invalid single OCSP response");
throw E;
		}
		// Reading the content
		algResult = SBPKCS7Utils.processAlgorithmIdentifier(ReqCert.getField(0), Identifier, Parameters, false);
		if (algResult != 0)
		{
EElOCSPError E = new EElOCSPError("Invalid single OCSP response");
throw E;
		}
		// The hash algorithm chosen here is the one certMatches and signerMatches later use to
		// recompute the hashes.
		FHashAlgorithm = SBConstants.getHashAlgorithmByOID(Identifier[0]);

		NameHashTag = (TElASN1SimpleTag)ReqCert.getField(1);
		FIssuerNameHash = NameHashTag.getContent();
		
		KeyHashTag = (TElASN1SimpleTag)ReqCert.getField(2);
		FIssuerKeyHash = KeyHashTag.getContent();
		
		FSerialNumber = ((TElASN1SimpleTag)ReqCert.getField(3)).getContent();
		// 0 = good, 1 = revoked, 2 = unknown
		FCertStatus = (short)2;
		// -128 is 0x80, the primitive context tag [0] that marks good. -95 is 0xA1, the
		// constructed context tag [1] that holds revocation info. Any other tag leaves the status
		// at 2.
		if (Tag.getField(1).checkType((byte)-128, false))
			FCertStatus = (short)0;
		else
			if (Tag.getField(1).checkType((byte)-95, true))
			{
				FCertStatus = (short)1;
				RevokedInfo = (TElASN1ConstrainedTag)Tag.getField(1);
				if (RevokedInfo.getCount() < 1)
				{
EElOCSPError E = new EElOCSPError("Invalid single OCSP response");
throw E;
				}
				// If the first field is not a GeneralizedTime, FRevocationTime keeps whatever
				// value it already had.
				if (RevokedInfo.getField(0).checkType((byte)24, false))
					FRevocationTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)RevokedInfo.getField(0)).getContent()));
				FRevocationReasons = 0;
				// -96 is 0xA0, the constructed context tag [0] around the optional reason. A
				// wrapper that does not hold exactly one primitive field is ignored, and the
				// reason stays 0.
				if ((RevokedInfo.getCount() > 1) && (RevokedInfo.getField(1).checkType((byte)-96, true)))
				{
					TElASN1ConstrainedTag Tmp = (TElASN1ConstrainedTag)(RevokedInfo.getField(1));
					if ((Tmp.getCount() == 1) && (!Tmp.getField(0).getIsConstrained()))
					{
						TmpValue = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)Tmp.getField(0));
						// the ENUMERATED CRLReason becomes its reason flag, as TElOCSPClient reads it
						FRevocationReasons = SBOCSPCommon.enumToReasonFlag(TmpValue);
					}
				}
			}
		// Reading rest of the fields
		if (!Tag.getField(2).checkType((byte)24, false))
		{
EElOCSPError E = new EElOCSPError("Invalid single OCSP response");
throw E;
		}
		FThisUpdate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag.getField(2)).getContent()));
		// nextUpdate is optional. It stays the empty date unless field 3 is a [0] wrapper holding
		// exactly one GeneralizedTime.
		FNextUpdate = SBDateUtils.emptyDateTime();
		if ((Tag.getCount() > 3) && (Tag.getField(3).checkType((byte)-96, true)))
		{
			NextUpdateTag = (TElASN1ConstrainedTag)Tag.getField(3);
			if ((NextUpdateTag.getCount() == 1) && (NextUpdateTag.getField(0).checkType((byte)24, false)))
				FNextUpdate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)NextUpdateTag.getField(0)).getContent()));
		}
	}

	/**
	 * getOCSPCertID fills the name and key hashes through one-element out arrays. The certificate
	 * matches when the name hash and the serial agree. The key hash is compared only when Issuer
	 * is non-null, so passing null skips that part.
	 */
	public final boolean certMatches(TElX509Certificate Certificate, TElX509Certificate Issuer)
	{
		boolean result = false;
		byte[] NameHash = new byte[0];
		byte[] KeyHash = new byte[0];

		try
    {
      byte[][] NameHashOut = new byte[1][];
      system.fpc_initialize_array_dynarr(NameHashOut, 0);
      NameHashOut[0] = NameHash;
      byte[][] KeyHashOut = new byte[1][];
      system.fpc_initialize_array_dynarr(KeyHashOut, 0);
      KeyHashOut[0] = KeyHash;
      SBOCSPClient.getOCSPCertID(Certificate, Issuer, FHashAlgorithm, NameHashOut, KeyHashOut);
      NameHash = NameHashOut[0];
      KeyHash = KeyHashOut[0];
      result = ((SBBufferUtils.compareContent(NameHash, FIssuerNameHash)) && SBX509.serialNumberCorresponds(Certificate, FSerialNumber)) && ((Issuer == null) || (SBBufferUtils.compareContent(KeyHash, FIssuerKeyHash)));
    }
		catch(Exception __exception){
    {
      // defaultExceptionHandler decides whether to rethrow; when it does not, result is still
      // false and is returned.
      if (SBBaseClasses.defaultExceptionHandler(__exception, ""))
        throw __exception;
    }
	}
		return result;
	}

	/**
	 * Works like certMatches, except that the signer's serial is compared byte for byte instead of
	 * through serialNumberCorresponds.
	 */
	public final boolean signerMatches(TElPKCS7Issuer Signer, TElX509Certificate Issuer)
	{
		boolean result = false;
		byte[] NameHash = new byte[0];
		byte[] KeyHash = new byte[0];

		try
    {
      byte[][] NameHashOut = new byte[1][];
      system.fpc_initialize_array_dynarr(NameHashOut, 0);
      NameHashOut[0] = NameHash;
      byte[][] KeyHashOut = new byte[1][];
      system.fpc_initialize_array_dynarr(KeyHashOut, 0);
      KeyHashOut[0] = KeyHash;
      SBOCSPClient.getOCSPCertID(Signer, Issuer, FHashAlgorithm, NameHashOut, KeyHashOut);
      NameHash = NameHashOut[0];
      KeyHash = KeyHashOut[0];
      result = ((SBBufferUtils.compareContent(NameHash, FIssuerNameHash)) && SBBufferUtils.compareContent(Signer.getSerialNumber(), FSerialNumber)) && ((Issuer == null) || (SBBufferUtils.compareContent(KeyHash, FIssuerKeyHash)));
    }
		catch(Exception __exception){
    {
      if (SBBaseClasses.defaultExceptionHandler(__exception, ""))
        throw __exception;
    }
	}
		return result;
	}

	public short getCertStatus()
	{
		return FCertStatus;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public byte[] getIssuerKeyHash()
	{
		return FIssuerKeyHash;
	}

	public byte[] getIssuerNameHash()
	{
		return FIssuerNameHash;
	}

	public Date getNextUpdate()
	{
		// Gives the empty date from emptyDateTime when the parsed response had no nextUpdate.
		return FNextUpdate;
	}

	public int getRevocationReasons()
	{
		return FRevocationReasons;
	}

	public Date getRevocationTime()
	{
		return FRevocationTime;
	}

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	public Date getThisUpdate()
	{
		return FThisUpdate;
	}

//property CertStatus: short  read getCertStatus;
//property IssuerKeyHash: ByteArray  read getIssuerKeyHash;
//property IssuerNameHash: ByteArray  read getIssuerNameHash;
//property SerialNumber: ByteArray  read getSerialNumber;
}
