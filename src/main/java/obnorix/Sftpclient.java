/*
 * Wraps an SFTP core object behind a public component API. Each property getter and setter, and
 * each remote operation, is passed on to one SftpClient built in the constructor with preset
 * defaults. Every operation first goes through a runtime license check that runs once per
 * instance. On an evaluation failure with an Android Context, that check shows an alert dialog and
 * then drops the Context. Core failures reach callers as ObnoRixException wrapping the
 * XmlSecurityException, and the core calls back through the fire methods, which copy arguments
 * into event objects for the single listener and copy its edits back into the one-element arrays
 * the core supplied.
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
import app.signing.SftpClient;
import app.signing.SftpFileInfo;
import app.signing.SshAlgorithmSettings;
import app.signing.SshKey;
import app.signing.SshClientSettings;
import app.signing.ConnectionOptions;
import app.signing.XmlSecurityException;
import app.signing.SshClientEvents;
import app.signing.InterceptEvents;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Serves both as the facade callers use and as the events target passed into the core, which is
 * why it implements the two event interfaces.
 */
public class Sftpclient implements SshClientEvents, InterceptEvents, Serializable {

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Null or empty means no key was given; getRuntimeLicense then tries to obtain one, while
   * checkLicense passes whatever value is held, including null.
   */
  private String runtimeLicenseKey;
  /**
   * Read only when building the evaluation dialog; checkLicense clears it after its first run
   * whatever the outcome, so at most one dialog can appear per instance.
   */
  private Context context;

  /**
   * Each shorter constructor delegates to the two-argument one, passing null for whatever is
   * omitted.
   */
  public Sftpclient(Context context) {
    this(context, null);
  } 
  
  public Sftpclient(String rtk) {
    this(null, rtk);
  }
  
  public Sftpclient() {
    this(null, null);
  }
  
  /**
   * Registers with the outer endpoint and pushes the key before loading the native library; a
   * failed library load is swallowed, so construction still goes on to create the core.
   */
  public Sftpclient(Context context, String rtk) {
    runtimeLicenseKey = rtk;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
    try
    {
      JNIExtractor.loadLib();
    }
    catch (Exception e)
    {
      // a failed native library load is ignored here
    }

    try {
      // The lock object is created here and handed to the core together with this instance; this
      // class itself never synchronizes on it.
      lock = new Object();
      sftpCore = new SftpClient(this, lock);
      // The flag stays true while defaults are applied and is cleared after the try block, so it
      // is reset even if a setter throws partway, which leaves the remaining defaults unapplied.
      sftpCore.initializing = true;
      // Only when the core's static disabled flag is already set, it is replaced by whether the
      // constructing thread has a Looper: true on a thread with a Looper, false on a plain worker
      // thread.
      if (SftpClient.isDisabled())
        SftpClient.setDisabled(Looper.myLooper() != null);
      // Defaults: one auth attempt, 65536-byte download and 32256-byte upload blocks, a pipeline
      // of 32, SFTP versions 0 to 6, empty username, password and trusted-keys path, with FIPS,
      // forced compression and UTF-8 off.
      sftpCore.setAuthAttempts(1);
      sftpCore.setAutoAdjustTransferBlock(true);
      sftpCore.setDownloadBlockSize(65536);
      sftpCore.setFIPSMode(false);
      sftpCore.setForceCompression(false);
      sftpCore.setMaxVersion(6);
      sftpCore.setMinVersion(0);
      sftpCore.setPassword("");
      sftpCore.setPipelineLength(32);
      sftpCore.setTrustedKeysPath("");
      sftpCore.setUploadBlockSize(32256);
      sftpCore.setUsername("");
      sftpCore.setUseUTF8(false);
    } catch (XmlSecurityException e) {
    }
    sftpCore.initializing = false;
  }

  public int getAuthAttempts() {
    return sftpCore.getAuthAttempts();
  }

