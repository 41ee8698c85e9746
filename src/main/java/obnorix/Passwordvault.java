/*
 * Wraps a password vault engine in a component that holds vault settings, runs vault actions and
 * relays engine callbacks to a single listener. The constructor passes the license key to the
 * native endpoint, loads the native library and builds the engine with default settings. Getters
 * and setters go straight to the engine, turning XmlSecurityException into ObnoRixException. Each
 * action runs checkLicense first until licenseChecked becomes true, then calls one engine method.
 * Callbacks arrive through the fire methods, which fill event objects for the listener and report
 * handler failures back to the engine.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.PasswordVault;
import app.signing.XmlSecurityException;
import app.signing.KeyNeededListener;
import app.signing.InterceptEvents;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
    ObnoRix Password Vault Component
*/
public class Passwordvault implements KeyNeededListener, InterceptEvents, Serializable
{

  private transient String tempString = null;

  /**
   * Created in the constructor and used by every property and action; dispose releases it.
   */
  private PasswordVault engine = null;
  /**
   * Monitor object handed to the engine at construction; this class never synchronizes on it
   * itself.
   */
  private Object lock = null;
  /**
   * The only listener slot; being transient, a deserialized instance starts with no listener and
   * its fire methods do nothing until one is added.
   */
  private transient PasswordvaultEventListener listener = null;
  /**
   * While false, every action calls checkLicense before its engine call; it becomes true after a
   * passing check or once the evaluation dialog has been shown.
   */
  private boolean licenseChecked = false;

  /**
   * Returns shared text from AboutPropertyEditor; setAbout ignores its argument, so this value
   * cannot be changed per instance.
   */
  public String getAbout()
  {
    return AboutPropertyEditor.getAboutText();
  }
  
  public Passwordvault()
  {
    this(null, null);
  }
  
  public Passwordvault(Context runtimeContext)
  {
    this(runtimeContext, null);
  }
  
  public Passwordvault(String licenseKey)
  {
    this(null, licenseKey);
  }
  
  public Passwordvault(Context runtimeContext, String licenseKey)
  {
    // The field is set first so the endpoint gets the same key that getRuntimeLicense later
    // reports; a null key is passed through unchanged.
    runtimeLicense = licenseKey;
    this.runtimeContext = runtimeContext;
    
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    try
    {
      // A failure to load the library is swallowed, so construction goes on regardless.
      JNIExtractor.loadLib();
    }
    catch (Exception e)
    { /* Do not propagate exception */ }
    try
    {
      // The lock exists before the engine so the engine receives it at construction.
      lock = new Object();
      engine = new PasswordVault(this, lock);
      // Stays true while the defaults below are applied and is reset after the try block,
      // including when one of the setters throws.
      engine.initializing = true;
      
      // Touches the static flag only when it is already set: on a thread with a Looper it stays
      // set, on a thread without one it is cleared.
      if (PasswordVault.isDisabled()) PasswordVault.setDisabled((Looper.myLooper() != null) ? true : false);
      
      engine.setComment(""); /* default value */
      ///<summary> Stores an entry password.</summary>
      engine.setEncryptionKeyPassword(""); /* default value */
      ///<summary> Enables/disables the FIPS-compliant mode of operation.</summary>
      engine.setFIPSMode(false); /* default value */
      ///<summary> Stores password for the vault.</summary>
      engine.setKeyPassword(""); /* default value */
      ///<summary> Causes entries to be stored encrypted.</summary>
      engine.setKeyLoaded(false); /* default value */
      ///<summary> Specifies the default Title for the password vault.</summary>
      engine.setTitle(""); /* default value */
    }
    catch (XmlSecurityException ex)
    { /* Do not propagate exceptions */ }
    
    engine.initializing = false;
  }
  
  ///<summary> Description for the newly created password vault.</summary>
  public String getDescription()
  {
    return engine.getComment();
  }
  
