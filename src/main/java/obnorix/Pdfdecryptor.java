/*
 * Wraps a PdfDecryptor engine as a PDF decryption component. The constructor registers the runtime
 * license key, loads the native library and seeds the engine with empty file names, an empty
 * password and FIPS mode off. Property accessors pass straight through to the engine, rewrapping
 * XmlSecurityException as ObnoRixException. The first call to config, decrypt or doAction runs the
 * runtime license check before the engine does the work; that check may show a blocking dialog
 * when a Context was supplied. The engine calls back through the fire methods, which copy
 * arguments into event objects for the single registered listener and write any by-reference
 * results back into the caller's one-element arrays.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.FileEntry;
import app.signing.PdfDecryptor;
import app.signing.PdfEncryption;
import app.signing.EncryptionListener;
import app.signing.InterceptEvents;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
PDF Document decryption component.
 
<i>Note:</i> The component can be used in single-threaded applications only, 
in other words, it's not thread-safe.

*/
public class Pdfdecryptor implements EncryptionListener, InterceptEvents, Serializable {

  private transient String licenseKey = null;


  /**
   * Created in the constructor with this object as its callback target and with the shared lock;
   * every property and operation delegates to it.
   */
  private PdfDecryptor engine = null;

  private Object lock = null;

  /**
   * The text comes from AboutPropertyEditor; setAbout ignores its argument, so the value cannot be
   * changed.
   */
  public String getAbout() {
	  return AboutPropertyEditor.getAboutText();
  }

  public void setAbout (String about) {
  }
  /**
   * Holds at most one listener. Because the field is transient, it is null after deserialization
   * until a listener is added again.
   */
  private transient PdfdecryptorEventListener eventListener = null;

  /**
   * Gates the license check in config, decrypt and doAction. It is set after the first check
   * returns, whether or not the evaluation dialog was shown.
   */
  private boolean evaluationShown = false;
  private String runtimeLicense;
  /**
   * Needed only to build the evaluation dialog; checkRuntimeLicense clears it in its finally
   * block.
   */
  private Context context;

  /**
   * Each shorter constructor delegates to the two-argument one, passing null for the missing
   * context or license.
   */
  public Pdfdecryptor( ) {
	  this(null, null);
  }

  public Pdfdecryptor( Context context ) {
	  this(context, null);
  }

  public Pdfdecryptor(String runtimeLicense) {
	  this(null, runtimeLicense);
  }

  public Pdfdecryptor(Context context, String runtimeLicense) {
	this.runtimeLicense = runtimeLicense;
	this.context = context;

	// The key is registered before the engine exists and may still be null at this point.
	NeoOuterLayerEndpoint.connectToSupercore();
	NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
	// A failure to load the native library is ignored, so construction goes on.
	try { JNIExtractor.loadLib(); } catch (Exception e) { /*ignore*/ }
    try {
      lock = new Object();
      engine = new PdfDecryptor(this, lock);
      // The flag stays true only while the defaults below are applied and is cleared after the try
      // block.
      engine.initializing = true;
      // When the disabled flag is set, it is recomputed from the calling thread: it stays true on
      // a thread with a Looper and becomes false on a thread without one.
      if (PdfDecryptor.isDisabled()) {
        PdfDecryptor.setDisabled(Looper.myLooper() == null ? false : true);
      }
      engine.setFIPSMode(false);
      engine.setInputFileName("");
      engine.setOutputFileName("");
      engine.setPassword("");
    } catch (XmlSecurityException e) {
      // do nothing
    }
    // Placed after the catch so the flag is cleared even when a default setter threw.
    engine.initializing = false;

  }

  /**
  A certificate to use to decrypt the document.
  
  */
  public Certificate getDecryptionCertificate() {
	// When the engine has no certificate, null is returned instead of an empty wrapper;
	// getDocumentInfo and getExternalCrypto follow the same rule.
	CertificateWrapper mObj = engine.getDecryptionCertificate();
	Certificate retObj = null;
	if (mObj != null)
		retObj = new Certificate(mObj);
	return retObj;
  }

