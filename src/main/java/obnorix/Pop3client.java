/*
 * Wraps an app.signing.Pop3Client core as a POP3 client component, exposing its settings,
 * certificate lists and message operations through obnorix types and rethrowing the core's
 * XmlSecurityException as ObnoRixException. The constructor connects NeoOuterLayerEndpoint and
 * builds the core, passing this object as the core's event sink together with a private lock
 * object. Property getters wrap core objects in obnorix adapters, and setters unwrap them again.
 * Operation methods first run a one-time runtime license check, which can show a blocking Android
 * dialog, and then delegate to the core. The core reports protocol, TLS and signing events back
 * through the fire methods, which forward them to the single registered listener and route
 * listener exceptions to the error event and the core.
 */
package obnorix;

/** Pop3client class. */
public class Pop3client implements app.signing.FtpEvents, app.signing.InterceptEvents, java.io.Serializable {

  /**
   * Every instance reports the same text, taken from AboutPropertyEditor.
   */
  public String getAbout() {
    return obnorix.AboutPropertyEditor.getAboutText();
  }

  private transient String cachedKey = null;
  /** Pop3client constructor. */
  public Pop3client() {
    // Passes no context and no license key; without a context, a failing license check later
    // throws instead of showing a dialog.
    this(null, null);
  }

  /** Pop3client constructor. (Data = context) */
  public Pop3client(android.content.Context data) {
    // With a context, a failing license check can show a dialog and let the call go on, unless the
    // failure message carries code N or O.
    this(data, null);
  }

  /** Pop3client constructor. (Data = runtimeLicense) */
  public Pop3client(String data) {
    // No context is stored, so any RuntimeException from the later license check reaches the
    // caller.
    this(null, data);
  }

