/*
 * Represents one Authenticode signature owned by a manager object: it signs a file digest into a
 * new CMS message, and it parses and checks an existing message. Signing runs init, then
 * calcSignature, which wraps the owner's file digest in indirect-data content, adds opus-info and
 * statement-type attributes and signs it. Reading runs load, which checks the content structure,
 * fills the digest, time, opus and statement fields, sets validity and picks up any timestamp.
 * Timestamping takes two calls: startTimestamp builds a request and sets a pending flag, and
 * completeTimestamp consumes the server reply. FMessage and FCertificates are shared working
 * state, and save writes FCertificates and FUnsignedAttributes back into FMessage before encoding.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;

/**
 * Signature 0 of FMessage is the only CMS signature this class reads or changes, so most methods
 * need at least one signature to exist.
 */
public class TElAuthenticodeSignature extends TSBBaseObject 
{
	
	/**
	 * Builds the DER bytes of the indirect-data content from FFileDigestOID and getFileDigest() of
	 * $Parent.$self, so calcSignature must fetch FFileDigest before calling it. The tree is a
	 * SEQUENCE of two SEQUENCEs: the first holds the PE-image-data OID and a SEQUENCE of a bit
	 * string and a [0] link with a [2] file link around an empty [0] name; the second holds an
	 * algorithm SEQUENCE (digest OID, NULL) and an octet string with the digest.
	 */
	public static final byte[] $calcSignature$563$assembleAuthenticodeData(final AuthenticodeVars123 $Parent) 
	{
		byte[] Result = SBUtils.emptyArray();
		TElASN1ConstrainedTag ContentInfo;
		TElASN1ConstrainedTag Purpose;
		TElASN1ConstrainedTag LinkCase;
		TElASN1ConstrainedTag Link;
		TElASN1ConstrainedTag FileLink;
		TElASN1ConstrainedTag DigestInfo;
		TElASN1ConstrainedTag AlgorithmId;
		TElASN1SimpleTag ContentOID;
		TElASN1SimpleTag PESignatureBit;
		TElASN1SimpleTag FileName;
		TElASN1SimpleTag NullValue;
		TElASN1SimpleTag Digest;

		ContentInfo = TElASN1ConstrainedTag.createInstance();
		try
		{
	  		ContentInfo.setTagId((byte) 48);
	  		// addField(true) adds a constrained child and addField(false) a simple one, and each
	  		// result is checked against the index the child should get; a mismatch returns the
	  		// empty Result without encoding anything.
	  		if (ContentInfo.addField(true) != 0)
	  		{
	  			return Result;
	  		}
	  		Purpose = (TElASN1ConstrainedTag)ContentInfo.getField(0);
	  		Purpose.setTagId((byte) 48);
	  		if (Purpose.addField(false) != 0)
	  		{
	  			return Result;
	  		}
	  		ContentOID = (TElASN1SimpleTag)Purpose.getField(0);
	  		ContentOID.setTagId((byte) 6);
	  		ContentOID.setContent(TByteArrayConst.assign(SBConstants.SB_OID_SPC_PE_IMAGE_DATA));
	  		if (Purpose.addField(true) != 1)
	  		{
	  			return Result;
	  		}
	  		LinkCase = (TElASN1ConstrainedTag)Purpose.getField(1);
	  		LinkCase.setTagId((byte) 48);
	  		if (LinkCase.addField(false) != 0)
	  		{
	  			return Result;
	  		}
	  		PESignatureBit = (TElASN1SimpleTag)LinkCase.getField(0);
	  		PESignatureBit.setTagId((byte) 3);
	  		PESignatureBit.setContent(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\0", (short) 0)));
	  		if (LinkCase.addField(true) != 1)
	  		{
	  			return Result;
	  		}
	  		Link = (TElASN1ConstrainedTag)LinkCase.getField(1);
	  		// As signed bytes, -96 is 0xA0, -94 is 0xA2 and -128 is 0x80, the context-specific
	  		// tags that load checks for on the way back in.
	  		Link.setTagId((byte) -96);
	  		if (Link.addField(true) != 0)
	  		{
	  			return Result;
	  		}
	  		FileLink = (TElASN1ConstrainedTag)Link.getField(0);
	  		FileLink.setTagId((byte) -94);
	  		if (FileLink.addField(false) != 0)
	  		{
	  			return Result;
	  		}
	  		FileName = (TElASN1SimpleTag)FileLink.getField(0);
	  		FileName.setTagId((byte) -128);
	  		FileName.setContent(SBUtils.emptyArray());
	  		if (ContentInfo.addField(true) != 1)
	  		{
	  			return Result;
	  		}
	  		DigestInfo = (TElASN1ConstrainedTag)ContentInfo.getField(1);
	  		DigestInfo.setTagId((byte) 48);
	  		if (DigestInfo.addField(true) != 0)
	  		{
	  			return Result;
	  		}
	  		AlgorithmId = (TElASN1ConstrainedTag)DigestInfo.getField(0);
	  		AlgorithmId.setTagId((byte) 48);
	  		if (AlgorithmId.addField(false) != 0)
	  		{
	  			return Result;
	  		}
	  		ContentOID = (TElASN1SimpleTag)AlgorithmId.getField(0);
	  		ContentOID.setTagId((byte) 6);
	  		ContentOID.setContent($Parent.$self.FFileDigestOID);
	  		if (AlgorithmId.addField(false) != 1)
	  		{
	  			return Result;
	  		}
	  		NullValue = (TElASN1SimpleTag)AlgorithmId.getField(1);
	  		NullValue.setTagId((byte) 5);
	  		NullValue.setContent(SBUtils.emptyArray());
	  		if (DigestInfo.addField(false) != 1)
	  		{
	  			return Result;
	  		}
	  		Digest = (TElASN1SimpleTag)DigestInfo.getField(1);
	  		Digest.setTagId((byte) 4);
			Digest.setContent($Parent.$self.getFileDigest());
			// first pass only computes the required size
			byte[][] bufRef = { SBUtils.emptyArray() };
			int[] size = { 0 };
			ContentInfo.saveToBuffer(bufRef, size);
			bufRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[size[0]], false, true);
			boolean saved = ContentInfo.saveToBuffer(bufRef, size);
			Result = bufRef[0];
			if (saved)
				Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[size[0]], false, true);
		}
		finally
		{			
			// The one-element array lets freeAndNil clear the reference; being in finally, the
			// tree is freed on the early returns above as well.
			Object[] tmpValue = { ContentInfo };
			SBUtils.freeAndNil(tmpValue);
			ContentInfo = (TElASN1ConstrainedTag) tmpValue[0];
		}