  ///<summary> Description for the newly created password vault.</summary>
  public void setDescription(String comment)
  throws ObnoRixException
  {
    try
    {
      engine.setComment(comment);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  ///<summary> Stores an entry encryption key.</summary>
  public byte[] getEntryKey()
  {
    return engine.getEncryptionKey();
  }
  
  ///<summary> Stores an entry encryption key.</summary>
  public void setEntryKey(byte[] encryptionKey)
  throws ObnoRixException
  {
    try
    {
      // A copy is handed over, so later changes to the caller's array do not alter the stored key;
      // null passes through as null.
      engine.setEncryptionKey((encryptionKey != null) ? encryptionKey.clone() : null);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  ///<summary> Stores an entry password.</summary>
  public String getEntryPassword()
  {
    return engine.getEncryptionKeyPassword();
  }
  
  ///<summary> Stores an entry password.</summary>
  public void setEntryPassword(String encryptionKeyPassword)
  throws ObnoRixException
  {
    try
    {
      engine.setEncryptionKeyPassword(encryptionKeyPassword);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  ///<summary> Enables/disables the FIPS-compliant mode of operation.</summary>
  public boolean isFIPSMode()
  {
    return engine.isFIPSMode();
  }
  
  ///<summary> Enables/disables the FIPS-compliant mode of operation.</summary>
  public void setFIPSMode(boolean fipsMode)
  throws ObnoRixException
  {
    try
    {
      engine.setFIPSMode(fipsMode);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  ///<summary> Stores a key for the vault.</summary>
  public byte[] getKey()
  {
    return engine.getKey();
  }
  
  ///<summary> Stores a key for the vault.</summary>
  public void setKey(byte[] key)
  throws ObnoRixException
  {
    try
    {
      // Copied for the same reason as in setEntryKey.
      engine.setKey((key != null) ? key.clone() : null);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  ///<summary> Stores password for the vault.</summary>
  public String getPassword()
  {
    return engine.getKeyPassword();
  }
  
  ///<summary> Stores password for the vault.</summary>
  public void setPassword(String keyPassword)
  throws ObnoRixException
  {
    try
    {
      engine.setKeyPassword(keyPassword);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  ///<summary> Causes entries to be stored encrypted.</summary>
  public boolean isPlatformProtection()
  {
    // Reads the engine's keyLoaded flag, the same flag setPlatformProtection writes and the
    // constructor sets to false.
    return engine.isKeyLoaded();
  }
  
  ///<summary> Causes entries to be stored encrypted.</summary>
  public void setPlatformProtection(boolean keyLoaded)
  throws ObnoRixException
  {
    try
    {
      engine.setKeyLoaded(keyLoaded);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  ///<summary> Specifies the default Title for the password vault.</summary>
  public String getTitle()
  {
    return engine.getTitle();
  }
  
  ///<summary> Specifies the default Title for the password vault.</summary>
  public void setTitle(String title)
  throws ObnoRixException
  {
    try
    {
      engine.setTitle(title);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }

  //**********************************************************************
  //* Runtime license stuff
  //**********************************************************************

  private String runtimeLicense;
  
  /**
   * Fills an empty key lazily from checkMachineKey; an exception there leaves the field null, and
   * null is returned as an empty string.
   */
  public String getRuntimeLicense()
  {
    // get license
    if (runtimeLicense == null || runtimeLicense.length() <= 0)
    {
      try
      {
        final int[] status = new int[1];
        final int productCode = 411;
        runtimeLicense = LicenseChecker.checkMachineKey(productCode, Passwordvault.class, status);
      }
      catch (Exception e)
      { /* Do not propagate exceptions */ }
      // Only a non-null key reaches the endpoint, so a failed lookup leaves the endpoint's earlier
      // key in place.
      if (runtimeLicense != null)
      {
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
    }

    // return result
    return (runtimeLicense != null)? runtimeLicense : "";
  }

  /**
   * Null or empty input is ignored. For "-" the first branch stores and forwards "-", then the
   * second clears the field and sends an empty key, so the next getRuntimeLicense call looks up
   * the machine key again.
   */
  public void setRuntimeLicense(String license)
  {
    if (license != null && license.length() > 0)
    {
      runtimeLicense = license;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    
    if ("-".equals(license))
    {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Validates runtimeLicense. On failure it logs, then with a context shows the evaluation dialog
   * and returns normally; without a context, or for the two message codes below, it rethrows. The
   * finally block clears runtimeContext, so the dialog can appear at most once per instance and
   * later failures always rethrow.
   */
  private void checkLicense()
  {
    try
    {
      final int productCode = 411;
      LicenseChecker.checkRuntimeKey(productCode, Passwordvault.class, runtimeLicense);
    }
    catch (RuntimeException ex)
    {
      Log.e("ObnoRix 2022", ex.getMessage());

      if (runtimeContext != null)
      {
        // Messages with either of these codes are rethrown even when a context exists, so no
        // dialog is shown for them.
        if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))
        {
          throw ex;
        }

        String msg = "ObnoRix 2022 (Passwordvault component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.";
        showMessageDialog(msg);
        // Marks the check done so the calling action goes on to the engine after the dialog.
        licenseChecked = true;
      }
      else
      {
        throw ex;
      }
    }
    finally
    {
      // Runs after showMessageDialog has used the context, so clearing it here does not affect the
      // dialog.
      runtimeContext = null;
    }
  }

  private Context runtimeContext;

  /**
   * On a thread without a Looper, prepares one, posts the dialog to it and blocks in Looper.loop
   * until OK quits that looper; on a thread that already has one, shows the dialog and returns at
   * once.
   */
  private void showMessageDialog(final String msg)
  {
    boolean handlerless = Looper.myLooper() == null;
    if (handlerless) Looper.prepare();

    final AlertDialog.Builder builder = new AlertDialog.Builder(runtimeContext);
    // The Handler binds to the current thread's looper, which is why a looper is prepared above
    // when missing.
    final Handler msgHandler = new Handler();

    final DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        // only leave the looper that was started for this dialog
        if (handlerless) msgHandler.getLooper().quitSafely();
        // Also set on click, so the flag is true by either path.
        licenseChecked = true;
      }
    };

    // Not cancelable, so OK is the only way out, and on the looper-less path that click is what
    // ends Looper.loop.
    builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", onDialogClickListener);

    if (handlerless)
    {
      // Posting defers show until the loop below is running on this thread.
      msgHandler.post(new Runnable()
        {
        public void run()
          {
            builder.show();
          }
        });

      // Blocks this thread until the OK handler calls quitSafely.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else builder.show();
  }

  //**********************************************************************
  //* public methods (actions)
  //**********************************************************************
  public void  addEntry(String entryName)
  throws ObnoRixException
  {
    // Every action below follows the same pattern: the license is checked on the first call only,
    // then the runtime key is passed to the native layer, and engine errors are wrapped in
    // ObnoRixException.
    try
    {
      // The flag is set only after checkLicense returns; a RuntimeException from it is not caught
      // here, leaves the flag false and reaches the caller.
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        // Forwards the key to the endpoint again after a passing check, right before the first
        // engine call.
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.addEntry(entryName);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  changeEntryKey(String entryName, byte[] newEntryKey)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Unlike setEntryKey, the new key array is passed to the engine without a copy.
      engine.reencryptEntry(entryName, newEntryKey);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  changeEntryPassword(String entryName, String newEntryPassword)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The new password is handed to the engine's setEntryKey, together with the entry name.
      engine.setEntryKey(entryName, newEntryPassword);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  close()
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Calls clearAll, whereas removeAllEntries calls clearEntries.
      engine.clearAll();
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public String  config(String configurationString)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Returns whatever string the engine's parseLine produces for the given configuration text.
      return engine.parseLine(configurationString);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public String  doAction(String actionID, String actionParams)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Both arguments go to the engine's lookup and its string result is returned unchanged.
      return engine.lookup(actionID, actionParams);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public byte[]  getEntryValue(String entryName, String entryFieldName)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Byte form of the field value; getEntryValueStr reads the same field through getFieldValue
      // as a string.
      return engine.getFieldBytes(entryName, entryFieldName);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public String  getEntryValueStr(String entryName, String entryFieldName)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.getFieldValue(entryName, entryFieldName);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public String  listEntries()
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The entry names come back as one string from the engine.
      return engine.getEntryNames();
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public String  listFields(String entryName, boolean decrypt)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The decrypt flag is passed on unchanged to getAttributeText.
      return engine.getAttributeText(entryName, decrypt);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  openBytes(byte[] data)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Unlike setKey and setEntryKey, the data array is not copied before it reaches the engine.
      engine.loadFromBytesAlias(data);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  openFile(String fileName)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The file name goes to the engine's loadFromFile as given.
      engine.loadFromFile(fileName);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  openStream(InputStream stream)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The stream goes to the engine as given; this method does not close it.
      engine.load(stream);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  removeAllEntries()
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Calls clearEntries, whereas close calls clearAll.
      engine.clearEntries();
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  removeEntry(String entryName)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Passes the entry name to the engine's removeEntry.
      engine.removeEntry(entryName);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  removeField(String entryName, String entryField)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Both names go to the engine's removeField unchanged.
      engine.removeField(entryName, entryField);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public byte[]  saveBytes()
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The array returned by toBytes is handed back to the caller as is.
      return engine.toBytes();
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  saveFile(String fileName)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The file name goes to the engine's saveToFile as given.
      engine.saveToFile(fileName);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  saveStream(OutputStream stream)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The stream is written by the engine's save; this method does not close it.
      engine.save(stream);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  setEntryValue(String entryName, String entryFieldName, byte[] value, boolean encrypt)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The value array and the encrypt flag go to setFieldValue without a copy.
      engine.setFieldValue(entryName, entryFieldName, value, encrypt);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  public void  setEntryValueStr(String entryName, String entryFieldName, String value, boolean encrypt)
  throws ObnoRixException
  {
    try
    {
      if (!licenseChecked)
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // String counterpart of setEntryValue, routed to the engine's setEntryValue.
      engine.setEntryValue(entryName, entryFieldName, value, encrypt);
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }
  
  
  
  //**********************************************************************
  //* resource release
  //**********************************************************************

  public void dispose()
  throws ObnoRixException
  {
    try
    {
      // The null check lets dispose run even if construction ended before an engine existed.
      if (engine != null)
        engine.release();
    }
    catch (XmlSecurityException e)
    {
      throw new ObnoRixException(e);
    }
  }

  public void setAbout(String ab) { /* Do not set about */ }


  //**********************************************************************
  //* unmanaged resource cleanup code
  //**********************************************************************
  @Override
  protected void finalize()
  throws Throwable
  {
    try
    {
      // super.finalize runs even when dispose throws.
      dispose();
    }
    finally
    {
      super.finalize();
    }
  }

  //**********************************************************************
  //* event firing
  //**********************************************************************

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj)
  {
    // With no listener the event is dropped and nothing is reported.
    if (listener != null)
    {
      PasswordvaultSupercoreInterceptEvent event = new PasswordvaultSupercoreInterceptEvent(this);
      event.opId = opId;
      event.id = id;
      event.obj = obj;
      try
      {
        listener.supercoreIntercept(event);
      }
      catch (java.lang.Throwable t)
      {
        // A listener failure becomes an XmlSecurityException with code -1, which is sent to the
        // listener's error handler and then reported to the engine.
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        PasswordvaultErrorEvent err = new PasswordvaultErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        listener.error(err);
        engine.reportError(ex);
      }
    }
  }
  
  @Override
  public void fireEntryKeyNeeded(String entryName, boolean[] cancel)
  {
    if (listener != null)
    {
      PasswordvaultEntryKeyNeededEvent event = new PasswordvaultEntryKeyNeededEvent(this);
      event.entryName = entryName;
      // The one-element array carries cancel in and out; its current value seeds the event.
      event.cancel    = cancel[0];
      try
      {
        listener.entryKeyNeeded(event);
      }
      catch (java.lang.Throwable t)
      {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the EntryKeyNeeded event handler: " + t.getMessage());
        PasswordvaultErrorEvent err = new PasswordvaultErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        listener.error(err);
        engine.reportError(ex);
      }
      // Copied back even after the handler threw, so a handler that set cancel before failing
      // still cancels.
      cancel[0] = event.cancel;
    }
  }
  
  /**
   * Unlike the other fire methods, a failure here goes only to the engine, since calling
   * listener.error again could fail the same way.
   */
  public void fireError(int errorCode, String description)
  {
    if (listener != null)
    {
      PasswordvaultErrorEvent event = new PasswordvaultErrorEvent(this);
      event.errorCode = errorCode;
      event.description = description;
      try
      {
        listener.error(event);
      }
      catch (java.lang.Throwable t)
      {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        engine.reportError(ex);
      }
    }
  }
  
  @Override
  public void fireKeyNeeded(boolean[] cancel)
  {
    if (listener != null)
    {
      PasswordvaultKeyNeededEvent event = new PasswordvaultKeyNeededEvent(this);
      // Same in/out use of the cancel array as in fireEntryKeyNeeded.
      event.cancel    = cancel[0];
      try
      {
        listener.keyNeeded(event);
      }
      catch (java.lang.Throwable t)
      {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the KeyNeeded event handler: " + t.getMessage());
        PasswordvaultErrorEvent err = new PasswordvaultErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        listener.error(err);
        engine.reportError(ex);
      }
      // Copied back whether or not the handler threw.
      cancel[0] = event.cancel;
    }
  }
  
  public void fireNotification(String eventID, String eventParam)
  {
    if (listener != null)
    {
      PasswordvaultNotificationEvent event = new PasswordvaultNotificationEvent(this);
      event.eventID = eventID;
      event.eventParam = eventParam;
      try
      {
        // Event ID and parameter are passed through as received; a handler failure goes to the
        // error handler and the engine.
        listener.notification(event);
      }
      catch (java.lang.Throwable t)
      {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        PasswordvaultErrorEvent err = new PasswordvaultErrorEvent(this);
        err.errorCode = ex.getErrorCode();
        err.description = ex.getMessage();
        listener.error(err);
        engine.reportError(ex);
      }
    }
  }
  

  /**
   * A second call replaces the first listener; this body never throws TooManyListenersException.
   */
  public synchronized void addPasswordvaultEventListener(PasswordvaultEventListener listener)
  throws TooManyListenersException
  {
    this.listener = listener;
  }

  public synchronized void removePasswordvaultEventListener(PasswordvaultEventListener listener)
  {
    // The slot is cleared whichever listener is passed in.
    this.listener = null; /* there can only be 1 */
  }
  
}
