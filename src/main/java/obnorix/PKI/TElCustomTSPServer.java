package obnorix.PKI;

import obnorix.Base.SBASN1;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTSPClass;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;

/**
 * Time-stamp authority of RFC 3161. processRequest reads a TimeStampReq (message imprint, policy,
 * nonce, certReq); createReply answers with a TimeStampResp: for a granted status a TSTInfo from
 * getTSPInfo() (time, serial number, accuracy, TSA name), signed in a CMS SignedData by the first
 * certificate of Certificates that has a private key, or only the status with its failure
 * information otherwise. With ProduceTspTokenOnly the reply is the signed token alone.
 */
public class TElCustomTSPServer extends TElTSPClass
{
	/** id-ct-TSTInfo (1.2.840.113549.1.9.16.1.4) */
	static final byte[] SB_OID_TSTINFO = {(byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x01, (byte)0x04};

	/* PKIFailureInfo bits (RFC 3161) */
	static final int tfiBadAlg = 1 << 0;
	/**
	 * Bit n of each constant is named bit n of PKIFailureInfo; failureInfoBits relies on that
	 * mapping.
	 */
	static final int tfiBadRequest = 1 << 2;
	static final int tfiBadDataFormat = 1 << 5;
	static final int tfiUnacceptedPolicy = 1 << 15;
	static final int tfiSystemFailure = 1 << 25;

	protected TElServerTSPInfo FTSPInfo = new TElServerTSPInfo();
	/**
	 * Destroy does not free this storage; only FTSPInfo is freed there.
	 */
	protected TElCustomCertStorage FCertificates;
	protected byte[] FDefaultPolicy = SBUtils.emptyArray();
	protected byte[] FRequestedPolicy = SBUtils.emptyArray();
	protected byte[] FMessageImprint = SBUtils.emptyArray();
	protected byte[] FMessageImprintData = SBUtils.emptyArray();
	protected boolean FCertReq;
	protected boolean FProduceTspTokenOnly;
	protected int FHashAlgorithm = 28932;
	protected TSBTSPServerBeforeSignEvent FOnBeforeSign = new TSBTSPServerBeforeSignEvent();
	protected TSBTSPServerAfterSignEvent FOnAfterSign = new TSBTSPServerAfterSignEvent();

	public TElCustomTSPServer()
	{
		super();
	}

	public TElCustomTSPServer(TSBBaseObject Owner)
	{
		super(Owner);
	}

	@Override
	public void Destroy()
	{
		Object[] os = {FTSPInfo};
		SBUtils.freeAndNil(os);
		FTSPInfo = (TElServerTSPInfo)os[0];
		super.Destroy();
	}

	public TElServerTSPInfo getTSPInfo()
	{
		return FTSPInfo;
	}

	/** The hashed message of the last request. */
	public byte[] getMessageImprint()
	{
		return FMessageImprint;
	}

	public TElCustomCertStorage getCertificates()
	{
		return FCertificates;
	}

	public void setCertificates(TElCustomCertStorage value)
	{
		FCertificates = value;
	}

	public byte[] getDefaultPolicy()
	{
		return FDefaultPolicy;
	}

	public void setDefaultPolicy(byte[] value)
	{
		FDefaultPolicy = (value == null) ? SBUtils.emptyArray() : value;
	}

	public boolean getProduceTspTokenOnly()
	{
		return FProduceTspTokenOnly;
	}

	public void setProduceTspTokenOnly(boolean value)
	{
		FProduceTspTokenOnly = value;
	}

	/** Digest algorithm of the token's signature. */
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}

	public void setOnBeforeSign(TSBTSPServerBeforeSignEvent value)
	{
		value.fpcDeepCopy(FOnBeforeSign);
	}

	public void setOnAfterSign(TSBTSPServerAfterSignEvent value)
	{
		value.fpcDeepCopy(FOnAfterSign);
	}

