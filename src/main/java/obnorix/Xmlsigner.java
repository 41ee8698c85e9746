/*
 * Wraps an XmlSignComponent engine so callers can configure and run XML signing. Property getters
 * and setters forward to the engine and rethrow its XmlSecurityException as ObnoRixException. Each
 * operation method first runs a one-time runtime-key check, which shows a dialog instead of
 * throwing when a Context is present. The engine calls back through the fire* methods, which copy
 * arguments into event objects for the single registered listener and copy any edited values back
 * into the engine's one-element arrays. dispose releases the engine, and finalize calls dispose.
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
import app.signing.InterceptEvents;
import app.signing.NameValueList;
import app.signing.XPathFilterParamList;
import app.signing.XmlEvents;
import app.signing.XmlSecurityException;
import app.signing.XmlSignComponent;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The class which digitally signs XML documents.
 */
public class Xmlsigner implements InterceptEvents, XmlEvents, Serializable {

  	/**
  	 * The value comes from AboutPropertyEditor; setAbout ignores its argument, so the property
  	 * cannot be changed.
  	 */
  	public String getAbout(){ return AboutPropertyEditor.getAboutText(); }
	public void setAbout(String value ) {}

  	/**
  	 * The cxdt, cxcm and cxst groups reuse the same integers (0, 1, 2 and 4 each appear in more
  	 * than one group), so a value only has meaning together with the setter it is passed to.
  	 */
  	public static final int cxdtXML = 0;
  	/** Do not do any canonicalization. */
  	public static final int cxcmNone = 0;
  	public static final int cxstDetached = 1;
  	public static final int cxcmCanon = 1;
  	public static final int cxdtBinary = 1;
  	public static final int cxstEnveloping = 2;
  	public static final int cxdtBase64 = 2;
  	/** Standard canonicalization, Comments are preserved. */
  	public static final int cxcmCanonComment = 2;
  	public static final int cxcmExclCanon = 3;
  	public static final int cxstEnveloped = 4;
  	public static final int cxcmExclCanonComment = 4;
  	public static final int cxcmMinCanon = 5;
  	public static final int cxcmCanon_v1_1 = 6;
  	public static final int cxcmCanonComment_v1_1 = 7;


  private transient String transientText = null;

  /**
   * Every property and operation of this class delegates to this engine, which the constructor
   * builds with this instance and the lock object.
   */
  private XmlSignComponent engine = null;
  /**
   * Created in the constructor and handed to the engine as its second argument.
   */
  private Object lock = null;

  /** Constructors. */
  public Xmlsigner() { this((Context) null, (String) null); }

  public Xmlsigner(Context contextHolder) { this(contextHolder, (String) null); }

  public Xmlsigner(String runtimeLicense) { this((Context) null, runtimeLicense); }

  /**
   * Holds at most one listener. It is transient, so it is not serialized with the signer, and
   * while it is null every fire* method does nothing.
   */
  private transient XmlsignerEventListener eventListener = null;

  /**
   * Set once the first operation has passed checkLicense, so later operations skip the check.
   * checkLicense also sets it after showing its dialog.
   */
  private boolean licenseChecked = false;

  /**
   * Key from the constructor or setRuntimeLicense; getRuntimeLicense fills it from the machine key
   * when it is null or empty.
   */
  private String runtimeLicense;
  /**
   * Used only to show the license dialog. checkLicense sets it to null after every run, so only
   * the first check can fall back to a dialog.
   */
  private Context context;

