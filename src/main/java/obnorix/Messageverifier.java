/*
 * Wraps a native-backed signed-message verifier engine behind property accessors, action methods
 * and typed events, and converts the engine's XmlSecurityException into ObnoRixException.
 * Construction passes the runtime license to the outer layer endpoint, loads the native library
 * and creates the engine with this object as its callback target. The first call to
 * checkSignatureType, config, doAction, verify or verifyDetached runs the license check. That
 * check may block on an evaluation dialog when a Context was supplied. Engine callbacks arrive
 * through the fire methods, which forward to the single registered listener and record any handler
 * failure on the engine.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.CmsEventListener;
import app.signing.InterceptEvents;
import app.signing.SignedMessageVerifier;
import app.signing.TspTokenInfo;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

@SuppressWarnings("all")
public class Messageverifier implements CmsEventListener, InterceptEvents, Serializable {

  /**
   * Default constructor
   */
  public Messageverifier() {
    this((Context) null, (String) null);
  }

  /**
   * Constructor with context
   * @param context Application context, used to show the evaluation notice.
   */
  public Messageverifier(Context context) {
    this(context, (String) null);
  }

  /**
   * Constructor with an explicitly-specified runtime license key
   * @param runtimeLicense Runtime license key
   */
  public Messageverifier(String runtimeLicense) {
    this((Context) null, runtimeLicense);
  }

  /**
   * Constructor with context and runtime license
   */
  public Messageverifier(Context context, String runtimeLicense) {
    // Every other constructor ends here with null for whichever argument it lacks, so a null
    // context or a null license is a normal state for this object.
    this.runtimeLicense = runtimeLicense;
    this.context = context;

    // Check for super layer presence before passing on the runtime license.
    NeoOuterLayerEndpoint.connectToSupercore();

     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    // A failure to load the native library is swallowed and construction continues.
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {

    }
    try { 
      // The lock object is handed to the engine along with this instance, which implements the
      // engine's listener interfaces.
      lock = new Object();
      engine = new SignedMessageVerifier(this, lock);
      // legacyFlag is true only while the defaults below are applied. It is reset to false after
      // the try block whether or not a setter threw.
      engine.legacyFlag = true;
      // When the engine class reports itself disabled, the flag is reset to whether the
      // constructing thread has a Looper. Constructing on a plain thread clears it, while
      // constructing on a Looper thread keeps it set.
      if (SignedMessageVerifier.isDisabled()) {
        SignedMessageVerifier.setDisabled(Looper.myLooper() != null);
      }
      // Defaults are empty file names, an empty hash algorithm and FIPS mode off. An
      // XmlSecurityException from any of these setters is swallowed, which skips the remaining
      // defaults.
      engine.setDataFileName("");
      engine.setFIPSMode(false);
      engine.setHashAlgorithm("");
      engine.setInputFileName("");
      engine.setOutputFileName("");
    }
    catch (XmlSecurityException e) { }
    engine.legacyFlag = false;
  }

    public CertificateList getCertificates() {
    // The certificate list is wrapped with true as the second argument; getKnownCertificates wraps
    // with false.
    return new CertificateList(engine.getCertificates(),  true);
  }

    public String getClaimedSigningTime() {
    return engine.getSigningTime();
  }

    public String getContentType() {
    return engine.getContentType();
  }

    public byte[] getDataBytes() {
    return engine.getDataBytes();
  }

    public void setDataBytes(byte[] dataBytes) throws ObnoRixException {
    try {
      // The caller's array is cloned, so later changes to it do not reach the engine; null is
      // passed through as null.
      engine.setDataBytes(dataBytes != null ? dataBytes.clone() : null);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public String getDataFile() {
    return engine.getDataFileName();
  }

    public void setDataFile(String dataFile) throws ObnoRixException {
    try {
    engine.setDataFileName(dataFile);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public InputStream getDataStream() {
    return engine.getDataStream();
  }

    public void setDataStream(InputStream dataStream) throws ObnoRixException {
    try {
    engine.setDataStream(dataStream);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public boolean isFIPSMode() {
    boolean ret = false;
    ret = engine.isFIPSMode();
    return ret;
  }

    public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
    try {
    engine.setFIPSMode(fIPSMode);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public String getHashAlgorithm() {
    return engine.getHashAlgorithmName();
  }

    public void setHashAlgorithm(String hashAlgorithm) throws ObnoRixException {
    try {
    engine.setHashAlgorithm(hashAlgorithm);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public byte[] getInputBytes() {
    return engine.getInputData();
  }

    public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
    try {
      // Cloned like the data bytes, with null passed through.
      engine.setInputData(inputBytes != null ? inputBytes.clone() : null);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public String getInputFile() {
    return engine.getInputFileName();
  }

    public void setInputFile(String inputFile) throws ObnoRixException {
    try {
    engine.setInputFileName(inputFile);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public boolean isInputIsHash() {
    return engine.isInputIsDigest();
  }

    public void setInputIsHash(boolean inputIsDigest) throws ObnoRixException {
    try {
    engine.setInputIsDigest(inputIsDigest);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public InputStream getInputStream() {
    return engine.getInputStream();
  }

    public void setInputStream(InputStream inputStream) throws ObnoRixException {
    try {
    engine.setInputStream(inputStream);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public CertificateList getKnownCertificates() {
    return new CertificateList(engine.getCertificateSource(),  false);
  }

    public void setKnownCertificates(CertificateList knownCertificates) {
    // The wrapper's underlying list must be a CertificateWrapperList, or the cast throws
    // ClassCastException. Passing null clears the engine's certificate source.
    engine.setCertificateSource(knownCertificates != null ? (CertificateWrapperList)knownCertificates.getList() : null);
  }

    public String getMACAlgorithm() {
    return engine.getMacAlgorithmName();
  }

    public byte[] getOutputBytes() {
    return engine.getOutputData();
  }

    public String getOutputFile() {
    return engine.getOutputFileName();
  }

    public void setOutputFile(String outputFile) throws ObnoRixException {
    try {
    engine.setOutputFileName(outputFile);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public OutputStream getOutputStream() {
    return engine.getOutputStream();
  }

    public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
    try {
    engine.setOutputStream(outputStream);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

    public int getSignatureType() {
    return engine.getSignatureType();
  }

    public int getSignatureValidationResult() {
    int ret = 0;
    // The engine status code is returned as-is, with no mapping.
    ret = engine.getStatus();
    return ret;
  }

    public SignatureAttributeList getSignedAttributes() {
    return new SignatureAttributeList(engine.getAuthenticatedAttributes(),  true);
  }

    public Certificate getSigningCertificate() {
    CertificateWrapper tmp = engine.getMatchedCertificate();
    // Returns null when the engine has no matched certificate; otherwise a new wrapper is built on
    // each call.
    return tmp != null ? new Certificate(tmp) : null;
  }

    public TimestampInfo getTimestamp() {
    TspTokenInfo tmp = engine.getTimestampInfo();
    // Returns null when the engine holds no timestamp info.
    return tmp != null ? new TimestampInfo(tmp) : null;
  }

    public boolean isTimestamped() {
    return engine.hasTimestamp();
  }

    public Certificate getTSACertificate() {
    CertificateWrapper tmp = engine.getTimestampSignerCertificate();
    // Returns null when the engine holds no timestamp signer certificate.
    return tmp != null ? new Certificate(tmp) : null;
  }

    public SignatureAttributeList getUnsignedAttributes() {
    return new SignatureAttributeList(engine.getUnauthenticatedAttributes(),  true);
  }

    public String getValidatedSigningTime() {
    return engine.getTimestampTime();
  }

  public java.lang.String getRuntimeLicense() {
    // A non-empty stored key is returned first. Otherwise a machine key is looked up on this call
    // and cached in the field when found.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    // Any exception from the lookup is swallowed and leaves the field null, in which case the
    // method returns an empty string instead of null.
    try {
      runtimeLicense = licensing.LicenseChecker.checkMachineKey(278, Messageverifier.class, new int[1]);
    } catch (Exception e) { }
    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(java.lang.String runtimeLicense) {
    // Null or empty input is ignored and keeps the previous key. The value "-" is non-empty, so it
    // is first stored and pushed; the second branch then replaces it, setting the field to null
    // and giving the endpoint an empty key.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }
  // Runtime licenses
  private java.lang.String runtimeLicense;
  /**
   * Held only until the first license check, because checkLicense clears it in its finally block
   * whether the check passes or fails.
   */
  private Context context;
  /**
   * Validates the stored runtime key and logs any RuntimeException message. It rethrows when no
   * context is available or when the message contains "code: N" or "code: O". Otherwise it shows
   * the evaluation notice and marks the instance initialized. Since the finally block clears the
   * context, only the first failing check can show the dialog. For example, a first check rethrown
   * for code N leaves initialized false and context null, so the next action call checks again and
   * rethrows without a dialog.
   */
  private void checkLicense() {
    try {
      licensing.LicenseChecker.checkRuntimeKey(278, Messageverifier.class, runtimeLicense);
    }
    catch (RuntimeException ex) {
      android.util.Log.e("ObnoRix 2022", ex.getMessage());
      if (context == null) {
        throw ex;
      }
      if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
        throw ex;
      }

      showEvaluationDialog("ObnoRix 2022 (Messageverifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
      initialized = true;
    } finally {
      context = null;
    }
  }

  /**
   * Shows a non-cancelable dialog with a single OK button. On a thread without a Looper, it
   * prepares one, posts the show to a Handler bound to that Looper and runs Looper.loop(). This
   * blocks until OK quits the loop. On a thread that already has a Looper, it shows the dialog and
   * returns at once.
   */
  private void showEvaluationDialog(final String message) {
    boolean wrapMainLoop = Looper.myLooper() == null;
    if (wrapMainLoop) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The Handler must be created after Looper.prepare, since it binds to the current thread's
    // Looper.
    final Handler h = new Handler();
    final DialogInterface.OnClickListener sl = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        if (wrapMainLoop) {
          // Ends the temporary loop started below
          h.getLooper().quit();
        }
      }
    };
    builder.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", sl);
  
    if (wrapMainLoop) {
      // The show is posted instead of run directly so that it executes inside the loop started
      // next.
      h.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      // Blocks this thread until the OK handler quits the looper.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }


  public int checkSignatureType() throws ObnoRixException {
    try {
      // Each action method runs the license check lazily. A RuntimeException from checkLicense
      // propagates uncaught and leaves initialized false, so the next call checks again.
      if (!initialized) {
        checkLicense();
        initialized = true;
		 // After the check, the current key, possibly null, is pushed to the endpoint once more.
		 // This happens once per instance, because initialized then stays true.
		 NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The engine detects the kind of the loaded input and returns it as an integer code.
      return engine.detectContentType();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
		 NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The configuration string goes to the engine, and its reply is returned unchanged.
      return engine.parseLine(configurationString);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
		 NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The action name and parameters go to the engine, and its reply is returned unchanged.
      return engine.lookup(actionID, actionParams);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  
  public void verify() throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
		 NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Uses the same license gate as checkSignatureType before the engine does the work.
      engine.verify();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  
  public void verifyDetached() throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
		 NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Uses the same license gate; only the engine call differs from verify.
      engine.verifyDetached();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void dispose() throws ObnoRixException {
    try {
    	// Does nothing when the engine is null.
    	if (engine != null) {
          engine.doRelease();
        }
    }
    catch (XmlSecurityException e) {
    	throw new ObnoRixException(e);
    }
  }

  /**
   * Runs dispose during garbage collection, and super.finalize runs even if dispose throws.
   */
  protected void finalize() throws Throwable {
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }
  
  /**
   * These are integer codes in two groups, each numbered consecutively from zero. Values overlap
   * between the groups, so compare a code only within its own group.
   */
  public static final int stUnknown = 0;
  public static final int stPKCS1Detached = 1;
  public static final int stPKCS7Detached = 2;
  public static final int stPKCS7Enveloping = 3;
  public static final int stPKCS7MACDetached = 4;
  public static final int stPKCS7MACEnveloping = 5;

  public static final int svtValid = 0;
  public static final int svtUnknown = 1;
  public static final int svtCorrupted = 2;
  public static final int svtSignerNotFound = 3;
  public static final int svtFailure = 4;

// Event methods
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    // Every fire method does nothing when no listener is registered. A Throwable from the handler
    // is wrapped in an XmlSecurityException with code -1, reported to the same listener's error
    // handler, and then stored on the engine with setException.
    if (eventListener != null) {
      MessageverifierSupercoreInterceptEvent e = new MessageverifierSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        MessageverifierErrorEvent en = new MessageverifierErrorEvent(this);
        en.errorCode = ex.getErrorCode();
        en.description = ex.getMessage();
        // An exception thrown by the error handler at this point is not caught and propagates out
        // of the fire method.
        eventListener.error(en);
        engine.setException(ex);
      }
    }
  }

  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      MessageverifierErrorEvent e = new MessageverifierErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        // A failure here is stored on the engine without calling the error handler again, so a
        // failing error handler does not recurse into itself.
        eventListener.error(e);
      } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        engine.setException(ex);
      }
    }
  }

  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      MessageverifierNotificationEvent e = new MessageverifierNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        MessageverifierErrorEvent en = new MessageverifierErrorEvent(this);
        en.errorCode = ex.getErrorCode();
        en.description = ex.getMessage();
        eventListener.error(en);
        engine.setException(ex);
      }
    }
  }

  public void fireRecipientFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound) {
    if (eventListener != null) {
      MessageverifierRecipientFoundEvent e = new MessageverifierRecipientFoundEvent(this);
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      try {
        eventListener.recipientFound(e);
      } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the RecipientFound event handler: " + t.getMessage());
        MessageverifierErrorEvent en = new MessageverifierErrorEvent(this);
        en.errorCode = ex.getErrorCode();
        en.description = ex.getMessage();
        eventListener.error(en);
        engine.setException(ex);
      }
    }
  }

  public void fireSignatureFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
    if (eventListener != null) {
      MessageverifierSignatureFoundEvent e = new MessageverifierSignatureFoundEvent(this);
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      // The arrays carry in-out values: element 0 seeds the event and the handler may change it.
      // Each array must be non-null and hold at least one element.
      e.validateSignature = validateSignature[0];
      e.validateChain = validateChain[0];
      try {
        eventListener.signatureFound(e);
      } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());
        MessageverifierErrorEvent en = new MessageverifierErrorEvent(this);
        en.errorCode = ex.getErrorCode();
        en.description = ex.getMessage();
        eventListener.error(en);
        engine.setException(ex);
      }
      // The write-back sits after the try block, so the engine receives the handler's choices even
      // when the handler threw.
      validateSignature[0] = e.validateSignature;
      validateChain[0] = e.validateChain;
    }
  }

  public void fireSignatureValidated(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
    if (eventListener != null) {
      MessageverifierSignatureValidatedEvent e = new MessageverifierSignatureValidatedEvent(this);
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.validationResult = validationResult;
      try {
        eventListener.signatureValidated(e);
      } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureValidated event handler: " + t.getMessage());
        MessageverifierErrorEvent en = new MessageverifierErrorEvent(this);
        en.errorCode = ex.getErrorCode();
        en.description = ex.getMessage();
        eventListener.error(en);
        engine.setException(ex);
      }
    }
  }

  public void fireTimestampFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
    if (eventListener != null) {
      MessageverifierTimestampFoundEvent e = new MessageverifierTimestampFoundEvent(this);
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      // Uses the same in-out contract as fireSignatureFound: element 0 of each array is read here
      // and written back after the handler.
      e.validateTimestamp = validateTimestamp[0];
      e.validateChain = validateChain[0];
      try {
        eventListener.timestampFound(e);
      } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampFound event handler: " + t.getMessage());
        MessageverifierErrorEvent en = new MessageverifierErrorEvent(this);
        en.errorCode = ex.getErrorCode();
        en.description = ex.getMessage();
        eventListener.error(en);
        engine.setException(ex);
      }
      validateTimestamp[0] = e.validateTimestamp;
      validateChain[0] = e.validateChain;
    }
  }

  public void fireTimestampValidated(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {
    if (eventListener != null) {
      MessageverifierTimestampValidatedEvent e = new MessageverifierTimestampValidatedEvent(this);
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      // The time arrives as a string and is passed through without parsing.
      e.time = time;
      e.validationResult = validationResult;
      e.chainValidationResult = chainValidationResult;
      e.chainValidationDetails = chainValidationDetails;
      try {
        eventListener.timestampValidated(e);
      } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampValidated event handler: " + t.getMessage());
        MessageverifierErrorEvent en = new MessageverifierErrorEvent(this);
        en.errorCode = ex.getErrorCode();
        en.description = ex.getMessage();
        eventListener.error(en);
        engine.setException(ex);
      }
    }
  }

  /**
   * Only one listener is held. The field is transient, so the listener is dropped on
   * serialization.
   */
  private transient MessageverifierEventListener eventListener = null;
  public synchronized void addMessageverifierEventListener(MessageverifierEventListener listener) throws TooManyListenersException {
    // Replaces any previous listener and never throws the declared exception.
    eventListener = listener;
  }

  public synchronized void removeMessageverifierEventListener(MessageverifierEventListener listener) {
    // Clears the listener whatever argument is passed.
    eventListener = null;
  }

  private transient String statusText = null;
  private SignedMessageVerifier engine = null;
  private Object lock = null;
  /**
   * Set once the license check has passed or has shown the evaluation notice, and never reset.
   */
  private boolean initialized = false;
  
  public String getAbout() {
	  // The about text comes from AboutPropertyEditor, and setAbout ignores its argument.
	  return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String about) {
  }
  }
