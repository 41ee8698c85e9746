/*
 * Wraps an app.signing.AsicVerifier engine as a bean-style component for checking ASiC signature
 * containers. Property getters and setters pass straight to the engine, and the setters and
 * operations rethrow the engine's XmlSecurityException as ObnoRixException. The first operation
 * call on an instance runs a runtime license check, which may show a blocking dialog, before any
 * engine work. The engine calls back into the fire* methods. Each one copies its arguments into an
 * event object, calls the single registered listener, and copies any writable fields back through
 * one-element arrays. A typical order is construct, set properties and the listener, run
 * operations such as open or verify, then dispose.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CrlList;
import app.signing.CertificateWrapperList;
import app.signing.OcspResponseList;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.AsicVerifier;
import app.signing.XmlSecurityException;
import app.signing.ContainerNotifier;
import app.signing.InterceptEvents;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps the AsicVerifier engine. Property calls are passed to it, and XmlSecurityException is
 * rethrown as ObnoRixException. Engine callbacks are turned into event objects for the
 * single registered listener.
 */
public class Asicverifier implements app.signing.XmlSignatureEventListener, ContainerNotifier, InterceptEvents, Serializable {

	
	/**
	 * The about text comes from AboutPropertyEditor, and the setter discards its argument, so the
	 * property is effectively read-only.
	 */
	public String getAbout() {   return AboutPropertyEditor.getAboutText();   } public void setAbout(String s) { }
/**
 * Extraction mode values for setExtractionMode. The constructor starts the engine at aemNone.
 */
public static final int aemNone = 0;
public static final int aemAll = 1;
public static final int aemSigned = 2;
public static final int aemSignedAndValid = 3;
/**
 * Revocation check values for setRevocationCheck, which stores them as the engine's validation
 * mode. The constructor defaults to crcAuto.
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
	private transient String licenseKey = null;
	/**
	 * License key given to the constructor or setRuntimeLicense. It is pushed to
	 * NeoOuterLayerEndpoint.setRtk and checked by checkLicense.
	 */
	private String runtimeLicense;
	/**
	 * Context used only to build the evaluation dialog. checkLicense clears it in its finally
	 * block, so at most one dialog can ever be shown per instance.
	 */
	private Context context;
	/**
	 * Holds all property and container state. The wrapper keeps only the license, context,
	 * listener and evaluation flag itself.
	 */
	private AsicVerifier engine = null;
	/**
	 * Monitor object handed to the engine at construction. Nothing in this class synchronizes on
	 * it.
	 */
	private Object lock = null;

	/**
	 * Single listener slot. While it is null, every fire* method returns without touching its
	 * in/out arrays, so the engine keeps its own values.
	 */
	private transient AsicverifierEventListener eventListener = null;

	/**
	 * Set after the first successful license check, so the check runs on the first operation call
	 * only.
	 */
	private boolean evaluationStarted = false;

	/**
	 * Builds a component with no Android context and no runtime license.
	 */
	public Asicverifier() {
		this(null, null);
	}

	/**
	 * With only a context, the license must come from setRuntimeLicense or the machine-key lookup
	 * in getRuntimeLicense.
	 */
	public Asicverifier(Context context){
		this(context, null);
	}

	/**
	 * Without a context, a failed license check always rethrows instead of showing the evaluation
	 * dialog.
	 */
	public Asicverifier(String runtimeLicense) {
		this(null, runtimeLicense);
	}

