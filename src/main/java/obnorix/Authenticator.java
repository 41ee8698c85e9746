/*
 * Adapts a DcAuthenticator engine to a bean-style API. Property getters and setters forward to the
 * engine, wrap engine objects in this package's types and rethrow XmlSecurityException as the
 * package's checked exception. The constructor registers this object as the engine's callback
 * target, so the engine calls the fire methods. These copy arguments into event objects, hand them
 * to the single registered listener and write listener edits back through one-element arrays.
 * Before touching the engine, the four operation methods (config, continueAuth, doAction,
 * startAuth) run a runtime-key check until it first succeeds, and dispose releases the engine.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.AuthEventListener;
import app.signing.AuthState;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.CrlList;
import app.signing.DcAuthenticator;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.AuthSettings;
import app.signing.ConnectionOptions;
import app.signing.OcspResponseList;
import app.signing.SslSettings;
import app.signing.UserList;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps a DcAuthenticator engine, forwarding properties to it and turning its callbacks into
 * listener events. Engine XmlSecurityExceptions surface as ObnoRixException.
 */
public class Authenticator implements AuthEventListener, InterceptEvents, Serializable {    

    /**
     * Chain validation result codes, numbered 0 to 3.
     */
    public static final int cvtValid = 0;
    public static final int cvtValidButUntrusted = 1;
    public static final int cvtInvalid = 2;
    public static final int cvtCantBeEstablished = 3;
    /**
     * Revocation check modes, numbered 0 to 8, passed to setRevocationCheck; the constructor
     * selects crcAuto (1).
     */
    public static final int crcNone = 0;
    public static final int crcAuto = 1;
    public static final int crcAllCRL = 2;
    public static final int crcAllOCSP = 3;
    public static final int crcAllCRLAndOCSP = 4;
    public static final int crcAnyCRL = 5;
    public static final int crcAnyOCSP = 6;
    public static final int crcAnyCRLOrOCSP = 7;
    public static final int crcAnyOCSPOrCRL = 8;

    private transient String licenseCache = null;

