package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.InterceptEvents;
import app.signing.MessageDecompressorJob;
import app.signing.MessageDecompressorEvents;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps a MessageDecompressorJob engine; license checks run before the first decompress, config or
 * doAction call.
 */
public class Messagedecompressor implements MessageDecompressorEvents, InterceptEvents, Serializable  {

	// Public constructors and methods

	public Messagedecompressor() { this(null, null); }
	/**The first parameter is the Android-specific Context.
	 * 
	 * @param ctx The Android context. 
	 */
	public Messagedecompressor(Context ctx) { this(ctx, null); }
	/**The first parameter is a runtime key. 
	 * 
	 * @param rtk The runtime key.
	 */
	public Messagedecompressor(String rtk) { this(null, rtk); }
	/**The first parameter is the Android-specific Context.
	 * The second parameter is a runtime key.
	 * 
	 * @param ctx The Android context.
	 * @param rtk The runtime key.
	 */
	public Messagedecompressor(Context ctx, String rtk) {	

		// The key is pushed to NeoOuterLayerEndpoint right away, even when null, before any
		// license check.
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
		// fails on them.
		try {

			lock = new Object();
			engine = new MessageDecompressorJob(this, lock);
			engine.initializing = true;
			if (MessageDecompressorJob.isDisabled())
				MessageDecompressorJob.setDisabled(Looper.myLooper() == null ? false : true);

			
			// Defaults: FIPS mode off and empty input and output paths; unlike the compressor
			// there is no level to set.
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
			
			// The array is cloned, so later changes by the caller do not reach the engine; null
			// passes through.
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
		// A non-empty stored key wins; otherwise the machine key is looked up under profile 276.
		try {
			if (runtimeLicense != null && runtimeLicense.length() > 0)
				return runtimeLicense;
		}
		catch (Exception e) {
		}

		int profileKey = 276;
		
		try {
			runtimeLicense = LicenseChecker.checkMachineKey(profileKey, Messagedecompressor.class, new int[1]);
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
		// An empty or null key is ignored; "-" is stored by the branch above and then cleared,
		// resetting the endpoint key to "".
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
	 * Without a context any failure is rethrown; "code: N" or "code: O" messages are rethrown too,
	 * others show the evaluation dialog.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(276, Messagedecompressor.class, runtimeLicense);
		}
		catch (RuntimeException e) {
			Log.e("ObnoRix 2022", e.getMessage());
			if (context == null)
				throw e;
			else if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
				throw e;
			else {
				showEvaluationDialog("ObnoRix 2022 (Messagedecompressor component).\r\n" + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " + "please visit www.vendor.example.");
				evaluationStarted = true;
			}
		}
		finally {
			// The context is dropped after the first check, so the dialog is shown at most once
			// per instance.
			context = null;
		}
	}

	/**
	 * On a thread without a looper, one is prepared and run until OK is pressed, blocking the
	 * caller until then.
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
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else
			builder.show();
	}



	/**
	 * Sets decompressor configuration settings.
	 * 
	 * 
	 * 
	 * @param settings - A set of decompressor configuration settings.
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
	 * Decompresses the input data and saves the result to the configured output.
	 * 
	 * 
	 * 
	 * 
	 */
	public void decompress() throws ObnoRixException {
		try {
			
			// The check runs once per instance; later calls skip it.
			if (!evaluationStarted) {
				checkLicense();
				evaluationStarted = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.decompress();
			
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
		try {
			
			if (engine != null)
				engine.doRelease();
			
		}
		catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
	}

	/**
	 * finalize calls dispose; super.finalize still runs if dispose throws.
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
	 * A handler exception is reported to the listener's error handler and stored on the engine.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (listener != null) {
			MessagedecompressorSupercoreInterceptEvent e = new MessagedecompressorSupercoreInterceptEvent(this);
			e.opId = opId;e.id = id;e.obj = obj; 
			try {
				listener.supercoreIntercept(e);
			} catch (Throwable __ex) {
				XmlSecurityException __wrapped = new XmlSecurityException(__ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + __ex.getMessage());
				MessagedecompressorErrorEvent __errEv = new MessagedecompressorErrorEvent(this);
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
			MessagedecompressorErrorEvent e = new MessagedecompressorErrorEvent(this);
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
			MessagedecompressorNotificationEvent e = new MessagedecompressorNotificationEvent(this);
			e.eventID = eventID;e.eventParam = eventParam; 
			try {
				listener.notification(e);
			} catch (Throwable __ex) {
				XmlSecurityException __wrapped = new XmlSecurityException(__ex, -1, "An unhandled error occurred in the Notification event handler: " + __ex.getMessage());
				MessagedecompressorErrorEvent __errEv = new MessagedecompressorErrorEvent(this);
				__errEv.errorCode = __wrapped.getErrorCode();
				__errEv.description = __wrapped.getMessage();
				listener.error(__errEv);
				engine.setException(__wrapped);
			}
		}
	}


	// Public event methods

	public synchronized void addMessagedecompressorEventListener(MessagedecompressorEventListener l) throws TooManyListenersException {
		// Only one listener is held; adding replaces the previous one.
		listener = l;
	}

	/**
	 * Clears the listener whatever argument is passed.
	 */
	public synchronized void removeMessagedecompressorEventListener(MessagedecompressorEventListener l) {
		listener = null;
	}

	// Private attributes

	private transient String cachedKey = null;
	private MessageDecompressorJob engine = null;
	private Object lock = null;
	private transient MessagedecompressorEventListener listener = null;
	private boolean evaluationStarted = false;
	private String runtimeLicense;
	private Context context;

}
