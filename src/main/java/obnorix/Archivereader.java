/*
 * Wraps an ArchiveExtractor as a component. Its properties delegate to the extractor, turn
 * XmlSecurityException into ObnoRixException, and wrap native certificate and entry lists in new
 * wrapper objects. The first call to config, doAction, extract, extractAll, open, openBytes,
 * openStream or close runs the runtime key check once, which may show a blocking evaluation
 * dialog, and then forwards the call to the extractor. The extractor calls back through the fire
 * methods. Each copies its arguments into a new event object for the single registered listener
 * and copies in-out values back through one-element arrays. A failure inside a handler is reported
 * through the error event and stored on the extractor with setException.
 */
package obnorix;

import licensing.LicenseChecker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

import app.signing.ArchiveExtractor;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.DecryptionEventListener;
import app.signing.InterceptEvents;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Archivereader implements 
	DecryptionEventListener, InterceptEvents, Serializable	{

	/**
	 * Archive type codes, numbered 0 to 7, in the same int form that getArchiveType returns and
	 * that the open methods take as archiveType.
	 */
	public static final int aftUnknown = 0;
	public static final int aftZip = 1;
	public static final int aftGzip = 2;
	public static final int aftBzip2 = 3;
	public static final int aftTar = 4;
	public static final int aftTarGzip = 5;
	public static final int aftTarBzip2 = 6;
	public static final int aftSFX = 7;
	/**
	 * Signature status codes, numbered 0 to 4, in the same int form that
	 * getSignatureValidationResult returns.
	 */
	public static final int svtValid = 0;
	public static final int svtUnknown = 1;
	public static final int svtCorrupted = 2;
	public static final int svtSignerNotFound = 3;
	public static final int svtFailure = 4;

	private transient String cachedLicense = null;
	private ArchiveExtractor archive = null;
	/**
	 * Monitor object created in the constructor and handed to ArchiveExtractor together with this
	 * instance.
	 */
	private Object lock = null;
	/**
	 * Only one listener is held at a time. It is transient, so it is not serialized, and while it
	 * is null every fire method returns at once.
	 */
	private transient ArchivereaderEventListener eventListener = null;
	/**
	 * Set once checkLicense returns normally, so later operations skip the check. If checkLicense
	 * throws, it stays false and the next operation checks again.
	 */
	private boolean evaluationShown = false;
	private String runtimeLicense;
	/**
	 * Used only to build the evaluation dialog. checkLicense clears it in its finally block, so it
	 * is held only until the first check.
	 */
	private Context context;

	public int getArchiveType() {
		return archive.getArchiveType();
	}


	/**
	 * Builds a new CertificateList around the extractor's recipient list on each call.
	 */
	public CertificateList getDecryptionCertificates() {
		return new CertificateList(archive.getRecipients(), false);
	}

	public void setDecryptionCertificates(CertificateList value) {
		// A null argument passes null to the extractor; otherwise the list inside the wrapper is
		// handed over, cast to CertificateWrapperList.
		archive.setRecipients((CertificateWrapperList)(value != null ? value.getList() : null));
	}

	public String getDecryptionPassword() {
		return archive.getPassword();
	}

	/**
	 * The extractor's XmlSecurityException surfaces as an ObnoRixException wrapping it, and the
	 * other throwing setters follow the same pattern.
	 */
	public void setDecryptionPassword(String value) throws ObnoRixException {
		try {
			archive.setPassword(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public byte[] getFileData() {
		return archive.getData();
	}

	public void setFileData(byte[] value) throws ObnoRixException {
		try {
			// The array is cloned, so later changes by the caller do not reach the extractor; null
			// is passed through unchanged.
			archive.setExtractedData(value != null ? (value.clone()) : null);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public ArchivedFileList getFiles() {
		return new ArchivedFileList(archive.getEntries(), false);
	}

	public OutputStream getFileStream() {
		return archive.getOutputStream();
	}

	public void setFileStream(OutputStream value) throws ObnoRixException {
		try {
			archive.setOutputStream(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean isFIPSMode() {
		return archive.isFIPSMode();
	}

	public void setFIPSMode(boolean value) throws ObnoRixException {
		try {
			archive.setFIPSMode(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getHashAlgorithm() {
		return archive.getHashAlgorithm();
	}

	public CertificateList getKnownCertificates() {
		return new CertificateList(archive.getSigningCertificates(), false);
	}

	public void setKnownCertificates(CertificateList value) {
		archive.setSigningCertificates((CertificateWrapperList)(value != null ? value.getList() : null));
	}

	public boolean isOpened() {
		return archive.isOpened();
	}

	public int getSignatureValidationResult() {
		return archive.getSignatureStatus();
	}

	/**
	 * Returns null when the extractor has no signing certificate, otherwise a new Certificate
	 * wrapping it.
	 */
	public Certificate getSigningCertificate() {
		CertificateWrapper nativeResult = archive.getSigningCertificate();
		return nativeResult != null ? new Certificate(nativeResult) : null;
	}

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	public void setAbout(String value) {
		/* This method does nothing */
	}
	
/**
 * A non-empty key set by the constructor or setter wins. Otherwise it asks LicenseChecker for a
 * machine key, ignores any exception, and pushes a non-null result to the endpoint. Example: with
 * runtimeLicense null and the check throwing, the method returns "" and the endpoint key is left
 * as it was.
 */
public String getRuntimeLicense() {
	if (runtimeLicense != null && runtimeLicense.length() > 0) {
		// return the manually set license
		return runtimeLicense;
	}

	try {
		runtimeLicense = LicenseChecker.checkMachineKey(822, Archivereader.class, new int[1]);

	} catch (Exception e) {

	}

	if (runtimeLicense != null) {
		// set the license on lower-level
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	}
	return runtimeLicense == null ? "" : runtimeLicense;

}

/**
 * Null or empty values are ignored. The string "-" is first stored and pushed like any key, then
 * cleared, leaving runtimeLicense null and an empty key at the endpoint.
 */
public void setRuntimeLicense(String value) {
	if (value != null && value.length() > 0) {
		runtimeLicense = value;
		// set the license on lower-level
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	}

	if("-".equals(value)) {
		runtimeLicense = null;
		NeoOuterLayerEndpoint.setRtk("");
	}
}

/**
 * Validates runtimeLicense. On a RuntimeException it logs the message and rethrows when there is
 * no context or when the message carries the N or O codes; otherwise it shows the evaluation
 * dialog and returns normally.
 */
private void checkLicense() {
try {
	LicenseChecker.checkRuntimeKey(822, Archivereader.class, runtimeLicense);

} catch (java.lang.RuntimeException e) {
	Log.e("ObnoRix 2022", e.getMessage());
	// Without a Context no dialog can be built, so the failure propagates to the calling operation
	// unwrapped.
	if (context == null) throw e;
	if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
		// key is expired or revoked
		throw e;
	}

	showEvaluationDialog("ObnoRix 2022 (Archivereader component).\r\n"
			+ "This application uses an evaluation version of the component. You may test it for a period of 30 days as "
			+ "specified in the Licensing Agreement.  Further use requires a license.  For more information, "
			+ "please visit www.component-vendor.example.");

	evaluationShown = true;
	return;

} finally {
	// Runs on every path, so the Context reference is dropped after the first check whether the
	// check passes, shows the dialog or throws.
	context = null;
}

}

//shows the evaluation dialog, blocking the calling thread when it had no looper
private void showEvaluationDialog(final String text) {

	 // When the calling thread has no Looper, one is prepared here so the Handler and dialog can
	 // be created, and the loop started below makes the call block.
	 final boolean shouldPrepare = (Looper.myLooper() == null); // looper not yet created
	if (shouldPrepare) {
		Looper.prepare();
	}

	// Needs a non-null context, which checkLicense ensures before calling.
	final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
	final android.os.Handler handler = new android.os.Handler();
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (shouldPrepare) {
				// Quitting the loop started below releases the blocked thread once OK is pressed;
				// on a thread that already had a looper nothing is quit.
				Looper.myLooper().quit();
			}
		};
	};

	// Not cancelable, so the OK button and its listener are the only way to close it.
	builder.setMessage(text).setCancelable(false).setPositiveButton("OK", listener);

	if (shouldPrepare) {
		// we want a blocking behavior - show the alert,
		// and block the calling thread until the user clicked OK
		handler.post(new Runnable() {
			@Override
			public void run() {
				builder.show();
			}
		});
		// Processes messages, including the posted show, until the OK listener calls quit.
		Looper.loop();
		// held here until the alert is closed
		Log.d("SSL", "Out of looper!");
	} else {
		// On a thread that already has a looper, the dialog is shown and the method returns
		// without waiting.
		builder.show();
	}

}
	/**
	 * Every constructor funnels into the two-argument one. A null context means a failed license
	 * check throws instead of showing a dialog.
	 */
	public Archivereader() {
		this(null, null);
	}

	public Archivereader(Context context) {
	    this(context, null);
	}

	public Archivereader(String runtimeKey) {
	    this(null, runtimeKey);
	}
	/**
	 * Connects the endpoint and passes it the key, possibly null, before creating the extractor,
	 * then applies the default options.
	 */
	public Archivereader(Context context, String runtimeKey) {
	    runtimeLicense = runtimeKey;
	    this.context = context;

		NeoOuterLayerEndpoint.connectToSupercore();

		// Pass runtimeLicense to protocol implementation (lower-level)
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);

	    try {
	    	// A failure to load the native library is ignored here.
	    	JNIExtractor.loadLib();
	    }catch(Exception e) {
	    	// no-op
	    }

		try {
			lock = new Object();
			archive = new ArchiveExtractor(this, lock);
			// legacyFlag is set only while the defaults are applied, and line 282 clears it again.
			archive.legacyFlag = true;
			// Acts only when the extractor is globally disabled. It then sets disabled to whether
			// this thread has a Looper, so on a looper thread it stays disabled and elsewhere it
			// is re-enabled.
			if (ArchiveExtractor.isDisabled())
				ArchiveExtractor.setDisabled(Looper.myLooper() != null);

			//set options
			archive.setPassword("");
			// Default options are an empty password and FIPS mode off; an XmlSecurityException
			// while applying them is swallowed.
			archive.setFIPSMode(false);
		} catch (XmlSecurityException e) {
			// ignore
		}
		archive.legacyFlag = false;
	}

	/**
	 * The license gate here repeats in every operation: checkLicense runs until evaluationShown is
	 * set, then the key is pushed to the endpoint again. The method returns the extractor's string
	 * result for the given configuration line.
	 */
	public String config(String action) throws ObnoRixException {
		try {
			if (!evaluationShown) {
				// A RuntimeException from here propagates unwrapped, not as ObnoRixException.
				checkLicense();
				evaluationShown = true;

				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return archive.parseLine(action);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Same gate as config, then passes the action and its parameters to the extractor and returns
	 * its string result.
	 */
	public String doAction(String action, String actionParams) throws ObnoRixException {
		try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;

				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return archive.lookup(action, actionParams);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Same gate, then extracts one named entry to outputPath, with preservePaths passed through
	 * unchanged.
	 */
	public void extract(String entryName, String outputPath, boolean preservePaths) throws ObnoRixException {
		try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;

				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			archive.extractTo(entryName, outputPath, preservePaths);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Same gate, then extracts every entry to outputPath.
	 */
	public void extractAll(String outputPath, boolean preservePaths) throws ObnoRixException {
		try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;

				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			archive.extractAll(outputPath, preservePaths);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Same gate, then opens the archive at archivePath with the given type code.
	 */
	public void open(int archiveType, String archivePath) throws ObnoRixException {
		try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;

				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			archive.openFile(archiveType, archivePath);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Same gate, then opens an archive held in memory.
	 */
	public void openBytes(int archiveType, byte[] archiveBytes) throws ObnoRixException {
		try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;

				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			archive.openBytes(archiveType, archiveBytes);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Same gate, then opens an archive read from the given stream.
	 */
	public void openStream(int archiveType, InputStream ins) throws ObnoRixException {
		try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;

				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			archive.openStream(archiveType, ins);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Close also passes through the license gate, so on a fresh instance it can trigger the check
	 * or the dialog.
	 */
	public void close() throws ObnoRixException {
		try {
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;

				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			archive.close();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Releases the extractor without the license gate. The null check matters for finalize, which
	 * can run on an instance whose constructor failed before archive was assigned.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (archive != null) {
				archive.doRelease();
			}
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * super.finalize runs even when dispose throws.
	 */
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	/**
	 * A Throwable from the handler becomes an XmlSecurityException with code -1. It is reported
	 * through the listener's error method and then stored on the extractor with setException. The
	 * fire methods below use the same handling unless noted.
	 */
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if(eventListener == null) {
			return;
		}

		ArchivereaderSupercoreInterceptEvent event = new ArchivereaderSupercoreInterceptEvent(this);
		event.opId = opId;
		event.id = id;
		event.obj = obj;

		try {
			eventListener.supercoreIntercept(event);

		}
		catch (Throwable t) {
			XmlSecurityException e = new XmlSecurityException(t, -1,
					"An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
			ArchivereaderErrorEvent errorEvent = new ArchivereaderErrorEvent(this);
			errorEvent.errorCode = e.getErrorCode();
			errorEvent.description = e.getMessage();
			eventListener.error(errorEvent);
			archive.setException(e);
		}
	}

	public void fireAfterExtractFile(String path, long fileSize, int dataSource) {
		if(eventListener == null) {
			return;
		}

		ArchivereaderAfterExtractFileEvent event = new ArchivereaderAfterExtractFileEvent(this);
		event.path = path;
		event.fileSize = fileSize;
		event.dataSource = dataSource;

		try {
			eventListener.afterExtractFile(event);

		}
		catch (Throwable t) {
			XmlSecurityException e = new XmlSecurityException(t, -1,
					"An unhandled error occurred in the AfterExtractFile event handler: " + t.getMessage());
			ArchivereaderErrorEvent errorEvent = new ArchivereaderErrorEvent(this);
			errorEvent.errorCode = e.getErrorCode();
			errorEvent.description = e.getMessage();
			eventListener.error(errorEvent);
			archive.setException(e);
		}
	}

	/**
	 * The arrays carry in-out values: element 0 seeds the event and receives whatever the handler
	 * left, even after a handler failure. Example: a handler that sets skip to true makes skip[0]
	 * true on return; with no listener the arrays are untouched.
	 */
	public void fireBeforeExtractFile(String path, long fileSize, int[] dataSource, String[] extractionPath, boolean[] skip) {
		if(eventListener == null) {
			return;
		}

		ArchivereaderBeforeExtractFileEvent event = new ArchivereaderBeforeExtractFileEvent(this);
		event.path = path;
		event.fileSize = fileSize;
		event.dataSource = dataSource[0];
		event.extractionPath = extractionPath[0];
		event.skip = skip[0];

		try {
			eventListener.beforeExtractFile(event);

		}
		catch (Throwable t) {
			XmlSecurityException e = new XmlSecurityException(t, -1,
					"An unhandled error occurred in the BeforeExtractFile event handler: " + t.getMessage());
			ArchivereaderErrorEvent errorEvent = new ArchivereaderErrorEvent(this);
			errorEvent.errorCode = e.getErrorCode();
			errorEvent.description = e.getMessage();
			eventListener.error(errorEvent);
			archive.setException(e);
		}

		dataSource[0] = event.dataSource;
		extractionPath[0] = event.extractionPath;
		skip[0] = event.skip;
	}

	/**
	 * cancel[0] is read into the event and written back afterward, so the handler can ask for
	 * cancellation.
	 */
	public void fireDecryptionPasswordNeeded(String passwordTarget, boolean[] cancel) {
		if(eventListener == null) {
			return;
		}

		ArchivereaderDecryptionPasswordNeededEvent event = new ArchivereaderDecryptionPasswordNeededEvent(this);
		event.passwordTarget = passwordTarget;
		event.cancel = cancel[0];

		try {
			eventListener.decryptionPasswordNeeded(event);

		}
		catch (Throwable t) {
			XmlSecurityException e = new XmlSecurityException(t, -1,
					"An unhandled error occurred in the DecryptionPasswordNeeded event handler: " + t.getMessage());
			ArchivereaderErrorEvent errorEvent = new ArchivereaderErrorEvent(this);
			errorEvent.errorCode = e.getErrorCode();
			errorEvent.description = e.getMessage();
			eventListener.error(errorEvent);
			archive.setException(e);
		}

		cancel[0] = event.cancel;
	}

	/**
	 * An exception thrown by the error handler itself is not reported to the listener again, only
	 * stored on the extractor, so the failing handler is not called a second time.
	 */
	public void fireError(int errorCode, String description) {
		if(eventListener == null) {
			return;
		}

		ArchivereaderErrorEvent event = new ArchivereaderErrorEvent(this);
		event.errorCode = errorCode;
		event.description = description;

		try {
			eventListener.error(event);

		}
		catch (Throwable t) {
			XmlSecurityException e = new XmlSecurityException(t, -1,
					"An unhandled error occurred in the Error event handler: " + t.getMessage());
			archive.setException(e);
		}
	}

	public void fireNotification(String eventID, String eventParam) {
		if(eventListener == null) {
			return;
		}

		ArchivereaderNotificationEvent event = new ArchivereaderNotificationEvent(this);
		event.eventID = eventID;
		event.eventParam = eventParam;

		try {
			eventListener.notification(event);

		}
		catch (Throwable t) {
			XmlSecurityException e = new XmlSecurityException(t, -1,
					"An unhandled error occurred in the Notification event handler: " + t.getMessage());
			ArchivereaderErrorEvent errorEvent = new ArchivereaderErrorEvent(this);
			errorEvent.errorCode = e.getErrorCode();
			errorEvent.description = e.getMessage();
			eventListener.error(errorEvent);
			archive.setException(e);
		}
	}

	/**
	 * cancel[0] is an in-out flag, as in fireDecryptionPasswordNeeded.
	 */
	public void fireProgress(long processed, long total, long overallProcessed, long overallTotal, boolean[] cancel) {
		if(eventListener == null) {
			return;
		}

		ArchivereaderProgressEvent event = new ArchivereaderProgressEvent(this);
		event.processed = processed;
		event.total = total;
		event.overallProcessed = overallProcessed;
		event.overallTotal = overallTotal;
		event.cancel = cancel[0];

		try {
			eventListener.progress(event);

		}
		catch (Throwable t) {
			XmlSecurityException e = new XmlSecurityException(t, -1,
					"An unhandled error occurred in the Progress event handler: " + t.getMessage());
			ArchivereaderErrorEvent errorEvent = new ArchivereaderErrorEvent(this);
			errorEvent.errorCode = e.getErrorCode();
			errorEvent.description = e.getMessage();
			eventListener.error(errorEvent);
			archive.setException(e);
		}

		cancel[0] = event.cancel;
	}

	public void fireRecipientFound(byte[] recipientHash, boolean certFound) {
		if(eventListener == null) {
			return;
		}

		ArchivereaderRecipientFoundEvent event = new ArchivereaderRecipientFoundEvent(this);
		event.recipientHash = recipientHash;
		event.certFound = certFound;

		try {
			eventListener.recipientFound(event);

		}
		catch (Throwable t) {
			XmlSecurityException e = new XmlSecurityException(t, -1,
					"An unhandled error occurred in the RecipientFound event handler: " + t.getMessage());
			ArchivereaderErrorEvent errorEvent = new ArchivereaderErrorEvent(this);
			errorEvent.errorCode = e.getErrorCode();
			errorEvent.description = e.getMessage();
			eventListener.error(errorEvent);
			archive.setException(e);
		}
	}

	/**
	 * validateSignature[0] and validateChain[0] are in-out flags the handler may change.
	 */
	public void fireSignatureFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
		if(eventListener == null) {
			return;
		}

		ArchivereaderSignatureFoundEvent event = new ArchivereaderSignatureFoundEvent(this);
		event.issuerRDN = issuerRDN;
		event.serialNumber = serialNumber;
		event.subjectKeyID = subjectKeyID;
		event.certFound = certFound;
		event.validateSignature = validateSignature[0];
		event.validateChain = validateChain[0];

		try {
			eventListener.signatureFound(event);

		}
		catch (Throwable t) {
			XmlSecurityException e = new XmlSecurityException(t, -1,
					"An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());
			ArchivereaderErrorEvent errorEvent = new ArchivereaderErrorEvent(this);
			errorEvent.errorCode = e.getErrorCode();
			errorEvent.description = e.getMessage();
			eventListener.error(errorEvent);
			archive.setException(e);
		}

		validateSignature[0] = event.validateSignature;
		validateChain[0] = event.validateChain;
	}

	/**
	 * Adding a listener replaces any earlier one.
	 */
	public synchronized void addArchivereaderEventListener(ArchivereaderEventListener listener) throws TooManyListenersException {
		eventListener = listener;
	}

	/**
	 * Clears the listener whatever argument is given.
	 */
	public synchronized void removeArchivereaderEventListener(ArchivereaderEventListener listener) {
		eventListener = null;
	}
}
