/*
 * Presents an ASiC signature-container signer as a component with properties and methods, backed
 * by one AsicSigner engine that the constructor creates. Property getters and setters forward to
 * engine members that often have other names, wrap the engine's lists and settings in this
 * package's types, and turn XmlSecurityException into ObnoRixException. Each method from addFile
 * through upgrade runs a one-time runtime-key check before its engine call. When that check fails
 * and an Android Context was given, it shows a blocking notice dialog instead of throwing. The
 * engine calls back through the fire methods, which copy arguments into event objects and pass
 * them to the single registered AsicsignerEventListener. They then copy the handler's answers back
 * into the engine's one-element arrays and route handler exceptions to the error event and to the
 * engine.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CrlList;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.FileEntry;
import app.signing.SignatureSettings;
import app.signing.AsicSigner;
import app.signing.OcspResponseList;
import app.signing.AuthSettings;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;
import app.signing.ExternalSignEventListener;
import app.signing.InterceptEvents;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps one AsicSigner engine: properties forward to it, XmlSecurityException becomes
 * ObnoRixException, and the engine calls back through the fire* methods, which pass events
 * to the single registered listener.
 */
public class Asicsigner implements app.signing.XmlSignatureEventListener, ExternalSignEventListener, InterceptEvents, Serializable {

	/**
	 * Passed together with this object to the AsicSigner constructor, so it must exist before the
	 * engine is built; it is never reassigned afterwards.
	 */
	private Object lock = null;
	
	/*
	 * Revocation check modes.
	 */
	public final static int crcNone = 0;

	/**
	 * The constructor applies this value as the engine's validation mode, and getRevocationCheck
	 * and setRevocationCheck pass these codes to and from the engine unchanged.
	 */
	public final static int crcAuto = 1;

	public final static int crcAllCRL = 2;

	public final static int crcAllOCSP = 3;

	public final static int crcAllCRLAndOCSP = 4;

	public final static int crcAnyCRL = 5;

	public final static int crcAnyOCSP = 6;

	public final static int crcAnyCRLOrOCSP = 7;

	public final static int crcAnyOCSPOrCRL = 8;

	private transient String cachedText = null;
	



	/**
	 * Returns the component information.
	 */
	public String getAbout() {
		// Delegates to AboutPropertyEditor; setAbout at the end of the class ignores its argument,
		// so this text cannot be changed through the component.
		return AboutPropertyEditor.getAboutText();    
	}
  /**
   * Holds at most one listener. It is transient, so it is not kept through serialization, and
   * every fire method does nothing while it is null.
   */
  private transient AsicsignerEventListener eventListener = null;
  /**
   * Delegates to the two-argument constructor with no context and no key; without a context, a
   * failed key check throws instead of showing a dialog.
   */
  public Asicsigner() {
    this((Context)null,null);
  }

  /**
   * A context lets a failed key check show the evaluation dialog instead of throwing, except for
   * the errors that checkLicense always rethrows.
   */
  public Asicsigner(Context ctx) {
    this(ctx,null);
  }

  /**
   * Stores the key without a context, so a failed check at the first action call throws.
   */
  public Asicsigner(String RuntimeLicense) {
    this((Context)null,RuntimeLicense);
  }


    /**
     * The order matters: the key goes to the endpoint before the native library is loaded and
     * before the engine exists, and the engine defaults are written between setting and clearing
     * its initializing flag.
     */
    public Asicsigner(Context ctx, String RuntimeLicense) {
    runtimeLicense = RuntimeLicense;
    context = ctx;
    // Connects the outer-layer endpoint and passes it the key given here, which may be null.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      JNIExtractor.loadLib();
    }catch (Exception e) {
    }
      