	/**
	 * Connects the endpoint and pushes the license first, then loads the library, ignoring any
	 * failure. It then creates the engine and applies the defaults. An XmlSecurityException from
	 * any default setter is swallowed, so this constructor never reports it.
	 */
	public Asicverifier(Context android_context, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = android_context;

		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		try {
			JNIExtractor.loadLib();
		} catch (Exception e) {}
		try {
			lock = new Object();
			// The engine gets this object as its callback target, which is how the fire* methods
			// below are reached, and shares the lock object.
			engine = new AsicVerifier(this, lock);
			// The defaults below are applied while the engine is flagged as being constructed
			engine.constructing = true;
		    // Runs only while the engine reports itself disabled. It then sets the flag to whether
		    // the constructing thread has a Looper: true on a thread with a Looper, false on a
		    // plain worker thread.
		    if (AsicVerifier.isDisabled()) AsicVerifier.setDisabled(Looper.myLooper() != null);
			engine.setAutoValidateSignatures(true);
				engine.setExtractionMode(aemNone);
				engine.setFIPSMode(false);
				engine.setIgnoreChainValidationErrors(false);
				// File, path, name and time properties start as empty strings rather than null.
				engine.setInputFile("");
				engine.setForceCompleteChainValidation(false);
				engine.setOutputFile("");
				engine.setExtractPath("");
				engine.setCertificateName("");
				engine.setValidationMode(crcAuto);
				engine.setSigningTime("");
			} catch (XmlSecurityException ex) {
			}
		// Placed after the try so the constructing flag is cleared even when one of the default
		// setters throws.
		engine.constructing = false;
	}

	/**
	 * Reads the engine's aggregate result directly. Unlike the operations, it does no license
	 * check.
	 */
	public boolean isAllSignaturesValid() {
		return engine.getAllSignaturesValid();
	}

	public boolean isAutoValidateSignatures() {
		return engine.getAutoValidateSignatures();
	}