  /**
   * Like every setter here, forwards the value unchanged, with no check made in this class, and
   * rethrows the core's XmlSecurityException as an ObnoRixException with it as the cause.
   */
  public void setAuthAttempts(int value) throws ObnoRixException {
    try {
      sftpCore.setAuthAttempts(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean isAutoAdjustTransferBlock() {
    return sftpCore.isAutoAdjustTransferBlock();
  }

  public void setAutoAdjustTransferBlock(boolean value) throws ObnoRixException {
    try {
      sftpCore.setAutoAdjustTransferBlock(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean isConnected() {
    return sftpCore.isConnected();
  }

  /**
   * Like the other object getters, returns null when the core holds nothing and otherwise a new
   * wrapper around the core's object, so each call yields a fresh wrapper.
   */
  public SSHInfo getConnectionInfo() {
    SshAlgorithmSettings f = sftpCore.getAuthInfo();
    if (f == null) return null;
    return new SSHInfo(f);
  }

  /**
   * Reads the core's list entry at call time and returns null while the core holds none.
   */
  public SFTPListEntry getCurrentListEntry() {
    SftpFileInfo f = sftpCore.getListEntry();
    if (f == null) return null;
    return new SFTPListEntry(f);
  }

  public int getDownloadBlockSize() {
    return sftpCore.getDownloadBlockSize();
  }

  public void setDownloadBlockSize(int value) throws ObnoRixException {
    try {
      sftpCore.setDownloadBlockSize(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Backed by the core's transfer options object despite the public name.
   */
  public ExternalCrypto getExternalCrypto() {
    FileEntry f = sftpCore.getTransferOptions();
    if (f == null) return null;
    return new ExternalCrypto(f);
  }

  public boolean isFIPSMode() {
    return sftpCore.isFIPSMode();
  }

  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      sftpCore.setFIPSMode(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean isForceCompression() {
    return sftpCore.isForceCompression();
  }

  public void setForceCompression(boolean value) throws ObnoRixException {
    try {
      sftpCore.setForceCompression(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Wraps the core's private key; null when none is set.
   */
  public SSHKey getKey() {
    SshKey f = sftpCore.getPrivateKey();
    if (f == null) return null;
    return new SSHKey(f);
  }

  /**
   * A null argument clears the core's private key; otherwise the core-level key is unwrapped from
   * the SSHKey before being stored.
   */
  public void setKey(SSHKey value) throws ObnoRixException {
    try {
      sftpCore.setPrivateKey(value == null ? null : value.getKey());
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getMaxSFTPVersion() {
    return sftpCore.getMaxVersion();
  }

  /**
   * No ordering check against the minimum version is made here; both bounds are stored
   * independently.
   */
  public void setMaxSFTPVersion(int value) throws ObnoRixException {
    try {
      sftpCore.setMaxVersion(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getMinSFTPVersion() {
    return sftpCore.getMinVersion();
  }

  public void setMinSFTPVersion(int value) throws ObnoRixException {
    try {
      sftpCore.setMinVersion(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getPassword() {
    return sftpCore.getPassword();
  }

  public void setPassword(String value) throws ObnoRixException {
    try {
      sftpCore.setPassword(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getPipelineLength() {
    return sftpCore.getPipelineLength();
  }

  public void setPipelineLength(int value) throws ObnoRixException {
    try {
      sftpCore.setPipelineLength(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Wraps the core's proxy settings, which the core returns as an AuthSettings object.
   */
  public ProxySettings getProxy() {
    AuthSettings f = sftpCore.getProxySettings();
    if (f == null) return null;
    return new ProxySettings(f);
  }

  /**
   * Taken from the core's host key, so it stays null until the core holds one.
   */
  public SSHKey getServerKey() {
    SshKey f = sftpCore.getHostKey();
    if (f == null) return null;
    return new SSHKey(f);
  }

  /**
   * Wraps the core's network settings as socket settings; null when the core has none.
   */
  public SocketSettings getSocketSettings() {
    ConnectionOptions f = sftpCore.getNetworkSettings();
    if (f == null) return null;
    return new SocketSettings(f);
  }

  public SSHSettings getSSHSettings() {
    SshClientSettings f = sftpCore.getSshSettings();
    if (f == null) return null;
    return new SSHSettings(f);
  }

  public String getTrustedKeysFile() {
    return sftpCore.getTrustedKeysPath();
  }

  public void setTrustedKeysFile(String value) throws ObnoRixException {
    try {
      sftpCore.setTrustedKeysPath(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getUploadBlockSize() {
    return sftpCore.getUploadBlockSize();
  }

  public void setUploadBlockSize(int value) throws ObnoRixException {
    try {
      sftpCore.setUploadBlockSize(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getUsername() {
    return sftpCore.getUsername();
  }

  public void setUsername(String value) throws ObnoRixException {
    try {
      sftpCore.setUsername(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean isUseUTF8() {
    return sftpCore.isUseUTF8();
  }

  public void setUseUTF8(boolean value) throws ObnoRixException {
    try {
      sftpCore.setUseUTF8(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getVersion() {
    return sftpCore.getVersionCode();
  }

  /**
   * Lazily fills in a missing key: a null or empty key triggers a machine-key lookup, and the
   * result is both stored and pushed to the endpoint.
   */
  public String getRuntimeLicense() {
    if (runtimeLicenseKey == null || runtimeLicenseKey.length() <= 0)
    {
      // One-slot holder the checker may write a code into; its value is not read afterwards.
      int[] code_holder = new int[1];
      try
      {
        // If this call throws, the previous null or empty key is kept unchanged.
        runtimeLicenseKey = LicenseChecker.checkMachineKey(801, Sftpclient.class, code_holder);
      }
      catch (Exception e)
      {
        // keep the previous key when the machine key cannot be obtained
      }

      // Only a non-null result reaches the endpoint; e.g. a null key and a throwing lookup skip
      // this push and the method returns an empty string.
      if (runtimeLicenseKey != null)
        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
    }
    // Never returns null: a null key is reported as an empty string, while an empty key is
    // returned as is.
    return (runtimeLicenseKey == null) ? "" : runtimeLicenseKey;
  }

  /**
   * Null and empty values are ignored, leaving the current key in place.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0)
    {
      runtimeLicenseKey = value;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
    }
    // Runs after the first block, so "-" is first stored and pushed, then replaced by null with an
    // empty key pushed to the endpoint, which lets the next getRuntimeLicense look up a machine
    // key.
    if ("-".equals(value))
    {
      runtimeLicenseKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Validates the held key; callers set evaluationShown only when this returns, so a thrown
   * failure leaves the gate armed for the next operation.
   */
  private void checkLicense() {
     try
    {
      LicenseChecker.checkRuntimeKey(801, Sftpclient.class, runtimeLicenseKey);
    }
    catch (RuntimeException e)
    {
      // Logs the checker's own message before any branch decides whether to rethrow it or replace
      // it.
      String msg = e.getMessage();
      // Debug the message that was thrown
      Log.e("ObnoRix 2022", msg);

      if (context != null)
      {
        // Messages carrying either of these codes are rethrown even when a Context exists, so they
        // never turn into an evaluation dialog.
        if (msg.contains("code: N") || msg.contains("code: O"))
          throw e;

        // The checker's message is replaced, so the dialog shows fixed evaluation text instead of
        // the raw failure.
        msg = "ObnoRix 2022 (Sftpclient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
              "please visit www.nsoftware.com.";

        showEvaluationMessage(msg);
        // there is no need to check license again
        evaluationShown = true;
      }
      else
      {
        // Without a Context every failure propagates to the calling operation unwrapped; because
        // the finally block also clears the Context, a failure after the first check always takes
        // this path.
        throw e;
      }
    }
    finally 
    {
      // must release context
      context = null;
    }
  }
  
  /**
   * Shows the dialog on the calling thread; a thread without a Looper is blocked until OK is
   * pressed, while a thread with one returns at once.
   */
  private void showEvaluationMessage(final String message) {
    // A thread without a Looper, such as a plain worker, cannot host a Handler or dialog until one
    // is prepared.
    boolean spawnLooper = Looper.myLooper() == null;
    if (spawnLooper)
      Looper.prepare();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Bound to this thread's Looper, which exists in both branches by now, so the click handler
    // can reach and quit it.
    final Handler loopHnd = new Handler();
    // Add the buttons
    final boolean looperNeeded = spawnLooper;
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          try
          {
            // Quitting ends the Looper.loop call below, which is what lets showEvaluationMessage
            // return on a spawned looper.
            if (looperNeeded)
              loopHnd.getLooper().quit();
          }
          catch (Throwable e)
          {
              // A failure while quitting is only logged, so the click handler never throws into
              // the dialog.
              Log.d("SSL", "Error closing looper: " + e.getMessage());
          }
        }
    };

    // Not cancelable, so the OK button is the only way to dismiss it and, with a spawned looper,
    // the only way the loop ends.
    builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton("OK", dialogClickListener);

    if (spawnLooper) {
      // Posting defers show until Looper.loop is running on this thread, so the dialog is
      // displayed from inside the loop.
      loopHnd.post(new Runnable() {
          @Override
          public void run() {
            builder.show();
          }
      });
      // Blocks here until the OK handler quits the looper; the log line after it marks that
      // return.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else {
      // The thread already has a Looper, so the dialog is shown and the method returns without
      // waiting for OK.
      builder.show();
    }
  }  
  
  /**
   * True once the license check has passed or the evaluation dialog was shown; every operation
   * skips the check while it is set.
   */
  private boolean evaluationShown = false;

  private transient String cachedString = null;  
  
  /**
   * The single core instance that every member delegates to; created in the constructor and
   * released by dispose.
   */
  private SftpClient sftpCore = null;
  private Object lock = null;
  
  /**
   * Holds at most one listener and is transient, so it is not written when this object is
   * serialized; each fire method checks it for null, so events are dropped while none is set.
   */
  private transient SftpclientEventListener eventListener = null;

  public void setAbout (String value) {

  }



  /**
   * Typical operation: the first call runs checkLicense, and on success sets the flag and pushes
   * the key again. A RuntimeException from the check propagates unwrapped, and
   * XmlSecurityException is converted as in the setters, after which the path goes to the core and
   * its result is returned.
   */
  public String absolutePath(String path) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        // Pushes the current key again after the check, since setRuntimeLicense or
        // getRuntimeLicense may have changed it after construction.
        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      String retVal = sftpCore.getAbsolutePath(path);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Forwards to the core's changeDirectory; getCurrentDir later reads the core's current directory
   * through its own getter.
   */
  public void changeDir(String path) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.changeDirectory(path);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Hands the whole configuration string to the core's parseLine and returns whatever string it
   * produces.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      String retVal = sftpCore.parseLine(configurationString);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The gate runs before the core is reached, so a failed license check stops the connection
   * attempt entirely.
   */
  public void connect(String server, int port) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.connect(server, port);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Forwards target, path and the symbolic-link flag to the core in that same order.
   */
  public void createLink(String target, String path, boolean createSymbolicLink) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.createLink(target, path, createSymbolicLink);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Removes one remote directory through the core's deleteDirectory.
   */
  public void deleteDir(String dir) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.deleteDirectory(dir);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Removes a single remote file through the core.
   */
  public void deleteFile(String remoteFile) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.deleteFile(remoteFile);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Forwards the root, mask and both subfolder flags in the same order to the core's bulk delete.
   */
  public void deleteFiles(String rootDir, String fileMask, boolean deleteFromSubfolders, boolean deleteSubfolders) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.deleteFiles(rootDir, fileMask, deleteFromSubfolders, deleteSubfolders);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Returns the core's boolean answer directly; a core error surfaces as an exception, not as
   * false.
   */
  public boolean dirExists(String remoteDir) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      boolean retVal = sftpCore.directoryExists(remoteDir);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Even disconnecting passes the license gate, so on an instance with no earlier operation it can
   * trigger the check or the dialog.
   */
  public void disconnect() throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.disconnect();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Maps the action and its arguments onto the core's lookup call and returns its string result.
   */
  public String doAction(String action, String args) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      String retVal = sftpCore.lookup(action, args);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Returns the whole remote file as the byte array the core produces.
   */
  public byte[] downloadBytes(String remoteFile) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      byte[] retVal = sftpCore.downloadBytes(remoteFile);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Copies one remote file to a local path through the core.
   */
  public void downloadFile(String remoteFile, String localFile) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.downloadFile(remoteFile, localFile);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Maps onto the core's downloadDirectory with the remote base first and the local directory
   * second.
   */
  public void downloadFiles(String baseRemoteDir, String localDir) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.downloadDirectory(baseRemoteDir, localDir);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Passes the caller's stream to the core; this method neither opens nor closes it.
   */
  public void downloadStream(String remoteFile, OutputStream destStream) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.downloadToStream(remoteFile, destStream);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Runs the command through the core and returns its output bytes as the core gives them.
   */
  public byte[] executeSSHCommand(String command) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      byte[] retVal = sftpCore.executeCommand(command);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Sends the command name and payload to the core's runExtensionCommand and returns the bytes it
   * produces.
   */
  public byte[] extensionCmd(String cmd, byte[] data) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      byte[] retVal = sftpCore.runExtensionCommand(cmd, data);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Like dirExists, returns the core's answer, and failures surface as ObnoRixException.
   */
  public boolean fileExists(String remoteFile) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      boolean retVal = sftpCore.fileExists(remoteFile);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Reads the directory the core currently tracks, e.g. after changeDir.
   */
  public String getCurrentDir() throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      String retVal = sftpCore.getCurrentDir();
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Returns the size as a long straight from the core's getRemoteFileSize.
   */
  public long getFileSize(String remoteFile) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      long retVal = sftpCore.getRemoteFileSize(remoteFile);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Passes both flags in order to the core's listNames and returns its string.
   */
  public String listDir(boolean extended, boolean includeHiddenFiles) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      String retVal = sftpCore.listNames(extended, includeHiddenFiles);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Creates a remote directory through the core's createDirectory.
   */
  public void makeDir(String dir) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.createDirectory(dir);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Forwards the old and new remote paths to the core in that order.
   */
  public void renameFile(String remotePath, String newRemotePath) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.renameFile(remotePath, newRemotePath);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Returns the attributes as the string the core's getFileInfo builds, following links when the
   * flag is true.
   */
  public String requestAttributes(String path, boolean followLink) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      String retVal = sftpCore.getFileInfo(path, followLink);
      return retVal;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Passes the attribute string to the core unchanged; its format is defined by the core.
   */
  public void setAttributes(String remoteFile, String attrs) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.setAttributes(remoteFile, attrs);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Writes the given bytes to the remote file name through the core.
   */
  public void uploadBytes(byte[] bytes, String destFileName) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.uploadBytes(bytes, destFileName);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The argument order is local then remote, the reverse of downloadFile.
   */
  public void uploadFile(String localFile, String remoteFile) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.uploadFile(localFile, remoteFile);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Maps onto the core's uploadDirectory with the local base first.
   */
  public void uploadFiles(String baseLocalDir, String baseRemoteDir) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.uploadDirectory(baseLocalDir, baseRemoteDir);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The caller's stream is handed to the core; this method neither opens nor closes it.
   */
  public void uploadStream(InputStream sourceStream, String destFileName) throws ObnoRixException {
    try {
      if (!evaluationShown)
      {
        checkLicense();
        evaluationShown = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
      }
      sftpCore.uploadStream(sourceStream, destFileName);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Does not run the license gate; releases the core when one exists and wraps a release failure
   * like the other methods.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (sftpCore != null) sftpCore.doRelease();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Calls dispose during finalization; super.finalize runs in the finally block, so it still runs
   * when dispose throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    }  finally {
      super.finalize();
    }
  }

  
  
  /**
   * Intercept callback: copies the operation id, string id and object into an event for the
   * listener.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      SftpclientSupercoreInterceptEvent sEvent = new SftpclientSupercoreInterceptEvent(this);
      sEvent.opId = opId;
      sEvent.id = id;
      sEvent.obj = obj;
    // A Throwable from any handler is wrapped in an XmlSecurityException with code -1, delivered
    // to the listener's error handler, then reported to the core.
    try {
      eventListener.supercoreIntercept(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
    }
  }
  
  /**
   * Passes the authentication type being tried; nothing is copied back to the core.
   */
  @Override
  public void fireAuthAttempt(int authType) {
    if (eventListener != null) {
      SftpclientAuthAttemptEvent sEvent = new SftpclientAuthAttemptEvent(this);
      sEvent.authType = authType;
    try {
      eventListener.authAttempt(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the AuthAttempt event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
    }
  }
  
  /**
   * Same shape as the attempt event but for a failed authentication type.
   */
  @Override
  public void fireAuthFailed(int authType) {
    if (eventListener != null) {
      SftpclientAuthFailedEvent sEvent = new SftpclientAuthFailedEvent(this);
      sEvent.authType = authType;
    try {
      eventListener.authFailed(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the AuthFailed event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
    }
  }
  
  /**
   * Carries no data; only the notification itself reaches the listener.
   */
  @Override
  public void fireAuthSucceeded() {
    if (eventListener != null) {
      SftpclientAuthSucceededEvent sEvent = new SftpclientAuthSucceededEvent(this);
    try {
      eventListener.authSucceeded(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the AuthSucceeded event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
    }
  }
  
  /**
   * Text and language stay raw byte arrays; no decoding happens here.
   */
  @Override
  public void fireBanner(byte[] text, byte[] language) {
    if (eventListener != null) {
      SftpclientBannerEvent sEvent = new SftpclientBannerEvent(this);
      sEvent.text = text;
      sEvent.language = language;
    try {
      eventListener.banner(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Banner event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
    }
  }
  
  /**
   * Forwards the close reason code to the listener's disconnect handler.
   */
  @Override
  public void fireDisconnect(int closeReason) {
    if (eventListener != null) {
      SftpclientDisconnectEvent sEvent = new SftpclientDisconnectEvent(this);
      sEvent.closeReason = closeReason;
    try {
      eventListener.disconnect(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Disconnect event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
    }
  }
  
  /**
   * A failure here goes only to the core, not back into the error handler that just threw, so the
   * error path cannot call itself.
   */
  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      SftpclientErrorEvent sEvent = new SftpclientErrorEvent(this);
      sEvent.errorCode = errorCode;
      sEvent.description = description;
    try {
      eventListener.error(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
      sftpCore.reportError(xbex);
    }
    }
  }
  
  /**
   * The signature travels through index 0: it is read into signedData before the handler and
   * written back afterwards, even after a handler failure.
   */
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signature_) {
    if (eventListener != null) {
      SftpclientExternalSignEvent sEvent = new SftpclientExternalSignEvent(this);
      sEvent.operationId = operationId;
      sEvent.hashAlgorithm = hashAlgorithm;
      sEvent.pars = pars;
      sEvent.data = data;
      sEvent.signedData = signature_[0];
    try {
      eventListener.externalSign(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the ExternalSign event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
      signature_[0] = sEvent.signedData;
    }
  }
  
  /**
   * Skip and cancel are read from index 0 of their arrays and written back after the handler, so
   * the core sees any change the listener made.
   */
  @Override
  public void fireFileOperation(int operation, String remotePath, String localPath, boolean[] shouldSkip, boolean[] shouldCancel) {
    if (eventListener != null) {
      SftpclientFileOperationEvent sEvent = new SftpclientFileOperationEvent(this);
      sEvent.operation = operation;
      sEvent.remotePath = remotePath;
      sEvent.localPath = localPath;
      sEvent.skip = shouldSkip[0];
      sEvent.cancel = shouldCancel[0];
    try {
      eventListener.fileOperation(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the FileOperation event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
      shouldSkip[0] = sEvent.skip;
      shouldCancel[0] = sEvent.cancel;
    }
  }
  
  /**
   * Only the cancel flag is written back to the core; the error code and comment are input only.
   */
  @Override
  public void fireFileOperationResult(int operation, String remotePath, String localPath, int errorCode, String comment, boolean[] shouldCancel) {
    if (eventListener != null) {
      SftpclientFileOperationResultEvent sEvent = new SftpclientFileOperationResultEvent(this);
      sEvent.operation = operation;
      sEvent.remotePath = remotePath;
      sEvent.localPath = localPath;
      sEvent.errorCode = errorCode;
      sEvent.comment = comment;
      sEvent.cancel = shouldCancel[0];
    try {
      eventListener.fileOperationResult(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the FileOperationResult event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
      shouldCancel[0] = sEvent.cancel;
    }
  }
  
  /**
   * Reports a key already known, with algorithm, bit count and SHA-256 fingerprint; nothing flows
   * back.
   */
  @Override
  public void fireKnownKeyReceived(String algorithm, int bits, String fingerprintSHA256) {
    if (eventListener != null) {
      SftpclientKnownKeyReceivedEvent sEvent = new SftpclientKnownKeyReceivedEvent(this);
      sEvent.algorithm = algorithm;
      sEvent.bits = bits;
      sEvent.fingerprintSHA256 = fingerprintSHA256;
    try {
      eventListener.knownKeyReceived(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the KnownKeyReceived event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
    }
  }
  
  /**
   * Delivers each listed file name; getCurrentListEntry reads the core's entry object separately.
   */
  @Override
  public void fireListEntry(String filename) {
    if (eventListener != null) {
      SftpclientListEntryEvent sEvent = new SftpclientListEntryEvent(this);
      sEvent.filename = filename;
    try {
      eventListener.listEntry(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the ListEntry event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
    }
  }
  
  /**
   * Forwards an event id and parameter pair to the listener's notification handler.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      SftpclientNotificationEvent sEvent = new SftpclientNotificationEvent(this);
      sEvent.eventID = eventID;
      sEvent.eventParam = eventParam;
    try {
      eventListener.notification(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
    }
  }
  
  /**
   * The new password and cancel flag round-trip through index 0 of their arrays, so the listener
   * can supply a password or decline.
   */
  @Override
  public void firePasswordChangeRequest(String prompt, String[] password_, boolean[] cancel_) {
    if (eventListener != null) {
      SftpclientPasswordChangeRequestEvent sEvent = new SftpclientPasswordChangeRequestEvent(this);
      sEvent.prompt = prompt;
      sEvent.newPassword = password_[0];
      sEvent.cancel = cancel_[0];
    try {
      eventListener.passwordChangeRequest(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the PasswordChangeRequest event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
      password_[0] = sEvent.newPassword;
      cancel_[0] = sEvent.cancel;
    }
  }
  
  /**
   * The skip flag is seeded from the core and written back, letting the listener skip key
   * authentication.
   */
  @Override
  public void firePrivateKeyNeeded(boolean[] skipPrivateKey_) {
    if (eventListener != null) {
      SftpclientPrivateKeyNeededEvent sEvent = new SftpclientPrivateKeyNeededEvent(this);
      sEvent.skip = skipPrivateKey_[0];
    try {
      eventListener.privateKeyNeeded(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the PrivateKeyNeeded event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
      skipPrivateKey_[0] = sEvent.skip;
    }
  }
  
  /**
   * Total and current are passed as given, e.g. 1000 and 250 for a quarter done; the listener's
   * cancel is written back to stopTransfer_[0].
   */
  @Override
  public void fireProgress(long total, long current, boolean[] stopTransfer_) {
    if (eventListener != null) {
      SftpclientProgressEvent sEvent = new SftpclientProgressEvent(this);
      sEvent.total = total;
      sEvent.current = current;
      sEvent.cancel = stopTransfer_[0];
    try {
      eventListener.progress(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Progress event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
      stopTransfer_[0] = sEvent.cancel;
    }
  }
  
  /**
   * The core's proposed action goes in through index 0, and the listener's choice is written back
   * there for the core to act on.
   */
  @Override
  public void fireUnknownKeyReceived(String algorithm, int bits, String fingerprintSHA256, int[] action_) {
    if (eventListener != null) {
      SftpclientUnknownKeyReceivedEvent sEvent = new SftpclientUnknownKeyReceivedEvent(this);
      sEvent.algorithm = algorithm;
      sEvent.bits = bits;
      sEvent.fingerprintSHA256 = fingerprintSHA256;
      sEvent.action = action_[0];
    try {
      eventListener.unknownKeyReceived(sEvent);
    } catch (Throwable ex) {
      XmlSecurityException xbex = new XmlSecurityException(ex, -1, "An unhandled error occurred in the UnknownKeyReceived event handler: " + ex.getMessage());
      SftpclientErrorEvent eEvent = new SftpclientErrorEvent(this);
      eEvent.errorCode = xbex.getErrorCode();
      eEvent.description = xbex.getMessage();
      eventListener.error(eEvent);
      sftpCore.reportError(xbex);
    }
      action_[0] = sEvent.action;
    }
  }



  /**
   * Keeps only one listener: a later call replaces the earlier one instead of throwing.
   */
  public synchronized void addSftpclientEventListener(SftpclientEventListener listener) throws TooManyListenersException {
    eventListener = listener;
  }
  
  public synchronized void removeSftpclientEventListener(SftpclientEventListener listener) {
    eventListener = null;
  }

}