  /**
   * Sets the runtime key before the engine is built, then loads defaults into the engine while
   * initializing is true: enveloped signature, XML data, cxcmCanon canonicalization and "SHA256" as
   * the hash algorithm. An XmlSecurityException during setup is swallowed, so construction does
   * not fail on it.
   */
  public Xmlsigner(Context contextHolder, String runtimeLicense) {
  this.runtimeLicense = runtimeLicense;
  this.context = contextHolder;

  NeoOuterLayerEndpoint.connectToSupercore();
  NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

  try {
  // Any exception from loading the library is ignored, and construction continues.
  JNIExtractor.loadLib();
  } catch (Exception ignored) {}

  try {

  java.lang.Object tmp;

  // The same new object is stored in lock and passed to the engine.
  tmp = lock = new Object();
  engine = new XmlSignComponent(this, tmp);
    // Stays true while the default setters run. It is reset after the try block, so it is cleared
    // even when one of those setters threw.
    engine.initializing = true;
    
    // A disabled engine is re-disabled only on a thread that has a Looper; on a thread without
    // one, this calls setDisabled(false).
    if (XmlSignComponent.isDisabled())
      XmlSignComponent.setDisabled(Looper.myLooper() != null);

    engine.setCanonicalizationMethod(Xmlsigner.cxcmCanon);
    engine.setDataFileName("");
    engine.setDataType(Xmlsigner.cxdtXML);
    engine.setDetachedResourceUri("");
    engine.setKeyName("");
    engine.setFIPSMode(false);
    engine.setKeyID("SHA256");
    engine.setInputFile("");
    engine.setOutputFile("");
    engine.setSignatureType(Xmlsigner.cxstEnveloped);
    engine.setElementName("");
				
  } catch(XmlSecurityException e) {
  }

  engine.initializing = false;
}

