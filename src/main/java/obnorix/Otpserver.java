/*
 * Otpserver wraps an OtpAuthenticator core. It forwards configuration strings, actions, and HOTP,
 * TOTP and user-password checks to that core, and turns XmlSecurityException into
 * ObnoRixException. The constructors store the license key and the Android context, pass the key
 * to NeoOuterLayerEndpoint, try to load the native library, and then build the core around a fresh
 * lock object. The first operation called on an instance runs the runtime license check; after
 * that, evaluationChecked skips it. The core reports back through the fire methods, which pass
 * events to the one registered listener and hand any listener failure back to the core through
 * setException.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.OtpAuthenticator;
import app.signing.CoreComponent;
import app.signing.EventSink;
import app.signing.UserList;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
  * The class that performs One-Time Password operations.
  */
public class Otpserver implements CoreComponent, EventSink, Serializable {
  private transient String licenseCache = null;

  private OtpAuthenticator core = null;
  /**
   * Created by the constructor and handed to the core; nothing in this class synchronizes on it
   * directly.
   */
  private java.lang.Object coreLock = null;
  /**
   * Transient, so a serialized instance comes back with no listener. Only one listener is held at
   * a time.
   */
  private transient OtpserverEventListener eventListener = null;
  /**
   * Set once the license check has passed or the evaluation dialog has been shown. Nothing here
   * resets it, so each instance checks its license at most once.
   */
  private boolean evaluationChecked = false;
  private String runtimeLicense;
  private Context context;

  /**
    * Information about the product's installation.
    */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  
  public void setAbout(String value) {
  }

  
  /**
    * Creates a new instance of Otpserver.
    */
  public Otpserver() {
    this(null, null);
  }

  /**
    * Creates a new instance of Otpserver.
    */
  public Otpserver(Context context) {
    this(context, null);
  }

  /**
    * Creates a new instance of Otpserver.
    */
  public Otpserver(String licenseKey) {
    this(null, licenseKey);
  }

  /**
    * Creates a new instance of Otpserver.
    */
  public Otpserver(Context context, String licenseKey) {
    runtimeLicense = licenseKey;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    // Any failure to load the native library is ignored, and construction goes on.
    try {
      JNIExtractor.loadLib();
    } catch(Exception ignored) {

    }

    try {
    	coreLock = new java.lang.Object();
    	core = new OtpAuthenticator(this, coreLock);
    	// The constructing flag stays true during setup and is cleared after the try block,
    	// including when an XmlSecurityException was caught.
    	core.constructing = true;
    	// When the core is disabled, the result depends on the calling thread. A thread with a
    	// Looper, such as a UI thread, keeps it disabled; a thread without one enables it.
    	if (OtpAuthenticator.isDisabled()) {
    		Looper looper = Looper.myLooper();
    		OtpAuthenticator.setDisabled(!(looper == null));
    	}
    	core.setFIPSMode(false);
    }
    catch (XmlSecurityException xse) {
    }
    core.constructing = false;
  }

  /**
    * Whether FIPS-approved security is enabled.
    */
  public boolean isFIPSMode() {
    return core.isFIPSMode();
  }

  /**
    * Whether FIPS-approved security is enabled.
    */
  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      core.setFIPSMode(value);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  public UserAccountList getUsers() {
    // Each call builds a new wrapper around the core's current user list.
    return new UserAccountList(core.getUserList(), false);
  }

  public void setUsers(UserAccountList value) {
    // Passing null clears the core's user list. Otherwise the wrapper's backing UserList is handed
    // over.
    core.setUserList(value != null ? (UserList) value.getBacking() : null);
  }

  /**
    * The runtime license key for the component.
    */
  public String getRuntimeLicense() {
    // A non-empty cached key is returned as is. Otherwise the machine key is requested from
    // LicenseChecker; if that call fails, the value stays as it was, and a null result is returned
    // as "".
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }

