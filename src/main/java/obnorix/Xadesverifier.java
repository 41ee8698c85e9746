package obnorix;

import licensing.LicenseChecker;

import android.os.Looper;
import android.util.Log;

import app.signing.AuthSettings;
import app.signing.CrlList;
import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.InterceptEvents;
import app.signing.NameValueList;
import app.signing.OcspResponseList;
import app.signing.ReferenceEvents;
import app.signing.SslSettings;
import app.signing.XAdesVerifier;
import app.signing.XmlSecurityException;

/**
 Used to verify signatures generated as per XML Advanced Electronic Signatures (XAdES) standard.
*/
public class Xadesverifier implements app.signing.XmlSignatureEventListener, InterceptEvents, ReferenceEvents, java.io.Serializable {
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }


  public void setAbout(String val) {}

  private XAdesVerifier engine;
  private Object lock = null;

  private transient XadesverifierEventListener eventListener = null;
  private transient String cachedLicense = null;
  private String runtimeKey = null;
  private boolean initialized = false;
  private android.content.Context context = null;

  /**
   * RevocationCheck values.
   */
  public static final int crcNone = 0; /** Revocation check is not performed. */
  public static final int crcAuto = 1; /** The component decides whether to use CRL or OCSP check depending on the data available. */
  public static final int crcAllCRL = 2; /** Revocation check is performed using CRL; fail if CRL check cannot be performed for one of the elements of the chain. */
  public static final int crcAllOCSP = 3; /** Revocation check is performed using OCSP; fail if OCSP check cannot be performed for one of the elements of the chain. */
  public static final int crcAllCRLAndOCSP = 4; /** Revocation check is performed using both OCSP check and CRL check (whichever is possible); fail if neither CRL check nor OCSP check can be performed for one of the elements of the chain. */
  public static final int crcAnyCRL = 5; /** Revocation check is performed using CRL; fail only if the CRL check cannot be performed for all elements of the chain. */
  public static final int crcAnyOCSP = 6; /** Revocation check is performed using OCSP; fail only if the OCSP check cannot be performed for all elements of the chain. */
  public static final int crcAnyCRLOrOCSP = 7; /** Revocation check is performed using both OCSP check and CRL check (CRL first); fail only if neither CRL check nor OCSP check can be performed for all elements of the chain. */
  public static final int crcAnyOCSPOrCRL = 8; /** Revocation check is performed using both OCSP check and CRL check (OCSP first); fail only if neither CRL check nor OCSP check can be performed for all elements of the chain. */
  /**
   * Supported data types.
   */
  public static final int cxdtXML = 0; /** Input data contain XML. */
  public static final int cxdtBinary = 1; /** Input data contain arbitrary binary information. */
  public static final int cxdtBase64 = 2; /** Input data represent Base64-encoded binary information. */



  public Xadesverifier() {
    this((android.content.Context)null, (String)null);
  }

  public Xadesverifier(android.content.Context context) {
    this(context, (String)null);
  }

  public Xadesverifier(String runtimeKey) {
    this((android.content.Context)null, runtimeKey);
  }

  /**
   * Constructors all funnel here. The runtime key is handed to NeoOuterLayerEndpoint before the
   * engine is built, so the engine sees the key from its first call.
   */
  public Xadesverifier(android.content.Context context, String runtimeKey) {
    this.runtimeKey = runtimeKey;
    this.context = context;
    
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
    
    try {
    	// A failure to load the native library is swallowed, so construction still goes on. Any
    	// such problem shows up later, at the first engine call.
    	JNIExtractor.loadLib();
    } catch (Exception ex) {
    
    }
    
    Object m_lock = null;
    
    try {
      // The same lock object is kept in the field and passed to the engine, so both sides
      // synchronize on one monitor.
      m_lock = lock = new Object();
      engine = new XAdesVerifier(this, m_lock);
      // While initializing is true, the default settings below are applied as construction steps.
      // It is cleared after the try block, so it is reset even if a setter throws.
      engine.initializing = true;
      // The main-looper requirement is only ever narrowed here: it stays on only when the
      // constructing thread already has a Looper.
      if (XAdesVerifier.isDisabled()) {
        XAdesVerifier.setDisabled(Looper.myLooper() != null);
      }
      engine.setAutoValidateSignatures(true);
      engine.setDataFileName("");
      engine.setDataType(cxdtXML);
      engine.setDetachedResourceUri("");
      engine.setKeyName("");
      engine.setFIPSMode(false);
      engine.setIgnoreChainValidationErrors(false);
      engine.setInputFile("");
      engine.setForceCompleteChainValidation(false);
      engine.setOutputFile("");
      engine.setCertificateName("");
      // With crcAuto the engine picks CRL or OCSP from the data it has.
      engine.setValidationMode(crcAuto);
      engine.setSigningTime("");
    } catch (XmlSecurityException e) {
    }

    engine.initializing = false;
  }

  /**
   * Checks if all signatures in the document are valid.
   */
  public boolean isAllSignaturesValid() {
    return engine.isAllSignaturesValid();
  }

  /**
   * Would cause automatic validation of every signature found in the document.
   */
  public boolean isAutoValidateSignatures() {
    return engine.isAutoValidateSignatures();
  }

  public void setAutoValidateSignatures(boolean value) throws ObnoRixException {
    try {
      engine.setAutoValidateSignatures(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains certificates that must be sorted out and checked for validity by the component before the regular chain validation. 
   */
  public CertificateList getBlockedCertificates() {
    // The second argument is true for collections discovered in the document and false for lists
    // the caller supplies, as the getters in this class show.
    return new CertificateList(engine.getSignerCertificates(), false);
  }

  public void setBlockedCertificates(CertificateList value) {
    // The wrapper's internal list is handed to the engine; null clears the engine's list. The same
    // pattern is used by the other list setters.
    engine.setSignerCertificates(value != null ? (CertificateWrapperList)value.getList() : null); 
  }

  /**
   * The collection of public keys discovered in the document.
   */
  public CertificateList getCertificates() {
    return new CertificateList(engine.getCertIndex(), true);
  }

  /**
   * The collection of CRLs for the public keys discovered in the document (if any).
   */
  public CRLList getCRLs() {
    return new CRLList(engine.getCrlIndex(), true);
  }

  /**
   * Specifies the data that has been previously signed.
   */
  public byte[] getDataBytes() {
    return engine.getDataBytes();
  }

  public void setDataBytes(byte[] value) throws ObnoRixException {
    try {
      // The array is cloned, so later changes by the caller do not reach the engine. null is
      // passed through.
      engine.setDataBytes(value != null ? value.clone() : null);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the name of the local file which holds the data that has been previously signed.
   */
  public String getDataFile() {
    return engine.getDataFileName();
  }

  public void setDataFile(String value) throws ObnoRixException {
    try {
      engine.setDataFileName(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Holds the data that has been signed as a stream.
   */
  public java.io.InputStream getDataStream() {
    return engine.getDataStream();
  }

  public void setDataStream(java.io.InputStream value) throws ObnoRixException {
    try {
      engine.applySignatureInput(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the type of data to expect in the input.
   */
  public int getDataType() {
    return engine.getDataTypeCode();
  }

  public void setDataType(int value) throws ObnoRixException {
    try {
      engine.setDataType(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the URI of data that is being signed.
   */
  public String getDataURI() {
    return engine.getDetachedResourceUri();
  }

  public void setDataURI(String value) throws ObnoRixException {
    try {
      engine.setDetachedResourceUri(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Character encoding used to serialize the XML document.
   */
  public String getEncoding() {
    return engine.getKeyName();
  }

  public void setEncoding(String value) throws ObnoRixException {
    try {
      engine.setKeyName(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Turns FIPS-compliant processing of the input on and off.
   */
  public boolean isFIPSMode() {
    return engine.isFIPSMode();
  }

  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      engine.setFIPSMode(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Allows ignoring trust errors during validation.
   */
  public boolean isIgnoreChainValidationErrors() {
    return engine.isIgnoreChainValidationErrors();
  }

  public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
    try {
      engine.setIgnoreChainValidationErrors(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Holds the data that has been signed as a sequence of bytes.
   */
  public byte[] getInputBytes() {
    return engine.getInputBytes();
  }

  public void setInputBytes(byte[] value) throws ObnoRixException {
    try {
      // Cloned for the same reason as in setDataBytes.
      engine.setInputBytes(value != null ? value.clone() : null);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains the name of the local file holding the data that has been previously signed.
   */
  public String getInputFile() {
    return engine.getInputFile();
  }

  public void setInputFile(String value) throws ObnoRixException {
    try {
      engine.setInputFile(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Provides input stream to read the data that has been signed from.
   */
  public java.io.InputStream getInputStream() {
    return engine.getInputStream();
  }

  public void setInputStream(java.io.InputStream value) throws ObnoRixException {
    try {
      engine.setInputStream(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains certificates that may be used to build and verify the certificate chains.  If used, this property must be set before calling Verify method. 
   */
  public CertificateList getKnownCertificates() {
    return new CertificateList(engine.getTimestampCertificates(), false);
  }

  public void setKnownCertificates(CertificateList value) {
    engine.setTimestampCertificates(value != null ? (CertificateWrapperList)value.getList() : null); 
  }

  /**
   * Contains CRLs that may be used to verify validity of certificates supplied in KnownCertificates. If used, this property must be set before calling Verify method.
   */
  public CRLList getKnownCRLs() {
    return new CRLList(engine.getCrlList(), false);
  }

  public void setKnownCRLs(CRLList value) {
    engine.setCrlList(value != null ? (CrlList)value.getBacking() : null); 
  }

  /**
   * Contains OCSP responses that may be used to verify validity of certificates supplied in KnownCertificates. If used, this property must be set before calling Verify method.
   */
  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(engine.getOcspList(), false);
  }

  public void setKnownOCSPs(OCSPResponseList value) {
    engine.setOcspList(value != null ? (OcspResponseList)value.getList() : null); 
  }

  /**
   * The collection of OCSP responses for the public keys discovered in the document (if any).
   */
  public OCSPResponseList getOCSPs() {
    return new OCSPResponseList(engine.getOcspIndex(), true);
  }

  /**
   * Turns off online checks, so no online communication would be performed.
   */
  public boolean isOfflineMode() {
    return engine.isForceCompleteChainValidation();
  }

  public void setOfflineMode(boolean value) throws ObnoRixException {
    try {
      engine.setForceCompleteChainValidation(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Holds the data with stripped-off XAdES signatures as a sequence of bytes.
   */
  public byte[] getOutputBytes() {
    return engine.getOutputBytes();
  }

  /**
   * Specifies the name of a file to store the data with stripped-off XAdES.
   */
  public String getOutputFile() {
    return engine.getOutputFile();
  }

  public void setOutputFile(String value) throws ObnoRixException {
    try {
      engine.setOutputFile(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Provides an output stream to save the data with stripped-off XAdES signatures to.
   */
  public java.io.OutputStream getOutputStream() {
    return engine.getOutputStream();
  }

  public void setOutputStream(java.io.OutputStream value) throws ObnoRixException {
    try {
      engine.setOutputStream(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the profile for signature validation.
   */
  public String getProfile() {
    return engine.getCertificateName();
  }

  public void setProfile(String value) throws ObnoRixException {
    try {
      engine.setCertificateName(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Represents a set of parameters related to proxy operation.
   */
  public ProxySettings getProxy() {
    // Returns null when the engine has no proxy settings object, rather than an empty wrapper.
    // getSocketSettings and getTLSSettings behave the same way.
    AuthSettings ret = engine.getValidationSettings();
    if (ret != null) {
      return new ProxySettings(ret);
    }
    return null;
  }

  /**
   * Collection of references present in the signature.
   */
  public XMLReferenceList getReferences() {
    return new XMLReferenceList(engine.getEntries(), true);
  }

  /**
   * When set, this property will cause automatic online revocation check of certificates during validation.
   */
  public int getRevocationCheck() {
    return engine.getValidationMode();
  }

  public void setRevocationCheck(int value) throws ObnoRixException {
    try {
      engine.setValidationMode(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * A list of signatures discovered in the document.
   */
  public XAdESSignatureList getSignatures() {
    return new XAdESSignatureList(engine.getXmlSignatureList(), true);
  }

  /**
   * Represents a set of parameters related to outbound TCP/IP connections.
   */
  public SocketSettings getSocketSettings() {
    ConnectionOptions ret = engine.getValidationLogger();
    if (ret != null) {
      return new SocketSettings(ret);
    }
    return null;
  }

  /**
   * Timestamps discovered in the document (if any).
   */
  public TimestampInfoList getTimestamps() {
    return new TimestampInfoList(engine.getSignatureList(), true);
  }

  /**
   * A Collection Object to hold certificates sent by the component to establish identity to the server.
   */
  public CertificateList getTLSClientChain() {
    return new CertificateList(engine.getSignatureDocuments(), false);
  }

  public void setTLSClientChain(CertificateList value) {
    engine.setSignatureDocumentsAlt(value != null ? (CertificateWrapperList)value.getList() : null); 
  }

  /**
   * Contains certificates received from the server during the TLS negotiation, discovered in the document.
   */
  public CertificateList getTLSServerChain() {
    return new CertificateList(engine.getSignatureDocumentsCopy(), true);
  }

  /**
   * Enables customization of TLS-specific parameters.
   */
  public TLSSettings getTLSSettings() {
    SslSettings ret = engine.getValidatorLogger();
    if (ret != null) {
      return new TLSSettings(ret);
    }
    return null;
  }

  /**
   * Trusted certificates used to build and verify certificate chains.
   */
  public CertificateList getTrustedCertificates() {
    return new CertificateList(engine.getChainCertificates(), false);
  }

  public void setTrustedCertificates(CertificateList value) {
    engine.setChainCertificates(value != null ? (CertificateWrapperList)value.getList() : null); 
  }

  /**
   * Enables validation of signatures for past moments of time.
   */
  public String getValidationMoment() {
    return engine.getSigningTimeText();
  }

  public void setValidationMoment(String value) throws ObnoRixException {
    try {
      engine.setSigningTime(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains a list of Prefix=Namespace pairs to use for matching namespace prefixes in XPath expressions. Non-qualified names are matched against the default namespace having an empty prefix.
   */
  public XMLNamespaceList getXPathNamespaces() {
    return new XMLNamespaceList(engine.getRefs(), false);
  }

  public void setXPathNamespaces(XMLNamespaceList value) {
    engine.setRefs(value != null ? (NameValueList)value.getNativeList() : null); 
  }

  /**
   * The run-time license key for the component.
   */
  public String getRuntimeLicense() {
    // Returns the key passed in or set earlier when it is non-empty. Otherwise it asks
    // LicenseChecker for a machine key; an exception there is ignored. The result is never null:
    // it is "" when no key is found.
    if (this.runtimeKey != null && this.runtimeKey.length() > 0) {
      return this.runtimeKey;
    }
    
    try {
      this.runtimeKey = LicenseChecker.checkMachineKey(784, Xadesverifier.class, new int[1]);
    } catch (Exception ex) {
    }
    
    // A machine key that was found is forwarded to the endpoint, keeping it in step with the
    // stored key.
    if (this.runtimeKey != null) {
      NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
    }
    
    return this.runtimeKey == null ? "" : this.runtimeKey;
  }


  /**
   * A null or empty argument is ignored, so an existing key is kept. The first branch also accepts
   * "-" and stores it, but the check below then clears it; this order must be kept for "-" to mean
   * reset.
   */
  public void setRuntimeLicense(String runtimeKey) {
    if (runtimeKey != null && runtimeKey.length() > 0) {
     this.runtimeKey = runtimeKey;
     NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
    }
    
    if ("-".equals(runtimeKey)) {
      this.runtimeKey = null;
      // After a reset the endpoint gets "" and the field holds null, so getRuntimeLicense will
      // look for a machine key again.
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Runs at most once per instance, on the first call to an operation method; each caller then
   * sets initialized. With no Context there is no way to show a dialog, so a licensing failure is
   * rethrown. Failures whose message contains "code: N" or "code: O" are also rethrown, even when
   * a Context exists. Any other failure shows the evaluation dialog and lets the call go on.
   */
  private void checkRuntimeKey() {
    try {
      LicenseChecker.checkRuntimeKey(784, Xadesverifier.class, this.runtimeKey);
    } catch (RuntimeException ex) {
      Log.e("ObnoRix 2022", ex.getMessage());
      if (this.context == null) {
        throw ex;
      }
      
      // getMessage() is dereferenced here, so this path expects the RuntimeException to carry a
      // message.
      if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
        throw ex;
      }

      String text = "ObnoRix 2022 (Xadesverifier component).\r\n" +
        "This application uses an evaluation version of the component. You may test it " +
        "for a period of 30 days as specified in the Licensing Agreement.  Further use " +
        "requires a license.  For more information, " +
        "please visit www.vendor.example.";

      showEvaluationDialog(text);
      initialized = true;
      
    } finally {
      // Clearing the Context in finally means the dialog can appear at most once, and a later
      // failure would take the no-Context rethrow path. This runs after showEvaluationDialog has
      // used the Context.
      this.context = null;
    }
  }

  /**
   * Shows a non-cancelable dialog. If the calling thread has no Looper, one is prepared and run
   * here, which blocks until OK is pressed. If the thread already has a Looper, builder.show()
   * returns at once and the call does not block.
   */
  private void showEvaluationDialog(String licenseMessage) {
    boolean wasPrepared = false;
    // AlertDialog and Handler both need a Looper on the current thread, so one is prepared when
    // absent.
    if (Looper.myLooper() == null) {
      wasPrepared = true;
      Looper.prepare();
    }

    final android.app.AlertDialog.Builder builder =
      new android.app.AlertDialog.Builder(this.context);

    // The Handler is bound to this thread's Looper. Posts from it therefore run inside the
    // Looper.loop() call below.
    final android.os.Handler handler = new android.os.Handler();

    // The click handler stops the looper started below, if this method prepared it.
    final boolean quitLooper = wasPrepared;

    final android.content.DialogInterface.OnClickListener dialogClickListener =
      new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
          if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            Log.d("SSL", "Releasing lock " + which);

            // The looper is quit only when this method prepared it. Quitting a looper the caller
            // owns would stop the caller's message loop.
            if (quitLooper) {
              handler.post(new Runnable() {
                public void run() {
                  // Posted rather than called directly, so the dismiss finishes first and loop()
                  // then returns in this thread.
                  Looper.myLooper().quit();
                }
              });
            }
          }
        }
      };

    // setCancelable(false) leaves OK as the only way out. Without it, back-press dismissal would
    // never quit the looper and loop() would block forever.
    builder.setMessage(licenseMessage)
      .setCancelable(false)
      .setPositiveButton("OK", dialogClickListener);

    if (wasPrepared) {
      // show() is posted so that it runs once loop() starts dispatching messages on this thread.
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });

      // Blocks until the OK handler quits the looper.
      Looper.loop();
      Log.d("SSL", "Out of looper!");

    } else {
      builder.show();
    }
  }

  /**
   * Closes the object.
   */
  public void close(boolean force) throws ObnoRixException {
    try {
      // The key is pushed to the endpoint again after the check, since checkRuntimeKey can run
      // with a key changed by setRuntimeLicense after construction.
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      engine.verifyWith(force);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Sets the provider-specific parameter.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }

      return engine.parseLine(configurationString);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      return engine.lookup(actionID, actionParams);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Obtains XML fragment contained inside certain XML node.
   */
  public String getInnerXML(String xPath) throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      return engine.getElementInnerXml(xPath);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Obtains string containing the XML with the specified node plus all its child nodes.
   */
  public String getOuterXML(String xPath) throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      return engine.getElementOuterXml(xPath);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Obtains text contents of an XML node after decoding all XML entities and expanding CDATA sections.
   */
  public String getTextContent(String xPath) throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      return engine.getElementText(xPath);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Opens an XML document for further processing.
   */
  public void open() throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      engine.reset();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Replays validation of an existing signature (that includes rebuilding and validating the certificate chain, if chain validation option was enabled at the time it was generated, and validation of a timestamp, if the signature includes one).
   * @param sigIndex Index of the signature to repeat validation for.
   * @param revalidateChain Whether to perform digital signature chain validation as well or not. Pass False here to only check the digital signature.
   */
  public void revalidate(int sigIndex, boolean revalidateChain) throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      engine.verify(sigIndex, revalidateChain);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Replaces XML fragment contained inside certain XML node.
   */
  public void setInnerXML(String xPath, String text) throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      engine.setInnerXml(xPath, text);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Replaces text contents of an XML node with the supplied string.
   */
  public void setTextContent(String xPath, String text) throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      engine.setTextContent(xPath, text);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Removes signature with the specified index from the XML document.
   * @param sigIndex Zero-based index of the signature to be removed.
   */
  public void unsign(int sigIndex) throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      engine.removeSignature(sigIndex);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Verifies the signature(s) in the loaded XML document.
   */
  public void verify() throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      engine.verify();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Verifies a detached signature generated as per XAdES specification.
   */
  public void verifyDetached() throws ObnoRixException {
    try {
      if (!this.initialized) {
        checkRuntimeKey();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
      }
      engine.onPrepare();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

       /**
        * Safe to call more than once on the wrapper side; the null check only guards an engine
        * that was never assigned.
        */
       public void dispose() throws ObnoRixException {
       try {
         if (engine != null) {
           engine.release();
         }
       } catch (XmlSecurityException e) {
         throw new ObnoRixException(e);
       }
  }

  /**
   * Disposes the engine when the wrapper is collected. super.finalize() runs even if dispose
   * throws.
   */
  @Override
  protected void finalize() throws java.lang.Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  // Events
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    // All fire methods do nothing without a listener. When there is no listener, by-reference
    // arrays are left untouched, so the engine keeps its own values.
    if (eventListener != null) {
      XadesverifierSupercoreInterceptEvent e = new XadesverifierSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
    
      try {
        eventListener.supercoreIntercept(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    }
  }

  @Override
  public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
    if (eventListener != null) {
      XadesverifierChainElementDownloadEvent e = new XadesverifierChainElementDownloadEvent(this);
      e.kind = kind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      e.location = location;
      // Only element 0 of the by-reference array is read and written back; the engine passes
      // single-element arrays.
      e.action = action[0];
    
      try {
        eventListener.chainElementDownload(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementDownload event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    
      // Written back even when the handler threw, so a change the handler made before failing
      // still takes effect.
      action[0] = e.action;
    }
  }

  @Override
  public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
    if (eventListener != null) {
      XadesverifierChainElementNeededEvent e = new XadesverifierChainElementNeededEvent(this);
      e.kind = kind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
    
      try {
        eventListener.chainElementNeeded(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementNeeded event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    }
  }

  @Override
  public void fireChainElementStore(int kind, byte[] body, String[] URI) {
    if (eventListener != null) {
      XadesverifierChainElementStoreEvent e = new XadesverifierChainElementStoreEvent(this);
      e.kind = kind;
      e.body = body;
      e.URI = URI[0];
    
      try {
        eventListener.chainElementStore(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementStore event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    
      // The handler may replace the URI; whatever is in the event afterwards is returned to the
      // engine.
      URI[0] = e.URI;
    }
  }

  @Override
  public void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails) {
    if (eventListener != null) {
      XadesverifierChainValidatedEvent e = new XadesverifierChainValidatedEvent(this);
      e.index = index;
      e.subjectRDN = subjectRDN;
      e.validationResult = validationResult;
      e.validationDetails = validationDetails;
    
      try {
        eventListener.chainValidated(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainValidated event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    }
  }

  @Override
  public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
    if (eventListener != null) {
      XadesverifierChainValidationProgressEvent e = new XadesverifierChainValidationProgressEvent(this);
      e.eventKind = eventKind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      e.action = action[0];
    
      try {
        eventListener.chainValidationProgress(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainValidationProgress event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    
      action[0] = e.action;
    }
  }

  @Override
  public void fireDocumentLoaded(boolean[] cancel) {
    if (eventListener != null) {
      XadesverifierDocumentLoadedEvent e = new XadesverifierDocumentLoadedEvent(this);
      e.cancel = cancel[0];
    
      try {
        eventListener.documentLoaded(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentLoaded event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    
      // Setting cancel in the handler is passed back to the engine through this array.
      cancel[0] = e.cancel;
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      XadesverifierErrorEvent e = new XadesverifierErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
    
      try {
        eventListener.error(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        engine.handleError(wrappedException);
      }
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      XadesverifierNotificationEvent e = new XadesverifierNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
    
      try {
        eventListener.notification(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    }
  }

  @Override
  public void fireReferenceValidated(int referenceIndex, String ID, String URI, String refType, boolean digestValid) {
    if (eventListener != null) {
      XadesverifierReferenceValidatedEvent e = new XadesverifierReferenceValidatedEvent(this);
      e.referenceIndex = referenceIndex;
      e.ID = ID;
      e.URI = URI;
      e.refType = refType;
      e.digestValid = digestValid;
    
      try {
        eventListener.referenceValidated(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the ReferenceValidated event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    }
  }

  @Override
  public void fireResolveReference(int referenceIndex, String URI) {
    if (eventListener != null) {
      XadesverifierResolveReferenceEvent e = new XadesverifierResolveReferenceEvent(this);
      e.referenceIndex = referenceIndex;
      e.URI = URI;
    
      try {
        eventListener.resolveReference(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the ResolveReference event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    }
  }

  @Override
  public void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
    if (eventListener != null) {
      XadesverifierSignatureFoundEvent e = new XadesverifierSignatureFoundEvent(this);
      e.index = index;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      e.validateSignature = validateSignature[0];
      e.validateChain = validateChain[0];
    
      try {
        eventListener.signatureFound(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    
      // Both flags are copied back, so the handler can turn off signature or chain validation for
      // this signature.
      validateSignature[0] = e.validateSignature;
      validateChain[0] = e.validateChain;
    }
  }

  @Override
  public void fireSignatureValidated(int sigIndex, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
    if (eventListener != null) {
      XadesverifierSignatureValidatedEvent e = new XadesverifierSignatureValidatedEvent(this);
      e.sigIndex = sigIndex;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.validationResult = validationResult;
    
      try {
        eventListener.signatureValidated(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureValidated event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    }
  }

  @Override
  public void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
    if (eventListener != null) {
      XadesverifierTimestampFoundEvent e = new XadesverifierTimestampFoundEvent(this);
      e.index = index;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      e.validateTimestamp = validateTimestamp[0];
      e.validateChain = validateChain[0];
    
      try {
        eventListener.timestampFound(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampFound event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    
      // Same write-back as in fireSignatureFound, but for a timestamp.
      validateTimestamp[0] = e.validateTimestamp;
      validateChain[0] = e.validateChain;
    }
  }

  @Override
  public void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {
    if (eventListener != null) {
      XadesverifierTimestampValidatedEvent e = new XadesverifierTimestampValidatedEvent(this);
      e.index = index;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.time = time;
      e.validationResult = validationResult;
      e.chainValidationResult = chainValidationResult;
      e.chainValidationDetails = chainValidationDetails;
    
      try {
        eventListener.timestampValidated(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampValidated event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    }
  }

  @Override
  public void fireTLSCertNeeded(String host, String CANames) {
    if (eventListener != null) {
      XadesverifierTLSCertNeededEvent e = new XadesverifierTLSCertNeededEvent(this);
      e.host = host;
      e.CANames = CANames;
    
      try {
        eventListener.TLSCertNeeded(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    }
  }

  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener != null) {
      XadesverifierTLSCertValidateEvent e = new XadesverifierTLSCertValidateEvent(this);
      e.serverHost = serverHost;
      e.serverIP = serverIP;
      e.accept = accept[0];
    
      try {
        eventListener.TLSCertValidate(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    
      // The handler's accept decision is returned to the engine.
      accept[0] = e.accept;
    }
  }

  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    if (eventListener != null) {
      XadesverifierTLSEstablishedEvent e = new XadesverifierTLSEstablishedEvent(this);
      e.host = host;
      e.version = version;
      e.ciphersuite = ciphersuite;
      e.connectionId = connectionId;
      e.abort = abort[0];
    
      try {
        eventListener.TLSEstablished(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    
      // Setting abort in the handler is returned to the engine.
      abort[0] = e.abort;
    }
  }

  @Override
  public void fireTLSHandshake(String host, boolean[] abort) {
    if (eventListener != null) {
      XadesverifierTLSHandshakeEvent e = new XadesverifierTLSHandshakeEvent(this);
      e.host = host;
      e.abort = abort[0];
    
      try {
        eventListener.TLSHandshake(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    
      abort[0] = e.abort;
    }
  }

  @Override
  public void fireTLSShutdown(String host) {
    if (eventListener != null) {
      XadesverifierTLSShutdownEvent e = new XadesverifierTLSShutdownEvent(this);
      e.host = host;
    
      try {
        eventListener.TLSShutdown(e);
      } catch (java.lang.Throwable t) {
        XmlSecurityException wrappedException = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
        XadesverifierErrorEvent errorEvent = new XadesverifierErrorEvent(this);
    
        errorEvent.errorCode = wrappedException.getErrorCode();
        errorEvent.description = wrappedException.getMessage();
    
        eventListener.error(errorEvent);
        engine.handleError(wrappedException);
      }
    }
  }

  /**
   * Only one listener is held; adding replaces any earlier one, and TooManyListenersException is
   * never thrown here.
   */
  public synchronized void addXadesverifierEventListener(XadesverifierEventListener listener) throws java.util.TooManyListenersException {
    eventListener = listener;
  }

  /**
   * Clears the listener whatever argument is passed.
   */
  public synchronized void removeXadesverifierEventListener(XadesverifierEventListener listener) {
    eventListener = null;
  }
}
