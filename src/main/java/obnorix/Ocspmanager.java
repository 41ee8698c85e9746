/*
 * Wraps an app.signing.OcspManager core behind a component API. Properties wrap the core's
 * certificate, CRL, OCSP and settings objects on the way out and unwrap list values on the way in.
 * Methods delegate to core calls and turn XmlSecurityException into ObnoRixException. The core
 * receives this object as its callback target and a shared lock in the constructor; it calls back
 * through the fire methods, which turn each callback into an event for the single registered
 * OcspmanagerEventListener. The first use of any method in the Methods section runs a runtime
 * license check, gated by the evaluated flag, and a failed check can show a blocking evaluation
 * dialog when a Context was given.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.CrlList;
import app.signing.OcspStatusList;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.ChannelInfo;
import app.signing.OcspManager;
import app.signing.OcspResponse;
import app.signing.OcspResponseList;
import app.signing.AuthSettings;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;
import app.signing.TLSOnlyListener;
import app.signing.InterceptEvents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Ocspmanager implements TLSOnlyListener, InterceptEvents, Serializable {

  private transient String pendingText = null;
  /**
   * Core object that all properties and methods delegate to; it is built with this object as
   * callback target and with the lock below.
   */
  private app.signing.OcspManager core = null;
  /**
   * The one registered listener; being transient it is null after deserialization, and every fire
   * method does nothing while it is null.
   */
  private transient OcspmanagerEventListener eventListener = null;
  /**
   * Runtime key; when it is null or empty, getRuntimeLicense tries a machine key instead.
   */
  private String licenseKey;
  /**
   * Used only to build the evaluation dialog; checkLicense sets it to null after its first run, so
   * the dialog can appear at most once per object.
   */
  private Context context; 
  /**
   * Becomes true once a license check returns without throwing; after that the Methods skip the
   * check.
   */
  private boolean evaluated = false;   
  /**
   * Monitor handed to the core in the constructor; this class never synchronizes on it itself.
   */
  private Object lock = null;
  
  public String getAbout() {
  	return AboutPropertyEditor.getAboutText(); 
  }
  public void setAbout(String text) {
  } 

  
  /**
   * Every constructor funnels into the (Context, String) one; a null Context means no evaluation
   * dialog can be shown, and a null key means none is set yet.
   */
  public Ocspmanager() {
    this((Context)null, (String)null);
  }

  public Ocspmanager(Context context) {
    this(context, (String)null);
  }

  public Ocspmanager(String licKey) {
    this(null, licKey);
  }

  public Ocspmanager(Context context, String licKey) {
	 licenseKey = licKey;
	 this.context = context;
    // The endpoint is connected and given the key, possibly null, before the native library is
    // loaded and the core is created. Any failure to load the library is swallowed.
    NeoOuterLayerEndpoint.connectToSupercore();
	    NeoOuterLayerEndpoint.setRtk(licenseKey);	    
    try {
      JNIExtractor.loadLib();
    }
    catch (Exception e1) {
    }
    
    try {
    	lock = new Object();
      core = new app.signing.OcspManager(this, lock);
      // initializing stays true while the constructor configures the core and is cleared at the
      // end, also after a swallowed XmlSecurityException.
      core.initializing = true;
      // When the core reports itself disabled, the flag is rewritten to whether the constructing
      // thread has a Looper: true on a Looper thread, false on a plain thread.
      if (OcspManager.isDisabled()) {
    	  Looper looper = Looper.myLooper();
    	  OcspManager.setDisabled(looper != null);
      }
      // FIPS mode always starts off; a failure here is swallowed by the catch below, while
      // setFIPSMode rethrows it.
      core.setFIPSMode(false);
    }
    catch (XmlSecurityException e2) {     	
    }
    core.initializing = false;
  }