  /**
   * The engine's canonicalization method; takes cxcm*
   * values, default cxcmCanon (1).
   */
  public int getCanonicalizationMethod() {
  return engine.getCanonicalizationMethod();
}
  public void setCanonicalizationMethod(int canonicalizationMethod) throws ObnoRixException {
  try {

  engine.setCanonicalizationMethod(canonicalizationMethod);

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  public byte[] getDataBytes() {
  return engine.getDataBytes();
}
  public void setDataBytes(byte[] dataBytes) throws ObnoRixException {
  try {

  // The array is cloned, so later changes by the caller do not reach the engine; null is passed
  // through as null.
  engine.setDataBytes(dataBytes != null ? dataBytes.clone() : null);

  } catch (XmlSecurityException e) {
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

  // The stream goes to the engine's applySignatureInput rather than to a plain setter.
  engine.applySignatureInput(dataStream);

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  /**
   * Reads the engine's data-type code, which the constructor sets to cxdtXML (0).
   */
  public int getDataType() {
  return engine.getDataTypeCode();
}
  public void setDataType(int dataType) throws ObnoRixException {
  try {

  engine.setDataType(dataType);

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  /**
   * The data URI is stored as the engine's detached resource URI.
   */
  public String getDataURI() {
  return engine.getDetachedResourceUri();
}
  public void setDataURI(String dataURI) throws ObnoRixException {
  try {

  engine.setDetachedResourceUri(dataURI);

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  /**
   * The encoding is stored in the engine's key-name property, which the constructor sets to an
   * empty string.
   */
  public String getEncoding() {
  return engine.getKeyName();
}
  public void setEncoding(String encoding) throws ObnoRixException {
  try {

  engine.setKeyName(encoding);

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  public ExternalCrypto getExternalCrypto() {
  FileEntry tmp = engine.getExternalCrypto();
  // Each call builds a new ExternalCrypto around the engine's FileEntry, or returns null when the
  // engine has none.
  return (tmp != null ? new ExternalCrypto(tmp) : null);
}

  public boolean isFIPSMode() {
  return engine.isFIPSMode();
}
  public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
  try {

  engine.setFIPSMode(FIPSMode);

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  /**
   * The value is read through getHashValue and written through setKeyID, so the constructor's
   * setKeyID("SHA256") is this property's default.
   */
  public String getHashAlgorithm() {
  return engine.getHashValue();
}
  public void setHashAlgorithm(String hashAlgorithm) throws ObnoRixException {
  try {

  engine.setKeyID(hashAlgorithm);

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  public byte[] getInputBytes() {
  return engine.getInputBytes();
}
  public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
  try {

  // The array is cloned, so the engine keeps its own copy; null is passed as null.
  engine.setInputBytes(inputBytes != null ? inputBytes.clone() : null);

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  public String getInputFile() {
  return engine.getInputFile();
}
  public void setInputFile(String inputFile) throws ObnoRixException {
  try {

  engine.setInputFile(inputFile);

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

  public byte[] getOutputBytes() {
  return engine.getOutputBytes();
}

  public String getOutputFile() {
  return engine.getOutputFile();
}
  public void setOutputFile(String outputFile) throws ObnoRixException {
  try {

  engine.setOutputFile(outputFile);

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

  public XMLReferenceList getReferences() {
  // Each call builds a new XMLReferenceList over the engine's entries.
  return new XMLReferenceList(engine.getEntries(), false);
}
  public void setReferences(XMLReferenceList xMLReferenceList) {

  // The engine receives the wrapper's native list, cast to XPathFilterParamList, rather than a
  // copy made here; null is passed on as null.
  engine.setEntries((xMLReferenceList != null ? (XPathFilterParamList) xMLReferenceList.getNativeList() : null));

}

  public int getSignatureType() {
  return engine.getSignatureType();
}
  public void setSignatureType(int signatureType) throws ObnoRixException {
  try {

  engine.setSignatureType(signatureType);

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  public Certificate getSigningCertificate() {
  CertificateWrapper tmp = engine.getSigningCertificate();
  // Each call wraps the engine's CertificateWrapper in a new Certificate, or returns null.
  return (tmp != null ? new Certificate(tmp) : null);
}
  public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
  try {

  // The Certificate is unwrapped to its implementation object through getImpl before it reaches
  // the engine.
  engine.setSigningCertificate((signingCertificate != null ? signingCertificate.getImpl() : null));

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  public CertificateList getSigningChain() {
  return new CertificateList(engine.getChainCertificates(), false);
}
  public void setSigningChain(CertificateList signingCertificates) {

  // The list's backing CertificateWrapperList is handed to the engine; null is passed as null.
  engine.setChainCertificates((signingCertificates != null ? (CertificateWrapperList) signingCertificates.getList() : null));

}

  /**
   * The XMLElement property is stored as the engine's element name.
   */
  public String getXMLElement() {
  return engine.getElementName();
}
  public void setXMLElement(String XMLElement) throws ObnoRixException {
  try {

  engine.setElementName(XMLElement);

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  public XMLNamespaceList getXPathNamespaces() {
  return new XMLNamespaceList(engine.getRefs(), false);
}
  public void setXPathNamespaces(XMLNamespaceList xPathNamespaces) {

  // Hands the wrapper's native NameValueList to the engine as its refs.
  engine.setRefs((xPathNamespaces != null ? (NameValueList) xPathNamespaces.getNativeList() : null));

}

  public String getRuntimeLicense() {
  // A stored non-empty key is returned as is. Otherwise LicenseChecker is asked for a machine key,
  // any exception from it is ignored, a non-null result is also sent to setRtk, and a null result
  // is returned as an empty string.
  if (runtimeLicense != null && runtimeLicense.length() > 0) {
  return runtimeLicense;
  }
  try {
  runtimeLicense = LicenseChecker.checkMachineKey(781, Xmlsigner.class, new int[1]);
  } catch (Exception e) {
  }
  if (runtimeLicense != null) {
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
  }
  return runtimeLicense == null ? "" : runtimeLicense;
}

  public void setRuntimeLicense(String runtimeLicense) {
  // Null or empty values leave the key unchanged. For example, setRuntimeLicense("-") first stores
  // "-", and then the next branch replaces it with null and sends "" to setRtk, which resets the
  // key.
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
   * On a RuntimeException the check logs the message and rethrows it when there is no Context or
   * the message contains "code: N" or "code: O". Otherwise it shows a blocking dialog and marks
   * the check as done. The finally clause drops the Context on every path.
   */
  private void checkLicense() {
  try {
  LicenseChecker.checkRuntimeKey(781, Xmlsigner.class, runtimeLicense);
  } catch (java.lang.RuntimeException e) {
    Log.e("ObnoRix 2022", e.getMessage());
    if (context == null) {
      throw e;
    }
    if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
        throw e;
    }
    showMessage("ObnoRix 2022" +
    " (Xmlsigner component).\r\n" +
    "This application uses an evaluation version of the component. " +
    "You may test it for a period of 30 days" +
    " as specified in the Licensing Agreement.  " +
    "Further use requires a license.  " +
    "For more information, " +
    "please visit www.vendor.example.");
      licenseChecked = true;
  } finally {
    context = null;
  }
}


  private void showMessage(String text) {
  final String message = text;
  // With no Looper on this thread, one is prepared here, so the Handler and dialog have a queue to
  // run on.
  boolean locallyCreated = Looper.myLooper() == null;
  if (locallyCreated) Looper.prepare();
  // Created after Looper.prepare, so it binds to this thread's looper.
  final Handler handler = new Handler();
  AlertDialog.Builder builder = new AlertDialog.Builder(context);
  // The dialog cannot be cancelled, so only OK closes it. OK quits the looper only when that
  // looper was created here.
  builder.setMessage(message)
  .setCancelable(false)
  .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog2, int id) { if (locallyCreated) Looper.myLooper().quit(); } }
  );
  if (locallyCreated) {
      // The show is posted instead of run directly, because it must run inside the loop that
      // starts on the next line.
      handler.post
      (
          new Runnable()
          {
              public void run()
              {
                  builder.show();
              }
          }
      );
      // Blocks the calling thread until the OK handler quits this looper.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
  } else {
    builder.show();
  }
}


  /** Use this method to add a reference to an in-memory data that you wish to be included into the signature. */
  public int addDataReference(String uri, byte[] bytesToReference) throws ObnoRixException {
  
  try {

  // The first operation call runs checkLicense and sets the flag. If the check throws, the flag
  // stays false and the next operation checks again. setRtk then re-sends the current key, which
  // may be null.
  if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
}

    // Returns the engine's int result for the in-memory data registered under uri.
    return engine.submitBytes(uri, bytesToReference);
  } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
  
}
  /**  Use this method to register a new reference to be included into the signature. */
  public int addReference(String uri, String contentType, boolean transform) throws ObnoRixException {
  
  try {

  if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
}

    // Forwards uri, contentType and transform to the engine's submitFile and returns its int
    // result.
    return engine.submitFile(uri, contentType, transform);
  } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
  
}
  public String config(String configurationString) throws ObnoRixException {
  
  try {

  if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
}

    // The whole configuration string goes to the engine's parseLine, and its result is returned.
    return engine.parseLine(configurationString);
  } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
  
}
  /**  This method performs one of the pre-configured actions. */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
  
  try {

  if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
}

    // The action ID and its parameters go to the engine's lookup, and its string result is
    // returned.
    return engine.lookup(actionID, actionParams);
  } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
  
}
  /**  Returns data extracted by the previous async operation. */
  public String extractAsyncData(String dataID) throws ObnoRixException {
  
  try {

  if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
}

    // Returns the engine's extractAdditionalData result for dataID.
    return engine.extractAdditionalData(dataID);
  } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
  
}
  /**  Returns inner XML of the specified node. */
  public String getInnerXML(String nodeID) throws ObnoRixException {
  
  try {

  if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
}

    // Node content is read by ID through the engine; the outer and text variants below follow the
    // same path.
    return engine.getElementInnerXml(nodeID);
  } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
  
}
  /**  Returns outer XML of the specified node. */
  public String getOuterXML(String nodeID) throws ObnoRixException {
  
  try {

  if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
}

    return engine.getElementOuterXml(nodeID);
  } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
  
}
  /**  Returns text content of the specified node. */
  public String getTextContent(String nodeID) throws ObnoRixException {
  
  try {

  if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
}

    return engine.getElementText(nodeID);
  } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
  
}
  /**  Replaces contents of the specified node with the supplied inner XML. */
  public void setInnerXML(String nodeID, String XMLData) throws ObnoRixException {
  
  // Runs the same one-time license check as the other operations, then replaces the node's inner
  // XML.
  try { if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
} engine.setInnerXml(nodeID, XMLData); } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
}
  /**  Sets the node's text content. */
  public void setTextContent(String nodeID, String textData) throws ObnoRixException {
  
  // Runs the license check, then sets the node's text through the engine.
  try { if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
} engine.setTextContent(nodeID, textData); } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
}
  /**  Initiates XML signing operation. */
  public void sign() throws ObnoRixException {
  
  // Runs the license check, then signs with the engine's current inputs, references and settings.
  try { if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
} engine.sign(); } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
}
  /**  Initiates async signing operation. */
  public String signAsyncBegin() throws ObnoRixException {
  
  try {

  if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
}

    // Begins async signing by returning the engine's exported state string.
    return engine.exportAsyncState();
  } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
  
}
  /**  Finalizes asynchronous signing operation. */
  public void signAsyncEnd(String signatureValue) throws ObnoRixException {
  
  // Passes the supplied signature value to the engine to complete the async signature.
  try { if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
} engine.completeAsyncSign(signatureValue); } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
}
  /**  Initiates XML signing operation with external crypto methods. */
  public void signExternal() throws ObnoRixException {
  
  // External signing runs through the engine's signAsync.
  try { if (!licenseChecked) {
  checkLicense();
    licenseChecked = true;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
} engine.signAsync(); } catch (XmlSecurityException e) {
  throw new ObnoRixException(e);
}
}
  /**
   * An ObnoRixException thrown by dispose propagates out of finalize, after super.finalize has run
   * in the finally clause.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
       dispose();
    } finally {
       super.finalize();
    }
  }

  public void dispose() throws ObnoRixException {
  
  try {

  // engine is not set to null here, so calling dispose and then finalize calls doRelease a second
  // time.
  if (engine != null) {
  engine.doRelease();
}

  } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
  }
}

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
  if (eventListener != null) {
    XmlsignerSupercoreInterceptEvent event = new XmlsignerSupercoreInterceptEvent(this);
    event.opId = opId;
    event.id = id;
    event.obj = obj;
    try {
      eventListener.supercoreIntercept(event);
    }
    catch (Throwable cause) {
      XmlSecurityException e = new XmlSecurityException(cause, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + cause.getMessage());
      XmlsignerErrorEvent error = new XmlsignerErrorEvent(this);
      error.errorCode = e.getErrorCode();
      error.description = e.getMessage();
      eventListener.error(error);
      engine.handleError(e);
    }
  }
}
  @Override
  public void fireError(int errorCode, String description) {
  if (eventListener != null) {
    XmlsignerErrorEvent event = new XmlsignerErrorEvent(this);
    event.errorCode = errorCode;
    event.description = description;
    try {
      eventListener.error(event);
    }
    catch (Throwable cause) {
      XmlSecurityException e = new XmlSecurityException(cause, -1, "An unhandled error occurred in the Error event handler: " + cause.getMessage());
      engine.handleError(e);
    }
  }
}
  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
  if (eventListener != null) {
    XmlsignerExternalSignEvent event = new XmlsignerExternalSignEvent(this);
    event.operationId = operationId;
    event.hashAlgorithm = hashAlgorithm;
    event.pars = pars;
    event.data = data;
    event.signedData = signedData[0];
    try {
      eventListener.externalSign(event);
    }
    catch (Throwable cause) {
      XmlSecurityException e = new XmlSecurityException(cause, -1, "An unhandled error occurred in the ExternalSign event handler: " + cause.getMessage());
      XmlsignerErrorEvent error = new XmlsignerErrorEvent(this);
      error.errorCode = e.getErrorCode();
      error.description = e.getMessage();
      eventListener.error(error);
      engine.handleError(e);
    }
    signedData[0] = event.signedData;
  }
}
  @Override
  public void fireFormatElement(String[] startTagWhitespace, String[] endTagWhitespace, int level, String path, boolean hasChildElements) {
  if (eventListener != null) {
    XmlsignerFormatElementEvent event = new XmlsignerFormatElementEvent(this);
    event.startTagWhitespace = startTagWhitespace[0];
    event.endTagWhitespace = endTagWhitespace[0];
    event.level = level;
    event.path = path;
    event.hasChildElements = hasChildElements;
    try {
      eventListener.formatElement(event);
    }
    catch (Throwable cause) {
      XmlSecurityException e = new XmlSecurityException(cause, -1, "An unhandled error occurred in the FormatElement event handler: " + cause.getMessage());
      XmlsignerErrorEvent error = new XmlsignerErrorEvent(this);
      error.errorCode = e.getErrorCode();
      error.description = e.getMessage();
      eventListener.error(error);
      engine.handleError(e);
    }
    startTagWhitespace[0] = event.startTagWhitespace;
    endTagWhitespace[0] = event.endTagWhitespace;
  }
}
  @Override
  public void fireFormatText(String[] text, int textType, int level, String path) {
  if (eventListener != null) {
    XmlsignerFormatTextEvent event = new XmlsignerFormatTextEvent(this);
    event.text = text[0];
    event.textType = textType;
    event.level = level;
    event.path = path;
    try {
      eventListener.formatText(event);
    }
    catch (Throwable cause) {
      XmlSecurityException e = new XmlSecurityException(cause, -1, "An unhandled error occurred in the FormatText event handler: " + cause.getMessage());
      XmlsignerErrorEvent error = new XmlsignerErrorEvent(this);
      error.errorCode = e.getErrorCode();
      error.description = e.getMessage();
      eventListener.error(error);
      engine.handleError(e);
    }
    text[0] = event.text;
  }
}
  @Override
  public void fireNotification(String eventID, String eventParam) {
  if (eventListener != null) {
    XmlsignerNotificationEvent event = new XmlsignerNotificationEvent(this);
    event.eventID = eventID;
    event.eventParam = eventParam;
    try {
      eventListener.notification(event);
    }
    catch (Throwable cause) {
      XmlSecurityException e = new XmlSecurityException(cause, -1, "An unhandled error occurred in the Notification event handler: " + cause.getMessage());
      XmlsignerErrorEvent error = new XmlsignerErrorEvent(this);
      error.errorCode = e.getErrorCode();
      error.description = e.getMessage();
      eventListener.error(error);
      engine.handleError(e);
    }
  }
}
  @Override
  public void fireResolveReference(int referenceIndex, String URI) {
  if (eventListener != null) {
    XmlsignerResolveReferenceEvent event = new XmlsignerResolveReferenceEvent(this);
    event.referenceIndex = referenceIndex;
    event.URI = URI;
    try {
      eventListener.resolveReference(event);
    }
    catch (Throwable cause) {
      XmlSecurityException e = new XmlSecurityException(cause, -1, "An unhandled error occurred in the ResolveReference event handler: " + cause.getMessage());
      XmlsignerErrorEvent error = new XmlsignerErrorEvent(this);
      error.errorCode = e.getErrorCode();
      error.description = e.getMessage();
      eventListener.error(error);
      engine.handleError(e);
    }
  }
}

    /**
     * Stores l as the only listener and replaces any earlier one.
     */
    public synchronized void addXmlsignerEventListener(XmlsignerEventListener l)
        throws TooManyListenersException {
  eventListener = l;
}
  /**
   * Clears the listener whatever l is.
   */
  public synchronized void removeXmlsignerEventListener(XmlsignerEventListener l) {
  eventListener = null;
}

}
