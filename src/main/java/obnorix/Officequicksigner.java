/*
 * Wraps an OfficeDocumentSigner engine behind a property-style API and rewraps its
 * XmlSecurityException as ObnoRixException. The constructor registers the runtime license with
 * NeoOuterLayerEndpoint, loads the native library, builds the engine with this object as its
 * callback target, and applies default settings. Every operation (config, doAction, sign and the
 * async calls) first runs a one-time license check, which can show a blocking evaluation dialog
 * when a Context was supplied. The engine reports back through the fire* methods, which fill event
 * objects for the single registered listener and report any handler failure to the engine.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.ErrorNotificationListener;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.OfficeDocumentSigner;
import app.signing.XmlSecurityException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Signs office documents (binary, OOXML, OpenXPS and OpenDocument) with minimal configuration.
 */
public class Officequicksigner implements ErrorNotificationListener, InterceptEvents, Serializable {
  /**
   * Document format codes, running from odfUnknown at 0 to odfBinary, odfOpenXML, odfOpenXPS and
   * odfOpenDocument at 4.
   */
  public static final int odfBinary = 1;
  public static final int odfOpenDocument = 4;
  public static final int odfOpenXML = 2;
  public static final int odfOpenXPS = 3;
  public static final int odfUnknown = 0;
  /**
   * Signature type codes accepted by setSignatureType; the constructor applies ostDefault.
   */
  public static final int ostBinaryCryptoAPI = 1;
  public static final int ostBinaryXML = 2;
  public static final int ostDefault = 0;
  public static final int ostOpenDocument = 5;
  public static final int ostOpenXML = 3;
  public static final int ostOpenXPS = 4;
  private transient String cachedValue = null;
  /**
   * Every property and operation delegates to this engine; it is created in the constructor and
   * released by dispose.
   */
  private OfficeDocumentSigner signatureEngine = null;
  /**
   * Created in the constructor and handed to the engine; this class never synchronizes on it
   * itself.
   */
  private Object lock = null;
  /**
   * Transient, so a deserialized instance has no listener and every fire* method drops its event
   * until a listener is added again.
   */
  private transient OfficequicksignerEventListener eventListener = null;
  /**
   * Gate for the license check; each operation runs checkLicense only while this is false.
   */
  private boolean licenseChecked = false;
  /**
   * May be null; getRuntimeLicense fills it lazily from the machine key when it is null or empty.
   */
  private String runtimeLicense;
  /**
   * Used only to build the evaluation dialog; checkLicense clears it after its first run, so later
   * checks never show a dialog.
   */
  private Context context;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Passes null for both context and license, so a failed license check throws instead of showing
   * a dialog.
   */
  public Officequicksigner() {
    this(null, null);
  }

  public Officequicksigner(Context context) {
    this(context, null);
  }

