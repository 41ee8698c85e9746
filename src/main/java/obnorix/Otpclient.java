/*
 * Exposes HOTP and TOTP password generation and settings from an OtpClient core, forwarding each
 * call and turning its XmlSecurityException into ObnoRixException. Construction records the
 * license and context, loads the native library and sets FIPS mode off and a password length of 8.
 * The first call to config, doAction or either generator runs a runtime license check, which may
 * show a modal evaluation dialog when a context exists and then clears the context. The core calls
 * back through the three fire methods, which hand events to the single registered listener and
 * report handler failures back to the core.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.OtpClient;
import app.signing.XmlSecurityException;
import app.signing.InterceptEvents;
import app.signing.ComponentHost;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class Otpclient implements ComponentHost, InterceptEvents, Serializable {
	private transient String cachedKey = null;
	private OtpClient core = null;
	/**
	 * Created in generalCtor and handed to the core together with this host.
	 */
	private Object lock = null;
	/**
	 * Transient, so a deserialized instance has no listener until one is added again.
	 */
	private transient OtpclientEventListener eventListener = null;
	/**
	 * Set once the license check has run so later calls skip it; checkLicense also sets it after
	 * showing the evaluation dialog.
	 */
	private boolean licenseChecked = false;
	private String runtimeLicense;
	/**
	 * Used only to build the evaluation dialog; checkLicense sets it to null afterwards, so the
	 * dialog can appear at most once per instance.
	 */
	private Context context;


	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}


	public Otpclient() {
		this(null, null);
	}


	public Otpclient(Context context) {
		this(context, null);
	}


	public Otpclient(String license) {
		this(null, license);
	}


	public Otpclient(Context context, String license) {
		generalCtor(context, license);
	}


	/**
	 * Exceptions from loading the native library and XmlSecurityException from core setup are
	 * caught and not reported; constructing is true while the defaults are applied.
	 */
	private void generalCtor(Context ctor, String license) {
		runtimeLicense = license;
		context = ctor;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		try {
			JNIExtractor.loadLib();
		} catch (Exception ee) {
		}
		try {
			lock = new Object();
			core = new OtpClient(this, lock);
			core.constructing = true;
			// When the core reports disabled, the flag is reset to whether this thread has a
			// Looper; on a plain thread without one it becomes false.
			if (OtpClient.isDisabled()) {
				OtpClient.setDisabled(Looper.myLooper() != null);
			}
			core.setFIPSMode(false);
			core.setPasswordLength(8);
		} catch (XmlSecurityException e) {
		}
		core.constructing = false;
	}


	public boolean isFIPSMode() {
		return core.isFIPSMode();
	}


	public void setFIPSMode(boolean boolVal) throws ObnoRixException {
		try {
			core.setFIPSMode(boolVal);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	public byte[] getKeySecret() {
		return core.getSecret();
	}


	public void setKeySecret(byte[] keySecret) throws ObnoRixException {
		try {
			core.setSecret(keySecret != null ? keySecret.clone() : null);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	public int getPasswordLength() {
		return core.getPasswordLength();
	}


	public void setPasswordLength(int passwordLength) throws ObnoRixException {
		try {
			core.setPasswordLength(passwordLength);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	/**
	 * A non-empty stored license is returned as is; otherwise a machine key is requested, any
	 * failure is ignored, a non-null result is pushed to the endpoint, and an empty string is
	 * returned when none was obtained.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}

		try {
			runtimeLicense = LicenseChecker.checkMachineKey(201, Otpclient.class, new int[1]);
		} catch (Exception ee) {
		}

		if (runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		return runtimeLicense == null ? "" : runtimeLicense;
	}


	/**
	 * Null or empty keys are ignored; for "-", the first branch briefly stores and pushes the
	 * dash, then the second clears the stored license and pushes an empty key.
	 */
	public void setRuntimeLicense(String licenseKey) {
		if (licenseKey != null && licenseKey.length() > 0) {
			runtimeLicense = licenseKey;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(licenseKey)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}


	/**
	 * A failed key check is rethrown when there is no context or the message contains the "code:
	 * N" or "code: O" marker; otherwise the evaluation dialog is shown and the check counts as
	 * done. The finally block clears the context in every case.
	 */
	private void checkLicense() {
		try {
			try {
				LicenseChecker.checkRuntimeKey(201, Otpclient.class, runtimeLicense);
			} catch (RuntimeException e) {
				Log.e("ObnoRix 2022", e.getMessage());
				if (context == null) {
					throw e;
				}
				if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
					throw e;
				}

				showEvaluationDialog("ObnoRix 2022 (Otpclient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. "
						+ " Further use requires a license. "
						+ " For more information, "
						+ "please visit www.vendor.example."
				);
				licenseChecked = true;
			}
		} finally {
			context = null;
		}
	}


	/**
	 * On a thread without a Looper, prepares one, posts the dialog to it and blocks in Looper.loop
	 * until OK quits that loop; on a thread that already has a Looper it shows the dialog and
	 * returns at once.
	 */
	private void showEvaluationDialog(String message2show) {
		boolean bQueLoop = false;
		if (Looper.myLooper() == null) {
			bQueLoop = true;
		}
		if (bQueLoop) {
			Looper.prepare();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Handler parentHandler = new Handler();
		boolean finalBQueLoop = bQueLoop;
		DialogInterface.OnClickListener onClickOK = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// End the temporary loop started for the dialog
				if (finalBQueLoop) {
					// Quits only the loop this method created, leaving an existing Looper running.
					Looper.myLooper().quit();
				}
			}
		};

		builder.setMessage(message2show).setCancelable(false).setPositiveButton("OK", onClickOK);
		if (bQueLoop) {
			parentHandler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
			// Blocks here until the OK handler quits the loop.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
	}


	public void setAbout(String value) {
		// Dummy for Java Bean
	}


	/**
	 * A RuntimeException from checkLicense is not caught here, so licenseChecked stays false and
	 * the next call checks again.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				// Pushes the license to the endpoint again after the check, as doAction and both
				// generators also do.
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.parseLine(configurationString);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	public String doAction(String actionType, String actionParams) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.lookup(actionType, actionParams);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	public String generateHOTPPassword(int counter) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.generateHotp(counter);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	public String generateTOTPPassword(int timeStep, String timeFrom) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.generateTotp(timeStep, timeFrom);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	/**
	 * core is not cleared, so each call, including the one from finalize, calls doRelease again.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (core != null) core.doRelease();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}


	@Override
	protected void finalize() throws Throwable {
		try {
			dispose();
		} // dispose
		finally {
			super.finalize();
		}
	} // finalize


	/**
	 * A throwing handler is wrapped in an XmlSecurityException with code -1, passed to the
	 * listener's error callback, then stored on the core with setException.
	 */
	@Override
	public void fireSupercoreIntercept(int paramOpID, String paramID, Object paramObj) {
		if (eventListener != null) {
			OtpclientSupercoreInterceptEvent e = new OtpclientSupercoreInterceptEvent(this);
			e.opId = paramOpID;
			e.id = paramID;
			e.obj = paramObj;
			try {
				eventListener.supercoreIntercept(e);
			} catch (Throwable ex) {
				XmlSecurityException ese = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
	
				// Redirecting to Error event handler
				OtpclientErrorEvent payload = new OtpclientErrorEvent(this);
				payload.errorCode = ese.getErrorCode();
				payload.description = ese.getMessage();
				eventListener.error(payload);

				core.setException(ese);
			}
		}
	}


	/**
	 * A failure in the error handler is not redirected to the error callback again, which would
	 * call the same handler; it is only stored on the core.
	 */
	public void fireError(int eventErrorCode, String eventDescription) {
		if (eventListener != null) {
			OtpclientErrorEvent e = new OtpclientErrorEvent(this);
			e.errorCode = eventErrorCode;
			e.description = eventDescription;
			try {
				eventListener.error(e);
			} catch (Throwable ex) {
				XmlSecurityException ese = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
				core.setException(ese);
			}
		}
	}


	/**
	 * Handler failures follow the same path as in fireSupercoreIntercept: error callback first,
	 * then setException on the core.
	 */
	public void fireNotification(String eventEventId, String eventEventParam) {
		if (eventListener != null) {
			OtpclientNotificationEvent e = new OtpclientNotificationEvent(this);
			e.eventID = eventEventId;
			e.eventParam = eventEventParam;
			try {
				eventListener.notification(e);
			} catch (Throwable ex) {
				XmlSecurityException ese = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
	
				// Redirecting to Error event handler
				OtpclientErrorEvent payload = new OtpclientErrorEvent(this);
				payload.errorCode = ese.getErrorCode();
				payload.description = ese.getMessage();
				eventListener.error(payload);

				core.setException(ese);
			}
		}
	}


	/**
	 * Only one listener is held: adding replaces any previous one and never throws, and removing
	 * clears it whatever listener is passed.
	 */
	public synchronized void addOtpclientEventListener(OtpclientEventListener listener) throws TooManyListenersException {
		eventListener = listener;
	}


	public synchronized void removeOtpclientEventListener(OtpclientEventListener listener) {
		eventListener = null;
	}

}
