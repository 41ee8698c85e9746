package obnorix.PKI;

import java.util.Date;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElDCProcessingError;
import obnorix.Base.IElPKCS7SignedDataCommon;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;

public class TElCMSSignature extends TObject {
	protected TElPKCS7Signer FPKCS7Signer;
	protected TObject FSubject;
	protected TSBCMSSignatureState FState;
	protected Date FSigningTime;
	protected byte[]  FContentType;
	protected TElCMSSigningCertificate FSigningCertificate;
	protected ArrayList FCountersignatures;
	protected TElPKCS7Attributes FCustomSignedAttributes;
	protected TElPKCS7Attributes FCustomUnsignedAttributes;
	protected boolean FUseCachedDigests;

	public final int addCountersignature() {
		int result;
		TElCMSSignature Signature;
		Signature = new TElCMSSignature(this);
		// Countersignatures sign the parent's signature value, not content, so the content-type
		// attribute is turned off for them.
		Signature.setSigningOptions(Signature.getSigningOptions() &  ~ SBCMS.csoInsertContentType);
		result = FCountersignatures.add(Signature);
		return result;
	}

	public final int addCountersignature(byte[]  Data) {
		int result;
		TElCMSSignature Signature;
		Signature = new TElCMSSignature(this, Data);
		result = FCountersignatures.add(Signature);
		return result;
	}

	protected final void internalSign(TElX509Certificate Certificate, TElCustomCertStorage Storage, boolean Remote, TSBCMSRemoteSignCallback SignCallback, boolean PreCalculatedAttributesOnly, TObject HashInfo) {
		byte[]  Digest = new byte[0];
		TSBCMSRemoteSignCallback SCB = new TSBCMSRemoteSignCallback();
		SignCallback.fpcDeepCopy(SCB);
		// The counter ticks only when the time length differs from one.
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
			SBCMS.tickCounter();
		// Parameter checking
		if (!Remote && (Certificate == null || ! Certificate.getPrivateKeyExists()))
			throw new EElCMSError((int) 9249, "Private key not found");
		// State checking
		if (FSubject instanceof TElCMSSignature && ((TElCMSSignature) FSubject).FState.fpcOrdinal() != 0)
			throw new EElCMSError((int) 9251, "No signed data found");
		// Pushing certificates
		IElPKCS7SignedDataCommon sgnData = getSignedData();
		// Certificates are added to the signed data only if absent, so repeated signing does not
		// duplicate them.
		if (!(sgnData == null)) {
			if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage) 
				if (sgnData.getCertificates().indexOf(Certificate) < 0)
					sgnData.getCertificates().add(Certificate, true);
			// Pushing certificates from custom store
			if (!(Storage == null)) 
				for (int I = 0, stop = Storage.getCount() - 1; I <= stop; I++) 
					if (sgnData.getCertificates().indexOf(Storage.getCertificate(I)) < 0)
						sgnData.getCertificates().add(Storage.getCertificate(I), true);
		}
		// Adding signing-certificate attribute
		if (( getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes) {
			// The signing-certificate attribute is rebuilt from scratch so that a re-sign does not
			// keep attributes for an earlier certificate.
			FSigningCertificate.clear();
			addSigningCertificateAttribute(Certificate);
		}
		// Adjusting attributes and signing the subject
		adjustAttributes();
		Digest = SBUtils.emptyArray();
		TElDCAsyncState[] State = new TElDCAsyncState[]{null};
		// The synchronous path passes false for async, so the returned State is not used here.
		signSubject(Certificate, Remote, SCB, PreCalculatedAttributesOnly, HashInfo, false, null, Digest, State);
		FState = TSBCMSSignatureState.cssSigned;
	}

	public final void sign(TElX509Certificate Certificate, TElCustomCertStorage Storage) {
		TSBCMSRemoteSignCallback callback = new TSBCMSRemoteSignCallback();
		internalSign(Certificate, Storage, false, callback, false, null);
	}
 
	/**
	 * This overload always passes false for PreCalculatedAttributesOnly.
	 */
	public final void signRemote(TElX509Certificate Certificate, TSBCMSRemoteSignCallback SignCallback, TObject HashInfo, TElCustomCertStorage Storage) {
		TSBCMSRemoteSignCallback SCB = new TSBCMSRemoteSignCallback();
		SignCallback.fpcDeepCopy(SCB);
		signRemote(Certificate, SCB, false, HashInfo, Storage);
	}
 
