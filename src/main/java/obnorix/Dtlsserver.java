/*
 * Wraps a native-backed TlsServer engine as an Android component. The constructor applies default
 * settings, and the property getters and setters forward to the engine. The action methods run a
 * runtime-license check before delegating, and that check repeats until it succeeds or is turned
 * into a notice. The engine calls back through the fire methods. Each one copies its arguments
 * into an event object, calls the single registered DtlsserverEventListener, and copies output
 * fields back into the caller's one-element arrays. A Throwable from a handler is wrapped in
 * XmlSecurityException. It is usually reported through the error callback and then stored on the
 * engine. The Context is kept only until the first license check, where it allows an evaluation
 * notice to be shown.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.CertificateWrapperList;
import app.signing.SessionInfo;
import app.signing.ConnectionOptions;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.SocketDataListener;
import app.signing.SslSettings;
import app.signing.TlsServer;
import app.signing.XmlSecurityException;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class Dtlsserver implements SocketDataListener, InterceptEvents, Serializable {

		/**
		 * Values for the error origin property: 0 marks a local error and 1 a remote one.
		 */
		public static final int eoLocal = 0;
		public static final int eoRemote = 1;
		public static final int esFatal = 2;
		/**
		 * Values for the error severity property: 0 informational, 1 warning, 2 fatal.
		 */
		public static final int esInfo = 0;
		public static final int esWarning = 1;
	/**
	 * Engine that every property and action below delegates to; it is created with this object as
	 * its callback target.
	 */
	private TlsServer engine = null;
	/**
	 * Only one listener is held at a time. The field is transient, so a deserialized instance
	 * fires no events until a listener is added again.
	 */
	private transient DtlsserverEventListener listener = null;
	/**
	 * Passed to the engine at construction; this class does not use it otherwise.
	 */
	private Object lock = null;


		/**
		 * The text comes from AboutPropertyEditor, and the matching setter ignores its argument.
		 */
		public String getAbout() {
			return AboutPropertyEditor.getAboutText();
		}

		public void setAbout(String s){
		}



	/**
	 * Key given to a constructor or setRuntimeLicense. It stays null or empty until one is set or
	 * getRuntimeLicense finds a machine key.
	 */
	private String runtimeLicense;
	/**
	 * Used only by checkLicense to build the evaluation dialog; it is set to null after the first
	 * check.
	 */
	private Context context;

	/**
	 * Set once a license check succeeds or is downgraded to a notice, so later action calls skip
	 * the check.
	 */
	private boolean licenseChecked = false;



	//Constructors
	public Dtlsserver()
	{
		// Each constructor funnels into the two-argument form, passing null for the missing
		// Context or key.
		this(null, null);
	}
	public Dtlsserver(Context context)
	{
		this(context, null);
	}

	public Dtlsserver(String key)
	{
		this(null, key);
	}

	public Dtlsserver(Context context, String key) {
		runtimeLicense = key;
		this.context = context;

		// The key, possibly null, reaches the endpoint before the engine is created.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);

		try
		{
			// Any exception from loading the native library is swallowed, so construction
			// continues.
			JNIExtractor.loadLib();
		}
		catch (Exception ex)
		{

		}


		try {
			lock = new Object();
			// The engine gets this object as its listener for socket and intercept callbacks, plus
			// the lock object.
			engine = new TlsServer(this, lock);
			// The flag stays true while the defaults below are applied and is reset after the try
			// block.
			engine.initializing = true;
                
            // When the engine reports itself disabled, the flag is set to true only if the
            // constructing thread has a Looper, otherwise false. For example, constructing on a
            // plain worker thread gives myLooper() == null and clears the disabled state.
            if (TlsServer.isDisabled())
            {
            	TlsServer.setDisabled(Looper.myLooper() == null ? false : true);
            	
            }

			// define our default values
			engine.setFIPSMode( false );
			// Defaults: empty local address, port 80, port range 0 to 0, and a fixed banner string
			// that getWebsiteName returns later.
			engine.setLocalAddress( "" );
			engine.setPort( 80 );
			engine.setPortRangeFrom( 0 );
			engine.setPortRangeTo( 0 );
			engine.setBanner( "ObnoRix" );
		} catch (XmlSecurityException e) {
		}

		// This runs even when a setter threw, because the XmlSecurityException above is swallowed.
		engine.initializing = false;
	}



	/**
	 * Read straight from the engine; state queries like this one skip the license check that the
	 * action methods run.
	 */
	public boolean isActive() {
		return engine.isActive();
	}

		public int getBoundPort()	{
			return engine.getBoundPort();
		}

		/**
		 * Error origin is stored in the engine's verify-mode property; compare eoLocal and
		 * eoRemote.
		 */
		public int getErrorOrigin()	{
				return engine.getVerifyMode();
		}
		/**
		 * Every setter follows this pattern: an engine-side XmlSecurityException is wrapped in
		 * ObnoRixException.
		 */
		public void setErrorOrigin( int value ) throws ObnoRixException	{
			try {
				this.engine.setVerifyMode(value);
			} catch (XmlSecurityException e) {
				throw new ObnoRixException(e);
			}
		}


		/**
		 * Error severity is stored as the engine's security level; compare esInfo, esWarning and
		 * esFatal.
		 */
		public int getErrorSeverity()	{
				return engine.getSecurityLevel();
		}
		public void setErrorSeverity( int value ) throws ObnoRixException	{
			try {
				this.engine.setSecurityLevel(value);
			} catch (XmlSecurityException e) {
				throw new ObnoRixException(e);
			}
		}


		/**
		 * Each call wraps the engine's current settings in a new ExternalCrypto, or returns null
		 * when the engine has none. The pinned client, socket settings and TLS settings getters
		 * use the same null-or-wrap pattern.
		 */
		public ExternalCrypto getExternalCrypto()	{
				FileEntry settings = engine.getSettings();
				return settings != null ? new ExternalCrypto(settings) : null;
		}


		public boolean isFIPSMode()	{
				return engine.isFIPSMode();
		}
		public void setFIPSMode( boolean value ) throws ObnoRixException	{
			try {
				this.engine.setFIPSMode(value);
			} catch (XmlSecurityException e) {
				throw new ObnoRixException(e);
			}
		}


		/**
		 * Host is the engine's local address, which the constructor sets to an empty string.
		 */
		public String getHost()	{
				return engine.getLocalAddress();
		}
		public void setHost( String value ) throws ObnoRixException	{
			try {
				this.engine.setLocalAddress(value);
			} catch (XmlSecurityException e) {
				throw new ObnoRixException(e);
			}
		}


		/**
		 * Wraps the SessionInfo the engine returns from getPinnedClient; null when there is none.
		 */
		public TLSClientEntry getPinnedClient()	{
				SessionInfo client = engine.getPinnedClient();
				return client != null ? new TLSClientEntry(client) : null;
		}


		/**
		 * Always returns a new list, never null. The boolean is true here and false in
		 * getServerCertificates.
		 */
		public CertificateList getPinnedClientChain()	{
				return new CertificateList(engine.getClientConfig(), true);
		}


		public int getPort()	{
				return engine.getPort();
		}
		public void setPort( int value ) throws ObnoRixException	{
			try {
				this.engine.setPort(value);
			} catch (XmlSecurityException e) {
				throw new ObnoRixException(e);
			}
		}


		/**
		 * Both range bounds start at 0 from the constructor.
		 */
		public int getPortRangeFrom()	{
				return engine.getPortRangeFrom();
		}
		public void setPortRangeFrom( int value ) throws ObnoRixException	{
			try {
				this.engine.setPortRangeFrom(value);
			} catch (XmlSecurityException e) {
				throw new ObnoRixException(e);
			}
		}


		public int getPortRangeTo()	{
				return engine.getPortRangeTo();
		}
		public void setPortRangeTo( int value ) throws ObnoRixException	{
			try {
				this.engine.setPortRangeTo(value);
			} catch (XmlSecurityException e) {
				throw new ObnoRixException(e);
			}
		}


		public CertificateList getServerCertificates()	{
				return new CertificateList(engine.getCertConfig(), false);
		}
		/**
		 * Null clears the engine's certificates. Otherwise the list's backing object is cast to
		 * CertificateWrapperList, so it must be one. Unlike the other setters, nothing is wrapped
		 * in ObnoRixException here.
		 */
		public void setServerCertificates( CertificateList value )	{
			engine.setCertConfig(value != null ? (CertificateWrapperList) value.getList() : null);
		}


		public SocketSettings getSocketSettings()	{
				ConnectionOptions options = engine.getProtocolConfig();
				return options != null ? new SocketSettings(options) : null;
		}


		public TLSSettings getTLSSettings()	{
				SslSettings settings = engine.getTlsSettings();
				return settings != null ? new TLSSettings(settings) : null;
		}


		/**
		 * The website name is stored as the engine banner, whose default is set in the
		 * constructor.
		 */
		public String getWebsiteName()	{
				return engine.getBanner();
		}
		public void setWebsiteName( String value ) throws ObnoRixException	{
			try {
				this.engine.setBanner(value);
			} catch (XmlSecurityException e) {
				throw new ObnoRixException(e);
			}
		}



	/**
	 * Returns the currently set development or deployment license key.
	 * Use this method to query the runtime license.
	 *
	 * @return string containing the run-time license
	 */
	public String getRuntimeLicense()
	{
		// A key that is already set wins; only a null or empty key triggers the machine-key
		// lookup.
		if (runtimeLicense != null && runtimeLicense.length() > 0)
			return runtimeLicense;

		try
		{
			// One-element out-parameter for the lookup; its value is not read afterwards.
			int[] numPtr = new int[1];
			// Any exception from the lookup leaves runtimeLicense as it was.
			runtimeLicense = LicenseChecker.checkMachineKey(861, Dtlsserver.class, numPtr);
		}
		catch (Exception ex)
		{

		}

		// A found key is also pushed to the endpoint, and callers get an empty string instead of
		// null.
		if (runtimeLicense != null)
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);

		return runtimeLicense == null ? "" : runtimeLicense;
	}


	/**
	 * Sets the currently set development or deployment license key.
	 * Use this method to set the runtime license.
	 *
	 * @param license string
	 */
	public void setRuntimeLicense(String license)
	{
		// Null or empty input changes nothing. "-" is non-empty, so it is first stored and then
		// cleared by the next test, which leaves the endpoint with an empty key.
		if (license != null && license.length() > 0)
		{
			runtimeLicense = license;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(license))
		{
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	/**
	 * Verifies the runtime key. A failure either goes to the caller as an exception or, when a
	 * Context exists, becomes a one-time evaluation dialog.
	 */
	private void checkLicense()
	{
		try
		{
			LicenseChecker.checkRuntimeKey(861, Dtlsserver.class, runtimeLicense);
		}
		catch (RuntimeException e)
		{
			//We write it to the logcat:
			Log.e("ObnoRix 2022", e.getMessage());

			// Without a Context no dialog can be built, so the failure goes to the caller.
			if (this.context == null) throw e;

			// Messages containing "code: N" or "code: O" are rethrown even when a Context exists;
			// any other failure is downgraded to the notice.
			if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
				throw e; // pass exception to calling side.

			//If a context was provided, we present an evaluation notice and 'eat' the exception.
			showMessage("ObnoRix 2022 (Dtlsserver component).\r\n" +
					"This application uses an evaluation version of the component. " +
					"You may test it for a period of 30 days as specified in the " +
					"Licensing Agreement.  Further use requires a license.  " +
					"For more information, please visit " + "www.component-vendor.example" + ".");
			// Marks the check as done, so the dialog appears at most once per instance.
			licenseChecked = true;
		}
		finally
		{
			// Runs on every path, so the Context is dropped after the first check whatever its
			// outcome.
			this.context = null;
		}
	}


	/**
	 * Shows a dialog that can only be closed with OK. On a thread without a Looper it prepares
	 * one, runs it, and blocks until OK is pressed.
	 */
	private void showMessage(String message)
	{
            boolean noLooper = false;
            if (Looper.myLooper() == null)
            {
                noLooper = true;
            }
            
            if (noLooper)
            {
    		// Must come before the Handler below is created, because the Handler binds to this
    		// thread's Looper.
    		Looper.prepare();
            }
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		final Handler handler = new Handler();
		// Final copy so the anonymous click listener can read it.
		final boolean noLooper2 = noLooper;
		final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// In the blocking case, quitting the Looper ends Looper.loop below and lets
		    	// showMessage return.
		    	if (noLooper2)
		    	{
		    		Log.d("SSL", "onclick");
		    		Looper.myLooper().quit();
		    		Log.d("SSL", "quit");
		    	}
		    	else
		    	{
		    		// On a thread that already had a Looper, the dialog is dismissed by a posted
		    		// task, so the click callback finishes first.
		    		final Dialog dlg = (Dialog)dialog;

		    		//We close the dialog through a handler on the current thread.
		    		Handler handler = new Handler();
		    		handler.post(new Runnable() {
		    		   public void run() {
		    		      dlg.dismiss();
		    		   }
		    		});
		    	}
		    }
		};




		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK", clickListener);

		if (noLooper)
		{
		    // show is posted instead of called directly, so it runs inside Looper.loop on this
		    // thread.
		    handler.post(new Runnable() {
		          public void run() {
		              builder.show();
		          }
		        });


		  //The looper runs the posted task and keeps this call here until it is quit:
		  Looper.loop();
		  Log.d("SSL", "Out of looper!");
		}
		else
		{
			 // The thread already has a Looper, so the dialog is shown without blocking.
			 builder.show();
		}
	  }



		/**
		 * Every action method below follows this sequence: run checkLicense on the first call,
		 * mark it done, push the key to the endpoint, then delegate to the engine. A
		 * RuntimeException from checkLicense is not caught here. It reaches the caller and leaves
		 * licenseChecked false, so the next call checks again. An engine XmlSecurityException is
		 * wrapped in ObnoRixException.
		 */
		public void broadcastData( long connectionID, byte [] text ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.broadcastData( connectionID, text );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		public void broadcastText( long connectionID, String text ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.broadcastText( connectionID, text );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		/**
		 * Passes the configuration string to the engine's parseLine and returns its result.
		 */
		public String config( String configurationString ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                return engine.parseLine( configurationString );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		/**
		 * The action ID and parameters go to the engine's lookup, and its string result is
		 * returned unchanged.
		 */
		public String doAction( String actionID, String parameters ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                return engine.lookup(actionID, parameters);
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		/**
		 * gracefulClose is forwarded as the engine's entry flag for this connection.
		 */
		public void dropClient( long connectionID, boolean gracefulClose ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.setEntryFlag( connectionID, gracefulClose );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		/**
		 * Inside this method the byte[] parameter named context shadows the Context field.
		 */
		public void exportKeyMaterial( long connectionID, String label, byte [] context, int length ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.exportKeyMaterial( connectionID, label, context, length );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		/**
		 * The client list is the engine's status text from buildStatus.
		 */
		public String listClients() throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                return engine.buildStatus();
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		public void pinClient( long connectionID ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.pinClient( connectionID );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		/**
		 * The buffer goes to the engine's setEntryKey for this connection.
		 */
		public void processPlainData( long connectionID, byte [] buffer ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.setEntryKey( connectionID, buffer );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		public void sendData( long connectionID, byte [] buffer ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.sendToEntry( connectionID, buffer );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		/**
		 * Returns the engine's connected state for this connection ID.
		 */
		public boolean sendKeepAlive( long connectionID ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                return engine.isEntryConnected( connectionID );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		/**
		 * Calls engine.sendData, while sendData above calls engine.sendToEntry; the names are
		 * crossed between the two layers.
		 */
		public void sendPlainData( long connectionID, byte [] buffer ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.sendData( connectionID, buffer );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		public void sendText( long connectionID, String text ) throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.sendText( connectionID, text );
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		/**
		 * start and stop also pass the license check first, so whichever is called first may show
		 * the evaluation dialog.
		 */
		public void start() throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.start();
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		public void stop() throws ObnoRixException	{
        	try {
        		if (!licenseChecked){
        			checkLicense();
        			licenseChecked = true;
        			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        		}
                engine.stop();
            } catch(XmlSecurityException se) {
                throw new ObnoRixException(se);
            }
		}
		/**
		 * Releases the engine without a license check. The field is not set to null, so later
		 * calls, including the one from finalize, reach release again.
		 */
		public void dispose() throws ObnoRixException {
    		try {
    		if(engine!=null) {engine.release();}
    		} catch (XmlSecurityException e) {
    			throw new ObnoRixException(e);
    		}
    	}

    	/**
    	 * super.finalize runs even if dispose throws.
    	 */
    	@Override
    	protected void finalize() throws Throwable {
    		try {
    			dispose();
    		} finally {
    			super.finalize();
    		}
    	}



	private transient String spareText = null;


	//Utilities:
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		// Each fire method below does nothing when no listener is registered.
		if (listener != null)
		{
			DtlsserverSupercoreInterceptEvent ev = new DtlsserverSupercoreInterceptEvent(this);
			ev.opId = opId;
			ev.id = id;
			ev.obj = obj;

			try
			{
				listener.supercoreIntercept(ev);
			}
			catch (Throwable t)
			{
				// A handler failure is wrapped with code -1 and a message naming the event. It is
				// reported to the same listener's error method and then stored on the engine.
				// fireError is the one fire method that handles this differently.
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				// If error itself throws here, that exception leaves this method and setException
				// below is skipped.
				listener.error(errEv);

				this.engine.setException(se);
			}


		}
	}


	@Override
	public void fireAccept(String remoteAddress, int remotePort, boolean [] out_accept ) {
		if (listener != null)
		{
			DtlsserverAcceptEvent ev = new DtlsserverAcceptEvent(this);
			ev.remoteAddress = remoteAddress;
			ev.remotePort = remotePort;
			// out_accept is a one-element in/out array. The engine's default goes into the event,
			// and the handler's choice is copied back below.
			ev.accept = out_accept[0];

			try
			{
				listener.accept(ev);
			}
			catch (Throwable t)
			{
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the Accept event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				listener.error(errEv);

				this.engine.setException(se);
			}

			// Copied back even when the handler threw, so a change made before the throw is kept.
			out_accept[0] = ev.accept;

		}
	}


	@Override
	public void fireData(long connectionID, byte [] buffer ) {
		if (listener != null)
		{
			DtlsserverDataEvent ev = new DtlsserverDataEvent(this);
			ev.connectionID = connectionID;
			// The engine's buffer reference is placed in the event as is.
			ev.buffer = buffer;

			try
			{
				listener.data(ev);
			}
			catch (Throwable t)
			{
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the Data event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				listener.error(errEv);

				this.engine.setException(se);
			}

		}
	}


	@Override
	public void fireError(long connectionID, int errorCode, String description ) {
		if (listener != null)
		{
			DtlsserverErrorEvent ev = new DtlsserverErrorEvent(this);
			ev.connectionID = connectionID;
			ev.errorCode = errorCode;
			ev.description = description;

			try
			{
				listener.error(ev);
			}
			catch (Throwable t)
			{
				// A failure here goes only to the engine; calling listener.error again would
				// repeat the call that just failed.
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
				this.engine.setException(se);
			}

		}
	}


	/**
	 * The engine's operation type becomes operationId and hashOID goes into pars; out_output
	 * carries the result back.
	 */
	public void fireExternalSign(long connectionID, String operationType, String hashAlgorithm, String hashOID, String input, String [] out_output) {
		if (listener != null)
		{
			DtlsserverExternalSignEvent ev = new DtlsserverExternalSignEvent(this);
			ev.connectionID = connectionID;
			ev.operationId = operationType;
			ev.hashAlgorithm = hashAlgorithm;
			ev.pars = hashOID;
			ev.data = input;
			ev.signedData = out_output[0];

			try
			{
				listener.externalSign(ev);
			}
			catch (Throwable t)
			{
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				listener.error(errEv);

				this.engine.setException(se);
			}

			// Whatever the handler left in signedData, including null, becomes the output.
			out_output[0] = ev.signedData;

		}
	}


	@Override
	public void fireNotification(String type, String message ) {
		if (listener != null)
		{
			DtlsserverNotificationEvent ev = new DtlsserverNotificationEvent(this);
			// The notification type and message map to eventID and eventParam.
			ev.eventID = type;
			ev.eventParam = message;

			try
			{
				listener.notification(ev);
			}
			catch (Throwable t)
			{
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				listener.error(errEv);

				this.engine.setException(se);
			}

		}
	}


	@Override
	public void firePlainData(long connectionID, byte [] buffer ) {
		if (listener != null)
		{
			DtlsserverPlainDataEvent ev = new DtlsserverPlainDataEvent(this);
			ev.connectionID = connectionID;
			ev.buffer = buffer;

			try
			{
				listener.plainData(ev);
			}
			catch (Throwable t)
			{
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the PlainData event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				listener.error(errEv);

				this.engine.setException(se);
			}

		}
	}


	@Override
	public void fireTLSCertValidate(long connectionID, boolean [] out_accept ) {
		if (listener != null)
		{
			DtlsserverTLSCertValidateEvent ev = new DtlsserverTLSCertValidateEvent(this);
			ev.connectionID = connectionID;
			// The accept decision travels both ways, as in fireAccept.
			ev.accept = out_accept[0];

			try
			{
				listener.TLSCertValidate(ev);
			}
			catch (Throwable t)
			{
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				listener.error(errEv);

				this.engine.setException(se);
			}

			out_accept[0] = ev.accept;

		}
	}


	@Override
	public void fireTLSEstablished(long connectionID) {
		if (listener != null)
		{
			DtlsserverTLSEstablishedEvent ev = new DtlsserverTLSEstablishedEvent(this);
			ev.connectionID = connectionID;


			try
			{
				listener.TLSEstablished(ev);
			}
			catch (Throwable t)
			{
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				listener.error(errEv);

				this.engine.setException(se);
			}

		}
	}


	@Override
	public void fireTLSHandshake(long connectionID, String serverName, boolean [] out_abort ) {
		if (listener != null)
		{
			DtlsserverTLSHandshakeEvent ev = new DtlsserverTLSHandshakeEvent(this);
			ev.connectionID = connectionID;
			ev.serverName = serverName;
			// abort starts from the engine's value, and the handler's setting is copied back
			// below.
			ev.abort = out_abort[0];

			try
			{
				listener.TLSHandshake(ev);
			}
			catch (Throwable t)
			{
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				listener.error(errEv);

				this.engine.setException(se);
			}

			out_abort[0] = ev.abort;

		}
	}


	@Override
	public void fireTLSPSK(long connectionID, String identity, String [] out_PSK, String [] out_ciphersuite) {
		if (listener != null)
		{
			DtlsserverTLSPSKEvent ev = new DtlsserverTLSPSKEvent(this);
			ev.connectionID = connectionID;
			ev.identity = identity;
			// PSK and cipher suite are both in/out: the handler sees the engine's current values
			// and may replace either.
			ev.PSK = out_PSK[0];
			ev.ciphersuite = out_ciphersuite[0];

			try
			{
				listener.TLSPSK(ev);
			}
			catch (Throwable t)
			{
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				listener.error(errEv);

				this.engine.setException(se);
			}

			out_PSK[0] = ev.PSK;
			out_ciphersuite[0] = ev.ciphersuite;

		}
	}


	@Override
	public void fireTLSShutdown(long connectionID) {
		if (listener != null)
		{
			DtlsserverTLSShutdownEvent ev = new DtlsserverTLSShutdownEvent(this);
			ev.connectionID = connectionID;


			try
			{
				listener.TLSShutdown(ev);
			}
			catch (Throwable t)
			{
				XmlSecurityException se = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());

				DtlsserverErrorEvent  errEv = new DtlsserverErrorEvent(this);
				errEv.errorCode = se.getErrorCode();
				errEv.description = se.getMessage();
				listener.error(errEv);

				this.engine.setException(se);
			}

		}
	}




	//Listener pattern:
	public synchronized void addDtlsserverEventListener(DtlsserverEventListener l) throws TooManyListenersException {
			// Replaces any previous listener; nothing in this body throws
			// TooManyListenersException.
			listener = l;
		 }

	public synchronized void removeDtlsserverEventListener(
				DtlsserverEventListener l) {
			// Clears the listener whichever listener is passed.
			listener = null;
		 }

}
