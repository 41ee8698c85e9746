/*
 * Wraps a TimestampTask engine behind properties whose setters turn XmlSecurityException into
 * ObnoRixException. The constructor pushes the license key to the endpoint, loads the native
 * library and builds the engine with defaults. The first config, doAction or timestamp call runs a
 * runtime license check before delegating, which may show a blocking evaluation dialog if a
 * Context was supplied. The engine calls back through the fire methods: they wrap arguments in
 * event objects for the single listener and return handler-set values through one-element arrays.
 * Call dispose to release the engine.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.AuthSettings;
import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.InterceptEvents;
import app.signing.SslSettings;
import app.signing.TimestampCertListener;
import app.signing.TimestampTask;
import app.signing.XmlSecurityException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
* Timestamps messages using a timestamp server.
*/
public class Messagetimestamper implements TimestampCertListener, InterceptEvents, Serializable
{
	private transient String cachedLicense = null;

	public static final int	mtfRFC5544 = 1;
	
	public static final int	mtfCMS = 2;
	
	public static final int	mtfTSPReply = 3;
	
	public static final int	mtfUnknown = 0;
	
	private Context context;
	private String licenseKey;
	
	
	public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }
     
    public void setAbout(String value) {
    }
	
	public Messagetimestamper() {
		this(null, null);
	}
	
	public Messagetimestamper(Context acontext) {
		this(acontext, null);
	}
	
	public Messagetimestamper(String licenseKey) {
		this(null, licenseKey);
	}
	
	/**
	 * The key goes to the endpoint first and may be null here. A failure to load the native
	 * library is ignored. The engine then gets empty file names, an empty data URI and server
	 * address, attached content, FIPS mode off and SHA256 hashing.
	 */
	public Messagetimestamper(Context acontext, String licenseKey) {
		this.licenseKey = licenseKey;
		this.context = acontext;

		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.licenseKey);
		
		try {
			JNIExtractor.loadLib();
		} catch(Exception ex) {
		}	
		
    		
		try {
			lock = new Object();
			engine = new TimestampTask(this, lock);
			// The initializing flag is up only while the defaults are applied, and it is lowered
			// afterwards even if a setter threw.
			engine.initializing = true;
			// A disabled engine is re-set to whether the calling thread has a Looper: it stays
			// disabled on a thread with one and is enabled on a plain thread.
			if (TimestampTask.isDisabled()) TimestampTask.setDisabled(Looper.myLooper() != null);
			engine.setFileName("");
			engine.setDataURI("");
			engine.setHideContent(false);
			engine.setFIPSMode(false);
			engine.setHashAlgorithm("SHA256");
			engine.setInputFileName("");
			engine.setOutputFileName("");
			engine.setTspUrl(""); 
		} catch (XmlSecurityException ex) {	
			
		}
		
		engine.initializing = false;
	}
   
	public String getDataFileName() {
		return engine.getFileName();
	}   
	
	public void setDataFileName(String propertyValue) throws ObnoRixException {
		try {
			engine.setFileName(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	public String getDataURI() {
		return engine.getDataURI();
	}   
	
	public void setDataURI(String propertyValue) throws ObnoRixException {
		try {
			engine.setDataURI(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   

	public boolean isDetached() {
		return engine.isHideContent();
	}   
	
	public void setDetached(boolean propertyValue) throws ObnoRixException {
		try {
			engine.setHideContent(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	public boolean isFIPSMode() {
		return engine.isFIPSMode();
	}   
	
	public void setFIPSMode(boolean propertyValue) throws ObnoRixException {
		try {
			engine.setFIPSMode(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	public String getHashAlgorithm() {
		return engine.getHashAlgorithm();
	}   
	
	public void setHashAlgorithm(String propertyValue) throws ObnoRixException {
		try {
			engine.setHashAlgorithm(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	public byte[] getInputBytes() {
		return engine.getInputData();
	}   
	
	/**
	 * The array is cloned, so later changes to the caller's own array do not alter the engine's
	 * input; null passes through as null.
	 */
	public void setInputBytes(byte[] propertyValue) throws ObnoRixException {
		try {
			engine.setInputData(propertyValue == null ? null : propertyValue.clone());
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	public String getInputFile() {
		return engine.getInputFileName();
	}   
	
	public void setInputFile(String propertyValue) throws ObnoRixException {
		try {
			engine.setInputFileName(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	public boolean isInputIsHash() {
		return engine.isInputIsHash();
	}   
	
	public void setInputIsHash(boolean propertyValue) throws ObnoRixException {
		try {
			engine.setInputIsHash(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	public InputStream getInputStream() {
		return engine.getInputStream();
	}   
	
	public void setInputStream(InputStream propertyValue) throws ObnoRixException {
		try {
			engine.setInputStream(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	public byte[] getOutputBytes() {
		return engine.getOutputData();
	}   
	
	public String getOutputFile() {
		return engine.getOutputFileName();
	}   
	
	public void setOutputFile(String propertyValue) throws ObnoRixException {
		try {
			engine.setOutputFileName(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	public OutputStream getOutputStream() {
		return engine.getOutputStream();
	}   
	
	public void setOutputStream(OutputStream propertyValue) throws ObnoRixException {
		try {
			engine.setOutputStream(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	/**
	 * Each call wraps the engine's current settings in a new object, or returns null when the
	 * engine has none; socket and TLS settings follow the same pattern.
	 */
	public ProxySettings getProxy() {
		AuthSettings pgconstr = engine.getSettings();
		return (pgconstr == null ? null : new ProxySettings(pgconstr));
	}   
	
	public SocketSettings getSocketSettings() {
		ConnectionOptions GSM = engine.getConnectionOptions();
		return (GSM == null ? null : new SocketSettings(GSM));
	}   
	
	public int getTimestampFormat() {
		return engine.getTimestampTypeCode();
	}   
	
	public void setTimestampFormat(int propertyValue) throws ObnoRixException {
		try {
			engine.setTimestampTypeCode(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	
	public String getTimestampServer() {
		return engine.getTspUrl();
	}   
	
	public void setTimestampServer(String propertyValue) throws ObnoRixException {
		try {
			engine.setTspUrl(propertyValue);
		} catch (XmlSecurityException ex) {	
			throw new ObnoRixException(ex);
		}
	}   
	  
  
	public CertificateList getTLSClientChain() {
		
		return new CertificateList(engine.getClientCerts(), false);
	}
    	
	public void setTLSClientChain(CertificateList ctrc){
		// The caller's list must hold a CertificateWrapperList or the cast fails; a null list clears the
		// client chain.
		CertificateWrapperList par = ctrc == null? null : (CertificateWrapperList)ctrc.getList();
		engine.setClientCerts(par);
	}
    
	public CertificateList getTLSServerChain() {
		
		return new CertificateList(engine.getCertificateChain(), true);
	}    
     
	public TLSSettings getTLSSettings() {
		SslSettings GSM = engine.getTlsSettings();
		return (GSM == null ? null : new TLSSettings(GSM));
	}    
	
	/**
	* Returns the runtime license key, falling back to the machine key.
	*/
	public String getRuntimeLicense() {
		// A stored non-empty key wins; the machine-key lookup runs only when the key is null or
		// empty.
		if (licenseKey != null && licenseKey.length() > 0)
			return licenseKey;
		
		try {
			// A failed lookup is swallowed and leaves the key as it was, so with no stored key and
			// no machine key the result is an empty string. A found key is stored, so later calls
			// return it without another lookup.
			licenseKey = LicenseChecker.checkMachineKey(273, Messagetimestamper.class, new int[1]);
		} catch (Exception ex) {}
		if (licenseKey != null) {
			NeoOuterLayerEndpoint.setRtk(licenseKey);
		}	
		return licenseKey == null ? "" : licenseKey;
	}
    	
	/**
	* Temporary license key.  Set it to "-" in order to remove the cached key.
	*/
	public void setRuntimeLicense(String key){
		// A null or empty key changes nothing. The value "-" first passes this branch and is
		// stored, then the next check replaces it with null and pushes an empty key to the
		// endpoint.
		if (key != null && key.length() > 0) {
			licenseKey = key;
			NeoOuterLayerEndpoint.setRtk(licenseKey);
		}
		if ("-".equals(key)) {
			licenseKey = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
    
	private Object lock;
	private TimestampTask engine = null;
	

   
	/**
	 * Only one listener is held. Because it is transient, a deserialized instance fires no events
	 * until a listener is added again.
	 */
	private transient MessagetimestamperEventListener listener = null;
	/**
	 * Set once the first config, doAction or timestamp call gets past the license check; until
	 * then each of those calls repeats the check.
	 */
	private boolean initialized = false; 
	
	/**
	 * A valid key passes silently. On failure, if a Context is present and the message contains
	 * neither "code: N" nor "code: O", the evaluation dialog is shown and the call continues;
	 * otherwise the RuntimeException propagates. The Context is dropped in every case, so the
	 * dialog shows at most once per instance.
	 */
	private void checkLicense() {
		boolean trial = false;
		try {
			// Check if a license is found
			LicenseChecker.checkRuntimeKey(273, Messagetimestamper.class, licenseKey);			
		} catch (RuntimeException ex) {
			Log.e("ObnoRix 2022", ex.getMessage());
			if (context != null) {
				if (!ex.getMessage().contains("code: N") && !ex.getMessage().contains("code: O")) {
					showLicenseDialog("ObnoRix 2022 (Messagetimestamper component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " + "please visit www.vendor.example.");
					trial = true;
				} else
				   throw ex;
			} else {
				throw ex;
			}
		} finally {
			context = null;
		}
		if (trial)
			initialized = true;
	}
	
	/**
	 * On a thread without a Looper, one is prepared and the dialog is posted to it, then
	 * Looper.loop blocks this thread until the OK button quits that loop. On a thread that already
	 * has a Looper, the dialog is shown and the call returns at once.
	 */
	private void showLicenseDialog(String msg) {
		boolean isGUI = false;
		if(Looper.myLooper() == null){
			Looper.prepare();
			isGUI = true;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Handler handler = new Handler();
		
		// Dismisses the dialog and quits the current thread's Looper; an exception from either
		// step is ignored.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
		        	try {
			       		dialog.dismiss();
			       		Looper.myLooper().quit();
		           } catch (Exception ex) {		        		
		           } 
		       }
		};
		
		builder.setMessage(msg)
        .setCancelable(false)
        .setPositiveButton("OK", okListener);
		
		if (isGUI) {
			handler.post(new Runnable() {
			public void run() {
			        builder.show();
			 }
			});
			
			Looper.loop();	
			Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}				
	}

	/**
	* Sets or reads a configuration setting.
	*/
        public String config(String s)
        throws
        ObnoRixException
    {
        // A RuntimeException from the license check is not caught here and leaves initialized
        // false, so the next call checks again.
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(licenseKey);
            }
            return engine.parseLine(s);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }
    

	/**
	* Invokes an action by its identifier.
	*/
        public String doAction(String actionID, String actionParams)
        throws
        ObnoRixException
    {
        // Runs the same lazy license step as config, then returns the engine's lookup result for
        // the action identifier and its parameters.
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(licenseKey);
            }
            return engine.lookup(actionID, actionParams);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }
    

	/**
	* Timestamps the input.
	*/
    public void timestamp()
            throws
            ObnoRixException {
        // Runs the same lazy license step, then runs the engine with whatever input, output,
        // server and format properties were set beforehand.
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(licenseKey);
            }
            engine.execute();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }
    

	/**
	* Releases the resources occupied by the object
	*/
	public void dispose()
        throws
        ObnoRixException
        {
            try {
                if (engine != null) { engine.doRelease(); }
            } catch (XmlSecurityException ex) {
                throw new ObnoRixException(ex);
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
	public void fireSupercoreIntercept(int opId, String id, Object obj)  {
		if (listener != null) {
			MessagetimestamperSupercoreInterceptEvent oEvent = new MessagetimestamperSupercoreInterceptEvent(this);
			oEvent.opId = opId;
			oEvent.id = id;
			oEvent.obj = obj;
			try {
				listener.supercoreIntercept(oEvent);
			} catch (Throwable e) {
				XmlSecurityException exception = new XmlSecurityException(e, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + e.getMessage());
				MessagetimestamperErrorEvent errEvent = new MessagetimestamperErrorEvent(this);
				errEvent.errorCode = exception.getErrorCode();
				errEvent.description = exception.getMessage();
				listener.error(errEvent);	
				engine.setException(exception);
			}
		}
	}

    	
	/**
	 * A throwing error handler is not reported back to error, because that would call the failing
	 * handler again; the exception is only stored on the engine.
	 */
	public void fireError(int errorCode, String description)  {
		if (listener != null) {
			MessagetimestamperErrorEvent oEvent = new MessagetimestamperErrorEvent(this);
			oEvent.errorCode = errorCode;
			oEvent.description = description;
			try {
				listener.error(oEvent);
			} catch (Throwable e) {
				XmlSecurityException exception = new XmlSecurityException(e, -1, "An unhandled error occurred in the Error event handler: " + e.getMessage());
				engine.setException(exception);
			}				
		}
	}

    	
	@Override
	public void fireNotification(String eventID, String eventParam)  {
		if (listener != null) {
			MessagetimestamperNotificationEvent oEvent = new MessagetimestamperNotificationEvent(this);
			oEvent.eventID = eventID;
			oEvent.eventParam = eventParam;
			try {
				listener.notification(oEvent);
			} catch (Throwable e) {
				XmlSecurityException exception = new XmlSecurityException(e, -1, "An unhandled error occurred in the Notification event handler: " + e.getMessage());
				MessagetimestamperErrorEvent errEvent = new MessagetimestamperErrorEvent(this);
				errEvent.errorCode = exception.getErrorCode();
				errEvent.description = exception.getMessage();
				listener.error(errEvent);	
				engine.setException(exception);
			}	
		}
	}

    	
	@Override
	public void fireTimestampRequest(String TSA,String timestampRequest,String[] timestampResponses,boolean[] suppressDefaults)  {
		if (listener != null) {
			MessagetimestamperTimestampRequestEvent oEvent = new MessagetimestamperTimestampRequestEvent(this);
			oEvent.TSA = TSA;
			oEvent.timestampRequest = timestampRequest;
			oEvent.timestampResponse = timestampResponses[0];
			oEvent.suppressDefault = suppressDefaults[0];
			try {
				listener.timestampRequest(oEvent);
			} catch (Throwable e) {
				XmlSecurityException exception = new XmlSecurityException(e, -1, "An unhandled error occurred in the TimestampRequest event handler: " + e.getMessage());
				MessagetimestamperErrorEvent errEvent = new MessagetimestamperErrorEvent(this);
				errEvent.errorCode = exception.getErrorCode();
				errEvent.description = exception.getMessage();
				listener.error(errEvent);	
				engine.setException(exception);
			}	
			timestampResponses[0] = oEvent.timestampResponse;
			suppressDefaults[0] = oEvent.suppressDefault;
		}
	}

    	
	/**
	 * Host and CANames are inputs only; nothing is written back to the engine.
	 */
	public void fireTLSCertNeeded(String host,String CANames)  {
		if (listener != null) {
			MessagetimestamperTLSCertNeededEvent oEvent = new MessagetimestamperTLSCertNeededEvent(this);
			oEvent.host = host;
			oEvent.CANames = CANames;
			try {
				listener.TLSCertNeeded(oEvent);
			} catch (Throwable e) {
				XmlSecurityException exception = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + e.getMessage());
				MessagetimestamperErrorEvent errEvent = new MessagetimestamperErrorEvent(this);
				errEvent.errorCode = exception.getErrorCode();
				errEvent.description = exception.getMessage();
				listener.error(errEvent);	
				engine.setException(exception);
			}	
		}
	}

    	
	@Override
	public void fireTLSCertValidate(String serverHost,String serverIP,boolean[] accepts)  {
		if (listener != null) {
			MessagetimestamperTLSCertValidateEvent oEvent = new MessagetimestamperTLSCertValidateEvent(this);
			oEvent.serverHost = serverHost;
			oEvent.serverIP = serverIP;
			oEvent.accept = accepts[0];
			try {
				listener.TLSCertValidate(oEvent);
			} catch (Throwable e) {
				XmlSecurityException exception = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + e.getMessage());
				MessagetimestamperErrorEvent errEvent = new MessagetimestamperErrorEvent(this);
				errEvent.errorCode = exception.getErrorCode();
				errEvent.description = exception.getMessage();
				listener.error(errEvent);	
				engine.setException(exception);
			}	
			accepts[0] = oEvent.accept;
		}
	}

    	
	/**
	 * The connection id array is handed over uncopied; only abort is written back, through
	 * aborts[0].
	 */
	public void fireTLSEstablished(String host,String version,String ciphersuite,byte[] connectionId,boolean[] aborts)  {
		if (listener != null) {
			MessagetimestamperTLSEstablishedEvent oEvent = new MessagetimestamperTLSEstablishedEvent(this);
			oEvent.host = host;
			oEvent.version = version;
			oEvent.ciphersuite = ciphersuite;
			oEvent.connectionId = connectionId;
			oEvent.abort = aborts[0];
			try {
				listener.TLSEstablished(oEvent);
			} catch (Throwable e) {
				XmlSecurityException exception = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSEstablished event handler: " + e.getMessage());
				MessagetimestamperErrorEvent errEvent = new MessagetimestamperErrorEvent(this);
				errEvent.errorCode = exception.getErrorCode();
				errEvent.description = exception.getMessage();
				listener.error(errEvent);	
				engine.setException(exception);
			}	
			aborts[0] = oEvent.abort;
		}
	}

    	
	public void fireTLSHandshake(String host,boolean[] aborts)  {
		if (listener != null) {
			MessagetimestamperTLSHandshakeEvent oEvent = new MessagetimestamperTLSHandshakeEvent(this);
			oEvent.host = host;
			oEvent.abort = aborts[0];
			try {
				listener.TLSHandshake(oEvent);
			} catch (Throwable e) {
				XmlSecurityException exception = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSHandshake event handler: " + e.getMessage());
				MessagetimestamperErrorEvent errEvent = new MessagetimestamperErrorEvent(this);
				errEvent.errorCode = exception.getErrorCode();
				errEvent.description = exception.getMessage();
				listener.error(errEvent);	
				engine.setException(exception);
			}	
			aborts[0] = oEvent.abort;
		}
	}

    	
	public void fireTLSShutdown(String host)  {
		if (listener != null) {
			MessagetimestamperTLSShutdownEvent oEvent = new MessagetimestamperTLSShutdownEvent(this);
			oEvent.host = host;
			try {
				listener.TLSShutdown(oEvent);
			} catch (Throwable e) {
				XmlSecurityException exception = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSShutdown event handler: " + e.getMessage());
				MessagetimestamperErrorEvent errEvent = new MessagetimestamperErrorEvent(this);
				errEvent.errorCode = exception.getErrorCode();
				errEvent.description = exception.getMessage();
				listener.error(errEvent);	
				engine.setException(exception);
			}	
		}
	}

    	
	/**
	 * Replaces any listener already set instead of adding a second one; this body never throws the
	 * declared exception.
	 */
	public synchronized  void addMessagetimestamperEventListener(MessagetimestamperEventListener messagetimestamperEventListener) throws TooManyListenersException
	{
		listener = messagetimestamperEventListener;
	}

	/**
	 * Clears the held listener whatever argument is passed.
	 */
	public synchronized  void removeMessagetimestamperEventListener(MessagetimestamperEventListener messagetimestamperEventListener)
	{
		listener = null;
	}

	
}
