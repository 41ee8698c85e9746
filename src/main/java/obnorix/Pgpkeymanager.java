/*
 * Wraps a PgpKeyWrapper core that holds one PGP key, and passes itself to the core as the
 * PgpKeyManagerEvents and InterceptEvents sink. Construction connects the shared endpoint, hands
 * it the runtime license, tries to load the native library, and then builds the core. The key
 * operations (generation, import, export, revocation, passphrase and user changes, validation,
 * config and doAction) each run the shared license gate and then call one core method. FIPS mode,
 * key access, the license getters, dispose and the listener methods skip that gate. One listener
 * slot receives error, notification and intercept events; a handler's failure is wrapped and
 * stored on the core through setException.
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
import app.signing.PgpKeyInfo;
import app.signing.PgpKeyWrapper;
import app.signing.PgpKeyManagerEvents;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Component that manages one PGP key through a wrapped core object. Each public operation checks
 * the license at most once per instance, on first use, and every core XmlSecurityException is
 * rethrown as ObnoRixException.
 */
public class Pgpkeymanager implements PgpKeyManagerEvents, InterceptEvents, Serializable {

  private transient String tag = null;
  /**
   * Does all key work; it is null only when its own creation failed, and in that case the
   * constructor throws.
   */
  private PgpKeyWrapper core = null;
  /**
   * Created in the constructor and handed to the core with this instance; this class never
   * synchronizes on it itself.
   */
  private Object lock = null;
  /**
   * Single listener slot; because it is transient, a deserialized instance starts with no
   * listener.
   */
  private transient PgpkeymanagerEventListener eventListener = null;
  /**
   * Becomes true after verifyLicense returns normally, including after the evaluation dialog;
   * after that, operations skip the gate.
   */
  private boolean licenseChecked = false;

  /**
   * When null or empty, getRuntimeLicense falls back to a machine-key lookup.
   */
  private String runtimeLicense;
  /**
   * Used only to build the evaluation dialog; verifyLicense clears it, so the dialog can appear at
   * most once per instance.
   */
  private Context context;

  /**
   * With no context, any failed license check throws instead of showing a dialog.
   */
  public Pgpkeymanager() {
    this(null, null);
  }

  /**
   * With a context, a failed check shows the evaluation dialog unless the failure message contains
   * code N or O.
   */
  public Pgpkeymanager(Context c) {
    this(c, null);
  }

  public Pgpkeymanager(String rtk) {
    this(null, rtk);
  }

  public Pgpkeymanager(Context c, String rtk) {
      this.runtimeLicense = rtk;
      this.context = c;


      // These two calls run outside any try, so an exception from them escapes the constructor
      // unwrapped.
      NeoOuterLayerEndpoint.connectToSupercore();
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);

