/*
 * Wraps an OAuthClient core object, exposing its settings as get/set properties, running its
 * operations (authorize, config, doAction), and passing its callbacks on to one
 * OauthclientEventListener as typed event objects. Setters forward to the core and rethrow
 * XmlSecurityException as ObnoRixException. List and settings getters wrap core objects in this
 * package's adapter types. The constructor stores the runtime key and Context, loads native code
 * and writes core defaults. The first successful call to authorize, config or doAction runs a
 * license check, which may show a blocking dialog. Event relays copy in/out array slots through
 * the event, so a handler's changes reach the core; a handler that throws is reported through
 * error and stored on the core with setException.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.AuthSettings;
import app.signing.BrowserLaunchListener;
import app.signing.CertificateWrapperList;
import app.signing.ChannelInfo;
import app.signing.ConnectionOptions;
import app.signing.CrlList;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.OAuthClient;
import app.signing.OcspResponseList;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;

import java.io.Serializable;

/**
 * The core is built with this object as its callback target, which is why both callback interfaces
 * are implemented here.
 */
public class Oauthclient implements BrowserLaunchListener, InterceptEvents, Serializable {
	

	/**
	 * Keep-alive policy values for setKeepAlivePolicy; the constructor starts the core at
	 * ckapStandardDefined.
	 */
	public static final int ckapStandardDefined = 0;

	public static final int ckapPreferKeepAlive = 1;

	public static final int ckapRelyOnServer = 2;

	public static final int ckapKeepAlivesDisabled = 3;



	/**
	 * Grant type values for setGrantType; the constructor starts the core at ogtAuthorizationCode.
	 */
	public static final int ogtAuthorizationCode = 0;

	public static final int ogtImplicit = 1;

	public static final int ogtPasswordCredentials = 2;

	public static final int ogtClientCredentials = 3;


	/**
	 * With no Context, a failed runtime key check throws from the first operation instead of
	 * showing the evaluation dialog.
	 */
	public Oauthclient() {
		this(null, null);
	}
	public Oauthclient(Context ctx) {
		this(ctx, null);
	}
	public Oauthclient(String key) {
		this(null, key);
	}
	/**
	 * All other constructors end here. The key may be null, in which case getRuntimeLicense or the
	 * license check deals with it later.
	 */
	public Oauthclient(Context ctx, String key) {
		runtimeLicense = key;
		context = ctx;

		// The key is handed to NeoOuterLayerEndpoint before the core exists, even when it is null.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);

		// A failure to load the native library is swallowed, so construction carries on.
		try { JNIExtractor.loadLib(); } catch (Exception e) {};

		try {
			lock = new Object();
			// The same lock object is kept in the lock field and shared with the core.
			core = new OAuthClient(this, lock);
			// initializing stays true while the defaults below are written, and is reset after the
			// try even if one of them threw.
			core.initializing = true;
			// Only when the static disabled flag is already set is it replaced, with true on a
			// thread that has a Looper and false on one that does not.
			if (OAuthClient.isDisabled()) OAuthClient.setDisabled(android.os.Looper.myLooper() != null);
			// Defaults are empty strings, auto refresh on, FIPS off and a timeout of 120000. The
			// first setter that throws skips all the ones after it.
			core.setAuthURL("");
			core.setAutoRefresh(true);
			core.setClientID("");
			core.setClientSecret("");
			core.setExpiresAt("");
			core.setFailureText("");
			core.setFIPSMode(false);
			core.setGrantType(ogtAuthorizationCode);
			core.setKeepAlivePolicy(ckapStandardDefined);
			core.setPassword("");
			core.setRedirectURL("");
			core.setRefreshToken("");
			core.setScope("");
			core.setState("");
			core.setSuccessText("");
			core.setTimeout(120000);
			core.setTokenURL("");
			core.setUsername("");
		} catch (XmlSecurityException e) {
		}
		core.initializing = false;
	}

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * The value is discarded; getAbout always returns the fixed about text.
	 */
	public void setAbout(String about) {
	}