  /** Pop3client constructor. */
  public Pop3client(android.content.Context data, String runtimeLicense) {
    // The key is stored before the endpoint calls so that setRtk receives it; a null key is passed
    // on as it is.
    this.runtimeLicense = runtimeLicense;
    this.context = data;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense); 
    try {
      // A failure to load the native library is swallowed, so construction continues.
      JNIExtractor.loadLib();
    } catch (Exception loadingEx) {
    }
    try {
      // The lock object is created here and handed to the core, which also receives this wrapper
      // as the target of its event callbacks.
      lock = new Object();
      core = new app.signing.Pop3Client(this, lock);
      // initializing stays true while the defaults below are applied; it is reset after the try
      // block, so it is cleared even when a setter throws.
      core.initializing = true;
      if (app.signing.Pop3Client.isDisabled()) {
        // The disabled flag becomes whether the calling thread has a Looper: built on a thread
        // with a Looper, the core stays disabled; built on a thread without one, it is enabled.
        app.signing.Pop3Client.setDisabled(android.os.Looper.myLooper() != null);
      }
      // Defaults are FIPS mode off and an empty username and password; an XmlSecurityException
      // from any of them is dropped, and the remaining defaults are then skipped.
      core.setFIPSMode(false);
      core.setPassword("");
      core.setUsername("");
    } catch (app.signing.XmlSecurityException ex) {
    }
    core.initializing = false;
  }

  /** GetBlockedCertificates method. */
  public obnorix.CertificateList getBlockedCertificates() {
    // Each call builds a new wrapper over the core's current list; the second argument is false
    // here, as for the other certificate, CRL and OCSP lists, and true only for the server chain
    // and the messages.
    return new obnorix.CertificateList(core.getBlockedCertificates(), false);
  }

  /** SetBlockedCertificates method. */
  public void setBlockedCertificates(obnorix.CertificateList list) {
    // A null list passes null to the core; otherwise the list inside the wrapper is handed over,
    // cast to the core's list type.
    core.setBlockedCertificates((list != null) ? (app.signing.CertificateWrapperList) list.getList()
            : null);
  }

  /** GetClientChain method. */
  public obnorix.CertificateList getClientChain() {
    // Reads the core's selected certificates, while setClientChain writes its client certificates.
    return new obnorix.CertificateList(core.getSelectedCerts(), false);
  }

  /** SetClientChain method. */
  public void setClientChain(obnorix.CertificateList list) {
    core.setClientCerts((list != null) ? (app.signing.CertificateWrapperList) list.getList()
            : null);
  }

  /** GetConnectionInfo method. */
  public obnorix.ConnectionInfo getConnectionInfo() {
    app.signing.ChannelInfo impl = core.getAuthOptions();
    // Returns null when the core has no options object, rather than a wrapper around null.
    return (impl != null) ? new obnorix.ConnectionInfo(impl) : null;
  }

  /** GetExternalCrypto method. */
  public obnorix.ExternalCrypto getExternalCrypto() {
    app.signing.FileEntry impl = core.getTlsState();
    return (impl != null) ? new obnorix.ExternalCrypto(impl) : null;
  }

  /** IsFIPSMode method. */
  public boolean isFIPSMode() {
    return core.isFIPSMode();
  }

  /** SetFIPSMode method. */
  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      core.setFIPSMode(value);
    } catch (app.signing.XmlSecurityException ex) {
      // The core's XmlSecurityException is rewrapped so callers see only ObnoRixException.
      throw new ObnoRixException(ex);
    }
  }

  /** GetKnownCertificates method. */
  public obnorix.CertificateList getKnownCertificates() {
    return new obnorix.CertificateList(core.getKnownCertificates(), false);
  }

  /** SetKnownCertificates method. */
  public void setKnownCertificates(obnorix.CertificateList list) {
    core.setKnownCertificates((list != null) ? (app.signing.CertificateWrapperList) list.getList()
            : null);
  }

  /** GetKnownCRLs method. */
  public obnorix.CRLList getKnownCRLs() {
    return new obnorix.CRLList(core.getKnownCRLs(), false);
  }

  /** SetKnownCRLs method. */
  public void setKnownCRLs(obnorix.CRLList list) {
    // CRL lists are unwrapped with getBacking rather than getList.
    core.setKnownCRLs((list != null) ? (app.signing.CrlList) list.getBacking()
            : null);
  }

  /** GetKnownOCSPs method. */
  public obnorix.OCSPResponseList getKnownOCSPs() {
    return new obnorix.OCSPResponseList(core.getKnownOCSPs(), false);
  }

  /** SetKnownOCSPs method. */
  public void setKnownOCSPs(obnorix.OCSPResponseList list) {
    core.setKnownOCSPs((list != null) ? (app.signing.OcspResponseList) list.getList()
            : null);
  }

  /** GetMessage method. */
  public obnorix.MailMessage getMessage() {
    app.signing.MailMessageEntry impl = core.getMessage();
    // Returns null while the core holds no message entry.
    return (impl != null) ? new obnorix.MailMessage(impl) : null;
  }

  /** GetMessages method. */
  public obnorix.POP3MessageInfoList getMessages() {
    // Passes true, unlike most list getters in this class.
    return new obnorix.POP3MessageInfoList(core.getMessages(), true);
  }

  /** GetPassword method. */
  public String getPassword() {
    return core.getPassword();
  }

  /** SetPassword method. */
  public void setPassword(String value) throws ObnoRixException {
    try {
      core.setPassword(value);
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /** GetProxy method. */
  public obnorix.ProxySettings getProxy() {
    app.signing.AuthSettings impl = core.getOptionStore();
    // Wraps the core's option store; null when the core has none.
    return (impl != null) ? new obnorix.ProxySettings(impl) : null;
  }

  /** GetServerChain method. */
  public obnorix.CertificateList getServerChain() {
    return new obnorix.CertificateList(core.getChainCerts(), true);
  }

  /** GetServerInfo method. */
  public obnorix.POP3ServerInfo getServerInfo() {
    // Server info is built from the core's UIDL cache object, or null if there is none.
    app.signing.PopExtensions impl = core.getUidlCache();
    return (impl != null) ? new obnorix.POP3ServerInfo(impl) : null;
  }

  /** GetSocketSettings method. */
  public obnorix.SocketSettings getSocketSettings() {
    app.signing.ConnectionOptions impl = core.getNetworkOptions();
    return (impl != null) ? new obnorix.SocketSettings(impl) : null;
  }

  /** GetTLSSettings method. */
  public obnorix.TLSSettings getTLSSettings() {
    app.signing.SslSettings impl = core.getPolicy();
    return (impl != null) ? new obnorix.TLSSettings(impl) : null;
  }

  /** GetTrustedCertificates method. */
  public obnorix.CertificateList getTrustedCertificates() {
    return new obnorix.CertificateList(core.getTrustedCertificates(), false);
  }

  /** SetTrustedCertificates method. */
  public void setTrustedCertificates(obnorix.CertificateList list) {
    core.setTrustedCertificates((list != null) ? (app.signing.CertificateWrapperList) list.getList()
            : null);
  }

  /** GetUsername method. */
  public String getUsername() {
    return core.getUsername();
  }

  /** SetUsername method. */
  public void setUsername(String value) throws ObnoRixException {
    try {
      core.setUsername(value);
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Stays null only if construction failed before the core was built, which dispose checks for.
   */
  private app.signing.Pop3Client core = null;
  /**
   * Used only to hand to the core at construction; this class never synchronizes on it.
   */
  private Object lock = null;
  /**
   * Only one listener is held; it is transient, so a deserialized instance fires no events until a
   * listener is added again.
   */
  private transient Pop3clientEventListener eventListener = null;
  /**
   * May be null; getRuntimeLicense treats an empty string the same as null.
   */
  private String runtimeLicense;
  /**
   * Used only to show the license dialog; the finally block of checkRuntimeLicense clears it, so
   * only the first check can show the dialog.
   */
  private android.content.Context context;
  /**
   * Becomes true once an operation's license check passes or falls back to the dialog; until then
   * every operation runs the check again.
   */
  private boolean licenseChecked = false;

  /** GetRuntimeLicense method. */
  public String getRuntimeLicense() {
    // A cached non-empty key is returned without a new machine-key lookup.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      // Asks the license checker for a machine key with the same 303 used in checkRuntimeLicense;
      // any exception leaves runtimeLicense as it was.
      runtimeLicense = licensing.LicenseChecker.checkMachineKey(303, 
        obnorix.Pop3client.class, new int[1]);
    } catch (Exception ex) {
    }
    // A found key is pushed to the endpoint, and null becomes an empty string, so this getter
    // never returns null.
    if (runtimeLicense != null)
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    return runtimeLicense != null ? runtimeLicense : "";
  }

  /** SetRuntimeLicense method. */
  public void setRuntimeLicense(String value) {
    // Null and empty values leave the key unchanged.
    if (value != null && value.length() > 0) {
      runtimeLicense = value;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);  
    } 
    // A dash clears the key: it first passes the check above, so setRtk receives the dash, then
    // the key is set to null and setRtk receives an empty string.
    if ("-".equals(value)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");  
    }
  }

  private void checkRuntimeLicense() {
    try {
      // Validates the stored key, which may be null; a failure arrives as a RuntimeException.
      licensing.LicenseChecker.checkRuntimeKey(303, 
        obnorix.Pop3client.class, runtimeLicense);
    } catch (RuntimeException ex) {
      android.util.Log.e("ObnoRix 2022", ex.getMessage());
      // Rethrows when there is no context, or when the message contains code N or O. For example,
      // a message with "code: N" fails the operation even with a context, while another code shows
      // the dialog and lets the operation go on.
      if (context == null) {
        throw ex;
      } else if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
        throw ex;
      }
      showEvaluationDialog("ObnoRix 2022 (Pop3client component).\r\n" +
        "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
      // Marks the check as done, so later operations skip it even though validation failed.
      licenseChecked = true;
    } finally {
      // Runs on success and on failure, so the context is dropped after the first check; if that
      // check rethrew, the next operation checks again with no context and rethrows too.
      context = null;
    }
  }

  /**
   * Shows the message in a non-cancelable dialog with an OK button. On a thread without a Looper,
   * it prepares one, posts the show through a Handler and runs the loop, so the call blocks until
   * OK quits that Looper. On a thread that already has a Looper, it shows the dialog and returns
   * at once.
   */
  private void showEvaluationDialog(final String message) {

    boolean flag = false; 
    if (android.os.Looper.myLooper() == null) {
      flag = true;
    }
    if (flag) {
      android.os.Looper.prepare();
    }
    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
    // The Handler binds to the current thread's Looper, so it must be created after prepare().
    final android.os.Handler handler = new android.os.Handler();
    // A final copy of the flag so the anonymous click listener can read it.
    final boolean quitLooper = flag;

    android.content.DialogInterface.OnClickListener dialogClickListener = 
            new android.content.DialogInterface.OnClickListener() {
      public void onClick(android.content.DialogInterface dialog, final int id) {
        switch (id) {
            case android.content.DialogInterface.BUTTON_POSITIVE:
                // Only a Looper prepared by this method is quit; on a thread that already had one,
                // OK only closes the dialog.
                if (quitLooper) android.os.Looper.myLooper().quit();
                break;

            default:
                break;
        }
      }
     };
     // setCancelable(false) keeps back presses and outside taps from dismissing the dialog, so OK
     // is the only way to end the loop.
     builder.setMessage(message).setCancelable(false).setPositiveButton("OK", dialogClickListener);
     if (flag) {
       // The show is posted so that it runs once loop() starts processing messages on this thread.
       handler.post(new Runnable() {
         @Override
         public void run() {
           builder.show();
         }
       });
       // Blocks here until the OK handler calls quit().
       android.os.Looper.loop();
       android.util.Log.d("SSL", "Out of looper!");
     } else {
       builder.show();
     }
  }

  /** Config method. */
  public String config(String configurationString) throws ObnoRixException {
    try {
      // Every operation below repeats this lazy check: the first call runs checkRuntimeLicense,
      // marks it done and pushes the key, possibly null, to the endpoint. A RuntimeException from
      // the check is not caught by the XmlSecurityException handler, so it reaches the caller and
      // the flag stays false.
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Returns the text the core produces for the configuration string.
      return core.parseLine(configurationString);
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** Connect method. */
  public void connect(String settings, int timeout) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Connects and logs in, using the settings string and timeout exactly as given.
      core.connectAndLogin(settings, timeout);
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** DeleteMessage method. */
  public void deleteMessage(int messageIndex) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.deleteMessage(messageIndex);
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** Disconnect method. */
  public void disconnect() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.disconnect();
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** DoAction method. */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Delegates to the core's lookup and returns its text.
      return core.lookup(actionID, actionParams);
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** ListMessages method. */
  public void listMessages() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Asks the core to refresh its message list; getMessages reads the core's messages each time
      // it is called.
      core.refreshMessageList();
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** Ping method. */
  public void ping() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Maps to the core's keepAlive.
      core.keepAlive();
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** ReceiveBytes method. */
  public byte[] receiveBytes(int messageIndex) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Returns the message at the index as raw bytes from the core.
      return core.retrieveMessageBytes(messageIndex);
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** ReceiveFile method. */
  public void receiveFile(int messageIndex, String fileName) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The core writes the message to the given file path.
      core.retrieveToPath(messageIndex, fileName);
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** ReceiveMessage method. */
  public void receiveMessage(int messageIndex) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.retrieveMessage(messageIndex);
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** ReceiveStream method. */
  public void receiveStream(int messageIndex, java.io.OutputStream stream) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The stream goes to the core as it is; this method does not close it.
      core.retrieveToStream(messageIndex, stream);
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** Undelete method. */
  public void undelete() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Takes no index; the core undeletes all messages.
      core.undeleteAll();
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** Dispose method. */
  public void dispose() throws ObnoRixException {
    try {
  // Skips the release when the core was never built.
  if (core != null) {
    core.doRelease();
  }
    } catch (app.signing.XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /** finalize method. */
  @Override
  protected void finalize() throws Throwable {
    try {
      // dispose runs first, and super.finalize still runs if dispose throws.
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Forwards an intercept callback from the core with its operation id, id and object; with no
   * listener registered, the call does nothing.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      Pop3clientSupercoreInterceptEvent e = new Pop3clientSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable exc) {
        // An exception from any listener is wrapped with error code -1. It is sent to the error
        // listener and then to the core. If error() itself throws, that exception propagates and
        // setException is skipped.
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
    }
  }

  /**
   * The event carries no data beyond its source.
   */
  @Override
  public void fireBeforeAuth() {
    if (eventListener != null) {
      Pop3clientBeforeAuthEvent e = new Pop3clientBeforeAuthEvent(this);
      try {
        eventListener.beforeAuth(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the BeforeAuth event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
    }
  }

  /**
   * Passes the command text to the listener.
   */
  @Override
  public void fireCommand(String cmd) {
    if (eventListener != null) {
      Pop3clientCommandEvent e = new Pop3clientCommandEvent(this);
      e.cmd = cmd;
      try {
        eventListener.command(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the Command event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
    }
  }

  /**
   * Passes the command and its reply together in one event.
   */
  @Override
  public void fireCommandReply(String cmd, String reply) {
    if (eventListener != null) {
      Pop3clientCommandReplyEvent e = new Pop3clientCommandReplyEvent(this);
      e.cmd = cmd;
      e.reply = reply;
      try {
        eventListener.commandReply(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the CommandReply event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
    }
  }

  @Override
  public void fireCommandReplyData(String cmd, String data) {
    if (eventListener != null) {
      Pop3clientCommandReplyDataEvent e = new Pop3clientCommandReplyDataEvent(this);
      e.cmd = cmd;
      e.data = data;
      try {
        eventListener.commandReplyData(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the CommandReplyData event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
    }
  }

  /**
   * An exception from the error handler goes only to the core and not back to error(), which would
   * call the same failing handler again.
   */
  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      Pop3clientErrorEvent e = new Pop3clientErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the Error event handler: " + exc.getMessage());
        core.setException(ex);
      }
    }
  }

  /**
   * signedData is an in-out one-element array: its current value seeds the event, and whatever the
   * handler leaves in e.signedData is copied back. An empty array fails at the first read.
   */
  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      Pop3clientExternalSignEvent e = new Pop3clientExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedData[0];
      try {
        eventListener.externalSign(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the ExternalSign event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
      // Copied back outside the try, so the core sees the handler's value even when the handler
      // threw.
      signedData[0] = e.signedData;
    }
  }

  /**
   * Forwards an event id and parameter pair; nothing is copied back.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      Pop3clientNotificationEvent e = new Pop3clientNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the Notification event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
    }
  }

  /**
   * cancel is an in-out flag: cancel[0] seeds e.cancel, and the handler's value is written back.
   * Example: with total 1000 and current 250, a handler that sets e.cancel to true makes cancel[0]
   * true for the core.
   */
  @Override
  public void fireProgress(long total, long current, boolean[] cancel) {
    if (eventListener != null) {
      Pop3clientProgressEvent e = new Pop3clientProgressEvent(this);
      e.total = total;
      e.current = current;
      e.cancel = cancel[0];
      try {
        eventListener.progress(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the Progress event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
      cancel[0] = e.cancel;
    }
  }

  /**
   * Passes the host and CA names; nothing is written back to the core here.
   */
  public void fireTLSCertNeeded(String host, String CANames) {
    if (eventListener != null) {
      Pop3clientTLSCertNeededEvent e = new Pop3clientTLSCertNeededEvent(this);
      e.host = host;
      e.CANames = CANames;
      try {
        eventListener.TLSCertNeeded(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
    }
  }

  /**
   * accept is written back after the handler, so its decision reaches the core; with no listener
   * registered, accept[0] keeps the value the core set.
   */
  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener != null) {
      Pop3clientTLSCertValidateEvent e = new Pop3clientTLSCertValidateEvent(this);
      e.serverHost = serverHost;
      e.serverIP = serverIP;
      e.accept = accept[0];
      try {
        eventListener.TLSCertValidate(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
      accept[0] = e.accept;
    }
  }

  /**
   * abort works like accept: it is seeded from abort[0] and written back after the handler;
   * connectionId is passed on as the same array.
   */
  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    if (eventListener != null) {
      Pop3clientTLSEstablishedEvent e = new Pop3clientTLSEstablishedEvent(this);
      e.host = host;
      e.version = version;
      e.ciphersuite = ciphersuite;
      e.connectionId = connectionId;
      e.abort = abort[0];
      try {
        eventListener.TLSEstablished(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the TLSEstablished event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
      abort[0] = e.abort;
    }
  }

  /**
   * Same abort round trip as fireTLSEstablished, with only the host as input.
   */
  @Override
  public void fireTLSHandshake(String host, boolean[] abort) {
    if (eventListener != null) {
      Pop3clientTLSHandshakeEvent e = new Pop3clientTLSHandshakeEvent(this);
      e.host = host;
      e.abort = abort[0];
      try {
        eventListener.TLSHandshake(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the TLSHandshake event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
      abort[0] = e.abort;
    }
  }

  /**
   * Passes the host and hint; nothing is copied back.
   */
  @Override
  public void fireTLSPSK(String host, String hint) {
    if (eventListener != null) {
      Pop3clientTLSPSKEvent e = new Pop3clientTLSPSKEvent(this);
      e.host = host;
      e.hint = hint;
      try {
        eventListener.TLSPSK(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the TLSPSK event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
    }
  }

  @Override
  public void fireTLSShutdown(String host) {
    if (eventListener != null) {
      Pop3clientTLSShutdownEvent e = new Pop3clientTLSShutdownEvent(this);
      e.host = host;
      try {
        eventListener.TLSShutdown(e);
      } catch (Throwable exc) {
        app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(exc, -1, "An unhandled error occurred in the TLSShutdown event handler: " + exc.getMessage());
        Pop3clientErrorEvent ee = new Pop3clientErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        core.setException(ex);
      }
    }
  }

  /** Used to register a listener for the events. */
  public synchronized void addPop3clientEventListener(Pop3clientEventListener l) throws java.util.TooManyListenersException {
    // Replaces any earlier listener; the declared TooManyListenersException is never thrown here.
    eventListener = l;
  }
  /** Used to unregister a listener for the events. */
  public synchronized void removePop3clientEventListener(Pop3clientEventListener l) {
    // Clears the listener whatever is passed, even a listener that was never registered.
    eventListener = null;
  }

  public void setAbout(String value) {
  }
}
