/*
 * Loads the signatures of an open PDF document into shared caches and then validates each one,
 * reporting every step through abstract hooks that a subclass implements. loadSignatures clears
 * the certificate, CRL, OCSP, result and timestamp lists and refills them per signature through
 * fillSignatureInfo. validateAllSignatures then creates one certificate validator and runs
 * validateSignature for each index, which refuses to run unless the result list matches the
 * document's signature count. Each check configures the validator with embedded revocation data,
 * verifies the CMS signature, checks its timestamps and the signer chain, and may raise the
 * signature level. prepareDecryption and unlockDocument open an encrypted document by password or
 * by decryption certificate, asking the subclass whether to retry.
 */
package app.signing;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPKCS7IssuerType;
import obnorix.PDF.TElPDFPasswordSecurityHandler;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFSecurityHandler;
import obnorix.PDF.TElPDFSignature;
import obnorix.PDF.TSBPDFDecryptionInfoNeededEvent;
import obnorix.PDF.TSBPDFPublicKeySignatureType;
import obnorix.PKI.TElCMSTimestamp;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCMSTimestampType;
import obnorix.PKIPDF.TElPDFAdvancedPublicKeySecurityHandler;

/**
 * Abstract base whose decryption-info callback reloads handler settings and unlocks the document;
 * subclasses supply the abstract report and confirm hooks that the validation and unlock paths
 * call.
 */
public abstract class PdfSignatureValidator extends PdfDocumentComponent implements TSBPDFDecryptionInfoNeededEvent.Callback {

	/**
	 * Shared singleton that readSetting uses to format signature settings as text; the protected
	 * constructor leaves instance as the usual way to reach it.
	 */
	public static class Settings extends Values {
		public final static Settings instance = new Settings();

		protected Settings() {}
	}