    try {
      
      // Created first because the engine constructor on the next step receives it.
      lock = new Object();
      
      engine = new AsicSigner(this, lock);
      // Stays true only while the default values below are written. It is reset after the try
      // block, so it is cleared even when one of these setters throws.
      engine.initializing=true;
      // Replaces the shared static flag only when it is already set. The new value is whether the
      // constructing thread has a Looper: true on a thread with a message loop, false on a plain
      // worker thread.
      if (AsicSigner.isDisabled()) {
        AsicSigner.setDisabled(Looper.myLooper() != null);
      }
      // Defaults are every boolean option off, every string property empty, and revocation mode
      // crcAuto.
      engine.setAutoValidateSignatures(false);
      engine.setExtendedForm(false);
      engine.setFIPSMode(false);
      engine.setIgnoreChainValidationErrors(false);
      engine.setInputFile("");
      engine.setForceCompleteChainValidation(false);
      engine.setOutputFile("");
      engine.setExtractPath("");
      engine.setCertificateName("");
      // crcAuto is the default revocation mode.
      engine.setValidationMode(crcAuto);
      engine.setInputText("");
      engine.setServiceUrl("");
      engine.setSigningTime("");
    } catch (XmlSecurityException e) {
    }
    engine.initializing=false;
  }

  /**
   * Automatically validates every signature upon finding.
   */
  public boolean isAutoValidateSignatures(){
    return engine.isAutoValidateSignatures();
  }
  public void setAutoValidateSignatures(boolean autoValidateSignatures)
      throws ObnoRixException {
    // Each fallible setter has this shape: forward to the engine, and rewrap XmlSecurityException
    // as ObnoRixException so callers handle a single checked type.
    try {
      engine.setAutoValidateSignatures(autoValidateSignatures);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the certificates that must be blocked.
   */
  public CertificateList getBlockedCertificates() {
    // Builds a new wrapper on every call. The second argument is false for each list that has a
    // setter and true for each list read from a loaded container, such as getCertificates or
    // getFiles.
    return new CertificateList(engine.getSignerCertificates(), false);
  }
  public void setBlockedCertificates(CertificateList blockedCertificates) {
    // Null is forwarded as null. Otherwise the wrapper's list is cast to CertificateWrapperList,
    // so a wrapper holding another type fails with ClassCastException.
    engine.setSignerCertificates(((blockedCertificates != null) ? (CertificateWrapperList)blockedCertificates.getList() : null));
  }

  /**
   * Holds certificates contained in the loaded signature container.
   */
  public CertificateList getCertificates() {
    return new CertificateList(engine.getCertIndex(), true);
  }

  /**
   * Holds CRLs contained in the loaded signature container.
   */
  public CRLList getCRLs() {
    return new CRLList(engine.getCrlIndex(), true);
  }

  /**
   * Set this property to true to collect an extended set of certificate properties during signature creation and validation.
   */
  public boolean isExtended() {
    return engine.isExtendedForm();
  }
  public void setExtended(boolean extended)
      throws ObnoRixException {
    try {
      engine.setExtendedForm(extended);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Provides integration with third-party crypto systems.
   */
  public ExternalCrypto getExternalCrypto() {
    FileEntry externalCrypto = engine.getExternalCrypto();
    // Returns null, not an empty wrapper, when the engine holds no external crypto object; the
    // getters for the new signature, proxy, socket and TLS settings behave the same.
    return (externalCrypto != null) ? new ExternalCrypto(externalCrypto) : null;
  }

  /**
   * Holds all files contained in the loaded signature container.
   */
  public ArchivedFileList getFiles() {
    return new ArchivedFileList(engine.getFileList(), true);
  }

  /**
   * Enables the FIPS-compliant mode of operation in the underlying cryptographic library.
   */
  public boolean isFIPSMode() {
    return engine.isFIPSMode();
  }
  public void setFIPSMode(boolean fIPSMode)
      throws ObnoRixException {
    try {
      engine.setFIPSMode(fIPSMode);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Ignores any errors that occurred during the validation process.
   */
  public boolean isIgnoreChainValidationErrors(){
    return engine.isIgnoreChainValidationErrors();
  }
  public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors)
      throws ObnoRixException {
    try {
      engine.setIgnoreChainValidationErrors(ignoreChainValidationErrors);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Value to be read by the component.
   */
  public byte[] getInputBytes() {
    return engine.getInputBytes();
  };
  public void setInputBytes(byte[] dataInput) throws ObnoRixException {
    try {
      // Passes a clone, so later changes to the caller's array do not reach the engine; null is
      // forwarded as null.
      engine.setInputBytes(((dataInput != null) ? dataInput.clone() : null));
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Path to the file to be read by the component.
   */
  public String getInputFile() {
    return engine.getInputFile();
  };
  public void setInputFile(String inputFile) throws ObnoRixException {
    try {
      engine.setInputFile(inputFile);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Stream to be read by the component.
   */
  public InputStream getInputStream() {
    return engine.getInputStream();
  };
  public void setInputStream(InputStream inputStream) throws ObnoRixException {
    try {
      engine.setInputStream(inputStream);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * List of known certificates.
   */
  public CertificateList getKnownCertificates() {
    return new CertificateList(engine.getTimestampCertificates(), false);
  }
  public void setKnownCertificates(CertificateList knownCertificates) {
    engine.setTimestampCertificates(((knownCertificates != null) ? (CertificateWrapperList)knownCertificates.getList() : null));
  }

  /**
   * List of CRLs to be checked.
   */
  public CRLList getKnownCRLs() {
    return new CRLList(engine.getCrlList(), false);
  }
  public void setKnownCRLs(CRLList knownCRLs) {
    // Unlike the certificate setters, this reads the wrapper through getBacking and casts it to
    // CrlList.
    engine.setCrlList(((knownCRLs != null) ? (CrlList)knownCRLs.getBacking() : null));
  }

  /**
   * Lists known OCSP responses.
   */
  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(engine.getOcspList(), false);
  }
  public void setKnownOCSPs(OCSPResponseList knownOCSPs) {
    engine.setOcspList(((knownOCSPs != null) ? (OcspResponseList)knownOCSPs.getList() : null));
  }

  /**
   * Specifies the properties of the newly created signature.
   */
  public ASiCSignature getNewSignature() {
    SignatureSettings newSignature = engine.getSignatureParams();
    return (newSignature != null) ? new ASiCSignature(newSignature) : null;
  }

  /**
   * Holds OCSP responses contained in the loaded signature container.
   */
  public OCSPResponseList getOCSPs() {
    return new OCSPResponseList(engine.getOcspIndex(), true);
  }

  /**
   * Only consults the local storage of CRLs/OCSP Responses during the validation.
   */
  public boolean isOfflineMode() {
    // Offline mode is kept in the engine's ForceCompleteChainValidation flag, which the
    // constructor sets to false.
    return engine.isForceCompleteChainValidation();
  }
  public void setOfflineMode(boolean offlineMode)
      throws ObnoRixException {
    try {
      engine.setForceCompleteChainValidation(offlineMode);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Holds the contents of the output data buffer.
   */
  public byte[] getOutputBytes() {
    // Read-only here; this class has no matching setter.
    return engine.getOutputBytes();
  };

  /**
   * Specifies the name of the file where the result will be stored.
   */
  public String getOutputFile() {
    return engine.getOutputFile();
  };
  public void setOutputFile(String outputFile) throws ObnoRixException {
    try {
      engine.setOutputFile(outputFile);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The path where signatures will be created or extracted from.
   */
  public String getOutputPath() {
    // The output path is stored as the engine's ExtractPath, which starts as an empty string.
    return engine.getExtractPath();
  };
  public void setOutputPath(String outputPath) throws ObnoRixException {
    try {
      engine.setExtractPath(outputPath);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Writes processed data to the stream.
   */
  public OutputStream getOutputStream() {
    return engine.getOutputStream();
  };
  public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
    try {
      engine.setOutputStream(outputStream);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the profile to use when creating a new ASiC container.
   */
  public String getProfile() {
    // The profile is stored in the engine's CertificateName field, which the constructor sets to
    // an empty string.
    return engine.getCertificateName();
  };
  public void setProfile(String profile) throws ObnoRixException {
    try {
      engine.setCertificateName(profile);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Proxy server settings.
   */
  public ProxySettings getProxy() {
    AuthSettings proxy = engine.getValidationSettings();
    return (proxy != null) ? new ProxySettings(proxy) : null;
  }

  /**
   * Specifies the revocation check mode (one of the crc constants).
   */
  public int getRevocationCheck() {
    return engine.getValidationMode();
  }
  public void setRevocationCheck(int revocationCheck)
      throws ObnoRixException {
    try {
      // Forwarded unchecked; this class does not restrict the value to the crcNone to
      // crcAnyOCSPOrCRL codes 0 to 8.
      engine.setValidationMode(revocationCheck);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Holds signatures contained in the loaded signature container.
   */
  public ASiCSignatureList getSignatures() {
    // Read-only view of the signatures in the loaded container; the true flag matches the other
    // container-content getters.
    return new ASiCSignatureList(engine.getAsicSignatureList(), true);
  }

  /**
   * Certificate for signing.
   */
  public Certificate getSigningCertificate() {
    CertificateWrapper signingCertificate = engine.getSigningCertificate();
    return (signingCertificate != null) ? new Certificate(signingCertificate) : null;
  }
  public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
    try {
      // getImpl unwraps the Certificate, and a null argument clears the engine's signing
      // certificate.
      engine.setSigningCertificate((signingCertificate != null) ? signingCertificate.getImpl() : null);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * List of certificates to support the signing certificate.
   */
  public CertificateList getSigningChain() {
    return new CertificateList(engine.getDocumentBuffer(), false);
  }
  public void setSigningChain(CertificateList signingChain) {
    engine.setSignatureDocuments(((signingChain != null) ? (CertificateWrapperList)signingChain.getList() : null));
  }

  /**
   * Advanced socket settings.
   */
  public SocketSettings getSocketSettings() {
    // Wraps the ConnectionOptions object returned by getValidationLogger, or returns null when the
    // engine has none.
    ConnectionOptions socketSettings = engine.getValidationLogger();
    return (socketSettings != null) ? new SocketSettings(socketSettings) : null;
  }

  /**
   * The data to be signed as a binary array.
   */
  public byte[] getSourceBytes() {
    return engine.getInputData();
  };
  public void setSourceBytes(byte[] sourceBytes) throws ObnoRixException {
    try {
      // Cloned for the same reason as in setInputBytes: later changes to the caller's array do not
      // reach the engine.
      engine.setInputData(((sourceBytes != null) ? sourceBytes.clone() : null));
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * File names to include in the container.
   */
  public String getSourceFiles() {
    return engine.getInputText();
  };
  public void setSourceFiles(String sourceFiles) throws ObnoRixException {
    try {
      // The source file names are kept as the engine's InputText, which the constructor starts as
      // an empty string.
      engine.setInputText(sourceFiles);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Holds the name of the source file. The engine keeps it in its password field, which
   * addInputFiles gives as the entry name of the in-memory source.
   */
  public String getSourceName() {
    return engine.getPassword();
  };
  public void setSourceName(String sourceName) throws ObnoRixException {
    try {
      engine.setPassword(sourceName);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The source data as a stream.
   */
  public InputStream getSourceStream() {
    return engine.getSourceStream();
  };
  public void setSourceStream(InputStream sourceStream) throws ObnoRixException {
    try {
      engine.setSourceStream(sourceStream);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Lists timestamps contained in the signature container.
   */
  public TimestampInfoList getTimestamps() {
    // Timestamps come from the engine's getSignatureList and are wrapped with the read-only flag
    // true.
    return new TimestampInfoList(engine.getSignatureList(), true);
  }

  /**
   * Specifies the URL of the Timestamp server.
   */
  public String getTimestampServer() {
    return engine.getServiceUrl();
  };
  public void setTimestampServer(String timestampServer) throws ObnoRixException {
    try {
      // The timestamp server address is stored as the engine's ServiceUrl, which starts as an
      // empty string.
      engine.setServiceUrl(timestampServer);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * List of certificates to be used for TLS client authentication.
   */
  public CertificateList getTLSClientChain() {
    return new CertificateList(engine.getSignatureDocuments(), false);
  }
  public void setTLSClientChain(CertificateList tLSClientChain) {
    engine.setSignatureDocumentsAlt(((tLSClientChain != null) ? (CertificateWrapperList)tLSClientChain.getList() : null));
  }

  /**
   * The TLS certificate chain received from a connection's party.
   */
  public CertificateList getTLSServerChain() {
    return new CertificateList(engine.getSignatureDocumentsCopy(), true);
  }

  /**
   * Settings for the TLS connection.
   */
  public TLSSettings getTLSSettings() {
    // Wraps the SslSettings returned by getValidatorLogger, or returns null when the engine has
    // none.
    SslSettings TLSSettings = engine.getValidatorLogger();
    return (TLSSettings != null) ? new TLSSettings(TLSSettings) : null;
  }

  /**
   * List of trusted certificates.
   */
  public CertificateList getTrustedCertificates() {
    return new CertificateList(engine.getChainCertificates(), false);
  }
  public void setTrustedCertificates(CertificateList trustedCertificates) {
    engine.setChainCertificates(((trustedCertificates != null) ? (CertificateWrapperList)trustedCertificates.getList() : null));
  }

  /**
   * The moment when the presence of specific AdES attributes is checked during signature validation.
   */
  public String getValidationMoment() {
    return engine.getSigningTimeText();
  };
  public void setValidationMoment(String validationMoment) throws ObnoRixException {
    try {
      // The moment is handed to the engine as signing-time text; the constructor sets it to an
      // empty string.
      engine.setSigningTime(validationMoment);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Null or empty means no key has been supplied, and getRuntimeLicense then tries a machine-key
   * lookup.
   */
  private String runtimeLicense;
  /**
   * Used only by checkLicense and showDialog. checkLicense sets it to null in its finally block,
   * so the evaluation dialog can appear at most once per instance.
   */
  private Context context;
  /**
   * Created in the constructor; dispose tests it for null before releasing it.
   */
  private AsicSigner engine = null;
  /**
   * Set after the first checkLicense call that returns normally, so later action methods skip the
   * check.
   */
  private boolean licenseChecked = false;

  /**
   * Returns the run-time license key, looking up a machine key when none is set.
   */
  public String getRuntimeLicense() {
    // Only a null or empty key triggers the lookup; any non-empty value is returned as it is.
    if (((runtimeLicense == null) || (runtimeLicense.length() <= 0))) {
      try {
        // Status slot for the checker; its value is not read here.
        int[] outStatus={0};
        // If the lookup throws, the assignment does not happen and runtimeLicense keeps its
        // earlier value.
        runtimeLicense=LicenseChecker.checkMachineKey(911,Asicsigner.class,outStatus);
      } catch (Exception e) {
      }
      // Only a non-null lookup result is pushed to the endpoint.
      if (runtimeLicense!=null)
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // Never returns null. For example, when no key is set and the lookup yields null, the caller
    // receives an empty string.
    return runtimeLicense != null ? runtimeLicense : "";
  }

  /**
   * Sets the run-time license key; "-" clears it.
   */
  public void setRuntimeLicense(String RuntimeLicense) {
    // Null and empty arguments are ignored, so they cannot clear a stored key.
    if (!((RuntimeLicense == null) || (RuntimeLicense.length() <= 0))) {
      runtimeLicense = RuntimeLicense;
      NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
    }
    // For "-": the first branch stores "-" and passes it to the endpoint, then this branch sets
    // the field to null and passes an empty string, so the net effect is a cleared key.
    if ("-".equals(RuntimeLicense)) {
      runtimeLicense=null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /*
   * Validates the runtime key; with a context available, shows an evaluation
   * notice instead of failing (except for "code: N" and "code: O" errors).
   */
  private void checkLicense() {
    try {
      // 911 and the class literal are passed to the checker unchanged; any RuntimeException it
      // throws is handled below.
      LicenseChecker.checkRuntimeKey(911, Asicsigner.class, runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2022", e.getMessage());
      // Without a context the error always propagates to the action method that called this.
      if (context != null) {
        // Errors whose message contains either marker are rethrown even when a context exists, so
        // no dialog is shown for them.
        if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
          throw e;
        }
        String dialogMsg = "";
        dialogMsg += "ObnoRix 2022 (Asicsigner component).";
        dialogMsg += "\r\n";
        dialogMsg += "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. " +
            " Further use requires a license. " + " For more information, please visit www.vendor.example.";
        // Runs before the finally block clears context, because showDialog builds the dialog from
        // that context.
        showDialog(dialogMsg);
        licenseChecked = true;
      } else
        throw e;
    } finally {
      // Runs on success, on rethrow and after the dialog alike. A second call to this method,
      // after an earlier one threw, therefore can only throw and never shows the dialog.
      context = null;
    }
  }

  private void showDialog(String s) {
    // A thread without a Looper cannot host the Handler or the dialog, so one is prepared here.
    boolean isNewLooper = Looper.myLooper() == null;
    if (isNewLooper)
      Looper.prepare();
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Bound to the current thread's Looper, which exists by this point in either case.
    final Handler handle = new Handler();
    final boolean currentLooper = isNewLooper;
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Quits only a Looper that this method prepared, so pressing OK ends the loop below
        // without stopping a Looper the application already had.
        if (currentLooper) {
          Looper.myLooper().quit();
        }
      }
    };      
    // The dialog cannot be cancelled, so the OK button is the only way to close it and the only
    // path that quits a Looper prepared here.
    builder.setMessage(s)
        .setCancelable(false)
        .setPositiveButton("OK", listener);

    if (currentLooper) {
      // Posted instead of called directly, so it runs once Looper.loop below starts dispatching
      // messages.
      handle.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });
      // Blocks the calling thread until the OK listener quits the Looper, so the action that
      // triggered the check resumes only after the user dismisses the notice.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      // On a thread that already has a Looper, the dialog is shown and this returns at once
      // without waiting for the user.
      builder.show();
    }

  }
  
  /**
   * Runs the license check once, then calls clearInputs on the engine; every method down to
   * upgrade has this same structure.
   */
  public void addFile() throws ObnoRixException  {
    try {
      
      // licenseChecked is set only after checkLicense returns, so if the check throws, the next
      // action call repeats it.
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        // Pushes the stored key to the endpoint again after the check; at this point the key may
        // still be null.
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      engine.clearInputs();
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void addTimestampValidationData(int sigToProcess) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // The signature index is passed unchanged to processArchiveStep, and the engine decides how
      // to interpret it.
      engine.processArchiveStep(sigToProcess);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void addValidationDataRefs(int sigToProcess) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Forwards the index to processSigningStep.
      engine.processSigningStep(sigToProcess);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void addValidationDataValues(int sigToProcess) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Forwards the index to processVerifyStep.
      engine.processVerifyStep(sigToProcess);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void close(boolean createAsZip) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Calls the overload of sign that takes the createAsZip flag, while sign() below calls the
      // overload with no arguments.
      engine.sign(createAsZip);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public String config(String configurationString) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // The check also runs for configuration calls, not only for signing; parseLine's result
      // string is returned as it is.
      return engine.parseLine(configurationString);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void createNew() throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      engine.openDocument();
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public String doAction(String actionID, String actionParams) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Both strings go to lookup unchanged, and its result is returned.
      return engine.lookup(actionID, actionParams);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public String extractAsyncData(String beginSignResult) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // The caller's string is passed to extractAdditionalData, and that method's result is
      // returned unchanged.
      return engine.extractAdditionalData(beginSignResult);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void extractFile(String fileReference) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Forwards the file reference to extractEntry.
      engine.extractEntry(fileReference);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void extractFiles(int sigToProcess) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Forwards the signature index to extractSignedFiles.
      engine.extractSignedFiles(sigToProcess);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void open() throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Calls beginEdit on the engine; createNew instead calls openDocument.
      engine.beginEdit();
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void revalidate(int sigToProcess) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Forwards the signature index to validateSignature.
      engine.validateSignature(sigToProcess);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void sign() throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Calls the sign overload with no arguments.
      engine.sign();
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public String signAsyncBegin() throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Returns the string produced by saveAsyncState unchanged.
      return engine.saveAsyncState();
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void signAsyncEnd(String endSignResult) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // The caller's string is handed to completeAsyncSign.
      engine.completeAsyncSign(endSignResult);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void signExternal() throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Calls signRemote on the engine.
      engine.signRemote();
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void timestamp(int hashAlgorithm, int attachSigLevel) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // Both ints are passed in order to requestTimestamp.
      engine.requestTimestamp(hashAlgorithm, attachSigLevel);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }
  
  public void upgrade(int newSigLevel, int refDigestAlgorithm) throws ObnoRixException  {
    try {
      
      if (!licenseChecked) {
         checkLicense();
         licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
      }
      // newSigLevel and refDigestAlgorithm go in that order to requestTimestampAsync.
      engine.requestTimestampAsync(newSigLevel, refDigestAlgorithm);
    } catch(XmlSecurityException e) {
      
       throw new ObnoRixException(e);
    }
  }

  /**
   * Dispose this object and free the resources that it was holding
   */
  public void dispose() throws ObnoRixException {
    // Skips the release when there is no engine; otherwise an XmlSecurityException from release
    // becomes an ObnoRixException.
    try {
      if (null != engine)
        engine.release();      
    } catch (XmlSecurityException se) {
      throw new ObnoRixException(se);
    }
  }

  /**
   * Releases the engine when the object is collected, and super.finalize runs even if dispose
   * throws.
   */
  @Override
  protected void finalize() throws Throwable { 
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }
  
  
  /**
   * Each fire method below has this shape: do nothing without a listener, copy the engine's
   * arguments into a new event and call the matching handler. On any Throwable, the method wraps
   * it as an XmlSecurityException with code -1 and reports it to the listener's error handler and
   * then to the engine.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    
      if (eventListener != null) {
        AsicsignerSupercoreInterceptEvent e = new AsicsignerSupercoreInterceptEvent(this);
        e.opId = opId;
        e.id = id;
        e.obj = obj;
        try {
          eventListener
              .supercoreIntercept(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the SupercoreIntercept event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          // An exception thrown by the error handler here is not caught, and it leaves this method
          // before reportEventError runs.
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
      }
    
  }
  
  @Override
  public void fireChainElementDownload(int kind, String certRDN, String caCertSubject, String location, int[] download) {
    
      if (eventListener != null) {
        AsicsignerChainElementDownloadEvent e = new AsicsignerChainElementDownloadEvent(this);
        e.kind = kind;
        e.certRDN = certRDN;
        e.CACertRDN = caCertSubject;
        e.location = location;
        // The one-element arrays are in/out slots: the engine's current value goes into the event,
        // and the handler's value is copied back after the call. Each array needs at least one
        // element.
        e.action = download[0];
        try {
          eventListener
              .chainElementDownload(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the ChainElementDownload event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        // Copied back after the try/catch, so a value the handler set before throwing still
        // reaches the engine.
        download[0] = e.action;
      }
    
  }
  
  @Override
  public void fireChainElementNeeded(int kind, String certRDN, String issuerCertSubject) {
    
      if (eventListener != null) {
        AsicsignerChainElementNeededEvent e = new AsicsignerChainElementNeededEvent(this);
        e.kind = kind;
        e.certRDN = certRDN;
        // The issuer subject travels in the event's CACertRDN field.
        e.CACertRDN = issuerCertSubject;
        try {
          eventListener
              .chainElementNeeded(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the ChainElementNeeded event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
      }
    
  }
  
  @Override
  public void fireChainElementStore(int kind, byte[] body, String[] uri) {
    
      if (eventListener != null) {
        AsicsignerChainElementStoreEvent e = new AsicsignerChainElementStoreEvent(this);
        e.kind = kind;
        e.body = body;
        // Only element 0 of uri is read and written back.
        e.URI = uri[0];
        try {
          eventListener
              .chainElementStore(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the ChainElementStore event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        // For example, if the handler leaves URI untouched, the engine gets back exactly the value
        // it passed in.
        uri[0] = e.URI;
      }
    
  }
  
  @Override
  public void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails) {
    
      if (eventListener != null) {
        AsicsignerChainValidatedEvent e = new AsicsignerChainValidatedEvent(this);
        e.index = index;
        e.subjectRDN = subjectRDN;
        e.validationResult = validationResult;
        e.validationDetails = validationDetails;
        try {
          eventListener
              .chainValidated(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the ChainValidated event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
      }
    
  }
  
  @Override
  public void fireChainValidationProgress(String eventKind, String certRDN, String progressParam, int[] cancel) {
    
      if (eventListener != null) {
        AsicsignerChainValidationProgressEvent e = new AsicsignerChainValidationProgressEvent(this);
        e.eventKind = eventKind;
        e.certRDN = certRDN;
        // The progress parameter travels in the event's CACertRDN field, and the cancel slot
        // travels as action.
        e.CACertRDN = progressParam;
        e.action = cancel[0];
        try {
          eventListener
              .chainValidationProgress(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the ChainValidationProgress event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        // Whatever the handler leaves in action becomes the engine's cancel value.
        cancel[0] = e.action;
      }
    
  }
  
  @Override
  public void fireContainerLoaded(boolean[] cancel) {
    
      if (eventListener != null) {
        AsicsignerContainerLoadedEvent e = new AsicsignerContainerLoadedEvent(this);
        e.cancel = cancel[0];
        try {
          eventListener
              .containerLoaded(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the ContainerLoaded event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        // Returns the handler's cancel choice to the engine, or the original value if the handler
        // did not change it.
        cancel[0] = e.cancel;
      }
    
  }
  
  @Override
  public void fireError(int errorCode, String description) {
    
      if (eventListener != null) {
        AsicsignerErrorEvent e = new AsicsignerErrorEvent(this);
        e.errorCode = errorCode;
        e.description = description;
        try {
          eventListener
              .error(e);
        } catch (Throwable exception) {
          // Unlike the other fire methods, a failure here is not passed back to the error handler,
          // so a throwing error handler is not called again; it goes only to the engine.
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the Error event handler: " + exception.getMessage()
          );
          engine.reportEventError(fe);
        }
      }
    
  }
  
  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] sig) {
    
      if (eventListener != null) {
        AsicsignerExternalSignEvent e = new AsicsignerExternalSignEvent(this);
        e.operationId = operationId;
        e.hashAlgorithm = hashAlgorithm;
        e.pars = pars;
        e.data = data;
        // The engine's current sig[0] seeds signedData, so a handler that sets nothing returns the
        // same value.
        e.signedData = sig[0];
        try {
          eventListener
              .externalSign(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the ExternalSign event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        // The handler's signature string is copied back even when the handler threw after setting
        // it.
        sig[0] = e.signedData;
      }
    
  }
  
  @Override
  public void fireFileExtractionStart(String fileName, long fileSize, String modDate, boolean[] cancel, String[] FilePath) {
    
      if (eventListener != null) {
        AsicsignerFileExtractionStartEvent e = new AsicsignerFileExtractionStartEvent(this);
        e.fileName = fileName;
        e.fileSize = fileSize;
        e.modDate = modDate;
        // The engine's cancel slot is exposed as extract and FilePath as destFile, and both are
        // written back after the handler.
        e.extract = cancel[0];
        e.destFile = FilePath[0];
        try {
          eventListener
              .fileExtractionStart(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the FileExtractionStart event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        cancel[0] = e.extract;
        FilePath[0] = e.destFile;
      }
    
  }
  
  @Override
  public void fireNotification(String eventID, String eventParam) {
    
      if (eventListener != null) {
        AsicsignerNotificationEvent e = new AsicsignerNotificationEvent(this);
        e.eventID = eventID;
        e.eventParam = eventParam;
        try {
          eventListener
              .notification(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the Notification event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
      }
    
  }
  
  @Override
  public void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateCertificate) {
    
      if (eventListener != null) {
        AsicsignerSignatureFoundEvent e = new AsicsignerSignatureFoundEvent(this);
        e.index = index;
        e.issuerRDN = issuerRDN;
        e.serialNumber = serialNumber;
        e.subjectKeyID = subjectKeyID;
        e.certFound = certFound;
        // validateCertificate is exposed as the event's validateChain field.
        e.validateSignature = validateSignature[0];
        e.validateChain = validateCertificate[0];
        try {
          eventListener
              .signatureFound(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the SignatureFound event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        // Both decisions are copied back, whether or not the handler threw.
        validateSignature[0] = e.validateSignature;
        validateCertificate[0] = e.validateChain;
      }
    
  }
  
  @Override
  public void fireSignatureValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
    
      if (eventListener != null) {
        AsicsignerSignatureValidatedEvent e = new AsicsignerSignatureValidatedEvent(this);
        e.index = index;
        e.issuerRDN = issuerRDN;
        e.serialNumber = serialNumber;
        e.subjectKeyID = subjectKeyID;
        e.validationResult = validationResult;
        try {
          eventListener
              .signatureValidated(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the SignatureValidated event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
      }
    
  }
  
  @Override
  public void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
    
      if (eventListener != null) {
        AsicsignerTimestampFoundEvent e = new AsicsignerTimestampFoundEvent(this);
        e.index = index;
        e.issuerRDN = issuerRDN;
        e.serialNumber = serialNumber;
        e.subjectKeyID = subjectKeyID;
        e.certFound = certFound;
        // The two flags start with the engine's values, so an untouched event keeps the engine's
        // choices.
        e.validateTimestamp = validateTimestamp[0];
        e.validateChain = validateChain[0];
        try {
          eventListener
              .timestampFound(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the TimestampFound event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        validateTimestamp[0] = e.validateTimestamp;
        validateChain[0] = e.validateChain;
      }
    
  }
  
  @Override
  public void fireTimestampRequest(String TSA, String timestampRequest, String[] SSLConnectionID, boolean[] isSSL) {
    
      if (eventListener != null) {
        AsicsignerTimestampRequestEvent e = new AsicsignerTimestampRequestEvent(this);
        e.TSA = TSA;
        e.timestampRequest = timestampRequest;
        // The string slot is exposed as timestampResponse and the boolean slot as suppressDefault.
        e.timestampResponse = SSLConnectionID[0];
        e.suppressDefault = isSSL[0];
        try {
          eventListener
              .timestampRequest(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the TimestampRequest event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        // Both are copied back into the engine's arrays after the handler, whether it finished
        // normally or threw.
        SSLConnectionID[0] = e.timestampResponse;
        isSSL[0] = e.suppressDefault;
      }
    
  }
  
  @Override
  public void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {
    
      if (eventListener != null) {
        AsicsignerTimestampValidatedEvent e = new AsicsignerTimestampValidatedEvent(this);
        e.index = index;
        e.issuerRDN = issuerRDN;
        e.serialNumber = serialNumber;
        e.subjectKeyID = subjectKeyID;
        e.time = time;
        e.validationResult = validationResult;
        e.chainValidationResult = chainValidationResult;
        e.chainValidationDetails = chainValidationDetails;
        try {
          eventListener
              .timestampValidated(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the TimestampValidated event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
      }
    
  }
  
  @Override
  public void fireTLSCertNeeded(String host, String CANamesStr) {
    
      if (eventListener != null) {
        AsicsignerTLSCertNeededEvent e = new AsicsignerTLSCertNeededEvent(this);
        e.host = host;
        // CANamesStr is passed on as one string, without splitting.
        e.CANames = CANamesStr;
        try {
          eventListener
              .TLSCertNeeded(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the TLSCertNeeded event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
      }
    
  }
  
  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    
      if (eventListener != null) {
        AsicsignerTLSCertValidateEvent e = new AsicsignerTLSCertValidateEvent(this);
        e.serverHost = serverHost;
        e.serverIP = serverIP;
        e.accept = accept[0];
        try {
          eventListener
              .TLSCertValidate(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the TLSCertValidate event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        // The handler's accept decision replaces the value the engine passed in.
        accept[0] = e.accept;
      }
    
  }
  
  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    
      if (eventListener != null) {
        AsicsignerTLSEstablishedEvent e = new AsicsignerTLSEstablishedEvent(this);
        e.host = host;
        e.version = version;
        e.ciphersuite = ciphersuite;
        e.connectionId = connectionId;
        e.abort = abort[0];
        try {
          eventListener
              .TLSEstablished(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the TLSEstablished event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        // Returns the handler's abort flag, which starts as the engine's value.
        abort[0] = e.abort;
      }
    
  }
  
  @Override
  public void fireTLSHandshake(String host, boolean[] abort) {
    
      if (eventListener != null) {
        AsicsignerTLSHandshakeEvent e = new AsicsignerTLSHandshakeEvent(this);
        e.host = host;
        e.abort = abort[0];
        try {
          eventListener
              .TLSHandshake(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the TLSHandshake event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
        // Same write-back as TLSEstablished: abort[0] receives the event's abort field.
        abort[0] = e.abort;
      }
    
  }
  
  @Override
  public void fireTLSShutdown(String host) {
    
      if (eventListener != null) {
        // No out values: the host is the only data passed to the handler.
        AsicsignerTLSShutdownEvent e = new AsicsignerTLSShutdownEvent(this);
        e.host = host;
        try {
          eventListener
              .TLSShutdown(e);
        } catch (Throwable exception) {
          XmlSecurityException fe = new XmlSecurityException(
              exception, -1,
              "An unhandled error occurred in the TLSShutdown event handler: " + exception.getMessage()
          );
          
          AsicsignerErrorEvent ev = new AsicsignerErrorEvent(this);
          ev.errorCode = fe.getErrorCode();
          ev.description = fe.getMessage();
          eventListener.error(ev);
      		
          engine.reportEventError(fe);
        }
      }
    
  }
  
  /**
   * Replaces any listener already held instead of adding a second one; this body never throws the
   * declared TooManyListenersException.
   */
  public synchronized void addAsicsignerEventListener(AsicsignerEventListener l) throws TooManyListenersException {
    eventListener = l;
  }
  public synchronized void removeAsicsignerEventListener(AsicsignerEventListener l) {
    // Clears the listener whatever l is, even if l is not the registered one.
    eventListener = null;
  }

  /**
   * Ignores its argument, so getAbout keeps returning the text from AboutPropertyEditor.
   */
  public void setAbout(String about) {
  }
}