		return Result;
	}

	/**
	 * Manager that supplies file digests and holds the signature list; it is only unlinked by
	 * Destroy, never freed here.
	 */
	protected TElAuthenticodeManager FOwner;
	/**
	 * Raw encoded bytes of the signature as read by load, from the stream position to its end.
	 */
	protected byte[] FSignatureValue; //buffer
	/**
	 * Digest of the file as the owner computes it now; load compares it with FFileDigest, the
	 * digest stored in the signature.
	 */
	protected byte[] FActualDigest; //buffer
	/**
	 * Working certificate set; save replaces the message's certificates with it, and certificates
	 * carrying AuthenticodeTagMark came from a timestamp.
	 */
	protected TElMemoryCertStorage FCertificates; //object
	protected String FDescription; //string
	protected int FErrorCode; //int
	protected String FErrorMessage; //string
	protected byte[] FFileDigest; //buffer
	protected TSBAuthenticodeDigestAlgorithm FFileDigestAlgorithm; //enumerated type
	protected byte[] FFileDigestOID; //buffer
	protected TElSignedCMSMessage FMessage; //object
	/**
	 * Stream handed to load; clear frees it, so load takes ownership of the stream it is given.
	 */
	protected TElStream FMessageStream; //object
	protected byte[] FSignatureDigest; //buffer
	protected int FSignatureDigestAlgorithm; //int
	protected byte[] FSignatureDigestOID; //buffer
	protected TElPKCS7Attributes FSignedAttributes; //object
	protected TElX509Certificate FSigningCertificate; //object
	protected Date FSigningTime; //datetime
	protected byte[] FStatementOID; //buffer
	protected TSBAuthenticodeStatementType FStatementType; //enumerated type
	protected TElAuthenticodeTimestamp FTimestamp; //object
	/**
	 * True between a successful startTimestamp and the completeTimestamp or cancelTimestamp that
	 * follows; FTimestampPendingType records which kind of request was made.
	 */
	protected boolean FTimestampPending; //boolean
	protected TSBAuthenticodeTimestampType FTimestampPendingType; //enumerated type
	/**
	 * Unsigned attributes of signature 0 other than timestamp and nested-signature ones; save
	 * copies them back into the message.
	 */
	protected TElPKCS7Attributes FUnsignedAttributes; //object
	protected String FURL; //string
	protected TSBAuthenticodeValidity FValidity; //enumerated type

	/**
	 * Sets every field to empty or unknown and creates the four owned objects (certificate
	 * storage, CMS message and both attribute lists), which Destroy frees.
	 */
	public TElAuthenticodeSignature(TElAuthenticodeManager AOwner)
	{
		super();
		FOwner = AOwner;
		FSignatureValue = SBUtils.emptyArray() ;
		FActualDigest = SBUtils.emptyArray();
		FCertificates = new TElMemoryCertStorage(null);
		FDescription = SBStrUtils.EmptyString ;
		FErrorCode = 0;
		FErrorMessage = SBStrUtils.EmptyString ;
		FFileDigest = SBUtils.emptyArray();
		FFileDigestAlgorithm = TSBAuthenticodeDigestAlgorithm.acdUnknown;
		FFileDigestOID = SBUtils.emptyArray();
		FMessage = new TElSignedCMSMessage();
		FMessageStream = null;
		FSignatureDigest = SBUtils.emptyArray();
		FSignatureDigestAlgorithm = 0;
		FSignatureDigestOID = SBUtils.emptyArray();
		FSignedAttributes = new TElPKCS7Attributes();
		FSigningCertificate = null;
		FSigningTime = SBDateUtils.emptyDateTime();
		FStatementOID = SBUtils.emptyArray();
		FStatementType = TSBAuthenticodeStatementType.acsUnknown;
		FTimestamp = null;
		FTimestampPending = false;
		FTimestampPendingType = TSBAuthenticodeTimestampType.actLegacy;
		FUnsignedAttributes = new TElPKCS7Attributes();
		FURL = SBStrUtils.EmptyString ;
		FValidity = TSBAuthenticodeValidity.acvUnknown;
	}

	@Override	
	public void Destroy()
	{
		// clear runs first because it frees FTimestamp and FMessageStream and calls clear on the
		// objects freed right after it.
		clear();
		Object[] tmpValue = { FUnsignedAttributes };
		SBUtils.freeAndNil(tmpValue);
		FUnsignedAttributes = (TElPKCS7Attributes) tmpValue[0];
		tmpValue = new Object[] { FSignedAttributes };
		SBUtils.freeAndNil(tmpValue);
		FSignedAttributes = (TElPKCS7Attributes) tmpValue[0];
		tmpValue = new Object[] { FMessage };
		SBUtils.freeAndNil(tmpValue);
		FMessage = (TElSignedCMSMessage) tmpValue[0];
		tmpValue = new Object[] { FCertificates };
		SBUtils.freeAndNil(tmpValue);
		FCertificates = (TElMemoryCertStorage) tmpValue[0];
		FOwner = null;
		super.Destroy();
	}
	
	/**
	 * Signs the current file digest with the settings from init. It fetches the digest from the
	 * owner, builds the content, adds one signature with opus-info and optional statement-type
	 * attributes, signs with FSigningCertificate, merges the message's certificates into
	 * FCertificates and sets FValidity from the signature's own check.
	 */
	protected final void calcSignature()
	{
		AuthenticodeVars123 $Parent = new AuthenticodeVars123();
		byte[] authenticodeData; //dynamic array
		TElCMSSignature cms;
		byte[][] tmpArray;

		$Parent.$self = this;
		tmpArray = new byte[][] { FFileDigest };
		SBUtils.releaseArray(tmpArray);
		FFileDigest = tmpArray[0];
		tmpArray = new byte[][] { FSignatureDigest };
		SBUtils.releaseArray(tmpArray);
		FSignatureDigest = tmpArray[0];
		// FActualDigest is a copy of the digest just signed, so a new signature has matching
		// stored and actual digests.
		FFileDigest = FOwner.getDigest(FFileDigestAlgorithm);
		FActualDigest = SBBufferUtils.cloneArray(FFileDigest);
		authenticodeData = $calcSignature$563$assembleAuthenticodeData($Parent);
		try
		{
			// A null content array is passed with length 0 instead of failing on the length read.
			FMessage.createNew(authenticodeData, 0, (authenticodeData != null ? authenticodeData.length : 0));
			FMessage.setContentType(SBBufferUtils.cloneArray(SBConstants.SB_OID_SPC_INDIRECT_DATA));
			FMessage.setContentVersion(1);
			tmpArray = new byte[][] { authenticodeData };
			SBUtils.releaseArray(tmpArray);
			authenticodeData = tmpArray[0];
			cms = FMessage.getSignature(FMessage.addSignature());
			cms.setAuthenticodeMode(true);
			cms.setContentType(TByteArrayConst.assign(SBConstants.SB_OID_SPC_INDIRECT_DATA));
			cms.setDigestAlgorithm(FSignatureDigestAlgorithm);
			// The signing-time option is turned on only when a time is set; init always sets one,
			// so it stays off only when init was skipped.
			if (!SBDateUtils.isEmptyDateTime(FSigningTime))
			{
				cms.setSigningTime(FSigningTime);
				cms.setSigningOptions(cms.getSigningOptions() | SBCMS.csoInsertSigningTime);
			}
			else
			{
				cms.setSigningOptions(cms.getSigningOptions() & ~SBCMS.csoInsertSigningTime);
			}
			cms.setSigningOptions(cms.getSigningOptions() & ~SBCMS.csoIncludeCertToAttributes);
			// The new attribute goes at the old count: with 2 custom attributes the count becomes
			// 3 and the opus info fills slot 2.
			final int Index = cms.getCustomSignedAttributes().getCount();
			cms.getCustomSignedAttributes().setCount(Index + 1);
			cms.getCustomSignedAttributes().setAttribute(Index, TByteArrayConst.assign(SBConstants.SB_OID_SPC_SP_OPUS_INFO));
			authenticodeData = formatOpusInfo();
			cms.getCustomSignedAttributes().getValue(Index).add(authenticodeData);
			tmpArray = new byte[][] { authenticodeData };
			SBUtils.releaseArray(tmpArray);
			authenticodeData = tmpArray[0];
			// A zero ordinal adds no statement-type attribute; ordinal 2 picks the commercial
			// key-purpose OID, any other nonzero ordinal the individual one, and the value is
			// wrapped in a SEQUENCE (tag 48).
			if (FStatementType.fpcOrdinal() != 0)
			{
				int Index1;
				byte[] buf;
				Index1 = cms.getCustomSignedAttributes().getCount();
				cms.getCustomSignedAttributes().setCount(Index1 + 1);
				cms.getCustomSignedAttributes().setAttribute(Index1, TByteArrayConst.assign(SBConstants.SB_OID_SPC_STATEMENT_TYPE));
				if (FStatementType.fpcOrdinal() != 2)
				{
					buf = SBASN1Tree.formatAttributeValue(6, TByteArrayConst.assign(SBConstants.SB_OID_SPC_INDIVIDUAL_SP_KEY_PURPOSE));
				}
				else
				{
					buf = SBASN1Tree.formatAttributeValue(6, TByteArrayConst.assign(SBConstants.SB_OID_SPC_COMMERCIAL_SP_KEY_PURPOSE));
				}
				authenticodeData = SBASN1.writePrimitive((byte) 48, buf);
				tmpArray = new byte[][] { buf };
				SBUtils.releaseArray(tmpArray);
				buf = tmpArray[0];
				cms.getCustomSignedAttributes().getValue(Index1).add(authenticodeData);
				tmpArray = new byte[][] { authenticodeData };
				SBUtils.releaseArray(tmpArray);
				authenticodeData = tmpArray[0];
			}
			cms.sign(FSigningCertificate, null);
			// The counter starts at -1 and is raised before use, so it visits indexes 0 to
			// count-1, adding only certificates FCertificates does not already have.
			int CertsChecked = -1;
			while (FMessage.getCertificates().getCount() - 1 > CertsChecked)
			{
				CertsChecked++;
				if (!FCertificates.isPresent(FMessage.getCertificates().getCertificate(CertsChecked)))
                	FCertificates.add(FMessage.getCertificates().getCertificate(CertsChecked), true);
			}
			// The signing certificate is looked up again, by the signer's issuer and serial
			// number, in the merged set.
			FSigningCertificate = findSigningCertificate(FCertificates);
			FSignatureDigest = SBBufferUtils.cloneArray(cms.getMessageDigest());
			int Result;
			// Unlike load, no file-digest comparison is made here, because the digest was just
			// taken from the owner; any validate ordinal above 2 maps to acvCorrupted.
			Result = cms.validate().fpcOrdinal();
			{
				switch (Result)
				{
					case 0:
					{
						FValidity = TSBAuthenticodeValidity.acvValid;
					}
					break;
					case 1:
					{
						FValidity = TSBAuthenticodeValidity.acvInvalid;
					}
					break;
					case 2:
					{
						FValidity = TSBAuthenticodeValidity.acvNoSigner;
					}
					break;
					default:
					{
						FValidity = TSBAuthenticodeValidity.acvCorrupted;
					}
				}
			}
		}
		finally
		{
			tmpArray = new byte[][] { authenticodeData };
			SBUtils.releaseArray(tmpArray);
			authenticodeData = tmpArray[0];
		}
	}
	
	/**
	 * Lets the owner refuse changes first, then refuses while a timestamp is attached, because
	 * changing the signature would break the timestamp over it.
	 */
	protected final void checkReadOnly()
	{
		if (FOwner != null)
			FOwner.checkReadOnly();
		if (FTimestamp != null)
			throw new EElAuthenticodeError(9226, 
				"Cannot change a timestamped signature, remove the timestamp first");
	}
	
	/**
	 * Resets the signature to its empty state. The owned collections are cleared but kept for
	 * reuse, while FTimestamp and the loaded stream are freed; FErrorCode, FErrorMessage and the
	 * pending-timestamp flag are left unchanged.
	 */
	protected final void clear()
	{
		byte[][] tmpArray = { FSignatureValue };
		SBUtils.releaseArray(tmpArray);
		FSignatureValue = tmpArray[0];
		tmpArray = new byte[][] { FActualDigest };
		SBUtils.releaseArray(tmpArray);
		FActualDigest = tmpArray[0];
		String[] tmpString = { FDescription };
		SBUtils.releaseString(tmpString);
		FDescription = tmpString[0];
		tmpArray = new byte[][] { FFileDigest };
		SBUtils.releaseArray(tmpArray);
		FFileDigest = tmpArray[0];
		tmpArray = new byte[][] { FFileDigestOID };
		SBUtils.releaseArray(tmpArray);
		FFileDigestOID = tmpArray[0];
		tmpArray = new byte[][] { FSignatureDigest };
		SBUtils.releaseArray(tmpArray);
		FSignatureDigest = tmpArray[0];
		tmpArray = new byte[][] { FSignatureDigestOID };
		SBUtils.releaseArray(tmpArray);
		FSignatureDigestOID = tmpArray[0];
		tmpArray = new byte[][] { FStatementOID };
		SBUtils.releaseArray(tmpArray);
		FStatementOID = tmpArray[0];
		tmpString = new String[] { FURL };
		SBUtils.releaseString(tmpString);
		FURL = tmpString[0];
		FFileDigestAlgorithm = TSBAuthenticodeDigestAlgorithm.acdUnknown;
		FStatementType = TSBAuthenticodeStatementType.acsUnknown;
		FValidity = TSBAuthenticodeValidity.acvUnknown;
		FSigningCertificate = null;
		FSigningTime = SBDateUtils.emptyDateTime();
		FCertificates.clear();
		FSignedAttributes.clear();
		FUnsignedAttributes.clear();
		Object[] tmpValue = { FTimestamp };
		SBUtils.freeAndNil(tmpValue);
		FTimestamp = (TElAuthenticodeTimestamp) tmpValue[0];
		FMessage.clear();
		tmpValue = new Object[] { FMessageStream };
		SBUtils.freeAndNil(tmpValue);
		FMessageStream = (TElStream) tmpValue[0];
	}
	
	/**
	 * Turns a legacy timestamp reply into a countersignature of signature 0. The reply is base64
	 * text of a signed CMS message; its first signature's content becomes the countersignature,
	 * and its certificates are added to both FMessage and FCertificates with AuthenticodeTagMark
	 * so removeTimestamp can find them again. Empty input, empty decoded data or a message with no
	 * signatures all raise 9228.
	 */
	protected final TElAuthenticodeTimestamp completeLegacyTimestamp(byte[] ACountersignature)
	{
		TElAuthenticodeTimestamp Result;

		byte[] data; //dynamic array
		TElCMSSignature sign, csig;
		TElMemoryStream dataStream;
		TElSignedCMSMessage signedMsg;
		TElX509Certificate Cert;
		int i;

		if ((ACountersignature != null ? ACountersignature.length : 0) == 0)
			throw new EElAuthenticodeError(9228, "Invalid response from timestamp server");
		data = SBEncoding.base64DecodeBinary(ACountersignature);
		if ((data != null ? data.length : 0) == 0)
			throw new EElAuthenticodeError(9228, "Invalid response from timestamp server");
		sign = FMessage.getSignature(0);
		dataStream = new TElMemoryStream();
		try
		{
			// The decoded bytes are written to a memory stream and rewound, because writing leaves
			// the position at the end and open reads from the current position.
			SBStreams.streamWrite(dataStream, data);
			SBStreams.streamRewind(dataStream);
			byte[][] tmpArray = { data };
			SBUtils.releaseArray(tmpArray);
			data = tmpArray[0];
			signedMsg = new TElSignedCMSMessage();
			try
			{
				((TElCMSMessage) signedMsg).open(dataStream, null, 0L, 0L);
				if (signedMsg.getSignatureCount() == 0)
					throw new EElAuthenticodeError(9228, "Invalid response from timestamp server");
				int Index = sign.addCountersignature(signedMsg.getSignature(0).getContent());
				int CertsChecked = -1;
				while (signedMsg.getCertificates().getCount() - 1 > CertsChecked)
				{
					CertsChecked++;
					Cert = signedMsg.getCertificates().getCertificate(CertsChecked);
					if (!FMessage.getCertificates().isPresent(Cert))
					{
						// The count read before add is the slot that gets tagged with the mark.
						int Index1 = FMessage.getCertificates().getCount();
						FMessage.getCertificates().add(Cert, false);
						FMessage.getCertificates().getCertificate(Index1).setTag(SBAuthenticode.AuthenticodeTagMark);
					}
				}
				Result = new TElAuthenticodeTimestamp(this, TSBAuthenticodeTimestampType.actLegacy);
				try
				{
					csig = sign.getCountersignature(Index);
					Result.loadLegacy(csig, sign.getEncryptedDigest());
					Result.FData = csig;
				}
				catch (Exception e)
				{
					// On a failed load, the timestamp object, the countersignature and every
					// marked certificate in FMessage are removed before rethrowing, so the message
					// is left as it was.
					Object[] tmpValue = { Result };
					SBUtils.freeAndNil(tmpValue);
					Result = (TElAuthenticodeTimestamp) tmpValue[0];
					sign.removeCountersignature(Index);
					i = 0;
					// drop the certificates added above for this timestamp
					while (FMessage.getCertificates().getCount() > i)
					{
						if (FMessage.getCertificates().getCertificate(i).getTag() != SBAuthenticode.AuthenticodeTagMark)
							i++;
						else
							FMessage.getCertificates().remove(i);
					}
					throw e;
				}
				// Reply certificates are copied into FCertificates only after the load succeeded,
				// tagged so removeTimestamp drops them again.
				int CertsChecked1 = -1;
				while (signedMsg.getCertificates().getCount() - 1 > CertsChecked1)
				{
					CertsChecked1++;
					Cert = signedMsg.getCertificates().getCertificate(CertsChecked1);
					if (!FCertificates.isPresent(Cert))
					{
						int Index1 = FCertificates.getCount();
						FCertificates.add(Cert, false);
						FCertificates.getCertificate(Index1).setTag(SBAuthenticode.AuthenticodeTagMark);
					}
				}
				Result.findSigningCertificate(FCertificates);
			}
			finally
			{
				Object[] tmpValue1 = { signedMsg };
				SBUtils.freeAndNil(tmpValue1);
				signedMsg = (TElSignedCMSMessage) tmpValue1[0];
			}
		}
		finally
		{
			Object[] tmpValue = { dataStream };
			SBUtils.freeAndNil(tmpValue);
			dataStream = (TElMemoryStream) tmpValue[0];
		}
		
		return Result;
	}
	
	public final void completeTimestamp(byte[] ATimestampResponse)
	{
		/*
			Completes the timestamping of this signature. This method must be called with the response received from the TSA server.
		*/		
		
		if (FTimestamp != null)
            throw new EElAuthenticodeError(9226,
				"Cannot change a timestamped signature, remove the timestamp first");
		// A pending request must come from startTimestamp; if the completion below throws, the
		// flag stays set and the call can be retried with another reply.
		if (!FTimestampPending)
			throw new EElAuthenticodeError(9229,
				"No pending timestamp; call StartTimestamp method first");
		// Case 0 takes the legacy path and case 1 the trusted path, matching what startTimestamp
		// recorded; on success the result becomes FTimestamp.
		switch (FTimestampPendingType.fpcOrdinal())
		{
			case 0:
			{
				FTimestamp = completeLegacyTimestamp(ATimestampResponse);
			}
			break;
        	case 1:
			{
				FTimestamp = completeTrustedTimestamp(ATimestampResponse);
			}
		}
		FTimestampPending = false;
	}
	
	/**
	 * Parses an RFC 3161 reply against signature 0 and FCertificates; if parsing throws, the new
	 * object is freed and the message is left untouched.
	 */
	protected final TElAuthenticodeTimestamp completeTrustedTimestamp(byte[] ATimestampResponse)
	{
		TElAuthenticodeTimestamp auth;
		int idx;
		auth = new TElAuthenticodeTimestamp(this, TSBAuthenticodeTimestampType.actTrusted);
		try
		{
			auth.loadTrusted(FMessage.getSignature(0), ATimestampResponse, FCertificates);
		}
		catch (Throwable e)
		{
			Object[] tmpValue = { auth };
			SBUtils.freeAndNil(tmpValue);
			auth = (TElAuthenticodeTimestamp) tmpValue[0];
			throw e;
		}
		// The raw reply is stored under the RFC 3161 timestamp attribute, which is created at the
		// end of the list when missing; if it already exists, the reply is added as one more
		// value.
		idx = FMessage.getSignature(0).getCustomUnsignedAttributes().findAttribute(TByteArrayConst.assign(SBConstants.SB_OID_SPC_RFC3161_TIMESTAMP)); 
		if (idx < 0)
		{
			idx = FMessage.getSignature(0).getCustomUnsignedAttributes().getCount();
			FMessage.getSignature(0).getCustomUnsignedAttributes().setCount( FMessage.getSignature(0).getCustomUnsignedAttributes().getCount()+1 );
			FMessage.getSignature(0).getCustomUnsignedAttributes().setAttribute(idx, TByteArrayConst.assign(SBConstants.SB_OID_SPC_RFC3161_TIMESTAMP));
		}
		FMessage.getSignature(0).getCustomUnsignedAttributes().getValue(idx).add(ATimestampResponse);
		return auth;
	}	
	
	/**
	 * Builds a legacy timestamp request: a SEQUENCE of the timestamp-request OID and a SEQUENCE of
	 * the PKCS#7 data OID with a [0] octet string holding signature 0's encrypted digest. It is
	 * DER-encoded, base64-encoded and ends with CR LF; a 100-byte base64 text grows to 102 bytes
	 * with 13 at index 100 and 10 at 101.
	 */
	protected final byte[] createLegacyTimestampRequest()
	{
		byte[] Result = SBUtils.emptyArray();//dyn array
		byte[] buf = new byte[0];
		TElASN1ConstrainedTag ContentInfo;
		TElASN1ConstrainedTag LinkCase;
		TElASN1ConstrainedTag MsgImprint;
		TElASN1SimpleTag ContentOID;

		ContentInfo = TElASN1ConstrainedTag.createInstance();
		try
		{
	  		ContentInfo.setTagId((byte) 48);
	  		if (ContentInfo.addField(false) != 0)
	  		{
	  			return Result;
	  		}
	  		ContentOID = (TElASN1SimpleTag)ContentInfo.getField(0);
        	ContentOID.setTagId((byte) 6);
	  		ContentOID.setContent(TByteArrayConst.assign(SBConstants.SB_OID_SPC_TIMESTAMP_REQUEST));
	  		if (ContentInfo.addField(true) != 1)
	  		{
	  			return Result;
	  		}
	  		LinkCase = (TElASN1ConstrainedTag)ContentInfo.getField(1);
	  		LinkCase.setTagId((byte) 48);
	  		if (LinkCase.addField(false) != 0)
	  		{
	  			return Result;
	  		}
      		ContentOID = (TElASN1SimpleTag)LinkCase.getField(0);
        	ContentOID.setTagId((byte) 6);
	  		ContentOID.setContent(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
	  		if (LinkCase.addField(true) != 1)
	  		{
	  			return Result;
	  		}
	  		MsgImprint = (TElASN1ConstrainedTag)LinkCase.getField(1);
			MsgImprint.setTagId((byte) -96);
	  		if (MsgImprint.addField(false) != 0)
	  		{
	  			return Result;
	  		}
			ContentOID = (TElASN1SimpleTag)MsgImprint.getField(0);
        	ContentOID.setTagId((byte) 4);
	  		ContentOID.setContent(FMessage.getSignature(0).getEncryptedDigest());
			// first pass only computes the required size
			byte[][] bufRef = { new byte[0] };
			int[] size = { 0 };
			ContentInfo.saveToBuffer(bufRef, size);
			buf = bufRef[0];
			// An empty encoding returns the empty Result, which startTimestamp turns into error
			// 9227.
			if (size[0] != 0)
			{
				bufRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size[0]], false, true);
				ContentInfo.saveToBuffer(bufRef, size);
				buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[size[0]], false, true);
				byte[] encoded = SBEncoding.base64EncodeBinary(buf, true);
				byte[][] tmpArray = { buf };
				SBUtils.releaseArray(tmpArray);
				buf = tmpArray[0];
				int length = (encoded != null ? encoded.length : 0);
				Result = (byte[]) system.fpc_setlength_dynarr_generic(encoded, new byte[length + 2], false, true);
				Result[length] = 13;
				Result[length + 1] = 10;
			}
		}
		finally
		{
			Object[] tmpValue = { ContentInfo };
			SBUtils.freeAndNil(tmpValue);
			ContentInfo = (TElASN1ConstrainedTag) tmpValue[0];
		}
		return Result;
	}
	
	/**
	 * Returns the hash of signature 0's encrypted digest under the signature digest algorithm, not
	 * a complete request structure.
	 */
	protected final byte[] createTrustedTimestampRequest()
	{   
		return SBAuthenticode.hashBuffer(FSignatureDigestAlgorithm, FMessage.getSignature(0).getEncryptedDigest());
	}
	
	/**
	 * Scans the storage in order and returns the first certificate whose issuer name and serial
	 * number equal those of signature 0's signer; returns null for a null or empty storage or when
	 * nothing matches.
	 */
	protected final TElX509Certificate findSigningCertificate(TElCustomCertStorage ACertStorage)
	{
		TElX509Certificate Result;
		int i;
		TElPKCS7Issuer s;
        TElX509Certificate cert;

		Result = null;
		if (ACertStorage != null && ACertStorage.getCount() != 0)
		{
			s = getSigner();
			i = -1;
			while (ACertStorage.getCount() - 1 > i)
			{
				i++;
				cert = ACertStorage.getCertificate(i);
				if (SBRDN.compareRDN(s.getIssuer(), cert.getIssuerRDN())
						&& SBBufferUtils.compareContent(s.getSerialNumber(), cert.getSerialNumber()))
				{
					Result = cert;
					break;
				}
			}
    
		}
		return Result;
	}
	
	/**
	 * Encodes the opus-info value as a SEQUENCE with an optional [0] holding a [0] UTF-16BE
	 * description and an optional [1] holding a [0] URL in single bytes; each part is added only
	 * when its string is not empty, and loadOpusInfo reads the same layout.
	 */
	protected final byte[] formatOpusInfo()
	{
		byte[] Result = SBUtils.emptyArray();
		TElASN1ConstrainedTag oi;
		byte[] buf = new byte[0];
		oi = TElASN1ConstrainedTag.createInstance();	
	
		try
		{
	  		oi.setTagId((byte) 48);
	  		if (!SBStrUtils.stringIsEmpty(FDescription))
			{
				TElASN1ConstrainedTag tmpTag = (TElASN1ConstrainedTag) oi.getField(oi.addField(true));
				tmpTag.setTagId((byte) -96);
	  			if (tmpTag.addField(false) != 0)
	  			{
	  				return Result;
	  			}
	  			TElASN1SimpleTag tmpTag2 = (TElASN1SimpleTag) tmpTag.getField(0);
				tmpTag2.setTagId((byte) -128);
				String description = getDescription();
				// The shift gives the UTF-16 byte count, so "Tool" gives 8; any non-empty
				// description passes.
				if ((description == null ? 0 : description.length()) << 1 > 0)
				{
					buf = SBUtils.getBytesUTF16BEStr(getDescription());
					tmpTag2.setContent(buf);
        		}
			}
	  		if (!SBStrUtils.stringIsEmpty(FURL))
			{
				TElASN1ConstrainedTag tmpTag = (TElASN1ConstrainedTag) oi.getField(oi.addField(true));
				tmpTag.setTagId((byte) -95);
	  			if (tmpTag.addField(false) != 0)
	  			{
	  				return Result;
	  			}
	  			TElASN1SimpleTag tmpTag2 = (TElASN1SimpleTag) tmpTag.getField(0);
				tmpTag2.setTagId((byte) -128);
				tmpTag2.setContent(SBUtils.bytesOfString(getURL()));
			}
			buf = new byte[0];
			// first pass only computes the required size
			byte[][] bufRef = { buf };
			int[] size = { 0 };
			oi.saveToBuffer(bufRef, size);
			buf = bufRef[0];
			if (size[0] != 0)
			{
				buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size[0]], false, true);
				bufRef[0] = buf;
				oi.saveToBuffer(bufRef, size);
				buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[size[0]], false, true);
				Result = SBBufferUtils.cloneArray(buf);
			}
		}
		finally
		{
			Object[] tmpValue = { oi };
			SBUtils.freeAndNil(tmpValue);
			oi = (TElASN1ConstrainedTag) tmpValue[0];
			byte[][] tmpArray = { buf };
			SBUtils.releaseArray(tmpArray);
			buf = tmpArray[0];
		}
		return Result;
	}
	
	/**
	 * Position of this signature in the owner's list, or -1 when there is no owner.
	 */
	public final int getIndex()
	{
		int Result;
		Result = -1;
		if (FOwner != null)
			Result = FOwner.FSignatures.indexOf(this);
		return Result;
	}
	
	public final TElPKCS7Issuer getSigner()
	{
		TElPKCS7Issuer Result;
		Result = FMessage.getSignature(0).getSigner();
		return Result;
	}
	
	/**
	 * Stores the signing parameters for calcSignature. The same digest algorithm serves the file
	 * digest and the CMS signature, so the signature OID is a copy of the file digest OID; an
	 * empty signing time is replaced by the current UTC time. The file digest itself is fetched
	 * later, by calcSignature.
	 */
	protected final void init(TSBAuthenticodeDigestAlgorithm ADigestAlgorithm, TElX509Certificate ASignCert, TSBAuthenticodeStatementType 
		 AStatementType, String ADescription, String AURL, Date ASigningTime)
	{

		FDescription = ADescription;
		FFileDigestAlgorithm = ADigestAlgorithm;
		FFileDigestOID = SBAuthenticode.getDigestAlgorithmOID(ADigestAlgorithm);
		FSignatureDigestAlgorithm = SBAuthenticode.getDigestAlgorithm(ADigestAlgorithm);
		FSignatureDigestOID = SBBufferUtils.cloneArray(FFileDigestOID);
		FSigningCertificate = ASignCert;
		FStatementType = AStatementType;
		FStatementOID = SBAuthenticode.getStatementTypeOID(AStatementType);
		FURL = AURL;
		FValidity = TSBAuthenticodeValidity.acvUnknown;
		if (!SBDateUtils.isEmptyDateTime(ASigningTime))
			FSigningTime = ASigningTime;
		else
			FSigningTime = SBDateUtils.dateTimeUtcNow();
	}
	
	/**
	 * Parses a signature from AStream and fills the fields from it. With
	 * ACheckAuthenticodeMessages true every structural problem throws EElAuthenticodeError; with
	 * false, processError records the code, marks the signature corrupted and parsing continues.
	 * The stream is kept in FMessageStream, so a later clear frees it.
	 */
	protected final void load(TElStream AStream, boolean ACheckAuthenticodeMessages)
	{
		byte[] buf; //dynamic array
		byte[] data; //dynamic array
		long pos;
		int i, Index1;
        TElASN1ConstrainedTag tag, tind, PEImageData, DigestInfo;
        TElASN1CustomTag asn1Tag, Link;
        TElCMSSignature sign, csig;

		clear();

		// The raw bytes are read first and the position restored, so FMessage.open starts reading
		// from the same place.
		pos = SBStreams.streamPosition(AStream);
		FSignatureValue = SBStreams.streamReadAllFromCurrentPosition(AStream);
		SBStreams.streamSetPosition(AStream, pos);

		FMessage.open(AStream, null, 0L, 0L);
		if (!SBBufferUtils.compareContent(FMessage.getContentType(), SBConstants.SB_OID_SPC_INDIRECT_DATA))
			processError(9223,
				"Invalid authenticode content type", ACheckAuthenticodeMessages);
		
		// The content size is cast to int, so the whole content is read into one array.
		buf = new byte[(int)FMessage.getContent().getSize()];
		FMessage.getContent().read(buf, 0, (buf != null ? buf.length : 0), 0L);
		
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			try
			{
				if (!tag.loadFromBuffer(buf))
                	processError(9223,
                    	"Invalid authenticode signed data", ACheckAuthenticodeMessages);
				byte[][] tmpArray = { buf };
				SBUtils.releaseArray(tmpArray);
				buf = tmpArray[0];
			}
			catch (EElAuthenticodeError e)
			{
				throw e;
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				processError(9223,
					"Invalid authenticode signed data", ACheckAuthenticodeMessages);
			}
			if (tag.getCount() == 0)
				processError(9223,
					"Invalid authenticode signed data", ACheckAuthenticodeMessages);
			// The content is expected to be a SEQUENCE of two parts: the PE image part, and a
			// DigestInfo with the algorithm SEQUENCE and the digest octet string.
			asn1Tag = tag.getField(0);
			if (asn1Tag == null || !asn1Tag.getIsConstrained())
				processError(9223,
					"Invalid authenticode signed data structure", ACheckAuthenticodeMessages);
			tag = (TElASN1ConstrainedTag)asn1Tag;
			
			if (tag.getCount() < 2)
				processError(9223,
					"Invalid authenticode signed data structure", ACheckAuthenticodeMessages);
			asn1Tag = tag.getField(0);
			if (asn1Tag == null || !asn1Tag.getIsConstrained())
				processError(9223,
					"Invalid authenticode signed data structure", ACheckAuthenticodeMessages);
			tind = (TElASN1ConstrainedTag)asn1Tag;
			if (tind.getCount() < 2)
				processError(9223,
					"Invalid authenticode signed data structure", ACheckAuthenticodeMessages);
			asn1Tag = tind.getField(0);
			if (asn1Tag == null || ((asn1Tag.getTagId())&0xFF) != 6)
				processError(9223,
					"Invalid authenticode signed data structure", ACheckAuthenticodeMessages);
			if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)asn1Tag).getContent(), SBConstants.SB_OID_SPC_PE_IMAGE_DATA))
				processError(9223,
					"Invalid PE image data OID", ACheckAuthenticodeMessages);
			asn1Tag = tind.getField(1);
			if (asn1Tag == null || !asn1Tag.getIsConstrained() || ((TElASN1ConstrainedTag)asn1Tag).getCount() != 2)
				processError(9223,
					"Invalid PE image data structure", ACheckAuthenticodeMessages);
			PEImageData = (TElASN1ConstrainedTag)asn1Tag;
			asn1Tag = PEImageData.getField(0);
			if (asn1Tag == null || asn1Tag.getIsConstrained() || (((asn1Tag.getTagId())&0xFF) != 3))
				processError(9223,
					"Invalid PE image data structure", ACheckAuthenticodeMessages);
			data = ((TElASN1SimpleTag)asn1Tag).getContent();
			// An empty flags bit string is accepted; a non-empty one whose first byte is not zero
			// raises 9230.
			if ((data != null ? data.length : 0) != 0 && (((TElASN1SimpleTag)asn1Tag).getContent()[0] & 0xFF) != 0)
				processError(9230,
					"PE image data flags are not supported", ACheckAuthenticodeMessages);
			Link = PEImageData.getField(1);
			if (Link == null || !Link.getIsConstrained() || ((Link.getTagId())&0xFF) != 0xA0 || ((TElASN1ConstrainedTag)Link).getCount() != 1)
				processError(9223,
					"Invalid PE image data structure", ACheckAuthenticodeMessages);
			Link = ((TElASN1ConstrainedTag)Link).getField(0);
			if (Link == null || !Link.getIsConstrained())
				processError(9223,
					"Invalid PE image data structure", ACheckAuthenticodeMessages);
			// Link 0xA0 is accepted as it is, 0xA1 needs exactly two children, and 0xA2 must start
			// with an 0x80 or 0x81 simple tag whose content is either empty or the matching fixed
			// stamp; any other link tag is accepted without checks.
			switch ((Link.getTagId())&0xFF)
			{
				case 0xA0:
					break;
				case 0xA1:
					if (((TElASN1ConstrainedTag)Link).getCount() != 2)
						processError(9223,
							"Invalid PE image data structure", ACheckAuthenticodeMessages);
					break;
				case 0xA2:
					asn1Tag = ((TElASN1ConstrainedTag)Link).getField(0);
					if (asn1Tag == null || asn1Tag.getIsConstrained())
						processError(9223,
							"Invalid PE image data structure", ACheckAuthenticodeMessages);
					switch ((asn1Tag.getTagId())&0xFF)
					{
						case 0x80:
							data = ((TElASN1SimpleTag)asn1Tag).getContent();
							if ((data != null ? data.length : 0) != 0
									&& !SBBufferUtils.compareContent(((TElASN1SimpleTag)asn1Tag).getContent(),
										SBAuthenticode.SB_AUTHENTICODE_PE_IMAGE_DATA_UNICODE_STAMP))
								processError(9223,
									"Invalid PE image stamp", ACheckAuthenticodeMessages);
							break;
						case 0x81:
							data = ((TElASN1SimpleTag)asn1Tag).getContent();
							if ((data != null ? data.length : 0) != 0
									&& !SBBufferUtils.compareContent(((TElASN1SimpleTag)asn1Tag).getContent(),
										SBAuthenticode.SB_AUTHENTICODE_PE_IMAGE_DATA_ASCII_STAMP))
								processError(9223,
									"Invalid PE image stamp", ACheckAuthenticodeMessages);
							break;
						default:
							processError(9223,
								"Invalid PE image data structure", ACheckAuthenticodeMessages);
					}
					break;
				default:
					break;
			}
			asn1Tag = tag.getField(1);
			if (asn1Tag == null || !asn1Tag.getIsConstrained())
				processError(9223,
					"Invalid authenticode signed data structure", ACheckAuthenticodeMessages);
			DigestInfo = (TElASN1ConstrainedTag)asn1Tag;
			if (DigestInfo.getCount() < 2)
				processError(9223,
					"Invalid authenticode signed data structure", ACheckAuthenticodeMessages);
			asn1Tag = DigestInfo.getField(0);
			if (asn1Tag == null || !asn1Tag.getIsConstrained())
				processError(9223,
					"Invalid authenticode signed data structure", ACheckAuthenticodeMessages);				
			if (((TElASN1ConstrainedTag)asn1Tag).getCount() != 2)
				processError(9223,
					"Invalid authenticode signed data structure", ACheckAuthenticodeMessages);
			asn1Tag = ((TElASN1ConstrainedTag)asn1Tag).getField(0);
			if (asn1Tag == null || (((asn1Tag.getTagId())&0xFF) != 6))
				processError(9223, 
						"Cannot get signed digest", ACheckAuthenticodeMessages);
			// The digest algorithm comes from the OID inside the content, and the owner hashes the
			// file with that same algorithm for the comparison made after validation.
			FFileDigestOID = SBBufferUtils.cloneArray(((TElASN1SimpleTag)asn1Tag).getContent());
			FFileDigestAlgorithm = SBAuthenticode.getAuthenticodeDigestAlgorithm(FFileDigestOID);
	
			asn1Tag = DigestInfo.getField(1);
			if (asn1Tag == null || (((asn1Tag.getTagId())&0xFF) != 4))
				processError(9223, 
					"Cannot get signed digest", ACheckAuthenticodeMessages);
			FFileDigest = SBBufferUtils.cloneArray(((TElASN1SimpleTag)asn1Tag).getContent());

			FActualDigest = FOwner.getDigest(FFileDigestAlgorithm);
		}
		finally
		{
			Object[] tmpValue = { tag };
			SBUtils.freeAndNil(tmpValue);
			tag = (TElASN1ConstrainedTag) tmpValue[0];
		}
		FCertificates.clear();
		// The message's certificates are copied into the working set, which save later writes
		// back.
		SBAuthenticode.copyCertificates(FMessage.getCertificates(), FCertificates);
		if (FMessage.getSignatureCount() == 0)
			processError(9222,
				"No authenticode signature", ACheckAuthenticodeMessages);
		sign = FMessage.getSignature(0);
		FSignatureDigestAlgorithm = sign.getDigestAlgorithm();
		FSignatureDigestOID = SBConstants.getOIDByHashAlgorithm(FSignatureDigestAlgorithm);
		FSignatureDigest = SBBufferUtils.cloneArray(sign.getMessageDigest());
		FSigningTime = sign.getSigningTime();
		FSigningCertificate = findSigningCertificate(FCertificates);
		// Only the first value of the opus-info and statement-type attributes is read.
		if (sign.getSignedAttributesPresent())
		{
			i = sign.getCustomSignedAttributes().findAttribute(TByteArrayConst.assign(SBConstants.SB_OID_SPC_SP_OPUS_INFO));
			if (i >= 0 && sign.getCustomSignedAttributes().getValue(i) != null && sign.getCustomSignedAttributes().getValue(i).getCount() != 0)
			{
				loadOpusInfo(sign.getCustomSignedAttributes().getValue(i).getItem(0));
			}
			i = sign.getCustomSignedAttributes().findAttribute(TByteArrayConst.assign(SBConstants.SB_OID_SPC_STATEMENT_TYPE));
			if (i >= 0 && sign.getCustomSignedAttributes().getValue(i) != null && sign.getCustomSignedAttributes().getValue(i).getCount() != 0)
			{
				loadStatementType(sign.getCustomSignedAttributes().getValue(i).getItem(0));
			}
		}

		// Every unsigned attribute except the RFC 3161 timestamp and nested signatures is kept in
		// FUnsignedAttributes, so save can write it back without duplicating those two.
		if (sign.getCustomUnsignedAttributes().getCount() != 0)
		{
			i = -1;
			while (sign.getCustomUnsignedAttributes().getCount() - 1 > i)
			{
				i++;
				data = sign.getCustomUnsignedAttributes().getAttribute(i);
				// timestamps and nested signatures are handled separately
				if (!SBBufferUtils.compareContent(data, SBConstants.SB_OID_SPC_RFC3161_TIMESTAMP))
					if (!SBBufferUtils.compareContent(data, SBConstants.SB_OID_SPC_NESTED_SIGNATURE))
					{
						Index1 = FUnsignedAttributes.getCount();
						FUnsignedAttributes.setCount(Index1 + 1);
						FUnsignedAttributes.setAttribute(Index1, data);
						FUnsignedAttributes.getValue(Index1).assign(sign.getCustomUnsignedAttributes().getValue(i));
					}
			}
		}
		sign.setAuthenticodeMode(true);
		// A signature that checks out is still marked acvFileChanged when the file's current
		// digest differs from the signed one.
		switch (sign.validate().fpcOrdinal())
		{
			case 0:
			{
				if (SBBufferUtils.compareMem(FActualDigest, FFileDigest))
					FValidity = TSBAuthenticodeValidity.acvValid;
				else
					FValidity = TSBAuthenticodeValidity.acvFileChanged;
			}
				break;
			case 1:
			{
				FValidity = TSBAuthenticodeValidity.acvInvalid;
			}
				break;
			case 2:
			{
				FValidity = TSBAuthenticodeValidity.acvNoSigner;
			}
				break;
			default:
			{
				FValidity = TSBAuthenticodeValidity.acvCorrupted;
			}
		}
		// An RFC 3161 timestamp takes priority; a failure to load it frees the object and is
		// ignored unless the default handler asks for a rethrow.
		i = sign.getCustomUnsignedAttributes().findAttribute(TByteArrayConst.assign(SBConstants.SB_OID_SPC_RFC3161_TIMESTAMP));
		if (i >= 0)
		{
			FTimestamp = new TElAuthenticodeTimestamp(this, TSBAuthenticodeTimestampType.actTrusted);
			try
			{
				FTimestamp.loadTrusted(sign, sign.getCustomUnsignedAttributes().getValue(i).getItem(0), FCertificates);
			}
			catch (Exception e)
			{
				Object[] tmpValue = { FTimestamp };
				SBUtils.freeAndNil(tmpValue);
				FTimestamp = (TElAuthenticodeTimestamp) tmpValue[0];
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}
		}
		// Without a trusted timestamp, the first countersignature with a signing time that loads
		// without error becomes a legacy timestamp; break ends the search there.
		if (FTimestamp == null && sign.getCountersignatureCount() != 0)
		{
			i = -1;
			while (sign.getCountersignatureCount() - 1 > i)
			{
				i++;
				csig = sign.getCountersignature(i);
				if (!SBDateUtils.isEmptyDateTime(csig.getSigningTime()))
				{
					FTimestamp = new TElAuthenticodeTimestamp(this, TSBAuthenticodeTimestampType.actLegacy);
					try
					{
						FTimestamp.loadLegacy(csig, sign.getEncryptedDigest());
						FTimestamp.FData = csig;
						FTimestamp.findSigningCertificate(FCertificates);
						break;
					}
					catch (Exception e)
					{
						Object[] tmpValue = { FTimestamp };
						SBUtils.freeAndNil(tmpValue);
						FTimestamp = (TElAuthenticodeTimestamp) tmpValue[0];
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}
				}
			}
		}
		FMessageStream = AStream;
	}
	
	/**
	 * Reads the layout written by formatOpusInfo and sets FDescription and FURL. Empty or
	 * malformed input returns quietly and leaves both fields as they were.
	 */
	protected final void loadOpusInfo(byte[] ABuffer)
	{
		TElASN1ConstrainedTag oi;
		TElASN1CustomTag asn1Tag1, asn1Tag2, current, current1;
		int Index1;
		if ((ABuffer != null ? ABuffer.length : 0) == 0)
			return;
		oi = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (oi.loadFromBuffer(ABuffer))
			{
				if (oi.getCount() == 0)
					return;
				asn1Tag1 = oi.getField(0);
				if (!asn1Tag1.getIsConstrained() || ((asn1Tag1.getTagId())&0xFF) != 48)
					return;
				asn1Tag2 = ((TElASN1ConstrainedTag)asn1Tag1).getField(0);
				if (asn1Tag2 == null || !asn1Tag2.getIsConstrained())
					return;
				if (((asn1Tag2.getTagId())&0xFF) == 0xA0)
				{
					current = ((TElASN1ConstrainedTag)asn1Tag2).getField(0);
					if (!(current instanceof TElASN1SimpleTag))
						return;
					// The description bytes are UTF-16BE, so the words are swapped before being
					// turned into a string.
					byte[][] data = { ((TElASN1SimpleTag)current).getContent() };
					SBUtils.swapBigEndianWords(data);
					FDescription = SBUtils.wideStringOf(data[0]);
					// When a description is present, the URL can only be the next child, so the
					// search index moves to 1.
					Index1 = 1;
				}
				else
					Index1 = 0;
				asn1Tag2 = ((TElASN1ConstrainedTag)asn1Tag1).getField(Index1);
				if (asn1Tag2 != null && asn1Tag2.getIsConstrained() && ((asn1Tag2.getTagId())&0xFF) == 0xA1)
				{
					current1 = ((TElASN1ConstrainedTag)asn1Tag2).getField(0);
					if (current1 instanceof TElASN1SimpleTag)
                  	{
              			FURL = SBUtils.stringOfBytes(((TElASN1SimpleTag)current1).getContent());
                    }
				}
			}
		}
		finally
		{
			Object[] tmpValue = { oi };
			SBUtils.freeAndNil(tmpValue);
			oi = (TElASN1ConstrainedTag) tmpValue[0];
		}
	}
	
	/**
	 * Takes the first child of the SEQUENCE as the statement OID and stores it; only the
	 * individual and commercial key-purpose OIDs change FStatementType, so any other OID leaves
	 * the type as it was.
	 */
	protected final void loadStatementType(byte[] ABuffer)
	{
		TElASN1ConstrainedTag st;
		TElASN1CustomTag currTag;

		if ((ABuffer != null ? ABuffer.length : 0) == 0)
			return;
		st = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (st.loadFromBuffer(ABuffer) && st.getCount() != 0)
			{
				currTag = st.getField(0);
				if (currTag.getIsConstrained() && ((currTag.getTagId()& 0xFF) == 48))
				{
					currTag = ((TElASN1ConstrainedTag)currTag).getField(0);
					if (currTag instanceof TElASN1SimpleTag)
					{
						FStatementOID = SBBufferUtils.cloneArray(((TElASN1SimpleTag)currTag).getContent());

						if (SBBufferUtils.compareContent(FStatementOID, SBConstants.SB_OID_SPC_INDIVIDUAL_SP_KEY_PURPOSE))
							FStatementType = TSBAuthenticodeStatementType.acsIndividual;
						else if (SBBufferUtils.compareContent(FStatementOID, SBConstants.SB_OID_SPC_COMMERCIAL_SP_KEY_PURPOSE))
							FStatementType = TSBAuthenticodeStatementType.acsCommercial;
					}
				}
			}
		}
		finally
		{
			Object[] tmpValue = { st };
			SBUtils.freeAndNil(tmpValue);
			st = (TElASN1ConstrainedTag) tmpValue[0];
		}
	}
	
	/**
	 * Unlike setIndex, there is no owner check here, so FOwner must be set.
	 */
	public final void move(int ATo)
	{
		FOwner.moveSignature(this, ATo);
	}
	
	/**
	 * Code and message are always recorded; when checks are off nothing is thrown, FValidity
	 * becomes acvCorrupted and the caller carries on.
	 */
	protected final void processError(int ACode, String AMessage, boolean ACheckAuthenticodeMessages)
	{
		FErrorCode = ACode;
		FErrorMessage = AMessage;
		if (ACheckAuthenticodeMessages)
			throw new EElAuthenticodeError(ACode, AMessage);
		else
			FValidity = TSBAuthenticodeValidity.acvCorrupted;
	}
	
	/**
	 * Does nothing when the signature has no owner.
	 */
	public final void remove()
	{
		if (FOwner != null)
			FOwner.removeSignature(this);
	}
	
	/**
	 * Detaches the timestamp. A legacy one is found among signature 0's countersignatures by
	 * object identity with FData, and a trusted one by its attribute OID; then the timestamp
	 * object is freed and every certificate tagged with AuthenticodeTagMark is removed from
	 * FCertificates. Does nothing when no timestamp is present.
	 */
	public final void removeTimestamp()
	{
		int Index = 0;
		if (FTimestamp != null)
		{
			switch (FTimestamp.getTimestampType().fpcOrdinal())
			{
				case 0:
				{
					while (FMessage.getSignature(0).getCountersignatureCount() > Index)
					{
						if (FMessage.getSignature(0).getCountersignature(Index) == FTimestamp.FData)
						{
							FMessage.getSignature(0).removeCountersignature(Index);
							break;
						}
						Index++;
					}
				}
				break;
				case 1:
				{
					int i = FMessage.getSignature(0).getCustomUnsignedAttributes().findAttribute(TByteArrayConst.assign(SBConstants.SB_OID_SPC_RFC3161_TIMESTAMP));
					if (i >= 0)
						FMessage.getSignature(0).getCustomUnsignedAttributes().remove(i);
				}
			}
			Object[] tmpValue = { FTimestamp };
			SBUtils.freeAndNil(tmpValue);
			FTimestamp = (TElAuthenticodeTimestamp) tmpValue[0];
			Index = 0;
			// drop the certificates that came with the timestamp
			while (FCertificates.getCount() > Index)
			{
				if (FCertificates.getCertificate(Index).getTag() != SBAuthenticode.AuthenticodeTagMark)
					Index++;
				else
                    FCertificates.remove(Index);
			}
		}
	}
	
	/**
	 * Encodes the signature for storage. The nested-signature attribute is rebuilt from
	 * ANestedSignatures (and dropped if the list is null or empty), FUnsignedAttributes are copied
	 * in, the certificates are replaced from FCertificates, and the message is saved with implicit
	 * content and definite lengths.
	 */
	protected final byte[] save(TElByteArrayList ANestedSignatures, boolean APadding)
	{
		byte[] Result;
		TElMemoryStream SignatureStream;
		int Index;
		byte[] buf = new byte[0]; //dynamic array
		SignatureStream = new TElMemoryStream();
		try
		{
			Index = FMessage.getSignature(0).getCustomUnsignedAttributes().findAttribute(TByteArrayConst.assign(SBConstants.SB_OID_SPC_NESTED_SIGNATURE));
			if (Index >= 0)
				FMessage.getSignature(0).getCustomUnsignedAttributes().remove(Index);
			if (ANestedSignatures != null && ANestedSignatures.getCount() != 0)
			{
				Index = FMessage.getSignature(0).getCustomUnsignedAttributes().getCount();
                FMessage.getSignature(0).getCustomUnsignedAttributes().setCount(Index + 1);
                FMessage.getSignature(0).getCustomUnsignedAttributes().setAttribute(Index, TByteArrayConst.assign(SBConstants.SB_OID_SPC_NESTED_SIGNATURE));
                FMessage.getSignature(0).getCustomUnsignedAttributes().getValue(Index).assign(ANestedSignatures);
			}
			if (FUnsignedAttributes.getCount() != 0)
			{
				FUnsignedAttributes.copy(FMessage.getSignature(0).getCustomUnsignedAttributes());
			}
			FMessage.getCertificates().clear();
			SBAuthenticode.copyCertificates(FCertificates, FMessage.getCertificates());
			FMessage.setUseImplicitContent(true);
			FMessage.setUseUndefSize(false);
			FMessage.save(SignatureStream);
			if (APadding)
			{
				// Pads the output to a multiple of 8: a 1021-byte message gives 8 - (1029 % 8) = 3
				// extra bytes, 1024 in total.
				buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[(int) (8L - (SBStreams.streamSize(SignatureStream) + 8L) % 8L)], false, true);
				if ((buf != null ? buf.length : 0) != 0)
					SBBufferUtils.fillChar(buf, 0, (byte) ((buf != null ? buf.length : 0) & 0xFF), 0);
				SBStreams.streamWrite(SignatureStream, buf);
			}
			SBStreams.streamRewind(SignatureStream);
			Result = SBStreams.streamReadAll(SignatureStream);
		}
		finally
		{
			Object[] tmpValue = { SignatureStream };
			SBUtils.freeAndNil(tmpValue);
			SignatureStream = (TElMemoryStream) tmpValue[0];
		}
		return Result;
	}
	
	/**
	 * Moves this signature to position value in the owner's list; without an owner it does
	 * nothing.
	 */
	public final void setIndex(int value)
	{
		if (FOwner != null)
			FOwner.moveSignature(this, value);
	}

	/**
	 * Builds a timestamp request of the given kind and marks it pending. The flag is cleared
	 * first, so a failed build leaves nothing pending; an unknown kind raises 9217 and an empty
	 * request raises 9227. The returned bytes are base64 text for a legacy request and a raw
	 * digest for a trusted one.
	 */
	public final byte[] startTimestamp(TSBAuthenticodeTimestampType AType)
	{
		byte[] Result;

		if (FTimestamp != null)
			  throw new EElAuthenticodeError(9226,
				  "Cannot change a timestamped signature, remove the timestamp first");
		FTimestampPending = false;
		switch (AType.fpcOrdinal())
		{
			case 0:
				Result = createLegacyTimestampRequest();
			break;
			case 1:
				Result = createTrustedTimestampRequest();			
			break;
        	default:
			throw new EElAuthenticodeError(9217,
				"Invalid argument value");
		}
		if ((Result != null ? Result.length : 0) == 0)
			throw new EElAuthenticodeError(9227,
				"Failed to generate a timestamp request");
		FTimestampPending = true;
		FTimestampPendingType = AType;
		
		return Result;
	}

	/**
	 * Creates the object without the owner constructor's setup, so every field keeps its Java
	 * default (null, 0 or false).
	 */
	public TElAuthenticodeSignature()
	{
	}

	/**
	 * Drops the pending request; completeTimestamp then fails with 9229 until startTimestamp is
	 * called again.
	 */
	public final void cancelTimestamp()
	{
		FTimestampPending = false;
	}	

	/**
	 * Digest of the file as it is now, computed by the owner; compare it with getFileDigest to see
	 * whether the file changed after signing.
	 */
	public byte[]  getActualDigest()
	{
		return FActualDigest;
	}

	public TElMemoryCertStorage  getCertificates()
	{
		return FCertificates;
	}

	public String  getDescription()
	{
		return FDescription;
	}

	public int  getErrorCode()
	{
		return FErrorCode;
	}

	public String  getErrorMessage()
	{
		return FErrorMessage;
	}

	/**
	 * Digest stored inside the signature content, set by load or by calcSignature.
	 */
	public byte[]  getFileDigest()
	{
		return FFileDigest;
	}

	public TSBAuthenticodeDigestAlgorithm  getFileDigestAlgorithm()
	{
		TSBAuthenticodeDigestAlgorithm Result = TSBAuthenticodeDigestAlgorithm.acdUnknown;

		Result = FFileDigestAlgorithm;
		return Result;
	}

	public byte[]  getFileDigestOID()
	{		
		return FFileDigestOID;

	}

	public byte[]  getSignatureDigest()
	{	
		return FSignatureDigest;

	}

	public int  getSignatureDigestAlgorithm()
	{
		return FSignatureDigestAlgorithm;
	}

	public byte[]  getSignatureDigestOID()
	{
		return FSignatureDigestOID;
	}

	/**
	 * Raw bytes read by load; calcSignature does not set it.
	 */
	public byte[]  getSignatureValue()
	{
		return FSignatureValue;
	}

	public TElPKCS7Attributes  getSignedAttributes()
	{
		return FSignedAttributes;
	}

	public TElX509Certificate  getSigningCertificate()
	{
		return FSigningCertificate;
	}

	public Date  getSigningTime()
	{
		return FSigningTime;
	}

	public byte[]  getStatementOID()
	{
		return FStatementOID;
	}

	public TSBAuthenticodeStatementType  getStatementType()
	{
		TSBAuthenticodeStatementType Result = TSBAuthenticodeStatementType.acsUnknown;

		Result = FStatementType;
		return Result;
	}

	public TElAuthenticodeTimestamp  getTimestamp()
	{
		return FTimestamp;
	}

	public String  getURL()
	{
		return FURL;
	}

	public TElPKCS7Attributes  getUnsignedAttributes()
	{
		return FUnsignedAttributes;
	}

	/**
	 * Set by load or calcSignature, and set to acvCorrupted by processError when checks are off.
	 */
	public TSBAuthenticodeValidity  getValidity()
	{
		TSBAuthenticodeValidity Result = TSBAuthenticodeValidity.acvUnknown;
	
		Result = FValidity;
		return Result;
	}
	
	/**
	 * Has an empty body, so the static initializer that calls it when the class loads has no
	 * effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
