/*
 * Wraps a SoapClient engine object and exposes its settings as properties. Each setter turns the
 * engine's XmlSecurityException into ObnoRixException, and each getter wraps the engine's list and
 * settings objects in component-side types. The constructor connects the native layer, passes in
 * the runtime key, loads the native library, creates the engine with this object as its event
 * sink, and resets the engine's defaults. The first call to config, doAction, sendMessage or
 * sendMessageWithAttachments runs a one-time license check, then forwards to the engine. Engine
 * callbacks arrive through the fire methods, which build an event object, call the single
 * registered listener, and copy writable fields back through one-element arrays.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.CrlList;
import app.signing.CertificateWrapperList;
import app.signing.ChannelInfo;
import app.signing.FileEntry;
import app.signing.RequestHeaders;
import app.signing.ResponseHeaders;
import app.signing.OcspResponseList;
import app.signing.AuthSettings;
import app.signing.SoapClient;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;
import app.signing.MessageEvents;
import app.signing.InterceptEvents;

/**
 * The engine calls back into this object through the MessageEvents and InterceptEvents methods
 * below. Fields marked transient, including the listener, are not serialized, so a deserialized
 * instance starts with no listener.
 */
public class Soapclient implements MessageEvents, InterceptEvents, java.io.Serializable {

    public String getAbout() {
        // The value comes from AboutPropertyEditor, not from the engine.
        return AboutPropertyEditor.getAboutText();
    }

    public void setAbout(String about) {
        // Ignores its argument, so getAbout keeps returning the same text whatever is passed here.
        ;
    }

    // wrapped instance of Supercore Soapclient class
    private transient String pendingText = null;
    /**
     * Every property accessor and action method below dereferences this field; it is assigned once
     * in the constructor.
     */
    private SoapClient engine = null;
    
    // object handed to the engine on construction
    private java.lang.Object lock = null;

    /**
     * Holds at most one listener. While it is null, every fire method returns at once and leaves
     * any in/out array argument as the engine passed it.
     */
    private transient SoapclientEventListener eventListener = null;

    /**
     * Constructs a new Soapclient component for use in a non-visual setting.
     */
    public Soapclient() {
        // Delegates with no context and no license, so a failed license check later is rethrown
        // instead of showing a dialog.
        this(null, null);
    }

    /**
     * Constructs a new Soapclient component with the specified context for use in a visual setting.
     * @param context The current application context.
     */
    public Soapclient(android.content.Context context) {
        this(context, null);
    }

    /**
     * Constructs a new Soapclient component with the specified runtime license for use in a non-visual setting.
     * @param license The runtime license for the component.
     */
    public Soapclient(String license) {
        this(null, license);
    }

    /**
     * Constructs a new Soapclient component with the specified runtime license and context for use in a visual setting.
     * @param license The runtime license for the component.
     * @param context The current application context.
     */
    public Soapclient(android.content.Context context, String license) {
        // Stored before setRtk below, which passes this same value to the native layer.
        runtimeLicense = license;
        // Kept only until the first license check, whose finally block clears it; a non-null
        // context selects the dialog path in checkLicense.
        this.context = context;

        // The native layer is connected before the runtime key is passed to it on the next step.
        NeoOuterLayerEndpoint.connectToSupercore();
        
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
        try {
            // Any exception from loading the library is dropped and construction continues.
            JNIExtractor.loadLib();
        } catch (Exception e) {
        }

        try {
            // A fresh lock object for each instance, passed to the engine together with this
            // object as its event sink.
            lock = new java.lang.Object();
            engine = new SoapClient(this, lock);
            // Stays true while the defaults below are applied. It is reset after the try block, so
            // it is also cleared when one of these setters throws and the exception is caught.
            engine.initializing = true;
            // Runs only when the static disabled flag is already set. It then becomes true on a
            // thread that has a Looper and false on one that has none, so from a plain worker
            // thread it is turned off.
            if (SoapClient.isDisabled()) {
                SoapClient.setDisabled(android.os.Looper.myLooper() == null ? false : true);
            }
            // Defaults: empty strings for the file, charset, content type, payload and SOAP action
            // properties; FIPS mode off; keep-alive ckapStandardDefined (0); SOAP version spvAuto
            // (0); and all three HTTP auth flags off.
            engine.setAttachmentInputFileName("");
            engine.setCharset("");
            engine.setFIPSMode(false);
            engine.setInputFileName("");
            engine.setKeepAlivePolicy(ckapStandardDefined);
            engine.setContentType("");
            engine.setPayloadElementName("");
            engine.setPayloadNamespace("");
            engine.setAttachmentOutputFileName("");
            engine.setOutputFileName("");
            engine.setSoapAction("");
            engine.setSoapVersion(spvAuto);
            engine.setUseDigestAuth(false);
            engine.setUseKerberosAuth(false);
            engine.setUseNTLMAuth(false);

        } catch (XmlSecurityException e) {

        }
        // Cleared here even if the try block failed, so later property changes are treated as
        // ordinary calls.
        engine.initializing = false;

    }

