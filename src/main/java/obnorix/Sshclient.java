/*
 * Exposes an SSH client component that forwards settings and operations to an `SshClientWrapper`
 * and relays the wrapper's callbacks to one application listener. Property accessors call the
 * wrapper directly and turn each `XmlSecurityException` into an `ObnoRixException`. The action
 * methods, from `config` through `sendSpecial`, first run a one-time runtime-key check, push the
 * key to `NeoOuterLayerEndpoint`, and only then delegate. The wrapper calls back into the `fire*`
 * methods, which copy the arguments into event objects and call the listener. The fields
 * `licenseChecked`, `runtimeLicense` and `context` are shared between the license check and the
 * action methods, and `context` is used only during the first check.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.FileEntry;
import app.signing.AuthSettings;
import app.signing.SshClientWrapper;
import app.signing.SshAlgorithmSettings;
import app.signing.SshKey;
import app.signing.SshClientSettings;
import app.signing.SshSettingsHolder;
import app.signing.ConnectionOptions;
import app.signing.XmlSecurityException;
import app.signing.SshShellEvents;
import app.signing.InterceptEvents;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Acts as the callback target handed to `SshClientWrapper` in the constructor, so wrapper events
 * arrive through the `SshShellEvents` and `InterceptEvents` methods below.
 */
public class Sshclient implements SshShellEvents, InterceptEvents, Serializable {
  

  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  
  /**
   * The argument is ignored, because the about text always comes from `AboutPropertyEditor`.
   */
  public void setAbout(String about) {}
  
  private transient String pendingMessage = null;   

  // Simple Properties
  private SshClientWrapper client = null;

  // End of Simple Properties

  private Object lock = null;

  // Private event listeners
  private transient SshclientEventListener eventListener = null;
  /**
   * Set once an action method has passed `checkLicense`, or once the evaluation notice has been
   * shown. While it stays false, every action method repeats the check.
   */
  private boolean licenseChecked = false;

  // Instantiation
  private String runtimeLicense;
  /**
   * Used only to build the evaluation dialog. `checkLicense` clears it in its `finally` block, so
   * it does not outlive the first check.
   */
  private Context context;
  /**
   * With no context, a failed license check throws instead of showing the evaluation dialog.
   */
  public Sshclient() {
    this(null, null);
  }

  public Sshclient(Context context) {
    this(context, null);
  }

