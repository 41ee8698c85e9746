/*
 * Processes distributed-signing requests on the server side. A JSON or XML request arrives in
 * inputData, optionally base64-encoded, and goes to a TElDCStandardServer. That server's X.509 and
 * CMS operation handlers sign with certificates loaded from storageUrl: a memory certificate, a
 * certificate file or a PKCS#11 token. The signed response is written to outputData. The handlers
 * call back into this object while endProcess runs, and those callbacks build shared per-request
 * state (signAlgorithm, signParams, pssParams, usePss, keySecretFound) that is reported to a
 * SignRequestListener. processRequest is the entry point: setters and settings must be applied
 * before it runs, and TLS validation callbacks record their results in tlsLog and validatedCerts.
 */
package app.signing;

import java.io.InputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCServer;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCCMSSignOperationHandler;
import obnorix.DC.TElDCServerPKCS1RequestSignatureHandler;
import obnorix.DC.TElDCServerPSKRequestSignatureHandler;
import obnorix.DC.TElDCServerRequest;
import obnorix.DC.TElDCStandardServer;
import obnorix.DC.TElDCX509SignOperationHandler;
import obnorix.DC.TSBDCBeforeSignRequestEvent;
import obnorix.DC.TSBDCCMSPreparedEvent;
import obnorix.DC.TSBDCCMSTSPClientNeededEvent;
import obnorix.DC.TSBDCCMSTSPClientNeededEventParams;
import obnorix.DC.TSBDCCertificatesFoundEvent;
import obnorix.DC.TSBDCRemoteSignEvent;
import obnorix.DC.TSBDCServerCertificateValidateEvent;
import obnorix.DC.TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent;
import obnorix.DC.TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent;
import obnorix.DC.TSBDCServerParametersReceivedEvent;
import obnorix.DC.TSBDCSignRequestCompleteEvent;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TElHTTPTSPClient;
import obnorix.PKI.SBPKCS11Base;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElPKCS11CertStorage;
import obnorix.PKI.TElPKCS11CryptoProvider;
import obnorix.PKI.TElPKCS11SessionInfo;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBSigPolicyQualifierType;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLClient.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSLClient.TSBSSLCertValidatorPreparedEvent;

/**
 * The constructor registers this object as the target of every event it implements, so each
 * callback method runs synchronously inside the library call that raised it. Most of them fire
 * during the beginProcess and endProcess calls made by processRequest.
 */