// Properties  

    public CertificateList getBlockedCertificates() {
        // A new wrapper is built around the core's list on each call; every list getter passes
        // false as the second argument except getServerChain.
        return new CertificateList(core.getBlockedCertificates(), false);
    }

    /**
     * A null value passes null to the core. Any other value must wrap a CertificateWrapperList, or the
     * cast throws ClassCastException.
     */
    public void setBlockedCertificates(CertificateList value) {
        CertificateWrapperList list = null;
        if (value != null) {		
          list = (CertificateWrapperList)value.getList();
		}
        core.setBlockedCertificates(list);
    }

    public Certificate getCACertificate() {
        Certificate ret = null;
        // The result is null when the core holds no CA certificate, otherwise a new wrapper around
        // the core's object; getCertificate follows the same rule.
        CertificateWrapper retImpl = core.getCaCertificate();
        if (retImpl != null) {
          ret = new Certificate(retImpl);
        }
        return ret;
    }

    public void setCACertificate(Certificate value) throws ObnoRixException {
      try {
        // A null certificate is passed on as null, and core errors come back as
        // ObnoRixException.
        core.setCaCertificate(value != null ? value.getImpl() : null);
        return;
      }
      catch (XmlSecurityException e2) {
         throw new ObnoRixException(e2);
      }
    }

    public Certificate getCertificate() {
        Certificate ret = null;
        CertificateWrapper retImpl = core.getCertificate();
        if (retImpl != null) {
          ret = new Certificate(retImpl);
        }
        return ret;
    }

    public void setCertificate(Certificate value) throws ObnoRixException {
      try {
        // Null and error handling match setCACertificate.
        core.setCertificate(value != null ? value.getImpl() : null);
        return;
      }
      catch (XmlSecurityException e2) {
         throw new ObnoRixException(e2);
      }
    }

    public CertificateList getClientChain() {
        // Reads through core.getSelectedCerts, while setClientChain writes through
        // core.setClientCerts.
        return new CertificateList(core.getSelectedCerts(), false);
    }

    public void setClientChain(CertificateList value) {
        CertificateWrapperList list = null;
        if (value != null) {		
          // As in setBlockedCertificates, null passes null, and any other value must wrap a
          // CertificateWrapperList.
          list = (CertificateWrapperList)value.getList();
		}
        core.setClientCerts(list);
    }

    public ConnectionInfo getConnectionInfo() {
        ConnectionInfo ret = null;
        // Wraps the ChannelInfo returned by the core's getAuthOptions; the result is null when the
        // core returns none.
        ChannelInfo retImpl = core.getAuthOptions();
        if (retImpl != null) {
          ret = new ConnectionInfo(retImpl);
        }
        return ret;
    }

    public CRLEntryInfoList getEntries() {
        return new CRLEntryInfoList(core.getActiveEntries(), false);
    }

    public void setEntries(CRLEntryInfoList value) {
        OcspStatusList list = null;
        if (value != null) {		
          // Unwraps with getBacking rather than getList; a non-null value must wrap an
          // OcspStatusList or the cast throws ClassCastException.
          list = (OcspStatusList)value.getBacking();
		}
        core.setEntries(list);
    }

    public boolean isFIPSMode() {
        return core.isFIPSMode();
    }

    public void setFIPSMode(boolean value) throws ObnoRixException {
      try {
        // A core failure reaches the caller here as ObnoRixException, unlike the same call in the
        // constructor.
        core.setFIPSMode(value);
        return;
      }
      catch (XmlSecurityException e2) {
         throw new ObnoRixException(e2);
      }
    }

    public CertificateList getKnownCertificates() {
        return new CertificateList(core.getKnownCertificates(), false);
    }

    public void setKnownCertificates(CertificateList value) {
        CertificateWrapperList list = null;
        if (value != null) {		
          list = (CertificateWrapperList)value.getList();
		}
        core.setKnownCertificates(list);
    }

    public CRLList getKnownCRLs() {
        return new CRLList(core.getKnownCRLs(), false);
    }

    public void setKnownCRLs(CRLList value) {
        CrlList list = null;
        if (value != null) {		
          // A non-null value must wrap a CrlList; null passes null to the core.
          list = (CrlList)value.getBacking();
		}
        core.setKnownCRLs(list);
    }

    public OCSPResponseList getKnownOCSPs() {
        return new OCSPResponseList(core.getKnownOCSPs(), false);
    }

    public void setKnownOCSPs(OCSPResponseList value) {
        OcspResponseList list = null;
        if (value != null) {		
          // A non-null value must wrap an OcspResponseList; null passes null.
          list = (OcspResponseList)value.getList();
		}
        core.setKnownOCSPs(list);
    }

    public OCSPResponse getOCSPResponse() {
        OCSPResponse ret = null;
        OcspResponse retImpl = core.getResponse();
        if (retImpl != null) {
          ret = new OCSPResponse(retImpl);
        }
        return ret;
    }

    public void setOCSPResponse(OCSPResponse value) throws ObnoRixException {
      try {
        // Unwraps through getDelegate; a null response passes null to the core.
        core.setResponse(value != null ? value.getDelegate() : null);
        return;
      }
      catch (XmlSecurityException e2) {
         throw new ObnoRixException(e2);
      }
    }

    public ProxySettings getProxy() {
        ProxySettings ret = null;
        // The wrapper is built on each call around the core's AuthSettings option store; the
        // result is null when the core returns none.
        AuthSettings retImpl = core.getOptionStore();
        if (retImpl != null) {
          ret = new ProxySettings(retImpl);
        }
        return ret;
    }

    public CertificateList getServerChain() {
        // This is the only list getter that passes true as the second argument.
        return new CertificateList(core.getChainCerts(), true);
    }

    public SocketSettings getSocketSettings() {
        SocketSettings ret = null;
        ConnectionOptions retImpl = core.getNetworkOptions();
        if (retImpl != null) {
          ret = new SocketSettings(retImpl);
        }
        return ret;
    }

    public TLSSettings getTLSSettings() {
        TLSSettings ret = null;
        SslSettings retImpl = core.getPolicy();
        if (retImpl != null) {
          ret = new TLSSettings(retImpl);
        }
        return ret;
    }

    public CertificateList getTrustedCertificates() {
        return new CertificateList(core.getTrustedCertificates(), false);
    }

    public void setTrustedCertificates(CertificateList value) {
        CertificateWrapperList list = null;
        if (value != null) {		
          list = (CertificateWrapperList)value.getList();
		}
        core.setTrustedCertificates(list);
    }

	public String getRuntimeLicense(){
	// With no stored key, it tries a machine key; any failure is ignored and leaves licenseKey
	// null.
	if (licenseKey == null || licenseKey.length() <= 0) {
	      try {
	        int[] version = new int[1];
	        licenseKey = LicenseChecker.checkMachineKey(267, Ocspmanager.class, version);
	      } catch (Exception exc) {
	      }
	    }
		    // Whenever a key is held, it is pushed to the endpoint again on every call.
		    if (licenseKey != null) {
		      NeoOuterLayerEndpoint.setRtk(licenseKey);
		    }
	    // Never returns null; with no key the result is an empty string.
	    return (licenseKey == null) ? "" : licenseKey;
	}
	public void setRuntimeLicense(String licenseKey){
		// Null or empty input is ignored, and the current key stays.
		if (licenseKey == null || licenseKey.length() <= 0) {
		    } else {
		      this.licenseKey = licenseKey;
		      NeoOuterLayerEndpoint.setRtk(licenseKey);
		    }
		    
		    // Passing "-" clears the key: it is first stored and sent like any other key, then
		    // licenseKey becomes null and the endpoint is given an empty key.
		    if ("-".equals(licenseKey)) {
		      this.licenseKey = null;
		      NeoOuterLayerEndpoint.setRtk("");
		    }
	}
    
  /**
   * Rethrows the checker's RuntimeException unless a Context is set and the message contains
   * neither "code: N" nor "code: O". In that case it shows the evaluation dialog and marks the
   * object evaluated instead.
   */
  private void checkLicense() {      
  	try {
      LicenseChecker.checkRuntimeKey(267, Ocspmanager.class, licenseKey);                               
    }
    catch (RuntimeException e) {
	  Log.e("ObnoRix 2022", e.getMessage());

      if (context != null) {
        // errors with code N or O are rethrown
        if(!(e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))) {              
          // otherwise, show evaluation dialog                                               
          showEvaluationDialog("ObnoRix 2022 (Ocspmanager component).\r\n" + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license." + "  For more information, " + "please visit www.vendor.example.");
          evaluated = true;               
        }       
        else throw e;              
  	  }
      else throw e;
    }
    finally {
      // This runs on every outcome, so only the first check can show a dialog. Example: a first
      // check fails with code N and is rethrown, leaving evaluated false; the next check then
      // always rethrows, because context is now null.
      context = null; // release the context
	}
  }
  
  private void showEvaluationDialog(String message) {
	// With no Looper on the calling thread, the method makes one and blocks in Looper.loop until
	// OK is pressed.
	final boolean die_needed = Looper.myLooper() == null;
	if (die_needed) {
	  Looper.prepare();
	}	
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	// Bound to the current thread's Looper, which Looper.prepare has just created when die_needed
	// is true.
	final Handler handler = new Handler();
	final  //final or effectively final
	AlertDialog.Builder builder1 = builder;
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {    
      public void onClick(DialogInterface d, int i) {
		// Quitting lets Looper.loop return so the blocked caller can continue; on a thread that
		// already had a Looper nothing is quit.
		if (die_needed) {
		  // leave the loop started for the dialog
		  handler.getLooper().quit();
		}
      }
    };
    builder.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", listener);
    if (die_needed) {
      // Showing is posted so that it runs inside the loop started below.
      handler.post(new Runnable(){
        public void run() {
		  builder1.show();
		}
      });
	  // Blocks here until the OK listener quits this thread's Looper.
	  Looper.loop();
	  Log.d("SSL", "Out of looper!");
    }
	else builder.show();        
   }    

