/*
 * Exposes random bytes, integers, strings and passwords, plus seeding, configuration and free-form
 * actions, by passing each call to a SecureRandomSource engine built in the constructor. The
 * constructor first connects NeoOuterLayerEndpoint and gives it the runtime key, then loads the
 * native library, then creates the engine with this instance and a private lock object. Licensing
 * state lives in runtimeLicense, licenseChecked and context: the first licensed call checks the
 * key, may show an evaluation dialog, and then clears context. The fire methods turn callback
 * arguments into event objects for at most one RndEventListener and push handler failures back
 * into the engine through setException.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.InterceptEvents;
import app.signing.PkiEvents;
import app.signing.SecureRandomSource;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Random-data component that wraps a SecureRandomSource engine. Every generating or seeding call
 * runs the license check once, before its first use of the engine. Engine exceptions are rethrown
 * as ObnoRixException.
 */
public class Rnd implements PkiEvents, InterceptEvents, Serializable {

	private transient String pendingNote = null;
	/**
	 * Every public operation goes to this engine; dispose releases it, and finalize calls dispose.
	 */
	private SecureRandomSource engine = null;
	/**
	 * Created once and passed to the engine; this class never locks on it itself.
	 */
	private Object lock = null;
	/**
	 * Holds a single listener. It is transient, so a deserialized instance has no listener.
	 */
	private transient RndEventListener listener = null;
	/**
	 * Once this is true, the licensed methods skip checkLicense for the rest of the instance's
	 * life.
	 */
	private boolean licenseChecked = false;
	private String runtimeLicense;
	/**
	 * Used only to build the evaluation dialog; checkLicense sets it to null in its finally block
	 * whatever the outcome.
	 */
	private Context context;
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	/**
	 * Ignores the value, because the about text always comes from AboutPropertyEditor.
	 */
	public void setAbout(String value) {
		return;
	}
	/**
	 * Without a context, checkLicense rethrows any license failure instead of showing a dialog.
	 */
	public Rnd() {
		this(null, null);
	}
	public Rnd(Context androidContext) {
		this(androidContext, null);
	}
    public Rnd(String rtKey) {
        this(null, rtKey);
    }
	public Rnd(Context androidContext, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = androidContext;
		// The endpoint is connected and given the key before the engine exists. A failure to load
		// the native library is swallowed.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		try {JNIExtractor.loadLib();} catch (Exception ex) {}
		try {
			lock = new Object();
			engine = new SecureRandomSource(this, lock);
			// flag is raised only while the engine is being set up
			engine.legacyFlag = true;
			// If the static flag is set, it becomes true on a thread that has a Looper, such as
			// the UI thread, and false on a plain worker thread. If the flag is unset, it is left
			// alone.
			if (SecureRandomSource.isDisabled())
				SecureRandomSource.setDisabled(Looper.myLooper() != null);
			// The engine starts with an empty alphabet and FIPS mode off.
			engine.setAlphabet("");
			engine.setFIPSMode(false);
			
		} catch (XmlSecurityException ex) {
		}
		// Also reached when setup threw XmlSecurityException, because that catch block is empty.
		engine.legacyFlag = false;
	}
	public String getAlphabet() {
		return engine.getAlphabet();
	}
	public void setAlphabet(String newAlphabet) throws ObnoRixException {
		try {
			engine.setAlphabet(newAlphabet);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	public boolean isFIPSMode() {
		return engine.isFIPSMode();
	}
	public void setFIPSMode(boolean fipsmode) throws ObnoRixException {
		try {
			engine.setFIPSMode(fipsmode);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * With no stored key, asks LicenseChecker for a machine key and swallows any failure. A
	 * non-null result is kept and forwarded to the endpoint; a null one is returned as an empty
	 * string.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense!=null && runtimeLicense.length()>0) {
			
		} else {
		      try {
		        	runtimeLicense = LicenseChecker.checkMachineKey(407, Rnd.class, new int[1]);
		      } catch (Exception ex) {
		      }
		      
		      if (runtimeLicense != null) {			      	
		        	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		      }		    
		}
		return (runtimeLicense!=null)? runtimeLicense : "";
	}
	/**
	 * Null or empty values are ignored. The value "-" clears the key: it is first stored and
	 * forwarded like any other key, then the second test sets the field to null and sends an empty
	 * key to the endpoint.
	 */
	public void setRuntimeLicense(String value) {
		if (value!=null && value.length()>0) {
			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(value)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
    /**
     * A RuntimeException is logged and rethrown when there is no context or when its message
     * contains "code: N" or "code: O". Otherwise the evaluation dialog is shown and licenseChecked
     * is set, so use continues.
     */
    private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(407, Rnd.class, runtimeLicense);
		} catch (RuntimeException e) {
        	Log.e("ObnoRix 2022", e.getMessage());
			if (context == null) throw e;
       		if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) throw e;
			showDialog("ObnoRix 2022 (Rnd component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, "+
			"please visit www.componentvendor.example.");
			licenseChecked = true;
		} finally {
			context = null;
		}
	}	
	/**
	 * On a thread without a Looper, prepares one, posts builder.show to it and blocks in
	 * Looper.loop until the OK button quits that loop. On a Looper thread it shows the dialog and
	 * returns at once.
	 */
	private void showDialog(final String message) {
		boolean looper = (Looper.myLooper()==null);
		if (looper) Looper.prepare();
		final AlertDialog.Builder builder = new  AlertDialog.Builder(context);
		final Handler mHandler = new Handler();
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (looper) Looper.myLooper().quit();
			}
		};	
		builder.setMessage(message)
		  .setCancelable(false)
		  .setPositiveButton("OK", dialogClickListener);
		if (looper) {
			mHandler.post(new Runnable() {
					public void run() {
						builder.show();
					}
				});
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else
			builder.show();
	}
	public String config(String configurationString) throws ObnoRixException {
		try {
			// The same first-call block opens every licensed method. If checkLicense throws,
			// licenseChecked stays false and the next call checks again; because context is
			// already null, that retry rethrows instead of showing a dialog.
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.parseLine(configurationString);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Passes the action name and its parameters straight to engine.lookup and returns the result.
	 */
	public String doAction(String action, String actionParams) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.lookup(action, actionParams);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	public byte[] nextBytes(int size) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.generateBytes(size);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	public int nextInt() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.nextInt();
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * The engine takes lowerCase before upperCase, so the flags are reordered here. For example,
	 * nextPass(true, false, ...) asks the engine for upper case only.
	 */
	public String nextPass(boolean upperCase, boolean lowerCase, boolean digits, boolean symbols, int lenght) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.generateString(lowerCase, upperCase, digits, symbols, lenght);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	public String nextString(int lenght) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.generateRandomString(lenght);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Reseeds from the clock through reseedFromTime, while seedTime below uses seedWithTime
	 * instead.
	 */
	public void randomize() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.reseedFromTime();
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	/**
	 * Each seed method calls the engine method that matches its argument type.
	 */
	public void seedBytes(byte[] seed) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.seedWithBytes(seed);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	public void seedInt(int seed) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.seedWithInt(seed);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	public void seedString(String seed) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.seedWithText(seed);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
	public void seedTime() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.seedWithTime();
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}
    /**
     * Does nothing when there is no engine; otherwise it asks the engine to release its resources.
     */
    public void dispose() throws ObnoRixException {
    	try {
    		if (engine != null)
    			engine.doRelease();
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
    }
    /**
     * super.finalize still runs if dispose throws.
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
	 * A handler exception is wrapped with code -1, reported to the same listener's error method,
	 * and then stored on the engine through setException.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (listener != null) {
			RndSupercoreInterceptEvent ev = new RndSupercoreInterceptEvent(this);
			ev.opId = opId;
			ev.id = id;
			ev.obj = obj;
			try {
				listener.supercoreIntercept(ev);
			} catch (Throwable e) {
				XmlSecurityException external = new XmlSecurityException(e, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + e.getMessage());
				RndErrorEvent errEv = new RndErrorEvent(this);
				errEv.errorCode = external.getErrorCode();
				errEv.description = external.getMessage();
				listener.error(errEv);
				engine.setException(external);
			}
		}
	}
	/**
	 * A failing error handler is not reported again through error, which would re-enter this path;
	 * the wrapped exception goes only to the engine.
	 */
	public void fireError(int errorCode, String description) {
		if (listener != null) {
			RndErrorEvent ev = new RndErrorEvent(this);
			ev.errorCode = errorCode;
			ev.description = description;
			try {
				listener.error(ev);
			} catch (Throwable e) {
				XmlSecurityException external = new XmlSecurityException(e, -1, "An unhandled error occurred in the Error event handler: " + e.getMessage());
				engine.setException(external);
			}
		}
	}
	/**
	 * Handler failures are dealt with the same way as in fireSupercoreIntercept.
	 */
	public void fireNotification(String eventID, String eventParam) {
		if (listener != null) {
			RndNotificationEvent ev = new RndNotificationEvent(this);
			ev.eventID = eventID;
			ev.eventParam = eventParam;
			try {
				listener.notification(ev);
			} catch (Throwable e) {
				XmlSecurityException external = new XmlSecurityException(e, -1, "An unhandled error occurred in the Notification event handler: " + e.getMessage());
				RndErrorEvent errEv = new RndErrorEvent(this);
				errEv.errorCode = external.getErrorCode();
				errEv.description = external.getMessage();
				listener.error(errEv);
				engine.setException(external);
			}
		}
	}
	/**
	 * Replaces any existing listener, since only one is kept; nothing here throws
	 * TooManyListenersException.
	 */
	public synchronized void addRndEventListener(RndEventListener listener) throws TooManyListenersException {
		this.listener = listener;
	}
	/**
	 * Clears the slot whatever listener is passed.
	 */
	public synchronized void removeRndEventListener(RndEventListener listener) {
		this.listener = null;
	}
}
