/*
 * Builds and configures an EncryptionJob engine for Android callers. Construction connects
 * NeoOuterLayerEndpoint, passes it the run-time key, loads the native library and sets the engine
 * defaults. The first call to config, doAction or encrypt runs the license check, which may show a
 * blocking evaluation dialog through the stored Context, and then passes the key to the endpoint
 * again. The engine is given this object at construction, and the fire methods turn its callbacks
 * into events for a single listener, handing any listener failure back to the engine through
 * setException.
 */
package obnorix;

import licensing.LicenseChecker;

import android.content.Context;
import android.os.Looper;

import app.signing.CertificateWrapper;
import app.signing.EncryptionJob;
import app.signing.XmlSecurityException;
import app.signing.InterceptEvents;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Component facade over an EncryptionJob engine: properties and actions delegate to it, and engine
 * XmlSecurityExceptions are rethrown as ObnoRixException.
 */
public class Messageencryptor implements InterceptEvents, Serializable {

  /**
   * The text comes from AboutPropertyEditor; setAbout ignores its argument, so the value cannot be
   * changed.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String value) {}
    /**
     * These codes are the values accepted by setEncryptionType; the constructor starts the engine
     * at metCertEncrypted.
     */
    public static final int metUnknown = 0;  // Unknown encryption type.
  public static final int metCertEncrypted = 1;  // Message is encrypted with a public key.
  public static final int metKeyEncrypted = 2;  // Message is encrypted with a symmetric key.
  public static final int metCertEncryptedAndAuthenticated = 3;  // Message is encrypted and authenticated with a public key.

    private String runtimeKey;
  private Context context;
  
 /**
  * Create a new Messageencryptor.
  */
  public Messageencryptor() {
    // Every constructor funnels into the two-argument one, so a missing Context or key is simply
    // null.
    this(null, null);
  }

  /**
   * Create a new Messageencryptor, with a managed Context.
   */
   public Messageencryptor(Context ctx) {
    this(ctx, null);
  }

/**
* Create a new Messageencryptor, with a manually set run-time key.
*/
 public Messageencryptor(String rtk) {
   this(null, rtk);
  }

 /**
  * Create a new Messageencryptor, with a managed Context, and a manually set run-time key.
  */
 public Messageencryptor(Context ctx, String rtk) 
 {
   runtimeKey = rtk;
   context = ctx;
   NeoOuterLayerEndpoint.connectToSupercore();
   // The endpoint gets the key even when it is null here; getRuntimeLicense or setRuntimeLicense
   // can supply it later.
   NeoOuterLayerEndpoint.setRtk(runtimeKey);

   // Failures to load the native library are swallowed, so construction continues without it.
   try {
     JNIExtractor.loadLib();
   }
   catch (Exception e) {  // do nothing
   }

  try {
    lock = new Object();
    engine = new EncryptionJob(this, lock);
    // The initializing flag stays set while the defaults below are applied, and is cleared
    // afterwards even if a setter throws.
    engine.initializing = true;

    // The disabled flag is only rewritten when it is already set, and then becomes true exactly
    // when the current thread has a Looper.
    if (EncryptionJob.isDisabled()) EncryptionJob.setDisabled(Looper.myLooper() != null);
    engine.setKeyBits(0);
    engine.setAlgorithm("AES128");
    engine.setEncryptionType(metCertEncrypted);
    engine.setFIPSMode(false);
    engine.setInputFileName("");
    engine.setOutputFileName("");
  } catch (XmlSecurityException e) {}

    engine.initializing = false;
  }

  /* Public methods */

  public int getBitsInKey() { 
    return engine.getBitsInKey();
  
  }
  
