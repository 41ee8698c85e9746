/*
 * Exposes an XML signature verifier as a bean-style component that hands its signature properties
 * and operations to one XAdESVerifier engine created in the constructor. Property setters pass
 * values straight to the engine and rewrap its XmlSecurityException as ObnoRixException, while
 * list getters wrap engine collections in public list types. Each operation method (open, verify,
 * config, the XML readers and editors) runs the runtime license check first, until one call gets
 * past it, and then calls the engine. The engine calls back through the fire methods, which copy
 * arguments into event objects for the single registered listener and copy edited out-values back
 * into single-element arrays.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.InterceptEvents;
import app.signing.ReportEvents;
import app.signing.XAdESVerifier;

/**
 * Public wrapper around XAdESVerifier. It forwards properties to the engine, turns engine
 * exceptions into ObnoRixException, runs a one-time license check before the first
 * operation, and relays engine callbacks to a single listener.
 */
public class Soapverifier implements ReportEvents, InterceptEvents, java.io.Serializable {
	/**
	 * Returns text from AboutPropertyEditor; setAbout at the end ignores its argument, so this
	 * value cannot be changed through the component.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * Revocation check modes accepted by setRevocationCheck and passed unchanged to the engine's
	 * setValidationMode; the values run from 0 to 8, and the constructor selects crcAuto (1) as
	 * the default.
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

	private transient String cachedKey = null;
	/**
	 * The single engine that the properties and operations forward to; it is created in the
	 * constructor and released by dispose.
	 */
	private XAdESVerifier engine = null;
	/**
	 * Monitor object created in the constructor and handed to the engine; no method in this class
	 * synchronizes on it.
	 */
	private Object lock = null;
	/**
	 * Only one listener is held. Because the field is transient, it is not serialized, so a
	 * deserialized instance fires no events until a listener is added again.
	 */
	private transient SoapverifierEventListener eventListener = null;
	
	/**
	 * Gates the license check: it stays false until verifyRuntimeLicense returns normally inside
	 * an operation method, and after that no operation checks again. It is not transient, so this
	 * state survives serialization.
	 */
	private boolean evaluationShown = false;
	/**
	 * License key from the constructor or setRuntimeLicense, or one found by getRuntimeLicense;
	 * null means no key is set.
	 */
	private String runtimeLicense;
	/**
	 * Android context used only to build the evaluation dialog; verifyRuntimeLicense sets it to
	 * null after its first run, so the dialog can appear at most once per instance.
	 */
	private android.content.Context context;

	/**
	 * Without a context, a failed license check in the first operation throws instead of showing a
	 * dialog.
	 */
	public Soapverifier(){
		this(null, null);
	}
	
	public Soapverifier(String key) {
		this(null, key);
	}
	
	/**
	 * With a context but no key, a failed check can fall back to the evaluation dialog instead of
	 * throwing, unless the failure message carries code N or O.
	 */
	public Soapverifier(android.content.Context ctx) {
		this(ctx, null);
	}

	public Soapverifier(android.content.Context ctx, String key) {
		runtimeLicense = key;
		context = ctx;
		// Connects the endpoint and hands it the key, possibly null, before the native library is
		// loaded.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		// A failure to load the native library is ignored here, and the engine is still created.
		try{
			JNIExtractor.loadLib();
		} catch (Exception e) {
			// Ignore	
		}
		
		try {
			lock = new Object();
			engine = new app.signing.XAdESVerifier(this, lock);
			// initializing stays true only while the defaults below are applied, and it is reset
			// to false after the try block.
			engine.initializing = true;

			// Set up default settings.
			if (XAdESVerifier.isDisabled()) {
				// When the engine reports itself disabled, the flag is set again to whether the
				// current thread has an Android Looper.
				XAdESVerifier.setDisabled((android.os.Looper.myLooper() != null));
			}

			// Each default goes through the engine's own setter, and the trailing comment names
			// the public property that setter backs, because the names differ: setKeyName backs
			// Encoding, setCertificateName backs Profile, setForceCompleteChainValidation backs
			// OfflineMode.
			engine.setAutoValidateSignatures(true); // AutoValidateSignatures : boolean
			engine.setKeyName(""); // Encoding : String
			engine.setFIPSMode(false); // FIPSMode : boolean
			engine.setIgnoreChainValidationErrors(false); // IgnoreChainValidationErrors : boolean
			engine.setInputFile(""); // InputFile : String
			engine.setForceCompleteChainValidation(false); // OfflineMode : boolean
			engine.setOutputFile(""); // OutputFile : String
			engine.setCertificateName(""); // Profile : String
			// The default revocation check is crcAuto.
			engine.setValidationMode(crcAuto); // RevocationCheck : int
			engine.setSigningTime(""); // ValidationMoment : String
		} catch (app.signing.XmlSecurityException e) {
		}
		// An XmlSecurityException from any default silently skips the defaults after it, and the
		// flag is cleared either way.
		engine.initializing = false;
	}

