package app.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBTSPClient;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElStream;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TElHTTPTSPClient;
import obnorix.PKI.SBAuthenticode;
import obnorix.PKI.TElAuthenticodeManager;
import obnorix.PKI.TElAuthenticodeSignature;
import obnorix.PKI.TSBAuthenticodeDigestAlgorithm;

public class AuthenticodeSigner extends BaseSigner implements TSBTimestampNeededEvent.Callback {
    /**
     * Created once per signer and shared by every timestamp request. Applying the timestamp resets
     * its state before each request. Most trust, TLS and revocation getters and setters pass
     * straight through to it.
     */
    protected Session context;
    /**
     * Set only when the owner implements ValidationEventListener. While it is null, every report
     * method does nothing and notifyStart always lets the operation go on.
     */
    protected ValidationEventListener listener;
    /**
     * Non-null only between initTimestampValidator and releaseTimestampValidator, and only for an
     * https timestamp URL. The request methods test it for null before handing it to an intercept
     * hook.
     */
    protected TElX509CertificateValidator certValidator;
    /**
     * Read only by sign. When it is true and the input opened as signed, the existing signatures
     * are removed before the new one is added.
     */
    protected boolean removeExisting;
    protected String programUrl;
    /**
     * setStatementType limits it to 1 or 2. AttributeCodec encodes it when the signature is added.
     */
    protected int statementType;
    protected String timestampUrl;
    /**
     * A value of 1 sends the request through requestLegacyTimestamp. Any other value takes the RFC
     * 3161 path, and the setter allows only 1 or 2.
     */
    protected int timestampType;
    /**
     * The third input source. It is used only when both the input file name and the input stream
     * are empty.
     */
    protected byte[] inputBytes;
    protected String inputFileName;
    protected InputStream inputStream;
    protected String outputFileName;
    protected OutputStream outputStream;
    /**
     * Filled from the in-memory result after saving. Sign fills it only when there is neither an
     * output file name nor an output stream. Verify and updateUnsignedAttributes fill it whenever
     * there is no output stream.
     */
    protected byte[] outputBytes;
    protected String timestampResponse;
    protected String hashAlgorithm;
    protected Date signingTime;
    protected String description;
    /**
     * A value of -1 makes verify and updateUnsignedAttributes act on every signature. Any value
     * equal to or above the signature count is rejected before the listener is asked.
     */
    protected int signatureIndex;
    /**
     * When empty, the HTTP TSP client uses hashAlgorithm instead.
     */
    protected String tspHashAlgorithm;
    protected String tspReqPolicy;
    /**
     * Passed to the manager before open. It is settable through the "BufferSize" setting.
     */
    protected int bufferSize;
    /**
     * When set, caller-supplied streams are buffered through temporary files under this path
     * rather than in memory.
     */
    protected String tempPath;
    protected String signatureUrl;
    /**
     * Selects the merge mode mergeUnsignedAttributes uses on signatures already present: 0 append,
     * 1 add only new names, 2 replace or delete, 3 append an empty attribute. Any other value
     * leaves the attributes unchanged.
     */
    protected int attributeConflictResolution;
    /**
     * Chooses what timestampSignature does with a signature that is already timestamped: 1
     * replaces the timestamp, 2 raises an error, and any other value keeps it.
     */
    protected int timestampConflictResolution;
    /**
     * A private copy made by setCertificate. Sign reads it without a null check, so it must be set
     * before signing.
     */
    protected CertificateWrapper certificate;
    /**
     * certificateChain either points at this owned list or is null after setCertificates(null).
     * setCertificates compares against it to skip a redundant copy.
     */
    protected CertificateWrapperList certificates;
    protected CertificateWrapperList certificateChain;
    protected FileEntry attributes;
    /**
     * Name/value pairs. For the unsigned list, validateUnsignedAttributes expects names to be
     * dotted OIDs or hex, and values to be hex or "base64:"-prefixed.
     */
    protected HostEntryList signedAttributes;
    protected HostEntryList unsignedAttributes;

    public AuthenticodeSigner(Object owner, Object target) {
        super(owner, target);

        if (owner instanceof ValidationEventListener)
            listener = (ValidationEventListener) owner;

        // The session must exist before the listener bridges below can be registered on it and on
        // its chain builder.
        context = new Session();
        context.addHostCertListener(new CertValidateBridge(this));
        context.addPrepareListener(new FlagBridge(this));
        context.addEstablishedListener(new TLSEstablishedBridge(this));
        context.addShutdownListener(new ShutdownBridge(this));
        context.addCertNeededListener(new ErrorPairBridge(this));
        context.getChainBuilder().addListener(new ChainNeededBridge(this));
        context.getChainBuilder().addListener(new ChainDownloadBridge(this));
        context.getChainBuilder().addListener(new ChainProgressBridge(this));
        context.getChainBuilder().addErrorListener(new MessageAdapter(this));
        context.getChainBuilder().addListener(new VerifyAdapter(this));
        context.getChainBuilder().addListener(new VerifyBytesAdapter(this));
        context.getChainBuilder().addListener(new NoticeBridge(this));
        context.getChainBuilder().addListener(new PairNoticeBridge(this));
        signingTime = CoreUtils.defaultDate();
        hashAlgorithm = "SHA256";
        inputFileName = CoreUtils.emptyString();
        inputStream = null;
        outputFileName = CoreUtils.emptyString();
        outputStream = null;
        removeExisting = false;
        description = CoreUtils.emptyString();
        signatureIndex = -1;
        programUrl = CoreUtils.emptyString();
        statementType = 1;
        timestampUrl = CoreUtils.emptyString();
        timestampType = 2;
        tspHashAlgorithm = CoreUtils.emptyString();
        tspReqPolicy = CoreUtils.emptyString();
        bufferSize = 1048576;
        tempPath = CoreUtils.emptyString();
        signatureUrl = CoreUtils.emptyString();
        attributeConflictResolution = 0;
        timestampConflictResolution = 0;
        certificate = null;
        certificates = new CertificateWrapperList();
        // Starts out pointing at the owned list. As a result, passing getCertificates() back into
        // setCertificates copies nothing.
        certificateChain = certificates;
        attributes = new FileEntry();
        signedAttributes = new HostEntryList();
        unsignedAttributes = new HostEntryList();

        Registry.getInstance().initialize();
    }

