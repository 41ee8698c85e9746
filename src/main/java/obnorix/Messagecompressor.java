package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.InterceptEvents;
import app.signing.MessageCompressorJob;
import app.signing.MessageCompressorEvents;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps a MessageCompressorJob engine and routes its events to one listener; license checks run
 * before the first compress, config or doAction call.
 */
public class Messagecompressor implements MessageCompressorEvents, InterceptEvents, Serializable  {

	// Public constructors and methods

	public Messagecompressor() { this(null, null); }
	/**The first parameter is the Android-specific Context.
	 * 
	 * @param ctx The Android context. 
	 */
	public Messagecompressor(Context ctx) { this(ctx, null); }
	/**The first parameter is a runtime key. 
	 * 
	 * @param rtk The runtime key.
	 */
	public Messagecompressor(String rtk) { this(null, rtk); }
	/**The first parameter is the Android-specific Context.
	 * The second parameter is a runtime key.
	 * 
	 * @param ctx The Android context.
	 * @param rtk The runtime key.
	 */
	public Messagecompressor(Context ctx, String rtk) {	

		// The key is pushed to NeoOuterLayerEndpoint right away, even when null, so a key given
		// here counts before any license check runs.
		runtimeLicense = rtk;
		context = ctx;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		try {
			JNIExtractor.loadLib();
		}
		catch (Exception e) {

			// loading failures are ignored here
		}
		// Any XmlSecurityException from the default setters is dropped, so construction never
		// fails on them; engine must still be non-null for the initializing reset below.
		try {

			lock = new Object();
			engine = new MessageCompressorJob(this, lock);
			// The initializing flag is raised while defaults are applied and cleared after the try
			// block, on both the normal and the exception path.
			engine.initializing = true;
			if (MessageCompressorJob.isDisabled())
				MessageCompressorJob.setDisabled(Looper.myLooper() == null ? false : true);

			
			// Defaults: level 6, FIPS mode off, and empty input and output paths.
			engine.setCompressionLevel(6);
			engine.setFIPSMode(false);
			engine.setInputPath("");
			engine.setOutputPath("");
		}
		catch (XmlSecurityException __ex) {
			
			// ignore this exception
		}
		engine.initializing = false;
	}

	/**
	 * (Design time only) Returns the About text of the component.
	 * 
	 * @return A string informing about the component's version and license.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * (Design time only) Does nothing.
	 * 
	 * 
	 * @param ignored Will be ignored by the function.
	 * 
	 */
	public void setAbout(String ignored) { } 



	/**
	 * The compression level.
	 * 
	 * 
	 * <p>The default value is 6.</p>
	 * 
	 */
	public int getCompressionLevel() {
		
		return engine.getCompressionLevel();
		
	}

