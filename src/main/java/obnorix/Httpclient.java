/*
 * Wraps a BaseClient engine as an HTTP client object whose getters and setters pass values to and
 * from the engine, wrapping engine-side objects in public wrapper types. Engine
 * XmlSecurityException failures become ObnoRixException. Request methods such as get, post, put,
 * delete, head, options and trace, plus config and doAction, run a licence check the first time
 * any of them is called on an instance and then delegate to the engine. The engine calls back
 * through the fire methods, which fill an event object, pass it to the single registered listener
 * and copy back any fields the handler may change through one-element holder arrays. The licence
 * key is held per instance and pushed to NeoOuterLayerEndpoint whenever it is set or first
 * checked.
 */
package obnorix;

import licensing.LicenseChecker;

import android.content.Context;

import signing.BaseClient;
import app.signing.CertificateWrapperList;
import app.signing.ChannelInfo;
import app.signing.ConnectionOptions;
import app.signing.CrlList;
import app.signing.DynamicDataListener;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.OcspResponseList;
import app.signing.RequestHeaders;
import app.signing.ResponseHeaders;
import app.signing.AuthSettings;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Serializable, but the listener is transient, so a deserialized instance starts with no listener
 * and its fire methods do nothing until one is added.
 */
public class Httpclient implements DynamicDataListener, InterceptEvents, Serializable {
	/**
	 * Created once in the constructor; every property and operation here reads or writes through
	 * it.
	 */
	private BaseClient engine = null;
	/**
	 * Handed to the BaseClient constructor together with this object; this class never locks on it
	 * itself.
	 */
	private Object lock = null;
	/**
	 * Holds at most one listener; while it is null, every fire method returns without building an
	 * event or touching its holder arrays.
	 */
	private transient HttpclientEventListener eventListener = null;
	/**
	 * Keep-alive policy values accepted by setKeepAlivePolicy and returned by getKeepAlivePolicy;
	 * the constructor starts every instance at ckapStandardDefined.
	 */
	public static final int ckapStandardDefined = 0;
	public static final int ckapPreferKeepAlive = 1;
	public static final int ckapRelyOnServer = 2;
	public static final int ckapKeepAlivesDisabled = 3;

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	public void setAbout(String value) {
	 // does nothing
	}

	/**
	 * A null context means any licence check failure is thrown to the caller rather than shown as
	 * a dialog.
	 */
	public Httpclient() {
		this(null, null);
	}

	public Httpclient(Context context) {
		this(context, null);
	}

	/**
	 * Passing a key here saves a later setRuntimeLicense call, and the key is also sent to the
	 * endpoint during construction.
	 */
	public Httpclient(String key) {
		this(null, key);
	}

	/**
	 * Used only to build the evaluation dialog; checkLicense clears it in its finally block, so
	 * the reference is kept only until the first check.
	 */
	private Context context;
	/**
	 * May be null or empty; getRuntimeLicense then tries a machine key, and checkLicense passes
	 * whatever is here to the runtime check.
	 */
	private String licenseKey;
	public Httpclient(Context context, String key) {
		this.licenseKey = key;
		this.context = context;

		// The endpoint is connected and given the key, which may be null, before the native
		// library is loaded or the engine exists.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.licenseKey);

		try {
			// Any exception from loading the native library is ignored and construction carries
			// on.
			JNIExtractor.loadLib();
		} catch (Exception e) {}
		try {			
			lock = new Object();
			engine = new BaseClient(this, lock);
		
			engine.initializing = true;
			// The engine is told whether the constructing thread has an Android Looper only when
			// BaseClient reports that it still needs this setup.
			if (BaseClient.needsLooperSetup()) {
				BaseClient.setLooperAvailable(android.os.Looper.myLooper() != null);
			}

		    // Defaults are FIPS off, standard keep-alive, and digest, Kerberos and NTLM
		    // authentication off; an XmlSecurityException from any one of them silently skips the
		    // rest.
		    engine.setFIPSMode(false);
		    engine.setKeepAlivePolicy(ckapStandardDefined);
		    engine.setUseDigestAuth(false);
		    engine.setUseKerberosAuth(false);
		    engine.setUseNTLMAuth(false);
		} catch (XmlSecurityException e) { }
		// Placed outside the try so the flag is cleared even when a default setter threw.
		engine.initializing = false;
	}