  public Sshclient(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  /**
   * The other three constructors all end here, so the endpoint hookup, library load and wrapper
   * defaults run for every instance.
   */
  public Sshclient(Context context, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = context;
    // The runtime key is handed to the endpoint before any license check, and it may still be null
    // at this point.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

    // An exception while loading the native library is caught and ignored, so construction carries
    // on.
    try {
            JNIExtractor.loadLib();
    } catch (Exception ex) {
	
    }

    // The lock object is passed to the wrapper and is not used again in this class.
    try {
      lock = new Object();
      client = new SshClientWrapper(this, lock);
      // The `initializing` flag stays true while the defaults below are applied, and it is reset
      // at the end of the constructor.
      client.initializing = true;
      // When the wrapper's static disabled flag is set, it is replaced by whether the constructing
      // thread has a Looper. It stays set for a thread with a Looper and is cleared for one
      // without.
      if (SshClientWrapper.isDisabled()) {
        SshClientWrapper.setDisabled(Looper.myLooper() != null);
      }
      client.setBufferedMode(false);
      client.setAuthAttempts(1);
      client.setCommands("");
      client.setFIPSMode(false);
      client.setPassword("");
      client.setSubsystem("");
      client.setKnownHostsPath("");
      client.setUsername("");
    } catch (XmlSecurityException ex) {
      
    }
    // This runs even when one of the default setters threw, so `initializing` is reset with the
    // remaining defaults left unapplied.
    client.initializing = false;
  }

  // Simple Properties

  public boolean isAsyncMode() {
    // Async mode maps directly onto the wrapper's buffered mode, so `setAsyncMode(true)` turns
    // buffered mode on.
    return client.isBufferedMode();
  }

  public void setAsyncMode(boolean async) throws ObnoRixException {
    try {
      client.setBufferedMode(async);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public int getAuthAttempts() {
    return client.getAuthAttempts();
  }

  public void setAuthAttempts(int authattempts) throws ObnoRixException {
    try {
      client.setAuthAttempts(authattempts);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getCommands() {
    return client.getCommandsText();
  }

  public void setCommands(String commands) throws ObnoRixException {
    try {
      client.setCommands(commands);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public boolean isConnected() {
    return client.isActive();
  }


  /**
   * The getters that return wrapper-backed objects all follow this pattern: null when the wrapper
   * has no value, otherwise a new wrapper object on each call.
   */
  public SSHInfo getConnectionInfo() {
    SshAlgorithmSettings ret = client.getAuthInfo();
    return ((ret != null) ? new SSHInfo(ret) : null);
  }


  public String getExitMessage() {
    return client.getLegacyName();
  }


  public String getExitSignal() {
    return client.getDefaultEncoding();
  }


  public int getExitStatus() {
    return client.getDefaultTimeout();
  }


  public ExternalCrypto getExternalCrypto() {
    FileEntry ret = client.getExtensionsEntry();
    return ((ret != null) ? new ExternalCrypto(ret) : null);
  }
  public boolean isFIPSMode() {
    return client.isFIPSMode();
  }

  public void setFIPSMode(boolean enabled) throws ObnoRixException {
    try {
      client.setFIPSMode(enabled);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public SSHKey getKey() {
    SshKey ret = client.getPrivateKey();
    return (ret != null) ? new SSHKey(ret) : null;
  }

  /**
   * A null key clears the wrapper's private key instead of being dereferenced.
   */
  public void setKey(SSHKey key) throws ObnoRixException {
    try {
      client.setPrivateKey((key != null) ? key.getKey() : null);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getPassword() {
    return client.getPassword();
  }

  public void setPassword(String password) throws ObnoRixException {
    try {
      client.setPassword(password);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public ProxySettings getProxy() {
    AuthSettings ret = client.getProxy();
    return ((ret != null) ? new ProxySettings(ret) : null);
  }


  public SSHKey getServerKey() {
    SshKey ret = client.getHostKey();
    return (ret != null) ? new SSHKey(ret) : null;
  }


  public SocketSettings getSocketSettings() {
    ConnectionOptions ret = client.getNetworkSettings();
    return ((ret != null) ? new SocketSettings(ret) : null);
  }


  public SSHSettings getSSHSettings() {
    SshClientSettings ret = client.getAlgorithms();
    return ((ret != null) ? new SSHSettings(ret) : null);
  }


  public String getSubsystem() {
    return client.getSubsystem();
  }

  public void setSubsystem(String subsystem) throws ObnoRixException {
    try {
      client.setSubsystem(subsystem);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public SSHTerm getTerminal() {
    SshSettingsHolder ret = client.getAuthenticator();
    return ((ret != null) ? new SSHTerm(ret) : null);
  }

  public String getTrustedKeysFile() {
    return client.getKnownHostsPath();
  }

  public void setTrustedKeysFile(String trustedkeysfile) throws ObnoRixException {
    try {
      client.setKnownHostsPath(trustedkeysfile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getUsername() {
    return client.getUsername();
  }

  public void setUsername(String username) throws ObnoRixException {
    try {
      client.setUsername(username);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * If a non-empty key is already stored, it is returned. Otherwise the machine key is looked up,
   * stored and pushed to the endpoint.
   */
  public String getRuntimeLicense() {
    if (this.runtimeLicense != null && this.runtimeLicense.length() > 0)
      return this.runtimeLicense;

    // Any exception from the lookup is swallowed, which leaves `runtimeLicense` null.
    try {
      this.runtimeLicense = LicenseChecker.checkMachineKey(917, Sshclient.class, new int[] { 0 });
    } catch(Exception ex) {}

    // The endpoint is updated only when a key was found, so a failed lookup keeps whatever key the
    // endpoint already holds.
    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }

    // Callers never see null. An absent key comes back as an empty string, while the field itself
    // stays null so the next call tries the lookup again.
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Null or empty input changes nothing. Any other string is stored and pushed to the endpoint.
   */
  public void setRuntimeLicense(String licenseKey) {
    if (licenseKey != null && licenseKey.length() > 0) {
      this.runtimeLicense = licenseKey;
      NeoOuterLayerEndpoint.setRtk(licenseKey);
    }
    // The string "-" first passes the non-empty branch above, which stores "-" and sends it to the
    // endpoint. This branch then resets the field to null and the endpoint key to an empty string,
    // so "-" ends up clearing the key.
    if ("-".equals(licenseKey)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Called by the action methods before `licenseChecked` is set. If this throws, `licenseChecked`
   * stays false, and because `context` is cleared here the next call rethrows instead of showing
   * the dialog again.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(917, Sshclient.class, runtimeLicense);
    } catch (RuntimeException e) {
        // Without a context, or for the error codes N and O, the failure is rethrown;
        // otherwise an evaluation notice is shown and the normal flow continues.
        Log.e("ObnoRix 2022", e.getMessage());
        // Without a context no dialog can be built, so every runtime-key failure reaches the
        // caller.
        if (context == null) {
          throw e;
        }

        // Messages containing "code: N" or "code: O" are always rethrown. Any other failure shows
        // the notice, marks the check as done and lets the action go on.
        if (!(e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))) {
          // In the evaluation, we allow the normal flow, but show an evaluation message    
          showEvaluationDialog("ObnoRix 2022 (Sshclient component).\r\n" + 
          "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  "+
          "Further use requires a license.  For more information, " +
          "please visit www.vendor.example.");
          licenseChecked = true;
        } else {
          throw e;
        }
    } finally {
      // Runs on success, evaluation and rethrow alike, so the context is dropped after the first
      // check whatever the outcome.
      this.context = null;
    }
  }

  /**
   * Shows a modal notice. On a thread without a Looper it blocks until OK is pressed, and on a
   * thread with a Looper it returns straight away.
   */
  private void showEvaluationDialog(String message) {
    // A Looper must exist before `new Handler()` below, because a Handler with no arguments binds
    // to the current thread's Looper.
    boolean needsLooper = Looper.myLooper() == null;
    if (needsLooper) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // On a temporary Looper this Handler is also how the OK listener reaches that Looper to quit
    // it.
    final Handler toastUI = new Handler();
    final boolean threadStartedTemporary = needsLooper;
    final DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Leave the temporary message loop started for this dialog
        if (threadStartedTemporary) {
          // Quitting lets the blocked `Looper.loop()` call in the enclosing method return. On a
          // thread that already had a Looper nothing is quit.
          toastUI.getLooper().quit();
        }
      }
    };
    // Making the dialog non-cancellable means OK is the only way out, which is also the only path
    // that ends the temporary loop.
    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", onOk);

    // On a temporary Looper, `show` is posted so that it runs inside the loop started on the next
    // line rather than before the loop exists.
    if (needsLooper) {
      toastUI.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      // Blocks this thread, which is also the thread of the action method that triggered the
      // license check, until the OK listener quits the Looper.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }

  /**
   * Each action method below starts with this same block. The first call runs `checkLicense`, sets
   * the flag and sends the current runtime key, which may be null, to the endpoint. Later calls
   * skip straight to the wrapper.
   */
  public String config (String configurationString) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        // The flag is set here even when `checkLicense` has already set it on the evaluation path.
        // Both paths lead to the same state.
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      return client.parseLine(configurationString);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void connect(String hostname, int port) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      client.connect(hostname, port);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Combines connect and command execution in one wrapper call and returns the bytes the wrapper
   * collects.
   */
  public byte[] connectAndExec(String hostname, int port, String commands, boolean requestPty, boolean captureStderr) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      return client.executeCommand(hostname, port, commands, requestPty, captureStderr);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * A license check is run even for disconnect, so calling it first on a new instance triggers the
   * check or the evaluation dialog.
   */
  public void disconnect() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      client.requestDisconnect();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String doAction (String actionCode, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      return client.lookup(actionCode, actionParams);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void ping() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      client.requestKeepAlive();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the wrapper's result of waiting for data, with the timeout passed through unchanged.
   */
  public boolean poll(int timeout) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      return client.waitForData(timeout);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String receive() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      return client.readText();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public byte[] receiveBytes(int maxbytestoread) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      return client.readBytes(maxbytestoread);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The parameters are passed to the wrapper in swapped order, channel first and then the byte
   * limit.
   */
  public byte[] receiveBytesFrom(int maxbytestoread, int channel) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      return client.readOutput(channel, maxbytestoread);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public String receiveFrom(int maxbytestoread) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      return client.readStream(maxbytestoread);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void send(String outText, boolean isStderr) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      client.writeText(outText, isStderr);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void sendBytes(byte[] data) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      client.writeData(data);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void sendSpecial(String action) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
      }
      client.sendControl(action);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Unlike the action methods, this skips the license check and is safe to call when `client` is
   * null.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (client != null) {
        client.doRelease();
      }
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Garbage collection calls `dispose`, and `super.finalize()` still runs if `dispose` throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }
  
  /* Public Event Listener Accessors */
  @Override
  public void fireSupercoreIntercept(int subsystem, String command, Object data) {
    // With no listener registered, the event is dropped and the wrapper receives nothing back.
    if (eventListener != null) {
      SshclientSupercoreInterceptEvent e = new SshclientSupercoreInterceptEvent(this);
      e.opId = subsystem;
      e.id = command;
      e.obj = data;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable t) {
            // An exception thrown by the handler is wrapped with error code -1 and reported
            // through the listener's error event. It is then stored on the wrapper instead of
            // propagating into the wrapper's calling code. The other `fire*` methods, except
            // `fireError`, do the same.
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            // Storing the exception on the wrapper lets the wrapper pick up the handler's failure
            // after this callback returns.
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireAuthAttempt(int authType) {
    if (eventListener != null) {
      SshclientAuthAttemptEvent e = new SshclientAuthAttemptEvent(this);
      e.authType = authType;
      try {
        eventListener.authAttempt(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthAttempt event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireAuthFailed(int authenticationType) {
    if (eventListener != null) {
      SshclientAuthFailedEvent e = new SshclientAuthFailedEvent(this);
      e.authenticationType = authenticationType;
      try {
        eventListener.authFailed(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthFailed event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireAuthSucceeded() {
    if (eventListener != null) {
      SshclientAuthSucceededEvent e = new SshclientAuthSucceededEvent(this);
      try {
        eventListener.authSucceeded(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthSucceeded event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireBanner(byte[] text, byte[] language) {
    if (eventListener != null) {
      SshclientBannerEvent e = new SshclientBannerEvent(this);
      e.text = text;
      e.language = language;
      try {
        eventListener.banner(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the Banner event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireCommandCompleted(String command, int exitStatus, String exitMessage, String exitSignal) {
    if (eventListener != null) {
      SshclientCommandCompletedEvent e = new SshclientCommandCompletedEvent(this);
      e.command = command;
      e.exitStatus = exitStatus;
      e.exitMessage = exitMessage;
      e.exitSignal = exitSignal;
      try {
        eventListener.commandCompleted(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the CommandCompleted event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireCommandStart(String command) {
    if (eventListener != null) {
      SshclientCommandStartEvent e = new SshclientCommandStartEvent(this);
      e.command = command;
      try {
        eventListener.commandStart(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the CommandStart event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireConnect() {
    if (eventListener != null) {
      SshclientConnectEvent e = new SshclientConnectEvent(this);
      try {
        eventListener.connect(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the Connect event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireDataReceived(int channel, int bytesReceived, int totalBytesPending) {
    if (eventListener != null) {
      SshclientDataReceivedEvent e = new SshclientDataReceivedEvent(this);
      e.channel = channel;
      e.bytesReceived = bytesReceived;
      e.totalBytesPending = totalBytesPending;
      try {
        eventListener.dataReceived(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the DataReceived event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireDataSent(int bytesSent, int bytesPending) {
    if (eventListener != null) {
      SshclientDataSentEvent e = new SshclientDataSentEvent(this);
      e.bytesSent = bytesSent;
      e.bytesPending = bytesPending;
      try {
        eventListener.dataSent(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the DataSent event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireDisconnect(int reason) {
    if (eventListener != null) {
      SshclientDisconnectEvent e = new SshclientDisconnectEvent(this);
      e.closeReason = reason;
      try {
        eventListener.disconnect(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the Disconnect event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void fireError(int errorCode, String errorMessage) {
    if (eventListener != null) {
      SshclientErrorEvent e = new SshclientErrorEvent(this);
      e.errorCode = errorCode;
      e.description = errorMessage;
      try {
        eventListener.error(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
            client.setException(ef);
      }
    }
  }
  

  /**
   * The `signedData` argument works as an in/out parameter: slot 0 seeds the event, and the
   * handler's value is written back to it. The array must be non-null with at least one element.
   */
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      SshclientExternalSignEvent e = new SshclientExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedData[0];
      try {
        eventListener.externalSign(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    // This write-back sits outside the try block, so it happens even when the handler threw, and
    // it copies whatever `signedData` the event held at that moment.
    signedData[0] = e.signedData;
    }
  }
  

  @Override
  public void fireKnownKeyReceived(String algorithm, int bits, String fingerprint) {
    if (eventListener != null) {
      SshclientKnownKeyReceivedEvent e = new SshclientKnownKeyReceivedEvent(this);
      e.algorithm = algorithm;
      e.bits = bits;
      e.fingerprintSHA256 = fingerprint;
      try {
        eventListener.knownKeyReceived(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the KnownKeyReceived event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  public void fireNotification(String notificationType, String notificationValue) {
    if (eventListener != null) {
      SshclientNotificationEvent e = new SshclientNotificationEvent(this);
      e.eventID = notificationType;
      e.eventParam = notificationValue;
      try {
        eventListener.notification(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    }
  }
  

  @Override
  public void firePasswordChangeRequest(String message, String[] newPassword, boolean[] cancel) {
    if (eventListener != null) {
      SshclientPasswordChangeRequestEvent e = new SshclientPasswordChangeRequestEvent(this);
      e.prompt = message;
      e.newPassword = newPassword[0];
      e.cancel = cancel[0];
      try {
        eventListener.passwordChangeRequest(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the PasswordChangeRequest event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    newPassword[0] = e.newPassword;
    cancel[0] = e.cancel;
    }
  }
  

  @Override
  public void firePrivateKeyNeeded(boolean[] skip) {
    if (eventListener != null) {
      SshclientPrivateKeyNeededEvent e = new SshclientPrivateKeyNeededEvent(this);
      e.skip = skip[0];
      try {
        eventListener.privateKeyNeeded(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the PrivateKeyNeeded event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    skip[0] = e.skip;
    }
  }
  

  /**
   * Slot 0 of `action` carries the wrapper's default action into the event and returns the
   * handler's chosen action. Without a listener, the default is kept.
   */
  @Override
  public void fireUnknownKeyReceived(String algorithm, int bits, String fingerprint, int[] action) {
    if (eventListener != null) {
      SshclientUnknownKeyReceivedEvent e = new SshclientUnknownKeyReceivedEvent(this);
      e.algorithm = algorithm;
      e.bits = bits;
      e.fingerprintSHA256 = fingerprint;
      e.action = action[0];
      try {
        eventListener.unknownKeyReceived(e);
      } catch (Throwable t) {
            XmlSecurityException ef = new XmlSecurityException(t, -1, "An unhandled error occurred in the UnknownKeyReceived event handler: " + t.getMessage());
            SshclientErrorEvent ex = new SshclientErrorEvent(this);
            ex.errorCode = ef.getErrorCode();
            ex.description = ef.getMessage();
            eventListener.error(ex);
            client.setException(ef);
      }
    action[0] = e.action;
    }
  }
  


  /* Public Event Listener Mutators */
  public synchronized void addSshclientEventListener(SshclientEventListener value) throws TooManyListenersException {
    // Only one listener is held, so adding replaces any previous one. The shown code never throws
    // `TooManyListenersException`.
    eventListener = value;
  }

  /**
   * Clears the single stored listener whatever argument is passed, after which all `fire*` methods
   * drop their events.
   */
  public synchronized void removeSshclientEventListener(SshclientEventListener value) {
    eventListener = null;
  }

}