      // A failure to load the native library is ignored, and core creation below still runs.
      try {
    	  JNIExtractor.loadLib();
      } catch (Exception e) {}
        
      
      try {
    	lock = new Object();
        core = new PgpKeyWrapper(this, lock);
        // legacyFlag is true only while the core is being set up; it is cleared after the try
        // block.
        core.legacyFlag = true;
          // When the wrapper reports itself disabled, the flag is reset to whether this thread has
          // a Looper: true on a Looper thread such as the main thread, false on a plain worker
          // thread.
          if (PgpKeyWrapper.isDisabled()) {
              PgpKeyWrapper.setDisabled(Looper.myLooper() != null);
          }

          // Every instance starts with FIPS mode off.
          core.setFIPSMode(false);
      } catch (XmlSecurityException ex) {
          // Only a failure before the core exists aborts construction. An XmlSecurityException
          // raised later, for example by setFIPSMode, is swallowed, and the instance stays usable.
          if (core == null) {
              throw new RuntimeException(ex);
          }
      }
      // This line is reached only with a non-null core.
      core.legacyFlag = false;
  }

  /**
   * Reads the core's state directly, with no license check.
   */
  public boolean isFIPSMode(){return core.isFIPSMode();}

  /**
   * Like isFIPSMode, this setter runs without the license gate.
   */
  public void setFIPSMode(boolean b) throws ObnoRixException {

    try {
      core.setFIPSMode(b);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Each call builds a new PGPKey around the core's key info, so repeated calls return distinct
   * wrapper objects. Returns null when the core holds no key.
   */
  public PGPKey getKey(){
      PgpKeyInfo key = core.getKey();
      if (key != null)
          return new PGPKey(key);
      else return null;
  }

  /**
   * A null argument hands null to the core instead of a delegate.
   */
  public void setKey(obnorix.PGPKey value) throws ObnoRixException {
    try {

      core.setKey(value != null ? value.getDelegate(): null);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  // Gets or sets the runtime license key.
  public String getRuntimeLicense() {
      // A non-empty cached key is returned as it is, without being pushed to the endpoint again.
      if (runtimeLicense != null && runtimeLicense.length() > 0) { // is the cached runtimeKey set?
          return runtimeLicense;
      }
      else { // not set, so either no license, or machine key validation.
          try {
    	      // Uses the same number, 515, as verifyLicense. Any exception is swallowed, leaving
    	      // the field as it was.
    	      this.runtimeLicense = LicenseChecker.checkMachineKey(515, Pgpkeymanager.class, new int[1]);
          }catch (Exception e) {}
      }
      // Example: a null key with a failed lookup stays null, so nothing is pushed and "" is
      // returned. An empty key with a failed lookup stays empty, is pushed, and "" is returned.
      if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      return runtimeLicense==null?"" : runtimeLicense;
  }

  /**
   * Null and empty values are ignored, and "-" clears the key. Trace for "-": it is non-empty, so
   * it is first stored and pushed; the second check then sets the field to null and pushes ""
   * instead.
   */
  public void setRuntimeLicense(String value) {
      if (value != null && value.length() > 0) {
          runtimeLicense = value;
          NeoOuterLayerEndpoint.setRtk(value);
      }
      if ("-".equals(value)) {
          runtimeLicense = null;
          NeoOuterLayerEndpoint.setRtk("");
      }
  }


/**
 * Checks the stored key against number 515. A RuntimeException is logged, then either rethrown or,
 * with a context, turned into the evaluation dialog. Because these exceptions are not
 * XmlSecurityException, they leave the public operations unwrapped.
 */
private void verifyLicense(){
    try{
	    LicenseChecker.checkRuntimeKey(515, Pgpkeymanager.class, runtimeLicense);
      }catch (RuntimeException ex){
          Log.e("ObnoRix 2022", ex.getMessage());

          if (context == null) throw ex;

          else{
              // Only these two codes are fatal when a context exists; every other failure leads to
              // the dialog.
              if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) throw ex;
              else {
                  showDialog("ObnoRix 2022 (Pgpkeymanager component).\r\nThis application uses an evaluation version of the component." +
                                  " You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license." +
                                  "  For more information, " + "please visit www.vendor.example.");
                  // The failed check counts as done, so later operations do not check again.
                  licenseChecked = true;
              }
          }
      } finally {
        // Runs after both success and failure, and after showDialog has used the context. Any
        // later failing check therefore rethrows.
        context = null;
      }
}

/**
 * Shows an OK-only dialog. On a thread without a Looper, it creates one, posts the show to it, and
 * blocks until OK quits the loop. On a Looper thread, it shows the dialog and returns at once.
 */
private void showDialog(final String msg){

    boolean needsLooper = (Looper.myLooper() == null);

    // The Handler created below needs a Looper on this thread, so one is prepared first.
    if (needsLooper) Looper.prepare();

    // The context is still set here, because verifyLicense clears it only in its finally block,
    // after this method returns.
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);

    final Handler handler  = new Handler();

    final DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Only the positive button acts, and only when this call created the Looper; on an
            // existing Looper the dialog simply closes.
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    if (needsLooper) Looper.myLooper().quit();
                    break;
            }
        }
    };

    // The dialog is not cancelable, so OK is the only way out of the blocking loop.
    builder.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("OK", listener);


    if (needsLooper) {
        // The show is posted rather than called directly, so that it runs inside the loop started
        // next.
        handler.post(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });

        // Blocks this thread until the OK handler calls quit; the log line then marks the exit.
        Looper.loop();
        Log.d("SSL", "Out of looper!");
    } else {
        builder.show();
    }
}
/**
 * This gate is shared by every key operation below. On the first call it runs verifyLicense, sets
 * the flag, and pushes runtimeLicense to the endpoint, possibly as null. If verifyLicense throws,
 * the flag stays false and the next call checks again; by then the context is null, so a second
 * failure always throws.
 */