	/**
	 * Returns a new wrapper on every call; the second argument is false here and for the client
	 * chain, known and trusted lists, but true for the server chain and response headers.
	 */
	public CertificateList getBlockedCertificates() {
		return new CertificateList(engine.getBlockedCertificates(), false);
	}

	public void setBlockedCertificates(CertificateList value) {
		// A null list clears the engine's list. Any other value must wrap a CertificateWrapperList, or
		// the cast throws.
		engine.setBlockedCertificates(value != null ? (CertificateWrapperList)value.getList() : null);
	}

	/**
	 * Reads the engine's selected certificates, while setClientChain writes its client
	 * certificates, so a value set here need not read back unchanged.
	 */
	public CertificateList getClientChain() {
		return new CertificateList(engine.getSelectedCerts(), false);
	}

	public void setClientChain(CertificateList value) {
		engine.setClientCerts(value != null ? (CertificateWrapperList)value.getList() : null);
	}

	/**
	 * Returns null when the engine has no channel info; otherwise it returns a new wrapper each
	 * call.
	 */
	public ConnectionInfo getConnectionInfo() {
		ChannelInfo jChannelInfo;
		if ((jChannelInfo = engine.getAuthOptions()) != null) {
			return new ConnectionInfo(jChannelInfo);
		}
		else {
			return null;
		}
	}

	public String getCustomRequest() {
		return engine.getCustomMethod();
	}

