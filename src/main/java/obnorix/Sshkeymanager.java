/*
 * Android-facing key manager that forwards key, certificate and crypto-key operations to one
 * SshKeyStore, and passes the store's error, notification and intercept callbacks to a single
 * registered listener. The constructor connects the native endpoint, loads the library and builds
 * the store around a shared lock object. Operation methods first pass a one-time license check,
 * which may show a blocking evaluation dialog when a Context was supplied. They then push the
 * runtime license to NeoOuterLayerEndpoint and delegate. The store calls back through the fire
 * methods, which turn handler failures into exceptions stored on the store.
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
import app.signing.InterceptEvents;
import app.signing.KeyHolder;
import app.signing.SshKey;
import app.signing.SshKeyStore;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps an SshKeyStore. Every public operation except the property accessors and dispose runs the
 * license check once before delegating, and store exceptions are rethrown as
 * ObnoRixException.
 */
public class Sshkeymanager implements InterceptEvents, Serializable {
  private transient String tempString = null;
  /**
   * Store that does the actual work; every operation and property accessor reads this field, and
   * dispose releases it.
   */
  private SshKeyStore keyCore = null;
  /**
   * Lock object handed to the store at construction; this class never synchronizes on it itself.
   */
  private Object syncLock = null;
  /**
   * Single listener slot; it is transient, so a deserialized instance has no listener until one is
   * added again.
   */
  private transient SshkeymanagerEventListener eventListener = null;
  /**
   * Becomes true after the first license check that does not throw and then stays true, so later
   * operations skip the check.
   */
  private boolean licenseChecked = false;
  private String runtimeLicense;
  /**
   * Used only to show the evaluation dialog; checkLicense clears it in its finally block, so the
   * dialog can appear at most during the first check.
   */
  private Context context;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Ignores its argument; the about text always comes from AboutPropertyEditor.
   */
  public void setAbout(String mAbout) {
  }


  public Sshkeymanager() {
    this(null, null);
  }

  public Sshkeymanager(Context context) {
    this(context, null);
  }

  public Sshkeymanager(String rtLic) {
    this(null, rtLic);
  }

  /**
   * The native endpoint is connected and given the runtime license before the store is built.
   * Failures while loading the library and while creating the store are swallowed and not reported
   * to the caller.
   */
  public Sshkeymanager(Context context, String rtLic) {
    this.runtimeLicense = rtLic;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      JNIExtractor.loadLib();
    } catch (Exception ex) {

    }

