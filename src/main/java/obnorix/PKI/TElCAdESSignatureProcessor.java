package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.DC.TElDCParameters;

/**
 * Creates, upgrades, archives and validates CAdES signatures; it works on one TElCMSSignature of a
 * signed CMS message, which the signature itself does the CMS work for.
 */
public class TElCAdESSignatureProcessor extends TObject
{
	/**
	 * The signature is not owned: Destroy never frees it, and setSignature only swaps the
	 * reference.
	 */
	protected TElCMSSignature FSignature;
	/**
	 * Each sign call sets this and collectCertificates reads it later, so an upgrade run after
	 * signing uses the chain of the last sign call.
	 */
	protected TElCustomCertStorage FChain;
	/**
	 * Kept by reference; Destroy does not free it.
	 */
	protected TElMemoryCertStorage FTrustedCertificates;
	protected TElCAdESRevocationInfo FCustomRevocationInfo;
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected boolean FRemoteSigningMode;
	protected boolean FForceCompleteChainValidation;
	protected boolean FIgnoreChainValidationErrors;
	protected boolean FDeepTimestampValidation;
	protected boolean FDeepCountersignatureValidation;
	protected boolean FAllowPartialValidationInfo;
	protected boolean FSkipValidationTimestampedSignatures;
	protected boolean FReportInvalidTimestamps;
	protected boolean FAddReferenceToSigningCert;
	protected boolean FAddReferencesToIrrevocableCerts;
	protected boolean FAddReferencesToAllUsedCertsAndRevInfo;
	protected boolean FUseArchivalTimestampV3;
	protected boolean FForceSigningCertificateV2;
	protected boolean FPerformRevocationCheck;
	protected boolean FOfflineMode;
	protected int FGracePeriod;
	protected Date FValidationMoment;
	/**
	 * validate() resets both and then sets them. addValidationTimestamp also sets
	 * FLastArchivalTime, to the local clock rather than the time in the token.
	 */
	protected Date FLastArchivalTime;
	protected Date FEarliestValidatedSigningTime;
	/**
	 * Each event object is made once and never replaced; its setter passes it to fpcDeepCopy. A
	 * handler counts as set when method.code is not null.
	 */
	protected TSBCAdESBeforeSignEvent FOnBeforeSign = new TSBCAdESBeforeSignEvent();
	protected TSBCAdESRemoteSignEvent FOnRemoteSign = new TSBCAdESRemoteSignEvent();
	protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
	protected TSBCAdESCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBCAdESCertValidatorPreparedEvent();
	protected TSBCAdESCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBCAdESCertValidatorFinishedEvent();
	protected TSBCAdESBeforeSignatureValidateEvent FOnBeforeSignatureValidate = new TSBCAdESBeforeSignatureValidateEvent();
	protected TSBCAdESAfterSignatureValidateEvent FOnAfterSignatureValidate = new TSBCAdESAfterSignatureValidateEvent();
	protected TSBCAdESBeforeChainValidateEvent FOnBeforeChainValidate = new TSBCAdESBeforeChainValidateEvent();
	protected TSBCAdESAfterChainValidateEvent FOnAfterChainValidate = new TSBCAdESAfterChainValidateEvent();
	protected TSBCAdESBeforeTimestampValidateEvent FOnBeforeTimestampValidate = new TSBCAdESBeforeTimestampValidateEvent();
	protected TSBCAdESAfterTimestampValidateEvent FOnAfterTimestampValidate = new TSBCAdESAfterTimestampValidateEvent();
	protected TSBCAdESTimestampValidationResultEvent FOnTimestampValidationResult = new TSBCAdESTimestampValidationResultEvent();
	protected TSBCAdESSignatureValidationResultEvent FOnSignatureValidationResult = new TSBCAdESSignatureValidationResultEvent();

	public TElCAdESSignatureProcessor()
	{
		// Without a signature, sign and validate throw EElCAdESSignatureProcessorError until
		// setSignature supplies one, while isBES and every check built on it return false.
		this(null);
	}

	public TElCAdESSignatureProcessor(TElCMSSignature Signature)
	{
		super();
		FSignature = Signature;
		FTrustedCertificates = null;
		FCustomRevocationInfo = new TElCAdESRevocationInfo();
		FRemoteSigningParams = null;
		FRemoteSigningMode = false;
		FForceCompleteChainValidation = false;
		FIgnoreChainValidationErrors = false;
		FPerformRevocationCheck = true;
		FOfflineMode = false;
		FGracePeriod = 0;
		FValidationMoment = null;
		FLastArchivalTime = null;
		FEarliestValidatedSigningTime = null;
	}

	@Override
	public void Destroy()
	{
		// Only these two objects are owned here. freeAndNil clears the array slot it is given, so
		// each field is cleared separately and the holder is reused.
		Object[] obj = {FCustomRevocationInfo};
		SBUtils.freeAndNil(obj);
		FCustomRevocationInfo = null;
		obj[0] = FRemoteSigningParams;
		SBUtils.freeAndNil(obj);
		FRemoteSigningParams = null;
		super.Destroy();
	}

	// ---- signing ----

	/**
	 * Sets the signed attributes that every CAdES form carries (signing time, signing certificate v2
	 * where asked for; content type as the signature's options say, which a countersignature turns
	 * off) and signs, locally or through the remote-sign event.
	 */
	protected final void internalSign(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, boolean SigningCertV2)
	{
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError("No signature to process");
		FChain = Chain;
		// prepareSign runs before OnBeforeSign, so the handler sees the signing time, content type
		// and options already set and may still change them.
		prepareSign(ContentType, SigningCertV2);
		if (FOnBeforeSign.method.code != null)
			FOnBeforeSign.invoke(this, FSignature, Certificate, Chain);
		// In remote mode the hash goes to remoteSignCallback, which asks OnRemoteSign for the
		// signature value. Reading the remote params here creates them if they were never set.
		if (FRemoteSigningMode)
			FSignature.signRemote(Certificate, new TSBCMSRemoteSignCallback(this, "remoteSignCallback", new Class[] {TObject.class, TObject.class, byte[].class, byte[][].class}), getRemoteSigningParams().getExternalHashCalculation(), this, Chain);
		else
			FSignature.sign(Certificate, Chain);
	}

