/*
 * Runs public key encryption, decryption, signing and signature verification on byte arrays, files
 * and streams by passing each call to a SignatureFunction engine; the property getters and setters
 * read and write the engine's settings directly. Each engine XmlSecurityException is rethrown as
 * ObnoRixException. The constructors store an optional Android Context and runtime license key,
 * pass the key to NeoOuterLayerEndpoint, and apply default engine settings. The first call on an
 * instance to config, doAction or any encrypt, decrypt, sign or verify method runs checkLicense
 * before it reaches the engine. The engine reports back through the three fire methods, which pass
 * events to a single listener slot.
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
import app.signing.JsonKeyInfo;
import app.signing.KeyHolder;
import app.signing.ProxyEvents;
import app.signing.SignatureFunction;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 *  The class that handles public key cryptography operations:
 *  encryption, decryption, signing and signature verification
 *  with a {@link obnorix.CryptoKey CryptoKey}.
 */ 

public class Publickeycrypto implements ProxyEvents, InterceptEvents, Serializable {
  // Return values
  
  /**
   *  Valid. 
   */
  public static final int svtValid = 0;
  
  /**
   *  Unknown. 
   */
  public static final int svtUnknown = 1;
  
  /**
   *  Corrupted. 
   */
  public static final int svtCorrupted = 2;
  
  /**
   *  Signer Not Found. 
   */
  public static final int svtSignerNotFound = 3;
  
  /**
   *  Failure. 
   */
  public static final int svtFailure = 4;
  

  
  // Encoding types
  
  /**
   *  Default encoding. 
   */
  public static final int cetDefault = 0;
  
  /**
   *  Encode as raw binary. 
   */
  public static final int cetBinary = 1;
  
  /**
   *  Encode as Base-64. 
   */
  public static final int cetBase64 = 2;
  
  /**
   *  Compact encoding. 
   */
  public static final int cetCompact = 3;
  
  /**
   *  Encode as JSON. 
   */
  public static final int cetJSON = 4;
  
  private transient String scratchText = null;
  /**
   * Both the engine and the lock it receives are created only in the constructor, and this object
   * is passed to the engine as the target for its callbacks.
   */
  private SignatureFunction engine = null;
  private Object lock = null;
  /**
   * A single listener slot: adding a listener replaces any previous one, and because the field is
   * transient a deserialized instance starts with no listener.
   */
  private transient PublickeycryptoEventListener listener = null;
  

  /**
   * Set after the first license check has passed or has shown the evaluation dialog, and never
   * cleared, so checkLicense runs at most once per instance unless it throws.
   */
  private boolean licenseChecked = false;
  private String licenseKey;
  /**
   * Used only to build the evaluation dialog; checkLicense sets it to null in its finally block,
   * so a repeat check after a thrown failure runs with no Context and rethrows instead of showing
   * a dialog.
   */
  private Context context;
  /**
   * Returns text from AboutPropertyEditor; the matching setter below ignores its argument.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   *  The About property.
   */
  public void setAbout(String about) {}
  
  /**
   * Each shorter constructor passes null for the context or license key it does not take, so all
   * setup happens in the two-argument form.
   */
  public Publickeycrypto(Context context) {
    this(context,null);
  }

  public Publickeycrypto(String licenseKey) {
    this(null,licenseKey);
  }
  
  public Publickeycrypto() {
    this(null, null);
  }
    
