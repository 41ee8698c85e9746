/*
 * Exposes a WebDAV server engine, held in a WebDavServerBridge, as an Android component. Property
 * getters and setters forward straight to the bridge, while each operational method first passes a
 * one-time license gate and then forwards. The bridge gets this object as its InterceptEvents and
 * WebDavEvents target and calls the fire methods. Each fire method copies the bridge's arguments
 * into a fresh event, hands it to the single registered listener and writes listener changes back
 * through one-element arrays. Listener exceptions become an error event plus a bridge reportError
 * call instead of escaping into the bridge. The license state (runtimeLicense, evaluationShown,
 * context) is shared by the constructor, the license methods and every gated call.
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
import app.signing.ConnectionOptions;
import app.signing.ClaimInfo;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.SessionInfo;
import app.signing.SslSettings;
import app.signing.UserList;
import app.signing.WebDavEvents;
import app.signing.WebDavServerBridge;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Serializable, but the listener field is transient, so a deserialized instance has no listener
 * until one is added again.
 */
public class Webdavserver implements InterceptEvents, WebDavEvents, Serializable
{
  /**
   * Public int codes. Within this class only ccatNoAuth is referenced, as the client-auth mode the
   * constructor applies; the remaining ccat, eo and es codes are not referenced anywhere in this
   * class.
   */
  public static final int ccatNoAuth = 0;
public static final int ccatRequestCert = 1;
public static final int ccatRequireCert = 2;
public static final int eoLocal = 0;
public static final int eoRemote = 1;
public static final int esFatal = 2;
public static final int esInfo = 0;
public static final int esWarning = 1;

  private transient String lastMessage = null;
  /**
   * Engine behind the component, created once in the constructor with this object as its callback
   * target. Every getter, setter and operational method dereferences it directly; only dispose
   * checks it for null first.
   */
  private WebDavServerBridge core = null;
  /**
   * Fresh monitor object handed to the bridge at construction. This class never synchronizes on it
   * itself.
   */
  private Object lock = null;

  /**
   * A single listener slot, not a list. Every fire method checks it first. When it is null, the
   * method returns without touching the bridge's out arrays, so the bridge keeps whatever values
   * it put in them.
   */
  private transient WebdavserverEventListener eventListener = null;
/**
 * Gate for the license check in operational methods. It stays false until checkLicense returns
 * normally once, after which no further check runs for this instance. checkLicense also sets it
 * when the evaluation dialog is shown.
 */
private boolean evaluationShown = false; 
/**
 * Runtime key from the constructor, setRuntimeLicense or the machine-key lookup in
 * getRuntimeLicense; null means none is known. It is pushed to NeoOuterLayerEndpoint.setRtk at
 * construction, on set, after a lookup and after the first license check.
 */
private String runtimeLicense;
/**
 * Android context used only to build the evaluation dialog. checkLicense clears it in its finally
 * block, so it is held only until the first license check has run.
 */
private Context context;
/**
 * The about text comes from AboutPropertyEditor. The setter discards its argument, so the property
 * is effectively read-only.
 */
public String getAbout(){return AboutPropertyEditor.getAboutText();}public void setAbout(String value){}
  /**
   * No context and no runtime key. Without a context the evaluation dialog can never be shown, so
   * a failed license check is rethrown to the caller instead.
   */
  public Webdavserver() {
    this(null,null);
  }

  /**
   * Context only. The runtime key stays null until it is set, or looked up through
   * getRuntimeLicense.
   */
  public Webdavserver(Context _context) {
    this(_context,null);
  }

  /**
   * Runtime key only. With no context, a failed license check rethrows rather than showing a
   * dialog.
   */
  public Webdavserver(String _runtimeLicense) {
    this(null,_runtimeLicense);
  }

