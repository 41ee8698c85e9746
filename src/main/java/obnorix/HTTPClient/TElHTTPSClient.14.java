package obnorix.HTTPClient;

import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBProgressEvent;
import obnorix.HTTPCommon.TElCookieManager;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * This class implements the client-side of HTTP and HTTPS protocols.
 *
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
	/**
	 * Only replaced through setCookieManager; starts out null.
	 */
	protected TElCookieManager FCookieManager;
	protected boolean FDigestAuth;
	protected boolean FForceNTLMAuth;
	protected boolean FNTLMAuth;
	protected TElStream FOutputStream;
	protected boolean FRequestCompressionGZip;
	protected int FRequestCompressionLevel;
	protected TElCustomSAMLAdapter FSAMLAdapter;
	protected boolean FSSLEnabled;
	protected String FServerReasonPhrase;
	protected int FServerStatusCode;
	/**
	 * Each event holder is created once per client and never reassigned; setters copy into these
	 * objects.
	 */
	protected TNotifyEvent FOnDocumentBegin = new TNotifyEvent();
	protected TNotifyEvent FOnDocumentEnd = new TNotifyEvent();
	protected TSBDataEvent FOnData = new TSBDataEvent();
	protected TSBHTTPHeadersEvent FOnReceivingHeaders = new TSBHTTPHeadersEvent();
	protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
	protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();
	protected TSBHTTPCookieEvent FOnCookie = new TSBHTTPCookieEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBDataEvent FOnSendData = new TSBDataEvent();
	protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
	protected TSBHTTPUnsupportedTransferEncoding FOnUnsupportedTransferEncoding = new TSBHTTPUnsupportedTransferEncoding();
	protected TSBHTTPBeforeWebSocketClientUsedEvent FOnBeforeWebSocketClientUsed = new TSBHTTPBeforeWebSocketClientUsedEvent();
	protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
	/**
	 * Proxy settings start with no host, port 3128, empty credentials, authentication mode 0 and
	 * the proxy disabled.
	 */
	protected boolean FUseOAuth2 = false;
	protected String FHTTPProxyHost = "";
	protected int FHTTPProxyPort = 3128;
	protected String FHTTPProxyUsername = "";
	protected String FHTTPProxyPassword = "";
	protected int FHTTPProxyAuthentication = 0;
	protected boolean FUseHTTPProxy = false;
	/**
	 * These four lists are created once per client and are returned directly by their getters, so
	 * they are shared with callers.
	 */
	protected TElStringList FRequestHeaders = new TElStringList();
	protected TElStringList FResponseHeaders = new TElStringList();
	protected TElStringList FRequestCookies = new TElStringList();
	protected TElStringList FResponseCookies = new TElStringList();
	protected TElHTTPRequestParams FRequestParameters;
	protected TSBHTTPKeepAlivePolicy FKeepAlivePolicy;
	protected boolean FUseCompression;
	protected int FSendBufferSize;
	protected int FMaxRedirections;
	protected TElStringList FPDoAuthor;
	protected boolean FUse100Continue;
	protected boolean FSuppressRedirectionContent;
	protected TSBHTTPVersion FVersion;
	protected boolean FIgnoreUnknownTransferEncodings;
	protected boolean FAllowHashSignInURL;
	protected boolean FKerberosAuth;
	protected boolean FAuthStickToLastURL;

	public boolean getIgnoreUnknownTransferEncodings() {
		return FIgnoreUnknownTransferEncodings;
	}

	public TSBHTTPKeepAlivePolicy getKeepAlivePolicy() {
		// This local is never read; the method always returns whatever policy was last stored,
		// which may be null if none was ever set.
		TSBHTTPKeepAlivePolicy kapStandardDefined = TSBHTTPKeepAlivePolicy.kapStandardDefined;
		return FKeepAlivePolicy;
	}

	public int getMaxRedirections() {
		return FMaxRedirections;
	}

	public TSBHTTPBeforeWebSocketClientUsedEvent getOnBeforeWebSocketClientUsed() {
		// Returns a fresh copy of the stored handler, so changing the returned event does not
		// change what this client raises; pass it back through the setter to apply a change.
		TSBHTTPBeforeWebSocketClientUsedEvent event = new TSBHTTPBeforeWebSocketClientUsedEvent();
		FOnBeforeWebSocketClientUsed.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPCookieEvent getOnCookie() {
		TSBHTTPCookieEvent event = new TSBHTTPCookieEvent();
		FOnCookie.fpcDeepCopy(event);
		return event;
	}

	public TSBDataEvent getOnData() {
		TSBDataEvent event = new TSBDataEvent();
		FOnData.fpcDeepCopy(event);
		return event;
	}

	public TNotifyEvent getOnDocumentBegin() {
		TNotifyEvent event = new TNotifyEvent();
		FOnDocumentBegin.fpcDeepCopy(event);
		return event;
	}

	public TNotifyEvent getOnDocumentEnd() {
		TNotifyEvent event = new TNotifyEvent();
		FOnDocumentEnd.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPDynamicDataNeededEvent getOnDynamicDataNeeded() {
		TSBHTTPDynamicDataNeededEvent event = new TSBHTTPDynamicDataNeededEvent();
		FOnDynamicDataNeeded.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPHeadersEvent getOnPreparedHeaders() {
		TSBHTTPHeadersEvent event = new TSBHTTPHeadersEvent();
		FOnPreparedHeaders.fpcDeepCopy(event);
		return event;
	}

	public TSBProgressEvent getOnProgress() {
		TSBProgressEvent event = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPHeadersEvent getOnReceivingHeaders() {
		TSBHTTPHeadersEvent event = new TSBHTTPHeadersEvent();
		FOnReceivingHeaders.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPRedirectionEvent getOnRedirection() {
		TSBHTTPRedirectionEvent event = new TSBHTTPRedirectionEvent();
		FOnRedirection.fpcDeepCopy(event);
		return event;
	}

	public TSBDataEvent getOnSendData() {
		TSBDataEvent event = new TSBDataEvent();
		FOnSendData.fpcDeepCopy(event);
		return event;
	}

	public TSBHTTPUnsupportedTransferEncoding getOnUnsupportedTransferEncoding() {
		TSBHTTPUnsupportedTransferEncoding encoding = new TSBHTTPUnsupportedTransferEncoding();
		FOnUnsupportedTransferEncoding.fpcDeepCopy(encoding);
		return encoding;
	}

	public TSBHTTPWebSocketConnectionEstablishedEvent getOnWebSocketConnectionEstablished() {
		TSBHTTPWebSocketConnectionEstablishedEvent event = new TSBHTTPWebSocketConnectionEstablishedEvent();
		FOnWebSocketConnectionEstablished.fpcDeepCopy(event);
		return event;
	}

	/**
	 * The stream to save incoming response body to.
	 *
	 */
	public TElStream getOutputStream() {
		return FOutputStream;
	}

	/**
	 * Exposes the internal list itself, not a copy, so callers share its contents with this
	 * client.
	 */
	protected TElStringList getProxyAuthRequest() {
		return FPDoAuthor;
	}

	/**
	 * Whether gzip compression is used when making requests.
	 *
	 */
	public boolean getRequestCompressionGZip() {
		return FRequestCompressionGZip;
	}

	/**
	 * Controls request body compression level.
	 *
	 */
	public int getRequestCompressionLevel() {
		return FRequestCompressionLevel;
	}

	/**
	 * List of cookies to be sent in the requests.
	 *
	 */
	public TElStringList getRequestCookies() {
		// Returns the live list; edits made through it change the cookies used by this client.
		return FRequestCookies;
	}

	/**
	 * Request headers.
	 *
	 */
	public TElStringList getRequestHeaders() {
		// Returns the live list, so headers added through it stay on this client until removed.
		return FRequestHeaders;
	}

	/**
	 * Request parameters.
	 *
	 */
	public TElHTTPRequestParams getRequestParameters() {
		return FRequestParameters;
	}

	/**
	 * The list of cookies returned with the last request.
	 *
	 */
	public TElStringList getResponseCookies() {
		// Returns the live list held by this client, so its contents are whatever the client last
		// stored there.
		return FResponseCookies;
	}

	/**
	 * Response headers.
	 *
	 */
	public TElStringList getResponseHeaders() {
		// Returns the live list held by this client rather than a snapshot.
		return FResponseHeaders;
	}

	/**
	 * Specifies the custom SAML adapter.
	 *
	 */
	public TElCustomSAMLAdapter getSAMLAdapter() {
		return FSAMLAdapter;
	}

	/**
	 * Indicates whether the connection is HTTPS (true), or HTTP (false).
	 *
	 */
	public boolean getSSLEnabled() {
		return FSSLEnabled;
	}

	/**
	 * The size of data buffer used in a single OnSendData event call.
	 *
	 */
	public int getSendBufferSize() {
		return FSendBufferSize;
	}

	/**
	 * The reason phrase, returned by the last request.
	 *
	 */
	public String getServerReasonPhrase() {
		return FServerReasonPhrase;
	}

	/**
	 * The status code, returned by the last request.
	 *
	 */
	public int getServerStatusCode() {
		return FServerStatusCode;
	}

	/**
	 * When set to true, HTTP/HTTPS client won't parse response body if redirection headers are received.
	 *
	 */
	public boolean getSuppressRedirectionContent() {
		return FSuppressRedirectionContent;
	}

	/**
	 * Whether the client sends an Expect: 100-continue header.
	 *
	 */
	public boolean getUse100Continue() {
		return FUse100Continue;
	}

	/**
	 * If set to true, the client will attempt to request compressed data for all requests.
	 *
	 */
	public boolean getUseCompression() {
		return FUseCompression;
	}

	/**
	 * Specifies whether Digest authentication is used.
	 *
	 */
	public boolean getUseDigestAuth() {
		return FDigestAuth;
	}

	/**
	 * Determines whether an HTTP proxy is used or not.
	 *
	 */
	public boolean getUseHTTPProxy() {
		return FUseHTTPProxy;
	}

	/**
	 * Use this property to enable or disable Kerberos authentication.
	 *
	 */
	public boolean getUseKerberosAuth() {
		return FKerberosAuth;
	}

	/**
	 * Specifies whether NTLM authentication is used.
	 *
	 */
	public boolean getUseNTLMAuth() {
		return FNTLMAuth;
	}

	/**
	 * Determines whether the connection will use an OAuth2 access token.
	 *
	 */
	public boolean getUseOAuth2() {
		return FUseOAuth2;
	}

	public void setAllowHashSignInURL(boolean allow) {
		FAllowHashSignInURL = allow;
	}

	public void setAuthStickToLastURL(boolean stick) {
		FAuthStickToLastURL = stick;
	}

	public final void setCookieManager(TElCookieManager manager) {
		// Assigning the same manager again does nothing; a null manager is stored as given.
		if (FCookieManager != manager) {
			this.FCookieManager = manager;
		}
	}

	public void setForceNTLMAuth(boolean force) {
		FForceNTLMAuth = force;
	}

	/**
	 * Authentication type used with the HTTP proxy server.
	 *
	 */
	public void setHTTPProxyAuthentication(int authentication) {
		// The value is stored without any range check.
		FHTTPProxyAuthentication = authentication;
	}

	/**
	 * Defines the host for the HTTP proxy connection (if used).
	 *
	 */
	public void setHTTPProxyHost(String host) {
		// Stored as given, including null or an empty string.
		FHTTPProxyHost = host;
	}

	/**
	 * Defines the password used to authenticate with an HTTP proxy.
	 *
	 */
	public void setHTTPProxyPassword(String password) {
		// Stored as given; no check is done on the value.
		FHTTPProxyPassword = password;
	}

	/**
	 * Defines the port for the HTTP proxy connection (if used).
	 * Values outside 1..65535 are ignored.
	 *
	 */
	public final void setHTTPProxyPort(int port) {
		// Rejects 0, negative values and anything above 65535, leaving the previous port (3128 by
		// default) in place rather than failing; setting the current value again is a no-op.
		if (port != FHTTPProxyPort && port > 0 && port < 65536) {
			this.FHTTPProxyPort = port;
		}
	}

	/**
	 * Defines the username to use when authenticating with an HTTP proxy.
	 *
	 */
	public void setHTTPProxyUsername(String username) {
		// Stored as given; no check is done on the value.
		FHTTPProxyUsername = username;
	}

	/**
	 * Sets the HTTP protocol version used for requests.
	 *
	 */
	public void setHTTPVersion(TSBHTTPVersion version) {
		// A null version is stored as given.
		FVersion = version;
	}

	/**
	 * Specifies whether unknown transfer encodings are ignored.
	 *
	 */
	public void setIgnoreUnknownTransferEncodings(boolean ignore) {
		FIgnoreUnknownTransferEncodings = ignore;
	}

	/**
	 * Defines the KeepAlive policy of the client.
	 *
	 */
	public void setKeepAlivePolicy(TSBHTTPKeepAlivePolicy policy) {
		// A null policy is stored as given and later returned by getKeepAlivePolicy.
		FKeepAlivePolicy = policy;
	}

	/**
	 * Number of times the client will follow one redirection after another.
	 * Values below -1 are ignored.
	 *
	 */
	public final void setMaxRedirections(int count) {
		// Accepts -1 and any non-negative count; anything below -1 is silently dropped and the
		// previous limit stays.
		if (count != FMaxRedirections && count >= -1) {
			this.FMaxRedirections = count;
		}
	}

	/**
	 * Raised before a WebSocket client is used.
	 *
	 */
	public void setOnBeforeWebSocketClientUsed(TSBHTTPBeforeWebSocketClientUsedEvent event) {
		// The handler's state is copied into the existing field object rather than the field being
		// replaced, so copies handed out earlier by the getter are not updated by later calls.
		event.fpcDeepCopy(this.FOnBeforeWebSocketClientUsed);
	}

	/**
	 * Raised when a cookie is received with a response from HTTP/HTTPS server.
	 *
	 */
	public void setOnCookie(TSBHTTPCookieEvent event) {
		event.fpcDeepCopy(this.FOnCookie);
	}

	/**
	 * Used to pass the server response body to the application.
	 *
	 */
	public void setOnData(TSBDataEvent event) {
		event.fpcDeepCopy(this.FOnData);
	}

	/**
	 * Raised when the client is about to start processing a new HTTP/HTTPS document.
	 *
	 */
	public void setOnDocumentBegin(TNotifyEvent event) {
		event.fpcDeepCopy(this.FOnDocumentBegin);
	}

	/**
	 * Raised when the data from an HTTP/HTTPS document has been fully processed.
	 *
	 */
	public void setOnDocumentEnd(TNotifyEvent event) {
		event.fpcDeepCopy(this.FOnDocumentEnd);
	}

	/**
	 * Raised when request body data is needed.
	 *
	 */
	public void setOnDynamicDataNeeded(TSBHTTPDynamicDataNeededEvent event) {
		event.fpcDeepCopy(this.FOnDynamicDataNeeded);
	}

	/**
	 * Raised when client has finished preparing headers to be sent to server.
	 *
	 */
	public void setOnPreparedHeaders(TSBHTTPHeadersEvent event) {
		event.fpcDeepCopy(this.FOnPreparedHeaders);
	}

	/**
	 * Allows monitoring the progress of the connection.
	 *
	 */
	public void setOnProgress(TSBProgressEvent event) {
		event.fpcDeepCopy(this.FOnProgress);
	}

	/**
	 * Raised when client has received headers from server.
	 *
	 */
	public void setOnReceivingHeaders(TSBHTTPHeadersEvent event) {
		event.fpcDeepCopy(this.FOnReceivingHeaders);
	}

	/**
	 * Raised when a redirection is received from server.
	 *
	 */
	public void setOnRedirection(TSBHTTPRedirectionEvent event) {
		event.fpcDeepCopy(this.FOnRedirection);
	}

	/**
	 * Used to get the request body from application.
	 *
	 */
	public void setOnSendData(TSBDataEvent event) {
		event.fpcDeepCopy(this.FOnSendData);
	}

	/**
	 * Raised when server's response contains an unsupported transfer encoding.
	 *
	 */
	public void setOnUnsupportedTransferEncoding(TSBHTTPUnsupportedTransferEncoding encoding) {
		encoding.fpcDeepCopy(this.FOnUnsupportedTransferEncoding);
	}

	/**
	 * Raised when a WebSocket connection has been established.
	 *
	 */
	public void setOnWebSocketConnectionEstablished(TSBHTTPWebSocketConnectionEstablishedEvent event) {
		event.fpcDeepCopy(this.FOnWebSocketConnectionEstablished);
	}

	/**
	 * Set this setting to true to enable gzip compression when making requests.
	 *
	 */
	public void setRequestCompressionGZip(boolean gzip) {
		FRequestCompressionGZip = gzip;
	}

	/**
	 * Controls request body compression level.
	 *
	 */
	public void setRequestCompressionLevel(int level) {
		// The level is stored without any range check.
		FRequestCompressionLevel = level;
	}

	/**
	 * Specifies the custom SAML adapter.
	 *
	 */
	public void setSAMLAdapter(TElCustomSAMLAdapter adapter) {
		// A null adapter is stored as given.
		FSAMLAdapter = adapter;
	}

	/**
	 * Only records the flag; no connection state is changed here.
	 */
	public void setSSLEnabled(boolean enabled) {
		FSSLEnabled = enabled;
	}

	/**
	 * The size of data buffer used in a single OnSendData event call.
	 * Non-positive values are ignored.
	 *
	 */
	public final void setSendBufferSize(int size) {
		// A zero or negative size is silently dropped, so the buffer size stays at its previous
		// value.
		if (size != FSendBufferSize && size > 0) {
			this.FSendBufferSize = size;
		}
	}

	/**
	 * When set to true, HTTP/HTTPS client won't parse response body if redirection headers are received.
	 *
	 */
	public void setSuppressRedirectionContent(boolean suppress) {
		FSuppressRedirectionContent = suppress;
	}

	/**
	 * Whether the client sends an Expect: 100-continue header.
	 *
	 */
	public void setUse100Continue(boolean use) {
		FUse100Continue = use;
	}

	/**
	 * If set to true, the client will attempt to request compressed data for all requests.
	 *
	 */
	public void setUseCompression(boolean use) {
		FUseCompression = use;
	}

	/**
	 * Specifies whether Digest authentication is used.
	 *
	 */
	public void setUseDigestAuth(boolean use) {
		FDigestAuth = use;
	}

	/**
	 * Determines whether an HTTP proxy is used or not.
	 *
	 */
	public void setUseHTTPProxy(boolean use) {
		FUseHTTPProxy = use;
	}

	/**
	 * Use this property to enable or disable Kerberos authentication.
	 *
	 */
	public void setUseKerberosAuth(boolean use) {
		FKerberosAuth = use;
	}

	/**
	 * Specifies whether NTLM authentication is used.
	 *
	 */
	public void setUseNTLMAuth(boolean use) {
		FNTLMAuth = use;
	}

	/**
	 * Determines whether the connection will use an OAuth2 access token.
	 *
	 */
	public void setUseOAuth2(boolean use) {
		FUseOAuth2 = use;
	}

}
