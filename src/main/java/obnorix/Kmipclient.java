/*
 * Wraps one engine instance per object: the constructor connects NeoOuterLayerEndpoint, loads the
 * native library and fills engine defaults, and property accessors convert between engine types
 * and the wrapper types. Each action method from addCertificate to verify runs a license check
 * before its first engine call. The license key lives in runtimeLicense and is pushed to
 * NeoOuterLayerEndpoint.setRtk whenever it is set or found. A failed check either rethrows or,
 * when a Context was given, shows a blocking evaluation dialog and lets calls go on. The engine
 * calls back through the fire methods, which fill event objects, invoke the one listener and copy
 * any array out-parameters back.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.AuthSettings;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.CertRequest;
import app.signing.ConnectionOptions;
import app.signing.ExternalSignListener;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.KmipClient;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Facade over the KmipClient engine: every property and method delegates to it, and engine
 * XmlSecurityException errors surface as ObnoRixException. Engine callbacks arrive through
 * the fire* methods and go to a single listener.
 */
public class Kmipclient implements ExternalSignListener, InterceptEvents, Serializable {

  /**
   * Values for setEncoderType; the constructor sets etTTLV (0) as the default.
   */
  public static final int etTTLV = 0;
  public static final int etXML = 1;
  public static final int etJSON = 2;

  /**
   * Named codes for the int from getSignatureValidationResult, which returns the engine's validity
   * status unchanged.
   */
  public static final int svtValid = 0;
  public static final int svtUnknown = 1;
  public static final int svtCorrupted = 2;
  public static final int svtSignerNotFound = 3;
  public static final int svtFailure = 4;

  public String getAbout() {
	return AboutPropertyEditor.getAboutText();
  }
  /**
   * Discards its argument, so the about text is read-only.
   */
  public void setAbout(String value) {}

  
  private  transient String reservedText = null;
  // Declare engine
  
  private KmipClient engine = null;
  
  // Lock object passed to the engine
  
  private Object lockObject = null;

  // Event listener
  
  private transient KmipclientEventListener eventListener = null;

  /**
   * While false, every action method calls checkLicense first; it becomes true only after a check
   * that returns normally.
   */
  private boolean licenseChecked = false;
  /**
   * Set by a constructor, setRuntimeLicense or the lookup in getRuntimeLicense; each new value is
   * also passed to NeoOuterLayerEndpoint.setRtk.
   */
  private String runtimeLicense = null;
  /**
   * Needed only to build the evaluation dialog; checkLicense sets it to null in its finally block,
   * so it is held until the first license check and no longer.
   */
  private Context context;

  /**
   * All three short constructors pass null for the missing context or key to the two-argument
   * constructor.
   */
  public Kmipclient() {
    this(null, null);
  }

  public Kmipclient(Context context) {
    this(context, null);
  }

  public Kmipclient(String runtimeKey) {
    this(null, runtimeKey);
  }
  
  public Kmipclient(Context context, String runtimeKey) {
    this.runtimeLicense = runtimeKey;
    this.context = context;

    // The endpoint is connected and given the key before the engine exists, so a key passed here
    // is already set when the engine is built.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

    // A failure to load the native library is swallowed, and engine construction goes ahead
    // regardless.
    try{
      JNIExtractor.loadLib();
    } catch (Exception e) {}

	// Instantiate engine
	try {
      lockObject = new Object();
	  // The engine gets this object as its callback target for the fire methods and shares
	  // lockObject.
	  engine = new KmipClient(this, lockObject);
      // legacyFlag is true only while the defaults below are applied; the assignment after the
      // catch clears it again.
      engine.legacyFlag = true;
      // Only when the engine is globally disabled is the flag reset, to whether this thread has a
      // Looper: on a thread with a Looper it stays disabled, on a plain worker thread it becomes
      // enabled.
      if (KmipClient.isDisabled()) {
        KmipClient.setDisabled(Looper.myLooper() != null);
      }

	  // Initialize properties with defaults
	  
	  engine.setDataFileName("");
	  // Defaults: empty file names, host, user and password, TTLV encoding, FIPS off and port 0.
	  engine.setEncoderType(etTTLV);
	  engine.setFIPSMode(false);
	  engine.setHost("");
	  engine.setInputFileName("");
	  engine.setOutputFileName("");
	  engine.setPassword("");
	  engine.setPort(0);
	  engine.setUserName("");
      
	} catch (XmlSecurityException e) {
	}
    // Placed after the catch, so the flag is cleared even when one of the default setters throws.
    engine.legacyFlag = false;
  }

