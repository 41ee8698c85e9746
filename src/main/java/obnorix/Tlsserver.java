/*
 * Wraps a TLS server engine (TlsServerBridge) behind a property-and-method API for Android
 * callers. Each getter and setter forwards to the engine, and setters rethrow the engine's
 * XmlSecurityException as ObnoRixException. The first call to any action method (start, send,
 * broadcast and so on) runs the runtime-key check once and then pushes the key to
 * NeoOuterLayerEndpoint. The engine calls back through the InterceptEvents and WebSocketEvents
 * fire methods. Each callback is copied into an event object for a single listener, and answers in
 * out-parameter arrays are written back so the engine sees the listener's choice.
 */
package obnorix;

import app.signing.CertificateWrapperList;
import app.signing.FileEntry;
import app.signing.SessionInfo;
import app.signing.InterceptEvents;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.TlsServerBridge;
import app.signing.WebSocketEvents;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wrapper that forwards properties and methods to the engine, converts engine exceptions to
 * ObnoRixException and re-raises engine callbacks to a single listener.
 */
public class Tlsserver implements InterceptEvents, WebSocketEvents, Serializable {

    /**
     * Client-auth mode values accepted by setClientAuth; the constructor installs ccatNoAuth (0)
     * as the default through setClientAuthMode.
     */
    public static final int ccatNoAuth                                   = 0;
    public static final int ccatRequestCert                              = 1;
    public static final int ccatRequireCert                              = 2;
    public static final int eoLocal                                      = 0;
    public static final int eoRemote                                     = 1;
    public static final int esFatal                                      = 2;
    public static final int esInfo                                       = 0;
    public static final int esWarning                                    = 1;


    private transient String unusedText;

    /**
     * Accepts and discards any value, so the About text can only be read, never changed.
     */
    public void setAbout(String value) {
    }

