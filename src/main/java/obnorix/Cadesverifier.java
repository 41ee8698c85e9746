package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.AuthSettings;
import app.signing.CAdESVerifier;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.CmsSignatureListener;
import app.signing.ConnectionOptions;
import app.signing.CrlList;
import app.signing.InterceptEvents;
import app.signing.OcspResponseList;
import app.signing.SignerSettings;
import app.signing.SslSettings;
import app.signing.TspTokenInfo;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * CAdES signature validation component.
 *
 */

public class Cadesverifier implements CmsSignatureListener, InterceptEvents, Serializable {

	// Revocation check modes for setRevocationCheck(int).
	public static final int crcAuto = 1;
	public static final int crcNone = 0;
	public static final int crcAllCRL = 2;
	public static final int crcAllOCSP = 3;
	public static final int crcAllCRLAndOCSP = 4;
	public static final int crcAnyCRL = 5;
	public static final int crcAnyOCSP = 6;
	public static final int crcAnyCRLOrOCSP = 7;
	public static final int crcAnyOCSPOrCRL = 8;

	private transient String pendingValue = null;
	private CAdESVerifier engine = null;
	private Object lock = null;
	/**
	 * The listener is transient and is not serialized. After deserialization no events are
	 * delivered until a listener is added again.
	 */
	private transient CadesverifierEventListener eventListener = null;
	private boolean initialized = false;
	private String runtimeLicense;
	private Context context;

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
		
	/**
	 * The about text is read-only; any value passed here is ignored.
	 */
	public void setAbout(String about) {
	}

	/**
	 * Creates an instance of the class.
	 */
	public Cadesverifier() {
		this(null, null);
	}

	/**
	 * Creates an instance of the class.
	 * @param context The Context object of the application.
	 */
	public Cadesverifier(Context context) {
		this(context, null);
	}

	/**
	 * Creates an instance of the class with a runtime license.
	 * @param rtk The runtime license key.
	 */
	public Cadesverifier(String rtk) {
		this(null, rtk);
	}