	/**
	 * Reads a TimeStampReq. Returns 0 when it is well formed, or the PKIFailureInfo bits that tell
	 * why not (badDataFormat, badRequest, badAlg).
	 */
	public final int processRequest(byte[] request)
	{
		// Cleared first so that a rejected request leaves no imprint, policy, nonce or certReq
		// from the previous request for createReply.
		FMessageImprint = SBUtils.emptyArray();
		FMessageImprintData = SBUtils.emptyArray();
		FRequestedPolicy = SBUtils.emptyArray();
		FCertReq = false;
		FTSPInfo.setNonce(SBUtils.emptyArray());
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The request must be exactly one top-level SEQUENCE; trailing data is rejected as
			// badDataFormat.
			if (!tag.loadFromBuffer(request) || (tag.getCount() != 1) || !tag.getField(0).checkType((byte)0x30, true))
				return tfiBadDataFormat;
			TElASN1ConstrainedTag req = (TElASN1ConstrainedTag)tag.getField(0);
			if ((req.getCount() < 2) || !req.getField(0).checkType((byte)0x02, false) || !req.getField(1).checkType((byte)0x30, true))
				return tfiBadDataFormat;
			byte[] version = ((TElASN1SimpleTag)req.getField(0)).getContent();
			// Only version 1 is accepted, and the INTEGER content must be the single octet 01.
			if ((version == null) || (version.length != 1) || (version[0] != 1))
				return tfiBadRequest;
			TElASN1ConstrainedTag imprint = (TElASN1ConstrainedTag)req.getField(1);
			if ((imprint.getCount() != 2) || !imprint.getField(1).checkType((byte)0x04, false))
				return tfiBadDataFormat;
			byte[][] oid = {SBUtils.emptyArray()};
			byte[][] params = {SBUtils.emptyArray()};
			SBPKCS7Utils.processAlgorithmIdentifier(imprint.getField(0), oid, params, false);
			int alg = SBConstants.getHashAlgorithmByOID(oid[0]);
			// A result of 32767 from getHashAlgorithmByOID is treated as an unknown digest.
			if (alg == 32767)
				return tfiBadAlg;
			FTSPInfo.FHashAlgorithm = alg;
			FMessageImprint = ((TElASN1SimpleTag)imprint.getField(1)).getContent();
			// The whole MessageImprint is kept re-encoded so that createToken can copy it into
			// TSTInfo unchanged.
			FMessageImprintData = TElCMSSignerIdentifier.encode(imprint);
			// Optional fields are told apart by their tag, not by position. Other tags, such as
			// extensions, are skipped, and a repeated tag overwrites the earlier value.
			for (int i = 2; i < req.getCount(); i++)
			{
				TElASN1CustomTag f = req.getField(i);
				if (f.checkType((byte)0x06, false))
					FRequestedPolicy = ((TElASN1SimpleTag)f).getContent();
				else if (f.checkType((byte)0x02, false))
					FTSPInfo.setNonce(((TElASN1SimpleTag)f).getContent());
				else if (f.checkType((byte)0x01, false))
				{
					byte[] b = ((TElASN1SimpleTag)f).getContent();
					// Any non-zero single octet counts as TRUE; any other length leaves certReq
					// false.
					FCertReq = (b != null) && (b.length == 1) && (b[0] != 0);
				}
			}
			return 0;
		}
		catch (RuntimeException e)
		{
			// Any parse exception, including a failed cast on an unexpected tag, is reported as
			// badDataFormat.
			return tfiBadDataFormat;
		}
		finally
		{
			// Runs on the early returns too, so the parsed tree is always freed.
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
		}
	}

	/**
	 * Makes the TimeStampResp for the last request with the given PKIStatus (0 granted, 1 granted
	 * with modifications, 2 rejection, ...) and, for a status that is not granted, the
	 * PKIFailureInfo bits. Returns false when the reply cannot be made.
	 */
	public final boolean createReply(int status, int failInfo, byte[][] reply)
	{
		byte[] token = null;
		if ((status == 0) || (status == 1))
		{
			// A non-empty default policy wins over the policy the request asked for; the requested
			// one is used only when no default is set.
			byte[] policy = ((FDefaultPolicy != null) && (FDefaultPolicy.length > 0)) ? FDefaultPolicy : FRequestedPolicy;
			if ((policy == null) || (policy.length == 0))
			{
				// A grant with no policy at all becomes a rejection with unacceptedPolicy.
				status = 2;
				failInfo = tfiUnacceptedPolicy;
			}
			else
			{
				token = createToken(policy);
				if (token == null)
				{
					// No signing certificate was found, so the grant becomes a rejection with
					// systemFailure.
					status = 2;
					failInfo = tfiSystemFailure;
				}
			}
		}
		if (FProduceTspTokenOnly)
		{
			// Token-only mode has nothing to return for a rejection: reply stays untouched and
			// false is returned.
			if (token == null)
				return false;
			reply[0] = token;
			return true;
		}
		byte[] statusInfo;
		// failInfo is written only when there is no token, and is dropped when there is one. A
		// status of 2 with failInfo 0 gives a bare status.
		if ((token == null) && (failInfo != 0))
			statusInfo = SBASN1.writeArraySequence(new byte[][] {SBASN1.writeInteger(status, (byte)0x02), failureInfoBits(failInfo)});
		else
			statusInfo = SBASN1.writeArraySequence(new byte[][] {SBASN1.writeInteger(status, (byte)0x02)});
		// reply is an out holder; only reply[0] is set.
		if (token != null)
			reply[0] = SBASN1.writeArraySequence(new byte[][] {statusInfo, token});
		else
			reply[0] = SBASN1.writeArraySequence(new byte[][] {statusInfo});
		return true;
	}

	/** A named bit list as a BIT STRING: bit n of failInfo is named bit n (first octet, high bit first). */
	static final byte[] failureInfoBits(int failInfo)
	{
		// failInfo must be non-zero: for 0, highest is -1 and the unused-bit count would become 8.
		// createReply calls this only with non-zero failInfo.
		int highest = 31 - Integer.numberOfLeadingZeros(failInfo);
		int octets = highest / 8 + 1;
		byte[] content = new byte[octets + 1];
		// This is the count of unused bits in the last octet, so the highest set bit ends the
		// string as DER requires. For badRequest|badDataFormat (bits 2 and 5): one octet, 2
		// unused, content 02 24. For systemFailure (bit 25): four octets, 6 unused, content 06 00
		// 00 00 40.
		content[0] = (byte)(octets * 8 - 1 - highest);
		for (int n = 0; n <= highest; n++)
			if ((failInfo & (1 << n)) != 0)
				content[1 + n / 8] |= (byte)(0x80 >> (n % 8));
		return SBASN1.writePrimitive((byte)0x03, content);
	}

	/** The TSTInfo of the last request signed into a ContentInfo; null when there is no signing certificate. */
	protected final byte[] createToken(byte[] policy)
	{
		TElX509Certificate signer = null;
		// The first certificate with a private key signs; any later ones are ignored.
		if (FCertificates != null)
			for (int i = 0; i < FCertificates.getCount(); i++)
				if (FCertificates.getCertificate(i).getPrivateKeyExists())
				{
					signer = FCertificates.getCertificate(i);
					break;
				}
		if (signer == null)
			return null;

		byte[] serial = FTSPInfo.getSerialNumber();
		if ((serial == null) || (serial.length == 0))
		{
			// With no serial set, each token gets a fresh random 16-octet serial, which is not
			// stored back into getTSPInfo().
			serial = new byte[16];
			SBRandom.sbRndGenerate(serial, 0, serial.length);
			// Clearing the top bit keeps the INTEGER positive.
			serial[0] &= 0x7f;
		}
		java.util.Date time = FTSPInfo.getTime();
		if ((time == null) || SBDateUtils.isEmptyDateTime(time))
			time = SBDateUtils.dateTimeUtcNow();
		// TSTInfo fields must stay in this order: version, policy, messageImprint, serialNumber,
		// genTime, accuracy, nonce, tsa.
		java.util.ArrayList<byte[]> info = new java.util.ArrayList<byte[]>();
		info.add(SBASN1.writeInteger(1, (byte)0x02));
		info.add(SBASN1.writeOID(policy));
		info.add(FMessageImprintData);
		info.add(SBASN1.writeInteger(serial, (byte)0x02));
		info.add(SBASN1.writeGeneralizedTime(time));
		if (FTSPInfo.getAccuracySet())
		{
			java.util.ArrayList<byte[]> acc = new java.util.ArrayList<byte[]>();
			// Zero parts are left out. Seconds is untagged, while millis is [0] and micros is [1]
			// as implicit tags. With all three parts zero, an empty SEQUENCE is written.
			if (FTSPInfo.getAccuracySec() > 0)
				acc.add(SBASN1.writeInteger(FTSPInfo.getAccuracySec(), (byte)0x02));
			if (FTSPInfo.getAccuracyMilli() > 0)
				acc.add(SBASN1.writeInteger(FTSPInfo.getAccuracyMilli(), (byte)0x80));
			if (FTSPInfo.getAccuracyMicro() > 0)
				acc.add(SBASN1.writeInteger(FTSPInfo.getAccuracyMicro(), (byte)0x81));
			info.add(SBASN1.writeArraySequence(acc.toArray(new byte[0][])));
		}
		byte[] nonce = FTSPInfo.getNonce();
		if ((nonce != null) && (nonce.length > 0))
			info.add(SBASN1.writePrimitive((byte)0x02, nonce));
		if (FTSPInfo.getTSANameSet())
		{
			TElASN1ConstrainedTag tsa = TElASN1ConstrainedTag.createInstance();
			try
			{
				// tsa is an explicit [0] wrapped around the GeneralName.
				tsa.setTagId((byte)0xA0);
				TElASN1SimpleTag name = (TElASN1SimpleTag)tsa.getField(tsa.addField(false));
				FTSPInfo.getTSAName().saveToTag(name);
				info.add(TElCMSSignerIdentifier.encode(tsa));
			}
			finally
			{
				Object[] os = {tsa};
				SBUtils.freeAndNil(os);
			}
		}
		byte[] tstInfo = SBASN1.writeArraySequence(info.toArray(new byte[0][]));

		TElSignedCMSMessage cms = new TElSignedCMSMessage();
		TElMemoryStream out = new TElMemoryStream();
		try
		{
			cms.createNew(tstInfo, 0, tstInfo.length);
			// The eContentType and the signer's content-type attribute must both be id-ct-TSTInfo.
			cms.setContentType(SB_OID_TSTINFO);
			cms.setCertStorage(FCertificates);
			TElCMSSignature sig = cms.getSignature(cms.addSignature());
			sig.setContentType(SB_OID_TSTINFO);
			sig.setDigestAlgorithm(FHashAlgorithm);
			// Time-stamp tokens carry the content-type, message-digest and ESS signing-certificate
			// attributes; the v2 form of the last is forced.
			int options = sig.getSigningOptions() | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType
					| SBCMS.csoIncludeCertToAttributes | SBCMS.csoForceSigningCertificateV2Usage;
			// certReq decides whether certificates go into the SignedData; the storage passed to
			// sign follows the same rule.
			if (FCertReq)
				options |= SBCMS.csoIncludeCertToMessage;
			else
				options &= ~SBCMS.csoIncludeCertToMessage;
			sig.setSigningOptions(options);
			sig.getSigningCertificate().setSigned(true);
			// OnBeforeSign sees the message with all options set and may still change it.
			// OnAfterSign sees it signed but not yet saved.
			if (FOnBeforeSign.method.code != null)
				FOnBeforeSign.invoke(this, cms);
			sig.sign(signer, FCertReq ? FCertificates : null);
			if (FOnAfterSign.method.code != null)
				FOnAfterSign.invoke(this, cms);
			cms.save(out);
			// The bytes are read before the finally block frees out.
			return SBStreams.streamReadAll(out);
		}
		finally
		{
			Object[] os = {cms, out};
			SBUtils.freeAndNil(os);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