  // Public properties getters/setters

public String getDataFile() {
  return engine.getDataFileName();
}

public void setDataFile(String value) throws ObnoRixException {
  try {
    engine.setDataFileName(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public InputStream getDataStream() {
  return engine.getDataStream();
}

public void setDataStream(InputStream value) throws ObnoRixException {
  try {
    engine.setDataStream(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public int getEncoderType() {
  return engine.getEncoderType();
}

public void setEncoderType(int value) throws ObnoRixException {
  try {
    engine.setEncoderType(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

/**
 * A new wrapper is built on each call, and a null engine value is returned as null; getPinnedCert,
 * getPinnedCertRequest, getProxy, getSocketSettings and getTLSSettings follow the same pattern.
 */
public ExternalCrypto getExternalCrypto() {
  FileEntry _temp = engine.getTlsState();
  return _temp != null ? new ExternalCrypto(_temp) : null;
}

public boolean isFIPSMode() {
  return engine.isFIPSMode();
}

public void setFIPSMode(boolean value) throws ObnoRixException {
  try {
    engine.setFIPSMode(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public String getHost() {
  return engine.getHost();
}

public void setHost(String value) throws ObnoRixException {
  try {
    engine.setHost(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public String getInputFile() {
  return engine.getInputFileName();
}

public void setInputFile(String value) throws ObnoRixException {
  try {
    engine.setInputFileName(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public InputStream getInputStream() {
  return engine.getInputStream();
}

public void setInputStream(InputStream value) throws ObnoRixException {
  try {
    engine.setInputStream(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

/**
 * A new list wrapper is built over the engine's attribute list on each call.
 */
public KMIPObjectList getObjects() {
  return new KMIPObjectList(engine.getAttributeList(), true);
}

public String getOutputFile() {
  return engine.getOutputFileName();
}

public void setOutputFile(String value) throws ObnoRixException {
  try {
    engine.setOutputFileName(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public OutputStream getOutputStream() {
  return engine.getOutputStream();
}

public void setOutputStream(OutputStream value) throws ObnoRixException {
  try {
    engine.setOutputStream(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public String getPassword() {
  return engine.getPassword();
}

public void setPassword(String value) throws ObnoRixException {
  try {
    engine.setPassword(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public Certificate getPinnedCert() {
  CertificateWrapper _temp = engine.getPinnedCertificate();
  return _temp != null ? new Certificate(_temp) : null;
}

public void setPinnedCert(Certificate value) throws ObnoRixException {
  try {
    // The wrapper's engine object is unwrapped with getImpl; null is passed on as null.
    engine.setPinnedCertificate(value != null ? value.getImpl() : null);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public CertificateRequest getPinnedCertRequest() {
  CertRequest _temp = engine.getPinnedCertificateRequest();
  return _temp != null ? new CertificateRequest(_temp) : null;
}

public void setPinnedCertRequest(CertificateRequest value) throws ObnoRixException {
  try {
    engine.setPinnedCertificateRequest(value != null ? value.getImpl() : null);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public int getPort() {
  return engine.getPort();
}

public void setPort(int value) throws ObnoRixException {
  try {
    engine.setPort(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

public ProxySettings getProxy() {
  AuthSettings _temp = engine.getOptionStore();
  return _temp != null ? new ProxySettings(_temp) : null;
}

/**
 * Compare the result with the svt constants above.
 */
public int getSignatureValidationResult() {
  return engine.getValidityStatus();
}

public SocketSettings getSocketSettings() {
  ConnectionOptions _temp = engine.getNetworkOptions();
  return _temp != null ? new SocketSettings(_temp) : null;
}

public CertificateList getTLSClientChain() {
  return new CertificateList(engine.getPinnedCertificateSource(), false);
}

/**
 * Unlike the other setters this one declares no checked exception; a null list reaches the engine
 * as null, otherwise the wrapper's list is cast to the engine's list type.
 */
public void setTLSClientChain(CertificateList value) {
  CertificateWrapperList _tempValue;
_tempValue = null;
  if (value != null) {
    _tempValue =(CertificateWrapperList ) value.getList();
  }
  engine.setCertificateSource(_tempValue);
}

public CertificateList getTLSServerChain() {
  return new CertificateList(engine.getCertificateSource(), true);
}

public TLSSettings getTLSSettings() {
  SslSettings _temp = engine.getPolicy();
  return _temp != null ? new TLSSettings(_temp) : null;
}

public String getUsername() {
  return engine.getUserName();
}

public void setUsername(String value) throws ObnoRixException {
  try {
    engine.setUserName(value);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

/**
 * Returns the stored key when it is non-empty; otherwise asks LicenseChecker for a machine key,
 * ignoring any exception, pushes a non-null result to the endpoint and returns "" when none was
 * found.
 */
public String getRuntimeLicense() {
  if (runtimeLicense != null && runtimeLicense.length() > 0) {
    return runtimeLicense;
  }
  try {
    runtimeLicense = LicenseChecker.checkMachineKey(211, Kmipclient.class, new int[1]);
  } catch (Exception e) {}
  if (runtimeLicense != null) {
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
  }

  return runtimeLicense == null ? "" : runtimeLicense;
}  

/**
 * null and "" are ignored. "-" is non-empty, so it is first stored and pushed, then the second
 * test clears the key to null and pushes "" to the endpoint.
 */
public void setRuntimeLicense(String value){
  if (value != null && value.length() > 0){
    runtimeLicense = value;
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
  }

  if ("-".equals(value)) {
    runtimeLicense = null;
    NeoOuterLayerEndpoint.setRtk("");
  }
}

/**
 * Validates runtimeLicense. On a RuntimeException the message is logged; with no context, or when
 * the message contains "code: N" or "code: O", the exception is rethrown to the action method,
 * otherwise the evaluation dialog is shown and the check counts as passed.
 */
private void checkLicense(){
  
  try {
    LicenseChecker.checkRuntimeKey(211, Kmipclient.class, runtimeLicense);
  } catch (RuntimeException e){
    Log.e("ObnoRix 2022", e.getMessage());
    if (context == null) {
      throw e;
    }
    if (!e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
     showEvaluationDialog("ObnoRix 2022 (Kmipclient component).\r\n" +
             "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
             "please visit www.vendor.example.");
      // Marks the check as done so later action calls skip it; the calling method sets the flag
      // again after return.
      licenseChecked = true;
    } else {
      throw e;
    }
  } finally {
    // Runs whether the check passes or fails. After a rethrown failure licenseChecked stays false,
    // so the next action call checks again with context null, and any failure then is rethrown
    // with no dialog.
    context = null;
  }
}

/**
 * On a thread without a Looper, one is prepared and the dialog is posted to it. Looper.loop() then
 * blocks this thread until OK quits the loop.
 */
private void showEvaluationDialog(String message) {
  boolean cleanupLooper;

  // cleanupLooper records that this method created the Looper and must end its loop.
  if (Looper.myLooper() == null) {
    cleanupLooper = true;
    Looper.prepare();
  } else {
    cleanupLooper = false;
  }

  // context is non-null here, because checkLicense only calls this method after testing it.
  AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
  // new Handler() binds to this thread's Looper, which is why one is prepared above when missing.
  final Handler mHandler = new Handler();
  final AlertDialog.Builder finalMyDialog = myDialog;
  final boolean finalCleanupLooper = cleanupLooper;

  DialogInterface.OnClickListener btn1 = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Quitting ends the Looper.loop() call below, letting the thread return from
      // showEvaluationDialog; on a thread that already had a Looper nothing is quit.
      if (finalCleanupLooper) Looper.myLooper().quit();
    }
  };

  // Not cancelable, so OK is the only way to close the dialog and so the only way out of the loop.
  myDialog.setMessage(message)
          .setCancelable(false)
          .setPositiveButton("OK", btn1);
  if (cleanupLooper) {
    // show() is posted so it runs inside the loop once Looper.loop() starts; the thread then
    // blocks in loop() until OK.
    mHandler.post(new Runnable(){
      @Override
      public void run() {
        finalMyDialog.show();
      }
    });
    Looper.loop();
    Log.d("SSL", "Out of looper!");
  } else {
    // On a thread that already has a Looper the dialog is shown and the method returns at once
    // without waiting.
    finalMyDialog.show();
  }
}

	// Public methods

public String addCertificate(String certFile, boolean isPrivate, String password) throws ObnoRixException {
  try {
   // Every action method starts with this block. A RuntimeException from checkLicense is not an
   // XmlSecurityException, so it leaves the method uncaught with licenseChecked still false. After
   // a passed check the flag is set and the key is pushed again to the endpoint before the engine
   // call.
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    return engine.importCertificate(certFile, isPrivate, password);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public String addKey(String key) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    return engine.importKey(key);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public String addPinned(boolean prepareOnly, String password) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    return engine.registerPinnedCertificate(prepareOnly, password);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public String config(String configurationString) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    // Passes the string to the engine's parseLine and returns its result unchanged.
    return engine.parseLine(configurationString);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public void decrypt(String keyID) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    engine.decryptFile(keyID);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public String doAction(String actionID, String actionParams) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    return engine.lookup(actionID, actionParams);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public void encrypt(String keyID) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    engine.encryptFile(keyID);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public String generateCert(String certType, String rawPublicKey, String rawPrivateKey, int signOptions, String certProps, String outputFormat) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    return engine.requestCertificate(certType, rawPublicKey, rawPrivateKey, signOptions, certProps, outputFormat);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public String generateCertFromPinned(String certProps, String outputFormat) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    return engine.certifyPinnedSubject(certProps, outputFormat);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public String generateCertFromRequest(String certRequest) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    return engine.certifyRequest(certRequest);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public String generateKey(String keyName, int forSigning, String algorithm) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    return engine.createKey(keyName, forSigning, algorithm);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



/**
 * Returns nothing itself; getObjects is what exposes the engine's attribute list.
 */
public void getList(int listType) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    engine.fetchAttributes(listType);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public void remove(String oldKeyID) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    engine.destroyObject(oldKeyID);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public void sign(String keyID) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    engine.signFile(keyID);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}



public void verify(String keyID) throws ObnoRixException {
  try {
   if(!licenseChecked){
     checkLicense();
     licenseChecked = true;
     NeoOuterLayerEndpoint.setRtk(runtimeLicense);
   }
    engine.verifySignature(keyID);
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}


	public void dispose() throws ObnoRixException {
  try {
    // Only releases when an engine exists.
    if (engine != null) engine.doRelease();
  }
  catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
	}

	@Override @SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
  try {
    // super.finalize runs in the finally block even when dispose throws.
    dispose();
  }
  finally {
    super.finalize();
  }
	}

	// Fire events methods
	
@Override
  public void fireSupercoreIntercept(int opId, String id, Object param) {
    // With no listener the event is dropped. If the handler throws, the error is wrapped with code
    // -1, reported through the listener's error method and stored on the engine with setException;
    // an exception thrown by error itself is not caught here and reaches the engine.
    if (eventListener != null) {
      KmipclientSupercoreInterceptEvent e = new KmipclientSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = param;
      try {
        eventListener.supercoreIntercept(e);
      }
      catch (final Throwable e2) {
        XmlSecurityException e1 = new XmlSecurityException(e2, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + e2.getMessage());

        KmipclientErrorEvent ee = new KmipclientErrorEvent(this);
        ee.errorCode = e1.getErrorCode();
        ee.description = e1.getMessage();
        eventListener.error(ee);

        engine.setException(e1);
      }
    }
  }

  /**
   * A throwing error handler is not reported back to error again, which would call the same
   * handler; the wrapped error is only stored on the engine.
   */
  public void fireError(int errorCode, String description) {
	if (eventListener != null) {
	  KmipclientErrorEvent e = new KmipclientErrorEvent(this);
	  e.errorCode = errorCode;
	  e.description = description;
	  try {
  		eventListener.error(e);
	  }
	  catch (final Throwable e2) {
		XmlSecurityException e1 = new XmlSecurityException(e2, -1, "An unhandled error occurred in the Error event handler: " + e2.getMessage());

		engine.setException(e1);
	  }
	}
  }

@Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      KmipclientExternalSignEvent e = new KmipclientExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      // signedData is a one-element out-parameter: its value goes into the event and the handler's
      // result is copied back below.
      e.signedData = signedData[0];
      try {
        eventListener.externalSign(e);
      }
      catch (final Throwable e2) {
        XmlSecurityException e1 = new XmlSecurityException(e2, -1, "An unhandled error occurred in the ExternalSign event handler: " + e2.getMessage());

        KmipclientErrorEvent ee = new KmipclientErrorEvent(this);
        ee.errorCode = e1.getErrorCode();
        ee.description = e1.getMessage();
        eventListener.error(ee);

        engine.setException(e1);
      }
      // Runs after the catch, so whatever the handler left in the event reaches the engine even
      // when it threw.
      signedData[0] = e.signedData;
    }
  }

@Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      KmipclientNotificationEvent e = new KmipclientNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      }
      catch (final Throwable e2) {
        XmlSecurityException e1 = new XmlSecurityException(e2, -1, "An unhandled error occurred in the Notification event handler: " + e2.getMessage());

        KmipclientErrorEvent ee = new KmipclientErrorEvent(this);
        ee.errorCode = e1.getErrorCode();
        ee.description = e1.getMessage();
        eventListener.error(ee);

        engine.setException(e1);
      }
    }
  }

  public void fireTLSCertNeeded(String host, String CANames) {
    if (eventListener != null) {
      KmipclientTLSCertNeededEvent e = new KmipclientTLSCertNeededEvent(this);
      e.host = host;
      e.CANames = CANames;
	  try {
		eventListener.TLSCertNeeded(e);
	  }
	  catch (final Throwable e2) {
		XmlSecurityException e1 = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + e2.getMessage());

		KmipclientErrorEvent ee = new KmipclientErrorEvent(this);
		ee.errorCode = e1.getErrorCode();
		ee.description = e1.getMessage();
		eventListener.error(ee);

		engine.setException(e1);
	  }
    }
  }

@Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener != null) {
      KmipclientTLSCertValidateEvent e = new KmipclientTLSCertValidateEvent(this);
      e.serverHost = serverHost;
      e.serverIP = serverIP;
      // Example: the engine passes accept[0] false, the handler sets e.accept to true, and
      // accept[0] is true when this method returns.
      e.accept = accept[0];
      try {
        eventListener.TLSCertValidate(e);
      }
      catch (final Throwable e2) {
        XmlSecurityException e1 = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + e2.getMessage());

        KmipclientErrorEvent ee = new KmipclientErrorEvent(this);
        ee.errorCode = e1.getErrorCode();
        ee.description = e1.getMessage();
        eventListener.error(ee);

        engine.setException(e1);
      }
      accept[0] = e.accept;
    }
  }

@Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    if (eventListener != null) {
      KmipclientTLSEstablishedEvent e = new KmipclientTLSEstablishedEvent(this);
      e.host = host;
      e.version = version;
      e.ciphersuite = ciphersuite;
      e.connectionId = connectionId;
      // abort works the same way as accept: the handler may change it and the copy below returns
      // it to the engine.
      e.abort = abort[0];
      try {
        eventListener.TLSEstablished(e);
      }
      catch (final Throwable e2) {
        XmlSecurityException e1 = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSEstablished event handler: " + e2.getMessage());

        KmipclientErrorEvent ee = new KmipclientErrorEvent(this);
        ee.errorCode = e1.getErrorCode();
        ee.description = e1.getMessage();
        eventListener.error(ee);

        engine.setException(e1);
      }
      abort[0] = e.abort;
    }
  }

@Override
  public void fireTLSHandshake(String host, boolean[] abort) {
    if (eventListener != null) {
      KmipclientTLSHandshakeEvent e = new KmipclientTLSHandshakeEvent(this);
      e.host = host;
      // Same copy-in, copy-out pattern for abort as in fireTLSEstablished.
      e.abort = abort[0];
      try {
        eventListener.TLSHandshake(e);
      }
      catch (final Throwable e2) {
        XmlSecurityException e1 = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSHandshake event handler: " + e2.getMessage());

        KmipclientErrorEvent ee = new KmipclientErrorEvent(this);
        ee.errorCode = e1.getErrorCode();
        ee.description = e1.getMessage();
        eventListener.error(ee);

        engine.setException(e1);
      }
      abort[0] = e.abort;
    }
  }

 @Override
  public void fireTLSShutdown(String host) {
    if (eventListener != null) {
      KmipclientTLSShutdownEvent e = new KmipclientTLSShutdownEvent(this);
      e.host = host;
      try {
        eventListener.TLSShutdown(e);
      }
      catch (final Throwable e2) {
        XmlSecurityException e1 = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSShutdown event handler: " + e2.getMessage());

        KmipclientErrorEvent ee = new KmipclientErrorEvent(this);
        ee.errorCode = e1.getErrorCode();
        ee.description = e1.getMessage();
        eventListener.error(ee);

        engine.setException(e1);
      }
    }
  }


	// Event listener management
			
	public synchronized void addKmipclientEventListener(KmipclientEventListener listener) throws TooManyListenersException {
  // Only one listener is kept: adding replaces any earlier one, and no TooManyListenersException
  // is thrown here.
  eventListener = listener;
	}

	public synchronized void removeKmipclientEventListener(KmipclientEventListener listener) {
  // The argument is ignored; whichever listener is set is cleared.
  eventListener = null;
	}

}