// Methods

    public String config(String configurationString) throws ObnoRixException {
	
        try {
	      // Every method in this section shares this gate: the check runs on each call until one
	      // gets through, then evaluated stays true and the key is pushed to the endpoint. A
	      // RuntimeException from checkLicense is not caught here and reaches the caller
	      // unwrapped.
	      if(!evaluated){
            checkLicense();
            evaluated = true;
	          NeoOuterLayerEndpoint.setRtk(licenseKey);
	      }             
          // Returns whatever string the core's parseLine produces for the configuration text.
          return core.parseLine(configurationString);
        }
        catch (XmlSecurityException e2) {
           throw new ObnoRixException(e2);
        }
    }
    
    
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
	
        try {
	      if(!evaluated){
            checkLicense();
            evaluated = true;
	          NeoOuterLayerEndpoint.setRtk(licenseKey);
	      }             
          // Delegates to core.lookup with the action id and its parameters; the result string
          // comes from the core.
          return core.lookup(actionID, actionParams);
        }
        catch (XmlSecurityException e2) {
           throw new ObnoRixException(e2);
        }
    }
    
    
    public int getCertEntryIndex(byte[] crt) throws ObnoRixException {
	
        try {
	      if(!evaluated){
            checkLicense();
            evaluated = true;
	          NeoOuterLayerEndpoint.setRtk(licenseKey);
	      }             
          // The index comes straight from core.indexOfEntry for the given bytes.
          return core.indexOfEntry(crt);
        }
        catch (XmlSecurityException e2) {
           throw new ObnoRixException(e2);
        }
    }
    
    
    public void loadFromBytes(byte[] source) throws ObnoRixException {
	
        try {
	      if(!evaluated){
            checkLicense();
            evaluated = true;
	          NeoOuterLayerEndpoint.setRtk(licenseKey);
	      }             
          // Loads through loadResponseFromBytes; loadFromStream uses the core's loadResponse
          // instead.
          core.loadResponseFromBytes(source);
          return;
        }
        catch (XmlSecurityException e2) {
           throw new ObnoRixException(e2);
        }
    }
    
    
    public void loadFromStream(InputStream source) throws ObnoRixException {
	
        try {
	      if(!evaluated){
            checkLicense();
            evaluated = true;
	          NeoOuterLayerEndpoint.setRtk(licenseKey);
	      }             
          core.loadResponse(source);
          return;
        }
        catch (XmlSecurityException e2) {
           throw new ObnoRixException(e2);
        }
    }
    
    
    public boolean request() throws ObnoRixException {
	
        try {
	      if(!evaluated){
            checkLicense();
            evaluated = true;
	          NeoOuterLayerEndpoint.setRtk(licenseKey);
	      }             
          // The boolean is the core's fetchOcspResponse result, passed back unchanged.
          return core.fetchOcspResponse();
        }
        catch (XmlSecurityException e2) {
           throw new ObnoRixException(e2);
        }
    }
    
    
    public byte[] saveToBytes() throws ObnoRixException {
	
        try {
	      if(!evaluated){
            checkLicense();
            evaluated = true;
	          NeoOuterLayerEndpoint.setRtk(licenseKey);
	      }             
          // saveToBytes, saveToFile and saveToStream all write the core's entries, through
          // saveEntriesToBytes, writeEntriesToFile and writeEntries respectively.
          return core.saveEntriesToBytes();
        }
        catch (XmlSecurityException e2) {
           throw new ObnoRixException(e2);
        }
    }
    
    
    public void saveToFile(String path) throws ObnoRixException {
	
        try {
	      if(!evaluated){
            checkLicense();
            evaluated = true;
	          NeoOuterLayerEndpoint.setRtk(licenseKey);
	      }             
          core.writeEntriesToFile(path);
          return;
        }
        catch (XmlSecurityException e2) {
           throw new ObnoRixException(e2);
        }
    }
    
    
    public void saveToStream(OutputStream destination) throws ObnoRixException {
	
        try {
	      if(!evaluated){
            checkLicense();
            evaluated = true;
	          NeoOuterLayerEndpoint.setRtk(licenseKey);
	      }             
          core.writeEntries(destination);
          return;
        }
        catch (XmlSecurityException e2) {
           throw new ObnoRixException(e2);
        }
    }
    
    
    public int validate() throws ObnoRixException {
	
        try {
	      if(!evaluated){
            checkLicense();
            evaluated = true;
	          NeoOuterLayerEndpoint.setRtk(licenseKey);
	      }             
          // The int status is core.validateResponse's result, passed back unchanged.
          return core.validateResponse();
        }
        catch (XmlSecurityException e2) {
           throw new ObnoRixException(e2);
        }
    }
    

    /**
     * Skips the license gate and releases the core only when one exists; a core failure becomes
     * ObnoRixException.
     */
    public void dispose() throws ObnoRixException {
        try {
          if (core != null) {
            core.doRelease();
          }
          return;
        }
        catch (XmlSecurityException e) {
          throw new ObnoRixException(e);
        }
    }

    @Override
    protected void finalize() throws java.lang.Throwable {
        // super.finalize runs even when dispose throws, and that exception still propagates out of
        // finalize.
        try {
          dispose();
        }
        finally {
          super.finalize();
        }
    }

