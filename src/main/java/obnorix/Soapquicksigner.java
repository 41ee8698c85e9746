/*
 * Wraps a SoapSigner engine behind a property-and-method facade, where the getters and setters
 * forward to the engine and rethrow its XmlSecurityException as ObnoRixException. The constructor
 * loads native support, registers the runtime key with NeoOuterLayerEndpoint and applies default
 * engine settings. Operational methods such as sign and getInnerXML run a one-time runtime-key
 * check before their first delegation, and that check can show a blocking dialog when a Context
 * was supplied. The engine calls back into the fire methods, which copy arguments into event
 * objects for the single registered listener, copy edited values back, and route handler
 * exceptions to the error event and engine.setException.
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
import app.signing.CertificateWrapperList;
import app.signing.FileEntry;
import app.signing.FormatEvents;
import app.signing.InterceptEvents;
import app.signing.NameValueList;
import app.signing.SoapSigner;
import app.signing.XPathFilterParamList;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Soapquicksigner implements FormatEvents, InterceptEvents, Serializable {
  /**
   * The About value is read-only in effect, because setAbout discards its argument.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String about) { }
  private transient String cachedLicenseNote = null;
  
  /**
   * Created once in the constructor and used by nearly every method. Only dispose checks it for
   * null.
   */
  private SoapSigner  engine = null;
  /**
   * Created in the constructor and handed to the SoapSigner constructor. Nothing else in this
   * class uses it.
   */
  private Object lock = null;
  /**
   * Holds one listener at most. It is transient, so a deserialized instance fires no events until
   * a listener is added again.
   */
  private transient SoapquicksignerEventListener eventListener = null;

  public static final int
    cwecInSignature = 0,
    cwecInBinarySecurityToken = 1,
    cwecInSignedBinarySecurityToken = 2,
    cwecInBinarySecurityTokenAndSignature = 3,
    cwecNone = 4;

  /**
   * The constructor passes cxcmCanon from this group to setCanonicalizationMethod as its default.
   */
  public static final int
    cxcmNone = 0,
    cxcmCanon = 1,
    cxcmCanonComment = 2,
    cxcmExclCanon = 3,
    cxcmExclCanonComment = 4,
    cxcmMinCanon = 5,
    cxcmCanon_v1_1 = 6,
    cxcmCanonComment_v1_1 = 7;

  /**
   * The constructor passes sstWSSSignature from this group to setSignatureType, and also to
   * setEmbedCertificate.
   */
  public static final int
    sstUnknown = 0,
    sstWSSSignature = 1,
    sstSOAPSignature = 2;


  /**
   * Starts false. The operational methods set it after their first successful checkLicense call,
   * so the key is checked once per instance unless checkLicense throws.
   */
  private boolean licenseChecked = false;
  /**
   * The runtime key. getRuntimeLicense fills it on demand, and setRuntimeLicense can set it to
   * null.
   */
  private String runtimeKey = "";
  /**
   * Used only to build the evaluation dialog. checkLicense clears it in its finally block, so a
   * dialog can appear at most once per instance.
   */
  private Context context = null;

  /**
   * Creates a new instance of Soapquicksigner.
   */
  public Soapquicksigner() { this(null, null); }
  public Soapquicksigner(Context context) { this(context, null); }
  public Soapquicksigner(String runtimeLicense) { this(null, runtimeLicense); }
  /**
   * The order of steps matters here: the key is stored and pushed to NeoOuterLayerEndpoint before
   * the native library loads and before the engine exists. Exceptions from loadLib are swallowed,
   * so construction continues even if loading fails.
   */
  public Soapquicksigner(Context context, String runtimeLicense) {
    runtimeKey = runtimeLicense;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeKey);
    try {
      JNIExtractor.loadLib();
    }
    catch (Exception e) {}
    try {
      lock = new Object();
      // The engine receives this object as its event sink, since the class implements FormatEvents
      // and InterceptEvents. That is how the fire methods below are reached.
      engine = new SoapSigner(this, lock);
      engine.initializing = true;
      // When the engine reports itself disabled, the flag is reset to whether the current thread
      // has a Looper. On a plain thread with no Looper it becomes false.
      if (SoapSigner.isDisabled()) {
        SoapSigner.setDisabled(Looper.myLooper() != null);
      }
      // Applies the default settings. If any setter throws, the remaining defaults are skipped
      // silently.
      engine.setCanonicalizationMethod(cxcmCanon);
      engine.setEmbedCertificate(sstWSSSignature);
      engine.setKeyName("");
      engine.setFIPSMode(false);
      engine.setHashAlgorithm("SHA256");
      engine.setInputFile("");
      engine.setOutputFile("");
      engine.setSecurityHeaderIndex(-1);
      engine.setSignatureType(sstWSSSignature);

    } catch (XmlSecurityException e) {
      // failures while applying the defaults are ignored
    } 
    // Runs after the try block, so the initializing flag is cleared even when applying a default
    // failed.
    engine.initializing = false;
  }

  public int getCanonicalizationMethod() {
    return engine.getCanonicalizationMethod();
  }
  public void setCanonicalizationMethod(int digestType) throws ObnoRixException {
    try {
      engine.setCanonicalizationMethod(digestType);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public int getEmbedCertificateMethod() {
    return engine.getEmbedCertificateCode();
  }
  public void setEmbedCertificateMethod(int embedCertificate) throws ObnoRixException {
    try {
      engine.setEmbedCertificate(embedCertificate);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public String getEncoding() {
    return engine.getKeyName();
  }
  /**
   * Stores the value through the engine's key-name setting. getEncoding reads the same setting
   * back, and the constructor's default for it is an empty string.
   */
  public void setEncoding(String encoding) throws ObnoRixException {
    try {
      engine.setKeyName(encoding);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Wraps the engine's FileEntry only when it is non-null. Otherwise the method returns null
   * instead of an empty wrapper.
   */
  public ExternalCrypto getExternalCrypto() {
    ExternalCrypto ret = null;
    Object impl = null;
    impl = engine.getExternalCrypto();
    if ((FileEntry)impl != null) ret = new ExternalCrypto((FileEntry)impl);
    return ret;
  }

  public boolean isFIPSMode() {
    return engine.isFIPSMode();
  }
  public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
    try {
      engine.setFIPSMode(fIPSMode);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public String getHashAlgorithm() {
    return engine.getHashAlgorithm();
  }
  public void setHashAlgorithm(String hashAlgorithm) throws ObnoRixException {
    try {
      engine.setHashAlgorithm(hashAlgorithm);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public String getInputFile() {
    return engine.getInputFile();
  }
  public void setInputFile(String inputFile) throws ObnoRixException {
    try {
      engine.setInputFile(inputFile);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public InputStream getInputStream() {
    return engine.getInputStream();
  }
  public void setInputStream(InputStream inputStream) throws ObnoRixException {
    try {
      engine.setInputStream(inputStream);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public String getOutputFile() {
    return engine.getOutputFile();
  }
  public void setOutputFile(String outputFile) throws ObnoRixException {
    try {
      engine.setOutputFile(outputFile);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public OutputStream getOutputStream() {
    return engine.getOutputStream();
  }
  public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
    try {
      engine.setOutputStream(outputStream);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Builds a new XMLReferenceList around the engine's entries on every call, passing false as the
   * second argument.
   */
  public XMLReferenceList getReferences() {
    return new XMLReferenceList(engine.getEntries(), false);
  }
  /**
   * A null argument is passed through to the engine as null. Otherwise the wrapper's native list
   * is cast to XPathFilterParamList.
   */
  public void setReferences(XMLReferenceList references) {
    engine.setEntries((references != null ? (XPathFilterParamList)references.getNativeList() : null));
  }

  public int getSecurityHeaderIndex() {
    return engine.getSecurityHeaderIndex();
  }
  /**
   * The constructor's default for this setting is -1.
   */
  public void setSecurityHeaderIndex(int securityHeaderIndex) throws ObnoRixException {
    try {
      engine.setSecurityHeaderIndex(securityHeaderIndex);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public int getSignatureType() {
    return engine.getSignatureType();
  }
  public void setSignatureType(int signatureType) throws ObnoRixException {
    try {
      engine.setSignatureType(signatureType);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same null handling as getExternalCrypto: a null engine certificate yields null, not a wrapper.
   */
  public Certificate getSigningCertificate() {
    Certificate ret = null;
    Object impl = null;
    impl = engine.getSigningCertificate();
    if ((CertificateWrapper)impl != null) ret = new Certificate((CertificateWrapper)impl);
    return ret;
  }
  /**
   * A null certificate is passed to the engine as null. Otherwise the wrapper's getImpl value is
   * passed.
   */
  public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
    try {
      engine.setSigningCertificate((signingCertificate != null ? signingCertificate.getImpl() : null));
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public CertificateList getSigningChain() {
    return new CertificateList(engine.getChainCertificates(), false);
  }
  /**
   * A null list clears the engine's chain. Otherwise the wrapper's list is cast to
   * CertificateWrapperList.
   */
  public void setSigningChain(CertificateList signingChain) {
    engine.setChainCertificates((signingChain != null ? (CertificateWrapperList)signingChain.getList() : null));
  }

  public XMLNamespaceList getXPathNamespaces() {
    return new XMLNamespaceList(engine.getRefs(), false);
  }
  /**
   * A null list is passed through as null. Otherwise the native list is cast to NameValueList.
   */
  public void setXPathNamespaces(XMLNamespaceList xPathNamespaces) {
    engine.setRefs((xPathNamespaces != null ? (NameValueList)xPathNamespaces.getNativeList() : null));
  }

  /**
   * A non-empty stored key is returned as is. Otherwise the machine key is fetched from
   * LicenseChecker, exceptions are ignored, and a non-null result is cached and pushed to the
   * endpoint. A null result is reported as an empty string.
   */
  public String getRuntimeLicense() {
    if (runtimeKey != null && runtimeKey.length() > 0) return runtimeKey;
    try {
      runtimeKey = LicenseChecker.checkMachineKey(921, Soapquicksigner.class, new int[1]);
    }
    catch (Exception e) { }
    if (runtimeKey != null) NeoOuterLayerEndpoint.setRtk(runtimeKey);
    if (runtimeKey == null) return ""; else return runtimeKey;

  }

  /**
   * Null or empty values change nothing. The value "-" first passes the non-empty branch and is
   * stored, then the second branch overrides it: the key becomes null and the endpoint receives an
   * empty string.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0) {
      runtimeKey = value;
      NeoOuterLayerEndpoint.setRtk(runtimeKey);
    }
    if ("-".equals(value)) {
      runtimeKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * On a RuntimeException from the key check, it rethrows when no Context is held or the message
   * contains "code: N" or "code: O". Otherwise it shows the evaluation dialog, which needs the
   * Context, before finally clears the Context. After a rethrow, the caller's licenseChecked flag
   * stays false, so the next call checks again with no Context and rethrows.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(921, Soapquicksigner.class, runtimeKey);
    }
    catch (RuntimeException ex) {
      String message = "Soapquicksigner";
      Log.e("ObnoRix 2022", ex.getMessage());
      if (context == null)
        throw ex ;
      if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))
        throw ex ;
      showMessageDialog("ObnoRix 2022 (" + message + " component).\r\nThis application uses an evaluation version of the component." +
          " You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
          "please visit www.vendor.example.");
      licenseChecked = true;
    }
    finally {
      context = null;
    }
  }

  /**
   * If the calling thread has no Looper, this prepares one, posts the dialog through a Handler,
   * and blocks in Looper.loop until the OK click posts quit. If the thread already has a Looper,
   * the dialog is shown at once and the method returns without waiting.
   */
  private void showMessageDialog(final String message) {
    // True when this method itself must prepare a Looper, which also decides whether OK must quit
    // the loop.
    final boolean looperPrepared = Looper.myLooper() == null;
    if (looperPrepared) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();

    DialogInterface.OnClickListener alertOkListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null)
          dialogInterface.dismiss();
        if (looperPrepared)
          handler.post(new Runnable() {
            public void run() {
              Looper.myLooper().quit();
            }
          });
      }
    };
    
    builder.setMessage(message)
           .setCancelable(false)
           .setPositiveButton("OK", alertOkListener);
    if (looperPrepared)
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });
    else
      builder.show();
    // This blocks until the OK listener's posted Runnable quits the Looper. The dialog is not
    // cancelable, so OK is the only way out.
    if (looperPrepared) {
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
  }
  /**
   * Common pattern for the operational methods: the first call runs checkLicense and then marks
   * the check as done and re-pushes the key. A RuntimeException from checkLicense is not caught
   * here and leaves licenseChecked false. Engine errors are rethrown as ObnoRixException. This
   * method delegates to engine.signBody.
   */
  public int addBodyReference(String id, boolean excludeFromSignature) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return engine.signBody(id, excludeFromSignature);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check, then delegates to engine.signBytes with the URI and data.
   */
  public int addDataReference(String referenceURI, byte[] data) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return engine.signBytes(referenceURI, data);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check, then delegates to engine.addXPathReference.
   */
  public int addReference(String uri, String algorithm, boolean inclusive) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return engine.addXPathReference(uri, algorithm, inclusive);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check, then returns the engine's parseLine result for the configuration
   * string.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return engine.parseLine(configurationString);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check, then returns the engine's lookup result for the action ID and its
   * parameters.
   */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return engine.lookup(actionID, actionParams);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check, then delegates to engine.extractAsyncData.
   */
  public String extractAsyncData(String asyncSignatureInfo) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return engine.extractAsyncData(asyncSignatureInfo);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check, then returns the engine's getInnerXml result for the XPath.
   */
  public String getInnerXML(String xpath) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return engine.getInnerXml(xpath);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check. The outer XML comes from engine.getNodeXml.
   */
  public String getOuterXML(String xpath) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return engine.getNodeXml(xpath);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public String getTextContent(String xpath) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return engine.getTextContent(xpath);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check, then the engine's setInnerXml replaces the content at the XPath.
   */
  public void setInnerXML(String xpath, String innerXML) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      engine.setInnerXml(xpath, innerXML);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  public void setTextContent(String xpath, String content) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      engine.setTextContent(xpath, content);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check, then engine.sign performs the signing with the current settings.
   */
  public void sign() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      engine.sign();
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check. The returned string is the engine's getSignedState value.
   */
  public String signAsyncBegin() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      return engine.getSignedState();
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check. The signature value is handed to engine.completeAsyncSign.
   */
  public void signAsyncEnd(String signatureValue) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      engine.completeAsyncSign(signatureValue);
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }

  /**
   * Same one-time key check, then delegates to engine.signAsync.
   */
  public void signExternal() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      engine.signAsync();
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
    } 
  }


  /**
   * Releases the engine if it exists. It can run twice, once explicitly and once from finalize,
   * and the engine's release is called each time.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (engine != null) engine.release();
    } catch(XmlSecurityException e) { 
      throw new ObnoRixException(e); 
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
   * Fires a SuperCoreIntercept event that is called on intercepting certain output.
   *
   * @param opId Identifies the processing event.
   * @param id A text string describing the Object.
   * @param obj The Object that is being sent.
   */
  @Override
  public void fireSupercoreIntercept( int opId, String id, Object obj) {
    // Without a listener, nothing happens. Otherwise a handler's exception is turned into an
    // XmlSecurityException with code -1, reported through the listener's error method, and stored
    // with engine.setException instead of being thrown to the caller.
    if (eventListener == null) return;
    SoapquicksignerSupercoreInterceptEvent event = new SoapquicksignerSupercoreInterceptEvent(this);
    event.opId = opId;
    event.id = id;
    event.obj = obj;
    try {
      eventListener.supercoreIntercept(event);
    } catch (Throwable ex) {
      XmlSecurityException xe = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage() );
      SoapquicksignerErrorEvent error = new SoapquicksignerErrorEvent(this);
      error.errorCode = xe.getErrorCode();
      error.description = xe.getMessage();
      eventListener.error(error);
      engine.setException(xe);
    }

  }
  /**
   * Fires an Error event that is called when the component encounters
   * an error condition.  
   *
   * @param errorCode The error code.
   * @param description The error message.
   */
  @Override
  public void fireError( int errorCode, String description) {
    // A failing error handler is not reported to the error method again, since that handler is the
    // one that failed. The exception only goes to engine.setException.
    if (eventListener == null) return;
    SoapquicksignerErrorEvent event = new SoapquicksignerErrorEvent(this);
    event.errorCode = errorCode;
    event.description = description;
    try {
      eventListener.error(event);
    } catch (Throwable ex) {
      XmlSecurityException xe = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage() );
      engine.setException(xe);
    }

  }
  /**
   * Fires an ExternalSign event; the signed data set by the handler
   * is written back to signature[0].
   */
  @Override
  public void fireExternalSign( String operationId, String hashAlgorithm, String pars, String data, String[] signature) {
    // signature[0] goes into the event as signedData and is written back afterwards, even if the
    // handler threw. A handler that leaves signedData alone keeps the incoming value. Without a
    // listener the method returns early and signature[0] is untouched.
    if (eventListener == null) return;
    SoapquicksignerExternalSignEvent event = new SoapquicksignerExternalSignEvent(this);
    event.operationId = operationId;
    event.hashAlgorithm = hashAlgorithm;
    event.pars = pars;
    event.data = data;
    event.signedData = signature[0];
    try {
      eventListener.externalSign(event);
    } catch (Throwable ex) {
      XmlSecurityException xe = new XmlSecurityException(ex, -1, "An unhandled error occurred in the ExternalSign event handler: " + ex.getMessage() );
      SoapquicksignerErrorEvent error = new SoapquicksignerErrorEvent(this);
      error.errorCode = xe.getErrorCode();
      error.description = xe.getMessage();
      eventListener.error(error);
      engine.setException(xe);
    }
    signature[0] = event.signedData;
  }
  /**
   * Fires a FormatElement event that is called when the component is about to output an element.
   *
   * @param prolog The start tag whitespace, updated from the handler.
   * @param start The end tag whitespace, updated from the handler.
   * @param level The level of element.
   * @param path The XPath expression.
   * @param hasChildElements Whether the element has child elements.
   */
  @Override
  public void fireFormatElement( String[] prolog, String[] start, int level, String path, boolean hasChildElements) {
    // prolog[0] maps to startTagWhitespace and start[0] maps to endTagWhitespace. Both are written
    // back after the handler, so its edits change the whitespace the engine outputs.
    if (eventListener == null) return;
    SoapquicksignerFormatElementEvent event = new SoapquicksignerFormatElementEvent(this);
    event.startTagWhitespace = prolog[0];
    event.endTagWhitespace = start[0];
    event.level = level;
    event.path = path;
    event.hasChildElements = hasChildElements;
    try {
      eventListener.formatElement(event);
    } catch (Throwable ex) {
      XmlSecurityException xe = new XmlSecurityException(ex, -1, "An unhandled error occurred in the FormatElement event handler: " + ex.getMessage() );
      SoapquicksignerErrorEvent error = new SoapquicksignerErrorEvent(this);
      error.errorCode = xe.getErrorCode();
      error.description = xe.getMessage();
      eventListener.error(error);
      engine.setException(xe);
    }
    prolog[0] = event.startTagWhitespace;
    start[0] = event.endTagWhitespace;
  }
  /**
   * Fires a FormatText event that is called when text is about to be output.
   *
   * @param token The nodes content.
   * @param textType The type of node being delivered.
   * @param level The level of element.
   * @param path The XPath expression.
   */
  @Override
  public void fireFormatText( String[] token, int textType, int level, String path) {
    // token[0] is copied into event.text and written back after the handler, so a handler can
    // rewrite the text. Without a listener the token stays as given.
    if (eventListener == null) return;
    SoapquicksignerFormatTextEvent event = new SoapquicksignerFormatTextEvent(this);
    event.text = token[0];
    event.textType = textType;
    event.level = level;
    event.path = path;
    try {
      eventListener.formatText(event);
    } catch (Throwable ex) {
      XmlSecurityException xe = new XmlSecurityException(ex, -1, "An unhandled error occurred in the FormatText event handler: " + ex.getMessage() );
      SoapquicksignerErrorEvent error = new SoapquicksignerErrorEvent(this);
      error.errorCode = xe.getErrorCode();
      error.description = xe.getMessage();
      eventListener.error(error);
      engine.setException(xe);
    }
    token[0] = event.text;
  }
  /**
   * Fires a Notification event that is called when a noteworthy event occurs.
   *
   * @param eventID Identifies the processing event.
   * @param eventParam The parameter of the processing event.
   */
  @Override
  public void fireNotification( String eventID, String eventParam) {
    // Passes the pair through unchanged. Handler failures follow the same error-event and
    // setException path as the other fire methods.
    if (eventListener == null) return;
    SoapquicksignerNotificationEvent event = new SoapquicksignerNotificationEvent(this);
    event.eventID = eventID;
    event.eventParam = eventParam;
    try {
      eventListener.notification(event);
    } catch (Throwable ex) {
      XmlSecurityException xe = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage() );
      SoapquicksignerErrorEvent error = new SoapquicksignerErrorEvent(this);
      error.errorCode = xe.getErrorCode();
      error.description = xe.getMessage();
      eventListener.error(error);
      engine.setException(xe);
    }

  }
  /**
   * Fires a ResolveReference event that is called to resolve the reference URI.
   *
   * @param referenceIndex The index of the reference.
   * @param uri The reference URI.
   */
  @Override
  public void fireResolveReference( int referenceIndex, String uri) {
    // Only the index and URI reach the listener. Nothing from the event is copied back to the
    // engine here.
    if (eventListener == null) return;
    SoapquicksignerResolveReferenceEvent event = new SoapquicksignerResolveReferenceEvent(this);
    event.referenceIndex = referenceIndex;
    event.URI = uri;
    try {
      eventListener.resolveReference(event);
    } catch (Throwable ex) {
      XmlSecurityException xe = new XmlSecurityException(ex, -1, "An unhandled error occurred in the ResolveReference event handler: " + ex.getMessage() );
      SoapquicksignerErrorEvent error = new SoapquicksignerErrorEvent(this);
      error.errorCode = xe.getErrorCode();
      error.description = xe.getMessage();
      eventListener.error(error);
      engine.setException(xe);
    }

  }
  /**
   * Replaces any existing listener. The declared TooManyListenersException is never thrown here.
   */
  public synchronized void addSoapquicksignerEventListener(SoapquicksignerEventListener listener) throws TooManyListenersException {
    eventListener = listener;
  }
  /**
   * Clears the listener whatever the argument is, even if it is not the registered one.
   */
  public synchronized void removeSoapquicksignerEventListener(SoapquicksignerEventListener listener) {
    eventListener = null;
  }
}