	protected final void prepareSign(byte[] ContentType, boolean SigningCertV2)
	{
		// A null or empty ContentType keeps the content type the signature already has.
		if ((ContentType != null) && (ContentType.length > 0))
			FSignature.setContentType(ContentType);
		// A signing time set earlier is kept; only null or 0 ms since the epoch counts as unset
		// and is replaced by the current time.
		if ((FSignature.getSigningTime() == null) || (FSignature.getSigningTime().getTime() == 0))
			FSignature.setSigningTime(new Date());
		// Existing options are kept and bits are only added. A v2 bit set earlier therefore stays
		// even when SigningCertV2 is false.
		int opts = FSignature.getSigningOptions() | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertSigningTime;
		if (SigningCertV2 || FForceSigningCertificateV2)
			opts |= SBCMS.csoForceSigningCertificateV2Usage;
		FSignature.setSigningOptions(opts);
	}

	protected final boolean remoteSignCallback(TObject aSender, TObject aCert, byte[] aHash, byte[][] aSignature)
	{
		// Without a handler aSignature is left untouched, yet the result is still true.
		if (FOnRemoteSign.method.code != null)
			aSignature[0] = FOnRemoteSign.invoke(this, aHash);
		return true;
	}

	protected final void setPolicy(byte[] PolicyID, int HashAlgorithm, byte[] PolicyHash, String URI, String Organization, int[] NoticeNumbers, String ExplicitText)
	{
		// The policy is cleared first, so a second call leaves only the second policy. Qualifiers
		// are added in a fixed order: the URI one, then the user notice.
		TElCMSSignaturePolicy policy = FSignature.getSignaturePolicy();
		policy.clear();
		policy.setPolicyIdentifier(PolicyID);
		policy.getPolicyHash().setHashAlgorithm(HashAlgorithm);
		policy.getPolicyHash().setHashValue(PolicyHash);
		if ((URI != null) && (URI.length() > 0))
		{
			TElCMSSigPolicyQualifier q = policy.getQualifier(policy.addQualifier());
			q.setQualifierType(TSBSigPolicyQualifierType.spqtURI);
			q.setURI(URI);
		}
		// A user notice is added when any of organization, explicit text or notice numbers is
		// non-empty; the empty ones are still passed as they are.
		if (((Organization != null) && (Organization.length() > 0)) || ((ExplicitText != null) && (ExplicitText.length() > 0)) || ((NoticeNumbers != null) && (NoticeNumbers.length > 0)))
		{
			TElCMSSigPolicyQualifier q = policy.getQualifier(policy.addQualifier());
			q.setQualifierType(TSBSigPolicyQualifierType.spqtUserNotice);
			q.setOrganization(Organization);
			if (NoticeNumbers != null)
				for (int n : NoticeNumbers)
					q.setNoticeNumber(q.addNoticeNumber(), n);
			q.setExplicitText(ExplicitText);
		}
		// isEPES and isExtendedEPES test this flag.
		policy.setIncluded(true);
	}

	protected final TElDCAsyncState internalSignAsync(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, boolean SigningCertV2, TElDCParameters Params, byte[] StateName)
	{
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError("No signature to process");
		FChain = Chain;
		prepareSign(ContentType, SigningCertV2);
		if (FOnBeforeSign.method.code != null)
			FOnBeforeSign.invoke(this, FSignature, Certificate, Chain);
		TElDCAsyncState[] state = new TElDCAsyncState[1];
		// The state comes back through a one-element array. When none is made, null is returned
		// and StateName is dropped.
		FSignature.initiateAsyncSign(Certificate, Chain, Params, state);
		if (state[0] != null)
			state[0].setUserData(StateName);
		return state[0];
	}

	public final void createBES(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType)
	{
		internalSign(Certificate, Chain, ContentType, false);
	}

	public final void createEPES(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, byte[] PolicyID, int HashAlgorithm, byte[] PolicyHash, String URI, String Organization, int[] NoticeNumbers, String ExplicitText)
	{
		setPolicy(PolicyID, HashAlgorithm, PolicyHash, URI, Organization, NoticeNumbers, ExplicitText);
		internalSign(Certificate, Chain, ContentType, false);
	}

	public final void createT(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient)
	{
		createBES(Certificate, Chain, ContentType);
		upgradeToT(TSPClient);
	}

	public final void createC(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, boolean InsertValues)
	{
		createBES(Certificate, Chain, ContentType);
		upgradeToC(TSPClient, InsertValues);
	}

	public final void createXType1(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		createBES(Certificate, Chain, ContentType);
		upgradeToXType1(TSPClient, ValidationTSPClient);
	}

	public final void createXType2(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		createBES(Certificate, Chain, ContentType);
		upgradeToXType2(TSPClient, ValidationTSPClient);
	}

	public final void createXLType1(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		createBES(Certificate, Chain, ContentType);
		upgradeToXLType1(TSPClient, ValidationTSPClient);
	}

	public final void createXLType2(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		createBES(Certificate, Chain, ContentType);
		upgradeToXLType2(TSPClient, ValidationTSPClient);
	}

	/**
	 * Baseline and extended forms pass SigningCertV2 true, so signing-certificate v2 is always
	 * used. BES and EPES use it only when FForceSigningCertificateV2 is set.
	 */
	public final void createBaselineB(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType)
	{
		internalSign(Certificate, Chain, ContentType, true);
	}