	/**
	 * Tried first as owner password and then as user password by unlockDocument; the retry loop
	 * reads it again after each confirmPublicKeyRecipient call, so a value set in between is used
	 * on the next try.
	 */
	protected String password = "";
	/**
	 * Storage given to the public-key encryption handler once the decryption certificate matches;
	 * a new one replaces it on each successful unlock.
	 */
	protected TElCustomCertStorage certStorage = null;
	/**
	 * Clone made by setDecryptionCertificate; unlockDocument uses it only when it has a private
	 * key and matches the first recipient info of the first group.
	 */
	protected CertificateWrapper decryptionCert = null;
	/**
	 * Certificates gathered from all signatures and timestamps; a signature entry's pageNumber and
	 * a token's MatchIndex hold positions returned by addAndIndex in this list.
	 */
	protected CertificateWrapperList certificateCache = new CertificateWrapperList();
	protected CrlList crlCache = new CrlList();
	protected OcspResponseList ocspCache = new OcspResponseList();
	/**
	 * One settings entry per document signature, in signature order; validateSignature raises an
	 * error when its count differs from the document's signature count.
	 */
	protected PageBoxList signatureResults = new PageBoxList();
	/**
	 * Tokens of all signatures in one list; LookupIndex names the owning signature, and tokens of
	 * one signature follow the order of that signature's CMS timestamps, which validateSignature
	 * relies on.
	 */
	protected TspTokenInfoList timestamps = new TspTokenInfoList();
	/**
	 * When not empty, this moment is given to each handler and used as the chain validation time;
	 * when empty, the time comes from a validated timestamp, the signing time or the current UTC
	 * time.
	 */
	protected Date validationMoment;
	/**
	 * Certificates and CRLs gathered by loadRevocationData after each signature check;
	 * configureValidator adds them last, and loadSignatures does not clear them, so they grow
	 * across signatures and runs.
	 */
	protected TElMemoryCertStorage knownCertStorage = new TElMemoryCertStorage();
	protected TElMemoryCRLStorage knownCrls = new TElMemoryCRLStorage();
	/**
	 * Set by validateAllSignatures, cleared by loadSignatures and by validateSignature whenever a
	 * signature ends with any status other than valid.
	 */
	protected boolean validating = false;
/**
 * Creates the validation session and registers forwarder objects built with this instance on its
 * events and on its chain builder; complete-chain validation and offline mode start off, and no
 * validator exists until validateAllSignatures runs.
 */
public PdfSignatureValidator(Object owner, Object target) {
	super(owner, target);
	validationContext = new Session();
	validationContext.addHostCertListener(new NamedFlagForwarder(this));
	validationContext.addPrepareListener(new PdfValidatorTLSHandshakeStateForwarder(this));
	validationContext.addEstablishedListener(new SignedEntryForwarder(this));
	validationContext.addShutdownListener(new ValueForwarder(this));
	validationContext.addCertNeededListener(new PdfValidatorTLSCertNeededForwarder(this));
	validationContext.getChainBuilder().addListener(new IndexedTextForwarder(this));
	validationContext.getChainBuilder().addListener(new IndexedListForwarder(this));
	validationContext.getChainBuilder().addListener(new IntListForwarder(this));
	validationContext.getChainBuilder().addListener(new StatusEventForwarder(this));
	validationContext.getChainBuilder().addListener(new PartEventForwarder(this));
	validationContext.getChainBuilder().addListener(new SignedPartForwarder(this));
	validationContext.getChainBuilder().addListener(new EntryNameForwarder(this));
	validationContext.getChainBuilder().addListener(new PropertyForwarder(this));
	validationContext.setForceCompleteChainValidation(false);
	validationContext.setOfflineMode(false);
	validator = null;
}
/**
 * Returns true as soon as a CRL in info has the same size and the same binary content as crl,
 * comparing sizes first so content is compared only for equal lengths; with no CRLs the loop is
 * skipped and false is returned.
 */
static boolean containsCrl(TElPDFPublicKeyRevocationInfo info, TElAbstractCRL crl) {
    boolean result = false;
    int i = 0;
    int last = (info.getCRLCount() - 1);
    if (last >= 0) {
        do {
            if (info.getCRL(i).getCRLSize() == crl.getCRLSize() && SBBufferUtils.compareContent(info.getCRL(i).getCRLBinary(), crl.getCRLBinary())) { result = true; return true; }
            i++;
        } while (!(i == (last + 1)));
    } // if (last >= 0)

    return result;
}
/**
 * Returns true when one of the raw OCSP responses stored in info matches response by
 * equalsToBytes; returns false when info holds none.
 */
static boolean containsOcspResponse(TElPDFPublicKeyRevocationInfo info, TElOCSPResponse response) {
    boolean result = false;
    int i = 0;
    int last = (info.getOCSPResponseCount() - 1);
    if (last >= 0) {
        do {
            if (response.equalsToBytes(info.getOCSPResponse(i))) { result = true; return true; }
            i++;
        } while (!(i == (last + 1)));
    } // if (last >= 0)

    return result;
}
/**
 * Returns the live list, not a copy, so callers see entries added or cleared by later loads.
 */
public CertificateWrapperList getCertificateCache() {
                                             return certificateCache;
                                          }
public CrlList getCrlCache() {
                              return crlCache;
                           }
public OcspResponseList getOcspCache() {
                                        return ocspCache;
                                       }
public PageBoxList getSignatureResults() {
                                         return signatureResults;
                                        }
public TspTokenInfoList getTimestamps() {
                                         return timestamps;
                                        }
public String getValidationMomentText() {
                                         return CoreUtils.dateToString(validationMoment);
                                        }
/**
 * Stores a clone of certificate in a new wrapper rather than the caller's object and returns the
 * position addAndIndex gives it in certificateCache.
 */
int addCertificate(TElX509Certificate certificate) {
    int result = 0;
    CertificateWrapper identity = new CertificateWrapper();
    certificate.clone(identity.getCertificate(), false);
    result = certificateCache.addAndIndex(identity);
    return result;
}
    /**
     * Receives the signer's chain result and details from the session once the chain check of a
     * signature has run.
     */
    protected abstract void reportStatus(int index, String subjectRDN, int validationResult, int validationDetails);
    protected abstract void reportMessage(int kind, String certRDN, String caCertRDN);
    protected abstract void reportChainInfo(int kind, String certRDN, String caCertRDN, String url, int[] action);
    /**
     * Called after the CMS check with the status of the signature and the first certificate ID of
     * the handler, or empty values when the handler has none.
     */
    protected abstract void reportSignerInfo(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult);
    /**
     * Called once per timestamp of the signature with the token's index in timestamps, its policy
     * flag and the validity and reason codes stored in the token.
     */
    protected abstract void reportSignatureDetails(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails);
    /**
     * Asked before each signature check; both one-element arrays arrive true, the first gates the
     * signature check and the second the chain check.
     */
    protected abstract void confirmSignature(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain);
// Signature status kept in signatureValidationResult: 0 = valid, 1 = not checked, 2 = invalid, 4 = validation failed with an error.
protected void validateSignature(int index, TElX509CertificateValidator certValidator) {
    // Requires loadSignatures to have run for the current document. The entry starts as not
    // checked, and the session and the validator's log are reset so nothing from the previous
    // signature carries over.
    if (document.getSignatureCount() != signatureResults.count()) { CoreUtils.throwIntError(0x100003, "Signature index is out of bounds"); }
    TElPDFSignature sig = document.getSignatureEntry(index);
    PdfSignatureSettings display = signatureResults.getPageBoxSettings(index);
    display.signatureValidationResult = 1;
    validationContext.reset();
    certValidator.getInternalLogger().reset();
    // Only advanced public-key handlers can be checked; any other handler type reaches the
    // handler-not-found error at the end.
    if (sig.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) {
        TElPDFSecurityHandler sigHandler = sig.getHandler();
        TElPDFAdvancedPublicKeySecurityHandler handler = !(sigHandler instanceof TElPDFAdvancedPublicKeySecurityHandler) ? null : ((TElPDFAdvancedPublicKeySecurityHandler)sigHandler);
        boolean[] validateAnswer = CoreUtils.singletonBooleanArray(true);
        boolean[] scanAnswer = CoreUtils.singletonBooleanArray(true);
        // The signer named to the subclass comes from the first CMS signature; certFound is
        // computed as pageNumber >= 0, the cache position fillSignatureInfo stores when a signer
        // certificate exists.
        if (handler.getCMS().getSignatureCount() > 0) {
            confirmSignature(index, handler.getCMS().getSignature(0).getSigner().getIssuer().saveToDNString(), handler.getCMS().getSignature(0).getSigner().getSerialNumber(), handler.getCMS().getSignature(0).getSigner().getSubjectKeyIdentifier(), display.pageNumber >= 0, validateAnswer, scanAnswer);
        } else {
            confirmSignature(index, "", SBUtils.emptyArray(), SBUtils.emptyArray(), display.pageNumber >= 0, validateAnswer, scanAnswer);
        } // if handler.CMS.SignatureCount > 0
        boolean mayBeValid = CoreUtils.unpackBoolean(validateAnswer);
        boolean shouldScan = CoreUtils.unpackBoolean(scanAnswer);
        // When the subclass sets the first answer to false, the entry stays not checked and
        // neither timestamps nor the chain are looked at.
        if (mayBeValid) {
            // Runs before sig.validate so the handler carries this run's chain options and
            // validation moment, and the validator already holds the embedded certificates, CRLs
            // and OCSP responses.
            configureValidator(handler, certValidator);
            try {
                fireIntercept(0, "PDFProcessor.BeforeValidateSignature.PdfSignature", sig);
                fireIntercept(0, "PDFProcessor.BeforeValidateSignature.SecurityHandler", handler);
                // Counts as valid only when the signature verifies and covers the document; an
                // exception here or in loadRevocationData sets the error status instead of
                // escaping, even after isValid was computed.
                boolean isValid = sig.validate(true) && sig.isDocumentSigned();
                display.locked = handler.getUsePSS();
                // Runs after the signature check: certificates and CRLs it gathers reach a
                // validator only through configureValidator for later signatures, while its OCSP
                // responses go straight into the current validator.
                loadRevocationData(handler, certValidator);
                if (isValid) { display.signatureValidationResult = 0; } else { display.signatureValidationResult = 2; } // if isValid
            } catch (Throwable e) {
                display.signatureValidationResult = 4;
            }
            if (handler.getCertIDCount() > 0) {
                reportSignerInfo(index, handler.getCertIDs(0).getIssuer().saveToDNString(), handler.getCertIDs(0).getSerialNumber(), handler.getCertIDs(0).getSubjectKeyIdentifier(), display.signatureValidationResult);
            } else {
                reportSignerInfo(index, "", SBUtils.emptyArray(), SBUtils.emptyArray(), display.signatureValidationResult);
            } // if handler.CertIDCount > 0
            // docDate collects timestamp times; validity starts as a storage error, so unless a
            // TSA chain check returns cvOk neither docDate nor the level raise below treats a
            // timestamp as valid.
            Date docDate = SBDateUtils.emptyDateTime();
            TSBCertificateValidity validity = TSBCertificateValidity.cvStorageError;
            boolean timestampOk = false;
            int timestampIndex = 0;
            int status = 0;
            // Scans every token and uses only those whose LookupIndex equals index; timestampIndex
            // counts matches and must stay below the first CMS signature's timestamp count.
            // Example: tokens for signatures 0, 0, 1 and index 1 use only i = 2, with
            // timestampIndex 0.
            int last = (timestamps.count() - 1);
            if (last >= 0) {
                int i = 0;
                do {
                    if (timestamps.getItem(i).getLookupIndex() == index) {
                        if (timestampIndex < handler.getCMS().getSignature(0).getTimestampCount()) {} else { CoreUtils.throwIntError(0x100003, "Inconsistent state"); } // if timestampIndex < Handler.CMS.Signature[0].TimestampCount
                        TElCMSTimestamp stamp = handler.getCMS().getSignature(0).getTimestamp(timestampIndex);
                        boolean[] signerAnswer = CoreUtils.singletonBooleanArray(true);
                        boolean[] tsaAnswer = CoreUtils.singletonBooleanArray(true);
                        // The first answer gates the token check and the second the TSA chain
                        // check; certFound tells the subclass whether the TSA certificate is
                        // already cached.
                        confirmSignerRecipient(i, timestamps.getItem(i).getSignerIssuer(), timestamps.getItem(i).getSignerSerial(), timestamps.getItem(i).getSignerSubjectKeyId(), timestamps.getItem(i).getMatchIndex() >= 0, signerAnswer, tsaAnswer);
                        boolean canBeSigner = CoreUtils.unpackBoolean(signerAnswer);
                        boolean canBeTSA = CoreUtils.unpackBoolean(tsaAnswer);
                        // Reloads the session's stores when the known-store count and the
                        // known-list count differ, so the lookup below sees the current set.
                        if (validationContext.getKnownCertStore().getCount() != validationContext.getKnownCertificates().count()) { validationContext.loadStores(); } // if validationContext.CertificateStorage.Count != validationContext.CertificateList.Count
                        TElX509Certificate timestampCert;
                        // A negative MatchIndex means no TSA certificate was cached for this
                        // token; the session's known store is searched, and a hit is cached and
                        // its position saved in the token for later runs.
                        if (timestamps.getItem(i).getMatchIndex() < 0) {
                            timestampCert = timestamps.getItem(i).findCertificate(validationContext.getKnownCertStore());
                            if (timestampCert != null) {
                                CertificateWrapper identity = new CertificateWrapper();
                                timestampCert.clone(identity.getCertificate(), false);
                                timestamps.getItem(i).setMatchIndex(certificateCache.addAndIndex(identity));
                            } // if timestampCert != null
                        } else {
                            timestampCert = certificateCache.getEntry(timestamps.getItem(i).getMatchIndex()).getCertificate();
                        } // if TimestampsEntry[i].MatchIndex < 0
                        // Policy flag values set here: 0 when the token validates, 2 when it does
                        // not, 4 when checking throws, and 3 below when no TSA certificate was
                        // found.
                        if (canBeSigner && timestampCert != null) {
                            try {
                                timestampOk = stamp.validate();
                                if (timestampOk) {
                                    timestamps.getItem(i).setPolicyFlag(0);
                                } else {
                                    timestamps.getItem(i).setPolicyFlag(2);
                                } // if timestampOk
                            } catch (Throwable e) {
                                timestamps.getItem(i).setPolicyFlag(4);
                                timestampOk = false;
                            }
                        } else {
                            // When the subclass turned off the token check but a certificate
                            // exists, the flag keeps its earlier value and timestampOk becomes
                            // false.
                            if (timestampCert == null) {
                                timestamps.getItem(i).setPolicyFlag(3);
                            } else {
                                timestampOk = false;
                            } // if timestampCert == nil
                        } // if canBeSigner && timestampCert != nil
                        // Validates the TSA certificate's chain at the time stated in the token,
                        // using the certificates carried in the timestamp; validity and reason are
                        // kept outside the loop body for the level check.
                        if (canBeTSA && timestampCert != null) {
                            TElX509CertificateValidateResult tsaResult = new TElX509CertificateValidateResult();
                            try {
                                fireIntercept(0, "PDFProcessor.BeforeValidateTSACertificate.Validator", certValidator);
                                certValidator.validate(timestampCert, stamp.getCertificates(), false, stamp.getInfo().getTime(), tsaResult);
                                validity = tsaResult.Validity;
                                status = tsaResult.Reason;
                            } finally {
                                CoreUtils.ignore(tsaResult);
                            }
                            // This policy id is overwritten below with the log text whenever
                            // certValidator is non-null, which it always is on this path since it was
                            // just used.
                            timestamps.getItem(i).setVersion(HashAlgorithms.certValidityCode(validity));
                            // The reason code goes into the nonce flag and the validity code into
                            // the version; reportSignatureDetails reads both back as the chain
                            // result and details of the token.
                            timestamps.getItem(i).setNonceFlag(HashAlgorithms.sameCode(status));
                            if (certValidator != null) {
                                // The validator's log is read and reset per timestamp, so each
                                // token gets only its own TSA chain log and the signer chain check
                                // below starts with an empty log.
                                timestamps.getItem(i).setPolicyId(certValidator.getInternalLogger().getLog().getText());
                                certValidator.getInternalLogger().reset();
                            } // if Validator != nil
                        } // if canBeTSA && timestampCert != nil
                        // Replaces docDate when it is empty or when dateTimeAfter reports it later
                        // than this token's time, so docDate ends as the earliest time seen with a
                        // cvOk validity; tokens at 10:00 then 09:00 leave 09:00.
                        if (validity == TSBCertificateValidity.cvOk && (SBDateUtils.isEmptyDateTime(docDate) || SBDateUtils.dateTimeAfter(docDate, stamp.getInfo().getTime()))) { docDate = stamp.getInfo().getTime(); }
                        reportSignatureDetails(i, timestamps.getItem(i).getSignerIssuer(), timestamps.getItem(i).getSignerSerial(), timestamps.getItem(i).getSignerSubjectKeyId(), timestamps.getItem(i).getTimeString(), timestamps.getItem(i).getPolicyFlag(), timestamps.getItem(i).getVersion(), timestamps.getItem(i).getNonceFlag());
                        timestampIndex++;
                    } // if TimestampsEntry[i].LookupIndex == index
                    i++;
                } while (!(i == (last + 1)));
            } // if last >= 0
            // Only a date taken from a timestamp changes the displayed signing date; otherwise
            // signingDate keeps the value read from the signature.
            if (!SBDateUtils.isEmptyDateTime(docDate)) { display.signingDate = docDate; }
            // Chain check time, in order of preference: validationMoment, then the timestamp date,
            // then the signature's own signing time, then the current UTC time.
            if (shouldScan) {
                if (!SBDateUtils.isEmptyDateTime(validationMoment)) {
                    docDate = validationMoment;
                } else {
                    if (SBDateUtils.isEmptyDateTime(docDate)) {
                        if (!SBDateUtils.isEmptyDateTime(display.signature.getSigningTime())) {
                            docDate = display.signature.getSigningTime();
                        } else {
                            docDate = SBDateUtils.dateTimeUtcNow();
                        } // if SBDateUtils.isEmptyDateTime(display.signature.SigningTime)
                    } // if SBDateUtils.IsEmptyDateTime(docDate)
                } // if !SBDateUtils.isEmptyDateTime(ValidationMoment)
                int certIndex;
                // For the RSA-SHA1 type the signer is the first entry of the first chain; other
                // types look it up by the first certificate ID, either by subject key identifier
                // or by issuer and serial number. -1 marks no signer and skips the chain check.
                if (handler.getSignatureType() != TSBPDFPublicKeySignatureType.pstX509RSASHA1) {
                    if (handler.getCertIDCount() > 0) {
                        TElCertificateLookup lookup = new TElCertificateLookup(null);
                        try {
                            lookup.setCriteria(0);
                            lookup.setOptions((short) 2);
                            if (handler.getCertIDs(0).getIssuerType() == TSBPKCS7IssuerType.itSubjectKeyIdentifier) {
                                lookup.setSubjectKeyIdentifier(handler.getCertIDs(0).getSubjectKeyIdentifier());
                                lookup.setCriteria(128);
                            } else {
                                lookup.getIssuerRDN().assign(handler.getCertIDs(0).getIssuer());
                                lookup.setSerialNumber(handler.getCertIDs(0).getSerialNumber());
                                lookup.setCriteria(1025);
                            } // if handler.CertIDs[0].IssuerType == TSBPKCS7IssuerType.itSubjectKeyIdentifier
                            certIndex = handler.getCertificates().findFirst(lookup);
                        } finally {
                            CoreUtils.ignore(lookup);
                        }
                    } else {
                        certIndex = -1;
                    } // if handler.CertIDCount > 0
                } else {
                    if (handler.getCertificates().getChainCount() > 0) {
                        certIndex = handler.getCertificates().getChain(0);
                    } else {
                        certIndex = -1;
                    } // if handler.Certificates.ChainCount > 0
                } // if handler.SignatureType != TSBPDFPublicKeySignatureType.pstX509RSASHA1
                // Validates the signer chain at docDate with no extra certificates; validity and
                // reason go to the display entry and, converted, to the session, from which
                // reportStatus reads them.
                if (certIndex > -1) {
                    TElX509CertificateValidateResult chainResult = new TElX509CertificateValidateResult();
                    try {
                        fireIntercept(0, "PDFProcessor.BeforeValidateChain.SecurityHandler", handler);
                        fireIntercept(0, "PDFProcessor.BeforeValidateChain.Validator", certValidator);
                        certValidator.validate(handler.getCertificates().getCertificate(certIndex), null, false, docDate, chainResult);
                        display.validity = chainResult.Validity;
                        display.chainStatus = chainResult.Reason;
                        validationContext.setChainValidationResult(HashAlgorithms.certValidityCode(chainResult.Validity));
                        validationContext.setChainValidationDetails(HashAlgorithms.sameCode(chainResult.Reason));
                    } finally {
                        CoreUtils.ignore(chainResult);
                    }
                    // The chain log is stored in the session and shown as the entry's authorLabel.
                    validationContext.setValidationLog(certValidator.getInternalLogger().getLog().getText());
                    display.authorLabel = validationContext.getValidationLog();
                    if (display.validity == TSBCertificateValidity.cvOk) {
                        // a basic or extended signature with complete embedded revocation data and a valid timestamp is raised to level 3
                        int level = display.signatureLevel;
                        // isRevocationDataComplete reads what the validator used in the chain
                        // check just run, so this test has to stay after validate; timestampOk and
                        // validity come from this signature's timestamps in the loop above.
                        if ((level == 2 || level == 1) && isRevocationDataComplete(certValidator, handler) && handler.getTimestampCount() > 0
                                && timestampOk && validity == TSBCertificateValidity.cvOk) {
                            display.signatureLevel = 3;
                        }
                    }
                    reportStatus(index, handler.getCertificates().getCertificate(certIndex).getSubjectRDN().saveToDNString(), this.validationContext.getChainValidationResult(), this.validationContext.getChainValidationDetails());
                } // if CertIndex > -1
            } // if shouldScan
        } else {
            display.signatureValidationResult = 1;
        } // if mayBeValid
    } else {
        CoreUtils.throwIntError(0x190000A, "Security handler not found");
    } // if sig.Handler is TElPDFAdvancedPublicKeySecurityHandler
    // Any outcome but valid clears validating, so after a run the flag stays set only if no
    // signature ended with another status.
    if (display.getSignatureValidationResult() != 0) { validating = false; }
}
/**
 * Holds a clone, not cert itself, and the previous wrapper is passed to CoreUtils.ignore before
 * being replaced; null clears the decryption certificate.
 */
public void setDecryptionCertificate(CertificateWrapper cert) {
    CoreUtils.ignore(decryptionCert);
    decryptionCert = null;
    if (cert != null) {
        decryptionCert = new CertificateWrapper();
        cert.getCertificate().clone(decryptionCert.getCertificate(), true);
    } // if cert != nil
}
/**
 * Fills one signature's entry and the shared caches from its handler: the signer's cache position
 * goes into pageNumber and its subject into displayName, handler and DSS certificates are saved to
 * the cache, and CRLs and OCSP responses from the DSS info, the revocation info and the CMS are
 * cached. One token per timestamp of the first CMS signature is added with LookupIndex set to
 * index.
 */
protected void fillSignatureInfo(PdfSignatureSettings display, TElPDFAdvancedPublicKeySecurityHandler handler, int index) {
    TElX509Certificate cert = handler.getSignerCertificate();
    if (cert != null) {
        display.pageNumber = addCertificate(cert);
        display.displayName = cert.getSubjectRDN().saveToDNString();
    } // if cert != nil
    PgpStorageUtils.saveCertList(handler.getCertificates(), certificateCache, false);
    PgpStorageUtils.saveCertList(handler.getDSSRevocationInfo().getCertificates(), certificateCache, false);
    loadRevocationInfo(handler.getDSSRevocationInfo());
    loadRevocationInfo(handler.getRevocationInfo());
    loadCmsRevocationInfo(handler.getCMS());
    // validated records only whether the first CMS signature carries timestamps; nothing is
    // checked here.
    if (handler.getCMS().getSignatureCount() > 0 && handler.getCMS().getSignature(0).getTimestampCount() > 0) {
        TspTokenInfo token = null;
        TElX509Certificate timestampSigner = null;
        int i = 0;
        int last = (handler.getCMS().getSignature(0).getTimestampCount() - 1);
        if (last >= 0) {
            do {
                token = new TspTokenInfo();
                token.loadFromInfo(handler.getCMS().getSignature(0).getTimestamp(i).getInfo());
                token.setTimestampKind(TSBCMSTimestampType.cvtGeneric);
                timestampSigner = handler.getCMS().getSignature(0).getTimestamp(i).getInfo().getSignerCertificate();
                if (timestampSigner != null) {
                    // Without a signer certificate MatchIndex is not set here, and
                    // validateSignature searches the session store when it finds it negative.
                    token.setMatchIndex(addCertificate(timestampSigner));
                    token.setTsaUri(timestampSigner.getSubjectRDN().saveToDNString());
                } // if timestampSigner != nil
                PgpStorageUtils.saveCertList(handler.getCMS().getSignature(0).getTimestamp(i).getInfo().getCertificates(), certificateCache, false);
                token.setLookupIndex(index);
                timestamps.addAndIndex(token);
                i++;
            } while (!(i == (last + 1)));
        } // if last >= 0
        display.validated = true;
    } else {
        display.validated = false;
    } // if (handler.CMS.SignatureCount > 0) and (handler.CMS.Signature[0].TimestampCount > 0)
    display.digestAlgorithm = HashAlgorithms.hashAlgorithmName(handler.getHashAlgorithm());
}
    /**
     * Subclass hooks reached through the forward methods below; the array arguments carry the
     * subclass's answer back.
     */
    protected abstract void reportStringBytesEvent(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);
    protected abstract void reportStringIntsEvent(String eventKind, String certRDN, String caCertRDN, int[] action);
    protected abstract void confirmStringEvent(String serverHost, String serverIP, boolean[] accept);
    protected abstract void confirmPromptEvent(String host, boolean[] abort);
/**
 * Copies info's CRLs and OCSP responses into crlCache and ocspCache; null info is ignored. A CRL
 * that fails to copy ends the load with its exception, while an OCSP response that fails to load
 * is skipped and the next one is tried.
 */
void loadRevocationInfo(TElPDFPublicKeyRevocationInfo info) {
    if (info == null) { return; } // if info == nil
    int lastCrl = (info.getCRLCount() - 1);
    if (lastCrl >= 0) {
        int i = 0;
        do {
            CrlWrapper crlEntry = new CrlWrapper();
            try {
                crlEntry.getCrl().assign(info.getCRL(i));
            } catch (Throwable e) {
                CoreUtils.ignore(crlEntry);
                throw e;
            }
            crlCache.addAndIndex(crlEntry);
            i++;
        } while (!(i == (lastCrl + 1)));
    } // if lastCrl >= 0
    // One parser object is reused for every response, and each cached entry gets its data from it
    // via assign before the next load.
    TElOCSPResponse response = new TElOCSPResponse();
    try {
        int lastResponse = (info.getOCSPResponseCount() - 1);
        if (lastResponse >= 0) {
            int i = 0;
            do {
                try {
                    byte[] ocspData = info.getOCSPResponse(i);
                    // A null array is loaded with length 0, so no length is read from null here.
                    response.load(ocspData, 0, ocspData != null ? ocspData.length : 0);
                    OcspResponse entry = new OcspResponse();
                    try {
                        entry.getResponse().assign(response);
                    } catch (Throwable e) {
                        CoreUtils.ignore(entry);
                        throw e;
                    }
                    ocspCache.addAndIndex(entry);
                } catch (Throwable e) {
                    // responses that cannot be loaded are skipped
                }
                i++;
            } while (!(i == (lastResponse + 1)));
        } // if lastResponse >= 0
    } finally {
        CoreUtils.ignore(response);
    }
}
    protected abstract void confirmPublicKeyRecipient(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean skipThis[]);
/**
 * Caches the CMS message's own CRLs and OCSP responses like loadRevocationInfo does; here the
 * responses are objects, so each is saved to bytes and reloaded into the shared parser before
 * caching.
 */
void loadCmsRevocationInfo(TElSignedCMSMessage cms) {
    if (cms == null) { return; } // if cms == nil
    TSBInteger responseSize = new TSBInteger();
    int lastCrl = (cms.getCRLs().getCount() - 1);
    if (lastCrl >= 0) {
        int i = 0;
        do {
            CrlWrapper crlEntry = new CrlWrapper();
            try {
                crlEntry.getCrl().assign(cms.getCRLs().getCRL(i));
            } catch (Throwable e) {
                CoreUtils.ignore(crlEntry);
                throw e;
            }
            crlCache.addAndIndex(crlEntry);
            i++;
        } while (!(i == (lastCrl + 1)));
    } // if lastCrl >= 0
    TElOCSPResponse ocspResponse = new TElOCSPResponse();
    try {
        int lastResponse = (cms.getOCSPResponses().getCount() - 1);
        if (lastResponse >= 0) {
            byte[] response = null;
            int i = 0;
            do {
                try {
                    // the first call only reports the needed size
                    responseSize.value = 0;
                    cms.getOCSPResponses().getResponse(i).save(response, 0, responseSize);
                    // The second save writes into a buffer of exactly the reported size, and load
                    // reads only responseSize.value bytes of it.
                    response = new byte[responseSize.value];
                    cms.getOCSPResponses().getResponse(i).save(response, 0, responseSize);
                    ocspResponse.load(response, 0, responseSize.value);
                    OcspResponse entry = new OcspResponse();
                    try {
                        entry.getResponse().assign(ocspResponse);
                    } catch (Throwable e) {
                        CoreUtils.ignore(entry);
                        throw e;
                    }
                    ocspCache.addAndIndex(entry);
                } catch (Throwable e) {
                    // responses that cannot be loaded are skipped
                }
                i++;
            } while (!(i == (lastResponse + 1)));
        } // if lastResponse >= 0
    } finally {
        CoreUtils.ignore(ocspResponse);
    }
}
/**
 * Gathers the signature's revocation and DSS data: revocation-info certificates go to
 * certificateCache, certificates from both to knownCertStorage, CRLs from both to knownCrls, and
 * OCSP responses from both straight into validator. An OCSP response that fails to load is
 * skipped.
 */
protected void loadRevocationData(TElPDFAdvancedPublicKeySecurityHandler handler, TElX509CertificateValidator validator) {
    PgpStorageUtils.saveCertList(handler.getRevocationInfo().getCertificates(), certificateCache, false);
    handler.getRevocationInfo().getCertificates().exportTo(knownCertStorage);
    handler.getDSSRevocationInfo().getCertificates().exportTo(knownCertStorage);
    int lastCrl = (handler.getRevocationInfo().getCRLCount() - 1);
    if (lastCrl >= 0) {
        int i = 0;
        do {
            knownCrls.add(handler.getRevocationInfo().getCRL(i));
            i++;
        } while (!(i == (lastCrl + 1)));
    } // if lastCrl >= 0
    int lastDssCrl = (handler.getDSSRevocationInfo().getCRLCount() - 1);
    if (lastDssCrl >= 0) {
        int i = 0;
        do {
            knownCrls.add(handler.getDSSRevocationInfo().getCRL(i));
            i++;
        } while (!(i == (lastDssCrl + 1)));
    } // if lastDssCrl >= 0
    TElOCSPResponse response = new TElOCSPResponse();
    try {
        int lastResponse = (handler.getRevocationInfo().getOCSPResponseCount() - 1);
        if (lastResponse >= 0) {
            int i = 0;
            do {
                try {
                    byte[] ocspData = handler.getRevocationInfo().getOCSPResponse(i);
                    response.load(ocspData, 0, ocspData != null ? ocspData.length : 0);
                    validator.addKnownOCSPResponses(response);
                } catch (Throwable e) {
                    // responses that cannot be loaded are skipped
                }
                i++;
            } while (!(i == (lastResponse + 1)));
        } // if lastResponse >= 0
        int lastDssResponse = (handler.getDSSRevocationInfo().getOCSPResponseCount() - 1);
        if (lastDssResponse >= 0) {
            int i = 0;
            do {
                try {
                    byte[] ocspData = handler.getDSSRevocationInfo().getOCSPResponse(i);
                    response.load(ocspData, 0, ocspData != null ? ocspData.length : 0);
                    validator.addKnownOCSPResponses(response);
                } catch (Throwable e) {
                    // responses that cannot be loaded are skipped
                }
                i++;
            } while (!(i == (lastDssResponse + 1)));
        } // if lastDssResponse >= 0
    } finally {
        CoreUtils.ignore(response);
    }
}
// Checks that every certificate, CRL and OCSP response used by the validator is embedded in the document.
protected boolean isRevocationDataComplete(TElX509CertificateValidator validator, TElPDFAdvancedPublicKeySecurityHandler handler) {
    // An item counts as embedded when either the revocation info or the DSS info holds it; the
    // first used certificate, CRL or OCSP response found in neither returns false, and with
    // nothing used the result is true. Certificates are matched by indexOf, CRLs by size and
    // bytes, OCSP responses by equalsToBytes.
    int lastCertificate = (validator.getUsedCertificates().getCount() - 1);
    if (lastCertificate >= 0) {
        int i = 0;
        do {
            if (handler.getRevocationInfo().getCertificates().indexOf(validator.getUsedCertificates().getCertificate(i)) < 0
                    && handler.getDSSRevocationInfo().getCertificates().indexOf(validator.getUsedCertificates().getCertificate(i)) < 0) {
                return false;
            }
            i++;
        } while (!(i == (lastCertificate + 1)));
    } // if lastCertificate >= 0
    int lastCrl = (validator.getUsedCRLs().getCount() - 1);
    if (lastCrl >= 0) {
        int i = 0;
        do {
            if (!containsCrl(handler.getRevocationInfo(), validator.getUsedCRLs().getCRL(i))
                    && !containsCrl(handler.getDSSRevocationInfo(), validator.getUsedCRLs().getCRL(i))) {
                return false;
            }
            i++;
        } while (!(i == (lastCrl + 1)));
    } // if lastCrl >= 0
    int lastResponse = (validator.getUsedOCSPResponses().getCount() - 1);
    if (lastResponse >= 0) {
        int i = 0;
        do {
            Object usedResponse = validator.getUsedOCSPResponses().get(i);
            if (!containsOcspResponse(handler.getRevocationInfo(), !(usedResponse instanceof TElOCSPResponse) ? null : ((TElOCSPResponse)usedResponse))) {
                Object usedResponse2 = validator.getUsedOCSPResponses().get(i);
                if (!containsOcspResponse(handler.getDSSRevocationInfo(), !(usedResponse2 instanceof TElOCSPResponse) ? null : ((TElOCSPResponse)usedResponse2))) {
                    return false;
                }
            }
            i++;
        } while (!(i == (lastResponse + 1)));
    } // if lastResponse >= 0
    return true;
}
/**
 * Answers three setting names, matched with SBStrUtils.stringEquals, from fields of signatures
 * formatted by Settings.instance; any other name goes to the parent's readSetting.
 */
@Override
protected String readSetting(String s) {
    return SBStrUtils.stringEquals(s, "HardenedKeyGeneration", true) ? Settings.instance.formatBoolean(signatures.revision6)
            : SBStrUtils.stringEquals(s, "RC4KeyBits", true) ? Settings.instance.formatLong(signatures.keyBits)
            : SBStrUtils.stringEquals(s, "EncryptionHandlerName", true) ? Settings.instance.toText(signatures.handlerName) : super.readSetting(s);
}
    /**
     * Asked once per timestamp of the signature being checked; both answers start true, the first
     * gates the token check and the second the TSA chain check.
     */
    protected abstract void confirmSignerRecipient(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain);
    /**
     * Entry points for the forwarder objects, each passing its arguments unchanged to an abstract
     * hook; forwardStringBytes and forwardStringBytesEvent both reach reportStringBytesEvent, and
     * forwardPromptEvent and forwardPromptAgain both reach confirmPromptEvent.
     */
    void forwardMessage(int kind, String certRDN, String caCertRDN) {
	reportMessage(kind, certRDN, caCertRDN);
}
    void forwardChainInfo(int kind, String certRDN, String caCertRDN, String url, int[] action) {
	reportChainInfo(kind, certRDN, caCertRDN, url, action);
}
    void forwardStringBytesEvent(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
	reportStringBytesEvent(host, version, ciphersuite, connectionId, abort);
}
    void forwardStringIntsEvent(String eventKind, String certRDN, String caCertRDN, int[] action) {
	reportStringIntsEvent(eventKind, certRDN, caCertRDN, action);
}
    void forwardConfirmEvent(String serverHost, String serverIP, boolean[] accept) {
	confirmStringEvent(serverHost, serverIP, accept);
}
    void forwardPromptEvent(String host, boolean[] abort) {
	confirmPromptEvent(host, abort);
}
/**
 * Prepares handler and validator for one signature: copies the session's complete-chain, lenient
 * and offline options to the handler, turns deep validation off, passes validationMoment, resets
 * the session, empties the validator's lists, lets the session add its setup, then adds the
 * handler's certificates, revocation and DSS CRLs via the session's CRL store, their OCSP
 * responses, and the data gathered from earlier signatures.
 */
protected void configureValidator(TElPDFAdvancedPublicKeySecurityHandler handler, TElX509CertificateValidator validator) {
    handler.setForceCompleteChainValidation(this.validationContext.isForceCompleteChainValidation());
    handler.setIgnoreChainValidationErrors(this.validationContext.isLenientMode());
    handler.setOfflineMode(this.validationContext.isOfflineMode());
    handler.setDeepValidation(false);
    if (!SBDateUtils.emptyDateTime().equals(this.validationMoment)) { handler.setValidationMoment(validationMoment); }
    this.validationContext.reset();
    // Clearing runs before any add, so from the previous signature only what knownCertStorage and
    // knownCrls carry reaches this validator.
    validator.clearTrustedCertificates();
    validator.clearBlockedCertificates();
    validator.clearKnownCertificates();
    validator.clearKnownCRLs();
    validator.clearKnownOCSPResponses();
    this.validationContext.configureValidator(validator);
    validator.addKnownCertificates(handler.getCertificates());
    int lastCrl = (handler.getRevocationInfo().getCRLCount() - 1);
    if (lastCrl >= 0) {
        int i = 0;
        do {
            // CRLs go into the session's CRL store, which is then given to the validator as a
            // whole by addKnownCRLs.
            this.validationContext.getCrlStore().add(handler.getRevocationInfo().getCRL(i));
            i++;
        } while (!(i == (lastCrl + 1)));
    } // if lastCrl >= 0
    int lastDssCrl = (handler.getDSSRevocationInfo().getCRLCount() - 1);
    if (lastDssCrl >= 0) {
        int i = 0;
        do {
            this.validationContext.getCrlStore().add(handler.getDSSRevocationInfo().getCRL(i));
            i++;
        } while (!(i == (lastDssCrl + 1)));
    } // if lastDssCrl >= 0
    validator.addKnownCRLs(this.validationContext.getCrlStore());
    TElOCSPResponse response = new TElOCSPResponse();
    try {
        int lastResponse = (handler.getRevocationInfo().getOCSPResponseCount() - 1);
        if (lastResponse >= 0) {
            int i = 0;
            do {
                try {
                    byte[] ocspData = handler.getRevocationInfo().getOCSPResponse(i);
                    response.load(ocspData, 0, ocspData != null ? ocspData.length : 0);
                    validator.addKnownOCSPResponses(response);
                } catch (Throwable e) {
                    // responses that cannot be loaded are skipped
                }
                i++;
            } while (!(i == (lastResponse + 1)));
        } // if lastResponse >= 0
        int lastDssResponse = (handler.getDSSRevocationInfo().getOCSPResponseCount() - 1);
        if (lastDssResponse >= 0) {
            int i = 0;
            do {
                try {
                    byte[] ocspData = handler.getDSSRevocationInfo().getOCSPResponse(i);
                    response.load(ocspData, 0, ocspData != null ? ocspData.length : 0);
                    validator.addKnownOCSPResponses(response);
                } catch (Throwable e) {
                    // responses that cannot be loaded are skipped
                }
                i++;
            } while (!(i == (lastDssResponse + 1)));
        } // if lastDssResponse >= 0
    } finally {
        CoreUtils.ignore(response);
    }
    // Added last; these hold certificates and CRLs from revocation data of earlier signatures and
    // earlier runs, since loadSignatures does not clear them.
    validator.addKnownCertificates(knownCertStorage);
    validator.addKnownCRLs(knownCrls);
}
    protected abstract void reportError(int errorCode, String description);
void forwardError(int errorCode, String description) {
	reportError(errorCode, description);
}
    protected abstract void reportPasswordEvent(String host, String caNames);
    void forwardStringBytes(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
	reportStringBytesEvent(host, version, ciphersuite, connectionId, abort);
}
    void forwardPromptAgain(String host, boolean[] abort) {
	confirmPromptEvent(host, abort);
}
    void forwardReport(String host, String caNames) {
	reportPasswordEvent(host, caNames);
}
    protected abstract void reportFatal(String host);
    void forwardPasswordEvent(String key, String value) {
	reportPasswordEvent(key, value);
}
public String getPassword() {
	return password;
}
public void setPassword(String value) {
	password = value;
}
public CertificateWrapper getDecryptionCertificate() {
	return decryptionCert;
}
/**
 * Parsed with CoreUtils.parseDate; the result sets the chain validation time in validateSignature
 * and the handler's moment in configureValidator.
 */
public void setValidationMoment(String s) {
	validationMoment = CoreUtils.parseDate(s);
}
	/**
	 * Created in the constructor and reused for every signature; reset per signature, it holds the
	 * chain result, details and log of the latest chain check.
	 */
	protected Session validationContext;
	/**
	 * Exists only while validateAllSignatures runs and is set back to null afterwards.
	 */
	protected TElX509CertificateValidator validator;
/**
 * Fatal errors and fatal warnings both reach reportFatal with the same text.
 */
void notifyFatalError(String s) {
	reportFatal(s);
}
void notifyFatalWarning(String s) {
	reportFatal(s);
}
/**
 * Does nothing without a document. A decrypted document only reloads handler settings; an
 * encrypted one is also unlocked before decrypt, so decrypt finds the password or certificate
 * storage set; a plain document returns before storePermissions.
 */
protected void prepareDecryption() {
    if (document == null) { return; } // if Document == nil
    if (document.getDecrypted()) {
        prepareEncryptionHandler();
    } else {
        if (document.getEncrypted()) {} else { return; } // if Document.Encrypted
        prepareEncryptionHandler();
        unlockDocument();
        document.decrypt();
    } // if Document.Decrypted
    storePermissions();
}
/**
 * For a password handler, password is tried as owner then as user password; on success the
 * subclass is told with needCredential false, otherwise it is asked again and again with
 * needCredential true. For a public-key handler, decryptionCert must have a private key and match
 * the first recipient info of the first group, and is then put into a fresh storage given to the
 * handler.
 */
protected void unlockDocument() {
    signatures.loadFrom(document.getEncryptionHandler());
    if (document.getEncryptionHandler() instanceof TElPDFPasswordSecurityHandler) {
        TElPDFSecurityHandler encryptionHandler = document.getEncryptionHandler();
        TElPDFPasswordSecurityHandler passwordHandler = !(encryptionHandler instanceof TElPDFPasswordSecurityHandler) ? null : ((TElPDFPasswordSecurityHandler)encryptionHandler);
        passwordHandler.setOwnerPassword(password);
        boolean passwordIsValid = passwordHandler.isOwnerPasswordValid();
        if (!passwordIsValid) {
            passwordHandler.setUserPassword(password);
            passwordIsValid = passwordHandler.isUserPasswordValid();
        } // if !passwordIsValid
        if (passwordIsValid) {
            confirmPublicKeyRecipient(false, "", CoreUtils.emptyBytes(), CoreUtils.emptyBytes(), false, CoreUtils.singletonBooleanArray(false));
        } else {
            // Loops until a password works; if the subclass leaves its answer true and the retry
            // still fails, the invalid-password error ends the loop, while an answer of false asks
            // again.
            while (!passwordIsValid) {
                boolean[] retryAnswer = CoreUtils.singletonBooleanArray(true);
                confirmPublicKeyRecipient(false, "", CoreUtils.emptyBytes(), CoreUtils.emptyBytes(), true, retryAnswer);
                boolean canRetry = CoreUtils.unpackBoolean(retryAnswer);
                passwordHandler.setOwnerPassword(password);
                passwordIsValid = passwordHandler.isOwnerPasswordValid();
                if (!passwordIsValid) {
                    passwordHandler.setUserPassword(password);
                    passwordIsValid = passwordHandler.isUserPasswordValid();
                } // if !passwordIsValid
                if (!passwordIsValid && canRetry) { CoreUtils.throwIntError(0x1900005, "Invalid password"); }
            } // while !passwordIsValid
        } // if passwordIsValid
    } else if (document.getEncryptionHandler() instanceof TElPDFPublicKeySecurityHandler) {
        TElPDFSecurityHandler encryptionHandler = document.getEncryptionHandler();
        TElPDFPublicKeySecurityHandler publicKeyHandler = !(encryptionHandler instanceof TElPDFPublicKeySecurityHandler) ? null : ((TElPDFPublicKeySecurityHandler)encryptionHandler);
        if (publicKeyHandler.getRecipientGroupCount() > 0 && publicKeyHandler.getRecipientGroup(0).getRecipientInfoCount() > 0) {
            TElPKCS7Issuer issuer = publicKeyHandler.getRecipientGroup(0).getRecipientInfo(0);
            boolean passwordIsValid = false;
            // The certificate is checked before and after asking the subclass, so one set during
            // the callback is used. A match returns; no match with the answer left true raises the
            // decrypt error, and false asks again.
            while (true) {
                if (this.decryptionCert != null && this.decryptionCert.getCertificate() != null && this.decryptionCert.getCertificate().getPrivateKeyExists()
                        && publicKeyHandler.getRecipientGroup(0).recipientInfoMatch(0, this.decryptionCert.getCertificate())) { passwordIsValid = true; }
                boolean[] retryAnswer = CoreUtils.singletonBooleanArray(true);
                confirmPublicKeyRecipient(true, issuer.getIssuer().saveToDNString(), issuer.getSerialNumber(), issuer.getSubjectKeyIdentifier(), !passwordIsValid, retryAnswer);
                boolean canRetry = CoreUtils.unpackBoolean(retryAnswer);
                if (this.decryptionCert != null && this.decryptionCert.getCertificate() != null && this.decryptionCert.getCertificate().getPrivateKeyExists()
                        && publicKeyHandler.getRecipientGroup(0).recipientInfoMatch(0, this.decryptionCert.getCertificate())) { passwordIsValid = true; }
                if (passwordIsValid) {
                    CoreUtils.ignore(certStorage);
                    certStorage = new TElMemoryCertStorage(null);
                    if (decryptionCert != null) { certStorage.add(decryptionCert.getCertificate(), true); } // if DecryptionCert != nil
                    publicKeyHandler.setCertStorage(certStorage);
                    return;
                } // if passwordIsValid
                if (canRetry) { CoreUtils.throwIntError(0x1900006, "Failed to decrypt the file"); } // if canRetry
            }
        } // if (Handler.RecipientGroupCount > 0) and (Handler.RecipientGroup[0].RecipientInfoCount > 0)
        // Reached when the handler lists no recipient group or no recipient info, which also
        // raises the decrypt error.
        CoreUtils.throwIntError(0x1900006, "Failed to decrypt the file");
    } // if Document.EncryptionHandler is TElPDFPasswordSecurityHandler
}
/**
 * Handles the decryption-info event as prepareDecryption handles an encrypted document, without
 * the decrypt and permission steps.
 */
@Override
public final void tsbpdfDecryptionInfoNeededEventCallback(TObject key) {
	prepareEncryptionHandler();
	unlockDocument();
}
/**
 * signatures takes its settings from the document's encryption handler; readSetting reports three
 * of them.
 */
protected void prepareEncryptionHandler() {
    signatures.loadFrom(document.getEncryptionHandler());
}
/**
 * Only an encrypted or decrypted document with a public-key handler and at least one recipient
 * group has permissions stored, taken from the first group.
 */
protected void storePermissions() {
    if (!document.getEncrypted() && !document.getDecrypted()) { return; } // if !Document.Encrypted && !Document.Decrypted
    if (document.getEncryptionHandler() instanceof TElPDFPublicKeySecurityHandler) {} else { return; } // if Document.EncryptionHandler is TElPDFPublicKeySecurityHandler
    TElPDFSecurityHandler encryptionHandler = document.getEncryptionHandler();
    TElPDFPublicKeySecurityHandler handler = !(encryptionHandler instanceof TElPDFPublicKeySecurityHandler) ? null : ((TElPDFPublicKeySecurityHandler)encryptionHandler);
    if (handler.getRecipientGroupCount() > 0) {} else { return; } // if Handler.RecipientGroupCount > 0
    signatures.permissions = signatures.permissionsToFlags(handler.getRecipientGroup(0).getPermissions());
}
/**
 * Rebuilds the per-document lists from scratch, one settings entry per signature, so entry i
 * belongs to signature i as validateSignature expects; a failing read rethrows and leaves the
 * lists partly filled.
 */
protected void loadSignatures() {
    PdfSignatureSettings item = null;
    certificateCache.clear();
    crlCache.clear();
    ocspCache.clear();
    signatureResults.clear();
    timestamps.clear();
    int last = (document.getSignatureCount() - 1);
    if (last >= 0) {
        int i = 0;
        do {
            item = new PdfSignatureSettings();
            try {
                item.readFromSignature(document.getSignatureEntry(i));
            } catch (Throwable e) {
                CoreUtils.ignore(item);
                throw e;
            }
            // Entries for other handler types are added unfilled, and validateSignature later
            // raises the handler-not-found error for them.
            if (document.getSignatureEntry(i).getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) {
                TElPDFSecurityHandler handler = document.getSignatureEntry(i).getHandler();
                fillSignatureInfo(item, !(handler instanceof TElPDFAdvancedPublicKeySecurityHandler) ? null : ((TElPDFAdvancedPublicKeySecurityHandler)handler), i);
            } // if SignatureEntry[i].Handler is TElPDFAdvancedPublicKeySecurityHandler
            signatureResults.addAndIndex(item);
            i++;
        } while (!(i == (last + 1)));
    } // if last >= 0
    validating = false;
}
/**
 * Creates one validator for the whole run, attaches the session's chain builder to it, checks
 * signatures 0 to count minus one in order, and in every case reattaches the default validator and
 * drops the reference; an exception from any signature stops the run but still passes through that
 * cleanup.
 */
protected void validateAllSignatures() {
    validating = true;
    validator = new TElX509CertificateValidator();
    try {
        validationContext.getChainBuilder().attachToValidator(validator);
        int last = (document.getSignatureCount() - 1);
        if (last >= 0) {
            int i = 0;
            do {
                validateSignature(i, validator);
                i++;
            } while (!(i == (last + 1)));
        } // if last >= 0
    } finally {
        validationContext.getChainBuilder().attachDefaultValidator(validator);
        CoreUtils.ignore(validator);
        validator = null;
    }
}
}
