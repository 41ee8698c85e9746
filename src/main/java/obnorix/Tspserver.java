package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.SessionInfo;
import app.signing.SslSettings;
import app.signing.TimestampServerEvents;
import app.signing.TspSimpleServer;
import app.signing.UserList;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wrapper around TspSimpleServer. Property calls delegate to the engine and turn
 * XmlSecurityException into ObnoRixException. Engine callbacks are forwarded to at most one
 * listener.
 */
public class Tspserver implements InterceptEvents, TimestampServerEvents, Serializable {
	public String getAbout(){return obnorix.AboutPropertyEditor.getAboutText();}
	public void setAbout(String about){/*nothing, read-only*/}

	
	/**
	 * Transient fields are not serialized. After deserialization the listener is null and no
	 * events are delivered until one is added.
	 */
	private transient String cachedKey = null;
	private TspSimpleServer engine = null;
	private Object lock = null;
	private transient TspserverEventListener eventListener = null;
	private boolean licenseChecked = false;
	private String runtimeLicense;
	private Context context;

	//Tspserver introduces the following types:
	public static final int ccatNoAuth = 0;
	public static final int ccatRequestCert = 1;
	public static final int ccatRequireCert = 2;
	public static final int esInfo = 0;
	public static final int esWarning = 1;
	public static final int esFatal = 2;
	public static final int eoLocal = 0;
	public static final int eoRemote = 1;

	public Tspserver() {
	this(null, null);
	}

	public Tspserver(Context context) {
		this(context, null);
	}

	public Tspserver(String runtimeLicense) {
		this(null, runtimeLicense);
	}

	public Tspserver(Context context, String runtimeLicense) {
		super();
		this.runtimeLicense = runtimeLicense;
		this.context = context;

		// Connects and passes the key, possibly null, before the native library load and engine
		// creation below.
		obnorix.NeoOuterLayerEndpoint.connectToSupercore();
		obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);

		// Load failures are swallowed here; a missing library shows up only when the engine is
		// used.
		try {
			JNIExtractor.loadLib();
		} catch (Exception ex) {
		}

