/*
 * Wraps a SecureFtpClient engine in a facade that exposes FTP-over-TLS properties, operations and
 * events. Property accessors call the engine directly, turn XmlSecurityException into
 * ObnoRixException, and wrap engine-held structures in objects such as CertificateList or
 * ConnectionInfo. Each operation method first runs a license check that is gated by
 * evaluationMode, then pushes the runtime license to NeoOuterLayerEndpoint, and only then calls
 * the engine. The engine calls back into this instance, which the constructor registers, through
 * the fire methods. Each fire method copies its arguments into an event object, passes it to the
 * single FtpclientEventListener, and copies in/out flags back through one-element arrays.
 * Construction must finish before any member is used, and dispose releases the engine.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import app.signing.ChannelInfo;
import app.signing.CertificateWrapperList;
import app.signing.CrlList;
import app.signing.FileEntry;
import app.signing.FtpEventListener;
import app.signing.InterceptEvents;
import app.signing.OcspResponseList;
import app.signing.SecureFtpClient;
import app.signing.TransferRecord;
import app.signing.AuthSettings;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Passed to SecureFtpClient as its callback target, which is why it implements FtpEventListener
 * and InterceptEvents. Serializable covers the non-transient fields, while pendingText and
 * eventListener are dropped on serialization.
 */
public class Ftpclient implements FtpEventListener, InterceptEvents, Serializable {
  public String getAbout() {
    // The text comes from AboutPropertyEditor, and setAbout further down discards whatever is
    // assigned, so this value cannot be changed through the component.
    return AboutPropertyEditor.getAboutText();
  }
  /**
   Ftpclient Constructor.
   @nodoc
   */
  public Ftpclient() {
    // All three shorter constructors funnel into the two-argument one, so license registration,
    // library loading and engine defaults happen the same way however the object is built.
    this(null, null);
  }

  /**
   Ftpclient Constructor.
   @param context A Context object used for displaying license-related messages to the user.
   @nodoc
   */
  public Ftpclient(Context context) {
    this(context, null);
  }

  /**
   Ftpclient Constructor.
   @param licenseData A string containing the runtime license.
   @nodoc
   */
  public Ftpclient(String licenseData) {
    this(null, licenseData);
  }

  /**
   Ftpclient Constructor.
   @param licensePath A Context object used for displaying license-related messages to the user.
   @param licenseData A string containing the runtime license.
   @nodoc
   */
  public Ftpclient(Context licensePath, String licenseData) {
    // The first parameter is the Context that verifyLicense later uses to show the evaluation
    // dialog. It is kept only until the first license verification clears it.
    context = licensePath;
    runtimeLicense = licenseData;
    // The endpoint is connected and given the runtime license before the engine exists, so the
    // license is already registered when SecureFtpClient is constructed a few lines below.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
 
    // Any exception from loading the native library is swallowed, so construction goes on and
    // later engine calls are where a missing library would surface.
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {
    }

    
    try {
      // The lock object is created here and handed to the engine, so this instance and the engine
      // share the same monitor object from the start.
      lock = new Object();
      engine = new SecureFtpClient(this, lock);
    
      // The initializing flag stays true while the defaults below are applied. It is cleared after
      // the try block, so it is reset even if one of the setters throws XmlSecurityException.
      engine.initializing = true;
      // This runs only when the engine class reports itself disabled. It then sets the disabled
      // state to whether the calling thread has a Looper: true with a Looper, false without one.
      if (SecureFtpClient.isDisabled()) {
        boolean looperAvailable = (android.os.Looper.myLooper() != null);
        SecureFtpClient.setDisabled(looperAvailable);
      }
      
      // These are the defaults for a fresh component: empty account, user and password; PASV
      // address adjustment on; encrypted data channel; FIPS off; MODE Z on; passive mode; resume
      // offset -1L; and transfer type 1, which is the cttBinary constant.
      engine.setAccountInfo("");
      engine.setAdjustPasvAddress(true);
      engine.setEncryptDataChannel(true);
      engine.setFIPSMode(false);
      engine.setModeZ(true);
      engine.setPassiveMode(true);
      engine.setPassword("");
      engine.setResumeOffset(-1L);
      engine.setTransferType(1);
      engine.setUsername("");
    } catch (XmlSecurityException ex) {
    }
    // This line sits outside the try, so the flag is cleared on both the normal and the exception
    // path of the default setup.
    engine.initializing = false;
  }
  private transient String pendingText = null;

