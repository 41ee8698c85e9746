/*
 * Wraps a UserStore that holds a list of user accounts. It passes the config, action, load and
 * save calls through to that store and turns each XmlSecurityException into an ObnoRixException.
 * Before the first such call succeeds, verifyRuntimeKey checks the runtime license. That check may
 * show a modal evaluation dialog on the Context given at construction, and the
 * evaluationNoticeShown flag keeps later calls from repeating it. The fire methods, offered to the
 * store this object is built with, forward events to one registered UsermanagerEventListener and
 * hand any handler failure back to the store through setException.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.InterceptEvents;
import app.signing.ReceiptEvents;
import app.signing.UserList;
import app.signing.UserStore;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The Usermanager class manages a list of user accounts that can be loaded from and saved to files or streams.
*/
public class Usermanager implements InterceptEvents, ReceiptEvents, Serializable 
{
  public String getAbout()
  {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Ignores its argument, so the about text can only be read.
   */
  public void setAbout(String msg) { }

  private transient String licenseKey = null;

  private UserStore core = null;
  /**
   * Created in the constructor and given to the UserStore, so both share one lock object per
   * instance.
   */
  private Object lock = null;

  /**
   * Transient, so a deserialized instance starts with no listener.
   */
  private transient UsermanagerEventListener listener = null;

  /**
   * Stays false if verifyRuntimeKey throws, so the next public operation runs the license check
   * again; once true, the check is skipped for the life of the instance.
   */
  private boolean evaluationNoticeShown = false;
  private String runtimeLicense;

  /**
   * Checks runtimeLicense with LicenseChecker. On failure it logs the message, then rethrows when
   * there is no Context or the message contains code N or O; otherwise it shows the evaluation
   * dialog. The finally clears context in every case, so the dialog can appear at most once per
   * instance and any later failure is rethrown.
   */
  private void verifyRuntimeKey() {
    try {

      LicenseChecker.checkRuntimeKey(606, Usermanager.class, runtimeLicense);

    } 
    catch(RuntimeException ex) {
      Log.e("ObnoRix 2022", ex.getMessage());
      if(context == null) {
        throw ex;
      }
      // License errors with code N or O are rethrown instead of falling back to the evaluation notice
      if(ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
        throw ex;
      }
      showMessageDialog("ObnoRix 2022 (Usermanager component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
        "please visit www.vendor.example.");
      evaluationNoticeShown = true;
    } finally {
      context = null;
    }

  }
  /**
   * Builds a non-cancelable dialog with one OK button on context. On a thread without a Looper it
   * prepares one, posts the show to it and blocks in Looper.loop() until OK quits that looper. On
   * a thread that already has a Looper it shows the dialog and returns at once.
   */
  private void showMessageDialog(String message) {
    boolean startLooper = Looper.myLooper() == null;
    if(startLooper) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);

    // Bound to the current thread's looper, which exists by now because of the prepare above;
    // onClick uses it to reach the looper it must quit.
    final Handler handler = new Handler();
    builder.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
          if(startLooper) {
            // leave the looper started for this dialog
            handler.getLooper().quit();
          }
        }
      });
    if(startLooper) {

      // Posted rather than shown directly, so that show runs inside the loop started below;
      // Looper.loop() then blocks until onClick quits it.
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

  private Context context;
  public Usermanager() {
    this(null, null);
  }

  public Usermanager(Context context) {
    this(context, null);
  }

  public Usermanager(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  /**
   * Stores the license and context and passes the license to NeoOuterLayerEndpoint. It then tries
   * a native library load, ignoring any exception, and creates the UserStore with this object as
   * its event target and a fresh lock.
   */
  public Usermanager(Context context, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = context;
    
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    try { JNIExtractor.loadLib(); } catch(Exception e) {}

    try {
      lock = new Object();
      core = new UserStore(this, lock);
      // initializing brackets the setup calls; it is cleared after the try, so it ends false even
      // when setFIPSMode throws.
      core.initializing = true;
      // When the store reports disabled, the flag is rewritten to whether this thread has a
      // Looper: true on a Looper thread, false otherwise.
      if(UserStore.isDisabled()) {
        UserStore.setDisabled((Looper.myLooper() == null ? false : true));
      }
      core.setFIPSMode(false);
    } catch (XmlSecurityException e) {
    }
    core.initializing = false;
  }

  /**
   * Determines whether FIPS mode is currently active.
  */
  public boolean isFIPSMode() {
    return core.isFIPSMode();
  } 

  /**
   * Enables or disables FIPS mode.
  */
  public void setFIPSMode(boolean value) throws ObnoRixException 
  {
    try  
    {
      core.setFIPSMode(value);
    } 
    catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  

  /**
   * This property contains a list of user accounts.
  */
  public UserAccountList getUsers()
  {
    // Builds a new wrapper on every call, around the list the store holds at that moment.
    return new UserAccountList(core.getUserList(), false);
  }
   
  /**
   * This property contains a list of user accounts.
  */
  public void setUsers(UserAccountList value) 
  {
    // Null passes null to the store; any other value's backing object is cast to UserList, so the
    // wrapper must be backed by one.
    core.setUserList(value!=null ? (UserList)value.getBacking() : null);
  }

  /**
   * The runtime license string.
  */
  public String getRuntimeLicense() 
  {
    // A non-empty stored license is returned as is. Otherwise LicenseChecker.checkMachineKey is
    // asked for one and any exception is swallowed; a non-null result is kept and passed to
    // NeoOuterLayerEndpoint. The method never returns null: with no key it returns an empty
    // string.
    if(runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(606, Usermanager.class, new int[1]);
    } catch(Exception e) {
    
    }
    if(runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    return runtimeLicense == null ? "" : runtimeLicense;
  } 

  /**
   * The runtime license string; "-" clears it.
  */
  public void setRuntimeLicense(String value)
  {
    // Null and empty values change nothing. "-" first passes the non-empty branch, then the second
    // check clears the field and sets an empty license, so "-" is never kept.
    if(value != null && value.length() > 0)
    {
      runtimeLicense = value;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    if("-".equals(value)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  } 

  /**
   * Custom component-specific configuration settings.
   *
   * @param configurationString The setting to set or query
  */
  public String config(String configurationString) throws ObnoRixException 
  {
    // Every operation below uses the same pattern: a one-time license check, the license set again
    // on NeoOuterLayerEndpoint, then a store call whose XmlSecurityException becomes an
    // ObnoRixException. A RuntimeException from verifyRuntimeKey is not caught here and reaches
    // the caller.
    try {

      if(!evaluationNoticeShown) 
      {
        verifyRuntimeKey();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return core.parseLine(configurationString);
    } catch(XmlSecurityException e) 
    {
      throw new ObnoRixException(e);
    }
  } 

  /**
   * Performs an additional action.
  */
  public String doAction(String action, String param) throws ObnoRixException
  {
    try 
    {

      if(!evaluationNoticeShown) 
      {
        verifyRuntimeKey();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return core.lookup(action, param);
    } 
    catch(XmlSecurityException e) 
    {
      throw new ObnoRixException(e);
    }
  } 

  /**
   * Load a user list from file.
  */
  public void load(String fileName, String password) throws ObnoRixException {
    try 
    {

      if(!evaluationNoticeShown) 
      {
          verifyRuntimeKey();
          evaluationNoticeShown = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
    
      core.loadUserListFromFile(fileName, password);
    } 
    catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Load a user list from an open stream.
  */
  public void loadFromStream(InputStream in, String password) throws ObnoRixException {
    try {

      if(!evaluationNoticeShown) {
          verifyRuntimeKey();
          evaluationNoticeShown = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
    
      core.loadUserList(in, password);
    } 
    catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Load data of a single user from a file.
  */
  public void loadUser(int userIndex, String fileName) throws ObnoRixException {
    try 
    {

      if(!evaluationNoticeShown) 
      {
          verifyRuntimeKey();
          evaluationNoticeShown = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.readUserDataFromFile(userIndex, fileName);
    }
    catch(XmlSecurityException e) 
    {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Load data of a single user from an open stream.
  */
  public void loadUserFromStream(int userIndex, InputStream in) throws ObnoRixException {
    try 
    {

      if(!evaluationNoticeShown) 
      {
          verifyRuntimeKey();
          evaluationNoticeShown = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Uses the store's loadUserList overload that takes an index and no password, unlike
      // loadFromStream.
      core.loadUserList(userIndex, in);
    } 
    catch(XmlSecurityException e) 
    {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Save a user list to a file.
  */
  public void save(String fileName, String password) throws ObnoRixException {
    try 
    {

      if(!evaluationNoticeShown) 
      {
          verifyRuntimeKey();
          evaluationNoticeShown = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.saveUserListToFile(fileName, password);
    } 
    catch(XmlSecurityException e) 
    {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Save a user list to an open stream.
  */
  public void saveToStream(OutputStream out, String password) throws ObnoRixException {
    try 
    {

      if(!evaluationNoticeShown) 
      {
          verifyRuntimeKey();
          evaluationNoticeShown = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.saveUserList(out, password);
    } 
    catch(XmlSecurityException e) 
    {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Save data of a single user to a file.
  */
  public void saveUser(int userIndex, String fileName) throws ObnoRixException {
    try 
    {

      if(!evaluationNoticeShown) 
      {
          verifyRuntimeKey();
          evaluationNoticeShown = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.writeUserDataToFile(userIndex, fileName);
    } 
    catch(XmlSecurityException e) 
    {
      throw new ObnoRixException(e);
    }
  }

  /**
  * Save data of a single user to an open stream.
  */
  public void saveUserToStream(int userIndex, OutputStream out) throws ObnoRixException {
    try {

      if(!evaluationNoticeShown) 
      {
          verifyRuntimeKey();
          evaluationNoticeShown = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.writeUserData(userIndex, out);
    } 
    catch(XmlSecurityException e) 
    {
      throw new ObnoRixException(e);
    }
  }


  /**
   * Releases the resources allocated to the Usermanager object.
  */
  public void dispose() throws ObnoRixException 
  {
    try {
      // Does nothing when no store exists; a release failure becomes an ObnoRixException.
      if(core != null) core.release();
    } 
    catch(XmlSecurityException e) 
    {
      throw new ObnoRixException(e);
    }
  }


  /**
   * Releases the store when the object is collected; super.finalize runs even if dispose throws.
   */
  @Override
  protected void finalize() throws Throwable
  {
    try 
    {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * With no listener the event is dropped. A Throwable from the handler is wrapped with error code
   * -1, reported to the same listener's error method, and stored on the store through
   * setException.
   */
  @Override
  public void fireSupercoreIntercept(int operationId, String operation, Object data) {

    if(listener != null) {

      UsermanagerSupercoreInterceptEvent e = new UsermanagerSupercoreInterceptEvent(this);
      e.opId = operationId;
      e.id = operation;
      e.obj = data;
      try {
        listener.supercoreIntercept(e);
      } catch (Throwable ex) {
        XmlSecurityException ee = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
        UsermanagerErrorEvent ev = new UsermanagerErrorEvent(this);
        ev.errorCode = ee.getErrorCode();
        ev.description = ee.getMessage();
        listener.error(ev);
        core.setException(ee);
      }
    }
  }

  /**
   * A Throwable from the error handler is only stored on the store, not passed back to error, so a
   * failing error handler is not called again.
   */
  public void fireError(int errorCode, String description) {

    if (listener != null) {

      UsermanagerErrorEvent e = new UsermanagerErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      } catch (Throwable ex) {
        XmlSecurityException ee = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
        core.setException(ee);
      }
    }
  }


  /**
   * Handles handler failures the same way as fireSupercoreIntercept: wrapped with code -1,
   * reported to error, then stored on the store.
   */
  public void fireNotification(String eventId, String param) {

    if(listener != null) {

      UsermanagerNotificationEvent e = new UsermanagerNotificationEvent(this);
      e.eventID = eventId;
      e.eventParam = param;
      try {
        listener.notification(e);
      } catch (Throwable ex) {
        XmlSecurityException ee = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
        UsermanagerErrorEvent ev = new UsermanagerErrorEvent(this);
        ev.errorCode = ee.getErrorCode();
        ev.description = ee.getMessage();
        listener.error(ev);
        core.setException(ee);
      }
    }
  }


/**
 * Keeps one listener only: a new one replaces the previous, and TooManyListenersException is never
 * thrown here.
 */
public synchronized void addUsermanagerEventListener(UsermanagerEventListener l) throws TooManyListenersException  {
    listener = l;
  }

/**
 * Clears the listener whatever l is.
 */
public synchronized void removeUsermanagerEventListener(UsermanagerEventListener l)  {
    listener = null;
  }


}
