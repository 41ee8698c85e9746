/*
 * Exposes a signing engine, SignatureProcessor, through properties and operations, and relays the
 * engine's callbacks to one event listener. Setters forward values to the engine and turn
 * XmlSecurityException into ObnoRixException; getters return the engine's values or wrap its
 * objects in public types. Each operation runs a license check once per instance before delegating
 * to the engine. The fire methods build event objects, copy handler results back through
 * one-element arrays, and route handler failures to the error event and the engine. dispose, also
 * reached from finalize, releases the engine.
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
import app.signing.SignatureProcessor;
import app.signing.SslSettings;
import app.signing.TimestampNotifyListener;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Messagesigner implements TimestampNotifyListener, InterceptEvents, Serializable {
  /**
   * Created in the constructor and shared with the engine; nothing else in this class reads it.
   */
  private Object lock = null;
  /**
   * The about text comes from AboutPropertyEditor; setAbout discards its argument, so assigning
   * the property changes nothing.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String value) {
  }

  /* public Methods */
  public Messagesigner() {
    // Each shorter constructor passes null for the context or license key it lacks and lets the
    // two-argument constructor do the work.
    this(null /*context*/, null /*licenseKey*/);

  }

  public Messagesigner(Context context) {
    this(context, null /*licenseKey*/);
  }

  public Messagesigner(String licenseKey) {
    this(null /*context*/, licenseKey);
  }

  /**
   * Stores the key and context, registers the key with NeoOuterLayerEndpoint, loads the native
   * library and builds the engine with its defaults. The context is kept only for the evaluation
   * dialog shown by the first license check.
   */
  public Messagesigner(Context context, String licenseKey) {
    this.licenseKey = licenseKey;
    this.context = context;

    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(licenseKey);

    // Any exception from loading the library is swallowed, so construction continues without it
    // being reported here.
    try {
      JNIExtractor.loadLib();
    } catch (Exception ignored) {
    }

    try {
      // The same lock object is handed to the engine, which also receives this instance as its
      // callback target.
      lock = new Object();
      engine = new SignatureProcessor(this, lock);
      // initializing stays true only while the defaults below are applied. It is reset to false once
      // construction ends.
      engine.initializing = true;
      // When the engine reports itself disabled, the flag is set again from the current thread:
      // true if this thread has a Looper, false if not, so building on a plain background thread
      // clears it.
      if (SignatureProcessor.isDisabled())
        SignatureProcessor.setDisabled(Looper.myLooper() != null);
      // Defaults are an empty signing time, FIPS mode off, SHA256 for hash and MAC, empty input
      // and output file names, no timestamp server and a detached PKCS7 signature
      // (stPKCS7Detached, 2). A failing setter skips the defaults after it, since the catch ends
      // the block.
      engine.setSigningTime("");
      engine.setFIPSMode(false);
      engine.setHashAlgorithm("SHA256");
      engine.setSignatureTypeAndFileName("");
      engine.setMacAlgorithm("SHA256");
      engine.setOutputFileName("");
      engine.setSignatureType(stPKCS7Detached);
      engine.setTimestampUrl("");
    } catch (XmlSecurityException ex) {
    }
    // This sits outside the try, so it also runs when one of the default setters throws.
    engine.initializing = false;
  }

  public String getClaimedSigningTime() {
    return engine.getSigningTimeString();
  }

  /**
   * Each setter here follows this pattern: forward the value to the engine and rethrow any
   * XmlSecurityException as ObnoRixException.
   */
  public void setClaimedSigningTime(String value) throws ObnoRixException {
    try {
      engine.setSigningTime(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Getters of this shape build a new wrapper around the engine object on every call and return
   * null when the engine has none, so two calls give distinct wrapper instances.
   */
  public ExternalCrypto getExternalCrypto() {
    FileEntry x = engine.getAsyncParams();
    return x != null ? new ExternalCrypto(x) : null;
  }

  public boolean isFIPSMode() {
    return engine.isFIPSMode();
  }

  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      engine.setFIPSMode(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getHashAlgorithm() {
    return engine.getHashAlgorithmName();
  }

  public void setHashAlgorithm(String value) throws ObnoRixException {
    try {
      engine.setHashAlgorithm(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public byte[] getInputBytes() {
    return engine.getInputBytes();
  }

  public void setInputBytes(byte[] value) throws ObnoRixException {
    try {
      // The array is cloned before it reaches the engine, so changing the caller's array
      // afterwards does not alter the input; null is passed through as null.
      engine.setInputBytes(value != null ? value.clone() : null);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getInputFile() {
    return engine.getInputFileName();
  }

  public void setInputFile(String value) throws ObnoRixException {
    try {
      // The input file name goes to setSignatureTypeAndFileName, the same call the constructor
      // makes with an empty string, while getInputFile reads it back through getInputFileName.
      engine.setSignatureTypeAndFileName(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public boolean isInputIsHash() {
    return engine.isInputIsHash();
  }

  public void setInputIsHash(boolean value) throws ObnoRixException {
    try {
      engine.setInputIsHash(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public InputStream getInputStream() {
    return engine.getInputStream();
  }

  public void setInputStream(InputStream value) throws ObnoRixException {
    try {
      engine.setInputStream(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getMACAlgorithm() {
    return engine.getMacAlgorithmName();
  }

  public void setMACAlgorithm(String value) throws ObnoRixException {
    try {
      engine.setMacAlgorithm(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public byte[] getOutputBytes() {
    return engine.getSignatureBytes();
  }

  public String getOutputFile() {
    return engine.getOutputFileName();
  }

  public void setOutputFile(String value) throws ObnoRixException {
    try {
      engine.setOutputFileName(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public OutputStream getOutputStream() {
    return engine.getOutputStream();
  }

  public void setOutputStream(OutputStream value) throws ObnoRixException {
    try {
      engine.setOutputStream(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public ProxySettings getProxy() {
    AuthSettings x = engine.getValidationOptions();
    return x != null ? new ProxySettings(x) : null;
  }

  public Certificate getRecipientCertificate() {
    CertificateWrapper x = engine.getRecipientCertificate();
    return x != null ? new Certificate(x) : null;
  }

  public void setRecipientCertificate(Certificate value) throws ObnoRixException {
    try {
      // The public Certificate is unwrapped to its engine object with getImpl; passing null hands
      // the engine null.
      engine.setRecipientCertificate(value != null ? value.getImpl() : null);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public int getSignatureType() {
    return engine.getSignatureType();
  }

  public void setSignatureType(int value) throws ObnoRixException {
    try {
      engine.setSignatureType(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public SignatureAttributeList getSignedAttributes() {
    // Each call wraps the engine's attribute list anew with false as the second argument;
    // getUnsignedAttributes does the same for the unsigned list.
    return new SignatureAttributeList(engine.getAuthAttributes(), false);
  }

  public Certificate getSigningCertificate() {
    CertificateWrapper x = engine.getSigningCertificate();
    return x != null ? new Certificate(x) : null;
  }

  public void setSigningCertificate(Certificate value) throws ObnoRixException {
    try {
      engine.setSigningCertificate(value != null ? value.getImpl() : null);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public CertificateList getSigningChain() {
    // getSigningChain, getTLSClientChain and getTLSServerChain each wrap a different engine
    // storage; only the server chain passes true as the second argument.
    return new CertificateList(engine.getSigningCertStorage(), false);
  }

  public void setSigningChain(CertificateList value) {
    // A null chain is passed to the engine as null. Otherwise the wrapped CertificateWrapperList is
    // handed over as it is.
    engine.setSigningCertChain(value != null ? (CertificateWrapperList) value.getList() : null);
  }

  public SocketSettings getSocketSettings() {
    ConnectionOptions x = engine.getCertValidatorOptions();
    return x != null ? new SocketSettings(x) : null;
  }

  public String getTimestampServer() {
    return engine.getTimestampUrl();
  }

  public void setTimestampServer(String value) throws ObnoRixException {
    try {
      engine.setTimestampUrl(value);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public CertificateList getTLSClientChain() {
    return new CertificateList(engine.getChainCertStorage(), false);
  }

  public void setTLSClientChain(CertificateList value) {
    // Same conversion as setSigningChain: the list's underlying object is cast to
    // CertificateWrapperList, so any other list type fails with a ClassCastException.
    engine.setCertStorageHolder(value != null ? (CertificateWrapperList) value.getList() : null);
  }

  public CertificateList getTLSServerChain() {
    return new CertificateList(engine.getOtherCertStorage(), true);
  }

  public TLSSettings getTLSSettings() {
    SslSettings x = engine.getTimestampPolicy();
    return x != null ? new TLSSettings(x) : null;
  }

  public SignatureAttributeList getUnsignedAttributes() {
    return new SignatureAttributeList(engine.getUnauthAttributes(), false);
  }

  /**
   * Returns the stored key when it is non-empty; otherwise asks LicenseChecker for a machine key,
   * stores and registers any result, and returns an empty string when none is found.
   */
  public String getRuntimeLicense() {
    if (licenseKey != null && licenseKey.length() > 0) return licenseKey;
    try {
      // Any failure here is ignored and leaves licenseKey as it was: if it was empty, "" is
      // registered and returned; if null, nothing is registered and "" is returned.
      licenseKey = LicenseChecker.checkMachineKey(277, Messagesigner.class, new int[1]);
    } catch (Exception ignored) {}
    if (licenseKey != null) {
      NeoOuterLayerEndpoint.setRtk(licenseKey);
    }
    return licenseKey != null ? licenseKey : "";
  }

  /**
   * A non-empty key is stored and registered; null or empty is ignored. "-" first passes the
   * non-empty branch, so the endpoint briefly receives "-", then the second branch sets the key to
   * null and registers an empty string.
   */
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0) {
      this.licenseKey = key;
      NeoOuterLayerEndpoint.setRtk(key);
    }
    if ("-".equals(key)) {
      this.licenseKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Runs the runtime key check. Failures are logged, then rethrown when there is no context or the
   * message contains "code: N" or "code: O"; otherwise the evaluation dialog is shown and the
   * instance is marked as checked.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(277, Messagesigner.class, licenseKey);
    } catch (RuntimeException ex) {
      Log.e("ObnoRix 2022", ex.getMessage());

      // Rethrowing leaves licenseChecked false at the caller, so the next operation repeats the
      // check.
      if (context == null) {
        throw ex;
      } else if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
        throw ex;
      }
      String message = "ObnoRix 2022 (Messagesigner component).\r\n"
              + "This application uses an evaluation version of the component. You may "
              + "test it for a period of 30 days as specified in the Licensing Agreement. "
              + " Further use requires a license.  For more information, please visit www.vendor.example.";
      showEvaluationDialog(message);
      licenseChecked = true;
    } finally {
      // The context is dropped after the first check whatever its result, so the dialog can appear
      // only once and any later failing check is rethrown.
      context = null;
    }
  }

  /**
   * Shows a non-cancelable dialog with one OK button. On a thread without a Looper it creates one
   * and blocks in Looper.loop() until OK is pressed; on a thread that has one it shows the dialog
   * and returns at once.
   */
  private void showEvaluationDialog(final String message) {
    boolean needLooper = Looper.myLooper() == null;
    if (needLooper) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The no-argument Handler binds to this thread's Looper, which is why Looper.prepare() must
    // come first on a thread that had none.
    final Handler handler = new Handler();
    final boolean runningLoopOnThisThread = needLooper;
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, int which) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (dialog != null) {
              dialog.dismiss();
              dialog.cancel();
            }
          }
        });
        // Only a loop this method started is quit; quitting lets Looper.loop() below return and
        // the caller's operation continue.
        if (runningLoopOnThisThread) {
          Looper.myLooper().quit();
        }
      }
    };
    builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", listener);


    if (needLooper) {
      // show() is posted rather than called so it runs once the loop below is running on this
      // thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }

  /**
   * Each operation from here down opens with this gate: the first call per instance runs
   * checkLicense, marks the instance checked and registers licenseKey again; later calls go
   * straight to the engine. Here the configuration string goes to engine.parseLine and its result
   * is returned.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        // licenseKey is registered again here, null included, so the endpoint holds the key
        // current at the first operation rather than only the one from construction.
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return engine.parseLine(configurationString);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   Adds a counter-signature to the existing signature.
   */
  public void countersign() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // Delegates to engine.countersignSignature; engine errors reach the caller as
      // ObnoRixException.
      engine.countersignSignature();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   Performs an additional action identified by the action ID and returns its result.
   */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // The action ID and parameters go to engine.lookup, whose string result is returned as is.
      return engine.lookup(actionID, actionParams);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   Returns the data for asynchronous signing scenario.
   */
  public String extractAsyncData(String operation) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // The operation argument goes unchanged to engine.extractAsyncData.
      return engine.extractAsyncData(operation);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   Signs the Input with the information provided.
   */
  public void sign() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // Delegates to engine.validateInputs; nothing is returned to the caller.
      engine.validateInputs();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   Begins the asynchronous signing operation.
   */
  public String signAsyncBegin() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // Returns the string from engine.produceSignatureText.
      return engine.produceSignatureText();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   Completes the asynchronous signing operation with the provided data.
   */
  public void signAsyncEnd(String signedData) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // The signed data string is passed unchanged to engine.applyProperty.
      engine.applyProperty(signedData);
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   Timestamps the signature.
   */
  public void timestamp() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // Delegates to engine.timestampSignature.
      engine.timestampSignature();

    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Releases the engine when one exists; engine failures are rethrown as ObnoRixException. A
   * repeated call calls doRelease again.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (engine != null) engine.doRelease();
    } catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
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


  @Override
  public void fireSupercoreIntercept(int opCode, String id, Object obj) {
    if (eventListener != null) {
      MessagesignerSupercoreInterceptEvent e = new MessagesignerSupercoreInterceptEvent(this);
      e.opId = opCode;
      e.id = id;
      e.obj = obj;
      try {
        // A Throwable from the handler does not escape: it is wrapped with error code -1, reported
        // through the listener's error method and stored on the engine with setException. The fire
        // methods below repeat this handling.
        eventListener.supercoreIntercept(e);
      } catch (Throwable ex) {
        XmlSecurityException eix = new XmlSecurityException(
                ex,
                -1,
                "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage()
        );
        MessagesignerErrorEvent errEv = new MessagesignerErrorEvent(this);
        errEv.errorCode = eix.getErrorCode();
        errEv.description = eix.getMessage();
        eventListener.error(errEv);
        this.engine.setException(eix);
      }
    }
  }

  /**
   * A failure in the error handler itself is wrapped and stored on the engine but not sent to
   * error again, which would call the handler that just failed.
   */
  public void fireError(int faultCode, String err) {
    if (eventListener != null) {
      MessagesignerErrorEvent e = new MessagesignerErrorEvent(this);
      e.errorCode = faultCode;
      e.description = err;
      try {
        eventListener.error(e);
      } catch (Throwable ex) {
        XmlSecurityException eix = new XmlSecurityException(
                ex,
                -1,
                "An unhandled error occurred in the Error event handler: " + ex.getMessage()
        );
        this.engine.setException(eix);
      }
    }
  }

  /**
   * signedDataHolder is a one-element in/out array: its first element seeds e.signedData and
   * receives the value the handler leaves there, so the caller sees the result after return.
   */
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedDataHolder) {
    if (eventListener != null) {
      MessagesignerExternalSignEvent e = new MessagesignerExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedDataHolder[0];
      try {
        eventListener.externalSign(e);
      } catch (Throwable ex) {
        XmlSecurityException eix = new XmlSecurityException(
                ex,
                -1,
                "An unhandled error occurred in the ExternalSign event handler: " + ex.getMessage()
        );
        MessagesignerErrorEvent errEv = new MessagesignerErrorEvent(this);
        errEv.errorCode = eix.getErrorCode();
        errEv.description = eix.getMessage();
        eventListener.error(errEv);
        this.engine.setException(eix);
      }
      // Copied back even after a handler failure, in which case the holder receives whatever
      // e.signedData held when the handler threw.
      signedDataHolder[0] = e.signedData;
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      MessagesignerNotificationEvent e = new MessagesignerNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable ex) {
        XmlSecurityException eix = new XmlSecurityException(
                ex,
                -1,
                "An unhandled error occurred in the Notification event handler: " + ex.getMessage()
        );
        MessagesignerErrorEvent errEv = new MessagesignerErrorEvent(this);
        errEv.errorCode = eix.getErrorCode();
        errEv.description = eix.getMessage();
        eventListener.error(errEv);
        this.engine.setException(eix);
      }
    }
  }

  @Override
  public void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponseHolder, boolean[] suppressDefaultHolder) {
    if (eventListener != null) {
      MessagesignerTimestampRequestEvent e = new MessagesignerTimestampRequestEvent(this);
      e.TSA = TSA;
      e.timestampRequest = timestampRequest;
      e.timestampResponse = timestampResponseHolder[0];
      e.suppressDefault = suppressDefaultHolder[0];
      try {
        eventListener.timestampRequest(e);
      } catch (Throwable ex) {
        XmlSecurityException eix = new XmlSecurityException(
                ex,
                -1,
                "An unhandled error occurred in the TimestampRequest event handler: " + ex.getMessage()
        );
        MessagesignerErrorEvent errEv = new MessagesignerErrorEvent(this);
        errEv.errorCode = eix.getErrorCode();
        errEv.description = eix.getMessage();
        eventListener.error(errEv);
        this.engine.setException(eix);
      }
      timestampResponseHolder[0] = e.timestampResponse;
      suppressDefaultHolder[0] = e.suppressDefault;
    }
  }

  /**
   * Nothing is copied back from this handler to the caller.
   */
  public void fireTLSCertNeeded(String host, String CANames) {
    if (eventListener != null) {
      MessagesignerTLSCertNeededEvent e = new MessagesignerTLSCertNeededEvent(this);
      e.host = host;
      e.CANames = CANames;
      try {
        eventListener.TLSCertNeeded(e);
      } catch (Throwable ex) {
        XmlSecurityException eix = new XmlSecurityException(
                ex,
                -1,
                "An unhandled error occurred in the TLSCertNeeded event handler: " + ex.getMessage()
        );
        MessagesignerErrorEvent errEv = new MessagesignerErrorEvent(this);
        errEv.errorCode = eix.getErrorCode();
        errEv.description = eix.getMessage();
        eventListener.error(errEv);
        this.engine.setException(eix);
      }
    }
  }

  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] acceptHolder) {
    if (eventListener != null) {
      MessagesignerTLSCertValidateEvent e = new MessagesignerTLSCertValidateEvent(this);
      e.serverHost = serverHost;
      e.serverIP = serverIP;
      e.accept = acceptHolder[0];
      try {
        eventListener.TLSCertValidate(e);
      } catch (Throwable ex) {
        XmlSecurityException eix = new XmlSecurityException(
                ex,
                -1,
                "An unhandled error occurred in the TLSCertValidate event handler: " + ex.getMessage()
        );
        MessagesignerErrorEvent errEv = new MessagesignerErrorEvent(this);
        errEv.errorCode = eix.getErrorCode();
        errEv.description = eix.getMessage();
        eventListener.error(errEv);
        this.engine.setException(eix);
      }
      // If the handler leaves e.accept unchanged, acceptHolder keeps its incoming value; with
      // false going in, the handler must set accept to true for true to come back.
      acceptHolder[0] = e.accept;
    }
  }

  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abortHolder) {
    if (eventListener != null) {
      MessagesignerTLSEstablishedEvent e = new MessagesignerTLSEstablishedEvent(this);
      e.host = host;
      e.version = version;
      e.ciphersuite = ciphersuite;
      // The byte array is handed over by reference, so a handler that modifies it changes the
      // caller's array.
      e.connectionId = connectionId;
      e.abort = abortHolder[0];
      try {
        eventListener.TLSEstablished(e);
      } catch (Throwable ex) {
        XmlSecurityException eix = new XmlSecurityException(
                ex,
                -1,
                "An unhandled error occurred in the TLSEstablished event handler: " + ex.getMessage()
        );
        MessagesignerErrorEvent errEv = new MessagesignerErrorEvent(this);
        errEv.errorCode = eix.getErrorCode();
        errEv.description = eix.getMessage();
        eventListener.error(errEv);
        this.engine.setException(eix);
      }
      abortHolder[0] = e.abort;
    }
  }

  /**
   * Same in/out handling as fireTLSEstablished: abortHolder[0] seeds e.abort and receives it back
   * after the handler.
   */
  public void fireTLSHandshake(String host, boolean[] abortHolder) {
    if (eventListener != null) {
      MessagesignerTLSHandshakeEvent e = new MessagesignerTLSHandshakeEvent(this);
      e.host = host;
      e.abort = abortHolder[0];
      try {
        eventListener.TLSHandshake(e);
      } catch (Throwable ex) {
        XmlSecurityException eix = new XmlSecurityException(
                ex,
                -1,
                "An unhandled error occurred in the TLSHandshake event handler: " + ex.getMessage()
        );
        MessagesignerErrorEvent errEv = new MessagesignerErrorEvent(this);
        errEv.errorCode = eix.getErrorCode();
        errEv.description = eix.getMessage();
        eventListener.error(errEv);
        this.engine.setException(eix);
      }
      abortHolder[0] = e.abort;
    }
  }

  /**
   * Like fireTLSCertNeeded, this returns nothing to the caller.
   */
  public void fireTLSShutdown(String host) {
    if (eventListener != null) {
      MessagesignerTLSShutdownEvent e = new MessagesignerTLSShutdownEvent(this);
      e.host = host;
      try {
        eventListener.TLSShutdown(e);
      } catch (Throwable ex) {
        XmlSecurityException eix = new XmlSecurityException(
                ex,
                -1,
                "An unhandled error occurred in the TLSShutdown event handler: " + ex.getMessage()
        );
        MessagesignerErrorEvent errEv = new MessagesignerErrorEvent(this);
        errEv.errorCode = eix.getErrorCode();
        errEv.description = eix.getMessage();
        eventListener.error(errEv);
        this.engine.setException(eix);
      }
    }
  }

  /* public Constants */
  public static final int stUnknown = 0;
  /**
   * Signature type codes for setSignatureType and getSignatureType; the constructor starts with
   * stPKCS7Detached.
   */
  public static final int stPKCS1Detached = 1;
  public static final int stPKCS7Detached = 2;
  public static final int stPKCS7Enveloping = 3;
  public static final int stPKCS7MACDetached = 4;
  public static final int stPKCS7MACEnveloping = 5;

  /* public Events */
  public synchronized void addMessagesignerEventListener(MessagesignerEventListener messagesignerEventListener) throws TooManyListenersException {
    this.eventListener = messagesignerEventListener;
  }

  /**
   * Clears the single listener whatever argument is passed.
   */
  public synchronized void removeMessagesignerEventListener(MessagesignerEventListener messagesignerEventListener) {
    this.eventListener = null;
  }

  /* private fields, including transient fields */
  private transient String pendingText = null;
  /**
   * Created in the constructor; property and operation calls pass through it.
   */
  private SignatureProcessor engine = null;
  /**
   * Transient, so a deserialized instance has no listener and its fire methods do nothing until
   * one is added.
   */
  private transient MessagesignerEventListener eventListener = null;
  /**
   * Set after the first completed check or the evaluation dialog; while false, each operation
   * repeats checkLicense.
   */
  private boolean licenseChecked = false;
  /**
   * Null when no key is given; setRuntimeLicense("-") returns it to null.
   */
  private String licenseKey;
  /**
   * Read only by checkLicense and the dialog, and cleared in checkLicense's finally block.
   */
  private Context context;
}