  public Publickeycrypto(Context context, String licenseKey) {
    this.licenseKey = licenseKey;
    this.context = context;
      
    // The license key is passed on even when it is null; getRuntimeLicense and setRuntimeLicense
    // can set it again later.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.licenseKey); 

    // A failure to load the native library is swallowed here and construction goes on.
    try{
      JNIExtractor.loadLib();
    }catch(Exception e){
        
    }
    try{
        this.lock = new Object();
        this.engine = new SignatureFunction(this, lock);
        // legacyFlag stays true while the defaults below are applied and is cleared afterwards,
        // even if one of the setters throws.
        engine.legacyFlag = true;
        // When the engine reports itself disabled, the flag is set again from the calling thread:
        // it stays set on a thread that has a Looper and is cleared on one that has none.
        if (SignatureFunction.isDisabled()) {
          SignatureFunction.setDisabled(Looper.myLooper() != null);
        }
        // Defaults are FIPS off, SHA256, default input and output encodings, and an empty scheme
        // and parameter string; if any step throws, the catch ends the sequence and the later
        // defaults are not applied.
        engine.setFIPSMode(false);
        engine. setHashAlgorithm("SHA256");
        engine.setInputEncoding(cetDefault);
        engine.setOutputEncoding(cetDefault);
        engine.setScheme("");
        engine.setParams("");
    }catch(XmlSecurityException e){}
    engine.legacyFlag = false;

  }
  

  /**
   *  Indicates whether the <i>Key</i> can be used for encryption.
   */
  public boolean isCanEncrypt() {
    return engine.supportsEncryption();
  }
  
  /**
   *  Indicates whether the <i>Key</i> can be used to create digital 
   * signatures.
   */
  public boolean isCanSign() {
    return engine.supportsSigning();
  }
  
  /**
   *  Indicates whether FIPS mode is enabled.
   */
  public boolean isFIPSMode() {
      
      return engine.isFIPSMode();
  }
  
