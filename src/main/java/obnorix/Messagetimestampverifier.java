/*
 * Exposes a timestamp verification engine through properties and actions, and rethrows the
 * engine's XmlSecurityException as ObnoRixException. A caller sets input as bytes, a file or a
 * stream, and can also set detached data. It then calls verify or verifyDetached and reads back
 * the validation result, the signing certificate, the timestamp format and the signing time. The
 * first call to config, doAction, verify or verifyDetached runs a license check, and
 * evaluationShown keeps later calls from repeating it. The engine calls back through the fire
 * methods, which pass each event to one registered listener.
 */
package obnorix;

import licensing.LicenseChecker;

import android.content.Context;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.InterceptEvents;
import app.signing.TimestampVerificationEvents;
import app.signing.TimestampVerificationJob;
import app.signing.XmlSecurityException;

/**
 * Wraps a TimestampVerificationJob engine; property accessors delegate to it and engine
 * XmlSecurityExceptions are rethrown as ObnoRixException.
 */
public class Messagetimestampverifier   implements  TimestampVerificationEvents, InterceptEvents, java.io.Serializable
{

	/**
	 * Returns shared text from AboutPropertyEditor; setAbout ignores its argument, so this value
	 * cannot be changed through the object.
	 */
	public String getAbout()
	{
		return AboutPropertyEditor.getAboutText();
	}

  public void setAbout(String about)
	{
	}

	/**
	 * Two constant groups are numbered from 0: mtf runs from 0 to 3 and svt from 0 to 4, so a bare
	 * number does not tell which group it belongs to.
	 */
	public static final int mtfUnknown = 0; /* 0 */ 	    
  public static final int mtfRFC5544 = 1; /* 1 */ 	    
  public static final int mtfCMS = 2; /* 2 */ 	    
  public static final int mtfTSPReply = 3; /* 3 */ 	    
  public static final int svtValid = 0; /* 0 */ 	    
  public static final int svtUnknown = 1; /* 1 */ 	    
  public static final int svtCorrupted = 2; /* 2 */ 	    
  public static final int svtSignerNotFound = 3; /* 3 */ 	    
  public static final int svtFailure = 4; /* 4 */ 

/**
 * Each shorter constructor passes null for the context or license it omits to the two-argument
 * constructor.
 */
public Messagetimestampverifier()
{
	this((Context) null, (String) null);
}

public Messagetimestampverifier(Context context) {
	this(context, (String) null);
}

public Messagetimestampverifier(String runtimeLicense) {
	this((Context) null, (String) runtimeLicense);
}

public Messagetimestampverifier(Context context, String runtimeLicense) {
	this.runtimeLicense = runtimeLicense;
	this.context = context;
	
	// The endpoint is connected and given the license before the native library loads and before
	// the engine is created.
	NeoOuterLayerEndpoint.connectToSupercore();
	
	NeoOuterLayerEndpoint.setRtk(runtimeLicense);

	// A failure to load the native library is ignored, and construction carries on.
	try {JNIExtractor.loadLib();} catch(Exception lle) {}
	
	try {
		// The same lock object is handed to the engine; this class never synchronizes on it
		// itself.
		lock = new java.lang.Object();
	
		engine = new TimestampVerificationJob(this, lock);

		// defaults below are applied while the engine is marked as initializing
		engine.initializing = true;
		
		// When the job class reports disabled, it is passed whether the calling thread has a
		// Looper, so a thread without one passes false.
		if (TimestampVerificationJob.isDisabled())
			TimestampVerificationJob.setDisabled(android.os.Looper.myLooper() != null);

		// The starting values are empty file names, not null, and FIPS mode is off.
		engine.setDataFileName("");

		engine.setFIPSMode(false);

		engine.setInputFileName("");

		engine.setOutputFileName("");

	} catch (XmlSecurityException e) {}
	// This runs even when a setter above threw, because the catch swallows XmlSecurityException,
	// so later property sets happen outside the initializing phase.
	engine.initializing = false;
}

	public CertificateList getCertificates() {
		return new CertificateList(engine.getCertificates(), true);
	}
  