public void addSubkey(int bits, String algorithm, int expires) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      // Size, algorithm and expiry reach the core unchanged; no range check happens here.
      core.generateSubkey(bits, algorithm, expires);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void bindUser(String username) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.addUser(username);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Both passphrases go to the core as given; nothing here checks the old one first.
   */
  public void changePassphrase(String oldPassphrase, String newPassphrase) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.changePassphrase(oldPassphrase, newPassphrase);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Unlike changePassphrase, this also passes a protection type and cipher and hash names, through
   * core.setProtection.
   */
  public void changeProtection(String oldPassphrase, String newPassphrase, int protectionType, String protectionCipher, String protectionHash) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.setProtection(oldPassphrase, newPassphrase, protectionType, protectionCipher, protectionHash);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * On a first call whose license check fails, this throws rather than returning false.
   */
  public boolean checkPassphrase(String passphrase) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      return core.isPassphraseValid(passphrase);
     }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns whatever string the core's parseLine yields for the configuration string.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
       return core.parseLine(configurationString);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The action ID and parameters are routed to core.lookup, and its string result is returned.
   */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      return core.lookup(actionID, actionParams);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Exports via exportKeyToBytes, while exportPublicKey uses the keyring export; the two differ
   * only in this core call.
   */
  public byte[] exportKey() throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      return core.exportKeyToBytes();
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public byte[] exportPublicKey() throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      return core.exportKeyringToBytes();
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * File form of the keyring export that exportPublicKey returns as bytes.
   */
  public void exportPublicToFile(String fileName) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.saveKeyringToFile(fileName);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Stream form of the same keyring export.
   */
  public void exportPublicToStream(OutputStream stream) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.exportKeyringToStream(stream);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * File form of the key export used by exportKey.
   */
  public void exportToFile(String fileName) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.saveToFile(fileName);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Stream form of the key export used by exportKey.
   */
  public void exportToStream(OutputStream stream) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.exportKeyToStream(stream);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Takes no parameters: unlike generateLegacy and generatePair, it passes nothing to the core.
   */
  public void generate() throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.regenerateKey();
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Uses one size for the whole key, through core.generateKey.
   */
  public void generateLegacy(String username, int bits, String passphrase, int expires) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.generateKey(username, bits, passphrase, expires);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Gives the key and the subkey separate algorithms and sizes, through core.generateKeyWithCurve.
   */
  public void generatePair(String username, String keyAlgorithm, int keyBits, String subkeyAlgorithm, int subkeyBits, String passphrase, int expires) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.generateKeyWithCurve(username, keyAlgorithm, keyBits, subkeyAlgorithm, subkeyBits, passphrase, expires);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The three imports differ only in source (file name, stream or byte array), and each calls a
   * different core loader.
   */
  public void importFromFile(String fileName) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.loadFromFile(fileName);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void importFromStream(InputStream stream) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.importKeyFromStream(stream);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void importKey(byte[] data) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.importKeyFromBytes(data);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The index reaches the core as given; no range check happens here.
   */
  public void removeSubkey(int index) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.removeSubkey(index);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void removeUser(int index) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.removeUser(index);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void revokeKey() throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.revokeKey();
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Revokes by position, whereas revokeSubkeybyID selects the subkey by its key ID string.
   */
  public void revokeSubkey(int index) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.revokeSubkey(index);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void revokeSubkeybyID(String keyID) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.revokeSubkeyById(keyID);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Revokes by position, whereas revokeUserByName selects the user by name.
   */
  public void revokeUser(int index) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.revokeUser(index);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void revokeUserByName(String username) throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      core.revokeUserByName(username);
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The result is the core's integer validity code, not a boolean.
   */
  public int validate() throws ObnoRixException {
    try {
        if (licenseChecked == false) {
            verifyLicense();
            licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      return core.getValidity();
    }catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Needs no license check and does nothing when the core is null.
   */
  public void dispose() throws ObnoRixException {
    try {
        if(core != null)
            core.doRelease();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * super.finalize runs even if dispose throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      this.dispose();
    } finally {
      super.finalize();
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
      if (eventListener != null) {
          PgpkeymanagerSupercoreInterceptEvent e = new PgpkeymanagerSupercoreInterceptEvent(this);

          e.opId = opId;
          e.id = id;
          e.obj = obj;

          try {
              eventListener.supercoreIntercept(e);
          } catch (Throwable ex) {
              XmlSecurityException cpe = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: "+ex.getMessage());
              PgpkeymanagerErrorEvent err = new PgpkeymanagerErrorEvent(this);
              err.errorCode = cpe.getErrorCode();
              err.description = cpe.getMessage();
              eventListener.error(err);
              core.setException(cpe);
          }
      }
  }
  
  
  /**
   * A failing error handler is not reported through error again, which would recurse; its failure
   * is only stored on the core.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      PgpkeymanagerErrorEvent e = new PgpkeymanagerErrorEvent(this);

      e.errorCode = errorCode;
      e.description = description;

      try {
        eventListener.error(e);
      } catch (Throwable ex) {
        XmlSecurityException cpe = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: "+ex.getMessage());
        core.setException(cpe);
      }
    }
  }

  /**
   * Wraps handler failures the same way as fireSupercoreIntercept, with the message naming the
   * Notification handler.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      PgpkeymanagerNotificationEvent e = new PgpkeymanagerNotificationEvent(this);

      e.eventID = eventID;
      e.eventParam = eventParam;

      try {
        eventListener.notification(e);
      } catch (Throwable ex) {
        XmlSecurityException cpe = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: "+ex.getMessage());
        PgpkeymanagerErrorEvent err = new PgpkeymanagerErrorEvent(this);
        err.errorCode = cpe.getErrorCode();
        err.description = cpe.getMessage();
        eventListener.error(err);
        core.setException(cpe);
      }
    }
  }

  /**
   * Keeps one listener, so a second call replaces the first; TooManyListenersException is declared
   * but never thrown here.
   */
  public synchronized void addPgpkeymanagerEventListener(PgpkeymanagerEventListener listener) throws TooManyListenersException {
    eventListener = listener;
  }
  /**
   * Clears the slot whatever listener is passed, even one that was never added.
   */
  public synchronized void removePgpkeymanagerEventListener(PgpkeymanagerEventListener listener) {
    eventListener = null;
  }


 /**
  * Every instance returns the same text, with no license check.
  */
 public String getAbout()
    {
        return AboutPropertyEditor.getAboutText();
    }

    /**
     * The value is ignored, so the about text cannot be changed.
     */
    public void setAbout(String value)
    {

    }
}
