/*
 * Computes message digests with a JwsHasher engine, either in one call over bytes, a file or the
 * engine's input stream, or in steps where reset calls the engine's startPartial, the update
 * methods feed data and finish returns bytes. The constructor loads native support and sets the
 * engine to SHA256, FIPS mode off and default output encoding; properties then pass straight to
 * the engine. Each operation method except dispose first runs a one-time license check gated by
 * licenseChecked, which may show a blocking dialog when a Context was given. The fire methods
 * forward events to at most one HashfunctionEventListener.
 */
package obnorix;

import java.io.Serializable;

/**
 * Hashing component over JwsHasher. Every operation runs the license check on first use and wraps
 * engine errors in ObnoRixException.
 */
public class Hashfunction
    implements app.signing.BaseEventListener,
    app.signing.InterceptEvents,
    Serializable {


  /**
   * Output encoding values for setOutputEncoding; the constructor selects cetDefault.
   */
  public static final int cetDefault = 0;
  public static final int cetBinary = 1;
  public static final int cetBase64 = 2;
  public static final int cetCompact = 3;
  public static final int cetJSON = 4;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Ignores its argument, so getAbout always returns the AboutPropertyEditor text.
   */
  public void setAbout(String about) {
    // do nothing
  }

  private transient String cachedKey = null;

  /**
   * Built once in the constructor with this object and lock, then used by every property and
   * operation.
   */
  private app.signing.JwsHasher engine = null;

  private Object lock = null;

  /**
   * Single listener slot; transient, so a deserialized instance starts with no listener.
   */
  private transient HashfunctionEventListener  eventListener = null;

  /**
   * Set true once checkLicense returns so later operations skip it; stays false when the check
   * throws, so the next operation checks again.
   */
  private boolean licenseChecked = false;

  /**
   * Runtime key given to the license checker and the endpoint; null until set or found by
   * getRuntimeLicense.
   */
  private String runtimeLicense;
  /**
   * Only used to show the evaluation dialog; checkLicense drops it after its first run.
   */
  private android.content.Context context;

  public Hashfunction() {
    this(null, null);
  }


  public Hashfunction(android.content.Context context) {
    this(context, null);
  }

  public Hashfunction(String runtimeKey) {
    this(null, runtimeKey);
  }


  /**
   * The endpoint is connected and given the key before the native library loads and the engine is
   * built. A failed library load and an XmlSecurityException during the default setup are both
   * swallowed.
   */
  public Hashfunction(android.content.Context context, String runtimeKey) {
    super();
    this.runtimeLicense = runtimeKey;
    this.context = context;

    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {
      // Do nothing
    }


    try {

      lock = new Object();

      engine = new app.signing.JwsHasher(this, lock);
      // initializing is raised only around the default property writes below and lowered again
      // after them.
      engine.initializing = true;

      // When the engine class reports itself disabled, the flag is reset to whether the calling
      // thread has a Looper, for example false on a plain worker thread.
      if (app.signing.JwsHasher.isDisabled()) {
        app.signing.JwsHasher.setDisabled(
            android.os.Looper.myLooper() != null);
      }

      
      engine.setHashName("SHA256");
      engine.setFIPSMode(false);
      engine.setOutputEncoding(cetDefault);
    } catch (app.signing.XmlSecurityException e) {
    }
    engine.initializing = false;
  }

  public String getAlgorithm() {
    return engine.getHashName();
  }

  public void setAlgorithm(String algorithm) throws ObnoRixException {
    try {
      engine.setHashName(algorithm);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean isFIPSMode() {
    return engine.isFIPSMode();
  }

  public void setFIPSMode(boolean val) throws ObnoRixException {
    try {
      engine.setFIPSMode(val);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public java.io.InputStream getInputStream() {
    return engine.getInputStream();
  }

  public void setInputStream(java.io.InputStream value) throws
      ObnoRixException {
    try {
      engine.setInputStream(value);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Returns null when the engine has no headers, otherwise a new JWSettings wrapper on each call.
   */
  public JWSettings getJsonSettings() {
    app.signing.JsonKeyInfo info = engine.getHeaders();
    return info != null ? new JWSettings(info) : null;
  }

  public CryptoKey getKey() {
    app.signing.KeyHolder h = engine.getKey();
    return h != null ? new CryptoKey(h) : null;
  }

  public void setKey(CryptoKey value) throws
      ObnoRixException {
    try {
      // A null CryptoKey clears the engine key instead of failing.
      engine.setKey(value != null ? value.getNativeKey() : null);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getOutputEncoding() {
    return engine.getOutputEncoding();
  }

  public void setOutputEncoding(int value) throws
      ObnoRixException {
    try {
      engine.setOutputEncoding(value);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * A non-empty stored key is returned as is; otherwise the machine key is looked up with any
   * exception ignored, and a key that is found is stored and pushed to the endpoint. A null result
   * reaches the caller as an empty string while the field stays null.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      runtimeLicense = licensing.LicenseChecker.checkMachineKey(
          406, Hashfunction.class, new int[1]);
    } catch ( Exception e ) {
    }
    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Null and empty keys change nothing. The key "-" is first stored and sent like any other, then
   * the second branch clears the field and sends an empty key.
   */
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    if ("-".equals(key)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Without a Context, or when the message contains "code: N" or "code: O", the exception reaches
   * the calling operation and licenseChecked stays false. Otherwise the evaluation dialog is shown
   * and the check counts as passed. The finally block drops the Context in every case, so a later
   * retry that fails again always rethrows.
   */
  private void checkLicense() {
    try {
      licensing.LicenseChecker.checkRuntimeKey(406,
            Hashfunction.class,
            runtimeLicense);
    } catch (RuntimeException re) {
      android.util.Log.e("ObnoRix 2022",re.getMessage());
      if (context == null) {
        throw re;
      }
      if (re.getMessage().contains("code: N") ||
          re.getMessage().contains("code: O")) {
        throw re;
      } else {
        showEvaluationDialog("ObnoRix 2022" + " " +
                             "(Hashfunction component)." + "\r\n" +
                             "This application uses an evaluation version " +
                             "of the component. You may test it for a period" +
                             " of 30 days as specified in the Licensing " +
                             "Agreement.  Further use requires a license." +
                             "  For more information, please visit " +
                             "www.component-vendor.example.");
        licenseChecked = true;
      }
    } finally {
      context = null;
    }
  }

  /**
   * When the calling thread has no Looper, one is prepared, show is posted to it and loop runs
   * until the OK handler quits it, so the call blocks until the dialog is dismissed. On a thread
   * that already has a Looper the dialog is shown and the method returns at once.
   */
  private void showEvaluationDialog(String message) {
    boolean looperCreated = android.os.Looper.myLooper() == null;
    if ( looperCreated ) {
      android.os.Looper.prepare();
    }
    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
    final android.os.Handler h = new android.os.Handler();
    final boolean waitForLoop = looperCreated;
    android.content.DialogInterface.OnClickListener dialogClickListener =
        new android.content.DialogInterface.OnClickListener() {
      @Override
      public void onClick(android.content.DialogInterface dialog, int which) {
        dialog.cancel();
        if (waitForLoop) android.os.Looper.myLooper().quit();
      }
    };
    ((builder.setMessage(message)).
       setCancelable(false)).
       setPositiveButton("OK", dialogClickListener);
    if ( looperCreated )  {
      h.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });
      android.os.Looper.loop();
      android.util.Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }

  /**
   * Each operation below repeats this preamble: run the license check once, mark it done, push the
   * runtime key to the endpoint, then call the engine, whose XmlSecurityException becomes
   * ObnoRixException.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.parseLine(configurationString);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String doAction(String actionID, String data) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.lookup(actionID, data);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }

  }

  public byte[] finish() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.finish();
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public byte[] hash(byte[] binData) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.digest(binData);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public byte[] hashFile(String inputFile) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.digestFile(inputFile);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public byte[] hashStream() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.digestInputStream();
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void reset() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.startPartial();
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void update(byte[] data) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.update(data);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void updateFile(String filePath) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.updateFromFile(filePath);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void updateStream() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.updateFromInputStream();
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Runs no license check. The engine field is not cleared, so finalize calls doRelease on the
   * same engine even after an explicit dispose.
   */
  public void dispose() throws ObnoRixException {
    try {
      app.signing.JwsHasher o = engine;
      if (o != null) {
        o.doRelease();
      }
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Does nothing without a listener. A throwing handler becomes an XmlSecurityException with code
   * -1, is reported to the listener's error method and is then stored on the engine by
   * setException; an exception thrown by error itself is not caught here.
   */
  @Override
  public void fireSupercoreIntercept(int nativeMessageId, String nativeMessage, Object ref) {
    if (eventListener != null) {
      HashfunctionSupercoreInterceptEvent e = new HashfunctionSupercoreInterceptEvent(this);

      e.opId = nativeMessageId;
      e.id = nativeMessage;
      e.obj = ref;

      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable t) {
        app.signing.XmlSecurityException e2 = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        {
          HashfunctionErrorEvent e3 = new HashfunctionErrorEvent(this);
          e3.errorCode = e2.getErrorCode();
          e3.description = e2.getMessage();
          eventListener.error(e3);
        }
        engine.setException( e2);
      }
    }
  }

  /**
   * A throwing error handler is only stored on the engine, not passed back to error.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      HashfunctionErrorEvent e = new HashfunctionErrorEvent(this);

      e.errorCode = errorCode;
      e.description = description;

      try {
        eventListener.error(e);
      } catch (Throwable t) {
        app.signing.XmlSecurityException e2 = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        engine.setException( e2);
      }
    }
  }

  /**
   * Handler failures go first to the listener's error method, then to the engine.
   */
  public void fireNotification(String notificationName, String eventParams) {
    if (eventListener != null) {
      HashfunctionNotificationEvent e = new HashfunctionNotificationEvent(this);

      e.eventID = notificationName;
      e.eventParam = eventParams;

      try {
        eventListener.notification(e);
      } catch (Throwable t) {
        app.signing.XmlSecurityException e2 = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        {
          HashfunctionErrorEvent e3 = new HashfunctionErrorEvent(this);
          e3.errorCode = e2.getErrorCode();
          e3.description = e2.getMessage();
          eventListener.error(e3);
        }
        engine.setException( e2);
      }
    }
  }

  /**
   * Holds one listener: adding replaces any earlier one without throwing, and removing clears the
   * slot whichever listener is passed.
   */
  public synchronized void addHashfunctionEventListener(HashfunctionEventListener listener) throws
      java.util.TooManyListenersException {
    eventListener = listener;
  }

  public synchronized void removeHashfunctionEventListener(HashfunctionEventListener listener) {
    eventListener = null;
  }

}
