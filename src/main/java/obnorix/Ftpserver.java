/*
 * Exposes an FTP/FTPS server engine (FtpsServerWrapper) as a set of properties and action methods,
 * and relays the engine's callbacks to one optional listener. The constructor creates the engine
 * with this instance as its callback object and with a shared lock object, then applies a fixed
 * set of defaults. Property setters call the engine directly and rethrow its XmlSecurityException
 * as ObnoRixException. Each action method except dispose first passes a one-time license gate.
 * That gate uses the runtime key held in the runtimeLicense field and the Context given at
 * construction. The Context is consumed by the first check. Each fireX callback copies the
 * engine's arguments, including element 0 of any in/out array, into a fresh event object, calls
 * the listener, and copies the editable fields back. Handler failures are rerouted to the error
 * event and to the engine.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.FileEntry;
import app.signing.FtpServerEventListener;
import app.signing.FtpsServerWrapper;
import app.signing.InterceptEvents;
import app.signing.SessionInfo;
import app.signing.SslSettings;
import app.signing.TransferRecord;
import app.signing.UserList;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
  FTP/FTPS server component. Properties and methods are delegated to the core engine,
  and the engine's events are forwarded to a single registered FtpserverEventListener.
*/
public class Ftpserver implements FtpServerEventListener, InterceptEvents, Serializable {
	
	
	/**
	 * Returns the shared text from AboutPropertyEditor; setAbout ignores its input, so the value
	 * cannot be changed through an instance.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	

	/**
	 * Passes no Context and no key to the full constructor; without a Context, a failed license
	 * check on the first gated call is rethrown to the caller instead of showing a dialog.
	 */
	public Ftpserver() {
		this(null, null);
	}
	
	/**
	 * With a Context but no key, the gate checks the null runtimeLicense field unless
	 * setRuntimeLicense or getRuntimeLicense fills it first; the Context lets a failed check show
	 * the evaluation dialog.
	 */
	public Ftpserver(Context context) {
		this(context, null);
	}

	/**
	 * With a key but no Context, any license failure on the first gated call propagates, because
	 * no dialog can be built without a Context.
	 */
	public Ftpserver(String runtimeKey) {
		this(null, runtimeKey);
	}

	public Ftpserver(Context context, String runtimeKey) {
		// The key is stored and then pushed to NeoOuterLayerEndpoint right after
		// connectToSupercore, so the endpoint receives it before the engine is created; a null key
		// is passed along unchanged.
		this.runtimeLicense = runtimeKey;
		this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		// Any Exception from loading the native library is discarded and construction goes on to
		// create the engine.
		try {
			JNIExtractor.loadLib();
		} catch (Exception e) {
		}
		try {
			// The lock is created here and handed to the engine together with this instance, which
			// implements the engine's listener interfaces; nothing else in this class synchronizes
			// on it.
			lock = new Object();
			engine = new FtpsServerWrapper(this, lock);
			// initializing stays true while the defaults below are applied, and it is reset after
			// the catch, so it is cleared whether or not a setter throws.
			engine.initializing = true;
			// When the engine reports itself disabled, the flag is rewritten to match whether the
			// constructing thread has a Looper. It stays true when built on a looper thread such
			// as the UI thread, and becomes false when built on a plain worker thread.
			if (FtpsServerWrapper.isDisabled()) {
				FtpsServerWrapper.setDisabled(Looper.myLooper() != null);
			}
			// Defaults applied in order: anonymous logins off, empty data host, data port range 0
			// to 0, FIPS off, handshake timeout 20000, empty listen host, explicit rather than
			// implicit SSL, empty passive host, port 21, writable access, empty root directory,
			// security options 63, session timeout 360000 and UTF-8 on.
			engine.setAllowAnonymous(false);
			engine.setDataHost("");
			engine.setDataPortRangeFrom(0);
			engine.setDataPortRangeTo(0);
			engine.setFIPSMode(false);
			engine.setHandshakeTimeout(20000);
			engine.setHost("");
			engine.setImplicitSSL(false);
			engine.setPassiveModeHost("");
			engine.setPort(21);
			engine.setReadOnly(false);
			engine.setRootDirectory("");
			engine.setSecurityOptions(63);
			engine.setSessionTimeout(360000);
			engine.setUseUTF8(true);
		} catch (XmlSecurityException e) {
		}
		// If a default setter above throws XmlSecurityException, the setters after it in the try
		// block are skipped and the exception is discarded; this line still runs because the catch
		// does not rethrow.
		engine.initializing = false;
	}

	/**
	    	    This property reveals whether the server is in operation and accepting client connections.
	*/
	public boolean isActive() {
		// Read straight from the engine on each call; nothing is cached here.
		return engine.isActive();
	}

	/**
			    This property dictates whether anonymous logins are allowed.
	*/
	public boolean isAllowAnonymous() {
		return engine.isAllowAnonymous();
	}

