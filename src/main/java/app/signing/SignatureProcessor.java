/*
 * Signs, countersigns and timestamps data through one TElMessageSigner. It can make an RSA PKCS#1
 * signature, a public-key or MAC signature with the signer's boolean sign flag set or clear, or a
 * two-step async signature whose state travels as JSON or XML text. Callers set an input (file
 * name, stream or bytes), an output (file name or stream) and certificates, then call an
 * operation. Most operations check these inputs, run prepareSigning to load certificates,
 * attributes and a TSP client into the signer, open the streams, fire the BeforeSign intercepts
 * and call the signer, keeping the result in signatureBytes when no output file or stream was
 * given. The TLS and timestamp-needed callbacks registered in the constructor share their results
 * with the caller through tlsResultLog, otherCertStorage and timestampResponse, and consult
 * signingListener when one is present.
 */
package app.signing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBMessageSignatureType;
import obnorix.Base.TSBObject;
import obnorix.Base.SBStreams;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TElHTTPTSPClient;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLClient.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSLClient.TSBSSLCertValidatorPreparedEvent;

/**
 * Implements the four event callbacks itself; the constructor registers this object as the handler
 * on the file TSP client and on the HTTPS client used for HTTP timestamping.
 */
public class SignatureProcessor extends BaseSigner implements TSBCertificateValidateEvent.Callback, TSBTimestampNeededEvent.Callback, TSBSSLCertValidatorFinishedEvent.Callback, TSBSSLCertValidatorPreparedEvent.Callback
{
    /**
     * Set only when the constructor's initialData is a TimestampNotifyListener; otherwise null,
     * and each callback checks for null before firing it.
     */
    protected TimestampNotifyListener signingListener;
    /**
     * Hex text of a timestamp reply, settable and readable as the TimestampResponse setting; the
     * timestamp-needed callback clears it on entry and, when non-empty at the end, decodes it into
     * the response stream.
     */
    protected String timestampResponse;
    /**
     * OID text for the TSP request policy; when empty, configureTspClient leaves the client's
     * policy untouched.
     */
    protected String reqPolicy;
    /**
     * Reset at the start of each signing operation and filled by the TLS callbacks; readSetting
     * exposes it through the TLSClientAuthRequested, TLSValidationLog and TLSChain* keys.
     */
    protected ChannelInfo tlsResultLog;
    protected String inputFileName;
    protected String outputFileName;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    /**
     * Third input source, consulted only when there is neither an input file name nor an input
     * stream.
     */
    protected byte[] inputBytes;
    /**
     * Emptied at the start of each operation and refilled only when the output goes to an
     * in-memory stream, that is with no output file name and no output stream.
     */
    protected byte[] signatureBytes;
    /**
     * When non-empty, caller-supplied input and output streams are wrapped in TElTempFileStream
     * under this path instead of TElMemoryStream.
     */
    protected String tempPath;
    /**
     * Empty means prepareSigning attaches no TSP client; otherwise its prefix picks the client in
     * createTspClient, and timestampSignature refuses to run without it.
     */
    protected String timestampUrl;
    /**
     * Hash algorithm name for the TSP request; empty falls back to the signer's own hash algorithm
     * code.
     */
    protected String hashAlgorithmName;
    /**
     * Selects the operation run by validateInputs: 1 signPkcs1, 2 signAttached, 3 signDetached, 4
     * signMacAttached, 5 signMacDetached; any other value raises 1048578.
     */
    protected int signatureType;
    protected boolean inputIsHash;
    protected TElMessageSigner messageSigner;
    protected TElHTTPTSPClient httpTspClient;
    protected TElFileTSPClient fileTspClient;
    protected TElHTTPSClient httpsClient;
    /**
     * Async signing parameters: getState picks PKCS#1 (0) or PKCS#7 (1), name and path give the
     * PSK key ID and secret, tag, code and size feed the request, label is the document ID, and a
     * flags value of 4 selects JSON state text.
     */
    protected FileEntry asyncParams;
    protected SshKeyBlobList authAttributes;
    protected SshKeyBlobList unauthAttributes;
    /**
     * Handed to the TLS client as its client certificate storage; refilled from chainCertStorage
     * whenever a server certificate is accepted, or emptied when that chain is null.
     */
    protected TElMemoryCertStorage tlsCertStorage;
    /**
     * Owned copy target for setSigningCertificate; signingCert is either null or this same object.
     */
    protected CertificateWrapper signingCertHolder;
    protected CertificateWrapper recipientCertHolder;
    /**
     * List stored by reference through setSigningCertChain and returned by getSigningCertStorage;
     * prepareSigning adds each entry's certificate to certStorage.
     */
    protected CertificateWrapperList certStorageHolder;
    /**
     * Null until setSigningCertificate receives a non-null value; prepareSigning, signPkcs1 and
     * the async path read it from here.
     */
    protected CertificateWrapper signingCert;
    /**
     * Null unless setRecipientCertificate supplied one; the MAC operations require it.
     */
    protected CertificateWrapper recipientCert;
    /**
     * This object, certValidatorOptions and timestampPolicy are passed to certValidationHandler
     * and to ProxyConfigurer; timestampPolicy's isVerifyPeer also decides whether the listener is
     * asked about a server certificate.
     */
    protected AuthSettings validationOptions;
    protected ConnectionOptions certValidatorOptions;
    protected SslSettings timestampPolicy;

    /**
     * Aliases of authAttributes and unauthAttributes; prepareSigning copies them into the signer's
     * authenticated and unauthenticated attributes on every call.
     */
    protected SshKeyBlobList authAttrSet;
    protected SshKeyBlobList unauthAttrSet;

    /**
     * Either null or signingCertStorage; the TLS callbacks load it into tlsCertStorage after a
     * server certificate is accepted.
     */
    protected CertificateWrapperList chainCertStorage;
    protected CertificateWrapperList signingCertStorage;
    /**
     * Collects certificate chains seen in TLS validation; prepareSigning clears it, so it holds
     * only what the latest operation met.
     */
    protected CertificateWrapperList otherCertStorage;
    protected CertificateValidationBridge certValidationHandler;
    /**
     * Rebuilt by prepareSigning from the signing or recipient certificate plus the chain, and
     * cleared in each operation's finally block so certificates do not carry into the next
     * operation.
     */
    protected TElMemoryCertStorage certStorage;

