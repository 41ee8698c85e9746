/*
 * Wraps a MessageDecryptorJob engine as a configurable decryption component. Setters forward input
 * and output paths, streams, keys and recipient certificates to the engine, cloning byte arrays
 * first, and getters read results back. Every XmlSecurityException is turned into
 * ObnoRixException. The first call to checkEncryptionType, config, decrypt or doAction runs a
 * one-time runtime-license check, which, given an Android context, can show a blocking evaluation
 * dialog instead of failing. The fire methods pack their arguments into event objects for the
 * single registered listener, and report any exception that listener throws through its error
 * handler and engine.setException.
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
import app.signing.MessageDecryptorJob;
import app.signing.RecipientListener;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Messagedecryptor implements RecipientListener, InterceptEvents, Serializable {


	/**
	 * Encryption-type codes offered to callers; getEncryptionType passes the engine's value
	 * through without mapping it to these.
	 */
	public static final int metUnknown = 0;
	public static final int metCertEncrypted = 1;
	public static final int metKeyEncrypted = 2;
	public static final int metCertEncryptedAndAuthenticated = 3;

	private transient String scratchString = null;
	/**
	 * Every property and operation delegates to this engine, which is created once in the
	 * constructor.
	 */
	private MessageDecryptorJob engine = null;
	/**
	 * Handed to the engine at construction; nothing in this class synchronizes on it.
	 */
	private Object lock = null;

	/**
	 * The about text is fixed, and the setter discards its argument, so the property is read-only
	 * in effect.
	 */
	public String getAbout() { return AboutPropertyEditor.getAboutText(); }
	public void setAbout(String val) { }

	/**
	 * Holds at most one listener, and being transient it is null after deserialization, so events
	 * are dropped until a listener is added again.
	 */
	private transient MessagedecryptorEventListener eventListener = null;

	/**
	 * Null or empty means no key is set; getRuntimeLicense may fill it from a machine key lookup.
	 */
	private String licenseKey;

	/**
	 * Once true, the license check is skipped for the life of the object; nothing resets it.
	 */
	private boolean evaluationShown = false;
	/**
	 * Used only to build the evaluation dialog, and cleared after the first verifyLicense run.
	 */
	private Context context;

	public Messagedecryptor() { this(null, null); }
	public Messagedecryptor(Context androidContext) { this(androidContext, null); }
	public Messagedecryptor(String licenseKey) { this(null, licenseKey); }
	public Messagedecryptor(Context androidContext, String licenseKey) {
		this.licenseKey = licenseKey;
		this.context = androidContext;
		// Runs before the engine exists; with no key given, setRtk receives null here.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.licenseKey);
		// Native library load failures are swallowed, so construction always goes on.
		try {
			JNIExtractor.loadLib();
		} catch (Exception e) {
			 // Load failures are ignored.
		}
		try {
			lock = new Object();
			engine = new MessageDecryptorJob(this, lock);
			// Set while defaults are applied, and cleared on the next line after the try, even
			// when a setter throws.
			engine.initializing = true;
			if(MessageDecryptorJob.isDisabled())
			  MessageDecryptorJob.setDisabled(Looper.myLooper()==null ? false : true);
			engine.setFIPSMode(false);
			engine.setInputPath("");
			engine.setOutputPath("");
		} catch (XmlSecurityException e) {}
		engine.initializing = false;
	}


	/**
	 * Wraps the certificate the engine used, or returns null when the engine reports none.
	 */
	public Certificate getCertificate() {
		CertificateWrapper ret = engine.getUsedCertificate();
		return ret == null ? null : new Certificate(ret);
	}
	/**
	 * Builds a new wrapper over the engine's recipient list on each call.
	 */
	public CertificateList getCertificates() {
		return new CertificateList(engine.getRecipients(), false);
	}
	public void setCertificates(CertificateList value) {
		// Null clears the recipients; otherwise the wrapped list must be a CertificateWrapperList
		// or the cast throws.
		engine.setRecipients(value == null ? null : ((CertificateWrapperList) value.getList()));
	}
	public String getEncryptionAlgorithm() {
		return engine.getAlgorithm();
	}
	public int getEncryptionType() {
		return engine.getAuthMode();
	}
	public ExternalCrypto getExternalCrypto() {
		FileEntry list = engine.getCertificates();
		return list == null ? null : new ExternalCrypto(list);
	}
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
	public byte[] getInputBytes() {
		return engine.getInputData();
	}
	public void setInputBytes(byte[] value) throws ObnoRixException {
		try {
			// The clone means later changes to the caller's array do not reach the engine.
			engine.setInputData(value == null ? null : value.clone());
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	public String getInputFile() {
		return engine.getInputPath();
	}
	public void setInputFile(String value) throws ObnoRixException {
		try {
			engine.setInputPath(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public InputStream getInputStream() {
		return engine.getInputStream();
	}
	public void setInputStream(InputStream value) throws ObnoRixException {
		try {
			engine.setInputStream(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	public byte[] getKey() {
		return engine.getDecryptionKey();
	}
	public void setKey(byte[] value) throws ObnoRixException {
		try {
			// Cloned for the same reason as the input bytes.
			engine.setDecryptionKey(value == null ? null : value.clone());
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	public byte[] getOutputBytes() {
		return engine.getOutputData();
	}
	public String getOutputFile() {
		return engine.getOutputPath();
	}
	public void setOutputFile(String value) throws ObnoRixException {
		try {
			engine.setOutputPath(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	public OutputStream getOutputStream() {
		return engine.getOutputStream();
	}
	public void setOutputStream(OutputStream value) throws ObnoRixException {
		try {
			engine.setOutputStream(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	public SignatureAttributeList getSignedAttributes() {
		return new SignatureAttributeList(engine.getAuthAttributes(), true);
	}
	public SignatureAttributeList getUnsignedAttributes() {
		return new SignatureAttributeList(engine.getUnauthAttributes(), true);
	}
	/**
	 * Returns a stored non-empty key as is. Otherwise it tries a machine key lookup, ignores any
	 * failure, passes a found key to setRtk, and returns "" when none is available.
	 */
	public String getRuntimeLicense() {
		if(licenseKey != null && licenseKey.length() > 0)
			return licenseKey;
		try {
			licenseKey = LicenseChecker.checkMachineKey(0x118, Messagedecryptor.class, new int[1]);
		} catch (Exception e) { }
		if(licenseKey != null)
			NeoOuterLayerEndpoint.setRtk(licenseKey);
		return licenseKey==null ? "" : licenseKey;
	}
	/**
	 * Null or empty keys change nothing. "-" is first stored by the first branch and then cleared
	 * by the second, leaving licenseKey null and setRtk given "".
	 */
	public void setRuntimeLicense(String key) {
		if(key != null && key.length() > 0) {
			licenseKey = key;
			NeoOuterLayerEndpoint.setRtk(licenseKey);
		}
		if("-".equals(key)) {
			licenseKey = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
	/**
	 * On a failed check the error is logged and rethrown when there is no context, or when the
	 * message contains "code: N" or "code: O". Otherwise the evaluation dialog is shown and the
	 * check counts as passed.
	 */
	private void verifyLicense() {
		try {
			LicenseChecker.checkRuntimeKey(0x118, Messagedecryptor.class, licenseKey);
		} catch(RuntimeException ex) {
			Log.e("ObnoRix 2022", ex.getMessage());
			if(context == null)
				throw ex;
			if(ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))
				throw ex;
			showEvaluationDialog("ObnoRix 2022 (Messagedecryptor component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
			evaluationShown = true;
		} finally {
			// Clearing the context here means that when a check is rethrown, the next call
			// verifies again without a context and so rethrows as well.
			context = null;
		}
	}
	/**
	 * On a thread without a looper this prepares one, posts the dialog and blocks in Looper.loop
	 * until OK quits it. On a looper thread it shows the dialog and returns at once.
	 */
	private void showEvaluationDialog(final String message) {
		boolean madeLooper = Looper.myLooper()==null ? true : false;
		if(madeLooper)
		  Looper.prepare();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The Handler binds to the current thread's looper, so it must be created after
		// Looper.prepare.
		final Handler handler = new Handler();
		builder.setMessage(message)
		  .setCancelable(false)
		  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			  // Only the looper created here is quit; quitting an existing one would stop that
			  // thread's own loop.
			  public void onClick(DialogInterface dialog, int whichButton) { if (madeLooper) Looper.myLooper().quit(); } });
		if(madeLooper) {
			handler.post(new Runnable() {
				@Override
				public void run() { builder.show(); }
			});
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
	}

	public int checkEncryptionType() throws ObnoRixException {
		try {
			// The same one-time gate runs before the first engine operation in config, decrypt and
			// doAction. setRtk is called again so the endpoint sees a key that verification may
			// have accepted.
			if(!evaluationShown) {
				verifyLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.getContentType();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	public String config(String configurationString) throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.parseLine(configurationString);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	public void decrypt() throws ObnoRixException {
		try {
			if(!evaluationShown) {
				verifyLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			engine.decrypt();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	public String doAction(String actionId, String actionParams) throws ObnoRixException
	{
		try {
			if(!evaluationShown) {
				verifyLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.lookup(actionId, actionParams);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Also called from finalize; a null engine is skipped.
	 */
	public void dispose() throws ObnoRixException{
		try {
			if(engine != null)
				engine.doRelease();
		} catch (XmlSecurityException e) {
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


	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			MessagedecryptorSupercoreInterceptEvent event = new MessagedecryptorSupercoreInterceptEvent(this);
			event.opId = opId;
			event.id = id;
			event.obj = obj;
			try {
				eventListener.supercoreIntercept(event);
			} catch (Throwable t) {
				// A handler failure is wrapped with error code -1 and sent to the listener's error
				// handler. An exception thrown by error() itself is not caught here and leaves
				// this method.
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
				MessagedecryptorErrorEvent error = new MessagedecryptorErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				// Records the failure on the engine instead of throwing it back into the engine's
				// call.
				engine.setException(ex);
			}
		}
	}
	/**
	 * A failure inside the error handler is only stored on the engine and not re-reported through
	 * error(), which would call the same handler again.
	 */
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			MessagedecryptorErrorEvent event = new MessagedecryptorErrorEvent(this);
			event.errorCode = errorCode;
			event.description = description;
			try {
				eventListener.error(event);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
				engine.setException(ex);
			}
		}
	}
	/**
	 * data is an in/out array: data[0] goes to the handler as event.data, and the handler's value
	 * is written back. Any listener call therefore needs a non-null array of length one or more.
	 */
	public void fireExternalDecrypt(String operationId, String algorithm, String pars, String encryptedData, String[] data) {
		if (eventListener != null) {
			MessagedecryptorExternalDecryptEvent event = new MessagedecryptorExternalDecryptEvent(this);
			event.operationId = operationId;
			event.algorithm = algorithm;
			event.pars = pars;
			event.encryptedData = encryptedData;
			event.data = data[0];
			try {
				eventListener.externalDecrypt(event);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalDecrypt event handler: " + t.getMessage());
				MessagedecryptorErrorEvent error = new MessagedecryptorErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			// Written back even when the handler threw.
			data[0] = event.data;
		}
	}
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			MessagedecryptorNotificationEvent event = new MessagedecryptorNotificationEvent(this);
			event.eventID = eventID;
			event.eventParam = eventParam;
			try {
				eventListener.notification(event);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
				MessagedecryptorErrorEvent error = new MessagedecryptorErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}
	}
	@Override
	public void fireRecipientFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound) {
		if (eventListener != null) {
			MessagedecryptorRecipientFoundEvent event = new MessagedecryptorRecipientFoundEvent(this);
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.certFound = certFound;
			try {
				eventListener.recipientFound(event);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the RecipientFound event handler: " + t.getMessage());
				MessagedecryptorErrorEvent error = new MessagedecryptorErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}
	}
	/**
	 * Replaces any earlier listener instead of adding one, and never actually throws
	 * TooManyListenersException.
	 */
	public synchronized void addMessagedecryptorEventListener(MessagedecryptorEventListener e) throws TooManyListenersException {
		this.eventListener = e;
	}
	/**
	 * Clears the listener whatever argument is passed.
	 */
	public synchronized void removeMessagedecryptorEventListener(MessagedecryptorEventListener e) {
		this.eventListener = null;
	}


}
