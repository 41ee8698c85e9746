/*
 * Wraps a KmipServer component and exposes its settings and operations. Getters convert the
 * component's wrapper objects into this package's types, and setters turn XmlSecurityException
 * into ObnoRixException. Configuration, action, certificate, start and stop calls first run a
 * one-time runtime-license check. The component calls back through the fire methods. These copy
 * the arguments into event objects and hand them to the single registered listener. Values the
 * listener changes are written back through one-element arrays, and any exception a handler throws
 * is reported through the error event and component.setException.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.CertRequest;
import app.signing.ConnectionOptions;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.KeyGenerationListener;
import app.signing.KmipServer;
import app.signing.SslSettings;
import app.signing.UserList;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class Kmipserver implements InterceptEvents, KeyGenerationListener, Serializable {
	/**
	 * Encoder type codes passed straight to component.setEncoderType; the constructor selects
	 * etTTLV.
	 */
	public static final int etTTLV = 0;
	public static final int etXML = 1;
	public static final int etJSON = 2;
	
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	
	/**
	 * The argument is discarded, so getAbout always returns the text from AboutPropertyEditor.
	 */
	public void setAbout(String aboutstr) {
	}		
	    
	/**
	 * Used only to build the evaluation dialog; checkLicense clears it in its finally block, so it
	 * is held only until the first license check.
	 */
	private Context context;
	private String runtimeLicense;
	private transient String cachedLicense = null;
	
	/**
	 * Every property and operation delegates here; lock is handed to it at construction.
	 */
	private KmipServer component = null;
	private Object lock = null;
	/**
	 * Only one listener is held; while it is null every fire method returns at once, and being
	 * transient it is not serialized.
	 */
	private transient KmipserverEventListener eventListener = null;
	/**
	 * Set once a license check has run, so later operations skip checkLicense.
	 */
	private boolean licenseChecked = false;
	
	public Kmipserver() {
		this(null,null);
	}
	
	public Kmipserver(Context ctx) {
		this(ctx,null);
	}
    
    public Kmipserver(String rtkey) {
        this(null,rtkey);
    }
	    
	/**
	 * The key reaches NeoOuterLayerEndpoint before the component is built, so the component starts
	 * with it.
	 */
	public Kmipserver(Context ctx,String rtkey) {				
				
		runtimeLicense = rtkey;
		context = ctx;
		
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		
		// A failure to load the native library is ignored and construction continues.
		try {
	  		JNIExtractor.loadLib(); 
		} 
		catch (Exception ex) { 
		}		
		
		try {
			lock = new Object();
			component = new KmipServer(this, lock);
			// initializing brackets the default setup; it is reset outside the try, so it ends
			// false even if a setter throws.
			component.initializing = true;
			// When already disabled, the flag is re-set to whether this thread has a Looper: it
			// stays true on a thread with a Looper and becomes false on one without.
			if (KmipServer.isDisabled())
				KmipServer.setDisabled(Looper.myLooper() != null);
			// New servers default to TTLV encoding.
			component.setEncoderType(etTTLV);
			// Defaults are FIPS off, port 5696 and an empty storage filename.
			component.setFIPSMode(false);
			component.setPort(5696);
			component.setStorageFilename("");
		}
		catch (XmlSecurityException ex) {
		}
		component.initializing = false;
	}
	
	public boolean isActive() {
		return component.isActive();
	}
	
	public Certificate getCACertificate() {
		CertificateWrapper ret = component.getCaCertificate();
		// A null wrapper from the component maps to null rather than an empty Certificate.
		return ret != null ? new Certificate(ret) : null;
	}
	
	public void setCACertificate(Certificate value) throws ObnoRixException {
		try {
			// Passing null hands null to the component instead of calling getImpl.
			component.setCaCertificate(value != null ? value.getImpl() : null);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public CertificateRequest getCertificateRequest() {
		CertRequest ret = component.getRequest();
		return ret != null ? new CertificateRequest(ret) : null;
	}
	
	public CertificateList getCertStorage() {
		// A new CertificateList wrapper is built over the component's store on each call.
		return new CertificateList(component.getCertStore(),false);
	}
	
	public void setCertStorage(CertificateList value) {
		// The list's backing object is cast to CertificateWrapperList, so the list must have been
		// built over that type; null passes null through.
		component.setCertStore(value != null ? (CertificateWrapperList)value.getList() : null);
	}
	
	public int getEncoderType() {
		return component.getEncoderType();
	}
	
	public void setEncoderType(int value) throws ObnoRixException {
		try {
			component.setEncoderType(value);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public ExternalCrypto getExternalCrypto() {
		FileEntry ret = component.getFileOptions();
		return ret != null ? new ExternalCrypto(ret) : null;
	}
	
	public boolean isFIPSMode() {
		return component.isFIPSMode();
	}
	
	public void setFIPSMode(boolean value) throws ObnoRixException {
		try {
			component.setFIPSMode(value);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public Certificate getGeneratedCert() {
		CertificateWrapper ret = component.getCertificate();
		return ret != null ? new Certificate(ret) : null;
	}
	
	public void setGeneratedCert(Certificate value) throws ObnoRixException {
		try {
			component.setCertificate(value != null ? value.getImpl() : null);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public int getPort() {
		return component.getPort();
	}
	
	public void setPort(int value) throws ObnoRixException {
		try {
			component.setPort(value);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public SocketSettings getSocketSettings() {
		ConnectionOptions ret = component.getAttributes();
		return ret != null ? new SocketSettings(ret) : null;
	}
	
	public String getStorageFileName() {
		return component.getStorageFilename();
	}
	
	public void setStorageFileName(String value) throws ObnoRixException {
		try {
			component.setStorageFilename(value);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public TLSSettings getTLSSettings() {
		SslSettings ret = component.getTemplates();
		return ret != null ? new TLSSettings(ret) : null;
	}
	
	public UserAccountList getUsers() {
		return new UserAccountList(component.getUserList(), false);
	}
	
	public void setUsers(UserAccountList value) {
		// The backing object must be a UserList, or the cast throws ClassCastException.
		component.setUserList(value != null ? (UserList)value.getBacking() : null);
	}	
	    	
    /**
     * Returns a stored non-empty key unchanged. Otherwise it looks up a machine key under code
     * 212, ignoring any failure, publishes a non-null result to the endpoint, and returns ""
     * rather than null.
     */
    public String getRuntimeLicense() {  
      if (runtimeLicense != null && runtimeLicense.length() > 0){
          return runtimeLicense;
      }
      try {
          runtimeLicense = LicenseChecker.checkMachineKey(212, Kmipserver.class, new int[1]);
      }catch(Exception e) {
      }
      if (runtimeLicense != null){
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return runtimeLicense == null ? "" : runtimeLicense;
    }

    /**
     * Null or empty keys are ignored. A key of "-" is first stored at the next line and then
     * cleared, so setRuntimeLicense("-") leaves runtimeLicense null and the endpoint holding "".
     */
    public void setRuntimeLicense(String key) {
        if (key != null && key.length() > 0) {
            runtimeLicense = key;  
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
          }
        if ("-".equals(key)) {
              runtimeLicense = null; 
              NeoOuterLayerEndpoint.setRtk("");               
        }
    }
    
    /**
     * Validates the runtime key under code 212. On failure it logs the message and rethrows when
     * there is no Context or the message contains "code: N" or "code: O". Otherwise it shows the
     * evaluation dialog and returns normally.
     */
    private void checkLicense() {
        try{
            LicenseChecker.checkRuntimeKey(212, Kmipserver.class, runtimeLicense);
        }catch(RuntimeException e){
            Log.e("ObnoRix 2022", e.getMessage());
            if (context == null){
                // we don't have the context, so we cannot display the dialog.
                throw e;
            } else if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")){
                // these codes are not recoverable, so the exception is propagated.
                throw e;
            }  

            // Otherwise show the evaluation notice.
            showEvaluationDialog("ObnoRix 2022 (Kmipserver component).\r\nThis application uses an evaluation version of the component. " + 
                             "You may test it for a period of 30 days as specified in the Licensing Agreement. " + 
                             " Further use requires a license." +  "  For more information, " + "please visit www.vendor.example." );
            // Only the dialog path reaches this line; a rethrown exception leaves the flag false,
            // so the next operation checks again.
            licenseChecked = true;
      
        }finally{
            // Runs on both success and failure, so any later check without a Context rethrows
            // instead of showing a dialog.
            context = null;
        }
    }
    
    /**
     * If the calling thread has no Looper, one is prepared and run until OK is pressed, which
     * blocks this call until then. On a thread that already has a Looper, the dialog is shown and
     * the method returns at once.
     */
    private void showEvaluationDialog(final String message){
       Looper looper = Looper.myLooper();
       final boolean initialized = looper == null;
       if (initialized){
         Looper.prepare();
       }
       final AlertDialog.Builder builder = new AlertDialog.Builder(context);
       // Created after any Looper.prepare, so it binds to this thread's Looper.
       final Handler handler = new Handler();
       final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {                
               dialog.dismiss();
               // Only a Looper this method prepared is quit; a caller's existing Looper is left
               // running.
               if (initialized) {
                 Looper.myLooper().quit();                        
               }               
           }
       };
       // With cancelling disabled, OK is the only way to dismiss the dialog, and so the only path
       // that quits the loop started below.
       builder.setMessage(message)
       .setCancelable(false)
       .setPositiveButton("OK", listener);
         
       // Without a looper on this thread, run one until the dialog is dismissed.
       if (initialized){
         // Post so the dialog is shown once this thread's looper runs.
         handler.post(new Runnable() {              
             @Override
             public void run() {
                 builder.show();
             }});
         // Blocks until the OK listener quits the Looper.
         Looper.loop();
         Log.d("SSL", "Out of looper!");  
       } else {
         builder.show();
       }
    
    }

	/**
	 * Runs the license gate before passing the configuration line to component.parseLine and
	 * returning its answer. A RuntimeException from checkLicense is not caught here and reaches
	 * the caller.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				// The flag is set again after checkLicense returns, covering the success path,
				// where checkLicense itself does not set it.
				checkLicense();licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return component.parseLine(configurationString);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}


	/**
	 * Same license gate, then returns component.lookup's result for the action ID and parameters.
	 */
	public String doAction(String actionID, String pars) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return component.lookup(actionID, pars);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	

	/**
	 * Same license gate, then asks the component to load the certificate at index idx.
	 */
	public void getClientCert(long idx) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			component.loadCertificate(idx);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	

	/**
	 * Same license gate, then asks the component to load the request at index idx.
	 */
	public void getClientCertRequest(long idx) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			component.loadRequest(idx);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	

	/**
	 * Same license gate, then asks the component to save the certificate at index idx.
	 */
	public void setClientCert(long idx) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			component.saveCertificate(idx);
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	

	/**
	 * Same license gate, then starts the component.
	 */
	public void start() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			component.start();
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	

	/**
	 * Same license gate before stopping the component; a stop called first triggers the check too.
	 */
	public void stop() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			component.stop();
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	/**
	 * Skips the license gate and does nothing when the component is null.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (component != null) component.doRelease();
		}
		catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	/**
	 * super.finalize runs even if dispose throws.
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
	 * Shared pattern of the fire methods: copy the arguments into a fresh event, call the
	 * listener, and on any Throwable wrap it with error code -1, pass it to the listener's error
	 * handler, and store it on the component via setException.
	 */
	@Override
	public void fireSupercoreIntercept(int opId,String id,Object obj)  {
		if (eventListener == null) return ;
		KmipserverSupercoreInterceptEvent e = new KmipserverSupercoreInterceptEvent(this);
		e.opId = opId;
		e.id = id;
		e.obj = obj;
		try {
			eventListener.supercoreIntercept(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
			KmipserverErrorEvent errorEvent = new KmipserverErrorEvent(this);
			errorEvent.errorCode = ex.getErrorCode();
			errorEvent.description = ex.getMessage();
			eventListener.error(errorEvent);
			component.setException(ex);
		}
		
	}
	
	@Override
	public void fireAfterGenerateCert(long connectionId,String uniqueIdentifier)  {
		if (eventListener == null) return ;
		KmipserverAfterGenerateCertEvent e = new KmipserverAfterGenerateCertEvent(this);
		e.connectionId = connectionId;
		e.uniqueIdentifier = uniqueIdentifier;
		try {
			eventListener.afterGenerateCert(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterGenerateCert event handler: " + t.getMessage());
			KmipserverErrorEvent errorEvent = new KmipserverErrorEvent(this);
			errorEvent.errorCode = ex.getErrorCode();
			errorEvent.description = ex.getMessage();
			eventListener.error(errorEvent);
			component.setException(ex);
		}
		
	}
	
	@Override
	public void fireAfterGenerateKey(long connectionId,String uniqueIdentifier)  {
		if (eventListener == null) return ;
		KmipserverAfterGenerateKeyEvent e = new KmipserverAfterGenerateKeyEvent(this);
		e.connectionId = connectionId;
		e.uniqueIdentifier = uniqueIdentifier;
		try {
			eventListener.afterGenerateKey(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterGenerateKey event handler: " + t.getMessage());
			KmipserverErrorEvent errorEvent = new KmipserverErrorEvent(this);
			errorEvent.errorCode = ex.getErrorCode();
			errorEvent.description = ex.getMessage();
			eventListener.error(errorEvent);
			component.setException(ex);
		}
		
	}
	
	/**
	 * allow is in/out: allow[0] seeds e.allow and receives it afterwards. For example, allow[0]
	 * false with a handler that sets e.allow true leaves allow[0] true.
	 */
	@Override
	public void fireAuthAttempt(long connectionId,String username,String password,boolean[] allow)  {
		if (eventListener == null) return ;
		KmipserverAuthAttemptEvent e = new KmipserverAuthAttemptEvent(this);
		e.connectionId = connectionId;
		e.username = username;
		e.password = password;
		e.allow = allow[0];
		try {
			eventListener.authAttempt(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthAttempt event handler: " + t.getMessage());
			KmipserverErrorEvent errorEvent = new KmipserverErrorEvent(this);
			errorEvent.errorCode = ex.getErrorCode();
			errorEvent.description = ex.getMessage();
			eventListener.error(errorEvent);
			component.setException(ex);
		}
		// Copied back even after a handler throws, so a change made before the throw is kept.
		allow[0] = e.allow;
		
	}
	
	@Override
	public void fireBeforeGenerateCert(long connectionId)  {
		if (eventListener == null) return ;
		KmipserverBeforeGenerateCertEvent e = new KmipserverBeforeGenerateCertEvent(this);
		e.connectionId = connectionId;
		try {
			eventListener.beforeGenerateCert(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeGenerateCert event handler: " + t.getMessage());
			KmipserverErrorEvent errorEvent = new KmipserverErrorEvent(this);
			errorEvent.errorCode = ex.getErrorCode();
			errorEvent.description = ex.getMessage();
			eventListener.error(errorEvent);
			component.setException(ex);
		}
		
	}
	
	/**
	 * keyAlgorithm, keyLength and defaultECCurve are each in/out through element 0, so a handler
	 * can replace the algorithm, length or curve before the key is generated.
	 */
	@Override
	public void fireBeforeGenerateKey(long connectionId,String[] keyAlgorithm,int[] keyLength,String[] defaultECCurve)  {
		if (eventListener == null) return ;
		KmipserverBeforeGenerateKeyEvent e = new KmipserverBeforeGenerateKeyEvent(this);
		e.connectionId = connectionId;
		e.keyAlgorithm = keyAlgorithm[0];
		e.keyLength = keyLength[0];
		e.defaultECCurve = defaultECCurve[0];
		try {
			eventListener.beforeGenerateKey(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeGenerateKey event handler: " + t.getMessage());
			KmipserverErrorEvent errorEvent = new KmipserverErrorEvent(this);
			errorEvent.errorCode = ex.getErrorCode();
			errorEvent.description = ex.getMessage();
			eventListener.error(errorEvent);
			component.setException(ex);
		}
		keyAlgorithm[0] = e.keyAlgorithm;
		keyLength[0] = e.keyLength;
		defaultECCurve[0] = e.defaultECCurve;
		
	}
	
	/**
	 * remove[0] is in/out: the handler's final e.remove is written back, even when the handler
	 * threw.
	 */
	@Override
	public void fireDestroyAction(long connectionId,String uniqueIdentifier,int objectType,int objectState,boolean[] remove)  {
		if (eventListener == null) return ;
		KmipserverDestroyActionEvent e = new KmipserverDestroyActionEvent(this);
		e.connectionId = connectionId;
		e.uniqueIdentifier = uniqueIdentifier;
		e.objectType = objectType;
		e.objectState = objectState;
		e.remove = remove[0];
		try {
			eventListener.destroyAction(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DestroyAction event handler: " + t.getMessage());
			KmipserverErrorEvent errorEvent = new KmipserverErrorEvent(this);
			errorEvent.errorCode = ex.getErrorCode();
			errorEvent.description = ex.getMessage();
			eventListener.error(errorEvent);
			component.setException(ex);
		}
		remove[0] = e.remove;
		
	}
	
	/**
	 * If the error handler itself throws, the failure goes only to component.setException, not
	 * back into the handler that just failed.
	 */
	@Override
	public void fireError(int errorCode,String description)  {
		if (eventListener == null) return ;
		KmipserverErrorEvent e = new KmipserverErrorEvent(this);
		e.errorCode = errorCode;
		e.description = description;
		try {
			eventListener.error(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
			component.setException(ex);
		}
		
	}
	
	/**
	 * signedData[0] seeds e.signedData, and the handler's final value is written back after the
	 * call, even when the handler threw.
	 */
	public void fireExternalSign(long connectionID,String operationId,String hashAlgorithm,String pars,String data,String[] signedData)  {
		if (eventListener == null) return ;
		KmipserverExternalSignEvent e = new KmipserverExternalSignEvent(this);
		e.connectionID = connectionID;
		e.operationId = operationId;
		e.hashAlgorithm = hashAlgorithm;
		e.pars = pars;
		e.data = data;
		e.signedData = signedData[0];
		try {
			eventListener.externalSign(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
			KmipserverErrorEvent errorEvent = new KmipserverErrorEvent(this);
			errorEvent.errorCode = ex.getErrorCode();
			errorEvent.description = ex.getMessage();
			eventListener.error(errorEvent);
			component.setException(ex);
		}
		signedData[0] = e.signedData;
		
	}
	
	@Override
	public void fireNotification(String eventID,String eventParam)  {
		if (eventListener == null) return ;
		KmipserverNotificationEvent e = new KmipserverNotificationEvent(this);
		e.eventID = eventID;
		e.eventParam = eventParam;
		try {
			eventListener.notification(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
			KmipserverErrorEvent errorEvent = new KmipserverErrorEvent(this);
			errorEvent.errorCode = ex.getErrorCode();
			errorEvent.description = ex.getMessage();
			eventListener.error(errorEvent);
			component.setException(ex);
		}
		
	}
	
	/**
	 * reject[0] is in/out: the handler's final e.reject is written back, so setting it true passes
	 * true back to the component.
	 */
	@Override
	public void fireRequest(long connectionId,String operation,String username,boolean[] reject)  {
		if (eventListener == null) return ;
		KmipserverRequestEvent e = new KmipserverRequestEvent(this);
		e.connectionId = connectionId;
		e.operation = operation;
		e.username = username;
		e.reject = reject[0];
		try {
			eventListener.request(e);
		} 
		catch (Throwable t) {
			XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Request event handler: " + t.getMessage());
			KmipserverErrorEvent errorEvent = new KmipserverErrorEvent(this);
			errorEvent.errorCode = ex.getErrorCode();
			errorEvent.description = ex.getMessage();
			eventListener.error(errorEvent);
			component.setException(ex);
		}
		reject[0] = e.reject;
		
	}
	
    /**
     * Replaces any previous listener instead of adding one; nothing in the body throws
     * TooManyListenersException.
     */
    public synchronized void addKmipserverEventListener(KmipserverEventListener l) throws TooManyListenersException {
        eventListener = l;
    }
    
    /**
     * Clears the listener whatever argument is passed, even one that is not the registered
     * listener.
     */
    public synchronized void removeKmipserverEventListener(KmipserverEventListener l) {
        eventListener = null;
    }		
		
}