	public final void signRemote(TElX509Certificate Certificate, TSBCMSRemoteSignCallback SignCallback, boolean PreCalculatedAttributesOnly, TObject HashInfo, TElCustomCertStorage Storage) {
		TSBCMSRemoteSignCallback SCB = new TSBCMSRemoteSignCallback();
		SignCallback.fpcDeepCopy(SCB);
		internalSign(Certificate, Storage, true, SCB, PreCalculatedAttributesOnly, HashInfo);
	}

	/**
	 * SignatureClass is not used; the result is a DER SEQUENCE of two OCTET STRINGs, Token then
	 * Data, both copied.
	 */
	protected static byte[]  encodeAsyncData(Class<? extends TElCMSSignature> SignatureClass, byte[]  Token, byte[]  Data) {
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try {
		// SEQUENCE of two OCTET STRINGs: token and data
		Tag.setTagId((byte) 48);
		TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 4);
		STag.setContent(SBBufferUtils.cloneArray(Token));
		STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 4);
		STag.setContent(SBBufferUtils.cloneArray(Data));
		// First pass obtains the required size, second pass writes the data
		byte[][] Buffer = new byte[][]{new byte[0]};
		int[] Size = {0};
		// The first pass with an empty buffer only reports the needed size in Size.
		Tag.saveToBuffer(Buffer, 0, Size);
		Buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size[0]], false, true);
		Tag.saveToBuffer(Buffer, 0, Size);
		// The buffer is trimmed to the size reported by the second pass.
		return (byte[]) system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size[0]], false, true);
		}
		finally {
			Object[] os = {Tag};
			SBUtils.freeAndNil(os);
		}
	}

	/**
	 * Empty or null Data yields two empty arrays, not an error; anything but a SEQUENCE of exactly
	 * two OCTET STRINGs throws EElDCProcessingError once the tag is freed.
	 */
	protected static void decodeAsyncData(Class<? extends TElCMSSignature> SignatureClass, byte[]  Data, byte[][] Token, byte[][] DigestInfo) {
		if ((Data == null ? 0 : Data.length) <= 0) {
			Token[0] = new byte[0];
			DigestInfo[0] = new byte[0];
		}
		else {
			boolean Success;
			TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
			try {
			if (!Tag.loadFromBuffer(Data, 0, Data.length) || !Tag.getIsConstrained() 
					|| !Tag.getField(0).checkType((byte) 48, true) 
					|| ((TElASN1ConstrainedTag) Tag.getField(0)).getCount() != 2 
					|| !((TElASN1ConstrainedTag) Tag.getField(0)).getField(0).checkType((byte) 4, false) 
					|| !((TElASN1ConstrainedTag) Tag.getField(0)).getField(1).checkType((byte) 4, false)) 
				Success = false;
			else {
				Token[0] = SBBufferUtils.cloneArray(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(0)).getContent());
				DigestInfo[0] = SBBufferUtils.cloneArray(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(1)).getContent());
				Success = true;
			}
			}
			finally {
				Object[] os = {Tag};
				SBUtils.freeAndNil(os);
			}
			if (!Success) 
				throw new EElDCProcessingError("Invalid async state parameters");
		}
	}

	public final void initiateAsyncSign(TElX509Certificate Certificate, TElCustomCertStorage Storage, TElDCAsyncState[] State) {
		TElDCAsyncState[] AsyncState = new TElDCAsyncState[]{State[0]};
		initiateAsyncSignPKCS1(Certificate, Storage, null, SBUtils.emptyArray(), AsyncState);
		State[0] = AsyncState[0];
	}

	protected final void initiateAsyncSignPKCS1(TElX509Certificate Certificate, TElCustomCertStorage Storage, TElDCParameters Parameters, byte[]  DigestInfo, TElDCAsyncState[] State) {
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
			SBCMS.tickCounter();
		if (FSubject instanceof TElCMSSignature && ((TElCMSSignature) FSubject).FState.fpcOrdinal() != 0) 
			throw new EElCMSError((int) 9251, "No signed data found");
		IElPKCS7SignedDataCommon sgnData = getSignedData();
		// Without a certificate, as in the parameterless overloads, nothing is pushed and the
		// signing-certificate attribute is skipped; the server side supplies it.
		if (!(sgnData == null) && !(Certificate == null)) {
			if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage) 
				if (sgnData.getCertificates().indexOf(Certificate) < 0)
					sgnData.getCertificates().add(Certificate, true);
			if (!(Storage == null)) 
				for (int I = 0, stop = Storage.getCount() - 1; I <= stop; I++) 
					if (sgnData.getCertificates().indexOf(Storage.getCertificate(I)) < 0)
						sgnData.getCertificates().add(Storage.getCertificate(I), true);
		}
		if (!(Certificate == null)) 
			if ((getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes) {
				FSigningCertificate.clear();
				addSigningCertificateAttribute(Certificate);
			}
		adjustAttributes();
		TSBCMSRemoteSignCallback callback;
		callback = new TSBCMSRemoteSignCallback();
		signSubject(Certificate, false, callback, false, null, true, Parameters, DigestInfo, State);
		// The state stays unsigned until the async response is completed.
		FState = TSBCMSSignatureState.cssUnsigned;
	}

	public final void initiateAsyncSign(TElDCAsyncState[] State) {
		initiateAsyncSign(null, null, State);
	}

	public final void initiateAsyncSign(TSBDCAsyncSignMethod SigningMethod, TElDCAsyncState[] AsyncState) {
		// Ordinal 0 selects PKCS#1 and ordinal 1 PKCS#7; any other value throws.
		switch (SigningMethod.fpcOrdinal()) {
			case 0:
				{
					initiateAsyncSignPKCS1(null, null, null, SBUtils.emptyArray(), AsyncState);
					break;
				}
			case 1:
				{
					initiateAsyncSignPKCS7(null, SBUtils.emptyArray(), AsyncState);
					break;
				}
			default:
				throw new EElCMSError("Unsupported async signing method");
		}
	}

	/**
	 * Parameters must be non-null here, as its async method picks the branch.
	 */
	public final void initiateAsyncSign(TElX509Certificate Certificate, TElCustomCertStorage Storage, TElDCParameters Parameters, TElDCAsyncState[] AsyncState) {
		switch (Parameters.getAsyncSignMethod().fpcOrdinal()) {
			case 0:
				{
					initiateAsyncSignPKCS1(Certificate, Storage, Parameters, SBUtils.emptyArray(), AsyncState);
					break;
				}
			case 1:
				{
					initiateAsyncSignPKCS7(Parameters, SBUtils.emptyArray(), AsyncState);
					break;
				}
			default:
				throw new EElCMSError("Unsupported async signing method");
		}
	}

	public final void initiateAsyncSign(TElDCParameters Parameters, TElDCAsyncState[] AsyncState) {
		initiateAsyncSign(null, null, Parameters, AsyncState);
	}

	protected final void initiateAsyncSignPKCS7(TElDCParameters Parameters, byte[]  DigestInfo, TElDCAsyncState[] State) {
		TSBString AlgorithmID;
		TElDCPKCS7SignParameters SParams = null ;
		AlgorithmID = new TSBString();
		byte[]  HashOnly = new byte[0];
		byte[]  Token = null ;
		int SVersion;
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
			SBCMS.tickCounter();
		if (FSubject instanceof TElCMSSignature && ((TElCMSSignature) FSubject).FState.fpcOrdinal() != 0) 
			throw new EElCMSError((int) 9251, "No signed data found");
		adjustAttributes();
		if (FSubject instanceof TElCMSSignature) {
			// A countersignature signs the parent's encrypted digest, not the content, and always
			// uses SignedData version 0.
			HashOnly = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature) FSubject).FPKCS7Signer.getEncryptedDigest());
			SVersion = 0;
		}
		else if (FSubject instanceof TElSignedCMSMessage) {
			// With cached digests off, the content is always rehashed; with them on, a cached hash
			// for this digest algorithm is reused if present.
			if (!FUseCachedDigests) 
				HashOnly = new byte[0];
			else {
				HashOnly = ((TElSignedCMSMessage) FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
			}
			// An empty hash means no usable cached value, so the digest is computed and stored for
			// later signers using the same algorithm; an empty result is not cached.
			if ((HashOnly == null ? 0 : HashOnly.length) == 0) {
				HashOnly = calculateDigest(((TElSignedCMSMessage) FSubject).FContent);
				if ((HashOnly == null ? 0 : HashOnly.length) > 0) {
					((TElSignedCMSMessage) FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), HashOnly);
				}
			}
			SVersion = ((TElSignedCMSMessage) FSubject).FContentVersion;
		}
		else 
			SVersion = 0;
		SParams = new TElDCPKCS7SignParameters();
		try {
		SParams.setIncludeCertsToSgnData((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage);
		// Timestamping is disabled and timestamp failures ignored for the server-side request, and
		// the full chain is always requested.
		SParams.setIncludeCertChain(true);
		SParams.setInsertSigningCertificateAttr((getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes);
		SParams.setForceSigningCertificateV2Usage((getSigningOptions() & SBCMS.csoForceSigningCertificateV2Usage) == SBCMS.csoForceSigningCertificateV2Usage);
		SParams.setInsertMessageDigests((getSigningOptions() & SBCMS.csoInsertMessageDigests) == SBCMS.csoInsertMessageDigests);
		SParams.setIgnoreTimestampFailure(true);
		SParams.setInsertSigningTime((getSigningOptions() & SBCMS.csoInsertSigningTime) == SBCMS.csoInsertSigningTime);
		SParams.setInsertContentType((getSigningOptions() & SBCMS.csoInsertContentType) == SBCMS.csoInsertContentType);
		SParams.setUseGeneralizedTimeFormat((getSigningOptions() & SBCMS.csoUseGeneralizedTimeFormat) == SBCMS.csoUseGeneralizedTimeFormat);
		SParams.setSgnDataVersion(SVersion);
		SParams.setSigningTime(FSigningTime);
		// With no content type set, the PKCS#7 data OID is used.
		if ((FContentType == null ? 0 : FContentType.length) <= 0) 
			SParams.setContentType(SBBufferUtils.cloneArray(SBPKCS7.SB_OID_PKCS7_DATA));
		else 
			SParams.setContentType(SBBufferUtils.cloneArray(FContentType));
		SParams.setTimestamp(false);
		SParams.setUseUndefSize(true);
		SParams.setUsePSS(getUsePSS());
		FCustomSignedAttributes.copy(SParams.getCustomSignedAttributes());
		FCustomUnsignedAttributes.copy(SParams.getCustomUnsignedAttributes());
		// Async data pairs a freshly generated ID with the caller's digest info
		Token = SBUtils.bytesOfString(SBUtils.generateGUID());
		State[0] = SBDCDef.defaultDCRequestFactory().createPKCS7SignRequest("MainOperation", HashOnly, SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), 
				SParams, encodeAsyncData(this.getClass(), Token, DigestInfo), Parameters, AlgorithmID);
		}
		finally {
			Object[] os = {SParams};
			SBUtils.freeAndNil(os);
		}
		// The async-ID attribute is appended after the request is built, so the request carries
		// the custom unsigned attributes without it; the token here matches the one encoded into
		// the request's async data, which lets the completion step pair this signature with its
		// response.
		int AIndex = FCustomUnsignedAttributes.getCount();
		FCustomUnsignedAttributes.setCount(AIndex + 1);
		FCustomUnsignedAttributes.setAttribute(AIndex, TByteArrayConst.assign(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID));
		// 19 is the ASN.1 PrintableString tag
		FCustomUnsignedAttributes.getValue(AIndex).add(SBASN1Tree.formatAttributeValue(19, Token));
		FState = TSBCMSSignatureState.cssUnsigned;
	}

	public final void initiateAsyncSign(TElDCParameters Parameters, TSBDCAsyncSignMethod SigningMethod, byte[]  DigestInfo, TElDCAsyncState[] State) {
		initiateAsyncSign(null, null, Parameters, SigningMethod, DigestInfo, State);
	}

	public final void initiateAsyncSign(TElX509Certificate Certificate, TElCustomCertStorage Storage, TElDCParameters Parameters, TSBDCAsyncSignMethod SigningMethod, byte[]  DigestInfo, TElDCAsyncState[] State) {
		// A non-null Parameters overrides the SigningMethod argument.
		if (!(Parameters == null)) 
			SigningMethod = Parameters.getAsyncSignMethod();
		switch (SigningMethod.fpcOrdinal()) {
			case 0:
				{
					initiateAsyncSignPKCS1(Certificate, Storage, Parameters, DigestInfo, State);
					break;
				}
			case 1:
				{
					initiateAsyncSignPKCS7(Parameters, DigestInfo, State);
					break;
				}
			default:
				throw new EElCMSError("Unsupported async signing method");
		}
	}

}
