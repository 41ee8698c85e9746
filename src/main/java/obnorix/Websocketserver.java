/*
 * Wraps a WebSocketServerAdapter engine as a WebSocket and HTTP server component. The constructor
 * builds the engine around a shared lock object and applies default settings. Property getters and
 * setters pass straight to the engine and rethrow its XmlSecurityException as ObnoRixException.
 * Each action method first runs a one-time runtime license check, guarded by licenseChecked, and
 * only then calls the engine. The engine calls back through the fire* methods, which fill an event
 * object, hand it to the single registered listener and copy any handler results back into the
 * caller's one-element arrays; dispose, also run from finalize, releases the engine.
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
import app.signing.HttpServerEvents;
import app.signing.InterceptEvents;
import app.signing.SessionInfo;
import app.signing.SslSettings;
import app.signing.UserList;
import app.signing.WebSocketServerAdapter;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/** The WebSocket Server component is a WebSocket server implementation, which can be used to exchange text or binary messages between endpoints using the WebSocket protocol (a full-duplex communication protocol operated over a single TCP socket). The component also supports secure WebSocket connections. */
public class Websocketserver implements InterceptEvents, HttpServerEvents, Serializable {

  /**
   * <i>eoLocal</i>
   * The unexpected error has occurred locally (in the component's code).
   */
  public static final int eoLocal = 0;
  /**
   * <i>eoRemote</i>
   * The unexpected error has been reported by the peer component.
   */
  public static final int eoRemote = 1;
  /**
   * <i>esInfo</i>
   * No error occurred, the code is purely informational.
   */
  public static final int esInfo = 0;
  /**
   * <i>esWarning</i>
   * The error is a recoverable error, the code may be safely ignored, though the functionality may be slightly compromised. This likely occurred on another side of the connection.
   */
  public static final int esWarning = 1;
  /**
   * <i>esFatal</i>
   * The error is fatal, the code must be addressed for the component to continue operate properly.
   */
  public static final int esFatal = 2;
  /**
   * <i>ccatNoAuth</i>
   * Client authentication is disabled. This is the default.
   */
  public static final int ccatNoAuth = 0;
  /**
   * <i>ccatRequestCert</i>
   * The server will send a client certificate request to the client so that the certificate (if any) the client chooses to send may be verified.
   */
  public static final int ccatRequestCert = 1;
  /**
   * <i>ccatRequireCert</i>
   * The server will enforce client authentication. If the client decides not to supply the certificate, the handshake will be interrupted.
   */
  public static final int ccatRequireCert = 2;
  private transient String licenseKey = null;
  /**
   * Receives every property read or write and every action. It is created once in the constructor
   * with this object as its event sink, so the fire* methods below are its way back into this
   * class.
   */
  private WebSocketServerAdapter engine = null;
  /**
   * Created in the constructor and handed to the adapter together with this object; this class
   * never synchronizes on it itself.
   */
  private Object lock = null;
  /**
   * The only listener slot. Each fire* method does nothing when it is null, and being transient it
   * is not kept across serialization.
   */
  private transient WebsocketserverEventListener listener = null;
  /**
   * Gates the license check in every action method. It becomes true after the first checkLicense
   * call returns, including the evaluation-dialog path, so later calls go straight to the engine.
   */
  private boolean licenseChecked = false;
  /**
   * Comes from the constructor, setRuntimeLicense or getRuntimeLicense. It is given to
   * LicenseChecker.checkRuntimeKey and pushed to NeoOuterLayerEndpoint.setRtk.
   */
  private String runtimeLicense = null;
  /**
   * Used only as the owner of the evaluation dialog in checkLicense. A null value makes license
   * failures throw instead of showing the dialog, and checkLicense clears it whatever the outcome.
   */
  private Context context = null;

  /** The component's version information. */
  public String getAbout() {
 // Returns the fixed text from AboutPropertyEditor, whatever was passed to setAbout.
 return AboutPropertyEditor.getAboutText();
  } 

  /**
   * The value is discarded, so getAbout never reflects it.
   */
  public void setAbout(String about) {
  }

