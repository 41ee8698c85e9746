/*
 * Wraps a SimpleTlsClient engine so that callers work with plain getters, setters and operation
 * methods. Settings and certificate lists come back as wrapper objects around the engine's own,
 * and engine XmlSecurityExceptions are rethrown as ObnoRixException. Every operation method runs a
 * one-time runtime-key check before it delegates to the engine. The engine reports progress
 * through the fire* callbacks, which pass events to the single registered listener. The shared
 * fields evaluationChecked, license and context decide whether the key check and the evaluation
 * dialog run at all.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.AuthSettings;
import app.signing.ChannelInfo;
import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.CrlList;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.OcspResponseList;
import app.signing.SimpleTlsClient;
import app.signing.SslSettings;
import app.signing.TlsEvents;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Tlsclient implements InterceptEvents, TlsEvents, Serializable {
    public static final int esInfo = 0;
    public static final int esWarning = 1;
    public static final int esFatal = 2;
    public static final int eoLocal = 0;
    public static final int eoRemote = 1;
    private transient String		cachedKey								= null;
    /**
     * Created once in the constructor and used by every accessor and operation, so it is non-null
     * once construction has returned.
     */
    private SimpleTlsClient		engine							= null;
    /**
     * Assigned in the constructor to a new object that is handed to the engine's constructor, and
     * not used otherwise here.
     */
    private Object		lock									= null;
    /**
     * Holds at most one listener; while it is null every fire* method returns without doing
     * anything. Because the field is transient, a deserialized instance starts with no listener.
     */
    private transient TlsclientEventListener 	eventListener										= null;
    /**
     * Used only as the owner of the evaluation dialog, and cleared by checkLicense once the first
     * check finishes, whatever its result.
     */
    private Context context;
    /**
     * The runtime key; null or empty means none has been supplied.
     */
    private String license;
    /**
     * Once true, the operation methods skip checkLicense. It becomes true after a check returns
     * normally or after the evaluation dialog has been shown.
     */
    private boolean evaluationChecked = false;
    public String getAbout() { return AboutPropertyEditor.getAboutText(); }

    /**
     * The value is ignored, so About stays read-only.
     */
    public void setAbout(String a) {  }

    public Tlsclient() {
        this(null, null);
    }
    public Tlsclient(Context context) {
        this(context, null);
    }
    public Tlsclient(String runtimeKey) {
        this(null, runtimeKey);
    }
    /**
     * The other three constructors pass null for whichever argument they lack.
     */
    public Tlsclient(Context context, String runtimeKey) {
        this.license = runtimeKey;
        this.context = context;
        // Registers with the endpoint first, then hands it the runtime key, which may still be
        // null here.
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(license);
        // Any exception from loading the native library is swallowed, so construction carries on
        // regardless.
        try { JNIExtractor.loadLib(); } catch (Exception e) {}
        try {
            engine = new SimpleTlsClient(this, lock = new Object());
            // The flag is raised while the engine is configured and lowered again after the try
            // block, even when an XmlSecurityException is thrown after the engine was assigned.
            engine.legacyFlag = true;
            if (SimpleTlsClient.isDisabled()) {
                // When the disabled flag is set, it is replaced by whether the current thread has
                // a Looper: true on a looper thread, false otherwise.
                SimpleTlsClient.setDisabled(Looper.myLooper() != null);
            }
            engine.setFIPSMode(false);

        }
        catch (XmlSecurityException ex) {
            // An exception is rethrown only if the engine itself could not be built. If it was
            // built and setFIPSMode failed, construction continues with that engine.
            if (engine == null) {
                throw new RuntimeException(ex);
            }
        }
        engine.legacyFlag = false;
    }

    /**
     * Each list getter builds a new wrapper around the engine's list on every call. The server
     * chain is the only list wrapped with true as the second argument.
     */
    public CertificateList getBlockedCertificates() {
        return new CertificateList(engine.getBlockedCertificates(), false);
    }
    public void setBlockedCertificates(CertificateList newValue) {
        // Passing null hands null to the engine; otherwise the wrapper's backing list is cast to
        // the engine's list type.
        engine.setBlockedCertificates(newValue != null ? (CertificateWrapperList)newValue.getList() : null); 
    }

    public CertificateList getClientChain() {
        return new CertificateList(engine.getSelectedCerts(), false);
    }
    public void setClientChain(CertificateList newValue) {
        engine.setClientCerts(newValue != null ? (CertificateWrapperList)newValue.getList() : null); 
    }

    public boolean isConnected() {
        return engine.isActive();
    }

    /**
     * Returns null when the engine has no channel info, rather than a wrapper around nothing.
     */
    public ConnectionInfo getConnectionInfo() {
        ChannelInfo ret = engine.getAuthOptions();
        if (ret != null) {
            return new ConnectionInfo(ret);
        }
        else {
            return null;
        }
    }

    /**
     * Reads the engine's recoverable value; the setter writes the same property.
     */
    public int getErrorOrigin()  {
        return engine.getRecoverable();
    }
    /**
     * Engine errors from setters are rethrown as ObnoRixException, the same way as in the
     * operation methods.
     */
    public void setErrorOrigin(int newValue) throws ObnoRixException {
        try { engine.setRecoverable(newValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
    }

    /**
     * Reads and writes the engine's status value.
     */
    public int getErrorSeverity()  {
        return engine.getStatus();
    }
    public void setErrorSeverity(int newValue) throws ObnoRixException {
        try { engine.setStatus(newValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
    }

    public ExternalCrypto getExternalCrypto()  {
        FileEntry ret = engine.getTlsState();
        // Returns null when the engine reports no TLS state.
        return (ret != null) ? new ExternalCrypto(ret) : null;
    }

    public boolean isFIPSMode()  {
        return engine.isFIPSMode();
    }
    public void setFIPSMode(boolean newValue) throws ObnoRixException {
        try { engine.setFIPSMode(newValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
    }

    public CertificateList getKnownCertificates() {
        return new CertificateList(engine.getKnownCertificates(), false);
    }
    public void setKnownCertificates(CertificateList newValue) {
        engine.setKnownCertificates(newValue != null ? (CertificateWrapperList)newValue.getList() : null); 
    }

    public CRLList getKnownCRLs() {
        return new CRLList(engine.getKnownCRLs(), false);
    }
    public void setKnownCRLs(CRLList newValue) {
        // CRL lists expose their engine list through getBacking, where the certificate and OCSP
        // lists use getList.
        engine.setKnownCRLs(newValue != null ? (CrlList)newValue.getBacking() : null); 
    }

    public OCSPResponseList getKnownOCSPs() {
        return new OCSPResponseList(engine.getKnownOCSPs(), false);
    }
    public void setKnownOCSPs(OCSPResponseList newValue) {
        engine.setKnownOCSPs(newValue != null ? (OcspResponseList)newValue.getList() : null); 
    }

    public byte[] getOutputBytes()  {
        return engine.getReceivedData();
    }

    public String getOutputString()  {
        return engine.getReceivedText();
    }

    public ProxySettings getProxy() {
        AuthSettings ret = engine.getOptionStore();
        if (ret != null) {
            return new ProxySettings(ret);
        }
        else {
            return null;
        }
    }

    public CertificateList getServerChain()  {
        return new CertificateList(engine.getChainCerts(), true);
    }

    public SocketSettings getSocketSettings() {
        ConnectionOptions ret = engine.getNetworkOptions();
        if (ret != null) {
            return new SocketSettings(ret);
        }
        else {
            return null;
        }
    }

    public TLSSettings getTLSSettings() {
        SslSettings ret = engine.getPolicy();
        if (ret != null) {
            return new TLSSettings(ret);
        }
        else {
            return null;
        }
    }

    public CertificateList getTrustedCertificates() {
        return new CertificateList(engine.getTrustedCertificates(), false);
    }
    public void setTrustedCertificates(CertificateList newValue) {
        engine.setTrustedCertificates(newValue != null ? (CertificateWrapperList)newValue.getList() : null); 
    }

    /**
     * A stored non-empty key is returned as is. Otherwise a machine key is requested for product
     * id 859; any exception there is swallowed. A key that is found is kept and forwarded to the
     * endpoint. The method returns "" instead of null, so with no key set and a failed lookup it
     * returns "".
     */
    public String getRuntimeLicense()  {
        if (license != null && license.length() > 0) {
            return license;
        }
        try { license = LicenseChecker.checkMachineKey(859, Tlsclient.class, new int[1]); } catch (Exception ex) {}
        if (license != null) {
            NeoOuterLayerEndpoint.setRtk(license);
        }
        return license == null ? "" : license;
    }
    /**
     * Null and empty values are ignored. "-" is non-empty, so it is first stored and forwarded and
     * then cleared by the next branch, leaving license null and the endpoint holding "".
     */
    public void setRuntimeLicense(String newValue) {
        if (newValue != null && newValue.length() > 0) {
            license = newValue;
            NeoOuterLayerEndpoint.setRtk(newValue);
        }
        if ("-".equals(newValue)) {
            license = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }

    /**
     * Validates the stored key for product id 859 and logs any failure. Without a context the
     * failure is rethrown. With a context, messages containing "code: N" or "code: O" are still
     * rethrown; any other failure shows the evaluation dialog and marks the check as done. The
     * finally block always clears context, so after a rethrown failure the next operation checks
     * again, finds no context, and rethrows.
     */
    private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(859, Tlsclient.class, license);
        } catch (RuntimeException rex) {
            Log.e("ObnoRix 2022", rex.getMessage());
            if (context == null) {
                throw rex;
            } else {
                if (rex.getMessage().contains("code: N") || rex.getMessage().contains("code: O")) {
                    throw rex;
                }

                showMessageDialog("ObnoRix 2022 (Tlsclient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
                evaluationChecked = true;
            }
        } finally {
            context = null;
        }
    }

    /**
     * Shows a modal dialog with a single OK button, which quits a Looper prepared here.
     */
    private void showMessageDialog(String msg) {
        // A thread without a Looper needs one prepared before a Handler can be created and the
        // dialog can be shown from its message loop.
        boolean notUI = Looper.myLooper() == null;
        if (notUI) {
            Looper.prepare();
        }

        final boolean fLooper = notUI;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // The Handler binds to the current thread's Looper, which the code above has just prepared
        // if there was none.
        final Handler handler = new Handler();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            // Quits the Looper only if this method prepared it, which is what lets Looper.loop()
            // below return. A thread that already had a Looper keeps it running.
            public void onClick(DialogInterface dialog, int id) { if (fLooper) Looper.myLooper().quit(); }
        };
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", listener);
        if (notUI) {
            // The show call is posted rather than called directly, so it runs only once
            // Looper.loop() begins processing messages.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
            // loop() keeps this thread inside the message loop until OK quits that looper.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        } else {
            // On a thread that already has a Looper, the dialog is shown and the method returns at
            // once without blocking.
            builder.show();
        }
    }


    public String config(String command) throws ObnoRixException {
        try {
            // On the first call the key is checked, then the check is marked done and the key is
            // forwarded to the endpoint again. If checkLicense throws, evaluationChecked stays
            // false and the next operation checks again. Each operation method below follows this
            // same prelude.
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Returns the engine's reply to the command line.
            return engine.parseLine(command);
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void connect(String host, int port) throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Opens the connection to host and port once the key check has passed.
            engine.connect(host, port);
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void disconnect() throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Goes through the key check too, so even a first call to disconnect can trigger the
            // evaluation dialog.
            engine.disconnect();
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public String doAction(String actionName, String actionParams) throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Delegates to the engine's lookup with the action name and its parameters, and
            // returns the engine's string result.
            return engine.lookup(actionName, actionParams);
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The byte[] parameter named context shadows the Android context field; only the byte array
     * reaches the engine.
     */
    public void exportKeyMaterial(String label, byte[] context, int dataLen) throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            engine.exportKeyingMaterial(label, context, dataLen);
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void receiveAllData(int blockLen) throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Maps to the engine's blocking receive with the given block length.
            engine.receiveBlocking(blockLen);
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void receiveData(int dataLen) throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Maps to the engine's receive of the data currently available, up to dataLen.
            engine.receiveAvailable(dataLen);
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void sendData(byte[] data) throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            engine.sendBytes(data);
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns the engine's boolean result for the keep-alive it sends.
     */
    public boolean sendKeepAlive() throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            return engine.sendKeepAlive();
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void sendStream(InputStream stream) throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The stream is passed to the engine as is; this method neither reads nor closes it.
            engine.sendStream(stream);
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void sendText(String data) throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            engine.sendText(data);
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void startTLS() throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // Starts TLS on the existing connection through the engine.
            engine.startTls();
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void stopTLS(boolean waitForClose) throws ObnoRixException {
        try {
            if (!evaluationChecked) {
                checkLicense();
                evaluationChecked = true;
                NeoOuterLayerEndpoint.setRtk(license);
            }
            // The waitForClose flag is passed straight to the engine.
            engine.stopTls(waitForClose);
        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Needs no key check and tolerates a null engine, so it also works when called from finalize.
     */
    public void dispose() throws ObnoRixException {
        try {
            if (engine != null) {
                engine.doRelease();
            }

        }
        catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    protected void finalize() throws Throwable  {
        try {
            dispose();
        }
        finally {
            // super.finalize runs even when dispose throws.
            super.finalize();
        }
    }

    /**
     * Every callback below follows one pattern: it does nothing without a listener, fills an event
     * and calls the handler. Any Throwable from the handler is wrapped with code -1, reported
     * through an error event, and stored on the engine with setException.
     */
    public void fireSupercoreIntercept(int operation, String direction, Object payload) { if (eventListener != null) {
        TlsclientSupercoreInterceptEvent event = new TlsclientSupercoreInterceptEvent((Object)this);
        event.opId = operation;
        event.id = direction;
        event.obj = payload;
        try { eventListener.supercoreIntercept(event); } catch (Throwable e) { XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the SupercoreIntercept event handler: "+e.getMessage());
            TlsclientErrorEvent errEvent = new TlsclientErrorEvent((Object)this);
            errEvent.errorCode = ex.getErrorCode(); 
            errEvent.description = ex.getMessage(); 
            eventListener.error(errEvent); 
            engine.setException(ex); 
        } 
    } }

    public void fireError(int errorCode, String description) { if (eventListener != null) {
        TlsclientErrorEvent event = new TlsclientErrorEvent((Object)this);
        event.errorCode = errorCode;
        event.description = description;
        // A failure inside the error handler is only stored on the engine. Firing another error
        // event here would call the same failing handler again.
        try { eventListener.error(event); } catch (Throwable e) { XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Error event handler: "+e.getMessage());
            engine.setException(ex); 
        } 
    } }

    /**
     * signedData is an in/out holder and needs at least one element. Element 0 seeds the event,
     * and the handler's value is written back after the handler returns, even if the handler
     * threw.
     */
    public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) { if (eventListener != null) {
        TlsclientExternalSignEvent event = new TlsclientExternalSignEvent((Object)this);
        event.operationId = operationId;
        event.hashAlgorithm = hashAlgorithm;
        event.pars = pars;
        event.data = data;
        event.signedData = signedData[0];
        try { eventListener.externalSign(event); } catch (Throwable e) { XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the ExternalSign event handler: "+e.getMessage());
            TlsclientErrorEvent errEvent = new TlsclientErrorEvent((Object)this);
            errEvent.errorCode = ex.getErrorCode(); 
            errEvent.description = ex.getMessage(); 
            eventListener.error(errEvent); 
            engine.setException(ex); 
        } 
        signedData[0] = event.signedData; 
    } }

    public void fireNotification(String eventID, String eventParam) { if (eventListener != null) {
        TlsclientNotificationEvent event = new TlsclientNotificationEvent((Object)this);
        event.eventID = eventID;
        event.eventParam = eventParam;
        try { eventListener.notification(event); } catch (Throwable e) { XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Notification event handler: "+e.getMessage());
            TlsclientErrorEvent errEvent = new TlsclientErrorEvent((Object)this);
            errEvent.errorCode = ex.getErrorCode(); 
            errEvent.description = ex.getMessage(); 
            eventListener.error(errEvent); 
            engine.setException(ex); 
        } 
    } }

    public void fireTLSCertNeeded(String host, String CANames) { if (eventListener != null) {
        TlsclientTLSCertNeededEvent event = new TlsclientTLSCertNeededEvent((Object)this);
        event.host = host;
        event.CANames = CANames;
        try { eventListener.TLSCertNeeded(event); } catch (Throwable e) { XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSCertNeeded event handler: "+e.getMessage());
            TlsclientErrorEvent errEvent = new TlsclientErrorEvent((Object)this);
            errEvent.errorCode = ex.getErrorCode(); 
            errEvent.description = ex.getMessage(); 
            eventListener.error(errEvent); 
            engine.setException(ex); 
        } 
    } }

    /**
     * accept works the same way: element 0 goes in and the handler's decision comes back out. For
     * example, a handler that sets accept to true makes accept[0] true on return.
     */
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) { if (eventListener != null) {
        TlsclientTLSCertValidateEvent event = new TlsclientTLSCertValidateEvent((Object)this);
        event.serverHost = serverHost;
        event.serverIP = serverIP;
        event.accept = accept[0];
        try { eventListener.TLSCertValidate(event); } catch (Throwable e) { XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSCertValidate event handler: "+e.getMessage());
            TlsclientErrorEvent errEvent = new TlsclientErrorEvent((Object)this);
            errEvent.errorCode = ex.getErrorCode(); 
            errEvent.description = ex.getMessage(); 
            eventListener.error(errEvent); 
            engine.setException(ex); 
        } 
        accept[0] = event.accept; 
    } }

    /**
     * abort is an in/out holder; the handler's value is copied back into abort[0] afterwards.
     */
    public void fireTLSEstablished(String host, String version, String cipherSuite, byte[] connId, boolean[] abort) { if (eventListener != null) {
        TlsclientTLSEstablishedEvent event = new TlsclientTLSEstablishedEvent((Object)this);
        event.host = host;
        event.version = version;
        event.ciphersuite = cipherSuite;
        event.connectionId = connId;
        event.abort = abort[0];
        try { eventListener.TLSEstablished(event); } catch (Throwable e) { XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSEstablished event handler: "+e.getMessage());
            TlsclientErrorEvent errEvent = new TlsclientErrorEvent((Object)this);
            errEvent.errorCode = ex.getErrorCode(); 
            errEvent.description = ex.getMessage(); 
            eventListener.error(errEvent); 
            engine.setException(ex); 
        } 
        abort[0] = event.abort; 
    } }

    /**
     * As in TLSEstablished, abort[0] carries the handler's abort decision back to the engine.
     */
    public void fireTLSHandshake(String host, boolean[] abort) { if (eventListener != null) {
        TlsclientTLSHandshakeEvent event = new TlsclientTLSHandshakeEvent((Object)this);
        event.host = host;
        event.abort = abort[0];
        try { eventListener.TLSHandshake(event); } catch (Throwable e) { XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSHandshake event handler: "+e.getMessage());
            TlsclientErrorEvent errEvent = new TlsclientErrorEvent((Object)this);
            errEvent.errorCode = ex.getErrorCode(); 
            errEvent.description = ex.getMessage(); 
            eventListener.error(errEvent); 
            engine.setException(ex); 
        } 
        abort[0] = event.abort; 
    } }

    public void fireTLSPSK(String host, String hintStr) { if (eventListener != null) {
        TlsclientTLSPSKEvent event = new TlsclientTLSPSKEvent((Object)this);
        event.host = host;
        event.hint = hintStr;
        try { eventListener.TLSPSK(event); } catch (Throwable e) { XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSPSK event handler: "+e.getMessage());
            TlsclientErrorEvent errEvent = new TlsclientErrorEvent((Object)this);
            errEvent.errorCode = ex.getErrorCode(); 
            errEvent.description = ex.getMessage(); 
            eventListener.error(errEvent); 
            engine.setException(ex); 
        } 
    } }

    public void fireTLSShutdown(String host) { if (eventListener != null) {
        TlsclientTLSShutdownEvent event = new TlsclientTLSShutdownEvent((Object)this);
        event.host = host;
        try { eventListener.TLSShutdown(event); } catch (Throwable e) { XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSShutdown event handler: "+e.getMessage());
            TlsclientErrorEvent errEvent = new TlsclientErrorEvent((Object)this);
            errEvent.errorCode = ex.getErrorCode(); 
            errEvent.description = ex.getMessage(); 
            eventListener.error(errEvent); 
            engine.setException(ex); 
        } 
    } }

    /**
     * Replaces any existing listener instead of adding a second one, so only the most recent
     * listener receives events.
     */
    public synchronized void addTlsclientEventListener(TlsclientEventListener listener) throws TooManyListenersException {
        eventListener = listener;
    }
    /**
     * Clears the listener whatever argument is passed.
     */
    public synchronized void removeTlsclientEventListener(TlsclientEventListener listener) {
        eventListener= null;
    }

}
