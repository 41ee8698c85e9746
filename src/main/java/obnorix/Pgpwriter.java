/*
 * Wraps a PgpProcessor core so an Android app can set PGP armor, compression, key, passphrase and
 * input/output options, then run sign or encrypt operations. The constructor registers with
 * NeoOuterLayerEndpoint, creates the core with a lock object that both sides hold, and seeds
 * default property values. Property accessors forward to the core, and setters rewrap
 * XmlSecurityException as ObnoRixException. The first call to config, doAction or any sign/encrypt
 * method runs the runtime license check once; when a Context was given, that check can show an
 * evaluation dialog. Core callbacks arrive through the fire methods, which fill event objects,
 * call the single registered listener, and copy out-parameters back through one-element arrays.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.KeyPassphraseListener;
import app.signing.PgpProcessor;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Facade over a PgpProcessor: properties and methods pass straight through, and core
 * XmlSecurityException failures are rethrown as ObnoRixException.
 */
public class Pgpwriter implements InterceptEvents, KeyPassphraseListener, Serializable
{
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  /**
   * The value passed in is discarded, so getAbout keeps returning the same text whatever is
   * assigned.
   */
  public void setAbout(String newAbout) {  }//dummy
  private transient String cachedValue = null;


  /**
   * The shorter constructors pass null for the missing Context or license, so all construction
   * runs through the two-argument form.
   */
  public Pgpwriter(){this(null, null);}
  public Pgpwriter(Context context){this(context, null);}
  public Pgpwriter(String runtimeLicense){this(null, runtimeLicense);}
  public Pgpwriter(Context context, String runtimeLicense)
  {
		PgpProcessor c = null;
		Object lk = null;

    // Stored before setRtk because that call reads the field; a null license is forwarded as null.
    this.runtimeLicense = runtimeLicense;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

    // A failure to load the native library is ignored here, so construction goes on either way.
    try { JNIExtractor.loadLib(); } catch (Exception ex) {}
    try
    {
      // This single object is kept in the wrapper's lock field and also handed to the core, so
      // both refer to the same instance.
      lk = new Object();
      lock = lk;
      c = new PgpProcessor(this, lk);
      component = c;

      // The flag stays true while the default setters below run and is cleared after the try
      // block.
      c.constructing = true;
      boolean isMainLooper = false;

      // When the core reports itself disabled, it is re-set to whether the calling thread has any
      // Looper, not only the main one: true with a looper, false without.
      if(PgpProcessor.isDisabled())
      {
        if(Looper.myLooper() == null)
          isMainLooper = false;
        else isMainLooper = true;
        PgpProcessor.setDisabled(isMainLooper);
      }


      //initialize property storage
		  c.setArmor(false);
		  // Together with setArmor(false) above, the defaults are no armor, no compression (level
		  // 0), CAST5 as symmetric algorithm, pptNone protection, and empty strings for paths,
		  // passphrase, hash algorithm, names and timestamp.
		  c.setArmorBoundary("");
		  c.setArmorHeaders("");
		  c.setCompress(false);
		  c.setCompressionAlgorithm("Uncompressed");
		  c.setCompressionLevel(0);
		  c.setSymmetricKeyAlgorithm("CAST5");
		  c.setFilename("");
		  c.setFIPSMode(false);
		  c.setHashAlgorithm("");
		  c.setInputPath("");
		  c.setInputIsText(false);
		  c.setOutputPath("");
		  c.setPassphrase("");
		  c.setOriginalName("");
		  c.setProtection(pptNone);
		  c.setTimestamp("");
  	}
  	catch(XmlSecurityException e)
  	{
  	}
  	// The catch above swallows a failing setter, so the remaining defaults are skipped but this
  	// reset still runs.
  	component.constructing = false;
  }