  /**
   * Full constructor that the other three delegate to. The endpoint is connected and given the
   * key, possibly null, before the native library load is attempted and before the bridge exists.
   * Any exception from the library load is swallowed, so construction continues either way.
   */
  public Webdavserver(Context _context, String _runtimeLicense) {
    runtimeLicense = _runtimeLicense;
    context = _context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try { JNIExtractor.loadLib(); } catch (Exception e) { }

    try {
      this.lock = new Object();
      // Passing this makes the fire methods below the bridge's callbacks. The listener slot is
      // still empty at this point, so callbacks arriving now change nothing.
      this.core = new WebDavServerBridge(this, this.lock);
      // Defaults are applied while this flag is true. The flag is cleared after the try block,
      // outside it, so it is reset even if a default setter throws.
      this.core.initializing = true;
      // Only when the bridge reports itself disabled is the flag replaced, by whether the
      // constructing thread has a Looper. Built on the Android main thread, which has one, it
      // becomes true; built on a plain worker thread, it becomes false.
      if (WebDavServerBridge.isDisabled()) { WebDavServerBridge.setDisabled(null != Looper.myLooper()); }
			
// Default settings: no basic or digest authentication, digest expiry 20, realm and website name
// "ObnoRix", client auth mode 0 (ccatNoAuth), plain port 80, port range 0 to 0, flush
// interval 600 seconds, empty document and metadata roots.
this.core.setBasicAuth(false);
this.core.setDigestAuth(false);
this.core.setDigestExpiry(20);
this.core.setAuthRealm("ObnoRix");
this.core.setClientAuthMode(ccatNoAuth);
this.core.setDocumentRoot("");
// FIPS mode off and an empty host also belong to the defaults. The getters report these values
// until a caller changes them.
this.core.setFIPSMode(false);
this.core.setHost("");
this.core.setFlushIntervalSeconds(600);
this.core.setMetadataRoot("");
this.core.setPort(80);
this.core.setPortRangeFrom(0);
this.core.setPortRangeTo(0);
this.core.setCommonName("ObnoRix");
    } catch (XmlSecurityException e) {
    }
    // Runs whether or not a default setter threw, because an XmlSecurityException there is
    // swallowed by the empty catch. The instance is then returned with only the defaults applied
    // before the failure.
    this.core.initializing = false;
  }

  
/**
 * Reports the bridge's own running state. There is no license gate, so this can be polled before
 * start.
 */
public boolean isActive() {
  
    return this.core.isActive();
  }
/**
 * Getters and setters from here down are pass-throughs with no license gate, so configuration can
 * be read or changed before the first operational call. This one reads the flag that the
 * constructor sets to false.
 */
public boolean isAuthBasic() {
  
    return this.core.isBasicAuth();
  }
/**
 * Setters in this class rethrow the bridge's XmlSecurityException as ObnoRixException, so
 * callers only ever handle one checked type.
 */
public void setAuthBasic(boolean v) throws ObnoRixException {
  
    try {
this.core.setBasicAuth(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Digest authentication flag as held by the bridge, false after construction.
 */
public boolean isAuthDigest() {
  
    return this.core.isDigestAuth();
  }
public void setAuthDigest(boolean v) throws ObnoRixException {
  
    try {
this.core.setDigestAuth(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Digest expiry as held by the bridge, 20 after construction. Its unit is defined by the bridge.
 */
public int getAuthDigestExpire() {
  
    return this.core.getDigestExpiry();
  }
public void setAuthDigestExpire(int v) throws ObnoRixException {
  
    try {
this.core.setDigestExpiry(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Realm string, which the constructor sets to the same fixed text as the website name.
 */
public String getAuthRealm() {
  
    return this.core.getAuthRealm();
  }
public void setAuthRealm(String v) throws ObnoRixException {
  
    try {
this.core.setAuthRealm(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Read from the bridge's bound-port value, which is kept separate from the configured port
 * returned by getPort.
 */
public int getBoundPort() {
  
    return this.core.getBoundPort();
  }
/**
 * Client authentication mode as a plain int. The constructor sets ccatNoAuth (0), and
 * setClientAuth forwards any int without a range check here.
 */
public int getClientAuth() {
  
    return this.core.getClientAuthMode();
  }
public void setClientAuth(int v) throws ObnoRixException {
  
    try {
this.core.setClientAuthMode(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Builds a new WebDAVListEntry around the bridge's ClaimInfo on every call. Two calls therefore
 * return distinct wrappers over the same bridge object, and a null ClaimInfo gives null.
 */
public WebDAVListEntry getClientFileEntry() {
  
    ClaimInfo v;
v = this.core.getConfig();
if(v != null){
  return new WebDAVListEntry(v);
}
else{
  return null;
}
  }
/**
 * Unwraps the argument with getEntry before handing it on. Passing null hands null to the bridge's
 * setConfig.
 */
public void setClientFileEntry(WebDAVListEntry v) throws ObnoRixException {
  
    try {
this.core.setConfig((v != null ? v.getEntry() : null));
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Document root, the empty string after construction.
 */
public String getDocumentRoot() {
  
    return this.core.getDocumentRoot();
  }
public void setDocumentRoot(String v) throws ObnoRixException {
  
    try {
this.core.setDocumentRoot(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Error origin and severity are stored in the bridge as plain ints and are read and written
 * without range checks here.
 */
public int getErrorOrigin() {
  
    return this.core.getErrorOrigin();
  }
public void setErrorOrigin(int v) throws ObnoRixException {
  
    try {
this.core.setErrorOrigin(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
public int getErrorSeverity() {
  
    return this.core.getErrorSeverity();
  }
public void setErrorSeverity(int v) throws ObnoRixException {
  
    try {
this.core.setErrorSeverity(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Read-only, since there is no setter. Each call builds a new ExternalCrypto from the bridge's
 * FileEntry, or returns null when the bridge has none.
 */
public ExternalCrypto getExternalCrypto() {
  
    FileEntry v;
v = this.core.getCryptoSettings();
if(v != null){
  return new ExternalCrypto(v);
}
else{
  return null;
}
  }
/**
 * FIPS mode flag, false after construction.
 */
public boolean isFIPSMode() {
  
    return this.core.isFIPSMode();
  }
public void setFIPSMode(boolean v) throws ObnoRixException {
  
    try {
this.core.setFIPSMode(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Host, the empty string after construction.
 */
public String getHost() {
  
    return this.core.getHost();
  }
public void setHost(String v) throws ObnoRixException {
  
    try {
this.core.setHost(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * The public name differs from the bridge's: this reads the bridge's flush interval in seconds,
 * 600 after construction.
 */
public int getMetadataFlushTimeout() {
  
    return this.core.getFlushIntervalSeconds();
  }
/**
 * Writes the bridge's flush interval in seconds. For example, passing 300 halves the constructor's
 * default of 600.
 */
public void setMetadataFlushTimeout(int v) throws ObnoRixException {
  
    try {
this.core.setFlushIntervalSeconds(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Metadata root, the empty string after construction.
 */
public String getMetadataRoot() {
  
    return this.core.getMetadataRoot();
  }
public void setMetadataRoot(String v) throws ObnoRixException {
  
    try {
this.core.setMetadataRoot(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Wraps the bridge's pinned-client SessionInfo in a new TLSClientEntry, or returns null when the
 * bridge has none. pinClient is the method that calls the bridge's registerClient.
 */
public TLSClientEntry getPinnedClient() {
  
    SessionInfo v;
v = this.core.getPinnedClient();
if(v != null){
  return new TLSClientEntry(v);
}
else{
  return null;
}
  }
/**
 * Always returns a new list, never null, built over the bridge's client certificates with the flag
 * set to true. getServerCertificates builds the same type with false.
 */
public CertificateList getPinnedClientChain() {
  
    return new CertificateList(this.core.getClientCertificates(), true);
  }
/**
 * Configured listening port, 80 after construction.
 */
public int getPort() {
  
    return this.core.getPort();
  }
public void setPort(int v) throws ObnoRixException {
  
    try {
this.core.setPort(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Port range bounds, both 0 after construction.
 */
public int getPortRangeFrom() {
  
    return this.core.getPortRangeFrom();
  }
public void setPortRangeFrom(int v) throws ObnoRixException {
  
    try {
this.core.setPortRangeFrom(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
public int getPortRangeTo() {
  
    return this.core.getPortRangeTo();
  }
public void setPortRangeTo(int v) throws ObnoRixException {
  
    try {
this.core.setPortRangeTo(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Builds a new CertificateList over the bridge's active certificates on every call; the result is
 * never null.
 */
public CertificateList getServerCertificates() {
  
    return new CertificateList(this.core.getActiveCertificates(), false);
  }
/**
 * Declares no checked exception. The list's backing object is cast to CertificateWrapperList, so a
 * list backed by any other type throws ClassCastException, while null is passed to the bridge as
 * null.
 */
public void setServerCertificates(CertificateList v) {
  
    this.core.setActiveCertificates((v != null ? (CertificateWrapperList) v.getList() : null));
  }
/**
 * Builds a new SocketSettings wrapper around the bridge's network settings on each call, or
 * returns null when the bridge has none.
 */
public SocketSettings getSocketSettings() {
  
    ConnectionOptions v;
v = this.core.getNetworkSettings();
if(v != null){
  return new SocketSettings(v);
}
else{
  return null;
}
  }
/**
 * Builds a new TLSSettings wrapper on each call, or returns null when the bridge has no SSL
 * settings object.
 */
public TLSSettings getTLSSettings() {
  
    SslSettings v;
v = this.core.getSettings();
if(v != null){
  return new TLSSettings(v);
}
else{
  return null;
}
  }
/**
 * Builds a new UserAccountList over the bridge's user list on each call; the result is never null.
 */
public UserAccountList getUsers() {
  
    return new UserAccountList(this.core.getUserList(), false);
  }
/**
 * Casts the backing object to UserList. As with setServerCertificates, another backing type throws
 * ClassCastException and null is passed through.
 */
public void setUsers(UserAccountList v) {
  
    this.core.setUserList((v != null ? (UserList) v.getBacking() : null));
  }
/**
 * The website name maps to the bridge's common name, which the constructor sets to the same fixed
 * text as the realm.
 */
public String getWebsiteName() {
  
    return this.core.getCommonName();
  }
public void setWebsiteName(String v) throws ObnoRixException {
  
    try {
this.core.setCommonName(v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * A stored non-empty key is returned at once. Otherwise the machine key is looked up through
 * LicenseChecker, ignoring any exception from that lookup, and a non-null result is stored and
 * pushed to the endpoint. For example, with runtimeLicense equal to "" the lookup runs again; if
 * it throws, the caller still gets "", and with null it gets "" rather than null.
 */
public String getRuntimeLicense() {
	if(runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
	try{		runtimeLicense = LicenseChecker.checkMachineKey(699,Webdavserver.class, new int[1]);
	} catch(Exception e){
	}
	if (runtimeLicense != null)
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	return (runtimeLicense == null) ? "" : runtimeLicense;
}
/**
 * Null or empty input is ignored. The dash is a reset marker: "-" first passes the non-empty
 * branch and is stored and pushed, then the second branch sets the field to null and pushes the
 * empty string, so the net effect is no key.
 */
public void setRuntimeLicense(String rtk) {
	if(rtk != null && rtk.length() > 0){		runtimeLicense = rtk;
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	}
	if ("-".equals(rtk)) {		runtimeLicense = null;
		NeoOuterLayerEndpoint.setRtk("");
	}}
/**
 * Runs LicenseChecker.checkRuntimeKey with the current key. A RuntimeException is logged, then
 * either handled by showing the evaluation dialog or rethrown. The dialog needs a context and a
 * message containing neither "code: N" nor "code: O". The finally block drops the context in every
 * case, so the dialog can appear at most once per instance.
 */
private void checkLicense(){
	try{		LicenseChecker.checkRuntimeKey(699,Webdavserver.class,runtimeLicense);
	}
	catch(RuntimeException e){
		Log.e("ObnoRix 2022",e.getMessage());
		// A rethrown exception passes unchanged through the caller's XmlSecurityException catch
		// and leaves evaluationShown false. The next operational call repeats the check, now
		// without a context, so a second failure is rethrown again.
		if(context != null && !(e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))){
			showEvaluationDialog("ObnoRix 2022 (Webdavserver component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
			// Setting the flag here as well as in the caller makes the dialog path count as a
			// completed check.
			evaluationShown = true;
		} else throw e;
	}
	finally{
		context = null;
	}
}

/**
 * Shows a non-cancelable message dialog built from the stored context. On a thread that already
 * has a Looper it shows the dialog and returns at once. On a thread without one it prepares a
 * Looper, posts the show call to it and blocks in Looper.loop until the OK button quits that loop.
 */
private void showEvaluationDialog (final String message) {
	// Without a looper on this thread, run one until the dialog is dismissed.
	final boolean[] startedLoop=new boolean[1];
	// A one-element array rather than a local boolean, so the anonymous click listener, which can
	// only capture effectively final variables, can read the value.
	startedLoop[0]=(null==Looper.myLooper());
	if (startedLoop[0]) {
		Looper.prepare();
	}

	final AlertDialog.Builder builder=new AlertDialog.Builder(context);
	// Created after Looper.prepare, so the Handler attaches to this thread's Looper. Constructing
	// it earlier on a thread without a Looper would throw.
	final Handler handler=new Handler();
	final DialogInterface.OnClickListener buttonListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss(); 
			// Quits only a Looper this method started. Quitting a caller's existing Looper would
			// stop that thread's message processing.
			if (startedLoop[0]) { Looper.myLooper().quit(); }
		}
	};
	// Not cancelable, so back or outside taps cannot dismiss the dialog. OK is the only way out
	// and the only path that ends the temporary loop.
	builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK",buttonListener);
	if (startedLoop[0]) {
		// Posting defers show until the loop below is running on this thread, so the dialog is
		// shown from inside the Looper that the OK button quits.
		handler.post(new Runnable() { @Override public void run() { final AlertDialog dialog=builder.show(); } });
		// Blocks the calling thread, and with it the operational call that triggered the check,
		// until OK is pressed.
		Looper.loop();
		Log.d("SSL","Out of looper!");
	} else {
		// The thread already has a Looper, so the dialog is shown without blocking and the caller
		// continues at once.
		builder.show();
	}
}
/**
 * Every operational method from here on runs the same gate first. While evaluationShown is false
 * it calls checkLicense, marks the check done and pushes the current key to the endpoint. It then
 * forwards to the bridge and wraps any XmlSecurityException. This one passes the configuration
 * string to the bridge's parseLine and returns its result text.
 */
public String config(String configurationString) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				// Pushed again after the check even if a setter already pushed it. A null key is
				// passed here as null, unlike the empty string that setRuntimeLicense uses for a
				// reset.
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.parseLine(configurationString);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Generic action entry point. The action id and its parameters go to the bridge's lookup, and its
 * string result is returned unchanged.
 */
public String doAction(String actionID, String actionParams) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.lookup(actionID, actionParams);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Asks the bridge to disconnect the given connection, passing force through unchanged.
 */
public void dropClient(long connectionID, boolean force) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.disconnect(connectionID, force);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Returns the bytes the bridge's readBuffer yields for the connection. setClientBuffer writes
 * through the bridge's writeBuffer.
 */
public byte[] getClientBuffer(long connectionID) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.readBuffer(connectionID);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Reads the named field for a connection as bytes through the bridge's readData.
 */
public byte[] getRequestBytes(long connectionID, String fieldName) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.readData(connectionID, fieldName);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Looks up one request header by name for the connection through the bridge's readRequestHeader.
 */
public String getRequestHeader(long connectionID, String headerName) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.readRequestHeader(connectionID, headerName);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Passes the caller's output stream to the bridge's onResponseData together with the connection
 * and field name. The stream is supplied by the caller, and this method itself neither opens nor
 * closes it.
 */
public void getRequestStream(long connectionID, String fieldName, java.io.OutputStream stream) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.onResponseData(connectionID, fieldName, stream);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Returns the text the bridge's getResponseText yields for the connection and field name.
 */
public String getRequestString(long connectionID, String fieldName) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.getResponseText(connectionID, fieldName);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Returns whatever the bridge's getRequestPath yields for the connection.
 */
public String getRequestUsername(long connectionID) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.getRequestPath(connectionID);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Header lookup by name for the connection through the bridge's fetchResponseHeader.
 */
public String getResponseHeader(long connectionID, String headerName) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.fetchResponseHeader(connectionID, headerName);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Returns the bridge's client list as a single string whose format is set by the bridge.
 */
public String listClients() throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.getClientList();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Calls the bridge's registerClient for the connection. getPinnedClient and getPinnedClientChain
 * read the bridge's pinned-client state.
 */
public void pinClient(long connectionID) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.registerClient(connectionID);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Hands a complete raw request for the connection to processRaw and returns the bytes the bridge
 * produces.
 */
public byte[] processGenericRequest(long connectionID, byte[] request) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.processRaw(connectionID, request);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Passes the connection, virtual path, input stream and output stream to the bridge's
 * processRequest. This method does not close either stream.
 */
public void processGenericRequestStream(long connectionID, String virtualPath, java.io.InputStream stream, java.io.OutputStream output) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.processRequest(connectionID, virtualPath, stream, output);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Writes bytes for the connection through the bridge's writeBuffer, the counterpart of
 * getClientBuffer.
 */
public void setClientBuffer(long connectionID, byte[] v) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.writeBuffer(connectionID, v);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Overload taking only a connection id. Unlike the WebDAVListEntry setter, it runs the license
 * gate and calls the bridge's openSession instead of setConfig.
 */
public void setClientFileEntry(long connectionID) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.openSession(connectionID);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * The response setters below take a connection id plus content and, where present, a content type
 * and status keyword, and each maps to a different bridge call. This one sends a byte array
 * through onBinaryEvent.
 */
public void setResponseBytes(long connectionID, byte[] v, String contentType, String statusKeyword) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.onBinaryEvent(connectionID, v, contentType, statusKeyword);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Passes a file path, content type and status keyword for the connection to onResultEvent.
 */
public void setResponseFile(long connectionID, String filePath, String contentType, String statusKeyword) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.onResultEvent(connectionID, filePath, contentType, statusKeyword);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Returns the boolean that the bridge's checkAccess gives for the header name and value on this
 * connection.
 */
public boolean setResponseHeader(long connectionID, String headerName, String value) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
return this.core.checkAccess(connectionID, headerName, value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Passes the numeric status code for the connection to onStatusEvent without checking its range.
 */
public void setResponseStatus(long connectionID, int statusCode) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.onStatusEvent(connectionID, statusCode);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * closeStream is forwarded unchanged to onStreamData. This method does not close the stream
 * itself.
 */
public void setResponseStream(long connectionID, java.io.InputStream stream, boolean closeStream, String contentType, String statusKeyword) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.onStreamData(connectionID, stream, closeStream, contentType, statusKeyword);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Sends a string body, content type and status keyword for the connection through onRequestEvent.
 */
public void setResponseString(long connectionID, String v, String contentType, String statusKeyword) throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.onRequestEvent(connectionID, v, contentType, statusKeyword);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * start and stop both pass the license gate. The first call of either can therefore block on the
 * evaluation dialog, or throw the license exception, before the bridge is touched.
 */
public void start() throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.start();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
public void stop() throws ObnoRixException {
  
    try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
this.core.stop();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
/**
 * Not gated by the license check, so an unlicensed instance can still be released. The null check
 * lets dispose run on an instance whose bridge field is empty.
 */
public void dispose() throws ObnoRixException {
  
    try {
      if (this.core != null) { this.core.doRelease(); }
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Calls dispose when the garbage collector finalizes the object, even if the owner already
   * called it. super.finalize runs in the finally block even if dispose throws, and that exception
   * then leaves finalize.
   */
  protected void finalize() throws Throwable {
    
    try {
dispose();
    }
    finally {
      super.finalize();
    }
  }

  /**
   * Template for all fire methods. When a listener is registered, the bridge's arguments go into a
   * new event with this component as source, and the listener runs. A Throwable from the handler
   * becomes an XmlSecurityException with code -1 and a message naming the event, sent both to the
   * listener's error handler and to the bridge's reportError. If the error handler throws in turn,
   * that exception leaves this method.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (this.eventListener != null) {
      WebdavserverSupercoreInterceptEvent event = new WebdavserverSupercoreInterceptEvent(this);
      event.opId = opId;
      event.id = id;
      event.obj = obj;
      try {
        this.eventListener.supercoreIntercept(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
    }
  }

  /**
   * Out-parameter pattern used from here on. The bridge passes one-element arrays, the event
   * starts from element 0, and after the handler returns or fails the event's value is written
   * back. For example, accept[0] true with a handler that sets event.accept to false leaves false
   * in the array for the bridge.
   */
  @Override
  public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
    if (this.eventListener != null) {
      WebdavserverAcceptEvent event = new WebdavserverAcceptEvent(this);
      event.remoteAddress = remoteAddress;
      event.remotePort = remotePort;
      event.accept = accept[0];
      try {
        this.eventListener.accept(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Accept event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      // Also runs after a handler failure, so any value the handler set before throwing still
      // reaches the bridge.
      accept[0] = event.accept;
    }
  }

  /**
   * After-events carry an operationStatus in and out. The bridge's current status is preloaded,
   * and the listener's value, changed or not, is written back into the same array.
   */
  @Override
  public void fireAfterBrowse(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterBrowseEvent event = new WebdavserverAfterBrowseEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterBrowse(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterBrowse event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Copy source and destination URIs are exposed as oldPath and newPath; the status goes in and
   * out.
   */
  @Override
  public void fireAfterCopyObject(long connectionID, String URISource, String URIDest, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterCopyObjectEvent event = new WebdavserverAfterCopyObjectEvent(this);
      event.connectionID = connectionID;
      event.oldPath = URISource;
      event.newPath = URIDest;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterCopyObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterCopyObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Same shape as fireAfterBrowse, for calendar creation: path in, status in and out.
   */
  @Override
  public void fireAfterCreateCalendar(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterCreateCalendarEvent event = new WebdavserverAfterCreateCalendarEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterCreateCalendar(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterCreateCalendar event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Same shape, for collection creation: path in, status in and out.
   */
  @Override
  public void fireAfterCreateCollection(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterCreateCollectionEvent event = new WebdavserverAfterCreateCollectionEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterCreateCollection(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterCreateCollection event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Custom-request variant that also carries the HTTP method name alongside the path and status.
   */
  @Override
  public void fireAfterCustomRequest(long connectionID, String requestMethod, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterCustomRequestEvent event = new WebdavserverAfterCustomRequestEvent(this);
      event.connectionID = connectionID;
      event.requestMethod = requestMethod;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterCustomRequest(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterCustomRequest event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Lock completion. The status written back is whatever the listener leaves in the event.
   */
  @Override
  public void fireAfterLockObject(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterLockObjectEvent event = new WebdavserverAfterLockObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterLockObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterLockObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Lock refresh completion: path in, status in and out.
   */
  @Override
  public void fireAfterRefreshLock(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterRefreshLockEvent event = new WebdavserverAfterRefreshLockEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterRefreshLock(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterRefreshLock event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Removal completion: path in, status in and out.
   */
  @Override
  public void fireAfterRemoveObject(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterRemoveObjectEvent event = new WebdavserverAfterRemoveObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterRemoveObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterRemoveObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Rename completion, with source and destination exposed as oldPath and newPath.
   */
  @Override
  public void fireAfterRenameObject(long connectionID, String URISource, String URIDest, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterRenameObjectEvent event = new WebdavserverAfterRenameObjectEvent(this);
      event.connectionID = connectionID;
      event.oldPath = URISource;
      event.newPath = URIDest;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterRenameObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterRenameObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Attribute update completion: path in, status in and out.
   */
  @Override
  public void fireAfterSetAttributes(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterSetAttributesEvent event = new WebdavserverAfterSetAttributesEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterSetAttributes(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterSetAttributes event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Unlock completion: path in, status in and out.
   */
  @Override
  public void fireAfterUnlockObject(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverAfterUnlockObjectEvent event = new WebdavserverAfterUnlockObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.afterUnlockObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AfterUnlockObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Authentication check. The event carries the method, the URI, the auth type as authMethod, and
   * the username and password as received. If the listener leaves allow alone, the bridge reads
   * back the value it preloaded in allow[0].
   */
  @Override
  public void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authType, String username, String password, boolean[] allow) {
    if (this.eventListener != null) {
      WebdavserverAuthAttemptEvent event = new WebdavserverAuthAttemptEvent(this);
      event.connectionID = connectionID;
      event.HTTPMethod = HTTPMethod;
      event.URI = URI;
      event.authMethod = authType;
      event.username = username;
      event.password = password;
      event.allow = allow[0];
      try {
        this.eventListener.authAttempt(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the AuthAttempt event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      allow[0] = event.allow;
    }
  }

  /**
   * Before-events carry an int action instead of a status. It is preloaded from action[0], and the
   * listener's value is written back into action[0] for the bridge to read.
   */
  @Override
  public void fireBeforeBrowse(long connectionID, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeBrowseEvent event = new WebdavserverBeforeBrowseEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeBrowse(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeBrowse event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Copy precheck: source and destination as oldPath and newPath, action in and out.
   */
  @Override
  public void fireBeforeCopyObject(long connectionID, String URISource, String URIDest, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeCopyObjectEvent event = new WebdavserverBeforeCopyObjectEvent(this);
      event.connectionID = connectionID;
      event.oldPath = URISource;
      event.newPath = URIDest;
      event.action = action[0];
      try {
        this.eventListener.beforeCopyObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeCopyObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Calendar creation precheck: path in, action in and out.
   */
  @Override
  public void fireBeforeCreateCalendar(long connectionID, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeCreateCalendarEvent event = new WebdavserverBeforeCreateCalendarEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeCreateCalendar(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeCreateCalendar event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Collection creation precheck: path in, action in and out.
   */
  @Override
  public void fireBeforeCreateCollection(long connectionID, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeCreateCollectionEvent event = new WebdavserverBeforeCreateCollectionEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeCreateCollection(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeCreateCollection event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Custom-request precheck that also carries the HTTP method name.
   */
  @Override
  public void fireBeforeCustomRequest(long connectionID, String requestMethod, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeCustomRequestEvent event = new WebdavserverBeforeCustomRequestEvent(this);
      event.connectionID = connectionID;
      event.requestMethod = requestMethod;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeCustomRequest(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeCustomRequest event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Download precheck: path in, action in and out.
   */
  @Override
  public void fireBeforeDownloadObject(long connectionID, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeDownloadObjectEvent event = new WebdavserverBeforeDownloadObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeDownloadObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeDownloadObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Lock precheck: path in, action in and out.
   */
  @Override
  public void fireBeforeLockObject(long connectionID, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeLockObjectEvent event = new WebdavserverBeforeLockObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeLockObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeLockObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Lock refresh precheck: path in, action in and out.
   */
  @Override
  public void fireBeforeRefreshLock(long connectionID, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeRefreshLockEvent event = new WebdavserverBeforeRefreshLockEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeRefreshLock(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeRefreshLock event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Removal precheck: path in, action in and out.
   */
  @Override
  public void fireBeforeRemoveObject(long connectionID, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeRemoveObjectEvent event = new WebdavserverBeforeRemoveObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeRemoveObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeRemoveObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Rename precheck with source and destination as oldPath and newPath.
   */
  @Override
  public void fireBeforeRenameObject(long connectionID, String URISource, String URIDest, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeRenameObjectEvent event = new WebdavserverBeforeRenameObjectEvent(this);
      event.connectionID = connectionID;
      event.oldPath = URISource;
      event.newPath = URIDest;
      event.action = action[0];
      try {
        this.eventListener.beforeRenameObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeRenameObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Request gate using a boolean accept in and out, with the HTTP method and the full URL rather
   * than a path.
   */
  @Override
  public void fireBeforeRequest(long connectionID, String HTTPMethod, String URL, boolean[] accept) {
    if (this.eventListener != null) {
      WebdavserverBeforeRequestEvent event = new WebdavserverBeforeRequestEvent(this);
      event.connectionID = connectionID;
      event.HTTPMethod = HTTPMethod;
      event.URL = URL;
      event.accept = accept[0];
      try {
        this.eventListener.beforeRequest(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeRequest event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      accept[0] = event.accept;
    }
  }

  /**
   * Attribute update precheck: path in, action in and out.
   */
  @Override
  public void fireBeforeSetAttributes(long connectionID, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeSetAttributesEvent event = new WebdavserverBeforeSetAttributesEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeSetAttributes(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeSetAttributes event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Unlock precheck: path in, action in and out.
   */
  @Override
  public void fireBeforeUnlockObject(long connectionID, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeUnlockObjectEvent event = new WebdavserverBeforeUnlockObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeUnlockObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeUnlockObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Upload precheck: path in, action in and out.
   */
  @Override
  public void fireBeforeUploadObject(long connectionID, String URI, int[] action) {
    if (this.eventListener != null) {
      WebdavserverBeforeUploadObjectEvent event = new WebdavserverBeforeUploadObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.action = action[0];
      try {
        this.eventListener.beforeUploadObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the BeforeUploadObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      action[0] = event.action;
    }
  }

  /**
   * Clears an attribute identified by namespace NS and name on the path; the status goes in and
   * out.
   */
  @Override
  public void fireClearAttribute(long connectionID, String URI, String NS, String name, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverClearAttributeEvent event = new WebdavserverClearAttributeEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.NS = NS;
      event.name = name;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.clearAttribute(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the ClearAttribute event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Connection notice with the remote address and port. There is no out value, so nothing is
   * written back.
   */
  @Override
  public void fireConnect(long connectionID, String remoteAddress, int remotePort) {
    if (this.eventListener != null) {
      WebdavserverConnectEvent event = new WebdavserverConnectEvent(this);
      event.connectionID = connectionID;
      event.remoteAddress = remoteAddress;
      event.remotePort = remotePort;
      try {
        this.eventListener.connect(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Connect event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
    }
  }

  /**
   * The bridge's recursive flag is stored in the event's overwrite field, and depth is passed
   * through unchanged; the status goes in and out.
   */
  @Override
  public void fireCopyObject(long connectionID, String URISource, String URIDest, boolean recursive, int depth, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverCopyObjectEvent event = new WebdavserverCopyObjectEvent(this);
      event.connectionID = connectionID;
      event.oldPath = URISource;
      event.newPath = URIDest;
      event.overwrite = recursive;
      event.depth = depth;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.copyObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the CopyObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Calendar creation: path in, status in and out.
   */
  @Override
  public void fireCreateCalendar(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverCreateCalendarEvent event = new WebdavserverCreateCalendarEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.createCalendar(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the CreateCalendar event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Collection creation: path in, status in and out.
   */
  @Override
  public void fireCreateCollection(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverCreateCollectionEvent event = new WebdavserverCreateCollectionEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.createCollection(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the CreateCollection event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Custom request handling with method and path; the status goes in and out.
   */
  @Override
  public void fireCustomRequest(long connectionID, String requestMethod, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverCustomRequestEvent event = new WebdavserverCustomRequestEvent(this);
      event.connectionID = connectionID;
      event.requestMethod = requestMethod;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.customRequest(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the CustomRequest event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Hands the chunk array to the listener as the same reference. Changes the listener makes to its
   * contents are therefore visible to the bridge, although nothing is written back explicitly.
   */
  @Override
  public void fireData(long connectionID, byte[] chunk) {
    if (this.eventListener != null) {
      WebdavserverDataEvent event = new WebdavserverDataEvent(this);
      event.connectionID = connectionID;
      event.buffer = chunk;
      try {
        this.eventListener.data(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Data event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
    }
  }

  /**
   * Disconnect notice with only the connection id. Nothing is written back.
   */
  @Override
  public void fireDisconnect(long connectionID) {
    if (this.eventListener != null) {
      WebdavserverDisconnectEvent event = new WebdavserverDisconnectEvent(this);
      event.connectionID = connectionID;
      try {
        this.eventListener.disconnect(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Disconnect event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
    }
  }

  /**
   * Download request. restartAt is passed through unchanged, and the status goes in and out.
   */
  @Override
  public void fireDownloadObject(long connectionID, String URI, long restartAt, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverDownloadObjectEvent event = new WebdavserverDownloadObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.restartAt = restartAt;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.downloadObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the DownloadObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Download completion: path in, status in and out.
   */
  @Override
  public void fireDownloadObjectCompleted(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverDownloadObjectCompletedEvent event = new WebdavserverDownloadObjectCompletedEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.downloadObjectCompleted(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the DownloadObjectCompleted event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Unlike the other fire methods, a throwing error handler is not reported to itself. The
   * exception goes only to the bridge's reportError, so the same handler is never called again
   * from its own failure.
   */
  @Override
  public void fireError(long connectionID, int errorCode, String description) {
    if (this.eventListener != null) {
      WebdavserverErrorEvent event = new WebdavserverErrorEvent(this);
      event.connectionID = connectionID;
      event.errorCode = errorCode;
      event.description = description;
      try {
        this.eventListener.error(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Error event handler: " + e.getMessage());
this.core.reportError(ex);
      }
    }
  }

  /**
   * Signing callback. The operation id, hash algorithm, parameters and data go out, and
   * signedData[0] comes back as the listener leaves it, starting from the bridge's value.
   */
  @Override
  public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (this.eventListener != null) {
      WebdavserverExternalSignEvent event = new WebdavserverExternalSignEvent(this);
      event.connectionID = connectionID;
      event.operationId = operationId;
      event.hashAlgorithm = hashAlgorithm;
      event.pars = pars;
      event.data = data;
      event.signedData = signedData[0];
      try {
        this.eventListener.externalSign(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the ExternalSign event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      signedData[0] = event.signedData;
    }
  }

  /**
   * The bridge's reason argument is exposed as the event's fileName, alongside the error code.
   * There is no out value.
   */
  public void fireFileError(long connectionID, String reason, int errorCode) {
    if (this.eventListener != null) {
      WebdavserverFileErrorEvent event = new WebdavserverFileErrorEvent(this);
      event.connectionID = connectionID;
      event.fileName = reason;
      event.errorCode = errorCode;
      try {
        this.eventListener.fileError(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the FileError event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
    }
  }

  /**
   * Notice with only the connection id. Nothing is written back.
   */
  @Override
  public void fireHeadersPrepared(long connectionID) {
    if (this.eventListener != null) {
      WebdavserverHeadersPreparedEvent event = new WebdavserverHeadersPreparedEvent(this);
      event.connectionID = connectionID;
      try {
        this.eventListener.headersPrepared(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the HeadersPrepared event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
    }
  }

  /**
   * Attribute listing. The listener fills event.attributes, starting from buffer[0], and the
   * result is returned through buffer[0].
   */
  @Override
  public void fireListAttributes(long connectionID, String URI, String[] buffer) {
    if (this.eventListener != null) {
      WebdavserverListAttributesEvent event = new WebdavserverListAttributesEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.attributes = buffer[0];
      try {
        this.eventListener.listAttributes(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the ListAttributes event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      buffer[0] = event.attributes;
    }
  }

  /**
   * mask is stored as the event's recursive flag. The object listing and the status both go in and
   * out.
   */
  @Override
  public void fireListSubObjects(long connectionID, String URI, boolean mask, String[] buffer, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverListSubObjectsEvent event = new WebdavserverListSubObjectsEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.recursive = mask;
      event.objects = buffer[0];
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.listSubObjects(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the ListSubObjects event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      buffer[0] = event.objects;
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Lock request whose out value is the token. Starting from token[0], whatever token string the
   * listener leaves is returned to the bridge.
   */
  @Override
  public void fireLockObject(long connectionID, String URI, String owner, boolean exclusive, int depth, long timeout, String[] token) {
    if (this.eventListener != null) {
      WebdavserverLockObjectEvent event = new WebdavserverLockObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.owner = owner;
      event.exclusive = exclusive;
      event.depth = depth;
      event.timeout = timeout;
      event.token = token[0];
      try {
        this.eventListener.lockObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the LockObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      token[0] = event.token;
    }
  }

  /**
   * Notification with an event id and parameter but no connection id or out value.
   */
  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (this.eventListener != null) {
      WebdavserverNotificationEvent event = new WebdavserverNotificationEvent(this);
      event.eventID = eventID;
      event.eventParam = eventParam;
      try {
        this.eventListener.notification(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Notification event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
    }
  }

  /**
   * Quota query with two out values. Available and used bytes are preloaded from their arrays and
   * both written back; for example, a listener setting available to 1048576 and used to 0 returns
   * those two longs to the bridge.
   */
  @Override
  public void fireQueryQuota(long connectionID, String username, long[] availableBytes, long[] usedBytes) {
    if (this.eventListener != null) {
      WebdavserverQueryQuotaEvent event = new WebdavserverQueryQuotaEvent(this);
      event.connectionID = connectionID;
      event.username = username;
      event.available = availableBytes[0];
      event.used = usedBytes[0];
      try {
        this.eventListener.queryQuota(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the QueryQuota event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      availableBytes[0] = event.available;
      usedBytes[0] = event.used;
    }
  }

  /**
   * Attribute read. The value comes back through buffer[0] and the status through
   * operationStatus[0].
   */
  @Override
  public void fireReadAttribute(long connectionID, String URI, String NS, String name, String[] buffer, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverReadAttributeEvent event = new WebdavserverReadAttributeEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.NS = NS;
      event.name = name;
      event.value = buffer[0];
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.readAttribute(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the ReadAttribute event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      buffer[0] = event.value;
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * byteCount is exposed as event.size; the status goes in and out.
   */
  @Override
  public void fireReadObject(long connectionID, int byteCount, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverReadObjectEvent event = new WebdavserverReadObjectEvent(this);
      event.connectionID = connectionID;
      event.size = byteCount;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.readObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the ReadObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Lock refresh with token and timeout. found[0] goes in as lockFound and comes back as the
   * listener leaves it.
   */
  @Override
  public void fireRefreshLock(long connectionID, String URI, String token, long timeout, boolean[] found) {
    if (this.eventListener != null) {
      WebdavserverRefreshLockEvent event = new WebdavserverRefreshLockEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.token = token;
      event.timeout = timeout;
      event.lockFound = found[0];
      try {
        this.eventListener.refreshLock(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the RefreshLock event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      found[0] = event.lockFound;
    }
  }

  /**
   * Removal: path in, status in and out.
   */
  @Override
  public void fireRemoveObject(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverRemoveObjectEvent event = new WebdavserverRemoveObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.removeObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the RemoveObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Rename with the overwrite flag passed through unchanged; the status goes in and out.
   */
  @Override
  public void fireRenameObject(long connectionID, String URISource, String URIDest, boolean overwrite, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverRenameObjectEvent event = new WebdavserverRenameObjectEvent(this);
      event.connectionID = connectionID;
      event.oldPath = URISource;
      event.newPath = URIDest;
      event.overwrite = overwrite;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.renameObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the RenameObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Two out values: allow and redirectURI are preloaded from their arrays and both written back
   * after the handler.
   */
  public void fireResourceAccess(long connectionID, String HTTPMethod, String URI, boolean[] allow, String[] redirectURI) {
    if (this.eventListener != null) {
      WebdavserverResourceAccessEvent event = new WebdavserverResourceAccessEvent(this);
      event.connectionID = connectionID;
      event.HTTPMethod = HTTPMethod;
      event.URI = URI;
      event.allow = allow[0];
      event.redirectURI = redirectURI[0];
      try {
        this.eventListener.resourceAccess(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the ResourceAccess event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      allow[0] = event.allow;
      redirectURI[0] = event.redirectURI;
    }
  }

  /**
   * Attribute write. The value goes one way into the event, and only the status returns.
   */
  @Override
  public void fireSetAttribute(long connectionID, String URI, String NS, String name, String buffer, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverSetAttributeEvent event = new WebdavserverSetAttributeEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.NS = NS;
      event.name = name;
      event.value = buffer;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.setAttribute(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the SetAttribute event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Certificate validation with accept in and out.
   */
  @Override
  public void fireTLSCertValidate(long connectionID, boolean[] accept) {
    if (this.eventListener != null) {
      WebdavserverTLSCertValidateEvent event = new WebdavserverTLSCertValidateEvent(this);
      event.connectionID = connectionID;
      event.accept = accept[0];
      try {
        this.eventListener.TLSCertValidate(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      accept[0] = event.accept;
    }
  }

  /**
   * Notice with only the connection id. Nothing is written back.
   */
  @Override
  public void fireTLSEstablished(long connectionID) {
    if (this.eventListener != null) {
      WebdavserverTLSEstablishedEvent event = new WebdavserverTLSEstablishedEvent(this);
      event.connectionID = connectionID;
      try {
        this.eventListener.TLSEstablished(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSEstablished event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
    }
  }

  /**
   * hostname is exposed as serverName, and abort goes in and out.
   */
  @Override
  public void fireTLSHandshake(long connectionID, String hostname, boolean[] abort) {
    if (this.eventListener != null) {
      WebdavserverTLSHandshakeEvent event = new WebdavserverTLSHandshakeEvent(this);
      event.connectionID = connectionID;
      event.serverName = hostname;
      event.abort = abort[0];
      try {
        this.eventListener.TLSHandshake(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSHandshake event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      abort[0] = event.abort;
    }
  }

  /**
   * Argument-to-field mapping: hint goes to event.identity, identity[0] to event.PSK and psk[0] to
   * event.ciphersuite. On the way back, event.PSK returns in identity[0] and event.ciphersuite in
   * psk[0].
   */
  @Override
  public void fireTLSPSK(long connectionID, String hint, String[] identity, String[] psk) {
    if (this.eventListener != null) {
      WebdavserverTLSPSKEvent event = new WebdavserverTLSPSKEvent(this);
      event.connectionID = connectionID;
      event.identity = hint;
      event.PSK = identity[0];
      event.ciphersuite = psk[0];
      try {
        this.eventListener.TLSPSK(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSPSK event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      identity[0] = event.PSK;
      psk[0] = event.ciphersuite;
    }
  }

  /**
   * Notice with only the connection id. Nothing is written back.
   */
  @Override
  public void fireTLSShutdown(long connectionID) {
    if (this.eventListener != null) {
      WebdavserverTLSShutdownEvent event = new WebdavserverTLSShutdownEvent(this);
      event.connectionID = connectionID;
      try {
        this.eventListener.TLSShutdown(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSShutdown event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
    }
  }

  /**
   * Unlock with token. lockFound goes in and out through found[0].
   */
  @Override
  public void fireUnlockObject(long connectionID, String URI, String token, boolean[] found) {
    if (this.eventListener != null) {
      WebdavserverUnlockObjectEvent event = new WebdavserverUnlockObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.token = token;
      event.lockFound = found[0];
      try {
        this.eventListener.unlockObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the UnlockObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      found[0] = event.lockFound;
    }
  }

  /**
   * The overwrite flag is stored as event.append, and restartAt is passed through unchanged; the
   * status goes in and out.
   */
  @Override
  public void fireUploadObject(long connectionID, String URI, long restartAt, boolean overwrite, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverUploadObjectEvent event = new WebdavserverUploadObjectEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.restartAt = restartAt;
      event.append = overwrite;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.uploadObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the UploadObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Upload completion: path in, status in and out.
   */
  @Override
  public void fireUploadObjectCompleted(long connectionID, String URI, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverUploadObjectCompletedEvent event = new WebdavserverUploadObjectCompletedEvent(this);
      event.connectionID = connectionID;
      event.path = URI;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.uploadObjectCompleted(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the UploadObjectCompleted event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  /**
   * Write step with only a connection id; the status goes in and out.
   */
  @Override
  public void fireWriteObject(long connectionID, int[] operationStatus) {
    if (this.eventListener != null) {
      WebdavserverWriteObjectEvent event = new WebdavserverWriteObjectEvent(this);
      event.connectionID = connectionID;
      event.operationStatus = operationStatus[0];
      try {
        this.eventListener.writeObject(event);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the WriteObject event handler: " + e.getMessage());
        WebdavserverErrorEvent error = new WebdavserverErrorEvent(this);
        error.errorCode = ex.getErrorCode();
        error.description = ex.getMessage();
        this.eventListener.error(error);
this.core.reportError(ex);
      }
      operationStatus[0] = event.operationStatus;
    }
  }

  
  /**
   * Replaces any listener already set rather than adding to a list. The declared
   * TooManyListenersException is never thrown here.
   */
  synchronized public void addWebdavserverEventListener(WebdavserverEventListener listener) throws TooManyListenersException {
    this.eventListener = listener;
  }

  /**
   * Clears the slot whatever listener is passed, including one that was never added.
   */
  synchronized public void removeWebdavserverEventListener(WebdavserverEventListener listener) {
    this.eventListener = null;
  }

}
