package app.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBPKCS7IssuerType;
import obnorix.PKI.TElCAdESEventValidationFlags;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElCMSTimestamp;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCAdESAfterChainValidateEvent;
import obnorix.PKI.TSBCAdESAfterSignatureValidateEvent;
import obnorix.PKI.TSBCAdESAfterTimestampValidateEvent;
import obnorix.PKI.TSBCAdESBeforeChainValidateEvent;
import obnorix.PKI.TSBCAdESBeforeSignatureValidateEvent;
import obnorix.PKI.TSBCAdESBeforeTimestampValidateEvent;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESCertValidatorPreparedEvent;
import obnorix.PKI.TSBCAdESSignatureType;
import obnorix.PKI.TSBCAdESSignatureValidationResultEvent;
import obnorix.PKI.TSBCAdESTimestampValidationResultEvent;
import obnorix.PKI.TSBSigPolicyQualifierType;

public class CAdESVerifier extends CadesSigner implements TSBCAdESAfterChainValidateEvent.Callback,
        TSBCAdESAfterSignatureValidateEvent.Callback, TSBCAdESAfterTimestampValidateEvent.Callback,
        TSBCAdESBeforeChainValidateEvent.Callback, TSBCAdESBeforeSignatureValidateEvent.Callback,
        TSBCAdESBeforeTimestampValidateEvent.Callback, TSBCAdESSignatureValidationResultEvent.Callback,
        TSBCAdESTimestampValidationResultEvent.Callback {

    public static class Codec extends DefaultOptions {
        public static final Codec instance = new Codec();

        protected Codec() {
            super();
        }
    }

    protected Date validationMoment;

    protected byte[] inputBytes;

    protected byte[] hashBytes;

    protected byte[] dataBytes;

    protected CmsSignatureListener eventListener;

    protected String inputFile;

    protected String outputFile;

    protected String dataFile;

    protected InputStream inputStream;

    protected OutputStream outputStream;

    protected InputStream dataStream;

    protected String tempPath;

    protected boolean contentIsHash;

    protected TElMemoryCertStorage messageCertStorage;

    protected TElMemoryCRLStorage crlStorage;

    protected TElOCSPResponseStorage ocspStorage;

    protected CertificateWrapperList certificates;

    protected CrlList crls;

    protected OcspResponseList ocspResponses;

    protected CertificateWrapper signerCertificate;

    protected CertificateWrapper timestampCertificate;

    protected TspTokenInfo timestampInfo;

    protected boolean running;

    protected SshKeyBlobList customSignedAttributes;

    protected SshKeyBlobList customUnsignedAttributes;

    protected String contextName;

    protected boolean lastSignature;

    protected SignerSettings report;

    public TspTokenInfo getTimestampInfo() {
        return timestampInfo;
    }

    public boolean isRunning() {
        return running;
    }

    public CertificateWrapperList getCertificates() {
        return certificates;
    }

    public CrlList getCrls() {
        return crls;
    }

    public OcspResponseList getOcspResponses() {
        return ocspResponses;
    }

    public CertificateWrapper getSignerCertificate() {
        return signerCertificate;
    }

    public CertificateWrapper getTimestampCertificate() {
        return timestampCertificate;
    }

    public SshKeyBlobList getSignedAttributes() {
        return customSignedAttributes;
    }

    public SshKeyBlobList getUnsignedAttributes() {
        return customUnsignedAttributes;
    }

    public String getValidationMoment() {
        return CoreUtils.dateToString(validationMoment);
    }

    public String getContextName() {
        return contextName;
    }

    public boolean isContentIsHash() {
        return contentIsHash;
    }

    public SignerSettings getReport() {
        return report;
    }

    public CAdESVerifier(Object owner, Object target) {
        super(owner, target);
        if (owner instanceof CmsSignatureListener) eventListener = (CmsSignatureListener)owner;
        inputFile = "";
        outputFile = "";
        dataFile = "";
        inputStream = null;
        outputStream = null;
        dataStream = null;
        tempPath = "";
        contentIsHash = false;
        messageCertStorage = new TElMemoryCertStorage();
        crlStorage = new TElMemoryCRLStorage();
        ocspStorage = new TElOCSPResponseStorage();
        certificates = new CertificateWrapperList();
        crls = new CrlList();
        ocspResponses = new OcspResponseList();
        signerCertificate = null;
        timestampCertificate = null;
        timestampInfo = new TspTokenInfo();
        running = false;
        customSignedAttributes = new SshKeyBlobList();
        customUnsignedAttributes = new SshKeyBlobList();
        contextName = "";
        lastSignature = false;
        engine.addListener(new CsPairBoolForwarder(this));
        engine.addListener(new CsBoolBForwarder(this));
        engine.addListener(new CsBytesBForwarder(this));
        engine.addListener(new CsStringIForwarder(this));
        engine.addListener(new CsPairCForwarder(this));
        engine.getEventSink().addListener(new CsIntPairForwarder(this));
        engine.getEventSink().addListener(new CsIntArrayForwarder(this));
        engine.getEventSink().addListener(new CsStringsIntArrayForwarder(this));
        engine.getEventSink().addListener(new CsIntStringForwarder(this));
        engine.getEventSink().addListener(new CsBoolCForwarder(this));
        engine.getEventSink().addListener(new CsBytesCForwarder(this));
        engine.getEventSink().addListener(new CsStringJForwarder(this));
        engine.getEventSink().addListener(new CsPairDForwarder(this));
        report = new SignerSettings();
        Registry.getInstance().initialize();
    }

    public void verify() {
        doVerify(false);
    }

    public void verifyDetached() {
        doVerify(true);
    }

    /**
     * Maps the advanced validity to a report code: 0 valid, 1 undetermined (missing chain, trust,
     * revocation or timestamp data), 2 failed, 3 signer not found, 4 any other result or null.
     */
    protected int mapAdvancedValidity(TSBCMSAdvancedSignatureValidity validity) {
        if (validity != null) {
            if (validity == TSBCMSAdvancedSignatureValidity.casvValid) {
                return 0;
            } else if (validity == TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted) {
                return 2;
            } else if (validity == TSBCMSAdvancedSignatureValidity.casvSignerNotFound) {
                return 3;
            } else if ((validity == TSBCMSAdvancedSignatureValidity.casvChainValidationFailed) || (validity == TSBCMSAdvancedSignatureValidity.casvCertificateExpired) || (validity == TSBCMSAdvancedSignatureValidity.casvCertificateRevoked) || (validity == TSBCMSAdvancedSignatureValidity.casvCertificateMalformed) || (validity == TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted)) {
                return 2;
            } else if ((validity == TSBCMSAdvancedSignatureValidity.casvIncompleteChain) || (validity == TSBCMSAdvancedSignatureValidity.casvUntrustedCA) || (validity == TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound) || (validity == TSBCMSAdvancedSignatureValidity.casvTimestampInfoNotFound) || (validity == TSBCMSAdvancedSignatureValidity.casvUnknown)) {
                return 1;
            } else return 4;
        } else return 4;
    }

    /**
     * Maps the basic validity to a code: 0 valid, 2 invalid, 3 signer not found, 4 general
     * failure, other or null.
     */
    protected int mapSignatureValidity(TSBCMSSignatureValidity validity) {
        if (validity != null) {
            if (validity == TSBCMSSignatureValidity.csvValid) {
                return 0;
            } else if (validity == TSBCMSSignatureValidity.csvInvalid) {
                return 2;
            } else if (validity == TSBCMSSignatureValidity.csvSignerNotFound) {
                return 3;
            } else if (validity == TSBCMSSignatureValidity.csvGeneralFailure) {
                return 4;
            } else return 4;
        } else return 4;
    }

    /**
     * Maps the signature type to a code: 1 main, 2 countersignature, 3 timestamp, 0 for others or
     * null.
     */
    protected int mapSignatureType(TSBCAdESSignatureType type) {
        if (type != null) {
            if (type == TSBCAdESSignatureType.cstMain) {
                return 1;
            } else if (type == TSBCAdESSignatureType.cstCountersignature) {
                return 2;
            } else if (type == TSBCAdESSignatureType.cstTimestamp) {
                return 3;
            } else return 0;
        } else return 0;
    }

    /**
     * Resets the per-signature signer and timestamp state, fills the report for this signature and
     * asks the listener what to validate. Without a listener both the signature and the chain are
     * validated.
     */
    protected ValidationAction determineValidationAction(TElCMSSignature signature, TSBCAdESSignatureType type, TElCAdESSignatureProcessor processor, boolean isLast) {
        boolean hasSigner;
        boolean validateChain;
        boolean validateSignature;
        boolean[] signedValidation;
        boolean[] chainValidation;
        ValidationAction result;

        CoreUtils.ignore(signerCertificate);
        CoreUtils.ignore(timestampCertificate);
        signerCertificate = null;
        timestampCertificate = null;
        timestampInfo.reset();
        TElX509Certificate certificate;
        certificate = findCertificate(signature.getSigner());
        if (certificate != null) {
            signerCertificate = new CertificateWrapper();
            certificate.clone(signerCertificate.getCertificate(), false);
        }

        hasSigner = (signerCertificate != null);
        fillSignatureReport(signature, type, processor, certificate);
        // For a main signature the chain default comes from this class's own loop position; for
        // countersignatures and timestamps it comes from the processor's isLast flag.
        if (type == TSBCAdESSignatureType.cstMain) {
            validateChain = lastSignature;
        } else {
            validateChain = isLast;
        }
        if (eventListener != null) {
            // Single-element arrays act as in/out parameters; the listener can clear them to turn
            // off either check.
            signedValidation = CoreUtils.singletonBooleanArray(true);
            chainValidation = CoreUtils.singletonBooleanArray(true);
            eventListener.fireSignatureFound(report.retryCount, signature.getSigner().getIssuer().saveToDNString(), signature.getSigner().getSerialNumber(), signature.getSigner().getSubjectKeyIdentifier(), hasSigner, validateChain, signedValidation, chainValidation);
            validateSignature = CoreUtils.unpackBoolean(signedValidation);
            validateChain = CoreUtils.unpackBoolean(chainValidation);
            // A listener that turns off both checks gets cvoDontValidate, which clears both
            // processor flags.
            if (!validateSignature) {
                if (validateChain) {
                    result = ValidationAction.cvoValidateChain;
                } else {
                    result = ValidationAction.cvoDontValidate;
                }
                return result;
            }
            if (!validateChain) {
                return ValidationAction.cvoValidateSignature;
            }
        }
        return ValidationAction.cvoValidateSignatureAndChain;
    }

    /**
     * Looks up the signer first among the certificates carried in the message, then in the
     * engine's certificate list. The match is by issuer and serial number or by subject key
     * identifier, whichever the signer identifier holds. Returns null when neither source has it.
     */
    protected TElX509Certificate findCertificate(TElPKCS7Issuer issuer) {
        TElCertificateLookup lookup;
        Throwable error = null;
        TElX509Certificate result = null;
        lookup = new TElCertificateLookup(null);
        try {
            if (issuer.getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber) {
                lookup.setSerialNumber(issuer.getSerialNumber());
                lookup.getIssuerRDN().assign(issuer.getIssuer());
                // The criteria values are bit masks in the lookup API; each must match the
                // identifier kind set on the line above.
                lookup.setCriteria(1025);
            } else {
                lookup.setSubjectKeyIdentifier(issuer.getSubjectKeyIdentifier());
                lookup.setCriteria(128);
            }
            int index = messageCertStorage.findFirst(lookup);
            if (index >= 0) result = messageCertStorage.getCertificate(index); else result = null;
            if ((result == null) && (engine.getKnownCertificates() != null)) {
                index = engine.getKnownCertificates().findIssuer(issuer);
                if (index >= 0)
                result = engine.getKnownCertificates().getCertificateAt(index).getCertificate();
            }
        } catch (Throwable t) {
            error = t;
        }
        // Released before any error is rethrown, so the lookup is freed on both paths.
        CoreUtils.ignore(lookup);
        if (error != null) {
            throw rethrow(error);
        } else {
            return result;
        }
    }

    protected void reportError(int errorCode, String description) {
        if (eventListener != null) eventListener.fireError(errorCode, description);
    }

    protected void reportChainElementNeeded(int kind, String certRDN, String caCertRDN) {
        if (eventListener != null) eventListener.fireChainElementNeeded(kind, certRDN, caCertRDN);
    }

    protected void reportChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action) {
        if (eventListener != null) eventListener.fireChainElementDownload(kind, certRDN, caCertRDN, location, action);
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    protected void reportTLSShutdown(String host) {
        if (eventListener != null) eventListener.fireTLSShutdown(host);
    }

    @Override
    protected void applySetting(String name, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(name, "ContentType")) {
            report.title = Codec.instance.asText(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNOrganization")) {
            report.comment = Codec.instance.asText(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNNumbers")) {
            report.indexes = Codec.instance.parseIntArray(value, new int[0]);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyExplicitText")) {
            report.encoding = Codec.instance.asText(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            tempPath = Codec.instance.asText(value);
        } else super.applySetting(name, value);
    }

    @Override
    protected void reportTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        if (eventListener != null) eventListener.fireTLSEstablished(host, version, ciphersuite, connectionId, abort);
    }

    protected void reportChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action) {
        if (eventListener != null) eventListener.fireChainValidationProgress(eventKind, certRDN, caCertRDN, action);
    }

    protected void reportTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        if (eventListener != null) eventListener.fireTLSCertValidate(serverHost, serverIP, accept);
    }

    @Override
    protected void reportTLSHandshake(String host, boolean[] abort) {
        if (eventListener != null) eventListener.fireTLSHandshake(host, abort);
    }

    protected void configureEvents(TElCAdESSignatureProcessor signatureProcessor) {
        engine.loadStores();
        signatureProcessor.setTrustedCertificates(engine.getCertificateStore());
        signatureProcessor.setOnBeforeSignatureValidate(new TSBCAdESBeforeSignatureValidateEvent(this));
        signatureProcessor.setOnAfterSignatureValidate(new TSBCAdESAfterSignatureValidateEvent(this));
        signatureProcessor.setOnBeforeChainValidate(new TSBCAdESBeforeChainValidateEvent(this));
        signatureProcessor.setOnAfterChainValidate(new TSBCAdESAfterChainValidateEvent(this));
        signatureProcessor.setOnBeforeTimestampValidate(new TSBCAdESBeforeTimestampValidateEvent(this));
        signatureProcessor.setOnAfterTimestampValidate(new TSBCAdESAfterTimestampValidateEvent(this));
        engine.reset();
    }

    /**
     * Applies the engine settings to the processor, copies the message's validation elements into
     * the engine stores and attaches the result callbacks. forceCompleteChain only has effect in
     * strict mode.
     */
    protected void configureProcessor(TElCAdESSignatureProcessor signatureProcessor, TElCMSSignature signature, boolean forceCompleteChain) {
        TElOCSPResponse ocspResponse;
        boolean isStrict;
        Throwable error = null;

        isStrict = engine.isForceCompleteChainValidation();
        if (!isStrict) forceCompleteChain = false;
        signatureProcessor.setForceCompleteChainValidation(forceCompleteChain);
        signatureProcessor.setIgnoreChainValidationErrors(engine.isLenientMode());
        signatureProcessor.setDeepTimestampValidation(deepTimestampValidation);
        signatureProcessor.setDeepCountersignatureValidation(deepCountersignatureValidation);
        signatureProcessor.setAllowPartialValidationInfo(allowPartialValidation);
        signatureProcessor.setSkipValidationTimestampedSignatures(skipTimestampedSignatures);
        signatureProcessor.setReportInvalidTimestamps(reportInvalidTimestamps);
        signatureProcessor.setAddReferenceToSigningCert(addSigningCertReference);
        signatureProcessor.setAddReferencesToIrrevocableCerts(addIrrevocableCertReferences);
        signatureProcessor.setAddReferencesToAllUsedCertsAndRevInfo(addAllUsedCertsAndRevInfo);
        signatureProcessor.setUseArchivalTimestampV3(useArchivalTimestampV3);
        signatureProcessor.setPerformRevocationCheck(engine.getRevocationCheck() != 0);
        signatureProcessor.setOfflineMode(engine.isOfflineMode());
        signatureProcessor.setGracePeriod(engine.getGracePeriod());
        // An empty validation moment means the processor's own default moment is used.
        if (!SBDateUtils.isEmptyDateTime(validationMoment)) signatureProcessor.setValidationMoment(validationMoment);
        // The engine's stores are refilled from its lists, then the message's validation elements are
        // added; an extraction error is rethrown before the engine's result fields are reset.
        engine.loadStores();
        ArrayList ocspResponseBuffer = null;
        try {
            ocspResponseBuffer = new ArrayList();
            signature.getSignedCMSMessage().extractAllValidationElements(engine.getKnownCertStore(), engine.getCrlStore(), ocspResponseBuffer);
            int count = ocspResponseBuffer.getCount();
            if (count > 0) {
                int i = 0;
                do {
                    // As in doVerify, non-OCSP entries are added to the store as null.
                    ocspResponse = (TElOCSPResponse)( (ocspResponseBuffer.get(i) instanceof TElOCSPResponse) ? ocspResponseBuffer.get(i) : null);
                    engine.getOcspStore().add(ocspResponse);
                    i++;
                } while (!(i == count));
            }
        } catch (Throwable t) {
            error = t;
        }
        CoreUtils.ignore(ocspResponseBuffer);
        if (error != null) throw rethrow(error);
        signatureProcessor.setTrustedCertificates(engine.getCertificateStore());
        signatureProcessor.setOnCertValidatorPrepared(new TSBCAdESCertValidatorPreparedEvent(this));
        signatureProcessor.setOnCertValidatorFinished(new TSBCAdESCertValidatorFinishedEvent(this));
        signatureProcessor.setOnTimestampValidationResult(new TSBCAdESTimestampValidationResultEvent(this));
        signatureProcessor.setOnSignatureValidationResult(new TSBCAdESSignatureValidationResultEvent(this));
        engine.reset();
    }

    /**
     * Stores the chain outcome on the engine and mirrors the engine's stored values, not the raw
     * arguments, into the report, so both always agree.
     */
    protected void applyChainResult(TElCMSSignature signature, TElX509Certificate certificate, TSBCertificateValidity validity, int reason) {
        engine.setChainValidationResult(HashAlgorithms.certValidityCode(validity));
        engine.setChainValidationDetails(HashAlgorithms.sameCode(reason));
        report.precision = engine.getChainValidationResult();
        report.offset = engine.getChainValidationDetails();
        report.policyId = validationLog;
        if (eventListener != null) {
            String subjectName = null;
            if (certificate != null) subjectName = certificate.getSubjectRDN().saveToDNString();
            eventListener.fireChainValidated(subjectName, engine.getChainValidationResult(), engine.getChainValidationDetails());
        }
    }

    /**
     * The listener may cancel through the ready flag, which ends the whole verification by way of
     * throwCancelled.
     */
    protected void applySignatureValidity(TElCMSSignature signature, TSBCMSSignatureValidity validity) {
        boolean[] ready;
        report.version = mapSignatureValidity(validity);
        if (eventListener != null) {
            ready = CoreUtils.singletonBooleanArray(true);
            eventListener.fireSignatureValidated(report.version, ready);
            if (!CoreUtils.unpackBoolean(ready)) {
                throwCancelled();
            }
        }
    }

    /**
     * Rebuilds the report from scratch for one signature. Policy fields default to empty or
     * "Unknown" and are only filled when the signature includes a signature policy.
     */
    protected void fillSignatureReport(TElCMSSignature signature, TSBCAdESSignatureType type, TElCAdESSignatureProcessor signatureProcessor, TElX509Certificate certificate) {
        report.reset();
        report.maxItems = signature.getPublicKeyAlgorithm();
        report.label = HashAlgorithms.hashAlgorithmName(signature.getDigestAlgorithm());
        report.quiet = (signature.getCountersignatureCount() > 0);
        report.strict = (signature.getTimestampCount() > 0);
        report.userName = CoreUtils.dateToString(signature.getSigningTime());
        report.note = CoreUtils.bytesToHex(signature.getMessageDigest(), 0, (signature.getMessageDigest() != null) ? signature.getMessageDigest().length : 0);
        try {
            report.title = SBStrUtils.oidToStr(signature.getContentType());
        } catch (Throwable error) {
            report.title = "";
        }
        report.suffix = "";
        report.payload = CoreUtils.emptyBytes();
        report.prefix = "Unknown";
        report.separator = "";
        report.indexes = CoreUtils.resizeInts(report.indexes, 0);
        report.comment = "";
        report.encoding = "";
        // With several qualifiers of the same kind, the last one wins, since each pass overwrites
        // the fields.
        if (signature.getSignaturePolicy().getIncluded()) {
            report.suffix = SBStrUtils.oidToStr(signature.getSignaturePolicy().getPolicyIdentifier());
            report.payload = signature.getSignaturePolicy().getPolicyHash().getHashValue();
            report.prefix = HashAlgorithms.hashAlgorithmName(signature.getSignaturePolicy().getPolicyHash().getHashAlgorithm());
            int count = signature.getSignaturePolicy().getQualifierCount();
            if (count > 0) {
                int i = 0;
                do {
                    if (signature.getSignaturePolicy().getQualifier(i).getQualifierType() == TSBSigPolicyQualifierType.spqtURI) {
                report.separator = signature.getSignaturePolicy().getQualifier(i).getURI();
            } else if (signature.getSignaturePolicy().getQualifier(i).getQualifierType() == TSBSigPolicyQualifierType.spqtUserNotice) {
                        // The array is resized to the notice count first, so the loop below fills
                        // every slot and no old values are left over.
                        report.indexes = CoreUtils.resizeInts(report.indexes, signature.getSignaturePolicy().getQualifier(i).getNoticeNumberCount());
                        int innerCount = signature.getSignaturePolicy().getQualifier(i).getNoticeNumberCount();
                    if (innerCount > 0) {
                        int j = 0;
                        do {
                                    report.indexes[j] = signature.getSignaturePolicy().getQualifier(i).getNoticeNumber(j);
                                    j++;
                                } while (!(j == innerCount));
                        }
                    report.comment = signature.getSignaturePolicy().getQualifier(i).getOrganization();
                    report.encoding = signature.getSignaturePolicy().getQualifier(i).getExplicitText();
                }
                    i++;
                } while (!(i == count));
        }
        }
        report.version = 1;
        report.resultCode = 0;
        // The engine's result fields (chain status text, depth, index) are cleared; the report
        // already holds the chain outcome (applyChainResult).
        engine.reset();
        report.password = "";
        report.realm = "";
        copyAttributesTo(signature.getCustomSignedAttributes(), customSignedAttributes, true);
        copyAttributesTo(signature.getCustomUnsignedAttributes(), customUnsignedAttributes, true);
        report.enabled = signature.getUsePSS();
        // The checks run from the richest signature form to the plainest, so a signature is
        // reported under the highest form it meets. Reordering them would report a lower form for
        // signatures that meet several. The boolean passed to each check is the processor API's
        // own argument.
        if (signatureProcessor.isBaselineLTA(false)) report.status = 12;
        else if (signatureProcessor.isExtendedA(false)) report.status = 21;
        else if (signatureProcessor.isA(false)) report.status = 22;
        else if (signatureProcessor.isBaselineLT(false)) report.status = 11;
        else if (signatureProcessor.isExtendedXLType2(false)) report.status = 20;
        else if (signatureProcessor.isExtendedXLType1(false)) report.status = 19;
        else if (signatureProcessor.isXLType2(false)) report.status = 8;
        else if (signatureProcessor.isXLType1(false)) report.status = 7;
        else if (signatureProcessor.isExtendedXType2(false)) report.status = 18;
        else if (signatureProcessor.isExtendedXType1(false)) report.status = 17;
        else if (signatureProcessor.isXType2(false)) report.status = 6;
        else if (signatureProcessor.isXType1(false)) report.status = 5;
        else if (signatureProcessor.isExtendedC(false)) report.status = 16;
        else if (signatureProcessor.isC(false)) report.status = 4;
        else if (signatureProcessor.isBaselineT()) report.status = 10;
        else if (signatureProcessor.isExtendedT()) report.status = 15;
        else if (signatureProcessor.isT()) report.status = 3;
        else if (signatureProcessor.isExtendedEPES()) report.status = 14;
        else if (signatureProcessor.isEPES()) report.status = 2;
        else if (signatureProcessor.isBaselineB()) report.status = 9;
        else if (signatureProcessor.isExtendedBES()) report.status = 13;
        else if (signatureProcessor.isBES()) report.status = 1;
        else report.status = 0;
        report.retryCount = mapSignatureType(type);
        report.hashName = signature.getSigner().getIssuer().saveToDNString();
        report.responseData = signature.getSigner().getSerialNumber();
        report.signatureData = signature.getSigner().getSubjectKeyIdentifier();
        if (certificate != null) report.serverUrl = certificate.getSubjectRDN().saveToDNString();
        // version is set three times in this method; this final value, the advanced validity, is
        // the one that stands.
        report.version = mapAdvancedValidity(signature.getLastValidationResult());
        report.precision = HashAlgorithms.certValidityCode(signature.getLastValidatorValidity());
        report.offset = HashAlgorithms.sameCode(signature.getLastValidatorReason());
        report.policyId = signature.getLastValidatorLog();
    }

    /**
     * Reads the first signature of the timestamp without checking the count; callers must make
     * sure the timestamp has at least one signature.
     */
    protected void fillTimestampReport(TElCMSTimestamp timestamp) {
        TElX509Certificate certificate;
        CoreUtils.ignore(timestampCertificate);
        timestampCertificate = null;
        timestampInfo.reset();
        timestampInfo.loadFromInfo(timestamp.getInfo());
        timestampInfo.setTimestampType(HashAlgorithms.timestampTypeCode(timestamp.getTimestampType()));
        timestampInfo.setPolicyFlag(mapAdvancedValidity(timestamp.getSignature(0).getLastValidationResult()));
        timestampInfo.setVersion(HashAlgorithms.certValidityCode(timestamp.getSignature(0).getLastValidatorValidity()));
        timestampInfo.setNonceFlag(HashAlgorithms.sameCode(timestamp.getSignature(0).getLastValidatorReason()));
        timestampInfo.setPolicyId(timestamp.getLastValidatorLog());
        certificate = findCertificate(timestamp.getSignature(0).getSigner());
        if (certificate != null) {
            timestampCertificate = new CertificateWrapper();
            certificate.clone(timestampCertificate.getCertificate(), false);
        }
    }

    public void setInputBytes(byte[] bytes) {
        inputBytes = CoreUtils.copyOfBytes(bytes);
    }

    @Override
    protected String readSetting(String name) {
        ValueConverter converter;
        String value;
        // Both sides of this condition test the same name.
        if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNOrganization") || CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNOrganization")) {
            converter = Codec.instance; value = report.comment;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNNumbers")) {
            return Codec.instance.formatIntArray(report.indexes);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyExplicitText")) {
            converter = Codec.instance; value = report.encoding;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            converter = Codec.instance; value = tempPath;
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "PSSUsed")) {
            return Codec.instance.formatBoolean(report.enabled);
        } else return super.readSetting(name);
        return converter.asIs(value);
    }

    void reportErrorAlt(int errorCode, String description) {
        reportError(errorCode, description);
    }

    void reportChainElementNeededAlt(int kind, String certRDN, String caCertRDN) {
        reportChainElementNeeded(kind, certRDN, caCertRDN);
    }

    void reportChainElementDownloadAlt(int kind, String certRDN, String caCertRDN, String location, int[] action) {
        reportChainElementDownload(kind, certRDN, caCertRDN, location, action);
    }

    public void setDataStream(InputStream dataStream) {
        this.dataStream = dataStream;
    }

    /**
     * After the listener is notified, every engine timestamp certificate is added to the event
     * sink's store.
     */
    @Override
    protected void reportTLSCertNeeded(String host, String caNames) {
        if (eventListener != null) eventListener.fireTLSCertNeeded(host, caNames);
        int count = engine.getCertChain().count();
        if (count > 0) {
            int i = 0;
            do {
                engine.getEventSink().getRetrievedCertificates().add(engine.getCertChain().getEntry(i).getCertificate(), true);
                i++;
            } while (!(i == count));
        }
    }

    void forwardTLSEstablishedAlt(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        reportTLSEstablished(host, version, ciphersuite, connectionId, abort);
    }

    void forwardChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action) {
        reportChainValidationProgress(eventKind, certRDN, caCertRDN, action);
    }

    void forwardTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        reportTLSCertValidate(serverHost, serverIP, accept);
    }

    void forwardTLSHandshake(String host, boolean[] abort) {
        reportTLSHandshake(host, abort);
    }

    public void setDataBytes(byte[] bytes) {
        dataBytes = CoreUtils.copyOfBytes(bytes);
    }

    void forwardTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        reportTLSEstablished(host, version, ciphersuite, connectionId, abort);
    }

    void forwardTLSCertNeeded(String host, String caNames) {
        reportTLSCertNeeded(host, caNames);
    }

    void forwardTLSHandshakeAlt(String host, boolean[] abort) {
        reportTLSHandshake(host, abort);
    }

    /**
     * Opens the CMS message, collects its certificates, CRLs and OCSP responses, validates every
     * signature in order and, for an enveloping message, copies the embedded content out. Input
     * comes from exactly one of a file name, a stream or a byte array; a file name and a stream
     * together raise an error.
     */
    protected void doVerify(boolean detached) {
        TElSignedCMSMessage msg;
        TElOCSPResponse ocspResponse;
        ArrayList ocspResponseBuffer;
        TElCMSSignature signature;
        TElCAdESSignatureProcessor processor;
        TElStream sourceStream;
        TElStream detachedStream = null;
        TElStream targetStream = null;
        byte[] buffer;
        long offset;
        int readCount;
        Throwable error = null;

        // A null or zero-length byte array counts as no input, so verifying an empty buffer fails
        // here rather than in the parser.
        if ((CoreUtils.isNullOrEmpty(inputFile)) && (inputStream == null) && ((inputBytes != null ? inputBytes.length : 0) == 0)) {
            CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        }

        // Bytes are not checked against a file name or stream; when a file name or stream is set,
        // the bytes are simply ignored.
        if ((!CoreUtils.isNullOrEmpty(inputFile)) && (inputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }

        if ((!CoreUtils.isNullOrEmpty(inputFile)) && (!SBUtils.fileExists(inputFile))) {
            CoreUtils.throwIntError(28311553, "The input file does not exist");
        }

        // Detached data follows the same one-source rule as the input; the output checks apply
        // only to the enveloping case, since a detached message has no content to write out.
        if (detached) {
            if ((CoreUtils.isNullOrEmpty(dataFile)) && (dataStream == null) && ((dataBytes != null ? dataBytes.length : 0) == 0)) {
                CoreUtils.throwIntError(1048578, "Neither data filename nor a data stream have been provided");
            }

            if ((!CoreUtils.isNullOrEmpty(dataFile)) && (dataStream != null)) {
                CoreUtils.throwIntError(1048578, "Either data filename or data stream should be specified, but not both");
            }

            if ((!CoreUtils.isNullOrEmpty(dataFile)) && (!SBUtils.fileExists(dataFile))) {
                CoreUtils.throwIntError(28311554, "Data file does not exist");
            }
        } else {
            if ((!CoreUtils.isNullOrEmpty(outputFile)) && (outputStream != null)) {
                CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
            }
        }

        try {
            // Cleared before any work so that a failed or cancelled run never leaves the previous
            // run's extracted content in place.
            hashBytes = CoreUtils.emptyBytes();

            running = true;

            if (!CoreUtils.isNullOrEmpty(inputFile)) {
                sourceStream = StreamUtils.openStreamRead(inputFile);
            } else if (inputStream == null) {
                sourceStream = StreamUtils.toMemoryStream(inputBytes);
            } else {
                // Without a temp path the whole input stream is buffered in memory; with one it is
                // spooled to a temporary file under that path.
                if (CoreUtils.isNullOrEmpty(tempPath)) {
                    sourceStream = new TElMemoryStream(inputStream);
                } else {
                    sourceStream = new TElTempFileStream(tempPath, inputStream);
                }
            }
            try {
            msg = null;
            try {
                msg = new TElSignedCMSMessage();
                // The interceptor gets the message before it is opened, so anything it sets on the
                // message applies to the open call below.
                fireIntercept(0, "CAdESVerifier.BeforeOpenCMSMessage.SignedCMSMessage", msg);
                if (detached) {
                    if (!CoreUtils.isNullOrEmpty(dataFile)) {
                        detachedStream = StreamUtils.openStreamRead(dataFile);
                    } else if (dataStream == null) {
                        detachedStream = StreamUtils.toMemoryStream(dataBytes);
                    } else {
                        if (CoreUtils.isNullOrEmpty(tempPath)) {
                            detachedStream = new TElMemoryStream(dataStream);
                        } else {
                            detachedStream = new TElTempFileStream(tempPath, dataStream);
                        }
                    }
                } else {
                    detachedStream = null;
                }

                // The message is opened read-only, as verification must not alter it.
                msg.setReadOnly(true);
                msg.open(sourceStream, detachedStream, 0L, 0L);

                // A message may carry no embedded content, for example a detached signature, so
                // the hash flag is only set when content exists.
                if (msg.getContent() != null) {
                    msg.getContent().setContentIsHash(contentIsHash);
                }

                // The per-message stores are emptied first; findCertificate looks up signers here,
                // so leftovers from an earlier run could match signers of this message.
                messageCertStorage.clear();
                crlStorage.clear();
                ocspStorage.clear();
                ocspResponseBuffer = null;
                try {
                    ocspResponseBuffer = new ArrayList();
                    msg.extractAllValidationElements(messageCertStorage, crlStorage, ocspResponseBuffer);
                    int count = ocspResponseBuffer.getCount();
                    if (count > 0) {
                        int i = 0;
                        do {
                            // Entries that are not OCSP responses become null and are still added,
                            // so the store keeps one entry per buffered item.
                            ocspResponse = ((ocspResponseBuffer.get(i) instanceof TElOCSPResponse) ? ((TElOCSPResponse)ocspResponseBuffer.get(i)) : null);
                            ocspStorage.add(ocspResponse);
                            i++;
                        } while (!(i == count));
                    }
                } catch (Throwable t) {
                    error = t;
                }
                CoreUtils.ignore(ocspResponseBuffer);
                // error is shared across the nested try blocks; it must be null again before each
                // later block, which is why it is reset at the output copy and at the end.
                if (error != null) throw error;
                PgpStorageUtils.saveCertList(msg.getCertificates(), certificates, true);
                PgpStorageUtils.saveCrlList(msg.getCRLs(), crls, true, false);
                PgpStorageUtils.saveOcspList(msg.getOCSPResponses(), ocspResponses, true, false);
                // The do-while runs at least once, so it sits behind this count check; with zero
                // signatures nothing is validated and no callback fires.
                if (msg.getSignatureCount() > 0) {
                    int i = 0;
                    do {
                        signature = msg.getSignature(i);
                        // lastSignature is read by the validation callbacks for main signatures,
                        // so it has to be set before validate() runs for that signature.
                        lastSignature = (i == msg.getSignatureCount() - 1);
                        processor = new TElCAdESSignatureProcessor(signature);
                        try {
                            configureEvents(processor);
                            // Validation runs synchronously and drives the callbacks below; a
                            // cancellation raised in one of them comes back here as error and
                            // stops the loop.
                            processor.validate();
                        } catch (Throwable t) {
                            error = t;
                        }
                        CoreUtils.ignore(processor);
                        if (error != null) throw error;
                        i++;
                    } while (!(i == msg.getSignatureCount()));
                }

                if (!detached) {
                    if (!CoreUtils.isNullOrEmpty(outputFile)) {
                        targetStream = StreamUtils.openStreamWrite(outputFile);
                    } else if (outputStream == null) {
                        targetStream = new TElMemoryStream();
                    } else {
                        if (CoreUtils.isNullOrEmpty(tempPath)) {
                            targetStream = new TElMemoryStream(null, outputStream);
                        } else {
                            targetStream = new TElTempFileStream(tempPath, outputStream);
                        }
                    }
                    error = null;
                    try {
                        // The content is copied in 64 KiB (0x10000 bytes) chunks, read at an
                        // explicit offset. A 150,000-byte content takes three reads: 65,536,
                        // 65,536 and 18,928 bytes.
                        buffer = CoreUtils.resizeBytes((byte[])null, 0x10000);
                        offset = 0L;
                        readCount = 0;
                        // The loop relies on each read returning more than zero bytes while offset
                        // is below the size; a zero-length read would never advance offset.
                        while (offset < msg.getContent().getSize()) {
                            readCount = msg.getContent().read(buffer, 0, buffer != null ? buffer.length : 0, offset);
                            targetStream.write(buffer, 0, readCount);
                            offset = offset + readCount;
                        }
                    } catch (Throwable t) {
                        error = t;
                    }
                    // With neither an output file nor an output stream, the content goes to a
                    // memory stream and is kept in hashBytes, which is then the only way to get it
                    // back.
                    if (CoreUtils.isNullOrEmpty(outputFile) && (outputStream == null) && (targetStream != null)) {
                        hashBytes = StreamUtils.readAllBytes(targetStream);
                    }

                    // The target is closed before a copy error is rethrown, so a failed copy still
                    // releases the output file or stream.
                    if (targetStream != null) {
                        targetStream.close();
                        CoreUtils.ignore(targetStream);
                    }

                    if (error != null) {
                        throw error;
                    }
                }

                error = null;
            } catch (Throwable t) {
                error = t;
            }
            CoreUtils.ignore(msg);
            if (error != null) {
                throw rethrow(error);
            }
            } finally {
                // The source and detached streams are closed whatever the outcome, including
                // cancellation.
                if (sourceStream != null) {
                    sourceStream.close();
                    CoreUtils.ignore(sourceStream);
                }
                if (detachedStream != null) {
                    detachedStream.close();
                    CoreUtils.ignore(detachedStream);
                }
            }
        } catch (XmlSecurityFault fault) {
            // an XmlSecurityFault ends the verification without an error
        } catch (Exception x) {
            throw x;
        }
    }

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    void forwardCertNeeded(String host, String caNames) {
        reportTLSCertNeeded(host, caNames);
    }

    public void setContentIsHash(boolean contentIsHash) {
        this.contentIsHash = contentIsHash;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }

    public void setValidationMoment(String validationMoment) {
        this.validationMoment = CoreUtils.parseDate(validationMoment);
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    public String getInputFile() {
        return inputFile;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public String getDataFile() {
        return dataFile;
    }

    void forwardTLSShutdown(String host) {
        reportTLSShutdown(host);
    }

    void forwardTLSShutdownAlt(String host) {
        reportTLSShutdown(host);
    }

    /**
     * Cancellation uses XmlSecurityFault, which doVerify catches and treats as an ordinary end.
     */
    protected void throwCancelled() {
        throw new XmlSecurityFault(1048582, "Cancelled by user");
    }

    @Override
    public final void tsbcAdESAfterChainValidateEventCallback(TObject sender, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean isLast, TElX509Certificate certificate, TSBCertificateValidity validity, int reason) {
        applyChainResult(signature, certificate, validity, reason);
    }

    @Override
    public final void tsbcAdESAfterSignatureValidateEventCallback(TObject sender, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean isLast, TSBCMSSignatureValidity validity) {
        applySignatureValidity(signature, validity);
        // A nonzero validity marks the run as no longer running; running is never set back to true
        // here, so after one failed signature it stays false for the rest of the run.
        if (report.version != 0) {
            running = false;
        }
    }

    @Override
    public final void tsbcAdESAfterTimestampValidateEventCallback(TObject sender, TElCMSSignature signature, TElCMSTimestamp timestamp, boolean isLast, boolean valid) {
        boolean[] ready;

        if (eventListener != null) {
            TSBCMSSignatureValidity validity;
            if (valid) {
                validity = TSBCMSSignatureValidity.csvValid;
            } else {
                validity = TSBCMSSignatureValidity.csvInvalid;
            }
            ready = CoreUtils.singletonBooleanArray(true);
            eventListener.fireTimestampValidated(mapSignatureValidity(validity), ready);
            if (!CoreUtils.unpackBoolean(ready)) {
                throwCancelled();
            }
        }
    }

    @Override
    public final void tsbcAdESBeforeChainValidateEventCallback(TObject sender, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean isLast, TElX509Certificate certificate) {
        TElCAdESSignatureProcessor processor;
        processor = (sender instanceof TElCAdESSignatureProcessor) ? ((TElCAdESSignatureProcessor)sender) : null;
        // The processor is null when the sender is some other type, in which case this call
        // throws.
        if (!SBDateUtils.isEmptyDateTime(validationMoment)) processor.setValidationMoment(validationMoment);
    }

    @Override
    public final void tsbcAdESBeforeSignatureValidateEventCallback(TObject sender, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean isLast, boolean isFirst, TElCAdESEventValidationFlags validationFlags) {
        TElCAdESSignatureProcessor processor;
        ValidationAction action;

        processor = (sender instanceof TElCAdESSignatureProcessor) ? ((TElCAdESSignatureProcessor)sender) : null;
        action = determineValidationAction(signature, signatureType, processor, isLast);
        // Validating the chain alone is allowed, which sets ValidateChain without
        // ValidateSignature.
        validationFlags.ValidateSignature = action == ValidationAction.cvoValidateSignature || action == ValidationAction.cvoValidateSignatureAndChain;
        validationFlags.ValidateChain = action == ValidationAction.cvoValidateChain || action == ValidationAction.cvoValidateSignatureAndChain;
        // A chain that is not validated is never forced to be complete.
        configureProcessor(processor, signature, validationFlags.ValidateChain);
    }

    @Override
    public final void tsbcAdESBeforeTimestampValidateEventCallback(TObject sender, TElCMSSignature signature, TElCMSTimestamp timestamp, boolean isLast, TElCAdESEventValidationFlags validationFlags) {
        boolean[] validateSignature;
        boolean[] validateChain;
        String issuerName;
        byte[] serial;
        byte[] keyIdentifier;
        TElX509Certificate certificate;

        certificate = null;

        CoreUtils.ignore(timestampCertificate);
        timestampCertificate = null;
        timestampInfo.reset();
        // The timestamp info is refilled before the listener is called, so the listener can read
        // the current timestamp's details.
        timestampInfo.loadFromInfo(timestamp.getInfo());
        timestampInfo.setTimestampType(HashAlgorithms.timestampTypeCode(timestamp.getTimestampType()));
        serial = CoreUtils.emptyBytes();
        keyIdentifier = CoreUtils.emptyBytes();
        // A timestamp without signatures reports an empty issuer and empty serial and key
        // identifier instead of failing.
        if (timestamp.getSignatureCount() > 0) {
            certificate = findCertificate(timestamp.getSignature(0).getSigner());
            if (certificate != null) {
                timestampCertificate = new CertificateWrapper();
                certificate.clone(timestampCertificate.getCertificate(), false);
            }
            issuerName = timestamp.getSignature(0).getSigner().getIssuer().saveToDNString();
            serial = timestamp.getSignature(0).getSigner().getSerialNumber();
            keyIdentifier = timestamp.getSignature(0).getSigner().getSubjectKeyIdentifier();
        } else {
            issuerName = "";
        }
        // The listener starts from the processor's current flags and can turn either check off or
        // on.
        if (eventListener != null) {
            validateSignature = CoreUtils.singletonBooleanArray(validationFlags.ValidateSignature);
            validateChain = CoreUtils.singletonBooleanArray(validationFlags.ValidateChain);
            eventListener.fireTimestampFound(timestampInfo.getTimestampType(), timestampInfo.getTimeString(), issuerName, serial, keyIdentifier, certificate != null, isLast, validateSignature, validateChain);
            validationFlags.ValidateSignature = CoreUtils.unpackBoolean(validateSignature);
            validationFlags.ValidateChain = CoreUtils.unpackBoolean(validateChain);
        }
    }

    @Override
    public final void tsbcAdESSignatureValidationResultEventCallback(TObject sender, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean isLast, boolean valid, TSBCertificateValidity chainValidity, int chainReason) {
        TSBCMSSignatureValidity validity;
        TElCAdESSignatureProcessor processor;
        boolean isLastData;
        boolean[] ready;
        TElX509Certificate certificate;

        processor = null;

        if (eventListener != null) {
            if (valid) validity = TSBCMSSignatureValidity.csvValid; else validity = TSBCMSSignatureValidity.csvInvalid;
            CoreUtils.ignore(signerCertificate);
            CoreUtils.ignore(timestampCertificate);
            signerCertificate = null;
            certificate = findCertificate(signature.getSigner());
            if (certificate != null) {
                signerCertificate = new CertificateWrapper();
                certificate.clone(signerCertificate.getCertificate(), false);
            }
            processor = (sender instanceof TElCAdESSignatureProcessor) ? ((TElCAdESSignatureProcessor)sender) : null;
            fillSignatureReport(signature, signatureType, processor, certificate);
            if (signature.getTimestampCount() > 0) {
                // Only the latest timestamp of the signature is reported.
                fillTimestampReport(signature.getTimestamp(signature.getTimestampCount() - 1));
            }
            if (signatureType == TSBCAdESSignatureType.cstMain) {
                // Archival and earliest signing times are only meaningful for the main signature;
                // both calls dereference the sender as a processor.
                report.realm = CoreUtils.dateToString(((sender instanceof TElCAdESSignatureProcessor) ? ((TElCAdESSignatureProcessor)sender) : null).getLastArchivalTime());
                report.password = CoreUtils.dateToString(((sender instanceof TElCAdESSignatureProcessor) ? ((TElCAdESSignatureProcessor)sender) : processor).getEarliestValidatedSigningTime());
            }
            // As in determineValidationAction, "last" means this class's loop position for main
            // signatures and the processor's flag otherwise.
            if (signatureType == TSBCAdESSignatureType.cstMain) isLastData = lastSignature; else isLastData = isLast;
            ready = CoreUtils.singletonBooleanArray(true);
            eventListener.fireSignatureProcessed(mapSignatureValidity(validity), HashAlgorithms.certValidityCode(chainValidity), HashAlgorithms.sameCode(chainReason), isLastData, ready);
            if (!CoreUtils.unpackBoolean(ready)) {
                throwCancelled();
            }
        }
    }

    @Override
    public final void tsbcAdESTimestampValidationResultEventCallback(TObject sender, TElCMSTimestamp timestamp, boolean isLast, boolean valid, TSBCertificateValidity chainValidity, int chainReason) {
        TSBCMSSignatureValidity validity;
        boolean[] ready;

        if (eventListener != null) {
            // Timestamps without signatures are not reported, because fillTimestampReport reads
            // signature 0.
            if (timestamp.getSignatureCount() > 0) {
                fillTimestampReport(timestamp);
                if (valid) validity = TSBCMSSignatureValidity.csvValid; else validity = TSBCMSSignatureValidity.csvInvalid;
                ready = CoreUtils.singletonBooleanArray(true);
                eventListener.fireTimestampProcessed(mapSignatureValidity(validity), HashAlgorithms.certValidityCode(chainValidity), HashAlgorithms.sameCode(chainReason), isLast, ready);
                if (!CoreUtils.unpackBoolean(ready)) {
                    throwCancelled();
                }
            }
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public InputStream getDataStream() {
        return dataStream;
    }

    public byte[] getInputBytes() {
        return inputBytes;
    }

    public byte[] getHashBytes() {
        return hashBytes;
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