	public final void createBaselineT(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient)
	{
		createBaselineB(Certificate, Chain, ContentType);
		upgradeToT(TSPClient);
	}

	public final void createBaselineLT(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient)
	{
		createBaselineB(Certificate, Chain, ContentType);
		upgradeToBaselineLT(TSPClient);
	}

	/**
	 * This signs with no chain and no content type, so the later validation data draws only on the
	 * message's certificates, the validator and the custom revocation info.
	 */
	public final void createBaselineLTA(TElX509Certificate Certificate, TElCustomTSPClient TSPClient, TElCustomTSPClient ArchiveTSPClient)
	{
		createBaselineB(Certificate, null, null);
		upgradeToBaselineLTA(TSPClient, ArchiveTSPClient);
	}

	public final void createExtendedBES(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType)
	{
		internalSign(Certificate, Chain, ContentType, true);
	}

	public final void createExtendedEPES(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, byte[] PolicyID, int HashAlgorithm, byte[] PolicyHash, String URI, String Organization, int[] NoticeNumbers, String ExplicitText)
	{
		setPolicy(PolicyID, HashAlgorithm, PolicyHash, URI, Organization, NoticeNumbers, ExplicitText);
		internalSign(Certificate, Chain, ContentType, true);
	}

	public final void createExtendedT(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient)
	{
		createExtendedBES(Certificate, Chain, ContentType);
		upgradeToT(TSPClient);
	}

	public final void createExtendedC(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, boolean InsertValues)
	{
		createExtendedBES(Certificate, Chain, ContentType);
		upgradeToC(TSPClient, InsertValues);
	}

	public final void createExtendedXType1(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		createExtendedBES(Certificate, Chain, ContentType);
		upgradeToXType1(TSPClient, ValidationTSPClient);
	}

	public final void createExtendedXType2(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		createExtendedBES(Certificate, Chain, ContentType);
		upgradeToXType2(TSPClient, ValidationTSPClient);
	}

	public final void createExtendedXLType1(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		createExtendedBES(Certificate, Chain, ContentType);
		upgradeToXLType1(TSPClient, ValidationTSPClient);
	}

	public final void createExtendedXLType2(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		createExtendedBES(Certificate, Chain, ContentType);
		upgradeToXLType2(TSPClient, ValidationTSPClient);
	}

	/**
	 * The content type is left as the signature already has it.
	 */
	public final void createExtendedA(TElX509Certificate Certificate, TElCustomCertStorage Chain, TElCustomTSPClient TSPClient, TElCustomTSPClient ArchiveTSPClient)
	{
		createExtendedBES(Certificate, Chain, null);
		upgradeToExtendedA(TSPClient, ArchiveTSPClient);
	}

	public final TElDCAsyncState createBESAsync(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElDCParameters Params, byte[] StateName)
	{
		return internalSignAsync(Certificate, Chain, ContentType, false, Params, StateName);
	}