    try {
      runtimeLicense = LicenseChecker.checkMachineKey(202, Otpserver.class, new int[1]);
    } catch (Exception e) {

    }

    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }

    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  /**
    * The runtime license key for the component.
    */
  public void setRuntimeLicense(String value) {
    // A non-empty value is stored and pushed to the endpoint. Null or empty input changes nothing.
    // The value "-" passes this branch first, then the next check resets the key to null and
    // pushes "".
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
   * A failed check is rethrown when no context is available or the message contains "code: N" or
   * "code: O". Any other failure shows the evaluation dialog instead. The finally block drops the
   * context, so a dialog can appear only on the first check and the Context is not kept.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(202, Otpserver.class, runtimeLicense);
    } catch(RuntimeException e) {
      Log.e("ObnoRix 2022", e.getMessage());
      if(context == null) {
        throw e;
      }
      if (e.getMessage().contains("code: N") ||
          e.getMessage().contains("code: O")) {
        throw e;
      }

      showEvaluationDialog("ObnoRix 2022 (Otpserver component).\r\n" +
                       "This application uses an evaluation version of the component. " +
                       "You may test it for a period of 30 days as specified in the Licensing Agreement.  " +
                       "Further use requires a license.  For more information, " +
                       "please visit www.vendor.example.");
      evaluationChecked = true;
    } finally {
      context = null;
    }
  }

  private void showEvaluationDialog(final String message) {
    // AlertDialog.Builder and Handler need a Looper. On a thread without one, a Looper is
    // prepared, show is posted to it, and Looper.loop blocks until the OK handler quits it. On a
    // thread that already has a Looper, the dialog is shown and the call returns at once.
    boolean hadToPrepareLooper = Looper.myLooper() == null;
    if(hadToPrepareLooper) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          if(hadToPrepareLooper) {
            Looper.myLooper().quit();
          }
        }
    });

    if(hadToPrepareLooper) {
      final Handler handler = new Handler();
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else {
      builder.show();
    }
  }

  
  /**
    * Sets or retrieves the runtime configuration settings.
    */
  public String config(String configurationString) throws ObnoRixException {
    try {
      // The same gate appears in every operation. A license failure is a RuntimeException, so it
      // reaches the caller unwrapped; only XmlSecurityException is converted.
      if(!evaluationChecked) {
        checkLicense();
        evaluationChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return core.parseLine(configurationString);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * Performs an action.
    */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if(!evaluationChecked) {
        checkLicense();
        evaluationChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return core.lookup(actionID, actionParams);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * Checks whether a given HOTP password is valid.
    */
  public boolean isHOTPPasswordValid(byte[] id, int counter, int length, String password) throws ObnoRixException {
    try {
      if(!evaluationChecked) {
        checkLicense();
        evaluationChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The id, counter, length and password go to the core unchanged; the verification itself
      // happens in OtpAuthenticator.verifyHotp.
      return core.verifyHotp(id, counter, length, password);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * Checks whether a given password is from the given user.
    */
  public boolean isPasswordValid(String userName, String password) throws ObnoRixException {
    try {
      if(!evaluationChecked) {
        checkLicense();
        evaluationChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return core.verifyUserPassword(userName, password);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
    * Checks whether a given TOTP password is valid.
    */
  public boolean isTOTPPasswordValid(byte[] id, int timeoutSeconds, int length, String timeMargins, String password) throws ObnoRixException {
    try {
      if(!evaluationChecked) {
        checkLicense();
        evaluationChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // timeMargins is passed through as a string, and the core decides how to read it.
      return core.verifyTotp(id, timeoutSeconds, length, timeMargins, password);
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
   * When core is null, nothing is released and no exception is thrown.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (core != null) {
        core.doRelease();
      }
    }
    catch (XmlSecurityException xse) {
      throw new ObnoRixException(xse);
    }
  }

  /**
   * Runs dispose during finalization and always calls the superclass finalizer, even if dispose
   * throws.
   */
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  
  /**
   * With no listener, the event is dropped. A throwing handler is wrapped as an
   * XmlSecurityException with code -1, reported to the listener's error handler, and then stored
   * on the core.
   */
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      OtpserverSupercoreInterceptEvent e = new OtpserverSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable ex) {
        XmlSecurityException xse = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
        OtpserverErrorEvent e2 = new OtpserverErrorEvent(this);
        e2.errorCode = xse.getErrorCode();
        e2.description = xse.getMessage();
        eventListener.error(e2);
        core.setException(xse);
      }
    }
  }

  
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      OtpserverErrorEvent e = new OtpserverErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable ex) {
        XmlSecurityException xse = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());

        // The failure is stored on the core without calling error again, because error is the
        // handler that just threw.
        core.setException(xse);
      }
    }
  }

  
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      OtpserverNotificationEvent e = new OtpserverNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable ex) {
        XmlSecurityException xse = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
        OtpserverErrorEvent e2 = new OtpserverErrorEvent(this);
        e2.errorCode = xse.getErrorCode();
        e2.description = xse.getMessage();
        eventListener.error(e2);
        core.setException(xse);
      }
    }
  }

  /**
   * Replaces any listener already registered. The shown code never throws
   * TooManyListenersException.
   */
  public synchronized void addOtpserverEventListener(OtpserverEventListener listener) throws TooManyListenersException {
    eventListener = listener;
  }

  /**
   * Ignores its argument and clears whichever listener is registered.
   */
  public synchronized void removeOtpserverEventListener(OtpserverEventListener listener) {
    eventListener = null;
  }

}
