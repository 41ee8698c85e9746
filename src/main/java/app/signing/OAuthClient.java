/*
 * Wraps a simple OAuth2 client and the HTTPS client it sends through, both built in the
 * constructor, and exposes their settings as getters and setters that map integer codes to the
 * grant-type and keep-alive enums and strings to PKCE modes. authorize always, and getAccessToken
 * only when auto-refresh is on and a refresh is possible, wrap the library call between
 * prepareRequest (storage sync, HTTP event binding) and finishRequest in a finally block, applying
 * customParams in between. Library callbacks (error, browser launch, wait) and the base class's
 * TLS hooks are forwarded to listener, which is set only when the first constructor argument is a
 * BrowserLaunchListener. Two counters registered on authOptions read the HTTPS client's byte
 * totals back through getBytesSent and getBytesReceived.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.Base.TSBOAuth2PKCEMode;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TElSimpleOAuth2Client;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;
import obnorix.HTTPClient.TSBSimpleOAuth2LaunchBrowserEvent;
import obnorix.HTTPClient.TSBSimpleOAuth2WaitEvent;

/**
 * OAuth 2.0 client built on the ObnoRix simple OAuth2 client and its HTTPS transport.
 */
public class OAuthClient
    extends DtlsBase
    implements
        TSBErrorEvent.Callback,
        TSBSimpleOAuth2LaunchBrowserEvent.Callback,
        TSBSimpleOAuth2WaitEvent.Callback {
  /**
   * The same instance is given to oauth2Client, bindHttpClient and bindHttpEvents, so the byte
   * totals the counters report include the OAuth requests.
   */
  protected TElHTTPSClient httpClient;
  protected TElSimpleOAuth2Client oauth2Client;
  /**
   * Key/value pairs copied into oauth2Client by applyCustomParams before each authorize or
   * prepared token read.
   */
  protected HostEntryList customParams;

  /**
   * Null unless the constructor's buffCallback implements BrowserLaunchListener; every forwarding
   * hook below checks it and does nothing when it is null.
   */
  protected BrowserLaunchListener listener;

  public OAuthClient(Object buffCallback, Object clientCertCallback) {
    super(buffCallback, clientCertCallback);

    if (buffCallback instanceof BrowserLaunchListener) {
      listener = (BrowserLaunchListener) buffCallback;
    }

    httpClient = new TElHTTPSClient();
    bindHttpClient(httpClient);
    httpClient.setOnError(new TSBErrorEvent(this));

    // Auto-refresh starts on, so by default getAccessToken prepares a request whenever canRefresh
    // reports true.
    oauth2Client = new TElSimpleOAuth2Client();
    oauth2Client.setAutoRefresh(true);
    oauth2Client.setHttpClient(httpClient);
    oauth2Client.setOnLaunchBrowser(new TSBSimpleOAuth2LaunchBrowserEvent(this));
    oauth2Client.setOnWait(new TSBSimpleOAuth2WaitEvent(this));

    // The counters hold this instance, so it stays reachable from authOptions after
    // construction.
    authOptions.setSentBytesProvider(new OAuthSentBytesCounter(this));
    authOptions.setReceivedBytesProvider(new OAuthReceivedBytesCounter(this));
    customParams = new HostEntryList();
  }

  /**
   * Package-private entry for OAuthSentBytesCounter; it goes through the overridable readBytesSent
   * so a subclass can change where the count comes from.
   */
  long getBytesSent(Object sender) {
    return readBytesSent(sender);
  }

  long getBytesReceived(Object sender) {
    return readBytesReceived(sender);
  }

  // The counters always report the traffic of this component's own HTTPS client.
  protected long readBytesSent(Object sender) {
    return httpClient.getTotalBytesSent();
  }

  protected long readBytesReceived(Object sender) {
    return httpClient.getTotalBytesReceived();
  }

  @Override
  protected void onTLSShutdown(String host) {
    if (listener != null) {
      listener.fireTLSShutdown(host);
    }
  }

  @Override
  protected void onSessionInit(String serverHost, boolean[] proceed) {
    if (listener != null) {
      listener.fireTLSHandshake(serverHost, proceed);
    }
  }

  @Override
  protected void onSignRequest(String serverHost, String keyLocation, String keyFingerPrint, String digestAlgorithm, String[] signature) {
    if (listener != null) {
      listener.fireExternalSign(serverHost, keyLocation, keyFingerPrint, digestAlgorithm, signature);
    }
  }

  @Override
  protected void onCertCheck(String serverHost, String cert, boolean[] trusted) {
    if (listener != null) {
      listener.fireTLSCertValidate(serverHost, cert, trusted);
    }
  }

  @Override
  protected void onHandshakeDone(
      String serverHost, String protocol, String cipherSuite, byte[] sessionId, boolean[] tlsOK) {
    if (listener != null) {
      listener.fireTLSEstablished(serverHost, protocol, cipherSuite, sessionId, tlsOK);
    }
  }

  @Override
  protected void onTLSPSK(String host, String identity) {
    if (listener != null) {
      listener.fireTLSPSK(host, identity);
    }
  }

  /**
   * Exposes the base helper's conversions through one shared INSTANCE, which readSetting and
   * applySetting use.
   */
  public static class ValueConverter extends DtlsBase.ConnectionInfoHelper {
    public static final ValueConverter INSTANCE = new ValueConverter();

    protected ValueConverter() {
      super();
    }
  }

  @Override
  protected String readSetting(String setting) {
    if (SBStrUtils.stringEqualsIgnoreCase(setting, "CacheControl")) {
      return ValueConverter.INSTANCE.asIs(oauth2Client.getCacheControl());
    } else if (SBStrUtils.stringEqualsIgnoreCase(setting, "IDToken")) {
      return ValueConverter.INSTANCE.asIs(oauth2Client.getIDToken());
    } else if (SBStrUtils.stringEqualsIgnoreCase(setting, "PKCEMode")) {
      return getPKCEModeName();
    } else {
      return super.readSetting(setting);
    }
  }

  @Override
  protected void applySetting(String setting, String value) {
    if (SBStrUtils.stringEqualsIgnoreCase(setting, "CacheControl")) {
      oauth2Client.setCacheControl(ValueConverter.INSTANCE.asText(value));
    } else if (SBStrUtils.stringEqualsIgnoreCase(setting, "PKCEMode")) {
      oauth2Client.setPKCEMode(parsePKCEMode(value));
    } else {
      super.applySetting(setting, value);
    }
  }

  /**
   * Returns the same lowercase names parsePKCEMode accepts, so a value read here can be written
   * back; null or any other enum value gives an empty string.
   */
  protected String getPKCEModeName() {
    TSBOAuth2PKCEMode modeEnumItem = oauth2Client.getPKCEMode();

    if (modeEnumItem == null) {
      return "";
    } else if (modeEnumItem == TSBOAuth2PKCEMode.pkceNone) {
      return "none";
    } else if (modeEnumItem == TSBOAuth2PKCEMode.pkcePlain) {
      return "plain";
    } else if (modeEnumItem == TSBOAuth2PKCEMode.pkceS256) {
      return "s256";
    } else {
      return "";
    }
  }

  /**
   * Lenient: "s256" and "sha256" both give S256, while "none", empty or unrecognised text all
   * select pkceNone without an error. Example: "SHA256" gives pkceS256, "S-256" gives pkceNone.
   */
  protected TSBOAuth2PKCEMode parsePKCEMode(String modeStr) {
    if (SBStrUtils.stringEqualsIgnoreCase(modeStr, "plain")) {
      return TSBOAuth2PKCEMode.pkcePlain;
    } else if (SBStrUtils.stringEqualsIgnoreCase(modeStr, "s256")
        || SBStrUtils.stringEqualsIgnoreCase(modeStr, "sha256")) {
      return TSBOAuth2PKCEMode.pkceS256;
    } else {
      return TSBOAuth2PKCEMode.pkceNone;
    }
  }

  /**
   * Pairs with finishRequest; callers run the library call between the two and call finishRequest
   * from a finally block so storages are cleared even when the call throws.
   */
  protected void prepareRequest() {
    syncStorages();
    bindHttpEvents(httpClient);
  }

  protected void finishRequest() {
    clearStorages();
  }

  /**
   * An empty list clears the library's custom params; a non-empty list only sets each entry, so a
   * key dropped from the list after an earlier call is not cleared here. With duplicate keys the
   * later entry is set last.
   */
  protected void applyCustomParams() {
    if (customParams.count() == 0) {
      oauth2Client.clearCustomParams();
    } else {
      int count = customParams.count();
      for (int ind = 0; ind < count; ind++) {
        HostEntry item = customParams.getEntry(ind);
        oauth2Client.setCustomParam(item.getKey(), item.getValue());
      }
    }
  }

  /**
   * Codes 0 to 3 are authorization code, implicit, resource owner password and client credentials,
   * the same order getGrantType returns. For any other code the return after throwIntError keeps
   * setGrantType from being called with null.
   */
  public void setGrantType(int value) {
    TSBOAuth2GrantType modeEnumItem = null;

    if (value == 0) {
      modeEnumItem = TSBOAuth2GrantType.oauthAuthorizationCode;
    } else if (value == 1) {
      modeEnumItem = TSBOAuth2GrantType.oauthImplicit;
    } else if (value == 2) {
      modeEnumItem = TSBOAuth2GrantType.oauthResourceOwnerPassword;
    } else if (value == 3) {
      modeEnumItem = TSBOAuth2GrantType.oauthClientCredentials;
    } else {
      CoreUtils.throwIntError(0x100004, "Unsupported OAuth grant type");
      return;
    }

    oauth2Client.setGrantType(modeEnumItem);
  }

  /**
   * A null grant type takes the empty first branch and reaches the error below, as does any value
   * outside the four mapped ones; the trailing 0 is returned only if throwIntError returns.
   */
  public int getGrantType() {
    TSBOAuth2GrantType modeEnumItem = oauth2Client.getGrantType();

    if (modeEnumItem == null) {
    } else if (modeEnumItem == TSBOAuth2GrantType.oauthAuthorizationCode) {
      return 0;
    } else if (modeEnumItem == TSBOAuth2GrantType.oauthImplicit) {
      return 1;
    } else if (modeEnumItem == TSBOAuth2GrantType.oauthResourceOwnerPassword) {
      return 2;
    } else if (modeEnumItem == TSBOAuth2GrantType.oauthClientCredentials) {
      return 3;
    }

    CoreUtils.throwIntError(0x100004, "Unsupported OAuth grant type");
    return 0;
  }

  public HostEntryList getCustomParams() {
    return customParams;
  }

  /**
   * Codes 0 to 3 map in the same order getKeepAlivePolicy uses; other codes go to throwIntError
   * and leave the HTTPS client's policy unchanged.
   */
  public void setKeepAlivePolicy(int value) {
    TSBHTTPKeepAlivePolicy selectedPolicy = null;
    if (value == 0) {
      selectedPolicy = TSBHTTPKeepAlivePolicy.kapStandardDefined;
    } else if (value == 1) {
      selectedPolicy = TSBHTTPKeepAlivePolicy.kapPreferKeepAlive;
    } else if (value == 2) {
      selectedPolicy = TSBHTTPKeepAlivePolicy.kapRelyOnServer;
    } else if (value == 3) {
      selectedPolicy = TSBHTTPKeepAlivePolicy.kapKeepAlivesDisabled;
    } else {
      CoreUtils.throwIntError(0x100004, "Unsupported keep-alive policy");
      return;
    }

    httpClient.setKeepAlivePolicy(selectedPolicy);
  }

  /**
   * Null or an unmapped policy falls through to throwIntError, like getGrantType.
   */
  public int getKeepAlivePolicy() {
    TSBHTTPKeepAlivePolicy policy = httpClient.getKeepAlivePolicy();

    if (policy == null) {
    } else if (policy == TSBHTTPKeepAlivePolicy.kapStandardDefined) {
      return 0;
    } else if (policy == TSBHTTPKeepAlivePolicy.kapPreferKeepAlive) {
      return 1;
    } else if (policy == TSBHTTPKeepAlivePolicy.kapRelyOnServer) {
      return 2;
    } else if (policy == TSBHTTPKeepAlivePolicy.kapKeepAlivesDisabled) {
      return 3;
    }
    
    CoreUtils.throwIntError(0x1300001, "Unsupported keep-alive policy");
    return 0;
  }

  public void setTimeout(int value) {
    oauth2Client.setTimeout(value);
  }

  public int getTimeout() {
    return oauth2Client.getTimeout();
  }

  public void setAuthURL(String value) {
    oauth2Client.setAuthURL(value);
  }

  public String getAuthURL() {
    return oauth2Client.getAuthURL();
  }

  public void setClientID(String value) {
    oauth2Client.setClientID(value);
  }

  public String getClientID() {
    return oauth2Client.getClientID();
  }

  public void setClientSecret(String value) {
    oauth2Client.setClientSecret(value);
  }

  public String getClientSecret() {
    return oauth2Client.getClientSecret();
  }

  public void setRedirectURL(String value) {
    oauth2Client.setRedirectURL(value);
  }

  public String getRedirectURL() {
    return oauth2Client.getRedirectURL();
  }

  public void setScope(String value) {
    oauth2Client.setScope(value);
  }

  public String getScope() {
    return oauth2Client.getScope();
  }

  public void setState(String value) {
    oauth2Client.setState(value);
  }

  public String getState() {
    return oauth2Client.getState();
  }

  public void setTokenURL(String value) {
    oauth2Client.setTokenURL(value);
  }

  public String getTokenURL() {
    return oauth2Client.getTokenURL();
  }

  public void setUsername(String value) {
    oauth2Client.setUsername(value);
  }

  public String getUsername() {
    return oauth2Client.getUsername();
  }

  public void setPassword(String value) {
    oauth2Client.setPassword(value);
  }

  public String getPassword() {
    return oauth2Client.getPassword();
  }

  public void setAutoRefresh(boolean value) {
    oauth2Client.setAutoRefresh(value);
  }

  public boolean isAutoRefresh() {
    return oauth2Client.getAutoRefresh();
  }

  /**
   * Null or empty clears the stored response, and getFailureText then returns the empty string
   * because the count is zero.
   */
  public void setFailureText(String value) {
    if (CoreUtils.isNullOrEmpty(value)) {
      oauth2Client.getFailureResponse().clear();
    } else {
      oauth2Client.getFailureResponse().setText(value);
    }
  }

  public String getFailureText() {
    return (oauth2Client.getFailureResponse().getCount() == 0 ? CoreUtils.emptyString() : oauth2Client.getFailureResponse().getText());
  }

  public void setRefreshToken(String value) {
    oauth2Client.setRefreshToken(value);
  }

  public String getRefreshToken() {
    return oauth2Client.getRefreshToken();
  }

  public void setAccessToken(String value) {
    oauth2Client.setAccessToken(value);
  }

  public String getTokenType() {
    return oauth2Client.getTokenType();
  }

  /**
   * Same clear-or-set rule as setFailureText, applied to the success response.
   */
  public void setSuccessText(String value) {
    if (CoreUtils.isNullOrEmpty(value)) {
      oauth2Client.getSuccessResponse().clear();
    } else {
      oauth2Client.getSuccessResponse().setText(value);
    }
  }

  public String getSuccessText() {
    return (oauth2Client.getSuccessResponse().getCount() == 0 ? CoreUtils.emptyString() : oauth2Client.getSuccessResponse().getText());
  }

  public int getExpiresIn() {
    return oauth2Client.getExpiresIn();
  }

  public void setExpiresAt(String value) {
    oauth2Client.setExpiresAt(CoreUtils.parseDate(value));
  }

  public String getExpiresAt() {
    return CoreUtils.dateToString(oauth2Client.getExpiresAt());
  }

  public String getIDToken() {
    return oauth2Client.getIDToken();
  }

  /**
   * Order matters: storages are synced and events bound, custom params applied, then the Before
   * intercepts let handlers adjust both library objects before authorize runs. The After intercept
   * is skipped when the call throws through wrapAndThrow, but finishRequest still runs.
   */
  public boolean authorize() {
    boolean ret = false;

    prepareRequest();
    applyCustomParams();

    // These fire before the try block, so finishRequest covers only the library call and the After
    // intercept.
    fireIntercept(0, "OAuthClient.BeforeAuthorize.SimpleOAuth2Client", oauth2Client);
    fireIntercept(0, "OAuthClient.BeforeAuthorize.HTTPSClient", httpClient);

    try {
      try {
        ret = oauth2Client.authorize();
      }
      catch(Exception ex) {
        StreamUtils.wrapAndThrow(ex);
      }

      fireIntercept(0, "OAuthClient.AfterAuthorize.SimpleOAuth2Client", oauth2Client);
    } finally {
      finishRequest();
    }

    return ret;
  }

  /**
   * With auto-refresh on and canRefresh false, the stored token is returned without preparing a
   * request. When a refresh is possible, the request is prepared and params applied first in case
   * the library call refreshes. With auto-refresh off, the library getter runs without any
   * preparation.
   */
  public String getAccessToken() {
    String ret = null;

    if(oauth2Client.getAutoRefresh()) {
      if (!oauth2Client.canRefresh()) {
        ret = oauth2Client.getAccessToken();
        return ret;
      }

      prepareRequest();
      applyCustomParams();
    }

    ret = null;

    try {
      try{
        ret = oauth2Client.getAccessToken();
      }
      catch(Exception ex) {
        StreamUtils.wrapAndThrow(ex);
      }
    } finally {
      // The request was only prepared when a refresh could take place.
      if(oauth2Client.getAutoRefresh()) {
        finishRequest();
      }
    }

    return ret;
  }

  @Override
  public final void tsbErrorEventCallback(org.freepascal.rtl.TObject sender, int ErrorCode, boolean Fatal, boolean Remote) {
    if (listener != null) {
      listener.fireError(ErrorCode, "");
    }
  }

  @Override
  public final void tsbSimpleOAuth2LaunchBrowserEventCallback(org.freepascal.rtl.TObject sender, String LaunchURL) {
    if (listener != null) {
      // The listener receives a one-element array that starts at false and may set it.
      boolean[] allow = CoreUtils.singletonBooleanArray(false);
      listener.fireLaunchBrowser(LaunchURL, allow);
      CoreUtils.unpackBoolean(allow);
    }
  }

  @Override
  public final void tsbSimpleOAuth2WaitEventCallback(org.freepascal.rtl.TObject sender, int Timeout, TSBBoolean Cancel) {
    if (listener == null) {
      return;
    }

    boolean[] cancelInt = CoreUtils.singletonBooleanArray(Cancel.value);
    listener.fireWait(Timeout, cancelInt);
    Cancel.value = CoreUtils.unpackBoolean(cancelInt);
  }


}