  public void setBitsInKey(int propValue) throws ObnoRixException {
    try { engine.setKeyBits(propValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  public String getEncryptionAlgorithm() { 
    return engine.getAlgorithm();
  
  }
  
  public void setEncryptionAlgorithm(String propValue) throws ObnoRixException {
    try { engine.setAlgorithm(propValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  public Certificate getEncryptionCertificate() { 
    CertificateWrapper prop = engine.getCertificate();
    // The engine's CertificateWrapper is wrapped in a new Certificate on each call; a null engine
    // value comes back as null.
    return prop != null ? new Certificate(prop) : null;
  
  }
  
  public void setEncryptionCertificate(Certificate propValue) throws ObnoRixException {
    // The setter unwraps through getImpl, so the engine holds the wrapper, not the Certificate
    // passed in.
    try { engine.setCertificate(propValue != null ? propValue.getImpl() : null); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  public int getEncryptionType() { 
    return engine.getEncryptionType();
  
  }
  
  public void setEncryptionType(int propValue) throws ObnoRixException {
    try { engine.setEncryptionType(propValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  public boolean isFIPSMode() { 
    return engine.isFIPSMode();
  
  }
  
  public void setFIPSMode(boolean propValue) throws ObnoRixException {
    try { engine.setFIPSMode(propValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  public byte[] getInputBytes() { 
    return engine.getInputData();
  
  }
  
  public void setInputBytes(byte[] propValue) throws ObnoRixException {
    // The engine gets a clone, so later changes to the caller's array do not reach it.
    try { engine.setInputData(propValue != null ? propValue.clone() : null); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  public String getInputFile() { 
    return engine.getInputFileName();
  
  }
  
  public void setInputFile(String propValue) throws ObnoRixException {
    try { engine.setInputFileName(propValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  public java.io.InputStream getInputStream() { 
    return engine.getInputStream();
  
  }
  
  public void setInputStream(java.io.InputStream propValue) throws ObnoRixException {
    try { engine.setInputStream(propValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  public byte[] getKey() { 
    return engine.getSymmetricKey();
  
  }
  
  public void setKey(byte[] propValue) throws ObnoRixException {
    try { engine.setSymmetricKey(propValue != null ? propValue.clone() : null); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  public byte[] getOutputBytes() { 
    return engine.getOutputData();
  
  }
  

  public String getOutputFile() { 
    return engine.getOutputFileName();
  
  }
  
  public void setOutputFile(String propValue) throws ObnoRixException {
    try { engine.setOutputFileName(propValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  public java.io.OutputStream getOutputStream() { 
    return engine.getOutputStream();
  
  }
  
  public void setOutputStream(java.io.OutputStream propValue) throws ObnoRixException {
    try { engine.setOutputStream(propValue); } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  /**
   * Signed attributes come from getAttributes and unsigned ones from getDefaultAttributes, each
   * wrapped in a new list with the flag false.
   */
  public SignatureAttributeList getSignedAttributes() { return new SignatureAttributeList(engine.getAttributes(), false); }

  public SignatureAttributeList getUnsignedAttributes() { return new SignatureAttributeList(engine.getDefaultAttributes(), false); }
  public String getRuntimeLicense() 
  { 
      // Only a null or empty key triggers a machine-key lookup; a key already set is returned
      // unchanged.
      if ((runtimeKey == null) || (runtimeKey.length() <= 0))
      {
          try
          {
              runtimeKey = LicenseChecker.checkMachineKey(279, Messageencryptor.class, new int[1]);
          }
          catch (Exception e) {  // do nothing
          }

          // A lookup that throws leaves the key unchanged, so the endpoint is only updated when a
          // key exists. Null is reported as the empty string.
          if (runtimeKey != null) NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

      return runtimeKey == null ? "" : runtimeKey; 
  }

  public void setRuntimeLicense(String value) 
  { 
    // Null and empty values are ignored. The value "-" passes this test first, but the next block
    // then clears the key, leaving it null and the endpoint with an empty key.
    if ((value != null) && (value.length() > 0))
    {
        runtimeKey = value;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
    }

    if ("-".equals(value))
    {
        runtimeKey = null;
        NeoOuterLayerEndpoint.setRtk("");
    }
  }

  private boolean licenseChecked = false;
  
  /**
   * On success nothing is set here; the callers mark the check as done. The RuntimeException is
   * rethrown when there is no Context, since the dialog needs one to show.
   */
  private void checkLicense()
  {
    try
    {
      LicenseChecker.checkRuntimeKey(279, Messageencryptor.class, runtimeKey);
    }
    catch (RuntimeException rex) 
    {
      android.util.Log.e("ObnoRix 2022", rex.getMessage());

      if (context == null)
      {
        throw rex;
      }
    
      // errors with code N or O are rethrown instead of showing the evaluation notice
      if (rex.getMessage().contains("code: N") || rex.getMessage().contains("code: O"))
      {
        throw rex;
      }
    
      showEvaluationDialog("ObnoRix 2022 (Messageencryptor component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
          
      // Reaching the dialog marks the check as done, so the notice appears at most once per
      // instance.
      licenseChecked = true;
    }
    finally
    {
    // drop the context reference for GC
      context = null;
    }
  }

  private void showEvaluationDialog(final String licenseMessage)
  {
    // A thread without a Looper cannot host a Handler, so one is prepared and then run below until
    // the user dismisses the dialog.
    boolean disablePrepare = Looper.myLooper() == null;
    // Working with dialogs in secondary threads when there is no main app looper
    if (disablePrepare)
    {
      Looper.prepare();
    }
    
    final android.app.AlertDialog.Builder builder;  
    final android.os.Handler handler = new android.os.Handler();
    // The anonymous listener captures this final copy; when a Looper was prepared here, clicking
    // OK quits it, which ends Looper.loop and returns control to the caller.
    final boolean disablePrepare1 = disablePrepare;
    
    android.content.DialogInterface.OnClickListener okClickListener = new android.content.DialogInterface.OnClickListener() {
          public void onClick(android.content.DialogInterface dialog, int id)
          {
            if (disablePrepare1)
            {
              Looper.myLooper().quit();
            }
          }
      };
      
    builder = new android.app.AlertDialog.Builder(context);
    builder.setMessage(licenseMessage).setCancelable(false).setPositiveButton("OK", okClickListener);
    
    if (disablePrepare)
    {
      // The show is posted so that it runs inside the loop started next; this call blocks until OK
      // is pressed.
      handler.post(new Runnable() {
            public void run()
            {
              builder.show();
            }
      });
      
      Looper.loop();
      android.util.Log.d("SSL", "Out of looper!");
    }
    else
    {
      // On a thread that already has a Looper, the dialog is shown and the method returns without
      // waiting.
      builder.show();
    }
  }
  
  public String config(String configurationString) throws ObnoRixException
 {
    try
    {
      // If checkLicense throws, the RuntimeException passes through unwrapped and the flag stays
      // false, so the next call checks again.
      if (!licenseChecked) 
      {
        checkLicense();
        licenseChecked = true;
        // The key is passed again because the check may follow a setRuntimeLicense or
        // getRuntimeLicense that changed it.
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return this.engine.parseLine(configurationString);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String doAction(String actionID, String actionParams) throws ObnoRixException
 {
    try
    {
      if (!licenseChecked) 
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return this.engine.lookup(actionID, actionParams);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }


  public void encrypt() throws ObnoRixException {
    try
    {
      if (!licenseChecked) 
      {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      this.engine.encrypt();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void dispose() throws ObnoRixException 
  { 
    try
    {
      // The null test lets dispose run even when construction did not create an engine.
      if (engine != null) this.engine.doRelease();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);      
    }
  }

  @Override
  protected void finalize() throws Throwable
  {
	  // finalize releases the engine through dispose, and super.finalize still runs if the release
	  // throws.
	  try
	  {
		  dispose();
	  } finally {
		  super.finalize();
	  }
  }

  
  /* Event handling */
  private transient MessageencryptorEventListener eventListener = null;
  
  @Override
  public void fireSupercoreIntercept(int opCode, String data, Object target) {
    // With no listener the callback is a no-op. A Throwable from the handler becomes an
    // XmlSecurityException with code -1, is reported as an error event, and is stored on the
    // engine.
    if (eventListener != null) {
      MessageencryptorSupercoreInterceptEvent e = new MessageencryptorSupercoreInterceptEvent(this);
      e.opId = opCode;
      e.id = data;
      e.obj = target;
  
      try {
        eventListener.supercoreIntercept(e);
      }
      catch (Throwable err) {		  
        XmlSecurityException ex = new XmlSecurityException(err, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + err.getMessage());
        MessageencryptorErrorEvent errEvent = new MessageencryptorErrorEvent(this);
        errEvent.errorCode = ex.getErrorCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        
        
        engine.setException(ex);
      }
    }
  }

  /**
   * A failing error handler is not sent another error event, since that handler is the one that
   * failed; the failure goes only to the engine.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      MessageencryptorErrorEvent e = new MessageencryptorErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      
      try {
        eventListener.error(e);
      }
      catch (Throwable err) {		  
        XmlSecurityException ex = new XmlSecurityException(err, -1, "An unhandled error occurred in the Error event handler: " + err.getMessage());
        engine.setException(ex);
      }
    }
  }

  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      MessageencryptorNotificationEvent e = new MessageencryptorNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      
      try {
        eventListener.notification(e);
      }
      catch (Throwable err) {		  
        XmlSecurityException ex = new XmlSecurityException(err, -1, "An unhandled error occurred in the Notification event handler: " + err.getMessage());
        MessageencryptorErrorEvent errEvent = new MessageencryptorErrorEvent(this);
        errEvent.errorCode = ex.getErrorCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        
        
        engine.setException(ex);
      }
    }
  }

  /**
   * Only one listener is held; adding replaces any earlier one.
   */
  public synchronized void addMessageencryptorEventListener(MessageencryptorEventListener l) throws TooManyListenersException {
      eventListener = l;
  }

  public synchronized void removeMessageencryptorEventListener(MessageencryptorEventListener l) {
      // The single listener is cleared whatever l is.
      eventListener = null;
  }

/* Private internals */
private EncryptionJob engine = null;
/**
 * The same object is given to the engine at construction as its lock.
 */
private Object lock = null;

/* Transient members */
private transient String cachedText = null;

}