public class SignServiceClient extends BaseSigner
        implements TSBCertificateValidateEvent.Callback, TSBTimestampNeededEvent.Callback,
        TSBDCBeforeSignRequestEvent.Callback, TSBDCCMSPreparedEvent.Callback,
        TSBDCCMSTSPClientNeededEvent.Callback, TSBDCCertificatesFoundEvent.Callback,
        TSBDCRemoteSignEvent.Callback, TSBDCServerCertificateValidateEvent.Callback,
        TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent.Callback,
        TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent.Callback,
        TSBDCServerParametersReceivedEvent.Callback, TSBDCSignRequestCompleteEvent.Callback,
        TSBSSLCertValidatorFinishedEvent.Callback, TSBSSLCertValidatorPreparedEvent.Callback {
    /**
     * Set only when the constructor's eventGroup implements SignRequestListener. Every notify
     * method is a no-op while it is null, and so are the listener branches of the callbacks.
     */
    private SignRequestListener eventListener;
    /**
     * Format code from detectCertFileFormat for the last file loaded by loadCertFile. It is
     * assigned only after that load succeeds.
     */
    protected int certFormat;
    /**
     * Created by loadTokenStorage and handed to the PKCS#11 storage. releaseResources drops it
     * after each request.
     */
    protected TElPKCS11CryptoProvider pkcs11Provider;
    protected TElDCStandardServer standardServer;
    protected TElDCServerPKCS1RequestSignatureHandler pkcs1SignatureHandler;
    protected TElDCServerPSKRequestSignatureHandler pskSignatureHandler;
    protected TElDCX509SignOperationHandler x509SignOperationHandler;
    protected TElDCCMSSignOperationHandler cmsSignOperationHandler;
    /**
     * Owned list that setCertList copies into. It is never replaced, so references to it stay
     * valid.
     */
    protected CertificateWrapperList certList;
    /**
     * Either the same object as certList or null, so getCertList returns null after
     * setCertList(null). loadCertificate adds its certificates to the memory storage.
     */
    protected CertificateWrapperList activeCertList;
    /**
     * Its getFlags value steers processing. 1 disables signRemote. 2 switches both handlers to
     * remote signing. 3 and 4 wrap the hash in a sign request. 4 also encodes the response as
     * JSON. 0 and 1 make a missing certificate fatal in the fallback path.
     */
    protected FileEntry processingMode;
    protected TElHTTPSClient httpClient;
    protected TElHTTPTSPClient httpTspClient;
    protected TElFileTSPClient fileTspClient;
    protected AuthSettings pkiCache;
    protected ConnectionOptions validationContext;
    protected SslSettings validationParams;
    /**
     * Shares validationContext, pkiCache and validationParams with createTspClient. Changes made
     * through the getters therefore affect both TLS validation and HTTP timestamping.
     */
    protected CertificateValidationBridge sslValidator;
    /**
     * Owned storage behind sslClientCerts; setRequestCertList copies into it.
     */
    protected CertificateWrapperList requestCerts;
    /**
     * Either requestCerts or null. When non-null, the TLS callbacks load it into sslCertStorage as
     * the client certificates; when null they clear that storage.
     */
    protected CertificateWrapperList sslClientCerts;
    /**
     * Collects every certificate chain seen during TLS validation, whether or not it was accepted.
     */
    protected CertificateWrapperList validatedCerts;
    protected TElMemoryCertStorage sslCertStorage;
    /**
     * Stores the last TLS outcome (whether client auth was requested, the validator log, result
     * codes). readSetting exposes it through the TLS* keys.
     */
    protected ChannelInfo tlsLog;
    protected String inputData;
    protected String outputData;
    protected int inputEncoding;
    /**
     * The value 2 makes readOutput base64-encode the response. Any other value stores it as plain
     * text.
     */
    protected int outputEncoding;
    /**
     * These four flags start true and can be turned off by the server's parameters. initStorage
     * honours the system, file and pkcs11 ones when choosing a scheme.
     */
    protected boolean allowOSStorage;
    protected boolean allowWindowsStorage;
    protected boolean allowTokenStorage;
    protected boolean allowFileStorage;
    protected String storageType;
    protected String storageUrl;
    /**
     * DataURL, GoURL, SessionID, Token and PKCS11Libraries are filled from request parameters in
     * tsbdcServerParametersReceivedEventCallback. readSetting returns them.
     */
    protected String dataUrl;
    protected String goUrl;
    protected String sessionId;
    protected String tokenName;
    protected String pkcs11Libraries;
    protected String clientId;

    /**
     * Cleared at the start of each processRequest. The PSK handler fills it with the found secret,
     * and notifyKeySecretNeeded fills it with the hint. When non-empty it replaces certKeyId as
     * the title in the sign-request notifications.
     */
    protected String keySecretFound;
    /**
     * Holds its own clone made by setMemoryCertData. When it has a certificate, initStorage uses
     * it instead of storageUrl.
     */
    protected CertificateWrapper memoryCertData;
    /**
     * When non-empty, resolveParam returns it as the password without consulting the listener.
     */
    protected String cachedSignature;
    /**
     * Applied to the first CMS signature in tsbdccmsPreparedEventCallback, and only when policyId
     * is non-empty.
     */
    protected String policyId;
    protected String policyHashAlgorithm;
    protected String policyHash;
    protected String policyUri;
    /**
     * These are the live search criteria that applySearchCriteria pushes to both handlers.
     * processRequest resets them for each request and then copies in the request* values. They can
     * also be filled from a PKCS#11 URL query or from onSignedNames.
     */
    protected String certCommonName;
    protected String certKeyId;
    protected String certKeyUsage;
    protected String certFingerprint;
    protected String storeType;
    /**
     * Fixed filters that override the criteria for every request. If any of them is set,
     * hasRequestFilters is true, and a missing signing certificate becomes fatal instead of
     * falling back to onSignedNames.
     */
    protected String requestCommonName;
    protected String requestKeyId;
    protected String requestKeyUsage;
    protected String requestFingerprint;
    protected String requestStoreType;
    protected String schemeParams;
    protected TElCustomCertStorage certStorage;
    /**
     * When non-null, initStorage does nothing, and applyCertStorage and hasSigningCert use this
     * storage instead of certStorage.
     */
    protected TElCustomCertStorage overrideCertStorage;
    protected boolean requireDefinedSignCert;
    /**
     * Holds the request between beginProcess and endProcess. It is nulled in processRequest's
     * finally block.
     */
    protected TElDCServerRequest serverRequest;
    /**
     * True when flag 2 is set or during the external-signing retry. In that mode
     * tsbdcCertificatesFoundEventCallback may take pssParams from the certificate.
     */
    protected boolean remoteSigning;
    /**
     * The next five fields are reset at the start of each request and rebuilt by
     * tsbdcBeforeSignRequestEventCallback. signParams and pssParams are always reported
     * concatenated.
     */
    protected String signAlgorithm;
    protected String signParams;
    protected String pssParams;
    protected boolean usePss;
    protected boolean fixedPssParams;
    protected String fingerprintAlgorithm;
    protected String tspUrl;
    protected String tspHashAlgorithm;
    protected String tspReqPolicy;
    protected String customParams;
    /**
     * Bit mask. 0x01 drops the request-signature requirement. 0x02 and 0x04 skip parameter
     * handling for X.509 and CMS. 0x08 forces tspUrl. 0x10 and 0x20 ignore the request's signing
     * time and PKCS7 settings. 0x40 always timestamps CMS signatures.
     */
    protected int signFlags;

    /**
     * The PKCS1 and PSK handlers verify the signatures on incoming requests. The X.509 and CMS
     * operation handlers perform the signing. Both operation handlers share the before-sign,
     * complete, remote-sign and certificates-found callbacks, but only CMS gets the CMS-prepared
     * and TSP-client callbacks.
     */
    public SignServiceClient(Object eventGroup, Object listener) {
        super(eventGroup, listener);
        // Runs after the superclass constructor so that eventListener is set only from this
        // constructor's own arguments.
        captureListener(eventGroup, listener);
        certStorage = null;
        overrideCertStorage = null;
        standardServer = new TElDCStandardServer();
        // This is only a starting value; processRequest resets it from signFlags bit 0x01 on every
        // call.
        standardServer.getSecurityParameters().setRequireSignature(true);
        standardServer.setOnParametersReceived(new TSBDCServerParametersReceivedEvent(this));
        pkcs1SignatureHandler = new TElDCServerPKCS1RequestSignatureHandler();
        pkcs1SignatureHandler.setOnCertificateValidate(new
                TSBDCServerCertificateValidateEvent(this));
        standardServer.addRequestSignatureHandler(pkcs1SignatureHandler);
        pskSignatureHandler = new TElDCServerPSKRequestSignatureHandler();
        pskSignatureHandler.setOnKeySecretNeeded(new
                TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent(this));
        pskSignatureHandler.setOnKeySecretFound(new
                TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent(this));
        standardServer.addRequestSignatureHandler(pskSignatureHandler);
        x509SignOperationHandler = new TElDCX509SignOperationHandler();
        standardServer.addOperationHandler(x509SignOperationHandler);
        cmsSignOperationHandler = new TElDCCMSSignOperationHandler();
        standardServer.addOperationHandler(cmsSignOperationHandler);
        certList = new CertificateWrapperList();
        // Starts as an alias of certList, so setCertList's identity checks treat the owned list as
        // already active.
        activeCertList = certList;
        processingMode = new FileEntry();
        cmsSignOperationHandler.setOnBeforeSignRequest(new
                TSBDCBeforeSignRequestEvent(this));
        cmsSignOperationHandler.setOnSignRequestComplete(new
                TSBDCSignRequestCompleteEvent(this));
        cmsSignOperationHandler.setOnRemoteSign(new TSBDCRemoteSignEvent(this));
        cmsSignOperationHandler.setOnCertificatesFound(new
                TSBDCCertificatesFoundEvent(this));
        cmsSignOperationHandler.setOnCMSPrepared(new TSBDCCMSPreparedEvent(this));
        cmsSignOperationHandler.setOnTSPClientNeeded(new
                TSBDCCMSTSPClientNeededEvent(this));
        x509SignOperationHandler.setOnBeforeSignRequest(new
                TSBDCBeforeSignRequestEvent(this));
        x509SignOperationHandler.setOnSignRequestComplete(new
                TSBDCSignRequestCompleteEvent(this));
        x509SignOperationHandler.setOnRemoteSign(new TSBDCRemoteSignEvent(this));
        x509SignOperationHandler.setOnCertificatesFound(new
                TSBDCCertificatesFoundEvent(this));
        httpClient = new TElHTTPSClient();
        httpClient.setAutoValidateCertificates(true);
        applyCookieManager(httpClient);
        httpTspClient = new TElHTTPTSPClient();
        httpTspClient.setHTTPClient(httpClient);
        // The file TSP client gets its timestamps from tsbTimestampNeededEventCallback, which
        // forwards the hex request to the listener.
        fileTspClient = new TElFileTSPClient(null);
        fileTspClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
        pkiCache = new AuthSettings();
        validationContext = new ConnectionOptions();
        validationParams = new SslSettings();
        sslValidator = new CertificateValidationBridge(validationContext, pkiCache,
                validationParams, null);
        // Both names point at one list at first; setRequestCertList later decides whether
        // sslClientCerts stays on it or becomes null.
        sslClientCerts = requestCerts = new CertificateWrapperList();
        validatedCerts = new CertificateWrapperList();
        sslCertStorage = new TElMemoryCertStorage(null);
        tlsLog = new ChannelInfo();
        inputData = SBStrUtils.EmptyString;
        outputData = SBStrUtils.EmptyString;
        inputEncoding = 0;
        outputEncoding = 0;
        allowOSStorage = true;
        allowWindowsStorage = true;
        allowTokenStorage = true;
        allowFileStorage = true;
        storageType = SBStrUtils.EmptyString;
        storageUrl = SBStrUtils.EmptyString;
        dataUrl = SBStrUtils.EmptyString;
        goUrl = SBStrUtils.EmptyString;
        sessionId = SBStrUtils.EmptyString;
        tokenName = SBStrUtils.EmptyString;
        pkcs11Libraries = SBStrUtils.EmptyString;
        memoryCertData = null;
        cachedSignature = SBStrUtils.EmptyString;
        policyId = "";
        policyHashAlgorithm = "";
        policyHash = "";
        policyUri = "";
        certCommonName = SBStrUtils.EmptyString;
        certKeyId = SBStrUtils.EmptyString;
        certKeyUsage = SBStrUtils.EmptyString;
        certFingerprint = SBStrUtils.EmptyString;
        storeType = SBStrUtils.EmptyString;
        requestCommonName = SBStrUtils.EmptyString;
        requestKeyId = SBStrUtils.EmptyString;
        requestKeyUsage = SBStrUtils.EmptyString;
        requestFingerprint = SBStrUtils.EmptyString;
        requestStoreType = SBStrUtils.EmptyString;
        schemeParams = SBStrUtils.EmptyString;
        requireDefinedSignCert = false;
        serverRequest = null;
        remoteSigning = false;
        signAlgorithm = "";
        signParams = "";
        pssParams = "";
        usePss = false;
        fixedPssParams = false;
        tspHashAlgorithm = "";
        tspReqPolicy = "";
        customParams = "";
        signFlags = 0;
    }

    /**
     * True when any of the five request* filters is non-empty. For example, requestKeyId "A1"
     * alone with the others empty gives true.
     */
    boolean hasRequestFilters() {
        return !SBStrUtils.stringIsEmpty(requestCommonName) || !SBStrUtils.stringIsEmpty(requestKeyUsage) ||
                !SBStrUtils.stringIsEmpty(requestKeyId) || !SBStrUtils.stringIsEmpty(requestFingerprint) ||
                !SBStrUtils.stringIsEmpty(requestStoreType);
    }
    protected void initStorage() {
        if (overrideCertStorage != null)
            return;
        String st;

        // A memory certificate takes precedence over storageUrl; storageType becomes "memory"
        // without the URL being parsed.
        if ((memoryCertData != null) && (memoryCertData.getCertificate() != null)) {
            storageType = "memory" ;
            loadCertificate(memoryCertData.getCertificate());
            return;
        }
        int cp = SBStrUtils.stringIndexOf(storageUrl, "://") ;
        String p;
        if (cp >= 1) {
            st = SBStrUtils.stringSubstring(storageUrl, 1, cp - 1) ;
            p = SBStrUtils.stringSubstring(storageUrl, cp + 3) ;
        } else {
            // Without "://" the whole URL is the path. An empty URL means "unspecified"; anything
            // else is treated as a file path.
            p = storageUrl ;
            st = ((p != null ? p.length() : 0) ) == 0 ? "unspecified" : "file" ;
        }
        // With no storage given, certStorage and storageType stay as they are, and signing relies
        // on whatever storage was set earlier.
        if (SBStrUtils.stringCompareIgnoreCase(st, "unspecified") == 0)
            return;
        // Each scheme is honoured only while its allow flag is true. A disallowed scheme reaches
        // the same error as an unknown one. "system" goes to the onFileStorage hook, which does
        // nothing here.
        if ((SBStrUtils.stringCompareIgnoreCase(st, "system") == 0) && allowOSStorage) {
            onFileStorage(p);
        } else if ((SBStrUtils.stringCompareIgnoreCase(st, "file") == 0) && allowFileStorage) {
            loadCertFile(p);
        } else if ((SBStrUtils.stringCompareIgnoreCase(st, "pkcs11") == 0) && allowTokenStorage) {
            loadTokenStorage(p);
        } else
            CoreUtils.throwIntError(17825795, "Unsupported storage location");
        // Reached only when the loader did not throw, so storageType names a storage that actually
        // loaded.
        storageType = st ;
    }

    public void setInputEncoding(int value) {
        inputEncoding = value;
    }

    /**
     * Forwards the completed-signature details to the listener. The search argument carries the
     * empty string passed by tsbdcSignRequestCompleteEventCallback.
     */
    protected void notifySignRequestCompleted(int operation, String hashAlgorithm, byte[] hash,
                                            String title, String scheme, String search, byte[] signature) {
        if (eventListener != null)
            eventListener.fireSignRequestCompleted(operation, hashAlgorithm, hash, title, scheme,
                    search, signature);
    }

    /**
     * The proceed array is one element that the listener can set to cancel the sign request; the
     * callback reads it back.
     */
    protected void notifySignRequest(int operation, String hashAlgorithm, byte[] hash,
                                            String title, String scheme, String search, boolean[] proceed) {
        if (eventListener != null)
            eventListener.fireSignRequest(operation, hashAlgorithm, hash, title, scheme,
                    search, proceed);
    }

    /**
     * The ticket is not forwarded, and an empty string fills the listener's fourth argument.
     * signRemote passes the combined parameters as title and the request text as message.
     */
    protected void notifyExternalSign(long ticket, String hashAlgorithm, String scheme, String title,
                                             String message, String[] signature) {
        if (eventListener != null)
            eventListener.fireExternalSign(hashAlgorithm, scheme, title, "", message, signature);
    }

    /**
     * Stores a clone of value's certificate in a new wrapper rather than value itself, so value's
     * certificate must be non-null. Passing null clears the field.
     */
    public void setMemoryCertData(CertificateWrapper value) {
        CoreUtils.ignore(memoryCertData);
        memoryCertData = null;
        if (value != null) {
            memoryCertData = new CertificateWrapper();
            value.getCertificate().clone(memoryCertData.getCertificate(), true);
        }
    }

    /**
     * Copies value's contents into the owned certList instead of keeping value. Passing certList
     * itself, or the current activeCertList, changes nothing. Passing null empties certList and
     * makes activeCertList null.
     */
    public void setCertList(CertificateWrapperList value) {
        if ((value != activeCertList) && (value != certList)) {
            if (value != null)
                certList.copyFrom(value);
            else
                certList.clear();
            activeCertList = (value != null) ? certList : null;
        }
    }

    /**
     * Only the eventGroup argument is checked; listener is ignored here.
     */
    protected void captureListener(Object eventGroup, Object listener) {
        if ((eventGroup instanceof SignRequestListener))
            eventListener = (SignRequestListener)eventGroup;
    }

    /**
     * Builds a memory storage from a file according to detectCertFileFormat: 1 is a single
     * certificate, 2 is PEM, 3 is PFX and 4 is PKCS#7. PEM and PFX ask resolveParam for a
     * password. On any failure certStorage is reset to null before the error propagates.
     */
    protected void loadCertFile(String url) {
        int err = 0;

        try {
            certStorage = new TElMemoryCertStorage(null);
            try {
                int fmt = TElX509Certificate.detectCertFileFormat(url);
                // Shifting by one maps formats 1 to 4 onto cases 0 to 3. Any other format reaches
                // the default branch and ends in the unsupported-format error.
                switch (fmt - 1) {
                    case 0: {
                        TElX509Certificate cert = new TElX509Certificate(null);
                        try {
                            err = cert.loadFromFileAuto(url, "");
                            if (err == 0)
                                certStorage.add(cert, false);
                            else
                                CoreUtils.throwIntError(17825796, "Unsupported certificate storage format");
                        } finally {
                            CoreUtils.ignore(cert);
                        }
                        break;
                    }
                    case 1: {
                        // The prompt and the file URL go to resolveParam. A cancelled prompt
                        // yields an empty password, and the load then usually fails with a nonzero
                        // code.
                        String pwd = resolveParam("Read password for PEM file", url);
                        InputStream inputStream = CoreUtils.openInput(url);
                        try {
                            err = certStorage.loadFromStreamPEM(inputStream, pwd, 0);
                        } finally {
                            // Closing in finally releases the file even when parsing throws.
                            inputStream.close();
                            CoreUtils.ignore(inputStream);
                        }
                        break;
                    }
                    case 2: {
                        String pwd = resolveParam("Read password for PFX file", url);
                        InputStream inputStream = CoreUtils.openInput(url);
                        try {
                            err = certStorage.loadFromStreamPFX(inputStream, pwd, 0);
                        } finally {
                            inputStream.close();
                            CoreUtils.ignore(inputStream);
                        }
                        break;
                    }
                    case 3: {
                        InputStream inputStream = CoreUtils.openInput(url);
                        try {
                            err = certStorage.loadFromStreamPKCS7(inputStream, 0);
                        } finally {
                            inputStream.close();
                            CoreUtils.ignore(inputStream);
                        }
                        break;
                    }
                    default: 
                        if (fmt == 1) {
                            TElX509Certificate cert = new TElX509Certificate(null);
                            try {
                                err = cert.loadFromFileAuto(url, "");
                                if (err == 0)
                                    certStorage.add(cert, false);
                                else
                                    CoreUtils.throwIntError(17825796, "Unsupported certificate storage format");
                            } finally {
                                CoreUtils.ignore(cert);
                            }
                        } else if ((fmt == 2)) {
                            String pwd = resolveParam("Read password for PEM file", url);
                            InputStream inputStream = CoreUtils.openInput(url);
                            try {
                                err = certStorage.loadFromStreamPEM(inputStream, pwd, 0);
                            } finally {
                                inputStream.close();
                                CoreUtils.ignore(inputStream);
                            }
                        } else if ((fmt == 3)) {
                            String pwd = resolveParam("Read password for PFX file", url);
                            InputStream inputStream = CoreUtils.openInput(url);
                            try {
                                err = certStorage.loadFromStreamPFX(inputStream, pwd, 0);
                            } finally {
                                inputStream.close();
                                CoreUtils.ignore(inputStream);
                            }
                        } else if ((fmt == 4)) {
                            InputStream inputStream = CoreUtils.openInput(url);
                            try {
                                err = certStorage.loadFromStreamPKCS7(inputStream, 0);
                            } finally {
                                inputStream.close();
                                CoreUtils.ignore(inputStream);
                            }
                        } else
                            CoreUtils.throwIntError(17825796, "Unsupported certificate storage format");
                }
                // A nonzero result from any loader becomes an error carrying that loader's code,
                // so the caller sees the library's own reason.
                if (err != 0)
                    CoreUtils.throwIntError(err, "Failed to load the certificate storage");
                // Recorded only after a successful load, so certFormat and storeType never
                // describe a storage that failed.
                certFormat = fmt;
                storeType = "file";
            } catch (XmlSecurityException ex) {
                CoreUtils.ignore(certStorage);
                certStorage = null;
                throw ex;
            } catch (Exception e) {
                CoreUtils.ignore(certStorage);
                certStorage = null;
                StreamUtils.throwWithMessage(e, "Failed to load the certificate storage");
            }
        } catch (Throwable thrown) {
            // rethrow lets checked throwables escape without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Splits connString with parseURL and keeps five parts: user as username, password, host, path
     * as domain and query as alias. Protocol, port and anchor are discarded. loadTokenStorage
     * treats domain as the library path and alias as the option string.
     */
    protected void parseStorageUrl(String connString, HostCredentials parsedUrl) {
        short[] port = CoreUtils.singletonShortArray(0);
        String[] protocol = CoreUtils.singletonStringArray("");
        String[] user = CoreUtils.singletonStringArray("");
        String[] password = CoreUtils.singletonStringArray("");
        String[] host = CoreUtils.singletonStringArray("");
        String[] path = CoreUtils.singletonStringArray("");
        String[] anchor = CoreUtils.singletonStringArray("");
        String[] query = CoreUtils.singletonStringArray("");
        SBStrUtils.parseURL(connString, true, protocol, user, password, host,
                port, path, anchor, query);
        parsedUrl.username = CoreUtils.unpackString(user);
        parsedUrl.password = CoreUtils.unpackString(password);
        parsedUrl.host = CoreUtils.unpackString(host);
        parsedUrl.domain = CoreUtils.unpackString(path);
        parsedUrl.alias = CoreUtils.unpackString(query);
    }

    /**
     * Keys are matched case-insensitively, and unknown keys go to the base class.
     * RequireDefinedSignCert parses as a boolean with false as the default; the others are stored
     * as text.
     */
    @Override
    protected void applySetting(String key, String value)  {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "RequireDefinedSignCert"))
            requireDefinedSignCert = Settings.Instance.parseBoolean(value, false);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "SchemeParams"))
            schemeParams = Settings.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "FingerprintAlgorithm"))
            fingerprintAlgorithm = Settings.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspHashAlgorithm"))
            tspHashAlgorithm = Settings.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspReqPolicy"))
            tspReqPolicy = Settings.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyID"))
            policyId = Settings.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyHash"))
            policyHash = Settings.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyHashAlgorithm"))
            policyHashAlgorithm = Settings.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyURI"))
            policyUri = Settings.Instance.asText(value);
        else
            super.applySetting(key, value);
    }

    /**
     * Hook for the external-signing fallback and empty here. rstResult stays empty, so
     * processRequest goes on to retry in remote signing mode.
     */
    protected void onDcSignRequest(String title, String hashAlgorithm, String hash, String cert, String[] rstResult) {
    }

    /**
     * Hook that resolveParam calls to obtain a password. Empty here, so the result is an empty
     * password that is not cancelled.
     */
    protected void onSignRequestFallback(String title, String scheme, String[] result, boolean[] handled) {

    }

    /**
     * The scheme hint is stored in keySecretFound before the listener is asked. Later
     * notifications therefore show the hint as the title even if the listener supplies no secret.
     */
    protected void notifyKeySecretNeeded(String scheme, String[] secret) {
        keySecretFound = scheme;
        if (eventListener != null){
            eventListener.fireKeySecretNeeded(scheme, secret);
        }
    }

    /**
     * Reads the whole stream from position 0 and decodes it as UTF-8. The text is stored in
     * outputData, base64-encoded when outputEncoding is 2 and unchanged otherwise.
     */
    protected void readOutput(TElStream stream) {
        stream.setPosition(0);
        byte[] memStream = CoreUtils.resizeBytes((byte[])null, (int)stream.getLength());
        stream.read(memStream, 0, memStream != null ? memStream.length : 0);
        String result = SBStrUtils.utf8ToStr(memStream);
        AsyncStateDocs.normalizeAsyncStateDocument(result, processingMode.getFlags() == 4);
        outputData = (outputEncoding == 2) ? SBEncoding.base64EncodeString(result, false) :
                result;
    }

    /**
     * Creates a memory storage holding cert. Every non-null certificate from activeCertList is
     * added after it, so the storage can also carry chain certificates. On failure certStorage
     * goes back to null.
     */
    protected void loadCertificate(TElX509Certificate cert) {
        try {
            certStorage = new TElMemoryCertStorage(null);
            try {
                certStorage.add(cert, true);
                storeType = "memory";
            } catch (XmlSecurityException ex) {
                CoreUtils.ignore(certStorage);
                certStorage = null;
                throw ex;
            } catch (Exception e) {
                CoreUtils.ignore(certStorage);
                certStorage = null;
                StreamUtils.throwWithMessage(e, "Failed to load the certificate storage");
            }
            if (activeCertList != null) {
                int length = activeCertList.count();
                // The length check skips the loop for an empty list; the loop ends when i reaches
                // length.
                if ((length - 1) >= 0)
                    for (int i = 0; true; ) {
                        if (activeCertList.getCertificateAt(i).getCertificate() != null)
                            certStorage.add(activeCertList.getCertificateAt(i).getCertificate(), true);
                        if ((++i) == length) {
                            break;
                        }
                    }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Hook that supplies new search criteria for the retry in processRequest. Empty here, so every
     * criterion, storeType included, becomes an empty string.
     */
    protected void onSignedNames(String[] commonName, String[] keyId, String[] keyUsage,
                                 String[] fingerprint, String[] cert) {
    }

    /**
     * Produces the raw signature bytes for remote signing. It returns empty bytes when there is no
     * listener, when flag 1 is set, or when any step throws. For flags 3 and 4 the hex hash is
     * wrapped by createSignRequest and the signature is extracted from the listener's reply;
     * otherwise the listener receives and returns bare hex.
     */
    protected byte[] signRemote(long hContext, byte[] hash) {
        byte[] rc;

        if ((eventListener != null) && (processingMode.getFlags() != 1)) try
        {
            String req ;
            if ((processingMode.getFlags() == 3) ||
                    (processingMode.getFlags() == 4)) {
                String dpt = signParams;
                String addSignParams = pssParams;
                // Joins signParams and pssParams while tolerating a null on either side. For
                // example, "InputIsHash=1;Scheme=PSS" and ";SaltSize=32" give
                // "InputIsHash=1;Scheme=PSS;SaltSize=32".
                if (dpt == null) {
                    dpt = addSignParams;
                } else if (addSignParams != null) {
                    dpt = dpt.concat(addSignParams);
                }
                req = HashAlgorithms.createSignRequest (processingMode, "",
                                signAlgorithm, dpt,
                                CoreUtils.bytesToHex(hash, 0, hash != null ? hash.length : 0));
            } else {
                req = CoreUtils.bytesToHex(hash, 0, hash != null ? hash.length : 0);
            }

            // The listener writes the hex signature into this one-element array.
            String[] sig = CoreUtils.singletonStringArray("");
            String addSignParams = signAlgorithm;
            String newParam = signParams;
            String extraParams = pssParams;
            if (newParam == null) {
                newParam = extraParams;
            } else if (extraParams != null) {
                newParam = newParam.concat(extraParams);
            }
            notifyExternalSign(hContext, "", addSignParams, newParam, req, sig);
            // For flags 3 and 4 the reply is a wrapped document, so the signature is extracted
            // from it before hex decoding. Other modes decode the reply directly.
            rc = CoreUtils.hexToBytes(((processingMode.getFlags() == 3) || (processingMode.getFlags() == 4)) ? HashAlgorithms.extractSignature(processingMode, CoreUtils.unpackString(sig)) : CoreUtils.unpackString(sig));
        } catch (Throwable e) {
            rc = CoreUtils.emptyBytes();
        }


        else
            rc = CoreUtils.emptyBytes();
        return rc;
    }

    /**
     * Case-insensitive lookup. DataURL, GoURL, SessionID, TokenName and TokensLibraries reflect
     * the last request's parameters, and the TLS* keys read tlsLog. Unknown keys go to the base
     * class.
     */
    @Override
    protected String readSetting(String key) {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "DataURL"))
            return Settings.Instance.asIs(dataUrl);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "GoURL"))
            return Settings.Instance.asIs(goUrl);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "SessionID"))
            return Settings.Instance.asIs(sessionId);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TokenName"))
            return Settings.Instance.asIs(tokenName);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TokensLibraries"))
            return Settings.Instance.asIs(pkcs11Libraries);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "RequireDefinedSignCert"))
            return Settings.Instance.formatBoolean(requireDefinedSignCert);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "SchemeParams"))
            return Settings.Instance.asIs(schemeParams);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "FingerprintAlgorithm"))
            return Settings.Instance.asIs(fingerprintAlgorithm);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspHashAlgorithm"))
            return Settings.Instance.asIs(tspHashAlgorithm);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspReqPolicy"))
            return Settings.Instance.asIs(tspReqPolicy);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyID"))
            return Settings.Instance.asIs(policyId);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyHash"))
            return Settings.Instance.asIs(policyHash);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyHashAlgorithm"))
            return Settings.Instance.asIs(policyHashAlgorithm);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyURI"))
            return Settings.Instance.asIs(policyUri);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSClientAuthRequested"))
            return Settings.Instance.formatBoolean(tlsLog.getClientAuthRequested());
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSValidationLog"))
            return Settings.Instance.asIs(tlsLog.getValidationLog());
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSChainValidationResult"))
            return Settings.Instance.formatInt(tlsLog.getChainValidationResult());
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSChainValidationDetails"))
            return Settings.Instance.formatInt(tlsLog.getChainValidationDetails());
        else
            return super.readSetting(key);
    }

    /**
     * Picks a password in a fixed order: cachedSignature when non-empty, then the
     * onSignRequestFallback hook (only while a listener is set), otherwise an empty string. A
     * cancel from the hook turns any password into "".
     */
    protected String resolveParam(String prompt, String target) {
        boolean canceled;
        String password;

        canceled = false;
        if ((cachedSignature != null ? cachedSignature.length() : 0)  > 0)
            password = cachedSignature;
        else if (eventListener != null) {
            String[] chain = CoreUtils.singletonStringArray("");
            boolean[] cancel = CoreUtils.singletonBooleanArray(false);
            onSignRequestFallback(prompt, target, chain, cancel);
            password = CoreUtils.unpackString(chain);
            canceled = CoreUtils.unpackBoolean(cancel);
        } else
            password = "";
        return !canceled ? password : "";
    }

    /**
     * Ends both objects' use, nulls the fields even if that step throws, and then rethrows the
     * first throwable. Because processRequest calls it in finally, storages never outlive a
     * request, and initStorage reloads them each time.
     */
    protected void releaseResources() {
        try
        {
            Throwable exceptionObject = null;
            try
            {
                if (certStorage != null)
                    CoreUtils.ignore(certStorage);
                if (pkcs11Provider != null)
                    CoreUtils.ignore(pkcs11Provider);
            } catch (Throwable exc) {
                exceptionObject = exc;
            }

            certStorage = null;
            pkcs11Provider = null;
            if (exceptionObject != null) {
                throw exceptionObject;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void setOutputEncoding(int value) {
        outputEncoding = value;
    }

    /**
     * Same pattern as setCertList, but checked only against sslClientCerts. The contents are
     * copied into requestCerts, and null makes sslClientCerts null so that the TLS callbacks clear
     * the client certificate storage.
     */
    public void setRequestCertList(CertificateWrapperList value) {
        if (value != sslClientCerts) {
            if (value != null)
                requestCerts.copyFrom(value);
            else
                requestCerts.clear();
            sslClientCerts = (value != null) ? requestCerts : null;
        }
    }

    /**
     * Both operation handlers always get the same storage, with the override taking precedence.
     * Call this after initStorage and again after the storage changes.
     */
    protected void applyCertStorage() {
        if (overrideCertStorage != null) {
            x509SignOperationHandler.setCertStorage(overrideCertStorage);
            cmsSignOperationHandler.setCertStorage(overrideCertStorage);
        }
        else
        {
            x509SignOperationHandler.setCertStorage(certStorage);
            cmsSignOperationHandler.setCertStorage(certStorage);
        }
    }

    public void setSignFlags(int value) {
        signFlags = value;
    }

    protected void notifyParameterReceived(String key, String value) {
        if (eventListener != null)
            eventListener.fireParameterReceived(key, value);
    }

    /**
     * Copies the four cert* criteria and requireDefinedSignCert into both handlers. processRequest
     * calls it again after onSignedNames, because the handlers keep their own copies.
     */
    protected void applySearchCriteria() {
        x509SignOperationHandler.getCertSearchCriteria().setCommonName(certCommonName);
        x509SignOperationHandler.getCertSearchCriteria().setKeyID(certKeyId);
        x509SignOperationHandler.getCertSearchCriteria().setKeyUsage(certKeyUsage);
        x509SignOperationHandler.getCertSearchCriteria().setFingerprint(certFingerprint);
        x509SignOperationHandler.setRequireDefinedSignCert(requireDefinedSignCert);
        cmsSignOperationHandler.getCertSearchCriteria().setCommonName(certCommonName);
        cmsSignOperationHandler.getCertSearchCriteria().setKeyID(certKeyId);
        cmsSignOperationHandler.getCertSearchCriteria().setKeyUsage(certKeyUsage);
        cmsSignOperationHandler.getCertSearchCriteria().setFingerprint(certFingerprint);
        cmsSignOperationHandler.setRequireDefinedSignCert(requireDefinedSignCert);
    }

    /**
     * Hook for the "system" storage scheme and empty here, so certStorage keeps its previous
     * value.
     */
    protected void onFileStorage(String url) {
    }

    /**
     * Opens a PKCS#11 token as certStorage. The URL's user part picks the login type, its query
     * picks the slot and options and can set search criteria, its path names the library, and its
     * password is the PIN. Any failure leaves certStorage null.
     */
    protected void loadTokenStorage(String url)  {
        Long flags;
        boolean readOnly;

        try {
            String connString = "pkcs11://";
            if (url != null ) {
                connString = "pkcs11://".concat(url);
            }

            HostCredentials credentials = new HostCredentials();
            parseStorageUrl(connString, credentials);
            flags = 1L;
            // An empty user and "user" give login type 1, "so" and "admin" give 0, and any other
            // name throws. A null username matches no branch and also throws.
            if (((credentials.username == null ? "" == null : credentials.username.equals("")))) {
                flags = 1L;
            } else if (((credentials.username == null ? "user" == null : credentials.username.equals("user")))) {
                flags = 1L;
            } else if (((credentials.username == null ? "so" == null : credentials.username.equals("so")))) {
                flags = 0L;
            } else if (((credentials.username == null ? "admin" == null : credentials.username.equals("admin")))) {
                flags = 0L;
            } else
                CoreUtils.throwIntError(17825798, (credentials.username != null) ? "Unsupported user: ".concat(credentials.username) : "Unsupported user: ");
            String queryParams = credentials.alias;
            // The leading "?" is removed before the query is split on "&".
            if (SBStrUtils.stringStartsWith(queryParams, "?"))
                queryParams = SBStrUtils.stringSubstring(queryParams, 2);
            String[] paramsTable = SBStrUtils.stringSplit(queryParams, '&',
                    true);
            int slotNum = -1;
            boolean deepKeyLookup = false;
            readOnly = true;
            int length = paramsTable != null ? paramsTable.length : 0;
            for (int i = 0; i < length; i++) {
                String[] val = CoreUtils.singletonStringArray("");
                String[] value = CoreUtils.singletonStringArray("");
                // A parameter without "=" counts as a name with an empty value. A bare "readonly"
                // or "deepkeylookup" therefore evaluates strToIntDef("", 1), giving 1, which turns
                // the option on.
                if (SBStrUtils.stringSplitPV(paramsTable[i], val, value, '=') == false) {
                    val[0] = paramsTable[i];
                    value[0] = "";
                }
                boolean readOnlyKey, deepLookupKey;

                if (((val[0] == null ? "slot" == null : val[0].equals("slot")))) {
                    // A missing or non-numeric slot gives -1, which selects automatically.
                    slotNum = SBStrUtils.strToIntDef(value[0], -1);
                    continue;
                }
                readOnlyKey = ((val[0] == null ? "readonly" == null : val[0].equals("readonly")));
                if (readOnlyKey) {
                    readOnly = SBStrUtils.strToIntDef(value[0], 1) != 0;
                    continue;
                }
                deepLookupKey = ((val[0] == null ? "deepkeylookup" == null : val[0].equals("deepkeylookup")));
                if (deepLookupKey) {
                    deepKeyLookup = SBStrUtils.strToIntDef(value[0], 1) != 0;
                    continue;
                }
                // Criterion values are URL-decoded. For example, "cn=Signer%20One" sets
                // certCommonName to "Signer One", and unknown names are ignored.
                if (((val[0] == null ? "cn" == null : val[0].equals("cn"))))
                    certCommonName = SBEncoding.urlDecode(value[0], false);
                else if (((val[0] == null ? "keyid" == null : val[0].equals("keyid"))))
                    certKeyId = SBEncoding.urlDecode(value[0], false);
                else if (((val[0] == null ? "keyusage" == null : val[0].equals("keyusage"))))
                    certKeyUsage = SBEncoding.urlDecode(value[0], false);
                else if (((val[0] == null ? "fingerprint" == null : val[0].equals("fingerprint"))))
                    certFingerprint = SBEncoding.urlDecode(value[0], false);
            }
            String hostName = credentials.domain;
            boolean windows;
            try {
                windows = System.getProperty("os.name").startsWith("Windows");
            } catch (Throwable e) {
                windows = false;
            }
            // On Windows the slashes in the library path are normalised and one leading slash or
            // backslash is dropped, so a path given as "/C:/lib/p11.dll" starts at the drive
            // letter.
            if (windows)
            {
                if ((hostName != null ? hostName.length() : 0) > 0) {
                    hostName = SBStrUtils.pathNormalizeSlashes(hostName);
                    if ((hostName.charAt(CoreUtils.baseIndex()) == '/') || (hostName.charAt(
                            CoreUtils.baseIndex()) == '\\')) {
                        hostName = SBStrUtils.stringSubstring(hostName, 2);
                    }
                }
            }
            // One trailing slash or backslash is removed from the library path.
            if ((hostName != null ? hostName.length() : 0) > 0) {
                if ((hostName.charAt(
                        (hostName != null ? hostName.length() : 0) -
                                CoreUtils.unitOffset()) == '/') ||
                        (hostName.charAt(
                                (hostName != null ? hostName.length() : 0) -
                                        CoreUtils.unitOffset()) == '\\')) {
                    hostName = SBStrUtils.stringSubstring(hostName, 1,
                            (hostName != null ? hostName.length() : 0) - 1);
                }
            }
            // A path that names an existing file is kept as written; only other paths are
            // URL-decoded, so literal "%" in real file names survives.
            if (!CoreUtils.isRegularFile(hostName))
                hostName = SBEncoding.urlDecode(hostName, false);
            pkcs11Provider = new TElPKCS11CryptoProvider();
            certStorage = new TElPKCS11CertStorage(null);
            try {
                ((TElPKCS11CertStorage)(!((certStorage) instanceof TElPKCS11CertStorage) ? null : (TElPKCS11CertStorage)(certStorage))).setCryptoProvider(pkcs11Provider);
                ((TElPKCS11CertStorage)(!((certStorage) instanceof TElPKCS11CertStorage) ? null : (TElPKCS11CertStorage)(certStorage))).setDLLName(hostName);
                // Deep private-key lookup is added to the existing options with a bitwise OR,
                // leaving the other option bits intact.
                if (deepKeyLookup)
                    ((TElPKCS11CertStorage)(!((certStorage) instanceof TElPKCS11CertStorage) ? null : (TElPKCS11CertStorage)(certStorage))).setPKCS11Options(((TElPKCS11CertStorage)(!((certStorage) instanceof TElPKCS11CertStorage) ? null : (TElPKCS11CertStorage)(certStorage))).getPKCS11Options() | SBPKCS11Base.pcsoDeepPrivateKeyLookup);
                ((TElPKCS11CertStorage)(!((certStorage) instanceof TElPKCS11CertStorage) ? null : (TElPKCS11CertStorage)(certStorage))).open();
                int slotCount = ((TElPKCS11CertStorage)(!((certStorage) instanceof TElPKCS11CertStorage) ? null : (TElPKCS11CertStorage)(certStorage))).getModule().getSlotCount();
                // Without an explicit slot, the first slot with a token present is used
                int slotIndex = -1;
                // With slotNum -1 the first slot reporting a token wins; otherwise the slot whose
                // index equals slotNum wins. For example, three slots with tokens in slots 1 and 2
                // give slotIndex 1 when no slot is given. A slotNum beyond the last slot leaves
                // -1.
                if ((slotCount - 1) >= 0) {
                    for (int i = 0; true; ) {
                        boolean present;

                        present = (slotNum == -1);
                        if (present) {
                            present = ((TElPKCS11CertStorage)(!((certStorage) instanceof TElPKCS11CertStorage) ? null : (TElPKCS11CertStorage)(certStorage))).getModule().getSlot(i).getTokenPresent();
                        }

                        if (present) {
                            slotIndex = i;
                            break;
                        }

                        if (slotNum == i) {
                            slotIndex = i;
                            break;
                        }
                        if ((++i) == slotCount) {
                            break;
                        }
                    }
                }
                // An explicitly chosen slot must still hold a token, so both an empty slot and no
                // match raise the same error.
                if (slotIndex != -1) {
                    if (!((TElPKCS11CertStorage)(!((certStorage) instanceof TElPKCS11CertStorage) ? null : (TElPKCS11CertStorage)(certStorage))).getModule().getSlot(slotIndex).getTokenPresent())
                        CoreUtils.throwIntError(17825797, "The slot has not been found or is empty");
                } else
                    CoreUtils.throwIntError(17825797, "The slot has not been found or is empty");
                // The session opens read-only unless the query set readonly to 0.
                TElPKCS11SessionInfo session = ((TElPKCS11CertStorage)(!((certStorage) instanceof TElPKCS11CertStorage) ? null : (TElPKCS11CertStorage)(certStorage))).openSession(slotIndex, readOnly);
                String pin = credentials.password;
                // Without a PIN in the URL, resolveParam is asked with the full connection string
                // as the target.
                if ((pin != null ? pin.length() : 0)  == 0)
                    credentials.password = resolveParam("PKCS#11 session", connString);
                session.login(flags != null ? flags : 0, credentials.password);
                storeType = "pkcs11";
            } catch (XmlSecurityException ex) {
                CoreUtils.ignore(certStorage);
                CoreUtils.ignore(pkcs11Provider);
                certStorage = null;
                throw ex;
            } catch (Exception e) {
                CoreUtils.ignore(certStorage);
                CoreUtils.ignore(pkcs11Provider);
                certStorage = null;
                StreamUtils.throwWithMessage(e, "Failed to load the certificate storage");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns true when the active storage (override first) holds a certificate with a private key
     * that matches the current criteria. For each such certificate the tests run in order: common
     * name, fingerprint, subject key ID, key usage. The scan stops at the first match. A missing
     * or empty storage gives false.
     */
    protected boolean hasSigningCert() {
        TElCustomCertStorage store
                ;
        boolean match;
        store = (overrideCertStorage != null) ? overrideCertStorage : certStorage;
        if (store == null)
            return false;
        else {
            int length;
            match = false;
            length = store.getCount();
            if ((length - 1) >= 0)
                for (int i = 0; true; ) {
                    TElX509Certificate cert = store.getCertificate(i);
                    if (cert.getPrivateKeyExists()) {
                        // This test runs whenever the certificate has a common name, and compares
                        // that name with certCommonName.
                        if ((match == false) && !SBStrUtils.stringIsEmpty(cert.getSubjectName().CommonName)) {
                            match = SBStrUtils.stringEquals(cert.getSubjectName().CommonName, certCommonName);
                        }
                        if ((match == false) && !SBStrUtils.stringIsEmpty(certFingerprint)) {
                            // The fingerprint criterion matches if it equals the certificate's
                            // MD5, SHA-1 or SHA-256 digest string.
                            String fingerprint = SBBufferUtils.digestToStr128(cert.getHashMD5(), true);
                            String fingerprintSHA1 = SBBufferUtils.digestToStr160(cert.getHashSHA1(), true);
                            String fingerprintSHA256 = SBBufferUtils.digestToStr256(cert.getHashSHA256(), true);
                            match = (!SBStrUtils.stringEquals(fingerprint, certFingerprint, true) && !SBStrUtils.stringEquals(fingerprintSHA1, certFingerprint, true)) ?
                                    SBStrUtils.stringEquals(fingerprintSHA256, certFingerprint, true) : true;
                        }
                        if ((match == false) && !SBStrUtils.stringIsEmpty(certKeyId)) {
                            // The subject key identifier is turned into text and compared with
                            // certKeyId.
                            String subjKeyID = SBBufferUtils.binaryToString(cert.getExtensions().getSubjectKeyIdentifier().getValue());
                            match = SBStrUtils.stringEquals(subjKeyID, certKeyId, true);
                        }
                        if ((match == false) && !SBStrUtils.stringIsEmpty(certKeyUsage))
                            match = SBDCServer.checkKeyUsage(cert, certKeyUsage);
                        if (match) {
                            break;
                        }
                    }
                    if ((++i) == length) {
                        break;
                    }
                }
        }
        return match;
    }

    /**
     * The PSK key ID and secret live only in pskSignatureHandler; these accessors read and write
     * it directly.
     */
    public String getKeyId() {
        return pskSignatureHandler.getKeyID();
    }

    protected TElCustomTSPClient createTspClient(String tsp) {
        TElCustomTSPClient rc = null;

        if (SBStrUtils.stringStartsWith(tsp, "http://", true) ||
                SBStrUtils.stringStartsWith(tsp, "https://", true)) {
            httpTspClient.setURL(tsp);
            if ((tspHashAlgorithm != null ? tspHashAlgorithm.length() : 0)  > 0) {
                httpTspClient.setHashAlgorithm(
                        HashAlgorithms.digestAlgorithmCode(tspHashAlgorithm));
            }
            if ((tspReqPolicy != null ? tspReqPolicy.length() : 0)  > 0) {
                httpTspClient.setReqPolicy(SBStrUtils.strToOID(tspReqPolicy));
            }
            // TLS settings are reapplied on every call, so changes made through getPkiCache,
            // getValidationContext or getValidationParams since construction take effect.
            ClientConfigurator.configureSimpleClient(httpClient, validationContext,
                    pkiCache, validationParams);
            applyCookieManager(httpClient);
            rc = httpTspClient;
        } else if (SBStrUtils.stringStartsWith(tsp, "virtual://", true)) {
            if ((tspReqPolicy != null ? tspReqPolicy.length() : 0)  > 0)
                fileTspClient.setReqPolicy(SBStrUtils.strToOID(tspReqPolicy));
            if ((tspHashAlgorithm != null ? tspHashAlgorithm.length() : 0)  > 0)
                HashAlgorithms.configureTspClient(fileTspClient, tsp, tspHashAlgorithm);
            rc = fileTspClient;
        }
        return rc;
    }

    public String getKeySecret() {
        return pskSignatureHandler.getKeySecret();
    }

    protected void notifyCustomParams(String params) {
        if (eventListener != null)
            eventListener.fireCustomParametersReceived(params);
    }

    public String getStorageUrl() {
        return storageUrl;
    }

    public void setKeyId(String value) {
        pskSignatureHandler.setKeyID(value);
    }

    public String getInputData() {
        return inputData;
    }

    public void setKeySecret(String value) {
        pskSignatureHandler.setKeySecret(value);
    }

    public String getOutputData() {
        return outputData;
    }

    public void setStorageUrl(String value) {
        storageUrl = value;
    }

    public int getInputEncoding() {
        return inputEncoding;
    }

    public void setInputData(String value) {
        inputData = value;
    }

    public int getOutputEncoding() {
        return outputEncoding;
    }

    public void setCustomParams(String value) {
        customParams = value;
    }

    public CertificateWrapper getMemoryCertData() {
        return memoryCertData;
    }

    public void setTspUrl(String value) {
        tspUrl = value;
    }

    public CertificateWrapperList getCertList() {
        return activeCertList;
    }

    public void setClientId(String value) {
        clientId = value;
    }

    public FileEntry getSigningContext() {
        return processingMode;
    }

    public String getCustomParams() {
        return customParams;
    }

    public int getSignFlags() {
        return signFlags;
    }

    public String getTspUrl() {
        return tspUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public AuthSettings getPkiCache() {
        return pkiCache;
    }

    public ConnectionOptions getValidationContext() {
        return validationContext;
    }

    public SslSettings getValidationParams() {
        return validationParams;
    }

    public CertificateWrapperList getSslClientCerts() {
        return sslClientCerts;
    }

    public CertificateWrapperList getValidatedCerts() {
        return validatedCerts;
    }


    /**
     * Handles TLS certificate validation events from SSL clients only. For the end certificate (no
     * chain, or the chain's first entry equals cert) the chain is recorded, and the listener
     * decides acceptance, starting from whether validation succeeded. Other certificates in the
     * chain are marked valid here.
     */
    @Override
    public final void tsbCertificateValidateEventCallback(TObject sender, TElX509Certificate cert,
                                                         TElX509CertificateValidateResult result) {
        if (!(sender instanceof TElCustomSimpleSSLClient))
            return;
        TElCustomSimpleSSLClient client;
        client = ((sender) instanceof TElCustomSimpleSSLClient) ? (TElCustomSimpleSSLClient)(sender) : (TElCustomSimpleSSLClient) null;
        tlsLog.clientAuthRequested = client.getConnectionInfo().getClientAuthRequested();
        boolean isValid = (cert.getChain() == null) || cert.getChain().getCertificate(0).equals(cert);
        if (isValid) {
            PgpStorageUtils.addCertChainToList(cert, validatedCerts, true);
            boolean[] cancel;
            // The array starts as true only when validation succeeded. Without a listener that
            // default decides the outcome.
            if (result.Validity == TSBCertificateValidity.cvOk)
                cancel = CoreUtils.singletonBooleanArray(true);
            else
                cancel = CoreUtils.singletonBooleanArray(false);
            if (eventListener != null)
                eventListener.fireTLSCertValidate(client.getRemoteHost(),
                        client.getRemoteIP(), cancel);
            // When accepted, the result is forced to valid and the client certificate storage is
            // reloaded from sslClientCerts, or cleared when that is null, before being attached to
            // the connection.
            if (CoreUtils.unpackBoolean(cancel)) {
                result.Validity = TSBCertificateValidity.cvOk;
                if (sslClientCerts != null)
                    PgpStorageUtils.loadCertList(sslClientCerts, sslCertStorage, true);
                else
                    sslCertStorage.clear();
                client.setClientCertStorage(sslCertStorage);
            }
            else
            {
                result.Validity = TSBCertificateValidity.cvInvalid;
            }

        }
        else
        {
            result.Validity = TSBCertificateValidity.cvOk;
        }

    }

    /**
     * Supplies a timestamp for the virtual timestamp client through the listener. The raw request
     * is hex-encoded and sent with tspUrl, and the listener's hex reply becomes tspResponse.
     * handled becomes true only when a non-empty reply decodes and is written; a bad reply is
     * silently ignored.
     */
    @Override
    public final void tsbTimestampNeededEventCallback(TObject sender, TElStream rawValue,
            TElStream tspResponse, TSBBoolean handled) {
        handled.value = false;
        int length = (int)(rawValue.getSize());
        byte[] raw = new byte[length];
        rawValue.setPosition(0);
        rawValue.read(raw, 0, length);
        String encodedValue = CoreUtils.bytesToHex(raw, 0, length);
        String tspResponseStr = null;
        if (eventListener != null)  {
            String[] response = CoreUtils.singletonStringArray("");
            boolean[] cancel = CoreUtils.singletonBooleanArray(true);
            eventListener.fireTimestampRequest(tspUrl, encodedValue, response, cancel);
            tspResponseStr = CoreUtils.unpackString(response);
        }

        if ((tspResponseStr != null ? tspResponseStr.length() : 0)  > 0) try
        {
            byte[] memStream = CoreUtils.hexToBytes(tspResponseStr);
            tspResponse.write(memStream, 0, memStream != null ? memStream.length : 0);
            handled.value = true;
        } catch (Throwable e) {
        }


    }

    /**
     * Runs before each sign operation. It resolves signAlgorithm from the OID in encodedValue,
     * builds signParams and pssParams from the request parameters, and lets the listener cancel.
     * op is 1 for CMS and 0 for X.509; any other sender keeps -1 and skips parameter handling.
     */
    @Override
    public final void tsbdcBeforeSignRequestEventCallback(TObject sender, byte[] rawValue,
            byte[] encodedValue, TSBDCRequestedCertificatesOption requestCertificates,
            TElRelativeDistinguishedName rdn, TElRelativeDistinguishedName pars, TElRelativeDistinguishedName keysRdn,
            TElRelativeDistinguishedName responsePars, TSBBoolean cancel) {
        try
        {
            try
            {
                signAlgorithm = HashAlgorithms.hashAlgorithmName(SBConstants.getAlgorithmByOID(encodedValue, false));
            } catch (Exception e) {
                // An algorithm lookup failure propagates only when the default exception handler
                // says so; otherwise signAlgorithm keeps its previous value.
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
            }
            int op = -1;
            if (sender instanceof TElDCCMSSignOperationHandler) {
                op = 1;
                // With bit 0x04 the CMS request proceeds uncancelled, without parameter setup and
                // without asking the listener.
                if ((signFlags & 0x04) == 0x04) {
                    cancel.value = false;
                    return;
                }
                TElDCPKCS7SignParameters recParams = new TElDCPKCS7SignParameters();
                try
                {
                    recParams.loadFromRDN(pars);
                    // External hash calculation gives "InputIsHash=0"; otherwise the input is
                    // already a hash and the value is "InputIsHash=1".
                    if (((sender) instanceof TElDCCMSSignOperationHandler ?
                            (TElDCCMSSignOperationHandler)(sender) : (TElDCCMSSignOperationHandler) null).getRemoteSigningParams().getExternalHashCalculation()) {
                        signParams = "InputIsHash=0";
                    }
                    else
                    {
                        signParams = "InputIsHash=1";
                    }

                    if ((signFlags & 0x20) == 0x20) {
                        ((sender) instanceof TElDCCMSSignOperationHandler ?
                                (TElDCCMSSignOperationHandler)(sender) : (TElDCCMSSignOperationHandler) null).setIgnoreRequestPKCS7Settings(true);
                    }

                    if ((signFlags & 0x10) == 0x10) {
                        ((sender) instanceof TElDCCMSSignOperationHandler ?
                                (TElDCCMSSignOperationHandler)(sender) : (TElDCCMSSignOperationHandler) null).setIgnoreRequestSigningTime(true);
                    }

                    // Set on every CMS request so that clearing bit 0x40 also turns
                    // always-timestamping off again.
                    cmsSignOperationHandler.setAlwaysTimestampSigs((signFlags & 0x40) == 0x40);
                    if ((tspHashAlgorithm != null ? tspHashAlgorithm.length() : 0)  > 0) {
                        cmsSignOperationHandler.setTspHashAlgorithm(HashAlgorithms.digestAlgorithmCode(tspHashAlgorithm));
                    }

                    if ((clientId != null ? clientId.length() : 0)  > 0) {
                        ((sender) instanceof TElDCCMSSignOperationHandler ?
                                (TElDCCMSSignOperationHandler)(sender) : (TElDCCMSSignOperationHandler) null).setSigningTime(CoreUtils.parseDate(clientId));
                    }

                    // A scheme named in schemeParams overrides the request's own PSS flag. For
                    // example, with external hashing, no scheme in schemeParams and no PSS in the
                    // request, the result is "InputIsHash=0;Scheme=PKCS1".
                    String dpt = HashAlgorithms.extractSchemeValue(schemeParams);

                    if (SBStrUtils.stringEquals(dpt, "PSS", true)) {
                        usePss = true;
                        signParams = (signParams != null) ? signParams + ";Scheme=PSS" : ";Scheme=PSS";
                    } else if (SBStrUtils.stringEquals(dpt, "PKCS1", true)) {
                        signParams = (signParams != null) ? signParams + ";Scheme=PKCS1" : ";Scheme=PKCS1";
                    } else if (recParams.getUsePSS() == true) {
                        signParams = (signParams != null) ? signParams + ";Scheme=PSS" : ";Scheme=PSS";
                        usePss = true;
                    } else {
                        signParams = (signParams != null) ? signParams + ";Scheme=PKCS1" : ";Scheme=PKCS1";
                    }
                } finally {
                    CoreUtils.ignore(recParams);
                }
            } else if (sender instanceof TElDCX509SignOperationHandler) {
                op = 0;
                // With bit 0x02 the X.509 request proceeds uncancelled, without parameter setup
                // and without asking the listener.
                if ((signFlags & 0x02) == 0x02) {
                    cancel.value = false;
                    return;
                }
                TElDCX509SignParameters recParams = new TElDCX509SignParameters();
                try
                {
                    recParams.loadFromRDN(pars);
                    // X.509 requests always carry a hash, so the input flag is fixed at 1.
                    signParams = "InputIsHash=1";
                    if (recParams.getUsePSS() == true) {
                        signParams = (signParams != null) ? signParams + ";Scheme=PSS" : ";Scheme=PSS";
                        usePss = true;
                        fixedPssParams = recParams.getFixedPSSParams();
                        pssParams = "";
                        // Each PSS value is appended only when positive, and MGF also only when it
                        // differs from 0x7FFF. For example, salt 32 and trailer field 1 give
                        // ";SaltSize=32;TrailerField=1".
                        if (recParams.getSaltSize() > 0)
                            pssParams = (pssParams + ";SaltSize=") + CoreUtils.intToString(recParams.getSaltSize());
                        if (recParams.getTrailerField() > 0)
                            pssParams = (pssParams + ";TrailerField=") + CoreUtils.intToString(recParams.getTrailerField());
                        if ((recParams.getMGFAlgorithm() > 0) &&
                                (recParams.getMGFAlgorithm() != 0x7FFF))
                            pssParams = (pssParams + ";MGFAlgorithm=") + CoreUtils.intToString(
                                    recParams.getMGFAlgorithm());
                    } else {
                        signParams = (signParams != null) ? signParams + ";Scheme=PKCS1" : ";Scheme=PKCS1";
                    }
                } finally {
                    CoreUtils.ignore(recParams);
                }
            }

            // The listener gets the current cancel value as its default. The title is the found
            // key secret if there is one, otherwise certKeyId, and the scheme is signParams
            // followed by pssParams.
            if (eventListener != null) {
                boolean[] lho = CoreUtils.singletonBooleanArray(cancel.value);
                String keySecret = (keySecretFound != null ? keySecretFound.length() : 0) > 0 ? keySecretFound : certKeyId;
                String account = signAlgorithm;
                String addSignParams = signParams;
                String newParam = pssParams;
                if (addSignParams == null) {
                    addSignParams = newParam;
                } else if (newParam != null) {
                    addSignParams = addSignParams.concat(newParam);
                }
                notifySignRequest(op, account,
                        rawValue, keySecret, addSignParams, "", lho);
                cancel.value = CoreUtils.unpackBoolean(lho);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Applies PSS settings once the signing certificate is known. Unless the PSS parameters are
     * fixed, the certificate gets RSA-PSS parameters from schemeParams and signAlgorithm. In
     * remote mode pssParams is re-read from the certificate unless it is fixed and already
     * non-empty.
     */
    @Override
    public final void tsbdcCertificatesFoundEventCallback(TObject sender, TElX509Certificate cert,
                                                          TElCustomCertStorage certStorage)  {
        if (cert != null ? true : false) {
            if (usePss) {
                if (fixedPssParams == false)
                    HashAlgorithms.applyCertRsaPssParams(cert, schemeParams, signAlgorithm);
                if (remoteSigning) {
                    if (!fixedPssParams || ((pssParams != null ? pssParams.length() : 0) ) == 0) {
                        pssParams = HashAlgorithms.rsaPssParamsOfCert(cert);
                    }
                }
            }
        }
    }


    /**
     * The handler passes the data to be signed as header; -1 is only a ticket value that
     * notifyExternalSign does not forward.
     */
    @Override
    public byte[] tsbdcRemoteSignEventCallback(TObject sender, byte[] header) {
        return signRemote(-1, header);
    }

    /**
     * Leaves accept as the PKCS1 handler set it, so request-signer certificates get no extra
     * checks here.
     */
    @Override
    public final void tsbdcServerCertificateValidateEventCallback(TObject sender, TElX509Certificate cert,
            TElMemoryCertStorage certStorage, TSBBoolean accept) {
    }

    @Override
    public final void tsbdcServerPSKRequestSignatureHandlerKeySecretFoundEventCallback(TObject sender, String keySecret) {
        keySecretFound = keySecret;
    }

    /**
     * The listener sees the current secret as its starting value. Without a listener the secret is
     * left unchanged.
     */
    @Override
    public final void tsbdcServerPSKRequestSignatureHandlerKeySecretNeededEventCallback(TObject sender,
            String secretHint, TSBString secret) {
        if (eventListener != null) {
            String[] keySecret = CoreUtils.singletonStringArray(secret.value);
            notifyKeySecretNeeded(secretHint, keySecret);
            secret.value = CoreUtils.unpackString(keySecret);
        }
    }

    /**
     * Handles each request parameter in order. "neocps" goes only to notifyCustomParams. Known
     * names update the matching fields, and every parameter except "neocps" is then reported with
     * the key read from serverRequest's parameter list at the same index i.
     */
    @Override
    public final void tsbdcServerParametersReceivedEventCallback(TObject sender, TElRelativeDistinguishedName checkRdn) {
        int length = checkRdn.getCount();
        if ((length - 1) >= 0)
            for (int i = 0; true; ) {
                String value = SBStrUtils.utf8ToStr(checkRdn.getValue(i));
                if (SBBufferUtils.compareContent(checkRdn.getOID(i), SBStrUtils.strToUTF8("neocps")))
                {
                    if (eventListener != null)
                        notifyCustomParams(value);
                }
                else
                {
                    if (SBBufferUtils.compareContent(checkRdn.getOID(i), SBStrUtils.strToUTF8("SessionID")))
                        sessionId = value;
                    else if (SBBufferUtils.compareContent(checkRdn.getOID(i), SBStrUtils.strToUTF8("DataURL")))
                        dataUrl = value;
                    else if (SBBufferUtils.compareContent(checkRdn.getOID(i), SBStrUtils.strToUTF8("GoURL")))
                        goUrl = value;
                    else if (SBBufferUtils.compareContent(checkRdn.getOID(i), SBStrUtils.strToUTF8("Token")))
                        tokenName = value;
                    else if (SBBufferUtils.compareContent(checkRdn.getOID(i), SBStrUtils.strToUTF8("PKCS11Libraries")))
                        pkcs11Libraries = value;
                    else if (SBBufferUtils.compareContent(checkRdn.getOID(i), SBStrUtils.strToUTF8(("AllowFileStorage"))))
                        allowFileStorage = SBStrUtils.stringEquals(value, "true") ? true : SBStrUtils.stringEquals(value, "yes");
                    else if (SBBufferUtils.compareContent(checkRdn.getOID(i), SBStrUtils.strToUTF8("AllowTokenStorage")))
                        allowTokenStorage = SBStrUtils.stringEquals(value, "true") ? true : SBStrUtils.stringEquals(value, "yes");
                    else if (SBBufferUtils.compareContent(checkRdn.getOID(i), SBStrUtils.strToUTF8("AllowWindowsStorage")))
                        allowWindowsStorage = SBStrUtils.stringEquals(value, "true") ? true : SBStrUtils.stringEquals(value, "yes");
                    else if (SBBufferUtils.compareContent(checkRdn.getOID(i), SBStrUtils.strToUTF8("AllowOSStorage")))
                        allowOSStorage = SBStrUtils.stringEquals(value, "true") ? true : SBStrUtils.stringEquals(value, "yes");
                    if (eventListener != null)
                        notifyParameterReceived(SBStrUtils.utf8ToStr(serverRequest.getParameters().getOID(i)), value);
                }
                if ((++i) == length) {
                    break;
                }
            }

    }

    /**
     * Reports the finished signature with the same op, title and combined parameters that the
     * before-sign notification used. Any sender other than the CMS handler counts as op 0.
     */
    @Override
    public final void tsbdcSignRequestCompleteEventCallback(TObject Sender, byte[] hash,
            byte[] hashAlgorithm, TSBDCRequestedCertificatesOption p, TElRelativeDistinguishedName authCert, TElRelativeDistinguishedName sec,
            TElRelativeDistinguishedName keysRdn, TElRelativeDistinguishedName responsePars, byte[] arcSignature) {
        int op = (Sender instanceof TElDCCMSSignOperationHandler) ? 1 : 0;
        String search;
        search = (keySecretFound != null ? keySecretFound.length() : 0) > 0 ? keySecretFound : certKeyId;
        String account = signAlgorithm;
        String addSignParams = signParams;
        String newParam = pssParams;
        if (addSignParams == null) {
            addSignParams = newParam;
        } else if (newParam != null) {
            addSignParams = addSignParams.concat(newParam);
        }
        notifySignRequestCompleted(op, account,
                hash, search, addSignParams, "", arcSignature);
    }

    /**
     * Adjusts only the first signature of the prepared CMS message: the PSS flag, the fingerprint
     * algorithm, and a signature policy when policyId is set.
     */
    @Override
    public final void tsbdccmsPreparedEventCallback(TObject sender, TElSignedCMSMessage cms) {
        if (cms.getSignatureCount() > 0) {
            TElCMSSignature sig = cms.getSignature(0);
            sig.setUsePSS(usePss);
            if ((fingerprintAlgorithm != null ? fingerprintAlgorithm.length() : 0)  > 0) {
                sig.setFingerprintAlgorithm(HashAlgorithms.digestAlgorithmCode(fingerprintAlgorithm));
            }
            if ((policyId != null ? policyId.length() : 0)  > 0) {
                sig.getSignaturePolicy().setPolicyIdentifier(SBStrUtils.strToOID(policyId));
                // The policy hash is set only when policyHash is given, and its algorithm only
                // when policyHashAlgorithm is also given.
                if ((policyHash != null ? policyHash.length() : 0)  > 0) {
                    sig.getSignaturePolicy().getPolicyHash().setHashValue(CoreUtils.hexToBytes(policyHash));
                    if ((policyHashAlgorithm != null ? policyHashAlgorithm.length() : 0)  >
                            0) {
                        sig.getSignaturePolicy().getPolicyHash().setHashAlgorithm(
                                HashAlgorithms.digestAlgorithmCode(policyHashAlgorithm));
                    }
                }
                if ((policyUri != null ? policyUri.length() : 0)  > 0) {
                    // The URI is written to qualifier 0, which this code treats as the one just
                    // added.
                    sig.getSignaturePolicy().addQualifier();
                    sig.getSignaturePolicy().getQualifier(0).setQualifierType(
                            TSBSigPolicyQualifierType.spqtURI);
                    sig.getSignaturePolicy().getQualifier(0).setURI(policyUri);
                }
                sig.getSignaturePolicy().setIncluded(true);
            }
        }
    }

    /**
     * With bit 0x08 clear, a non-empty TSPServiceID from the request takes precedence over tspUrl;
     * with it set, tspUrl is always used. Success is set even when createTspClient returns null
     * for an unknown prefix.
     */
    @Override
    public final void tsbdccmstspClientNeededEventCallback(TObject sender, TSBDCCMSTSPClientNeededEventParams e) {
        String tsp;
        if ((signFlags & 0x08) != 0x08) {
            byte[] serviceId = e.TSPServiceID;
            tsp = ((serviceId != null ? serviceId.length : 0)) != 0 ? SBStrUtils.utf8ToStr(e.TSPServiceID) : tspUrl;
        } else
            tsp = tspUrl;
        e.TSPClient = createTspClient(tsp);
        e.Success = true;
    }

    /**
     * Runs after an SSL client finishes chain validation. It appends the validator's log to
     * tlsLog, stores the result and reason codes, records the chain, and lets the listener
     * override the outcome only while peer verification is on. The default validator is attached
     * last.
     */
    @Override
    public final void tsbsslCertValidatorFinishedEventCallback(TObject sender, TElX509CertificateValidator validator,
                                                               TElX509Certificate chain, TElX509CertificateValidateResult result) {
        if (!(sender instanceof TElCustomSimpleSSLClient))
            return;
        TElCustomSimpleSSLClient client;
        String validationLog;
        String validatorLog;
        client = ((sender) instanceof TElCustomSimpleSSLClient) ? (TElCustomSimpleSSLClient)(sender) : (TElCustomSimpleSSLClient) null;
        validationLog = tlsLog.getValidationLog();
        validatorLog = validator.getInternalLogger().getLog().getText();
        if (validationLog == null || !validationLog.equals(null)) {
            if (validatorLog == null || !validatorLog.equals(null)) {
                validationLog = validationLog.concat(validatorLog);
            }
        } else
            validationLog = validatorLog;
        tlsLog.setValidationLog(validationLog);
        tlsLog.setChainValidationResult(HashAlgorithms.certValidityCode(result.Validity));
        tlsLog.setChainValidationDetails(HashAlgorithms.sameCode(result.Reason));
        tlsLog.clientAuthRequested = client.getConnectionInfo().getClientAuthRequested();
        PgpStorageUtils.addCertChainToList(chain, validatedCerts, true);
        if (validationParams.isVerifyPeer() && (eventListener != null)) {
            boolean[] cancel;
            if (result.Validity == TSBCertificateValidity.cvOk)
                cancel = CoreUtils.singletonBooleanArray(true);
            else
                cancel = CoreUtils.singletonBooleanArray(false);
            eventListener.fireTLSCertValidate(client.getRemoteHost(),
                    client.getRemoteIP(), cancel);
            // Same acceptance handling as in the per-certificate callback: force valid and load
            // the client certificates, or mark the chain invalid.
            if (CoreUtils.unpackBoolean(cancel)) {
                result.Validity = TSBCertificateValidity.cvOk;
                if (sslClientCerts != null)
                    PgpStorageUtils.loadCertList(sslClientCerts, sslCertStorage, true);
                else
                    sslCertStorage.clear();
                client.setClientCertStorage(sslCertStorage);
            }
            else
            {
                result.Validity = TSBCertificateValidity.cvInvalid;
            }

        }
        sslValidator.attachDefaultValidator(validator);
    }

    /**
     * Attaches the shared validation settings to the validator before it runs and returns that
     * same validator.
     */
    @Override
    public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(TObject sender,
            TElX509CertificateValidator validator, TElX509Certificate chain) {
        sslValidator.attachToValidator(validator);
        return validator;
    }

    /**
     * Main entry point. It decodes inputData, starts processing with the encoding detected from
     * the input, loads the storage, and signs via endProcess. If no signing certificate was found,
     * it retries with new criteria or external signing. On success outputData holds the response;
     * every failure is rethrown wrapped with "Failed to process the request".
     */
    public void processRequest()  {
        Exception exceptionObject;
        int length;
        boolean requireSign;
        boolean repeat;
        boolean localFilters;

        if (SBStrUtils.stringIsEmpty(inputData))
            CoreUtils.throwIntError(17825793, "No input data");
        keySecretFound = "";
        try
        {
            // With inputEncoding 2 the input is base64-decoded. The trimmed text counts as JSON
            // when it starts with "{", and as XML otherwise.
            String externalRequest = (inputEncoding == 2) ? SBEncoding.base64DecodeString(inputData) :
                    inputData;
            externalRequest = SBStrUtils.stringTrim(externalRequest);
            boolean isJSON = SBStrUtils.stringStartsWith(externalRequest, "{");
            byte[] reqStream = SBStrUtils.strToUTF8(AsyncStateDocs.toStateCollectionDocument(externalRequest, isJSON));
            // Per-request signing state is cleared so that values from an earlier request cannot
            // leak into this one.
            signAlgorithm = "";
            signParams = "";
            pssParams = "";
            usePss = false;
            fixedPssParams = false;
            remoteSigning = false;
            x509SignOperationHandler.setRemoteSigningMode(false);
            cmsSignOperationHandler.setRemoteSigningMode(false);
            if ((processingMode.getFlags() == 2)) {
                remoteSigning = true;
                x509SignOperationHandler.setRemoteSigningMode(true);
                cmsSignOperationHandler.setRemoteSigningMode(true);
            }

            // Request signatures are required unless bit 0x01 is set.
            standardServer.getSecurityParameters().setRequireSignature((signFlags & 0x01) != 0x01);

            TElMemoryStream request = new TElMemoryStream();
            TElMemoryStream response = new TElMemoryStream();
            try
            {
                length = (reqStream != null) ? reqStream.length : 0;
                request.write(reqStream, 0, length);
                request.setPosition(0);
                // The request encoding follows the input. The response encoding, in endProcess,
                // depends only on flag 4.
                serverRequest = isJSON ? standardServer.beginProcess(request, SBDCJSONEnc.dcjsonEncoding()) : standardServer.beginProcess(request, SBDCXMLEnc.dcxmlEncoding());
                certCommonName = SBStrUtils.EmptyString;
                certKeyUsage = SBStrUtils.EmptyString;
                certKeyId = SBStrUtils.EmptyString;
                certFingerprint = SBStrUtils.EmptyString;
                storeType = SBStrUtils.EmptyString;
                // Non-empty request* filters override the cleared criteria; empty ones leave them
                // empty.
                if (!SBStrUtils.stringIsEmpty(requestCommonName))
                    certCommonName = requestCommonName;
                if (!SBStrUtils.stringIsEmpty(requestKeyUsage))
                    certKeyUsage = requestKeyUsage;
                if (!SBStrUtils.stringIsEmpty(requestKeyId))
                    certKeyId = requestKeyId;
                if (!SBStrUtils.stringIsEmpty(requestFingerprint))
                    certFingerprint = requestFingerprint;
                if (!SBStrUtils.stringIsEmpty(requestStoreType))
                    storeType = requestStoreType;
                // Must run before applyCertStorage, because it replaces certStorage.
                initStorage();
                try
                {
                    applyCertStorage();
                    applySearchCriteria();
                    if (processingMode.getFlags() == 4) {
                        standardServer.endProcess(serverRequest, response, SBDCJSONEnc.dcjsonEncoding());
                    } else {
                        standardServer.endProcess(serverRequest, response, SBDCXMLEnc.dcxmlEncoding());
                    }
                    repeat = false;
                    // A second attempt is needed when either handler reports that no signing
                    // certificate was found.
                    if (x509SignOperationHandler.getNoSigningCertificate()) {
                        repeat = true;
                    } else {
                        repeat = cmsSignOperationHandler.getNoSigningCertificate();
                    }

                    localFilters = hasRequestFilters();
                    // Fixed request filters allow no fallback, so a miss is fatal here.
                    if (localFilters && repeat)
                        CoreUtils.throwIntError(17825802, "Signing certificate not found");
                    // Without a listener, the first response is returned as is, even though no
                    // certificate was found.
                    if (repeat && (eventListener != null)) {
                        // The first response is discarded, and a fresh stream receives the retry
                        // output.
                        CoreUtils.ignore(response);
                        response = new TElMemoryStream();
                        String[] commonName = CoreUtils.singletonStringArray("");
                        String[] keyId = CoreUtils.singletonStringArray("");
                        String[] keyUsage = CoreUtils.singletonStringArray("");
                        String[] fingerprint = CoreUtils.singletonStringArray("");
                        String[] storeType = CoreUtils.singletonStringArray("");
                        onSignedNames(commonName, keyId, keyUsage, fingerprint, storeType);
                        certCommonName = CoreUtils.unpackString(commonName);
                        certKeyUsage = CoreUtils.unpackString(keyUsage);
                        certKeyId = CoreUtils.unpackString(keyId);
                        certFingerprint = CoreUtils.unpackString(fingerprint);
                        // The local array shadows the field, hence the explicit this.
                        this.storeType = CoreUtils.unpackString(storeType);
                        applyCertStorage();
                        applySearchCriteria();
                        // The retry signs locally only if the new criteria match a certificate
                        // with a private key.
                        if (hasSigningCert()) {
                            if (processingMode.getFlags() == 4) {
                                standardServer.endProcess(serverRequest, response, SBDCJSONEnc.dcjsonEncoding());
                            } else {
                                standardServer.endProcess(serverRequest, response, SBDCXMLEnc.dcxmlEncoding());
                            }
                            readOutput(response);
                        } else {
                            // Modes 0 and 1 allow no external signing, so the miss is fatal.
                            if ((processingMode.getFlags() == 0) || (processingMode.getFlags() == 1)) {
                                CoreUtils.throwIntError(17825802, "Signing certificate not found");
                            }
                            String searchQuery = buildSearchQuery();
                            String[] output = CoreUtils.singletonStringArray("");
                            onDcSignRequest("DC sign", "", searchQuery, inputData, output);
                            outputData = CoreUtils.unpackString(output);
                            // When the hook returns nothing, the request is re-run in remote
                            // signing mode, and signRemote asks the listener for the signature.
                            // External hash calculation follows processingMode.isReadOnly().
                            if ((outputData != null ? outputData.length() : 0) == 0) {
                                requireSign = true;
                                signAlgorithm = "";
                                signParams = "";
                                pssParams = "";
                                usePss = false;
                                fixedPssParams = false;
                                remoteSigning = requireSign;
                                x509SignOperationHandler.setRemoteSigningMode(requireSign);
                                cmsSignOperationHandler.setRemoteSigningMode(requireSign);
                                cmsSignOperationHandler.getRemoteSigningParams().setExternalHashCalculation(processingMode.isReadOnly());
                                if (processingMode.getFlags() == 4) {
                                    standardServer.endProcess(serverRequest, response, SBDCJSONEnc.dcjsonEncoding());
                                } else {
                                    standardServer.endProcess(serverRequest, response, SBDCXMLEnc.dcxmlEncoding());
                                }
                                readOutput(response);
                            }
                            // If both the hook and the remote attempt left outputData empty, the
                            // request fails.
                            if ((outputData != null ? outputData.length() : 0) == 0) {
                                CoreUtils.throwIntError(17825802, "External signing failed");
                            }
                        }
                    } else {
                        readOutput(response);
                    }
                }
                finally {
                    // Runs even when signing throws, so token sessions and storages are not kept
                    // between requests.
                    releaseResources();
                }
            } finally {
                CoreUtils.ignore(request);
                CoreUtils.ignore(response);
                CoreUtils.ignore(serverRequest);
                // Nulled so that no callback outside a request can reach a released request.
                serverRequest = null;
            }
        } catch (Exception exc) {
            exceptionObject = exc;
            StreamUtils.throwWithMessage(exceptionObject, "Failed to process the request");
        }

    }

    /**
     * Returns five "name=value" lines in a fixed order (CN, KeyUsage, KeyID, Fingerprint,
     * StoreType), joined by getText; a null value gives an empty value. For example,
     * certCommonName "Signer" with the rest empty gives "CN=Signer", then "KeyUsage=" and so on.
     */
    String buildSearchQuery()  {
        String res;

        TElStringList params = new TElStringList();
        try
        {
            res = null;
            try
            {
                params.add(certCommonName != null ? "CN=".concat(certCommonName) : "CN=");
                params.add(certKeyUsage != null ? "KeyUsage=".concat(certKeyUsage) : "KeyUsage=");
                params.add(certKeyId != null ? "KeyID=".concat(certKeyId) : "KeyID=");
                params.add(certFingerprint != null ? "Fingerprint=".concat(certFingerprint) : "Fingerprint=");
                params.add(storeType != null ? "StoreType=".concat(storeType) : "StoreType=");
                res = params.getText();
            } finally {
                CoreUtils.ignore(params);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
        return res;
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At runtime the cast is erased and the original object is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * Value converter shared by applySetting and readSetting. The protected constructor leaves
     * Instance as the usual way to obtain one.
     */
    public static class Settings extends BaseSigner.ValueConverter {
        protected Settings() {
        }

        public static final Settings Instance = new Settings();
    }
}
