/*
 * Wraps an OfficeXAdESProcessor engine behind a property-and-method facade for signing and
 * validating office documents. Getters and setters forward to engine members, wrapping engine
 * objects in obnorix types and engine XmlSecurityException in ObnoRixException. Each operation
 * method except dispose first runs a one-time runtime license check, recorded in licenseChecked,
 * and on that first call pushes the key to NeoOuterLayerEndpoint. The engine calls back through
 * the fire methods, which fill an event for the single registered listener and copy one-slot array
 * answers back to the engine. dispose releases the engine and is also reached from finalize.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.AuthSettings;
import app.signing.CrlList;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.DocumentLoadedSignListener;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.OcspResponseList;
import app.signing.OfficeXAdESProcessor;
import app.signing.SignatureInfoSettings;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;

public class Officesigner implements app.signing.XmlSignatureEventListener, DocumentLoadedSignListener, InterceptEvents, java.io.Serializable {

  /**
   * Document format codes 0 to 4, exposed as plain int constants rather than an enum, so callers
   * compare raw ints.
   */
  public static final int odfUnknown = 0; 
  public static final int odfBinary = 1;
  public static final int odfOpenXML = 2;
  public static final int odfOpenXPS = 3;
  public static final int odfOpenDocument = 4;

  /**
   * Revocation check modes numbered 0 to 8; setRevocationCheck hands the int to the engine's
   * setValidationMode unchanged, so this class does no range check on it.
   */
  public static final int crcNone = 0; 
  public static final int crcAuto = 1;
  public static final int crcAllCRL = 2;
  public static final int crcAllOCSP = 3;
  public static final int crcAllCRLAndOCSP = 4;
  public static final int crcAnyCRL = 5;
  public static final int crcAnyOCSP = 6;
  public static final int crcAnyCRLOrOCSP = 7;
  public static final int crcAnyOCSPOrCRL = 8;

  private transient String evaluationNotice = null;

  /* Property: About
  * Information about the product.
  */
 public String getAbout() {
   return obnorix.AboutPropertyEditor.getAboutText();
 }
 /**
  * Accepts and drops any value, so About only ever reports the AboutPropertyEditor text.
  */
 public void setAbout(String value) { }
  /**
   * The engine every property and operation forwards to; it is built in the constructor with this
   * instance as its callback target, so engine events come back through the fire methods below.
   */
  private OfficeXAdESProcessor supercore = null;
  /**
   * Created in the constructor and handed to the engine's constructor; this class never
   * synchronizes on it itself, so any locking with it happens inside the engine.
   */
  private Object supercoreLock = null;
  /**
   * Single listener slot; transient, so a deserialized instance has no listener until
   * addOfficesignerEventListener is called again, and every fire method does nothing while it is
   * null.
   */
  private transient obnorix.OfficesignerEventListener eventListener = null;
  /**
   * Becomes true after the first license check that returns, or when the evaluation dialog is
   * shown, and from then on the operation methods skip checkRuntimeLicense; a check that throws
   * leaves it false, so the next operation checks again.
   */
  private boolean licenseChecked = false;
  /**
   * Key from the constructor, setRuntimeLicense or getRuntimeLicense; null means no key. Each of
   * those paths passes the new value to NeoOuterLayerEndpoint.setRtk.
   */
  private String licenseKey;
  /**
   * Android context used only to build the evaluation dialog; checkRuntimeLicense clears it in its
   * finally block, so only the first license check can ever show that dialog.
   */
  private android.content.Context context; 
  
  
  /**
   * With no context, a failed license check is rethrown instead of showing a dialog, and there is
   * no key unless setRuntimeLicense or getRuntimeLicense supplies one.
   */
  public Officesigner() {
    this(null, null);
  }
  
  public Officesigner(android.content.Context  context) {
    this(context, null);
  }
  
  public Officesigner(String licenseKey) {
    this(null, licenseKey);
  }
  
  /**
   * The other constructors delegate here with null for what they lack. Steps run in this order:
   * connect the endpoint and hand it the key, load the native library, then build the engine and
   * apply defaults while its initializing flag is true.
   */
  public Officesigner(android.content.Context context, String licenseKey) {
    this.licenseKey = licenseKey;
    this.context = context;
    obnorix.NeoOuterLayerEndpoint.connectToSupercore();
    obnorix.NeoOuterLayerEndpoint.setRtk(this.licenseKey);
    try {
       // Any Exception from loading is swallowed so construction continues; an Error such as
       // UnsatisfiedLinkError is not an Exception and would escape the constructor.
       JNIExtractor.loadLib();
    } catch (Exception e) {}
    
    try {
      this.supercoreLock = new Object();
      supercore = new OfficeXAdESProcessor(this, supercoreLock); 
      supercore.initializing = true;
      // When the engine reports itself disabled, the flag is replaced by whether the constructing
      // thread has an Android Looper: true on a looper thread such as the main thread, false on a
      // plain worker thread.
      if (OfficeXAdESProcessor.isDisabled())
        OfficeXAdESProcessor.setDisabled((android.os.Looper.myLooper()) != null);
      
      // Defaults: all boolean options off; input file, output file, certificate name, document id
      // and signing time empty.
      supercore.setAutoValidateSignatures(false);
      supercore.setFIPSMode(false);
      supercore.setIgnoreChainValidationErrors(false);
      supercore.setInputFile("");
      supercore.setForceCompleteChainValidation(false);
      supercore.setOutputFile("");
      supercore.setCertificateName("");
      // The default revocation check is crcAuto.
      supercore.setValidationMode(crcAuto);
      supercore.setDocumentId("");
      supercore.setSigningTime("");
      
    } catch (XmlSecurityException ignored) { }
    
    
    
    supercore.initializing = false;
  }
  
  
  
  
    public boolean isAutoValidateSignatures() {
    return supercore.isAutoValidateSignatures();
  }

  /**
   * Setters that can fail share this shape: forward to the engine and pass its
   * XmlSecurityException to a new ObnoRixException, so callers only ever see the obnorix exception
   * type.
   */
  public void setAutoValidateSignatures(boolean aAutoValidateSignatures) throws obnorix.ObnoRixException {
    try {
      supercore.setAutoValidateSignatures(aAutoValidateSignatures);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  /**
   * List getters build a new wrapper around the engine list on each call. Lists that have a
   * matching setter are wrapped with false and lists without one with true, a pattern to keep when
   * adding a list property. Blocked certificates come from the engine's getSignerCertificates.
   */
  public obnorix.CertificateList getBlockedCertificates() {
    return new obnorix.CertificateList(supercore.getSignerCertificates(), false);
  }

  public void setBlockedCertificates(obnorix.CertificateList aBlockedCertificates) {
    // A null list is passed on as null. Otherwise the wrapper's backing list is handed over as a
    // CertificateWrapperList, so it must wrap that type.
    supercore.setSignerCertificates(aBlockedCertificates != null ? (CertificateWrapperList) aBlockedCertificates.getList() : null);
  }

  
  /**
   * No setter exists for this list, so the wrapper gets true; the contents come from the engine's
   * certificate index.
   */
  public obnorix.CertificateList getCertificates() {
    return new obnorix.CertificateList(supercore.getCertIndex(), true);
  }

  
  public obnorix.CRLList getCRLs() {
    return new obnorix.CRLList(supercore.getCrlIndex(), true);
  }

  
  /**
   * The value is whatever the engine's getSignatureCount returns; no mapping to the odf constants
   * happens here.
   */
  public int getDocumentFormat() {
    return supercore.getSignatureCount();
  }

  
  /**
   * The type string is the engine's getSignatureText result, passed through unchanged.
   */
  public String getDocumentType() {
    return supercore.getSignatureText();
  }

  
  /**
   * Null from the engine stays null; otherwise a fresh ExternalCrypto wrapper is built around the
   * FileEntry on each call.
   */
  public obnorix.ExternalCrypto getExternalCrypto() {
    FileEntry v = supercore.getExternalCrypto();
    return v != null ? new obnorix.ExternalCrypto(v) : null;
  }

  
  public boolean isFIPSMode() {
    return supercore.isFIPSMode();
  }

  public void setFIPSMode(boolean aFIPSMode) throws obnorix.ObnoRixException {
    try {
      supercore.setFIPSMode(aFIPSMode);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  public boolean isIgnoreChainValidationErrors() {
    return supercore.isIgnoreChainValidationErrors();
  }

  public void setIgnoreChainValidationErrors(boolean aIgnoreChainValidationErrors) throws obnorix.ObnoRixException {
    try {
      supercore.setIgnoreChainValidationErrors(aIgnoreChainValidationErrors);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  public byte[] getInputBytes() {
    return supercore.getInputBytes();
  }

  public void setInputBytes(byte[] aInputBytes) throws obnorix.ObnoRixException {
    try {
      // The array is cloned before the engine sees it, so later edits to the caller's array do not
      // change the input; null is passed as null.
      supercore.setInputBytes(aInputBytes != null ? aInputBytes.clone() : null);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  public String getInputFile() {
    return supercore.getInputFile();
  }

  public void setInputFile(String aInputFile) throws obnorix.ObnoRixException {
    try {
      supercore.setInputFile(aInputFile);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  public java.io.InputStream getInputStream() {
    return supercore.getInputStream();
  }

  public void setInputStream(java.io.InputStream aInputStream) throws obnorix.ObnoRixException {
    try {
      supercore.setInputStream(aInputStream);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  public obnorix.CertificateList getKnownCertificates() {
    return new obnorix.CertificateList(supercore.getTimestampCertificates(), false);
  }

  /**
   * Known certificates map to the engine's timestamp certificate list, and the cast carries the
   * same CertificateWrapperList requirement as setBlockedCertificates.
   */
  public void setKnownCertificates(obnorix.CertificateList aKnownCertificates) {
    supercore.setTimestampCertificates(aKnownCertificates != null ? (CertificateWrapperList) aKnownCertificates.getList() : null);
  }

  
  public obnorix.CRLList getKnownCRLs() {
    return new obnorix.CRLList(supercore.getCrlList(), false);
  }

  public void setKnownCRLs(obnorix.CRLList aKnownCRLs) {
    // Unlike the certificate setters this unwraps with getBacking and casts to CrlList, so the
    // CRLList must be backed by that engine type.
    supercore.setCrlList(aKnownCRLs != null ? (CrlList) aKnownCRLs.getBacking() : null);
  }

  
  public obnorix.OCSPResponseList getKnownOCSPs() {
    return new obnorix.OCSPResponseList(supercore.getOcspList(), false);
  }

  public void setKnownOCSPs(obnorix.OCSPResponseList aKnownOCSPs) {
    // getList must return an OcspResponseList for the cast to succeed; a null list is passed as
    // null.
    supercore.setOcspList(aKnownOCSPs != null ? (OcspResponseList) aKnownOCSPs.getList() : null);
  }

  
  /**
   * Builds an OfficeSignature around the engine's SignatureInfoSettings on each call; null when
   * the engine has none.
   */
  public obnorix.OfficeSignature getNewSignature() {
    SignatureInfoSettings v = supercore.getSignatureInfo();
    return v != null ? new obnorix.OfficeSignature(v) : null;
  }

  
  public obnorix.OCSPResponseList getOCSPs() {
    return new obnorix.OCSPResponseList(supercore.getOcspIndex(), true);
  }

  
  /**
   * OfflineMode is stored in the engine's ForceCompleteChainValidation flag, so getter and setter
   * read and write that one member; the constructor starts it false.
   */
  public boolean isOfflineMode() {
    return supercore.isForceCompleteChainValidation();
  }

  public void setOfflineMode(boolean aOfflineMode) throws obnorix.ObnoRixException {
    try {
      supercore.setForceCompleteChainValidation(aOfflineMode);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  public byte[] getOutputBytes() {
    return supercore.getOutputBytes();
  }

  
  public String getOutputFile() {
    return supercore.getOutputFile();
  }

  public void setOutputFile(String aOutputFile) throws obnorix.ObnoRixException {
    try {
      supercore.setOutputFile(aOutputFile);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  public java.io.OutputStream getOutputStream() {
    return supercore.getOutputStream();
  }

  public void setOutputStream(java.io.OutputStream aOutputStream) throws obnorix.ObnoRixException {
    try {
      supercore.setOutputStream(aOutputStream);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  /**
   * Profile is held in the engine's certificate name, which the constructor sets to the empty
   * string.
   */
  public String getProfile() {
    return supercore.getCertificateName();
  }

  public void setProfile(String aProfile) throws obnorix.ObnoRixException {
    try {
      supercore.setCertificateName(aProfile);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  /**
   * Proxy settings wrap the AuthSettings from the engine's getValidationSettings; null stays null.
   */
  public obnorix.ProxySettings getProxy() {
    AuthSettings v = supercore.getValidationSettings();
    return v != null ? new obnorix.ProxySettings(v) : null;
  }

  
  public int getRevocationCheck() {
    return supercore.getValidationMode();
  }

  
  /**
   * Any int is forwarded; a value the engine rejects arrives as XmlSecurityException and leaves as
   * ObnoRixException.
   */
  public void setRevocationCheck(int aRevocationCheck) throws obnorix.ObnoRixException {
    try {
      supercore.setValidationMode(aRevocationCheck);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  public obnorix.OfficeSignatureList getSignatures() {
    return new obnorix.OfficeSignatureList(supercore.getSignatureStore(), true);
  }

  
  public obnorix.OfficeSignedPartList getSignedParts() {
    return new obnorix.OfficeSignedPartList(supercore.getSignedPartsList(), true);
  }

  
  public obnorix.Certificate getSigningCertificate() {
    CertificateWrapper v = supercore.getSigningCertificate();
    return v != null ? new obnorix.Certificate(v) : null;
  }

  public void setSigningCertificate(obnorix.Certificate aSigningCertificate) throws obnorix.ObnoRixException {
    try {
      // The Certificate is unwrapped with getImpl so the engine receives its own
      // CertificateWrapper; null is passed as null.
      supercore.setSigningCertificate(aSigningCertificate != null ? aSigningCertificate.getImpl() : null);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  public obnorix.CertificateList getSigningChain() {
    // The chain is read from the engine's getDocumentBuffer list and written through
    // setSignatureDocuments.
    return new obnorix.CertificateList(supercore.getDocumentBuffer(), false);
  }

  public void setSigningChain(obnorix.CertificateList aSigningChain) {
    supercore.setSignatureDocuments(aSigningChain != null ? (CertificateWrapperList) aSigningChain.getList() : null);
  }

  
  /**
   * Socket settings wrap the ConnectionOptions from the engine's getValidationLogger; null stays
   * null.
   */
  public obnorix.SocketSettings getSocketSettings() {
    ConnectionOptions v = supercore.getValidationLogger();
    return v != null ? new obnorix.SocketSettings(v) : null;
  }

  
  public obnorix.TimestampInfoList getTimestamps() {
    return new obnorix.TimestampInfoList(supercore.getSignatureList(), true);
  }

  
  /**
   * The timestamp server lives in the engine's document id, which the constructor sets to the
   * empty string.
   */
  public String getTimestampServer() {
    return supercore.getDocumentId();
  }

  public void setTimestampServer(String aTimestampServer) throws obnorix.ObnoRixException {
    try {
      supercore.setDocumentId(aTimestampServer);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  public obnorix.CertificateList getTLSClientChain() {
    // The client chain is read from the engine's getSignatureDocuments and written through
    // setSignatureDocumentsAlt.
    return new obnorix.CertificateList(supercore.getSignatureDocuments(), false);
  }

  public void setTLSClientChain(obnorix.CertificateList aTLSClientChain) {
    supercore.setSignatureDocumentsAlt(aTLSClientChain != null ? (CertificateWrapperList) aTLSClientChain.getList() : null);
  }

  
  public obnorix.CertificateList getTLSServerChain() {
    // No setter exists, so the wrapper gets true; contents come from getSignatureDocumentsCopy.
    return new obnorix.CertificateList(supercore.getSignatureDocumentsCopy(), true);
  }

  
  /**
   * TLS settings wrap the SslSettings from the engine's getValidatorLogger; null stays null.
   */
  public obnorix.TLSSettings getTLSSettings() {
    SslSettings v = supercore.getValidatorLogger();
    return v != null ? new obnorix.TLSSettings(v) : null;
  }

  
  public obnorix.CertificateList getTrustedCertificates() {
    return new obnorix.CertificateList(supercore.getChainCertificates(), false);
  }

  public void setTrustedCertificates(obnorix.CertificateList aTrustedCertificates) {
    supercore.setChainCertificates(aTrustedCertificates != null ? (CertificateWrapperList) aTrustedCertificates.getList() : null);
  }

  
  /**
   * Read from getSigningTimeText and written with setSigningTime; the constructor starts it as the
   * empty string.
   */
  public String getValidationMoment() {
    return supercore.getSigningTimeText();
  }

  public void setValidationMoment(String aValidationMoment) throws obnorix.ObnoRixException {
    try {
      supercore.setSigningTime(aValidationMoment);
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  
  
    
 /**
  * Returns the stored key when it is non-empty; otherwise asks LicenseChecker for a machine key,
  * keeps whatever it returns in licenseKey, pushes a non-null result to the endpoint and maps null
  * to the empty string. Example: with no key and a checker that throws, licenseKey stays null and
  * the caller gets the empty string.
  */
 public java.lang.String getRuntimeLicense() { 
     if (licenseKey != null && licenseKey.length() > 0) {
         return licenseKey;
     }
     try {
       // Any Exception from the lookup is swallowed. 811 and Officesigner.class are the same
       // arguments checkRuntimeLicense passes, so they should change together; the fresh
       // one-element int array is not read afterwards.
       licenseKey = LicenseChecker.checkMachineKey(811, Officesigner.class, new int[1]);
     } catch(Exception e) {}
     if (licenseKey != null) {
       obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
     }
     return licenseKey == null ? "" : licenseKey;
 }
 /**
  * Null and empty keys are ignored; a non-empty key is stored and pushed. A single dash is
  * non-empty too, so it is first stored and pushed, then the second block replaces it with no key
  * and an empty endpoint key. licenseChecked is not reset, so a key change after the first
  * operation does not trigger a new check.
  */
 public void setRuntimeLicense(java.lang.String key) {
	 if (key != null) {
	   if (key.length() > 0) {
	     this.licenseKey = key; 
	     obnorix.NeoOuterLayerEndpoint.setRtk(key);
	   }
	 }
     
     if ("-".equals(key)) {
         this.licenseKey = null;
         obnorix.NeoOuterLayerEndpoint.setRtk("");
     }
   }
   

  
  
  
  /**
   * Asks LicenseChecker to validate licenseKey and returns quietly on success. A RuntimeException
   * is logged, then either turned into the evaluation dialog or rethrown: the dialog path needs a
   * context and a message containing neither "code: N" nor "code: O".
   */
  private void checkRuntimeLicense() {
      try {
       LicenseChecker.checkRuntimeKey(811, Officesigner.class, licenseKey);
      } catch (java.lang.RuntimeException e) {
			  android.util.Log.e("ObnoRix 2022", e.getMessage());
        // A message with either substring, or any failure when no context is held, is rethrown to
        // the operation method, which leaves licenseChecked false.
        if (context != null && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
          // Showing the dialog counts as passing the check: licenseChecked is set so later calls
          // skip it, and the triggering operation goes on once showEvaluationDialog returns.
          showEvaluationDialog("ObnoRix 2022 (Officesigner component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +"please visit www.vendor.example.");
          licenseChecked = true;
        } else throw(e);
      } finally {
        // Clearing the context in finally drops the reference after the first check whatever its
        // outcome, so no later check can show the dialog.
        context = null;
      }
  }
  
	/**
	 * Shows a non-cancelable dialog with one OK button. On a thread that already has a looper it
	 * just calls show and returns at once. On a thread without one it prepares a looper, posts the
	 * show to it and blocks in Looper.loop until OK is pressed, because the click listener quits
	 * that looper.
	 */
	private void showEvaluationDialog(final String message) {
		boolean cre = false;
		// A thread without a looper gets a temporary one that runs until the dialog is dismissed
		if (android.os.Looper.myLooper() == null) {
			android.os.Looper.prepare();
			cre = true;
		}

		final android.app.AlertDialog.Builder builder 
				= new android.app.AlertDialog.Builder(this.context);
		// The Handler binds to this thread's looper, which is why it is built after the optional
		// prepare; built on a thread without a looper, its constructor would throw.
		final android.os.Handler handler = new android.os.Handler();
		
		// Copies cre into a final local so the anonymous listener can read it.
		final boolean created = cre; 
		
		final android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				// Only a looper this method prepared is quit; on a thread that already had one, OK
				// just closes the dialog and the thread's own loop keeps running.
				if (created) {
					handler.post(new Runnable() {
						public void run() {  }
					});
					// The click runs on the thread that entered Looper.loop below, so quitting its
					// looper ends that loop and returns control to checkRuntimeLicense.
					android.os.Looper.myLooper().quit();						
				}
			}
		};
		
		builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", listener);


		if (created) {
		    // The show is posted rather than called directly so it runs inside the loop started
		    // next.
		    handler.post(
		    	new Runnable() {
					public void run() { builder.show(); }
				}
		    );
		
			android.os.Looper.loop();
			// Reached only after OK has quit the looper.
			android.util.Log.d("SSL", "Out of looper!");
		}
		else builder.show();
		
	}
	

  
  
  /**
   * Every operation method below repeats this prologue: on the first call run checkRuntimeLicense,
   * set licenseChecked and push licenseKey to the endpoint, then make one engine call. A
   * RuntimeException from the license check is not an XmlSecurityException, so it leaves
   * unwrapped; engine failures come out as ObnoRixException. Here index goes to the engine's
   * validateTimestampAt.
   */
  public void addTimestampValidationData(int index) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        // The key is pushed again after the check, so a key found by getRuntimeLicense or set
        // after construction reaches the endpoint.
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.validateTimestampAt(index);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  /**
   * Refs and values differ only in the engine call: validateAt here, validateChainAt in
   * addValidationDataValues.
   */
  public void addValidationDataRefs(int index) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.validateAt(index);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  public void addValidationDataValues(int index) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.validateChainAt(index);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  /**
   * A true doNotSave is passed straight to the engine's close.
   */
  public void close(boolean doNotSave) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.close(doNotSave);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  /**
   * The configuration string is parsed by the engine's parseLine and its reply is returned as is.
   */
  public String config(String configurationString) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		return supercore.parseLine(configurationString);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  /**
   * Both strings go to the engine's lookup and its result is returned unchanged.
   */
  public String doAction(String actionID, String actionParams) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		return supercore.lookup(actionID, actionParams);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  public String extractAsyncData(String stage) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		return supercore.extractAsyncData(stage);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  /**
   * Opening maps to the engine's lockDocument.
   */
  public void open() throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.lockDocument();

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  /**
   * Maps to the engine's reload for the signature at signatureIndex.
   */
  public void revalidate(int signatureIndex) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.reload(signatureIndex);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  public void sign() throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.signDocument();

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  /**
   * Returns the engine's saveAsyncState string; signAsyncEnd takes a state string and passes it to
   * completeAsyncSign.
   */
  public String signAsyncBegin() throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		return supercore.saveAsyncState();

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  public void signAsyncEnd(String state) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.completeAsyncSign(state);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  public void signExternal() throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.prepareAsyncSign();

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  /**
   * Both ints go unchecked to the engine's verifyAt; upgrade below sends the same pair to
   * verifyWithOptions.
   */
  public void timestamp(int signatureIndex, int action) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.verifyAt(signatureIndex, action);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  public void upgrade(int signatureIndex, int action) throws obnorix.ObnoRixException {
 
    try {
      if (!licenseChecked) {
        checkRuntimeLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      
		 supercore.verifyWithOptions(signatureIndex, action);

    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  /**
   * No license check runs here, so an unlicensed instance can still be released; the null test
   * covers an engine that was never assigned.
   */
  public void dispose() throws obnorix.ObnoRixException {
 
    try {
      if (supercore != null) {
        supercore.doRelease();
      }
    } catch (XmlSecurityException e) {
      throw new obnorix.ObnoRixException(e);
    }
  }

  /**
   * Runs dispose when the object is collected; super.finalize runs even if dispose throws, and an
   * exception leaving finalize is ignored by the JVM.
   */
  @Override
  protected void finalize() throws java.lang.Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Every fire method except fireError follows this shape: nothing happens without a listener;
   * otherwise an event is filled from the arguments and passed on. Any Throwable from the handler
   * becomes an XmlSecurityException with code -1 and the handler's message, is announced through
   * the listener's error event and then given to the engine's reportException.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      obnorix.OfficesignerSupercoreInterceptEvent e = new obnorix.OfficesignerSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;

      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    }
  }

  /**
   * action must hold at least one element and is in/out: the handler sees action[0], and whatever
   * it leaves in e.action is written back even when it threw, since the copy-back follows the
   * catch. Example: the engine passes 0, the handler sets 2, the engine reads 2.
   */
  @Override
  public void fireChainElementDownload(int subjectType, String subjectRDN, String issuerRDN, String downloadFrom, int[] action) {
    if (eventListener != null) {
     obnorix.OfficesignerChainElementDownloadEvent e = new obnorix.OfficesignerChainElementDownloadEvent(this);
     e.kind = subjectType;
     e.certRDN = subjectRDN;

     e.CACertRDN = issuerRDN;

     e.location = downloadFrom;
     e.action = action[0];
     try {
       eventListener.chainElementDownload(e);
     } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementDownload event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
     action[0] = e.action;

    }
  }

  /**
   * No out-parameter, so the handler can only observe.
   */
  @Override
  public void fireChainElementNeeded(int subjectType, String subjectRDN, String issuerRDN) {
  if (eventListener != null) {
     obnorix.OfficesignerChainElementNeededEvent e = new obnorix.OfficesignerChainElementNeededEvent(this);
     e.kind = subjectType;
     e.certRDN = subjectRDN;

     e.CACertRDN = issuerRDN;

     try {
       eventListener.chainElementNeeded(e);
     } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementNeeded event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    }
  }

  /**
   * The certificate bytes are handed over as the same array reference; uri[0] is in/out and the
   * handler's e.URI is copied back.
   */
  @Override
  public void fireChainElementStore(int subjectType, byte[] cert, String[] uri) {
    if (eventListener != null) {
   obnorix.OfficesignerChainElementStoreEvent e = new obnorix.OfficesignerChainElementStoreEvent(this);
   e.kind = subjectType;
   e.body = cert;

   e.URI = uri[0];
     try {
       eventListener.chainElementStore(e);
     } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementStore event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
   uri[0] = e.URI;

    }
  }

  @Override
  public void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails) {
    if (eventListener != null) {
    obnorix.OfficesignerChainValidatedEvent e = new obnorix.OfficesignerChainValidatedEvent(this);
    e.index = index;
    e.subjectRDN = subjectRDN;
    e.validationResult = validationResult;
    e.validationDetails = validationDetails;
    try {
      eventListener.chainValidated(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainValidated event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }

    }
  }

  /**
   * action is in/out exactly as in fireChainElementDownload.
   */
  @Override
  public void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action) {
    if (eventListener != null) {
     obnorix.OfficesignerChainValidationProgressEvent e = new obnorix.OfficesignerChainValidationProgressEvent(this);
     e.eventKind = eventKind;
     e.certRDN = certRDN;

     e.CACertRDN = caCertRDN;

     e.action = action[0];
     try {
       eventListener.chainValidationProgress(e);
     } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainValidationProgress event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
     action[0] = e.action;
    }
  }

  /**
   * Cancel[0] goes in and the handler's e.cancel comes back, so a handler that sets cancel true
   * hands true back to the engine.
   */
  @Override
  public void fireDocumentLoaded(boolean[] Cancel) {
    if (eventListener != null) {
     obnorix.OfficesignerDocumentLoadedEvent e = new obnorix.OfficesignerDocumentLoadedEvent(this);
     e.cancel = Cancel[0];
     try {
       eventListener.documentLoaded(e);
     } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentLoaded event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
     Cancel[0] = e.cancel;
    }
  }

  /**
   * A failure in the error handler is not routed back into error, which would call the same
   * failing handler again; it goes only to reportException.
   */
  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      obnorix.OfficesignerErrorEvent e = new obnorix.OfficesignerErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());

        supercore.reportException(ex);
      }
    }
  }

  /**
   * signedData[0] is in/out: the engine provides an initial value and reads back whatever the
   * handler leaves in e.signedData.
   */
  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
     obnorix.OfficesignerExternalSignEvent e = new obnorix.OfficesignerExternalSignEvent(this);
     e.operationId = operationId;
     e.hashAlgorithm = hashAlgorithm;
     e.pars = pars;
     e.data = data;
     e.signedData = signedData[0];
     try {
       eventListener.externalSign(e);
     } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
     signedData[0] = e.signedData;
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
     obnorix.OfficesignerNotificationEvent e = new obnorix.OfficesignerNotificationEvent(this);
     e.eventID = eventID;
     e.eventParam = eventParam;
     try {
       eventListener.notification(e);
     } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    }
  }

  /**
   * validate and validateChain are one-slot in/out flags, copied into validateSignature and
   * validateChain and written back after the handler.
   */
  @Override
  public void fireSignatureFound(int signatureIndex, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validate, boolean[] validateChain) {
    if (eventListener != null) {
    obnorix.OfficesignerSignatureFoundEvent e = new obnorix.OfficesignerSignatureFoundEvent(this);
    e.index = signatureIndex;
    e.issuerRDN = issuerRDN;
    e.serialNumber = serialNumber;
    e.subjectKeyID = subjectKeyID;
    e.certFound = certFound;
    e.validateSignature = validate[0];
    e.validateChain = validateChain[0];
    try {
      eventListener.signatureFound(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    validate[0] = e.validateSignature;
    validateChain[0] = e.validateChain;

    }
  }

  @Override
  public void fireSignatureValidated(int signatureIndex, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
    if (eventListener != null) {
    obnorix.OfficesignerSignatureValidatedEvent e = new obnorix.OfficesignerSignatureValidatedEvent(this);
    e.index = signatureIndex;
    e.issuerRDN = issuerRDN;
    e.serialNumber = serialNumber;
    e.subjectKeyID = subjectKeyID;
    e.validationResult = validationResult;
    try {
      eventListener.signatureValidated(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureValidated event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    
    }
  }

  /**
   * Same in/out handling as fireSignatureFound, with e.validateTimestamp carrying validate[0].
   */
  @Override
  public void fireTimestampFound(int timestampIndex, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validate, boolean[] validateChain) {
    if (eventListener != null) {
    obnorix.OfficesignerTimestampFoundEvent e = new obnorix.OfficesignerTimestampFoundEvent(this);
    e.index = timestampIndex;
    e.issuerRDN = issuerRDN;
    e.serialNumber = serialNumber;
    e.subjectKeyID = subjectKeyID;
    e.certFound = certFound;
    e.validateTimestamp = validate[0];
    e.validateChain = validateChain[0];
    try {
      eventListener.timestampFound(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampFound event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    validate[0] = e.validateTimestamp;
    validateChain[0] = e.validateChain;

    }
  }

  /**
   * response[0] and suppressDefault[0] are both in/out and copied back after the handler.
   */
  @Override
  public void fireTimestampRequest(String tsa, String request, String[] response, boolean[] suppressDefault) {
    if (eventListener != null) {
    obnorix.OfficesignerTimestampRequestEvent e = new obnorix.OfficesignerTimestampRequestEvent(this);
    e.TSA = tsa;
    e.timestampRequest = request;
    e.timestampResponse = response[0];
    e.suppressDefault = suppressDefault[0];
    try {
      eventListener.timestampRequest(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampRequest event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    response[0] = e.timestampResponse;
    suppressDefault[0] = e.suppressDefault;

    }
  }

  @Override
  public void fireTimestampValidated(int timestampIndex, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {
    if (eventListener != null) {
    obnorix.OfficesignerTimestampValidatedEvent e = new obnorix.OfficesignerTimestampValidatedEvent(this);
    e.index = timestampIndex;
    e.issuerRDN = issuerRDN;
    e.serialNumber = serialNumber;
    e.subjectKeyID = subjectKeyID;
    e.time = time;
    e.validationResult = validationResult;
    e.chainValidationResult = chainValidationResult;
    e.chainValidationDetails = chainValidationDetails;
    try {
      eventListener.timestampValidated(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampValidated event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    
    }
  }

  @Override
  public void fireTLSCertNeeded(String serverHost, String caNames) {
    if (eventListener != null) {
    obnorix.OfficesignerTLSCertNeededEvent e = new obnorix.OfficesignerTLSCertNeededEvent(this);
    e.host = serverHost;
    e.CANames = caNames;
    try {
      eventListener.TLSCertNeeded(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    
    }
  }

  /**
   * accept[0] is in/out; the handler's e.accept is written back.
   */
  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener != null) {
    obnorix.OfficesignerTLSCertValidateEvent e = new obnorix.OfficesignerTLSCertValidateEvent(this);
    e.serverHost = serverHost;
    e.serverIP = serverIP;
    e.accept = accept[0];
    try {
      eventListener.TLSCertValidate(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    accept[0] = e.accept;

    }
  }

  /**
   * abort[0] is in/out; connectionId is passed as the same array reference.
   */
  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    if (eventListener != null) {
    obnorix.OfficesignerTLSEstablishedEvent e = new obnorix.OfficesignerTLSEstablishedEvent(this);
    e.host = host;
    e.version = version;
    e.ciphersuite = ciphersuite;
    e.connectionId = connectionId;
    e.abort = abort[0];
    try {
      eventListener.TLSEstablished(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    abort[0] = e.abort;

    }
  }

  /**
   * The engine's reject slot is exposed to the handler as e.abort and written back from it.
   */
  @Override
  public void fireTLSHandshake(String host, boolean[] reject) {
    if (eventListener != null) {
    obnorix.OfficesignerTLSHandshakeEvent e = new obnorix.OfficesignerTLSHandshakeEvent(this);
    e.host = host;
    e.abort = reject[0];
    try {
      eventListener.TLSHandshake(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }
    reject[0] = e.abort;

    }
  }

  @Override
  public void fireTLSShutdown(String host) {
    if (eventListener != null) {
    obnorix.OfficesignerTLSShutdownEvent e = new obnorix.OfficesignerTLSShutdownEvent(this);
    e.host = host;
    try {
      eventListener.TLSShutdown(e);
    } catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());

        obnorix.OfficesignerErrorEvent ee = new obnorix.OfficesignerErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        eventListener.error(ee);
        supercore.reportException(ex);
      }

    }
  }

  /**
   * Holds one listener: a new one replaces the previous without error, so the declared
   * TooManyListenersException is never thrown here.
   */
  public synchronized void addOfficesignerEventListener(obnorix.OfficesignerEventListener l)
      throws java.util.TooManyListenersException {
   
   eventListener = l;
  }


  /**
   * Clears the listener whatever l is, even a listener other than the one registered.
   */
  public synchronized void removeOfficesignerEventListener(obnorix.OfficesignerEventListener l) {
    
    eventListener = null;
  }

 
}