	/**
	 * Every property setter in this class has this shape. The engine call is made directly and an
	 * XmlSecurityException is wrapped in ObnoRixException. Unlike the action methods, setters
	 * never pass through the license gate, so a server can be fully configured before any check
	 * runs.
	 */
	public void setAllowAnonymous(boolean value) throws ObnoRixException {
		try {
			engine.setAllowAnonymous(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
			    The file or folder currently being uploaded, downloaded, or listed.
	*/
	public FTPListEntry getClientFileEntry() {
		// Builds a new FTPListEntry on every call, or returns null when the engine has no current
		// record, so two calls never return the same wrapper object.
		TransferRecord rec = engine.getCurrentFile();
		return (rec == null ? null : new FTPListEntry(rec));
	}

	/**
	    	    Sets the file or folder that will be downloaded or uploaded.
	*/
	public void setClientFileEntry(FTPListEntry currentFile) throws ObnoRixException {
		try {
			// A null entry is forwarded as null; otherwise the wrapper's delegate record is passed
			// to the engine rather than the wrapper itself.
			engine.setCurrentFile(currentFile == null ? null : currentFile.getDelegate());
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    DataHost is used to establish the Data connection
	*/
	public String getDataHost() {
		return engine.getDataHost();
	}

	/**
	 * An empty string is the constructor default for this host, as it is for the listen host and
	 * the passive-mode host.
	 */
	public void setDataHost(String value) throws ObnoRixException {
		try {
			engine.setDataHost(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    DataPortRangeFrom is used to establish the Data connection
	*/
	public int getDataPortRangeFrom() {
		return engine.getDataPortRangeFrom();
	}

	/**
	 * Each bound of the data port range is forwarded on its own, with no check against the other
	 * bound here; the constructor sets both bounds to 0.
	 */
	public void setDataPortRangeFrom(int value) throws ObnoRixException {
		try {
			engine.setDataPortRangeFrom(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    DataPortRangeTo is used to establish the Data connection
	*/
	public int getDataPortRangeTo() {
		return engine.getDataPortRangeTo();
	}

	/**
	 * Stores the upper bound through its own engine call; the pair is never set together, so the
	 * order in which callers set the two bounds is up to them.
	 */
	public void setDataPortRangeTo(int value) throws ObnoRixException {
		try {
			engine.setDataPortRangeTo(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public ExternalCrypto getExternalCrypto() {
		// Wraps the engine's getSslOptions() result in a new ExternalCrypto, or returns null when
		// the engine returns null; there is no matching setter in this class.
		FileEntry cryptoProvider = engine.getSslOptions();
		return (cryptoProvider == null ? null : new ExternalCrypto(cryptoProvider));
	}

	/**
	    	    Enables FIPS mode.
	*/
	public boolean isFIPSMode() {
		return engine.isFIPSMode();
	}

	/**
	 * The constructor leaves FIPS mode off; this setter is the only place it changes here.
	 */
	public void setFIPSMode(boolean value) throws ObnoRixException {
		try {
			engine.setFIPSMode(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Starts at 20000, the value the constructor applies.
	 */
	public int getHandshakeTimeout() {
		return engine.getHandshakeTimeout();
	}

	public void setHandshakeTimeout(int value) throws ObnoRixException {
		try {
			engine.setHandshakeTimeout(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    This property specifies the local address to listen on.
	*/
	public String getHost() {
		return engine.getHost();
	}

	public void setHost(String value) throws ObnoRixException {
		try {
			engine.setHost(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
			    Enables Implicit SSL.
			The default value for this property is False, indicating that the Server uses the explicit SSL/TLS FTP mode. Set this property to True in order to use implicit SSL/TLS mode.
	*/
	public boolean isImplicitSSL() {
		return engine.isImplicitSSL();
	}

	/**
	 * The constructor starts with false, so explicit mode is the default until this is called.
	 */
	public void setImplicitSSL(boolean value) throws ObnoRixException {
		try {
			engine.setImplicitSSL(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    PassiveModeHost is used to establish the Data connection
	*/
	public String getPassiveModeHost() {
		return engine.getPassiveModeHost();
	}

	public void setPassiveModeHost(String value) throws ObnoRixException {
		try {
			engine.setPassiveModeHost(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    This property contains information about the TLS client connected to the server.
	*/
	public TLSClientEntry getPinnedClient() {
		// Builds a new TLSClientEntry from engine.getCurrentConnection() on each call, or returns
		// null when the engine has no session info; pinClient is the action that asks the engine
		// to update connection info for a chosen id.
		SessionInfo sessionInfo = engine.getCurrentConnection();
		return (sessionInfo == null ? null : new TLSClientEntry(sessionInfo));
	}

	/**
	    	    This property contains the certificate list sent by the client during the TLS handshake
	*/
	public CertificateList getPinnedClientChain() {
		// Unlike the nullable wrappers, this always returns a new CertificateList, and it passes
		// true as the second constructor argument, where getServerCertificates passes false.
		return new CertificateList(engine.getClientCertificates(), true);
	}

	/**
	    	    This property dictates which TCP port to use for network communications.
	*/
	public int getPort() {
		return engine.getPort();
	}

	/**
	 * The constructor starts the server on port 21; a new value is forwarded without any range
	 * check in this class.
	 */
	public void setPort(int value) throws ObnoRixException {
		try {
			engine.setPort(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    Specifies that the server is to provide a read-only access to clients.
	*/
	public boolean isReadOnly() {
		return engine.isReadOnly();
	}

	public void setReadOnly(boolean value) throws ObnoRixException {
		try {
			engine.setReadOnly(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    This property specifies the root directory for the server.
	*/
	public String getRootDirectory() {
		return engine.getRootDirectory();
	}

	/**
	 * An empty string is the constructor default for the root directory.
	 */
	public void setRootDirectory(String value) throws ObnoRixException {
		try {
			engine.setRootDirectory(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    This property represents additional security-related options.
	*/
	public int getSecurityOptions() {
		return engine.getSecurityOptions();
	}

	/**
	 * The constructor sets 63; the value is forwarded as a plain int, and this class does not
	 * interpret its bits.
	 */
	public void setSecurityOptions(int value) throws ObnoRixException {
		try {
			engine.setSecurityOptions(value);
			
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    This property specifies the TLS server certificates.
	*/
	public CertificateList getServerCertificates() {
		// Wraps the list from engine.getActiveUsers() with false as the flag;
		// setServerCertificates writes through the matching engine.setActiveUsers.
		return new CertificateList(engine.getActiveUsers(), false);
	}

	public void setServerCertificates(CertificateList value) {
		// value.getList() must be a CertificateWrapperList or the cast throws ClassCastException;
		// a null argument is forwarded to the engine as null.
		engine.setActiveUsers(value == null ? null : (CertificateWrapperList)value.getList());
	}

	/**
	    	    Defines timeout for a session.
	*/
	public int getSessionTimeout() {
		// Starts at 360000, the value the constructor applies.
		return engine.getSessionTimeout();
	}

	public void setSessionTimeout(int value) throws ObnoRixException {
		try {
			engine.setSessionTimeout(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	    	    This property relates to the 'low-level' socket settings.
	*/
	public SocketSettings getSocketSettings() {
		// Returns a new SocketSettings over the engine's transfer settings, or null when the
		// engine has none; there is no setter, so callers can only read this here.
		ConnectionOptions connectionOptions = engine.getTransferSettings();
		return (connectionOptions == null ? null : new SocketSettings(connectionOptions));
	}

	public TLSSettings getTLSSettings() {
		// Returns a new TLSSettings over engine.getSslSettings(), or null when that is null.
		SslSettings sslSettings = engine.getSslSettings();
		return (sslSettings == null ? null : new TLSSettings(sslSettings));
	}

	/**
	    	    This property specifies the active user store.
	*/
	public UserAccountList getUsers() {
		// Always returns a new UserAccountList over the engine's active user store, with false as
		// the flag.
		return new UserAccountList(engine.getActiveUserStore(), false);
	}

	public void setUsers(UserAccountList value) {
		// The backing object must be a UserList or the cast throws ClassCastException; null is
		// forwarded as null.
		engine.setActiveUserStore(value == null ? null : (UserList)value.getBacking());
	}

	/**
	    	    Forces UTF8 encoding of command arguments and server output.
	*/
	public boolean isUseUTF8() {
		return engine.isUseUTF8();
	}

	/**
	 * The constructor turns UTF-8 on, so callers only need this to switch it off.
	 */
	public void setUseUTF8(boolean value) throws ObnoRixException {
		try {
			engine.setUseUTF8(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	private transient String cachedKey = null;

	/**
	 * Holds the key that the license gate checks; it is set by the constructor, by
	 * setRuntimeLicense, or by the lookup in getRuntimeLicense.
	 */
	private String runtimeLicense;
	public String getRuntimeLicense() {
		// A non-empty held key short-circuits the lookup, so an explicitly supplied key always
		// wins over the machine-key check.
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}
		int[] runtimeKeyOut = new int[1];
		try {
			// The machine-key lookup runs with the constant 702 and this class only when no
			// non-empty key is held; any exception is swallowed and leaves runtimeLicense
			// unchanged.
			runtimeLicense = LicenseChecker.checkMachineKey(702, Ftpserver.class, runtimeKeyOut);
		} catch (Exception ignored) {}
		// A non-null result is cached in the field and pushed to the endpoint. For example, a
		// lookup returning "" is pushed, but its length is 0, so the next call runs the lookup
		// again.
		if (runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		// Never returns null; callers get an empty string when no key is available.
		return runtimeLicense == null ? "" : runtimeLicense;
	}

	public void setRuntimeLicense(String value) {
		// null and "" are ignored, so the held key is kept. For example, "-" is non-empty: it is
		// first stored and pushed, and then the check below replaces it, so runtimeLicense ends up
		// null and the endpoint receives an empty string.
		if (value != null && value.length() > 0) {
			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(value);
		}
		if ("-".equals(value)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
	
	/**
	 * Runs the runtime-key check for the held key. It returns normally on success or, when a
	 * Context exists, for any failure not matched below. All other failures propagate as
	 * RuntimeException out of the gated method that called it.
	 */
	private void checkLicense() {
        try {
			// The current field value is passed as is; it may be null when no key was supplied or
			// looked up.
			LicenseChecker.checkRuntimeKey(702, Ftpserver.class, runtimeLicense);
        } catch (RuntimeException e) {
        	// Logged before deciding how to react; without a Context the exception always
        	// propagates.
        	Log.e("ObnoRix 2022", e.getMessage());
        	if(context != null) {
	        	// Messages containing "code: N" or "code: O" are rethrown even when a Context
	        	// exists. Any other failure shows the evaluation dialog and marks the instance
	        	// evaluated.
	        	if(e.getMessage().contains("code: N")|| e.getMessage().contains("code: O")){
	        		throw e;
	        	} else {
	        		String message = "ObnoRix 2022 (Ftpserver component).\r\n"
	        			+ "This application uses an evaluation version of the component. You may "
	        			+ "test it for a period of 30 days as specified in the Licensing Agreement. "
	        			+ " Further use requires a license.  For more information, "
	            		+ "please visit www.component-vendor.example.";               
	        			
	        		// When the calling thread has no Looper, this call blocks until the user
	        		// presses OK.
	        		showEvaluationDialog(message);        	
	        		this.evaluated = true;
	        	}      
        	} else {
        		throw e;
        	}
        } finally {
        	// The Context is released on every outcome, so at most one dialog can appear per
        	// instance. After a rethrow, the next gated call has no Context and rethrows again.
        	context = null;
        }
	}
	/**
	 * Shows a modal notice using the stored Context and, when the caller has no Looper, keeps the
	 * calling thread inside a message loop until the notice is dismissed.
	 */
	private void showEvaluationDialog(String message) {
		boolean backgroundThread = false;
		// A thread without a Looper gets one prepared here, so that the Handler and the dialog
		// below can be created on it; backgroundThread records that this method owns that loop.
		if (Looper.myLooper() == null) {
			Looper.prepare();
			backgroundThread = true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		// The Handler binds to this thread's Looper, which exists in both branches by this point.
		Handler handler = new Handler();
		final boolean finalBThread = backgroundThread;
		DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Quitting is what ends the Looper.loop() call below; on a thread that already had
				// its own Looper nothing is quit, so that thread's loop keeps running.
				if (finalBThread) Looper.myLooper().quit();
			}
		};
		// setCancelable(false) leaves the OK button as the only way to close the dialog and, on a
		// worker thread, the only way out of the loop.
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", onOkClick);
		
		if(backgroundThread) {
			// No looper on this thread: show the dialog from a posted task and run the loop
			handler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}			
			});
			// Runs the posted show task and the dialog's events, and returns only after onOkClick
			// quits the loop; the caller of checkLicense waits here the whole time.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			// A thread that already has a Looper shows the dialog and returns at once, without
			// waiting for OK.
			builder.show();
		}
	}
	/**
	 * Used only to build the evaluation dialog; checkLicense sets it to null in its finally block
	 * after the first check.
	 */
	private Context context = null;	
	/**
	 * Created once in the constructor; every property and action of this class is forwarded to it.
	 */
	private FtpsServerWrapper engine = null;
	/**
	 * Shared with the engine at construction; this class only creates and passes it.
	 */
	private Object lock = null;


	/*
	* Performs the specified configuration setting.
	*/
	public String config(String configurationString) throws ObnoRixException {
		try {
			// This license gate is shared by every action method below except dispose. The first
			// call runs checkLicense, and evaluated becomes true only if that returns normally. A
			// RuntimeException from the check is not an XmlSecurityException, so it escapes
			// unwrapped and leaves evaluated false, and the next call checks again.
			if (!this.evaluated) {
				this.checkLicense();
				this.evaluated = true;
				// After a passing check the current key, possibly null, is pushed to the endpoint
				// again before the engine is used.
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// The engine's reply string for the configuration line is returned unchanged.
			return engine.parseLine(configurationString);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	* Executes a library action.
	*/
	public String doAction(String actionId, String param) throws ObnoRixException {
		try {
			if (!this.evaluated) {
				this.checkLicense();
				this.evaluated = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// actionId and param are passed unchanged to engine.lookup, and its result is returned
			// as is.
			return engine.lookup(actionId, param);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	* Terminates an ongoing active connection with a client.
	*/
	public void dropClient(long connectionId, boolean forceDisconnect) throws ObnoRixException {
		try {
			if (!this.evaluated) {
				this.checkLicense();
				this.evaluated = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// connectionId and forceDisconnect go to engine.disconnect exactly as given.
			engine.disconnect(connectionId, forceDisconnect);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	* Retrieves the data buffer associated with a client connection.
	*/
	public byte[] getClientBuffer(long connectionId) throws ObnoRixException {
		try {
			if (!this.evaluated) {
				this.checkLicense();
				this.evaluated = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Returns the engine's buffer for this connection without wrapping it.
			return engine.getBuffer(connectionId);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	* Lists the connected clients.
	*/
	public String listClients() throws ObnoRixException {
		try {
			if (!this.evaluated) {
				this.checkLicense();
				this.evaluated = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// The connected clients come back as a single string in whatever form the engine
			// builds.
			return engine.getClientList();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	* Pins the properties of a client for future reference.
	*/
	public void pinClient(long connectionId) throws ObnoRixException {
		try {
			if (!this.evaluated) {
				this.checkLicense();
				this.evaluated = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Forwards connectionId to engine.updateConnectionInfo; nothing is returned, so
			// callers read pinned details through the property getters.
			engine.updateConnectionInfo(connectionId);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	* Sets the data buffer associated with a client connection.
	*/
	public void setClientBuffer(long connectionId, byte[] dataBuffer) throws ObnoRixException {
		try {
			if (!this.evaluated) {
				this.checkLicense();
				this.evaluated = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// connectionId and dataBuffer are forwarded together to engine.storeBuffer.
			engine.storeBuffer(connectionId, dataBuffer);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	* Sets the file entry for the specified client connection.
	*/
	public void setClientFileEntry(long connectionId) throws ObnoRixException {
		try {
			if (!this.evaluated) {
				this.checkLicense();
				this.evaluated = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Although it shares its name with the property setter, this overload takes only a
			// connection id and passes it to engine.releaseClient.
			engine.releaseClient(connectionId);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	* Starts the Server.
	*/
	public void start() throws ObnoRixException {
		try {
			if (!this.evaluated) {
				this.checkLicense();
				this.evaluated = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Gated like the other actions, so if start is the first gated call, it is where a
			// missing key first throws or shows the dialog.
			engine.start();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	* Stops the Server.
	*/
	public void stop() throws ObnoRixException {
		try {
			if (!this.evaluated) {
				this.checkLicense();
				this.evaluated = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Also gated; on an instance whose first gated call is stop, the license check runs
			// here before the engine is told to stop.
			engine.stop();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	/**
	* Releases the underlying engine.
	*/
	public void dispose() throws ObnoRixException {
		try {
			// Not gated, so it can run from finalize without a license check; the null check
			// covers an instance whose engine field was never assigned.
			if (engine != null) {
				engine.doRelease();
			}
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	@Override protected void finalize() throws Throwable {
		// super.finalize runs even if dispose throws, and that exception then leaves finalize.
		try {
			dispose();
		}
		finally {
			super.finalize();
		}
	}

	/**
	 * Single listener slot; while it is null, every fire method returns at once and leaves its
	 * in/out arrays untouched, so the engine keeps its own defaults.
	 */
	private FtpserverEventListener eventListener = null;
	@Override
	public void fireSupercoreIntercept(int operationId, String info, Object data) {
		// Forwards the operation id, info string and data object; nothing is copied back, so the
		// handler cannot change the engine's values through this event.
		if (eventListener != null) {
			FtpserverSupercoreInterceptEvent e = new FtpserverSupercoreInterceptEvent(this);
			e.opId = operationId;
			e.id = info;
			e.obj = data;
			try {
				eventListener.supercoreIntercept(e);
			}
			catch (Throwable t) {
				// This is the failure path shared by every fire method except fireError. The
				// Throwable is wrapped with code -1, announced to the same listener as an error
				// event, then passed to engine.reportError. If the error handler itself throws,
				// that exception leaves this method and reportError is skipped.
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/* FtpServerEventListener implementation */
	@Override
	public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
		// accept[0] seeds e.accept with the engine's default decision for the incoming address and
		// port.
		if (eventListener != null) {
			FtpserverAcceptEvent e = new FtpserverAcceptEvent(this);
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			e.accept = accept[0];
			try {
				eventListener.accept(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Accept event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			// Copy-back follows the catch, so it runs after success and after a caught handler
			// failure, which keeps any value the handler set before throwing; it is skipped only
			// if listener.error threw.
			accept[0] = e.accept;
		}
	}
	@Override
	public void fireAfterChangeDirectory(long connectionID, String actualDirectory, int[] action) {
		// Reports the directory the engine actually changed to; the handler can alter only the
		// status, which is written back to action[0].
		if (eventListener != null) {
			FtpserverAfterChangeDirectoryEvent e = new FtpserverAfterChangeDirectoryEvent(this);
			e.connectionID = connectionID;
			e.directory = actualDirectory;
			e.operationStatus = action[0];
			try {
				eventListener.afterChangeDirectory(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterChangeDirectory event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireAfterCreateDirectory(long connectionID, String directory, int[] action) {
		// Same in/out pattern as the other After events: operationStatus enters from action[0] and
		// returns there.
		if (eventListener != null) {
			FtpserverAfterCreateDirectoryEvent e = new FtpserverAfterCreateDirectoryEvent(this);
			e.connectionID = connectionID;
			e.directory = directory;
			e.operationStatus = action[0];
			try {
				eventListener.afterCreateDirectory(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterCreateDirectory event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireAfterRemoveDirectory(long connectionID, String directory, int[] action) {
		// Passes the removed directory path and lets the handler revise the status in action[0].
		if (eventListener != null) {
			FtpserverAfterRemoveDirectoryEvent e = new FtpserverAfterRemoveDirectoryEvent(this);
			e.connectionID = connectionID;
			e.directory = directory;
			e.operationStatus = action[0];
			try {
				eventListener.afterRemoveDirectory(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterRemoveDirectory event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireAfterRemoveFile(long connectionID, String fileName, int[] action) {
		// The file path travels as e.path, and only the status is copied back.
		if (eventListener != null) {
			FtpserverAfterRemoveFileEvent e = new FtpserverAfterRemoveFileEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.operationStatus = action[0];
			try {
				eventListener.afterRemoveFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterRemoveFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireAfterRenameFile(long connectionID, String oldFileName, String newFileName, int[] action) {
		// Both the old and the new path are given to the handler; only action[0] is updated from
		// the event.
		if (eventListener != null) {
			FtpserverAfterRenameFileEvent e = new FtpserverAfterRenameFileEvent(this);
			e.connectionID = connectionID;
			e.oldPath = oldFileName;
			e.newPath = newFileName;
			e.operationStatus = action[0];
			try {
				eventListener.afterRenameFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterRenameFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireAfterRequestAttributes(long connectionID, String directory, int[] action) {
		// The engine's directory argument is exposed as e.path; operationStatus is the single
		// writable value.
		if (eventListener != null) {
			FtpserverAfterRequestAttributesEvent e = new FtpserverAfterRequestAttributesEvent(this);
			e.connectionID = connectionID;
			e.path = directory;
			e.operationStatus = action[0];
			try {
				eventListener.afterRequestAttributes(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AfterRequestAttributes event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireAuthAttempt(long connectionID, String username, String password, boolean[] allow) {
		// allow[0] enters as the engine's default and is replaced with the handler's e.allow, so
		// the handler decides whether the login succeeds.
		if (eventListener != null) {
			FtpserverAuthAttemptEvent e = new FtpserverAuthAttemptEvent(this);
			e.connectionID = connectionID;
			e.username = username;
			e.password = password;
			e.allow = allow[0];
			try {
				eventListener.authAttempt(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the AuthAttempt event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			allow[0] = e.allow;
		}
	}
	@Override
	public void fireBeforeChangeDirectory(long connectionID, String directory, int[] action) {
		// Before events use e.action instead of operationStatus, but the round trip through
		// action[0] is the same.
		if (eventListener != null) {
			FtpserverBeforeChangeDirectoryEvent e = new FtpserverBeforeChangeDirectoryEvent(this);
			e.connectionID = connectionID;
			e.directory = directory;
			e.action = action[0];
			try {
				eventListener.beforeChangeDirectory(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeChangeDirectory event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}
	@Override
	public void fireBeforeCreateDirectory(long connectionID, String directory, int[] action) {
		// The handler sees the requested directory and can change only the action code returned in
		// action[0].
		if (eventListener != null) {
			FtpserverBeforeCreateDirectoryEvent e = new FtpserverBeforeCreateDirectoryEvent(this);
			e.connectionID = connectionID;
			e.directory = directory;
			e.action = action[0];
			try {
				eventListener.beforeCreateDirectory(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeCreateDirectory event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}
	@Override
	public void fireBeforeDownloadFile(long connectionID, String fileName, long startPosition, int[] action) {
		// startPosition is exposed as e.restartAt for information only; it is not copied back, so
		// the handler cannot move the start offset.
		if (eventListener != null) {
			FtpserverBeforeDownloadFileEvent e = new FtpserverBeforeDownloadFileEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.restartAt = startPosition;
			e.action = action[0];
			try {
				eventListener.beforeDownloadFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeDownloadFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}
	@Override
	public void fireBeforeFind(long connectionID, String path, int[] action) {
		// The engine's path becomes e.directory; only e.action is written back.
		if (eventListener != null) {
			FtpserverBeforeFindEvent e = new FtpserverBeforeFindEvent(this);
			e.connectionID = connectionID;
			e.directory = path;
			e.action = action[0];
			try {
				eventListener.beforeFind(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeFind event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}
	@Override
	public void fireBeforeRemoveDirectory(long connectionID, String directory, int[] action) {
		// Same pattern: the requested directory goes in and action[0] comes back from e.action.
		if (eventListener != null) {
			FtpserverBeforeRemoveDirectoryEvent e = new FtpserverBeforeRemoveDirectoryEvent(this);
			e.connectionID = connectionID;
			e.directory = directory;
			e.action = action[0];
			try {
				eventListener.beforeRemoveDirectory(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeRemoveDirectory event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}
	@Override
	public void fireBeforeRemoveFile(long connectionID, String fileName, int[] action) {
		// The file about to be removed is e.path; action[0] receives the handler's action.
		if (eventListener != null) {
			FtpserverBeforeRemoveFileEvent e = new FtpserverBeforeRemoveFileEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.action = action[0];
			try {
				eventListener.beforeRemoveFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeRemoveFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}
	@Override
	public void fireBeforeRenameFile(long connectionID, String oldFileName, String newFileName, int[] action) {
		// Both paths are read-only for the handler here; only the action value is copied back.
		if (eventListener != null) {
			FtpserverBeforeRenameFileEvent e = new FtpserverBeforeRenameFileEvent(this);
			e.connectionID = connectionID;
			e.oldPath = oldFileName;
			e.newPath = newFileName;
			e.action = action[0];
			try {
				eventListener.beforeRenameFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeRenameFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}
	@Override
	public void fireBeforeRequestAttributes(long connectionID, String fileName, int[] action) {
		// The engine's fileName is exposed as e.path and action[0] is updated from e.action.
		if (eventListener != null) {
			FtpserverBeforeRequestAttributesEvent e = new FtpserverBeforeRequestAttributesEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.action = action[0];
			try {
				eventListener.beforeRequestAttributes(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeRequestAttributes event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}
	@Override
	public void fireBeforeSendReply(long connectionID, int[] replyCode, String[] replyString, String command) {
		// The reply code and the reply text are both in/out, and both are read back into the
		// engine's arrays after the handler; the command is read-only.
		if (eventListener != null) {
			FtpserverBeforeSendReplyEvent e = new FtpserverBeforeSendReplyEvent(this);
			e.connectionID = connectionID;
			e.code = replyCode[0];
			e.reply = replyString[0];
			e.command = command;
			try {
				eventListener.beforeSendReply(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeSendReply event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			replyCode[0] = e.code;
			replyString[0] = e.reply;
		}
	}
	@Override
	public void fireBeforeUploadFile(long connectionID, String fileName, long startPosition, boolean append, int[] action) {
		// restartAt and append describe the upload request but are not copied back; only action[0]
		// is.
		if (eventListener != null) {
			FtpserverBeforeUploadFileEvent e = new FtpserverBeforeUploadFileEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.restartAt = startPosition;
			e.append = append;
			e.action = action[0];
			try {
				eventListener.beforeUploadFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the BeforeUploadFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}
	@Override
	public void fireChangeDirectory(long connectionID, String[] actualDirectory, int[] action) {
		// The directory and the status are both in/out here, so a handler can change which
		// directory the engine records as well as the result.
		if (eventListener != null) {
			FtpserverChangeDirectoryEvent e = new FtpserverChangeDirectoryEvent(this);
			e.connectionID = connectionID;
			e.directory = actualDirectory[0];
			e.operationStatus = action[0];
			try {
				eventListener.changeDirectory(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChangeDirectory event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			actualDirectory[0] = e.directory;
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireCommandProcessed(long connectionID, String currentDirectory, String command, int replyCode) {
		if (eventListener != null) {
			FtpserverCommandProcessedEvent e = new FtpserverCommandProcessedEvent(this);
			e.connectionID = connectionID;
			e.currentDirectory = currentDirectory;
			e.command = command;
			e.replyCode = replyCode;
			try {
				eventListener.commandProcessed(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the CommandProcessed event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireCommandReceived(long connectionID, String command, String commandText, boolean[] ignore) {
		// ignore[0] is in/out, and the command text arrives as e.parameters.
		if (eventListener != null) {
			FtpserverCommandReceivedEvent e = new FtpserverCommandReceivedEvent(this);
			e.connectionID = connectionID;
			e.command = command;
			e.parameters = commandText;
			e.ignore = ignore[0];
			try {
				eventListener.commandReceived(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the CommandReceived event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			ignore[0] = e.ignore;
		}
	}
	@Override
	public void fireConnect(long connectionID, String hostName, int port) {
		// No in/out values; the handler only observes the new connection's id, address and port.
		if (eventListener != null) {
			FtpserverConnectEvent e = new FtpserverConnectEvent(this);
			e.connectionID = connectionID;
			e.remoteAddress = hostName;
			e.port = port;
			try {
				eventListener.connect(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Connect event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireCreateDirectory(long connectionID, String[] actualDirectory, int[] action) {
		if (eventListener != null) {
			// Like ChangeDirectory, the directory slot actualDirectory[0] and the status are both
			// written back.
			FtpserverCreateDirectoryEvent e = new FtpserverCreateDirectoryEvent(this);
			e.connectionID = connectionID;
			e.directory = actualDirectory[0];
			e.operationStatus = action[0];
			try {
				eventListener.createDirectory(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the CreateDirectory event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			actualDirectory[0] = e.directory;
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireDisconnect(long connectionID) {
		// Observes the connection id only; nothing is returned to the engine.
		if (eventListener != null) {
			FtpserverDisconnectEvent e = new FtpserverDisconnectEvent(this);
			e.connectionID = connectionID;
			try {
				eventListener.disconnect(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Disconnect event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireDownloadBegin(long connectionID, String fileName) {
		// A start notice with no writable fields.
		if (eventListener != null) {
			FtpserverDownloadBeginEvent e = new FtpserverDownloadBeginEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			try {
				eventListener.downloadBegin(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DownloadBegin event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireDownloadEnd(long connectionID, String fileName) {
		// An end notice that mirrors DownloadBegin; nothing is copied back.
		if (eventListener != null) {
			FtpserverDownloadEndEvent e = new FtpserverDownloadEndEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			try {
				eventListener.downloadEnd(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DownloadEnd event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireDownloadFile(long connectionID, String fileName, long startPosition, int[] action) {
		// restartAt is informational; operationStatus is the only value returned through
		// action[0].
		if (eventListener != null) {
			FtpserverDownloadFileEvent e = new FtpserverDownloadFileEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.restartAt = startPosition;
			e.operationStatus = action[0];
			try {
				eventListener.downloadFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DownloadFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireDownloadProgress(long connectionID, String fileName, long sent, long total) {
		// sent and total are passed as e.progress and e.total; nothing is returned, so this event
		// cannot stop a transfer.
		if (eventListener != null) {
			FtpserverDownloadProgressEvent e = new FtpserverDownloadProgressEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.progress = sent;
			e.total = total;
			try {
				eventListener.downloadProgress(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DownloadProgress event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireError(int errorCode, String errorDescription) {
		// A failure inside the error handler goes only to engine.reportError, not back to error(),
		// so a throwing error handler cannot call itself again.
		if (eventListener != null) {
			FtpserverErrorEvent e = new FtpserverErrorEvent(this);
			e.errorCode = errorCode;
			e.description = errorDescription;
			try {
				eventListener.error(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
		// signedData[0] seeds e.signedData, and the handler's final value is written back for the
		// engine to use.
		if (eventListener != null) {
			FtpserverExternalSignEvent e = new FtpserverExternalSignEvent(this);
			e.connectionID = connectionID;
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			e.signedData = signedData[0];
			try {
				eventListener.externalSign(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			signedData[0] = e.signedData;
		}
	}
	@Override
	public void fireFindClose(long connectionID, int[] action) {
		// Only the status round-trips through action[0].
		if (eventListener != null) {
			FtpserverFindCloseEvent e = new FtpserverFindCloseEvent(this);
			e.connectionID = connectionID;
			e.operationStatus = action[0];
			try {
				eventListener.findClose(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the FindClose event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireFindInit(long connectionID, String[] currentDirectory, int[] action) {
		// currentDirectory[0] and action[0] are both in/out, so the handler can redirect which
		// directory is listed.
		if (eventListener != null) {
			FtpserverFindInitEvent e = new FtpserverFindInitEvent(this);
			e.connectionID = connectionID;
			e.directory = currentDirectory[0];
			e.operationStatus = action[0];
			try {
				eventListener.findInit(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the FindInit event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			currentDirectory[0] = e.directory;
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireFindNext(long connectionID, int[] action) {
		// Called for each step of a listing; the handler reports each step's outcome through
		// operationStatus.
		if (eventListener != null) {
			FtpserverFindNextEvent e = new FtpserverFindNextEvent(this);
			e.connectionID = connectionID;
			e.operationStatus = action[0];
			try {
				eventListener.findNext(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the FindNext event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireNotification(String eventId, String eventParam) {
		// The event id and parameter are forwarded as strings; nothing is returned.
		if (eventListener != null) {
			FtpserverNotificationEvent e = new FtpserverNotificationEvent(this);
			e.eventID = eventId;
			e.eventParam = eventParam;
			try {
				eventListener.notification(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireReadFile(long connectionID, int length, int[] action) {
		// length is exposed as e.size and is read-only; only the status returns through action[0].
		if (eventListener != null) {
			FtpserverReadFileEvent e = new FtpserverReadFileEvent(this);
			e.connectionID = connectionID;
			e.size = length;
			e.operationStatus = action[0];
			try {
				eventListener.readFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ReadFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireRemoveDirectory(long connectionID, String[] directory, int[] action) {
		// directory[0] and action[0] are both written back, unlike AfterRemoveDirectory, which
		// takes a plain String.
		if (eventListener != null) {
			FtpserverRemoveDirectoryEvent e = new FtpserverRemoveDirectoryEvent(this);
			e.connectionID = connectionID;
			e.directory = directory[0];
			e.operationStatus = action[0];
			try {
				eventListener.removeDirectory(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the RemoveDirectory event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			directory[0] = e.directory;
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireRemoveFile(long connectionID, String fileName, int[] action) {
		// Only the status is writable; the path is informational.
		if (eventListener != null) {
			FtpserverRemoveFileEvent e = new FtpserverRemoveFileEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.operationStatus = action[0];
			try {
				eventListener.removeFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the RemoveFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireRenameFile(long connectionID, String oldFileName, String newFileName, int[] action) {
		// Both paths are read-only; action[0] receives e.operationStatus.
		if (eventListener != null) {
			FtpserverRenameFileEvent e = new FtpserverRenameFileEvent(this);
			e.connectionID = connectionID;
			e.oldPath = oldFileName;
			e.newPath = newFileName;
			e.operationStatus = action[0];
			try {
				eventListener.renameFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the RenameFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireRequestAttributes(long connectionID, String fileName, int[] action) {
		// The handler reports the attribute request's outcome through operationStatus.
		if (eventListener != null) {
			FtpserverRequestAttributesEvent e = new FtpserverRequestAttributesEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.operationStatus = action[0];
			try {
				eventListener.requestAttributes(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the RequestAttributes event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireTLSCertValidate(long connectionID, boolean[] accept) {
		// accept[0] enters as the engine's default decision on the client certificate and is
		// replaced with the handler's choice.
		if (eventListener != null) {
			FtpserverTLSCertValidateEvent e = new FtpserverTLSCertValidateEvent(this);
			e.connectionID = connectionID;
			e.accept = accept[0];
			try {
				eventListener.TLSCertValidate(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			accept[0] = e.accept;
		}
	}
	public void fireTLSEstablished(long connectionID) {
		// An observation-only event carrying just the connection id.
		if (eventListener != null) {
			FtpserverTLSEstablishedEvent e = new FtpserverTLSEstablishedEvent(this);
			e.connectionID = connectionID;
			try {
				eventListener.TLSEstablished(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	public void fireTLSHandshake(long connectionID, String hostName, boolean[] abort) {
		// abort[0] is in/out; setting e.abort lets the handler end the handshake for the given
		// server name.
		if (eventListener != null) {
			FtpserverTLSHandshakeEvent e = new FtpserverTLSHandshakeEvent(this);
			e.connectionID = connectionID;
			e.serverName = hostName;
			e.abort = abort[0];
			try {
				eventListener.TLSHandshake(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			abort[0] = e.abort;
		}
	}
	public void fireTLSPSK(long connectionID, String identityHint, String[] identity, String[] psk) {
		// The values in both the identity and psk arrays are overwritten from the event after the
		// handler runs, including after a caught handler failure.
		if (eventListener != null) {
			FtpserverTLSPSKEvent e = new FtpserverTLSPSKEvent(this);
			e.connectionID = connectionID;
			e.identity = identityHint;
			e.PSK = identity[0];
			e.ciphersuite = psk[0];
			try {
				eventListener.TLSPSK(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			identity[0] = e.PSK;
			psk[0] = e.ciphersuite;
		}
	}
	public void fireTLSShutdown(long connectionID) {
		// Observation-only, like TLSEstablished.
		if (eventListener != null) {
			FtpserverTLSShutdownEvent e = new FtpserverTLSShutdownEvent(this);
			e.connectionID = connectionID;
			try {
				eventListener.TLSShutdown(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireTransferCompleted(long connectionID, int[] status) {
		// status[0] is in/out through e.operationStatus.
		if (eventListener != null) {
			FtpserverTransferCompletedEvent e = new FtpserverTransferCompletedEvent(this);
			e.connectionID = connectionID;
			e.operationStatus = status[0];
			try {
				eventListener.transferCompleted(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TransferCompleted event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			status[0] = e.operationStatus;
		}
	}
	@Override
	public void fireUploadBegin(long connectionID, String fileName) {
		// A start notice with no writable fields.
		if (eventListener != null) {
			FtpserverUploadBeginEvent e = new FtpserverUploadBeginEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			try {
				eventListener.uploadBegin(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the UploadBegin event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireUploadEnd(long connectionID, String fileName) {
		// An end notice with no writable fields.
		if (eventListener != null) {
			FtpserverUploadEndEvent e = new FtpserverUploadEndEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			try {
				eventListener.uploadEnd(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the UploadEnd event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireUploadFile(long connectionID, String fileName, long startPosition, boolean append, int[] action) {
		// restartAt and append are read-only; only action[0] returns the handler's status.
		if (eventListener != null) {
			FtpserverUploadFileEvent e = new FtpserverUploadFileEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.restartAt = startPosition;
			e.append = append;
			e.operationStatus = action[0];
			try {
				eventListener.uploadFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the UploadFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	@Override
	public void fireUploadProgress(long connectionID, String fileName, long sent, long total) {
		// Progress values are read-only; nothing is copied back.
		if (eventListener != null) {
			FtpserverUploadProgressEvent e = new FtpserverUploadProgressEvent(this);
			e.connectionID = connectionID;
			e.path = fileName;
			e.progress = sent;
			e.total = total;
			try {
				eventListener.uploadProgress(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the UploadProgress event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}
	@Override
	public void fireWriteFile(long connectionID, int[] action) {
		// No data fields beyond the connection id; the status round-trips through action[0].
		if (eventListener != null) {
			FtpserverWriteFileEvent e = new FtpserverWriteFileEvent(this);
			e.connectionID = connectionID;
			e.operationStatus = action[0];
			try {
				eventListener.writeFile(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the WriteFile event handler: " + t.getMessage());
				FtpserverErrorEvent errorEvent = new FtpserverErrorEvent(this);
				errorEvent.errorCode = ex.getErrorCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.operationStatus;
		}
	}
	/**
	 * Replaces any listener already set, so only the most recently added one receives events.
	 */
	public synchronized void addFtpserverEventListener(FtpserverEventListener l) throws TooManyListenersException {
		eventListener = l;
	}
	/**
	 * Empties the single slot, after which every fire method returns without calling anything.
	 */
	public synchronized void removeFtpserverEventListener(FtpserverEventListener l) {
		eventListener = null;
	}

	/* END FtpServerEventListener implementation */
	
	public void setAbout(String data1) {
		// About is read-only; setting it has no effect
	}

	/**
	 * Stays false until a gated call passes checkLicense; while it is false, every action method
	 * runs the check again.
	 */
	private boolean evaluated = false;
	

}
