package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.OcspStatusList;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.FileEntry;
import app.signing.OcspServer;
import app.signing.ConnectionOptions;
import app.signing.SessionInfo;
import app.signing.SslSettings;
import app.signing.UserList;
import app.signing.XmlSecurityException;
import app.signing.ServerStatusListener;
import app.signing.InterceptEvents;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class Ocspserver implements ServerStatusListener, InterceptEvents, Serializable {
  /**
   * Transient, so a deserialized instance has no listener and raises no events until one is added
   * again.
   */
  private transient OcspserverEventListener eventListener;


  /**
   * The value passed in is ignored.
   */
  public void setAbout(String about)  { 
    // does nothing; the about text is read-only
  }

  public String getAbout()  {
    return AboutPropertyEditor.getAboutText();
  }

  
  
  private transient String sessionTag = null; 

  private OcspServer engine;

  /**
   * Shared with the engine at construction; this class itself never synchronizes on it.
   */
  private Object lock = null;

  /**
   * Set after the first successful check, or after the evaluation dialog, so later calls skip the
   * check.
   */
  private boolean licenseChecked;

  private String runtimeLicense;

  // Context used to show the evaluation message dialog
  private Context context;

  public static final int esInfo = 0;

  public static final int esWarning = 1;

  public static final int esFatal = 2;

  public static final int ccatNoAuth = 0;

  public static final int ccatRequestCert = 1;

  public static final int ccatRequireCert = 2;

  public static final int eoLocal = 0;

  public static final int eoRemote = 1;

  /**
   * Creates a new OCSPServer component.
   */

  public Ocspserver() {
  	this(null, null);
  }

  /**
   * Creates a new OCSPServer component.
   * @param context the Android app context used to show messages
   */

  public Ocspserver(Context context) {
  	this(context, null);
  }

  /**
   * Creates a new OCSPServer component.
   * @param runtimeLicense a runtime license key used to unlock the component
   */

  public Ocspserver(String runtimeLicense) {
  	this(null, runtimeLicense);
  }

  /**
   * Creates a new OCSPServer component with the given license key.
   * @param context the Android app context used to show messages
   * @param runtimeLicense a runtime license key used to unlock the component
   */

  public Ocspserver(Context context, String runtimeLicense) {
	
    this.runtimeLicense = runtimeLicense;
    this.context = context;
	
    // Connects to the endpoint before the key is set on it.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

    try {
      // A failure to load the native library is swallowed; construction goes on, and any later
      // failure comes from the engine itself.
      JNIExtractor.loadLib();
    } catch (Exception e) {
      // try anyway
    }
    // The engine gets this instance as its callback target and shares this lock object with it.
    try {
      lock=new Object();
      engine = new OcspServer(this, lock);
      // Callbacks stay flagged on while the defaults are applied and are always switched off in
      // finally, even when a setter throws.
      engine.constructing = true;
      // tell the engine whether the current thread has a looper
      if (OcspServer.needsLooperCheck()) OcspServer.setHasLooper(Looper.myLooper() != null);
      engine.setAuthBasic(false);
      engine.setAuthDigest(false);
      // Defaults: Digest expiry of 20 seconds, no client certificate (ccatNoAuth), path "/",
      // listening on port 80 on any host, and no fallback port range.
      engine.setAuthDigestExpire(20);
      engine.setAuthRealm("ObnoRix");
      engine.setClientAuthMode(ccatNoAuth);
      engine.setPath("/");
      engine.setFIPSMode(false);
      engine.setHost("");
      engine.setPort(80);
      engine.setPortRangeFrom(0);
      engine.setPortRangeTo(0);
      // The default validity period is 86400 seconds, which is 24 hours, and getUpdatePeriod
      // reports this value.
      engine.setValidityPeriod(86400);
      engine.setCommonName("ObnoRix");
    } catch (XmlSecurityException e) {
      // ignored
    } finally {
      engine.constructing = false;
    }
  }

 /**
  * True if the server is active and accepts connections.
  */
  public boolean isActive() {
    return engine.isActive();
  }

 /**
  * Determines whether HTTP Basic authentication is required.
  */
  public boolean isAuthBasic() {
    return engine.getAuthBasic();
  }

 /**
  * Determines whether HTTP Basic authentication is required.
  */
  public void setAuthBasic(boolean authBasic) throws ObnoRixException {
    try {
      engine.setAuthBasic(authBasic);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * If set to true, the component will use HTTP Digest authentication.
  */
  public boolean isAuthDigest() {
    return engine.getAuthDigest();
  }

 /**
  * If set to true, the component will use HTTP Digest authentication.
  */
  public void setAuthDigest(boolean authDigest) throws ObnoRixException {
    try {
      engine.setAuthDigest(authDigest);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * Specifies limit window, in seconds, for a Digest HTTP authentication.
  */
  public int getAuthDigestExpire() {
    return engine.getAuthDigestExpire();
  }

 /**
  * Specifies limit window, in seconds, for a Digest HTTP authentication.
  */
  public void setAuthDigestExpire(int authDigestExpire) throws ObnoRixException {
    try {
      engine.setAuthDigestExpire(authDigestExpire);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * Contains the authentication realm string for HTTP authentication.
  */
  public String getAuthRealm() {
    return engine.getAuthRealm();
  }

 /**
  * Contains the authentication realm string for HTTP authentication.
  */
  public void setAuthRealm(String authRealm) throws ObnoRixException {
    try {
      engine.setAuthRealm(authRealm);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * The list of bad (revoked) certificate entries.
  */
  public CRLEntryInfoList getBadEntries() {
    // Wraps the engine's live list; the false flag is passed to the wrapper as is, while the
    // pinned client chain below passes true.
    return new CRLEntryInfoList(engine.getRevokedEntryList(), false);
  }

 /**
  * The list of bad (revoked) certificate entries.
  */
  public void setBadEntries(CRLEntryInfoList badEntries)  {
    // Null clears the engine list. Otherwise the engine gets the wrapper's backing list itself,
    // not a copy made here.
    engine.setRevokedEntryList(((badEntries != null) ? (OcspStatusList)badEntries.getBacking() : null));
  }

 /**
  * Returns the port we are bound to.
  */
  public int getBoundPort() {
    return engine.getBoundPort();
  }

 /**
  * The authority certificate.
  */
  public Certificate getCACertificate() {
    CertificateWrapper ret = engine.getCaCert();
    return ((ret != null) ? new Certificate(ret) : null);
  }

 /**
  * The authority certificate.
  */
  public void setCACertificate(Certificate caCert) throws ObnoRixException {
    try {
      engine.setCaCert(((caCert != null) ? caCert.getImpl() : null));
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * Sets the client authentication mode: ccatNoAuth (0), ccatRequestCert (1) or ccatRequireCert (2).
  */
  public int getClientAuth() {
    return engine.getClientAuthMode();
  }

 /**
  * Sets the client authentication mode: ccatNoAuth (0), ccatRequestCert (1) or ccatRequireCert (2).
  */
  public void setClientAuth(int clientAuth) throws ObnoRixException {
    try {
      engine.setClientAuthMode(clientAuth);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * An optional path that must be part of the request URI.
  */
  public String getEndpoint() {
    return engine.getPath();
  }

 /**
  * An optional path that must be part of the request URI.
  */
  public void setEndpoint(String endpoint) throws ObnoRixException {
    try {
      engine.setPath(endpoint);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * The origin (eoLocal or eoRemote) of a returned error.
  */
  public int getErrorOrigin() {
    return engine.getErrorOrigin();
  }

 /**
  * The origin (eoLocal or eoRemote) of a returned error.
  */
  public void setErrorOrigin(int errorOrigin) throws ObnoRixException {
    try {
      engine.setErrorOrigin(errorOrigin);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * Severity of the error returned by OCSP Server.
  */
  public int getErrorSeverity() {
    return engine.getErrorSeverity();
  }

 /**
  * Severity of the error returned by OCSP Server.
  */
  public void setErrorSeverity(int errorSeverity) throws ObnoRixException {
    try {
      engine.setErrorSeverity(errorSeverity);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * Parameters for configuring the use of third-party cryptography.
  */
  public ExternalCrypto getExternalCrypto() {
    FileEntry ret = engine.getCryptoSettings();
    return ((ret != null) ? new ExternalCrypto(ret) : null);
  }

 /**
  * Whether cryptographic algorithms should be used in FIPS compliance mode.
  */
  public boolean isFIPSMode() {
    return engine.isFIPSMode();
  }

 /**
  * Whether cryptographic algorithms should be used in FIPS compliance mode.
  */
  public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
    try {
      engine.setFIPSMode(FIPSMode);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * The list of good (not revoked) certificate entries.
  */
  public CRLEntryInfoList getGoodEntries() {
    return new CRLEntryInfoList(engine.getGoodEntryList(), false);
  }

 /**
  * The list of good (not revoked) certificate entries.
  */
  public void setGoodEntries(CRLEntryInfoList goodEntries)  {
    engine.setGoodEntryList(((goodEntries != null) ? (OcspStatusList)goodEntries.getBacking() : null));
  }

 /**
  * A local IP address to bind to.
  */
  public String getHost() {
    return engine.getHost();
  }

 /**
  * A local IP address to bind to.
  */
  public void setHost(String host) throws ObnoRixException {
    try {
      engine.setHost(host);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * The list of pinned certificates.
  */
  public CertificateList getPinnedCerts() {
    return new CertificateList(engine.getCerts(), false);
  }

 /**
  * The list of pinned certificates.
  */
  public void setPinnedCerts(CertificateList pinnedCerts)  {
    // Hands the wrapper's inner list to the engine; null clears it.
    engine.setCerts(((pinnedCerts != null) ? (CertificateWrapperList)pinnedCerts.getList() : null));
  }

 /**
  * The pinned client connection details.
  */
  public TLSClientEntry getPinnedClient() {
    SessionInfo ret = engine.getPinnedClient();
    return ((ret != null) ? new TLSClientEntry(ret) : null);
  }

 /**
  * The certificate chain of the pinned client.
  */
  public CertificateList getPinnedClientChain() {
    // The only list wrapper here created with true, unlike the other certificate lists.
    return new CertificateList(engine.getClientCertificates(), true);
  }

 /**
  * The port on which the server will be listening.
  */
  public int getPort() {
    return engine.getPort();
  }

 /**
  * The port on which the server will be listening.
  */
  public void setPort(int port) throws ObnoRixException {
    try {
      engine.setPort(port);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * The start of port range to try if preferred port is not available.
  */
  public int getPortRangeFrom() {
    return engine.getPortRangeFrom();
  }

 /**
  * The start of port range to try if preferred port is not available.
  */
  public void setPortRangeFrom(int portRangeFrom) throws ObnoRixException {
    try {
      engine.setPortRangeFrom(portRangeFrom);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * The end of port range to try, if preferred port is not available.
  */
  public int getPortRangeTo() {
    return engine.getPortRangeTo();
  }

 /**
  * The end of port range to try, if preferred port is not available.
  */
  public void setPortRangeTo(int portRangeTo) throws ObnoRixException {
    try {
      engine.setPortRangeTo(portRangeTo);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * The list of server certificates.
  */
  public CertificateList getServerCertificates() {
    return new CertificateList(engine.getActiveCertificates(), false);
  }

 /**
  * The list of server certificates.
  */
  public void setServerCertificates(CertificateList serverCertificates)  {
    engine.setActiveCertificates(((serverCertificates != null) ? (CertificateWrapperList)serverCertificates.getList() : null));
  }

 /**
  * The certificate that will be used to sign the response.
  */
  public Certificate getSigningCertificate() {
    CertificateWrapper ret = engine.getSigningCert();
    return ((ret != null) ? new Certificate(ret) : null);
  }

 /**
  * The certificate that will be used to sign the response.
  */
  public void setSigningCertificate(Certificate signingCert) throws ObnoRixException {
    try {
      engine.setSigningCert(((signingCert != null) ? signingCert.getImpl() : null));
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * Socket settings to be used
  */
  public SocketSettings getSocketSettings() {
    ConnectionOptions ret = engine.getNetworkSettings();
    return ((ret != null) ? new SocketSettings(ret) : null);
  }

 /**
  * The TLS configuration
  */
  public TLSSettings getTLSSettings() {
    SslSettings ret = engine.getSettings();
    return ((ret != null) ? new TLSSettings(ret) : null);
  }

 /**
  * Defines the default validity period for the issued update.
  */
  public int getUpdatePeriod() {
    return engine.getValidityPeriod();
  }

 /**
  * Defines the default validity period for the issued update.
  */
  public void setUpdatePeriod(int updatePeriod) throws ObnoRixException {
    try {
      engine.setValidityPeriod(updatePeriod);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

 /**
  * The list of user accounts.
  */
  public UserAccountList getUsers() {
    return new UserAccountList(engine.getUsers(), false);
  }

 /**
  * The list of user accounts.
  */
  public void setUsers(UserAccountList users)  {
    engine.setUsers(((users != null) ? (UserList)users.getBacking() : null));
  }

 /**
  * Name of the site reported back to the client.
  */
  public String getWebsiteName() {
    return engine.getCommonName();
  }

 /**
  * Name of the site reported back to the client.
  */
  public void setWebsiteName(String websiteName) throws ObnoRixException {
    try {
      engine.setCommonName(websiteName);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Returns the runtime license.
   */
  public String getRuntimeLicense() {
    // A non-empty stored key is returned as is, with no machine key lookup.
    if (null != runtimeLicense && runtimeLicense.length() > 0) {
      return runtimeLicense;
    } else {
      try {
        // Falls back to a key bound to this machine. On any exception the stored value stays as it
        // was, which may be null.
        runtimeLicense = LicenseChecker.checkMachineKey(915,
                Ocspserver.class, new int[1]);
      } catch (Exception e) {
        // runtimeLicense remains not changed
      }

      // The endpoint is only updated when a key exists; a null key leaves the endpoint's previous
      // value in place.
      if (null != runtimeLicense) {
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Callers always get a string, never null; the empty string means no key is known.
      return runtimeLicense == null ? "" : runtimeLicense;
    }

  }

  /**
   * Sets the runtime license.
   * @param license the runtime license key used for the component.
   */
  public void setRuntimeLicense(String license) {
    // Null or empty input leaves the stored key unchanged.
    if (null != license && license.length() > 0) {
      runtimeLicense = license;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // The literal "-" clears the stored key and sets an empty key on the endpoint. Because "-" is
    // also non-empty, the branch above first stores it, and this block then overrides that.
    if ("-".equals(license)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Runs the runtime key check. With a context, a failure other than codes N or O shows the
   * evaluation dialog and lets the call continue. Without a context, every failure is rethrown to
   * the caller.
   */
  private void checkLicense() {
      try {
        LicenseChecker.checkRuntimeKey(915,
                Ocspserver.class, runtimeLicense);
      } catch (RuntimeException e) {
        Log.e("ObnoRix 2022", e.getMessage());
        if (context != null) {

          // Failures whose message carries code N or O are rethrown even when a context is set, so
          // these cases never fall back to the evaluation dialog.
          if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
            throw e;
          }
          // Show a message dialog.
          showMessageDialog("ObnoRix 2022 (Ocspserver component).\r\n" +
                  "This application uses an evaluation version of the component. " +
                  "You may test it for a period of 30 days as specified in the Licensing Agreement. " +
                  " Further use requires a license.  For more information, " +
                  "please visit www.vendor.example.");
          // Marks the check as done so later calls skip it after the dialog has been shown once.
          licenseChecked = true;
        } else {
          throw e;
        }
      } finally {
        // The context is dropped after the first check whatever the result, so the dialog can
        // appear at most once per instance and a later failed check always throws.
        context = null;
      }
  }

  /**
   * Shows a non-cancelable dialog with a single OK button. On a thread without a looper it
   * prepares one, posts the show call to that looper and then blocks in Looper.loop until the
   * looper quits.
   */
  private void showMessageDialog(final String message) {
    // An AlertDialog and a Handler both need a looper on the current thread, so one is created
    // here when it is missing.
    boolean isLooperNeeded = Looper.myLooper() == null;
    if (isLooperNeeded) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Bound to the current thread's looper, which exists by now because of the prepare call above.
    final Handler handler = new Handler();
    final DialogInterface.OnClickListener clickListener =
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                if (isLooperNeeded) Looper.myLooper().quit();
              }
            };
    builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", clickListener);
    if (isLooperNeeded) {
      // The dialog is shown from inside the loop so it runs on the looper just prepared for this
      // thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      // Blocks this thread until OK quits its looper.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }

  /**
  * Sets or retrieves configuration data.
  */
  public String config(String configurationString) throws ObnoRixException {
    // Every engine operation runs the license check first. On success the key is pushed to the
    // endpoint again, because getRuntimeLicense or setRuntimeLicense may have changed it after
    // construction.
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.parseLine(configurationString);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Use this method to perform various server-specific actions.
  */
  public String doAction(String actionCode, String parameters) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.lookup(actionCode, parameters);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Drops the client connection with the given ID.
  */
  public void dropClient(long connectionId, boolean immediate) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.disconnect(connectionId, immediate);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Binary representation of the HTTP request received.
  */
  public byte[] getRequestBytes(long connectionId) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.fetchBytes(connectionId);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Reads the given header of the HTTP request.
  */
  public String getRequestHeader(long connectionId, String name) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.getRequestHeader(connectionId, name);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * String representation of the HTTP request received.
  */
  public String getRequestString(long connectionId) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.fetchString(connectionId);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * The username supplied with the request.
  */
  public String getRequestUsername(long connectionId) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.getRequestUsername(connectionId);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Imports bad (revoked) certificates.
  */
  public void importBadCertificates() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.loadRevokedEntries();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Imports good (not revoked) certificates.
  */
  public void importGoodCertificates() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.loadGoodEntries();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Lists TLS client connections
  */
  public String listClients() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.getClientList();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Pins an active client connection.
  */
  public void pinClient(long connectionId) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.registerClient(connectionId);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Accepts generic transport request for processing.
  */
  public byte[] processGenericRequest(byte[] data, boolean doPost) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.buildResponse(data, doPost);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Starts the protocol server.
  */
  public void start() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.start();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
  * Shuts down the server.
  */
  public void stop() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.stop();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
   * Frees all resources reserved by the component.
   */
  public void dispose() throws ObnoRixException {
    // Safe to call more than once from this side; the engine's release runs on every call.
    try {
      if(engine!=null) engine.doRelease();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
   * Releases the engine during garbage collection if dispose was never called. The superclass
   * finalizer still runs when dispose throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    }
    finally{ super.finalize();}
  }

  /**
   * Every fire method follows one pattern. Events are dropped when no listener is set. A Throwable
   * from the handler is wrapped with code -1, reported through the listener's error handler and
   * then passed to the engine.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null){
      OcspserverSupercoreInterceptEvent event = new OcspserverSupercoreInterceptEvent(this);
      event.opId = opId;
      event.id = id;
      event.obj = obj;

      try {
          eventListener.supercoreIntercept(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }
    }

  }

  /**
   * Out values travel through one-element arrays. The engine's value is copied into the event and
   * the handler's value is copied back afterwards, even when the handler threw.
   */
  @Override
  public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
    if (eventListener != null){
      OcspserverAcceptEvent event = new OcspserverAcceptEvent(this);
      event.remoteAddress = remoteAddress;
      event.remotePort = remotePort;
      event.accept = accept[0];

      try {
          eventListener.accept(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Accept event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

      // Written back after the catch, so a handler that changed accept and then failed still has
      // its change applied.
      accept[0] = event.accept;
    }

  }

  @Override
  public void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authMethod, String username, String password, boolean[] allow) {
    if (eventListener != null){
      OcspserverAuthAttemptEvent event = new OcspserverAuthAttemptEvent(this);
      event.connectionID = connectionID;
      event.HTTPMethod = HTTPMethod;
      event.URI = URI;
      event.authMethod = authMethod;
      event.username = username;
      event.password = password;
      event.allow = allow[0];

      try {
          eventListener.authAttempt(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthAttempt event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

      // The handler's decision is copied back unconditionally, including after a handler failure.
      allow[0] = event.allow;
    }

  }

  @Override
  public void fireConnect(long connectionID, String remoteAddress, int remotePort) {
    if (eventListener != null){
      OcspserverConnectEvent event = new OcspserverConnectEvent(this);
      event.connectionID = connectionID;
      event.remoteAddress = remoteAddress;
      event.remotePort = remotePort;

      try {
          eventListener.connect(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Connect event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

    }

  }

  @Override
  public void fireDisconnect(long connectionID) {
    if (eventListener != null){
      OcspserverDisconnectEvent event = new OcspserverDisconnectEvent(this);
      event.connectionID = connectionID;

      try {
          eventListener.disconnect(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Disconnect event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

    }

  }

  /**
   * A failing error handler is not reported through error again, which would call the same handler
   * once more; it goes straight to the engine.
   */
  @Override
  public void fireError(long connectionId, int errorCode, String description) {
    if (eventListener != null){
      OcspserverErrorEvent event = new OcspserverErrorEvent(this);
      event.connectionId = connectionId;
      event.errorCode = errorCode;
      event.description = description;

      try {
          eventListener.error(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());

        engine.reportError(e);
      }

    }

  }

  /**
   * signedData[0] carries the engine's starting value in and the handler's result out.
   */
  public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null){
      OcspserverExternalSignEvent event = new OcspserverExternalSignEvent(this);
      event.connectionID = connectionID;
      event.operationId = operationId;
      event.hashAlgorithm = hashAlgorithm;
      event.pars = pars;
      event.data = data;
      event.signedData = signedData[0];

      try {
          eventListener.externalSign(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

      signedData[0] = event.signedData;
    }

  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null){
      OcspserverNotificationEvent event = new OcspserverNotificationEvent(this);
      event.eventID = eventID;
      event.eventParam = eventParam;

      try {
          eventListener.notification(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

    }

  }

  /**
   * Five out values (status, reason, revocation time, this update and next update) are seeded from
   * the engine's arrays and all copied back after the handler, even when it threw.
   */
  @Override
  public void fireStatusRequest(long connectionId, String hashAlgorithm, byte[] issuerNameHash, byte[] issuerKeyHash, byte[] certificateSerial, int[] certStatus, int[] reason, String[] revocationTime, String[] thisUpdate, String[] nextUpdate) {
    if (eventListener != null){
      OcspserverStatusRequestEvent event = new OcspserverStatusRequestEvent(this);
      event.connectionId = connectionId;
      event.hashAlgorithm = hashAlgorithm;
      event.issuerNameHash = issuerNameHash;
      event.issuerKeyHash = issuerKeyHash;
      event.certificateSerial = certificateSerial;
      event.certStatus = certStatus[0];
      event.reason = reason[0];
      event.revocationTime = revocationTime[0];
      event.thisUpdate = thisUpdate[0];
      event.nextUpdate = nextUpdate[0];

      try {
          eventListener.statusRequest(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the StatusRequest event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

      certStatus[0] = event.certStatus;
      reason[0] = event.reason;
      revocationTime[0] = event.revocationTime;
      thisUpdate[0] = event.thisUpdate;
      nextUpdate[0] = event.nextUpdate;
    }

  }

  @Override
  public void fireTLSCertValidate(long connectionID, boolean[] accept) {
    if (eventListener != null){
      OcspserverTLSCertValidateEvent event = new OcspserverTLSCertValidateEvent(this);
      event.connectionID = connectionID;
      event.accept = accept[0];

      try {
          eventListener.TLSCertValidate(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

      accept[0] = event.accept;
    }

  }

  @Override
  public void fireTLSEstablished(long connectionID) {
    if (eventListener != null){
      OcspserverTLSEstablishedEvent event = new OcspserverTLSEstablishedEvent(this);
      event.connectionID = connectionID;

      try {
          eventListener.TLSEstablished(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

    }

  }

  /**
   * PSK and cipher suite are in/out: the handler may replace either, and index 0 of each array
   * gets the result.
   */
  public void fireTLSPSK(long connectionID, String identity, String[] PSK, String[] ciphersuite) {
    if (eventListener != null){
      OcspserverTLSPSKEvent event = new OcspserverTLSPSKEvent(this);
      event.connectionID = connectionID;
      event.identity = identity;
      event.PSK = PSK[0];
      event.ciphersuite = ciphersuite[0];

      try {
          eventListener.TLSPSK(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

      PSK[0] = event.PSK;
      ciphersuite[0] = event.ciphersuite;
    }

  }

  @Override
  public void fireTLSShutdown(long connectionID) {
    if (eventListener != null){
      OcspserverTLSShutdownEvent event = new OcspserverTLSShutdownEvent(this);
      event.connectionID = connectionID;

      try {
          eventListener.TLSShutdown(event);
      } catch (Throwable t) {
        XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());

        OcspserverErrorEvent errorEvent = new OcspserverErrorEvent(this);
        errorEvent.errorCode = e.getErrorCode();
        errorEvent.description = e.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(e);
      }

    }

  }

  /**
   * Only one listener is kept; adding replaces the previous one, and this method never throws
   * TooManyListenersException.
   */
  public synchronized void addOcspserverEventListener( OcspserverEventListener l ) throws TooManyListenersException {
    eventListener = l;
  }

  /**
   * Clears the listener whichever instance is passed in.
   */
  public synchronized void removeOcspserverEventListener( OcspserverEventListener l ) {
    eventListener = null;
  }

}