	/**
	 * Getters such as this one return the engine's value directly and do not run the license check
	 * that the operation methods perform.
	 */
	public boolean isAllSignaturesValid() {
		return engine.isAllSignaturesValid();
	}
	
	public boolean isAutoValidateSignatures() {
		return engine.isAutoValidateSignatures();
	}

	/**
	 * Setters like this one wrap only XmlSecurityException in ObnoRixException; other runtime
	 * exceptions from the engine pass through unchanged.
	 */
	public void setAutoValidateSignatures(boolean newAutoValidateSignatures) throws ObnoRixException {
		try {
			engine.setAutoValidateSignatures(newAutoValidateSignatures);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * Wraps the engine's signer certificate list. The flag is false for every list that has a
	 * setter in this class and true for each list that has none.
	 */
	public CertificateList getBlockedCertificates() {
		return new CertificateList(engine.getSignerCertificates(), false);
	}

	public void setBlockedCertificates(CertificateList blockedCertificates) {
		// Passes the argument's underlying list, so a null argument reaches the engine as null.
		engine.setSignerCertificates((app.signing.CertificateWrapperList) (blockedCertificates != null?blockedCertificates.getList():null));
	}

	/**
	 * Built with the flag set to true, like the other lists that have no setter.
	 */
	public CertificateList getCertificates() {
		return new CertificateList(engine.getCertIndex(), true);
	}

	/**
	 * CRLs held by the engine, wrapped the same way as getCertificates.
	 */
	public CRLList getCRLs() {
		return new CRLList(engine.getCrlIndex(), true);
	}
	
	/**
	 * Encoding is stored in the engine's key name property, which the constructor sets to an empty
	 * string.
	 */
	public String getEncoding() {
		return engine.getKeyName();
	}

	public void setEncoding(String newEncoding) throws ObnoRixException {
		try {
			engine.setKeyName(newEncoding);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public boolean isFIPSMode() {
		return engine.isFIPSMode();
	}

	public void setFIPSMode(boolean newFIPSMode) throws ObnoRixException {
		try {
			engine.setFIPSMode(newFIPSMode);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public boolean isIgnoreChainValidationErrors() {
		return engine.isIgnoreChainValidationErrors();
	}

	public void setIgnoreChainValidationErrors(boolean newIgnoreChainValidationErrors) throws ObnoRixException {
		try {
			engine.setIgnoreChainValidationErrors(newIgnoreChainValidationErrors);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public byte[] getInputBytes() {
		return engine.getInputBytes();
	}

	public void setInputBytes(byte[] newInputBytes) throws ObnoRixException {
		try {
			// The array is cloned before it is handed over, so later changes to the caller's array
			// do not reach the engine; getInputBytes returns whatever the engine returns.
			engine.setInputBytes(newInputBytes != null?newInputBytes.clone():null);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public String getInputFile() {
		return engine.getInputFile();
	}

	public void setInputFile(String newInputFile) throws ObnoRixException {
		try {
			engine.setInputFile(newInputFile);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public java.io.InputStream getInputStream() {
		return engine.getInputStream();
	}

	public void setInputStream(java.io.InputStream newInputStream) throws ObnoRixException {
		try {
			engine.setInputStream(newInputStream);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * Known certificates map to the engine's timestamp certificate list, and setKnownCertificates
	 * writes that same list.
	 */
	public CertificateList getKnownCertificates() {
		return new CertificateList(engine.getTimestampCertificates(), false);
	}

	public void setKnownCertificates(CertificateList knownCertificates) {
		engine.setTimestampCertificates((app.signing.CertificateWrapperList) (knownCertificates != null?knownCertificates.getList():null));
	}

	public CRLList getKnownCRLs() {
		return new CRLList(engine.getCrlList(), false);
	}

	public void setKnownCRLs(CRLList knownCRLs) {
		// CRLList exposes its engine list through getBacking, unlike the certificate and OCSP
		// lists, which use getList.
		engine.setCrlList((app.signing.CrlList) (knownCRLs != null?knownCRLs.getBacking():null));
	}

	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.getOcspList(), false);
	}

	public void setKnownOCSPs(OCSPResponseList knownOCSPs) {
		engine.setOcspList((app.signing.OcspResponseList) (knownOCSPs != null?knownOCSPs.getList():null));
	}

	public OCSPResponseList getOCSPs() {
		return new OCSPResponseList(engine.getOcspIndex(), true);
	}
	
	/**
	 * OfflineMode is stored in the engine's force-complete-chain-validation property; both the
	 * getter and the setter use that property.
	 */
	public boolean isOfflineMode() {
		return engine.isForceCompleteChainValidation();
	}

	public void setOfflineMode(boolean newOfflineMode) throws ObnoRixException {
		try {
			engine.setForceCompleteChainValidation(newOfflineMode);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * Output bytes have no setter, and the value comes from the engine as is.
	 */
	public byte[] getOutputBytes() {
		return engine.getOutputBytes();
	}

	public String getOutputFile() {
		return engine.getOutputFile();
	}

	public void setOutputFile(String newOutputFile) throws ObnoRixException {
		try {
			engine.setOutputFile(newOutputFile);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public java.io.OutputStream getOutputStream() {
		return engine.getOutputStream();
	}

	public void setOutputStream(java.io.OutputStream newOutputStream) throws ObnoRixException {
		try {
			engine.setOutputStream(newOutputStream);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * Profile is kept in the engine's certificate name property.
	 */
	public String getProfile() {
		return engine.getCertificateName();
	}

	public void setProfile(String newProfile) throws ObnoRixException {
		try {
			engine.setCertificateName(newProfile);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * Wraps the engine's validation settings object and returns null instead of a wrapper when the
	 * engine has none.
	 */
	public ProxySettings getProxy() {
		app.signing.AuthSettings members = engine.getValidationSettings();
		if(members != null) {
			return new ProxySettings(members);
		}
		else {
			return null;
		}
	}
	
	/**
	 * References reported by the engine, wrapped with the flag set to true.
	 */
	public XMLReferenceList getReferences() {
		return new XMLReferenceList(engine.getEntries(), true);
	}
	
	/**
	 * Returns whatever int the engine holds for its validation mode; this class passes values
	 * through without checking them against the range 0 to 8.
	 */
	public int getRevocationCheck() {
		return engine.getValidationMode();
	}

	public void setRevocationCheck(int newRevocationCheck) throws ObnoRixException {
		try {
			engine.setValidationMode(newRevocationCheck);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * Signatures found by the engine, wrapped with the flag set to true.
	 */
	public SOAPSignatureList getSignatures() {
		return new SOAPSignatureList(engine.getSignatures(), true);
	}
	
	/**
	 * Socket settings come from the engine's getValidationLogger object, and a null there is
	 * returned as null.
	 */
	public SocketSettings getSocketSettings() {
		app.signing.ConnectionOptions members = engine.getValidationLogger();
		if(members != null) {
			return new SocketSettings(members);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Timestamps are read from the engine's getSignatureList.
	 */
	public TimestampInfoList getTimestamps() {
		return new TimestampInfoList(engine.getSignatureList(), true);
	}
	
	/**
	 * The TLS client chain is read from getSignatureDocuments but written through
	 * setSignatureDocumentsAlt.
	 */
	public CertificateList getTLSClientChain() {
		return new CertificateList(engine.getSignatureDocuments(), false);
	}

	public void setTLSClientChain(CertificateList tLSClientChain) {
		engine.setSignatureDocumentsAlt((app.signing.CertificateWrapperList) (tLSClientChain != null?tLSClientChain.getList():null));
	}

	/**
	 * The server chain comes from getSignatureDocumentsCopy and has no setter.
	 */
	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.getSignatureDocumentsCopy(), true);
	}
	
	/**
	 * TLS settings come from the engine's getValidatorLogger object, and a null there is returned
	 * as null.
	 */
	public TLSSettings getTLSSettings() {
		app.signing.SslSettings members = engine.getValidatorLogger();
		if(members != null) {
			return new TLSSettings(members);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Trusted certificates are the engine's chain certificate list.
	 */
	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.getChainCertificates(), false);
	}

	public void setTrustedCertificates(CertificateList trustedCertificates) {
		engine.setChainCertificates((app.signing.CertificateWrapperList) (trustedCertificates != null?trustedCertificates.getList():null));
	}

	/**
	 * ValidationMoment is read from getSigningTimeText and written through setSigningTime; the
	 * constructor sets it to an empty string.
	 */
	public String getValidationMoment() {
		return engine.getSigningTimeText();
	}

	public void setValidationMoment(String newValidationMoment) throws ObnoRixException {
		try {
			engine.setSigningTime(newValidationMoment);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * XPath namespaces live in the engine's refs list, and the setter passes the native list from
	 * getNativeList.
	 */
	public XMLNamespaceList getXPathNamespaces() {
		return new XMLNamespaceList(engine.getRefs(), false);
	}

	public void setXPathNamespaces(XMLNamespaceList xPathNamespaces) {
		engine.setRefs((app.signing.NameValueList) (xPathNamespaces != null?xPathNamespaces.getNativeList():null));
	}

	/**
	 * A non-empty stored key is returned as is. Otherwise a key is looked up through
	 * LicenseChecker.checkMachineKey, and any exception from that lookup is swallowed. Example:
	 * with a null stored key and a lookup that throws, runtimeLicense stays null and the method
	 * returns an empty string.
	 */
	public String getRuntimeLicense() {
		if(runtimeLicense != null && !(runtimeLicense.length() <= 0)) {
			return runtimeLicense;
		}
		int[] result = new int[1];
		try {
			runtimeLicense = LicenseChecker.checkMachineKey(924, Soapverifier.class, result);
		} catch (Exception e) {
		}
		
		// A key found by the lookup is also pushed to NeoOuterLayerEndpoint, as setRuntimeLicense
		// does.
		if(runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		
		return runtimeLicense == null ? "" : runtimeLicense;
	}
	
	/**
	 * Null and empty keys are ignored and leave the current key in place. The value "-" clears the
	 * key: it passes the non-empty check and is stored and sent first, then the second test resets
	 * runtimeLicense to null and sends an empty key to the endpoint.
	 */
	public void setRuntimeLicense(String licenseKey) {
		if(licenseKey != null && !(licenseKey.length() <= 0)) {
			runtimeLicense = licenseKey;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		
		if("-".equals(licenseKey)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
	
	/**
	 * Runs the runtime key check and decides whether a failure is fatal: a rethrown
	 * RuntimeException reaches the operation's caller unwrapped, while the evaluation-dialog path
	 * returns normally.
	 */
	private void verifyRuntimeLicense() {
		try {
			LicenseChecker.checkRuntimeKey( 924, Soapverifier.class, runtimeLicense);	
		} catch (RuntimeException ex) {
			// The failure is logged before deciding whether to rethrow, so every failed check
			// leaves a log entry.
			android.util.Log.e("ObnoRix 2022", ex.getMessage());
			if(context == null) throw ex;
			// Messages containing "code: N" or "code: O" are rethrown even when a context exists,
			// so only other failures fall back to the dialog.
			if(ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))
				throw ex;
			showEvaluationDialog("ObnoRix 2022 (Soapverifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " + "please visit www.component-vendor.example.");
			evaluationShown = true;
			return;
		}
		finally {
			// Runs on every exit, including a rethrow, so the context is dropped after the first
			// check and any later failing check rethrows.
			context = null;
		}
	}
		
	/**
	 * Shows a non-cancelable dialog with a single OK button. On a thread without a Looper, it
	 * prepares one, posts show() to it and blocks in Looper.loop until OK quits that loop. On a
	 * thread that already has a Looper, it shows the dialog and returns at once.
	 */
	private void showEvaluationDialog(final String errorMessage) {
		boolean isUiThread = false;		
		// isUiThread ends up true exactly when myLooper() returns null, and it selects the branch
		// that creates and runs a Looper.
		if (android.os.Looper.myLooper() == null) {
			// Current thread is not UI thread.
			isUiThread = true;
		}
		
		if(isUiThread) {
			// prepare must come before the Handler below is created, because the no-argument
			// Handler binds to the current thread's Looper.
			android.os.Looper.prepare();
		}
		
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);  
		
		android.os.Handler handler = new android.os.Handler();
		// Captured as final so the click listener knows whether it must quit the Looper that this
		// method started.
		final boolean quitLooper = isUiThread;
		
		final android.content.DialogInterface.OnClickListener buttonListener = new android.content.DialogInterface.OnClickListener() { 
            public void onClick(android.content.DialogInterface dialog, int id) {  
                dialog.cancel();  
                // Quitting ends the Looper.loop call below, which lets the gated operation
                // continue.
                if (quitLooper) android.os.Looper.myLooper().quit();
            }  
        };
		
		builder.setMessage(errorMessage)  
				.setCancelable(false)  
				.setPositiveButton("OK", buttonListener);
		
		if(isUiThread) {
			handler.post(new Runnable() {
				public void run() {
					builder.show();
				}
			});
			
			// Looper.loop blocks this thread and runs its message queue, which is how the posted
			// show() gets executed. The gated method that triggered the dialog returns once OK
			// quits this loop.
			android.os.Looper.loop();
			android.util.Log.d("SSL","Out of looper!");
		}
		else {
			// With an existing Looper, the dialog is shown without blocking, so the gated
			// operation goes on while the dialog is displayed.
			builder.show();
		}
	}
	
	
	/**
	 * Each operation method repeats the same gate: while evaluationShown is false, it runs
	 * verifyRuntimeLicense, then marks the check done and sends the key to NeoOuterLayerEndpoint
	 * again. A RuntimeException from the check is not an XmlSecurityException, so it escapes
	 * unwrapped, evaluationShown stays false, and the next operation checks again.
	 */
	public void close(boolean deleteFiles) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			// deleteFiles is passed through to the engine unchanged.
			engine.close(deleteFiles);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * Configuration strings go to the engine's parseLine, and its result is returned unchanged.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			return engine.parseLine(configurationString);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * The action ID and parameters go to the engine's lookup, and its string result is returned.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			return engine.lookup(actionID, actionParams);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public String getInnerXML(String xPath) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			// Reads the inner XML of the XPath target through the engine.
			return engine.getInnerXml(xPath);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public String getOuterXML(String xPath) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			// The outer XML is produced by the engine's getNodeXml.
			return engine.getNodeXml(xPath);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public String getTextContent(String xPath) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			return engine.getTextContent(xPath);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * open and close each contain the gate, so whichever operation comes first after construction
	 * performs the check.
	 */
	public void open() throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.open();
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * Revalidates the signature at the given index through verifySignatureAt; this class does not
	 * check the index.
	 */
	public void revalidate(int signatureIndex) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.verifySignatureAt(signatureIndex);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public void setInnerXML(String xPath, String value) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			// XPath and value reach the engine's setInnerXml unchanged, as they reach
			// setTextContent in the next method.
			engine.setInnerXml(xPath, value);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public void setTextContent(String xPath, String value) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.setTextContent(xPath, value);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * Removes the signature at the given index through the engine's removeSignature.
	 */
	public void unsign(int signatureIndex) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.removeSignature(signatureIndex);
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	public void verify() throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyRuntimeLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			// Validation of all signatures is done by the engine's verifyAll after the gate.
			engine.verifyAll();
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}
	
	/**
	 * Releases the engine when one exists and runs no license check. The engine reference is kept,
	 * so a second dispose calls release again.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (engine != null) {
				engine.release();
			}
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * An ObnoRixException from dispose propagates out of finalize, while super.finalize still runs
	 * in the finally block.
	 */
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}
	
	/**
	 * Each fire method is an engine callback: without a listener it does nothing, and otherwise it
	 * copies its arguments into a fresh event object and calls the matching listener method. A
	 * Throwable from the handler is wrapped with code -1, sent to the listener's error method as
	 * an Error event and reported to the engine, instead of propagating from the handler call.
	 */
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierSupercoreInterceptEvent eventObj = new SoapverifierSupercoreInterceptEvent(this);
			eventObj.opId = opId;
			eventObj.id = id;
			// obj is passed by reference, so the handler can change that object's state but cannot
			// replace the object for the engine.
			eventObj.obj = obj;

			try {
				eventListener.supercoreIntercept(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}
		}

	}
	
	/**
	 * action is a one-element in-out array: element 0 seeds the event, and it receives whatever
	 * the handler leaves in eventObj.action.
	 */
	public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierChainElementDownloadEvent eventObj = new SoapverifierChainElementDownloadEvent(this);
			eventObj.kind = kind;
			eventObj.certRDN = certRDN;
			eventObj.CACertRDN = CACertRDN;
			eventObj.location = location;
			eventObj.action = action[0];

			try {
				eventListener.chainElementDownload(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the ChainElementDownload event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

			// Collect output parameters after the user
			// has edited them.
			action[0] = eventObj.action;
		}

	}
	
	/**
	 * There are no out-parameters, so nothing is written back after the handler.
	 */
	public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierChainElementNeededEvent eventObj = new SoapverifierChainElementNeededEvent(this);
			eventObj.kind = kind;
			eventObj.certRDN = certRDN;
			eventObj.CACertRDN = CACertRDN;

			try {
				eventListener.chainElementNeeded(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the ChainElementNeeded event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

		}

	}
	
	/**
	 * URI is an in-out array, so the handler can replace URI[0] through eventObj.URI; body is
	 * handed to the event without copying.
	 */
	public void fireChainElementStore(int kind, byte[] body, String[] URI) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierChainElementStoreEvent eventObj = new SoapverifierChainElementStoreEvent(this);
			eventObj.kind = kind;
			eventObj.body = body;
			eventObj.URI = URI[0];

			try {
				eventListener.chainElementStore(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the ChainElementStore event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

			// Collect output parameters after the user
			// has edited them.
			URI[0] = eventObj.URI;
		}

	}
	
	/**
	 * Reports a validated chain element with its index, subject RDN, result and details, all as
	 * input only.
	 */
	public void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierChainValidatedEvent eventObj = new SoapverifierChainValidatedEvent(this);
			eventObj.index = index;
			eventObj.subjectRDN = subjectRDN;
			eventObj.validationResult = validationResult;
			eventObj.validationDetails = validationDetails;

			try {
				eventListener.chainValidated(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the ChainValidated event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

		}

	}
	
	/**
	 * eventKind is a string here, unlike the int kind of the download and needed events; action
	 * works as an in-out array, as in fireChainElementDownload.
	 */
	public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierChainValidationProgressEvent eventObj = new SoapverifierChainValidationProgressEvent(this);
			eventObj.eventKind = eventKind;
			eventObj.certRDN = certRDN;
			eventObj.CACertRDN = CACertRDN;
			eventObj.action = action[0];

			try {
				eventListener.chainValidationProgress(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the ChainValidationProgress event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

			// Collect output parameters after the user
			// has edited them.
			action[0] = eventObj.action;
		}

	}
	
	/**
	 * Unlike the other fire methods, a Throwable from the error handler is only reported to the
	 * engine, because raising another Error event would call the handler that just failed.
	 */
	public void fireError(int errorCode, String description) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierErrorEvent eventObj = new SoapverifierErrorEvent(this);
			eventObj.errorCode = errorCode;
			eventObj.description = description;

			try {
				eventListener.error(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
				engine.reportEventError(secEx);
			}
		}

	}
	
	/**
	 * cancel[0] seeds eventObj.cancel and receives the handler's choice afterwards, even when the
	 * handler threw.
	 */
	public void fireMessageLoaded(boolean[] cancel) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierMessageLoadedEvent eventObj = new SoapverifierMessageLoadedEvent(this);
			eventObj.cancel = cancel[0];

			try {
				eventListener.messageLoaded(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the MessageLoaded event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

			// Collect output parameters after the user
			// has edited them.
			cancel[0] = eventObj.cancel;
		}

	}
	
	/**
	 * Forwards a notification ID and parameter, and nothing is written back.
	 */
	public void fireNotification(String eventID, String eventParam) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierNotificationEvent eventObj = new SoapverifierNotificationEvent(this);
			eventObj.eventID = eventID;
			eventObj.eventParam = eventParam;

			try {
				eventListener.notification(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

		}

	}
	
	/**
	 * Reports one reference's digest outcome; digestValid and the other fields are input only.
	 */
	public void fireReferenceValidated(int referenceIndex, String ID, String URI, String refType, boolean digestValid) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierReferenceValidatedEvent eventObj = new SoapverifierReferenceValidatedEvent(this);
			eventObj.referenceIndex = referenceIndex;
			eventObj.ID = ID;
			eventObj.URI = URI;
			eventObj.refType = refType;
			eventObj.digestValid = digestValid;

			try {
				eventListener.referenceValidated(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the ReferenceValidated event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

		}

	}
	
	/**
	 * The handler receives only the reference index and URI, and this method writes nothing back.
	 */
	public void fireResolveReference(int referenceIndex, String URI) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierResolveReferenceEvent eventObj = new SoapverifierResolveReferenceEvent(this);
			eventObj.referenceIndex = referenceIndex;
			eventObj.URI = URI;

			try {
				eventListener.resolveReference(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the ResolveReference event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

		}

	}
	
	/**
	 * Two in-out flags: validateSignature[0] and validateChain[0] seed the event and take the
	 * handler's values afterwards. Example: with validateSignature = {true}, a handler that sets
	 * eventObj.validateSignature to false leaves the array as {false}.
	 */
	public void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierSignatureFoundEvent eventObj = new SoapverifierSignatureFoundEvent(this);
			eventObj.index = index;
			eventObj.issuerRDN = issuerRDN;
			eventObj.serialNumber = serialNumber;
			eventObj.subjectKeyID = subjectKeyID;
			eventObj.certFound = certFound;
			eventObj.validateSignature = validateSignature[0];
			eventObj.validateChain = validateChain[0];

			try {
				eventListener.signatureFound(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the SignatureFound event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

			// Collect output parameters after the user
			// has edited them.
			validateSignature[0] = eventObj.validateSignature;
			validateChain[0] = eventObj.validateChain;
		}

	}
	
	/**
	 * Input only: the issuer, serial number, subject key ID and result are passed to the handler,
	 * with the byte arrays passed by reference.
	 */
	public void fireSignatureValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierSignatureValidatedEvent eventObj = new SoapverifierSignatureValidatedEvent(this);
			eventObj.index = index;
			eventObj.issuerRDN = issuerRDN;
			eventObj.serialNumber = serialNumber;
			eventObj.subjectKeyID = subjectKeyID;
			eventObj.validationResult = validationResult;

			try {
				eventListener.signatureValidated(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the SignatureValidated event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

		}

	}
	
	/**
	 * Uses the same in-out pattern as fireSignatureFound, with validateTimestamp in place of
	 * validateSignature.
	 */
	public void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierTimestampFoundEvent eventObj = new SoapverifierTimestampFoundEvent(this);
			eventObj.index = index;
			eventObj.issuerRDN = issuerRDN;
			eventObj.serialNumber = serialNumber;
			eventObj.subjectKeyID = subjectKeyID;
			eventObj.certFound = certFound;
			eventObj.validateTimestamp = validateTimestamp[0];
			eventObj.validateChain = validateChain[0];

			try {
				eventListener.timestampFound(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the TimestampFound event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

			// Collect output parameters after the user
			// has edited them.
			validateTimestamp[0] = eventObj.validateTimestamp;
			validateChain[0] = eventObj.validateChain;
		}

	}
	
	/**
	 * Carries the timestamp's time string together with the timestamp result and the chain result
	 * and details; nothing is written back.
	 */
	public void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierTimestampValidatedEvent eventObj = new SoapverifierTimestampValidatedEvent(this);
			eventObj.index = index;
			eventObj.issuerRDN = issuerRDN;
			eventObj.serialNumber = serialNumber;
			eventObj.subjectKeyID = subjectKeyID;
			eventObj.time = time;
			eventObj.validationResult = validationResult;
			eventObj.chainValidationResult = chainValidationResult;
			eventObj.chainValidationDetails = chainValidationDetails;

			try {
				eventListener.timestampValidated(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the TimestampValidated event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

		}

	}
	
	/**
	 * Passes the host and CA names to the handler, and no output is collected here.
	 */
	public void fireTLSCertNeeded(String host, String CANames) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierTLSCertNeededEvent eventObj = new SoapverifierTLSCertNeededEvent(this);
			eventObj.host = host;
			eventObj.CANames = CANames;

			try {
				eventListener.TLSCertNeeded(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

		}

	}
	
	/**
	 * accept[0] is in-out: the caller's value seeds the event, and the handler's decision replaces
	 * it.
	 */
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierTLSCertValidateEvent eventObj = new SoapverifierTLSCertValidateEvent(this);
			eventObj.serverHost = serverHost;
			eventObj.serverIP = serverIP;
			eventObj.accept = accept[0];

			try {
				eventListener.TLSCertValidate(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

			// Collect output parameters after the user
			// has edited them.
			accept[0] = eventObj.accept;
		}

	}
	
	/**
	 * abort[0] is in-out, seeded from the array and replaced by the handler's value; connectionId
	 * is passed by reference.
	 */
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierTLSEstablishedEvent eventObj = new SoapverifierTLSEstablishedEvent(this);
			eventObj.host = host;
			eventObj.version = version;
			eventObj.ciphersuite = ciphersuite;
			eventObj.connectionId = connectionId;
			eventObj.abort = abort[0];

			try {
				eventListener.TLSEstablished(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSEstablished event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

			// Collect output parameters after the user
			// has edited them.
			abort[0] = eventObj.abort;
		}

	}
	
	/**
	 * Uses the same abort in-out handling as fireTLSEstablished, with only the host as input.
	 */
	public void fireTLSHandshake(String host, boolean[] abort) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierTLSHandshakeEvent eventObj = new SoapverifierTLSHandshakeEvent(this);
			eventObj.host = host;
			eventObj.abort = abort[0];

			try {
				eventListener.TLSHandshake(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSHandshake event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

			// Collect output parameters after the user
			// has edited them.
			abort[0] = eventObj.abort;
		}

	}
	
	/**
	 * Input only: the host name.
	 */
	public void fireTLSShutdown(String host) {
		// Enter fire event if the user has subscribed.
		if ((eventListener != null)) {
			SoapverifierTLSShutdownEvent eventObj = new SoapverifierTLSShutdownEvent(this);
			eventObj.host = host;

			try {
				eventListener.TLSShutdown(eventObj);
			}

			catch (Throwable ex) {
				// The user threw an exception in the event handler.
				app.signing.XmlSecurityException secEx = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSShutdown event handler: " + ex.getMessage());
				SoapverifierErrorEvent err = new SoapverifierErrorEvent(this);
				err.errorCode = secEx.getErrorCode();
				err.description = secEx.getMessage();
				eventListener.error(err);
				engine.reportEventError(secEx);
			}

		}

	}
	
	/**
	 * Stores the new listener in place of any earlier one, so at most one listener receives
	 * events; the method is synchronized with the remove method.
	 */
	public synchronized void addSoapverifierEventListener(SoapverifierEventListener newListener) throws java.util.TooManyListenersException {
		eventListener = newListener;
	}

	/**
	 * Clears the listener whatever argument is passed, even one that was never added.
	 */
	public synchronized void removeSoapverifierEventListener(SoapverifierEventListener existingListener) {
		eventListener = null;
	}

	/**
	 * Ignores its argument, so getAbout keeps returning AboutPropertyEditor's text.
	 */
	public void setAbout(String about) {
	}
}