    public boolean isRemoveExisting() {
        return removeExisting;
    }

    public String getDescription() {
        return description;
    }

    public int getSignatureIndex() {
        return signatureIndex;
    }

    public String getProgramUrl() {
        return programUrl;
    }

    public CertificateWrapper getCertificate() {
        return certificate;
    }

    public CertificateWrapperList getCertificates() {
        return certificates;
    }

    public int getStatementType() {
        return statementType;
    }

    public String getTimestampUrl() {
        return timestampUrl;
    }

    public int getTimestampType() {
        return timestampType;
    }

    /**
     * The list comes from the session, not from a field of this class. The same holds for the
     * proxy, socket, TLS and revocation accessors below.
     */
    public CertificateWrapperList getTrustedCertificates() {
        return context.getCertificates();
    }

    public AuthSettings getProxy() {
        return context.getProxySettings();
    }

    public ConnectionOptions getSocketSettings() {
        return context.getSocketSettings();
    }

    public SslSettings getTLSSettings() {
        return context.getTLSSettings();
    }

    public CertificateWrapperList getTLSClientChain() {
        return context.getCertChain();
    }

    public CertificateWrapperList getTLSServerChain() {
        return context.getValidatedCerts();
    }

    public boolean isIgnoreChainValidationErrors() {
        return context.isLenientMode();
    }

    public boolean isOfflineMode() {
        return context.isOfflineMode();
    }

    public int getRevocationCheck() {
        return context.getRevocationCheck();
    }

    public String getValidationLog() {
        return context.getValidationLog();
    }

    public FileEntry getAttributes() {
        return attributes;
    }

    public String getSignatureUrl() {
        return signatureUrl;
    }

    /**
     * Requires exactly one of an input file name or an input stream; with neither, the input bytes
     * must be non-empty. For example, a file name plus a stream fails, and an empty name, no
     * stream and zero-length bytes fails. A named file must also exist. Bytes set together with a
     * file name pass, and createInputStream then uses the file.
     */
    protected void validateInput() {
        int localCount;
        if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null) {
            localCount = (inputBytes != null) ? inputBytes.length : 0;
            if (localCount == 0)
                CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
        }