//Events
    @Override
    public void fireSupercoreIntercept(int oid, String identifier, Object address) {
        // Every fire method does nothing without a listener. A Throwable from a handler is wrapped
        // with error code -1, reported to error(), and stored on the core with setException
        // instead of propagating into the core's call.
        if (eventListener != null) {
         try {
          OcspmanagerSupercoreInterceptEvent e = new OcspmanagerSupercoreInterceptEvent(this);
          e.opId = oid;
          e.id = identifier;
          e.obj = address;
          eventListener.supercoreIntercept(e);
        }
        catch (Throwable e2){
          XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + e2.getMessage());
          OcspmanagerErrorEvent errEvt = new OcspmanagerErrorEvent(this);
          errEvt.errorCode = ex.getErrorCode();
          errEvt.description = ex.getMessage();
          // If error() itself throws here, that exception leaves this catch, and setException is
          // skipped.
          eventListener.error(errEvt);
          core.setException(ex);
        }
       }
    }

    @Override
    public void fireError(int errorCode, String description) {
        if (eventListener != null) {
         try {
          OcspmanagerErrorEvent e = new OcspmanagerErrorEvent(this);
          e.errorCode = errorCode;
          e.description = description;
          eventListener.error(e);
        }
        catch (Throwable e2){
          // Does not call error() again, since the error handler is the one that failed; the
          // wrapped exception goes only to the core.
          XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the Error event handler: " + e2.getMessage());
          core.setException(ex);
        }
       }
    }

    public void fireNotification(String eventID, String eventParam) {
        if (eventListener != null) {
         try {
          OcspmanagerNotificationEvent e = new OcspmanagerNotificationEvent(this);
          e.eventID = eventID;
          e.eventParam = eventParam;
          eventListener.notification(e);
        }
        catch (Throwable e2){
          XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the Notification event handler: " + e2.getMessage());
          OcspmanagerErrorEvent errEvt = new OcspmanagerErrorEvent(this);
          errEvt.errorCode = ex.getErrorCode();
          errEvt.description = ex.getMessage();
          eventListener.error(errEvt);
          core.setException(ex);
        }
       }
    }

    public void fireTLSCertNeeded(String host, String CANames) {
        if (eventListener != null) {
         try {
          OcspmanagerTLSCertNeededEvent e = new OcspmanagerTLSCertNeededEvent(this);
          e.host = host;
          e.CANames = CANames;
          eventListener.TLSCertNeeded(e);
        }
        catch (Throwable e2){
          XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + e2.getMessage());
          OcspmanagerErrorEvent errEvt = new OcspmanagerErrorEvent(this);
          errEvt.errorCode = ex.getErrorCode();
          errEvt.description = ex.getMessage();
          eventListener.error(errEvt);
          core.setException(ex);
        }
       }
    }

    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        if (eventListener != null) {
          // The event is built before the try so its accept value can be copied back afterwards,
          // even when the handler threw.
          OcspmanagerTLSCertValidateEvent e = new OcspmanagerTLSCertValidateEvent(this);
          e.serverHost = serverHost;
          e.serverIP = serverIP;
          // accept must have at least one element, and its first slot is both input and output.
          // Example: if accept[0] comes in false and the handler sets e.accept to true, accept[0]
          // goes back as true.
          e.accept = accept[0];
         try {
          eventListener.TLSCertValidate(e);
        }
        catch (Throwable e2){
          XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + e2.getMessage());
          OcspmanagerErrorEvent errEvt = new OcspmanagerErrorEvent(this);
          errEvt.errorCode = ex.getErrorCode();
          errEvt.description = ex.getMessage();
          eventListener.error(errEvt);
          core.setException(ex);
        }
          // Copies back whatever the handler left, or the original value if the handler never
          // changed it.
          accept[0] = e.accept;
       }
    }

    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        if (eventListener != null) {
          OcspmanagerTLSEstablishedEvent e = new OcspmanagerTLSEstablishedEvent(this);
          e.host = host;
          e.version = version;
          e.ciphersuite = ciphersuite;
          e.connectionId = connectionId;
          // Uses the same in/out pattern as fireTLSCertValidate, with abort[0] as the shared slot.
          e.abort = abort[0];
         try {
          eventListener.TLSEstablished(e);
        }
        catch (Throwable e2){
          XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSEstablished event handler: " + e2.getMessage());
          OcspmanagerErrorEvent errEvt = new OcspmanagerErrorEvent(this);
          errEvt.errorCode = ex.getErrorCode();
          errEvt.description = ex.getMessage();
          eventListener.error(errEvt);
          core.setException(ex);
        }
          abort[0] = e.abort;
       }
    }

    @Override
    public void fireTLSHandshake(String host, boolean[] abort) {
        if (eventListener != null) {
          OcspmanagerTLSHandshakeEvent e = new OcspmanagerTLSHandshakeEvent(this);
          e.host = host;
          // Like fireTLSEstablished, the abort flag is read from abort[0] before the handler runs
          // and written back after it, even if the handler threw.
          e.abort = abort[0];
         try {
          eventListener.TLSHandshake(e);
        }
        catch (Throwable e2){
          XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSHandshake event handler: " + e2.getMessage());
          OcspmanagerErrorEvent errEvt = new OcspmanagerErrorEvent(this);
          errEvt.errorCode = ex.getErrorCode();
          errEvt.description = ex.getMessage();
          eventListener.error(errEvt);
          core.setException(ex);
        }
          abort[0] = e.abort;
       }
    }

    @Override
    public void fireTLSPSK(String host, String hint) {
        if (eventListener != null) {
         try {
          OcspmanagerTLSPSKEvent e = new OcspmanagerTLSPSKEvent(this);
          e.host = host;
          e.hint = hint;
          eventListener.TLSPSK(e);
        }
        catch (Throwable e2){
          XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSPSK event handler: " + e2.getMessage());
          OcspmanagerErrorEvent errEvt = new OcspmanagerErrorEvent(this);
          errEvt.errorCode = ex.getErrorCode();
          errEvt.description = ex.getMessage();
          eventListener.error(errEvt);
          core.setException(ex);
        }
       }
    }

    @Override
    public void fireTLSShutdown(String host) {
        if (eventListener != null) {
         try {
          OcspmanagerTLSShutdownEvent e = new OcspmanagerTLSShutdownEvent(this);
          e.host = host;
          eventListener.TLSShutdown(e);
        }
        catch (Throwable e2){
          XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSShutdown event handler: " + e2.getMessage());
          OcspmanagerErrorEvent errEvt = new OcspmanagerErrorEvent(this);
          errEvt.errorCode = ex.getErrorCode();
          errEvt.description = ex.getMessage();
          eventListener.error(errEvt);
          core.setException(ex);
        }
       }
    }

    public synchronized void addOcspmanagerEventListener(OcspmanagerEventListener l) 
		 throws TooManyListenersException {
        // Holds only one listener: a second call replaces the first, and this code never throws
        // TooManyListenersException.
        eventListener = l;
    }   
    
    public synchronized void removeOcspmanagerEventListener(OcspmanagerEventListener l) {
         // Clears the listener whatever l is, even if it differs from the listener that was set.
         eventListener = null;
    }

}