    /**
     * The text comes from AboutPropertyEditor, not from the engine, so it works even if the engine
     * failed to initialise.
     */
    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }

    /**
     * Created in the constructor and used by every accessor without a null check, so it must exist
     * before any property is touched; only dispose tests it for null.
     */
    private TlsServerBridge engine;
    /**
     * Shared with the engine at construction; it is handed to TlsServerBridge as the object it
     * locks on and is not used by this class itself.
     */
    private Object lock;
    
    
    
    /**
     * Holds at most one listener, because the add method replaces it; it is transient, so a
     * deserialized instance raises no events until a listener is added again.
     */
    private transient TlsserverEventListener eventListener;

    /**
     * Delegates with no Android context and no runtime key, so a failed key check later rethrows
     * instead of showing the evaluation dialog.
     */
    public Tlsserver() {
        this(null, null
             );
    }

    public Tlsserver(android.content.Context context) {
        this(context, null
             );
    }

    public Tlsserver(String runtimeLicense) {
        this(null, runtimeLicense
             );
    }

    /**
     * The context is kept only until the first key check, which clears it; the runtime key is
     * stored and pushed to the endpoint before the engine is built.
     */
    public Tlsserver(android.content.Context context, String runtimeLicense) {

        unusedText = null;
        engine = null;
        lock = null;
        eventListener = null;
        runtimeChecked = false;

        this.runtimeLicense = runtimeLicense;
        this.context = context;

        // The endpoint connection and key are set up before the native library loads and before
        // the engine exists.
        NeoOuterLayerEndpoint.connectToSupercore();

        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

        // A failure to load the native library is swallowed here; it only shows up later, when the
        // engine is used.
        try {
            JNIExtractor.loadLib();
        } catch (Exception ex) {
        }

        // The lock object is created first because the engine constructor takes it along with this
        // instance, which becomes the engine's callback target.
        try {
            lock = new Object();
            engine = new TlsServerBridge(this, lock);

            // initialise the engine
            engine.constructing = true;

            // Only when the bridge reports itself disabled is the flag recomputed: it stays set on
            // a thread that has a Looper and is cleared on one that has none.
            if (TlsServerBridge.isDisabled()) {
                TlsServerBridge.setDisabled(android.os.Looper.myLooper() != null);
            }

            // Defaults are written in order; if any setter throws, the catch below skips the
            // remaining defaults, but the constructing flag is still reset afterwards.
            engine.setClientAuthMode(ccatNoAuth);
            engine.setFIPSMode(false);
            engine.setHandshakeTimeout(20000);
            engine.setHost("");
            engine.setPort(80);
            engine.setPortRangeFrom(0);
            engine.setPortRangeTo(0);
            engine.setSessionTimeout(360000);
            // The common name is the value that getWebsiteName and setWebsiteName read and write.
            engine.setCommonName("ObnoRix");
        } catch (XmlSecurityException ex) {}
        // done initialising the engine
        engine.constructing = false;
    }

    public boolean isActive() {
        return engine.isActive();
    }

    public int getBoundPort() {
        return engine.getBoundPort();
    }

    public int getClientAuth() {
        return engine.getClientAuthMode();
    }

    /**
     * Every setter follows this pattern, so callers only ever see ObnoRixException, with the
     * engine exception as its cause.
     */
    public void setClientAuth(int clientAuth) throws ObnoRixException {
        try {
            engine.setClientAuthMode(clientAuth);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public int getErrorOrigin() {
        return engine.getErrorOrigin();
    }

    public void setErrorOrigin(int errorOrigin) throws ObnoRixException {
        try {
            engine.setErrorOrigin(errorOrigin);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public int getErrorSeverity() {
        return engine.getErrorSeverity();
    }

    public void setErrorSeverity(int errorSeverity) throws ObnoRixException {
        try {
            engine.setErrorSeverity(errorSeverity);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns null when the engine has no crypto settings object; otherwise it wraps the engine's
     * object in a new ExternalCrypto on every call.
     */
    public ExternalCrypto getExternalCrypto() {
        FileEntry rvNative = engine.getCryptoSettings();

        if (rvNative == null) {
            return null;
        }
        
        return new ExternalCrypto(rvNative);
    }

    public boolean isFIPSMode() {
        return engine.isFIPSMode();
    }

    public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
        try {
            engine.setFIPSMode(fipsMode);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public int getHandshakeTimeout() {
        return engine.getHandshakeTimeout();
    }

    public void setHandshakeTimeout(int handshakeTimeout) throws ObnoRixException {
        try {
            engine.setHandshakeTimeout(handshakeTimeout);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public String getHost() {
        return engine.getHost();
    }

    public void setHost(String host) throws ObnoRixException {
        try {
            engine.setHost(host);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns null when no client is pinned; pinClient sets the pinned connection in the engine.
     */
    public TLSClientEntry getPinnedClient() {
        SessionInfo rvNative = engine.getPinnedClient();

        if (rvNative == null) {
            return null;
        }
        
        return new TLSClientEntry(rvNative);
    }

    /**
     * Unlike the other object getters, this never returns null, because the engine's client
     * certificate list is always wrapped, with the second argument set to true.
     */
    public CertificateList getPinnedClientChain() {
        return new CertificateList(engine.getClientCertificates(), true);
    }

    public int getPort() {
        return engine.getPort();
    }

    public void setPort(int port) throws ObnoRixException {
        try {
            engine.setPort(port);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public int getPortRangeFrom() {
        return engine.getPortRangeFrom();
    }

    public void setPortRangeFrom(int portRangeFrom) throws ObnoRixException {
        try {
            engine.setPortRangeFrom(portRangeFrom);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public int getPortRangeTo() {
        return engine.getPortRangeTo();
    }

    public void setPortRangeTo(int portRangeTo) throws ObnoRixException {
        try {
            engine.setPortRangeTo(portRangeTo);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Wraps the engine's active certificate list on each call with the flag false, where
     * getPinnedClientChain passes true.
     */
    public CertificateList getServerCertificates() {
        return new CertificateList(engine.getActiveCertificates(), false);
    }

    /**
     * A null argument passes null to the engine; otherwise the wrapper's underlying list is cast
     * to CertificateWrapperList, which throws ClassCastException if the list is of another type.
     */
    public void setServerCertificates(CertificateList value) {
        CertificateWrapperList list;

        if (value != null) {
            list = (CertificateWrapperList) value.getList();
        } else {
            list = null;
        }

        engine.setActiveCertificates(list);
    }

    public int getSessionTimeout() {
        return engine.getSessionTimeout();
    }

    public void setSessionTimeout(int sessionTimeout) throws ObnoRixException {
        try {
            engine.setSessionTimeout(sessionTimeout);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Null-safe like the other settings getters: it returns null if the engine exposes no network
     * settings and otherwise wraps them in a new SocketSettings.
     */
    public SocketSettings getSocketSettings() {
        ConnectionOptions rvNative = engine.getNetworkSettings();

        if (rvNative == null) {
            return null;
        }
        
        return new SocketSettings(rvNative);
    }

    public TLSSettings getTLSSettings() {
        SslSettings rvNative = engine.getSettings();

        if (rvNative == null) {
            return null;
        }
        
        return new TLSSettings(rvNative);
    }

    /**
     * The website name is stored in the engine as its common name, so both accessors work on the
     * same value.
     */
    public String getWebsiteName() {
        return engine.getCommonName();
    }

    public void setWebsiteName(String websiteName) throws ObnoRixException {
        try {
            engine.setCommonName(websiteName);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Holds the key given in the constructor or the setter, or the one found by getRuntimeLicense;
     * checkEvaluation validates whatever is stored here.
     */
    private String runtimeLicense;
    
    /**
     * Lazily resolves the key: a stored non-empty key is returned as is; otherwise the machine key
     * is queried, stored and pushed to the endpoint.
     */
    public String getRuntimeLicense() {
    
        // An empty string counts as no key, so "" triggers the machine-key lookup just as null
        // does.
        if (runtimeLicense != null && runtimeLicense.length() > 0) {
    
            return runtimeLicense;
        }
    
        // Any exception from the lookup is swallowed, which leaves the field as it was, so a
        // failed lookup falls through to the empty-string return.
        try {
    
            int[] callbackFlag = new int[1];
            runtimeLicense = licensing.LicenseChecker.checkMachineKey(851, Tlsserver.class, callbackFlag);
    
        } catch (Exception ex) {
        }
    
        // Only a non-null result is pushed to the endpoint, so a failed lookup does not overwrite
        // the endpoint's current key.
        if (runtimeLicense != null) {
    
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
    
        // Never returns null; a missing key comes back as "".
        return runtimeLicense != null ? runtimeLicense : "";
    }
    
    /**
     * Null and "" are ignored and leave the current key in place, while the special value "-"
     * clears it.
     */
    public void setRuntimeLicense(String runtime_license) {
    
        if (runtime_license != null && runtime_license.length() > 0) {
    
            runtimeLicense = runtime_license;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
    
        // This test must come after the first branch: "-" is non-empty, so it is first stored and
        // pushed, then cleared here, and the endpoint receives "".
        if ("-".equals(runtime_license)) {
    
            runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }

    /**
     * Set once the first action method has passed the key check; the check runs again on later
     * calls only while this stays false.
     */
    private boolean runtimeChecked;
    /**
     * Validates the stored key. With no context, or when the failure message contains "code: N" or
     * "code: O", the exception propagates to the calling action method; otherwise an evaluation
     * dialog is shown and the instance counts as checked.
     */
    private void checkEvaluation() {
    
        try {
            licensing.LicenseChecker.checkRuntimeKey(851, Tlsserver.class, runtimeLicense);
        } catch (RuntimeException ex) {
    
            android.util.Log.e("ObnoRix 2022", ex.getMessage());
    
            // Without a context no dialog can be built, so a failed check always aborts the
            // calling method.
            if (context == null) throw ex;
    
            // Any other failure message lets the call go on in evaluation mode after the dialog is
            // dismissed.
            if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
                throw ex;
            }
    
            // Blocks the calling thread until the user presses OK whenever the thread had no
            // Looper of its own.
            showEvaluationDialog(
              "ObnoRix 2022 (Tlsserver component).\r\n" +
              "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. " +
              " Further use requires a license.  For more information, " + 
              "please visit www.vendor.example.");
    
            // Marks the check done inside the catch too, so the dialog path counts as checked just
            // like a valid key.
            runtimeChecked = true;
    
        } finally {
            // The context is dropped after the first check whatever the outcome, so a dialog can
            // appear at most once per instance, and a later recheck after a failure rethrows.
            context = null;
        }
    
    }
       
      /**
       * Shows a modal, non-cancelable alert; on a thread without a Looper it creates one and runs
       * it until the OK button quits it, so the method returns only after dismissal.
       */
      private void showEvaluationDialog(String message) {
         android.app.AlertDialog.Builder builder;
      
         // The result decides both whether a Looper is prepared here and whether the OK handler
         // must quit it.
         final boolean needLooper = (android.os.Looper.myLooper() == null) ? true : false;
      
         if (needLooper) {
            android.os.Looper.prepare();
         }
      
         builder = new android.app.AlertDialog.Builder(context);
      
         // Created after Looper.prepare, so the Handler is bound to the current thread's Looper
         // and the posted show call runs inside the loop below.
         final android.os.Handler handler = new android.os.Handler();
      
         // Quits only a Looper this method created, so a thread that already had one, such as the
         // main thread, keeps running.
         android.content.DialogInterface.OnClickListener myListener = new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
               if (needLooper) android.os.Looper.myLooper().quitSafely();
            }
         };
      
         builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", myListener);
      
      
         // On a fresh Looper the dialog must be shown from within the loop, so it is posted first
         // and loop() then blocks until quitSafely is called from the OK handler.
         if (needLooper) {
      
            handler.post(new Runnable() {
               public void run() {
                  builder.show();
               }
            });
      
            // Returns only after quitSafely, which makes the whole check synchronous for the
            // caller.
            android.os.Looper.loop();
            android.util.Log.d("SSL", "Out of looper!");
         } else {
            builder.show();
         }             
      }
      
      
    /**
     * Non-null only from construction until the first checkEvaluation run, which clears it in its
     * finally block.
     */
    private android.content.Context context;
    
    public void broadcastData(long connectionID, byte[] data) throws ObnoRixException {
        try {

            // All action methods begin with this block; if checkEvaluation throws a
            // RuntimeException it passes through unchanged, runtimeChecked stays false, and the
            // engine call is skipped.
            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                // Pushes the stored key to the endpoint again after the check; it may be null if
                // no key was ever set or found.
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            engine.broadcastData(connectionID, data);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void broadcastText(long connectionID, String data) throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            engine.broadcastText(connectionID, data);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Passes the configuration string to the engine's line parser and returns its reply text; it
     * runs the same first-use key check.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            return engine.parseLine(configurationString);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Routes an action ID and its parameters to the engine's lookup and returns its result string.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            return engine.lookup(actionID, actionParams);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Closes one client connection through the engine's disconnect, passing immediate through
     * unchanged.
     */
    public void dropClient(long connectionID, boolean immediate) throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            engine.disconnect(connectionID, immediate);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Hands label, seed and length to the engine for the given connection; nothing is returned
     * here.
     */
    public void exportKeyMaterial(long connectionID, String label, byte[] seed, int length) throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            engine.exportKeyingMaterial(connectionID, label, seed, length);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns the engine's client list as one string, as produced by the engine.
     */
    public String listClients() throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            return engine.getClientList();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Pins a connection by registering it with the engine; getPinnedClient and
     * getPinnedClientChain then read data for that client.
     */
    public void pinClient(long connectionID) throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            engine.registerClient(connectionID);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void sendData(long connectionID, byte[] data) throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            engine.sendData(connectionID, data);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns the engine's boolean result for the keep-alive on that connection.
     */
    public boolean sendKeepAlive(long connectionID) throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            return engine.sendKeepAlive(connectionID);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void sendText(long connectionID, String data) throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            engine.sendText(connectionID, data);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Starting the server is an action method too, so the key check usually runs here first when
     * properties were set beforehand.
     */
    public void start() throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            engine.start();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Even stopping runs the key check if no earlier action method has done so.
     */
    public void stop() throws ObnoRixException {
        try {

            if (runtimeChecked == false) {
        
                checkEvaluation();
                runtimeChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
    
            engine.stop();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    
    /**
     * Releases the engine and skips the key check; it may run more than once, for example
     * explicitly and again from finalize.
     */
    public void dispose() throws ObnoRixException {
        try {

            if (engine != null) {
                engine.doRelease();
            }
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }
    

    /**
     * Runs dispose when the object is collected; super.finalize is in the finally block, so it
     * still runs if dispose throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {

            dispose();
        } finally {
            super.finalize();
        }
    }

    
    /**
     * Engine callbacks do nothing without a listener. A handler exception is reported to the
     * listener's error handler and then to the engine, instead of propagating into the engine.
     */
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (eventListener != null) {

            TlsserverSupercoreInterceptEvent __e = new TlsserverSupercoreInterceptEvent(this);
            __e.opId = opId;
            __e.id = id;
            __e.obj = obj;
            

            try {
                eventListener.supercoreIntercept(__e);
            } catch (Throwable ex) {
                // Error code -1 marks errors raised by a listener; the message keeps the original
                // exception's message for the error event.
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
        }
    }
        

    
    /**
     * The engine passes its decision in a one-element array, which is seeded into the event so the
     * listener can read and change it.
     */
    @Override
    public void fireAccept(String remoteAddress, int remotePort, boolean[] _accept) {
        if (eventListener != null) {

            TlsserverAcceptEvent __e = new TlsserverAcceptEvent(this);
            __e.remoteAddress = remoteAddress;
            __e.remotePort = remotePort;
            // The listener sees the engine's current value first; leaving the field alone keeps
            // the engine's choice.
            __e.accept = _accept[0];
            

            try {
                eventListener.accept(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Accept event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
            // Written back after the try, so the listener's value reaches the engine even when its
            // handler threw.
            _accept[0] = __e.accept;
        }
    }
        

    
    /**
     * One event is built per callback, so a listener may keep it without it being reused.
     */
    @Override
    public void fireConnect(long connectionID, String remoteAddress, int remotePort) {
        if (eventListener != null) {

            TlsserverConnectEvent __e = new TlsserverConnectEvent(this);
            __e.connectionID = connectionID;
            __e.remoteAddress = remoteAddress;
            __e.remotePort = remotePort;
            

            try {
                eventListener.connect(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Connect event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
        }
    }
        

    
    /**
     * The engine's buffer array is handed over as is, not copied here.
     */
    @Override
    public void fireData(long connectionID, byte[] buffer) {
        if (eventListener != null) {

            TlsserverDataEvent __e = new TlsserverDataEvent(this);
            __e.connectionID = connectionID;
            __e.buffer = buffer;
            

            try {
                eventListener.data(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Data event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
        }
    }
        

    
    @Override
    public void fireDisconnect(long connectionID) {
        if (eventListener != null) {

            TlsserverDisconnectEvent __e = new TlsserverDisconnectEvent(this);
            __e.connectionID = connectionID;
            

            try {
                eventListener.disconnect(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Disconnect event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
        }
    }
        

    
    /**
     * A failing error handler is reported only to the engine and not back to the listener, which
     * avoids calling the same failing handler again.
     */
    @Override
    public void fireError(long connectionID, int errorCode, String description) {
        if (eventListener != null) {

            TlsserverErrorEvent __e = new TlsserverErrorEvent(this);
            __e.connectionID = connectionID;
            __e.errorCode = errorCode;
            __e.description = description;
            

            try {
                eventListener.error(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());

                engine.reportError(se);
            }
        }
    }
        

    
    /**
     * signedData is an in/out slot: its current value is offered to the listener, and whatever the
     * listener sets is returned to the engine.
     */
    @Override
    public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
        if (eventListener != null) {

            TlsserverExternalSignEvent __e = new TlsserverExternalSignEvent(this);
            __e.connectionID = connectionID;
            __e.operationId = operationId;
            __e.hashAlgorithm = hashAlgorithm;
            __e.pars = pars;
            __e.data = data;
            __e.signedData = signedData[0];
            

            try {
                eventListener.externalSign(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the ExternalSign event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
            // Copied back even after a handler exception, so a value set before the throw still
            // reaches the engine.
            signedData[0] = __e.signedData;
        }
    }
        

    
    @Override
    public void fireNotification(String eventID, String eventParam) {
        if (eventListener != null) {

            TlsserverNotificationEvent __e = new TlsserverNotificationEvent(this);
            __e.eventID = eventID;
            __e.eventParam = eventParam;
            

            try {
                eventListener.notification(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
        }
    }
        

    
    /**
     * Same accept round trip as fireAccept, keyed by connection ID instead of address and port.
     */
    @Override
    public void fireTLSCertValidate(long connectionID, boolean[] _accept) {
        if (eventListener != null) {

            TlsserverTLSCertValidateEvent __e = new TlsserverTLSCertValidateEvent(this);
            __e.connectionID = connectionID;
            __e.accept = _accept[0];
            

            try {
                eventListener.TLSCertValidate(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
            _accept[0] = __e.accept;
        }
    }
        

    
    @Override
    public void fireTLSEstablished(long connectionID) {
        if (eventListener != null) {

            TlsserverTLSEstablishedEvent __e = new TlsserverTLSEstablishedEvent(this);
            __e.connectionID = connectionID;
            

            try {
                eventListener.TLSEstablished(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSEstablished event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
        }
    }
        

    
    /**
     * The abort flag is seeded from the engine and written back after the handler, so setting it
     * to true is how a listener asks the engine to abort.
     */
    @Override
    public void fireTLSHandshake(long connectionID, String serverName, boolean[] _abort) {
        if (eventListener != null) {

            TlsserverTLSHandshakeEvent __e = new TlsserverTLSHandshakeEvent(this);
            __e.connectionID = connectionID;
            __e.serverName = serverName;
            __e.abort = _abort[0];
            

            try {
                eventListener.TLSHandshake(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSHandshake event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
            _abort[0] = __e.abort;
        }
    }
        

    
    /**
     * Both PSK and ciphersuite are in/out slots: the listener may fill either, and both are
     * written back together.
     */
    @Override
    public void fireTLSPSK(long connectionID, String identity, String[] PSK, String[] ciphersuite) {
        if (eventListener != null) {

            TlsserverTLSPSKEvent __e = new TlsserverTLSPSKEvent(this);
            __e.connectionID = connectionID;
            __e.identity = identity;
            __e.PSK = PSK[0];
            __e.ciphersuite = ciphersuite[0];
            

            try {
                eventListener.TLSPSK(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSPSK event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
            // A value the listener left unchanged is written back as the engine's original, so
            // nothing is cleared.
            PSK[0] = __e.PSK;
            ciphersuite[0] = __e.ciphersuite;
        }
    }
        

    
    @Override
    public void fireTLSShutdown(long connectionID) {
        if (eventListener != null) {

            TlsserverTLSShutdownEvent __e = new TlsserverTLSShutdownEvent(this);
            __e.connectionID = connectionID;
            

            try {
                eventListener.TLSShutdown(__e);
            } catch (Throwable ex) {
                XmlSecurityException se = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSShutdown event handler: " + ex.getMessage());

                TlsserverErrorEvent __error = new TlsserverErrorEvent(this);
                __error.errorCode = se.getErrorCode();
                __error.description = se.getMessage();
                eventListener.error(__error);
                engine.reportError(se);
            }
        }
    }
        

    /**
     * Adds an event listener.
     */
    public synchronized void addTlsserverEventListener(TlsserverEventListener listener)
    throws TooManyListenersException {
        // Replaces any current listener instead of adding a second, so only the most recent
        // registration receives events; the declared TooManyListenersException is never thrown
        // here.
        eventListener = listener;
    }

    /**
     * Removes an event listener.
     */
    public synchronized void removeTlsserverEventListener(TlsserverEventListener listener) {
        // Clears the listener whatever argument is passed, even one that was never added.
        eventListener = null;
    }
    
    
}
