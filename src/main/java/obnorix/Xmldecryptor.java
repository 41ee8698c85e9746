package obnorix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.DecryptionEvents;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.NameValueList;
import app.signing.XmlDecryptor;
import app.signing.XmlSecurityException;

import java.io.Serializable;

/**
 * Xmldecryptor class.
 */
public class Xmldecryptor implements InterceptEvents, DecryptionEvents, Serializable {
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String about) {}

  //************************************************************************
  // Constants and enums
  //************************************************************************
  public static final int cxedtElement = 0;
  public static final int cxedtContent = 1;
  public static final int cxedtExternal = 2;

  public static final int cxetKeyTransport = 0;
  public static final int cxetKeyWrap = 1;

  public static final int cxktRSA15 = 0;
  public static final int cxktRSAOAEP = 1;

  //************************************************************************
  // Implementation Details
  //************************************************************************
  
  // Fields
  private transient String cachedLicense = null;
  private android.content.Context context;
  
  private XmlDecryptor engine = null;
  private Object lock = null;
  private String runtimeLicense;

  // Events
  private transient XmldecryptorEventListener listener = null;

  private boolean licenseChecked = false;

  //************************************************************************
  // Constructors
  //************************************************************************

  public Xmldecryptor() {
    this(null, null);
  }

  public Xmldecryptor(android.content.Context context) {
    this(context, null);
  }

  public Xmldecryptor(String license) {
    this(null, license);
  }

  public Xmldecryptor(android.content.Context context, String license) {
    // The license is stored before setRtk so later lazy checks see the same value passed to the
    // endpoint.
    runtimeLicense = license;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    // A failure to load the native library is ignored here; later engine calls surface any
    // resulting error.
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {}

    try {
      lock = new Object();
      engine = new XmlDecryptor(this, lock);
      // Defaults are applied while initializing is true, so the engine can treat these assignments
      // differently from caller changes.
      engine.initializing = true;
      // Looper use stays enabled only when the constructing thread already has a Looper; once
      // cleared, it is never set back here.
      if (XmlDecryptor.isDisabled()) XmlDecryptor.setDisabled(Looper.myLooper() != null);
      engine.setPassword("");
      engine.setFIPSMode(false);
      engine.setInputFileName("");
      engine.setOutputFileName("");
      engine.setXpath("");
    }
    catch (XmlSecurityException e) {
    }
    // Runs even when a default setter threw, so the engine never stays in the initializing state.
    engine.initializing = false;
  }

  //************************************************************************
  // Properties (main class)
  //************************************************************************

  /**
   * @brief The secret decryption key.
   *  
   * The decryption key may be set explicitly rather than extracted from the key-containing part of the data. 
   */
  public byte[] getDecryptionKey() { return engine.getSymmetricKey(); }

  /**
   * @brief The secret decryption key.
   *  
   * The decryption key may be set explicitly rather than extracted from the key-containing part of the data. 
   */
  public void setDecryptionKey(byte[] newDecryptionKey) throws ObnoRixException {
    try {
      // Key arrays are cloned on the way in, so later changes to the caller's array do not reach
      // the engine.
      engine.setSymmetricKey(newDecryptionKey != null ? newDecryptionKey.clone() : null);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }

  /**
   * @brief The text encoding.
   *  
   * Text encoding. 
   */
  public String getEncoding() { return engine.getPassword(); }

  /**
   * @brief The text encoding.
   *  
   * Text encoding. 
   */
  public void setEncoding(String newEncoding) throws ObnoRixException {
    try {
      // The encoding is stored through the engine's password property, and read back from it by
      // getEncoding.
      engine.setPassword(newEncoding);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  /**
   * @brief The type of the encrypted data.
   *  
   * One of the cxedt* constants. 
   */
  public int getEncryptedDataType() { return engine.getEncryptedDataType(); }

  /**
   * @brief Content encryption method.
   *  
   * Content encryption method. 
   */
  public String getEncryptionMethod() { return engine.getAlgorithmName(); }

  /**
   * @brief Whether the key data is encrypted.
   */
  public boolean isEncryptKey() { return engine.isEncryptKey(); }


  /**
   * @brief Provides access to external crypto settings.
   *  
   * Contains external crypto settings in case external crypto is in use. 
   */
  public ExternalCrypto getExternalCrypto() { 
	FileEntry obj = engine.getSettings();
	// Returns null rather than an empty wrapper when the engine has no settings object.
	return (obj != null) ? new ExternalCrypto(obj) : null;
  }

  /**
   * @brief Data used in external decryption.
   *  
   * Contains data passed to and retrieved from the external decryption handler. 
   */
  public byte[] getExternalData() { return engine.getKeyMaterial(); }

  /**
   * @brief Data used in external decryption.
   *  
   * Contains data passed to and retrieved from the external decryption handler. 
   */
  public void setExternalData(byte[] newExternalData) throws ObnoRixException {
    try {
      engine.setKeyMaterial(newExternalData != null ? newExternalData.clone() : null);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  /**
   * @brief Enables FIPS-compliant mode encryption only.
   *  
   * Enables FIPS-compliant mode encryption only. 
   */
  public boolean isFIPSMode() { return engine.isFIPSMode(); }

  /**
   * @brief Enables FIPS-compliant mode encryption only.
   *  
   * Enables FIPS-compliant mode encryption only. 
   */
  public void setFIPSMode(boolean newFIPSMode) throws ObnoRixException {
    try {
      engine.setFIPSMode(newFIPSMode);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  /**
   * @brief XML document's binary contents.
   * The binary contents of an XML document as it is supposed to appear on the wire.
   *  
   * The binary contents of an XML document as it is supposed to appear on the wire. 
   */
  public byte[] getInputBytes() { return engine.getInputBytes(); }

  /**
   * @brief XML document's binary contents.
   * The binary contents of an XML document as it is supposed to appear on the wire.
   *  
   * The binary contents of an XML document as it is supposed to appear on the wire. 
   */
  public void setInputBytes(byte[] newInputBytes) throws ObnoRixException {
    try {
      engine.setInputBytes(newInputBytes != null ? newInputBytes.clone() : null);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  /**
   * @brief The name of the input file.
   *  
   * The name of the input file. 
   */
  public String getInputFile() { return engine.getInputFileName(); }

  /**
   * @brief The name of the input file.
   *  
   * The name of the input file. 
   */
  public void setInputFile(String newInputFile) throws ObnoRixException {
    try {
      engine.setInputFileName(newInputFile);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  /**
   * @brief The input stream.
   *  
   * The input stream to take input from. Use this property to assign a stream containing XML data to the component. 
   */
  public java.io.InputStream getInputStream() { return engine.getInputStream();  }

  /**
   * @brief The input stream.
   *  
   * The input stream to take input from. Use this property to assign a stream containing XML data to the component. 
   */
  public void setInputStream(java.io.InputStream newInputStream) throws ObnoRixException {
    try {
      engine.setInputStream(newInputStream);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  /**
   * @brief The private key certificate.
   *  
   * The private key certificate to be used for decryption. 
   */
  public Certificate getKeyDecryptionCertificate() { 
    CertificateWrapper obj = engine.getCertificateStore();
	// Null means no certificate is assigned; passing null to the setter clears it.
	return (obj != null) ? new Certificate(obj) : null;
  }

  /**
   * @brief The private key certificate.
   *  
   * The private key certificate to be used for decryption. 
   */
  public void setKeyDecryptionCertificate(Certificate newKeyDecryptionCertificate) throws ObnoRixException {
    try {
      engine.setCertificateStore(newKeyDecryptionCertificate != null ? newKeyDecryptionCertificate.getImpl() : null);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  /**
   * @brief Key transport symmetric key.
   */
  public byte[] getKeyDecryptionKey() { return engine.getKeyEncryptionKey(); }

  /**
   * @brief Key transport symmetric key.
   */
  public void setKeyDecryptionKey(byte[] newKeyDecryptionKey) throws ObnoRixException {
    try {
      engine.setKeyEncryptionKey(newKeyDecryptionKey != null ? newKeyDecryptionKey.clone() : null);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  /**
   * @brief The method of embedding symmetric key into the document.
   *  
   * The method of embedding symmetric key into the document. 
   */
  public int getKeyEncryptionType() { return engine.getKeyEncryptionType(); }

  /**
   * @brief Information from \c ds:KeyInfo node.
   *  
   * Provides access to the information contained within the \c ds:KeyInfo node. 
   */
  public XMLKeyInfoItemList getKeyInfo() { return new XMLKeyInfoItemList(engine.getKeyInfo(), true); }


  /**
   * @brief The list of public key certificates.
   */
  public CertificateList getKeyInfoCertificates() { return new CertificateList(engine.getCertificates(), true); }


  /**
   * @brief Key transporting asymmetric algorithm.
   *  
   * Key transporting asymmetric algorithm. 
   */
  public int getKeyTransportMethod() { return engine.getKeyTransportMethod(); }

  /**
   * @brief Key Wrap algorithm.
   *  
   * Key Wrap algorithm. 
   */
  public String getKeyWrapMethod() { return engine.getKeyWrapMethodName(); }


  /**
   * @brief XML document's binary contents.
   * The binary contents of an XML document as it is supposed to appear on the wire.
   *  
   * The binary contents of an XML document as it is supposed to appear on the wire. 
   */
  public byte[] getOutputBytes() { return engine.getOutputBytes();  }


  /**
   * @brief The name of the output file.
   *  
   * The name of the output file. 
   */
  public String getOutputFile() { return engine.getOutputFileName(); }

  /**
   * @brief The name of the output file.
   *  
   * The name of the output file. 
   */
  public void setOutputFile(String newOutputFile) throws ObnoRixException {
    try {
      engine.setOutputFileName(newOutputFile);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }


  /**
   * @brief The output stream.
   *  
   * Use this property to set the stream that will receive the output XML data. 
   */
  public java.io.OutputStream getOutputStream() { return engine.getOutputStream();  }

  /**
   * @brief The output stream.
   *  
   * Use this property to set the stream that will receive the output XML data. 
   */
  public void setOutputStream(java.io.OutputStream newOutputStream) throws ObnoRixException {
    try {
      engine.setOutputStream(newOutputStream);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }



  /**
   * @brief Whether AES GCM mode is used.
   */
  public boolean isUseGCM() { return engine.isGcmMode(); }


  /**
   * @brief XML Element.
   *  
   * The XML Element. 
   */
  public String getXMLElement() { return engine.getXpath(); }

  /**
   * @brief XML Element.
   *  
   * The XML Element. 
   */
  public void setXMLElement(String newXMLElement) throws ObnoRixException {
    try {
      engine.setXpath(newXMLElement);
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }

  /**
   * @brief The XPath namespace prefixes to support XPath expressions and queries.
   *  
   * The namespace prefixes used in XPath expressions and queries. 
   */
  public XMLNamespaceList getXPathNamespaces() { return new XMLNamespaceList(engine.getKeyStore(), false); }

  /**
   * @brief The XPath namespace prefixes to support XPath expressions and queries.
   *  
   * The namespace prefixes used in XPath expressions and queries. 
   */
  public void setXPathNamespaces(XMLNamespaceList newXPathNamespaces) { 
	// A null list is passed through to the engine, which clears the namespaces.
	NameValueList list = null;
	if (newXPathNamespaces != null) {
		list = (NameValueList)newXPathNamespaces.getNativeList();
	}
	engine.setKeyStore(list);
  }

  /**
   * @brief All available information about the product's license(s).
   *  
   * A short string describing provided license can be read from here at runtime. 
   */
  public String getRuntimeLicense() { 
	// A non-empty stored license is returned as is; otherwise a machine key lookup is tried, and
	// its failure yields "".
	if (runtimeLicense != null && runtimeLicense.length() > 0) 
		return runtimeLicense;
	try {
		int keyStatus[] = new int[1]; 
		runtimeLicense = licensing.LicenseChecker.checkMachineKey(786, Xmldecryptor.class, keyStatus);
	} catch (Exception ex) {}
	if (runtimeLicense != null)
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    return (runtimeLicense != null) ? runtimeLicense : "";
  }

  /**
   * @brief All available information about the product's license(s).
   *  
   * A short string describing provided license can be read from here at runtime. 
   */
  public void setRuntimeLicense(String newRuntimeLicense) {
    // Null or empty input leaves the current license unchanged.
    if (newRuntimeLicense != null && newRuntimeLicense.length() > 0) {
		runtimeLicense = newRuntimeLicense;
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	}
	// "-" resets the license and clears the endpoint's copy.
	if ("-".equals(newRuntimeLicense)) {
		runtimeLicense = null;
		NeoOuterLayerEndpoint.setRtk("");
	}
  }

  /**
   * Clears context in every outcome, so the evaluation dialog can appear at most once per
   * instance.
   */
  private void checkLicense() {
	try {
        licensing.LicenseChecker.checkRuntimeKey(786, Xmldecryptor.class, runtimeLicense);
    } catch (RuntimeException e) {
      android.util.Log.e("ObnoRix 2022", e.getMessage());
      // Without a context no dialog can be shown, so every license failure is rethrown.
      if (context == null) {
		throw e;
	  }
      // Failures whose message contains "code: N" or "code: O" are rethrown; any other failure
      // only shows the evaluation dialog.
      if (!e.getMessage().contains("code: N") && !e.getMessage().contains("code: O"))
        showEvaluationDialog("ObnoRix 2022 (Xmldecryptor component).\r\nThis application uses an evaluation " +
                             "version of the component. You may test it for a period of 30 days as specified in the Licensing " +
                             "Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
      else {
        throw e;
      }
      // Marks the check done so callers do not repeat it after the dialog.
      licenseChecked = true;
    } finally {
      context = null;
    }
  }

  /**
   * Blocks the calling thread until OK is pressed when no Looper existed beforehand.
   */
  private void showEvaluationDialog(String msg) {
    // A thread without a Looper gets a temporary one so that the Handler and dialog can run on it.
    boolean createLooper = Looper.myLooper() == null;
    if (createLooper)
      Looper.prepare();
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface d, int w)
      {
        // Only a Looper created here is quit; an existing caller Looper keeps running.
        if (createLooper) {
          handler.post(new Runnable() {
            public void run() {
              Looper.myLooper().quit();
            }});
        }
      }
    };
    builder.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("OK", clickListener);
    // show is posted rather than called directly so it runs inside Looper.loop, which returns only
    // after the click quits it.
    if (createLooper) {
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }});
      Looper.loop();
      Log.d("SSL","Out of looper!");
    }
    else
      builder.show();
  }

  //************************************************************************
  // Configuration
  //************************************************************************
  
  public String config(String configurationString) throws ObnoRixException {
    try {
      // The license is checked lazily on the first config, decrypt or doAction call, and the
      // result is then pushed to the endpoint.
      if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
      }
      String ret = engine.parseLine(configurationString);
      return ret;
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }

  //************************************************************************
  // Methods
  //************************************************************************

  /**
   * @brief Decrypts input data according to the specified parameters.
   *  
   * The method Decrypt decrypts input data according to the specified parameters. 
   */
  public void decrypt() throws ObnoRixException {
    try {
      if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
      }
      engine.decrypt();
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }

  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense); 
      }
      String ret = engine.lookup(actionID, actionParams);
      return ret;
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }

  //************************************************************************
  // Lifetime management
  //************************************************************************

  public void dispose() throws ObnoRixException {
    try {
      // Safe to call repeatedly as far as this wrapper goes; engine is null only if construction
      // failed early.
      if (engine != null) engine.release();
    } catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }

  /**
   * Releases the engine when the object is collected without dispose; dispose errors propagate,
   * but super.finalize still runs.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  //************************************************************************
  // Event firing methods
  //************************************************************************

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (listener != null) {
      XmldecryptorSupercoreInterceptEvent event = new XmldecryptorSupercoreInterceptEvent(this);
      event.opId = opId; event.id = id; event.obj = obj;

      // A handler exception is reported through the error event and to the engine rather than
      // propagating into the engine's callback.
      try {
        listener.supercoreIntercept(event);
      } catch(Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + e.getMessage());
        XmldecryptorErrorEvent errorEvent = new XmldecryptorErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);
        engine.reportException(ex);
      }
    }
  }

  @Override
  public void fireDecryptionInfoNeeded(boolean[] cancelDecryption) {
    if (listener != null) {
      XmldecryptorDecryptionInfoNeededEvent event = new XmldecryptorDecryptionInfoNeededEvent(this);
      // The array acts as an in/out parameter: the engine's current flag goes in and the handler's
      // choice is copied back.
      event.cancelDecryption = cancelDecryption[0];

      try {
        listener.decryptionInfoNeeded(event);
      } catch(Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the DecryptionInfoNeeded event handler: " + e.getMessage());
        XmldecryptorErrorEvent errorEvent = new XmldecryptorErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);
        engine.reportException(ex);
      }

      // Copied back even after a handler exception, so a flag set before the throw is kept.
      cancelDecryption[0] = event.cancelDecryption;
    }
  }

  public void fireError(int errorCode, String description) {
    if (listener != null) {
      XmldecryptorErrorEvent event = new XmldecryptorErrorEvent(this);
      event.errorCode = errorCode; event.description = description;

      try {
        listener.error(event);
      } catch(Throwable e) {
        // No error event here, to avoid calling the failing error handler again.
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Error event handler: " + e.getMessage());
        engine.reportException(ex);
      }
    }
  }

  public void fireExternalDecrypt(String operationID, String algorithm, String pars, String encryptedData, String[] data) {
    if (listener != null) {
      XmldecryptorExternalDecryptEvent event = new XmldecryptorExternalDecryptEvent(this);
      event.operationId = operationID;event.algorithm = algorithm;event.pars = pars;event.encryptedData = encryptedData;event.data = data[0];

      try {
        listener.externalDecrypt(event);
      } catch(Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the ExternalDecrypt event handler: " + e.getMessage());
        XmldecryptorErrorEvent errorEvent = new XmldecryptorErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);
        engine.reportException(ex);
      }

      // The handler's result is returned to the engine through data[0].
      data[0] = event.data;
    }
  }

  public void fireNotification(String eventID, String eventParam) {
    if (listener != null) {
      XmldecryptorNotificationEvent event = new XmldecryptorNotificationEvent(this);
      event.eventID = eventID; event.eventParam = eventParam;

      try {
        listener.notification(event);
      } catch(Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Notification event handler: " + e.getMessage());
        XmldecryptorErrorEvent errorEvent = new XmldecryptorErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);
        engine.reportException(ex);
      }
    }
  }

  @Override
  public void fireSaveExternalData(byte[] externalData) {
    if (listener != null) {
      XmldecryptorSaveExternalDataEvent event = new XmldecryptorSaveExternalDataEvent(this);
      event.externalData = externalData;

      try {
        listener.saveExternalData(event);
      } catch(Throwable e) {
        XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the SaveExternalData event handler: " + e.getMessage());
        XmldecryptorErrorEvent errorEvent = new XmldecryptorErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);
        engine.reportException(ex);
      }

      // no output data
    }
  }


  /**
   * Only one listener is kept; adding one replaces the previous listener.
   */
  public synchronized void addXmldecryptorEventListener(XmldecryptorEventListener l) throws java.util.TooManyListenersException {
    listener = l;
  }

  /**
   * Clears the listener regardless of the argument passed.
   */
  public synchronized void removeXmldecryptorEventListener(XmldecryptorEventListener l) {
    listener = null;
  }
}