    try {
      syncLock = new Object();
      keyCore = new SshKeyStore(this, syncLock);
      // legacyFlag is raised only while the store is being configured and is lowered again as the
      // last step of the constructor.
      keyCore.legacyFlag = true;

      // When the store class reports itself disabled, the flag is reset to whether the
      // constructing thread has a Looper.
      if (SshKeyStore.isDisabled()) {
        SshKeyStore.setDisabled(Looper.myLooper() != null);
      }

      // FIPS mode starts off; setFIPSMode can turn it on later.
      keyCore.setFIPSMode(false);
    } catch (XmlSecurityException ex) {

    }
    keyCore.legacyFlag = false;
  }

  /**
   * Wraps the store's certificate in a new Certificate on each call; a null from the store is
   * returned as null.
   */
  public Certificate getCertificate() {
    CertificateWrapper result;
    result = keyCore.getCertificate();
    return result != null ? new Certificate(result) : null;
  }

  /**
   * A null argument reaches the store as null; store failures surface as ObnoRixException, and no
   * license check runs here.
   */
  public void setCertificate(Certificate c) throws ObnoRixException {
    try {
      keyCore.setCertificate(c != null ? c.getImpl() : null);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Wraps the store's key material in a new CryptoKey on each call; null stays null.
   */
  public CryptoKey getCryptoKey() {
    KeyHolder result;
    result = keyCore.getKeyMaterial();
    return result != null ? new CryptoKey(result) : null;
  }

  public void setCryptoKey(CryptoKey c) throws ObnoRixException {
    try {
      keyCore.setKeyMaterial(c != null ? c.getNativeKey() : null);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public boolean isFIPSMode() {
    return keyCore.isFIPSMode();
  }

  /**
   * Unlike the operation methods, this setter runs no license check.
   */
  public void setFIPSMode(boolean f) throws ObnoRixException {
    try {
      keyCore.setFIPSMode(f);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Wraps the store's key in a new SSHKey on each call; null stays null.
   */
  public SSHKey getKey() {
    SshKey result;
    result = keyCore.getKey();
    return result != null ? new SSHKey(result) : null;
  }

  public void setKey(SSHKey k) throws ObnoRixException {
    try {
      keyCore.setKey(k != null ? k.getKey() : null);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the cached license when it is non-empty. Otherwise it asks LicenseChecker for a
   * machine key, ignores any exception, and pushes a non-null result to the endpoint. A null
   * result is returned as an empty string, and an empty cached value triggers a new lookup on
   * every call.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }

    try {
      runtimeLicense = LicenseChecker.checkMachineKey(603, Sshkeymanager.class, new int[1]);
    } catch (Exception ex) {

    }

    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }

    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  /**
   * Null or empty input is ignored. The value "-" acts as a reset: the first branch stores it and
   * sends it to the endpoint, then the second branch replaces it with null and sends an empty
   * license.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0) {
      runtimeLicense = value;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    if ("-".equals(value)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * On a failed runtime-key check the message is logged. If a Context is present and the message
   * contains neither "code: N" nor "code: O", the method shows the evaluation dialog and marks the
   * license checked instead of throwing.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(603, Sshkeymanager.class, runtimeLicense);
    } catch (RuntimeException ex) {
      Log.e("ObnoRix 2022", ex.getMessage());

      if (context != null) {
        if (!(ex.getMessage().contains("code: N") || (ex.getMessage().contains("code: O")))) {
          showEvaluationDialog("ObnoRix 2022 (Sshkeymanager component).\r\n" + "This application uses an evaluation " +
            "version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use " +
            "requires a license.  For more information, please visit www.vendor.example.");
          licenseChecked = true;
          return;
        }
      }

      // Rethrown unwrapped as a RuntimeException, so it passes the callers' XmlSecurityException
      // handlers and leaves licenseChecked false; the next operation checks again, now without a
      // Context.
      throw ex;
    } finally {
      context = null;
    }
  }

  /**
   * On a thread without a Looper, this prepares one, posts show() to it and runs the loop,
   * blocking until the OK handler quits the loop. On a thread that already has a Looper, the
   * dialog is shown and the method returns at once.
   */
  private void showEvaluationDialog(String message) {
    // True only when this method is about to create the Looper, and only then may the OK handler
    // quit it.
    final boolean looperPrepared = null == Looper.myLooper();
    if (looperPrepared) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    Handler handler = new Handler();
    DialogInterface.OnClickListener quit = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (looperPrepared) Looper.myLooper().quit();
      }
    };
    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", quit);
    if (looperPrepared) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }

  /**
   * This is the gate every operation uses. On the first call checkLicense runs, the flag is set
   * and the runtime license is pushed to the endpoint; later calls go straight to the store. Store
   * failures become ObnoRixException, while license failures propagate as thrown.
   */
  public String config(String configurationString) throws ObnoRixException {
    String result;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      result = keyCore.parseLine(configurationString);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  /**
   * Same gate as config; the action name and parameters go to the store's lookup, and its string
   * result is returned as is.
   */
  public String doAction(String actionName, String params) throws ObnoRixException {
    String result;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      result = keyCore.lookup(actionName, params);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  /**
   * Same gate; the format code and password reach the store unchanged, and the store's byte array
   * is returned without copying.
   */
  public byte[] exportBytes(int outFormat, String passwordString) throws ObnoRixException {
    byte[] result;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      result = keyCore.exportKeyBytes(outFormat, passwordString);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  public void exportToCert() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.loadCertificate();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void exportToCryptoKey() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.loadKeyMaterial();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Same gate; the file name, format and password are passed to the store unchanged.
   */
  public void exportToFile(int outFormat, String outFile, String passwordString) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.exportKeyToFile(outFormat, outFile, passwordString);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The stream is handed to the store; this method neither flushes nor closes it.
   */
  public void exportToStream(int outFormat, OutputStream out, String passwordString) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.exportKey(outFormat, out, passwordString);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * All four arguments reach the store unchanged after the license gate.
   */
  public void generate(String algorithm, String param, String password, int expiresOn) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.generateKey(algorithm, param, password, expiresOn);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public byte[] getKeyParam(String paramName) throws ObnoRixException {
    byte[] result;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      result = keyCore.getParameter(paramName);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  /**
   * String-valued counterpart of getKeyParam, backed by the store's getHeaders rather than
   * getParameter.
   */
  public String getKeyParamStr(String paramTag) throws ObnoRixException {
    String result;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      result = keyCore.getHeaders(paramTag);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  public void importBytes(byte[] bytes, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.importKeyBytes(bytes, password);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void importFromCert() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.importCertificate();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void importFromCryptoKey() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.importKeyMaterial();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void importFromFile(String filename, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.loadKey(filename, password);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The input stream is passed to the store and is not closed here.
   */
  public void importFromStream(InputStream in, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.importKey(in, password);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Same gate; the byte array is handed to the store without copying.
   */
  public void setKeyParam(String paramName, byte[] paramValue) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.setParameter(paramName, paramValue);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setKeyParamStr(String paramTag, String paramValue) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ;
      keyCore.setHeaders(paramTag, paramValue);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Runs no license check, does nothing when no store was created, and wraps store release
   * failures.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (keyCore != null) {
        keyCore.doRelease();
      }
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Releases the store when the object is collected; super.finalize runs even if dispose throws.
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
   * Called back by the store; with no listener nothing happens. A Throwable from the handler is
   * wrapped in an XmlSecurityException with code -1, reported to the listener's error method, then
   * stored on the store with setException. If error itself throws, that escapes and setException
   * is skipped.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      SshkeymanagerSupercoreInterceptEvent ev = new SshkeymanagerSupercoreInterceptEvent(this);
      ev.opId = opId;
      ev.id = id;
      ev.obj = obj;
      try {
        eventListener.supercoreIntercept(ev);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + e.getMessage());

        SshkeymanagerErrorEvent errEv = new SshkeymanagerErrorEvent(this);
        errEv.errorCode = ex.getErrorCode();
        errEv.description = ex.getMessage();
        eventListener.error(errEv);

        keyCore.setException(ex);
      }
    }
  }

  /**
   * Unlike the other fire methods, a failure here is not re-reported through error, so a throwing
   * error handler cannot recurse; the wrapped exception is only stored on the store.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      SshkeymanagerErrorEvent ev = new SshkeymanagerErrorEvent(this);
      ev.errorCode = errorCode;
      ev.description = description;
      try {
        eventListener.error(ev);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Error event handler: " + e.getMessage());
        keyCore.setException(ex);
      }
    }
  }

  /**
   * Same failure path as fireSupercoreIntercept: wrap with code -1, report through error, then
   * store on the store.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      SshkeymanagerNotificationEvent ev = new SshkeymanagerNotificationEvent(this);
      ev.eventID = eventID;
      ev.eventParam = eventParam;
      try {
        eventListener.notification(ev);
      } catch (Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Notification event handler: " + e.getMessage());

        SshkeymanagerErrorEvent errEv = new SshkeymanagerErrorEvent(this);
        errEv.errorCode = ex.getErrorCode();
        errEv.description = ex.getMessage();
        eventListener.error(errEv);

        keyCore.setException(ex);
      }
    }
  }

  /**
   * Keeps one listener: adding replaces any current one, and TooManyListenersException is never
   * thrown here.
   */
  public synchronized void addSshkeymanagerEventListener(SshkeymanagerEventListener lst)
    throws TooManyListenersException {
    eventListener = lst;
  }

  /**
   * Clears the slot whatever listener is passed, even one that was never added.
   */
  public synchronized void removeSshkeymanagerEventListener(SshkeymanagerEventListener lst) {
    eventListener = null;
  }
}