        if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null)
            CoreUtils.throwIntError(1048578,
                    "Either input filename or input stream should be specified, but not both");

        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
            CoreUtils.throwIntError(28311553, "The input file does not exist");
    }

    public void setSignatureIndex(int value) {
        signatureIndex = value;
    }

    /**
     * The report methods share one pattern. Each forwards to the listener when there is one and
     * otherwise drops the event. Array arguments such as cancel, accept or action let the listener
     * hand a decision back.
     */
    protected void reportError(int errorCode, String description) {
        if(listener != null)
            listener.fireError(errorCode, description);
    }

    protected void reportChainElementNeeded(int kind, String certRDN, String caCertRDN) {
        if(listener != null)
            listener.fireChainElementNeeded(kind, certRDN, caCertRDN);
    }

    protected void reportChainElementDownload(int certKind, String subjectDN, String subjectHash,
                                              String url, int[] action) {
        if(listener != null)
            listener.fireChainElementDownload(certKind, subjectDN, subjectHash, url, action);
    }

    /**
     * Merges the configured unsignedAttributes into one signature's attribute set. A negative
     * targetIndex, which sign passes, appends every value: a value joins the attribute of the same
     * name, or a new attribute when there is none. A non-negative index, used for existing
     * signatures, applies attributeConflictResolution instead. Names and values are encoded
     * through AttributeCodec before being compared with findAttribute.
     */
    protected void mergeUnsignedAttributes(int targetIndex, TElPKCS7Attributes attrs) {
        int count;
        byte[] name = null;
        byte[] value = null;
        int prevIndex;
        int index;
        int newIndex;
        TElByteArrayList names = null;
        int i;

        count = unsignedAttributes.count();
        // With no configured entries, every unsigned attribute of the signature is removed,
        // whichever mode is set.
        if (count == 0) {
            attrs.clear();
            return;
        }

        // Mode 0 and a new signature end up with the same append logic; the loop after the switch
        // repeats this branch.
        if (targetIndex < 0) {
            count = unsignedAttributes.count();
            for (i = 0; i <= count - 1; i++) {
                name = AttributeCodec.encodeName(unsignedAttributes.getEntry(i).getKey());
                value = AttributeCodec.encodeValue(unsignedAttributes.getEntry(i).getValue());

                index = attrs.findAttribute(name);
                if (index < 0) {
                    index = attrs.getCount();
                    attrs.setCount(index + 1);
                    attrs.setAttribute(index, name);
                }

                attrs.getValue(index).add(value);
            }

            return;
        }

        // Modes 1 and 2 keep in names the attribute names this call has added or replaced. Later
        // entries with the same name then add values rather than being treated as first
        // occurrences.
        switch (attributeConflictResolution) {
            case 0: // append external unsigned attrs to the existing ones
                break;
            // For example, take attrs holding A, with entries A=1, B=2, B=3. A is left unchanged
            // because it existed before and is not in names. B is created with value 2, then gets
            // 3 added because names already holds B.
            case 1: // use external unsigned attrs only when there is no such attr yet
                names = new TElByteArrayList();
                try {
                    count = unsignedAttributes.count();
                    for (i = 0; i <= count - 1; i++) {
                        name = AttributeCodec.encodeName(unsignedAttributes.getEntry(i).getKey());
                        prevIndex = attrs.findAttribute(name);
                        index = names.indexOf(name);
                        if (prevIndex < 0) {
                            value = AttributeCodec.encodeValue(unsignedAttributes.getEntry(i).getValue());
                            newIndex = attrs.getCount();
                            attrs.setCount(newIndex + 1);
                            attrs.setAttribute(newIndex, name);
                            attrs.getValue(newIndex).add(value);
                            names.add(name);
                        } else {
                            // On that path the value of the current entry is read and added.
                            if (index >= 0)
                                attrs.getValue(prevIndex).add(AttributeCodec.encodeValue(unsignedAttributes.getEntry(i).getValue()));
                        }
                    }
                } finally {
                    CoreUtils.ignore(names);
                }
                return;
            // For example, take attrs holding A=[x], with entries A=1, A=2. The first entry clears
            // A and sets [1], then records A. The second finds A in names and adds 2, giving
            // [1,2]. An entry A with an empty value would remove A and drop it from names.
            case 2: // replace existing attrs with the external ones
                // an empty Value signals an attribute to be deleted
                names = new TElByteArrayList();
                try {
                    count = unsignedAttributes.count();
                    for (i = 0; i <= count - 1; i++) {
                        name = AttributeCodec.encodeName(unsignedAttributes.getEntry(i).getKey());
                        value = AttributeCodec.encodeValue(unsignedAttributes.getEntry(i).getValue());
                        prevIndex = attrs.findAttribute(name);
                        index = names.indexOf(name);
                        if (prevIndex < 0) {
                            newIndex = attrs.getCount();
                            attrs.setCount(newIndex + 1);
                            attrs.setAttribute(newIndex, name);
                            attrs.getValue(newIndex).add(value);
                        } else {
                            // no new value was specified?
                            if ((value != null ? value.length : 0) == 0) {
                                // remove the attribute
                                attrs.remove(prevIndex);
                                // make sure the next input attribute with the same
                                // name will be recorded as a new one
                                if (index >= 0)
                                    names.delete(index);
                                continue;
                            }

                            if ((index >= 0)) {
                                // an attribute with this name has already been input
                                // add new values to the existing attribute
                                attrs.getValue(prevIndex).add(value);
                                continue;
                            } else {
                                // replace the attribute's value
                                attrs.getValue(prevIndex).clear();
                                attrs.getValue(prevIndex).add(value);
                            }
                        }

                        names.add(name);
                    }
                } finally {
                    CoreUtils.ignore(names);
                }
                return;
            // Ignores the configured entries and adds a single attribute whose name and value are
            // both null.
            case 3: // append an empty attribute
                count = attrs.getCount();
                attrs.setCount(count + 1);
                attrs.setAttribute(count, null);
                attrs.getValue(count).add(null);
                return;
            default:
                return;
        }

        // Reached only in mode 0. Each value is appended to the same-named attribute, which is
        // created if missing.
        count = unsignedAttributes.count();
        for (i = 0; i <= count - 1; i++) {
            name = AttributeCodec.encodeName(unsignedAttributes.getEntry(i).getKey());
            value = AttributeCodec.encodeValue(unsignedAttributes.getEntry(i).getValue());
            index = attrs.findAttribute(name);

            if (index < 0) {
                index = attrs.getCount();
                attrs.setCount(index + 1);
                attrs.setAttribute(index, name);
            }

            attrs.getValue(index).add(value);
        }
    }

    public void setKnownCRLs(CrlList val) {
        context.setCrlList(val);
    }

    /**
     * The same reference returns early, so a certificate is never cloned onto itself. Otherwise
     * any held copy is dropped and the inner certificate of the new value is cloned into a fresh
     * wrapper. Passing null leaves the field null.
     */
    public void setCertificate(CertificateWrapper value) {
        CertificateWrapper cert;

        if (certificate == value)
            return;

        CoreUtils.ignore(certificate);
        certificate = null;
        if (value != null) {
            certificate = new CertificateWrapper();
            cert = value;
            cert.getCertificate().clone(certificate.getCertificate(), true);
        }
    }

    public void setBlockedCertificates(CertificateWrapperList val) {
        context.setBlockedCertificates(val);
    }

    public void setKnownOCSPs(OcspResponseList val) {
        context.setOcspResponses(val);
    }

    public void setInputStream(InputStream value) {
        inputStream = value;
    }

    public void setOutputStream(OutputStream value) {
        outputStream = value;
    }

    protected void reportTLSShutdown(String host) {
        if(listener != null)
            listener.fireTLSShutdown(host);
    }

    /**
     * Names the session reports as known are handled first, so a session property wins over a
     * local name it matches. Local names are compared case-insensitively; for example "buffersize"
     * sets bufferSize. Names that neither side knows fall through to BaseSigner.
     */
    @Override
    protected void applySetting(String name, String value) {
        if (context.isKnownProperty(name))
            context.setConfigProperty(name, value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name,"BufferSize"))
            bufferSize = PropertyConverter.Instance.validateInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath"))
            tempPath = PropertyConverter.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TimestampResponse"))
            timestampResponse = PropertyConverter.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TspHashAlgorithm"))
            tspHashAlgorithm = PropertyConverter.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name,"TspReqPolicy"))
            tspReqPolicy = PropertyConverter.Instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name,"AttributeConflictResolution"))
            attributeConflictResolution = PropertyConverter.Instance.validateInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name,"TimestampConflictResolution"))
            timestampConflictResolution = PropertyConverter.Instance.validateInt(value);
        else
            super.applySetting(name, value);
    }

    protected void reportTLSEstablished(String host, String ip, String port, byte[] blob,
                                        boolean[] cancel) {
        if(listener != null)
            listener.fireTLSEstablished(host, ip, port, blob, cancel);
    }

    protected void reportChainValidationProgress(String certId, String state, String info,
                                                 int[] cancel) {
        if(listener != null)
            listener.fireChainValidationProgress(certId, state, info, cancel);
    }

    protected void reportTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        if(listener != null)
            listener.fireTLSCertValidate(serverHost, serverIP, accept);
    }

    protected void reportTLSHandshake(String host, boolean[] abort) {
        if(listener != null)
            listener.fireTLSHandshake(host, abort);
    }


    /**
     * Unlike the unsigned merge, this has no conflict modes. Each configured value is appended to
     * the attribute of the same encoded name, and that attribute is created when absent. For
     * example, entries X=1 and X=2 give one attribute X holding both values. Only sign calls it.
     */
    protected void mergeSignedAttributes(TElPKCS7Attributes attrs) {
        int count;
        byte[] name = null;
        byte[] value = null;
        int index;
        int newIndex;
        int i;

        if (signedAttributes.count() == 0)
            return;

        count = signedAttributes.count();
        for (i = 0; i <= count - 1; i++) {
            name = AttributeCodec.encodeName(signedAttributes.getEntry(i).getKey());
            value = AttributeCodec.encodeValue(signedAttributes.getEntry(i).getValue());

            index = attrs.findAttribute(name);
            if (index < 0) {
                newIndex = attrs.getCount();
                attrs.setCount(newIndex + 1);
                attrs.setAttribute(newIndex, name);
                index = newIndex;
            }

            attrs.getValue(index).add(value);
        }
    }

    /**
     * Closes and releases a stream the signer created; a null stream is skipped. closeStreamCopy
     * does the same for output streams.
     */
    protected void closeStream(TElStream strm) {
        if (strm != null) {
            strm.close();
            CoreUtils.ignore(strm);
        }
    }

    /**
     * Looks at the signature's existing timestamp before requesting a new one. Only mode 1 breaks
     * out of the switch to reach applyTimestamp after removing the old timestamp. For example, in
     * mode 0 an already timestamped signature sends no request at all.
     */
    protected void timestampSignature(TElAuthenticodeManager mgr, int sigIndex) {
        TElAuthenticodeSignature sig;

        sig = mgr.getSignatures(sigIndex);

        if (sig.getTimestamp() != null)
            switch (timestampConflictResolution) {
                case 1: // replace the existing timestamp
                    sig.removeTimestamp();
                    break;
                case 2: // refuse to timestamp again
                    CoreUtils.throwFormattedError(28311587, "Signature %d already timestamped",
                            new Object[]{Integer.valueOf(sigIndex)});
                    return;
                default: // keep the existing timestamp
                    return;
            }

        applyTimestamp(sig);
    }

    /**
     * startTimestamp builds the request bytes. The ok flag makes sure cancelTimestamp runs when
     * the request or completeTimestamp throws, so the signature is not left with a timestamp half
     * begun.
     */
    protected void applyTimestamp(TElAuthenticodeSignature sig) {
        byte[] timeStampRequest = sig.startTimestamp(AttributeCodec.encodeTimestampType(timestampType));

        boolean ok = false;

        try {
            // A validator is set up only for https URLs. The inner finally copies its log into the
            // session before releasing it, so getValidationLog reflects the last request.
            if (SBStrUtils.stringStartsWith(timestampUrl, "https://", true))
                initTimestampValidator();

            byte[] response = null;

            try {
                // Resetting the session before each request keeps state from one signature from
                // carrying into the next when verify timestamps several in turn.
                context.reset();
                context.getValidationState().reset();
                // type 1 is the legacy Authenticode timestamp, otherwise RFC 3161
                response = timestampType == 1 ?
                        requestLegacyTimestamp(timeStampRequest) :
                        requestTrustedTimestamp(timeStampRequest);
            } finally {
                if (certValidator != null)
                    context.setValidationLog(certValidator.getInternalLogger().getLog().getText());
                releaseTimestampValidator();
            }

            sig.completeTimestamp(response);
            ok = true;
        } finally {
            if (!ok)
                sig.cancelTimestamp();
        }
    }


    public void setRemoveExisting(boolean val) {
        removeExisting = val;
    }

    /**
     * Gives the listener the two checksums from the manager and whether the input opened as
     * signed. The cancel flag starts false, and the method returns its negation. For example, a
     * listener that sets cancel to true makes the caller skip all changes and saving.
     */
    protected boolean notifyStart(int checksumOffset, int checksumPos, boolean isSigned) {
        boolean[] cancel;

        boolean result = true;
        if (listener != null) {
            cancel = CoreUtils.singletonBooleanArray(false);
            listener.fireStart(checksumOffset, checksumPos, isSigned, cancel);
            result = !CoreUtils.unpackBoolean(cancel);
        }

        return result;
    }

    /**
     * POSTs the raw request as application/octet-stream to timestampUrl and returns the response
     * body. The intercept hooks let the host adjust the HTTP client and validator before sending.
     * The local outputStream shadows the field of the same name; the caller's output stream is not
     * used here.
     */
    protected byte[] requestLegacyTimestamp(byte[] tsq) {
        TElHTTPSClient httpClient;
        TElMemoryStream outputStream;
        byte[] result = null;

        httpClient = new TElHTTPSClient();
        boolean ok = false;
        try {
            try {
                applyCookieManager(httpClient);
                context.configureHttpClient(httpClient);
                context.bindClient(httpClient);
                httpClient.getRequestParameters().setContentType("application/octet-stream");
                fireIntercept(0, "AuthenticodeSigner.BeforeLegacyTimestamp.HttpClient", httpClient);
                if (certValidator != null)
                    fireIntercept(0, "AuthenticodeSigner.BeforeLegacyTimestamp.Validator", certValidator);
                outputStream = new TElMemoryStream();
                try {
                    httpClient.setOutputStream(outputStream);
                    // Any status other than 200 raises an error carrying the server's status code
                    // and reason phrase.
                    if (httpClient.post(timestampUrl, tsq)
                            != 200)
                        CoreUtils.throwFormattedError(28311555,
                                "Timestamping failed. Status: %d. Reason: %s",
                                new Object[]{Integer.valueOf(httpClient.getServerStatusCode()), httpClient.getServerReasonPhrase()});
                    result = SBStreams.streamReadAll(outputStream);
                    ok = true;
                } finally {
                    // The memory stream is detached from the client before it is released, whether
                    // or not the post succeeded.
                    httpClient.setOutputStream(null);
                    CoreUtils.ignore(outputStream);
                }
            } finally {
                if (!ok)
                    result = null;
            }
        } finally {
            CoreUtils.ignore(httpClient);
        }

        return result;
    }

    /**
     * Mirrors applySetting in the same order. A session-known name therefore reads the session's
     * value, and numeric settings are returned as formatted integers.
     */
    @Override
    protected String readSetting(String name) {
        String result;

        if (context.isKnownProperty(name))
            result = context.getConfigProperty(name);
        else if (CoreUtils.equalsIgnoreCaseNullable(name,"BufferSize"))
            result = PropertyConverter.Instance.formatInt(bufferSize);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath"))
            result = PropertyConverter.Instance.asIs(tempPath);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TimestampResponse"))
            result = ConfigurableObject.ValueConverter.instance.asIs(timestampResponse);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TspHashAlgorithm"))
            result = ConfigurableObject.ValueConverter.instance.asIs(tspHashAlgorithm);
        else if (CoreUtils.equalsIgnoreCaseNullable(name,"TspReqPolicy"))
            result = ConfigurableObject.ValueConverter.instance.asIs(tspReqPolicy);
        else if (CoreUtils.equalsIgnoreCaseNullable(name,"AttributeConflictResolution"))
            result = PropertyConverter.Instance.formatInt(attributeConflictResolution);
        else if (CoreUtils.equalsIgnoreCaseNullable(name,"TimestampConflictResolution"))
            result = PropertyConverter.Instance.formatInt(timestampConflictResolution);
        else
            result = super.readSetting(name);

        return result;
    }

    /**
     * Only the conflict is checked. Having neither a file name nor a stream is allowed and sends
     * the result to outputBytes.
     */
    protected void validateOutput() {
        if (!CoreUtils.isNullOrEmpty(outputFileName) && outputStream != null)
            CoreUtils.throwIntError(1048578,
                    "Either output filename or output stream should be specified, but not both");
    }

    public void setStatementType(int value) {
        if (value != 1 && value != 2)
            CoreUtils.throwIntError(1048580, "Cannot sign the binary with this statement type");
        statementType = value;
    }

    /**
     * Package-private entry points that pass events to the matching report method. The Copy
     * variants call the same methods.
     */
    void forwardError(int errorCode, String description) {
        reportError(errorCode, description);
    }

    void forwardChainElementNeeded(int kind, String certRDN, String caCertRDN) {
        reportChainElementNeeded(kind, certRDN, caCertRDN);
    }

    void forwardChainElementDownload(int certKind, String subjectDN, String subjectHash, String url,
                                     int[] action) {
        reportChainElementDownload(certKind, subjectDN, subjectHash, url, action);
    }

    public void setKnownCertificates(CertificateWrapperList val) {
        context.setKnownCertificates(val);
    }

    /**
     * After the listener has had a chance to act, every certificate in the session's client chain
     * is added to the chain builder's retrieved certificates.
     */
    protected void reportTLSCertNeeded(String host, String caNames) {
        if(listener != null)
            listener.fireTLSCertNeeded(host, caNames);

        for (int i = 0; i <= context.getCertChain().count() - 1; i++)
            context.getChainBuilder().getRetrievedCertificates().add(context.getCertChain().getEntry(i).getCertificate(), true);
    }

    void forwardTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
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

    protected void closeStreamCopy(TElStream strm) {
        if (strm != null) {
            strm.close();
            CoreUtils.ignore(strm);
        }
    }

    public void setOfflineMode(boolean value) {
        context.setOfflineMode(value);
    }

    protected byte[] requestTrustedTimestamp(byte[] tsq) {
        TElCustomTSPClient tsClient = null;
        TElHTTPSClient httpClient;
        byte[] result = null;

        if (SBStrUtils.stringStartsWith(timestampUrl, "http://", true)
                || SBStrUtils.stringStartsWith(timestampUrl, "https://", true))
            tsClient = new TElHTTPTSPClient();
        else if (SBStrUtils.stringStartsWith(timestampUrl, "virtual://", true))
            tsClient = new TElFileTSPClient(null);
        else
            CoreUtils.throwIntError(1048584, "Unsupported timestamp type");

        // Configuring Hash Algorithm
        if ((tspHashAlgorithm != null ? tspHashAlgorithm.length() : 0) > 0) {
            tsClient.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(tspHashAlgorithm));
        }

        // Configuring Request Policy
        if ((tspReqPolicy != null ? tspReqPolicy.length() : 0) > 0) {
            tsClient.setReqPolicy(SBStrUtils.strToOID(tspReqPolicy));
        }

        // An HTTP client is created and configured for both schemes, but only the HTTP TSP client
        // is handed it.
        httpClient = new TElHTTPSClient();

        boolean ok = false;
        try {
            try {
                applyCookieManager(httpClient);
                context.configureHttpClient(httpClient);
                context.bindClient(httpClient);

                if (SBStrUtils.stringStartsWith(timestampUrl, "virtual://", true)) {
                    HashAlgorithms.configureTspClient((TElFileTSPClient) (tsClient instanceof TElFileTSPClient ? tsClient : null), timestampUrl, hashAlgorithm);
                    ((TElFileTSPClient) (tsClient instanceof TElFileTSPClient ? tsClient : null)).setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
                } else {
                    ((TElHTTPTSPClient) (tsClient instanceof TElHTTPTSPClient ? tsClient : null)).setHTTPClient(httpClient);
                    if ((tspHashAlgorithm != null ? tspHashAlgorithm.length() : 0) == 0)
                        tsClient.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(hashAlgorithm));
                    tsClient.setRequestFormat(SBTSPClient.tsfRFC3161);
                    ((TElHTTPTSPClient) (tsClient instanceof TElHTTPTSPClient ? tsClient : null)).setURL(timestampUrl);
                }

                fireIntercept(0, "AuthenticodeSigner.BeforeTrustedTimestamp.HttpClient", httpClient);
                fireIntercept(0, "AuthenticodeSigner.BeforeTrustedTimestamp.TspClient", tsClient);
                if (certValidator != null)
                    fireIntercept(0, "AuthenticodeSigner.BeforeTrustedTimestamp.Validator", certValidator);

                TElTSPReply reply = new TElTSPReply();
                int resultCode = tsClient.timestamp(tsq, reply);
                if(resultCode == 0)
                    result = SBBufferUtils.cloneArray(reply.ReplyCMS);
                else
                    CoreUtils.throwFormattedError(28311555,
                                                    "Timestamping failed: 0x%s", new Object[]{CoreUtils.formatHex(resultCode, 5)});
                // The ok flag lets the inner finally clear result when any step above throws.
                ok = true;
            }
            finally{
                if(!ok)
                    result = null;
            }
        } finally {
            CoreUtils.ignore(tsClient);
            CoreUtils.ignore(httpClient);
        }

        return result;
    }

    /**
     * Only checks that every configured unsigned name and value can be parsed; the decoded bytes
     * are not kept. A name with no dot is parsed as hex and any other name as an OID. A value
     * starting with "base64:" is base64-decoded from after those 7 characters, and any other value
     * is read as hex. Any failure becomes an error giving the entry's index, so a bad value in
     * entry 2 reports "(2)".
     */
    protected void validateUnsignedAttributes() {
        int i;

        if (unsignedAttributes.count() == 0) return;

        for (i = 0; i <= unsignedAttributes.count() - 1; i++) {
            String name = unsignedAttributes.getEntry(i).getKey();
            try {
                if (CoreUtils.indexOf(name, ".") < 0) {
                    CoreUtils.hexToBytes(name);
                } else {
                    byte[] nameBytes = SBStrUtils.strToOID(name);
                }
            } catch (Throwable E) {
                CoreUtils.throwFormattedError(1048580,
                        "Invalid OID (%s) specified in the unsigned attribute (%d)",
                        new Object[]{name, Integer.valueOf(i)});
            }

            String value = unsignedAttributes.getEntry(i).getValue();
            try {
                if (SBStrUtils.stringStartsWith(value, "base64:", true)) {
                    byte[] valueBytes = SBEncoding.base64DecodeArray(CoreUtils.substringFrom(value, CoreUtils.baseIndex() + 7));
                }
                else {
                    CoreUtils.hexToBytes(value);
                }
            } catch (Throwable E) {
                CoreUtils.throwFormattedError(1048580,
                        "Invalid value specified in the unsigned attribute (%d)",
                        new Object[]{Integer.valueOf(i)});
            }

        }
    }

    public void setTimestampType(int val) {
        if (val != 1 && val != 2)
            CoreUtils.throwIntError(1048580, "Cannot timestamp the binary with this timestamp type");
        timestampType = val;
    }

    /**
     * Copies the given list into the owned certificates list rather than keeping the caller's
     * object. Passing null clears the list and sets certificateChain to null, so a later call with
     * any list, even the owned one, copies again.
     */
    public void setCertificates(CertificateWrapperList val) {
        if (val != certificateChain) {
            if (val != null) {
                certificates.copyFrom(val);
                certificateChain = certificates;
            } else {
                certificates.clear();
                certificateChain = null;
            }
        }
    }

    void forwardCertNeeded(String host, String ip) {
        reportTLSCertNeeded(host, ip);
    }

    void forwardTLSEstablishedCopy(String host, String ip, String port, byte[] blob,
                                   boolean[] cancel) {
        reportTLSEstablished(host, ip, port, blob, cancel);
    }

    void forwardTLSHandshakeCopy(String host, boolean[] cancel) {
        reportTLSHandshake(host, cancel);
    }

    public void setIgnoreChainValidationErrors(boolean value) {
        context.setLenientMode(value);
    }

    /**
     * Stores a copy made by CoreUtils.copyOfBytes, not the caller's array.
     */
    public void setInputBytes(byte[] value) {
        inputBytes = CoreUtils.copyOfBytes(value);
    }

    /**
     * Picks the input source in this order: file name, then inputBytes when there is no stream,
     * then the caller's stream. The caller's stream is wrapped in a memory stream or, when
     * tempPath is set, a temporary file stream.
     */
    protected TElStream createInputStream() {
        return !CoreUtils.isNullOrEmpty(inputFileName) ?
                new TElFileStream(inputFileName, 66) :
                inputStream == null ? StreamUtils.toMemoryStream(inputBytes) :
                        (CoreUtils.isNullOrEmpty(tempPath) ?
                                new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream));
    }

    public void setRevocationCheck(int value) {
        context.setRevocationCheck(value);
    }

    public void setTrustedCertificates(CertificateWrapperList val) {
        context.setCertificates(val);
    }

    public String getSetting(String key) {
        CoreUtils.throwNotImplemented();
        return null;
    }

    void forwardTLSCertNeeded(String host, String caNames) {
        reportTLSCertNeeded(host, caNames);
    }

    public void setSetting(String key) {
        CoreUtils.throwNotImplemented();
    }

    /**
     * Uses the same order as the input. With neither a file name nor a stream, a fresh memory
     * stream is returned, and its contents are later read into outputBytes.
     */
    protected TElStream createOutputStream() {
        return !CoreUtils.isNullOrEmpty(outputFileName) ? new TElFileStream(outputFileName, 65) : (outputStream == null ? new TElMemoryStream() :
                (CoreUtils.isNullOrEmpty(tempPath) ? new TElMemoryStream(null, outputStream) : new TElTempFileStream(tempPath, outputStream)));
    }

    public void setTLSClientChain(CertificateWrapperList val) {
        context.setCertChain(val);
    }

    /**
     * The signing time starts as CoreUtils.defaultDate() and is replaced by whatever
     * CoreUtils.parseDate gives for the string.
     */
    public void setSigningTime(String val) {
        signingTime = CoreUtils.parseDate(val);
    }

    /**
     * Loads the session's stores, configures a new validator from the session, and attaches it to
     * the chain builder. If any step throws, releaseTimestampValidator undoes the steps that did
     * run.
     */
    protected void initTimestampValidator() {
        boolean ok = false;

        try {
            context.loadStores();
            certValidator = new TElX509CertificateValidator();
            context.configureValidator(certValidator);
            context.getChainBuilder().attachToValidator(certValidator);
            ok = true;
        } finally {
            if (!ok)
                releaseTimestampValidator();
        }
    }

    /**
     * A null or empty name resets the algorithm to SHA256. Otherwise the name must be recognised
     * and must also map to an Authenticode digest algorithm; a name that passes the first check
     * but maps to acdUnknown is still rejected.
     */
    public void setHashAlgorithm(String value) {
        int algCode = 0;

        if (CoreUtils.isNullOrEmpty(value))
            hashAlgorithm = "SHA256";
        else {
            algCode = HashAlgorithms.digestAlgorithmCode(value);
            // 32767 marks an unknown algorithm name
            if (algCode == 32767)
                CoreUtils.throwIntError(1048580, "Unsupported hash algorithm");
            if (SBAuthenticode.getAuthenticodeDigestAlgorithm(algCode) ==
                    TSBAuthenticodeDigestAlgorithm.acdUnknown)
                CoreUtils.throwIntError(1048580, "Unsupported hash algorithm");

            hashAlgorithm = value;
        }
    }

    /**
     * Reverses initTimestampValidator: the default validator is attached again, the field is
     * cleared so the request methods skip their validator hooks, and the stores loaded by init are
     * cleared.
     */
    protected void releaseTimestampValidator() {
        context.getChainBuilder().attachDefaultValidator(certValidator);
        CoreUtils.ignore(certValidator);
        certValidator = null;
        context.clearStores();
    }

    public void setInputFileName(String value) {
        inputFileName = value;
    }

    /**
     * All three checks run before any stream is created, so bad settings fail without opening the
     * input. A new signature is then built from hashAlgorithm, the certificate, the statement
     * type, the description, programUrl and signingTime. Signed and unsigned attributes are merged
     * in, the certificates list is loaded into the signature, and a timestamp is added only when
     * timestampUrl is non-empty.
     */
    public void sign() {
        TElAuthenticodeManager asnMgr;

        validateInput();
        validateOutput();
        validateUnsignedAttributes();

        TElStream inputStream = createInputStream();
        TElStream outputStream;
        boolean wasOpened = false;

        try {
            asnMgr = new TElAuthenticodeManager();
            try {
                asnMgr.setBufferSize(bufferSize);
                try {
                    // An open failure passes through StreamUtils.handleException. If that returns,
                    // wasOpened stays false and signing goes on, with false reported to the
                    // listener as the signed flag.
                    wasOpened = asnMgr.open(inputStream);
                } catch (Exception e) {
                    StreamUtils.handleException(e);
                    wasOpened = false;
                }
                fireIntercept(0, "AuthenticodeSigner.AfterOpen.Manager", asnMgr);
                // the listener may cancel the operation
                if (notifyStart(asnMgr.getSpecifiedChecksum(), asnMgr.getActualChecksum(), wasOpened)) {
                    if (wasOpened && removeExisting)
                        asnMgr.removeSignatures();

                    TElAuthenticodeSignature sig =
                            asnMgr.addSignature(
                                    SBAuthenticode.getAuthenticodeDigestAlgorithm(HashAlgorithms
                                            .digestAlgorithmCode(hashAlgorithm)),
                                    certificate.getCertificate(),
                                    AttributeCodec.encodeStatementType(statementType),
                                    description,
                                    programUrl,
                                    signingTime);
                    mergeSignedAttributes(sig.getSignedAttributes());
                    mergeUnsignedAttributes(-1, sig.getUnsignedAttributes());

                    PgpStorageUtils.loadCertList(certificates, sig.getCertificates(), false);

                    fireIntercept(0, "AuthenticodeSigner.AfterSign.Signature", sig);

                    if (!CoreUtils.isNullOrEmpty(timestampUrl)) {
                        applyTimestamp(sig);
                        fireIntercept(0, "AuthenticodeSigner.AfterTimestamp.Timestamp", sig.getTimestamp());
                    }

                    outputStream = createOutputStream();

                    try {
                        fireIntercept(0, "AuthenticodeSigner.BeforeSave.Manager", asnMgr);
                        try {
                            asnMgr.save(outputStream);
                        } catch (Exception e) {
                            StreamUtils.handleException(e);
                        }

                        // outputBytes is filled only when the result went to the internal memory
                        // stream.
                        if (CoreUtils.isNullOrEmpty(outputFileName) && this.outputStream == null)
                            outputBytes = StreamUtils.readAllBytes(outputStream);
                    } finally {
                        closeStreamCopy(outputStream);
                    }
                }
            } finally {
                CoreUtils.ignore(asnMgr);
            }

        } finally {
            closeStream(inputStream);
        }
    }

    public void setOutputFileName(String value) {
        outputFileName = value;
    }

    public void clearState() {
        CoreUtils.throwNotImplemented();
    }

    public void setDescription(String val) {
        description = val;
    }

    public String getLogText() {
        CoreUtils.throwNotImplemented();
        return null;
    }

    public void setProgramUrl(String value) {
        programUrl = value;
    }

    /**
     * Adds timestamps to signatures the input already carries; it does not check them. A timestamp
     * URL is required, the input must open as signed, and signatureIndex selects one signature or,
     * when negative, each one in turn.
     */
    public void verify() {
        TElAuthenticodeManager asnMgr;
        int i;
        TElStream inputStream;
        TElStream outputStream;
        boolean wasOpened = false;

        if (CoreUtils.isNullOrEmpty(timestampUrl))
            CoreUtils.throwIntError(1048578, "No timestamp server specified");

        validateInput();
        validateOutput();

        inputStream = createInputStream();

        try {
            asnMgr = new TElAuthenticodeManager();
            try {
                asnMgr.setBufferSize(bufferSize);
                try {
                    wasOpened = asnMgr.open(inputStream);
                } catch (Exception e) {
                    StreamUtils.handleException(e);
                    wasOpened = false;
                }
                fireIntercept(0, "AuthenticodeSigner.AfterOpen.Manager", asnMgr);
                if (!wasOpened)
                    CoreUtils.throwIntError(28311586, "The file is not signed");

                if (signatureIndex >= asnMgr.getSignatureCount())
                    CoreUtils.throwIntError(1048578, "Signature index is out of bounds");

                // the listener may cancel the operation
                if (notifyStart(asnMgr.getSpecifiedChecksum(), asnMgr.getActualChecksum(), wasOpened)) {
                    // Exceptions from timestamping pass to StreamUtils.handleException. If that
                    // returns, the manager is still saved with whatever timestamps were completed.
                    try {
                        if (signatureIndex >= 0)
                            timestampSignature(asnMgr, signatureIndex);
                        else {
                            for (i = 0; i <= asnMgr.getSignatureCount() - 1; i++) {
                                timestampSignature(asnMgr, i);
                            }
                        }
                    } catch (Exception e) {
                        StreamUtils.handleException(e);
                    }

                    outputStream = createOutputStream();

                    try {
                        fireIntercept(0, "AuthenticodeSigner.BeforeSave.Manager", asnMgr);
                        try {
                            asnMgr.save(outputStream);
                        } catch (Exception e) {
                            StreamUtils.handleException(e);
                        }

                        if (this.outputStream == null)
                            outputBytes = StreamUtils.readAllBytes(outputStream);
                    } finally {
                        closeStreamCopy(outputStream);
                    }
                }
            } finally {
                CoreUtils.ignore(asnMgr);
            }
        } finally {
            closeStream(inputStream);
        }
    }

    public void setTimestampUrl(String value) {
        timestampUrl = value;
    }

    /**
     * Follows the same flow as verify, but merges the configured unsigned attributes into existing
     * signatures. Because the index passed is non-negative, mergeUnsignedAttributes applies
     * attributeConflictResolution rather than plain appending.
     */
    public void updateUnsignedAttributes() {
        TElAuthenticodeManager asnMgr;
        int i;
        TElStream inputStream;
        TElStream outputStream;
        boolean wasOpened = false;

        validateInput();
        validateOutput();
        validateUnsignedAttributes();

        inputStream = createInputStream();

        try {
            asnMgr = new TElAuthenticodeManager();
            try {
                asnMgr.setBufferSize(bufferSize);
                try {
                    wasOpened = asnMgr.open(inputStream);
                } catch (Exception e) {
                    StreamUtils.handleException(e);
                    wasOpened = false;
                }
                fireIntercept(0, "AuthenticodeSigner.AfterOpen.Manager", asnMgr);
                if (!wasOpened)
                    CoreUtils.throwIntError(28311586, "The file is not signed");

                if (signatureIndex >= asnMgr.getSignatureCount())
                    CoreUtils.throwIntError(1048578, "Signature index is out of bounds");

                // the listener may cancel the operation
                if (notifyStart(asnMgr.getSpecifiedChecksum(), asnMgr.getActualChecksum(), wasOpened)) {
                    if (signatureIndex >= 0) {
                        TElAuthenticodeSignature sig = asnMgr.getSignatures(signatureIndex);
                        mergeUnsignedAttributes(signatureIndex, sig.getUnsignedAttributes());
                    } else {
                        for (i = 0; i <= asnMgr.getSignatureCount() - 1; i++) {
                            TElAuthenticodeSignature sig = asnMgr.getSignatures(i);
                            mergeUnsignedAttributes(i, sig.getUnsignedAttributes());
                        }
                    }

                    outputStream = createOutputStream();

                    try {
                        fireIntercept(0, "AuthenticodeSigner.BeforeSave.Manager", asnMgr);
                        try {
                            asnMgr.save(outputStream);
                        } catch (Exception e) {
                            StreamUtils.handleException(e);
                        }

                        if (this.outputStream == null)
                            outputBytes = StreamUtils.readAllBytes(outputStream);
                    } finally {
                        closeStreamCopy(outputStream);
                    }
                }
            } finally {
                CoreUtils.ignore(asnMgr);
            }
        } finally {
            closeStream(inputStream);
        }
    }

    public void setSignatureUrl(String value) {
        signatureUrl = value;
    }

    public CertificateWrapperList getKnownCertificates() {
        return context.getKnownCertificates();
    }

    void forwardShutdown(String peerHost) {
        reportTLSShutdown(peerHost);
    }

    public String getSigningTimeString() {
        return CoreUtils.dateToString(signingTime);
    }

    void forwardShutdownNotice(String peerHost) {
        reportTLSShutdown(peerHost);
    }

    public HostEntryList getSignedAttributes() {
        return signedAttributes;
    }

    public HostEntryList getUnsignedAttributes() {
        return unsignedAttributes;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public byte[] getInputBytes() {
        return inputBytes;
    }

    public String getInputFileName() {
        return inputFileName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public final void tsbTimestampNeededEventCallback(TObject sender, TElStream timestampRequest, TElStream response, TSBBoolean accept) {
        byte[] tsq;
        String tsqHex;
        byte[] respArr;

        // accept starts false, so returning early or failing to decode leaves the request
        // unanswered.
        accept.value = false;

        tsq = new byte[(int) timestampRequest.getSize()];
        timestampRequest.setPosition(0L);
        timestampRequest.read(tsq, 0, tsq.length);
        tsqHex = CoreUtils.bytesToHex(tsq, 0, tsq.length);
        // Cleared before the listener is called, so a response from an earlier request is never
        // reused.
        timestampResponse = "";

        if (listener != null) {
            listener.fireNotification("TimestampRequest", tsqHex);

            // the notification handler may already have set the response
            if ((timestampResponse != null ? timestampResponse.length() : 0) == 0) {
                String[] timestampResponseArr = CoreUtils.singletonStringArray("");
                boolean[] processed = CoreUtils.singletonBooleanArray(true);
                listener.fireTimestampRequest(timestampUrl, tsqHex, timestampResponseArr, processed);
                timestampResponse = CoreUtils.unpackString(timestampResponseArr);
            }
        }

        // A decode or write failure is swallowed, and accept stays false.
        try {
            if ((timestampResponse != null ? timestampResponse.length() : 0) > 0) {
                respArr = CoreUtils.hexToBytes(timestampResponse);
                response.write(respArr, 0, respArr != null ? respArr.length : 0);
                accept.value = true;
            }
        } catch (Throwable E) {
            // Ignore
        }

    }

    public CertificateWrapperList getBlockedCertificates() {
        return context.getBlockedCertificates();
    }

    public CrlList getKnownCRLs() {
        return context.getCrlList();
    }

    public OcspResponseList getKnownOCSPs() {
        return context.getOcspResponses();
    }

    public byte[] getOutputBytes() {
        return outputBytes;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }


    /**
     * The converter shared by applySetting and readSetting through Instance. Its protected
     * constructor means other code gets it through Instance or a subclass.
     */
    public static class PropertyConverter extends BaseSigner.ValueConverter {
        public static final PropertyConverter Instance = new PropertyConverter();

        protected PropertyConverter() {
        }
    }
}