	/**
	 * Same pattern as every throwing setter below: forward to the engine and wrap any
	 * XmlSecurityException in ObnoRixException with the original as cause.
	 */
	public void setAutoValidateSignatures(boolean autoValidateSignatures) throws ObnoRixException {
		try {
			engine.setAutoValidateSignatures(autoValidateSignatures);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Wraps the engine's signer certificate list. The flag is false for every list here that also
	 * has a setter and true for each list without one.
	 */
	public CertificateList getBlockedCertificates() {
		return new CertificateList(engine.getSignerCertificates(), false);
	}

	/**
	 * A null argument passes null to the engine. Otherwise the backing CertificateWrapperList is
	 * unwrapped by a cast and handed over, so the engine gets the list object itself.
	 */
	public void setBlockedCertificates(CertificateList value) {
		CertificateWrapperList list = null;
			if (value != null) {
				list = (CertificateWrapperList) value.getList();
			}
			engine.setSignerCertificates(list);
	}

	/**
	 * Read-only view of the engine's certificate index, hence the true flag.
	 */
	public CertificateList getCertificates() {
		return new CertificateList(engine.getCertIndex(), true);
	}

	/**
	 * Read-only view of the engine's CRL index.
	 */
	public CRLList getCRLs() {
		return new CRLList(engine.getCrlIndex(), true);
	}

	/**
	 * Returns the engine's mode value, which setExtractionMode sets from the aem constants.
	 */
	public int getExtractionMode() {
		return engine.getModeValue();
	}

	public void setExtractionMode(int extractMode) throws ObnoRixException {
		try {
			engine.setExtractionMode(extractMode);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Read-only view of the files in the container as the engine lists them.
	 */
	public ArchivedFileList getFiles() {
		return new ArchivedFileList(engine.getFileList(), true);
	}

	public boolean isFIPSMode() {
		return engine.isFIPSMode();
	}

	public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
		try {
			engine.setFIPSMode(fIPSMode);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public boolean isIgnoreChainValidationErrors() {
		return engine.isIgnoreChainValidationErrors();
	}

	public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) throws ObnoRixException {
		try {
			engine.setIgnoreChainValidationErrors(ignoreChainValidationErrors);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Returns whatever array the engine holds. No copy is made here.
	 */
	public byte[] getInputBytes() {
		return engine.getInputBytes();
	}

	public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
		try {
			// The setter clones the array, so later changes to the caller's array do not reach the
			// engine. Null is passed through as null.
			engine.setInputBytes((inputBytes != null) ? (inputBytes.clone()) : ((byte[]) null));
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String getInputFile() {
		return engine.getInputFile();
	}

	public void setInputFile(String inputFile) throws ObnoRixException {
		try {
			engine.setInputFile(inputFile);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Returns the stream the engine currently holds, if any.
	 */
	public InputStream getInputStream() {
		return engine.getInputStream();
	}

	public void setInputStream(InputStream inputStream) throws ObnoRixException {
		try {
			engine.setInputStream(inputStream);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Backed by the engine's timestamp certificate list, which the setter below also writes.
	 */
	public CertificateList getKnownCertificates() {
		return new CertificateList(engine.getTimestampCertificates(), false);
	}

	public void setKnownCertificates(CertificateList value) {
		CertificateWrapperList list = null;
			if (value != null) {
				list = (CertificateWrapperList) value.getList();
			}
			engine.setTimestampCertificates(list);
	}

	public CRLList getKnownCRLs() {
		return new CRLList(engine.getCrlList(), false);
	}

	/**
	 * Unlike the certificate setters, this unwraps through getBacking and casts to CrlList.
	 */
	public void setKnownCRLs(CRLList value) {
		CrlList list = null;
			if (value != null) {
				list = (CrlList) value.getBacking();
			}
			engine.setCrlList(list);
	}

	/**
	 * Backed by the engine's OCSP list, which setKnownOCSPs writes.
	 */
	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.getOcspList(), false);
	}

	public void setKnownOCSPs(OCSPResponseList value) {
		OcspResponseList list = null;
			if (value != null) {
				list = (OcspResponseList) value.getList();
			}
			engine.setOcspList(list);
	}

	/**
	 * Read-only view of the engine's OCSP index.
	 */
	public OCSPResponseList getOCSPs() {
		return new OCSPResponseList(engine.getOcspIndex(), true);
	}

	/**
	 * Offline mode and the engine's force-complete-chain-validation flag are the same state, and
	 * both default to false.
	 */
	public boolean isOfflineMode() {
		return engine.isForceCompleteChainValidation();
	}

	public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
		try {
			engine.setForceCompleteChainValidation(offlineMode);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Output bytes have no setter here. They only reflect what the engine produced.
	 */
	public byte[] getOutputBytes() {
		return engine.getOutputBytes();
	}

	public String getOutputFile() {
		return engine.getOutputFile();
	}

	public void setOutputFile(String outputFile) throws ObnoRixException {
		try {
			engine.setOutputFile(outputFile);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The output path property is stored as the engine's extract path.
	 */
	public String getOutputPath() {
		return engine.getExtractPath();
	}

	public void setOutputPath(String outputPath) throws ObnoRixException {
		try {
			engine.setExtractPath(outputPath);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public OutputStream getOutputStream() {
		return engine.getOutputStream();
	}

	public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
		try {
			engine.setOutputStream(outputStream);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The profile property is stored as the engine's certificate name.
	 */
	public String getProfile() {
		return engine.getCertificateName();
	}

	public void setProfile(String profile) throws ObnoRixException {
		try {
			engine.setCertificateName(profile);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Returns the engine's validation mode, one of the crc constants when set through this class.
	 */
	public int getRevocationCheck() {
		return engine.getValidationMode();
	}

	public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
		try {
			engine.setValidationMode(revocationCheck);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Read-only view of the signatures the engine holds.
	 */
	public ASiCSignatureList getSignatures() {
		return new ASiCSignatureList(engine.getAsicSignatureList(), true);
	}

	/**
	 * Builds a new SocketSettings wrapper on each call around the engine's ConnectionOptions, or
	 * returns null when the engine has none.
	 */
	public SocketSettings getSocketSettings() {
		ConnectionOptions socketSettings = engine.getValidationLogger();
		return (socketSettings != null) ? new SocketSettings(socketSettings) : ((SocketSettings) null);
	}

	/**
	 * Read-only timestamp list built from the engine's signature list.
	 */
	public TimestampInfoList getTimestamps() {
		return new TimestampInfoList(engine.getSignatureList(), true);
	}

	/**
	 * The getter reads getSignatureDocuments while the setter writes setSignatureDocumentsAlt.
	 * Both sides use the same null handling as the other certificate setters.
	 */
	public CertificateList getTLSClientChain() {
		return new CertificateList(engine.getSignatureDocuments(), false);
	}

	public void setTLSClientChain(CertificateList value) {
		CertificateWrapperList list = null;
			if (value != null) {
				list = (CertificateWrapperList) value.getList();
			}
			engine.setSignatureDocumentsAlt(list);
	}

	/**
	 * Read-only view, flagged true, of the engine's copied signature document list.
	 */
	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.getSignatureDocumentsCopy(), true);
	}

	/**
	 * Like getSocketSettings: a fresh wrapper on each call, or null when the engine returns null.
	 */
	public TLSSettings getTLSSettings() {
		SslSettings tlsSettings = engine.getValidatorLogger();
		return (tlsSettings != null) ? new TLSSettings(tlsSettings) : ((TLSSettings) null);
	}

	/**
	 * Backed by the engine's chain certificate list, which setTrustedCertificates writes.
	 */
	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.getChainCertificates(), false);
	}

	public void setTrustedCertificates(CertificateList value) {
		CertificateWrapperList list = null;
			if (value != null) {
				list = (CertificateWrapperList) value.getList();
			}
			engine.setChainCertificates(list);
	}

	/**
	 * The validation moment is kept as the engine's signing time text. It defaults to an empty
	 * string.
	 */
	public String getValidationMoment() {
		return engine.getSigningTimeText();
	}

	public void setValidationMoment(String validationMoment) throws ObnoRixException {
		try {
			engine.setSigningTime(validationMoment);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * A non-empty stored key is returned as is. Otherwise it asks LicenseChecker for a machine key
	 * with the same identifier checkLicense uses, ignoring any exception. A non-null result is
	 * stored and pushed to the endpoint. For example, with no key set and a lookup that throws,
	 * the result is the empty string.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null && runtimeLicense.length() > 0) return this.runtimeLicense;
		try {
			runtimeLicense = licensing.LicenseChecker.checkMachineKey(912, Asicverifier.class, new int[1]);
		} catch (Exception e){}
		if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		return (runtimeLicense == null) ? "" : runtimeLicense;
	}

	/**
	 * A null or empty key is ignored. The string "-" first passes the non-empty branch and is
	 * stored, then the second branch clears it to null and pushes an empty key, so "-" ends as a
	 * reset.
	 */
	public void setRuntimeLicense(String key) {
		if (key != null && key.length() > 0) {
			runtimeLicense = key;
			NeoOuterLayerEndpoint.setRtk(key);
		}
		if ("-".equals(key)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	/**
	 * On a RuntimeException it logs the message, then rethrows when there is no context or the
	 * message contains one of the two listed codes. Otherwise it shows the evaluation dialog and
	 * marks evaluation started. The finally block drops the context in every case, so a later
	 * check cannot show the dialog again and would rethrow.
	 */
	private void checkLicense() {
		try {
			licensing.LicenseChecker.checkRuntimeKey(912, Asicverifier.class, runtimeLicense);
		} catch (RuntimeException ex) {
			Log.e("ObnoRix 2022", ex.getMessage());
			if (this.context == null) throw ex;
			if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) throw ex;

			showEvaluationDialog("ObnoRix 2022 (Asicverifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, "
							+ "please visit www.component-vendor.example.");
			evaluationStarted = true;
		} finally {
			this.context = null;
		}
	}

	/**
	 * Blocks the calling thread until the dialog is dismissed when the thread had no Looper. A
	 * thread that already has one shows the dialog and returns at once.
	 */
	private void showEvaluationDialog(String msg) {
		boolean neededALooper = (Looper.myLooper() == null);
		if (neededALooper) {
			Looper.prepare();
		}

		// Handler() binds to the current thread's Looper, which Looper.prepare above guarantees
		// exists.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler handler = new Handler();

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// The dialog is closed first. The loop started below is then quit only when the
				// click is delivered on the same looper the handler was bound to.
				dialog.cancel();
				if (Looper.myLooper() == handler.getLooper()) Looper.myLooper().quit();
			}
		};

		// With cancel disabled, the OK button is the only way to dismiss the dialog and end the
		// loop.
		builder.setMessage(msg).setCancelable(false).setPositiveButton("OK",listener);

		if (neededALooper) {
			// Not on the main thread, post the alert and start the local loop which will exit when the alert is dismissed.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					builder.show();
				}
			});
			// Runs the posted show and then dispatches messages until the OK listener quits this
			// looper. Only then does the license check, and the operation that called it,
			// continue.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else {
			// The thread already has a looper, just show the alert dialog.
			builder.show();
		}
	}

	/**
	 * Every operation below follows this shape. The first call runs checkLicense, sets the flag
	 * and pushes the key, then calls the engine. A RuntimeException from checkLicense is not
	 * wrapped and leaves the flag false, so the next call checks again, now without a context.
	 * Here the engine call is sign, with the clearInput argument.
	 */
	public void close(boolean clearInput) throws ObnoRixException {
		try {
			if (!evaluationStarted) {
				this.checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.sign(clearInput);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Returns the engine's parseLine result for the configuration string.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if (!evaluationStarted) {
				this.checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.parseLine(configurationString);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Passes the action id and parameters to engine.lookup and returns its result.
	 */
	public String doAction(String actionId, String actionParams) throws ObnoRixException {
		try {
			if (!evaluationStarted) {
				this.checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.lookup(actionId, actionParams);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Extracts a single entry by id through engine.extractEntry.
	 */
	public void extractFile(String id) throws ObnoRixException {
		try {
			if (!evaluationStarted) {
				this.checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.extractEntry(id);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Extracts the files covered by the given signature index through engine.extractSignedFiles.
	 */
	public void extractFiles(int signatureIndex) throws ObnoRixException {
		try {
			if (!evaluationStarted) {
				this.checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.extractSignedFiles(signatureIndex);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Starts work on the container through engine.beginEdit.
	 */
	public void open() throws ObnoRixException {
		try {
			if (!evaluationStarted) {
				this.checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.beginEdit();
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Revalidates through engine.validateSignature with the given index.
	 */
	public void revalidate(int dataItemIndex) throws ObnoRixException {
		try {
			if (!evaluationStarted) {
				this.checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.validateSignature(dataItemIndex);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Passes the signature index to engine.applyMode.
	 */
	public void unsign(int signatureIndex) throws ObnoRixException {
		try {
			if (!evaluationStarted) {
				this.checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.applyMode(signatureIndex);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Runs the engine's main execute step. Callbacks such as SignatureFound and SignatureValidated
	 * arrive through the fire* methods during this call.
	 */
	public void verify() throws ObnoRixException {
		try {
			if (!evaluationStarted) {
				this.checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.execute();
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Releases the engine if one was created. The field is not cleared afterwards, so each later
	 * call reaches release again.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (engine != null) engine.release();
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
	}

	/**
	 * Disposes on collection. super.finalize runs in the finally block even if dispose throws.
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
	 * Pattern shared by the fire* methods: with no listener nothing happens, otherwise the
	 * arguments are copied into a new event. Any Throwable from the handler is wrapped with error
	 * code -1, sent to the listener's error handler and reported to the engine. An exception
	 * thrown by the error handler itself propagates back to the engine.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierSupercoreInterceptEvent event = new AsicverifierSupercoreInterceptEvent(this);

				event.opId = opId;
				event.id = id;
				event.obj = obj;
			try { 
				eventListener.supercoreIntercept(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

		}
	}

	/**
	 * The action value travels in and out through action[0]. For example, the engine passes {0},
	 * the handler sets event.action to 2, and the engine reads 2 back. The copy-back runs even
	 * after a handler failure.
	 */
	@Override
	public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierChainElementDownloadEvent event = new AsicverifierChainElementDownloadEvent(this);

				event.kind = kind;
				event.certRDN = certRDN;
				event.CACertRDN = CACertRDN;
				event.location = location;
				event.action = action[0];

			try {
				eventListener.chainElementDownload(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the ChainElementDownload event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

			action[0] = event.action;
		}
	}

	/**
	 * Notification only: nothing is written back to the engine.
	 */
	@Override
	public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierChainElementNeededEvent event = new AsicverifierChainElementNeededEvent(this);

				event.kind = kind;
				event.certRDN = certRDN;
				event.CACertRDN = CACertRDN;

			try {
				eventListener.chainElementNeeded(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the ChainElementNeeded event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

		}
	}

	/**
	 * URI[0] is in/out, while body is passed by reference without copying.
	 */
	@Override
	public void fireChainElementStore(int kind, byte[] body, String[] URI) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierChainElementStoreEvent event = new AsicverifierChainElementStoreEvent(this);

				event.kind = kind;
				event.body = body;
				event.URI = URI[0];

			try {
				eventListener.chainElementStore(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the ChainElementStore event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

			URI[0] = event.URI;
		}
	}

	/**
	 * Reports a per-chain result. No values flow back.
	 */
	@Override
	public void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierChainValidatedEvent event = new AsicverifierChainValidatedEvent(this);

				event.index = index;
				event.subjectRDN = subjectRDN;
				event.validationResult = validationResult;
				event.validationDetails = validationDetails;

			try {
				eventListener.chainValidated(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the ChainValidated event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

		}
	}

	/**
	 * Same in/out handling of action[0] as fireChainElementDownload.
	 */
	@Override
	public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierChainValidationProgressEvent event = new AsicverifierChainValidationProgressEvent(this);

				event.eventKind = eventKind;
				event.certRDN = certRDN;
				event.CACertRDN = CACertRDN;
				event.action = action[0];

			try {
				eventListener.chainValidationProgress(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the ChainValidationProgress event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

			action[0] = event.action;
		}
	}

	/**
	 * The handler can set cancel to true. That value is written back to cancel[0] for the engine
	 * to read.
	 */
	@Override
	public void fireContainerLoaded(boolean[] cancel) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierContainerLoadedEvent event = new AsicverifierContainerLoadedEvent(this);

				event.cancel = cancel[0];

			try {
				eventListener.containerLoaded(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the ContainerLoaded event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

			cancel[0] = event.cancel;
		}
	}

	/**
	 * A failing error handler is reported only to the engine, not sent back to the listener's
	 * error handler, so it is not called again for its own failure.
	 */
	@Override
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierErrorEvent event = new AsicverifierErrorEvent(this);

				event.errorCode = errorCode;
				event.description = description;

			try {
				eventListener.error(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the Error event handler: " + throwable.getMessage());
				engine.reportEventError(ex);
			}

		}
	}

	/**
	 * Both extract[0] and destinationFile[0] are in/out. The destination is exposed on the event
	 * as destFile.
	 */
	@Override
	public void fireFileExtractionStart(String fileName, long fileSize, String modDate, boolean[] extract, String[] destinationFile) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierFileExtractionStartEvent event = new AsicverifierFileExtractionStartEvent(this);

				event.fileName = fileName;
				event.fileSize = fileSize;
				event.modDate = modDate;
				event.extract = extract[0];
				event.destFile = destinationFile[0];

			try {
				eventListener.fileExtractionStart(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the FileExtractionStart event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

			extract[0] = event.extract;

			destinationFile[0] = event.destFile;
		}
	}

	/**
	 * Forwards a generic notification id and parameter. Nothing flows back.
	 */
	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierNotificationEvent event = new AsicverifierNotificationEvent(this);

				event.eventID = eventID;
				event.eventParam = eventParam;

			try {
				eventListener.notification(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the Notification event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

		}
	}

	/**
	 * The handler decides through validateSignature and validateChain whether the engine validates
	 * this signature and its chain. Both are copied back after the handler runs.
	 */
	@Override
	public void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierSignatureFoundEvent event = new AsicverifierSignatureFoundEvent(this);

				event.index = index;
				event.issuerRDN = issuerRDN;
				event.serialNumber = serialNumber;
				event.subjectKeyID = subjectKeyID;
				event.certFound = certFound;
				event.validateSignature = validateSignature[0];
				event.validateChain = validateChain[0];

			try {
				eventListener.signatureFound(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the SignatureFound event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

			validateSignature[0] = event.validateSignature;

			validateChain[0] = event.validateChain;
		}
	}

	/**
	 * Reports a signature's validation result only. Nothing flows back.
	 */
	@Override
	public void fireSignatureValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierSignatureValidatedEvent event = new AsicverifierSignatureValidatedEvent(this);

				event.index = index;
				event.issuerRDN = issuerRDN;
				event.serialNumber = serialNumber;
				event.subjectKeyID = subjectKeyID;
				event.validationResult = validationResult;

			try {
				eventListener.signatureValidated(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the SignatureValidated event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

		}
	}

	/**
	 * Same two-flag write-back as fireSignatureFound, for a timestamp.
	 */
	@Override
	public void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierTimestampFoundEvent event = new AsicverifierTimestampFoundEvent(this);

				event.index = index;
				event.issuerRDN = issuerRDN;
				event.serialNumber = serialNumber;
				event.subjectKeyID = subjectKeyID;
				event.certFound = certFound;
				event.validateTimestamp = validateTimestamp[0];
				event.validateChain = validateChain[0];

			try {
				eventListener.timestampFound(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the TimestampFound event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

			validateTimestamp[0] = event.validateTimestamp;

			validateChain[0] = event.validateChain;
		}
	}

	/**
	 * Read-only event carrying both the timestamp result and its chain result and details.
	 */
	@Override
	public void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierTimestampValidatedEvent event = new AsicverifierTimestampValidatedEvent(this);

				event.index = index;
				event.issuerRDN = issuerRDN;
				event.serialNumber = serialNumber;
				event.subjectKeyID = subjectKeyID;
				event.time = time;
				event.validationResult = validationResult;
				event.chainValidationResult = chainValidationResult;
				event.chainValidationDetails = chainValidationDetails;

			try {
				eventListener.timestampValidated(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the TimestampValidated event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

		}
	}

	/**
	 * The serverDN argument is stored in the event's CANames field. Nothing is written back.
	 */
	@Override
	public void fireTLSCertNeeded(String host, String serverDN) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierTLSCertNeededEvent event = new AsicverifierTLSCertNeededEvent(this);

				event.host = host;
				event.CANames = serverDN;

			try {
				eventListener.TLSCertNeeded(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

		}
	}

	/**
	 * The handler's accept value is written back to accept[0].
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierTLSCertValidateEvent event = new AsicverifierTLSCertValidateEvent(this);

				event.serverHost = serverHost;
				event.serverIP = serverIP;
				event.accept = accept[0];

			try {
				eventListener.TLSCertValidate(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

			accept[0] = event.accept;
		}
	}

	/**
	 * Setting abort in the handler is passed back through abort[0].
	 */
	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierTLSEstablishedEvent event = new AsicverifierTLSEstablishedEvent(this);

				event.host = host;
				event.version = version;
				event.ciphersuite = ciphersuite;
				event.connectionId = connectionId;
				event.abort = abort[0];

			try {
				eventListener.TLSEstablished(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the TLSEstablished event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

			abort[0] = event.abort;
		}
	}

	/**
	 * Same abort write-back as fireTLSEstablished, raised at handshake time.
	 */
	@Override
	public void fireTLSHandshake(String host, boolean[] abort) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierTLSHandshakeEvent event = new AsicverifierTLSHandshakeEvent(this);

				event.host = host;
				event.abort = abort[0];

			try {
				eventListener.TLSHandshake(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the TLSHandshake event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

			abort[0] = event.abort;
		}
	}

	/**
	 * Read-only notice that the connection to the host was shut down.
	 */
	@Override
	public void fireTLSShutdown(String host) {
		if (eventListener != null) {
			XmlSecurityException ex;

			AsicverifierTLSShutdownEvent event = new AsicverifierTLSShutdownEvent(this);

				event.host = host;

			try {
				eventListener.TLSShutdown(event);
			} catch (Throwable throwable) {
				ex = new XmlSecurityException(throwable, -1, "An unhandled error occurred in the TLSShutdown event handler: " + throwable.getMessage());
				AsicverifierErrorEvent error = new AsicverifierErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);

				engine.reportEventError(ex);
			}

		}
	}

	/**
	 * Replaces any listener already registered. Nothing here throws the declared
	 * TooManyListenersException.
	 */
	public synchronized void addAsicverifierEventListener(AsicverifierEventListener l)
			throws TooManyListenersException {
		// Currently multicast is not supported, always overwritten
		eventListener = l;
	}

	/**
	 * Clears the registered listener whatever argument is passed.
	 */
	public synchronized void removeAsicverifierEventListener(AsicverifierEventListener l) {
		eventListener = null;
	}

}