	/**
	 * Creates an instance of the class with a runtime license.
	 * @param context The Context object of the application.
	 * @param rtk The runtime license key.
	 */
	public Cadesverifier(Context context, String rtk) {
		// Initialize the supercore
		runtimeLicense = rtk;
		this.context = context;
		// The endpoint is connected and given the key before the native library and engine are set
		// up.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		
		try {
			// Failures loading the library are swallowed, and engine construction is still
			// attempted.
			JNIExtractor.loadLib();
		}
		catch (Exception e){

		}
		
		// Create the engine and set its defaults
		try {
			// The lock object is created here and shared with the engine; this class does not use
			// it itself.
			lock = new Object();
			engine = new CAdESVerifier(this, lock);
			// The initializing flag stays set while the defaults below are applied. It is cleared
			// after the try block, whether or not a setter threw.
			engine.initializing = true;

			// The static disabled flag is only rewritten when it is already set. It then becomes
			// true if the constructing thread has a Looper and false otherwise, and the change
			// affects every instance.
			if (CAdESVerifier.isDisabled()) {
				CAdESVerifier.setDisabled(Looper.myLooper() != null);
			}
				
			// Defaults: empty file paths, no FIPS mode, chain errors not ignored, online mode,
			// empty profile, crcAuto (1) revocation checking and an empty validation moment.
			engine.setDataFile("");
			engine.setFIPSMode(false);
			engine.setIgnoreChainValidationErrors(false);
			engine.setInputFile("");
			engine.setOfflineMode(false);
			engine.setOutputFile("");
			// The profile property is stored as the engine's context name, so this sets the
			// default profile to an empty string.
			engine.setContextName("");
			engine.setRevocationCheck(crcAuto);
			engine.setValidationMoment("");
		}
		catch (XmlSecurityException e) {

		} 

		engine.initializing = false;
	}

	
	/**
	 * Indicates whether all signatures are valid.
	 */
	public boolean isAllSignaturesValid() {
		if (engine.isRunning()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Certificates that should not be used during chain construction and validation.
	 */
	public CertificateList getBlockedCertificates() {
		// The second argument is false for lists that have a setter: blocked, known, trusted and
		// TLS client chain. It is true for lists that are only read back from the signature or
		// connection.
		return new CertificateList(engine.getBlockedCertificates(),false);
	}
	
	public void setBlockedCertificates(CertificateList value) {
		// Null passes null through to the engine. Otherwise the list's backing object must be a
		// CertificateWrapperList, or the cast throws ClassCastException.
		engine.setBlockedCertificates((value != null ? (CertificateWrapperList)(value.getList()) : null));
	}
	
	/**
	 * Certificates from the signature.
	 */
	public CertificateList getCertificates() {
		return new CertificateList(engine.getCertificates(),true);
	}
	
	/**
	 * CRLs from the signature.
	 */
	public CRLList getCRLs() {
		return new CRLList(engine.getCrls(),true);
	}
	
	/**
	 * The signed data in the form of a memory buffer.
	 */
	public byte[] getDataBytes() {
		return engine.getDataBytes();
	}
	
	public void setDataBytes(byte[] value) throws ObnoRixException{
		try {
			// The array is cloned before it reaches the engine, so later changes to the caller's
			// array do not affect the pending verification. Null is passed through as null.
			engine.setDataBytes((value != null ? value.clone() : null));
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * The data file to verify the signature against.
	 */
	public String getDataFile() {
		return engine.getDataFile();
	}
	
	/**
	 * The data file to verify the signature against.
	 */
	public void setDataFile(String value) throws ObnoRixException{
		try {
			engine.setDataFile(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * The stream to read the data to verify the signature against.
	 */
	public InputStream getDataStream() {
		return engine.getDataStream();
	}
	
	/**
	 * The stream to read the data to verify the signature against.
	 */
	public void setDataStream(InputStream value) throws ObnoRixException{
		try {
			engine.setDataStream(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * Turns on FIPS compliant mode.
	 */
	public boolean isFIPSMode() {
		return engine.isFIPSMode();
	}
	
	/**
	 * Turns on FIPS compliant mode.
	 */
	public void setFIPSMode(boolean value) throws ObnoRixException{
		try {
			engine.setFIPSMode(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * Whether chain validation errors are ignored.
	 */
	public boolean isIgnoreChainValidationErrors() {
		return engine.isIgnoreChainValidationErrors();
	}
	
	/**
	 * Whether chain validation errors are ignored.
	 */
	public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException{
		try {
			engine.setIgnoreChainValidationErrors(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * The signature to validate, in the form of a memory buffer.
	 */
	public byte[] getInputBytes() {
		return engine.getInputBytes();
	}
	
	/**
	 * The signature to validate, in the form of a memory buffer.
	 */
	public void setInputBytes(byte[] value) throws ObnoRixException{
		try {
			// Cloned for the same reason as setDataBytes; null is passed through.
			engine.setInputBytes((value != null ? value.clone() : null));
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * The path to the signature to validate.
	 */
	public String getInputFile() {
		return engine.getInputFile();
	}
	
	/**
	 * The path to the signature to validate.
	 */
	public void setInputFile(String value) throws ObnoRixException{
		try {
			engine.setInputFile(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * Whether the input contains a message digest instead of the original data.
	 */
	public boolean isInputIsHash() {
		// Maps to the engine's content-is-hash flag.
		return engine.isContentIsHash();
	}
	
	/**
	 * Whether the input contains a message digest instead of the original data.
	 */
	public void setInputIsHash(boolean value) throws ObnoRixException{
		try {
			engine.setContentIsHash(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * The stream to read the signature to validate.
	 */
	public InputStream getInputStream() {
		return engine.getInputStream();
	}
	
	/**
	 * The stream to read the signature to validate.
	 */
	public void setInputStream(InputStream value) throws ObnoRixException{
		try {
			engine.setInputStream(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * Known certificates to be used during signature validation.
	 */
	public CertificateList getKnownCertificates() {
		return new CertificateList(engine.getKnownCertificates(),false);
	}
	
	public void setKnownCertificates(CertificateList value) {
		engine.setKnownCertificates((value != null ? (CertificateWrapperList)(value.getList()) : null));
	}
	
	/**
	 * Known CRLs to be used during signature validation.
	 */
	public CRLList getKnownCRLs() {
		return new CRLList(engine.getKnownCRLs(),false);
	}
	
	public void setKnownCRLs(CRLList value) {
		// CRL lists expose their backing object through getBacking(), not getList(). It must be a
		// CrlList, or the cast throws.
		engine.setKnownCRLs((value != null ? (CrlList)(value.getBacking()) : null));
	}
	
	/**
	 * Known OCSP responses to be used during signature validation.
	 */
	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.getKnownOCSPs(),false);
	}
	
	public void setKnownOCSPs(OCSPResponseList value) {
		engine.setKnownOCSPs((value != null ? (OcspResponseList)(value.getList()) : null));
	}
	
	/**
	 * OCSP responses from the signature.
	 */
	public OCSPResponseList getOCSPs() {
		return new OCSPResponseList(engine.getOcspResponses(),true);
	}
	
	/**
	 * Whether signature validation is performed off-line.
	 */
	public boolean isOfflineMode() {
		return engine.isOfflineMode();
	}
	
	/**
	 * Whether signature validation is performed off-line.
	 */
	public void setOfflineMode(boolean value) throws ObnoRixException{
		try {
			engine.setOfflineMode(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * The output data in the form of a memory buffer.
	 */
	public byte[] getOutputBytes() {
		// The output buffer is read from the engine's hash bytes.
		return engine.getHashBytes();
	}
	
	/**
	 * The path to a file where the output data is saved.
	 */
	public String getOutputFile() {
		return engine.getOutputFile();
	}
	
	/**
	 * The path to a file where the output data is saved.
	 */
	public void setOutputFile(String value) throws ObnoRixException{
		try {
			engine.setOutputFile(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * The stream to save the output data to.
	 */
	public OutputStream getOutputStream() {
		return engine.getOutputStream();
	}
	
	/**
	 * The stream to save the output data to.
	 */
	public void setOutputStream(OutputStream value) throws ObnoRixException{
		try {
			engine.setOutputStream(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * The chain validation profile.
	 */
	public String getProfile() {
		return engine.getContextName();
	}
	
	/**
	 * The chain validation profile.
	 */
	public void setProfile(String value) throws ObnoRixException{
		try {
			engine.setContextName(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * Proxy server settings object.
	 */
	public ProxySettings getProxy() {
		// Returns null when the engine has no proxy settings. Otherwise a new wrapper is built on
		// each call, so two calls return different objects.
		app.signing.AuthSettings p = engine.getProxy();            
		if (p != null) {
			return new ProxySettings(p);          
		}           
		return null;
	}
	
	/**
	 * Revocation check mode used in signature validation.
	 */
	public int getRevocationCheck() {
		return engine.getRevocationCheck();
	}
	
	/**
	 * Revocation check mode used in signature validation.
	 */
	public void setRevocationCheck(int value) throws ObnoRixException{
		try {
			engine.setRevocationCheck(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * The signature being validated.
	 */
	public CAdESSignature getSignature() {
		// Returns null until the engine has a report to wrap.
		app.signing.SignerSettings b = engine.getReport();            
		if (b != null) {
			return new CAdESSignature(b);          
		}           
		return null;
	}
	
	/**
	 * Signed attributes of the signature.
	 */
	public SignatureAttributeList getSignedAttributes() {
		return new SignatureAttributeList(engine.getSignedAttributes(),true);
	}
	
	/**
	 * The signature's signing certificate.
	 */
	public Certificate getSigningCertificate() {
		app.signing.CertificateWrapper b = engine.getSignerCertificate();            
		if (b != null) {
			return new Certificate(b);          
		}           
		return null;
	}
	
	/**
	 * Socket settings object.
	 */
	public SocketSettings getSocketSettings() {
		app.signing.ConnectionOptions p = engine.getSocketSettings();            
		if (p != null) {
			return new SocketSettings(p);          
		}           
		return null;
	}
	
	/**
	 * The timestamp from the signature.
	 */
	public TimestampInfo getTimestamp() {
		app.signing.TspTokenInfo b = engine.getTimestampInfo();            
		if (b != null) {
			return new TimestampInfo(b);          
		}           
		return null;
	}
	
	/**
	 * Client certificates used by the TLS client.
	 */
	public CertificateList getTLSClientChain() {
		return new CertificateList(engine.getTLSClientChain(),false);
	}
	
	public void setTLSClientChain(CertificateList value) {
		engine.setTLSClientChain((value != null ? (CertificateWrapperList)(value.getList()) : null));
	}
	
	/**
	 * The TLS certificate chain of the server.
	 */
	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.getTLSServerChain(),true);
	}
	
	/**
	 * TLS settings object.
	 */
	public TLSSettings getTLSSettings() {
		app.signing.SslSettings p = engine.getTLSSettings();            
		if (p != null) {
			return new TLSSettings(p);          
		}           
		return null;
	}
	
	/**
	 * Trusted certificates.
	 */
	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.getTrustedCertificates(),false);
	}
	
	public void setTrustedCertificates(CertificateList value) {
		engine.setTrustedCertificates((value != null ? (CertificateWrapperList)(value.getList()) : null));
	}
	
	/**
	 * The certificate used to sign the timestamp.
	 */
	public Certificate getTSACertificate() {
		app.signing.CertificateWrapper b = engine.getTimestampCertificate();            
		if (b != null) {
			return new Certificate(b);          
		}           
		return null;
	}
	
	/**
	 * Unsigned attributes of the signature.
	 */
	public SignatureAttributeList getUnsignedAttributes() {
		return new SignatureAttributeList(engine.getUnsignedAttributes(),true);
	}
	
	/**
	 * The date and time to use during the certificate chain validation procedure.
	 */
	public String getValidationMoment() {
		return engine.getValidationMoment();
	}
	
	/**
	 * The date and time to use during the certificate chain validation procedure.
	 */
	public void setValidationMoment(String value) throws ObnoRixException{
		try {
			engine.setValidationMoment(value);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	/**
	 * Get the current Runtime licence.
	 * Initially null, but may be assigned to by the user.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense == null || runtimeLicense.length() <= 0) {
			try {
				// This runs only when no key is set (null or empty). Failures from the machine-key
				// lookup are swallowed, so the result may still be null here.
				runtimeLicense = LicenseChecker.checkMachineKey(282, Cadesverifier.class, new int[1]);
			} catch (Exception e) {
			}
			// A key found on the machine is stored and pushed to the endpoint, so later calls
			// reuse it without another lookup.
			if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}

		// Never returns null; an empty string means no key is available.
		return runtimeLicense == null ? "" : runtimeLicense;
	}

	/**
	 * Assign a new Runtime licence.
	 * Passing "-" clears the current licence.
	 */
	public void setRuntimeLicense(String key) {
		// Null or empty keys are ignored and the current key is kept.
		if (key != null && key.length() > 0) {
			runtimeLicense = key;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		// This check must follow the one above. "-" first passes the length test and is stored,
		// then is cleared here. The endpoint ends up with an empty key and the field with null.
		if ("-".equals(key)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
	
	private void verifyLicense() {
		try {
			// Any RuntimeException from the key check is handled below. With no Context it is
			// always rethrown. With a Context, only messages containing "code: N" or "code: O" are
			// rethrown. Any other failure shows the evaluation dialog and the call continues.
			LicenseChecker.checkRuntimeKey(282, Cadesverifier.class, runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2022", e.getMessage());
			if (context != null) {
				if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
					throw e;
				} else {
					showEvaluationDialog("ObnoRix 2022 (Cadesverifier component).\r\n" +
							"This application uses an evaluation version of the component. You may test it for a period of 30 days" +
							" as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
							"please visit www.vendor.example.");
					// Marks the instance initialized on the dialog path too. The dialog therefore
					// appears at most once per instance.
					initialized = true;
					return;
				}
			} else {
				throw e;
			}
		} finally {
			// The Context is cleared on every path, including rethrows. It is used only for this
			// one check, and it is not kept referenced afterwards.
			context = null;
		}
	}

	private void showEvaluationDialog(String msg) {
		// onLooper is true when the calling thread has no Looper yet, the reverse of what the name
		// suggests. In that case a Looper is prepared here and run below, so the dialog can be
		// shown on a worker thread.
		boolean onLooper = Looper.myLooper() == null;
		if (onLooper) {
			Looper.prepare();
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The Handler is created after Looper.prepare(), so it binds to this thread's looper. On a
		// thread with no looper the no-argument Handler constructor throws, so this must stay
		// after the prepare step.
		Handler h = new Handler();
		final boolean looper = onLooper;
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						if (looper) {
							// Only a looper that showEvaluationDialog prepared itself is quit.
							// Quitting it makes the Looper.loop() call below return. An existing
							// looper, such as the main thread's, is left running.
							Looper.myLooper().quit();
						}
						break;
				}
			}
		};

		builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", dialogClickListener);

		if (onLooper) {
			// show() is posted rather than called directly. The runnable then runs once
			// Looper.loop() starts on this thread.
			h.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});

			// This blocks the calling thread until OK is pressed and the looper quits. The dialog
			// is not cancelable, so OK is the only way out.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else {
			builder.show();
		}
	}

	
	/**
	 * Sets or retrieves a configuration setting.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			// The license is checked lazily, on the first call to config, doAction, verify or
			// verifyDetached, not in the constructor. verifyLicense throws a RuntimeException,
			// which the XmlSecurityException catch does not wrap. It reaches the caller unwrapped
			// and leaves initialized false, so the next call checks again.
			if (!initialized) {
				verifyLicense();
				initialized = true;
				// Once the check passes, the current key is pushed to NeoOuterLayerEndpoint again
				// before the engine is used.
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.parseLine(configurationString);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Performs an additional action.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.lookup(actionID, actionParams);
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Verifies the signature.
	 */
	public void verify() throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.verify();
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Verifies a detached signature against the supplied data.
	 */
	public void verifyDetached() throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.verifyDetached();
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Disposes the current instance of the class.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (engine != null) {
				// The engine field is not cleared here. If dispose was called explicitly, finalize
				// calls it again and release() runs a second time.
				engine.release(); //will release the object and isn't necessarily equal to making it null.
			}
		}
		catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try { 
			dispose(); 
		} finally { 
			// The finally block makes super.finalize() run even when dispose throws
			// ObnoRixException.
			super.finalize(); 
		} 
	}


	//*********** Events ***********


	/**
	 * Fired when the component receives an intercepted event from the supercore.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj)
	{
		// With no listener the event is dropped. For the array-based events, the engine's own
		// value is left in place.
		if (eventListener != null) {
			CadesverifierSupercoreInterceptEvent e = new CadesverifierSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try {
				eventListener.supercoreIntercept(e);
			} catch (Throwable ex) {
				// A failing handler is wrapped with error code -1 and sent to the listener's error
				// handler. It is then reported to the engine. If error() itself throws, that
				// Throwable escapes this method and reportException is skipped.
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
		}
	}

	/**
	 * Fired when a certificate or revocation element needs to be downloaded for chain validation.
	 */
	@Override
	public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action)
	{
		if (eventListener != null) {
			CadesverifierChainElementDownloadEvent e = new CadesverifierChainElementDownloadEvent(this);
			e.kind = kind;
			e.certRDN = certRDN;
			e.CACertRDN = CACertRDN;
			e.location = location;
			// action is a single-element in/out array and must have length of at least 1. The
			// handler's choice is copied back after the call.
			e.action = action[0];
			try {
				eventListener.chainElementDownload(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the ChainElementDownload event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			// This copy-back runs even when the handler threw. Any change the handler made to
			// e.action before failing is still returned to the engine.
			action[0] = e.action;
		}
	}

	/**
	 * Fired when an additional certificate or revocation element is needed to proceed with validation.
	 */
	@Override
	public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN)
	{
		if (eventListener != null) {
			CadesverifierChainElementNeededEvent e = new CadesverifierChainElementNeededEvent(this);
			e.kind = kind;
			e.certRDN = certRDN;
			e.CACertRDN = CACertRDN;
			try {
				eventListener.chainElementNeeded(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the ChainElementNeeded event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
		}
	}

	/**
	 * Fired when the certificate chain validation procedure is complete.
	 */
	@Override
	public void fireChainValidated(String subjectRDN, int validationResult, int validationDetails)
	{
		if (eventListener != null) {
			CadesverifierChainValidatedEvent e = new CadesverifierChainValidatedEvent(this);
			e.subjectRDN = subjectRDN;
			e.validationResult = validationResult;
			e.validationDetails = validationDetails;
			try {
				eventListener.chainValidated(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the ChainValidated event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
		}
	}

	/**
	 * Reports the progress of the certificate chain validation procedure.
	 */
	@Override
	public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action)
	{
		if (eventListener != null) {
			CadesverifierChainValidationProgressEvent e = new CadesverifierChainValidationProgressEvent(this);
			e.eventKind = eventKind;
			e.certRDN = certRDN;
			e.CACertRDN = CACertRDN;
			e.action = action[0];
			try {
				eventListener.chainValidationProgress(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the ChainValidationProgress event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			action[0] = e.action;
		}
	}

	/**
	 * Fired when the component reports an error.
	 */
	@Override
	public void fireError(int errorCode, String description)
	{
		if (eventListener != null) {
			CadesverifierErrorEvent e = new CadesverifierErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try {
				eventListener.error(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
				// A failing error handler is reported only to the engine. Calling error() again
				// would re-enter the handler that just failed.
				this.engine.reportException(e2);
			}
		}
	}

	/**
	 * Fired when the component sends a notification.
	 */
	public void fireNotification(String eventID, String eventParam)
	{
		if (eventListener != null) {
			CadesverifierNotificationEvent e = new CadesverifierNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			try {
				eventListener.notification(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
		}
	}

	/**
	 * Fired when the component locates a signature.
	 * The handler decides whether the signature and its chain are validated.
	 */
	@Override
	public void fireSignatureFound(int scope, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean last, boolean[] validateSignature, boolean[] validateChain)
	{
		if (eventListener != null) {
			CadesverifierSignatureFoundEvent e = new CadesverifierSignatureFoundEvent(this);
			e.scope = scope;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.certFound = certFound;
			e.last = last;
			// validateSignature and validateChain are in/out arrays of length of at least 1. The
			// engine's defaults go to the handler, and its choices are written back afterwards.
			e.validateSignature = validateSignature[0];
			e.validateChain = validateChain[0];
			try {
				eventListener.signatureFound(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SignatureFound event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			// These are written back even if the handler threw, as in the other in/out events.
			validateSignature[0] = e.validateSignature;
			validateChain[0] = e.validateChain;
		}
	}

	/**
	 * Notifies the caller of the results of a single signature validation.
	 */
	@Override
	public void fireSignatureProcessed(int validationResult, int chainValidationResult, int chainValidationDetails, boolean last, boolean[] proceed)
	{
		if (eventListener != null) {
			CadesverifierSignatureProcessedEvent e = new CadesverifierSignatureProcessedEvent(this);
			e.validationResult = validationResult;
			e.chainValidationResult = chainValidationResult;
			e.chainValidationDetails = chainValidationDetails;
			e.last = last;
			// proceed carries the engine's default in and the handler's decision out. It is copied
			// back even after a handler failure.
			e.proceed = proceed[0];
			try {
				eventListener.signatureProcessed(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SignatureProcessed event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			proceed[0] = e.proceed;
		}
	}

	/**
	 * Fired when a signature has been validated.
	 * The handler decides whether to proceed.
	 */
	@Override
	public void fireSignatureValidated(int validationResult, boolean[] proceed)
	{
		if (eventListener != null) {
			CadesverifierSignatureValidatedEvent e = new CadesverifierSignatureValidatedEvent(this);
			e.validationResult = validationResult;
			e.proceed = proceed[0];
			try {
				eventListener.signatureValidated(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SignatureValidated event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			proceed[0] = e.proceed;
		}
	}

	/**
	 * Fired when the component locates a timestamp.
	 * The handler decides whether the timestamp and its chain are validated.
	 */
	@Override
	public void fireTimestampFound(int timestampType, String time, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean last, boolean[] validateTimestamp, boolean[] validateChain)
	{
		if (eventListener != null) {
			CadesverifierTimestampFoundEvent e = new CadesverifierTimestampFoundEvent(this);
			e.timestampType = timestampType;
			e.time = time;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.certFound = certFound;
			e.last = last;
			e.validateTimestamp = validateTimestamp[0];
			e.validateChain = validateChain[0];
			try {
				eventListener.timestampFound(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TimestampFound event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			validateTimestamp[0] = e.validateTimestamp;
			validateChain[0] = e.validateChain;
		}
	}

	/**
	 * Notifies the caller of the results of a single timestamp validation.
	 */
	@Override
	public void fireTimestampProcessed(int validationResult, int chainValidationResult, int chainValidationDetails, boolean last, boolean[] proceed)
	{
		if (eventListener != null) {
			CadesverifierTimestampProcessedEvent e = new CadesverifierTimestampProcessedEvent(this);
			e.validationResult = validationResult;
			e.chainValidationResult = chainValidationResult;
			e.chainValidationDetails = chainValidationDetails;
			e.last = last;
			e.proceed = proceed[0];
			try {
				eventListener.timestampProcessed(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TimestampProcessed event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			proceed[0] = e.proceed;
		}
	}

	/**
	 * Fired when a timestamp has been validated.
	 * The handler decides whether to proceed.
	 */
	@Override
	public void fireTimestampValidated(int validationResult, boolean[] proceed)
	{
		if (eventListener != null) {
			CadesverifierTimestampValidatedEvent e = new CadesverifierTimestampValidatedEvent(this);
			e.validationResult = validationResult;
			e.proceed = proceed[0];
			try {
				eventListener.timestampValidated(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TimestampValidated event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			proceed[0] = e.proceed;
		}
	}

	/**
	 * Fired when a client certificate is needed for a TLS connection.
	 */
	@Override
	public void fireTLSCertNeeded(String host, String CANames)
	{
		if (eventListener != null) {
			CadesverifierTLSCertNeededEvent e = new CadesverifierTLSCertNeededEvent(this);
			e.host = host;
			e.CANames = CANames;
			try {
				eventListener.TLSCertNeeded(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
		}
	}

	/**
	 * Fired to validate the TLS server certificate.
	 * The handler decides whether the certificate is accepted.
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept)
	{
		if (eventListener != null) {
			CadesverifierTLSCertValidateEvent e = new CadesverifierTLSCertValidateEvent(this);
			e.serverHost = serverHost;
			e.serverIP = serverIP;
			// accept starts as the engine's own verdict on the server certificate. Whatever the
			// handler leaves in e.accept replaces it.
			e.accept = accept[0];
			try {
				eventListener.TLSCertValidate(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			accept[0] = e.accept;
		}
	}

	/**
	 * Fired when a TLS connection is established.
	 */
	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort)
	{
		if (eventListener != null) {
			CadesverifierTLSEstablishedEvent e = new CadesverifierTLSEstablishedEvent(this);
			e.host = host;
			e.version = version;
			e.ciphersuite = ciphersuite;
			e.connectionId = connectionId;
			// Setting e.abort to true in the handler is returned to the engine through abort[0].
			e.abort = abort[0];
			try {
				eventListener.TLSEstablished(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSEstablished event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			abort[0] = e.abort;
		}
	}

	/**
	 * Fired during a TLS handshake.
	 */
	@Override
	public void fireTLSHandshake(String host, boolean[] abort)
	{
		if (eventListener != null) {
			CadesverifierTLSHandshakeEvent e = new CadesverifierTLSHandshakeEvent(this);
			e.host = host;
			e.abort = abort[0];
			try {
				eventListener.TLSHandshake(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSHandshake event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
			abort[0] = e.abort;
		}
	}

	/**
	 * Fired when a TLS connection is shut down.
	 */
	@Override
	public void fireTLSShutdown(String host)
	{
		if (eventListener != null) {
			CadesverifierTLSShutdownEvent e = new CadesverifierTLSShutdownEvent(this);
			e.host = host;
			try {
				eventListener.TLSShutdown(e);
			} catch (Throwable ex) {
				XmlSecurityException e2 = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSShutdown event handler: " + ex.getMessage());
				CadesverifierErrorEvent e3 = new CadesverifierErrorEvent(this);
				e3.errorCode = e2.getErrorCode();
				e3.description = e2.getMessage();
				eventListener.error(e3);
				this.engine.reportException(e2);
			}
		}
	}

	/**
	 * Sets the event listener of the class, replacing any previous one.
	 */
	public synchronized void addCadesverifierEventListener(CadesverifierEventListener listener) throws TooManyListenersException {
		// Only one listener is kept, and adding a listener replaces the previous one.
		// TooManyListenersException is declared but never thrown here.
		this.eventListener = listener;
	}

	/**
	 * Removes the event listener of the class.
	 */
	public synchronized void removeCadesverifierEventListener(CadesverifierEventListener listener) {
		// The argument is ignored, so whatever listener is currently set is removed.
		this.eventListener = null;
	}
}