	/**  Initializes and instantiates a new instance of the WebSocket Server component. */
  public Websocketserver() {
    // Each shorter constructor delegates to the (Context, String) form, passing null for what it
    // lacks. With a null context, license failures surface as exceptions rather than as a dialog.
    this((Context) null, (String) null);
  }

	/**  Initializes and instantiates a new instance of the WebSocket Server component. */
  public Websocketserver(String runtimeLicense) {
    this((Context) null, runtimeLicense);
  }

	/**  Initializes and instantiates a new instance of the WebSocket Server component. */
  public Websocketserver(Context context) {
    this(context, (String) null);
  }

	/**  Initializes and instantiates a new instance of the WebSocket Server component. */
  public Websocketserver(Context context, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = context;

    // Runs before the engine exists, so the runtime license, possibly null, is registered with
    // NeoOuterLayerEndpoint before any engine call.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
                try {
      // Any Exception thrown by the library load is caught and ignored, so construction goes on to
      // create the engine.
      JNIExtractor.loadLib();
    } catch (Exception e) {
       }
    try {
      // The lock must exist before the adapter is built, because the adapter takes it together
      // with this object as its callback target.
      lock = new Object();
      engine = new WebSocketServerAdapter(this, lock);
      // The flag stays true while the defaults below are applied. It is reset after the try block,
      // so it is cleared even when a default setter throws.
      engine.initializing = true;
      // The adapter decides whether it needs this. When it does, it records whether the
      // constructing thread has an Android Looper.
      if (WebSocketServerAdapter.needsLooperCheck()) {
        WebSocketServerAdapter.setHasLooper(Looper.myLooper() != null);
      }
      // Defaults: no client authentication, FIPS mode off, a 20000 ms (20 s) handshake timeout, an
      // empty host, port 80, a port range of 0 to 0, a 360000 ms (6 min) session timeout and the
      // common name "ObnoRix".
      engine.setClientAuthMode(ccatNoAuth);
      engine.setFIPSMode(false);
      engine.setHandshakeTimeout(20000);
      engine.setHost("");
      engine.setPort(80);
      engine.setPortRangeFrom(0);
      engine.setPortRangeTo(0);
      engine.setSessionTimeout(360000);
      engine.setCommonName("ObnoRix");
    }
    catch (XmlSecurityException e) {
       }
    // Reached whether or not a setter above threw. An XmlSecurityException from any default stops
    // the defaults after it but is swallowed, and the object is still returned.
    engine.initializing = false;
  }

  public boolean isActive() {
    return engine.isActive();
  }

  public int getBoundPort() {
    return engine.getBoundPort();
  }

  /** This property can be used to configure client authentication. */
  public int getClientAuth() {
    return engine.getClientAuthMode();
  }
  