  public Officequicksigner(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  public Officequicksigner(Context context, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = context;

    // The key is registered before the engine exists, and setRtk receives it even when it is null.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    // ensure that the lib is loaded
    try {
      // Any exception from loading the library is caught and dropped, so construction goes on.
      JNIExtractor.loadLib();
    } catch (Exception ex) {
    }

    // Initializing the signer component
    try {
      this.lock = new Object();
      // Passing this as the callback target is how the engine reaches fireError, fireExternalSign,
      // fireNotification and fireSupercoreIntercept.
      this.signatureEngine = new OfficeDocumentSigner(this, this.lock);
      // Raised while the defaults below are applied; it is lowered after the try, so it is cleared
      // even when a setter throws XmlSecurityException.
      this.signatureEngine.initializing = true;
      boolean hasThread = (Looper.myLooper() != null);
      // Only when the engine reports itself disabled is the flag replaced by whether the calling
      // thread has a Looper.
      if (OfficeDocumentSigner.isDisabled()) {
        OfficeDocumentSigner.setDisabled(hasThread);
      }
      this.signatureEngine.setFIPSMode(false);
      // setSignatureId is the same setter setHashAlgorithm uses, so SHA256 is the default hash
      // algorithm.
      this.signatureEngine.setSignatureId("SHA256");
      this.signatureEngine.setInputFile("");
      this.signatureEngine.setOutputFile("");
      this.signatureEngine.setSignatureType(ostDefault);
      this.signatureEngine.setIncludeCoreProperties(false);
      this.signatureEngine.setIncludeDocument(true);
      this.signatureEngine.setIncludeSignatureOrigin(false);
    } catch (XmlSecurityException ex) {
    }
    this.signatureEngine.initializing = false;
  }

  /**
  * Detected original document format.
  */
  public int getDocumentFormat() {
    return this.signatureEngine.getSignatureCount();
  }

  /**
  * Detected document type.
  */
  public String getDocumentType() {
    return this.signatureEngine.getSignatureText();
  }

  /**
  * Provides access to external cryptography.
  */
  public ExternalCrypto getExternalCrypto() {
    FileEntry entry = this.signatureEngine.getExternalCrypto();
    // A new ExternalCrypto wrapper is built on each call; null when the engine has no entry.
    return entry != null ? new ExternalCrypto(entry) : null;
  }

  /**
  * Forces the component to use only FIPS-certified cryptographic algorithms when producing the signature.
  */
  public boolean isFIPSMode() {
    return this.signatureEngine.isFIPSMode();
  }

  /**
   * Like the other setters, forwards to the engine and rethrows its XmlSecurityException as
   * ObnoRixException, so validation errors reach callers as the public checked exception.
   */
  public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
    try {
      this.signatureEngine.setFIPSMode(fIPSMode);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Digest algorithm to be used when creating a signature.
  */
  public String getHashAlgorithm() {
    return this.signatureEngine.getDigestAlgorithm();
  }

  public void setHashAlgorithm(String hashAlgorithm) throws ObnoRixException {
    try {
      // Writes through setSignatureId, while getHashAlgorithm reads getDigestAlgorithm.
      this.signatureEngine.setSignatureId(hashAlgorithm);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Document contents passed in as a byte array.
  *
  * The document to be signed can be either fed into the component though a file or through a buffer. Use InputFile
  * property to assign the source file to be signed. Use InputBytes if you would like the component to sign the content
  * of the byte array. Use InputStream if you would like to provide the input through a stream.
  */
  public byte[] getInputBytes() {
    return this.signatureEngine.getInputBytes();
  }

  public void setInputBytes(byte[] input) throws ObnoRixException {
    try {
      // The array is cloned before it is handed over, so later changes the caller makes to its own
      // array do not reach the engine; null passes through.
      this.signatureEngine.setInputBytes(input != null ? input.clone() : null);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Path to the file to be signed.
  */
  public String getInputFile() {
    return this.signatureEngine.getInputFile();
  }

  public void setInputFile(String inputFile) throws ObnoRixException {
    try {
      this.signatureEngine.setInputFile(inputFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Allows feeding in input using a stream.
  */
  public InputStream getInputStream() {
    return this.signatureEngine.getInputStream();
  }

  public void setInputStream(InputStream newInputStream) throws ObnoRixException {
    try {
      this.signatureEngine.setInputStream(newInputStream);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Retrieves the signed document as a byte array.
  */
  public byte[] getOutputBytes() {
    return this.signatureEngine.getOutputBytes();
  }

  /**
  * Path to the signed file that will be created.
  */
  public String getOutputFile() {
    return this.signatureEngine.getOutputFile();
  }

  public void setOutputFile(String outputFile) throws ObnoRixException {
    try {
      this.signatureEngine.setOutputFile(outputFile);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Allows saving the document using a stream.
  */
  public OutputStream getOutputStream() {
    return this.signatureEngine.getOutputStream();
  }

  public void setOutputStream(OutputStream newOutputStream) throws ObnoRixException {
    try {
      this.signatureEngine.setOutputStream(newOutputStream);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Type of the signature to create, one of the ost* constants.
  */
  public int getSignatureType() {
    return this.signatureEngine.getMode();
  }

  public void setSignatureType(int signatureType) throws ObnoRixException {
    try {
      this.signatureEngine.setSignatureType(signatureType);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Whether the document core properties are signed.
  */
  public boolean isSignCoreProperties() {
    return this.signatureEngine.isIncludeCoreProperties();
  }

  public void setSignCoreProperties(boolean signCoreProperties) throws ObnoRixException {
    try {
      this.signatureEngine.setIncludeCoreProperties(signCoreProperties);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Whether the document content is signed.
  */
  public boolean isSignDocument() {
    return this.signatureEngine.isIncludeDocument();
  }

  public void setSignDocument(boolean signDocument) throws ObnoRixException {
    try {
      this.signatureEngine.setIncludeDocument(signDocument);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Certificate selected for use in signing.
  */
  public Certificate getSigningCertificate() {
    CertificateWrapper cert = this.signatureEngine.getSigningCertificate();
    // Each call builds a new Certificate wrapper, so two calls return distinct objects; null when
    // no certificate is set.
    if (cert != null)
      return new Certificate(cert); 
    return null;
  }

  public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
    try {
      // A null argument passes null to the engine rather than being rejected.
      this.signatureEngine.setSigningCertificate((signingCertificate != null ? signingCertificate.getImpl() : null));
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Certificate chain elements to include in the signature.
  */
  public CertificateList getSigningChain() {
    return new CertificateList(this.signatureEngine.getDocumentBuffer(), false);
  }

  public void setSigningChain(CertificateList signingChain) {
    // Unlike the other setters this one declares no exception; a null list is passed on as a typed
    // null.
    this.signatureEngine.setSignatureDocuments((signingChain != null ? (CertificateWrapperList)signingChain.getList() : (CertificateWrapperList)null));
  }

  /**
  * Whether the signature origin elements should be signed and included.
  */
  public boolean isSignSignatureOrigin() {
    return this.signatureEngine.isIncludeSignatureOrigin();
  }

  public void setSignSignatureOrigin(boolean signSignatureOrigin) throws ObnoRixException {
    try {
      this.signatureEngine.setIncludeSignatureOrigin(signSignatureOrigin);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getRuntimeLicense() {
    // A stored non-empty key wins, and the machine key is never queried.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }

    try {
      // Any exception leaves runtimeLicense null, and the caller then receives an empty string.
      runtimeLicense = LicenseChecker.checkMachineKey(813, Officequicksigner.class, new int[1]);
    } catch (Exception e) {
    }

    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }

    // Null becomes an empty string, so this method never returns null.
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String license) {
    // Null and empty values are ignored and keep the current key.
    if (license != null && license.length() > 0) {
      this.runtimeLicense = license;
      NeoOuterLayerEndpoint.setRtk(license);
    }

    // "-" clears the stored license
    if ("-".equals(license)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * If the runtime key check throws, it logs the message. Without a Context it rethrows; with one
   * it rethrows only for the two message markers, and otherwise shows the evaluation dialog and
   * marks the check done. The finally block always clears the context.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(813, Officequicksigner.class, this.runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2022", e.getMessage());
      if (this.context == null) {
        throw e;
      } else {

        // Only messages containing these markers are rethrown when a Context exists; every other
        // failure falls through to the evaluation dialog.
        if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
          throw e;
        }

        showDialog(
            "ObnoRix 2022" + " (Officequicksigner component).\r\n" + "This application uses an evaluation version of the component. You may " +
                "test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
                "please visit www.component-vendor.example.");
        // The callers set this again after checkLicense returns, so the check is not repeated.
        this.licenseChecked = true;
      }
    } finally {
      // cleanup
      this.context = null;
    }
  }

  /**
   * Shows a non-cancelable OK dialog. On a thread without a Looper it prepares one and blocks in
   * Looper.loop until OK is pressed; on a thread that already has a Looper it returns at once.
   */
  private void showDialog(final String message) {
    boolean prepared = false;
    if (Looper.myLooper() == null) {
      // A Handler and an AlertDialog need a Looper on the current thread, so one is prepared when
      // none exists.
      Looper.prepare();
      prepared = true;
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    final Handler handler = new Handler();
    final boolean preparedLooper = prepared;

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // The click quits the loop only when this method prepared the Looper, so an existing
        // application Looper is never stopped.
        if (preparedLooper) {
          handler.post(new Runnable() {
            public void run() {
              Looper.myLooper().quitSafely();
            }
          });
        }
      }
    };

    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);

    // The show call is posted so it runs inside the loop that Looper.loop starts next.
    if (prepared) {
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });

      // Blocks until the OK handler posts quitSafely.
      Looper.loop();

      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }

  /**
  * Sets or retrieves a configuration setting.
  **/
	public String config(String configurationString) throws ObnoRixException {
    // If checkLicense throws, licenseChecked stays false and the next call checks again, but by
    // then the context is cleared, so a second failure is rethrown without a dialog.
    if (!this.licenseChecked) {
      checkLicense();
      this.licenseChecked = true;
      NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    }

    try {
      // Sits outside the license block, so a license RuntimeException reaches the caller
      // unwrapped.
      return this.signatureEngine.parseLine(configurationString);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
  * Performs an additional action.
  **/
  public String doAction(final String actionID, String valueID) throws ObnoRixException {
    if (!this.licenseChecked) {
      checkLicense();
      this.licenseChecked = true;
      NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    }

    try {
      // Passes both IDs to the engine unchanged and returns its answer.
      return this.signatureEngine.lookup(actionID, valueID);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Here the check sits inside the try, but checkLicense throws RuntimeException, which is not
   * converted to ObnoRixException.
   */
  public String extractAsyncData(String asyncReply) throws ObnoRixException {
    try {
      if (!this.licenseChecked) {
        checkLicense();
        this.licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      return this.signatureEngine.extractAsyncData(asyncReply);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
  * Signs the document.
  **/
  public void sign() throws ObnoRixException {
    try {
      if (!this.licenseChecked) {
        checkLicense();
        this.licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // Performs the whole signing step from the input and signing settings configured earlier.
      this.signatureEngine.signDocument();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
  * Starts the asynchronous signing flow and returns its state.
  **/
  public String signAsyncBegin() throws ObnoRixException {
    try {
      if (!this.licenseChecked) {
        checkLicense();
        this.licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // The returned state string is what signAsyncEnd takes back to finish the same signing.
      return this.signatureEngine.saveAsyncState();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
  * Completes the asynchronous signing flow.
  **/
  public void signAsyncEnd(String state) throws ObnoRixException {
    try {
      if (!this.licenseChecked) {
        checkLicense();
        this.licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // Expects the string that signAsyncBegin returned.
      this.signatureEngine.completeAsyncSign(state);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }


	/**
   * Signs the document with an externally computed signature.
   */
  public void signExternal() throws ObnoRixException {
    try {
      if (!this.licenseChecked) {
        checkLicense();
        this.licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      this.signatureEngine.prepareAsyncSign();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * Releases the underlying signer.
  **/
  public void dispose() throws ObnoRixException {
    try {
      // Checks for null first, so dispose also works on an object whose engine was never assigned.
      if(this.signatureEngine != null) {
        this.signatureEngine.doRelease();
      }
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // Runs dispose when the object is collected; super.finalize still runs if dispose throws.
      dispose();
    } finally {
      super.finalize(); 
    } 
  }

  @Override
  public void fireSupercoreIntercept(int opID, String strParam, Object objParam) {
    // With no listener registered, the event is dropped and nothing is reported.
    if (this.eventListener != null) {
      OfficequicksignerSupercoreInterceptEvent info = new OfficequicksignerSupercoreInterceptEvent(this);
      info.opId = opID;
      info.id = strParam;
      info.obj = objParam;
      try {
        // A throwing handler is reported twice, to the listener's error callback and to the engine
        // through reportError, both with error code -1.
        this.eventListener.supercoreIntercept(info);
      } catch (Throwable ex) {
        XmlSecurityException err = new XmlSecurityException(ex, -1,
            "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
        OfficequicksignerErrorEvent errINFO = new OfficequicksignerErrorEvent(this);
        errINFO.errorCode = err.getErrorCode();
        errINFO.description = err.getMessage();
        this.eventListener.error(errINFO);
        this.signatureEngine.reportError(err);
      } 
    } 
  }

  @Override
  public void fireError(int errorCode, String errorDescription) {
    if (this.eventListener != null) {
      OfficequicksignerErrorEvent info = new OfficequicksignerErrorEvent(this);
      info.errorCode = errorCode;
      info.description = errorDescription;
      try {
        this.eventListener.error(info);
      } catch (Throwable ex) {
        XmlSecurityException err = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
        this.signatureEngine.reportError(err);
      } 
    } 
  }

  @Override
  public void fireExternalSign(String operationID, String hashAlg, String digestInfo, String toBeSigned, String[] signatureB64) {
    if (this.eventListener != null) {
      OfficequicksignerExternalSignEvent info = new OfficequicksignerExternalSignEvent(this);
      info.operationId = operationID;
      info.hashAlgorithm = hashAlg;
      info.pars = digestInfo;
      info.data = toBeSigned;
      info.signedData = signatureB64[0];
      try {
        this.eventListener.externalSign(info);
      } catch (Throwable ex) {
        XmlSecurityException err = new XmlSecurityException(ex, -1,
            "An unhandled error occurred in the ExternalSign event handler: " + ex.getMessage());
        OfficequicksignerErrorEvent errINFO = new OfficequicksignerErrorEvent(this);
        errINFO.errorCode = err.getErrorCode();
        errINFO.description = err.getMessage();
        this.eventListener.error(errINFO);
        this.signatureEngine.reportError(err);
      } 
      // Runs after the catch, so whatever signedData holds when the handler returns or throws is
      // passed back to the engine through the array; with no listener the array is left unchanged.
      signatureB64[0] = info.signedData;
    } 
  }

  @Override
  public void fireNotification(String eventId, String eventMessage) {
    if (this.eventListener != null) {
      OfficequicksignerNotificationEvent info = new OfficequicksignerNotificationEvent(this);
      info.eventID = eventId;
      info.eventParam = eventMessage;
      try {
        this.eventListener.notification(info);
      } catch (Throwable ex) {
        XmlSecurityException err = new XmlSecurityException(ex, -1,
            "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
        OfficequicksignerErrorEvent errINFO = new OfficequicksignerErrorEvent(this);
        errINFO.errorCode = err.getErrorCode();
        errINFO.description = err.getMessage();
        this.eventListener.error(errINFO);
        this.signatureEngine.reportError(err);
      } 
    } 
  }

  /**
   * Holds a single listener: a second call replaces the first, and the declared
   * TooManyListenersException is never thrown here.
   */
  public synchronized void addOfficequicksignerEventListener(OfficequicksignerEventListener listener) throws TooManyListenersException {
    this.eventListener = listener;
  }

  /**
   * Clears the listener whatever argument is passed.
   */
  public synchronized void removeOfficequicksignerEventListener(OfficequicksignerEventListener listener) {
    this.eventListener = null;
  }

  /**
   * Ignores its argument; the About text comes only from getAbout.
   */
  public void setAbout(String about) {
  }
}
