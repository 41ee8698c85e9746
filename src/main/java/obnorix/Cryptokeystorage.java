/*
 * Wraps a Pkcs11KeyStorage and forwards key, storage, login and import operations to it, turning
 * its XmlSecurityException into ObnoRixException. Most operations first run a runtime license
 * check once, guarded by licenseChecked, and after it each of them hands the key to
 * NeoOuterLayerEndpoint.setRtk. The storage calls back into this object as its
 * PasswordRequestListener and InterceptEvents. The fire methods turn those callbacks into event
 * objects for the single registered listener. A failing handler is reported through the listener's
 * error method and recorded on the storage with setException. The storage is created in the
 * constructor and released by dispose, which finalize also calls.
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
import app.signing.KeyHolder;
import app.signing.Pkcs11KeyStorage;
import app.signing.PasswordRequestListener;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.TooManyListenersException;

public class Cryptokeystorage implements PasswordRequestListener, InterceptEvents, Serializable {

  private transient String ACTIVITY_LABEL = null;
  /**
   * Created in the constructor; nearly every method delegates to it, and the fire methods record
   * handler failures on it.
   */
  private Pkcs11KeyStorage storage = null;
  /**
   * Monitor object handed to the Pkcs11KeyStorage at construction; this class itself never
   * synchronizes on it.
   */
  private Object lock = null;
  /**
   * Holds one listener at a time. Transient, so it is not serialized with the rest of the object.
   */
  private transient CryptokeystorageEventListener eventListener = null;
  /**
   * Set once the license check has passed or the evaluation dialog has been shown, so later
   * operations skip checkRuntimeLicense.
   */
  private boolean licenseChecked = false;
  /**
   * Comes from the constructor, setRuntimeLicense or LicenseChecker.checkMachineKey, and is what
   * checkRuntimeLicense validates.
   */
  private String licenseKey;
  /**
   * Used only to build the evaluation dialog. checkRuntimeLicense clears it in its finally block,
   * so the dialog can appear at most once.
   */
  private Context context;
  /**
   * Returns the text from AboutPropertyEditor; setAbout at the end ignores its argument.
   */
  public String getAbout(){
	  return AboutPropertyEditor.getAboutText();
  }
  
  /**
   * The shorter constructors pass null for whichever of context and key they lack.
   */
  public Cryptokeystorage() {
	  this(null, null);
  }
  
  public Cryptokeystorage(Context activity) {
	  this(activity, null);
  }
  
  public Cryptokeystorage(String key) {
	  this(null, key);
  }


  /**
   * Registers with NeoOuterLayerEndpoint and passes it the key, which may be null. It then loads
   * the native library and builds the storage with this object as its password and event callback.
   */
  public Cryptokeystorage(Context activity, String key) {
	  
	this.licenseKey = key;
	this.context = activity;
	NeoOuterLayerEndpoint.connectToSupercore();
	NeoOuterLayerEndpoint.setRtk(licenseKey);
    
    // A failure to load the native library is swallowed, so construction goes on without it.
    try {
  	  JNIExtractor.loadLib();
    } catch (Exception e) {
      
    }

    try {
      lock = new Object();
      storage = new Pkcs11KeyStorage(this, lock);
      // initializing stays true while the storage is set up here and is cleared after the try
      // block, even when setFIPSMode throws.
      storage.initializing = true;
      // If the storage reports itself disabled, it stays disabled on a thread with a looper, such
      // as the main thread, and is enabled on a thread without one.
      if (Pkcs11KeyStorage.isDisabled()) {
        Looper looper = Looper.myLooper();
        Pkcs11KeyStorage.setDisabled((looper != null) ? true : false);
      }
      // FIPS mode starts off; an XmlSecurityException from any step in this block is ignored.
      storage.setFIPSMode(false);
    } catch (XmlSecurityException e) {
      
    }

    storage.initializing = false;
  }
  
  public boolean isFIPSMode() {
    return storage.isFIPSMode();
  }

  public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
    try {
      storage.setFIPSMode(fipsMode);
    } catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }

  public CryptoKeyList getKeys() {
    // The raw cast lets the storage's key material list be used as a list of KeyHolder for
    // CryptoKeyList.
    List<KeyHolder> ikms = (List) storage.getKeyMaterials();
    CryptoKeyList result = new CryptoKeyList(ikms, true);
    return result;
  }

  public boolean isOpened() {
    return storage.isOpen();
  }

  public CryptoKey getPinnedKey() {
    KeyHolder pendingKey = storage.getPendingKey();
    // Wraps the pending key when one is set, else returns null.
    return (pendingKey != null) ? (new CryptoKey(pendingKey)) : (null);
  }

  public void setPinnedKey(CryptoKey val) throws ObnoRixException  {
    try {
      // A null argument clears the pending key on the storage.
      KeyHolder kh = (val != null) ? val.getNativeKey() : null;
      storage.setPendingKey(kh);
    } catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }

  public CryptoKeyList getSelectedKeys() {
    // Same as getKeys, but built from the storage's key cache list.
    List<KeyHolder> ikms = (List) storage.getKeyCacheList();
    CryptoKeyList result = new CryptoKeyList(ikms, true);
    return result;
  }

  public String getStorageID() {
    return storage.getLocation();
  }

  public String getStorageLocation() {
    return storage.getStorageType();
  }

  public String getRuntimeLicense() {
      // A key that is already non-empty is returned unchanged. Otherwise the key is taken from
      // LicenseChecker.checkMachineKey, using the same 402 argument as the runtime check.
      if ((licenseKey != null) && (licenseKey.length() > 0))
        return licenseKey;
      try {
        licenseKey = LicenseChecker.checkMachineKey(402, 
          Cryptokeystorage.class, new int[1]);
      } catch (Exception runtime) {
        
      }

      // Only a non-null key is forwarded; with no key the caller gets an empty string.
      if (licenseKey != null)
        NeoOuterLayerEndpoint.setRtk(licenseKey);
	  return (licenseKey == null) ? "" : licenseKey;
  }
  
   /**
    * A null or empty value is ignored, and any other value replaces the key and is forwarded. For
    * "-", the key is first stored and forwarded, then the second test clears it and sends an empty
    * string, so "-" resets the key.
    */
   public void setRuntimeLicense(String value) {
	  if ((value != null) && (value.length() > 0)) {
		licenseKey = value;
	    NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        
	 if ("-".equals(value)) {
		licenseKey = null;
		NeoOuterLayerEndpoint.setRtk("");
	 }
  }

  /**
   * Runs LicenseChecker.checkRuntimeKey on the current key. If no RuntimeException is thrown, the
   * caller marks the check done. Without a context any failure is rethrown. With a context,
   * messages containing "code: N" or "code: O" are rethrown too, and any other failure logs the
   * message, shows the evaluation dialog and marks the check done.
   */
  private void checkRuntimeLicense() {
	try {
        LicenseChecker.checkRuntimeKey(402, 
          Cryptokeystorage.class, licenseKey);
    }
    catch (RuntimeException runtime) { 
      String msgText = runtime.getMessage();
      Log.e("ObnoRix 2022", msgText);
      if (context != null) {
        if (msgText.contains("code: N") || msgText.contains("code: O")) {
            throw runtime;
        }
        String evalMessage = 
          "ObnoRix 2022 (Cryptokeystorage component).\r\n" + 
          "This application uses an evaluation version of the component. " + 
          "You may test it for a period of 30 days as specified in the " + 
          "Licensing Agreement.  Further use requires a license.  For more " + 
          "information, please visit www.vendor.example.";
          showMessage(evalMessage);
          licenseChecked = true;
      } else {
        throw runtime;
      }
    } finally {
        // The context is dropped after every check, pass or fail, so any later failing check has
        // no context and rethrows.
        context = null;
    }
  }

 /**
  * On a thread that had no looper, Looper.loop() blocks this call until the OK button quits that
  * looper.
  */
 private void showMessage(String message) {
    // The click listener captures separateThread, so it quits a looper only on the path where
    // Looper.prepare created one.
    boolean separateThread = Looper.myLooper() == null;
      DialogInterface.OnClickListener clickListener = 
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          if (separateThread) Looper.myLooper().quit();
        }
    };
    // A thread without a looper gets one so the dialog can be posted and shown
      if (separateThread)
        Looper.prepare();
    
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // A Handler binds to the current thread's looper, so it must be created after Looper.prepare;
    // without a looper, new Handler() throws.
    Handler handler = new Handler();
    
    // Not cancelable, so the OK button is the only way the dialog closes and the looper quits.
    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", clickListener);
     if (separateThread) {
      Runnable alert = new Runnable() {
          public void run() {
            builder.show();
          }
        };
      // The dialog is posted rather than shown directly, so it is shown only once loop() starts
      // processing messages.
      handler.post(alert);
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }
  /**
   * This and every operation below follow one pattern. The first call runs checkRuntimeLicense,
   * sets licenseChecked and forwards the key, then the call is delegated to the storage. A
   * RuntimeException from the check passes through unchanged and leaves licenseChecked false, so
   * the next call checks again and the storage is not touched.
   */
  public void addPinned() throws ObnoRixException {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.addPendingKey();
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void clear() throws ObnoRixException {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.resetAll();
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void close(boolean force) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.closeStorage(force);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public String config(String componentCfgLine) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      return storage.parseLine(componentCfgLine);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void createNew(String name, String type) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.createStorage(name, type);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public String doAction(String actionID, String actionParams) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      return storage.lookup(actionID, actionParams);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public String getStorageProperty(String propertyID) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      return storage.getOption(propertyID);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void importBytes(byte[] keyCertBlob, int type, String keyPassword, String password, String storageLabel, int impOpts) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.importKeysFromBytes(keyCertBlob, type, keyPassword, 
          password, storageLabel, impOpts);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void importFromFile(String keyCertFile, int type, String keyPassword, String password, String storageLabel, int impOpts) throws ObnoRixException {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.importKeysFromFile(keyCertFile, type, keyPassword, 
          password, storageLabel, impOpts);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void importFromStream(InputStream stream, int type, String keyPassword, String password, String storageLabel, int impOpts)   throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.importKeysFromStream(stream, type, keyPassword, 
          password, storageLabel, impOpts);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public String listStores() throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      return storage.getSlotDescriptions();
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void login(int slotIndex, String password, boolean reLogin) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.loginAs(slotIndex, password, reLogin);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void logout(boolean force) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.logout(force);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void open(String reserved) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.open(reserved);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void refresh() throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.reset();
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void remove(int keyIndex) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.removeKeyAt(keyIndex);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void select(String algorithm, boolean full, int keyID) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.notImplemented(algorithm, full, keyID);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }
  public void setStorageProperty(String propertyID, String value) throws ObnoRixException  {
    try {
      if (!licenseChecked) {
          checkRuntimeLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(licenseKey);
        }
      storage.setOption(propertyID, value);
    }
    catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }

  /**
   * Does nothing when there is no storage. finalize also calls this, so after an explicit dispose,
   * doRelease runs again at collection.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (storage != null)
        storage.doRelease();
    } catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // super.finalize runs even when dispose throws.
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String address, Object data) {
    if (eventListener != null) {
      CryptokeystorageSupercoreInterceptEvent supercoreIntercept = new 
        CryptokeystorageSupercoreInterceptEvent(this);
      supercoreIntercept.opId = opId;
      supercoreIntercept.id = address;
      supercoreIntercept.obj = data;
       try {
        eventListener.supercoreIntercept(supercoreIntercept);
      } catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, 
          "An unhandled error occurred in the SupercoreIntercept event " + 
          "handler: " + t.getMessage());
        CryptokeystorageErrorEvent error = new CryptokeystorageErrorEvent(this);
        error.errorCode = se.getErrorCode();
        error.description = se.getMessage();
        // If the error handler throws here, that exception leaves this method before setException
        // runs.
        eventListener.error(error);
        storage.setException(se);
      }
    }
  }

  /**
   * Unlike the other fire methods, a throwing error handler is not reported to error again; it is
   * only recorded on the storage.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      CryptokeystorageErrorEvent error = new CryptokeystorageErrorEvent(this);
      error.errorCode = errorCode;
      error.description = description;
      try {
        eventListener.error(error);
      } catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1,
          "An unhandled error occurred in the Error " + 
          "event handler: " + t.getMessage());
        storage.setException(se);
      }
    }
  }

  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      CryptokeystorageNotificationEvent notification = new 
        CryptokeystorageNotificationEvent(this);
      notification.eventID = eventID;
      notification.eventParam = eventParam;
      try {
        eventListener.notification(notification);
      } catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, 
          "An unhandled error occurred in the " + 
          "Notification event handler: " + t.getMessage());
        CryptokeystorageErrorEvent error = new CryptokeystorageErrorEvent(this);
        error.errorCode = se.getErrorCode();
        error.description = se.getMessage();
        eventListener.error(error);
        storage.setException(se);
      }
    }
  }

  @Override
  public void firePasswordNeeded(String location, String[] password, boolean[] cancel) {
    if (eventListener != null) {
      CryptokeystoragePasswordNeededEvent passwordNeeded = new 
        CryptokeystoragePasswordNeededEvent(this);
      passwordNeeded.neededFor = location;
      passwordNeeded.password = password[0];
      passwordNeeded.cancel = cancel[0];
      try {
        eventListener.passwordNeeded(passwordNeeded);
      } catch (Throwable t) {
        XmlSecurityException se = new XmlSecurityException(t, -1, 
          "An unhandled error occurred in the PasswordNeeded event " + 
          "handler: " + t.getMessage());
        CryptokeystorageErrorEvent error = new CryptokeystorageErrorEvent(this);
        error.errorCode = se.getErrorCode();
        error.description = se.getMessage();
        eventListener.error(error);
        storage.setException(se);
      }
      // Copied back outside the try, so values a handler set before it threw still reach the
      // caller.
      password[0] = passwordNeeded.password;
      cancel[0] = passwordNeeded.cancel;
    }
  }

  /**
   * Replaces any listener already set, since only one is kept; TooManyListenersException is
   * declared but never thrown here.
   */
  public synchronized void addCryptokeystorageEventListener(
    CryptokeystorageEventListener eventListener) 
    throws TooManyListenersException {
    this.eventListener = eventListener;
  }

  public synchronized void removeCryptokeystorageEventListener(
    CryptokeystorageEventListener eventListener) {
    // Clears the slot whichever listener is passed.
    this.eventListener = null;
  }
    public void setAbout(String value){ }
}