    /**
     * Returns fixed text from AboutPropertyEditor; setAbout discards its argument, so the property
     * is read-only in effect.
     */
    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }
    public void setAbout(String s){
        return;
    }

    /**
     * engine receives every property and operation call; lock is only handed to the engine's
     * constructor and is not otherwise used here.
     */
    private DcAuthenticator engine = null;
    private Object lock = null;
    /**
     * Only one listener is held. The field is transient, so a deserialized instance fires no
     * events until a listener is added again.
     */
    private transient AuthenticatorEventListener eventListener = null;
    /**
     * Set once the runtime-key check passes or the evaluation dialog has been shown; it gates the
     * check in the four operation methods.
     */
    private boolean licenseChecked = false;
    private String runtimeLicense;
    private Context context;

    /**
     * The shorter constructors all delegate to the two-argument form, passing null for the omitted
     * context or key.
     */
    public Authenticator() {
        this(null,null);
    }

    public Authenticator(Context c) {
        this(c,null);
    }

    public Authenticator(String runtimeKey){
        this(null,runtimeKey);
    }

    /**
     * The key is stored and pushed to NeoOuterLayerEndpoint before the engine exists. A null
     * context means a later failed license check throws instead of showing a dialog.
     */
    public Authenticator(Context c,String runtimeKey) {
        runtimeLicense = runtimeKey;
        context = c;
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);

        try {
          JNIExtractor.loadLib();
        } catch (Exception e) {}

    	try {
            lock = new Object();
            engine = new DcAuthenticator(this, lock);
            // constructing stays true while the defaults are applied. The reset sits outside the
            // try, so it still runs when a default setter throws and the exception is swallowed.
            engine.constructing = true;
            if (DcAuthenticator.isDisabled()) {
              DcAuthenticator.setDisabled(Looper.myLooper() != null);
            }
            // Defaults: empty auth method, FIPS, lenient and offline modes off, revocation check
            // crcAuto, empty validation moment.
            engine.setAuthMethod("");
            engine.setFIPSMode(false);
            engine.setLenientMode(false);
            engine.setOfflineMode(false);
            engine.setRevocationCheck(crcAuto);
            engine.setAuthDate("");
        } catch (XmlSecurityException _e) {}

        engine.constructing = false;
    }

    /**
     * Wraps the engine state in a new AuthInfo; returns null when the engine has none.
     */
    public AuthInfo getAuthInfo() {
        AuthState retVal = engine.getState();
        if (retVal == null) return null;
        return new AuthInfo(retVal);
    }

    /**
     * Each list getter wraps the engine collection in a new wrapper on every call; the boolean
     * flag is true only in getCertificates.
     */
    public CertificateList getBlockedCertificates() {
        CertificateList list = new CertificateList(engine.getBlockedCertificates(), false);
        return list;
    }

    /**
     * Null is forwarded as null to the engine; otherwise the wrapper's underlying list is cast and
     * handed over. List setters do not declare the checked exception.
     */
    public void setBlockedCertificates(CertificateList value) {
        engine.setBlockedCertificates((value == null) ? null : (CertificateWrapperList)value.getList());
    }

    public CertificateList getCertificates() {
        CertificateList list = new CertificateList(engine.getAuthPolicy(), true);
        return list;
    }

    public int getChainValidationDetails() {
        return engine.getChainValidationDetails();
    }

    public int getChainValidationResult() {
        return engine.getChainValidationResult();
    }

    public String getDefaultAuthMethods()  {
        return engine.getAuthMethod();
    }

    /**
     * Setters that can fail in the engine convert XmlSecurityException into the package exception
     * and keep the original as its cause.
     */
    public void setDefaultAuthMethods(String value) throws ObnoRixException {
        try { 
            engine.setAuthMethod(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Returns null when the engine has no credentials entry, otherwise a new ExternalCrypto around
     * it.
     */
    public ExternalCrypto getExternalCrypto() {
        FileEntry retVal = engine.getCredentials();
        if (retVal == null) return null;
        return new ExternalCrypto(retVal);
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

    /**
     * Maps to the engine's lenient mode.
     */
    public boolean isIgnoreChainValidationErrors() {
        return engine.isLenientMode();
    }

    public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
        try { 
            engine.setLenientMode(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public CertificateList getKnownCertificates() {
        CertificateList list = new CertificateList(engine.getKnownCertificates(), false);
        return list;
    }

    public void setKnownCertificates(CertificateList value) {
        engine.setKnownCertificates((value == null) ? null : (CertificateWrapperList)value.getList());
    }

    public CRLList getKnownCRLs() {
        CRLList list = new CRLList(engine.getKnownCRLs(), false);
        return list;
    }

    public void setKnownCRLs(CRLList value) {
        engine.setKnownCRLs((value == null) ? null : (CrlList)value.getBacking());
    }

    public OCSPResponseList getKnownOCSPs() {
        OCSPResponseList list = new OCSPResponseList(engine.getKnownOCSPs(), false);
        return list;
    }

    public void setKnownOCSPs(OCSPResponseList value) {
        engine.setKnownOCSPs((value == null) ? null : (OcspResponseList)value.getList());
    }

    public boolean isOfflineMode() {
        return engine.isOfflineMode();
    }

    public void setOfflineMode(boolean value) throws ObnoRixException {
        try { 
            engine.setOfflineMode(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Returns null when the engine has no proxy settings, otherwise a new wrapper on each call.
     */
    public ProxySettings getProxy() {
        AuthSettings retVal = engine.getProxy();
        if (retVal == null) return null;
        return new ProxySettings(retVal);
    }

    public int getRevocationCheck() {
        return engine.getRevocationCheck();
    }

    public void setRevocationCheck(int value) throws ObnoRixException {
        try { 
            engine.setRevocationCheck(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public Certificate getSigningCertificate() {
        CertificateWrapper retVal = engine.getSigningCert();
        if (retVal == null) return null;
        return new Certificate(retVal);
    }

    /**
     * Passes the engine certificate held inside the wrapper, or null to clear the signing
     * certificate.
     */
    public void setSigningCertificate(Certificate value) throws ObnoRixException {
        try { 
            engine.setSigningCert((value == null) ? null : value.getImpl());
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    public SocketSettings getSocketSettings() {
        ConnectionOptions retVal = engine.getSocketSettings();
        if (retVal == null) return null;
        return new SocketSettings(retVal);
    }

    public TLSSettings getTLSSettings() {
        SslSettings retVal = engine.getTLSSettings();
        if (retVal == null) return null;
        return new TLSSettings(retVal);
    }

    public CertificateList getTrustedCertificates() {
        CertificateList list = new CertificateList(engine.getTrustedCertificates(), false);
        return list;
    }

    public void setTrustedCertificates(CertificateList value) {
        engine.setTrustedCertificates((value == null) ? null : (CertificateWrapperList)value.getList());
    }

    public UserAccountList getUsers() {
        UserAccountList list = new UserAccountList(engine.getActiveUsers(), false);
        return list;
    }

    public void setUsers(UserAccountList value) {
        engine.setUsers((value == null) ? null : (UserList)value.getBacking());
    }

    public String getValidationLog() {
        return engine.getValidationLog();
    }

    /**
     * Stored by the engine as its auth date string; the constructor sets it to empty.
     */
    public String getValidationMoment() {
        return engine.getAuthDate();
    }

    public void setValidationMoment(String value) throws ObnoRixException {
        try { 
            engine.setAuthDate(value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Returns the cached key when it is non-empty. Otherwise it asks LicenseChecker for a machine
     * key, discarding the key type written into the one-element array. It caches the result and
     * pushes it to NeoOuterLayerEndpoint, and returns an empty string when nothing was found or
     * the lookup threw.
     */
    public String getRuntimeLicense() {
        if (runtimeLicense != null && runtimeLicense.length() > 0)
            return runtimeLicense;
        try{
            int[] runtimeKeyType = new int[1];
            runtimeLicense = LicenseChecker.checkMachineKey(950,Authenticator.class,runtimeKeyType);
        } catch (Exception e) {}

        if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        return runtimeLicense != null ? runtimeLicense : "";
    }

    /**
     * Null or empty input leaves the key unchanged. The value "-" clears it: the first branch
     * stores "-" because its length is 1, then the second branch replaces it with null and pushes
     * an empty key.
     */
    public void setRuntimeLicense(String rtk) {
        if (rtk != null && rtk.length() > 0) {
            runtimeLicense = rtk;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        if ("-".equals(rtk)){ runtimeLicense = null; NeoOuterLayerEndpoint.setRtk("");}
    }



    /**
     * Validates runtimeLicense for this class and logs the message of any failure. With a context,
     * messages containing "code: N" or "code: O" are rethrown, and any other failure shows the
     * evaluation dialog and marks the check done. Without a context every failure is rethrown. The
     * context is cleared in every case, so the dialog can appear at most once per instance and any
     * later failure rethrows.
     */
    private void checkLicense(){
        try{
            LicenseChecker.checkRuntimeKey(950,Authenticator.class,runtimeLicense);
        }catch(RuntimeException e){
            Log.e("ObnoRix 2022",e.getMessage());
            if(context != null){
                if(e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
                    throw e;
                String msg = "ObnoRix 2022 (Authenticator component).\r\n"+
                        "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  "+
                        "For more information, please visit www.vendor.example.";
                showEvaluationDialog(msg);
                licenseChecked = true;
            }else{
                throw e;
            }
        }finally{
            context = null;
        }
    }

    /**
     * Shows a non-cancelable dialog with one OK button. On a thread with no Looper, it prepares
     * one, posts the show to it and blocks in Looper.loop until OK quits that loop. On a thread
     * that already has a Looper, it shows the dialog and returns at once.
     */
    private void showEvaluationDialog(final String msg){
        // prepared is true only when this method created the Looper, so the button quits only a
        // Looper this method started.
        boolean prepared = (Looper.myLooper() == null);
        if(prepared)
            Looper.prepare();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The Handler binds to this thread's Looper, which is why Looper.prepare must run before
        // it.
        Handler handler = new Handler();

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                if (prepared) Looper.myLooper().quit();
                return;
            }
        };

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", buttonListener);

        // Without a looper on this thread, run one here so the dialog can be shown
        if(prepared){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        }else{
            builder.show();
        }
    }

    /**
     * If checkLicense throws, licenseChecked stays false and the next operation checks again.
     * After a pass the key is pushed again, because checkLicense itself does not push it.
     */
    public String config(String configurationString) throws ObnoRixException {
        try { 
            if(!licenseChecked){
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Returns the engine's reply to the configuration line.
            return engine.parseLine(configurationString);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Uses the same gate as config, then returns the engine's int result for the input and value
     * pair.
     */
    public int continueAuth(String input, String value) throws ObnoRixException {
        try { 
            if(!licenseChecked){
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.processAuthRequest(input, value);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Uses the same gate, then returns the engine's lookup result for the operation and options.
     */
    public String doAction(String operation, String options) throws ObnoRixException {
        try { 
            if(!licenseChecked){
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.lookup(operation, options);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Uses the same gate, then starts authentication for the identity and returns the engine's int
     * result.
     */
    public int startAuth(String identity) throws ObnoRixException {
        try { 
            if(!licenseChecked){
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.beginAuthentication(identity);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Does nothing when engine is null. Otherwise every call releases the engine, so finalize
     * after an explicit dispose calls doRelease a second time.
     */
    public void dispose() throws ObnoRixException {
        try { 
            if (engine != null) engine.doRelease();
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Releases the engine when the object is finalized, and still calls the superclass finalizer
     * if dispose throws.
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
     * Engine callback. With no listener the event is dropped. Otherwise a fresh event is filled
     * from the arguments and delivered. Any Throwable from the handler becomes an
     * XmlSecurityException with code -1, is reported through the listener's error handler and is
     * stored on the engine with setException. The other fire methods follow this pattern.
     */
    @Override
    public void fireSupercoreIntercept(int msgId, String name, Object obj) {
        if (eventListener == null) {
            
            return;
        }

        
        AuthenticatorSupercoreInterceptEvent receiver = new AuthenticatorSupercoreInterceptEvent(this);
        receiver.opId = msgId;
        receiver.id = name;
        receiver.obj = obj;
        

        try {
            eventListener.supercoreIntercept(receiver);
        } catch (java.lang.Throwable t) {
            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());

            AuthenticatorErrorEvent errorEvent = new AuthenticatorErrorEvent(this);
            errorEvent.errorCode = exc.getErrorCode();
            errorEvent.description = exc.getMessage();

            eventListener.error(errorEvent);
            engine.setException(exc);
        }
    }

    /**
     * authRes and remainingAuthMethods are one-element arrays used as in/out values: element 0
     * seeds the event and then receives whatever the listener left there. Example: authRes[0] is 0
     * on entry, the handler sets receiver.authRes to 2, and the engine reads 2 from authRes[0].
     */
    @Override
    public void fireAuthAttemptResult(String userID, String authMethod, int[] authRes, String[] remainingAuthMethods) {
        if (eventListener == null) {
            
            return;
        }

        
        AuthenticatorAuthAttemptResultEvent receiver = new AuthenticatorAuthAttemptResultEvent(this);
        receiver.userID = userID;
        receiver.authMethod = authMethod;
        receiver.authRes = authRes[0];
        receiver.remainingAuthMethods = remainingAuthMethods[0];
        

        try {
            eventListener.authAttemptResult(receiver);
        } catch (java.lang.Throwable t) {
            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthAttemptResult event handler: " + t.getMessage());

            AuthenticatorErrorEvent errorEvent = new AuthenticatorErrorEvent(this);
            errorEvent.errorCode = exc.getErrorCode();
            errorEvent.description = exc.getMessage();

            eventListener.error(errorEvent);
            engine.setException(exc);
        }
        // The copy-back also runs when the handler threw, returning the event values as the
        // handler left them.
        authRes[0] = receiver.authRes;
        remainingAuthMethods[0] = receiver.remainingAuthMethods;
    }

    @Override
    public void fireAuthAttemptStart(String userID, String authMethod, String remainingAuthMethods) {
        if (eventListener == null) {
            
            return;
        }

        
        AuthenticatorAuthAttemptStartEvent receiver = new AuthenticatorAuthAttemptStartEvent(this);
        receiver.userID = userID;
        receiver.authMethod = authMethod;
        receiver.remainingAuthMethods = remainingAuthMethods;
        

        try {
            eventListener.authAttemptStart(receiver);
        } catch (java.lang.Throwable t) {
            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthAttemptStart event handler: " + t.getMessage());

            AuthenticatorErrorEvent errorEvent = new AuthenticatorErrorEvent(this);
            errorEvent.errorCode = exc.getErrorCode();
            errorEvent.description = exc.getMessage();

            eventListener.error(errorEvent);
            engine.setException(exc);
        }
    }

    /**
     * authMethods[0] seeds the event and is overwritten with receiver.authMethods after the
     * handler returns.
     */
    @Override
    public void fireAuthStart(String userID, String[] authMethods) {
        if (eventListener == null) {
            
            return;
        }

        
        AuthenticatorAuthStartEvent receiver = new AuthenticatorAuthStartEvent(this);
        receiver.userID = userID;
        receiver.authMethods = authMethods[0];
        

        try {
            eventListener.authStart(receiver);
        } catch (java.lang.Throwable t) {
            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthStart event handler: " + t.getMessage());

            AuthenticatorErrorEvent errorEvent = new AuthenticatorErrorEvent(this);
            errorEvent.errorCode = exc.getErrorCode();
            errorEvent.description = exc.getMessage();

            eventListener.error(errorEvent);
            engine.setException(exc);
        }
        authMethods[0] = receiver.authMethods;
    }

    /**
     * valid[0] carries the incoming verdict into receiver.valid; the handler may overwrite it, and
     * the result is written back to valid[0].
     */
    @Override
    public void fireAuthVerify(String userID, String authMethod, String authToken, String inAuthMethodData, boolean[] valid) {
        if (eventListener == null) {
            
            return;
        }

        
        AuthenticatorAuthVerifyEvent receiver = new AuthenticatorAuthVerifyEvent(this);
        receiver.userID = userID;
        receiver.authMethod = authMethod;
        receiver.authToken = authToken;
        receiver.authMethodData = inAuthMethodData;
        receiver.valid = valid[0];
        

        try {
            eventListener.authVerify(receiver);
        } catch (java.lang.Throwable t) {
            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthVerify event handler: " + t.getMessage());

            AuthenticatorErrorEvent errorEvent = new AuthenticatorErrorEvent(this);
            errorEvent.errorCode = exc.getErrorCode();
            errorEvent.description = exc.getMessage();

            eventListener.error(errorEvent);
            engine.setException(exc);
        }
        valid[0] = receiver.valid;
    }

    /**
     * authMethodPars[0] and authMethodData[0] are both in/out and are written back after the
     * handler returns.
     */
    @Override
    public void fireCustomAuthStart(String userID, String authMethod, String[] authMethodPars, String[] authMethodData) {
        if (eventListener == null) {
            
            return;
        }

        
        AuthenticatorCustomAuthStartEvent receiver = new AuthenticatorCustomAuthStartEvent(this);
        receiver.userID = userID;
        receiver.authMethod = authMethod;
        receiver.authMethodPars = authMethodPars[0];
        receiver.authMethodData = authMethodData[0];
        

        try {
            eventListener.customAuthStart(receiver);
        } catch (java.lang.Throwable t) {
            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the CustomAuthStart event handler: " + t.getMessage());

            AuthenticatorErrorEvent errorEvent = new AuthenticatorErrorEvent(this);
            errorEvent.errorCode = exc.getErrorCode();
            errorEvent.description = exc.getMessage();

            eventListener.error(errorEvent);
            engine.setException(exc);
        }
        authMethodPars[0] = receiver.authMethodPars;
        authMethodData[0] = receiver.authMethodData;
    }

    /**
     * Unlike the other callbacks, a throwing error handler is not reported to itself again; its
     * exception only goes to the engine, so no loop of error events can start.
     */
    public void fireError(int errorCode, String description) {
        if (eventListener == null) {
            
            return;
        }

        

        AuthenticatorErrorEvent errorEvent = new AuthenticatorErrorEvent(this);
        errorEvent.errorCode = errorCode;
        errorEvent.description = description;
        

        try {
                eventListener.error(errorEvent);
        } catch (java.lang.Throwable t) {
                XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
                engine.setException(exc);
        }
    }

    /**
     * Nothing is read back from the notification event after delivery.
     */
    public void fireNotification(String eventID, String eventParam) {
        if (eventListener == null) {
            
            return;
        }

        
        AuthenticatorNotificationEvent receiver = new AuthenticatorNotificationEvent(this);
        receiver.eventID = eventID;
        receiver.eventParam = eventParam;
        

        try {
            eventListener.notification(receiver);
        } catch (java.lang.Throwable t) {
            XmlSecurityException exc = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());

            AuthenticatorErrorEvent errorEvent = new AuthenticatorErrorEvent(this);
            errorEvent.errorCode = exc.getErrorCode();
            errorEvent.description = exc.getMessage();

            eventListener.error(errorEvent);
            engine.setException(exc);
        }
    }

    /**
     * Replaces any previous listener. The declared TooManyListenersException is never thrown here.
     */
    public synchronized void addAuthenticatorEventListener(AuthenticatorEventListener l) throws TooManyListenersException {
        eventListener = l;
    }

    /**
     * Clears the listener whatever argument is passed.
     */
    public synchronized void removeAuthenticatorEventListener(AuthenticatorEventListener l) {
        eventListener = null;
    }

}