  /**
   *  The FIPSMode property.
   */
  public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
    try {
        engine.setFIPSMode(FIPSMode);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  The hash algorithm used for signing.
   */
  public String getHashAlgorithm() {
      
      return engine.getHashAlgorithmName();
  }
  
  /**
   *  The HashAlgorithm property.
   */
  public void setHashAlgorithm(String HashAlgorithm) throws ObnoRixException {
    try {
        engine.setHashAlgorithm(HashAlgorithm);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Defines how input data is converted by the method into binary form.
   */
  public int getInputEncoding() {
      
      return engine.getInputEncoding();
  }
  
  /**
   *  The InputEncoding property.
   */
  public void setInputEncoding(int InputEncoding) throws ObnoRixException {
    try {
        engine.setInputEncoding(InputEncoding);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  If set, then a hash of input data is signed, or the signature on a hash 
   * is verified.
   */
  public boolean isInputIsHash() {
      
      return engine.getInputIsHash();
  }
  
  /**
   *  The InputIsHash property.
   */
  public void setInputIsHash(boolean InputIsHash) throws ObnoRixException {
    try {
        engine.setInputIsHash(InputIsHash);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /** 
   *  Returns the JSON settings, or null if there are none.
   */
  public JWSettings getJsonDetails() {
      // Each call wraps the engine's current headers in a new JWSettings, so edits made through
      // one returned object are not tied to later calls.
      JsonKeyInfo JsonKeyInfoHolder= engine.getHeaders();
      if (JsonKeyInfoHolder != null){
          return new JWSettings(JsonKeyInfoHolder);
      }else {
          return null;
      }
  }
  
  /**
   *  A specific key to be used for encryption or signing. 
   */
  public CryptoKey getKey() {
      KeyHolder keyHolder = engine.getKey();
      // A new CryptoKey wrapper is built on each call; null means the engine has no key set.
      return keyHolder != null ? new CryptoKey(keyHolder) : null;
  }
  
  /**
   *  The Key property.
   */
  public void setKey(CryptoKey Key) throws ObnoRixException {
    try {
          // A null Key goes to the engine as null and is not dereferenced.
          engine.setKey(Key != null ? Key.getNativeKey() : null);
      }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  The format of the encoded bytes. 
   */
  public int getOutputEncoding() {
      
      return engine.getOutputEncoding();
  }
  
  /**
   *  The OutputEncoding property.
   */
  public void setOutputEncoding(int OutputEncoding) throws ObnoRixException {
    try {
        engine.setOutputEncoding(OutputEncoding);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  The scheme to be used for signing/encrypting the data.
   */
  public String getScheme() {
      
      return engine.getScheme();
  }
  
  /**
   *  The Scheme property.
   */
  public void setScheme(String Scheme) throws ObnoRixException {
    try {
        engine.setScheme(Scheme);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Extra parameters to supply to the selected scheme.
   */
  public String getSchemeParams() {
      
      return engine.getParams();
  }
  
  /**
   *  The SchemeParams property.
   */
  public void setSchemeParams(String SchemeParams) throws ObnoRixException {
    try {
        engine.setParams(SchemeParams);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Contains the result code of the verification of a signature,
   * one of the svt constants.
   */
  public int getSignatureValidationResult() {
      
      return engine.getVerifyResult();
  }
  
  /**
   *  The RuntimeLicense property.
   */
  public String getRuntimeLicense() { 
		// A non-empty stored key is returned unchanged. Otherwise a machine key is requested, and
		// any exception from that request is ignored.
		if (licenseKey != null && licenseKey.length() > 0) {
			return licenseKey;
		}	
		try { 
			licenseKey = LicenseChecker.checkMachineKey(405, Publickeycrypto.class, new int[]{0});
		} catch(Exception e) {}
		
		// A key that was found is stored and pushed to the endpoint; if none was found, the caller
		// gets an empty string, never null.
		if(licenseKey != null) {
			NeoOuterLayerEndpoint.setRtk(licenseKey);
		}
		
		return (licenseKey == null ? "": licenseKey);	
	}
  
  /**
   *  The RuntimeLicense property.
   */
  public void setRuntimeLicense(String key) {
	  // A null or empty key changes nothing. The marker "-" is non-empty, so it is first stored
	  // and pushed, and then the next branch replaces it with null and pushes an empty string.
	  if (key != null && key.length() > 0) { 
		  licenseKey = key;
		  NeoOuterLayerEndpoint.setRtk(licenseKey);
	  }

	  if ("-".equals(key)) {
		  licenseKey = null; // remove property
		  NeoOuterLayerEndpoint.setRtk("");
	  }
  }
  
  /**
   * Asks LicenseChecker to validate the stored key with the same product number used in
   * getRuntimeLicense. When the check fails with a RuntimeException, the message is logged, and
   * the exception is rethrown if there is no Context; otherwise an evaluation notice is shown and
   * the check counts as done.
   */
  private void checkLicense() {
	  try {
		  LicenseChecker.checkRuntimeKey(405, Publickeycrypto.class, licenseKey);
	  } catch (RuntimeException e) {
		  Log.e("ObnoRix 2022", e.getMessage());
		  if (context == null) throw e;
		  
		  // Messages containing either of these codes are rethrown even when a Context is present,
		  // so no dialog is shown for them.
		  if((e.getMessage().contains("code: N")) || (e.getMessage().contains("code: O"))) throw e;
		  
		  showDialog("ObnoRix 2022 (Publickeycrypto component).\r\n"
		  		+ "This application uses an evaluation version of the component. "
		  		+ "You may test it for a period of 30 days as specified in the Licensing Agreement.  "
		  		+ "Further use requires a license.  "
		  		+ "For more information, "
				+ "please visit www.vendor.example.");
		  licenseChecked = true;
	  }
	  finally {
		  // The Context is cleared on every path, including success and rethrow, so at most one
		  // dialog is ever built from it.
		  context = null;
	  }
  		
  }
  
  /**
   * Shows the notice with a single OK button. On a thread that has no Looper, this method prepares
   * one, posts the show call to it and blocks in Looper.loop until OK quits that loop; on a thread
   * that already has a Looper it shows the dialog and returns at once.
   */
  private void showDialog(final String licenseMessage) {
	  boolean isLooperNew = Looper.myLooper() == null;

	  if (isLooperNew) { 
		  // Needed before new Handler() on this thread, because that constructor binds to the
		  // current thread's Looper.
		  Looper.prepare(); //we are in worker thread
	  }

	  final AlertDialog.Builder builder = new AlertDialog.Builder(context);

	  Handler h = new Handler();

	  // Final copy so the anonymous listener can tell whether this method started the loop it must
	  // quit.
	  final boolean appLooper = isLooperNew;

	  final DialogInterface.OnClickListener closeAndoridDialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			if (appLooper) {
				// Ends the Looper.loop call below and lets showDialog return; on a thread that
				// already had a Looper the click does nothing, so the caller's loop keeps running.
				Looper.myLooper().quit();
				Log.d("SSL" , "Called looper quit");
			}
		} 
	  }; 

	  builder.setMessage(licenseMessage)
		.setCancelable(false)
		.setPositiveButton("OK", closeAndoridDialog); 

	  if(appLooper){
		  // The show call is posted rather than made directly so that it runs inside the loop
		  // started on the next statement.
		  h.post(new Runnable() { 
			  @Override 
			  public void run() {
				  builder.show(); 
			  } 
		  }); 
		  Looper.loop(); 
		  Log.d("SSL", "Out of looper!"); 
	  }else { 
		  builder.show(); 
	  }
	  
  }

  
  /**
   *  Sets or retrieves values for configuration settings.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
    	// Same guard used by every operation below: a RuntimeException from checkLicense is not
    	// caught here and reaches the caller unwrapped, and licenseChecked then stays false, so
    	// the next call checks again.
    	if(!this.licenseChecked) {
  		  checkLicense();
  		  this.licenseChecked = true;
  		  // The key is pushed to the endpoint once more after the check, in case the check path
  		  // changed the stored key.
  		  NeoOuterLayerEndpoint.setRtk(licenseKey);
  	  }
        // Returns whatever string the engine's parser produces for the configuration line, whether
        // it sets a value or reads one.
        return engine.parseLine(configurationString);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  public byte[] decrypt(byte[] encrypted) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      			// Uses the key, scheme and encodings currently set on the engine; this class adds
      			// nothing beyond the license guard and wrapping the exception.
      			return engine.decryptBytes(encrypted);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Performs public key decryption.
   */
  public void decryptFile(String encryptedFile, String decryptedFile) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        engine.decryptFile(encryptedFile, decryptedFile);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Performs public key decryption.
   */
  public void decryptStream(InputStream encryptedStream, OutputStream decryptedStream) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        // Streams go straight to the engine; this method neither closes nor wraps them.
        engine.decrypt(encryptedStream, decryptedStream);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Performs an arbitrary action.
   */
  public String doAction(String actionID, String input) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        // The action ID and input are passed to the engine's lookup, and its string result is
        // returned as is.
        return engine.lookup(actionID, input);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  public byte[] encrypt(byte[] plaintext) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      			return engine.encryptBytes(plaintext);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Performs public key encryption.
   */
  public void encryptFile(String plaintextFile, String encryptedFile) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        engine.encryptFile(plaintextFile, encryptedFile);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Performs public key encryption.
   */
  public void encryptStream(InputStream plaintextStream, OutputStream encryptedStream) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        engine.encrypt(plaintextStream, encryptedStream);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Signs an array of bytes.
   */
  public byte[] sign(byte[] input, boolean detached) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        // With detached set, the engine is asked for a signature kept apart from the data instead
        // of one that wraps it.
        return engine.signBytes(input, detached);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Signs an input file.
   */
  public void signFile(String inputFile, String outputFile, boolean detached) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        engine.signFile(inputFile, outputFile, detached);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Signs an input stream.
   */
  public void signStream(InputStream input, OutputStream output, boolean detached) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        engine.sign(input, output, detached);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Verifies signature on an array of bytes. This method works for non-detached 
   * signatures only.
   */
  public byte[] verify(byte[] signedData) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        // Returns the data taken out of the signed input; the result code can then be read through
        // getSignatureValidationResult, which reads the engine's verify result.
        return engine.unsignBytes(signedData);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Verifies detached signature.
   */
  public void verifyDetached(byte[] signedData, byte[] detachedSignature) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        // Returns nothing, so the caller learns the outcome from an exception or from
        // getSignatureValidationResult afterwards.
        engine.verifyBytes(signedData, detachedSignature);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Verifies detached signature.
   */
  public void verifyDetachedFile(String inputDataFile, String inputSignatureFile) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        engine.verifyFile(inputDataFile, inputSignatureFile);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Verifies detached signature.
   */
  public void verifyDetachedStream(InputStream inputDataStream, InputStream inputSignatureStream) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        engine.verify(inputDataStream, inputSignatureStream);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Verifies signature and extracts data.
   */
  public void verifyFile(String inputFile, String outputFile) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        engine.unsignFile(inputFile, outputFile);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Verifies signature and extracts data.
   */
  public void verifyStream(InputStream input, OutputStream output) throws ObnoRixException {
    try {
      if(!this.licenseChecked) {
    	  checkLicense();
    	  this.licenseChecked = true;
    	  NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
        // Extracted data is written to output as the engine unwraps the signed stream.
        engine.unsign(input, output);
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  /**
   *  Dispose cleans all the resources allocated to the component.
   */
  public void dispose() throws ObnoRixException {
    try {
      // The null check covers an engine that was never assigned; release errors are wrapped like
      // every other engine error.
      if (engine != null) {engine.doRelease();}
    }
    catch (XmlSecurityException z) {
      throw new ObnoRixException(z);
    }
  }
  
  protected void finalize() throws java.lang.Throwable {
    // Release is attempted again at garbage collection, and super.finalize still runs if dispose
    // throws.
    try {dispose();} finally {super.finalize();}
  }

  /**
   * The engine calls this for an intercepted operation. A Throwable from the listener is wrapped
   * with error code -1, sent to the listener's error handler and then reported to the engine.
   */
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (this.listener != null) {
      PublickeycryptoSupercoreInterceptEvent e = new PublickeycryptoSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        this.listener.supercoreIntercept(e);
      }
      catch (Throwable zz) {
        XmlSecurityException z = new XmlSecurityException(zz, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + zz.getMessage());
        PublickeycryptoErrorEvent err = new PublickeycryptoErrorEvent(this);
        err.errorCode = z.getErrorCode();
        err.description = z.getMessage();
        this.listener.error(err);
        this.engine.reportError(z);
      }
    }
  }
  
  /**
   * A failure inside the error handler is only reported to the engine and is not sent back to the
   * error handler, which avoids calling it over and over.
   */
  public void fireError(int errorCode, String description) {
    if (this.listener != null) {
      PublickeycryptoErrorEvent e = new PublickeycryptoErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        this.listener.error(e);
      }
      catch (Throwable zz) {
        XmlSecurityException z = new XmlSecurityException(zz, -1, "An unhandled error occurred in the Error event handler: " + zz.getMessage());
        this.engine.reportError(z);
      }
    }
  }
  
  /**
   * Handled the same way as intercept events: a handler failure becomes an error event with code
   * -1 and is also reported to the engine.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (this.listener != null) {
      PublickeycryptoNotificationEvent e = new PublickeycryptoNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        this.listener.notification(e);
      }
      catch (Throwable zz) {
        XmlSecurityException z = new XmlSecurityException(zz, -1, "An unhandled error occurred in the Notification event handler: " + zz.getMessage());
        PublickeycryptoErrorEvent err = new PublickeycryptoErrorEvent(this);
        err.errorCode = z.getErrorCode();
        err.description = z.getMessage();
        this.listener.error(err);
        this.engine.reportError(z);
      }
    }
  }
  
  /**
   * Replaces any existing listener; the declared TooManyListenersException is never thrown here.
   */
  public synchronized void addPublickeycryptoEventListener(PublickeycryptoEventListener listener) throws TooManyListenersException {
    this.listener = listener;
    
  }
  
  public synchronized void removePublickeycryptoEventListener(PublickeycryptoEventListener listener) {
	  // Clears the slot whatever listener is passed, even one that was never added.
	  this.listener = null;
  }
  
}