    /**
     * Creates the signer and TSP and HTTPS clients, wires their events to this object, and sets
     * the defaults: empty file names and URL, no streams, signature type 2 and no certificates.
     */
    public SignatureProcessor(Object initialData, Object optionsFlags)
    {
        super(initialData, optionsFlags);

        // initialData may serve both as the base-class argument and as the listener that receives
        // TLS and timestamp events.
        boolean isListener = initialData instanceof TimestampNotifyListener;
        if (isListener) {
            signingListener = (TimestampNotifyListener)initialData;
        }

        inputFileName = "";
        outputFileName = "";
        inputStream = null;
        outputStream = null;
        tempPath = "";
        timestampUrl = "";

        messageSigner = new TElMessageSigner(null);
        httpTspClient = new TElHTTPTSPClient();
        fileTspClient = new TElFileTSPClient(null);
        // Timestamp requests through the file TSP client arrive at
        // tsbTimestampNeededEventCallback, which lets the caller or listener supply the reply.
        fileTspClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
        httpsClient = new TElHTTPSClient();
        // TLS validation on the HTTPS client used for HTTP timestamping is routed to this object's
        // three TLS callbacks.
        httpsClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
        httpsClient.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
        httpsClient.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));

        authAttributes = new SshKeyBlobList();
        unauthAttributes = new SshKeyBlobList();

        signingCertHolder = new CertificateWrapper();
        recipientCertHolder = new CertificateWrapper();
        certStorageHolder = new CertificateWrapperList();
        certStorage = new TElMemoryCertStorage(null);

        asyncParams = new FileEntry();

        // Default type 2 means validateInputs runs signAttached unless setSignatureType changes
        // it.
        signatureType = 2;
        signingCert = null;
        recipientCert = null;
        // The attribute sets are the same list objects the getters return, so entries added
        // through getAuthAttributes reach prepareSigning.
        authAttrSet = authAttributes;
        unauthAttrSet = unauthAttributes;

        if (isListener) {
            signingListener = (TimestampNotifyListener)initialData;
        }

        validationOptions = new AuthSettings();
        certValidatorOptions = new ConnectionOptions();
        timestampPolicy = new SslSettings();
        // The handler gets the same option objects that getValidationOptions,
        // getCertValidatorOptions and getTimestampPolicy return.
        certValidationHandler = new CertificateValidationBridge(certValidatorOptions, validationOptions, timestampPolicy, null);

        signingCertStorage = new CertificateWrapperList();
        // Starts as an alias of signingCertStorage, so the TLS callbacks load an empty list until
        // setCertStorageHolder copies one in.
        chainCertStorage = signingCertStorage;
        otherCertStorage = new CertificateWrapperList();
        tlsCertStorage = new TElMemoryCertStorage(null);
        tlsResultLog = new ChannelInfo();

        hashAlgorithmName = "";
        reqPolicy = "";

        inputIsHash = false;
        Registry.getInstance().initialize();
    }

    public String getTimestampUrl() {
        return timestampUrl;
    }

    public SshKeyBlobList getAuthAttributes() {
        return authAttributes;
    }

    public SshKeyBlobList getUnauthAttributes() {
        return unauthAttributes;
    }

    public boolean isInputIsHash() {
        return inputIsHash;
    }

    /**
     * Despite its name, checks the input and output settings and then runs the operation chosen by
     * signatureType. The four checks reject: no source at all, a file name together with a stream,
     * a missing input file, and an output file name together with an output stream. Bytes given
     * with a file name or stream are not rejected; the file name wins, then the stream.
     */
    public void validateInputs()
    {
        // Example: inputFileName "", inputStream null and inputBytes null or of length 0 give
        // error 1048578; inputBytes of length 3 alone passes.
        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputBytes != null ? inputBytes.length : 0) == 0)) {
            CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        }

        if (!CoreUtils.isNullOrEmpty(inputFileName) && (inputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }

        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) {
            CoreUtils.throwIntError(28311553, "The input file does not exist");
        }

        if (!CoreUtils.isNullOrEmpty(outputFileName) && (outputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        }

        int configVal;
        // Example: signatureType 3 runs signDetached; 0 or 6 raises "Unsupported signature type".
        configVal = signatureType;
        if (configVal == 1)
            signPkcs1();
        else if (configVal == 2)
            signAttached();
        else if (configVal == 3)
            signDetached();
        else if (configVal == 4)
            signMacAttached();
        else if (configVal == 5)
            signMacDetached();
        else
            CoreUtils.throwIntError(1048578, "Unsupported signature type");
    }

    /**
     * Starts the first step of an async signature with the same input and output checks as
     * validateInputs and returns the saved async state as text; only signature types 2 and 3 are
     * accepted.
     */
    public String produceSignatureText()
    {
        if ((signatureType != 2) && (signatureType != 3))
            CoreUtils.throwIntError(1048578, "Unsupported signature type");

        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputBytes != null ? inputBytes.length : 0) == 0)) {
            CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        }

        if (!CoreUtils.isNullOrEmpty(inputFileName) && (inputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }

        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) {
            CoreUtils.throwIntError(28311553, "The input file does not exist");
        }

        if (!CoreUtils.isNullOrEmpty(outputFileName) && (outputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        }

        // Type 2 passes true as usePkcs7 to initiateAsyncSign and type 3 passes false.
        boolean isPkcs7Attached = signatureType == 2;
        return initiateAsyncSign(isPkcs7Attached);
    }

    /**
     * Runs the signer's timestamp operation on the input and writes the result to the output. It
     * needs a timestamp URL so that prepareSigning attaches a TSP client, and only types 2 and 3
     * are accepted.
     */
    public void timestampSignature() {
        TElStream signStream = null;
        TElStream outStream = null;
        if (CoreUtils.isNullOrEmpty(timestampUrl)) {
            CoreUtils.throwIntError(1048578, "No timestamp server specified");
        }

        if ((signatureType != 2) && (signatureType != 3)) {
            CoreUtils.throwIntError(1048578, "The operation is not supported for this signature type");
        }

        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputBytes != null ? inputBytes.length : 0) == 0)) {
            CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        }

        if (!CoreUtils.isNullOrEmpty(inputFileName) && (inputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }

        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) {
            CoreUtils.throwIntError(28311553, "The input file does not exist");
        }

        if (!CoreUtils.isNullOrEmpty(outputFileName) && (outputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        }

        // Called with (false, false), so a signing certificate with a private key is required here
        // too, and a TSP client is created from timestampUrl.
        prepareSigning(false, false);

        signatureBytes = CoreUtils.emptyBytes();
        tlsResultLog.reset();

        // Input order: a file name opens the file; otherwise, with no stream, inputBytes are
        // wrapped in memory; otherwise the caller's stream is wrapped.
        if (!CoreUtils.isNullOrEmpty(inputFileName))
            signStream = StreamUtils.openStreamRead(inputFileName);
        else if (inputStream == null)
            signStream = StreamUtils.toMemoryStream(inputBytes);
        else
        {
            // With tempPath set, the caller's stream is wrapped in a temp file stream under that
            // path; without it, in a memory stream.
            if (CoreUtils.isNullOrEmpty(tempPath))
                signStream = new TElMemoryStream(inputStream);
            else
                signStream = new TElTempFileStream(tempPath, inputStream);
        }

        try {
            // Output order mirrors the input: a file name, else an in-memory stream when there is
            // no caller stream, else the caller's stream wrapped by tempPath's rule.
            if (!CoreUtils.isNullOrEmpty(outputFileName))
                outStream = StreamUtils.openStreamWrite(outputFileName);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else
            {
                if (CoreUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);
            }

            try {
                // The intercepts fire after prepareSigning, so each one receives the signer and
                // clients already loaded with certificates, attributes and TSP client.
                fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);
                fireIntercept(0, "MessageSigner.BeforeSign.HTTPSClient", httpsClient);
                fireIntercept(0, "MessageSigner.BeforeSign.TSPClient", httpTspClient);
                fireIntercept(0, "MessageSigner.BeforeSign.VirtualTSPClient", fileTspClient);

                // A non-zero result code becomes an exception that carries that same code.
                int res = messageSigner.timestamp(signStream, outStream, 0);
                if (res != 0)
                    CoreUtils.throwIntError(res, "Failed to countersign the file");
            }
            finally {
                // Runs in finally, so the in-memory output is also captured when the call throws;
                // with an output file or stream, signatureBytes stays empty.
                if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null))
                    signatureBytes = StreamUtils.readAllBytes(outStream);

                outStream.close();
                CoreUtils.ignore(outStream);
            }
        }
        finally {
            // The output is closed before this outer block runs, then the shared storage is
            // cleared and the input closed.
            certStorage.clear();
            signStream.close();
            CoreUtils.ignore(signStream);
        }
    }

    /**
     * Countersigns the input through the signer with the same checks, stream handling and clean-up
     * as timestampSignature, except that no timestamp URL is required; a TSP client is attached
     * only when one is set.
     */
    public void countersignSignature() {
        TElStream signStream = null;
        TElStream outStream = null;
        if ((signatureType != 2) && (signatureType != 3)) {
            CoreUtils.throwIntError(1048578, "The operation is not supported for this signature type");
        }

        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputBytes != null ? inputBytes.length : 0) == 0)) {
            CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        }

        if (!CoreUtils.isNullOrEmpty(inputFileName) && (inputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }

        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) {
            CoreUtils.throwIntError(28311553, "The input file does not exist");
        }

        if (!CoreUtils.isNullOrEmpty(outputFileName) && (outputStream != null)) {
            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        }

        // Requires a signing certificate with a private key, as the public-key path of
        // prepareSigning does.
        prepareSigning(false, false);

        signatureBytes = CoreUtils.emptyBytes();
        tlsResultLog.reset();

        if (!CoreUtils.isNullOrEmpty(inputFileName))
            signStream = StreamUtils.openStreamRead(inputFileName);
        else if (inputStream == null)
            signStream = StreamUtils.toMemoryStream(inputBytes);
        else
        {
            if (CoreUtils.isNullOrEmpty(tempPath))
                signStream = new TElMemoryStream(inputStream);
            else
                signStream = new TElTempFileStream(tempPath, inputStream);
        }

        try {
            if (!CoreUtils.isNullOrEmpty(outputFileName))
                outStream = StreamUtils.openStreamWrite(outputFileName);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else
            {
                if (CoreUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);
            }

            try {
                fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);
                fireIntercept(0, "MessageSigner.BeforeSign.HTTPSClient", httpsClient);
                fireIntercept(0, "MessageSigner.BeforeSign.TSPClient", httpTspClient);
                fireIntercept(0, "MessageSigner.BeforeSign.VirtualTSPClient", fileTspClient);

                int res = messageSigner.countersign(signStream, outStream, 0);
                if (res != 0)
                    CoreUtils.throwIntError(res, "Failed to countersign the file");
            }
            finally {
                if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null))
                    signatureBytes = StreamUtils.readAllBytes(outStream);

                outStream.close();
                CoreUtils.ignore(outStream);
            }
        }
        finally {
            certStorage.clear();
            signStream.close();
            CoreUtils.ignore(signStream);
        }
    }

    /**
     * First async step: sends a PSK-authenticated request built from asyncParams, writes the
     * signer's output, and returns the async state saved as text for completeAsyncSign to read
     * later.
     */
    protected String initiateAsyncSign(boolean usePkcs7)
    {
        // forceCert true makes certRequired false in prepareSigning, so no local signing
        // certificate or private key is checked here.
        prepareSigning(true, false);

        TSBDCAsyncSignMethod asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
        // Example: getState 1 selects asmPKCS7 and 0 selects asmPKCS1; a state of 2 raises
        // "Unsupported async sign method" before any stream is opened.
        if (asyncParams.getState() == 1)
            asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS7;
        else if (asyncParams.getState() == 0)
            asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
        else
            CoreUtils.throwIntError(1048578, "Unsupported async sign method");

        signatureBytes = CoreUtils.emptyBytes();
        tlsResultLog.reset();

        TElStream signStream = null;
        TElStream outStream = null;

        if (!CoreUtils.isNullOrEmpty(inputFileName))
            signStream = StreamUtils.openStreamRead(inputFileName);
        else if (inputStream == null)
            signStream = StreamUtils.toMemoryStream(inputBytes);
        else
        {
            if (CoreUtils.isNullOrEmpty(tempPath))
                signStream = new TElMemoryStream(inputStream);
            else
                signStream = new TElTempFileStream(tempPath, inputStream);
        }

        try
        {
            if (!CoreUtils.isNullOrEmpty(outputFileName))
                outStream = StreamUtils.openStreamWrite(outputFileName);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else
            {
                if (CoreUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);
            }

            try
            {
                TElDCParameters parameters = null;
                TElDCClientPSKRequestSignatureHandler sigHandler = null;
                try
                {
                    parameters = new TElDCParameters();
                    sigHandler = new TElDCClientPSKRequestSignatureHandler();
                    // The PSK request signature uses asyncParams' name as the key ID and its path
                    // as the key secret.
                    sigHandler.setKeyID(asyncParams.getName());
                    sigHandler.setKeySecret(asyncParams.getPath());

                    // The tag goes in as an extra parameter only when non-empty, under a fixed
                    // parameter name, with both name and value UTF-8 encoded.
                    if ((asyncParams.tag != null ? asyncParams.tag.length() : 0) > 0)
                        parameters.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(asyncParams.tag), (byte)0);

                    parameters.setAsyncSignMethod(asyncSignMethod);
                    // Asks for the full certificate chain, and turns on authenticated requests
                    // signed by the PSK handler.
                    parameters.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
                    parameters.getSecurityParameters().setSignatureHandler(sigHandler);
                    parameters.getSecurityParameters().setUseAuthenticatedRequests(true);
                    parameters.getSecurityParameters().setHashAlgorithm(asyncParams.code);
                    parameters.setPublicKeyAlgorithm(asyncParams.size);
                    parameters.setDocumentID(asyncParams.getLabel());

                    fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);
                    fireIntercept(0, "MessageSigner.BeforeSign.HTTPSClient", httpsClient);
                    fireIntercept(0, "MessageSigner.BeforeSign.TSPClient", httpTspClient);
                    fireIntercept(0, "MessageSigner.BeforeSign.VirtualTSPClient", fileTspClient);
                    // This path fires one more intercept than the others, giving handlers the DC
                    // parameters before the request goes out.
                    fireIntercept(0, "MessageSigner.BeforeSign.DCParameters", parameters);

                    TSBObject stateRef = new TSBObject();
                    // The owner text is UTF-8 encoded; the signer fills stateRef, and a non-zero
                    // result becomes an exception.
                    int res = messageSigner.initiateAsyncSign(signStream, outStream, usePkcs7, parameters, SBStrUtils.strToUTF8(asyncParams.getOwner()), stateRef, 0);
                    if (res != 0)
                        CoreUtils.throwIntError(res, "Failed to sign the file");

                    TElMemoryStream asyncData = new TElMemoryStream();
                    TElDCAsyncState state = (TElDCAsyncState) stateRef.value;
                    try {
                        // A flags value of 4 saves the state as JSON, any other value as XML.
                        // completeAsyncSign and extractAsyncData read it back through
                        // AsyncStateDocs with the same flags value.
                        state.saveToStream(asyncData, asyncParams.getFlags() == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
                        // The return runs before the finally blocks, so the caller gets the string
                        // only after the output bytes are captured, the streams closed and
                        // certStorage cleared.
                        return SBStrUtils.utf8ToStr(SBStreams.streamReadAll(asyncData));
                    }
                    finally
                    {
                        CoreUtils.ignore(state);
                        CoreUtils.ignore(asyncData);
                    }
                }
                finally
                {
                    CoreUtils.ignore(parameters);
                    CoreUtils.ignore(sigHandler);
                }
            }
            finally {
                if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null))
                    signatureBytes = StreamUtils.readAllBytes(outStream);

                outStream.close();
                CoreUtils.ignore(outStream);
            }
        }
        finally
        {
            certStorage.clear();
            signStream.close();
            CoreUtils.ignore(signStream);
        }
    }

    /**
     * Makes a raw RSA signature over the input with the signing certificate's key. It does not
     * call prepareSigning, so no private-key check, chain, attributes or TSP client apply, and
     * certStorage is not touched.
     */
    protected void signPkcs1() {
        if (signingCert == null) {
            CoreUtils.throwIntError(1048578, "No signing certificate is provided");
        }

        TElX509Certificate cert = signingCert.getCertificate();
        // Any key material other than TElRSAKeyMaterial is rejected with 1048578.
        if (!(cert.getKeyMaterial() instanceof TElRSAKeyMaterial)) {
            CoreUtils.throwIntError(1048578, "PKCS#1 signature requires an RSA certificate");
        }

        // These flags record which streams this method opened, so that only those are closed at
        // the end.
        boolean closeSignSrc = false;
        boolean closeSignDst = false;

        InputStream signSrcStream = null;
        // A file name opens the file; otherwise the caller's stream is used as is, and only when
        // it is null are inputBytes wrapped.
        if (!CoreUtils.isNullOrEmpty(inputFileName))
        {
            signSrcStream = CoreUtils.openInput(inputFileName);
            closeSignSrc = true;
        }
        else
        {
            signSrcStream = inputStream;
            if (signSrcStream == null)
            {
                signSrcStream = StreamUtils.toInputStream(inputBytes);
                closeSignSrc = true;
            }
        }

        try
        {
            signatureBytes = CoreUtils.emptyBytes();

            OutputStream signDstStream = null;
            tlsResultLog.reset();

            if (!CoreUtils.isNullOrEmpty(outputFileName))
            {
                signDstStream = CoreUtils.openOutput(outputFileName);
                closeSignDst = true;
            }
            else
            {
                signDstStream = outputStream;
                if (signDstStream == null)
                {
                    // With no output file or stream, the signature goes to a byte buffer and is
                    // copied into signatureBytes afterwards.
                    signDstStream = new ByteArrayOutputStream();
                    closeSignDst = true;
                }
            }

            try
            {
                TElRSAPublicKeyCrypto onlineSigner = new TElRSAPublicKeyCrypto();
                try
                {
                    onlineSigner.setKeyMaterial(cert.getKeyMaterial());
                    // Takes the hash algorithm from the message signer, so setHashAlgorithm also
                    // governs PKCS#1 signing; with inputIsHash the input is treated as an already
                    // computed hash.
                    onlineSigner.setHashAlgorithm(messageSigner.getHashAlgorithm());
                    onlineSigner.setInputIsHash(inputIsHash);

                    fireIntercept(0, "MessageSigner.BeforeSign.RSAPublicKeyCrypto", onlineSigner);

                    onlineSigner.signDetached(signSrcStream, signDstStream, 0);
                }
                finally {
                    CoreUtils.ignore(onlineSigner);
                }
            }
            finally
            {
                // Runs even when signing throws, copying whatever the buffer holds.
                if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null))
                    signatureBytes = StreamUtils.toByteArray(signDstStream);

                // Caller-supplied streams are left open; only the buffer or file stream opened
                // here is closed.
                if (closeSignDst)
                {
                    try {
                        signDstStream.close();
                    } catch (IOException e) {
                        // sneakyThrow passes the IOException on unchanged without a throws clause
                        // on this method.
                        throw sneakyThrow(e);
                    }
                    CoreUtils.ignore(signDstStream);
                }
            }
        }
        finally
        {
            if (closeSignSrc)
            {
                try {
                    signSrcStream.close();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
                CoreUtils.ignore(signSrcStream);
            }
        }
    }

    public void setSignatureType(int value)
    {
        signatureType = value;
    }

    /**
     * Copies a non-null value into signingCertHolder and points signingCert at it. Passing the
     * object getSigningCertificate returned is therefore a no-op, and null invalidates the held
     * certificate before clearing the reference.
     */
    public void setSigningCertificate(CertificateWrapper value)
    {
        if (value != signingCert)
        {
            if (value != null)
            {
                signingCertHolder.copyFrom(value);
                signingCert = signingCertHolder;
            }
            else
            {
                if (signingCertHolder.getCertificate() != null)
                    signingCertHolder.getCertificate().invalidate();

                signingCert = null;
            }
        }
    }

    /**
     * Copies a non-null list into signingCertStorage and makes chainCertStorage alias it; null
     * empties that list and sets chainCertStorage to null, so the TLS callbacks then clear
     * tlsCertStorage instead.
     */
    public void setCertStorageHolder(CertificateWrapperList value)
    {
        if (value != chainCertStorage)
        {
            if (value != null)
            {
                signingCertStorage.copyFrom(value);
                chainCertStorage = signingCertStorage;
            }
            else
            {
                signingCertStorage.clear();
                chainCertStorage = null;
            }
        }
    }

    public void setInputStream(InputStream value)
    {
        inputStream = value;
    }

    public void setOutputStream(OutputStream value)
    {
        outputStream = value;
    }

    /**
     * Second async step: finds the saved state in asyncData and has the signer finish the
     * signature, with the same stream selection, output capture and clean-up as the other
     * operations.
     */
    protected void completeAsyncSign(String asyncData)
    {
        // Like initiateAsyncSign, passes forceCert true, so no local signing certificate is
        // required.
        prepareSigning(true, false);

        signatureBytes = CoreUtils.emptyBytes();

        tlsResultLog.reset();

        TElStream signStream = null;
        if (!CoreUtils.isNullOrEmpty(inputFileName))
            signStream = StreamUtils.openStreamRead(inputFileName);
        else if (inputStream == null)
            signStream = StreamUtils.toMemoryStream(inputBytes);
        else
        {
            if (CoreUtils.isNullOrEmpty(tempPath))
                signStream = new TElMemoryStream(inputStream);
            else
                signStream = new TElTempFileStream(tempPath, inputStream);
        }

        try
        {
            TElStream outStream = null;
            if (!CoreUtils.isNullOrEmpty(outputFileName))
                outStream = StreamUtils.openStreamWrite(outputFileName);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else
            {
                if (CoreUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);
            }

            try
            {
                TElDCAsyncState state = null;

                // Looks the state up by the document ID in asyncParams' label and reads it as JSON
                // when flags is 4, otherwise as XML, matching how initiateAsyncSign saved it.
                state = AsyncStateDocs.findAsyncState(asyncData, asyncParams.getLabel(), asyncParams.getFlags() == 4);
                try
                {
                    fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);
                    fireIntercept(0, "MessageSigner.BeforeSign.HTTPSClient", httpsClient);
                    fireIntercept(0, "MessageSigner.BeforeSign.TSPClient", httpTspClient);
                    fireIntercept(0, "MessageSigner.BeforeSign.VirtualTSPClient", fileTspClient);

                    int res = messageSigner.completeAsyncSign(signStream, outStream, state, 0);
                    if (res != 0)
                        CoreUtils.throwIntError(res, "Failed to sign the file");
                }
                finally
                {
                    CoreUtils.ignore(state);
                }
            }
            finally
            {
                if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null))
                    signatureBytes = StreamUtils.readAllBytes(outStream);

                outStream.close();
                CoreUtils.ignore(outStream);
            }
        }
        finally
        {
            certStorage.clear();
            signStream.close();
            CoreUtils.ignore(signStream);
        }
    }

    /**
     * Handles the settings kept by this class and passes every other key to the base class;
     * boolean and text values are converted through ValueFormatter.
     */
    @Override
    protected void applySetting(String path, String value)
    {
        if (CoreUtils.sameText(path, "UseUndefSize"))
            messageSigner.setUseUndefSize(ValueFormatter.instance.validateBoolean(value));
        else if (CoreUtils.sameText(path, "ContentType"))
            messageSigner.setContentType(SBStrUtils.strToOID(ValueFormatter.instance.asText(value)));
        else if (CoreUtils.sameText(path, "UsePSS"))
            messageSigner.setUsePSS(ValueFormatter.instance.validateBoolean(value));
        else if (CoreUtils.sameText(path, "TempPath"))
            tempPath = ValueFormatter.instance.asText(value);
        else if (CoreUtils.sameText(path, "AsyncDocumentID"))
            asyncParams.setLabel(ValueFormatter.instance.asText(value));
        else if (CoreUtils.sameText(path, "TimestampResponse"))
            timestampResponse = ValueFormatter.instance.asText(value);
        else if (CoreUtils.sameText(path, "TspHashAlgorithm"))
            hashAlgorithmName = ValueFormatter.instance.asText(value);
        else if (CoreUtils.sameText(path, "TspReqPolicy"))
            reqPolicy = ValueFormatter.instance.asText(value);
        else
            super.applySetting(path, value);
    }

    /**
     * Sets the TSP client's hash and optional request policy. Example: with hashAlgorithmName
     * empty the signer's current hash algorithm code is used; with a non-empty name the code comes
     * from HashAlgorithms.digestAlgorithmCode.
     */
    protected void configureTspClient(TElCustomTSPClient client)
    {
        String hashAlgoName = hashAlgorithmName;
        int length = hashAlgoName != null ? hashAlgoName.length() : 0;
        int code = 0;
        if (length == 0)
            code = messageSigner.getHashAlgorithm();
        else
            code = HashAlgorithms.digestAlgorithmCode(hashAlgorithmName);
        client.setHashAlgorithm(code);

        // The request policy is converted from OID text and set only when non-empty; otherwise the
        // client keeps its own policy.
        if ((reqPolicy != null ? reqPolicy.length() : 0) > 0)
        {
            client.setReqPolicy(SBStrUtils.strToOID(reqPolicy));
        }
    }

    /**
     * Loads the signer for one operation: checks the needed certificate, rebuilds certStorage,
     * picks public-key or MAC mode, copies both attribute sets, and attaches a TSP client when
     * timestampUrl is set.
     */
    protected void prepareSigning(boolean forceCert, boolean isMac)
    {
        // Worked cases: (false, false) from signAttached requires a signing certificate with a
        // private key; (true, false) from the async path and (false, true) from the MAC path skip
        // that check.
        boolean certRequired = (!forceCert) && (!isMac);

        if (certRequired)
        {
            if ((signingCert == null) || (signingCert.getCertificate() == null))
                CoreUtils.throwIntError(1048578, "No signing certificate is provided");

            if (!signingCert.getCertificate().getPrivateKeyExists())
                CoreUtils.throwIntError(1048581, "The certificate does not have an associated private key");
        }

        // MAC mode instead needs a recipient certificate; a wrapper with a null certificate raises
        // 1048578 like a missing one.
        if (isMac)
        {
            if ((recipientCert == null) || (recipientCert.getCertificate() == null))
                CoreUtils.throwIntError(1048578, "No recipient certificate provided");
        }

        // Both stores are emptied first, so entries from an earlier operation never reach the
        // signer.
        otherCertStorage.clear();
        certStorage.clear();

        if (isMac)
        {
            // MAC mode puts only the recipient certificate into the storage and sets it as the
            // signer's recipient storage.
            if (recipientCert != null)
                certStorage.add(recipientCert.getCertificate(), false);

            messageSigner.setRecipientCerts(certStorage);
            messageSigner.setSignatureType(TSBMessageSignatureType.mstMAC);
        }
        else
        {
            // Public-key mode adds the signing certificate first, followed by each chain entry in
            // list order.
            if (signingCert != null)
                certStorage.add(signingCert.getCertificate(), true);

            int i = 0;
            if (certStorageHolder != null)
            {
                // the chain added is whatever setSigningCertChain last stored
                int count = certStorageHolder.count();
                for (i = 0; i < count; i++)
                    certStorage.add(certStorageHolder.getEntry(i).getCertificate(), true);
            }

            messageSigner.setCertStorage(certStorage);
            messageSigner.setSignatureType(TSBMessageSignatureType.mstPublicKey);
        }

        AttributeCodec.copyAttributes(authAttrSet, messageSigner.getAuthenticatedAttributes());
        AttributeCodec.copyAttributes(unauthAttrSet, messageSigner.getUnauthenticatedAttributes());

        // Any URL that is not http, https or virtual makes createTspClient throw, so
        // prepareSigning fails before any stream is opened.
        TElCustomTSPClient client = !CoreUtils.isNullOrEmpty(timestampUrl) ? createTspClient() : null;

        messageSigner.setTSPClient(client);
        // Passes inputIsHash on to the signer on every call, so setInputIsHash takes effect at the
        // next operation.
        messageSigner.setInputIsHash(inputIsHash);
    }

    public void setInputBytes(byte[] value)
    {
        inputBytes = CoreUtils.copyOfBytes(value);
    }

    /**
     * Reads the same keys that applySetting writes, plus TLS results that are read-only and filled
     * by the TLS callbacks; other keys go to the base class.
     */
    @Override
    protected String readSetting(String path)
    {
        boolean temp = false;
        int seconds = 0;
        if (CoreUtils.sameText(path, "UseUndefSize")) {
            temp = messageSigner.getUseUndefSize();
            return ValueFormatter.instance.write(temp);
        }
        if (CoreUtils.sameText(path, "ContentType"))
            return ValueFormatter.instance.write(SBStrUtils.oidToStr(messageSigner.getContentType()));
        if (CoreUtils.sameText(path, "UsePSS")) {
            temp = messageSigner.getUsePSS();
            return ValueFormatter.instance.write(temp);
        }
        if (CoreUtils.sameText(path, "TempPath"))
            return ValueFormatter.instance.write(tempPath);
        if (CoreUtils.sameText(path, "TLSClientAuthRequested")) {
            if (tlsResultLog.getClientAuthRequested())
                temp = true;
            else
                temp = false;
            return ValueFormatter.instance.write(temp);
        }
        if (CoreUtils.sameText(path, "TLSValidationLog"))
            return ValueFormatter.instance.write(tlsResultLog.getValidationLog());
        if (CoreUtils.sameText(path, "TLSChainValidationResult")) {
            // The chain validation result and details are integer codes set by
            // tsbsslCertValidatorFinishedEventCallback, written out through ValueFormatter.
            seconds = tlsResultLog.getChainValidationResult();
            return ValueFormatter.instance.write(seconds);
        }
        if (CoreUtils.sameText(path, "TLSChainValidationDetails")) {
            seconds = tlsResultLog.getChainValidationDetails();
            return ValueFormatter.instance.write(seconds);
        }
        if (CoreUtils.sameText(path, "AsyncDocumentID"))
            return ValueFormatter.instance.write(asyncParams.getLabel());
        if (CoreUtils.sameText(path, "TimestampResponse"))
            return ValueFormatter.instance.write(timestampResponse);
        if (CoreUtils.sameText(path, "TspHashAlgorithm"))
            return ValueFormatter.instance.write(hashAlgorithmName);
        if (CoreUtils.sameText(path, "TspReqPolicy"))
            return ValueFormatter.instance.write(reqPolicy);
        return super.readSetting(path);
    }

    /**
     * Public-key signature with the signer's sign flag set to true; checks, stream selection,
     * capture and clean-up follow the common pattern.
     */
    protected void signAttached()
    {
        prepareSigning(false, false);

        signatureBytes = CoreUtils.emptyBytes();
        tlsResultLog.reset();

        TElStream signStream = null, outStream = null;
        if (!CoreUtils.isNullOrEmpty(inputFileName))
            signStream = StreamUtils.openStreamRead(inputFileName);
        else if (inputStream == null)
            signStream = StreamUtils.toMemoryStream(inputBytes);
        else
        {
            if (CoreUtils.isNullOrEmpty(tempPath))
                signStream = new TElMemoryStream(inputStream);
            else
                signStream = new TElTempFileStream(tempPath, inputStream);
        }

        try
        {
            if (!CoreUtils.isNullOrEmpty(outputFileName))
                outStream = StreamUtils.openStreamWrite(outputFileName);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else
            {
                if (CoreUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);
            }

            try
            {
                fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);
                fireIntercept(0, "MessageSigner.BeforeSign.HTTPSClient", httpsClient);
                fireIntercept(0, "MessageSigner.BeforeSign.TSPClient", httpTspClient);
                fireIntercept(0, "MessageSigner.BeforeSign.VirtualTSPClient", fileTspClient);

                // Same call as signMacAttached; the mode set by prepareSigning, public key here,
                // is what tells the two apart.
                int res = messageSigner.sign(signStream, outStream, true, 0);
                if (res != 0)
                    CoreUtils.throwIntError(res, "Failed to sign the file");
            }
            finally
            {
                if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null))
                    signatureBytes = StreamUtils.readAllBytes(outStream);

                outStream.close();
                CoreUtils.ignore(outStream);
            }
        }
        finally
        {
            certStorage.clear();
            signStream.close();
            CoreUtils.ignore(signStream);
        }
    }

    public void setInputIsHash(boolean value)
    {
        inputIsHash = value;
    }

    /**
     * Same copy-into-holder rule as setSigningCertificate, applied to the recipient certificate
     * used by the MAC operations.
     */
    public void setRecipientCertificate(CertificateWrapper value)
    {
        if (value != recipientCert)
        {
            if (value != null)
            {
                recipientCertHolder.copyFrom(value);
                recipientCert = recipientCertHolder;
            }
            else
            {
                if (recipientCertHolder.getCertificate() != null)
                    recipientCertHolder.getCertificate().invalidate();

                recipientCert = null;
            }
        }
    }

    /**
     * Stores the list by reference with no copy, so changes made to it later still reach the next
     * prepareSigning.
     */
    public void setSigningCertChain(CertificateWrapperList value)
    {
        certStorageHolder = value;
    }

    /**
     * Public-key signature with the sign flag false; otherwise the same flow as signAttached.
     */
    protected void signDetached()
    {
        prepareSigning(false, false);
        signatureBytes = CoreUtils.emptyBytes();

        tlsResultLog.reset();

        TElStream signStream = null, outStream = null;
        if (!CoreUtils.isNullOrEmpty(inputFileName))
            signStream = StreamUtils.openStreamRead(inputFileName);
        else if (inputStream == null)
            signStream = StreamUtils.toMemoryStream(inputBytes);
        else
        {
            if (CoreUtils.isNullOrEmpty(tempPath))
                signStream = new TElMemoryStream(inputStream);
            else
                signStream = new TElTempFileStream(tempPath, inputStream);
        }

        try
        {
            if (!CoreUtils.isNullOrEmpty(outputFileName))
                outStream = StreamUtils.openStreamWrite(outputFileName);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else
            {
                if (CoreUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);
            }

            try
            {
                fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);
                fireIntercept(0, "MessageSigner.BeforeSign.HTTPSClient", httpsClient);
                fireIntercept(0, "MessageSigner.BeforeSign.TSPClient", httpTspClient);
                fireIntercept(0, "MessageSigner.BeforeSign.VirtualTSPClient", fileTspClient);

                int res = messageSigner.sign(signStream, outStream, false, 0);
                if (res != 0)
                    CoreUtils.throwIntError(res, "Failed to sign the file");
            }
            finally
            {
                if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null))
                    signatureBytes = StreamUtils.readAllBytes(outStream);

                outStream.close();
                CoreUtils.ignore(outStream);
            }
        }
        finally
        {
            certStorage.clear();
            signStream.close();
            CoreUtils.ignore(signStream);
        }
    }

    /**
     * MAC signature with the sign flag true; prepareSigning(false, true) requires a recipient
     * certificate and sets the signer to MAC mode.
     */
    protected void signMacAttached()
    {
        prepareSigning(false, true);

        signatureBytes = CoreUtils.emptyBytes();
        tlsResultLog.reset();

        TElStream signStream = null, outStream = null;
        if (!CoreUtils.isNullOrEmpty(inputFileName))
            signStream = StreamUtils.openStreamRead(inputFileName);
        else if (inputStream == null)
            signStream = StreamUtils.toMemoryStream(inputBytes);
        else
        {
            if (CoreUtils.isNullOrEmpty(tempPath))
                signStream = new TElMemoryStream(inputStream);
            else
                signStream = new TElTempFileStream(tempPath, inputStream);
        }

        try
        {
            if (!CoreUtils.isNullOrEmpty(outputFileName))
                outStream = StreamUtils.openStreamWrite(outputFileName);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else
            {
                if (CoreUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);
            }

            try
            {
                fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);
                fireIntercept(0, "MessageSigner.BeforeSign.HTTPSClient", httpsClient);
                fireIntercept(0, "MessageSigner.BeforeSign.TSPClient", httpTspClient);
                fireIntercept(0, "MessageSigner.BeforeSign.VirtualTSPClient", fileTspClient);

                int res = messageSigner.sign(signStream, outStream, true, 0);
                if (res != 0)
                    CoreUtils.throwIntError(res, "Failed to sign the file");
            }
            finally
            {
                if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null))
                    signatureBytes = StreamUtils.readAllBytes(outStream);

                outStream.close();
                CoreUtils.ignore(outStream);
            }
        }
        finally
        {
            certStorage.clear();
            signStream.close();
            CoreUtils.ignore(signStream);
        }
    }

    /**
     * Sets only the input file name; the signature type is left unchanged.
     */
    public void setSignatureTypeAndFileName(String value)
    {
        inputFileName = value;
    }

    /**
     * MAC signature with the sign flag false; otherwise the same flow as signMacAttached.
     */
    protected void signMacDetached()
    {
        prepareSigning(false, true);

        signatureBytes = CoreUtils.emptyBytes();
        tlsResultLog.reset();

        TElStream signStream = null, outStream = null;
        if (!CoreUtils.isNullOrEmpty(inputFileName))
            signStream = StreamUtils.openStreamRead(inputFileName);
        else if (inputStream == null)
            signStream = StreamUtils.toMemoryStream(inputBytes);
        else
        {
            if (CoreUtils.isNullOrEmpty(tempPath))
                signStream = new TElMemoryStream(inputStream);
            else
                signStream = new TElTempFileStream(tempPath, inputStream);
        }

        try
        {
            if (!CoreUtils.isNullOrEmpty(outputFileName))
                outStream = StreamUtils.openStreamWrite(outputFileName);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else
            {
                if (CoreUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);
            }

            try
            {
                fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);
                fireIntercept(0, "MessageSigner.BeforeSign.HTTPSClient", httpsClient);
                fireIntercept(0, "MessageSigner.BeforeSign.TSPClient", httpTspClient);
                fireIntercept(0, "MessageSigner.BeforeSign.VirtualTSPClient", fileTspClient);

                int res = messageSigner.sign(signStream, outStream, false, 0);
                if (res != 0)
                    CoreUtils.throwIntError(res, "Failed to sign the file");
            }
            finally
            {
                if (CoreUtils.isNullOrEmpty(outputFileName) && (outputStream == null))
                    signatureBytes = StreamUtils.readAllBytes(outStream);

                outStream.close();
                CoreUtils.ignore(outStream);
            }
        }
        finally
        {
            certStorage.clear();
            signStream.close();
            CoreUtils.ignore(signStream);
        }
    }

    public void setOutputFileName(String value)
    {
        outputFileName = value;
    }

    /**
     * Singleton converter used by applySetting and readSetting; the protected constructor keeps
     * outside code on the shared instance.
     */
    public static class ValueFormatter extends BaseSigner.ValueConverter {

        public static final ValueFormatter instance = new ValueFormatter();

        protected ValueFormatter() {}
    }

    protected TElCustomTSPClient createTspClient()
    {
        TElCustomTSPClient result;
        if (SBStrUtils.stringStartsWith(timestampUrl, "http://", true) || SBStrUtils.stringStartsWith(timestampUrl, "https://", true))
        {
            // Proxy and cookie settings are applied to the HTTPS client on each call, before it is
            // attached to the TSP client.
            ProxyConfigurer.configureHttpProxy(httpsClient, certValidatorOptions, validationOptions, timestampPolicy);
            applyCookieManager(httpsClient);

            httpTspClient.setHTTPClient(httpsClient);
            httpTspClient.setURL(timestampUrl);
            configureTspClient(httpTspClient);
            result = httpTspClient;
        }
        else if (SBStrUtils.stringStartsWith(timestampUrl, "virtual://", true))
        {
            configureTspClient(fileTspClient);
            // The virtual client is set up with the signer's hash algorithm name after
            // configureTspClient has already set its hash code.
            String hashAlgoName = HashAlgorithms.hashAlgorithmName(messageSigner.getHashAlgorithm());
            HashAlgorithms.configureTspClient(fileTspClient, timestampUrl, hashAlgoName);
            result = fileTspClient;
        }
        else
        {
            CoreUtils.throwIntError(1048584, "Unsupported timestamp type");
            // throwIntError is an ordinary method call as far as Java knows, so result needs a
            // value on this path for the method to compile.
            result = null;
        }
        return result;
    }

    public void setHashAlgorithm(String value)
    {
        // The code set here also drives PKCS#1 signing and is the TSP hash fallback when
        // hashAlgorithmName is empty.
        messageSigner.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(value));
    }

    public FileEntry getAsyncParams()
    {
        return asyncParams;
    }

    public void setMacAlgorithm(String value)
    {
        messageSigner.setMacAlgorithm(HashAlgorithms.hashAlgorithmCode(value));
    }

    public void setSigningTime(String value)
    {
        messageSigner.setSigningTime(CoreUtils.parseDate(value));
    }

    public AuthSettings getValidationOptions() {
        return validationOptions;
    }

    public void setTimestampUrl(String value)
    {
        timestampUrl = value;
    }

    public ConnectionOptions getCertValidatorOptions()
    {
        return certValidatorOptions;
    }

    /**
     * Second async step entry point: applies the same input and output checks as validateInputs,
     * then finishes the signature from the given state text.
     */
    public void applyProperty(String value)
    {
        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputBytes != null ? inputBytes.length : 0) == 0))
            CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");

        if (!CoreUtils.isNullOrEmpty(inputFileName) && (inputStream != null))
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");

        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
            CoreUtils.throwIntError(28311553, "The input file does not exist");

        if (!CoreUtils.isNullOrEmpty(outputFileName) && (outputStream != null))
            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");

        completeAsyncSign(value);
    }

    public SslSettings getTimestampPolicy()
    {
        return timestampPolicy;
    }

    /**
     * Reads the additional data kept in a saved async state without opening streams or signing;
     * the lookup uses the same label and JSON rule as completeAsyncSign.
     */
    public String extractAsyncData(String value)
    {
        TElDCAsyncState state = null;
        state = AsyncStateDocs.findAsyncState(value, asyncParams.getLabel(), asyncParams.getFlags() == 4);
        try {
            fireIntercept(0, "MessageSigner.BeforeExtractAsyncData.AsyncState", state);
            return SBStrUtils.utf8ToStr(TElMessageSigner.extractAdditionalDataFromAsyncState(null, state));
        }
        finally
        {
            CoreUtils.ignore(state);
        }
    }

    public CertificateWrapperList getChainCertStorage()
    {
        return chainCertStorage;
    }

    public CertificateWrapperList getOtherCertStorage()
    {
        return otherCertStorage;
    }

    public String getInputFileName() {
        return inputFileName;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public byte[] getInputBytes() {
        return inputBytes;
    }

    /**
     * Holds output only from the latest operation whose output went to memory; operations writing
     * to a file or stream leave it empty.
     */
    public byte[] getSignatureBytes() {
        return signatureBytes;
    }

    public CertificateWrapper getSigningCertificate() {
        return signingCert;
    }


    // TSBCertificateValidateEvent

    @Override
    public final void tsbCertificateValidateEventCallback(TObject _object, TElX509Certificate certificate, TElX509CertificateValidateResult validateResult)
    {
        // Events from senders that are not TLS clients are ignored and leave the validity as it
        // is.
        TElCustomSimpleSSLClient _sender = _object instanceof TElCustomSimpleSSLClient ? (TElCustomSimpleSSLClient) _object : null;
        if (_sender == null)
            return;

        tlsResultLog.clientAuthRequested = _sender.getConnectionInfo().getClientAuthRequested();

        TSBCertificateValidity stateValue;
        // Only a certificate with no chain, or one that is itself the first entry of its chain,
        // goes to the listener; any other certificate keeps the validity it already has.
        if ((certificate.getChain() == null) || (certificate.getChain().getCertificate(0).equals(certificate)))
        {
            // The chain is recorded in otherCertStorage whatever the outcome.
            PgpStorageUtils.addCertChainToList(certificate, otherCertStorage, true);

            // The listener's answer starts as true only when validation already returned cvOk;
            // with no listener that default decides.
            boolean[] redirectSession = CoreUtils.singletonBooleanArray(validateResult.Validity == TSBCertificateValidity.cvOk);
            if (signingListener != null)
                signingListener.fireTLSCertValidate(_sender.getRemoteHost(), _sender.getRemoteIP(), redirectSession);
            // On acceptance the validity is forced to cvOk and the signing chain, if any, becomes
            // the client certificate storage offered to the server.
            if (CoreUtils.unpackBoolean(redirectSession))
            {
                validateResult.Validity = TSBCertificateValidity.cvOk;

                if (chainCertStorage != null)
                    PgpStorageUtils.loadCertList(chainCertStorage, tlsCertStorage, true);
                else
                    tlsCertStorage.clear();

                _sender.setClientCertStorage(tlsCertStorage);
                return;
            }
            else
                stateValue = TSBCertificateValidity.cvInvalid;
        }
        else
            stateValue = validateResult.Validity;

        // Reached when the listener rejected the certificate (cvInvalid) or for certificates
        // outside the first chain position, which keep their original validity.
        validateResult.Validity = stateValue;
    }


    // TSBTimestampNeededEvent

    @Override
    public final void tsbTimestampNeededEventCallback(TObject _object, TElStream request, TElStream response, TSBBoolean handled)
    {
        // Starts as not handled, so the TSP client's own handling applies unless a reply is
        // written below.
        handled.value = false;

        // Reads the whole request from position 0; the size is cast to int for the buffer.
        byte[] requestData = new byte[(int)request.getSize()];
        request.setPosition(0);
        request.read(requestData, 0, (int)request.getSize());

        // The request is passed on as hex text.
        String text = CoreUtils.bytesToHex(requestData, 0, requestData != null ? requestData.length : 0);
        // Cleared so that only a reply supplied during this event counts.
        timestampResponse = "";

        if (signingListener != null)
        {
            // The listener is first notified with the request; if timestampResponse is still empty
            // afterwards, it is asked directly through fireTimestampRequest and its reply is
            // stored.
            signingListener.fireNotification("TimestampRequest", text);

            int length = timestampResponse != null ? timestampResponse.length() : 0;
            if (length == 0)
            {
                String[] dataText = CoreUtils.singletonStringArray("");
                boolean[] redirectSession = CoreUtils.singletonBooleanArray(true);
                signingListener.fireTimestampRequest(timestampUrl, text, dataText, redirectSession);

                timestampResponse = CoreUtils.unpackString(dataText);
            }
        }

        // With no listener, or an empty reply, nothing is written and handled stays false.
        if ((timestampResponse != null ? timestampResponse.length() : 0) > 0)
        {
            try
            {
                // Any failure while decoding the hex or writing the reply is swallowed, leaving
                // handled false.
                byte[] resp = CoreUtils.hexToBytes(timestampResponse);
                response.write(resp, 0, resp != null ? resp.length : 0);
                handled.value = true;
            }
            catch (Throwable e) { }
        }
    }


    // TSBSSLCertValidatorFinishedEvent

    @Override
    public final void tsbsslCertValidatorFinishedEventCallback(TObject _object, TElX509CertificateValidator sslParams, TElX509Certificate certificate, TElX509CertificateValidateResult validateResult)
    {
        // Runs after each server certificate validation: records the log and result codes, keeps
        // the chain, may let the listener override the result, then attaches the default
        // validator.
        TElCustomSimpleSSLClient _sender = _object instanceof TElCustomSimpleSSLClient ? (TElCustomSimpleSSLClient) _object : null;
        if (_sender == null)
            return;

        String localText; String objText;

        // This validator's log text is appended to the log built up so far.
        objText = tlsResultLog.getValidationLog();

        localText = sslParams.getInternalLogger().getLog().getText();
        if ((objText == null) || !objText.equals(null))
        {
            if ((localText == null) || !localText.equals(null))
                objText = objText.concat(localText);
        }
        else
            objText = localText;

        tlsResultLog.setValidationLog(objText);
        // Validity and reason are stored as integer codes, later read back as
        // TLSChainValidationResult and TLSChainValidationDetails.
        tlsResultLog.setChainValidationResult(HashAlgorithms.certValidityCode(validateResult.Validity));
        tlsResultLog.setChainValidationDetails(HashAlgorithms.sameCode(validateResult.Reason));
        tlsResultLog.clientAuthRequested = _sender.getConnectionInfo().getClientAuthRequested();

        PgpStorageUtils.addCertChainToList(certificate, otherCertStorage, true);

        // The listener is asked only when the timestamp policy's verify-peer option is on;
        // otherwise the validator's own result stands.
        if (getTimestampPolicy().isVerifyPeer() && (signingListener != null))
        {
            boolean[] redirectSession;
            // The listener's answer defaults to true only for a cvOk result; its final answer
            // replaces the validity with cvOk or cvInvalid.
            if (validateResult.Validity == TSBCertificateValidity.cvOk)
                redirectSession = CoreUtils.singletonBooleanArray(true);
            else
                redirectSession = CoreUtils.singletonBooleanArray(false);

            signingListener.fireTLSCertValidate(_sender.getRemoteHost(), _sender.getRemoteIP(), redirectSession);

            if (CoreUtils.unpackBoolean(redirectSession))
            {
                validateResult.Validity = TSBCertificateValidity.cvOk;
                if (chainCertStorage != null)
                    PgpStorageUtils.loadCertList(chainCertStorage, tlsCertStorage, true);
                else
                    tlsCertStorage.clear();

                _sender.setClientCertStorage(tlsCertStorage);
            }
            else
                validateResult.Validity = TSBCertificateValidity.cvInvalid;
        }

        // Runs on every path that gets past the sender check, whether or not the listener was
        // consulted.
        certValidationHandler.attachDefaultValidator(sslParams);
    }


    // TSBSSLCertValidatorPreparedEvent

    @Override
    public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(TObject _object, TElX509CertificateValidator sslParams, TElX509Certificate certificate)
    {
        // Attaches the shared validation handler and returns the same validator object to the TLS
        // client.
        certValidationHandler.attachToValidator(sslParams);
        return sslParams;
    }

    public CertificateWrapper getRecipientCertificate()
    {
        return recipientCert;
    }

    /**
     * Returns the list set by setSigningCertChain, not signingCertStorage, which
     * setCertStorageHolder fills.
     */
    public CertificateWrapperList getSigningCertStorage()
    {
        return certStorageHolder;
    }

    public int getSignatureType()
    {
        return signatureType;
    }

    /**
     * Both names come from codes held in the signer, so they show what setHashAlgorithm and
     * setMacAlgorithm last stored.
     */
    public String getHashAlgorithmName()
    {
        return HashAlgorithms.hashAlgorithmName(messageSigner.getHashAlgorithm());
    }

    public String getMacAlgorithmName()
    {
        return HashAlgorithms.macAlgorithmName(messageSigner.getMacAlgorithm());
    }

    public String getSigningTimeString()
    {
        return CoreUtils.dateToString(messageSigner.getSigningTime());
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at run time, so the original exception goes out
        // unchanged, and the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
