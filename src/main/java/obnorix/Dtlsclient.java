/*
 * Exposes a DTLS client as properties and operations, most of which delegate to one
 * DtlsSocketClient core created in the constructor. Getters wrap the core's certificate, CRL, OCSP
 * and settings objects in public wrapper types, and setters unwrap them again. Each operation
 * method runs a one-time runtime key check, then calls the core and rethrows its
 * XmlSecurityException as ObnoRixException. The core calls back into the fire methods, which fill
 * an event object for the single registered listener and copy changed out-values back into the
 * caller's one-element arrays.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapperList;
import app.signing.ChannelInfo;
import app.signing.CrlList;
import app.signing.DtlsSocketClient;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.ConnectionOptions;
import app.signing.OcspResponseList;
import app.signing.SslSettings;
import app.signing.TLSEventListener;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class Dtlsclient  implements TLSEventListener, InterceptEvents, Serializable {

  /**
   * Returns text from AboutPropertyEditor and does not touch the core.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  /**
   * Ignores its argument, so the text from getAbout cannot be changed through this setter.
   */
  public void setAbout(String s) {}

  // -- Fields --
  private transient String pendingText = null;
  /**
   * Created once in the constructor with this object as its callback target and lock as its second
   * argument; the property and operation methods below call into it.
   */
  private DtlsSocketClient core = null;
  private Object lock = null;
  /**
   * Holds at most one listener. It is transient, so a deserialized instance starts with none and
   * the fire methods do nothing until one is added.
   */
  private transient DtlsclientEventListener eventListener = null;

  // ErrorOrigin subrange.
  public static final int eoLocal = 0;
  public static final int eoRemote = 1;


  // ErrorSeverity subrange.
  public static final int esInfo = 0;
  public static final int esWarning = 1;
  public static final int esFatal = 2;

  // -- Constructors --
  // optional Android Context
  private Context context = null;
  /**
   * Becomes true once the key check passes or the evaluation notice has been shown. Until then
   * each operation method runs checkRuntimeLicense before calling the core.
   */
  private boolean licenseChecked = false;
  
  /**
   * With no Context, a failed key check always rethrows instead of showing a dialog.
   */
  public Dtlsclient() {
  this(null, null);
  }

  /**
   * The Context is kept only until the first key check, which clears it.
   */
  public Dtlsclient(Context c) {
   this(c, null);
  }

  public Dtlsclient(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  /**
   * Connects the endpoint and gives it the key (null when none was passed) before loading the
   * native library and creating the core. A failed library load is ignored, and construction
   * continues.
   */
  public Dtlsclient(Context c, String runtimeLicense) {
     this.runtimeLicense = runtimeLicense;
     this.context = c;
     
     NeoOuterLayerEndpoint.connectToSupercore();
     NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
     
     // now initialize the native library
     try {
     	JNIExtractor.loadLib();
     } catch (Exception e) {
     	// ignored
     }
     
     try {
      lock = new Object();
      core = new DtlsSocketClient(this, lock);
      core.initializing = true;
      // tell the core whether the calling thread has a Looper
      if (DtlsSocketClient.isDisabled()) {
      		// Acts only when the disabled flag is already set: it stays set if this thread has a
      		// Looper and is cleared if not. These are static calls, so the setting is not tied to
      		// this core.
      		DtlsSocketClient.setDisabled(!(Looper.myLooper() == null));
      }
  	  // Every new instance starts with FIPS mode off.
  	  core.setFIPSMode(false);
    }
    catch (XmlSecurityException e) {
      // ignored
    }
    // Sits after the catch, so the flag is cleared whether or not setup threw
    // XmlSecurityException.
    core.initializing = false;
  }

  /**
   * Builds a new CertificateList around the core's list on each call. Every certificate getter
   * except getServerChain passes false as the second argument.
   */
  public CertificateList getBlockedCertificates() {
    CertificateWrapperList f = core.getBlockedCertificates();
    return new CertificateList(f, false);
  }

  /**
   * A null argument reaches the core as null; otherwise the wrapper's backing list is cast and
   * handed over.
   */
  public void setBlockedCertificates(CertificateList v) {
     core.setBlockedCertificates(v != null ? (CertificateWrapperList) v.getList() : null);
  }

  public CertificateList getClientChain() {
    CertificateWrapperList f = core.getSelectedCerts();
    return new CertificateList(f, false);
  }

  public void setClientChain(CertificateList v) {
     core.setClientCerts(v != null ? (CertificateWrapperList) v.getList() : null);
  }

  public boolean isConnected() {
    return core.isActive();
  }

  public ConnectionInfo getConnectionInfo() {
    ChannelInfo f = core.getAuthOptions();
    // Gives null, not an empty wrapper, when the core has no channel info.
    return f != null ? new ConnectionInfo(f) : null;
  }

  public int getErrorOrigin() {
    return core.getErrorOrigin();
  }

  /**
   * Each method here that declares ObnoRixException uses this same wrapping, so callers never see
   * the core's XmlSecurityException type.
   */
  public void setErrorOrigin(int e) throws ObnoRixException {
    try {
     core.setErrorOrigin(e);
    }
    catch (XmlSecurityException e1) {
      throw new ObnoRixException(e1);
    }
  }

  public int getErrorSeverity() {
    return core.getErrorSeverity();
  }

  public void setErrorSeverity(int e) throws ObnoRixException {
    try {
     core.setErrorSeverity(e);
    }
    catch (XmlSecurityException e1) {
      throw new ObnoRixException(e1);
    }
  }

  public ExternalCrypto getExternalCrypto() {
    FileEntry f = core.getTlsState();
    return f != null ? new ExternalCrypto(f) : null;
  }

  public boolean isFIPSMode() {
    return core.isFIPSMode();
  }

  public void setFIPSMode(boolean v) throws ObnoRixException {
    try {
     core.setFIPSMode(v);
    }
    catch (XmlSecurityException e1) {
      throw new ObnoRixException(e1);
    }
  }

  public CertificateList getKnownCertificates() {
    CertificateWrapperList f = core.getKnownCertificates();
    return new CertificateList(f, false);
  }

  public void setKnownCertificates(CertificateList v) {
     core.setKnownCertificates(v != null ? (CertificateWrapperList) v.getList() : null);
  }

  public CRLList getKnownCRLs() {
    CrlList f = core.getKnownCRLs();
    return new CRLList(f, false);
  }

  public void setKnownCRLs(CRLList v) {
     // CRLList exposes its backing list through getBacking, where the other wrappers use getList.
     core.setKnownCRLs(v != null ? (CrlList) v.getBacking() : null);
  }

  public OCSPResponseList getKnownOCSPs() {
    OcspResponseList f = core.getKnownOCSPs();
    return new OCSPResponseList(f, false);
  }

  public void setKnownOCSPs(OCSPResponseList v) {
     core.setKnownOCSPs(v != null ? (OcspResponseList) v.getList() : null);
  }

  public byte[] getOutputBytes() {
    return core.getLastData();
  }

  public String getOutputString() {
    return core.getLastString();
  }

  public CertificateList getServerChain() {
    CertificateWrapperList f = core.getChainCerts();
    // Passes true where the other certificate getters pass false.
    return new CertificateList(f, true);
  }

  public SocketSettings getSocketSettings() {
    ConnectionOptions f = core.getNetworkOptions();
    return f != null ? new SocketSettings(f) : null;
  }

  public TLSSettings getTLSSettings() {
    SslSettings f = core.getPolicy();
    return f != null ? new TLSSettings(f) : null;
  }

  public CertificateList getTrustedCertificates() {
    CertificateWrapperList f = core.getTrustedCertificates();
    return new CertificateList(f, false);
  }

  public void setTrustedCertificates(CertificateList v) {
     core.setTrustedCertificates(v != null ? (CertificateWrapperList) v.getList() : null);
  }


  // -- Methods --
  private String runtimeLicense;
  /**
   * Returns a cached non-empty key at once. Otherwise it asks LicenseChecker for a machine key,
   * caches it, publishes it to the endpoint, and returns "" instead of null when none is found.
   */
  public String getRuntimeLicense() {
  	if (runtimeLicense != null && runtimeLicense.length() > 0) {
  		return runtimeLicense;
  	}
  	
  	// One-element array handed to the checker as a slot it can write an error code into.
  	int[] lastErrCode = new int[1];
  	try {
		// Any exception leaves runtimeLicense null, so the method returns "". A later call tries
		// again, because nothing non-empty was cached.
		runtimeLicense = LicenseChecker.checkMachineKey(860, Dtlsclient.class, lastErrCode);
  	} catch (Exception e) {
  		// runtimeLicense is still null - fall through
  	}
  	if (runtimeLicense != null) {
  	  	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
  	}
  	return runtimeLicense == null ? "" : runtimeLicense;
  }

/**
 * Null or empty input changes nothing. For "-", both branches run: the first stores and publishes
 * "-", then the second sets the field to null and publishes "".
 */
public void setRuntimeLicense(String runtimeLicense) {
	if (runtimeLicense != null && runtimeLicense.length() > 0) {
		// a non-empty key replaces the current one
    	this.runtimeLicense = runtimeLicense;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    }
  	if ("-".equals(runtimeLicense)) {
  		// "-" clears the key
  		this.runtimeLicense = null;
        NeoOuterLayerEndpoint.setRtk("");
  	}
  }

  /**
   * On failure, the exception is rethrown unchanged when there is no Context or its message
   * contains "code: N" or "code: O". Otherwise the notice is shown and the check counts as passed.
   * A rethrown RuntimeException leaves the operation methods unwrapped, since they catch only
   * XmlSecurityException.
   */
  private void checkRuntimeLicense() {
	try {
		LicenseChecker.checkRuntimeKey(860, Dtlsclient.class, runtimeLicense);
	} catch (RuntimeException re) {
		Log.e("ObnoRix 2022", re.getMessage());
		if (context == null) {
			throw re;
		} else if (re.getMessage().contains("code: N") || re.getMessage().contains("code: O")) {
			throw re;
		} else {
			// show the evaluation notice
			showEvaluationDialog("ObnoRix 2022 (Dtlsclient component).\r\n" +
		                   "This application uses an evaluation version of the component. You " +
		                   "may test it for a period of 30 days as specified in the Licensing Agreement. " +
		                   " Further use requires a license.  For more information, please visit " +
		                   "www.componentvendor.example.");
			licenseChecked = true;
		}
	} finally {
		// Runs on every outcome. A check retried after a rethrow therefore has no Context and
		// rethrows too, and the dialog can appear at most once per instance.
		context = null; // the context is no longer needed
    	
	}
  }

/**
 * If the calling thread has no Looper, this prepares one, posts the dialog to it and blocks in
 * Looper.loop() until OK quits that loop. If the thread already has a Looper, it shows the dialog
 * and returns at once.
 */
private void showEvaluationDialog(String message) {
	// if the calling thread has no Looper set up, we need to do one.
	boolean doLooper = ((Looper.myLooper() == null));

	if(doLooper) {
	    // Must run before new Handler(), which binds to the current thread's Looper and fails when
	    // there is none.
	    Looper.prepare();     
	}

	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	// Null when the thread already had a Looper, so OK then only closes the dialog and never quits
	// a Looper this method did not create.
	final Looper l = (doLooper) ? Looper.myLooper() : null; // leave a reference so we can quit the thread if need be
	final Handler h = new Handler(); // Handler knows how to post to the looper
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int whichButton) {
			   if (l != null) {
				   l.quit();
			   }
		   }
	};
	builder
	   .setMessage(message)
	   .setCancelable(false)
	   .setPositiveButton("OK", ocl);
	if (doLooper) {
		// post the dialog to this thread's new looper, then run the looper
		h.post(new Runnable() { 
			@Override
		    public void run() { 
		    	builder.show();
		    }
		});

		// Blocks this thread until l.quit() runs from the OK handler. Because setCancelable(false)
		// is set, the back key cannot end the wait.
		Looper.loop();
		Log.d("SSL","Out of looper!");
	} else {
		builder.show();
	}
}

  /**
   * Like each operation method below, this runs the key check on first use and then publishes the
   * key, which may be null. If the check throws, licenseChecked stays false and the next call
   * checks again.
   */
  public String config(String lpszConfigurationString) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			// Covers the path where checkRuntimeLicense returned normally; the dialog path has
			// already set it.
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       return core.parseLine(lpszConfigurationString);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void connect(String lpszHost, int iPort) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       core.connect(lpszHost, iPort);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void disconnect() throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       // Maps to core.close; it is stopTLS that calls core.disconnect.
       core.close();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String doAction(String actionId, String actionParams) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       // Forwards to core.lookup and returns its string result unchanged.
       return core.lookup(actionId, actionParams);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void exportKeyMaterial(String lpszLabel, byte[] baContext, int iLength) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       core.exportKeyMaterial(lpszLabel, baContext, iLength);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void processPlainData(byte[] baData) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       core.processPending(baData);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void receiveAllData(int timeout) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       core.receiveFully(timeout);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void receiveData(int timeout) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       core.receive(timeout);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void receivePlainData(int maxTimeout, boolean untilReceived) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       core.receivePlain(maxTimeout, untilReceived);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void sendData(byte[] baData) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       core.send(baData);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean sendKeepAlive() throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       return core.keepAlive();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void sendPlainData(byte[] baData) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       core.sendPlain(baData);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void sendText(String dataToSend) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       core.sendString(dataToSend);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void startTLS() throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       // Maps to core.reopen.
       core.reopen();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void stopTLS(boolean fullShutdown) throws ObnoRixException {
    try {
		if (!licenseChecked) {
			checkRuntimeLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
       // fullShutdown is passed through unchanged to core.disconnect.
       core.disconnect(fullShutdown);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Safe to call more than once only as far as core.release() is. The finalizer also calls it.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (core != null) core.release();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // super.finalize runs even if dispose throws; that exception then propagates out of
      // finalize.
      dispose();
    }
    finally {
      super.finalize();
    }
  }

  @Override
  public void fireSupercoreIntercept(int opCode, String serviceName, Object param) {
    // With no listener the event is dropped, and nothing is reported.
    if (eventListener != null) {
      DtlsclientSupercoreInterceptEvent e = new DtlsclientSupercoreInterceptEvent(this);
      e.opId = opCode;
      e.id = serviceName;
      e.obj = param;
      try {
        eventListener.supercoreIntercept(e);
        
      }
      catch (Throwable t) {
        // A failing handler is reported twice: as an error event to the same listener, then to the
        // core through reportError, with -1 passed alongside the handler's throwable.
        XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        DtlsclientErrorEvent e1 = new DtlsclientErrorEvent(this);
        e1.errorCode = se.getErrorCode();
        e1.description = se.getMessage();
        eventListener.error(e1);
        core.reportError(se);
      }
      
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      DtlsclientErrorEvent e = new DtlsclientErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
        
      }
      catch (Throwable t) {
        // Unlike the other fire methods, a failing error handler is reported only to the core.
        // Calling error again would re-enter the handler that just failed.
        XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        core.reportError(se);
      }
      
    }
  }

  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      DtlsclientExternalSignEvent e = new DtlsclientExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      // signedData is an in/out slot: the handler sees signedData[0], and whatever it leaves in
      // e.signedData is written back, even after a handler exception.
      e.signedData = signedData[0];
      try {
        eventListener.externalSign(e);
        
      }
      catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
        DtlsclientErrorEvent e2 = new DtlsclientErrorEvent(this);
        e2.errorCode = se.getErrorCode();
        e2.description = se.getMessage();
        eventListener.error(e2);
        core.reportError(se);
      }
      signedData[0] = e.signedData;
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      DtlsclientNotificationEvent e = new DtlsclientNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
        
      }
      catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        DtlsclientErrorEvent e2 = new DtlsclientErrorEvent(this);
        e2.errorCode = se.getErrorCode();
        e2.description = se.getMessage();
        eventListener.error(e2);
        core.reportError(se);
      }
      
    }
  }

  /**
   * Has no out-values, so nothing is copied back to the core after the handler runs.
   */
  public void fireTLSCertNeeded(String host, String CANames) {
    if (eventListener != null) {
      DtlsclientTLSCertNeededEvent e = new DtlsclientTLSCertNeededEvent(this);
      e.host = host;
      e.CANames = CANames;
      try {
        eventListener.TLSCertNeeded(e);
        
      }
      catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
        DtlsclientErrorEvent e2 = new DtlsclientErrorEvent(this);
        e2.errorCode = se.getErrorCode();
        e2.description = se.getMessage();
        eventListener.error(e2);
        core.reportError(se);
      }
      
    }
  }

  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener != null) {
      DtlsclientTLSCertValidateEvent e = new DtlsclientTLSCertValidateEvent(this);
      e.serverHost = serverHost;
      e.serverIP = serverIP;
      // Copied in and back out: for example, if accept[0] is false and the handler sets e.accept
      // to true, accept[0] is true when this returns.
      e.accept = accept[0];
      try {
        eventListener.TLSCertValidate(e);
        
      }
      catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
        DtlsclientErrorEvent e2 = new DtlsclientErrorEvent(this);
        e2.errorCode = se.getErrorCode();
        e2.description = se.getMessage();
        eventListener.error(e2);
        core.reportError(se);
      }
      accept[0] = e.accept;
    }
  }

  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    if (eventListener != null) {
      DtlsclientTLSEstablishedEvent e = new DtlsclientTLSEstablishedEvent(this);
      e.host = host;
      e.version = version;
      e.ciphersuite = ciphersuite;
      e.connectionId = connectionId;
      // Round-trips like accept. Whatever the handler leaves in e.abort is what the core later
      // reads from abort[0].
      e.abort = abort[0];
      try {
        eventListener.TLSEstablished(e);
        
      }
      catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
        DtlsclientErrorEvent e2 = new DtlsclientErrorEvent(this);
        e2.errorCode = se.getErrorCode();
        e2.description = se.getMessage();
        eventListener.error(e2);
        core.reportError(se);
      }
      abort[0] = e.abort;
    }
  }

  @Override
  public void fireTLSHandshake(String host, boolean[] abort) {
    if (eventListener != null) {
      DtlsclientTLSHandshakeEvent e = new DtlsclientTLSHandshakeEvent(this);
      e.host = host;
      // Same in/out handling of abort as in fireTLSEstablished.
      e.abort = abort[0];
      try {
        eventListener.TLSHandshake(e);
        
      }
      catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
        DtlsclientErrorEvent e2 = new DtlsclientErrorEvent(this);
        e2.errorCode = se.getErrorCode();
        e2.description = se.getMessage();
        eventListener.error(e2);
        core.reportError(se);
      }
      abort[0] = e.abort;
    }
  }

  @Override
  public void fireTLSPSK(String host, String identity) {
    if (eventListener != null) {
      DtlsclientTLSPSKEvent e = new DtlsclientTLSPSKEvent(this);
      e.host = host;
      // The identity argument reaches the handler as the event's hint field.
      e.hint = identity;
      try {
        eventListener.TLSPSK(e);
        
      }
      catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
        DtlsclientErrorEvent e2 = new DtlsclientErrorEvent(this);
        e2.errorCode = se.getErrorCode();
        e2.description = se.getMessage();
        eventListener.error(e2);
        core.reportError(se);
      }
      
    }
  }

  @Override
  public void fireTLSShutdown(String host) {
    if (eventListener != null) {
      DtlsclientTLSShutdownEvent e = new DtlsclientTLSShutdownEvent(this);
      e.host = host;
      try {
        eventListener.TLSShutdown(e);
        
      }
      catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
        DtlsclientErrorEvent e2 = new DtlsclientErrorEvent(this);
        e2.errorCode = se.getErrorCode();
        e2.description = se.getMessage();
        eventListener.error(e2);
        core.reportError(se);
      }
      
    }
  }

  /**
   * Stores l as the only listener, replacing any earlier one; this body never throws
   * TooManyListenersException.
   */
  public synchronized void addDtlsclientEventListener(DtlsclientEventListener l) throws TooManyListenersException {
    eventListener = l;
  }

  public synchronized void removeDtlsclientEventListener(DtlsclientEventListener l) {
    // Clears the listener whatever l is, even if it is not the registered one.
    eventListener = null;
  }

}