		try {
			lock = new Object();
			// The engine calls back into this object through the interfaces it implements. It is
			// given its own lock object.
			engine = new TspSimpleServer(this, lock);
			// Marks the engine as being set up while the defaults below are applied. The flag is
			// cleared afterwards even if a setter threw.
			engine.constructing = true;
			if (TspSimpleServer.isDisabled()) {
				// Tells the engine whether the constructing thread has a Looper.
				TspSimpleServer.setDisabled(Looper.myLooper() != null);
			}

			//setting default values
			engine.setAccuracy(0);
			engine.setAuthBasic(false);
			engine.setAuthDigest(false);
			engine.setAuthDigestExpire(20);
			engine.setAuthRealm("ObnoRix");
			engine.setClientAuthMode(eoLocal);
			engine.setPolicyOid("");
			engine.setRequestPath("/");
			engine.setFIPSMode(false);
			engine.setHost("");
			engine.setPort(80);
			engine.setPortRangeFrom(0);
			engine.setPortRangeTo(0);
			engine.setSessionTimeout(360000);
			engine.setTsaName("");
			engine.setCommonName("ObnoRix");
		}
		catch(XmlSecurityException excep) {}
		engine.constructing = false;
	}

	//Tspserver properties declaration
	/**
	 * Clock error (positive value).
	 *
	 *		Java Type: long
	 *		8 byte integer
	 *
	 * 		Clock error (positive value).
	 */
	public long getAccuracy()
	{
		return engine.getAccuracy();
	}
	public void setAccuracy(long iAccuracy) throws ObnoRixException {
		try
		{
			engine.setAccuracy(iAccuracy);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * True if server is currently running, false otherwise.
	 *
	 *		Java Type: boolean
	 *
	 * 		True if server is currently running, false otherwise.
	 */
	public boolean isActive()
	{
		return engine.isActive();
	}

	/**
	 * Enables or disables HTTP Basic authentication.
	 *
	 *		Java Type: boolean
	 *		Default value: false
	 *
	 * 		Enables or disables HTTP Basic authentication.
	 */
	public boolean isAuthBasic()
	{
		return engine.getAuthBasic();
	}
	public void setAuthBasic(boolean iAuthBasic) throws ObnoRixException {
		try
		{
			engine.setAuthBasic(iAuthBasic);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Enables or disables HTTP Digest authentication.
	 *
	 *		Java Type: boolean
	 *		Default value: false
	 *
	 * 		Enables or disables HTTP Digest authentication.
	 */
	public boolean isAuthDigest()
	{
		return engine.getAuthDigest();
	}
	public void setAuthDigest(boolean iAuthDigest) throws ObnoRixException {
		try
		{
			engine.setAuthDigest(iAuthDigest);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Authentication response expiration time in seconds.
	 *
	 *		Java Type: int
	 *		Default value: 20
	 *
	 * 		Authentication response expiration time in seconds.
	 */
	public int getAuthDigestExpire()
	{
		return engine.getAuthDigestExpire();
	}
	public void setAuthDigestExpire(int iAuthDigestExpire) throws ObnoRixException {
		try
		{
			engine.setAuthDigestExpire(iAuthDigestExpire);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Current value of HTTP Authentication realm.
	 *
	 *		Java Type: String
	 *		Default value: "ObnoRix"
	 *
	 * 		Current value of HTTP Authentication realm.
	 */
	public String getAuthRealm()
	{
		return engine.getAuthRealm();
	}
	public void setAuthRealm(String iAuthRealm) throws ObnoRixException {
		try
		{
			engine.setAuthRealm(iAuthRealm);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Port actually assigned to this server instance.
	 *
	 *		Java Type: int
	 *
	 * 		Port actually assigned to this server instance.
	 */
	public int getBoundPort()
	{
		return engine.getBoundPort();
	}

	/**
	 * Authentication mode used on the server side of TLS connections.
	 *
	 *		Java Type: int
	 *		Default value: ccatNoAuth
	 *
	 * 		Authentication mode used on the server side of TLS connections.
	 */
	public int getClientAuth()
	{
		return engine.getClientAuthMode();
	}
	public void setClientAuth(int iClientAuth) throws ObnoRixException {
		try
		{
			engine.setClientAuthMode(iClientAuth);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Name of the default timestamping policy (OID).
	 *
	 *		Java Type: String
	 *		Default value: ""
	 *
	 * 		Name of the default timestamping policy (OID).
	 */
	public String getDefaultPolicy()
	{
		return engine.getPolicyOid();
	}
	public void setDefaultPolicy(String iDefaultPolicy) throws ObnoRixException {
		try
		{
			engine.setPolicyOid(iDefaultPolicy);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * HTTP endpoint string.
	 *
	 *		Java Type: String
	 *		Default value: "/"
	 *
	 * 		HTTP endpoint string.
	 */
	public String getEndpoint()
	{
		return engine.getRequestPath();
	}
	public void setEndpoint(String iEndpoint) throws ObnoRixException {
		try
		{
			engine.setRequestPath(iEndpoint);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 *		Java Type: int
	 *
	 */
	public int getErrorOrigin()
	{
		return engine.getErrorOrigin();
	}
	public void setErrorOrigin(int iErrorOrigin) throws ObnoRixException {
		try
		{
			engine.setErrorOrigin(iErrorOrigin);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 *		Java Type: int
	 *
	 */
	public int getErrorSeverity()
	{
		return engine.getErrorSeverity();
	}
	public void setErrorSeverity(int iErrorSeverity) throws ObnoRixException {
		try
		{
			engine.setErrorSeverity(iErrorSeverity);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Configures and retrieves external cryptography settings.
	 *
	 *		Java Type: ExternalCrypto
	 *
	 * 		Configures and retrieves external cryptography settings.
	 */
	public ExternalCrypto getExternalCrypto()
	{
		// Each call wraps the engine's object in a new wrapper. Null is passed through when the
		// engine has none.
		FileEntry e = this.engine.getCryptoSettings();
		if(e != null)
			return new ExternalCrypto(e);
		return null;
	}

	/**
	 * Enables or disables FIPS-compatible mode.
	 *
	 *		Java Type: boolean
	 *		Default value: false
	 *
	 * 		Enables or disables FIPS-compatible mode.
	 */
	public boolean isFIPSMode()
	{
		return engine.isFIPSMode();
	}
	public void setFIPSMode(boolean iFIPSMode) throws ObnoRixException {
		try
		{
			engine.setFIPSMode(iFIPSMode);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Host address to use while starting the server.
	 *
	 *		Java Type: String
	 *		Default value: ""
	 *
	 * 		Host address to use while starting the server.
	 */
	public String getHost()
	{
		return engine.getHost();
	}
	public void setHost(String iHost) throws ObnoRixException {
		try
		{
			engine.setHost(iHost);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 *		Java Type: TLSClientEntry
	 *
	 */
	public TLSClientEntry getPinnedClient()
	{
		// A new wrapper per call; null when the engine reports no pinned session.
		SessionInfo e = this.engine.getPinnedClient();
		if(e != null)
			return new TLSClientEntry(e);
		return null;
	}

	/**
	 *		Java Type: CertificateList
	 *
	 */
	public CertificateList getPinnedClientChain()
	{
		return new CertificateList(engine.getClientCertificates(),true);
	}

	/**
	 * Port value to use while starting the server instance.
	 *
	 *		Java Type: int
	 *		Default value: 80
	 *
	 * 		Port value to use while starting the server instance.
	 */
	public int getPort()
	{
		return engine.getPort();
	}
	public void setPort(int iPort) throws ObnoRixException {
		try
		{
			engine.setPort(iPort);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Lower bound of the port range.
	 *
	 *		Java Type: int
	 *		Default value: 0
	 *
	 * 		Lower bound of the port range.
	 */
	public int getPortRangeFrom()
	{
		return engine.getPortRangeFrom();
	}
	public void setPortRangeFrom(int iPortRangeFrom) throws ObnoRixException {
		try
		{
			engine.setPortRangeFrom(iPortRangeFrom);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Upper bound of the port range.
	 *
	 *		Java Type: int
	 *		Default value: 0
	 *
	 * 		Upper bound of the port range.
	 */
	public int getPortRangeTo()
	{
		return engine.getPortRangeTo();
	}
	public void setPortRangeTo(int iPortRangeTo) throws ObnoRixException {
		try
		{
			engine.setPortRangeTo(iPortRangeTo);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Certificates to be used by the server for session establishment.
	 *
	 *		Java Type: CertificateList
	 *
	 * 		Certificates to be used by the server for session establishment.
	 */
	public CertificateList getServerCertificates()
	{
		return new CertificateList(engine.getActiveCertificates(),false);
	}
	/**
	 * Null clears the engine's list. Otherwise the wrapper's underlying list must be a
	 * CertificateWrapperList or the cast throws ClassCastException.
	 */
	public  void setServerCertificates(CertificateList mCertificateList)
	{
		CertificateWrapperList val = null;
		if(mCertificateList != null) {
			val = (CertificateWrapperList)mCertificateList.getList();
		}
		engine.setActiveCertificates(val);
	}

	/**
	 * Auto-disconnect timeout.
	 *
	 *		Java Type: int
	 *		Default value: 360000
	 *
	 * 		Auto-disconnect timeout.
	 */
	public int getSessionTimeout()
	{
		return engine.getSessionTimeout();
	}
	public void setSessionTimeout(int iSessionTimeout) throws ObnoRixException {
		try
		{
			engine.setSessionTimeout(iSessionTimeout);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Certificate used for signing responses.
	 *
	 *		Java Type: Certificate
	 *
	 * 		Certificate used for signing responses.
	 */
	public Certificate getSigningCertificate()
	{
		CertificateWrapper e = this.engine.getSigningCertificate();
		if(e != null)
			return new Certificate(e);
		return null;
	}
	public void setSigningCertificate(Certificate mSigningCertificate) throws ObnoRixException {
		try
		{
			this.engine.setSigningCertificate(mSigningCertificate != null ? mSigningCertificate.getImpl() : null);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * The chain of certificates to be used for signing.
	 *
	 *		Java Type: CertificateList
	 *
	 * 		The chain of certificates to be used for signing.
	 */
	public CertificateList getSigningChain()
	{
		return new CertificateList(engine.getCertificates(),false);
	}
	/**
	 * Stored through setCertList and read back through getCertificates. Null clears it.
	 */
	public  void setSigningChain(CertificateList mChain)
	{
		CertificateWrapperList val = null;
		if(mChain != null) {
			val = (CertificateWrapperList)mChain.getList();
		}
		engine.setCertList(val);
	}

	/**
	 * Various low-level socket settings.
	 *
	 *		Java Type: SocketSettings
	 *
	 * 		Various low-level socket settings.
	 */
	public SocketSettings getSocketSettings()
	{
		ConnectionOptions e = this.engine.getNetworkSettings();
		if(e != null)
			return new SocketSettings(e);
		return null;
	}

	/**
	 *		Java Type: TLSSettings
	 *
	 */
	public TLSSettings getTLSSettings()
	{
		SslSettings e = this.engine.getSettings();
		if(e != null)
			return new TLSSettings(e);
		return null;
	}

	/**
	 *		Java Type: String
	 *		Default value: ""
	 *
	 */
	public String getTSAName()
	{
		return engine.getTsaName();
	}
	public void setTSAName(String iTSAName) throws ObnoRixException {
		try
		{
			engine.setTsaName(iTSAName);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * The list of registered user accounts.
	 *
	 *		Java Type: UserAccountList
	 *
	 * 		The list of registered user accounts.
	 */
	public UserAccountList getUsers()
	{
		return new UserAccountList(engine.getUsers(),false);
	}
	/**
	 * Null clears the user list. A non-null backing object must be a UserList.
	 */
	public  void setUsers(UserAccountList mUserList)
	{
		UserList val = null;
		if(mUserList != null) {
			val = (UserList)mUserList.getBacking();
		}
		engine.setUsers(val);
	}

	/**
	 * Website string.
	 *
	 *		Java Type: String
	 *		Default value: "ObnoRix"
	 *
	 * 		Website string.
	 */
	public String getWebsiteName()
	{
		return engine.getCommonName();
	}
	public void setWebsiteName(String iWebsiteName) throws ObnoRixException {
		try
		{
			engine.setCommonName(iWebsiteName);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * A non-empty key already set is returned as is. Otherwise a machine key is looked up once per
	 * call. Lookup exceptions are ignored, and a null result is reported as "".
	 */
	public String getRuntimeLicense() {
		if(runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}
		try {
			int[] typ = new int[1];
			runtimeLicense = LicenseChecker.checkMachineKey(913, Tspserver.class, typ);
		} catch(Exception ex) {
		}

		// A key that was found is also pushed to the endpoint, so later native calls use it.
		if(runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if(runtimeLicense == null) {
			return "";
		}
		return runtimeLicense;
  	}

 	/**
 	 * Null or empty input is ignored and keeps the current key. "-" first passes the length test,
 	 * then is cleared again below, resetting both the field and the endpoint to empty.
 	 */
 	public void setRuntimeLicense(final String rtk) {
  		if(rtk != null && rtk.length() > 0) {
    			runtimeLicense = rtk;
			NeoOuterLayerEndpoint.setRtk(rtk);
  		}
		if("-".equals(rtk)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}

  	}

	/**
	 * Validates runtimeLicense for this class. On success it returns normally. On an evaluation
	 * failure with a Context it shows the dialog, sets licenseChecked and returns.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(913, Tspserver.class, runtimeLicense);
		}
	        catch(RuntimeException licexp) {
                	Log.e("ObnoRix 2022", licexp.getMessage());
			// Without a Context no dialog can be shown, so every license failure propagates to the
			// caller.
			if(context == null) {
				throw licexp;
			}
			// Failures whose message contains "code: N" or "code: O" are always rethrown, even
			// when a Context is available. Any other failure with a Context shows the evaluation
			// dialog and execution continues.
			if(licexp.getMessage().contains("code: N") || licexp.getMessage().contains("code: O")) {
				throw licexp;
			}
			String tmpstr = "ObnoRix 2022 (Tspserver component)."
		            + "\r\nThis application uses an evaluation version of the component. " +
			    "You may test it for a period of 30 days as specified in the Licensing Agreement.  " +
			    "Further use requires a license.  For more information, " +
			    "please visit www.vendor.example.";
			showEvaluationDialog(tmpstr);
			licenseChecked = true;
			return;
		}
		finally {
			// Runs on every path, including rethrows. After the first check the Context is
			// dropped, so it is not held by this object and no later check can show a dialog.
			context = null;
		}
	}

	private void showEvaluationDialog(String tmpstr) {

		boolean prepared = false;
	 	// AlertDialog and Handler need a Looper on the current thread. prepared records whether
	 	// this method created one, so that only a Looper made here is later quit.
	 	if(Looper.myLooper() == null){
		  	prepared = true;
	  		Looper.prepare();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler h = new Handler();
		final boolean prepared2 = prepared;
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
			    // Only quit a Looper this method prepared. Quitting a caller's own Looper would
			    // stop its message loop.
			    if(prepared2) {
				h.post(new Runnable() {
					public void run() {
			    			Looper.myLooper().quit();
					}
				});
			    }
			    return;
			}
		    }
		};
		builder.setMessage(tmpstr).setCancelable(false).setPositiveButton("OK", dialogClickListener);
		if(prepared) {
			h.post(new Runnable(){
	        		public void run() {
			  	  	builder.show();
			    	}
			});
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else {
			builder.show();
		}
	}
	/**
	 * Configures specified component settings.
	 *
	 * The Config method is used to configure specified component settings.
	 */
	public String config(String configurationString) throws ObnoRixException {
try {
		// The license is checked lazily on the first action call, not in the constructor. The flag
		// is set even when checkLicense returned through the dialog path, so the check runs at
		// most once per successful pass. The key is then pushed again because checkLicense may run
		// with the key set later through setRuntimeLicense.
		if(!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		}
		return engine.parseLine(configurationString); 
}
	catch (XmlSecurityException excep)
	{
		throw new ObnoRixException(excep);
	}
	}

	/**
	 * Performs various actions for this component.
	 *
	 * The DoAction method is used to perform various actions for this component.
	 */
	public String doAction(String action, String actionParams) throws ObnoRixException {
try {
		if(!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		}
		return engine.lookup(action, actionParams); 
}
	catch (XmlSecurityException excep)
	{
		throw new ObnoRixException(excep);
	}
	}

	/**
	 * Disconnects a client.
	 *
	 * Call the DropClient method to disconnect the specified client.
	 

	@param connectionId	This parameter corresponds to the ID of the client to disconnect.
	@param wait	This parameter tells the component to wait until the current request is processed.
	

	*/

	public void dropClient(long connectionId, boolean wait) throws ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			engine.disconnect(connectionId, wait); 
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}	

	/**
	 * Returns the engine's token bytes for the connection.
	 */
	public byte[] getRequestBytes(long connectionId) throws ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			return engine.getTokenBytes(connectionId);
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}


	public String getRequestHeader(long connectionId, String headerName) throws ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			return engine.getRequestHeader(connectionId, headerName); 
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}

	}

	/**
	 * Returns the engine's timestamp text for the connection.
	 */
	public String getRequestString(long connectionId) throws ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			return engine.getTimestampText(connectionId); 
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}


	public String getRequestUsername(long connectionId) throws ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			return engine.getRequestUsername(connectionId); 
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}

	/**
	 * Returns the list of currently connected clients.
	 */
	public String listClients() throws ObnoRixException {
try {
		if(!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		}
		return engine.getClientList(); 
}
	catch (XmlSecurityException excep)
	{
		throw new ObnoRixException(excep);
	}
	}

	/**
	 * Pins a TLS client.
	 *
	 * Call the PinClient method to pin the client session of the given connection. The client session chain is accessible via the PinnedClientChain property.
	 

	@param connectionId	This parameter corresponds to the ID of the TLS connection to be processed.
	

	*/

	public void pinClient(long connectionId) throws ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			engine.registerClient(connectionId); 
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}


	/**
	 * Delegates to the engine's reply builder. The license check also applies here.
	 */
	public byte[] processGenericRequest(byte[] data, boolean hasCustomBinaryResponse) throws ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			return engine.buildReply(data, hasCustomBinaryResponse); 
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}


	/**
	 * Starts the Timestamp server.
	 *
	 * Call the Start method to start the server instance with the current configuration.
	 */
	public void start() throws ObnoRixException {
try {
		if(!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		}
		engine.start(); 
}
	catch (XmlSecurityException excep)
	{
		throw new ObnoRixException(excep);
	}
	}

	/**
	 * Stops the server.
	 *
	 * Call Stop method to stop the server and close all connections.
	 

	*/

	public void stop() throws ObnoRixException {
try {
		if(!licenseChecked) {
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		}
		engine.stop(); 
}
	catch (XmlSecurityException excep)
	{
		throw new ObnoRixException(excep);
	}
	}

	/**
	 * Safe to call more than once from this side; only a null engine is skipped. finalize also
	 * calls it.
	 */
	public void dispose() throws ObnoRixException
	{
		try
		{
			if(engine != null) {
				engine.release();
			}
		}
		catch (XmlSecurityException excep)
		{
			throw new ObnoRixException(excep);
		}
	}
	
	/**
	 * Releases the engine if dispose was never called. super.finalize runs even if release throws.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			dispose();
		}
		finally
		{
			super.finalize();
		}
	}
	
	/**
	 * The arguments are forwarded to the listener unchanged.
	 */
	public void fireSupercoreIntercept(int opId, String id, Object obj)
	{
		// With no listener the event is skipped entirely, and any out-arrays keep the engine's
		// values.
		if (eventListener != null)
		{
			TspserverSupercoreInterceptEvent e = new TspserverSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try
			{
				eventListener.supercoreIntercept(e);
			}
			catch (Throwable ex) 
			{
				// A handler exception never escapes into the engine. It is turned into an Error
				// event with code -1 and also reported to the engine.
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
		}
	}

	public void fireAccept(String remoteAddress, int remotePort, boolean[] accept)
	{
		if (eventListener != null)
		{
			TspserverAcceptEvent e = new TspserverAcceptEvent(this);
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			// The single-element array is an in/out slot. The engine's current decision is the
			// handler's starting value.
			e.accept = accept[0];
			try
			{
				eventListener.accept(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Accept event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
			// Out-parameter written back even when the handler threw. Any change it made to
			// e.accept before failing is kept, otherwise the value passed in is returned
			// unchanged.
			accept[0] = e.accept;
		}
	}

	public void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authMethod, String username, String password, boolean[] allow)
	{
		if (eventListener != null)
		{
			TspserverAuthAttemptEvent e = new TspserverAuthAttemptEvent(this);
			e.connectionID = connectionID;
			e.HTTPMethod = HTTPMethod;
			e.URI = URI;
			e.authMethod = authMethod;
			e.username = username;
			e.password = password;
			e.allow = allow[0];
			try
			{
				eventListener.authAttempt(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the AuthAttempt event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
			// Copied back after the handler, including when it threw, so a partly updated decision
			// stands.
			allow[0] = e.allow;
		}
	}

	public void fireConnect(long connectionID, String remoteAddress, int remotePort)
	{
		if (eventListener != null)
		{
			TspserverConnectEvent e = new TspserverConnectEvent(this);
			e.connectionID = connectionID;
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			try
			{
				eventListener.connect(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Connect event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
		}
	}

	public void fireDisconnect(long connectionID)
	{
		if (eventListener != null)
		{
			TspserverDisconnectEvent e = new TspserverDisconnectEvent(this);
			e.connectionID = connectionID;
			try
			{
				eventListener.disconnect(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Disconnect event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
		}
	}

	/**
	 * Dispatches engine errors to the listener. Unlike the other events, a handler failure here is
	 * only reported to the engine.
	 */
	public void fireError(long connectionId, int errorCode, String description)
	{
		if (eventListener != null)
		{
			TspserverErrorEvent e = new TspserverErrorEvent(this);
			e.connectionId = connectionId;
			e.errorCode = errorCode;
			e.description = description;
			try
			{
				eventListener.error(e);
			}
			catch (Throwable ex) 
			{
				// Errors from the Error handler itself go only to the engine and are not
				// re-dispatched to error(). This prevents a throwing Error handler from recursing.
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
				engine.reportError(fireEx);
			}
		}
	}

	public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData)
	{
		if (eventListener != null)
		{
			TspserverExternalSignEvent e = new TspserverExternalSignEvent(this);
			e.connectionID = connectionID;
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			e.signedData = signedData[0];
			try
			{
				eventListener.externalSign(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the ExternalSign event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
			// Whatever the handler placed in e.signedData is returned through the array; if it set
			// nothing, the value passed in is returned unchanged.
			signedData[0] = e.signedData;
		}
	}

	public void fireNotification(String eventID, String eventParam)
	{
		if (eventListener != null)
		{
			TspserverNotificationEvent e = new TspserverNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			try
			{
				eventListener.notification(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
		}
	}

	public void fireTimestampRequest(long connectionId, String hashAlgorithm, byte[] messageImprint, String[] time, boolean[] accept)
	{
		if (eventListener != null)
		{
			TspserverTimestampRequestEvent e = new TspserverTimestampRequestEvent(this);
			e.connectionId = connectionId;
			e.hashAlgorithm = hashAlgorithm;
			e.messageImprint = messageImprint;
			e.time = time[0];
			e.accept = accept[0];
			try
			{
				eventListener.timestampRequest(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TimestampRequest event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
			// Both out-values are written back. The handler may change the time string and the
			// accept flag independently.
			time[0] = e.time;
			accept[0] = e.accept;
		}
	}

	public void fireTLSCertValidate(long connectionID, boolean[] accept)
	{
		if (eventListener != null)
		{
			TspserverTLSCertValidateEvent e = new TspserverTLSCertValidateEvent(this);
			e.connectionID = connectionID;
			e.accept = accept[0];
			try
			{
				eventListener.TLSCertValidate(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
			accept[0] = e.accept;
		}
	}

	public void fireTLSEstablished(long connectionID)
	{
		if (eventListener != null)
		{
			TspserverTLSEstablishedEvent e = new TspserverTLSEstablishedEvent(this);
			e.connectionID = connectionID;
			try
			{
				eventListener.TLSEstablished(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSEstablished event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
		}
	}

	public void fireTLSHandshake(long connectionID, String host, boolean[] abort)
	{
		if (eventListener != null)
		{
			TspserverTLSHandshakeEvent e = new TspserverTLSHandshakeEvent(this);
			e.connectionID = connectionID;
			e.serverName = host;
			e.abort = abort[0];
			try
			{
				eventListener.TLSHandshake(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSHandshake event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
			// An abort value set by the handler is passed back to the engine through the array.
			abort[0] = e.abort;
		}
	}

	public void fireTLSPSK(long connectionID, String identity, String[] PSK, String[] ciphersuite)
	{
		if (eventListener != null)
		{
			TspserverTLSPSKEvent e = new TspserverTLSPSKEvent(this);
			e.connectionID = connectionID;
			e.identity = identity;
			e.PSK = PSK[0];
			e.ciphersuite = ciphersuite[0];
			try
			{
				eventListener.TLSPSK(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSPSK event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
			// PSK and cipher suite are returned separately. Leaving either unset returns the value
			// that came in.
			PSK[0] = e.PSK;
			ciphersuite[0] = e.ciphersuite;
		}
	}

	public void fireTLSShutdown(long connectionID)
	{
		if (eventListener != null)
		{
			TspserverTLSShutdownEvent e = new TspserverTLSShutdownEvent(this);
			e.connectionID = connectionID;
			try
			{
				eventListener.TLSShutdown(e);
			}
			catch (Throwable ex) 
			{
				XmlSecurityException fireEx = new XmlSecurityException(ex, -1, "An unhandled error occurred in the TLSShutdown event handler: " + ex.getMessage());
				TspserverErrorEvent errorEvent = new TspserverErrorEvent(this);
				errorEvent.errorCode = fireEx.getErrorCode();
				errorEvent.description = fireEx.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(fireEx);
			}
		}
	}

	/**
	 * Only one listener is kept: adding replaces any previous one. TooManyListenersException is
	 * never thrown here.
	 */
	public synchronized void addTspserverEventListener(TspserverEventListener listener) throws TooManyListenersException
	{
		eventListener = listener;
	}
	
	/**
	 * The argument is ignored: whatever listener is set is cleared, even if it is a different one.
	 */
	public synchronized void removeTspserverEventListener(TspserverEventListener listener)
	{
		eventListener = null;
	}
}
