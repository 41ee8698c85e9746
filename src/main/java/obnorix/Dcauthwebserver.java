/*
 * Wraps a SignWebServer core as an event-driven signing web server component. The constructor
 * loads defaults into the core; property accessors forward to core getters and setters, rewrapping
 * XmlSecurityException as ObnoRixException; action methods run a one-time license check before
 * delegating. The core calls back through the fire methods, which fill an event object, pass it to
 * the single registered listener and copy changed out values back into the caller's one-element
 * arrays. A handler that throws becomes an error event plus a core.reportError call. The license
 * key is pushed down through NeoOuterLayerEndpoint.setRtk whenever it is set, cleared, found or
 * checked.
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
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.ProtocolEventListener;
import app.signing.ConnectionOptions;
import app.signing.SessionInfo;
import app.signing.SignWebServer;
import app.signing.SslSettings;
import app.signing.UserList;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Acts as both the ProtocolEventListener and the InterceptEvents sink handed to the core as
 * "this", so the core's callbacks land in the fire methods below. Fields marked transient, the
 * listener among them, are not written when an instance is serialized.
 */
public class Dcauthwebserver implements ProtocolEventListener, InterceptEvents, Serializable {

	private transient String spareText = null;
	/**
	 * Engine that holds every setting and does the serving. It is created once in the constructor;
	 * most members dereference it without a null check, and only dispose tests it.
	 */
	private SignWebServer core = null;
	/**
	 * Monitor object handed to the core at construction; the synchronized methods of this class
	 * lock on the instance itself, not on this object.
	 */
	private Object lock = null;
	/**
	 * Only one listener is kept, and every fire method does nothing while it is null. Being
	 * transient, it is gone after deserialization and must be added again.
	 */
	private transient DcauthwebserverEventListener eventListener = null;
	/**
	 * The text comes from AboutPropertyEditor; setAbout at the end ignores its argument, so this
	 * value is read-only.
	 */
	public String getAbout() {
	    return (AboutPropertyEditor.getAboutText());
	}
	/**
	 * Set once a license check has passed or shown the evaluation dialog, so the action methods
	 * check only once per instance. It stays false when checkLicense throws, so the next action
	 * call checks again.
	 */
	private boolean licenseChecked = false;
  /**
   * Key given by the caller or found by getRuntimeLicense; null means none yet. Each time it
   * changes it is also handed to NeoOuterLayerEndpoint.setRtk.
   */
  private String runtimeLicense = null;
  /**
   * Used only for the evaluation dialog in checkLicense, which sets it back to null in its finally
   * block. The dialog can therefore appear at most once per instance, and any later failed check
   * rethrows instead of prompting.
   */
  private Context context; // this context needed to show the popup

  /**
   * Values for the error origin property read and written through getErrorOrigin and
   * setErrorOrigin.
   */
  public static final int eoLocal = 0;
  public static final int eoRemote = 1;
  /**
   * Severity values for getErrorSeverity and setErrorSeverity; the declaration order differs from
   * the numeric order, which is info 0, warning 1, fatal 2.
   */
  public static final int esFatal = 2;
  public static final int esInfo = 0;
  public static final int esWarning = 1;
  /**
   * Client authentication modes for setClientAuth and getClientAuth; the constructor starts with
   * ccatNoAuth, value 0.
   */
  public static final int ccatNoAuth = 0;
  public static final int ccatRequestCert = 1;
  public static final int ccatRequireCert = 2;
	/**
	 * Every shorter constructor delegates to the two-argument one, passing null for whatever was
	 * not given.
	 */
	public Dcauthwebserver() {
	  this(null, null);
	}
  public Dcauthwebserver(Context context) {
    this(context, null);
  }
  public Dcauthwebserver(String runtimeLicense) {
    this(null, runtimeLicense);
  }
  /**
   * The endpoint is connected and given the key before the native library load and before the core
   * is built, so the key is already in place when the core starts. A failed library load is
   * ignored and construction goes on.
   */
  public Dcauthwebserver(Context context, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    // The key may be null here when the caller gave none; getRuntimeLicense can look one up later.
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    try {
    	JNIExtractor.loadLib();
    } catch (Exception ex) {
      //do nothing
    }

		// Every default is set while core.constructing is true, and the flag is cleared afterwards
		// even when a setter threw, because the XmlSecurityException is caught and dropped.
		try{
			lock = new Object();
			core = new SignWebServer(this, lock);
			core.constructing = true;
			// The static flag is rewritten only when the core reports itself disabled: it then
			// becomes true when the constructing thread has a Looper, such as the main thread, and
			// false otherwise.
			if(SignWebServer.isDisabled())
				SignWebServer.setDisabled(Looper.myLooper() != null);
			// Allowed origin, host, key id, key secret, storage URL and timestamp URL all start as
			// empty strings, and both Basic and Digest auth start off.
			core.setAllowOrigin("");
			core.setAuthBasic(false);
			core.setAuthDigest(false);
			// Constructor defaults: AuthDigestExpire 20, a 20000 handshake timeout, a 360000 session
			// timeout, port 80, and port range 0 to 0.
			core.setAuthDigestExpire(20);
			core.setAuthRealm("ObnoRix");
			core.setClientAuth(ccatNoAuth);
			core.setFIPSMode(false);
			core.setHandshakeTimeout(20000);
			core.setHost("");
			core.setKeyId("");
			core.setKeySecret("");
			core.setPort(80);
			core.setPortRangeFrom(0);
			core.setPortRangeTo(0);
			core.setSessionTimeout(360000);
			core.setSignEndpoint("/sign");
			core.setStorageUrl("");
			core.setTspUrl("");
			core.setWebsiteName("ObnoRix");
			
		}catch(XmlSecurityException e){
		
		}
	core.constructing = false;
	
  }// end constructor

