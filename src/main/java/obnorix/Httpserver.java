/*
 * Wraps an HttpsServerAdapter as a configurable HTTP server object. The constructor builds the
 * adapter with this instance as its callback target and applies default settings. Property getters
 * and setters forward to the adapter and turn its XmlSecurityException into ObnoRixException. The
 * request, response, client and start/stop methods run a license check on their first successful
 * call per instance before forwarding. The adapter reports connections, requests, TLS steps and
 * errors through the fire methods, which copy arguments into event objects for a single registered
 * listener and copy the listener's decisions back through one-element arrays. A throwable from a
 * handler is wrapped and stored on the adapter with setException; every fire method except
 * fireError also reports it to the listener's error handler.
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
import app.signing.FileEntry;
import app.signing.HttpRequestListener;
import app.signing.HttpsServerAdapter;
import app.signing.InterceptEvents;
import app.signing.SessionInfo;
import app.signing.SslSettings;
import app.signing.UserList;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The class implements both adapter callback interfaces, so the adapter built in the constructor
 * calls straight back into the fire methods below. Because eventListener and cachedKey are
 * transient, a deserialized instance starts with no listener, and its fire methods then do
 * nothing.
 */
public class Httpserver 
  
  
  implements HttpRequestListener,InterceptEvents, Serializable {

  /**
   * These are plain int codes. This class passes errorOrigin and errorSeverity values through to
   * the adapter unchanged and does not check them against these constants.
   */
  public static final int eoLocal = 0;
  public static final int eoRemote = 1;

  public static final int esInfo = 0;
  public static final int esWarning = 1;
  public static final int esFatal = 2;

  /**
   * Client-auth mode codes. The constructor sets ccatNoAuth (0) as the default, and setClientAuth
   * forwards any int it is given.
   */
  public static final int ccatNoAuth = 0;
  public static final int ccatRequestCert = 1;
  public static final int ccatRequireCert = 2;

  /**
   * This adapter holds all server state and does all the work. It is assigned once in the
   * constructor. Every property and operation below reads or writes it, so the class has no
   * settings of its own apart from the license fields.
   */
  private HttpsServerAdapter server = null;
  
  private transient java.lang.String cachedKey = null;
  /**
   * This lock is created in the constructor and handed to the adapter before anything else uses
   * it. Nothing in this class synchronizes on it directly.
   */
  private java.lang.Object syncLock = null;
  /**
   * Only one listener is held at a time. While it is null, each fire method returns at once and
   * leaves its in/out arrays exactly as the adapter passed them.
   */
  private transient HttpserverEventListener eventListener = null;
  
  /**
   * This flag is set after the first operational call gets past checkLicense, and inside
   * checkLicense when the evaluation dialog has been shown. Once it is true, later calls skip the
   * check for the life of the instance.
   */
  private boolean licenseChecked = false;
  /**
   * The key comes from the constructor, from setRuntimeLicense, or from the machine-key lookup in
   * getRuntimeLicense. It is pushed to NeoOuterLayerEndpoint whenever it changes and again after
   * the first license check.
   */
  private String runtimeLicense = null;
  
  /**
   * The text comes from AboutPropertyEditor on every call. The matching setter ignores its
   * argument, so this value cannot be changed.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  
  public void setAbout(String s){}
  /**
   * This constructor passes no context and no key. Without a context, a failed license check is
   * always rethrown and no dialog can appear.
   */
  public Httpserver() {
    this((Context)null, (String)null);
  }
  
  /**
   * A context lets checkLicense show the evaluation dialog instead of throwing, but only on the
   * first check, because checkLicense clears mContext afterwards.
   */
  public Httpserver(Context context) {
	  this(context, (String)null);
	}
  /**
   * This constructor sets a runtime key but no context, so a failing license check is rethrown to
   * the caller.
   */
  public Httpserver(String rtk) {
    this((Context)null, rtk);
  }

  /**
   * The key and context are stored first, so that NeoOuterLayerEndpoint receives the key right
   * after connecting. The native library load follows, and only then is the adapter created and
   * given its defaults.
   */
  public Httpserver(Context context, String rtk) {
    this.runtimeLicense = rtk;
    mContext = context;
    
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    // Any exception from loading the library is swallowed, so construction goes on regardless and
    // the adapter is still created.
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) { }

    try {
      // The lock must exist before the adapter, because the adapter constructor takes it.
      syncLock = new java.lang.Object();
      server = new HttpsServerAdapter(this, syncLock);
      // The initializing flag is raised only while defaults are applied. The reset after the catch
      // block lowers it even when a default setter throws.
      server.initializing = true;
      // Looper.myLooper() is null on threads that have not prepared a Looper. This records whether
      // the constructing thread has one, but only when the adapter asks for that check.
      if (HttpsServerAdapter.needsLooperCheck()) {
        HttpsServerAdapter.setHasLooper(Looper.myLooper() != null);
      }
      // Defaults: keep-alive on, Basic and Digest auth off, digest expiry 20, no client
      // certificate, compression off (level 6 kept for when it is enabled), empty document root
      // and host, port 80, and port range 0 to 0.
      server.setAllowKeepAlive(true);
      server.setAuthBasic(false);
      server.setAuthDigest(false);
      server.setAuthDigestExpire(20);
      server.setAuthRealm("ObnoRix");
      server.setClientAuthMode(ccatNoAuth);
      server.setCompressionLevel(6);
      server.setDocumentRoot("");
      server.setFIPSMode(false);
      // The handshake timeout of 20000 and session timeout of 360000 are passed as given. Units
      // are whatever the adapter uses.
      server.setHandshakeTimeout(20000);
      server.setHost("");
      server.setPort(80);
      server.setPortRangeFrom(0);
      server.setPortRangeTo(0);
      server.setSessionTimeout(360000);
      server.setUseChunkedTransfer(false);
      server.setUseCompression(false);
      // The common name default is the same string as the auth realm default. getWebsiteName and
      // setWebsiteName read and write this value.
      server.setCommonName("ObnoRix");

    } catch (XmlSecurityException e1) { }
    server.initializing = false;
  }

   
  /**
   * This reads the adapter's running state directly. It becomes true only after start() succeeds,
   * as far as this class is concerned.
   */
  public boolean isActive() {
    return server.isActive();
  }
  public boolean isAllowKeepAlive() {
    return server.getAllowKeepAlive();
  }
  /**
   * Every property setter follows this pattern. It forwards to the adapter and rethrows
   * XmlSecurityException as ObnoRixException, so callers deal with one checked type. Getters do
   * not catch anything.
   */
  public void setAllowKeepAlive(boolean mAllowKeepAlive) throws ObnoRixException {
    try {
      server.setAllowKeepAlive(mAllowKeepAlive);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public boolean isAuthBasic() {
    return server.getAuthBasic();
  }
  public void setAuthBasic(boolean mAuthBasic) throws ObnoRixException {
    try {
      server.setAuthBasic(mAuthBasic);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public boolean isAuthDigest() {
    return server.getAuthDigest();
  }
  public void setAuthDigest(boolean mAuthDigest) throws ObnoRixException {
    try {
      server.setAuthDigest(mAuthDigest);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * The default is 20, set in the constructor.
   */
  public int getAuthDigestExpire() {
    return server.getAuthDigestExpire();
  }
  public void setAuthDigestExpire(int mAuthDigestExpire) throws ObnoRixException {
    try {
      server.setAuthDigestExpire(mAuthDigestExpire);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public java.lang.String getAuthRealm() {
    return server.getAuthRealm();
  }
  /**
   * An auth realm is used only when Basic or Digest auth is switched on. The default is set in the
   * constructor.
   */
  public void setAuthRealm(java.lang.String mAuthRealm) throws ObnoRixException {
    try {
      server.setAuthRealm(mAuthRealm);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * This is read from the adapter separately from getPort and has no setter, so it can differ from
   * the configured port.
   */
  public int getBoundPort() {
    return server.getBoundPort();
  }
  public int getClientAuth() {
    return server.getClientAuthMode();
  }
  /**
   * The value is forwarded unvalidated. The ccat constants above are the named values.
   */
  public void setClientAuth(int mClientChainAuthType) throws ObnoRixException {
    try {
      server.setClientAuthMode(mClientChainAuthType);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getCompressionLevel() {
    return server.getCompressionLevel();
  }
  public void setCompressionLevel(int mCompressionLevel) throws ObnoRixException {
    try {
      server.setCompressionLevel(mCompressionLevel);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public java.lang.String getDocumentRoot() {
    return server.getDocumentRoot();
  }
  /**
   * The default is an empty string. The adapter decides how an empty root is treated.
   */
  public void setDocumentRoot(java.lang.String mDocumentRoot) throws ObnoRixException {
    try {
      server.setDocumentRoot(mDocumentRoot);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getErrorOrigin() {
    return server.getErrorOrigin();
  }
  /**
   * Stored on the adapter as a plain int. Any value is forwarded.
   */
  public void setErrorOrigin(int mErrorOrigin) throws ObnoRixException {
    try {
      server.setErrorOrigin(mErrorOrigin);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getErrorSeverity() {
    return server.getErrorSeverity();
  }
  public void setErrorSeverity(int mErrorSeverity) throws ObnoRixException {
    try {
      server.setErrorSeverity(mErrorSeverity);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Each call builds a new ExternalCrypto around the adapter's current object, so two calls return
   * distinct wrappers. The result is null when the adapter has none.
   */
  public ExternalCrypto getExternalCrypto() {
    FileEntry mValue = server.getCryptoSettings();
    return ((mValue != null) ? new ExternalCrypto(mValue) : null);
  }
  /**
   * FIPS mode is the adapter's; the constructor's setFIPSMode(false) makes it off by default.
   */
  public boolean isFIPSMode() {
    return server.isFIPSMode();
  }
  /**
   * Off by default from the constructor. Turning it on or off is left entirely to the adapter.
   */
  public void setFIPSMode(boolean mFIPSMode) throws ObnoRixException {
    try {
      server.setFIPSMode(mFIPSMode);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getHandshakeTimeout() {
    return server.getHandshakeTimeout();
  }
  public void setHandshakeTimeout(int mHandshakeTimeout) throws ObnoRixException {
    try {
      server.setHandshakeTimeout(mHandshakeTimeout);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public java.lang.String getHost() {
    return server.getHost();
  }
  /**
   * The default is an empty string, set in the constructor.
   */
  public void setHost(java.lang.String mHost) throws ObnoRixException {
    try {
      server.setHost(mHost);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * A new wrapper is returned on each call, or null when the adapter reports no pinned client.
   * pinClient is the only method here that asks the adapter to register one.
   */
  public TLSClientEntry getPinnedClient() {
    SessionInfo mValue = server.getPinnedClient();
    return ((mValue != null) ? new TLSClientEntry(mValue) : null);
  }
  /**
   * There is no null check here, unlike the other wrapped getters: a CertificateList is always
   * built. The flag passed is true, while getServerCertificates passes false.
   */
  public CertificateList getPinnedClientChain() {
    return new CertificateList(server.getClientCertificates(), true);
  }
  public int getPort() {
    return server.getPort();
  }
  /**
   * The default is 80. getBoundPort is read separately from the adapter.
   */
  public void setPort(int mPort) throws ObnoRixException {
    try {
      server.setPort(mPort);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getPortRangeFrom() {
    return server.getPortRangeFrom();
  }
  /**
   * Both ends of the range default to 0. Each end is forwarded as given, with no check that From
   * is at most To.
   */
  public void setPortRangeFrom(int mPortRangeFrom) throws ObnoRixException {
    try {
      server.setPortRangeFrom(mPortRangeFrom);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public int getPortRangeTo() {
    return server.getPortRangeTo();
  }
  public void setPortRangeTo(int mPortRangeTo) throws ObnoRixException {
    try {
      server.setPortRangeTo(mPortRangeTo);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public CertificateList getServerCertificates() {
	  return new CertificateList(server.getActiveCertificates(), false);
  }
  /**
   * Null clears the adapter's certificates. Any other list must return a CertificateWrapperList
   * from getList, or the cast throws ClassCastException. This setter declares no ObnoRixException.
   */
  public void setServerCertificates(CertificateList mServerCertificates) {
    server.setActiveCertificates(mServerCertificates != null ? (CertificateWrapperList) mServerCertificates.getList() : null);
  }
  public int getSessionTimeout() {
    return server.getSessionTimeout();
  }
  /**
   * The default is 360000, set in the constructor.
   */
  public void setSessionTimeout(int mSessionTimeout) throws ObnoRixException {
    try {
      server.setSessionTimeout(mSessionTimeout);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * A fresh SocketSettings wraps the adapter's ConnectionOptions on each call, or null is returned
   * if there are none.
   */
  public SocketSettings getSocketSettings() {
    ConnectionOptions mValue = server.getNetworkSettings();
    return ((mValue != null) ? new SocketSettings(mValue) : null);
  }
  /**
   * A fresh TLSSettings wraps the adapter's SslSettings on each call, or null is returned if there
   * are none.
   */
  public TLSSettings getTLSSettings() {
    SslSettings mValue = server.getSettings();
    return ((mValue != null) ? new TLSSettings(mValue) : null);
  }
  public boolean isUseChunkedTransfer() {
    return server.getUseChunkedTransfer();
  }
  /**
   * Chunked transfer is off by default from the constructor.
   */
  public void setUseChunkedTransfer(boolean mUseChunkedTransfer) throws ObnoRixException {
    try {
      server.setUseChunkedTransfer(mUseChunkedTransfer);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public boolean isUseCompression() {
    return server.getUseCompression();
  }
  /**
   * Compression is off by default, even though the level defaults to 6.
   */
  public void setUseCompression(boolean mUseCompression) throws ObnoRixException {
    try {
      server.setUseCompression(mUseCompression);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * A new UserAccountList wraps the adapter's user list each time, with the flag false.
   */
  public UserAccountList getUsers() {
	  return new UserAccountList(server.getUsers(), false);
  }
  /**
   * Null clears the users. Otherwise getBacking must yield a UserList, or the cast throws
   * ClassCastException.
   */
  public void setUsers(UserAccountList mUsers) {
    server.setUsers(mUsers != null ? (UserList) mUsers.getBacking() : null);
  }
  public java.lang.String getWebsiteName() {
    return server.getCommonName();
  }
  /**
   * This writes the adapter's common name, which defaults to the same string as the auth realm.
   */
  public void setWebsiteName(java.lang.String mWebsiteName) throws ObnoRixException {
    try {
      server.setCommonName(mWebsiteName);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * A stored non-empty key is returned as is. Otherwise the key is looked up through
   * LicenseChecker, and any exception from the lookup is swallowed. A non-null result is cached
   * and pushed to NeoOuterLayerEndpoint. Null becomes "", so callers never get null.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    
    try {
      int[] tMask = new int[1];
      // The lookup result replaces the stored key. If it is non-empty, later calls return it
      // without looking up again. If it is "", the next call repeats the lookup.
      runtimeLicense = LicenseChecker.checkMachineKey(602, Httpserver.class, tMask);
    } catch (Exception e) { }  
    
    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    return runtimeLicense != null ? runtimeLicense : "";
    
  }

  /**
   * Null or "" leaves the key unchanged. Any other string is stored and pushed. "-" is non-empty,
   * so it first passes the upper branch, and the lower branch then clears the stored key to null
   * and pushes "". The net effect is that the key is cleared.
   */
  public void setRuntimeLicense(String runtimeKey) 
  {
    if (runtimeKey != null && runtimeKey.length() > 0) 
    {
      runtimeLicense = runtimeKey;
      NeoOuterLayerEndpoint.setRtk(runtimeKey);
    }
    
    if ("-".equals(runtimeKey)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }
 
  /**
   * Set once by the constructor and cleared by the first checkLicense call, whatever that call's
   * outcome. After that, a failing check cannot fall back to the dialog.
   */
  private Context mContext = null;
  /**
   * A RuntimeException from checkRuntimeKey is logged, then rethrown when there is no context or
   * when the message contains "code: N" or "code: O". In any other case the evaluation dialog is
   * shown and the instance is marked as checked. A check that passes leaves licenseChecked for the
   * caller to set.
   */
  private void checkLicense() 
  {
    
    try {
      LicenseChecker.checkRuntimeKey(602, Httpserver.class, runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2022", e.getMessage());
      if (mContext == null) {
        throw e;
      }
      // Only these two message markers bypass the dialog. Any other failure, while a context is
      // present, goes on to the dialog instead of an exception.
      if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
        throw e;
      }
      // On a thread that had no Looper this call blocks until OK is pressed. The flag is set only
      // after it returns.
      showLicenseDialog("ObnoRix 2022 (Httpserver component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
      licenseChecked = true;
    } finally {
      // Runs on success, on rethrow and after the dialog alike, so a second checkLicense on this
      // instance always lacks a context.
      mContext = null;
    }
  }
  /**
   * Needs a non-null mContext for the builder. On a thread without a Looper it prepares one, posts
   * the dialog to it and blocks in Looper.loop() until OK quits the loop. On a thread that already
   * has a Looper it shows the dialog and returns at once.
   */
  private void showLicenseDialog(String msg) {
    boolean f = false;
    if (Looper.myLooper() == null) {
      f = true;
      Looper.prepare();
    };
    
    final AlertDialog.Builder b = new AlertDialog.Builder(mContext);
    // The no-argument Handler binds to the current thread's Looper. It is created after the
    // optional Looper.prepare(), so it binds to the Looper just made rather than failing for lack
    // of one.
    final Handler h = new Handler();
    // The anonymous listener can capture only an effectively final value, hence this copy of f.
    final boolean quitLooper = f;
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

      @Override
       public void onClick(DialogInterface dialog, int which) {
              // Only the positive button is set, so this branch is the only exit. The Looper is
              // quit only when this method prepared it. Quitting a Looper the thread already owned
              // would stop that thread's message loop.
              if (which == DialogInterface.BUTTON_POSITIVE)
              {
                dialog.dismiss();
                if (quitLooper) Looper.myLooper().quit();
              }
            }
     };
      
     // Not cancelable, so back or outside taps cannot dismiss the dialog. Only OK can, which is
     // what lets the looper path end.
     b.setMessage(msg).setCancelable(false)
      .setPositiveButton("OK", clickListener);

     if (f) {
        // Posting defers show() until Looper.loop() below starts processing this thread's queue.
        h.post(new Runnable() {
              public void run() { b.show();}
          });
        
          // Blocks here until the OK handler calls quit(). The log line below runs only after
          // that.
          Looper.loop();
          Log.d("SSL", "Out of looper!");
     } else b.show();
   
  }
    
    /**
     * Every operational method shares this guard. The first call runs checkLicense, marks the
     * instance checked and pushes the key. A RuntimeException from checkLicense is not caught
     * here: it escapes unwrapped, the flag stays false, and the next call checks again, now
     * without a context.
     */
    public String config(String configurationString) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // The configuration string is handed to the adapter's parseLine, and its reply is returned
        // unchanged.
        return server.parseLine(configurationString);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Forwards the script and ID to the adapter's lookup and returns its string result.
     */
    public java.lang.String doAction(java.lang.String actionScript, java.lang.String actionID) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return server.lookup(actionScript, actionID);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Forwards the ID and the all flag to the adapter's disconnect. The flag's effect is decided
     * by the adapter.
     */
    public void dropClient(long connectionID, boolean all) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.disconnect(connectionID, all);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Returns the bytes the adapter holds for the named part of that connection's request.
     */
    public byte[] getRequestBytes(long connectionID, java.lang.String part) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return server.getRequestBytes(connectionID, part);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * The header name is forwarded to the adapter, and its string result is returned unchanged.
     */
    public java.lang.String getRequestHeader(long connectionID, java.lang.String headerName) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return server.getRequestHeader(connectionID, headerName);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * The adapter writes the requested part into dataDest. The stream remains the caller's to
     * close.
     */
    public void getRequestStream(long connectionID, java.lang.String part, OutputStream dataDest) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.getRequestStream(connectionID, part, dataDest);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * This is the string form of getRequestBytes, read from the adapter for the same connection
     * and part.
     */
    public java.lang.String getRequestString(long connectionID, java.lang.String part) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return server.getRequestString(connectionID, part);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Returns the user name the adapter associates with that connection's request.
     */
    public java.lang.String getRequestUsername(long connectionID) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return server.getRequestUsername(connectionID);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Reads back a header from the response being prepared for that connection.
     */
    public java.lang.String getResponseHeader(long connectionID, java.lang.String headerName) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return server.getResponseHeader(connectionID, headerName);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Returns the adapter's client list as a single string.
     */
    public java.lang.String listClients() throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return server.getClientList();
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Forwards to the adapter's registerClient. getPinnedClient and getPinnedClientChain later
     * read the adapter's pinned state.
     */
    public void pinClient(long connectionID) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.registerClient(connectionID);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * The whole request is passed as bytes, and the adapter's response bytes are returned.
     */
    public byte[] processGenericRequest(long connectionID, byte[] request) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return server.processRequestBytes(connectionID, request);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * The streaming counterpart of processGenericRequest: headers go as a string, the body is read
     * from requestData, and output goes to dataDest.
     */
    public void processGenericRequestStream(long connectionID, java.lang.String headers, InputStream requestData, OutputStream dataDest) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.processRequestStreams(connectionID, headers, requestData, dataDest);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Sets the response body from a byte array. The content type and range strings are forwarded
     * as given.
     */
    public void setResponseBytes(long connectionID, byte[] data, java.lang.String contentType, java.lang.String range) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.setResponseBytes(connectionID, data, contentType, range);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * The response body comes from the named file. The adapter reports file problems through
     * fireFileError.
     */
    public void setResponseFile(long connectionID, java.lang.String dataFile, java.lang.String contentType, java.lang.String range) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.setResponseFile(connectionID, dataFile, contentType, range);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Returns the adapter's boolean result, so a caller can tell whether the header was accepted.
     */
    public boolean setResponseHeader(long connectionID, java.lang.String headerName, java.lang.String headerValue) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return server.setResponseHeader(connectionID, headerName, headerValue);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * The status code is forwarded without range checking.
     */
    public void setResponseStatus(long connectionID, int statusCode) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.setResponseStatus(connectionID, statusCode);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * autoClose is passed through, and the adapter decides whether to close the stream.
     */
    public void setResponseStream(long connectionID, InputStream stream, boolean autoClose, java.lang.String contentType, java.lang.String range) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.setResponseStream(connectionID, stream, autoClose, contentType, range);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * The string form of setResponseBytes, with the same content-type and range handling.
     */
    public void setResponseString(long connectionID, java.lang.String data, java.lang.String contentType, java.lang.String range) throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.setResponseString(connectionID, data, contentType, range);
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Like every operation, start runs the first-call license check. A RuntimeException from that
     * check prevents the server from starting.
     */
    public void start() throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.start();
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Stop also runs the license check if none has passed yet, so it can throw the same
     * RuntimeException as start.
     */
    public void stop() throws ObnoRixException {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        server.stop();
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * No license check is made here. The null guard covers an instance whose adapter was never
     * assigned.
     */
    public void dispose() throws ObnoRixException {
      try {
        if (server != null) {
          server.doRelease();
        }
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * finalize calls dispose, so doRelease can run again for an instance that was already disposed
     * explicitly. super.finalize() still runs if dispose throws.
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
     * The template for the fire methods. Adapter arguments are copied into a new event, and the
     * listener handler is called. Any Throwable is wrapped with error code -1, sent to the
     * listener's error handler and stored on the adapter through setException, so the callback
     * itself returns normally.
     */
    @Override
    public void fireSupercoreIntercept(int opId, java.lang.String id, java.lang.Object obj) {
      if (eventListener != null) {
        HttpserverSupercoreInterceptEvent e = new HttpserverSupercoreInterceptEvent(this);
        e.opId = opId;
        e.id = id;
        e.obj = obj;
        try {
          eventListener.supercoreIntercept(e);
        } catch (Throwable err) {
          // The original throwable is kept as the cause, and its message is appended to a fixed
          // prefix naming the event.
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
      }
    }
    /**
     * accept[0] carries the adapter's initial choice into the event. After the handler runs, the
     * event's value is written back, even if the handler threw. For example, the adapter passes
     * {true}, the handler sets accept to false, and the adapter then reads false.
     */
    @Override
    public void fireAccept(java.lang.String remoteAddress, int remotePort, boolean accept[]) {
      if (eventListener != null) {
        HttpserverAcceptEvent e = new HttpserverAcceptEvent(this);
        e.remoteAddress = remoteAddress;
        e.remotePort = remotePort;
        e.accept = accept[0];
        try {
          eventListener.accept(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the Accept event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        // This copy-back sits outside the try, so a handler that changed e.accept before throwing
        // still has its change applied.
        accept[0] = e.accept;
      }
    }
    /**
     * The credentials are passed in plain form for the handler to judge. allow[0] works like
     * accept in fireAccept and is written back after the handler.
     */
    @Override
    public void fireAuthAttempt(long connID, java.lang.String httpMethod, java.lang.String URI, java.lang.String authScheme, java.lang.String authUsername, java.lang.String authPassword, boolean allow[]) {
      if (eventListener != null) {
        HttpserverAuthAttemptEvent e = new HttpserverAuthAttemptEvent(this);
        e.connectionID = connID;
        e.HTTPMethod = httpMethod;
        e.URI = URI;
        e.authMethod = authScheme;
        e.username = authUsername;
        e.password = authPassword;
        e.allow = allow[0];
        try {
          eventListener.authAttempt(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the AuthAttempt event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        allow[0] = e.allow;
      }
    }
    /**
     * A notify-only event with nothing written back. A failing handler is still reported and
     * stored on the adapter.
     */
    @Override
    public void fireConnect(long connID, java.lang.String remoteAddr, int remotePort) {
      if (eventListener != null) {
        HttpserverConnectEvent e = new HttpserverConnectEvent(this);
        e.connectionID = connID;
        e.remoteAddress = remoteAddr;
        e.remotePort = remotePort;
        try {
          eventListener.connect(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the Connect event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
      }
    }
    /**
     * Methods the server does not route to a named request event arrive here. handled[0] is seeded
     * and copied back after the handler, as with the accept flag.
     */
    @Override
    public void fireCustomRequest(long connID, java.lang.String URI, java.lang.String httpMethod, boolean handled[]) {
      if (eventListener != null) {
        HttpserverCustomRequestEvent e = new HttpserverCustomRequestEvent(this);
        e.connectionID = connID;
        e.URI = URI;
        e.HTTPMethod = httpMethod;
        e.handled = handled[0];
        try {
          eventListener.customRequest(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the CustomRequest event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        handled[0] = e.handled;
      }
    }
    /**
     * The event holds the same byte array the adapter passed, not a copy. The adapter also sees
     * any changes the handler makes to it.
     */
    @Override
    public void fireData(long connID, byte[] bytes) {
      if (eventListener != null) {
        HttpserverDataEvent e = new HttpserverDataEvent(this);
        e.connectionID = connID;
        e.buffer = bytes;
        try {
          eventListener.data(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the Data event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
      }
    }
    /**
     * handled[0] carries the listener's answer back to the adapter.
     */
    @Override
    public void fireDeleteRequest(long connID, java.lang.String URI, boolean handled[]) {
      if (eventListener != null) {
        HttpserverDeleteRequestEvent e = new HttpserverDeleteRequestEvent(this);
        e.connectionID = connID;
        e.URI = URI;
        e.handled = handled[0];
        try {
          eventListener.deleteRequest(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the DeleteRequest event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        handled[0] = e.handled;
      }
    }
    /**
     * Only the connection ID is delivered. Handler failures follow the shared wrap-report-store
     * path.
     */
    @Override
    public void fireDisconnect(long connID) {
      if (eventListener != null) {
        HttpserverDisconnectEvent e = new HttpserverDisconnectEvent(this);
        e.connectionID = connID;
        try {
          eventListener.disconnect(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the Disconnect event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
      }
    }
    /**
     * Unlike the others, a failure here is not sent to error() again, which keeps a throwing error
     * handler from calling itself. The failure is only stored on the adapter.
     */
    @Override
    public void fireError(long connID, int errorCode, java.lang.String errorDescription) {
      if (eventListener != null) {
        HttpserverErrorEvent e = new HttpserverErrorEvent(this);
        e.connectionID = connID;
        e.errorCode = errorCode;
        e.description = errorDescription;
        try {
          eventListener.error(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the Error event handler: " + err.getMessage());
          server.setException(exc);
        }
      }
    }
    /**
     * signature[0] seeds e.signedData, and whatever the handler leaves there is written back for
     * the adapter. If the handler never sets it, the adapter's original value comes back.
     */
    @Override
    public void fireExternalSign(long connID, java.lang.String operationId, java.lang.String hashAlgorithm, java.lang.String pars, java.lang.String data, java.lang.String signature[]) {
      if (eventListener != null) {
        HttpserverExternalSignEvent e = new HttpserverExternalSignEvent(this);
        e.connectionID = connID;
        e.operationId = operationId;
        e.hashAlgorithm = hashAlgorithm;
        e.pars = pars;
        e.data = data;
        e.signedData = signature[0];
        try {
          eventListener.externalSign(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the ExternalSign event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        signature[0] = e.signedData;
      }
    }
    /**
     * The file name and code are delivered to the listener without any feedback to the adapter.
     */
    @Override
    public void fireFileError(long connID, java.lang.String fileName, int errorCode) {
      if (eventListener != null) {
        HttpserverFileErrorEvent e = new HttpserverFileErrorEvent(this);
        e.connectionID = connID;
        e.fileName = fileName;
        e.errorCode = errorCode;
        try {
          eventListener.fileError(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the FileError event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
      }
    }
    /**
     * The handler can set handled, and that value is written back into handled[0] after the call.
     */
    @Override
    public void fireGetRequest(long connID, java.lang.String URI, boolean handled[]) {
      if (eventListener != null) {
        HttpserverGetRequestEvent e = new HttpserverGetRequestEvent(this);
        e.connectionID = connID;
        e.URI = URI;
        e.handled = handled[0];
        try {
          eventListener.getRequest(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the GetRequest event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        handled[0] = e.handled;
      }
    }
    /**
     * Fired with just the connection ID, so the handler works through the request and response
     * methods using that ID.
     */
    @Override
    public void fireHeadersPrepared(long connID) {
      if (eventListener != null) {
        HttpserverHeadersPreparedEvent e = new HttpserverHeadersPreparedEvent(this);
        e.connectionID = connID;
        try {
          eventListener.headersPrepared(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the HeadersPrepared event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
      }
    }
    /**
     * Same handled round trip as fireGetRequest, for HEAD requests.
     */
    @Override
    public void fireHeadRequest(long connID, java.lang.String URI, boolean handled[]) {
      if (eventListener != null) {
        HttpserverHeadRequestEvent e = new HttpserverHeadRequestEvent(this);
        e.connectionID = connID;
        e.URI = URI;
        e.handled = handled[0];
        try {
          eventListener.headRequest(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the HeadRequest event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        handled[0] = e.handled;
      }
    }
    /**
     * Has no connection ID, only the event ID and parameter strings the adapter supplies.
     */
    @Override
    public void fireNotification(java.lang.String eventID, java.lang.String eventParam) {
      if (eventListener != null) {
        HttpserverNotificationEvent e = new HttpserverNotificationEvent(this);
        e.eventID = eventID;
        e.eventParam = eventParam;
        try {
          eventListener.notification(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the Notification event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
      }
    }
    /**
     * handled[0] round trip as in the other request events.
     */
    @Override
    public void fireOptionsRequest(long connID, java.lang.String URI, boolean handled[]) {
      if (eventListener != null) {
        HttpserverOptionsRequestEvent e = new HttpserverOptionsRequestEvent(this);
        e.connectionID = connID;
        e.URI = URI;
        e.handled = handled[0];
        try {
          eventListener.optionsRequest(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the OptionsRequest event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        handled[0] = e.handled;
      }
    }
    /**
     * Same handled round trip as the other request events, delivered through the listener's
     * patchRequest.
     */
    public void firePatchRequest(long connID, java.lang.String URI, boolean handled[]) {
      if (eventListener != null) {
        HttpserverPatchRequestEvent e = new HttpserverPatchRequestEvent(this);
        e.connectionID = connID;
        e.URI = URI;
        e.handled = handled[0];
        try {
          eventListener.patchRequest(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the PatchRequest event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        handled[0] = e.handled;
      }
    }
    /**
     * handled[0] is seeded and copied back after patchRequest's sibling handler, postRequest.
     */
    @Override
    public void firePostRequest(long connID, java.lang.String URI, boolean handled[]) {
      if (eventListener != null) {
        HttpserverPostRequestEvent e = new HttpserverPostRequestEvent(this);
        e.connectionID = connID;
        e.URI = URI;
        e.handled = handled[0];
        try {
          eventListener.postRequest(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the PostRequest event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        handled[0] = e.handled;
      }
    }
    /**
     * handled[0] is seeded and copied back as in the other request events.
     */
    @Override
    public void firePutRequest(long connID, java.lang.String URI, boolean handled[]) {
      if (eventListener != null) {
        HttpserverPutRequestEvent e = new HttpserverPutRequestEvent(this);
        e.connectionID = connID;
        e.URI = URI;
        e.handled = handled[0];
        try {
          eventListener.putRequest(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the PutRequest event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        handled[0] = e.handled;
      }
    }
    /**
     * Two values are carried back. allow[0] and newURI[0] seed the event and are both copied back
     * after the handler. For example, passing {true} and {null} and having the handler set
     * redirectURI to "/x" leaves newURI[0] as "/x" for the adapter.
     */
    @Override
    public void fireResourceAccess(long connID, java.lang.String httpMethod, java.lang.String URI, boolean allow[], java.lang.String newURI[]) {
      if (eventListener != null) {
        HttpserverResourceAccessEvent e = new HttpserverResourceAccessEvent(this);
        e.connectionID = connID;
        e.HTTPMethod = httpMethod;
        e.URI = URI;
        e.allow = allow[0];
        e.redirectURI = newURI[0];
        try {
          eventListener.resourceAccess(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the ResourceAccess event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        allow[0] = e.allow;
        newURI[0] = e.redirectURI;
      }
    }
    /**
     * accept[0] holds the adapter's own verdict going in, and the handler's verdict replaces it on
     * return.
     */
    @Override
    public void fireTLSCertValidate(long connID, boolean accept[]) {
      if (eventListener != null) {
        HttpserverTLSCertValidateEvent e = new HttpserverTLSCertValidateEvent(this);
        e.connectionID = connID;
        e.accept = accept[0];
        try {
          eventListener.TLSCertValidate(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        accept[0] = e.accept;
      }
    }
    /**
     * Fired with only the connection ID, with nothing returned to the adapter.
     */
    @Override
    public void fireTLSEstablished(long connID) {
      if (eventListener != null) {
        HttpserverTLSEstablishedEvent e = new HttpserverTLSEstablishedEvent(this);
        e.connectionID = connID;
        try {
          eventListener.TLSEstablished(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the TLSEstablished event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
      }
    }
    /**
     * abort[0] starts from the adapter's value, and the handler's choice is written back. The SNI
     * server name is passed for the handler to inspect.
     */
    @Override
    public void fireTLSHandshake(long connID, java.lang.String serverName, boolean abort[]) {
      if (eventListener != null) {
        HttpserverTLSHandshakeEvent e = new HttpserverTLSHandshakeEvent(this);
        e.connectionID = connID;
        e.serverName = serverName;
        e.abort = abort[0];
        try {
          eventListener.TLSHandshake(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the TLSHandshake event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        abort[0] = e.abort;
      }
    }
    /**
     * PSK[0] and ciphersuite[0] are both seeded into the event and written back, so the handler
     * supplies the key and suite for the given identity.
     */
    @Override
    public void fireTLSPSK(long connID, java.lang.String identity, java.lang.String PSK[], java.lang.String ciphersuite[]) {
      if (eventListener != null) {
        HttpserverTLSPSKEvent e = new HttpserverTLSPSKEvent(this);
        e.connectionID = connID;
        e.identity = identity;
        e.PSK = PSK[0];
        e.ciphersuite = ciphersuite[0];
        try {
          eventListener.TLSPSK(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the TLSPSK event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        PSK[0] = e.PSK;
        ciphersuite[0] = e.ciphersuite;
      }
    }
    /**
     * Notify-only, with the shared failure handling.
     */
    @Override
    public void fireTLSShutdown(long connID) {
      if (eventListener != null) {
        HttpserverTLSShutdownEvent e = new HttpserverTLSShutdownEvent(this);
        e.connectionID = connID;
        try {
          eventListener.TLSShutdown(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the TLSShutdown event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
      }
    }
    /**
     * Same handled round trip as the other request events.
     */
    @Override
    public void fireTraceRequest(long connID, java.lang.String URI, boolean handled[]) {
      if (eventListener != null) {
        HttpserverTraceRequestEvent e = new HttpserverTraceRequestEvent(this);
        e.connectionID = connID;
        e.URI = URI;
        e.handled = handled[0];
        try {
          eventListener.traceRequest(e);
        } catch (Throwable err) {
          XmlSecurityException exc = new XmlSecurityException(err, -1, "An unhandled error occurred in the TraceRequest event handler: " + err.getMessage());
          HttpserverErrorEvent errEvent = new HttpserverErrorEvent(this);
          errEvent.errorCode = exc.getErrorCode();
          errEvent.description = exc.getMessage();
          eventListener.error(errEvent);
          server.setException(exc);
        }
        handled[0] = e.handled;
      }
    }
    /**
     * Stores l as the only listener, replacing any earlier one. This body never throws the
     * declared TooManyListenersException.
     */
    public synchronized void addHttpserverEventListener(HttpserverEventListener l) throws TooManyListenersException {
      eventListener = l;
    }
    /**
     * Clears the listener whatever l is, even if l is not the registered listener.
     */
    public synchronized void removeHttpserverEventListener(HttpserverEventListener l) {
      eventListener = null;
    }
    
    
  }