  public byte[] getDataBytes() 
	{
		return engine.getDetachedData();
	}
  public void setDataBytes(byte[] value)  throws ObnoRixException
	{
		try {
			// The caller's array is cloned, so later edits to it do not reach the engine; null is
			// passed through as null.
			engine.setDetachedData((value!=null) ? (byte[]) value.clone(): null);
	}catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
  public String getDataFile() 
	{
		return engine.getDataFileName();
	}
  public void setDataFile(String value)  throws ObnoRixException
	{
		try {
			engine.setDataFileName(value);
	}catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	/**
	 * Reads the engine's getFileName, not the getDataFileName that getDataFile uses.
	 */
	public String getDataFileName() {
		return engine.getFileName();
	}

  public java.io.InputStream getDataStream() 
	{
		return engine.getDataStream();
	}
  public void setDataStream(java.io.InputStream value)  throws ObnoRixException
	{
		try {
			engine.setDataStream(value);
	}catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
  public String getDataURI() 
	{
		return engine.getDataURI();
	}

  public boolean isFIPSMode() 
	{
		return engine.isFIPSMode();
	}
  public void setFIPSMode(boolean value)  throws ObnoRixException
	{
		try {
			engine.setFIPSMode(value);
	}catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
  public byte[] getInputBytes() 
	{
		return engine.getInputData();
	}
  public void setInputBytes(byte[] value)  throws ObnoRixException
	{
		try {
			// Cloned for the same reason as in setDataBytes.
			engine.setInputData((value!=null) ? (byte[]) value.clone(): null);
	}catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
  public String getInputFile() 
	{
		return engine.getInputFileName();
	}
  public void setInputFile(String value)  throws ObnoRixException
	{
		try {
			engine.setInputFileName(value);
	}catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
  public java.io.InputStream getInputStream() 
	{
		return engine.getInputStream();
	}
  public void setInputStream(java.io.InputStream value)  throws ObnoRixException
	{
		try {
			engine.setInputStream(value);
	}catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
  /**
   * There is no setOutputBytes; this getter hands back the engine's array without cloning it here.
   */
  public byte[] getOutputBytes() 
	{
		return engine.getOutputData();
	}
  public String getOutputFile() 
	{
		return engine.getOutputFileName();
	}

  public void setOutputFile(String value)  throws ObnoRixException
	{
		try {
			engine.setOutputFileName(value);
		}catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
  public java.io.OutputStream getOutputStream() 
	{
		return engine.getOutputStream();
	}
  public void setOutputStream(java.io.OutputStream value)  throws ObnoRixException
	{
		try {
			engine.setOutputStream(value);
	}catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}
  public int getSignatureValidationResult() 
	{
		return engine.getVerificationStatus();
	}
  public Certificate getSigningCertificate() 
	{
		// A null engine certificate gives null instead of an empty Certificate wrapper.
		CertificateWrapper nativeValue = engine.getSignerCertificate();
		if (nativeValue != null)
			return new Certificate(nativeValue);
		else
			return null;
	}
  public int getTimestampFormat() 
	{
		return engine.getTimestampTypeCode();
	}

  public String getValidatedSigningTime() 
	{
		return engine.getTime();
	}

  /**
   * A non-empty stored license wins; otherwise a machine key is looked up and cached, and if the
   * lookup fails the field stays null, which is reported as "".
   */
  public String getRuntimeLicense() 
	{
		if((runtimeLicense != null) && (runtimeLicense.length() > 0)) return runtimeLicense;

		try {
			runtimeLicense = LicenseChecker.checkMachineKey(274, Messagetimestampverifier.class, new int[1]);
		}
		catch(Exception e) {}
		// Only a key that was found is forwarded to the endpoint.
		if(runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);

		return ((runtimeLicense == null) ? "" : runtimeLicense);
	}

  /**
   * Null and empty values are ignored. For "-", the first test stores it because it is non-empty,
   * then the second test clears the field and sends "" to the endpoint.
   */
  public void setRuntimeLicense(String value) 
	{
		if((value != null) && (value.length() > 0)) {
			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(value);
		}
		if("-".equals(value)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}


	/**
	 * On failure it rethrows when there is no context or when the message contains "code: N" or
	 * "code: O". Otherwise it shows the evaluation dialog and returns normally.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(274, Messagetimestampverifier.class, runtimeLicense);
		}
		catch(RuntimeException e) {
			String message = e.getMessage();
			Log.e("ObnoRix 2022", message);
			if((context == null)
				|| (message.contains("code: N"))
				|| (message.contains("code: O"))) { 
			    throw e; 
			}
			else {
				showEvaluationMessage("ObnoRix 2022 (Messagetimestampverifier component)." + "\r\n"
						+ "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified "
						+ "in the Licensing Agreement"
		 			    + ".  Further use requires a license"
						+ ".  For more information, " 
		 			    + "please visit www.component-vendor.example.");
				// Callers set this flag again after a normal return.
				evaluationShown = true;
				return;
			}
		}
		finally {
			// This runs on every path, so the context lives only until the first check; a later
			// failing check finds context null and rethrows.
			context = null;
		}
	}

	/**
	 * On a thread with no Looper, a Looper is prepared and the dialog is posted to it, and the
	 * thread blocks in Looper.loop until OK quits that loop. On a Looper thread the dialog is
	 * shown and the call returns at once.
	 */
	private void showEvaluationMessage(final String message) {
		boolean prepared = false;
		if (android.os.Looper.myLooper() == null) {
	    android.os.Looper.prepare();
			prepared = true;
		}

		final android.content.Context context = this.context;
	  final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		final android.os.Handler handler = new android.os.Handler();
		final boolean loopStarted = prepared;

		android.content.DialogInterface.OnClickListener dialogClickListener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				// the looper was started only to show this dialog, so let the caller continue
				if (loopStarted)
					android.os.Looper.myLooper().quit();
			}
		};

		builder.setMessage(message)
	  	.setCancelable(false)
				.setPositiveButton("OK", dialogClickListener);

		if (prepared) {

			// Posted rather than shown at once, so that show runs inside the loop entered next.
			handler.post(new Runnable() {
		  	  @Override
					public void run() {
						builder.show();
					}
	  	});
			
			android.os.Looper.loop();

			android.util.Log.d("SSL", "Out of looper!");
		}
		else {
			builder.show();
		} 
	}

	/**
	 * A RuntimeException from checkLicense is not an XmlSecurityException, so it propagates
	 * unwrapped and leaves evaluationShown false, and the next action checks again.
	 */
	public String config(String configurationString) throws ObnoRixException {
		String retVal = null;
		try 
		{
			if (!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// The engine's reply from parseLine is returned as is, and it may be null.
			retVal = engine.parseLine(configurationString);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
		return retVal;
	}

  public String doAction(String action, String config) throws ObnoRixException  {
	  String retVal = null;
        try 
		    {
				if (!evaluationShown) {
					checkLicense();
					evaluationShown = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}

			// The action name and config string go to engine.lookup unchanged.
			retVal = engine.lookup(action, config);
			return retVal;
			} catch (XmlSecurityException e)
					{ 
						throw new ObnoRixException(e); 
					}

   
  }

public void verify() throws ObnoRixException  {
        try 
		    {
		    if (!evaluationShown) {
					checkLicense();
					evaluationShown = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}

			engine.verify();
	} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
  }

  public void verifyDetached() throws ObnoRixException {
		try
		{
			if(!evaluationShown) {
				checkLicense();
				evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.verifyDetached();
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

public void dispose() throws ObnoRixException
{
    try 
		{
							// Does nothing when engine is null.
							if (engine != null)
								engine.doRelease();
	}
    catch (XmlSecurityException e) { throw new ObnoRixException(e); }
}

/**
 * Releases the engine through dispose at garbage collection; the superclass finalizer still runs
 * if dispose throws.
 */
protected void finalize() throws java.lang.Throwable
{
    try {
				dispose();
    } finally {
        super.finalize();
    }
}


     /**
      * Builds an intercept event and gives it to the listener. If the listener throws, its
      * exception becomes an error event for the same listener and is stored on the engine with
      * setException, not rethrown.
      */
     @Override
     public void fireSupercoreIntercept(int opId, String id, Object obj)
    
		{
			if (eventListener != null)
			{
	       // generate a SupercoreIntercept event
		     // and notify any registered eventListener
		     MessagetimestampverifierSupercoreInterceptEvent event = new MessagetimestampverifierSupercoreInterceptEvent(this);
		     event.opId = opId;
		     event.id = id;
		     event.obj = obj;
		     
				 try {
					 eventListener.supercoreIntercept(event);
				 } catch(Throwable eventListenerException) {
					 // The event listener has thrown an exception.
					 XmlSecurityException e1 = new XmlSecurityException(eventListenerException, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + eventListenerException.getMessage());

					 // Fire an Error event
					 MessagetimestampverifierErrorEvent event2 = new MessagetimestampverifierErrorEvent(this);
					 event2.errorCode = e1.getErrorCode();
					 event2.description = e1.getMessage();
					 // If the error handler throws here as well, that exception leaves this
					 // method.
					 eventListener.error(event2);
					 
					 // Remember the error encountered in the Event Listener
					 engine.setException(e1);
				 } 
		      
			}
		}
    /**
     * A throwing error handler does not raise a second error event, so the failing handler is not
     * called again; the exception is only stored on the engine.
     */
    public void fireError(int errorCode, String description)
    
		{
			if (eventListener != null)
			{
				// generate an Error event
				// and notify any registered eventListener
				MessagetimestampverifierErrorEvent event = new MessagetimestampverifierErrorEvent(this);
				event.errorCode = errorCode;
				event.description = description;
		     
				try {
					eventListener.error(event);
				} catch(Throwable eventListenerException) {
					// The event listener has thrown an exception.
					XmlSecurityException e1 = new XmlSecurityException(eventListenerException, -1, "An unhandled error occurred in the Error event handler: " + eventListenerException.getMessage());

					// Remember the error encountered in the Event Listener
					engine.setException(e1);
				} 
			}
		}

		/**
		 * Uses the same callback pattern as fireSupercoreIntercept, applied to notification
		 * events.
		 */
		public void fireNotification(String eventID, String eventParam)
    
		{
			if (eventListener != null)
			{
	       // generate a Notification event
		     // and notify any registered eventListener
		     MessagetimestampverifierNotificationEvent event = new MessagetimestampverifierNotificationEvent(this);
		     event.eventID = eventID;
		     event.eventParam = eventParam;
		     try {
					 eventListener.notification(event);
				 } catch(Throwable eventListenerException) {
					 // The event listener has thrown an exception.
					 XmlSecurityException e1 = new XmlSecurityException(eventListenerException, -1, "An unhandled error occurred in the Notification event handler: " + eventListenerException.getMessage());

					 // Fire an Error event
					 MessagetimestampverifierErrorEvent event2 = new MessagetimestampverifierErrorEvent(this);
					 event2.errorCode = e1.getErrorCode();
					 event2.description = e1.getMessage();
					 eventListener.error(event2);

					 // Remember the error encountered in the Event Listener
					 engine.setException(e1);
				 } 
			}
		}

		private transient String cachedKey = null;
		private TimestampVerificationJob engine = null;
		private java.lang.Object lock = null;
		/**
		 * transient, so a serialized copy has no listener.
		 */
		private transient MessagetimestampverifierEventListener eventListener = null;
		/**
		 * Set after the first license check that returns, including after the evaluation dialog,
		 * and it gates the check in config, doAction, verify and verifyDetached.
		 */
		private boolean evaluationShown = false;
		private String runtimeLicense;
		/**
		 * Used only to build the evaluation dialog; checkLicense sets it to null.
		 */
		private Context context;
    
   /**
    * Only one listener is held: adding replaces the previous one without throwing, and removing
    * clears the field whatever l is.
    */
   synchronized public void addMessagetimestampverifierEventListener(MessagetimestampverifierEventListener l) throws java.util.TooManyListenersException
	 {
		 eventListener = l;
	 }
    
		synchronized public void removeMessagetimestampverifierEventListener(MessagetimestampverifierEventListener l) 
	 {
		 eventListener = null;
	 }

}