	public String getAccessToken() {
		return core.getAccessToken();
	}
	/**
	 * Each setter follows this pattern: forward to the core and rethrow any XmlSecurityException
	 * as ObnoRixException, so callers see one checked type.
	 */
	public void setAccessToken(String accessToken) throws ObnoRixException {
		try {
			core.setAccessToken(accessToken);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getAuthURL() {
		return core.getAuthURL();
	}
	public void setAuthURL(String authURL) throws ObnoRixException {
		try {
			core.setAuthURL(authURL);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean isAutoRefresh() {
		return core.isAutoRefresh();
	}
	public void setAutoRefresh(boolean autoRefresh) throws ObnoRixException {
		try {
			core.setAutoRefresh(autoRefresh);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Each call wraps the core's current list in a new CertificateList.
	 */
	public CertificateList getBlockedCertificates() {
		return new CertificateList(core.getBlockedCertificates(), false);
	}
	/**
	 * A null argument passes null to the core. A non-null list must come from a CertificateList
	 * whose getList returns a CertificateWrapperList, or the cast throws ClassCastException.
	 */
	public void setBlockedCertificates(CertificateList x) {
		core.setBlockedCertificates(x != null ? (CertificateWrapperList)x.getList() : null);
	}

	/**
	 * The getter reads the core's selected certificates, while the setter writes its client
	 * certificates.
	 */
	public CertificateList getClientChain() {
		return new CertificateList(core.getSelectedCerts(), false);
	}
	public void setClientChain(CertificateList x) {
		core.setClientCerts(x != null ? (CertificateWrapperList)x.getList() : null);
	}

	public String getClientID() {
		return core.getClientID();
	}
	public void setClientID(String clientID) throws ObnoRixException {
		try {
			core.setClientID(clientID);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getClientSecret() {
		return core.getClientSecret();
	}
	public void setClientSecret(String clientSecret) throws ObnoRixException {
		try {
			core.setClientSecret(clientSecret);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Returns null when the core has no options object, and a new wrapper on each call otherwise.
	 */
	public ConnectionInfo getConnectionInfo() {
		ChannelInfo retVal = core.getAuthOptions();
		return retVal != null ? new ConnectionInfo(retVal) : null;
	}

	/**
	 * There is no setter; changes go through the returned list wrapper.
	 */
	public StringNameValuePairList getCustomParameters() {
		return new StringNameValuePairList(core.getCustomParams(), false);
	}

	public String getExpiresAt() {
		return core.getExpiresAt();
	}
	public void setExpiresAt(String expiresAt) throws ObnoRixException {
		try {
			core.setExpiresAt(expiresAt);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Read-only; the value comes from the core.
	 */
	public int getExpiresIn() {
		return core.getExpiresIn();
	}

	/**
	 * Built from the core's TLS state object; null when the core has none.
	 */
	public ExternalCrypto getExternalCrypto() {
		FileEntry retVal = core.getTlsState();
		return retVal != null ? new ExternalCrypto(retVal) : null;
	}

	/**
	 * The success and failure response properties map onto the core's success and failure text.
	 */
	public String getFailureResponse() {
		return core.getFailureText();
	}
	public void setFailureResponse(String failureResponse) throws ObnoRixException {
		try {
			core.setFailureText(failureResponse);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean isFIPSMode() {
		return core.isFIPSMode();
	}
	public void setFIPSMode(boolean enabled) throws ObnoRixException {
		try {
			core.setFIPSMode(enabled);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getGrantType() {
		return core.getGrantType();
	}
	public void setGrantType(int grantType) throws ObnoRixException {
		try {
			core.setGrantType(grantType);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getIDToken() {
		return core.getIDToken();
	}

	public int getKeepAlivePolicy() {
		return core.getKeepAlivePolicy();
	}
	public void setKeepAlivePolicy(int keepAlivePolicy) throws ObnoRixException {
		try {
			core.setKeepAlivePolicy(keepAlivePolicy);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public CertificateList getKnownCertificates() {
		return new CertificateList(core.getKnownCertificates(), false);
	}
	public void setKnownCertificates(CertificateList x) {
		core.setKnownCertificates(x != null ? (CertificateWrapperList)x.getList() : null);
	}

	public CRLList getKnownCRLs() {
		return new CRLList(core.getKnownCRLs(), false);
	}
	/**
	 * Unlike the other list setters, this one unwraps with getBacking instead of getList.
	 */
	public void setKnownCRLs(CRLList x) {
		core.setKnownCRLs(x != null ? (CrlList)x.getBacking() : null);
	}

	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(core.getKnownOCSPs(), false);
	}
	public void setKnownOCSPs(OCSPResponseList x) {
		core.setKnownOCSPs(x != null ? (OcspResponseList)x.getList() : null);
	}

	public String getPassword() {
		return core.getPassword();
	}
	public void setPassword(String password) throws ObnoRixException {
		try {
			core.setPassword(password);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Built from the core's option store; null when the core has none.
	 */
	public ProxySettings getProxy() {
		AuthSettings retVal = core.getOptionStore();
		return retVal != null ? new ProxySettings(retVal) : null;
	}

	public String getRedirectURL() {
		return core.getRedirectURL();
	}
	public void setRedirectURL(String redirectURL) throws ObnoRixException {
		try {
			core.setRedirectURL(redirectURL);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getRefreshToken() {
		return core.getRefreshToken();
	}
	public void setRefreshToken(String refreshToken) throws ObnoRixException {
		try {
			core.setRefreshToken(refreshToken);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getScope() {
		return core.getScope();
	}
	public void setScope(String scope) throws ObnoRixException {
		try {
			core.setScope(scope);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The only list getter that passes true to the wrapper. There is no setter.
	 */
	public CertificateList getServerChain() {
		return new CertificateList(core.getChainCerts(), true);
	}

	public SocketSettings getSocketSettings() {
		ConnectionOptions retVal = core.getNetworkOptions();
		return retVal != null ? new SocketSettings(retVal) : null;
	}

	public String getState() {
		return core.getState();
	}
	public void setState(String state) throws ObnoRixException {
		try {
			core.setState(state);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getSuccessResponse() {
		return core.getSuccessText();
	}
	public void setSuccessResponse(String successResponse) throws ObnoRixException {
		try {
			core.setSuccessText(successResponse);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getTimeout() {
		return core.getTimeout();
	}
	public void setTimeout(int timeout) throws ObnoRixException {
		try {
			core.setTimeout(timeout);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public TLSSettings getTLSSettings() {
		SslSettings retVal = core.getPolicy();
		return retVal != null ? new TLSSettings(retVal) : null;
	}

	/**
	 * Read-only, like the ID token and expiry counter.
	 */
	public String getTokenType() {
		return core.getTokenType();
	}

	public String getTokenURL() {
		return core.getTokenURL();
	}
	public void setTokenURL(String tokenURL) throws ObnoRixException {
		try {
			core.setTokenURL(tokenURL);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	public CertificateList getTrustedCertificates() {
		return new CertificateList(core.getTrustedCertificates(), false);
	}
	public void setTrustedCertificates(CertificateList x) {
		core.setTrustedCertificates(x != null ? (CertificateWrapperList)x.getList() : null);
	}

	public String getUsername() {
		return core.getUsername();
	}
	public void setUsername(String username) throws ObnoRixException {
		try {
			core.setUsername(username);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	private transient String cachedKey = null;
	private OAuthClient core = null;
	private Object lock = null;
	/**
	 * Transient, so a deserialized instance starts with no listener and every fire method returns
	 * at once.
	 */
	private transient OauthclientEventListener eventListener = null;
	private String runtimeLicense;
	/**
	 * Used only for the evaluation dialog; checkLicense sets it to null after its first run.
	 */
	private Context context;
	/**
	 * Set only after a check that did not throw, so a throwing check runs again on the next
	 * operation.
	 */
	private boolean licenseChecked = false;

	/**
	 * A stored non-empty key is returned as is. Otherwise LicenseChecker is asked for a machine
	 * key with the same 607 id checkLicense uses. Its exceptions are swallowed, and any key it
	 * finds is stored and pushed to NeoOuterLayerEndpoint. Returns "" rather than null when no key
	 * is found.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}
		try {
			runtimeLicense = LicenseChecker.checkMachineKey(607, Oauthclient.class, new int[1]);
		}
		catch (Exception e) {
		}
		if (runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		return runtimeLicense == null ? "" : runtimeLicense;
	}

	/**
	 * Null and "" are ignored. For "-", the first branch stores it and the second then clears the
	 * field to null and pushes "", so "-" removes the key.
	 */
	public void setRuntimeLicense(String key) {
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
	 * checkRuntimeKey throws a RuntimeException when the key is not accepted. That exception is
	 * logged and rethrown when there is no Context or its message has "code: N" or "code: O".
	 * Otherwise the evaluation dialog is shown and the caller goes on. The finally drops the
	 * Context in every case, so the dialog can appear at most once per instance.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(607, Oauthclient.class, runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2022", e.getMessage());
			if (context == null) throw e;
			if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) throw e;
			
			String msg = "ObnoRix 2022 (Oauthclient component).\r\n" +
							  "This application uses an evaluation version of the component." + 
							  " You may test it for a period of 30 days as specified in the Licensing Agreement." +
							  "  Further use requires a license." +
							  "  For more information, please visit www.vendor.example.";
			
			showMessage(msg);
			licenseChecked = true;
		} finally {
			context = null;
		}
	}

	/**
	 * On a thread without a Looper, one is prepared and looped here, blocking the caller until OK
	 * is pressed. On a thread that has one, the dialog is shown and the method returns at once.
	 */
	private void showMessage(final String msg) {
		boolean prepared = false;
		if (Looper.myLooper() == null) {
			prepared = true;
			Looper.prepare();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Must be created after Looper.prepare so it binds to the looper this thread will run.
		final Handler handler = new Handler();
		final boolean preparedTemp = prepared;
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ends the loop started below so the calling thread can go on
				if (preparedTemp) {
					handler.getLooper().quit();
				}
			}
		};
		// Not cancelable, so OK is the only way to close the dialog and, on a prepared thread, to
		// end the loop.
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("OK", dialogClickListener);
		if (prepared) {
			// The show is posted so that it runs once Looper.loop has started on this thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
			// Blocks here until the OK listener quits this looper.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}

	}
	/**
	 * A RuntimeException from checkLicense passes through unwrapped and leaves licenseChecked
	 * false. The key is pushed again, possibly null, before the core runs.
	 */
	public boolean authorize() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.authorize();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The string goes to the core's parseLine and its reply is returned, behind the same once-only
	 * license gate as authorize.
	 */
	public String config(java.lang.String configurationString) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.parseLine(configurationString);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Forwards the id and parameters to the core's lookup and returns its reply, behind the same
	 * license gate.
	 */
	public String doAction(java.lang.String actionId, java.lang.String actionParams) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return core.lookup(actionId, actionParams);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Does nothing when core is null; finalize also calls this.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (core != null) core.doRelease();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * super.finalize runs even when dispose throws.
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
   * Every relay follows this pattern: with no listener it returns and leaves the core's values
   * unchanged. Otherwise it fills a new event and calls the handler. A Throwable from the handler
   * is wrapped with code -1, sent to the error handler and stored on the core.
   */
  @Override
  public void fireSupercoreIntercept(int opId, java.lang.String module, Object object) {
		if (eventListener == null) return;
    OauthclientSupercoreInterceptEvent supercorev = new OauthclientSupercoreInterceptEvent(this);
    supercorev.opId = opId;
    supercorev.id = module;
    supercorev.obj = object;
    try {
      eventListener.supercoreIntercept(supercorev);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " +
				e.getMessage());
			OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
      errorev.errorCode = ex.getErrorCode();
      errorev.description = ex.getMessage();
			eventListener.error(errorev);
      core.setException(ex);
    }
  }

  /**
   * A throwing error handler is only stored on the core and not reported through error again,
   * which keeps the relay from calling itself.
   */
  @Override
  public void fireError(int errorCode, java.lang.String description) {
		if (eventListener == null) return;
    OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
    errorev.errorCode = errorCode;
    errorev.description = description;
    try {
      eventListener.error(errorev);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Error event handler: " +
				e.getMessage());
      core.setException(ex);
    }
  }

  /**
   * signedData is a one-slot in/out array. Its value goes into the event and whatever the handler
   * leaves there is written back, even after the handler threw. For example, a handler that sets
   * signedData to "abc" makes signedData[0] equal "abc".
   */
  @Override
  public void fireExternalSign(java.lang.String operationId, java.lang.String hashAlgorithm, java.lang.String pars, java.lang.String data, java.lang.String[] signedData) {
		if (eventListener == null) return;
    OauthclientExternalSignEvent externalsignv = new OauthclientExternalSignEvent(this);
    externalsignv.operationId = operationId;
    externalsignv.hashAlgorithm = hashAlgorithm;
    externalsignv.pars = pars;
    externalsignv.data = data;
    externalsignv.signedData = signedData[0];
    try {
      eventListener.externalSign(externalsignv);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the ExternalSign event handler: " +
				e.getMessage());
			OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
      errorev.errorCode = ex.getErrorCode();
      errorev.description = ex.getMessage();
			eventListener.error(errorev);
      core.setException(ex);
    }
    signedData[0] = externalsignv.signedData;
  }

  /**
   * handled starts from the core's value and gets back whatever the handler left, so a handler
   * that does not touch it keeps the core's value.
   */
  @Override
  public void fireLaunchBrowser(java.lang.String url, boolean[] handled) {
		if (eventListener == null) return;
    OauthclientLaunchBrowserEvent launchbrowserv = new OauthclientLaunchBrowserEvent(this);
    launchbrowserv.URL = url;
    launchbrowserv.handled = handled[0];
    try {
      eventListener.launchBrowser(launchbrowserv);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the LaunchBrowser event handler: " +
				e.getMessage());
			OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
      errorev.errorCode = ex.getErrorCode();
      errorev.description = ex.getMessage();
			eventListener.error(errorev);
      core.setException(ex);
    }
    handled[0] = launchbrowserv.handled;
  }

  /**
   * Carries the host and CA names one way only; nothing is copied back to the core.
   */
  public void fireTLSCertNeeded(java.lang.String serverHost, java.lang.String CANames) {
		if (eventListener == null) return;
    OauthclientTLSCertNeededEvent tlscertneedev = new OauthclientTLSCertNeededEvent(this);
    tlscertneedev.host = serverHost;
    tlscertneedev.CANames = CANames;
    try {
      eventListener.TLSCertNeeded(tlscertneedev);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " +
				e.getMessage());
			OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
      errorev.errorCode = ex.getErrorCode();
      errorev.description = ex.getMessage();
			eventListener.error(errorev);
      core.setException(ex);
    }
  }

  /**
   * accept is returned through its one-slot array, starting from the value the core passed in.
   */
  @Override
  public void fireTLSCertValidate(java.lang.String serverHost, java.lang.String serverIP, boolean[] accept) {
		if (eventListener == null) return;
    OauthclientTLSCertValidateEvent tlscertvalidatev = new OauthclientTLSCertValidateEvent(this);
    tlscertvalidatev.serverHost = serverHost;
    tlscertvalidatev.serverIP = serverIP;
    tlscertvalidatev.accept = accept[0];
    try {
      eventListener.TLSCertValidate(tlscertvalidatev);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSCertValidate event handler: " +
				e.getMessage());
			OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
      errorev.errorCode = ex.getErrorCode();
      errorev.description = ex.getMessage();
			eventListener.error(errorev);
      core.setException(ex);
    }
    accept[0] = tlscertvalidatev.accept;
  }

  /**
   * connectionID is handed to the event as the same array object, not a copy. abort is returned
   * through its one-slot array.
   */
  @Override
  public void fireTLSEstablished(java.lang.String host, java.lang.String version, java.lang.String ciphersuite, byte[] connectionID, boolean[] abort) {
		if (eventListener == null) return;
    OauthclientTLSEstablishedEvent tlsestablishedv = new OauthclientTLSEstablishedEvent(this);
    tlsestablishedv.host = host;
    tlsestablishedv.version = version;
    tlsestablishedv.ciphersuite = ciphersuite;
    tlsestablishedv.connectionId = connectionID;
    tlsestablishedv.abort = abort[0];
    try {
      eventListener.TLSEstablished(tlsestablishedv);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSEstablished event handler: " +
				e.getMessage());
			OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
      errorev.errorCode = ex.getErrorCode();
      errorev.description = ex.getMessage();
			eventListener.error(errorev);
      core.setException(ex);
    }
    abort[0] = tlsestablishedv.abort;
  }

  @Override
  public void fireTLSHandshake(java.lang.String hostname, boolean[] abort) {
		if (eventListener == null) return;
    OauthclientTLSHandshakeEvent tlshandshakev = new OauthclientTLSHandshakeEvent(this);
    tlshandshakev.host = hostname;
    tlshandshakev.abort = abort[0];
    try {
      eventListener.TLSHandshake(tlshandshakev);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSHandshake event handler: " +
				e.getMessage());
			OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
      errorev.errorCode = ex.getErrorCode();
      errorev.description = ex.getMessage();
			eventListener.error(errorev);
      core.setException(ex);
    }
    abort[0] = tlshandshakev.abort;
  }

  /**
   * No field of this event is copied back to the core.
   */
  @Override
  public void fireTLSPSK(java.lang.String hint, java.lang.String identity) {
		if (eventListener == null) return;
    OauthclientTLSPSKEvent tlspskv = new OauthclientTLSPSKEvent(this);
    tlspskv.host = hint;
    tlspskv.hint = identity;
    try {
      eventListener.TLSPSK(tlspskv);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSPSK event handler: " +
				e.getMessage());
			OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
      errorev.errorCode = ex.getErrorCode();
      errorev.description = ex.getMessage();
			eventListener.error(errorev);
      core.setException(ex);
    }
  }

  @Override
  public void fireTLSShutdown(java.lang.String hostname) {
		if (eventListener == null) return;
    OauthclientTLSShutdownEvent tlsshutdownv = new OauthclientTLSShutdownEvent(this);
    tlsshutdownv.host = hostname;
    try {
      eventListener.TLSShutdown(tlsshutdownv);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the TLSShutdown event handler: " +
				e.getMessage());
			OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
      errorev.errorCode = ex.getErrorCode();
      errorev.description = ex.getMessage();
			eventListener.error(errorev);
      core.setException(ex);
    }
  }

  /**
   * secondsLeft becomes the event's timeLeft, and the handler can set stop to end the wait.
   * listener.wait here is the listener's own overload taking the event, not Object.wait.
   */
  @Override
  public void fireWait(int secondsLeft, boolean[] stop) {
		if (eventListener == null) return;
    OauthclientWaitEvent waitv = new OauthclientWaitEvent(this);
    waitv.timeLeft = secondsLeft;
    waitv.stop = stop[0];
    try {
      eventListener.wait(waitv);
    }
    catch (Throwable e) {
      XmlSecurityException ex = new XmlSecurityException(e, -1, "An unhandled error occurred in the Wait event handler: " +
				e.getMessage());
			OauthclientErrorEvent errorev = new OauthclientErrorEvent(this);
      errorev.errorCode = ex.getErrorCode();
      errorev.description = ex.getMessage();
			eventListener.error(errorev);
      core.setException(ex);
    }
    stop[0] = waitv.stop;
  }

  /**
   * Holds a single listener: a later call replaces the earlier one, and nothing in the shown code
   * throws TooManyListenersException.
   */
  public synchronized void addOauthclientEventListener(OauthclientEventListener el) throws java.util.TooManyListenersException {
		eventListener = el;
  }

  /**
   * Clears the single listener slot whatever el is.
   */
  public synchronized void removeOauthclientEventListener(OauthclientEventListener el) {
		eventListener = null;
  }

}