  public void setDecryptionCertificate(/* dn "DecryptionCertificate" */Certificate pdwrapvar) throws ObnoRixException {
    try {
    	// Passing null clears the certificate; otherwise the engine receives the wrapper's
    	// underlying implementation.
    	engine.setDecryptionCertificate(pdwrapvar != null ? pdwrapvar.getImpl() : null);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Provides access to basic PDF document metadata.
  
  */
  public PDFDocumentInfo getDocumentInfo() {
	PdfEncryption mObj = engine.getSignatures();
	PDFDocumentInfo retObj = null;
	if (mObj != null)
		retObj = new PDFDocumentInfo(mObj);
	return retObj;

  }


  /**
  Provides access to the external cryptographic settings.
  
  */
  public ExternalCrypto getExternalCrypto() {
	FileEntry mObj = engine.getStore();
	ExternalCrypto retObj = null;
	if (mObj != null)
		retObj = new ExternalCrypto(mObj);
	return retObj;

  }


  /**
  Turns FIPS 140 compliance on and off.
  
  */
  public boolean isFIPSMode() {
	return engine.isFIPSMode();
  }

  public void setFIPSMode(/* boolean "FIPSMode" */boolean pdwrapvar) throws ObnoRixException {
    try {
    	engine.setFIPSMode(pdwrapvar);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  A byte array containing the input PDF file to parse or decrypt.
  
  */
  public byte[] getInputBytes() {
    return engine.getInputBytes();
  }

  public void setInputBytes(byte[] pdwrapvar) throws ObnoRixException {
    try {
    	// The array is cloned, so later changes to the caller's array do not alter the engine's
    	// input; null is passed through unchanged.
    	engine.setInputBytes(pdwrapvar != null ? pdwrapvar.clone() : null);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Path to the input PDF file.
  
  */
  public String getInputFile() {
    return engine.getInputFileName();
  }

  public void setInputFile(/* string "InputFile" */String pdwrapvar) throws ObnoRixException {
    try {
    	engine.setInputFileName(pdwrapvar);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  An input stream to read the input PDF file from.
  
  */
  public InputStream getInputStream() {
    return engine.getInputStream();
  }

  public void setInputStream(/* object "InputStream" */InputStream pdwrapvar) throws ObnoRixException {
    try {
    	engine.setInputStream(pdwrapvar);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Contains the output resulting from decrypting the input document.
  
  */
  public byte[] getOutputBytes() {
    return engine.getOutputBytes();
  }

  /**
  Path to a local file to save the decrypted document to.
  
  */
  public String getOutputFile() {
    return engine.getOutputFileName();
  }

  public void setOutputFile(/* string "OutputFile" */String pdwrapvar) throws ObnoRixException {
    try {
    	engine.setOutputFileName(pdwrapvar);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  An output stream to save the decryption result to.
  
  */
  public OutputStream getOutputStream() {
    return engine.getOutputStream();
  }

  public void setOutputStream(/* object "OutputStream" */OutputStream pdwrapvar) throws ObnoRixException {
    try {
    	engine.setOutputStream(pdwrapvar);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Password for encrypted/owner-encrypted documents.
  
  */
  public String getPassword() {
    return engine.getPassword();
  }

  public void setPassword(/* string "Password" */String pdwrapvar) throws ObnoRixException {
    try {
    	engine.setPassword(pdwrapvar);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The key is looked up lazily, only when none is set or it is empty.
   */
  public String getRuntimeLicense() {
	if (runtimeLicense == null || runtimeLicense.length() <= 0) {
		try {
			// Lookup errors are ignored, which leaves the key null so the method returns "".
			runtimeLicense = LicenseChecker.checkMachineKey(794, Pdfdecryptor.class, new int[1]);
		} catch (Exception e) {
			// ignore
		}
		if (runtimeLicense != null)
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	}
	// Callers never receive null from this getter.
	return runtimeLicense != null ? runtimeLicense : "";
  }

  /**
   * Null and "" are ignored. For example, "-" first passes the length test and is stored and
   * registered, then the second branch resets the field to null and registers "".
   */
  public void setRuntimeLicense(String runtimeLicense) {
	if (runtimeLicense != null && runtimeLicense.length() > 0) {
		this.runtimeLicense = runtimeLicense;
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	}
	if ("-".equals(runtimeLicense)) {
		this.runtimeLicense = null;
		NeoOuterLayerEndpoint.setRtk("");
	}
  }


  /**
   * On a license failure, the exception is rethrown unless a dialog can be shown. Because the
   * context is cleared in every case, a second check after a failure always rethrows.
   */
  private void checkRuntimeLicense()
  {
      try
      {
          LicenseChecker.checkRuntimeKey(794, Pdfdecryptor.class, runtimeLicense);
      }
      catch (RuntimeException e)
      {
          Log.e("ObnoRix 2022", e.getMessage());

          // Without a Context no dialog can be built, so the failure goes to the caller unwrapped.
          if (context == null)
              throw e;

          // Failures whose message contains either of these codes are rethrown even when a Context
          // is available.
          if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
              throw e;

          showEvaluationDialog("ObnoRix 2022 (" + "Pdfdecryptor" + " component).\r\nThis application uses an evaluation version of the component. You may " +
                  "test it for a period of 30 days as specified in the Licensing Agreement. " +
                  " Further use requires a license. " + " For more information, " + "please visit www.component-vendor.example.");
          evaluationShown = true;
      }
      finally
      {
          // Clearing the context releases the reference and means the dialog can appear at most
          // once per instance.
          context = null;
      }
  }
  /**
   * Shows the message with a single OK button. On a thread without a Looper, this method blocks
   * until OK is pressed.
   */
  private void showEvaluationDialog(String message)
  {
      boolean looper = false;

      // A thread without a Looper gets a temporary one so that the Handler and the dialog can run
      // on it.
      if (Looper.myLooper() == null)
      {
          looper = true;
          Looper.prepare();
      }

      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
      final boolean finalLooper = looper;

      final Handler handler = new Handler();

      DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              // In the temporary-Looper case, OK posts a quit to this thread's Looper, which ends
              // the Looper.loop call below.
              if (finalLooper)
              {
                  handler.post(new Runnable() {
                      @Override
                      public void run() {
                          Looper.myLooper().quit();
                      }
                  });
              }
              else
              {
                  dialog.cancel();
              }
          }
      };

      // Because the dialog cannot be cancelled, OK is the only way out, and in the
      // temporary-Looper case it is the only way Looper.loop returns.
      builder.setMessage(message).setCancelable(false)
              .setPositiveButton("OK", ocl);
      if (looper)
      {
          // Showing is posted so that it runs inside the loop started below.
          handler.post(new Runnable() {
              @Override
              public void run() {
                  builder.show();
              }
          });

          Looper.loop();
          Log.d("SSL", "Out of looper!");
      }
      else
          builder.show();
  }

  /**
   * If checkRuntimeLicense throws, evaluationShown stays false, so the next call repeats the
   * check; its RuntimeException is not wrapped.
   */
  public String config(String configurationstring) throws ObnoRixException {
    // Validate runtime license
    try {
      if ((!evaluationShown)) {
        checkRuntimeLicense();
        evaluationShown = true;
        // The current key, possibly null, is registered again before the engine runs.
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Returns the engine's response to the configuration string.
      return engine.parseLine(configurationstring);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
  Decrypts the input PDF document.
  
  */
  public void decrypt() throws ObnoRixException {
    // Validate runtime license
    try {
      // Same once-per-instance license gate as in config.
      if ((!evaluationShown)) {
        checkRuntimeLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.processDocument();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String doAction(String action, String actionstring) throws ObnoRixException {
    // Validate runtime license
    try {
      // Same once-per-instance license gate as in config; the engine then looks up the action with
      // its argument string.
      if ((!evaluationShown)) {
        checkRuntimeLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.lookup(action, actionstring);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Releases the engine's resources and may run a second time from finalize.
   */
  public void dispose() throws ObnoRixException {
    if (engine != null) {
      try {
        engine.release();
      } catch (XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
  }


  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
        super.finalize();
    }
  }

  /**
   Reports an intercept from the internal core engine.

   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    // With no listener registered, the intercept is dropped.
    if (eventListener != null) {
      PdfdecryptorSupercoreInterceptEvent mEvent = new PdfdecryptorSupercoreInterceptEvent(this);
      mEvent.opId = opId;
      mEvent.id = id;
      mEvent.obj = obj;

      try {
        eventListener.supercoreIntercept(mEvent);
      } catch (Throwable t) {
          // An exception from the handler is not rethrown. It becomes an XmlSecurityException with
          // code -1 and is sent both to the listener's error handler and to the engine.
          XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
          PdfdecryptorErrorEvent errEvent = new PdfdecryptorErrorEvent(this);
          errEvent.errorCode = ex.getErrorCode();
          errEvent.description = ex.getMessage();
          eventListener.error(errEvent);
          engine.reportError(ex);
      }
    }
  }
  /**
  Notifies the listener that a PDF document has been loaded.
  
  */
  @Override
  public void fireDocumentLoaded(/* boolean "Cancel" (pass by ref. in Java only) */boolean[] cancelArrayHolder) {
    // Element 0 carries the value in and out; the handler may change mEvent.cancel.
    boolean cancel = cancelArrayHolder[0];
    if (eventListener != null) {
      PdfdecryptorDocumentLoadedEvent mEvent = new PdfdecryptorDocumentLoadedEvent(this);
      mEvent.cancel = cancel;

      try {
        eventListener.documentLoaded(mEvent);
      } catch (Throwable t) {
          XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentLoaded event handler: " + t.getMessage());
          PdfdecryptorErrorEvent errEvent = new PdfdecryptorErrorEvent(this);
          errEvent.errorCode = ex.getErrorCode();
          errEvent.description = ex.getMessage();
          eventListener.error(errEvent);
          engine.reportError(ex);
      }
      // The value is copied back even after the handler threw, keeping whatever the event held at
      // that point.
      cancel = mEvent.cancel;
    }
    // With no listener, the caller's value is written back unchanged.
    cancelArrayHolder[0] = cancel;
  }
  /**
  Notifies the listener that the document is encrypted and credentials may be required.
  
  */
  @Override
  public void fireEncrypted(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, /* boolean "SkipThis" (pass by ref. in Java only) */boolean[] skipThisArrayHolder) {
    // Same in-and-out pattern as fireDocumentLoaded, here for the skip flag.
    boolean skipThis = skipThisArrayHolder[0];
    if (eventListener != null) {
      PdfdecryptorEncryptedEvent mEvent = new PdfdecryptorEncryptedEvent(this);
      mEvent.certUsed = certUsed;
      mEvent.issuerRDN = issuerRDN;
      mEvent.serialNumber = serialNumber;
      mEvent.subjectKeyID = subjectKeyID;
      mEvent.needCredential = needCredential;
      mEvent.skipThis = skipThis;

      try {
        eventListener.encrypted(mEvent);
      } catch (Throwable t) {
          XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Encrypted event handler: " + t.getMessage());
          PdfdecryptorErrorEvent errEvent = new PdfdecryptorErrorEvent(this);
          errEvent.errorCode = ex.getErrorCode();
          errEvent.description = ex.getMessage();
          eventListener.error(errEvent);
          engine.reportError(ex);
      }
      skipThis = mEvent.skipThis;
    }
    skipThisArrayHolder[0] = skipThis;
  }
  /**
  Reports the occurred error.
  
  */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      PdfdecryptorErrorEvent mEvent = new PdfdecryptorErrorEvent(this);
      mEvent.errorCode = errorCode;
      mEvent.description = description;

      try {
        eventListener.error(mEvent);
      } catch (Throwable t) {
          // A failure in the error handler is reported only to the engine, not back to the error
          // handler itself.
          XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
          engine.reportError(ex);
      }
    }
  }
  /**
  This event is fired to request a callback for the external decryption operation.
  
  */
  public void fireExternalDecrypt(String operationID, String algorithm, String pars, String encryptedData, /* binary "Data" (pass by ref. in Java only) */String[] dataArrayHolder) {
    // The handler is expected to place the decryption result in mEvent.data, which is then written
    // back into element 0.
    String data = dataArrayHolder[0];
    if (eventListener != null) {
      PdfdecryptorExternalDecryptEvent mEvent = new PdfdecryptorExternalDecryptEvent(this);
      mEvent.operationId = operationID;
      mEvent.algorithm = algorithm;
      mEvent.pars = pars;
      mEvent.encryptedData = encryptedData;
      mEvent.data = data;

      try {
        eventListener.externalDecrypt(mEvent);
      } catch (Throwable t) {
          XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalDecrypt event handler: " + t.getMessage());
          PdfdecryptorErrorEvent errEvent = new PdfdecryptorErrorEvent(this);
          errEvent.errorCode = ex.getErrorCode();
          errEvent.description = ex.getMessage();
          eventListener.error(errEvent);
          engine.reportError(ex);
      }
      // If the handler leaves data alone, the incoming value is returned.
      data = mEvent.data;
    }
    dataArrayHolder[0] = data;
  }
  /**
  This event is fired to notify the caller and pass additional information to it.
  
  */
  @Override
  public void fireNotification(String eventID, String eventParam) {
    // Notifications carry no result back to the engine.
    if (eventListener != null) {
      PdfdecryptorNotificationEvent mEvent = new PdfdecryptorNotificationEvent(this);
      mEvent.eventID = eventID;
      mEvent.eventParam = eventParam;

      try {
        eventListener.notification(mEvent);
      } catch (Throwable t) {
          XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
          PdfdecryptorErrorEvent errEvent = new PdfdecryptorErrorEvent(this);
          errEvent.errorCode = ex.getErrorCode();
          errEvent.description = ex.getMessage();
          eventListener.error(errEvent);
          engine.reportError(ex);
      }
    }
  }
  /**
   * Replaces any listener already registered, because only one is held.
   */
  public synchronized void addPdfdecryptorEventListener (PdfdecryptorEventListener lis) throws TooManyListenersException {
    eventListener = lis;
  }


  /**
   * Clears the listener whichever listener is passed in.
   */
  public synchronized void removePdfdecryptorEventListener(PdfdecryptorEventListener lis) {
    eventListener = null;
  }
}