	public final TElDCAsyncState createEPESAsync(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] PolicyID, int HashAlgorithm, byte[] PolicyHash, String URI, String Organization, int[] NoticeNumbers, String ExplicitText, byte[] ContentType, TElDCParameters Params, byte[] StateName)
	{
		setPolicy(PolicyID, HashAlgorithm, PolicyHash, URI, Organization, NoticeNumbers, ExplicitText);
		return internalSignAsync(Certificate, Chain, ContentType, false, Params, StateName);
	}

	public final TElDCAsyncState createBaselineBAsync(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElDCParameters Params, byte[] StateName)
	{
		return internalSignAsync(Certificate, Chain, ContentType, true, Params, StateName);
	}

	public final TElDCAsyncState createExtendedBESAsync(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] ContentType, TElDCParameters Params, byte[] StateName)
	{
		return internalSignAsync(Certificate, Chain, ContentType, true, Params, StateName);
	}

	public final TElDCAsyncState createExtendedEPESAsync(TElX509Certificate Certificate, TElCustomCertStorage Chain, byte[] PolicyID, int HashAlgorithm, byte[] PolicyHash, String URI, String Organization, int[] NoticeNumbers, String ExplicitText, byte[] ContentType, TElDCParameters Params, byte[] StateName)
	{
		setPolicy(PolicyID, HashAlgorithm, PolicyHash, URI, Organization, NoticeNumbers, ExplicitText);
		return internalSignAsync(Certificate, Chain, ContentType, true, Params, StateName);
	}

	// ---- upgrades ----

	/**
	 * Adds a signature timestamp; a signature that already has one keeps it.
	 */
	public final void upgradeToT(TElCustomTSPClient TSPClient)
	{
		// The method returns before TSPClient is checked, so null is accepted when the signature
		// already carries a timestamp.
		if (FSignature.getTimestampCount() > 0)
			return;
		if (TSPClient == null)
			throw new EElCAdESSignatureProcessorError("No TSP client provided");
		// A negative index means no timestamp was added.
		if (FSignature.addTimestamp(TSPClient) < 0)
			throw new EElCAdESSignatureProcessorError("Failed to timestamp signature");
	}

	public final void upgradeToC(TElCustomTSPClient TSPClient, boolean InsertValues)
	{
		upgradeToT(TSPClient);
		addValidationData(true, InsertValues);
	}

	public final void upgradeToXType1(TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		// X forms call upgradeToC with InsertValues false and XL forms with true. Type 1 adds a
		// cvtESC timestamp and type 2 a cvtCertsAndCRLs one, which is how isXType1 and isXType2
		// tell them apart.
		upgradeToC(TSPClient, false);
		addValidationTimestamp(ValidationTSPClient, TSBCMSTimestampType.cvtESC);
	}

	public final void upgradeToXType2(TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		upgradeToC(TSPClient, false);
		addValidationTimestamp(ValidationTSPClient, TSBCMSTimestampType.cvtCertsAndCRLs);
	}

	public final void upgradeToXLType1(TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		upgradeToC(TSPClient, true);
		addValidationTimestamp(ValidationTSPClient, TSBCMSTimestampType.cvtESC);
	}

	public final void upgradeToXLType2(TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient)
	{
		upgradeToC(TSPClient, true);
		addValidationTimestamp(ValidationTSPClient, TSBCMSTimestampType.cvtCertsAndCRLs);
	}

	/**
	 * Adds an archive timestamp to an XL signature.
	 */
	public final void upgradeToA(TElCustomTSPClient ArchiveTSPClient)
	{
		// The form is checked without validation (false), so an XL signature that was never
		// validated, or failed validation, is still archived.
		if (!(isXLType1(false) || isXLType2(false)))
			throw new EElCAdESSignatureProcessorError("Signature is not of XL form");
		archiveExtended(ArchiveTSPClient);
	}

	public final void upgradeToExtendedA(TElCustomTSPClient TSPClient, TElCustomTSPClient ArchiveTSPClient)
	{
		upgradeToT(TSPClient);
		// Validation data is added only when certificate values and revocation values are both
		// absent; if either is present, nothing is added.
		if (!(FSignature.getCertificateValues().getCount() > 0) && !FSignature.getRevocationValues().getIncluded())
			addValidationData(true, true);
		archiveExtended(ArchiveTSPClient);
	}

	/**
	 * B-LT carries the values of the chain and its revocation data, without references.
	 */
	public final void upgradeToBaselineLT(TElCustomTSPClient TSPClient)
	{
		upgradeToT(TSPClient);
		// isBaselineLT then holds once at least one certificate value is written and revocation
		// values are included.
		addValidationData(false, true);
	}

	public final void upgradeToBaselineLTA(TElCustomTSPClient TSPClient, TElCustomTSPClient ArchiveTSPClient)
	{
		upgradeToBaselineLT(TSPClient);
		archiveBaseline(ArchiveTSPClient);
	}

	public final void archiveBaseline(TElCustomTSPClient ArchiveTSPClient)
	{
		// Baseline always uses archive timestamp v3; archiveExtended uses v2 unless
		// FUseArchivalTimestampV3 is set.
		addValidationTimestamp(ArchiveTSPClient, TSBCMSTimestampType.cvtArchive3);
	}

	public final void archiveExtended(TElCustomTSPClient ArchiveTSPClient)
	{
		addValidationTimestamp(ArchiveTSPClient, FUseArchivalTimestampV3 ? TSBCMSTimestampType.cvtArchive3 : TSBCMSTimestampType.cvtArchive2);
	}

	protected final void addValidationTimestamp(TElCustomTSPClient TSPClient, TSBCMSTimestampType TimestampType)
	{
		if (TSPClient == null)
			throw new EElCAdESSignatureProcessorError("No TSP client provided");
		// The event fires before the timestamp is requested, even when the request then fails.
		if (FOnBeforeAddValidationTimestamp.method.code != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TimestampType, TSPClient);
		if (FSignature.addValidationTimestamp(TSPClient, TimestampType) < 0)
			throw new EElCAdESSignatureProcessorError("Failed to add validation timestamp");
		// Only archive types update FLastArchivalTime, and they set it to the time of adding, not
		// the token time; validate() later replaces it with the token time.
		if ((TimestampType == TSBCMSTimestampType.cvtArchive) || (TimestampType == TSBCMSTimestampType.cvtArchive2) || (TimestampType == TSBCMSTimestampType.cvtArchive3))
			FLastArchivalTime = new Date();
	}

	/**
	 * Validates the signer's chain to collect the certificates and revocation data it used, joins
	 * them with the custom revocation info and writes them as complete references and, with
	 * InsertValues, as values too. Without InsertReferences the references are dropped again.
	 */
	protected final void addValidationData(boolean InsertReferences, boolean InsertValues)
	{
		// The signing certificate must be found through the signature; otherwise nothing is added.
		TElX509Certificate cert = FSignature.findSigningCertificate();
		if (cert == null)
			throw new EElCAdESSignatureProcessorError("Signing certificate not found");
		TElMemoryCertStorage certs = new TElMemoryCertStorage();
		TElMemoryCRLStorage crls = new TElMemoryCRLStorage();
		ArrayList ocsps = new ArrayList();
		// own is always freed in finally; a validator handed back by OnCertValidatorPrepared is
		// not freed here.
		TElX509CertificateValidator own = prepareValidator(cert);
		try
		{
			TElX509CertificateValidator validator = preparedValidator(own, cert);
			TElMemoryCertStorage additional = collectCertificates();
			TElX509CertificateValidateResult res = new TElX509CertificateValidateResult();
			// Complete chain validation (true) is passed here whatever
			// FForceCompleteChainValidation says; only validateSignature reads that flag.
			validator.validate(cert, additional, true, FValidationMoment, res);
			if (FOnCertValidatorFinished.method.code != null)
				FOnCertValidatorFinished.invoke(this, validator, cert, res.Validity, res.Reason);
			// A self-signed result counts as success. With FIgnoreChainValidationErrors or
			// FAllowPartialValidationInfo set, whatever was gathered is still written after a
			// failed validation.
			if ((res.Validity != TSBCertificateValidity.cvOk) && (res.Validity != TSBCertificateValidity.cvSelfSigned) && !FIgnoreChainValidationErrors && !FAllowPartialValidationInfo)
				throw new EElCAdESSignatureProcessorError("Signing certificate chain validation failed");
			// Certificates merge in this order: chain and message, then those the validator used,
			// then the custom ones. copyCertificates skips any already present, so each
			// certificate goes in once.
			copyCertificates(additional, certs);
			copyCertificates(validator.getUsedCertificates(), certs);
			copyCertificates(FCustomRevocationInfo.getCertificates(), certs);
			for (int i = 0; i < validator.getUsedCRLs().getCount(); i++)
				crls.add(validator.getUsedCRLs().getCRL(i));
			for (int i = 0; i < FCustomRevocationInfo.getCRLs().getCount(); i++)
				crls.add(FCustomRevocationInfo.getCRLs().getCRL(i));
			for (int i = 0; i < validator.getUsedOCSPResponses().getCount(); i++)
				ocsps.add_2(validator.getUsedOCSPResponses().getItem(i));
			for (int i = 0; i < FCustomRevocationInfo.getOCSPResponseCount(); i++)
				ocsps.add_2(FCustomRevocationInfo.getOCSPResponse(i));
			FSignature.addCompleteValidationData(certs, crls, ocsps, !InsertValues);
			// Dropping the references after writing them leaves only the values, as B-LT needs;
			// isC is false for such a signature.
			if (!InsertReferences)
			{
				FSignature.getCertificateRefs().setIncluded(false);
				FSignature.getRevocationRefs().setIncluded(false);
			}
		}
		finally
		{
			own.Free();
		}
	}

	/**
	 * FChain is null after createBaselineLTA and after any sign call made without a chain; only
	 * the message's certificates are collected then.
	 */
	protected final TElMemoryCertStorage collectCertificates()
	{
		TElMemoryCertStorage result = new TElMemoryCertStorage();
		if (FChain != null)
			copyCertificates(FChain, result);
		if (FSignature.getSignedCMSMessage() != null)
			FSignature.getSignedCMSMessage().extractAllCertificates(result);
		return result;
	}

	protected static void copyCertificates(TElCustomCertStorage Source, TElCustomCertStorage Dest)
	{
		// A null Source copies nothing; isPresent keeps each certificate in Dest once.
		if (Source == null)
			return;
		for (int i = 0; i < Source.getCount(); i++)
			if (!Dest.isPresent(Source.getCertificate(i)))
				Dest.add(Source.getCertificate(i), false);
	}

	protected final TElX509CertificateValidator prepareValidator(TElX509Certificate Cert)
	{
		// Each call makes a new validator that the caller must Free. The custom revocation info is
		// given as known data, so it is available even in offline mode.
		TElX509CertificateValidator validator = new TElX509CertificateValidator();
		if (FTrustedCertificates != null)
			validator.addTrustedCertificates(FTrustedCertificates);
		validator.addKnownCertificates(FCustomRevocationInfo.getCertificates());
		validator.addKnownCRLs(FCustomRevocationInfo.getCRLs());
		for (int i = 0; i < FCustomRevocationInfo.getOCSPResponseCount(); i++)
			validator.addKnownOCSPResponses(FCustomRevocationInfo.getOCSPResponse(i));
		validator.setOfflineMode(FOfflineMode);
		// One flag switches CRL and OCSP checking on or off together.
		validator.setCheckCRL(FPerformRevocationCheck);
		validator.setCheckOCSP(FPerformRevocationCheck);
		validator.setRevocationMomentGracePeriod(FGracePeriod);
		return validator;
	}

	/**
	 * The event may configure the given validator or hand back another one to use; the given one
	 * stays the processor's to free.
	 */
	protected final TElX509CertificateValidator preparedValidator(TElX509CertificateValidator Validator, TElX509Certificate Cert)
	{
		if (FOnCertValidatorPrepared.method.code != null)
		{
			TElX509CertificateValidator other = FOnCertValidatorPrepared.invoke(this, Validator, Cert);
			// A null result keeps the processor's own validator.
			if (other != null)
				return other;
		}
		return Validator;
	}

	// ---- level checks ----

	protected final boolean hasValidationTimestamp(TSBCMSTimestampType TimestampType)
	{
		for (int i = 0; i < FSignature.getValidationTimestampCount(); i++)
			if (FSignature.getValidationTimestamp(i).getTimestampType() == TimestampType)
				return true;
		return false;
	}

	protected final boolean hasArchiveTimestamp()
	{
		return hasValidationTimestamp(TSBCMSTimestampType.cvtArchive) || hasValidationTimestamp(TSBCMSTimestampType.cvtArchive2) || hasValidationTimestamp(TSBCMSTimestampType.cvtArchive3);
	}

	/**
	 * With CheckValidation the level also needs the last validation of the signature to have passed.
	 */
	protected final boolean levelValid(boolean CheckValidation)
	{
		return !CheckValidation || (FSignature.getLastValidationResult() == TSBCMSAdvancedSignatureValidity.casvValid);
	}

	public final boolean isBES()
	{
		// BES needs signed attributes and an included signing-certificate attribute; every other
		// level check starts from this one.
		return (FSignature != null) && FSignature.getSignedAttributesPresent() && FSignature.getSigningCertificate().getIncluded();
	}

	public final boolean isEPES()
	{
		return isBES() && FSignature.getSignaturePolicy().getIncluded();
	}

	public final boolean isT()
	{
		return isBES() && (FSignature.getTimestampCount() > 0);
	}

	public final boolean isC(boolean CheckValidation)
	{
		// C needs both kinds of references included. With CheckValidation, the signature's last
		// recorded validation result must also be casvValid.
		return isT() && FSignature.getCertificateRefs().getIncluded() && FSignature.getRevocationRefs().getIncluded() && levelValid(CheckValidation);
	}

	public final boolean isXType1(boolean CheckValidation)
	{
		return isC(CheckValidation) && hasValidationTimestamp(TSBCMSTimestampType.cvtESC);
	}

	public final boolean isXType2(boolean CheckValidation)
	{
		return isC(CheckValidation) && hasValidationTimestamp(TSBCMSTimestampType.cvtCertsAndCRLs);
	}

	public final boolean isXLType1(boolean CheckValidation)
	{
		// XL adds at least one certificate value and included revocation values to the X checks.
		return isXType1(CheckValidation) && (FSignature.getCertificateValues().getCount() > 0) && FSignature.getRevocationValues().getIncluded();
	}

	public final boolean isXLType2(boolean CheckValidation)
	{
		return isXType2(CheckValidation) && (FSignature.getCertificateValues().getCount() > 0) && FSignature.getRevocationValues().getIncluded();
	}

	public final boolean isA(boolean CheckValidation)
	{
		return (isXLType1(CheckValidation) || isXLType2(CheckValidation)) && hasArchiveTimestamp();
	}

	public final boolean isBaselineB()
	{
		// Baseline B differs from BES only by signing-certificate v2, so a BES signed with v2
		// passes too.
		return isBES() && (FSignature.getSigningCertificate().getSigningCertificateType() == TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
	}

	public final boolean isBaselineT()
	{
		return isBaselineB() && (FSignature.getTimestampCount() > 0);
	}

	public final boolean isBaselineLT(boolean CheckValidation)
	{
		return isBaselineT() && (FSignature.getCertificateValues().getCount() > 0) && FSignature.getRevocationValues().getIncluded() && levelValid(CheckValidation);
	}

	public final boolean isBaselineLTA(boolean CheckValidation)
	{
		// LTA accepts only an archive v3 timestamp, while the A forms accept archive v1, v2 or v3.
		return isBaselineLT(CheckValidation) && hasValidationTimestamp(TSBCMSTimestampType.cvtArchive3);
	}

	public final boolean isExtendedBES()
	{
		return isBaselineB();
	}

	public final boolean isExtendedEPES()
	{
		return isExtendedBES() && FSignature.getSignaturePolicy().getIncluded();
	}

	public final boolean isExtendedT()
	{
		return isExtendedBES() && (FSignature.getTimestampCount() > 0);
	}

	public final boolean isExtendedC(boolean CheckValidation)
	{
		// The extended C, X and XL forms add the v2 requirement to the classic checks.
		return isExtendedT() && isC(CheckValidation);
	}

	public final boolean isExtendedXType1(boolean CheckValidation)
	{
		return isExtendedT() && isXType1(CheckValidation);
	}

	public final boolean isExtendedXType2(boolean CheckValidation)
	{
		return isExtendedT() && isXType2(CheckValidation);
	}

	public final boolean isExtendedXLType1(boolean CheckValidation)
	{
		return isExtendedT() && isXLType1(CheckValidation);
	}

	public final boolean isExtendedXLType2(boolean CheckValidation)
	{
		return isExtendedT() && isXLType2(CheckValidation);
	}

	public final boolean isExtendedA(boolean CheckValidation)
	{
		// Unlike isA, this needs no C references and no X timestamp. Values, included revocation
		// values and any archive timestamp are enough.
		return isExtendedT() && (FSignature.getCertificateValues().getCount() > 0) && FSignature.getRevocationValues().getIncluded() && hasArchiveTimestamp() && levelValid(CheckValidation);
	}

	// ---- validation ----

	/**
	 * Validates the signature, its timestamps and, when asked for, its countersignatures, with the
	 * events around each step. asvValid needs a correct signature, valid timestamps and, unless
	 * chain errors are ignored, a valid chain of every validated item.
	 */
	public final TSBCAdESSignatureValidity validate()
	{
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError("No signature to process");
		// Both are reset so that results of an earlier run do not carry over; the earliest time
		// also sets the chain moment of the main signature.
		FLastArchivalTime = null;
		FEarliestValidatedSigningTime = null;
		// Only asvValid or asvInvalid come out of here.
		boolean valid = validateSignature(FSignature, TSBCAdESSignatureType.cstMain);
		return valid ? TSBCAdESSignatureValidity.asvValid : TSBCAdESSignatureValidity.asvInvalid;
	}

	protected final boolean validateSignature(TElCMSSignature Sig, TSBCAdESSignatureType SigType)
	{
		// A signature counts as long-term when it has any certificate values, revocation values or
		// validation timestamp. This only goes to the events.
		boolean longTerm = (Sig.getCertificateValues().getCount() > 0) || Sig.getRevocationValues().getIncluded() || (Sig.getValidationTimestampCount() > 0);
		boolean timestamped = Sig.getTimestampCount() > 0;
		TElCAdESEventValidationFlags flags = new TElCAdESEventValidationFlags();
		flags.ValidateSignature = true;
		// Chain validation is skipped only for timestamped countersignatures and timestamp
		// signatures, and only when FSkipValidationTimestampedSignatures is set. The main
		// signature's chain is checked unless an event clears the flag.
		flags.ValidateChain = !(FSkipValidationTimestampedSignatures && timestamped && (SigType != TSBCAdESSignatureType.cstMain));
		if (FOnBeforeSignatureValidate.method.code != null)
			FOnBeforeSignatureValidate.invoke(this, Sig, SigType, SigType == TSBCAdESSignatureType.cstTimestamp, longTerm, flags);
		boolean result = true;
		TSBCMSSignatureValidity cmsValidity = TSBCMSSignatureValidity.csvValid;
		// An event that clears ValidateSignature leaves the result valid, with csvValid reported.
		if (flags.ValidateSignature)
		{
			cmsValidity = Sig.validate();
			result = cmsValidity == TSBCMSSignatureValidity.csvValid;
		}
		if (FOnAfterSignatureValidate.method.code != null)
			FOnAfterSignatureValidate.invoke(this, Sig, SigType, result, cmsValidity);
		// timestamps: the earliest validated one dates the signature for the chain check
		Date moment = FValidationMoment;
		boolean tsValid = true;
		// Only signature timestamps set the earliest time. The field is shared with nested calls,
		// so a timestamp inside a deep-validated timestamp or countersignature can also set it.
		for (int i = 0; i < Sig.getTimestampCount(); i++)
		{
			Date t = validateTimestamp(Sig, Sig.getTimestamp(i), longTerm, true);
			if (t == null)
				tsValid = false;
			else if ((FEarliestValidatedSigningTime == null) || (t.compareTo(FEarliestValidatedSigningTime) < 0))
				FEarliestValidatedSigningTime = t;
		}
		for (int i = 0; i < Sig.getValidationTimestampCount(); i++)
		{
			TElCMSTimestamp ts = Sig.getValidationTimestamp(i);
			Date t = validateTimestamp(Sig, ts, longTerm, false);
			// Validation timestamps only move FLastArchivalTime forward, and only for archive
			// types.
			if (t == null)
				tsValid = false;
			else if (((ts.getTimestampType() == TSBCMSTimestampType.cvtArchive) || (ts.getTimestampType() == TSBCMSTimestampType.cvtArchive2) || (ts.getTimestampType() == TSBCMSTimestampType.cvtArchive3)) && ((FLastArchivalTime == null) || (t.compareTo(FLastArchivalTime) > 0)))
				FLastArchivalTime = t;
		}
		// Invalid timestamps fail the signature only when FReportInvalidTimestamps is set;
		// otherwise they only leave the earliest time untouched.
		if (!tsValid && FReportInvalidTimestamps)
			result = false;
		// Only for the main signature and with no fixed moment is the chain checked at the
		// earliest valid timestamp time; for example, timestamps at 10:00 and 09:00 give 09:00.
		// When no timestamp validated, the moment stays empty.
		if (SBDateUtils.isEmptyDateTime(moment) && (SigType == TSBCAdESSignatureType.cstMain))
			moment = FEarliestValidatedSigningTime;
		// chain
		TSBCertificateValidity chainValidity = TSBCertificateValidity.cvChainUnvalidated;
		int reason = 0;
		if (flags.ValidateChain)
		{
			TElX509Certificate cert = Sig.findSigningCertificate();
			if (FOnBeforeChainValidate.method.code != null)
				FOnBeforeChainValidate.invoke(this, Sig, SigType, SigType == TSBCAdESSignatureType.cstTimestamp, cert);
			// A set FValidationMoment always wins, for countersignatures and timestamp signatures
			// too.
			if (!SBDateUtils.isEmptyDateTime(FValidationMoment))
				moment = FValidationMoment;
			boolean chainValid = false;
			if (cert != null)
			{
				TElX509CertificateValidator own = prepareValidator(cert);
				try
				{
					TElX509CertificateValidator validator = preparedValidator(own, cert);
					TElMemoryCertStorage additional = new TElMemoryCertStorage();
					// Chain building sees the message's certificates and the signature's
					// certificate values, but not FChain.
					if (Sig.getSignedCMSMessage() != null)
						Sig.getSignedCMSMessage().extractAllCertificates(additional);
					copyCertificates(Sig.getCertificateValues(), additional);
					TElX509CertificateValidateResult res = new TElX509CertificateValidateResult();
					validator.validate(cert, additional, FForceCompleteChainValidation, moment, res);
					chainValidity = res.Validity;
					reason = res.Reason;
					if (FOnCertValidatorFinished.method.code != null)
						FOnCertValidatorFinished.invoke(this, validator, cert, chainValidity, reason);
				}
				finally
				{
					own.Free();
				}
				// A self-signed chain counts as valid.
				chainValid = (chainValidity == TSBCertificateValidity.cvOk) || (chainValidity == TSBCertificateValidity.cvSelfSigned);
			}
			else
				chainValidity = TSBCertificateValidity.cvInvalid;
			// These are stored on the signature so that the chain outcome can be read from it
			// after validate().
			Sig.setLastValidatorValidity(chainValidity);
			Sig.setLastValidatorReason(reason);
			if (FOnAfterChainValidate.method.code != null)
				FOnAfterChainValidate.invoke(this, Sig, SigType, chainValid, cert, chainValidity, reason);
			if (!chainValid && !FIgnoreChainValidationErrors)
				result = false;
		}
		// Countersignatures are validated only with FDeepCountersignatureValidation; a failing one
		// fails its parent.
		if (FDeepCountersignatureValidation)
			for (int i = 0; i < Sig.getCountersignatureCount(); i++)
				if (!validateSignature(Sig.getCountersignature(i), TSBCAdESSignatureType.cstCountersignature))
					result = false;
		if (FOnSignatureValidationResult.method.code != null)
			FOnSignatureValidationResult.invoke(this, Sig, SigType, SigType == TSBCAdESSignatureType.cstTimestamp, result, chainValidity, reason);
		return result;
	}

	/**
	 * Returns the time of the timestamp when it is valid (or not validated at the caller's wish),
	 * null when it is invalid.
	 */
	protected final Date validateTimestamp(TElCMSSignature Sig, TElCMSTimestamp Timestamp, boolean LongTerm, boolean Level0)
	{
		TElCAdESEventValidationFlags flags = new TElCAdESEventValidationFlags();
		flags.ValidateSignature = true;
		// The timestamp's own chain is checked only with FDeepTimestampValidation, and then
		// through validateSignature on its first signature only.
		flags.ValidateChain = FDeepTimestampValidation;
		if (FOnBeforeTimestampValidate.method.code != null)
			FOnBeforeTimestampValidate.invoke(this, Sig, Timestamp, LongTerm, flags);
		boolean valid = true;
		if (flags.ValidateSignature)
			valid = Timestamp.validate();
		boolean chainValid = true;
		TSBCertificateValidity tsValidity = TSBCertificateValidity.cvChainUnvalidated;
		int reason = 0;
		// A timestamp with no signatures passes the chain part.
		if (valid && flags.ValidateChain && (Timestamp.getSignatureCount() > 0))
		{
			chainValid = validateSignature(Timestamp.getSignature(0), TSBCAdESSignatureType.cstTimestamp);
			// The validity reported here comes only from that boolean, and reason stays 0.
			tsValidity = chainValid ? TSBCertificateValidity.cvOk : TSBCertificateValidity.cvInvalid;
		}
		if (FOnAfterTimestampValidate.method.code != null)
			FOnAfterTimestampValidate.invoke(this, Sig, Timestamp, valid, chainValid);
		if (FOnTimestampValidationResult.method.code != null)
			FOnTimestampValidationResult.invoke(this, Timestamp, LongTerm, Level0, tsValidity, reason);
		if (!(valid && chainValid))
			return null;
		// A valid timestamp without info also returns null, so callers count it as invalid.
		return (Timestamp.getInfo() != null) ? Timestamp.getInfo().getTime() : null;
	}

	// ---- properties ----

	public final TElCMSSignature getSignature()
	{
		return FSignature;
	}

	public final void setSignature(TElCMSSignature Value)
	{
		FSignature = Value;
	}

	public final TElRemoteSigningParams getRemoteSigningParams()
	{
		// The params are made on first use and owned here; Destroy frees them.
		if (FRemoteSigningParams == null)
			FRemoteSigningParams = new TElRemoteSigningParams();
		return FRemoteSigningParams;
	}

	public final TElCAdESRevocationInfo getCustomRevocationInfo()
	{
		return FCustomRevocationInfo;
	}

	public final Date getLastArchivalTime()
	{
		return FLastArchivalTime;
	}

	public final Date getEarliestValidatedSigningTime()
	{
		return FEarliestValidatedSigningTime;
	}

	public final boolean getPerformRevocationCheck()
	{
		return FPerformRevocationCheck;
	}

	public final void setPerformRevocationCheck(boolean Value)
	{
		FPerformRevocationCheck = Value;
	}

	public final void setRemoteSigningMode(boolean Value)
	{
		FRemoteSigningMode = Value;
	}

	public final void setTrustedCertificates(TElMemoryCertStorage Value)
	{
		FTrustedCertificates = Value;
	}

	public final void setForceCompleteChainValidation(boolean Value)
	{
		FForceCompleteChainValidation = Value;
	}

	public final void setIgnoreChainValidationErrors(boolean Value)
	{
		FIgnoreChainValidationErrors = Value;
	}

	public final void setDeepTimestampValidation(boolean Value)
	{
		FDeepTimestampValidation = Value;
	}

	public final void setDeepCountersignatureValidation(boolean Value)
	{
		FDeepCountersignatureValidation = Value;
	}

	public final void setAllowPartialValidationInfo(boolean Value)
	{
		FAllowPartialValidationInfo = Value;
	}

	public final void setSkipValidationTimestampedSignatures(boolean Value)
	{
		FSkipValidationTimestampedSignatures = Value;
	}

	public final void setReportInvalidTimestamps(boolean Value)
	{
		FReportInvalidTimestamps = Value;
	}

	public final void setAddReferenceToSigningCert(boolean Value)
	{
		FAddReferenceToSigningCert = Value;
	}

	public final void setAddReferencesToIrrevocableCerts(boolean Value)
	{
		FAddReferencesToIrrevocableCerts = Value;
	}

	public final void setAddReferencesToAllUsedCertsAndRevInfo(boolean Value)
	{
		FAddReferencesToAllUsedCertsAndRevInfo = Value;
	}

	public final void setUseArchivalTimestampV3(boolean Value)
	{
		FUseArchivalTimestampV3 = Value;
	}

	public final void setForceSigningCertificateV2(boolean Value)
	{
		FForceSigningCertificateV2 = Value;
	}

	public final void setOfflineMode(boolean Value)
	{
		FOfflineMode = Value;
	}

	public final void setGracePeriod(int Value)
	{
		FGracePeriod = Value;
	}

	public final void setValidationMoment(Date Value)
	{
		// A null or empty moment lets validate() use the earliest validated timestamp time for the
		// main signature; addValidationData passes the moment on as it is.
		FValidationMoment = Value;
	}

	public final void setOnBeforeSign(TSBCAdESBeforeSignEvent Value)
	{
		// The event object held here stays the same; the handler from Value is copied into it.
		Value.fpcDeepCopy(FOnBeforeSign);
	}

	public final void setOnRemoteSign(TSBCAdESRemoteSignEvent Value)
	{
		Value.fpcDeepCopy(FOnRemoteSign);
	}

	public final void setOnBeforeAddValidationTimestamp(TSBCAdESBeforeAddValidationTimestampEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeAddValidationTimestamp);
	}

	public final void setOnCertValidatorPrepared(TSBCAdESCertValidatorPreparedEvent Value)
	{
		Value.fpcDeepCopy(FOnCertValidatorPrepared);
	}

	public final void setOnCertValidatorFinished(TSBCAdESCertValidatorFinishedEvent Value)
	{
		Value.fpcDeepCopy(FOnCertValidatorFinished);
	}

	public final void setOnBeforeSignatureValidate(TSBCAdESBeforeSignatureValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeSignatureValidate);
	}

	public final void setOnAfterSignatureValidate(TSBCAdESAfterSignatureValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnAfterSignatureValidate);
	}

	public final void setOnBeforeChainValidate(TSBCAdESBeforeChainValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeChainValidate);
	}

	public final void setOnAfterChainValidate(TSBCAdESAfterChainValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnAfterChainValidate);
	}

	public final void setOnBeforeTimestampValidate(TSBCAdESBeforeTimestampValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeTimestampValidate);
	}

	public final void setOnAfterTimestampValidate(TSBCAdESAfterTimestampValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnAfterTimestampValidate);
	}

	public final void setOnTimestampValidationResult(TSBCAdESTimestampValidationResultEvent Value)
	{
		Value.fpcDeepCopy(FOnTimestampValidationResult);
	}

	public final void setOnSignatureValidationResult(TSBCAdESSignatureValidationResultEvent Value)
	{
		Value.fpcDeepCopy(FOnSignatureValidationResult);
	}
}