	public void setCompressionLevel(int value) throws ObnoRixException {
		try {
			
			engine.setCompressionLevel(value);
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * Indicates whether to run in FIPS-compliant mode.
	 * 
	 */
	public boolean isFIPSMode() {
		
		return engine.isFIPSMode();
		
	}

	public void setFIPSMode(boolean value) throws ObnoRixException {
		try {
			
			engine.setFIPSMode(value);
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * The raw bytes of the input data for the operation.
	 * 
	 * 
	 * 
	 */
	public byte[] getInputBytes() {
		
		return engine.getInputData();
		
	}

	public void setInputBytes(byte[] value) throws ObnoRixException {
		try {
			
			// The array is cloned, so later changes by the caller to their array do not reach the
			// engine; null is passed through as is.
			engine.setInputData(value != null ? value.clone() : null);
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * The path to the file that contains the input data of the operation.
	 * 
	 * 
	 * 
	 */
	public String getInputFile() {
		
		return engine.getInputPath();
		
	}

	public void setInputFile(String value) throws ObnoRixException {
		try {
			
			engine.setInputPath(value);
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * The Stream from which input data for the operation can be read.
	 * 
	 * 
	 * 
	 */
	public InputStream getInputStream() {
		
		return engine.getInputStream();
		
	}

	public void setInputStream(InputStream value) throws ObnoRixException {
		try {
			
			engine.setInputStream(value);
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * The raw bytes of the output data of the operation.
	 * 
	 * 
	 * 
	 */
	public byte[] getOutputBytes() {
		
		return engine.getOutputData();
		
	}

	/**
	 * The path to the file where the operation output is saved.
	 * 
	 * 
	 * 
	 */
	public String getOutputFile() {
		
		return engine.getOutputPath();
		
	}

	public void setOutputFile(String value) throws ObnoRixException {
		try {
			
			engine.setOutputPath(value);
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * The Stream to which the result of the operation can be saved.
	 * 
	 * 
	 * 
	 */
	public OutputStream getOutputStream() {
		
		return engine.getOutputStream();
		
	}

	public void setOutputStream(OutputStream value) throws ObnoRixException {
		try {
			
			engine.setOutputStream(value);
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * The runtime license key.
	 * 
	 * 
	 * <p>If no key is set, a key for this machine is looked up.</p>
	 * 
	 */
	public String getRuntimeLicense(){
		// A non-empty stored key wins; only a null or empty key falls through to the machine key
		// lookup under profile 275.
		try {
			if (runtimeLicense != null && runtimeLicense.length() > 0)
				return runtimeLicense;
		}
		catch (Exception e) {
		}

		int profileKey = 275;
		
		try {
			runtimeLicense = LicenseChecker.checkMachineKey(profileKey, Messagecompressor.class, new int[1]);
		}
		catch (Exception e) {
		}
		// A failed lookup leaves the key null and the caller gets "" rather than null.
		if (runtimeLicense != null)
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		return runtimeLicense == null ? "" : runtimeLicense ;
	}

	/**
	 * The runtime license key.
	 * 
	 * 
	 * <p>A value of "-" clears the key.</p>
	 * 
	 */
	public void setRuntimeLicense(String key) {
		// An empty or null key is ignored; "-" is first stored by the branch above and then
		// cleared here, which also resets the endpoint key to "".
		if (key != null && key.length() > 0) {
			runtimeLicense = key;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(key)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	/**
	 * Without a context any license failure is rethrown; with one, messages containing "code: N"
	 * or "code: O" are rethrown too and the rest show the evaluation dialog.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(275, Messagecompressor.class, runtimeLicense);
		}
		catch (RuntimeException e) {
			Log.e("ObnoRix 2022", e.getMessage());
			if (context == null)
				throw e;
			else if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
				throw e;
			else {
				showEvaluationDialog("ObnoRix 2022 (Messagecompressor component).\r\n" + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " + "please visit www.vendor.example.");
				evaluationStarted = true;
			}
		}
		finally {
			// The context is dropped after the first check whether it passed or failed, so the
			// dialog can only be shown once per instance.
			context = null;
		}
	}

	/**
	 * If the calling thread has no looper, one is prepared and run until OK is pressed, so this
	 * call blocks that thread until the dialog is dismissed.
	 */
	private void showEvaluationDialog(String str) {
		boolean guiMode = Looper.myLooper() == null;
		if (guiMode ) Looper.prepare();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler popupHandler = new Handler();
		final boolean silent = guiMode;
		final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (silent) {
					dialog.dismiss();
					Looper.myLooper().quit();
				}
			}
		};
		builder.setMessage(str)
		.setCancelable(false)
		.setPositiveButton("OK", okListener);
		if (silent) {
			popupHandler.post(
					new Runnable() {
						public void run() {
							builder.show();
						}
					}
					);
			// Returns only after the OK listener quits this looper.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else
			builder.show();
	}



	/**
	 * Compresses the input data and saves the result to the configured output.
	 * 
	 * 
	 * 
	 * 
	 */
	public void compress() throws ObnoRixException {
		try {
			
			// The check runs once per instance; after it, evaluationStarted stays true and later
			// calls skip it.
			if (!evaluationStarted) {
				checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.compress();
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * Sets compressor configuration settings.
	 * 
	 * 
	 * 
	 * @param settings - A set of compressor configuration settings.
	 */
	public String config(String settings) throws ObnoRixException {
		try {
			
			if (!evaluationStarted) {
				checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.parseLine(settings);
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * Performs an additional action.
	 * 
	 * 
	 * 
	 * @param action - Action name.
	 * @param configurationString - Setting string.
	 */
	public String doAction(String action, String configurationString) throws ObnoRixException {
		try {
			
			if (!evaluationStarted) {
				checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.lookup(action, configurationString);
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}


	/**
	 * Releases the resources held by the component.
	 * 
	 * 
	 * <p>This is also done when the object is finalized.</p>
	 * 
	 */
	public void dispose() throws ObnoRixException {
		// Safe to call twice only as far as doRelease allows; a null engine is skipped.
		try {
			
			if (engine != null)
				engine.doRelease();
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * finalize calls dispose, so a dispose failure there still reaches super.finalize through the
	 * finally block.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			dispose();
		}
		finally {
			super.finalize();
		}
	}
 
	/**
	 * An exception from the handler is reported to the same listener's error handler and stored on
	 * the engine; an exception from that error handler is not caught here.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (listener != null) {
			MessagecompressorSupercoreInterceptEvent e = new MessagecompressorSupercoreInterceptEvent(this);
			e.opId = opId;e.id = id;e.obj = obj; 
			try {
				listener.supercoreIntercept(e);
			} catch (Throwable __ex) {
				XmlSecurityException __wrapped = new XmlSecurityException(__ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + __ex.getMessage());
				MessagecompressorErrorEvent __errEv = new MessagecompressorErrorEvent(this);
				__errEv.errorCode = __wrapped.getErrorCode();
				__errEv.description = __wrapped.getMessage();
				listener.error(__errEv);
				engine.setException(__wrapped);
			}
		}
	}

	/**
	 * A failing error handler is not called again; its exception is only stored on the engine.
	 */
	public void fireError(int errorCode, String description) {
		if (listener != null) {
			MessagecompressorErrorEvent e = new MessagecompressorErrorEvent(this);
			e.errorCode = errorCode;e.description = description; 
			try {
				listener.error(e);
			} catch (Throwable __ex) {
				XmlSecurityException __wrapped = new XmlSecurityException(__ex, -1, "An unhandled error occurred in the Error event handler: " + __ex.getMessage());
				engine.setException(__wrapped);
			}
		}
	}

	public void fireNotification(String eventID, String eventParam) {
		if (listener != null) {
			MessagecompressorNotificationEvent e = new MessagecompressorNotificationEvent(this);
			e.eventID = eventID;e.eventParam = eventParam; 
			try {
				listener.notification(e);
			} catch (Throwable __ex) {
				XmlSecurityException __wrapped = new XmlSecurityException(__ex, -1, "An unhandled error occurred in the Notification event handler: " + __ex.getMessage());
				MessagecompressorErrorEvent __errEv = new MessagecompressorErrorEvent(this);
				__errEv.errorCode = __wrapped.getErrorCode();
				__errEv.description = __wrapped.getMessage();
				listener.error(__errEv);
				engine.setException(__wrapped);
			}
		}
	}


	// Public event methods

	public synchronized void addMessagecompressorEventListener(MessagecompressorEventListener l) throws TooManyListenersException {
		// Only one listener is held; adding replaces the previous one and never throws
		// TooManyListenersException.
		listener = l;
	}

	/**
	 * Clears the listener whatever argument is passed.
	 */
	public synchronized void removeMessagecompressorEventListener(MessagecompressorEventListener l) {
		listener = null;
	}

	// Private attributes

	private transient String cachedKey = null;
	private MessageCompressorJob engine = null;
	private Object lock = null;
	private transient MessagecompressorEventListener listener = null;
	private boolean evaluationStarted = false;
	private String runtimeLicense;
	private Context context;

}
