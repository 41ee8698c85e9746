/*
 * Exposes a SignServiceClient as a bean-style component. The constructor creates the core and sets
 * its defaults, and the getters and setters pass straight to the core. Returned objects are
 * wrapped, and XmlSecurityException is rethrown as ObnoRixException. The three operations config,
 * doAction and processRequest run a one-time license check before they delegate; when a Context
 * was given, that check may show a blocking evaluation dialog. The core calls back through the
 * fire methods: each copies its arguments into an event object, calls the single registered
 * listener and copies any out-values back. dispose releases the core.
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
import app.signing.ConnectionOptions;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.SignRequestListener;
import app.signing.SignServiceClient;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps a SignServiceClient and forwards its callbacks to at most one DcauthEventListener; most
 * setters rethrow XmlSecurityException as ObnoRixException.
 */
public class Dcauth implements SignRequestListener, InterceptEvents, Serializable {

public String getAbout() {
    return AboutPropertyEditor.getAboutText();
}

/**
 * Accepts and discards the value, so the about text cannot be changed through this setter.
 */
public void setAbout(String value) { }

// Constants



public static final int encNone = 0;

/**
 * Encoding codes passed to setInputEncoding and setOutputEncoding; the constructor sets encNone
 * (0) for both, and the core interprets the values.
 */
public static final int encAuto = 1;

public static final int encBase64 = 2;

private transient String cachedText = null;

/**
 * Created in the constructor and not reassigned anywhere else in this class; every property and
 * operation goes through it.
 */
private SignServiceClient core = null;

/**
 * Handed to the core at construction; this class does not synchronize on it itself.
 */
private Object lock = null;

/**
 * Single listener slot. It is transient, so a deserialized instance has no listener and every fire
 * method then does nothing.
 */
private transient DcauthEventListener eventListener = null;

/**
 * Set after the license check has run in config, doAction or processRequest, or after the
 * evaluation dialog was shown; while it is false, each of those operations checks again.
 */
private boolean evaluationShown = false;

/**
 * Key given to the constructor or setRuntimeLicense, or derived by getRuntimeLicense; it is also
 * pushed to NeoOuterLayerEndpoint whenever it changes.
 */
private String runtimeLicense;

/**
 * Used only to build the evaluation dialog. validateLicense clears it on every path, so the dialog
 * can appear at most once per instance.
 */
private Context context;


public Dcauth() {

 this(null, null);

}


public Dcauth(Context activity) {

 this(activity, null);

}


public Dcauth(String rtk) {

 this(null, rtk);

}

/**
 * A null Context makes license failures throw instead of showing a dialog. A null rtk leaves
 * runtimeLicense null until setRuntimeLicense or getRuntimeLicense fills it.
 */
public Dcauth(Context androidActivity, String rtk) {

this.runtimeLicense = rtk;

this.context = androidActivity;

 // Runs before the core is built; the key is passed to the endpoint as given, null included.
 NeoOuterLayerEndpoint.connectToSupercore();

 NeoOuterLayerEndpoint.setRtk(runtimeLicense);

 try {
  // Any exception is ignored, so construction continues whether or not the library was extracted.
  JNIExtractor.loadLib();
 } catch (Exception ex) {
  // the library could not or need not be extracted
 }

 try {
  lock = new Object();
  core = new SignServiceClient(this, lock);
  // initializing stays true while the defaults below are applied. The reset sits after the catch,
  // so it also happens when a setter throws.
  core.initializing = true;
  // When the disabled flag is set, it is kept only if the constructing thread has a Looper. For
  // example, a plain worker thread without a Looper clears it.
  if (SignServiceClient.isDisabled())
   SignServiceClient.setDisabled(Looper.myLooper() == null ? false : true);
  // Defaults are empty strings, FIPS off and encNone for both encodings. Because the catch covers
  // the whole block, one failing setter skips all the defaults after it.
  core.setClientId("");
  core.setFIPSMode(false);
  core.setInputData("");
  core.setInputEncoding(encNone);
  core.setKeyId("");
  core.setKeySecret("");
  core.setOutputEncoding(encNone);
  core.setCustomParams("");
  core.setStorageUrl("");
  core.setTspUrl("");
 } catch (XmlSecurityException ex) {
  // nothing to do
 }
 core.initializing = false;
}

/**
 * Reads the core's client id; setClaimedSigningTime writes that same core value.
 */
public String getClaimedSigningTime() {
 return core.getClientId();
}

/**
 * Every setter of this shape passes the value through unchanged and rethrows the core's
 * XmlSecurityException as ObnoRixException.
 */
public void setClaimedSigningTime(String value) throws ObnoRixException {
 try {
  core.setClientId(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

/**
 * Builds a new wrapper around the core's signing context on each call, or returns null when the
 * core has none; the other wrapper getters follow the same pattern.
 */
public ExternalCrypto getExternalCrypto() {
 FileEntry entry = core.getSigningContext();
 return entry != null ? new ExternalCrypto(entry) : null;
}

public boolean isFIPSMode() {
 return core.isFIPSMode();
}

public void setFIPSMode(boolean value) throws ObnoRixException {
 try {
  core.setFIPSMode(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

public String getInput() {
 return core.getInputData();
}

public void setInput(String value) throws ObnoRixException {
 try {
  core.setInputData(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

public int getInputEncoding() {
 return core.getInputEncoding();
}

public void setInputEncoding(int value) throws ObnoRixException {
 try {
  core.setInputEncoding(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

public String getKeyId() {
 return core.getKeyId();
}

public void setKeyId(String value) throws ObnoRixException {
 try {
  core.setKeyId(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

public String getKeySecret() {
 return core.getKeySecret();
}

public void setKeySecret(String value) throws ObnoRixException {
 try {
  core.setKeySecret(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

public String getOutput() {
 return core.getOutputData();
}

public int getOutputEncoding() {
 return core.getOutputEncoding();
}

public void setOutputEncoding(int value) throws ObnoRixException {
 try {
  core.setOutputEncoding(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

public int getPolicies() {
 return core.getSignFlags();
}

public void setPolicies(int value) throws ObnoRixException {
 try {
  core.setSignFlags(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

public String getProfile() {
 return core.getCustomParams();
}

public void setProfile(String value) throws ObnoRixException {
 try {
  core.setCustomParams(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

public ProxySettings getProxy() {
 AuthSettings entry = core.getPkiCache();
 return entry != null ? new ProxySettings(entry) : null;
}

public Certificate getSigningCertificate() {
 CertificateWrapper entry = core.getMemoryCertData();
 return entry != null ? new Certificate(entry) : null;
}

/**
 * A null certificate clears the core's value; otherwise the certificate's underlying wrapper is
 * stored.
 */
public void setSigningCertificate(Certificate value) throws ObnoRixException {
 try {
  core.setMemoryCertData(value != null ? value.getImpl() : null);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

/**
 * Returns a new list on every call and never null; it passes false as the second argument, where
 * getTLSServerChain passes true.
 */
public CertificateList getSigningChain() {
 return new CertificateList(core.getCertList(), false);
}

/**
 * A null chain is passed through to the core as null; otherwise the list is cast to
 * CertificateWrapperList.
 */
public void setSigningChain(CertificateList value) {
 core.setCertList(value != null ? (CertificateWrapperList) value.getList() : null);
}

public SocketSettings getSocketSettings() {
 ConnectionOptions entry = core.getValidationContext();
 return entry != null ? new SocketSettings(entry) : null;
}

public String getStorageId() {
 return core.getStorageUrl();
}

public void setStorageId(String value) throws ObnoRixException {
 try {
  core.setStorageUrl(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

public String getTimestampServer() {
 return core.getTspUrl();
}

public void setTimestampServer(String value) throws ObnoRixException {
 try {
  core.setTspUrl(value);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

public CertificateList getTLSClientChain() {
 return new CertificateList(core.getSslClientCerts(), false);
}

/**
 * A null chain is passed as null; otherwise the list is cast to CertificateWrapperList, which
 * throws ClassCastException for any other type, and stored as the core's request certificate list.
 */
public void setTLSClientChain(CertificateList value) {
 core.setRequestCertList(value != null ? (CertificateWrapperList) value.getList() : null);
}

public CertificateList getTLSServerChain() {
 return new CertificateList(core.getValidatedCerts(), true);
}

public TLSSettings getTLSSettings() {
 SslSettings entry = core.getValidationParams();
 return entry != null ? new TLSSettings(entry) : null;
}

/**
 * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine key,
 * ignores any exception and returns "" when nothing was obtained.
 */
public String getRuntimeLicense() {

   // using the cached version if available

   if ((this.runtimeLicense != null) && (this.runtimeLicense.length() > 0))

     return this.runtimeLicense;

   // otherwise deriving it

   try {

     int[] productItems = new int [1];

     this.runtimeLicense = LicenseChecker.checkMachineKey(999, Dcauth.class, productItems);

   } catch (Exception ex) {

   }

   // Only a non-null derived key is pushed to the endpoint. An empty result is still stored, so
   // the next call fails the length check and derives again.
   if (this.runtimeLicense != null)

     NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

   return this.runtimeLicense == null ? "" : this.runtimeLicense;

}

/**
 * null and "" are ignored. "-" is non-empty, so it is first stored and pushed; the second check
 * then resets the field to null and sends "" to the endpoint.
 */
public void setRuntimeLicense(String value) {

    if ((value != null) && (value.length() > 0)) {

     this.runtimeLicense = value;

     NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

    }

    if ("-".equals(value)) {

     this.runtimeLicense = null;

     NeoOuterLayerEndpoint.setRtk("");

    }

}

/**
 * Throws the checker's RuntimeException when there is no Context, or when its message holds one of
 * two codes. Otherwise it logs the exception, shows the evaluation dialog and marks it shown. The
 * finally block drops the Context on every path, success included.
 */
private void validateLicense() {

try {

 LicenseChecker.checkRuntimeKey(999, Dcauth.class, runtimeLicense);

} catch (RuntimeException e) {

 Log.e("ObnoRix 2022", e.getMessage());

 if (context == null)

  throw e;

 // These two codes are rethrown even when a Context is present, so they never fall back to the
 // dialog.
 if ((e.getMessage().contains("code: N")) || (e.getMessage().contains("code: O")))

  throw e;

 String message = "ObnoRix 2022 (Dcauth component).\r\n"

  + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. "

  + " Further use requires a license.  For more information, please visit www.vendor.example.";

 // Must run while context is still set, because the dialog builder uses it; the finally block
 // clears context only after this.
 showEvaluationDialog(message);

 evaluationShown = true;

} finally {

 context = null;

}

}

/**
 * Shows a non-cancelable dialog with a single OK button. On a thread without a Looper it prepares
 * one, posts the show to it and blocks in Looper.loop until OK quits that Looper. When a Looper
 * already exists, it shows the dialog and returns at once.
 */
private void showEvaluationDialog(final String message) {

 final boolean needsLooper = (Looper.myLooper() == null);

 if (needsLooper)

  Looper.prepare();

 final AlertDialog.Builder builder = new AlertDialog.Builder(context);

 // Created after Looper.prepare, because a Handler built with no argument binds to the current
 // thread's Looper.
 final Handler handler = new Handler();

 DialogInterface.OnClickListener actionOnClick = new DialogInterface.OnClickListener() {

  @Override

  public void onClick(DialogInterface dialogInterface, int i) {

   // Only a Looper that this method started is quit; when the thread already had a Looper, the
   // listener adds nothing.
   if (needsLooper) {

    dialogInterface.dismiss();

    handler.getLooper().quit();

   }

  }

 };

 builder.setMessage(message)

 .setCancelable(false)

 .setPositiveButton("OK", actionOnClick);

 if (needsLooper) {

  // show is posted rather than called directly, so it runs inside the loop started just below.
  handler.post(new Runnable() {

      @Override

      public void run() {

          builder.show();

      }

  });

  Looper.loop();

  Log.d("SSL", "Out of looper!");

  return;

 } else {

  builder.show();

 }

}

public String config(String key) throws ObnoRixException {
 try {
  // The first of config, doAction or processRequest validates the license, marks it done and
  // resends the key. A RuntimeException from validation is not caught here, so evaluationShown
  // stays false and the next call validates again, by then without a Context.
  if (!evaluationShown) {
   validateLicense();
   evaluationShown = true;
   NeoOuterLayerEndpoint.setRtk(runtimeLicense);
  }
  // Passes the key to the core's parseLine and returns its result.
  return core.parseLine(key);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

/**
 * Same one-time license check as config, then passes the name and parameters to the core's lookup.
 */
public String doAction(String methodName, String methodParams) throws ObnoRixException {
 try {
  if (!evaluationShown) {
   validateLicense();
   evaluationShown = true;
   NeoOuterLayerEndpoint.setRtk(runtimeLicense);
  }
  return core.lookup(methodName, methodParams);
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

/**
 * Same one-time license check as config, then runs the core's request processing.
 */
public void processRequest() throws ObnoRixException {
 try {
  if (!evaluationShown) {
   validateLicense();
   evaluationShown = true;
   NeoOuterLayerEndpoint.setRtk(runtimeLicense);
  }
  core.processRequest();
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

/**
 * Releases the core; a release failure surfaces as ObnoRixException.
 */
public void dispose() throws ObnoRixException {
 try {
  if (core != null)
   core.doRelease();
 } catch (XmlSecurityException ex) {
  throw new ObnoRixException(ex);
 }
}

/**
 * Calls dispose at finalization; super.finalize still runs when dispose throws.
 */
@Override
protected void finalize() throws Throwable {
 try {
  dispose();
 }
 finally {
  super.finalize();
 }
}

/**
 * Does nothing without a listener. A Throwable from the handler is wrapped in an
 * XmlSecurityException with code -1, passed to the listener's error handler and then reported to
 * the core, instead of propagating to the caller. Most fire methods below follow this pattern.
 */
@Override
public void fireSupercoreIntercept(int opId, String id, Object obj) {
 if (eventListener != null) {
  DcauthSupercoreInterceptEvent ev = new DcauthSupercoreInterceptEvent(this);
  ev.opId = opId;
  ev.id = id;
  ev.obj = obj;
  try {
   eventListener.supercoreIntercept(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the SupercoreIntercept event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
 }
}

@Override
public void fireCustomParametersReceived(String value) {
 if (eventListener != null) {
  DcauthCustomParametersReceivedEvent ev = new DcauthCustomParametersReceivedEvent(this);
  ev.value = value;
  try {
   eventListener.customParametersReceived(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the CustomParametersReceived event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
 }
}

/**
 * A failing error handler is only reported to the core; error is not called again for it, so one
 * failing handler causes no repeated error calls.
 */
public void fireError(int errorCode, String description) {
 if (eventListener != null) {
  DcauthErrorEvent ev = new DcauthErrorEvent(this);
  ev.errorCode = errorCode;
  ev.description = description;
  try {
   eventListener.error(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the Error event handler: " + e.getMessage());
   core.reportError(ee);
  }
 }
}

/**
 * signedData is a one-element in-out array. Element 0 seeds the event, and the value the handler
 * leaves is written back, even when the handler threw. An empty array makes the read throw
 * ArrayIndexOutOfBoundsException.
 */
@Override
public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String methodPars, String data, String[] signedData) {
 if (eventListener != null) {
  DcauthExternalSignEvent ev = new DcauthExternalSignEvent(this);
  ev.operationId = operationId;
  ev.hashAlgorithm = hashAlgorithm;
  ev.pars = pars;
  ev.methodPars = methodPars;
  ev.data = data;
  ev.signedData = signedData[0];
  try {
   eventListener.externalSign(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the ExternalSign event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
  signedData[0] = ev.signedData;
 }
}

/**
 * keySecret is handled the same way; a handler that leaves ev.keySecret untouched writes the
 * incoming value back.
 */
@Override
public void fireKeySecretNeeded(String keyId, String[] keySecret) {
 if (eventListener != null) {
  DcauthKeySecretNeededEvent ev = new DcauthKeySecretNeededEvent(this);
  ev.keyId = keyId;
  ev.keySecret = keySecret[0];
  try {
   eventListener.keySecretNeeded(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the KeySecretNeeded event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
  keySecret[0] = ev.keySecret;
 }
}

public void fireNotification(String eventID, String eventParam) {
 if (eventListener != null) {
  DcauthNotificationEvent ev = new DcauthNotificationEvent(this);
  ev.eventID = eventID;
  ev.eventParam = eventParam;
  try {
   eventListener.notification(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the Notification event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
 }
}

@Override
public void fireParameterReceived(String name, String value) {
 if (eventListener != null) {
  DcauthParameterReceivedEvent ev = new DcauthParameterReceivedEvent(this);
  ev.name = name;
  ev.value = value;
  try {
   eventListener.parameterReceived(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the ParameterReceived event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
 }
}

/**
 * allow[0] seeds ev.allow and receives the handler's decision. For example, an incoming true stays
 * true unless the handler sets it to false.
 */
@Override
public void fireSignRequest(int method, String hashAlgorithm, byte[] hash, String keyID, String pars, String methodPars, boolean[] allow) {
 if (eventListener != null) {
  DcauthSignRequestEvent ev = new DcauthSignRequestEvent(this);
  ev.method = method;
  ev.hashAlgorithm = hashAlgorithm;
  ev.hash = hash;
  ev.keyID = keyID;
  ev.pars = pars;
  ev.methodPars = methodPars;
  ev.allow = allow[0];
  try {
   eventListener.signRequest(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the SignRequest event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
  allow[0] = ev.allow;
 }
}

@Override
public void fireSignRequestCompleted(int method, String hashAlgorithm, byte[] hash, String keyID, String pars, String methodPars, byte[] signature) {
 if (eventListener != null) {
  DcauthSignRequestCompletedEvent ev = new DcauthSignRequestCompletedEvent(this);
  ev.method = method;
  ev.hashAlgorithm = hashAlgorithm;
  ev.hash = hash;
  ev.keyID = keyID;
  ev.pars = pars;
  ev.methodPars = methodPars;
  ev.signature = signature;
  try {
   eventListener.signRequestCompleted(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the SignRequestCompleted event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
 }
}

/**
 * Both arrays are in-out: the response and the suppressDefault flag left in the event are copied
 * back, after the error path too.
 */
@Override
public void fireTimestampRequest(String tsa, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault) {
 if (eventListener != null) {
  DcauthTimestampRequestEvent ev = new DcauthTimestampRequestEvent(this);
  ev.TSA = tsa;
  ev.timestampRequest = timestampRequest;
  ev.timestampResponse = timestampResponse[0];
  ev.suppressDefault = suppressDefault[0];
  try {
   eventListener.timestampRequest(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the TimestampRequest event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
  timestampResponse[0] = ev.timestampResponse;
  suppressDefault[0] = ev.suppressDefault;
 }
}

/**
 * Carries only inputs; nothing the handler sets is copied back here.
 */
public void fireTLSCertNeeded(String host, String CANames) {
 if (eventListener != null) {
  DcauthTLSCertNeededEvent ev = new DcauthTLSCertNeededEvent(this);
  ev.host = host;
  ev.CANames = CANames;
  try {
   eventListener.TLSCertNeeded(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the TLSCertNeeded event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
 }
}

/**
 * accept[0] makes the same round trip through the event as allow in fireSignRequest.
 */
@Override
public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
 if (eventListener != null) {
  DcauthTLSCertValidateEvent ev = new DcauthTLSCertValidateEvent(this);
  ev.serverHost = serverHost;
  ev.serverIP = serverIP;
  ev.accept = accept[0];
  try {
   eventListener.TLSCertValidate(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the TLSCertValidate event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
  accept[0] = ev.accept;
 }
}

/**
 * abort[0] is copied into the event and the handler's value is written back, so a handler can
 * request an abort.
 */
public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
 if (eventListener != null) {
  DcauthTLSEstablishedEvent ev = new DcauthTLSEstablishedEvent(this);
  ev.host = host;
  ev.version = version;
  ev.ciphersuite = ciphersuite;
  ev.connectionId = connectionId;
  ev.abort = abort[0];
  try {
   eventListener.TLSEstablished(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the TLSEstablished event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
  abort[0] = ev.abort;
 }
}

public void fireTLSHandshake(String host, boolean[] abort) {
 if (eventListener != null) {
  DcauthTLSHandshakeEvent ev = new DcauthTLSHandshakeEvent(this);
  ev.host = host;
  ev.abort = abort[0];
  try {
   eventListener.TLSHandshake(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the TLSHandshake event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
  abort[0] = ev.abort;
 }
}

public void fireTLSShutdown(String host) {
 if (eventListener != null) {
  DcauthTLSShutdownEvent ev = new DcauthTLSShutdownEvent(this);
  ev.host = host;
  try {
   eventListener.TLSShutdown(ev);
  } catch (Throwable e) {
   XmlSecurityException ee = new XmlSecurityException(e, -1,
    "An unhandled error occurred in the TLSShutdown event handler: " + e.getMessage());
   DcauthErrorEvent errEv = new DcauthErrorEvent(this);
   errEv.errorCode = ee.getErrorCode();
   errEv.description = ee.getMessage();
   eventListener.error(errEv);
   core.reportError(ee);
  }
 }
}

/**
 * Replaces any listener already set, because there is only one slot; this method does not throw
 * TooManyListenersException.
 */
public synchronized void addDcauthEventListener(DcauthEventListener listener) throws TooManyListenersException {
    eventListener = listener;
}

/**
 * Clears the slot, whichever listener is passed.
 */
public synchronized void removeDcauthEventListener(DcauthEventListener listener) {
    eventListener = null;
}

}