  //Properties
  public boolean isArmor()
  {
		return component.getArmor();
  }
	/**
	 * Every setter follows this pattern: forward to the core and wrap any XmlSecurityException in
	 * ObnoRixException; getters call the core directly and declare no exception.
	 */
	public void setArmor(boolean newArmor) throws ObnoRixException
  {
  	try
  	{
			component.setArmor(newArmor);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public String getArmorBoundary()
  {
		return component.getArmorBoundary();
  }
	public void setArmorBoundary(String newArmorBoundary) throws ObnoRixException
  {
  	try
  	{
			component.setArmorBoundary(newArmorBoundary);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public String getArmorHeaders()
  {
		return component.getArmorHeaders();
  }
	public void setArmorHeaders(String newArmorHeaders) throws ObnoRixException
  {
  	try
  	{
			component.setArmorHeaders(newArmorHeaders);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public boolean isCompress()
  {
		return component.getCompress();
  }
	public void setCompress(boolean newCompress) throws ObnoRixException
  {
  	try
  	{
			component.setCompress(newCompress);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public String getCompressionAlgorithm()
  {
		return component.getCompressionAlgorithm();
  }
	public void setCompressionAlgorithm(String newCompressionAlgorithm) throws ObnoRixException
  {
  	try
  	{
			component.setCompressionAlgorithm(newCompressionAlgorithm);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public int getCompressionLevel()
  {
		return component.getCompressionLevel();
  }
	public void setCompressionLevel(int newCompressionLevel) throws ObnoRixException
  {
  	try
  	{
			component.setCompressionLevel(newCompressionLevel);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public PGPKeyList getEncryptingKeys()
  {
		// A fresh PGPKeyList wrapper around the core's encryption key list is created on each
		// call.
		return new PGPKeyList(component.getEncryptionKeys(), false);
  }
	public void setEncryptingKeys(PGPKeyList newEncryptingKeys)
  {
		// A null argument passes null to the core; otherwise the wrapper's backing list is cast to
		// NamedItemList. Unlike most setters, no exception translation happens here.
		component.setEncryptionKeys((newEncryptingKeys != null) ? (app.signing.NamedItemList) newEncryptingKeys.getBackingList() : null);
  }

  public String getEncryptionAlgorithm()
  {
		// EncryptionAlgorithm maps onto the core's symmetric key algorithm, which the constructor
		// seeds with CAST5.
		return component.getSymmetricKeyAlgorithm();
  }
	public void setEncryptionAlgorithm(String newEncryptionAlgorithm) throws ObnoRixException
  {
  	try
  	{
			component.setSymmetricKeyAlgorithm(newEncryptionAlgorithm);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public ExternalCrypto getExternalCrypto()
  {
		       FileEntry res = component.getOptions();
		       // Returns null when the core has no options object, otherwise a new ExternalCrypto
		       // wrapper on each call.
		       return (res != null) ? new ExternalCrypto(res) : null;
  }/* no setter for non-array, non-collection obj propert*/

  public String getFilename()
  {
		return component.getFilename();
  }
	public void setFilename(String newFilename) throws ObnoRixException
  {
  	try
  	{
			component.setFilename(newFilename);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public boolean isFIPSMode()
  {
		return component.isFIPSMode();
  }
	public void setFIPSMode(boolean newFIPSMode) throws ObnoRixException
  {
  	try
  	{
			component.setFIPSMode(newFIPSMode);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public String getHashAlgorithm()
  {
		return component.getHashAlgorithm();
  }
	public void setHashAlgorithm(String newHashAlgorithm) throws ObnoRixException
  {
  	try
  	{
			component.setHashAlgorithm(newHashAlgorithm);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public byte[] getInputBytes()
  {
		return component.getInputBytes();
  }
	public void setInputBytes(byte[] newInputBytes) throws ObnoRixException
  {
  	try
  	{
			// The caller's array is cloned before it reaches the core, so later edits to that
			// array do not change the input; null is passed through as null.
			component.setInputBytes(((newInputBytes != null) ? newInputBytes.clone() : null));
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public String getInputFile()
  {
		// InputFile maps onto the core's input path.
		return component.getInputPath();
  }
	public void setInputFile(String newInputFile) throws ObnoRixException
  {
  	try
  	{
			component.setInputPath(newInputFile);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public boolean isInputIsText()
  {
		return component.getInputIsText();
  }
	public void setInputIsText(boolean newInputIsText) throws ObnoRixException
  {
  	try
  	{
			component.setInputIsText(newInputIsText);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public InputStream getInputStream()
  {
		return component.getInputStream();
  }
	public void setInputStream(InputStream newInputStream) throws ObnoRixException
  {
  	try
  	{
			component.setInputStream(newInputStream);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public byte[] getOutputBytes()
  {
		return component.getOutputBytes();
  }/* no setter for non-array, non-collection obj propert*/

  public String getOutputFile()
  {
		return component.getOutputPath();
  }
	public void setOutputFile(String newOutputFile) throws ObnoRixException
  {
  	try
  	{
			component.setOutputPath(newOutputFile);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public OutputStream getOutputStream()
  {
		return component.getOutputStream();
  }
	public void setOutputStream(OutputStream newOutputStream) throws ObnoRixException
  {
  	try
  	{
			component.setOutputStream(newOutputStream);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public String getPassphrase()
  {
		return component.getPassphrase();
  }
	public void setPassphrase(String newPassphrase) throws ObnoRixException
  {
  	try
  	{
			component.setPassphrase(newPassphrase);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public String getProfile()
  {
		// Profile maps onto two different core properties: reads use the output name, while
		// setProfile writes the original name.
		return component.getOutputName();
  }
	public void setProfile(String newProfile) throws ObnoRixException
  {
  	try
  	{
			component.setOriginalName(newProfile);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public int getProtection()
  {
		// The named values are the pptNone to pptHigh constants below, 0 to 3.
		return component.getProtection();
  }
	public void setProtection(int newProtection) throws ObnoRixException
  {
  	try
  	{
			component.setProtection(newProtection);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }

  public PGPKeyList getSigningKeys()
  {
		return new PGPKeyList(component.getSigningKeys(), false);
  }
	public void setSigningKeys(PGPKeyList newSigningKeys)
  {
		component.setSigningKeys((newSigningKeys != null) ? (app.signing.NamedItemList) newSigningKeys.getBackingList() : null);
  }

  public String getTimestamp()
  {
		// Read back through the core's string form of the timestamp.
		return component.getTimestampString();
  }
	public void setTimestamp(String newTimestamp) throws ObnoRixException
  {
  	try
  	{
			component.setTimestamp(newTimestamp);
	  }
	  catch (XmlSecurityException e)
	  {
	  	throw new ObnoRixException(e);
	  }
  }


  //config
	public String config(String configurationString) throws ObnoRixException
	{

	 	// On first use the license is verified, the flag is set so later calls skip the check, and
	 	// the license is sent to the endpoint again. If verifyLicense throws, the flag stays false
	 	// and the next call checks again.
	 	if (this.licenseChecked == false) {  verifyLicense();  this.licenseChecked = true; NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);}
		try
    {
    		// The whole configuration string goes to parseLine, and the core's reply is returned
    		// unchanged.
    		return component.parseLine(configurationString);
    }
    catch(XmlSecurityException e)
    {
    		throw new ObnoRixException(e);
    }
	}

	public String doAction(String actionID, String actionParams) throws ObnoRixException
	{

	 	// Same one-time license gate as config.
	 	if (this.licenseChecked == false) {  verifyLicense();  this.licenseChecked = true; NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);}
		try
    {
    		// The action id and parameters are forwarded to the core's lookup, and its result
    		// string is returned.
    		return component.lookup(actionID, actionParams);
    }
    catch(XmlSecurityException e)
    {
    		throw new ObnoRixException(e);
    }
	}

  //Methods
  	public void clearTextSign() throws ObnoRixException
  	{

    	// Each operation method opens with the same one-time license gate before calling the core.
    	if (this.licenseChecked == false) {  verifyLicense();  this.licenseChecked = true; NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);}
    	try
      {
      		component.clearTextSign();
      }
      catch(XmlSecurityException e)
      {
      		throw new ObnoRixException(e);
      }
    	}

  	
  	public void encrypt() throws ObnoRixException
  	{

    	if (this.licenseChecked == false) {  verifyLicense();  this.licenseChecked = true; NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);}
    	try
      {
      		component.encrypt();
      }
      catch(XmlSecurityException e)
      {
      		throw new ObnoRixException(e);
      }
    	}

  	
  	public void encryptAndSign() throws ObnoRixException
  	{

    	if (this.licenseChecked == false) {  verifyLicense();  this.licenseChecked = true; NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);}
    	try
      {
      		component.encryptAndSign();
      }
      catch(XmlSecurityException e)
      {
      		throw new ObnoRixException(e);
      }
    	}

  	
  	public void sign(boolean sigOnly) throws ObnoRixException
  	{

    	if (this.licenseChecked == false) {  verifyLicense();  this.licenseChecked = true; NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);}
    	try
      {
      		// sigOnly is passed straight through to the core's signData.
      		component.signData(sigOnly);
      }
      catch(XmlSecurityException e)
      {
      		throw new ObnoRixException(e);
      }
    	}


    //lifecycle

    public void dispose() throws ObnoRixException
    {
    	try
      {
      // Releases the core's resources; finalize also calls this.
      if (this.component != null) component.doRelease();
      }
      catch(XmlSecurityException e)
      {
      		throw new ObnoRixException(e);
      }

     }

     @Override
    protected void finalize() throws Throwable {
	     try
       {
       // super.finalize runs in the finally block, so it still runs when dispose throws
       // ObnoRixException.
       if (this.component != null) dispose();
       }
       finally
       {

         super.finalize();
       }
	  }




    //events

  	public static final int pptNone = 0;
  	/**
  	 * Protection levels for setProtection, from pptNone (0) above through pptHigh (3).
  	 */
  	public static final int pptLow = 1;
  	public static final int pptNormal = 2;
  	public static final int pptHigh = 3;




		@Override
		public void fireSupercoreIntercept(int opCode, String tag, Object objWrapper) {
		  // Events are dropped when no listener is registered. A throwable from the handler
		  // becomes an XmlSecurityException with code -1, which is sent first to listener.error
		  // and then to the core's reportError. If error itself throws there, that exception
		  // leaves this method.
		  if (this.listener != null)
		  {
        PgpwriterSupercoreInterceptEvent e = new PgpwriterSupercoreInterceptEvent(this);
        e.opId = opCode;
        e.id = tag;
        e.obj = objWrapper;
        try
        {
          this.listener.supercoreIntercept(e);
        }
        catch (Throwable err)
        {
          XmlSecurityException error = new XmlSecurityException(err, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + err.getMessage());
          PgpwriterErrorEvent ex = new PgpwriterErrorEvent(this);
          ex.errorCode = error.getErrorCode();
          ex.description = error.getMessage();
          this.listener.error(ex);

          component.reportError(error);
        }
		  }
		}

	/**
	 * A failing error handler is reported only to the core, so error is not called a second time
	 * for its own failure.
	 */
	public void fireError(int errorCode, String description) {
	  if (this.listener != null)
	  {
      PgpwriterErrorEvent e = new PgpwriterErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try
      {
        this.listener.error(e);
      }
      catch (Throwable err)
      {
        XmlSecurityException error = new XmlSecurityException(err, -1, "An unhandled error occurred in the Error event handler: " + err.getMessage());

        component.reportError(error);
      }
	  }
	}

	/**
	 * signedData is an in/out array of at least one element. The event is seeded from
	 * signedData[0], and the handler's value is written back to it.
	 */
	public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
	  if (this.listener != null)
	  {
      PgpwriterExternalSignEvent e = new PgpwriterExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedData[0];
      try
      {
        this.listener.externalSign(e);
      }
      catch (Throwable err)
      {
        XmlSecurityException error = new XmlSecurityException(err, -1, "An unhandled error occurred in the ExternalSign event handler: " + err.getMessage());
        PgpwriterErrorEvent ex = new PgpwriterErrorEvent(this);
        ex.errorCode = error.getErrorCode();
        ex.description = error.getMessage();
        this.listener.error(ex);

        component.reportError(error);
      }
      // The write-back runs after the catch, so whatever the handler set is returned even if it
      // then threw.
      signedData[0] = e.signedData;
	  }
	}

	@Override
	public void fireKeyPassphraseNeeded(String keyID, String userID, boolean mainKey, String[] passphrase, boolean[] skip) {
	  if (this.listener != null)
	  {
      PgpwriterKeyPassphraseNeededEvent e = new PgpwriterKeyPassphraseNeededEvent(this);
      e.keyID = keyID;
      e.userID = userID;
      e.mainKey = mainKey;
      e.passphrase = passphrase[0];
      e.skip = skip[0];
      try
      {
        this.listener.keyPassphraseNeeded(e);
      }
      catch (Throwable err)
      {
        XmlSecurityException error = new XmlSecurityException(err, -1, "An unhandled error occurred in the KeyPassphraseNeeded event handler: " + err.getMessage());
        PgpwriterErrorEvent ex = new PgpwriterErrorEvent(this);
        ex.errorCode = error.getErrorCode();
        ex.description = error.getMessage();
        this.listener.error(ex);

        component.reportError(error);
      }
      // For example, a handler that sets e.skip = true leaves skip[0] true for the caller.
      passphrase[0] = e.passphrase;
      skip[0] = e.skip;
	  }
	}

	public void fireNotification(String eventID, String eventParam) {
	  if (this.listener != null)
	  {
      PgpwriterNotificationEvent e = new PgpwriterNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try
      {
        this.listener.notification(e);
      }
      catch (Throwable err)
      {
        XmlSecurityException error = new XmlSecurityException(err, -1, "An unhandled error occurred in the Notification event handler: " + err.getMessage());
        PgpwriterErrorEvent ex = new PgpwriterErrorEvent(this);
        ex.errorCode = error.getErrorCode();
        ex.description = error.getMessage();
        this.listener.error(ex);

        component.reportError(error);
      }
	  }
	}

	@Override
	public void fireProgress(long current, long total, boolean[] cancel) {
	  if (this.listener != null)
	  {
      PgpwriterProgressEvent e = new PgpwriterProgressEvent(this);
      e.current = current;
      e.total = total;
      e.cancel = cancel[0];
      try
      {
        this.listener.progress(e);
      }
      catch (Throwable err)
      {
        XmlSecurityException error = new XmlSecurityException(err, -1, "An unhandled error occurred in the Progress event handler: " + err.getMessage());
        PgpwriterErrorEvent ex = new PgpwriterErrorEvent(this);
        ex.errorCode = error.getErrorCode();
        ex.description = error.getMessage();
        this.listener.error(ex);

        component.reportError(error);
      }
      cancel[0] = e.cancel;
	  }
	}


  /**
   * Holds at most one listener and is transient, so it is not serialized with the object.
   */
  private transient PgpwriterEventListener listener = null;


  /**
   * Replaces any previous listener rather than adding another; the declared
   * TooManyListenersException is never thrown here.
   */
  public synchronized void addPgpwriterEventListener(PgpwriterEventListener listener) throws TooManyListenersException {
    this.listener = listener;
  }

  /**
   * Clears the listener whatever argument is passed, even one that was never added.
   */
  public synchronized void removePgpwriterEventListener(PgpwriterEventListener listener) {
    this.listener = null;
  }

  //instances
  private PgpProcessor component = null;
  private Object lock = null;

	//Set once the runtime license has been verified
	private boolean licenseChecked = false;


	//Runtime license key, also passed on to the core
	private String runtimeLicense;
	/**
	 * Used only for the evaluation dialog, and set to null after the first verifyLicense call.
	 */
	private Context context;

  public String getRuntimeLicense()
  {
    // A stored non-empty license is returned as is. Otherwise a machine key is requested with the
    // same 516 value verifyLicense uses, and any exception from that is swallowed. A non-null
    // result is sent to the endpoint, and null is returned as an empty string.
    if (this.runtimeLicense != null && this.runtimeLicense.length() > 0) return this.runtimeLicense;
    try {
      this.runtimeLicense = LicenseChecker.checkMachineKey(516, obnorix.Pgpwriter.class, new int[1]);
    } catch (Exception e) {}
    if (this.runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    return (this.runtimeLicense == null) ? "" : this.runtimeLicense;
  }
	public void setRuntimeLicense(String newRuntimeLicense)
  {
    // Null or empty input changes nothing. For "-", the first branch stores "-" and sends it, then
    // the second branch sets the field to null and sends "" instead.
    if (newRuntimeLicense != null && newRuntimeLicense.length() > 0) {
      this.runtimeLicense = newRuntimeLicense;
      NeoOuterLayerEndpoint.setRtk(newRuntimeLicense);
    }
    //"-" clears the stored license
    if ("-".equals(newRuntimeLicense)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

	/**
	 * Checks the stored license and lets a RuntimeException through when there is no Context or
	 * when its message contains "code: N" or "code: O". Any other failure shows the evaluation
	 * dialog, marks the license as checked, and returns normally.
	 */
	private void verifyLicense(){

			try {
			LicenseChecker.checkRuntimeKey(516, obnorix.Pgpwriter.class, this.runtimeLicense);
			}catch (RuntimeException e){
					android.util.Log.e("ObnoRix 2022", e.getMessage());

					if(context == null){
						throw e;
					}
					
					if(e.getMessage().contains("code: N") || e.getMessage().contains("code: O")){
					    throw e;
					}else{
						showEvaluationDialog("ObnoRix 2022 (Pgpwriter component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
						
						// Set here as well as by the callers, so the early return also counts as a
						// completed check.
						this.licenseChecked = true;
						return;
					}
			
			}finally{
			  // Runs on both the rethrow and the return path, so only the first verification can
			  // ever show a dialog; later checks see a null Context and rethrow.
			  context = null;
			}

	}

	private void showEvaluationDialog(final String message){

		//A looper is prepared here when the calling thread has none
		final boolean createdLooper = Looper.myLooper() == null;

		// Prepared before the Handler is created below, because new Handler() binds to the current
		// thread's looper and needs one.
		if(createdLooper){
			Looper.prepare();
		}

		// this.context is still set here because verifyLicense clears it only after this method
		// returns.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		final Handler handler  = new Handler();

			 DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
		 		 @Override
		 		 public void onClick(DialogInterface dialog, int which)
		 		 {
		 			  // Quits the loop only when this method prepared it, so a looper the caller
		 			  // already had is never stopped.
		 			  switch (which){
		 			  case DialogInterface.BUTTON_POSITIVE:
		 			     //Ends the loop started below
		 			  	 if(createdLooper)Looper.myLooper().quit();

		 			     break;
		 			  }
		 			}
		 		 };

		 		// Not cancelable, so the OK button is the only way to close the dialog and end the
		 		// loop.
		 		builder.setMessage(message)
				.setCancelable(false)
		 		.setPositiveButton("OK", listener);


	     	    //With a freshly prepared looper the dialog is shown from inside the loop
	     	    if(createdLooper){
	     	     // The looper is not running yet, so showing is posted and happens in the loop's
	     	     // first pass. loop() then blocks until OK quits it, which holds the licensed call
	     	     // until the user confirms.
	     	     handler.post(
	     	    		 new Runnable() {
	     	    	            @Override
	     	    	            public void run() {
	     	    	         	  builder.show();
	     	    	         	 
	     	    	            }
	     		 });
	     	    android.os.Looper.loop();   
	     	    android.util.Log.d("SSL","Out of looper!");
	     	    }
	     	   else{
	     		   // On a thread that already has a looper, the dialog is shown and this returns
	     		   // at once without waiting.
	     		   builder.show();
	     	   }
	}


}