    public byte[] getAttachmentBytes() {
        return engine.getAttachmentInputBytes();
    }

    public void setAttachmentBytes(byte[] value) throws ObnoRixException {
        try {
            // A null array is passed through as null; any other array is cloned, so later edits to
            // the caller's array do not change what was handed to the engine.
            engine.setAttachmentInputBytes(value == null ? null : value.clone());
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getAttachmentFile() {
        return engine.getAttachmentInputFileName();
    }

    /**
     * Like every other setter here, it forwards to the engine and rethrows an engine
     * XmlSecurityException wrapped in ObnoRixException.
     */
    public void setAttachmentFile(String value) throws ObnoRixException {
        try {
            engine.setAttachmentInputFileName(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public java.io.InputStream getAttachmentStream() {
        return engine.getAttachmentInputStream();
    }

    public void setAttachmentStream(java.io.InputStream value) throws ObnoRixException {
        try {
            engine.setAttachmentInputStream(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public CertificateList getBlockedCertificates() {
        // Each call builds a new wrapper around the engine's list. The blocked, client, known and
        // trusted certificate lists pass false as the second argument, while the server chain and
        // the response headers pass true.
        return new CertificateList(engine.getBlockedCertificates(), false);
    }

    public void setBlockedCertificates(CertificateList value) {
        // The wrapper's backing list is cast to the engine's list type, so the value must come
        // from a CertificateList that wraps a CertificateWrapperList; null is passed on as null.
        engine.setBlockedCertificates(value != null ? (CertificateWrapperList) value.getList() : null);
    }

    public CertificateList getClientChain() {
        return new CertificateList(engine.getSelectedCerts(), false);
    }

    public void setClientChain(CertificateList value) {
        // The value is stored through setClientCerts but read back in getClientChain through
        // getSelectedCerts.
        engine.setClientCerts(value != null ? (CertificateWrapperList) value.getList() : null);
    }

    public ConnectionInfo getConnectionInfo() {
        // Wraps the engine's ChannelInfo. Returns null when the engine has none, rather than an
        // empty wrapper.
        ChannelInfo _val = engine.getAuthOptions();
        if (_val != null) {
            return new ConnectionInfo(_val);
        }
        return null;
    }

    public String getEncoding() {
        return engine.getCharset();
    }

    /**
     * The encoding property maps to the engine's charset, which the constructor starts as an empty
     * string.
     */
    public void setEncoding(String value) throws ObnoRixException {
        try {
            engine.setCharset(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public ExternalCrypto getExternalCrypto() {
        // Wraps the engine's FileEntry from getTlsState, or returns null when there is none.
        FileEntry _val = engine.getTlsState();
        if (_val != null) {
            return new ExternalCrypto(_val);
        }
        return null;
    }

    public String getFaultActor() {
        // The four fault getters are read-only and return whatever the engine recorded for the
        // last response.
        return engine.getFaultActor();
    }

    public String getFaultCode() {
        return engine.getFaultCode();
    }

    public String getFaultDetail() {
        return engine.getFaultDetail();
    }

    public String getFaultString() {
        return engine.getFaultString();
    }

    public boolean isFIPSMode() {
        return engine.isFIPSMode();
    }

    public void setFIPSMode(boolean value) throws ObnoRixException {
        try {
            engine.setFIPSMode(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public byte[] getInputBytes() {
        return engine.getInputBytes();
    }

    public void setInputBytes(byte[] value) throws ObnoRixException {
        try {
            // Cloned on the way in, as in setAttachmentBytes; null stays null.
            engine.setInputBytes(value == null ? null : value.clone());
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getInputFile() {
        return engine.getInputFileName();
    }

    public void setInputFile(String value) throws ObnoRixException {
        try {
            engine.setInputFileName(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public java.io.InputStream getInputStream() {
        return engine.getInputStream();
    }

    public void setInputStream(java.io.InputStream value) throws ObnoRixException {
        try {
            engine.setInputStream(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public int getKeepAlivePolicy() {
        // Returns one of the ckap constants below (0 to 3), read from the engine's index of the
        // policy.
        return engine.getKeepAlivePolicyIndex();
    }

    public void setKeepAlivePolicy(int value) throws ObnoRixException {
        try {
            // The int is passed to the engine unchanged; no range check happens in this class.
            engine.setKeepAlivePolicy(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public CertificateList getKnownCertificates() {
        return new CertificateList(engine.getKnownCertificates(), false);
    }

    public void setKnownCertificates(CertificateList value) {
        engine.setKnownCertificates(value != null ? (CertificateWrapperList) value.getList() : null);
    }

    public CRLList getKnownCRLs() {
        // Wraps the engine's CRL list in the same way as the certificate lists.
        return new CRLList(engine.getKnownCRLs(), false);
    }

    public void setKnownCRLs(CRLList value) {
        // CRLList exposes its engine list through getBacking, not getList as the other list
        // wrappers do.
        engine.setKnownCRLs(value != null ? (CrlList) value.getBacking() : null);
    }

    public OCSPResponseList getKnownOCSPs() {
        return new OCSPResponseList(engine.getKnownOCSPs(), false);
    }

    public void setKnownOCSPs(OCSPResponseList value) {
        engine.setKnownOCSPs(value != null ? (OcspResponseList) value.getList() : null);
    }

    public String getMimeType() {
        // The MIME type property maps to the engine's content type.
        return engine.getContentType();
    }

    public void setMimeType(String value) throws ObnoRixException {
        try {
            engine.setContentType(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getOperationName() {
        // The operation name and namespace map to the engine's payload element name and payload
        // namespace.
        return engine.getPayloadElementName();
    }

    public void setOperationName(String value) throws ObnoRixException {
        try {
            engine.setPayloadElementName(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getOperationNamespaceURI() {
        return engine.getPayloadNamespace();
    }

    public void setOperationNamespaceURI(String value) throws ObnoRixException {
        try {
            engine.setPayloadNamespace(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public String getOperationResponseName() {
        // The operation response getters are read-only views of the engine's reply element name,
        // namespace, text and XML.
        return engine.getReplyElementName();
    }

    public String getOperationResponseNamespaceURI() {
        return engine.getReplyNamespace();
    }

    public String getOperationResponseTextContent() {
        return engine.getReplyText();
    }

    public String getOperationResponseXML() {
        return engine.getReplyXml();
    }

    public byte[] getOutputAttachmentBytes() {
        // Read-only; the engine fills it when a response attachment is received.
        return engine.getAttachmentOutputBytes();
    }

    public String getOutputAttachmentFile() {
        return engine.getAttachmentOutputFileName();
    }

    public void setOutputAttachmentFile(String value) throws ObnoRixException {
        try {
            engine.setAttachmentOutputFileName(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public java.io.OutputStream getOutputAttachmentStream() {
        return engine.getAttachmentOutputStream();
    }

    public void setOutputAttachmentStream(java.io.OutputStream value) throws ObnoRixException {
        try {
            engine.setAttachmentOutputStream(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public byte[] getOutputBytes() {
        return engine.getOutputBytes();
    }

    public String getOutputFile() {
        return engine.getOutputFileName();
    }

    public void setOutputFile(String value) throws ObnoRixException {
        try {
            engine.setOutputFileName(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public java.io.OutputStream getOutputStream() {
        return engine.getOutputStream();
    }

    public void setOutputStream(java.io.OutputStream value) throws ObnoRixException {
        try {
            engine.setOutputStream(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public ProxySettings getProxy() {
        // Wraps the engine's AuthSettings from getOptionStore, or returns null when the engine has
        // none.
        AuthSettings _val = engine.getOptionStore();
        if (_val != null) {
            return new ProxySettings(_val);
        }
        return null;
    }

    public String getReasonPhrase() {
        return engine.getReasonPhrase();
    }

    public StringNameValuePairList getRequestHeaders() {
        // Built from the engine's outgoing headers; there is no setter, so callers work through
        // the returned list.
        return new StringNameValuePairList(engine.getOutgoingHeaders(), false);
    }

    public HTTPRequestParameters getRequestParameters() {
        RequestHeaders _val = engine.getRequestHeaders();
        if (_val != null) {
            return new HTTPRequestParameters(_val);
        }
        return null;
    }

    public void setRequestParameters(HTTPRequestParameters value) throws ObnoRixException {
        try {
            // Passes the engine request object held by the wrapper, or null to clear it.
            engine.setRequestHeaders(value == null ? null : value.getRequest());
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public StringNameValuePairList getResponseHeaders() {
        // Built from the engine's incoming headers and, like the server chain, passes true to the
        // wrapper.
        return new StringNameValuePairList(engine.getIncomingHeaders(), true);
    }

    public HTTPResponseParameters getResponseParameters() {
        // Returns null when the engine has no response headers object yet.
        ResponseHeaders _val = engine.getResponseHeaders();
        if (_val != null) {
            return new HTTPResponseParameters(_val);
        }
        return null;
    }

    public CertificateList getServerChain() {
        // The certificate chain presented by the server, read-only here.
        return new CertificateList(engine.getChainCerts(), true);
    }

    public String getSOAPAction() {
        return engine.getSoapAction();
    }

    public void setSOAPAction(String value) throws ObnoRixException {
        try {
            engine.setSoapAction(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public int getSOAPResponseType() {
        // Reports the engine state as one of the srt constants below, for example srtSOAPMessage
        // (3) for a SOAP reply.
        return engine.getState();
    }

    public int getSOAPVersion() {
        // Uses the spv constants below; 0 (spvAuto) is the default set by the constructor.
        return engine.getSoapVersion();
    }

    public void setSOAPVersion(int value) throws ObnoRixException {
        try {
            engine.setSoapVersion(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public SocketSettings getSocketSettings() {
        // Wraps the engine's ConnectionOptions, or returns null when there are none.
        ConnectionOptions _val = engine.getNetworkOptions();
        if (_val != null) {
            return new SocketSettings(_val);
        }
        return null;
    }

    public int getStatusCode() {
        return engine.getStatusCode();
    }

    public TLSSettings getTLSSettings() {
        // Wraps the engine's SslSettings from getPolicy, or returns null when there are none.
        SslSettings _val = engine.getPolicy();
        if (_val != null) {
            return new TLSSettings(_val);
        }
        return null;
    }

    public CertificateList getTrustedCertificates() {
        return new CertificateList(engine.getTrustedCertificates(), false);
    }

    public void setTrustedCertificates(CertificateList value) {
        engine.setTrustedCertificates(value != null ? (CertificateWrapperList) value.getList() : null);
    }

    public boolean isUseDigestAuth() {
        // The Digest, Kerberos and NTLM flags are independent booleans that the constructor sets
        // to false.
        return engine.isUseDigestAuth();
    }

    public void setUseDigestAuth(boolean value) throws ObnoRixException {
        try {
            engine.setUseDigestAuth(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public boolean isUseKerberosAuth() {
        return engine.isUseKerberosAuth();
    }

    public void setUseKerberosAuth(boolean value) throws ObnoRixException {
        try {
            engine.setUseKerberosAuth(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public boolean isUseNTLMAuth() {
        return engine.isUseNTLMAuth();
    }

    public void setUseNTLMAuth(boolean value) throws ObnoRixException {
        try {
            engine.setUseNTLMAuth(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

        
    
    // SOAP versions
    public static final int spvAuto = 0;

    /**
     * The spv values are accepted by setSOAPVersion and returned by getSOAPVersion.
     */
    public static final int spv11 = 1;

    public static final int spv12 = 2;

    // Result types
    public static final int srtUnknown = 0;

    /**
     * The srt values are returned by getSOAPResponseType.
     */
    public static final int srtBinary = 1;

    public static final int srtXMLDocument = 2;

    public static final int srtSOAPMessage = 3;

    // Keep-alive policy
    public static final int ckapStandardDefined = 0;

    /**
     * The ckap values are accepted by setKeepAlivePolicy; ckapStandardDefined is the constructor
     * default.
     */
    public static final int ckapPreferKeepAlive = 1;

    public static final int ckapRelyOnServer = 2;

    public static final int ckapKeepAlivesDisabled = 3;

    /**
     * Set by the constructor, by setRuntimeLicense, or lazily by getRuntimeLicense, and checked by
     * checkLicense on the first action call.
     */
    private String runtimeLicense;
    
    /**
     * Non-null only between construction and the end of the first license check.
     */
    private android.content.Context context;
    
    public String getRuntimeLicense() {
        // Only a null or empty license triggers the machine-key lookup. Any exception from it is
        // dropped, and the native layer is updated only when the lookup produced a non-null value.
        if(runtimeLicense == null || runtimeLicense.length() <= 0) {
            try {
                runtimeLicense = LicenseChecker.checkMachineKey(925, Soapclient.class, new int[1]);
            }
            catch (Exception e) 
            {
                
            }
            if(runtimeLicense != null)
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // Returns an empty string rather than null when no license was found.
        return runtimeLicense == null ? "" : runtimeLicense;
    }
    
    public void setRuntimeLicense(String license) {
        // Null and empty values are ignored, so the stored license is kept.
        if(!(license == null || license.length() <= 0)) {
            runtimeLicense = license;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        
        // The dash clears the license. It first passes the non-empty check above, so it is briefly
        // stored and sent, and then runtimeLicense becomes null and the native layer receives an
        // empty string.
        if("-".equals(license)) {
            runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }
    
    /**
     * Guards the one-time license check in the four action methods; it becomes true after a
     * successful check and also after the evaluation dialog is shown.
     */
    private boolean initialized = false;
    
    /**
     * When checkRuntimeKey throws, the error is logged. Without a context the exception is
     * rethrown. With a context, messages containing the two listed codes are rethrown and all
     * others lead to the dialog. Because context is cleared in finally, a rethrown failure leaves
     * initialized false and the next call rethrows again instead of showing the dialog.
     */
    private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(925, Soapclient.class, runtimeLicense);
        } catch (RuntimeException ex) {
            android.util.Log.e("ObnoRix 2022", ex.getMessage());
            
            if (context != null) {
                if(ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
                    throw ex;
                }
                final String message = "ObnoRix 2022 (Soapclient component).\r\n"
                    + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, "
                    + "please visit www.vendor.example.";
                showEvaluationDialog(message);
                // Callers set this again after checkLicense returns; it is also set here on the
                // dialog path.
                initialized = true;
            } else throw ex;
        } finally {
            // Runs on every outcome, so the dialog can appear at most once for each instance.
            context = null;
        }
    }
    
    private void showEvaluationDialog(final String message) {
        // On a thread without a Looper, one is prepared here and run below until the dialog is
        // dismissed. On a thread that already has one, the dialog is shown and this method returns
        // without waiting.
        final boolean needsLooper = android.os.Looper.myLooper() == null;
        if(needsLooper)
            android.os.Looper.prepare();
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        // Created after prepare, so it is bound to the current thread's Looper.
        final android.os.Handler handler = new android.os.Handler();
        android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                // Only the looper prepared above is quit, so a thread that already had a Looper
                // keeps it.
                if (needsLooper)
                    handler.getLooper().quit();
            }
        };
        // Not cancelable, so only the OK button closes the dialog, and on the no-Looper path that
        // button is what lets this method return.
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);
        if(needsLooper) {
            // Posted to the handler so the dialog is shown once the loop below starts on this
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
            android.os.Looper.loop(); // blocks until the dialog's button quits the looper
            android.util.Log.d("SSL", "Out of looper!");
        }
        else
            builder.show();
    }

    /**
     * Passes the configuration line to the engine's parseLine and returns its result. A
     * RuntimeException from checkLicense is not caught here and reaches the caller unwrapped.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {
            if(!initialized) {
                checkLicense();
                initialized = true;
                // The license check runs only on the first action call; this line then sends the
                // current license to the native layer again.
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.parseLine(configurationString);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }
    /**
     * Forwards to the engine's lookup after the same first-call license check as config.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {
            if(!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.lookup(actionID, actionParams);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }
    /**
     * Sends the request through the engine after the first-call license check.
     */
    public void sendMessage(String action) throws ObnoRixException {
        try {
            if(!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.send(action);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }
    /**
     * Like sendMessage, but forwards the attachment argument to the engine's sendWithAttachments.
     */
    public void sendMessageWithAttachments(String action, String attachment) throws ObnoRixException {
        try {
            if(!initialized) {
            	checkLicense();
            	initialized = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.sendWithAttachments(action, attachment);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public void dispose() throws ObnoRixException {
        try {
            // The null check lets dispose run on an instance whose engine was never assigned.
            if (engine != null) {
                engine.doRelease();
            }
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

        
    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases the engine during garbage collection; super.finalize runs even if dispose
            // throws.
            dispose();
        } finally {
            super.finalize();
        }
    }


    @Override
    public void fireSupercoreIntercept(int opId, String id, java.lang.Object obj) {
    
        if (eventListener == null) {
            return;
        }
        // The three callback arguments are copied onto the event object for the listener.
        SoapclientSupercoreInterceptEvent e = new SoapclientSupercoreInterceptEvent(this);
        e.opId = opId;
        e.id = id;
        e.obj = obj;

        try {
            // Any Throwable from the handler is wrapped with code -1, reported to the listener's
            // error handler, and then stored on the engine. If the error handler itself throws,
            // that exception leaves this method and setException is skipped.
            eventListener.supercoreIntercept(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }
 
    @Override
    public void fireBeforeReceiveAttachment() {
    
        if (eventListener == null) {
            return;
        }

        SoapclientBeforeReceiveAttachmentEvent e = new SoapclientBeforeReceiveAttachmentEvent(this);

        try {
            eventListener.beforeReceiveAttachment(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeReceiveAttachment event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }
 
    @Override
    public void fireBeforeSendAttachment(boolean[] lastAttachment) {
        if (eventListener == null) {
            return;
        }
        
        SoapclientBeforeSendAttachmentEvent e = new SoapclientBeforeSendAttachmentEvent(this);
        // The one-element array is an in/out parameter: the engine's value goes in, and after the
        // handler runs it is written back.
        e.lastAttachment = lastAttachment[0];

        try {
            eventListener.beforeSendAttachment(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeSendAttachment event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
        // Written back even when the handler threw, so whatever the handler set before failing
        // still reaches the engine.
        lastAttachment[0] = e.lastAttachment;
    }
    
    @Override
    public void fireCookie(String cookieText) {
        if (eventListener == null) {
            return;
        }

        SoapclientCookieEvent e = new SoapclientCookieEvent(this);
        // The cookie text is passed to the listener without any change.
        e.cookieText = cookieText;

        try {
            eventListener.cookie(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the Cookie event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }
    
    @Override
    public void fireDocumentBegin() {
        if (eventListener == null) {
            return;
        }

        // This event carries no data besides its source.
        SoapclientDocumentBeginEvent e = new SoapclientDocumentBeginEvent(this);

        try {
            eventListener.documentBegin(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentBegin event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }
     
    @Override
    public void fireDocumentEnd() {
        if (eventListener == null) {
            return;
        }

        // This event carries no data besides its source.
        SoapclientDocumentEndEvent e = new SoapclientDocumentEndEvent(this);

        try {
            eventListener.documentEnd(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentEnd event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }
    
    @Override
    public void fireError(int errorCode, String description) {
        if (eventListener == null) {
            return;
        }

        // Carries the engine's own error code and description, not a wrapped exception.
        SoapclientErrorEvent e = new SoapclientErrorEvent(this);
        e.errorCode = errorCode;
        e.description = description;

        try {
            eventListener.error(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
            // A failure in the error handler is only stored on the engine and is not passed back
            // to the error handler.
            engine.setException(exc);
        }
    }
    
    @Override
    public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[]
    signedData) {
        if (eventListener == null) {
            return;
        }

        SoapclientExternalSignEvent e = new SoapclientExternalSignEvent(this);
        e.operationId = operationId;
        e.hashAlgorithm = hashAlgorithm;
        e.pars = pars;
        e.data = data;
        // Seeded with the engine's current value; the handler is expected to place the signature
        // here.
        e.signedData = signedData[0];

        try {
            eventListener.externalSign(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
        // Copied back unconditionally, so the engine gets whatever the handler left in the field,
        // including the seeded value if the handler did not change it.
        signedData[0] = e.signedData;
    }
    
    @Override
    public void fireHeadersPrepared() {
        if (eventListener == null) {
            return;
        }

        // This event carries no data besides its source.
        SoapclientHeadersPreparedEvent e = new SoapclientHeadersPreparedEvent(this);

        try {
            eventListener.headersPrepared(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the HeadersPrepared event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }

    @Override
    public void fireHeadersReceived() {
        if (eventListener == null) {
            return;
        }

        // This event carries no data besides its source.
        SoapclientHeadersReceivedEvent e = new SoapclientHeadersReceivedEvent(this);

        try {
            eventListener.headersReceived(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the HeadersReceived event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }

    @Override
    public void fireNotification(String eventID, String eventParam) {
        if (eventListener == null) {
            return;
        }
 
        SoapclientNotificationEvent e = new SoapclientNotificationEvent(this);
        // The ID and parameter strings are passed through without any change.
        e.eventID = eventID;
        e.eventParam = eventParam;

        try {
            eventListener.notification(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }
    
    @Override
    public void fireProgress(long total, long current, boolean[] cancel) {
        if (eventListener == null) {
            return;
        }

        SoapclientProgressEvent e = new SoapclientProgressEvent(this);
        e.total = total;
        e.current = current;
        // Seeded from the engine, so a handler that leaves it alone keeps the engine's value.
        e.cancel = cancel[0];

        try {
            eventListener.progress(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the Progress event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
        // Setting cancel to true in the handler is returned to the engine through the same array
        // slot.
        cancel[0] = e.cancel;
    }
    
    @Override
    public void fireRedirection(String location, String[] newLocation, boolean[] accept) {
        if (eventListener == null) {
            return;
        }
        
        SoapclientRedirectionEvent e = new SoapclientRedirectionEvent(this);
        // The engine's location becomes oldURL, and the proposed target and the accept flag are
        // seeded from the arrays.
        e.oldURL = location;
        e.newURL = newLocation[0];
        e.allowRedirection = accept[0];

        try {
            eventListener.redirection(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the Redirection event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
        // The handler can replace the target URL and the decision; both are written back even
        // after a handler failure.
        newLocation[0] = e.newURL;
        accept[0] = e.allowRedirection;
    }
    
    public void fireTLSCertNeeded(String serverHost, String CANames) {
        if (eventListener == null) {
            return;
        }
        
        SoapclientTLSCertNeededEvent e = new SoapclientTLSCertNeededEvent(this);
        e.host = serverHost;
        e.CANames = CANames;

        try {
            eventListener.TLSCertNeeded(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }
    
    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        if (eventListener == null) {
            return;
        }
 
        SoapclientTLSCertValidateEvent e = new SoapclientTLSCertValidateEvent(this);
        e.serverHost = serverHost;
        e.serverIP = serverIP;
        // Seeded with the engine's current decision; the handler can accept or reject the server
        // certificate.
        e.accept = accept[0];

        try {
            eventListener.TLSCertValidate(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
        // The handler's decision is returned to the engine through the array.
        accept[0] = e.accept;
    }
    
    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        if (eventListener == null) {
            return;
        }

        SoapclientTLSEstablishedEvent e = new SoapclientTLSEstablishedEvent(this);
        e.host = host;
        e.version = version;
        e.ciphersuite = ciphersuite;
        e.connectionId = connectionId;
        // Besides the abort flag, the event carries the host, the protocol version, the cipher
        // suite and the connection ID bytes.
        e.abort = abort[0];

        try {
            eventListener.TLSEstablished(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
        // Setting abort in the handler is returned to the engine through the array.
        abort[0] = e.abort;
    }
    
    @Override
    public void fireTLSHandshake(String serverHost, boolean[] abort) {
        if (eventListener == null) {
            return;
        }

        SoapclientTLSHandshakeEvent e = new SoapclientTLSHandshakeEvent(this);
        e.host = serverHost;
        // Seeded from the engine's abort flag before the handler runs.
        e.abort = abort[0];

        try {
            eventListener.TLSHandshake(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
        // Setting abort in the handler is returned to the engine through the array.
        abort[0] = e.abort;
    }
    
    @Override
    public void fireTLSPSK(String host, String hint) {
        if (eventListener == null) {
            return;
        }

        SoapclientTLSPSKEvent e = new SoapclientTLSPSKEvent(this);
        // Only the host and the hint are passed; this method returns nothing to the engine through
        // its arguments.
        e.host = host;
        e.hint = hint;

        try {
            eventListener.TLSPSK(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }
    
    @Override
    public void fireTLSShutdown(String host) {
        if (eventListener == null) {
            return;
        }

        SoapclientTLSShutdownEvent e = new SoapclientTLSShutdownEvent(this);
        // Only the host is passed to the handler.
        e.host = host;

        try {
            eventListener.TLSShutdown(e);
        } catch (Throwable t) {

            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
            {
                SoapclientErrorEvent err = new SoapclientErrorEvent(this);
                err.errorCode = exc.getErrorCode();
                err.description = exc.getMessage();
                eventListener.error(err);
            }
            engine.setException(exc);
        }
    }
     
    public synchronized void addSoapclientEventListener(SoapclientEventListener l) throws java.util.TooManyListenersException {
        // Replaces any listener already registered; this code never throws
        // TooManyListenersException.
        eventListener = l;
    }
    public synchronized void removeSoapclientEventListener(SoapclientEventListener l) {
        // Clears the listener whatever argument is passed, even if it differs from the registered
        // one.
        eventListener = null;
    }
}