  /**
   * Like each fallible setter here, it forwards the value and wraps XmlSecurityException in
   * ObnoRixException. The ccat constants give 0, 1 and 2, but no range check happens at this
   * level, so the engine decides what other values do.
   */
  public void setClientAuth(int clientAuth) throws ObnoRixException {
    try {
      engine.setClientAuthMode(clientAuth);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Fault origin.
   * This property might be queried by the object user to get more information about an error.
   */
  public int getErrorOrigin() {
    // Holds one of the eo constants, 0 for local and 1 for remote, as reported by the engine.
    return engine.getErrorOrigin();
  }
  
  /**
   * Values are expected to be eoLocal or eoRemote. This method checks neither; any rejection comes
   * from the engine as an ObnoRixException.
   */
  public void setErrorOrigin(int errorOrigin) throws ObnoRixException {
    try {
      engine.setErrorOrigin(errorOrigin);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Fault severity.
   * This property might be queried by the object user to find out the severity of the error that occurred.
   */
  public int getErrorSeverity() {
    // Holds one of the es constants: 0 for informational, 1 for warning, 2 for fatal.
    return engine.getErrorSeverity();
  }
  
  /**
   * Like setErrorOrigin, it passes the raw int through, so esInfo, esWarning or esFatal are the
   * meaningful inputs.
   */
  public void setErrorSeverity(int errorSeverity) throws ObnoRixException {
    try {
      engine.setErrorSeverity(errorSeverity);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** This property can be used to register a cryptographic handler for this component. */
  public ExternalCrypto getExternalCrypto() {
    // Builds a new ExternalCrypto wrapper on each call around the engine's FileEntry. It returns
    // null when the engine has none.
    FileEntry entry =  engine.getCryptoSettings();
    return (entry != null) ? new ExternalCrypto(entry) : null;
  }
  

  public boolean isFIPSMode() {
    return engine.isFIPSMode();
  }
  
  /**
   * Wrapped the same way as the other setters. The constructor turns this mode off by default.
   */
  public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
    try {
      engine.setFIPSMode(FIPSMode);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** The time period in milliseconds the server is willing to wait for the TLS handshake to process. */
  public int getHandshakeTimeout() {
    return engine.getHandshakeTimeout();
  }
  
  /**
   * Milliseconds. The constructor default is 20000, so a handshake taking longer than 20 s is cut
   * off by the engine.
   */
  public void setHandshakeTimeout(int handshakeTimeout) throws ObnoRixException {
    try {
      engine.setHandshakeTimeout(handshakeTimeout);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** The local interface to listen to. */
  public String getHost() {
    return engine.getHost();
  }
  
  /**
   * The constructor sets this to an empty string.
   */
  public void setHost(String host) throws ObnoRixException {
    try {
      engine.setHost(host);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** The entry of the client currently pinned by the server engine. */
  public TLSClientEntry getPinnedClient() {
    // Null until the engine has a pinned session, which pinClient asks it to register. Otherwise a
    // new TLSClientEntry wraps it on each call.
    SessionInfo si =  engine.getPinnedClient();
    return (si != null) ? new TLSClientEntry(si) : null;
  }
  

  public CertificateList getPinnedClientChain() {
    // Unlike the other wrapper getters it never returns null, because a new CertificateList is
    // built on every call. It passes true as the flag where getServerCertificates passes false.
    return new CertificateList(engine.getClientCertificates(), true);
  }
  

  /** The port for incoming connections. */
  public int getPort() {
    return engine.getPort();
  }
  
  /**
   * The constructor default is 80. The engine also holds a port range, configured through the two
   * setters below.
   */
  public void setPort(int port) throws ObnoRixException {
    try {
      engine.setPort(port);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** This property can be used by the server to find a port for incoming connections in a range. */
  public int getPortRangeFrom() {
    return engine.getPortRangeFrom();
  }
  
  /**
   * Lower bound of the range; the constructor sets it and the upper bound to 0.
   */
  public void setPortRangeFrom(int portRangeFrom) throws ObnoRixException {
    try {
      engine.setPortRangeFrom(portRangeFrom);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** This property can be used by the server to find a port for incoming connections in a range. */
  public int getPortRangeTo() {
    return engine.getPortRangeTo();
  }
  
  /**
   * Upper bound of the range. Both bounds and the port reach the engine separately, and no
   * consistency check is done here.
   */
  public void setPortRangeTo(int portRangeTo) throws ObnoRixException {
    try {
      engine.setPortRangeTo(portRangeTo);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** The array of server certificates. */
  public CertificateList getServerCertificates() {
    // Builds a new CertificateList on each call around the engine's active certificates, with
    // false as the flag.
    return new CertificateList(engine.getActiveCertificates(), false);
  }
  
  /**
   * A null argument passes null to the engine. Otherwise the backing list is cast to
   * CertificateWrapperList, which throws ClassCastException if the CertificateList holds another
   * list type.
   */
  public void setServerCertificates(CertificateList serverCertificates) {
    CertificateWrapperList c = null;
    if (serverCertificates != null) {
      c = (CertificateWrapperList) serverCertificates.getList();
    }
    engine.setActiveCertificates(c);
  }

  /** The period of time to keep the server session active. */
  public int getSessionTimeout() {
    return engine.getSessionTimeout();
  }
  
  /**
   * Milliseconds. The default of 360000 equals 6 minutes.
   */
  public void setSessionTimeout(int sessionTimeout) throws ObnoRixException {
    try {
      engine.setSessionTimeout(sessionTimeout);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** The socket settings of the server. */
  public SocketSettings getSocketSettings() {
    // Returns null when the engine has no network settings. Otherwise a new SocketSettings wraps
    // the engine's ConnectionOptions on each call.
    ConnectionOptions co =  engine.getNetworkSettings();
    return (co != null) ? new SocketSettings(co) : null;
  }
  

  /** The TLS settings of the server. */
  public TLSSettings getTLSSettings() {
    // Same null handling as getSocketSettings, using the engine's SslSettings.
    SslSettings ss =  engine.getSettings();
    return (ss != null) ? new TLSSettings(ss) : null;
  }
  

  /** User accounts. */
  public UserAccountList getUsers() {
    // Never null: a new UserAccountList wraps the engine's users on each call.
    return new UserAccountList(engine.getUsers(), false);
  }
  
  /**
   * Mirrors setServerCertificates. Null clears the engine's users; otherwise the backing object
   * must be a UserList or the cast throws.
   */
  public void setUsers(UserAccountList users) {
    UserList c = null;
    if (users != null) {
      c = (UserList) users.getBacking();
    }
    engine.setUsers(c);
  }

  /** The website name. It will be used to identify the server to the client. */
  public String getWebsiteName() {
    // Stored in the engine as its common name, which the constructor sets to "ObnoRix".
    return engine.getCommonName();
  }
  
  public void setWebsiteName(String websiteName) throws ObnoRixException {
    try {
      engine.setCommonName(websiteName);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
   * key and keeps and publishes whatever comes back. Example: with nothing stored and a returned
   * "k1", the field becomes "k1", setRtk("k1") runs and "k1" is returned. If the checker throws,
   * the field stays null and "" is returned.
   */
  public String getRuntimeLicense() {

    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    int r[] = new int[1];
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(879, Websocketserver.class, r);
    } catch (Exception e) {
       }
    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    return runtimeLicense != null ? runtimeLicense : "";
  }

  /**
   * Null or empty input changes nothing. Any other value is stored and published, and "-" then
   * falls into the second branch. Trace for "-": it is stored and setRtk("-") runs, then the field
   * is set back to null and setRtk("") runs.
   */
  public void setRuntimeLicense(String runtimeLicense) {

    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Asks LicenseChecker to validate the stored key. A RuntimeException is logged, then it is
   * rethrown or turned into the evaluation dialog. This method is only reached through the
   * licenseChecked gate in the action methods.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(879, Websocketserver.class, runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2022", e.getMessage());

      // Without a context no dialog can be built, so the failure reaches the caller of the action
      // method unwrapped, because those methods catch only XmlSecurityException.
      if (context == null) {
        throw e;
      }

      // Messages containing either of these markers are rethrown even when a context exists. Only
      // other failures fall through to the dialog.
      if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
        throw e;
      }

      String message = "ObnoRix 2022 (Websocketserver component).\r\n"
      + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, "
      + "please visit www.vendor.example.";

      // May block this thread inside Looper.loop until the user presses OK, as described in
      // showEvaluationDialog.
      showEvaluationDialog(message);
      licenseChecked = true;
    } finally {
      // Runs on success, rethrow and dialog alike. After the first check no dialog can be shown
      // again by this object.
      context = null;
    }
  }

  /**
   * Shows a non-cancelable dialog with a single OK button. When the calling thread had no Looper,
   * it creates one and blocks in Looper.loop until OK quits it.
   */
  private void showEvaluationDialog(final String message) {
    // We need a looper to display a dialog.
    // If there is no looper for this thread - create it, and then show the dialog and loop.
    // Otherwise, just show the dialog - other code dealing with looper must be already in place

    boolean hostFramework = Looper.myLooper() == null;

    // Looper.prepare must come before the Handler below is created, because the no-argument
    // Handler constructor binds to the current thread's Looper.
    if (hostFramework) {
      Looper.prepare();
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();

    builder.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        // Quitting the Looper created in this method ends the Looper.loop call below and returns
        // control to checkLicense. A thread that already had a Looper only has its dialog
        // cancelled, and its loop keeps running.
        @Override
        public void onClick(DialogInterface dialog, int id) {
          if (hostFramework) {
            Looper.myLooper().quit();
          } else {
            dialog.cancel();
          }
        }
      });

    // The show is posted rather than called directly so that it runs once Looper.loop starts
    // processing messages. The log line runs only after OK has quit the loop.
    if (hostFramework) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });

      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      // there is already looper set up
      builder.show();
    }
  }

  /** Sets or retrieves a configuration parameter. */
  public String config(String configurationString) throws ObnoRixException {
    try {
      // This gate is repeated in every action method. On the first call checkLicense runs and may
      // throw a RuntimeException that passes through unwrapped. Then the flag is set and the key
      // is pushed to setRtk again, and later calls skip straight to the engine.
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The engine interprets the string and returns its answer, the current value or the result
      // of setting one.
      return engine.parseLine(configurationString);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** Performs the action specified by actionID with the given parameters. */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The action ID and parameters go to the engine unchanged, and its string result is returned
      // as is.
      return engine.lookup(actionID, actionParams);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** This method can be used to forcefully close a connection. */
  public void dropClient(long endpointID, boolean abortive) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The abortive flag is passed through to the engine, which performs the close.
      engine.disconnect(endpointID, abortive);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** Returns a list of the clients currently connected to the server. */
  public String listClients() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The list comes back from the engine as a single string, in the engine's own format.
      return engine.getClientList();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** This method can be used to associate a connection ID with a client entry. */
  public void pinClient(long endpointID) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Registers the endpoint with the engine. getPinnedClient and getPinnedClientChain then read
      // that pinned client.
      engine.registerClient(endpointID);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** This method can be used to send raw binary data. */
  public void sendData(long appSocket, byte[] data) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Goes through the same license gate as the text and keep-alive sends. The socket handle is
      // a long, like the connection IDs the events carry.
      engine.sendData(appSocket, data);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** This method can be used to send a keep-alive message. */
  public boolean sendKeepAlive(long endpointID) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The boolean result comes straight from the engine.
      return engine.sendKeepAlive(endpointID);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** This method can be used to send a text message to the client. */
  public void sendText(long appSocket, String text) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.sendText(appSocket, text);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** Allows to set response content using a byte array. */
  public void setResponseBytes(long connectionID, byte[] data, String contentType, String contentSubType) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The engine attaches the bytes and content type parts to the response of the given
      // connection. The three other response setters follow the same path.
      engine.setResponseBytes(connectionID, data, contentType, contentSubType);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** Sets the HTTP response status code. */
  public void setResponseStatus(long connectionID, int status) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The status number is passed through unchecked.
      engine.setResponseStatus(connectionID, status);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** Allows to set response content using a stream. */
  public void setResponseStream(long connectionID, InputStream value, boolean bufferless, String contentType, String contentSubType) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The stream and bufferless flag go to the engine unchanged. This class neither reads nor
      // closes the stream.
      engine.setResponseStream(connectionID, value, bufferless, contentType, contentSubType);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**  Allows to set response content using a string. */
  public void setResponseString(long connectionID, String data, String contentType, String contentSubType) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.setResponseString(connectionID, data, contentType, contentSubType);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** This method launches the server. */
  public void start() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Settings applied through the setters beforehand are what the engine starts with. The first
      // call here also triggers the license check.
      engine.start();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /** This method stops the server. */
  public void stop() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Stopping also runs the license gate, so calling stop first triggers the check as well.
      engine.stop();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**  Releases the underlying engine. */
  public void dispose() throws ObnoRixException {
    try {
      // Called directly or from finalize. The engine reference is kept afterwards, so each call
      // reaches doRelease.
      if (engine != null) {
        engine.doRelease();
      }
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // super.finalize sits in finally so it runs even when dispose throws ObnoRixException.
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }

  /* Event dispatch methods. */
  
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    // Every fire* method follows this pattern: nothing happens without a listener; the handler
    // gets a fresh event whose source is this object; a Throwable from the handler is wrapped with
    // code -1 and passed to listener.error and then to the engine. If the error handler throws as
    // well, that Throwable leaves this method and reportException is not reached.
    if (listener != null) {
      WebsocketserverSupercoreInterceptEvent e = new WebsocketserverSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        listener.supercoreIntercept(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
    }
  }
  
  @Override
  public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
    if (listener != null) {
      WebsocketserverAcceptEvent e = new WebsocketserverAcceptEvent(this);
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      // The engine's default decision is copied in and written back after the handler. The
      // write-back sits after the catch, so it also happens when the handler threw. Example: with
      // accept[0] true and a handler that sets false, the engine reads false.
      e.accept = accept[0];
      try {
        listener.accept(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the Accept event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
      accept[0] = e.accept;
    }
  }
  
  @Override
  public void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authMethod, String username, String password, boolean[] accept) {
    if (listener != null) {
      WebsocketserverAuthAttemptEvent e = new WebsocketserverAuthAttemptEvent(this);
      e.connectionID = connectionID;
      e.HTTPMethod = HTTPMethod;
      e.URI = URI;
      e.authMethod = authMethod;
      e.username = username;
      e.password = password;
      // The caller's accept slot is exposed to the handler as allow and copied back the same way.
      // Without a listener the array is left untouched.
      e.allow = accept[0];
      try {
        listener.authAttempt(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthAttempt event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
      accept[0] = e.allow;
    }
  }
  
  @Override
  public void fireBinaryData(long connectionID, byte[] buffer, boolean last) {
    if (listener != null) {
      WebsocketserverBinaryDataEvent e = new WebsocketserverBinaryDataEvent(this);
      e.connectionID = connectionID;
      // The buffer array is handed over by reference, so the handler sees the engine's array
      // object itself.
      e.buffer = buffer;
      e.last = last;
      try {
        listener.binaryData(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the BinaryData event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
    }
  }
  
  @Override
  public void fireConnect(long connectionID, String remoteAddress, int remotePort) {
    if (listener != null) {
      WebsocketserverConnectEvent e = new WebsocketserverConnectEvent(this);
      e.connectionID = connectionID;
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      try {
        listener.connect(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the Connect event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
    }
  }
  
  @Override
  public void fireData(long connectionID, byte[] data) {
    if (listener != null) {
      WebsocketserverDataEvent e = new WebsocketserverDataEvent(this);
      e.connectionID = connectionID;
      // The data argument is exposed on the event as buffer.
      e.buffer = data;
      try {
        listener.data(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the Data event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
    }
  }
  
  @Override
  public void fireDisconnect(long connectionID) {
    if (listener != null) {
      WebsocketserverDisconnectEvent e = new WebsocketserverDisconnectEvent(this);
      e.connectionID = connectionID;
      try {
        listener.disconnect(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the Disconnect event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
    }
  }
  
  @Override
  public void fireError(long connectionID, int errorCode, String description) {
    if (listener != null) {
      // Differs from the other dispatchers: a failing error handler is only reported to the engine
      // and is not routed back to listener.error, which would call into the same failing handler.
      WebsocketserverErrorEvent e = new WebsocketserverErrorEvent(this);
      e.connectionID = connectionID;
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        engine.reportException(e1);
      }
    }
  }
  
  @Override
  public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (listener != null) {
      WebsocketserverExternalSignEvent e = new WebsocketserverExternalSignEvent(this);
      e.connectionID = connectionID;
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      // The handler's signedData value is copied back into signedData[0] after the handler
      // returns, even if it threw.
      e.signedData = signedData[0];
      try {
        listener.externalSign(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
      signedData[0] = e.signedData;
    }
  }
  
  @Override
  public void fireGetRequest(long connectionID, String URI, boolean[] handled) {
    if (listener != null) {
      WebsocketserverGetRequestEvent e = new WebsocketserverGetRequestEvent(this);
      e.connectionID = connectionID;
      e.URI = URI;
      // The handler sets handled to report that it answered the request, and the value is copied
      // back for the engine.
      e.handled = handled[0];
      try {
        listener.getRequest(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the GetRequest event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
      handled[0] = e.handled;
    }
  }
  
  @Override
  public void fireKeepAliveResponse(long connectionID) {
    if (listener != null) {
      // Carries only the connection ID.
      WebsocketserverKeepAliveResponseEvent e = new WebsocketserverKeepAliveResponseEvent(this);
      e.connectionID = connectionID;
      try {
        listener.keepAliveResponse(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the KeepAliveResponse event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
    }
  }
  
  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (listener != null) {
      // Unlike the connection events, this one carries no connection ID, only the event ID and its
      // parameter.
      WebsocketserverNotificationEvent e = new WebsocketserverNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        listener.notification(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
    }
  }
  
  @Override
  public void fireTextData(long connectionID, String text, boolean last) {
    if (listener != null) {
      // Text arrives with the same last flag as binary data.
      WebsocketserverTextDataEvent e = new WebsocketserverTextDataEvent(this);
      e.connectionID = connectionID;
      e.text = text;
      e.last = last;
      try {
        listener.textData(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the TextData event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
    }
  }
  
  @Override
  public void fireTLSCertValidate(long connectionID, boolean[] accept) {
    if (listener != null) {
      WebsocketserverTLSCertValidateEvent e = new WebsocketserverTLSCertValidateEvent(this);
      e.connectionID = connectionID;
      // The engine's accept default goes in, and the handler's choice is written back after the
      // handler returns, even if it threw.
      e.accept = accept[0];
      try {
        listener.TLSCertValidate(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
      accept[0] = e.accept;
    }
  }
  
  @Override
  public void fireTLSEstablished(long connectionID) {
    if (listener != null) {
      // Carries only the connection ID.
      WebsocketserverTLSEstablishedEvent e = new WebsocketserverTLSEstablishedEvent(this);
      e.connectionID = connectionID;
      try {
        listener.TLSEstablished(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
    }
  }
  
  @Override
  public void fireTLSHandshake(long connectionID, String serverName, boolean[] abort) {
    if (listener != null) {
      WebsocketserverTLSHandshakeEvent e = new WebsocketserverTLSHandshakeEvent(this);
      e.connectionID = connectionID;
      e.serverName = serverName;
      // Setting abort in the handler is copied back into abort[0] for the engine to read.
      e.abort = abort[0];
      try {
        listener.TLSHandshake(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
      abort[0] = e.abort;
    }
  }
  
  @Override
  public void fireTLSPSK(long connectionID, String identity, String[] psk, String[] ciphersuite) {
    if (listener != null) {
      WebsocketserverTLSPSKEvent e = new WebsocketserverTLSPSKEvent(this);
      e.connectionID = connectionID;
      e.identity = identity;
      // Two outputs travel back: the PSK and the ciphersuite are both copied in from the arrays
      // and written back after the handler.
      e.PSK = psk[0];
      e.ciphersuite = ciphersuite[0];
      try {
        listener.TLSPSK(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
      psk[0] = e.PSK;
      ciphersuite[0] = e.ciphersuite;
    }
  }
  
  @Override
  public void fireTLSShutdown(long connectionID) {
    if (listener != null) {
      // Carries only the connection ID.
      WebsocketserverTLSShutdownEvent e = new WebsocketserverTLSShutdownEvent(this);
      e.connectionID = connectionID;
      try {
        listener.TLSShutdown(e);
      } catch (Throwable t) {
        XmlSecurityException e1 = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
        WebsocketserverErrorEvent e2 = new WebsocketserverErrorEvent(this);
        e2.errorCode = e1.getErrorCode();
        e2.description = e1.getMessage();
        listener.error(e2);
        engine.reportException(e1);
      }
    }
  }
  
  /**
   * Only one listener is held, and adding replaces any previous one. The method is synchronized on
   * this object, while the fire* methods read the field without synchronization.
   */
  public synchronized void addWebsocketserverEventListener(WebsocketserverEventListener l) throws TooManyListenersException {
    listener = l; 
  }
  
  /**
   * Empties the single listener slot, after which every fire* method returns without dispatching.
   */
  public synchronized void removeWebsocketserverEventListener(WebsocketserverEventListener l) {
    listener = null; 
  }

}