	public void setCustomRequest(String value) throws ObnoRixException {
		try {
			engine.setCustomMethod(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public byte[] getDynamicData() {
		return engine.getRequestData();
	}

	/**
	 * Clones the array so later changes by the caller do not reach the engine; getDynamicData
	 * returns the engine's array without cloning it here.
	 */
	public void setDynamicData(byte[] value) throws ObnoRixException {
		try {		
			engine.setRequestData(value != null ? value.clone() : null);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public ExternalCrypto getExternalCrypto() {
		FileEntry jFileEntry;
		if ((jFileEntry = engine.getTlsState()) != null) {
			return new ExternalCrypto(jFileEntry);
		}
		else {
			return null;
		}
	}

	public boolean isFIPSMode() {
		return engine.isFIPSMode();
	}

	public void setFIPSMode(boolean value) throws ObnoRixException {
		try {
			engine.setFIPSMode(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The returned index lines up with the ckap constants declared above.
	 */
	public int getKeepAlivePolicy() {
		return engine.getKeepAlivePolicyIndex();
	}

	public void setKeepAlivePolicy(int value) throws ObnoRixException {
		try {
			engine.setKeepAlivePolicy(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public CertificateList getKnownCertificates() {
		return new CertificateList(engine.getKnownCertificates(), false);
	}

	public void setKnownCertificates(CertificateList value) {
		engine.setKnownCertificates(value != null ? (CertificateWrapperList)value.getList() : null);
	}

	public CRLList getKnownCRLs() {
		return new CRLList(engine.getKnownCRLs(), false);
	}

	/**
	 * Unwraps with getBacking, unlike the certificate and OCSP setters, which use getList; a
	 * non-null value of the wrong backing type fails the cast.
	 */
	public void setKnownCRLs(CRLList value) {
		engine.setKnownCRLs(value != null ? (CrlList)value.getBacking() : null);
	}

	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.getKnownOCSPs(), false);
	}

	public void setKnownOCSPs(OCSPResponseList value) {
		engine.setKnownOCSPs(value != null ? (OcspResponseList)value.getList() : null);
	}

	/**
	 * Returned as the engine gives it, with no copy made here, unlike setDynamicData.
	 */
	public byte[] getOutputBytes() {
		return engine.getResponseData();
	}

	public String getOutputString() {
		return engine.getResponseText();
	}

	public ProxySettings getProxy() {
		AuthSettings jAuthSettings;
		if ((jAuthSettings = engine.getOptionStore()) != null) {
			return new ProxySettings(jAuthSettings);
		}
		else {
			return null;
		}
	}

	public String getReasonPhrase() {
		return engine.getReasonPhrase();
	}

	public StringNameValuePairList getRequestHeaders() {
		return new StringNameValuePairList(engine.getOutgoingHeaders(), false);
	}

	public HTTPRequestParameters getRequestParameters() {
		RequestHeaders jRequestHeaders;
		if ((jRequestHeaders = engine.getRequestHeaders()) != null) {
			return new HTTPRequestParameters(jRequestHeaders);
		}
		else {
			return null;
		}
	}

	public void setRequestParameters(HTTPRequestParameters value) throws ObnoRixException {
		try {
			engine.setRequestHeaders(value != null ? value.getRequest() : null);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Unlike getRequestHeaders, the wrapper is built with a true flag.
	 */
	public StringNameValuePairList getResponseHeaders() {
		return new StringNameValuePairList(engine.getIncomingHeaders(), true);
	}

	public HTTPResponseParameters getResponseParameters() {
		ResponseHeaders jResponseHeaders;
		if ((jResponseHeaders = engine.getResponseHeaders()) != null) {
			return new HTTPResponseParameters(jResponseHeaders);
		}
		else {
			return null;
		}
	}

	/**
	 * Also built with a true flag, matching getResponseHeaders rather than the other certificate
	 * getters.
	 */
	public CertificateList getServerChain() {
		return new CertificateList(engine.getChainCerts(), true);
	}

	public SocketSettings getSocketSettings() {
		ConnectionOptions jConnectionOptions;
		if ((jConnectionOptions = engine.getNetworkOptions()) != null) {
			return new SocketSettings(jConnectionOptions);
		}
		else {
			return null;
		}
	}

	public int getStatusCode() {
		return engine.getStatusCode();
	}

	public TLSSettings getTLSSettings() {
		SslSettings jSslSettings;
		if ((jSslSettings = engine.getPolicy()) != null) {
			return new TLSSettings(jSslSettings);
		}
		else {
			return null;
		}
	}

	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.getTrustedCertificates(), false);
	}

	public void setTrustedCertificates(CertificateList value) {
		engine.setTrustedCertificates(value != null ? (CertificateWrapperList)value.getList() : null);
	}

	public boolean isUseDigestAuth() {
		return engine.isUseDigestAuth();
	}

	public void setUseDigestAuth(boolean value) throws ObnoRixException {
		try {
			engine.setUseDigestAuth(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean isUseKerberosAuth() {
		return engine.isUseKerberosAuth();
	}

	public void setUseKerberosAuth(boolean value) throws ObnoRixException {
		try {
			engine.setUseKerberosAuth(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean isUseNTLMAuth() {
		return engine.isUseNTLMAuth();
	}

	public void setUseNTLMAuth(boolean value) throws ObnoRixException {
		try {
			engine.setUseNTLMAuth(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	private transient String transientLicense = null;
	/**
	 * A non-empty stored key is returned directly. Otherwise a machine key is requested, any
	 * exception is swallowed, and a found key is stored and sent to the endpoint. For example, an
	 * instance built with key "" asks for a machine key and returns "" if none is found.
	 */
	public String getRuntimeLicense() {
		if (licenseKey != null && licenseKey.length() > 0) {
			return licenseKey;
		}

		try {
			licenseKey = LicenseChecker.checkMachineKey(
				601, Httpclient.class, new int[1]);
		} catch (Exception e) {}

		if (licenseKey != null)
			NeoOuterLayerEndpoint.setRtk(licenseKey);

        return licenseKey == null ? "" : licenseKey;
	}

	/**
	 * Null and empty keys are ignored. For "-", the first branch stores it and sends it to the
	 * endpoint (its length is 1), then the second branch sets the key to null and sends ""
	 * instead.
	 */
	public void setRuntimeLicense(String LicenseKey) {
		if (LicenseKey != null && LicenseKey.length() > 0) {
			licenseKey = LicenseKey;
			NeoOuterLayerEndpoint.setRtk(licenseKey);
		}

		if ("-".equals(LicenseKey)) {
			licenseKey = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	/**
	 * Set after a passing check or after the evaluation dialog, and never reset here, so later
	 * operations on the same instance skip the check.
	 */
	private boolean licenseChecked = false;
	/**
	 * Runs the runtime check with the stored key. The finally block clears context whatever the
	 * outcome, so only the first check can ever show the dialog, and a retry after a thrown
	 * failure always rethrows.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(601, Httpclient.class, licenseKey);

		} catch (RuntimeException e) {
			android.util.Log.e("ObnoRix 2022", e.getMessage());
			// Without a context no dialog can be built, so the failure goes to the caller.
			if (context == null) {
				throw e;
			} else if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
				throw e;
			} else {
				// Any other failure with a context shows the evaluation notice and marks the
				// instance as checked, so the operation that called this still runs.
				showDialog("ObnoRix 2022 (Httpclient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				licenseChecked = true;
				return;
			}
		} finally { context = null; }
	}

	/**
	 * On a thread without a Looper it creates one, posts the dialog to it and blocks in
	 * Looper.loop until OK quits that looper. On a thread that already has one, it shows the
	 * dialog and returns at once.
	 */
	private void showDialog(final String msg) {
		boolean looperCreated = false;

		if (android.os.Looper.myLooper() == null) {
			looperCreated = true;
		}

		if (looperCreated) {
			android.os.Looper.prepare();
		}

		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		// Created after Looper.prepare, so the handler is bound to the current thread's looper and
		// the posted show runs inside the loop below.
		final android.os.Handler handler = new android.os.Handler();
		final boolean quitLooper = looperCreated;

		builder.setMessage(msg).setCancelable(false).setPositiveButton("OK",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int id) {
						// Quits only a looper that this method created, which ends the blocking
						// loop and lets showDialog return.
						if (quitLooper) android.os.Looper.myLooper().quit();
					}
		});

		if (looperCreated) {
			handler.post(new Runnable(){
				public void run() {
					builder.show();
				}
			});

			// Blocks this thread until the OK button's listener quits the looper.
			android.os.Looper.loop();

			android.util.Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
	}

	/**
	 * Every operation below first runs the licence check once per instance, then re-sends the
	 * current key to the native side, and wraps engine failures in ObnoRixException. A
	 * RuntimeException from the check is not caught here and reaches the caller, leaving
	 * licenseChecked false, so the next call checks again.
	 */
	public String config(String ConfigurationString) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			// Returns the engine's reply to the configuration string.
			return engine.parseLine(ConfigurationString);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void delete(String UploadTo) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			// Same check-then-delegate pattern; the call returns nothing, so any result is left on
			// the engine.
			engine.delete(UploadTo);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String doAction(String ActionID, String Parameters) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			// The engine's string reply to the action is returned unchanged.
			return engine.lookup(ActionID, Parameters);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void get(String DownloadFrom) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			// Like delete, this returns nothing, so any response is left on the engine rather than
			// returned.
			engine.fetch(DownloadFrom);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public byte[] getBytes(String DownloadFrom) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			// Unlike get, this returns the fetched bytes directly.
			return engine.fetchBytes(DownloadFrom);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void getFile(String DownloadFrom, String LocalFile) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			// Writes the download to the local file named by the caller.
			engine.getToFile(DownloadFrom, LocalFile);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Writes into the caller's stream; this method neither closes nor flushes it.
	 */
	public void getStream(String DownloadFrom, OutputStream Stream) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.getToStream(DownloadFrom, Stream);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void head(String ResourceURL) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.head(ResourceURL);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void options(String ResourceURL) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.options(ResourceURL);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Takes only a target and a content type, with no body argument.
	 */
	public void post(String UploadTo, String ContentType) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.postText(UploadTo, ContentType);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The array is passed as given, without the clone that setDynamicData makes.
	 */
	public void postBytes(String UploadTo, byte[] Data) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.postBytes(UploadTo, Data);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void postFile(String UploadTo, String LocalFile) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.postFile(UploadTo, LocalFile);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Reads from the caller's stream; this method does not close it.
	 */
	public void postStream(String UploadTo, InputStream Stream) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.postStream(UploadTo, Stream);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Field names and values arrive as two separate strings and are passed to the engine
	 * unchanged.
	 */
	public void postWebForm(String UploadTo, String ReferringURL, String FieldNames, String FieldValues, String ContentSubtype) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.postWebForm(UploadTo, ReferringURL, FieldNames, FieldValues, ContentSubtype);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Passes its data string to the engine's putText, unlike post, which passes a content type.
	 */
	public void put(String UploadTo, String Data) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.putText(UploadTo, Data);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void putBytes(String UploadTo, byte[] Data) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.uploadBytes(UploadTo, Data);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void putFile(String UploadTo, String LocalFile) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.putFile(UploadTo, LocalFile);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Maps to the engine's uploadStream; as with postStream, the stream is not closed here.
	 */
	public void putStream(String UploadTo, InputStream Stream) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.uploadStream(UploadTo, Stream);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public void trace(String ResourceURL) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			
			engine.trace(ResourceURL);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Does nothing when engine is null; an engine failure during release becomes ObnoRixException.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (engine != null) {
				engine.doRelease();
			}
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Releases the engine during garbage collection; super.finalize runs in finally even when
	 * dispose throws.
	 */
	protected void finalize() throws Throwable {
		try {
			dispose();
			
		} finally {
			super.finalize();
		}
	}

	/**
	 * Same pattern as the other fire methods: the handler's Throwable is wrapped with code -1,
	 * reported through the listener's error method and stored on the engine. The error call itself
	 * is not guarded, so a throw from it leaves this method before setException.
	 */
	public void fireSupercoreIntercept(final int opId, final String id, final Object obj) {
		if (eventListener != null)
		{
			HttpclientSupercoreInterceptEvent e = new HttpclientSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try {
				eventListener.supercoreIntercept(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	public void fireCookie(final String cookieText) {
		if (eventListener != null)
		{
			HttpclientCookieEvent e = new HttpclientCookieEvent(this);
			e.cookieText = cookieText;
			try {
				eventListener.cookie(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Cookie event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	/**
	 * Builds an event with no fields and passes it to the listener; handler failures are handled
	 * as in fireSupercoreIntercept.
	 */
	public void fireDocumentBegin() {
		if (eventListener != null)
		{
			HttpclientDocumentBeginEvent e = new HttpclientDocumentBeginEvent(this);
			try {
				eventListener.documentBegin(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentBegin event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	public void fireDocumentEnd() {
		if (eventListener != null)
		{
			HttpclientDocumentEndEvent e = new HttpclientDocumentEndEvent(this);
			try {
				eventListener.documentEnd(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentEnd event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	/**
	 * Passes the byte count the engine asks for; any data has to come back through this object's
	 * properties, since the event sends nothing back here.
	 */
	public void fireDynamicDataNeeded(final int bytesNeeded) {
		if (eventListener != null)
		{
			HttpclientDynamicDataNeededEvent e = new HttpclientDynamicDataNeededEvent(this);
			e.bytesNeeded = bytesNeeded;
			try {
				eventListener.dynamicDataNeeded(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DynamicDataNeeded event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	/**
	 * A failing error handler is only stored with setException, because reporting it through error
	 * would call the same handler again.
	 */
	public void fireError(final int errorCode, final String description) {
		if (eventListener != null)
		{
			HttpclientErrorEvent e = new HttpclientErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try {
				eventListener.error(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: "+t.getMessage());
				engine.setException(ex);
			}
		}
	}

	/**
	 * The holder's first element goes in as signedData and is written back afterwards, even when
	 * the handler threw. The holder must have at least one element.
	 */
	public void fireExternalSign(final String operationId, final String hashAlgorithm, final String pars, final String data, final String[] signedDataHolder) {
		if (eventListener != null)
		{
			HttpclientExternalSignEvent e = new HttpclientExternalSignEvent(this);
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			e.signedData = signedDataHolder[0];
			try {
				eventListener.externalSign(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
			// Copies back whatever the handler left, so a value set before a throw is kept.
			signedDataHolder[0] = e.signedData;
		}
	}

	public void fireHeadersPrepared() {
		if (eventListener != null)
		{
			HttpclientHeadersPreparedEvent e = new HttpclientHeadersPreparedEvent(this);
			try {
				eventListener.headersPrepared(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the HeadersPrepared event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	public void fireHeadersReceived() {
		if (eventListener != null)
		{
			HttpclientHeadersReceivedEvent e = new HttpclientHeadersReceivedEvent(this);
			try {
				eventListener.headersReceived(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the HeadersReceived event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	public void fireNotification(final String eventID, final String eventParam) {
		if (eventListener != null)
		{
			HttpclientNotificationEvent e = new HttpclientNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			try {
				eventListener.notification(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	/**
	 * The cancel flag goes in and out through cancelHolder[0]; for example, a handler that sets
	 * cancel to true leaves true there for the engine to read.
	 */
	public void fireProgress(final long total, final long current, final boolean[] cancelHolder) {
		if (eventListener != null)
		{
			HttpclientProgressEvent e = new HttpclientProgressEvent(this);
			e.total = total;
			e.current = current;
			e.cancel = cancelHolder[0];
			try {
				eventListener.progress(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Progress event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
			cancelHolder[0] = e.cancel;
		}
	}

	/**
	 * Both holders are read before and written after the handler, so it may rewrite the target URL
	 * or block the redirect.
	 */
	public void fireRedirection(final String oldURL, final String[] newURLHolder, final boolean[] allowHolder) {
		if (eventListener != null)
		{
			HttpclientRedirectionEvent e = new HttpclientRedirectionEvent(this);
			e.oldURL = oldURL;
			e.newURL = newURLHolder[0];
			e.allowRedirection = allowHolder[0];
			try {
				eventListener.redirection(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Redirection event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
			newURLHolder[0] = e.newURL;
			allowHolder[0] = e.allowRedirection;
		}
	}

	public void fireTLSCertNeeded(final String host, final String CANames) {
		if (eventListener != null)
		{
			HttpclientTLSCertNeededEvent e = new HttpclientTLSCertNeededEvent(this);
			e.host = host;
			e.CANames = CANames;
			try {
				eventListener.TLSCertNeeded(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	/**
	 * The accept flag starts as the engine's value and is written back, so the handler can change
	 * the engine's decision either way.
	 */
	public void fireTLSCertValidate(final String serverHost, final String serverIP, final boolean[] acceptHolder) {
		if (eventListener != null)
		{
			HttpclientTLSCertValidateEvent e = new HttpclientTLSCertValidateEvent(this);
			e.serverHost = serverHost;
			e.serverIP = serverIP;
			e.accept = acceptHolder[0];
			try {
				eventListener.TLSCertValidate(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
			acceptHolder[0] = e.accept;
		}
	}

	/**
	 * The connectionId array is handed to the handler as is, without a copy; only the abort flag
	 * is written back.
	 */
	public void fireTLSEstablished(final String host, final String version, final String ciphersuite, final byte[] connectionId, final boolean[] abortHolder) {
		if (eventListener != null)
		{
			HttpclientTLSEstablishedEvent e = new HttpclientTLSEstablishedEvent(this);
			e.host = host;
			e.version = version;
			e.ciphersuite = ciphersuite;
			e.connectionId = connectionId;
			e.abort = abortHolder[0];
			try {
				eventListener.TLSEstablished(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
			abortHolder[0] = e.abort;
		}
	}

	/**
	 * As in fireTLSEstablished, only the abort flag returns to the engine.
	 */
	public void fireTLSHandshake(final String host, final boolean[] abortHolder) {
		if (eventListener != null)
		{
			HttpclientTLSHandshakeEvent e = new HttpclientTLSHandshakeEvent(this);
			e.host = host;
			e.abort = abortHolder[0];
			try {
				eventListener.TLSHandshake(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
			abortHolder[0] = e.abort;
		}
	}

	/**
	 * Nothing from the event is copied back here, so any key the handler provides must reach the
	 * engine some other way.
	 */
	public void fireTLSPSK(final String host, final String hint) {
		if (eventListener != null)
		{
			HttpclientTLSPSKEvent e = new HttpclientTLSPSKEvent(this);
			e.host = host;
			e.hint = hint;
			try {
				eventListener.TLSPSK(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	/**
	 * Only the host is passed; nothing is returned to the engine.
	 */
	public void fireTLSShutdown(final String host) {
		if (eventListener != null)
		{
			HttpclientTLSShutdownEvent e = new HttpclientTLSShutdownEvent(this);
			e.host = host;
			try {
				eventListener.TLSShutdown(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: "+t.getMessage());
				HttpclientErrorEvent err = new HttpclientErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				eventListener.error(err);
				engine.setException(ex);
			}
		}
	}

	/**
	 * Replaces any listener already set rather than adding to it, and never throws the declared
	 * exception.
	 */
	public synchronized void addHttpclientEventListener(HttpclientEventListener eventListener) throws TooManyListenersException {
		this.eventListener = eventListener;
	}

	/**
	 * Clears the listener whatever argument is passed, even one that was never added.
	 */
	public synchronized void removeHttpclientEventListener(HttpclientEventListener eventListener) {
		this.eventListener = null;
	}
}