  /**
   * Every property and operation forwards to this engine. dispose is the only member here that
   * checks it for null before use.
   */
  private SecureFtpClient engine = null;

  /**
   Arbitrary argument to be passed to servers that require one.
   */
  public String getAccountInfo() {
    // Property getters go straight to the engine and do not trigger the license check that the
    // operation methods perform.
    return engine.getAccountInfo();
  }
  /**
   * Every scalar setter follows this pattern: the value goes to the engine unchanged, and an
   * XmlSecurityException is rethrown wrapped in ObnoRixException with the original as cause.
   */
  public void setAccountInfo(String Value) throws ObnoRixException {
    try {
      engine.setAccountInfo(Value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   Enables or disables PASV address adjustment.
   */
  public boolean isAdjustPasvAddress() {
    return engine.getAdjustPasvAddress();
  }
  public void setAdjustPasvAddress(boolean Value) throws ObnoRixException {
    try {
      engine.setAdjustPasvAddress(Value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   The certificates that should be blocked in the chain validation process.
   */
  public CertificateList getBlockedCertificates() {
    // A new wrapper is built on each call around the engine's list, with the second argument
    // false. Only getServerChain passes true.
    return new CertificateList(engine.getBlockedCertificates(), false);
  }
  public void setBlockedCertificates(CertificateList Value) {
    // A null argument clears the engine's list. Otherwise the wrapper's inner list is cast to
    // CertificateWrapperList, so a wrapper holding any other list type fails with
    // ClassCastException.
    engine.setBlockedCertificates((Value != null) ? (CertificateWrapperList) Value.getList() : null);
  }

  /**
   The client certificate chain.
   */
  public CertificateList getClientChain() {
    // The getter reads the engine's selected certificates, while setClientChain below writes
    // through setClientCerts, which is a different engine member.
    return new CertificateList(engine.getSelectedCerts(), false);
  }
  public void setClientChain(CertificateList Value) {
    engine.setClientCerts((Value != null) ? (CertificateWrapperList) Value.getList() : null);
  }

  /**
   Indicates whether the component is currently connected to the server.
   */
  public boolean isConnected() {
    // This reflects the engine's active state, not a separate flag kept in this class.
    return engine.isActive();
  }

  /**
   Verbose copy of the commands/replies exchanged through the control channel.
   */
  public String getControlChannelLog() {
    return engine.getControlLog();
  }

  /**
   Channel-related information and statistics.
   */
  public ConnectionInfo getControlConnectionInfo() {
    // The same null-or-wrap pattern is used for every structured getter: a null from the engine
    // gives null, and otherwise each call returns a fresh wrapper around the engine's object.
    ChannelInfo i = engine.getControlChannelInfo();
    return (i != null) ? new ConnectionInfo(i) : null;
  }

  /**
   The current list entry.
   */
  public FTPListEntry getCurrentListEntry() {
    // The entry is whatever record the engine currently holds. Before any listing it may be null,
    // in which case null is returned.
    TransferRecord i = engine.getCurrentEntry();
    return (i != null) ? new FTPListEntry(i) : null;
  }

  /**
   Channel-related information and statistics.
   */
  public ConnectionInfo getDataConnectionInfo() {
    ChannelInfo i = engine.getDataChannelInfo();
    return (i != null) ? new ConnectionInfo(i) : null;
  }

  /**
   Enables or disables data channel encryption. Available settings:<ul>
   <li>true - the data channel should be encrypted.</li>
   <li>false - no data channel encryption takes place.</li>
   </ul>
   */
  public boolean isEncryptDataChannel() {
    return engine.getEncryptDataChannel();
  }
  public void setEncryptDataChannel(boolean Value) throws ObnoRixException {
    try {
      engine.setEncryptDataChannel(Value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   Settings for offloading cryptographic functions to external providers.
   */
  public ExternalCrypto getExternalCrypto() {
    // ExternalCrypto is built over the engine's getTlsState result and follows the same
    // null-or-wrap rule.
    FileEntry i = engine.getTlsState();
    return (i != null) ? new ExternalCrypto(i) : null;
  }

  /**
   Tells the component whether FIPS mode is enabled or disabled. Available settings:<ul>
   <li>true - FIPS mode is enabled.</li>
   <li>false - FIPS mode is disabled.</li>
   </ul>
   */
  public boolean isFIPSMode() {
    return engine.isFIPSMode();
  }
  public void setFIPSMode(boolean Value) throws ObnoRixException {
    try {
      engine.setFIPSMode(Value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   A collection of known certificates.
   */
  public CertificateList getKnownCertificates() {
    return new CertificateList(engine.getKnownCertificates(), false);
  }
  public void setKnownCertificates(CertificateList Value) {
    engine.setKnownCertificates((Value != null) ? (CertificateWrapperList) Value.getList() : null);
  }

  /**
   A collection of known CRLs.
   */
  public CRLList getKnownCRLs() {
    // CRL lists wrap with the flag false, like the other known-item collections.
    return new CRLList(engine.getKnownCRLs(), false);
  }
  public void setKnownCRLs(CRLList Value) {
    // Unlike the certificate setters, the CRL wrapper exposes its inner list through getBacking.
    // The result is cast to CrlList, and null clears the engine's collection.
    engine.setKnownCRLs((Value != null) ? (CrlList) Value.getBacking() : null);
  }

  /**
   A collection of known OCSP responses.
   */
  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(engine.getKnownOCSPs(), false);
  }
  public void setKnownOCSPs(OCSPResponseList Value) {
    // A null argument clears the engine's known OCSP responses. Otherwise the inner list is cast
    // to OcspResponseList.
    engine.setKnownOCSPs((Value != null) ? (OcspResponseList) Value.getList() : null);
  }

  /**
   Enables or disables the MODE Z compression. Available settings:<ul>
   <li>true - MODE Z is enabled.</li>
   <li>false - MODE Z is disabled.</li>
   </ul>
   */
  public boolean isModeZ() {
    return engine.getModeZ();
  }
  public void setModeZ(boolean Value) throws ObnoRixException {
    try {
      engine.setModeZ(Value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   Specifies whether you want passive or active data channel. Available settings:<ul>
   <li>true - passive data channel is used.</li>
   <li>false - active data channel is used.</li>
   </ul>
   */
  public boolean isPassiveMode() {
    return engine.isPassiveMode();
  }
  public void setPassiveMode(boolean Value) throws ObnoRixException {
    try {
      engine.setPassiveMode(Value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   The user's password.
   */
  public String getPassword() {
    return engine.getPassword();
  }
  public void setPassword(String Value) throws ObnoRixException {
    try {
      engine.setPassword(Value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   The proxy server settings.
   */
  public ProxySettings getProxy() {
    // The proxy wrapper sits over the engine's option store object. It is null-or-wrap like the
    // other structured getters.
    AuthSettings i = engine.getOptionStore();
    return (i != null) ? new ProxySettings(i) : null;
  }

  /**
   Instructs the component where to start with the upload or download.
   */
  public long getRestartAt() {
    // This maps onto the engine's resume offset, which the constructor starts at -1L.
    return engine.getResumeOffset();
  }
  public void setRestartAt(long Value) throws ObnoRixException {
    try {
      engine.setResumeOffset(Value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   The server certificate chain.
   */
  public CertificateList getServerChain() {
    // There is no setter, and this is the only CertificateList built with the flag true.
    return new CertificateList(engine.getChainCerts(), true);
  }

  /**
   A collection of socket options.
   */
  public SocketSettings getSocketSettings() {
    // Socket settings wrap the engine's network options, and a null from the engine gives null.
    ConnectionOptions i = engine.getNetworkOptions();
    return (i != null) ? new SocketSettings(i) : null;
  }

  /**
   A collection of SSL/TLS settings.
   */
  public TLSSettings getTLSSettings() {
    // TLS settings wrap the engine's policy object. A new wrapper is made per call, so two calls
    // return distinct objects over the same engine state.
    SslSettings i = engine.getPolicy();
    return (i != null) ? new TLSSettings(i) : null;
  }

  /**
   The FTP transfer type. Available settings:<ul>
   <li>0 (cttText) - text transfers are in effect.</li>
   <li>1 (cttBinary) - binary transfers are in effect.</li>
   </ul>
   */
  public int getTransferType() {
    // The values correspond to the cttText (0) and cttBinary (1) constants declared at the end of
    // the class. The constructor selects 1.
    return engine.getTransferType();
  }
  public void setTransferType(int Value) throws ObnoRixException {
    try {
      engine.setTransferType(Value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   A collection of trusted certificates.
   */
  public CertificateList getTrustedCertificates() {
    return new CertificateList(engine.getTrustedCertificates(), false);
  }
  public void setTrustedCertificates(CertificateList Value) {
    // Same cast-or-null conversion as the other certificate collection setters.
    engine.setTrustedCertificates((Value != null) ? (CertificateWrapperList) Value.getList() : null);
  }

  /**
   The user's name.
   */
  public String getUsername() {
    return engine.getUsername();
  }
  public void setUsername(String Value) throws ObnoRixException {
    try {
      engine.setUsername(Value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * This is non-null only from construction until the first verifyLicense call, whose finally
   * block sets it to null.
   */
  private Context context;
  // set once the runtime license has been checked
  private boolean evaluationMode = false;


  /**
   * Set from the constructor, setRuntimeLicense or getRuntimeLicense. It is also pushed to
   * NeoOuterLayerEndpoint each time an operation passes the license gate.
   */
  private String runtimeLicense;
  /**
   The runtime license string.
   */
  public String getRuntimeLicense() {
    // A cached non-empty license is returned at once. Otherwise LicenseChecker is asked for a
    // machine key: the error code written into errCode is not read, and any exception is
    // swallowed. A non-null result is pushed to the endpoint, and a null result is returned as an
    // empty string rather than null.
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
    try{
      int[] errCode = new int[1];
      runtimeLicense = LicenseChecker.checkMachineKey(701, Ftpclient.class, errCode);
    } catch (Exception e) { }
    if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
    return runtimeLicense == null ? "" : runtimeLicense;
  }
  public void setRuntimeLicense(String licenseData) {
    // Null and empty input change nothing. Any non-empty value is stored and pushed. For "-", this
    // first branch stores and pushes "-", and then the next branch resets the field to null and
    // pushes an empty key, so "-" ends up clearing the license.
    if (licenseData != null && licenseData.length() > 0) { runtimeLicense = licenseData;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
    if ("-".equals(licenseData)) { runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk(""); }
  }

  /**
   * checkRuntimeKey reports failure by throwing RuntimeException. Without a Context the exception
   * propagates to the caller. With a Context, messages containing "code: N" or "code: O" still
   * propagate, while any other failure shows the evaluation dialog and sets evaluationMode so
   * later operations skip the check.
   */
  private void verifyLicense() {
    try {      
      LicenseChecker.checkRuntimeKey(701, Ftpclient.class, this.runtimeLicense);
    } catch (RuntimeException ex) {
      
      Log.e("ObnoRix 2022", ex.getMessage());
      if (this.context == null) {
        
        // With no Context there is no way to show the dialog, so the failure reaches the operation
        // method. That method does not catch RuntimeException, so it reaches the caller, and
        // evaluationMode stays false.
        throw ex;
      } else {
        if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) throw ex;

        showLicenseDialog("ObnoRix 2022 (Ftpclient component).\r\nThis application uses an evaluation version of the component." +
                            " You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license." +
                            "  For more information, please visit www.vendor.example.");
        evaluationMode = true;
      }
    } finally {
      // Clearing the Context here runs on success, failure and rethrow alike. A later verification
      // that fails will therefore always take the rethrow branch above, so the dialog can appear
      // at most once per instance.
      this.context = null;
    }    
  }
  
  /**
   * When the calling thread has a Looper, the dialog is shown and this method returns at once.
   * When it has none, a Looper is prepared and the Handler binds to it, because it is created
   * after prepare. The show call is posted to that Looper, and the thread blocks in Looper.loop
   * until the OK button quits the loop.
   */
  private void showLicenseDialog(String message) {
    final Context context = this.context;
    boolean isLooperMissing = android.os.Looper.myLooper() == null;

    if (isLooperMissing)
      android.os.Looper.prepare();

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    Handler handler = new Handler();
	final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    // The loop is quit only if this method prepared it, so a caller's existing message loop is
	    // never stopped by the OK button.
	    public void onClick(DialogInterface dialog, int id) { if (isLooperMissing) android.os.Looper.myLooper().quit(); }};
    // The dialog is not cancelable, so in the no-Looper case only the OK listener can end the
    // Looper.loop call below.
    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);

    if (isLooperMissing) {
      // without a looper of its own the thread shows the dialog from a new message loop
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });

      // This blocks the calling thread, and therefore the operation that triggered verification,
      // until the user presses OK.
      android.os.Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }
  /**
   * This is the license gate shared by every operation method. On the first call verifyLicense
   * runs; if it returns, the flag is set and the runtime license, possibly null, is pushed to the
   * endpoint. A RuntimeException from verification skips the engine call and leaves the flag
   * false, so the next operation checks again.
   */
  public void abort() throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.abort();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void acct(String accountInfo) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // After the gate, the account string goes to the engine, and engine failures surface as
      // ObnoRixException.
      engine.acct(accountInfo);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void appendBytes(byte[] data, String RemoteFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The byte array and remote name are handed to the engine as given. Any checks on them
      // happen inside the engine.
      engine.appendBytes(data, RemoteFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void appendFile(String LocalFile, String RemoteFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Local and remote paths are forwarded in that order, which is the reverse of downloadFile's
      // parameter order.
      engine.appendFile(LocalFile, RemoteFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void appendStream(InputStream stream, String RemoteFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The caller keeps ownership of the stream. This method neither opens nor closes it.
      engine.appendStream(stream, RemoteFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void changeDir(String DirPath) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.changeDir(DirPath);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void clearCommandChannel(boolean closeControlSocket) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The boolean is passed through unchanged, and the engine decides whether the control socket
      // is also closed.
      engine.clearCommandChannel(closeControlSocket);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The configuration string is passed to the engine's parseLine, and its returned string is
      // given back to the caller unchanged.
      return engine.parseLine(configurationString);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void connect(String RemoteHost, int RemotePort) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Host and port go to the engine as given. Passive mode, encryption and the other properties
      // set earlier take effect through the engine's own state.
      engine.connect(RemoteHost, RemotePort);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void deleteDir(String DirPath) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // This forwards to the engine's removeDir member.
      engine.removeDir(DirPath);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void deleteFile(String RemoteFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.deleteFile(RemoteFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public boolean dirExists(String DirName) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The engine's directoryExists answer is returned directly.
      return engine.directoryExists(DirName);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void disconnect() throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Disconnect goes through the license gate like the other operations, so calling it first on
      // a fresh instance also triggers verification.
      engine.disconnect();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String doAction(String action, String args) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The action name and arguments go to the engine's lookup member, and its string result is
      // returned.
      return engine.lookup(action, args);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public byte[] downloadBytes(String RemoteFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The whole remote file comes back as one byte array produced by the engine.
      return engine.downloadBytes(RemoteFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void downloadFile(String RemoteFile, String LocalFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.downloadFile(RemoteFile, LocalFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void downloadFiles(String RemotePath, String LocalPath) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.downloadFiles(RemotePath, LocalPath);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The stream is supplied and owned by the caller. The engine writes the remote file's content
   * into it.
   */
  public void downloadStream(String RemoteFile, OutputStream stream) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.downloadStream(RemoteFile, stream);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public boolean fileExists(String RemoteFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.fileExists(RemoteFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getCurrentDir() throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.getCurrentDir();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The size comes from the engine as a long and is returned without conversion.
   */
  public long getFileSize(String RemoteFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.getFileSize(RemoteFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String listDir(boolean wantDetails, boolean followLinks) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Both flags are forwarded, and the listing comes back as a single string. Per-entry
      // callbacks arrive separately through fireListEntry.
      return engine.listDirectory(wantDetails, followLinks);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void makeDir(String DirName) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.makeDir(DirName);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void noop() throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.noop();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void rename(String RemoteFile, String NewName) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // This forwards to the engine's renameFile member with the old name first.
      engine.renameFile(RemoteFile, NewName);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public int sendCommand(String command) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The integer the engine returns for the raw command is passed back unchanged.
      return engine.sendCommand(command);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void uploadBytes(byte[] data, String RemoteFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.uploadBytes(data, RemoteFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void uploadFile(String LocalFile, String RemoteFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.uploadFile(LocalFile, RemoteFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void uploadFiles(String LocalPath, String RemotePath) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Local and remote paths are forwarded. Per-file decisions come back through
      // fireFileOperation and fireFileOperationResult.
      engine.uploadFiles(LocalPath, RemotePath);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void uploadStream(InputStream stream, String RemoteFile) throws ObnoRixException {
    try {
      if (!evaluationMode) {
        verifyLicense();
        evaluationMode = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // As with appendStream, the caller's stream is read by the engine and is not closed here.
      engine.uploadStream(stream, RemoteFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void dispose() throws ObnoRixException {
    try {
      // No license gate runs here. The null check lets dispose run on an instance whose engine was
      // never assigned.
      if (engine != null) engine.doRelease();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   @nodoc
   */
  protected void finalize() throws Throwable {
    try {
      // finalize releases the engine through dispose, and the finally block makes sure
      // super.finalize runs even if dispose throws.
      dispose();
    } finally {
      super.finalize();
    }
  }  

  /**
   * This is a single listener slot. Being transient, it is null after deserialization, so events
   * are then dropped until a listener is added again.
   */
  private transient FtpclientEventListener eventListener = null;

  /**
   * Every fire method has this shape. With no listener nothing happens. Otherwise a Throwable from
   * the handler is wrapped in an XmlSecurityException with code -1, reported through the
   * listener's error method, and stored on the engine with setException. A throw from error itself
   * inside the catch is not caught here.
   */
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    
    if (eventListener != null) {
      FtpclientSupercoreInterceptEvent e = new FtpclientSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
}
}

  public void fireControlReceive(String textLine) {
    
    if (eventListener != null) {
      FtpclientControlReceiveEvent e = new FtpclientControlReceiveEvent(this);
      // Only the line text is passed, and nothing is copied back, because this event carries no
      // in/out values.
      e.textLine = textLine;
      try {
        eventListener.controlReceive(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the ControlReceive event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
}
}

  public void fireControlSend(String textLine) {
    
    if (eventListener != null) {
      FtpclientControlSendEvent e = new FtpclientControlSendEvent(this);
      e.textLine = textLine;
      try {
        eventListener.controlSend(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the ControlSend event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
}
}

  /**
   * Unlike the other fire methods, a throw from the error handler is not reported through error
   * again, which avoids re-entering the handler that just failed. It is only stored on the engine.
   */
  public void fireError(int errorCode, String description) {
    
    if (eventListener != null) {
      FtpclientErrorEvent e = new FtpclientErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
    engine.setException(ee);
  }
}
}

  /**
   * signedData is an in/out slot: element 0 seeds the event and is overwritten with the event's
   * value afterwards. The array must have at least one element whenever a listener is set, or
   * indexing fails before the handler runs.
   */
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    
    if (eventListener != null) {
      FtpclientExternalSignEvent e = new FtpclientExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedData[0];
      try {
        eventListener.externalSign(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
      // The copy-back comes after the try/catch, so it happens even when the handler threw, and
      // writes whatever value the event holds at that point.
      signedData[0] = e.signedData;
}
}

  /**
   * skip and cancel are each one-element in/out arrays. Their current values seed the event, and
   * the handler's choices are written back into them after the call.
   */
  public void fireFileOperation(int operation, String remotePath, String localPath, boolean[] skip, boolean[] cancel) {
    
    if (eventListener != null) {
      FtpclientFileOperationEvent e = new FtpclientFileOperationEvent(this);
      e.operation = operation;
      e.remotePath = remotePath;
      e.localPath = localPath;
      e.skip = skip[0];
      e.cancel = cancel[0];
      try {
        eventListener.fileOperation(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the FileOperation event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
      skip[0] = e.skip;
      cancel[0] = e.cancel;
}
}

  public void fireFileOperationResult(int operation, String remotePath, String localPath, int errorCode, String comment, boolean[] cancel) {
    
    if (eventListener != null) {
      FtpclientFileOperationResultEvent e = new FtpclientFileOperationResultEvent(this);
      e.operation = operation;
      e.remotePath = remotePath;
      e.localPath = localPath;
      e.errorCode = errorCode;
      e.comment = comment;
      // Only cancel travels back to the engine from this event. The error code and comment are
      // inputs to the handler.
      e.cancel = cancel[0];
      try {
        eventListener.fileOperationResult(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the FileOperationResult event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
      // This is written back even if the handler threw, so a cancel set before the throw still
      // reaches the engine.
      cancel[0] = e.cancel;
}
}

  public void fireListEntry(String filename) {
    
    if (eventListener != null) {
      FtpclientListEntryEvent e = new FtpclientListEntryEvent(this);
      // This is called per listed entry with just the file name. The full record is available
      // through getCurrentListEntry.
      e.filename = filename;
      try {
        eventListener.listEntry(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the ListEntry event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
}
}

  public void fireNotification(String eventID, String eventParam) {
    
    if (eventListener != null) {
      FtpclientNotificationEvent e = new FtpclientNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
}
}

  /**
   * For example, the engine passes total 1000, current 250 and cancel[0] false. If the handler
   * sets e.cancel to true, cancel[0] becomes true after the call and the engine sees the request
   * to stop.
   */
  public void fireProgress(long total, long current, boolean[] cancel) {
    
    if (eventListener != null) {
      FtpclientProgressEvent e = new FtpclientProgressEvent(this);
      e.total = total;
      e.current = current;
      e.cancel = cancel[0];
      try {
        eventListener.progress(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the Progress event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
      cancel[0] = e.cancel;
}
}

  public void fireTextDataLine(String textLine) {
    
    if (eventListener != null) {
      FtpclientTextDataLineEvent e = new FtpclientTextDataLineEvent(this);
      e.textLine = textLine;
      try {
        eventListener.textDataLine(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the TextDataLine event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
}
}

  public void fireTLSCertNeeded(String host, String CANames) {
    
    // Nothing is copied back from this event, so any result the handler chooses must reach the
    // engine by other means.
    if (eventListener != null) {
      FtpclientTLSCertNeededEvent e = new FtpclientTLSCertNeededEvent(this);
      e.host = host;
      e.CANames = CANames;
      try {
        eventListener.TLSCertNeeded(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
}
}

  /**
   * accept[0] seeds the event and receives the handler's decision. If the handler throws, the
   * seeded value is copied back unchanged unless the handler changed it first.
   */
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    
    if (eventListener != null) {
      FtpclientTLSCertValidateEvent e = new FtpclientTLSCertValidateEvent(this);
      e.serverHost = serverHost;
      e.serverIP = serverIP;
      e.accept = accept[0];
      try {
        eventListener.TLSCertValidate(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
      accept[0] = e.accept;
}
}

  /**
   * connectionId is handed to the event as the same array reference, while abort round-trips
   * through element 0 like the other in/out flags.
   */
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    
    if (eventListener != null) {
      FtpclientTLSEstablishedEvent e = new FtpclientTLSEstablishedEvent(this);
      e.host = host;
      e.version = version;
      e.ciphersuite = ciphersuite;
      e.connectionId = connectionId;
      e.abort = abort[0];
      try {
        eventListener.TLSEstablished(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
      abort[0] = e.abort;
}
}

  public void fireTLSHandshake(String host, boolean[] abort) {
    
    if (eventListener != null) {
      FtpclientTLSHandshakeEvent e = new FtpclientTLSHandshakeEvent(this);
      e.host = host;
      // abort starts from the engine's value, and setting it to true in the handler is copied back
      // for the engine to act on.
      e.abort = abort[0];
      try {
        eventListener.TLSHandshake(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
      abort[0] = e.abort;
}
}

  public void fireTLSPSK(String host, String hint) {
    
    if (eventListener != null) {
      // Host and hint are the only fields set, and nothing is copied back after the handler
      // returns.
      FtpclientTLSPSKEvent e = new FtpclientTLSPSKEvent(this);
      e.host = host;
      e.hint = hint;
      try {
        eventListener.TLSPSK(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
}
}

  public void fireTLSShutdown(String host) {
    
    if (eventListener != null) {
      FtpclientTLSShutdownEvent e = new FtpclientTLSShutdownEvent(this);
      e.host = host;
      try {
        eventListener.TLSShutdown(e);
  } catch (Throwable t) {
    XmlSecurityException ee = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
    FtpclientErrorEvent errorEvent = new FtpclientErrorEvent(this);
    errorEvent.errorCode = ee.getErrorCode();
    errorEvent.description = ee.getMessage();
    eventListener.error(errorEvent);
    engine.setException(ee);
  }
}
}

  /**
   Sets the listener that receives this component's events, replacing any previous one.
   @nodoc
   */
  public synchronized void addFtpclientEventListener(FtpclientEventListener l) throws TooManyListenersException {
    // Assigning here replaces any earlier listener, so only the most recently added one receives
    // events.
    eventListener = l;
  }

  /**
   Removes the current listener from the component.
   */
  public synchronized void removeFtpclientEventListener(FtpclientEventListener l) {
    // The slot is cleared whatever listener is passed, including one that was never added.
    eventListener = null;
  }

  /**
   * The assigned value is ignored, so getAbout keeps returning the text from AboutPropertyEditor.
   */
  public void setAbout(String value) {
  }

  /**
   * Assigned once in the constructor and handed to the engine there. This class does not
   * synchronize on it in any of its own members.
   */
  private Object lock = null;

	/**
	 * These constants name the values accepted by setTransferType and returned by getTransferType.
	 */
	static final public int cttText = 0;
	static final public int cttBinary = 1;

}
