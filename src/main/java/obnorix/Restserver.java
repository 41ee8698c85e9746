/*
 * Embeds an HTTP server engine held in core so an app can configure it, start and stop it, and
 * answer GET, POST, PUT and other requests from callbacks. The constructor applies a fixed set of
 * defaults. Property accessors pass straight through. The first call to any action method, such as
 * config, start or a response setter, runs a one-time runtime license check that can show a
 * blocking evaluation dialog or throw. Core calls a fire method for each connection, request or
 * TLS step; the fire method copies the listener's answers back into one-element arrays that core
 * reads as out-parameters. A Throwable from a handler is caught, sent to the listener as an error
 * event and reported through core.reportEventError.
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
import app.signing.CustomRequestServer;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.SessionInfo;
import app.signing.SslSettings;
import app.signing.UserList;
import app.signing.XmlSecurityException;
import app.signing.XmlSignatureEvents;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Component wrapper around CustomRequestServer. Every property and method forwards to core, and
 * core's XmlSecurityException is rethrown as ObnoRixException. Core calls back into the
 * fire* methods, and those pass events on to the one registered listener.
 */
public class Restserver implements XmlSignatureEvents, InterceptEvents,
		Serializable {
	private transient String cachedKey = null;

	/**
	 * The engine behind every accessor and action. It is built once in the constructor and
	 * released by dispose.
	 */
	private CustomRequestServer core = null;
	/**
	 * Handed to core at construction. Nothing in this class synchronizes on it.
	 */
	private Object lock = null;

	/**
	 * Client certificate modes for setClientAuth; the constructor starts in ccatNoAuth. They are
	 * plain ints, so this class passes any other number to core unchecked.
	 */
	public static final int ccatNoAuth = 0;
	public static final int ccatRequestCert = 1;
	public static final int ccatRequireCert = 2;

	/**
	 * Plain int codes with no range check in this class; whatever core accepts is enforced there.
	 */
	public static final int eoLocal = 0;
	public static final int eoRemote = 1;

	public static final int esInfo = 0;
	public static final int esWarning = 1;
	public static final int esFatal = 2;

	/**
	 * The text comes from AboutPropertyEditor, and setAbout discards its argument, so the value is
	 * effectively read-only.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	public void setAbout(String s) {
		return;
	}

	/**
	 * The only listener slot. Because it is transient, a deserialized instance has no listener,
	 * and every fire method then does nothing and leaves its out-arrays untouched.
	 */
	private transient RestserverEventListener listener = null;

	/**
	 * While false, each action method calls checkLicense before touching core. It stays false if
	 * checkLicense throws, so the next action call checks again.
	 */
	private boolean licenseChecked = false;

	/**
	 * A null or empty value means no key yet. Every change is pushed to
	 * NeoOuterLayerEndpoint.setRtk so the endpoint sees the same key.
	 */
	private String runtimeKey;
	/**
	 * Used only to build the evaluation dialog. checkLicense nulls it in its finally block, so the
	 * Context is not held after the first check. A later failed check without a Context throws
	 * instead of prompting.
	 */
	private Context context;

	/**
	 * Same as passing no Context and no key. A failed license check on this instance therefore
	 * throws rather than showing a dialog.
	 */
	public Restserver() {
		this(null, null);
	}

	public Restserver(Context context) {
		this(context, null);
	}

	public Restserver(String key) {
		this(null, key);
	}

	/**
	 * The order matters: the endpoint is connected and given the key before the native library is
	 * loaded and the engine is built. A failure from loadLib is swallowed, so construction carries
	 * on.
	 */
	public Restserver(Context context, String key) {
		runtimeKey = key;
		this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeKey);

		try {
			JNIExtractor.loadLib();
		} catch (Exception e) {
		}

		try {
			lock = new Object();
			// Passing this makes the wrapper core's callback target, which is how core reaches the
			// fire methods below.
			core = new CustomRequestServer(this, lock);

			// set while the default property values are applied
			core.initializing = true;

			// Only acts when core reports itself disabled. On a thread with a Looper it stays
			// disabled; on a thread without one, setDisabled(false) clears the flag.
			if (CustomRequestServer.isDisabled()) {
				CustomRequestServer.setDisabled((Looper.myLooper() != null));
			}

			// Defaults: keep-alive on, both auth schemes off, digest expiry 20, port 80 on an
			// empty host, range 0 to 0, compression level 6 with compression off, handshake
			// timeout 20000 and session timeout 360000 in core's units.
			core.setAllowKeepAlive(true);
			core.setAuthBasic(false);
			core.setAuthDigest(false);
			core.setAuthDigestExpire(20);
			core.setAuthRealm("ObnoRix");
			core.setClientAuthMode(ccatNoAuth);
			core.setCompressionLevel(6);
			core.setDocumentRoot("");
			core.setFIPSMode(false);
			core.setHandshakeTimeout(20000);
			core.setHost("");
			core.setPort(80);
			core.setPortRangeFrom(0);
			core.setPortRangeTo(0);
			core.setSessionTimeout(360000);
			core.setUseChunkedTransfer(false);
			core.setUseCompression(false);
			core.setCommonName("ObnoRix");
		} catch (XmlSecurityException e) {
		}
		// This runs after the try, so the flag is cleared even when a default setter throws. In
		// that case the defaults after the failing setter are not applied.
		core.initializing = false;
	}

	public boolean isActive() {
		return core.isActive();
	}

	public boolean isAllowKeepAlive() {
		return core.getAllowKeepAlive();
	}

	/**
	 * Each setter in this class follows this shape: core validates the value and its
	 * XmlSecurityException comes out as ObnoRixException. No getter or setter here triggers the
	 * license check; only the action methods further down do.
	 */
	public void setAllowKeepAlive(boolean sValue) throws ObnoRixException {
		try {
			core.setAllowKeepAlive(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean isAuthBasic() {
		return core.getAuthBasic();
	}

	public void setAuthBasic(boolean sValue) throws ObnoRixException {
		try {
			core.setAuthBasic(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean isAuthDigest() {
		return core.getAuthDigest();
	}

	public void setAuthDigest(boolean sValue) throws ObnoRixException {
		try {
			core.setAuthDigest(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getAuthDigestExpire() {
		return core.getAuthDigestExpire();
	}

	public void setAuthDigestExpire(int sValue) throws ObnoRixException {
		try {
			core.setAuthDigestExpire(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getAuthRealm() {
		return core.getAuthRealm();
	}

	public void setAuthRealm(String sValue) throws ObnoRixException {
		try {
			core.setAuthRealm(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getBoundPort() {
		return core.getBoundPort();
	}

	/**
	 * Reads core's client auth mode; compare the result with the ccat constants.
	 */
	public int getClientAuth() {
		return core.getClientAuthMode();
	}

	public void setClientAuth(int sValue) throws ObnoRixException {
		try {
			core.setClientAuthMode(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getCompressionLevel() {
		return core.getCompressionLevel();
	}

	public void setCompressionLevel(int sValue) throws ObnoRixException {
		try {
			core.setCompressionLevel(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getDocumentRoot() {
		return core.getDocumentRoot();
	}

	public void setDocumentRoot(String sValue) throws ObnoRixException {
		try {
			core.setDocumentRoot(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getErrorOrigin() {
		return core.getErrorOrigin();
	}

	public void setErrorOrigin(int sValue) throws ObnoRixException {
		try {
			core.setErrorOrigin(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getErrorSeverity() {
		return core.getErrorSeverity();
	}

	public void setErrorSeverity(int sValue) throws ObnoRixException {
		try {
			core.setErrorSeverity(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Returns null when core has no crypto settings. Otherwise each call builds a new
	 * ExternalCrypto around core's object, so two calls give different wrapper instances.
	 */
	public ExternalCrypto getExternalCrypto() {
		FileEntry r = core.getCryptoSettings();
		return r != null ? new ExternalCrypto(r) : null;
	}

	public boolean isFIPSMode() {
		return core.isFIPSMode();
	}

	public void setFIPSMode(boolean sValue) throws ObnoRixException {
		try {
			core.setFIPSMode(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getHandshakeTimeout() {
		return core.getHandshakeTimeout();
	}

	public void setHandshakeTimeout(int sValue) throws ObnoRixException {
		try {
			core.setHandshakeTimeout(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getHost() {
		return core.getHost();
	}

	public void setHost(String sValue) throws ObnoRixException {
		try {
			core.setHost(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Returns null when core has no pinned client; otherwise a new TLSClientEntry on each call.
	 */
	public TLSClientEntry getPinnedClient() {
		SessionInfo r = core.getPinnedClient();
		return r != null ? new TLSClientEntry(r) : null;
	}

	/**
	 * Unlike the neighbouring getters, there is no null check: core's client certificate list is
	 * wrapped as returned.
	 */
	public CertificateList getPinnedClientChain() {
		return new CertificateList(core.getClientCertificates(), true);
	}

	public int getPort() {
		return core.getPort();
	}

	public void setPort(int sValue) throws ObnoRixException {
		try {
			core.setPort(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getPortRangeFrom() {
		return core.getPortRangeFrom();
	}

	public void setPortRangeFrom(int sValue) throws ObnoRixException {
		try {
			core.setPortRangeFrom(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getPortRangeTo() {
		return core.getPortRangeTo();
	}

	public void setPortRangeTo(int sValue) throws ObnoRixException {
		try {
			core.setPortRangeTo(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public CertificateList getServerCertificates() {
		return new CertificateList(core.getActiveCertificates(), false);
	}

	/**
	 * A null argument is passed to core as null. Otherwise getList() is cast to
	 * CertificateWrapperList, and a backing list of another type fails with ClassCastException.
	 * This setter declares no ObnoRixException, unlike the value setters.
	 */
	public void setServerCertificates(CertificateList value) {
		core.setActiveCertificates(value != null ? (CertificateWrapperList) (value).getList()
				: null);
	}

	public int getSessionTimeout() {
		return core.getSessionTimeout();
	}

	public void setSessionTimeout(int sValue) throws ObnoRixException {
		try {
			core.setSessionTimeout(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Both this getter and getTLSSettings return null when core has no settings object, else a
	 * fresh wrapper.
	 */
	public SocketSettings getSocketSettings() {
		ConnectionOptions r = core.getNetworkSettings();
		return r != null ? new SocketSettings(r) : null;
	}

	public TLSSettings getTLSSettings() {
		SslSettings r = core.getSettings();
		return r != null ? new TLSSettings(r) : null;
	}

	public boolean isUseChunkedTransfer() {
		return core.getUseChunkedTransfer();
	}

	public void setUseChunkedTransfer(boolean sValue)
			throws ObnoRixException {
		try {
			core.setUseChunkedTransfer(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean isUseCompression() {
		return core.getUseCompression();
	}

	public void setUseCompression(boolean sValue) throws ObnoRixException {
		try {
			core.setUseCompression(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public UserAccountList getUsers() {
		return new UserAccountList(core.getUsers(), false);
	}

	/**
	 * Mirrors setServerCertificates: null passes through, otherwise getBacking() is cast to
	 * UserList, with no ObnoRixException wrapping.
	 */
	public void setUsers(UserAccountList value) {
		core.setUsers(value != null ? (UserList) (value)
				.getBacking() : null);
	}

	/**
	 * The website name lives in core as its common name, which the constructor sets to a default.
	 */
	public String getWebsiteName() {
		return core.getCommonName();
	}

	public void setWebsiteName(String sValue) throws ObnoRixException {
		try {
			core.setCommonName(sValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * A non-empty key is returned at once. Otherwise LicenseChecker is asked for a machine key,
	 * and any exception leaves runtimeKey unchanged. For example, if runtimeKey is "" and the
	 * checker throws, the key stays "", setRtk("") still runs because it is not null, and "" is
	 * returned. A null key is never pushed and is returned as "".
	 */
	public String getRuntimeLicense() {
		if (runtimeKey != null && runtimeKey.length() > 0)
			return runtimeKey;
		try {
			int[] kv = new int[1];
			runtimeKey = LicenseChecker.checkMachineKey(679, Restserver.class, kv);
		} catch (Exception e) {
			// ignore
		}
		if (runtimeKey != null) NeoOuterLayerEndpoint.setRtk(runtimeKey);
		return runtimeKey == null ? "" : runtimeKey;
	}

	/**
	 * Null and "" are ignored. "-" is non-empty, so the first branch briefly stores it and pushes
	 * it. The second branch then resets runtimeKey to null and pushes "". Any other key replaces
	 * the stored one.
	 */
	public void setRuntimeLicense(String key) {
		if (key != null && key.length() > 0) {
			runtimeKey = key;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
		}
		if ("-".equals(key)) {
			runtimeKey = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	/**
	 * Only a RuntimeException from checkRuntimeKey is handled here. It is logged and then rethrown
	 * when there is no Context or the message contains "code: N" or "code: O". In every other case
	 * the evaluation dialog is shown and the instance counts as checked.
	 */
	private void checkLicense () {
		try {
			LicenseChecker.checkRuntimeKey(679, Restserver.class, runtimeKey);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2022", e.getMessage());
			if (context == null) throw e;
			if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) throw e;
			showEvaluationDialog("ObnoRix 2022 (Restserver component).\r\n" +
					"This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
					"please visit www.vendor.example.");
			licenseChecked = true;
		}
		finally {
			// This runs on every outcome, so at most one dialog is ever shown per instance and
			// later failures rethrow.
			context = null;
		}
	}

	private void showEvaluationDialog(final String message) {
		// True means the calling thread had no Looper and one is created here. The dialog then
		// needs a message loop that this method must run itself.
		final boolean threadChanged = Looper.myLooper() == null;
		if (threadChanged) Looper.prepare();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// new Handler() binds to the current thread's Looper, so it must come after Looper.prepare
		// above.
		final Handler handler = new Handler();

		final DialogInterface.OnClickListener evaluationClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Quitting the looper ends the Looper.loop call below, which unblocks the thread
				// that triggered the license check. On a thread that already had a Looper nothing
				// is quit.
				if (threadChanged) {
					Looper.myLooper().quitSafely();
					Log.d("SSL", "Quit looper!");
				}
			}
		};

		// Because the dialog is not cancelable, the OK button is the only way to dismiss it and,
		// on a prepared thread, to end the loop.
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", evaluationClickListener);

		if (threadChanged) {
			// show is posted rather than called directly, so it runs inside the loop that starts
			// on the next line.
			handler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
			// Blocks this thread until the OK click calls quitSafely.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else {
			// On a thread that already has a Looper the dialog is shown without blocking, and the
			// action method continues at once.
			builder.show();
		}
	}

	/**
	 * Every action method from here on repeats this guard. On the first call the license is
	 * checked, the flag is set, and the key is pushed to the endpoint again, because
	 * getRuntimeLicense or setRuntimeLicense may have changed it. A RuntimeException from
	 * checkLicense is not an XmlSecurityException, so it reaches the caller unwrapped. The string
	 * result is whatever core's parseLine returns.
	 */
	public String config(String configurationString)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			return core.parseLine(configurationString);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Forwards the action ID and its parameters to core.lookup and returns its string unchanged.
	 */
	public String doAction(String actionID, String actionParams)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			return core.lookup(actionID, actionParams);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Closes the connection with the given ID through core.disconnect. ForceShutdown is passed
	 * through as is.
	 */
	public void dropClient(long id, boolean ForceShutdown)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.disconnect(id, ForceShutdown);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Like the other getRequest* methods, this takes the request ID that core supplied to a fire
	 * method and reads one named field of that request.
	 */
	public byte[] getRequestBytes(long ReqID, String FieldName)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			return core.getRequestBytes(ReqID, FieldName);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getRequestHeader(long ReqID, String FieldName)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			return core.getRequestHeader(ReqID, FieldName);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Writes the field into the caller's stream instead of returning it; the stream is not closed
	 * here.
	 */
	public void getRequestStream(long ReqID, String FieldName,
								 OutputStream dataStream) throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.getRequestStream(ReqID, FieldName, dataStream);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getRequestString(long ReqID, String FieldName)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			return core.getRequestString(ReqID, FieldName);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getRequestUsername(long ReqID) throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			return core.getRequestUsername(ReqID);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getResponseHeader(long ReqID, String FieldName)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			return core.getResponseHeader(ReqID, FieldName);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Returns core's client list string as is; parsing it is left to the caller.
	 */
	public String listClients() throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			return core.getClientList();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Passes the client ID to core.registerClient; getPinnedClient and getPinnedClientChain then
	 * read core's pinned client data.
	 */
	public void pinClient(long ClientID) throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.registerClient(ClientID);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Hands the raw bytes to core for the given request and returns core's byte result.
	 */
	public byte[] processGenericRequest(long ReqID, byte[] value)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			return core.processRequestBytes(ReqID, value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Core reads the request from Input and writes the reply to Output; both streams stay owned by
	 * the caller.
	 */
	public void processGenericRequestStream(long ReqID, String HttpVersion,
											InputStream Input, OutputStream Output)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.processRequestStreams(ReqID, HttpVersion, Input, Output);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This and the other setResponse* methods, setResponseJSON and setResponseXML fill in the
	 * reply for a request ID obtained from a fire method, typically inside a request handler.
	 */
	public void setResponseBytes(long ReqID, byte[] value, String HttpVersion,
								 String ContentType) throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.setResponseBytes(ReqID, value, HttpVersion, ContentType);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setResponseFile(long ReqID, String HttpVersion,
								String FileName, String ContentType) throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.setResponseFile(ReqID, HttpVersion, FileName, ContentType);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Returns core's boolean for the header set.
	 */
	public boolean setResponseHeader(long ReqID, String FieldName,
									 String FieldValue) throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			return core.setResponseHeader(ReqID, FieldName, FieldValue);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Forwarded to core.sendJson with the HTTP version unchanged.
	 */
	public void setResponseJSON(long ReqID, String HttpVersion, String JSON)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.sendJson(ReqID, HttpVersion, JSON);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setResponseStatus(long ReqID, int StatusCode)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.setResponseStatus(ReqID, StatusCode);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * autoClose is passed to core, which decides whether dataStream is closed after sending.
	 */
	public void setResponseStream(long ReqID, InputStream dataStream,
								  boolean autoClose, String HttpVersion, String ContentType)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.setResponseStream(ReqID, dataStream, autoClose, HttpVersion, ContentType);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setResponseString(long ReqID, String HttpVersion,
								  String value, String ContentType) throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.setResponseString(ReqID, HttpVersion, value, ContentType);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Forwarded to core.sendXml in the same way as setResponseJSON.
	 */
	public void setResponseXML(long ReqID, String HttpVersion, String XML)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.sendXml(ReqID, HttpVersion, XML);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Like every action method, start triggers the first license check if none has run, so a
	 * dialog or exception can appear here.
	 */
	public void start() throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.start();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Even stopping runs the license guard on an instance where no action method has been called
	 * yet.
	 */
	public void stop() throws ObnoRixException {
		try {
			if (!licenseChecked) {
			 checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
			}
			core.stop();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Safe to call when core is null. Core's release error is wrapped like the others, and
	 * finalize calls this again at collection time.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (core != null)
				core.doRelease();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * super.finalize runs in finally, so it runs even when dispose throws.
	 */
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Passes core's operation ID, string ID and object straight to the listener. There is no
	 * out-parameter, so nothing is copied back.
	 */
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (listener != null) {
			RestserverSupercoreInterceptEvent e = new RestserverSupercoreInterceptEvent(
					this);

			e.opId = opId;
			e.id = id;
			e.obj = obj;

			try {
				listener.supercoreIntercept(e);
			} catch (Throwable t) {
				// Wrapped handler failures always carry error code -1 and a message naming the
				// event, so they can be told apart from codes core itself sends through fireError.
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the SupercoreIntercept event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				// If the error handler itself throws, that Throwable leaves this method, and
				// reportEventError is skipped.
				listener.error(errorEvent);

				core.reportEventError(e_);
			}
		}
	}

	/**
	 * Accept is a one-element in/out array: core's initial choice is shown to the handler, and its
	 * final choice is copied back.
	 */
	public void fireAccept(String Address, int Port, boolean[] Accept) {
		if (listener != null) {
			RestserverAcceptEvent e = new RestserverAcceptEvent(this);

			e.remoteAddress = Address;
			e.remotePort = Port;
			e.accept = Accept[0];

			try {
				listener.accept(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the Accept event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			// The copy-back comes after the catch, so a handler that sets accept before throwing
			// still has its value used. For example, Accept[0] true, the handler sets false then
			// throws, and Accept[0] ends false.
			Accept[0] = e.accept;
		}
	}

	/**
	 * Gives the handler the credentials core received. Accept[0] holds core's initial verdict, and
	 * the handler's allow value is written back after the try.
	 */
	public void fireAuthAttempt(long ReqID, String HttpMethod, String ResURI,
								String AuthScheme, String Username, String Password, boolean[] Accept) {
		if (listener != null) {
			RestserverAuthAttemptEvent e = new RestserverAuthAttemptEvent(
					this);

			e.connectionID = ReqID;
			e.HTTPMethod = HttpMethod;
			e.URI = ResURI;
			e.authMethod = AuthScheme;
			e.username = Username;
			e.password = Password;
			e.allow = Accept[0];

			try {
				listener.authAttempt(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the AuthAttempt event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Accept[0] = e.allow;
		}
	}

	/**
	 * A notification only: nothing flows back to core from this event.
	 */
	public void fireConnect(long ConnectionID, String RemoteAddress,
							int RemotePort) {
		if (listener != null) {
			RestserverConnectEvent e = new RestserverConnectEvent(this);

			e.connectionID = ConnectionID;
			e.remoteAddress = RemoteAddress;
			e.remotePort = RemotePort;

			try {
				listener.connect(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the Connect event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}
		}
	}

	/**
	 * Handled[0] carries core's initial handled flag in and the handler's decision out. The GET,
	 * POST, PUT, DELETE, HEAD, OPTIONS, PATCH and TRACE fire methods below use the same pattern
	 * with a URI.
	 */
	public void fireCustomRequest(long ReqID, String RequestURI,
								  String HttpMethod, boolean[] Handled) {
		if (listener != null) {
			RestserverCustomRequestEvent e = new RestserverCustomRequestEvent(
					this);

			e.connectionID = ReqID;
			e.URI = RequestURI;
			e.HTTPMethod = HttpMethod;
			e.handled = Handled[0];

			try {
				listener.customRequest(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the CustomRequest event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Handled[0] = e.handled;
		}
	}

	/**
	 * The buffer is passed by reference; what the handler does to it is seen by core.
	 */
	public void fireData(long ConnectionID, byte[] Buffer) {
		if (listener != null) {
			RestserverDataEvent e = new RestserverDataEvent(this);

			e.connectionID = ConnectionID;
			e.buffer = Buffer;

			try {
				listener.data(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the Data event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}
		}
	}

	/**
	 * Same in/out Handled pattern as fireCustomRequest, for DELETE requests.
	 */
	public void fireDeleteRequest(long ReqID, String ResURI, boolean[] Handled) {
		if (listener != null) {
			RestserverDeleteRequestEvent e = new RestserverDeleteRequestEvent(
					this);

			e.connectionID = ReqID;
			e.URI = ResURI;
			e.handled = Handled[0];

			try {
				listener.deleteRequest(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the DeleteRequest event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Handled[0] = e.handled;
		}
	}

	/**
	 * Signals the end of a connection; the event carries only its ID.
	 */
	public void fireDisconnect(long ConnectionID) {
		if (listener != null) {
			RestserverDisconnectEvent e = new RestserverDisconnectEvent(
					this);

			e.connectionID = ConnectionID;

			try {
				listener.disconnect(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the Disconnect event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}
		}
	}

	/**
	 * Unlike the other fire methods, a failing handler here is not sent back to listener.error,
	 * which would re-enter the same failing handler. It is only reported to core.
	 */
	public void fireError(long ConnectionID, int ErrorCode, String Description) {
		if (listener != null) {
			RestserverErrorEvent e = new RestserverErrorEvent(this);

			e.connectionId = ConnectionID;
			e.errorCode = ErrorCode;
			e.description = Description;

			try {
				listener.error(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the Error event handler: "
								+ t.getMessage());
				core.reportEventError(e_);
			}
		}
	}

	/**
	 * SignedData[0] is an in/out slot: the handler sees core's current value and whatever it
	 * leaves in signedData is returned to core, including null.
	 */
	public void fireExternalSign(long ConnectionID, String OperationId,
								 String HashAlgorithm, String Pars, String Data,
								 String[] SignedData) {
		if (listener != null) {
			RestserverExternalSignEvent e = new RestserverExternalSignEvent(
					this);

			e.connectionID = ConnectionID;
			e.operationId = OperationId;
			e.hashAlgorithm = HashAlgorithm;
			e.pars = Pars;
			e.data = Data;
			e.signedData = SignedData[0];

			try {
				listener.externalSign(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the ExternalSign event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			SignedData[0] = e.signedData;
		}
	}

	/**
	 * Errno is delivered as the event's errorCode, alongside the file path.
	 */
	public void fireFileError(long ConnectionID, String Path, int Errno) {
		if (listener != null) {
			RestserverFileErrorEvent e = new RestserverFileErrorEvent(
					this);

			e.connectionID = ConnectionID;
			e.fileName = Path;
			e.errorCode = Errno;

			try {
				listener.fileError(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the FileError event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}
		}
	}

	/**
	 * Same in/out Handled pattern as fireCustomRequest, for GET requests.
	 */
	public void fireGetRequest(long ReqID, String ResURI, boolean[] Handled) {
		if (listener != null) {
			RestserverGetRequestEvent e = new RestserverGetRequestEvent(this);

			e.connectionID = ReqID;
			e.URI = ResURI;
			e.handled = Handled[0];

			try {
				listener.getRequest(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the GetRequest event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Handled[0] = e.handled;
		}
	}

	/**
	 * Fires with only the connection ID; a handler can use it with setResponseHeader before
	 * headers go out.
	 */
	public void fireHeadersPrepared(long ConnectionID) {
		if (listener != null) {
			RestserverHeadersPreparedEvent e = new RestserverHeadersPreparedEvent(
					this);

			e.connectionID = ConnectionID;

			try {
				listener.headersPrepared(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the HeadersPrepared event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}
		}
	}

	/**
	 * Same in/out Handled pattern as fireCustomRequest, for HEAD requests.
	 */
	public void fireHeadRequest(long ReqID, String ResURI, boolean[] Handled) {
		if (listener != null) {
			RestserverHeadRequestEvent e = new RestserverHeadRequestEvent(
					this);

			e.connectionID = ReqID;
			e.URI = ResURI;
			e.handled = Handled[0];

			try {
				listener.headRequest(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the HeadRequest event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Handled[0] = e.handled;
		}
	}

	/**
	 * Has no connection ID; it carries only core's event ID and parameter strings.
	 */
	public void fireNotification(String EventID, String EventParam) {
		if (listener != null) {
			RestserverNotificationEvent e = new RestserverNotificationEvent(
					this);

			e.eventID = EventID;
			e.eventParam = EventParam;

			try {
				listener.notification(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the Notification event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}
		}
	}

	/**
	 * Same in/out Handled pattern as fireCustomRequest, for OPTIONS requests.
	 */
	public void fireOptionsRequest(long ReqID, String ResURI, boolean[] Handled) {
		if (listener != null) {
			RestserverOptionsRequestEvent e = new RestserverOptionsRequestEvent(
					this);

			e.connectionID = ReqID;
			e.URI = ResURI;
			e.handled = Handled[0];

			try {
				listener.optionsRequest(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the OptionsRequest event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Handled[0] = e.handled;
		}
	}

	/**
	 * Same in/out Handled pattern as fireCustomRequest, for PATCH requests.
	 */
	public void firePatchRequest(long ReqID, String ResURI, boolean[] Handled) {
		if (listener != null) {
			RestserverPatchRequestEvent e = new RestserverPatchRequestEvent(
					this);

			e.connectionID = ReqID;
			e.URI = ResURI;
			e.handled = Handled[0];

			try {
				listener.patchRequest(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the PatchRequest event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Handled[0] = e.handled;
		}
	}

	/**
	 * Same in/out Handled pattern as fireCustomRequest, for POST requests.
	 */
	public void firePostRequest(long ReqID, String ResURI, boolean[] Handled) {
		if (listener != null) {
			RestserverPostRequestEvent e = new RestserverPostRequestEvent(
					this);

			e.connectionID = ReqID;
			e.URI = ResURI;
			e.handled = Handled[0];

			try {
				listener.postRequest(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the PostRequest event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Handled[0] = e.handled;
		}
	}

	/**
	 * Same in/out Handled pattern as fireCustomRequest, for PUT requests.
	 */
	public void firePutRequest(long ReqID, String ResURI, boolean[] Handled) {
		if (listener != null) {
			RestserverPutRequestEvent e = new RestserverPutRequestEvent(this);

			e.connectionID = ReqID;
			e.URI = ResURI;
			e.handled = Handled[0];

			try {
				listener.putRequest(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the PutRequest event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Handled[0] = e.handled;
		}
	}

	/**
	 * Two in/out slots: Allow[0] and RedirectTo[0] are both shown to the handler and both written
	 * back after the try, even if the handler threw.
	 */
	public void fireResourceAccess(long ReqID, String HttpMethod,
								   String ResURI, boolean[] Allow, String[] RedirectTo) {
		if (listener != null) {
			RestserverResourceAccessEvent e = new RestserverResourceAccessEvent(
					this);

			e.connectionID = ReqID;
			e.HTTPMethod = HttpMethod;
			e.URI = ResURI;
			e.allow = Allow[0];
			e.redirectURI = RedirectTo[0];

			try {
				listener.resourceAccess(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the ResourceAccess event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Allow[0] = e.allow;
			RedirectTo[0] = e.redirectURI;
		}
	}

	/**
	 * Accept[0] carries core's verdict on the client certificate in and the handler's verdict out.
	 */
	public void fireTLSCertValidate(long ConnectionID, boolean[] Accept) {
		if (listener != null) {
			RestserverTLSCertValidateEvent e = new RestserverTLSCertValidateEvent(
					this);

			e.connectionID = ConnectionID;
			e.accept = Accept[0];

			try {
				listener.TLSCertValidate(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the TLSCertValidate event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Accept[0] = e.accept;
		}
	}

	/**
	 * A notification only: nothing flows back to core from this event.
	 */
	public void fireTLSEstablished(long ConnectionID) {
		if (listener != null) {
			RestserverTLSEstablishedEvent e = new RestserverTLSEstablishedEvent(
					this);

			e.connectionID = ConnectionID;

			try {
				listener.TLSEstablished(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the TLSEstablished event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}
		}
	}

	/**
	 * Setting abort in the handler is copied to Abort[0] for core to act on; ServerName is input
	 * only.
	 */
	public void fireTLSHandshake(long ConnectionID, String ServerName,
								 boolean[] Abort) {
		if (listener != null) {
			RestserverTLSHandshakeEvent e = new RestserverTLSHandshakeEvent(
					this);

			e.connectionID = ConnectionID;
			e.serverName = ServerName;
			e.abort = Abort[0];

			try {
				listener.TLSHandshake(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the TLSHandshake event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Abort[0] = e.abort;
		}
	}

	/**
	 * PSK and cipher suite are both in/out; a handler that changes neither returns core's initial
	 * values unchanged.
	 */
	public void fireTLSPSK(long ConnectionID, String Identity, String[] PSK,
						   String[] Ciphersuite) {
		if (listener != null) {
			RestserverTLSPSKEvent e = new RestserverTLSPSKEvent(this);

			e.connectionID = ConnectionID;
			e.identity = Identity;
			e.PSK = PSK[0];
			e.ciphersuite = Ciphersuite[0];

			try {
				listener.TLSPSK(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the TLSPSK event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			PSK[0] = e.PSK;
			Ciphersuite[0] = e.ciphersuite;
		}
	}

	/**
	 * A notification only: nothing flows back to core from this event.
	 */
	public void fireTLSShutdown(long ConnectionID) {
		if (listener != null) {
			RestserverTLSShutdownEvent e = new RestserverTLSShutdownEvent(
					this);

			e.connectionID = ConnectionID;

			try {
				listener.TLSShutdown(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the TLSShutdown event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}
		}
	}

	/**
	 * Same in/out Handled pattern as fireCustomRequest, for TRACE requests.
	 */
	public void fireTraceRequest(long ReqID, String ResURI, boolean[] Handled) {
		if (listener != null) {
			RestserverTraceRequestEvent e = new RestserverTraceRequestEvent(
					this);

			e.connectionID = ReqID;
			e.URI = ResURI;
			e.handled = Handled[0];

			try {
				listener.traceRequest(e);
			} catch (Throwable t) {
				XmlSecurityException e_ = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the TraceRequest event handler: "
								+ t.getMessage());

				RestserverErrorEvent errorEvent = new RestserverErrorEvent(
						this);
				errorEvent.errorCode = e_.getErrorCode();
				errorEvent.description = e_.getMessage();
				listener.error(errorEvent);

				core.reportEventError(e_);
			}

			Handled[0] = e.handled;
		}
	}

	/**
	 * Replaces any listener already set rather than adding a second; the body never throws the
	 * declared exception.
	 */
	public synchronized void addRestserverEventListener(
			RestserverEventListener l) throws TooManyListenersException {
		listener = l;
	}

	/**
	 * The argument is not compared with the current listener; the single slot is cleared whatever
	 * is passed.
	 */
	public synchronized void removeRestserverEventListener(
			RestserverEventListener l) {
		listener = null;
	}
}