	/**
	 * Asks the core directly, so the answer reflects the live server state rather than any flag
	 * kept in this class.
	 */
	public boolean isActive(){
		return core.isServerRunning();
	}
	
	public String getAllowOrigin() {
		return core.getAllowOrigin();
	}
	
	/**
	 * Every setter of this shape forwards the value to the core unchanged and rewraps an
	 * XmlSecurityException as ObnoRixException; any range or format check is left to the core.
	 */
	public void setAllowOrigin(String allowOrigin) throws ObnoRixException {
		try {core.setAllowOrigin(allowOrigin);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public boolean isAuthBasic() {
		return core.getAuthBasic();
	}
	
	public void setAuthBasic(boolean authBasic) throws ObnoRixException {
		try {core.setAuthBasic(authBasic);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public boolean isAuthDigest() {
		return core.isAuthDigest();
	}
	
	public void setAuthDigest(boolean authDigest) throws ObnoRixException {
		try {core.setAuthDigest(authDigest);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public int getAuthDigestExpire() {
		return core.getAuthDigestExpire();
	}
	
	public void setAuthDigestExpire(int authDigestExpire) throws ObnoRixException {
		try {core.setAuthDigestExpire(authDigestExpire);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public String getAuthRealm() {
		return core.getAuthRealm();
	}
	
	public void setAuthRealm(String authRealm) throws ObnoRixException {
		try {core.setAuthRealm(authRealm);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	/**
	 * Read-only: there is no setter here, the value is whatever port the core reports as bound.
	 */
	public int getBoundPort() {
		return core.getBoundPort();
	}
	
	/**
	 * Returns one of the ccat constants as held by the core; the core's getter is named
	 * getClientAuthMode while its setter is setClientAuth.
	 */
	public int getClientAuth() {
		return core.getClientAuthMode();
	}
	
	public void setClientAuth(int clientAuth) throws ObnoRixException {
		try {core.setClientAuth(clientAuth);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public int getErrorOrigin() {
		return core.getErrorOrigin();
	}
	
	/**
	 * Expected values are the eo constants declared above.
	 */
	public void setErrorOrigin(int errorOrigin) throws ObnoRixException {
		try {core.setErrorOrigin(errorOrigin);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public int getErrorSeverity() {
		return core.getErrorSeverity();
	}
	
	/**
	 * Expected values are the es constants declared above.
	 */
	public void setErrorSeverity(int errorSeverity) throws ObnoRixException {
		try {core.setErrorSeverity(errorSeverity);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
  /**
   * Builds a new ExternalCrypto on every call, or returns null when the core has no signing
   * context.
   */
  public ExternalCrypto getExternalCrypto() {
          FileEntry temp = core.getSigningContext();
    return temp != null ? new ExternalCrypto(temp) : null;
  }
	public boolean isFIPSMode() {
		return core.isFIPSMode();
	}
	
	public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
		try {core.setFIPSMode(fIPSMode);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public int getHandshakeTimeout() {
		return core.getHandshakeTimeout();
	}
	
	public void setHandshakeTimeout(int handshakeTimeout) throws ObnoRixException {
		try {core.setHandshakeTimeout(handshakeTimeout);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public String getHost() {
		return core.getHost();
	}
	
	public void setHost(String host) throws ObnoRixException {
		try {core.setHost(host);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public String getKeyId() {
		return core.getKeyId();
	}
	
	public void setKeyId(String keyId) throws ObnoRixException {
		try {core.setKeyId(keyId);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public String getKeySecret() {
		return core.getKeySecret();
	}
	
	public void setKeySecret(String keySecret) throws ObnoRixException {
		try {core.setKeySecret(keySecret);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
  /**
   * Builds a new TLSClientEntry on every call, or returns null when the core reports no pinned
   * client.
   */
  public TLSClientEntry getPinnedClient() {
          SessionInfo temp = core.getPinnedClient();
    return temp != null ? new TLSClientEntry(temp) : null;
  }
	/**
	 * Unlike the single-object getters this never returns null: the core's list, even a null one,
	 * is wrapped, with the flag true here versus false for the server and signing chains.
	 */
	public CertificateList getPinnedClientChain() {
          CertificateWrapperList temp = core.getPinnedClientChain();
          return new CertificateList(temp, true);
	}
	
	
	
	/**
	 * Exposed as policies but stored by the core as sign flags; the int passes through unchanged
	 * in both directions.
	 */
	public int getPolicies() {
		return core.getSignFlags();
	}
	
	public void setPolicies(int policies) throws ObnoRixException {
		try {core.setSignFlags(policies);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public int getPort() {
		return core.getPort();
	}
	
	/**
	 * Defaults to 80 from the constructor.
	 */
	public void setPort(int port) throws ObnoRixException {
		try {core.setPort(port);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public int getPortRangeFrom() {
		return core.getPortRangeFrom();
	}
	
	public void setPortRangeFrom(int portRangeFrom) throws ObnoRixException {
		try {core.setPortRangeFrom(portRangeFrom);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public int getPortRangeTo() {
		return core.getPortRangeTo();
	}
	
	public void setPortRangeTo(int portRangeTo) throws ObnoRixException {
		try {core.setPortRangeTo(portRangeTo);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	/**
	 * Never null; the core's server certificate list is wrapped with the flag false.
	 */
	public CertificateList getServerCertificates() {
          CertificateWrapperList temp = core.getServerCertificates();
          return new CertificateList(temp, false);
	}
	
	/**
	 * Null clears the core's list; otherwise the wrapper's backing list is cast to
	 * CertificateWrapperList, so a list built on another type fails with ClassCastException.
	 * Unlike the string setters, no checked exception is declared.
	 */
	public void setServerCertificates(CertificateList serverCertificates) {
                 core.setServerCertificates(serverCertificates != null ? (CertificateWrapperList) serverCertificates.getList() : null);
	}
	
	
	
	
	public int getSessionTimeout() {
		return core.getSessionTimeout();
	}
	
	public void setSessionTimeout(int sessionTimeout) throws ObnoRixException {
		try {core.setSessionTimeout(sessionTimeout);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	public String getSignEndpoint() {
		return core.getSignEndpoint();
	}
	
	public void setSignEndpoint(String signEndpoint) throws ObnoRixException {
		try {core.setSignEndpoint(signEndpoint);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
  /**
   * Builds a new Certificate around the core's in-memory certificate data, or returns null when
   * none is set.
   */
  public Certificate getSigningCertificate() {
          CertificateWrapper temp = core.getMemoryCertData();
    return temp != null ? new Certificate(temp) : null;
  }
	/**
	 * A null certificate is forwarded as null, and core failures are rethrown as
	 * ObnoRixException.
	 */
	public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
                try {core.setMemoryCertData(signingCertificate != null ? signingCertificate.getImpl() : null);
                } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	/**
	 * Never null; wraps the core's certificate list with the flag false.
	 */
	public CertificateList getSigningChain() {
          CertificateWrapperList temp = core.getCertList();
          return new CertificateList(temp, false);
	}
	
	/**
	 * Same null and cast rules as setServerCertificates.
	 */
	public void setSigningChain(CertificateList signingChain) {
                 core.setCertList(signingChain != null ? (CertificateWrapperList) signingChain.getList() : null);
	}
	
	
	
  /**
   * Wraps the core's validation context as SocketSettings, or returns null when the core has none.
   */
  public SocketSettings getSocketSettings() {
          ConnectionOptions temp = core.getValidationContext();
    return temp != null ? new SocketSettings(temp) : null;
  }
	/**
	 * Exposed as a storage id but held by the core as its storage URL; the string passes through
	 * as is.
	 */
	public String getStorageId() {
		return core.getStorageUrl();
	}
	
	public void setStorageId(String storageId) throws ObnoRixException {
		try {core.setStorageUrl(storageId);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	/**
	 * Held by the core as its TSP URL; the string passes through as is.
	 */
	public String getTimestampServer() {
		return core.getTspUrl();
	}
	
	public void setTimestampServer(String timestampServer) throws ObnoRixException {
		try {core.setTspUrl(timestampServer);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
  /**
   * Wraps the core's validation parameters as TLSSettings, or returns null when they are absent.
   */
  public TLSSettings getTLSSettings() {
          SslSettings temp = core.getValidationParams();
    return temp != null ? new TLSSettings(temp) : null;
  }
	
	/**
	 * Never null; the core's user list, reached through getHttpRouter on the core, is wrapped with
	 * the flag false.
	 */
	public UserAccountList getUsers() {
          UserList temp = core.getHttpRouter();
          return new UserAccountList(temp, false);
	}
	
	/**
	 * Null clears the core's list; otherwise getBacking() must return a UserList or the cast
	 * throws ClassCastException.
	 */
	public void setUsers(UserAccountList users) {
                 core.setHttpRouter(users != null ? (UserList) users.getBacking() : null);
	}
	
	
	

	public String getWebsiteName() {
		return core.getWebsiteName();
	}
	
	public void setWebsiteName(String websiteName) throws ObnoRixException {
		try {core.setWebsiteName(websiteName);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
  /**
   * A cached non-empty key wins. Otherwise a machine key is looked up, and any exception from that
   * lookup is swallowed, so this method does not throw. A found key is cached in runtimeLicense
   * and pushed to the endpoint.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      // The int[1] array is an out slot whose content is never read here.
      runtimeLicense = LicenseChecker.checkMachineKey(998, Dcauthwebserver.class, new int[1]);
    } catch (Exception e) {

    }
    if (runtimeLicense != null) {
      // propagate the RTK downward
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // Null becomes an empty string for the caller, but the field stays null, so the next call
    // tries the lookup again.
    return runtimeLicense != null ? runtimeLicense : "";
  }

  /**
   * Null or empty input changes nothing. The string "-" clears the key: it first passes the
   * non-empty branch and is stored and pushed as "-", then the second test sets the field to null
   * and pushes an empty string, so the net result is a cleared key.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
      // propagate the RTK downward
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
      // propagate the cleared RTK downward
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * On failure, the exception is rethrown when there is no context or the message contains "code:
   * N" or "code: O"; the action method then leaves licenseChecked false. Any other failure shows
   * the evaluation dialog and lets the call go on. The context is dropped in every case, so only
   * the first check can show the dialog.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(998, Dcauthwebserver.class, runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2022", e.getMessage());
      if (context == null)
        throw e;
      // Example: a message containing "code: N" is rethrown even when a context is present, so no
      // dialog is shown and the action method fails.
      if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
        throw e;
      // After the dialog is shown, or dismissed in the blocking case, the method returns normally
      // and the action goes ahead.
      showLicenseDialog("ObnoRix 2022 (Dcauthwebserver component).\r\nThis application uses an evaluation version of the component. " +
              "You may test it for a period of 30 days as specified in the Licensing Agreement." +
              "  Further use requires a license. " +
              " For more information, please visit www.vendor.example.");
      licenseChecked = true;
    } finally {
      context = null;
    }
  }
  /**
   * Shows a modal dialog that cannot be cancelled, only closed with OK. On a thread without a
   * Looper it creates one and blocks in Looper.loop until OK quits it; on a Looper thread it
   * returns right after show().
   */
  private void showLicenseDialog(final String message) {
  	//If Looper is null, then we are not the UI thread, and need to prompt on it
  	boolean invokeUH = Looper.myLooper() == null;
  	// Looper.prepare throws if called on a thread that already has a Looper, which is why it runs
  	// only when myLooper() was null.
  	if(invokeUH){
  		Looper.prepare();
  	}
  	final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Created after any Looper.prepare, so it is bound to this thread's looper in both cases, and
    // the posted show runs on this thread.
    final Handler h = new Handler();
    final boolean uh = invokeUH;
    // The OK handler quits the loop only in the blocking case; when the thread already had its own
    // Looper, quitting here would stop that thread's loop.
    final DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(uh){
                	h.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
	            	// Runs on this thread, so myLooper() is the looper created by prepare above,
	            	// and quitting it lets loop() below return.
	            	Looper.myLooper().quit();
                }
            }
        };
    builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", dc);

    if(invokeUH){
      //Not on a looper thread: show the dialog through the Handler and run the loop until it is dismissed.
      h.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });

      // Blocks this thread until the OK handler quits the looper; only then do checkLicense and
      // the calling action method continue.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }else{
      // On a Looper thread show() returns at once, so the action method goes on while the dialog
      // is still on screen.
      builder.show();
    }

  }
	
	
	
	/**
	 * Passes one configuration line to the core's parser and returns its result string. Like every
	 * action method below, it first runs the license check once per instance; a RuntimeException
	 * from checkLicense is not caught here and reaches the caller.
	 */
	public String config( String configurationString ) throws ObnoRixException{
    try {    
		  if ( !licenseChecked ) {
      checkLicense();
      // After a check the current key, which may still be null, is pushed to the endpoint again.
      licenseChecked = true;
      // propagate the RTK downward
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }   
	
	
      // Core failures are rethrown to the caller as ObnoRixException.
      return core.parseLine(configurationString);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	
	/**
	 * Hands the action id and parameters to core.lookup and returns its string result unchanged.
	 */
	public String doAction( String actionID ,  String parameters ) throws ObnoRixException{
		try {
        if ( !licenseChecked ) {
      checkLicense();
      licenseChecked = true;
      // propagate the RTK downward
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }   
		
	
      return core.lookup(actionID, parameters);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	
	/**
	 * Forwards the connection id and force flag to core.updateHandle.
	 */
	public void dropClient( long connectionId ,  boolean force ) throws ObnoRixException{
		try {
        if ( !licenseChecked ) {
      checkLicense();
      licenseChecked = true;
      // propagate the RTK downward
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }   
	core.updateHandle(connectionId, force);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
		
		
	}
	
	
	/**
	 * Returns the string from core.getServerAddress as is; no parsing is done here.
	 */
	public String listClients() throws ObnoRixException{
		try {
        if ( !licenseChecked ) {
      checkLicense();
      licenseChecked = true;
      // propagate the RTK downward
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }   
	
	
      return core.getServerAddress();
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	
	/**
	 * Passes the connection id to core.setHandle.
	 */
	public void pinClient( long connectionId ) throws ObnoRixException{
		try {
        if ( !licenseChecked ) {
      checkLicense();
      licenseChecked = true;
      // propagate the RTK downward
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }   
	
	
	core.setHandle(connectionId);
  	
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	
	/**
	 * start() is the only path in this class to core.startServer, so a server cannot start before
	 * the license check has passed or shown the dialog.
	 */
	public void start() throws ObnoRixException{
		try {
        if ( !licenseChecked ) {
      checkLicense();
      licenseChecked = true;
      // propagate the RTK downward
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }   
	core.startServer();
  	
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	
	/**
	 * Also runs the license check if no earlier action did, so stop can fail with the same license
	 * error as start.
	 */
	public void stop() throws ObnoRixException{
		try {
        if ( !licenseChecked ) {
      checkLicense();
      licenseChecked = true;
      // propagate the RTK downward
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }   
	core.stopServer();
  	
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	
	
	/**
	 * Only calls release on the core; the listener, key and license state are left as they are.
	 */
	public void dispose() throws ObnoRixException {
    try {
      if (core != null) {
        core.release();
      }

    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Runs dispose when the object is collected, and calls super.finalize even if dispose throws.
   */
  protected void finalize() throws Throwable {
    try {
      this.dispose();
    } finally {
      super.finalize();
    }
  }

	
	/**
	 * Shows the pattern all fire methods share: nothing happens without a listener; otherwise a
	 * fresh event is filled and passed on, and a Throwable from the handler is wrapped with error
	 * code -1, sent to the same listener's error handler and then to core.reportError, rather than
	 * being thrown back to the core as is.
	 */
	public void fireSupercoreIntercept(int opID, java.lang.String id, Object obj) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;
    if (eventListener != null) {
      DcauthwebserverSupercoreInterceptEvent e = new DcauthwebserverSupercoreInterceptEvent(this);
      e.opId = opID;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable exception) {
        // Every wrapped handler failure uses code -1, and the message names the event, so the
        // error event shows which handler failed.
        ex = new XmlSecurityException(exception, -1,
            "An unhandled error occurred in the SupercoreIntercept event handler: " + exception.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  /**
   * accept is a one-element in/out array: the handler sees accept[0], and its choice is written
   * back after the call even when the handler threw, so a change made before the throw still
   * counts.
   */
  public void fireAccept(java.lang.String remoteAddress,
                         int remotePort,
                         boolean[] accept) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverAcceptEvent e = new DcauthwebserverAcceptEvent(this);
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      e.accept = accept[0];

      try{
        eventListener.accept(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Accept event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      // Written back only when a listener exists; with none, the core's default in accept[0]
      // stays.
      accept[0] = e.accept;
    }
  }
  /**
   * allow[0] carries the default in and the handler's verdict out; the username and password reach
   * the handler as plain strings on the event.
   */
  public void fireAuthAttempt(long connectionID,
                              java.lang.String httpMethod,
                              java.lang.String uri,
                              java.lang.String authMethod,
                              java.lang.String username,
                              java.lang.String password,
                              boolean[] allow) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverAuthAttemptEvent e = new DcauthwebserverAuthAttemptEvent(this);
      e.connectionID = connectionID;
      e.HTTPMethod = httpMethod;
      e.URI = uri;
      e.authMethod = authMethod;
      e.username = username;
      e.password = password;
      e.allow = allow[0];

      try{
        eventListener.authAttempt(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthAttempt event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      allow[0] = e.allow;
    }
  }
  /**
   * Notify-only: nothing is written back to the core.
   */
  public void fireConnect(long connectionID,
                          java.lang.String remoteAddress,
                          int remotePort) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverConnectEvent e = new DcauthwebserverConnectEvent(this);
      e.connectionID = connectionID;
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;

      try{
        eventListener.connect(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Connect event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  public void fireCustomParametersReceived(long connectionId,
                                           java.lang.String value) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverCustomParametersReceivedEvent e = new DcauthwebserverCustomParametersReceivedEvent(this);
      e.connectionId = connectionId;
      e.value = value;

      try{
        eventListener.customParametersReceived(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the CustomParametersReceived event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  public void fireDisconnect(long connectionID){
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverDisconnectEvent e = new DcauthwebserverDisconnectEvent(this);
      e.connectionID = connectionID;

      try{
        eventListener.disconnect(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Disconnect event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  /**
   * Unlike the others, a throw from the error handler goes only to core.reportError, so the
   * failing handler is not called again with its own failure.
   */
  public void fireError(long connectionID,
                        int errorCode,
                        java.lang.String description) {
    XmlSecurityException ex = null;

    if(eventListener != null){
      DcauthwebserverErrorEvent e = new DcauthwebserverErrorEvent(this);
      e.connectionID = connectionID;
      e.errorCode = errorCode;
      e.description = description;

      try{
        eventListener.error(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());

        core.reportError(ex);
      }
    }
  }
  /**
   * signedData[0] seeds the event and receives the handler's result; with no listener it is left
   * as the core passed it.
   */
  public void fireExternalSign(long connectionID,
                               java.lang.String operationId,
                               java.lang.String hashAlgorithm,
                               java.lang.String pars,
                               java.lang.String data,
                               String [] signedData) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverExternalSignEvent e = new DcauthwebserverExternalSignEvent(this);
      e.connectionID = connectionID;
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedData[0];

      try{
        eventListener.externalSign(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      signedData[0] = e.signedData;
    }
  }
  /**
   * keySecret[0] is filled from the handler's reply for the given key id; with no listener it
   * keeps the core's value.
   */
  public void fireKeySecretNeeded(long connectionId,
                                  java.lang.String keyId,
                                  String [] keySecret) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverKeySecretNeededEvent e = new DcauthwebserverKeySecretNeededEvent(this);
      e.connectionId = connectionId;
      e.keyId = keyId;
      e.keySecret = keySecret[0];

      try{
        eventListener.keySecretNeeded(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the KeySecretNeeded event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      keySecret[0] = e.keySecret;
    }
  }
  public void fireLog(long connectionId,
                      int logType,
                      java.lang.String details) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverLogEvent e = new DcauthwebserverLogEvent(this);
      e.connectionId = connectionId;
      e.logType = logType;
      e.details = details;

      try{
        eventListener.log(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Log event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  public void fireNotification(java.lang.String eventID,
                               java.lang.String eventParam) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverNotificationEvent e = new DcauthwebserverNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;

      try{
        eventListener.notification(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  public void fireParameterReceived(long connectionId,
                                    java.lang.String name,
                                    java.lang.String value) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverParameterReceivedEvent e = new DcauthwebserverParameterReceivedEvent(this);
      e.connectionId = connectionId;
      e.name = name;
      e.value = value;

      try{
        eventListener.parameterReceived(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ParameterReceived event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  /**
   * Two out values: password[0] and cancel[0] are both copied back after the handler returns or
   * throws.
   */
  public void firePasswordNeeded(java.lang.String neededFor,
                                 java.lang.String id,
                                 String [] password,
                                 boolean[] cancel) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverPasswordNeededEvent e = new DcauthwebserverPasswordNeededEvent(this);
      e.neededFor = neededFor;
      e.id = id;
      e.password = password[0];
      e.cancel = cancel[0];

      try{
        eventListener.passwordNeeded(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the PasswordNeeded event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      password[0] = e.password;
      cancel[0] = e.cancel;
    }
  }
  /**
   * value[0] and success[0] go in and come back; with no listener success keeps the core's
   * default.
   */
  public void fireReadOption(long connectionId,
                             java.lang.String name,
                             String [] value,
                             boolean[] success) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverReadOptionEvent e = new DcauthwebserverReadOptionEvent(this);
      e.connectionId = connectionId;
      e.name = name;
      e.value = value[0];
      e.success = success[0];

      try{
        eventListener.readOption(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ReadOption event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      value[0] = e.value;
      success[0] = e.success;
    }
  }
  /**
   * Five parallel one-element arrays each carry one certificate attribute in and the handler's
   * choice back out.
   */
  public void fireSelectCert(long connectionId,
                             String [] commonName, String [] keyID, String [] keyUsage, String [] fingerprint, String [] storeType) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverSelectCertEvent e = new DcauthwebserverSelectCertEvent(this);
      e.connectionId = connectionId;
      e.commonName = commonName[0];
      e.keyID = keyID[0];
      e.keyUsage = keyUsage[0];
      e.fingerprint = fingerprint[0];
      e.storeType = storeType[0];

      try{
        eventListener.selectCert(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SelectCert event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      commonName[0] = e.commonName;
      keyID[0] = e.keyID;
      keyUsage[0] = e.keyUsage;
      fingerprint[0] = e.fingerprint;
      storeType[0] = e.storeType;
    }
  }
  /**
   * The hash array is put on the event by reference, so the handler sees the core's array itself;
   * only allow[0] is copied back.
   */
  public void fireSignRequest(long connectionId,
                              int method,
                              java.lang.String hashAlgorithm,
                              byte[] hash,
                              java.lang.String keyID,
                              java.lang.String pars,
                              java.lang.String methodPars,
                              boolean[] allow) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverSignRequestEvent e = new DcauthwebserverSignRequestEvent(this);
      e.connectionId = connectionId;
      e.method = method;
      e.hashAlgorithm = hashAlgorithm;
      e.hash = hash;
      e.keyID = keyID;
      e.pars = pars;
      e.methodPars = methodPars;
      e.allow = allow[0];

      try{
        eventListener.signRequest(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignRequest event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      allow[0] = e.allow;
    }
  }
  /**
   * Notify-only: the hash and signature are handed to the handler, but nothing returns to the
   * core.
   */
  public void fireSignRequestCompleted(long connectionId,
                                       int method,
                                       java.lang.String hashAlgorithm,
                                       byte[] hash,
                                       java.lang.String keyID,
                                       java.lang.String pars,
                                       java.lang.String methodPars,
                                       byte[] signature) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverSignRequestCompletedEvent e = new DcauthwebserverSignRequestCompletedEvent(this);
      e.connectionId = connectionId;
      e.method = method;
      e.hashAlgorithm = hashAlgorithm;
      e.hash = hash;
      e.keyID = keyID;
      e.pars = pars;
      e.methodPars = methodPars;
      e.signature = signature;

      try{
        eventListener.signRequestCompleted(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignRequestCompleted event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  /**
   * timestampResponse[0] and suppressDefault[0] both go in and come back out; the core decides
   * what to do with them.
   */
  public void fireTimestampRequest(java.lang.String TSA,
                                   java.lang.String timestampRequest,
                                   String [] timestampResponse,
                                   boolean[] suppressDefault) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverTimestampRequestEvent e = new DcauthwebserverTimestampRequestEvent(this);
      e.TSA = TSA;
      e.timestampRequest = timestampRequest;
      e.timestampResponse = timestampResponse[0];
      e.suppressDefault = suppressDefault[0];

      try{
        eventListener.timestampRequest(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampRequest event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      timestampResponse[0] = e.timestampResponse;
      suppressDefault[0] = e.suppressDefault;
    }
  }
  /**
   * accept[0] carries the core's default in and the handler's choice back.
   */
  public void fireTLSCertValidate(long connectionID,
                                  boolean[] accept) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverTLSCertValidateEvent e = new DcauthwebserverTLSCertValidateEvent(this);
      e.connectionID = connectionID;
      e.accept = accept[0];

      try{
        eventListener.TLSCertValidate(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      accept[0] = e.accept;
    }
  }
  public void fireTLSEstablished(long connectionID){
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverTLSEstablishedEvent e = new DcauthwebserverTLSEstablishedEvent(this);
      e.connectionID = connectionID;

      try{
        eventListener.TLSEstablished(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  /**
   * abort[0] is copied back, so setting it on the event is how the handler answers the handshake
   * callback.
   */
  public void fireTLSHandshake(long connectionID,
                               java.lang.String serverName,
                               boolean[] abort) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverTLSHandshakeEvent e = new DcauthwebserverTLSHandshakeEvent(this);
      e.connectionID = connectionID;
      e.serverName = serverName;
      e.abort = abort[0];

      try{
        eventListener.TLSHandshake(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      abort[0] = e.abort;
    }
  }
  /**
   * PSK[0] and ciphersuite[0] are both in/out values; the identity is input only.
   */
  public void fireTLSPSK(long connectionID,
                         java.lang.String identity,
                         String [] PSK, String [] ciphersuite) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverTLSPSKEvent e = new DcauthwebserverTLSPSKEvent(this);
      e.connectionID = connectionID;
      e.identity = identity;
      e.PSK = PSK[0];
      e.ciphersuite = ciphersuite[0];

      try{
        eventListener.TLSPSK(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }

      PSK[0] = e.PSK;
      ciphersuite[0] = e.ciphersuite;
    }
  }
  public void fireTLSShutdown(long connectionID){
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverTLSShutdownEvent e = new DcauthwebserverTLSShutdownEvent(this);
      e.connectionID = connectionID;

      try{
        eventListener.TLSShutdown(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  public void fireWriteOption(long connectionId,
                              java.lang.String name,
                              java.lang.String value) {
    XmlSecurityException ex = null;
    DcauthwebserverErrorEvent event;

    if(eventListener != null){
      DcauthwebserverWriteOptionEvent e = new DcauthwebserverWriteOptionEvent(this);
      e.connectionId = connectionId;
      e.name = name;
      e.value = value;

      try{
        eventListener.writeOption(e);
      }catch(Throwable t){
        ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the WriteOption event handler: " + t.getMessage());
        event = new DcauthwebserverErrorEvent(this);
        event.errorCode = ex.getErrorCode();
        event.description = ex.getMessage();
        eventListener.error(event);

        core.reportError(ex);
      }
    }
  }
  /**
   * Keeps a single listener: a new one replaces the old, and TooManyListenersException is declared
   * but never thrown here.
   */
  public synchronized void addDcauthwebserverEventListener(DcauthwebserverEventListener eventListener)
      throws TooManyListenersException {
    this.eventListener = eventListener;
  }

  /**
   * Clears the slot whatever listener is passed, even one that was never added.
   */
  public synchronized void removeDcauthwebserverEventListener(DcauthwebserverEventListener eventListener) {
    this.eventListener = null;
  }

    /**
     * Accepts and ignores the value, keeping About read-only.
     */
    public void setAbout(String about) { }

}
