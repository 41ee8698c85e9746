/*
 * Serves HTTP/1.x requests over a wrapped TLS server object. Decrypted bytes arrive in intDoData,
 * which buffers them and runs processRawData through the stages held in FConnStage; parseHeader
 * reads the request line and headers. parseHeader also finds the session from a cookie or bearer
 * token, runs checkAuthorization for Basic, Digest or form login, and dispatches logout, OAuth2
 * and WebSocket upgrade requests. A reply goes out as sendResponseHeaders, then sendResponseData
 * through the compression and chunking encoders, then responseComplete, which flushes the encoders
 * and frees the response parameters. FCurrentRequestParams, FCurrentSession and FCurrentCookie
 * hold the per-request state that all of these methods share.
 */
package obnorix.HTTPServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;
import org.freepascal.rtl.FpcBaseProcVarType;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import org.freepascal.rtl.TObject;
import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TElStringList;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.Base.EConvertError;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.SSLCommon.TElCustomSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;
import java.util.Date;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.SBConstants;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPCommon.SBHTTPSCommon;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.HTTPCommon.TSBHTTPMethod;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.SSLCommon.TElSSLClass;

/**
 * The TLS connection is owned through FServer. The certificate-handler container interface is met
 * by casting FServer and forwarding add, remove and lookup to it, so this class keeps no handler
 * list of its own.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
  /**
   * Server-side keep-alive switch. When error, auth and status pages choose UseKeepAlive, it is
   * ANDed with the request's keep-alive flag. The constructor does not set it, so it starts at the
   * Java default of false.
   */
  protected boolean FAllowKeepAlive;
  /**
   * Lookup of registered OAuth2 clients by client ID. parseHeader only routes token-URL POSTs and
   * OAuth2 URLs when this is non-null and FUseOAuth2 is set. The code, token and grant handlers
   * call find on it. Destroy does not free it.
   */
  protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
  /**
   * Enables the Basic scheme. checkAuthorization accepts an Authorization header that starts with
   * BASIC, addAuthHeaders advertises the scheme in 401 replies, and parseHeader sets RequireAuth
   * while it is on.
   */
  protected boolean FAuthBasic;
  /**
   * Enables the Digest scheme. It is checked in checkAuthorization and advertised with a fresh
   * nonce and opaque value by addAuthHeaders. Like Basic, it makes every parsed request require
   * authorization.
   */
  protected boolean FAuthDigest;
    // AuthDigestExpire keeps the number of seconds after which the Digest Authorization is not
    // valid. A value of zero or less makes Authorization always valid.
  protected int FAuthDigestExpire;
  /**
   * Holds the sessions. When it is null, parseHeader skips session lookup and creation, web-form
   * mode does not set RequireAuth, and doRequestBodyReceived ignores collected login or token
   * data. Destroy does not free it.
   */
  protected TElHTTPCustomSessionManager FSessionManager;
    // this is the interface class for an HTTPS server
    /**
     * The underlying ObnoRix wrapped raw SSL connection.
     */
  protected TElSSLServer FServer;
  /**
   * Decodes chunked request bodies for processTransferEncodedData. open and each parsed header
   * reset it with initialize(false), so a new body never continues a previous chunk state.
   */
  protected TElHTTPChunkedProcessor FReqChunkedProcessor;
    //chunked and compression processors for requests and server responses
  protected TElHTTPChunkedProcessor FRespChunkedProcessor;
  /**
   * Decodes gzip or deflate request bodies inside processContentEncodedData. It is reset per
   * request in parseHeader and also by close.
   */
  protected TElHTTPCompressedProcessor FReqCompressedProcessor;
  /**
   * Encodes response bodies while FRealCompressed is set. sendResponseHeaders sets its level and
   * its gzip or deflate mode, composeResponseHeader reinitializes it, and close resets it.
   */
  protected TElHTTPCompressedProcessor FRespCompressedProcessor;
    //web sockets server
  protected TElWebSocketServer FWSServer;
  /**
   * When true, a reply to a request that announced a body (a positive Content-Length or chunked)
   * is sent without keep-alive and the connection closes. When false, the connection may stay open
   * and the body is read in the body stage with no reply.
   */
  protected boolean FCloseConnectionOnUnauthorizedData;
  /**
   * Selects session-based form login instead of header schemes in checkAuthorization. It only
   * makes requests require authorization when FSessionManager is also set.
   */
  protected boolean FAuthWebForm;
  /**
   * A POST to this exact URL skips checkAuthorization and has its body collected as login form
   * data for doRequestBodyReceived. It also fills %URL% in the login page, so the form posts back
   * here.
   */
  protected String FLoginURL;
  /**
   * A GET to this exact URL, once authorized and accepted by OnRequestHeadersReceived, removes the
   * current session from the manager, raises OnSessionDestroy and frees the session.
   */
  protected String FLogoutURL;
  /**
   * HTML for the login page. sendAuthRequiredPage replaces %URL%, %LOGIN% and %PASSWORD%, and with
   * CSRF protection also %CSRF% and %CSRF_TOKEN%. Other placeholders are left as typed.
   */
  protected String FAuthFormTemplate;
  /**
   * Byte cap on FCollectedData. doData skips any incoming piece that would push the total past it.
   * For example, with 10240, holding 10000 bytes and receiving 300 more drops those 300 bytes.
   */
  protected int FLoginRequestSizeLimit;
  /**
   * Passed to TElHTTPSession.generate for every new session. A positive value also adds an Expires
   * attribute, taken from the session's expiry, to the Set-Cookie value.
   */
  protected int FSessionTTL;
  /**
   * Seconds of access-token life. It is multiplied by 1000 for dateTimeAddMillis when setting
   * token expiry and is sent as expires_in. The default 3600 adds 3600000 ms and sends expires_in
   * 3600.
   */
  protected int FTokenTTL;
  /**
   * Read by extractSessionID to find the session ID in request cookies. It is also the name part
   * of the Set-Cookie value, e.g. name S and ID 42 give S=42; Path=/.
   */
  protected String FSessionCookieName;
  /**
   * Session of the request being handled. parseHeader, the password and client-credential grants,
   * and logout set or clear it. It can be null when no session manager is set, the session
   * expired, or an OAuth2 access token expired.
   */
  protected TElHTTPSession FCurrentSession;
  /**
   * Names of the login and password fields. doRequestBodyReceived reads them from the collected
   * form, and the login page template gets them through %LOGIN% and %PASSWORD%.
   */
  protected String FAuthFormLoginFieldName;
  protected String FAuthFormPasswordFieldName;
  /**
   * Name of the hidden form field whose value must equal the session's CSRF value on a login POST
   * when CSRF protection is on.
   */
  protected String FCSRFFieldName;
  /**
   * After logout removes the session, the request URL is rewritten to this page and SkipAuth is
   * set, so the next step can serve it without credentials. An empty value leaves the URL
   * unchanged.
   */
  protected String FAfterLogoutPage;
  /**
   * Turns on bearer-token session lookup, access-token expiry checks, and routing of the token and
   * authorization URLs, provided an application storage is also set.
   */
  protected boolean FUseOAuth2;
  /**
   * Compared with the request URL stripped of its query. A match routes an authorized request to
   * processOAuth2Request.
   */
  protected String FAuthorizationURL;
  /**
   * With OAuth2 and application storage set, a POST here skips session lookup and authorization.
   * Its body is collected and handled as a grant request in doRequestBodyReceived.
   */
  protected String FTokenURL;
  /**
   * Base of the deny link. The session's random confirm postfix is appended, so only the exact
   * link printed on that session's confirmation page matches.
   */
  protected String FAuthDenyURL;
  /**
   * Base of the allow link, suffixed with the same confirm postfix. A match issues the code or
   * token redirect for the session's grant type.
   */
  protected String FAuthAllowURL;
  /**
   * Confirmation page HTML. prepareConfirmationPage fills %APPNAME%, %SCOPE%, %ALLOW_URL% and
   * %DENY_URL%.
   */
  protected String FConfirmPageTemplate;
  /**
   * Sent as token_type in token replies. extractAccessToken also requires the first word of the
   * Authorization header to equal it before taking the second word as a token.
   */
  protected String FTokenType;
  /**
   * When non-empty, a deny request is rewritten to this URL with SkipAuth set after the session's
   * OAuth2 state is reset.
   */
  protected String FAuthorizationDeniedPage;
  /**
   * Gate for OnRequestBodyReceived. parseHeader sets it true for each request and clears it when
   * the request was already answered internally: OAuth2 redirects and pages, a failed automatic
   * 403, and the login page.
   */
  protected boolean FFireOnBodyEvent;
  /**
   * Length passed to sbRndString for access tokens, refresh tokens and authorization codes.
   */
  protected int FTokenLength;
  /**
   * When true, the login page gets a per-session random token in a hidden field, and a login POST
   * whose field does not match gets 400.
   */
  protected boolean FUseCSRFAttacksProtection;
  /**
   * Login tries allowed per session. Once AuthAttempts reaches it, a login POST gets 403. Zero or
   * less turns the limit off.
   */
  protected int FMaxLoginAttempts;
  /**
   * When set, requests whose method ordinal is 3 get SkipAuth, so checkAuthorization lets them
   * through without credentials.
   */
  protected boolean FAllowOptionsResponseWithoutAuth;
  /**
   * Received bytes not yet consumed, such as a header that has not been fully received. intDoData
   * prepends them to the next buffer and keeps the unconsumed tail here again.
   */
  protected byte[] FInBuffer;
  /**
   * When true, a request refused by OnRequestHeadersReceived or OnAfterAuthorization gets an
   * automatic 403 reply.
   */
  protected boolean FSendForbiddenAuto;
  /**
   * Body bytes gathered by doData for a login or token POST. doRequestBodyReceived turns them into
   * a string and releases them.
   */
  protected byte[] FCollectedData;
  /**
   * Set by parseHeader only for login-URL and token-URL POSTs, and cleared for every other request
   * and after the data is used.
   */
  protected boolean FCollectReceivedData;
  /**
   * Parser stage for the next bytes: header, body or raw pass-through. processRawData switches on
   * its ordinal, and parseHeader and the send helpers move it between stages.
   */
  protected TSBHTTPServerConnStage FConnStage;
  /**
   * Realm placed in both WWW-Authenticate headers. sendAuthRequired throws before replying when it
   * is empty.
   */
  protected String FAuthRealm;
    /**
     * Holds the request currently being authorized; both auth event handlers receive it, so it
     * must be set before doGetUserDigestAuthInfo or doVerifyUserAuthInfo is called.
     */
    // CurrentRequestParams keeps the parameters parsed from the current request.
  protected TElHTTPServerRequestParams FCurrentRequestParams;
  /**
   * Set by sendResponseHeaders to the caller's object and freed by responseComplete. While it is
   * null, the body pipeline sends bytes unencoded.
   */
  protected TElHTTPServerResponseParams FCurrentResponseParams;
  /**
   * Set-Cookie value for a new session, waiting for the next generated page. sendAuthRequiredPage
   * and sendPageWithStatusCode add it to their response and then release it, so it is sent once.
   */
  protected String FCurrentCookie;

  /**
   * The event fields below hold user handlers. Most do* methods test method.code for null and skip
   * the call when no handler is assigned.
   */
  protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
  protected TSBDataEvent FOnData = new TSBDataEvent();
  /**
   * Digest secrets come only from this handler. doGetUserDigestAuthInfo throws when it is
   * unassigned, so enabling Digest requires it.
   */
  protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
  /**
   * Credential checks for Basic, form login and the password grant go through this handler.
   * doVerifyUserAuthInfo throws when it is unassigned.
   */
  protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
  protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnSend = new TSBSendEvent();
  protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
  protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
  protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
  protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
  protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
  protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
  protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
  protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
  protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
  protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
  /**
   * Fired after authorization succeeds. Its Accept flag, preset to true, can refuse the request,
   * which then gets an automatic 403 when FSendForbiddenAuto is set.
   */
  protected TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();
  /**
   * Fired after the logout and OAuth2 checks and before the stage switch. Refusing here also leads
   * to the automatic 403.
   */
  protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();
  protected TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();
  protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();
  protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
  /**
   * Lets the user edit the final response header list in composeResponseHeader. Exceptions from it
   * pass through defaultExceptionHandler, which decides whether they propagate.
   */
  protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
  protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
  protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
  protected TSBHTTPSessionEvent FOnSessionUpdate = new TSBHTTPSessionEvent();
  protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
  protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
  protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
  protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();

  static {
    // The helper it calls is empty, so loading the class has no side effects.
    fpc_init_typed_consts_helper();
  }

  /**
   * Creates the TLS server and binds each of its callbacks to a handler method of this object by
   * name and parameter types. Renaming a handler or changing its parameters must be mirrored here.
   * The remaining lines set default paths, templates, limits and flags.
   */
  public TElHTTPSServer() {
    // Class.forName lookups may throw checked exceptions; they are rethrown unchecked
    try {
      FServer = new TElSSLServer();
      // doSend only reports outgoing bytes to OnSend. Actual transmission stays with the TLS
      // layer.
      FServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("[B")}));
      // doReceive lets OnReceive supply incoming raw bytes through Written.
      FServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("[B"), Integer.TYPE, Class.forName("obnorix.Base.TSBInteger")}));
      // Decrypted application data goes to intDoData, the entry point of the request parser.
      FServer.setOnData(new TSBDataEvent(this, "intDoData", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("[B")}));
      FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{Class.forName("org.freepascal.rtl.TObject")}));
      // doCertificateValidate presets the result to invalid, so client certificates fail unless
      // OnCertificateValidate accepts them.
      FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("obnorix.Base.TElX509Certificate"), Class.forName("obnorix.Base.TElX509CertificateValidateResult")}));
      FServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[]{Class.forName("org.freepascal.rtl.TObject")}));
      FServer.setOnError(new TSBErrorEvent(this, "doSSLError", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));
      FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("obnorix.SSLCommon.TSBSSLExtensionDisposition")}));
      FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("obnorix.SSLCommon.TSBSSLExtensionDisposition")}));
      FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("[B"), Class.forName("obnorix.Base.TSBInteger")}));
      FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("obnorix.Base.TSBCloseReason")}));
      FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Boolean.TYPE, Class.forName("obnorix.Base.TSBBoolean")}));
      FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("obnorix.SSLCommon.TElClientCertURLsSSLExtension"), Class.forName("obnorix.Base.TElMemoryCertStorage")}));
      // doGetSrpDb returns false unless OnGetSrpDb is assigned, so SRP logins fail without a
      // handler.
      FServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("java.lang.String"),
          Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B")}));
      // Two processors for each direction: requests are decoded, responses are encoded.
      FReqChunkedProcessor = new TElHTTPChunkedProcessor();
      FRespChunkedProcessor = new TElHTTPChunkedProcessor();
      FReqCompressedProcessor = new TElHTTPCompressedProcessor();
      FRespCompressedProcessor = new TElHTTPCompressedProcessor();
      FWSServer = null;
      // Refused requests get an automatic 403 by default.
      FSendForbiddenAuto = true;
      FAuthRealm = "ObnoRix";
      FCloseConnectionOnUnauthorizedData = true;
      FAuthWebForm = false;
      FLoginURL = "/sbb/login";
      FLogoutURL = "/sbb/logout";
      // Default login form. Its placeholders are replaced in sendAuthRequiredPage, and the CSRF
      // field is filled only when CSRF protection is on.
      FAuthFormTemplate = "<html><head><title>HTTP Login Page</title></head><body><center><h1>Enter login credentials</h2><form action=\"%URL%\" method=\"POST\">Login:<br/><input type=\"text\" name=\"%LOGIN%\"/><br/>Password:<br/><input type=\"password\" name=\"%PASSWORD%\"/><br/><input type=\"hidden\" name=\"%CSRF%\" value=\"%CSRF_TOKEN%\"/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
      FLoginRequestSizeLimit = 10240;
      // Positive, so new session cookies get an Expires attribute by default.
      FSessionTTL = 1800000;
      // Default token life: expiry is set 3600 × 1000 ms ahead and expires_in is sent as 3600.
      FTokenTTL = 3600;
      FSessionCookieName = "SECUREBLACKBOXSESSION";
      FCurrentSession = null;
      FAuthFormLoginFieldName = "login";
      FAuthFormPasswordFieldName = "password";
      FCSRFFieldName = "_csrf";
      FAfterLogoutPage = "/";
      FUseOAuth2 = false;
      FAuthorizationURL = "/oauth";
      FTokenURL = "/token";
      FAuthDenyURL = "/oauth/deny";
      FAuthAllowURL = "/oauth/allow";
      FConfirmPageTemplate = "<html><head><title>ObnoRix OAuth2 Confirmation Page</title></head><body><center><h1>An application would like to connect to your account!</h1><h2>The application %APPNAME% would like the ability to access:</h2><h3>%SCOPE%</h3><button type=\"button\" id=\"yes\">Yes</button><button type=\"button\" id=\"no\">No</button></center><script>document.getElementById('yes').onclick = function() {window.location = \"%ALLOW_URL%\";};document.getElementById('no').onclick = function() {window.location = \"%DENY_URL%\";};</script></body></html>";
      FCurrentCookie = SBStrUtils.EmptyString;
      FTokenType = "Bearer";
      FAuthorizationDeniedPage = SBStrUtils.EmptyString;
      FFireOnBodyEvent = true;
      // Tokens and codes are 40 random characters by default.
      FTokenLength = 40;
      FUseCSRFAttacksProtection = true;
      // With 3, once three attempts have been counted on a session, the next login POST gets 403.
      FMaxLoginAttempts = 3;
      FAllowOptionsResponseWithoutAuth = false;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  public void Destroy() {
    if (FWSServer != null) {
      // freeAndNil takes a one-element holder so it can clear the reference; the field is read
      // back from the holder afterwards.
      Object[] wsServer = {FWSServer};
      SBUtils.freeAndNil(wsServer);
      FWSServer = (TElWebSocketServer) wsServer[0];
    }
    Object[] server = {FServer};
    SBUtils.freeAndNil(server);
    FServer = (TElSSLServer) server[0];
    Object[] requestParams = {FCurrentRequestParams};
    SBUtils.freeAndNil(requestParams);
    FCurrentRequestParams = (TElHTTPServerRequestParams) requestParams[0];
    Object[] responseParams = {FCurrentResponseParams};
    SBUtils.freeAndNil(responseParams);
    FCurrentResponseParams = (TElHTTPServerResponseParams) responseParams[0];
    Object[] reqChunked = {FReqChunkedProcessor};
    SBUtils.freeAndNil(reqChunked);
    FReqChunkedProcessor = (TElHTTPChunkedProcessor) reqChunked[0];
    Object[] respChunked = {FRespChunkedProcessor};
    SBUtils.freeAndNil(respChunked);
    FRespChunkedProcessor = (TElHTTPChunkedProcessor) respChunked[0];
    Object[] reqCompressed = {FReqCompressedProcessor};
    SBUtils.freeAndNil(reqCompressed);
    FReqCompressedProcessor = (TElHTTPCompressedProcessor) reqCompressed[0];
    Object[] respCompressed = {FRespCompressedProcessor};
    SBUtils.freeAndNil(respCompressed);
    FRespCompressedProcessor = (TElHTTPCompressedProcessor) respCompressed[0];
    // releaseArray and releaseString use the same holder pattern; each field is reassigned from
    // the holder so it keeps whatever value the helper left.
    byte[][] inBuffer = new byte[1][];
    system.fpc_initialize_array_dynarr(inBuffer, 0);
    inBuffer[0] = FInBuffer;
    SBUtils.releaseArray(inBuffer);
    FInBuffer = inBuffer[0];
    String[] loginURL = new String[1];
    system.fpc_initialize_array_unicodestring(loginURL, 0);
    loginURL[0] = FLoginURL;
    SBUtils.releaseString(loginURL);
    FLoginURL = loginURL[0];
    String[] logoutURL = new String[1];
    system.fpc_initialize_array_unicodestring(logoutURL, 0);
    logoutURL[0] = FLogoutURL;
    SBUtils.releaseString(logoutURL);
    FLogoutURL = logoutURL[0];
    String[] authFormTemplate = new String[1];
    system.fpc_initialize_array_unicodestring(authFormTemplate, 0);
    authFormTemplate[0] = FAuthFormTemplate;
    SBUtils.releaseString(authFormTemplate);
    FAuthFormTemplate = authFormTemplate[0];
    String[] sessionCookieName = new String[1];
    system.fpc_initialize_array_unicodestring(sessionCookieName, 0);
    sessionCookieName[0] = FSessionCookieName;
    SBUtils.releaseString(sessionCookieName);
    FSessionCookieName = sessionCookieName[0];
    String[] loginFieldName = new String[1];
    system.fpc_initialize_array_unicodestring(loginFieldName, 0);
    loginFieldName[0] = FAuthFormLoginFieldName;
    SBUtils.releaseString(loginFieldName);
    FAuthFormLoginFieldName = loginFieldName[0];
    String[] passwordFieldName = new String[1];
    system.fpc_initialize_array_unicodestring(passwordFieldName, 0);
    passwordFieldName[0] = FAuthFormPasswordFieldName;
    SBUtils.releaseString(passwordFieldName);
    FAuthFormPasswordFieldName = passwordFieldName[0];
    String[] afterLogoutPage = new String[1];
    system.fpc_initialize_array_unicodestring(afterLogoutPage, 0);
    afterLogoutPage[0] = FAfterLogoutPage;
    SBUtils.releaseString(afterLogoutPage);
    FAfterLogoutPage = afterLogoutPage[0];
    String[] authorizationURL = new String[1];
    system.fpc_initialize_array_unicodestring(authorizationURL, 0);
    authorizationURL[0] = FAuthorizationURL;
    SBUtils.releaseString(authorizationURL);
    FAuthorizationURL = authorizationURL[0];
    String[] confirmPageTemplate = new String[1];
    system.fpc_initialize_array_unicodestring(confirmPageTemplate, 0);
    confirmPageTemplate[0] = FConfirmPageTemplate;
    SBUtils.releaseString(confirmPageTemplate);
    FConfirmPageTemplate = confirmPageTemplate[0];
    String[] authDenyURL = new String[1];
    system.fpc_initialize_array_unicodestring(authDenyURL, 0);
    authDenyURL[0] = FAuthDenyURL;
    SBUtils.releaseString(authDenyURL);
    FAuthDenyURL = authDenyURL[0];
    String[] authAllowURL = new String[1];
    system.fpc_initialize_array_unicodestring(authAllowURL, 0);
    authAllowURL[0] = FAuthAllowURL;
    SBUtils.releaseString(authAllowURL);
    FAuthAllowURL = authAllowURL[0];
    String[] currentCookie = new String[1];
    system.fpc_initialize_array_unicodestring(currentCookie, 0);
    currentCookie[0] = FCurrentCookie;
    SBUtils.releaseString(currentCookie);
    FCurrentCookie = currentCookie[0];
    String[] tokenURL = new String[1];
    system.fpc_initialize_array_unicodestring(tokenURL, 0);
    tokenURL[0] = FTokenURL;
    SBUtils.releaseString(tokenURL);
    FTokenURL = tokenURL[0];
    String[] tokenType = new String[1];
    system.fpc_initialize_array_unicodestring(tokenType, 0);
    tokenType[0] = FTokenType;
    SBUtils.releaseString(tokenType);
    FTokenType = tokenType[0];
    String[] deniedPage = new String[1];
    system.fpc_initialize_array_unicodestring(deniedPage, 0);
    deniedPage[0] = FAuthorizationDeniedPage;
    SBUtils.releaseString(deniedPage);
    FAuthorizationDeniedPage = deniedPage[0];
    String[] csrfFieldName = new String[1];
    system.fpc_initialize_array_unicodestring(csrfFieldName, 0);
    csrfFieldName[0] = FCSRFFieldName;
    SBUtils.releaseString(csrfFieldName);
    FCSRFFieldName = csrfFieldName[0];
    // Base teardown runs last, once every object owned here is gone.
    super.Destroy();
  }

  @Override
  public boolean getActive() {
    return FServer.getActive();
  }

	/**
	 * Checks Basic credentials. The argument is the base64 token that follows 'Basic '. It is
	 * decoded and split at ':', so a decoded user:pw gives user name user and password pw. The
	 * name goes on the request, and OnVerifyUserAuthInfo decides with accept preset to false. On
	 * rejection this method sends the 401 challenge itself, so the caller only reads the boolean.
	 */
	public static final TSBBoolean checkBasicAuth(CheckAuthorizationVars locals, String aUserParams)
	{
		TSBBoolean result = new TSBBoolean();
		TSBString TempString = new TSBString();
		String UserParamsStr = null;
		String uname = null;
		String upwd = null;
		// Dumping happens only when a dumper exists and its level is non-zero; the same guard
		// precedes every dump call in this class.
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuth", ("UserParams: " + (aUserParams == null ? "" : aUserParams)));
		UserParamsStr = aUserParams;
		// The argument must be exactly the base64 token. checkAuthorization cuts 'Basic ' off by
		// starting at character 7.
		UserParamsStr = SBEncoding.base64DecodeString(UserParamsStr);
		{
			// "user:password" is split into the two halves at the colon
			String[] unameRef = new String[1];
			system.fpc_initialize_array_unicodestring(unameRef, 0);
			String[] upwdRef = new String[1];
			system.fpc_initialize_array_unicodestring(upwdRef, 0);
			SBStrUtils.stringSplitPV(UserParamsStr, unameRef, upwdRef, ':');
			uname = unameRef[0];
			upwd = upwdRef[0];
		}
		// Stored before verification so the handler, and later code, see who tried to log in.
		locals.server.FCurrentRequestParams.setUsername(uname);
		// The handler must set result to true to accept; leaving it unchanged means rejection.
		TSBBoolean.assign(false).fpcDeepCopy(result);
		TSBString.assign(upwd).fpcDeepCopy(TempString);
		TSBString UserNameString = new TSBString();
		TSBString.assign(uname).fpcDeepCopy(UserNameString);
		locals.server.doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamBasic, UserNameString, TempString, result);
		// The accept branch is empty; only a rejection needs action, a 401 challenge.
		if (!((TSBBoolean.not(result))))
		{
		}
		else 
		{
			locals.server.sendAuthRequired(false);
		}
		// The password copy is released right after the handler returns.
		SBUtils.releaseString(TempString);
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuth", ("Result: " + SBUtils.sbBoolToStr(TSBBoolean.assign(result))));
		return result;
	}

	/**
	 * Checks a Digest Authorization value. It is parsed into TElDigestAuth with the request
	 * method, and its uri must equal the request URL. The stored hash is requested first, and the
	 * plain password only when the handler accepts with an empty hash. The expected response is
	 * compared, then nonce freshness is checked. Each failing step sends a plain 401, except a
	 * stale nonce, for which validateDigestNonce sends a 401 with stale=TRUE.
	 */
	public static final TSBBoolean checkDigestAuth(CheckAuthorizationVars locals, String aUserParams)
	{
		TSBBoolean result = new TSBBoolean();
		String hash = null;
		TSBString TempString = new TSBString();
		TSBString TempString2 = new TSBString();
		TElDigestAuth dAuth = null;
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckDigestAuth", ("UserParams: " + (aUserParams == null ? "" : aUserParams)));
		dAuth = new TElDigestAuth();
		try 
		{
			// The method string is part of the digest input, so it is set before init parses the
			// header.
			dAuth.setRequestMethod(locals.server.FCurrentRequestParams.FMethodStr);
			dAuth.init(aUserParams);
			TSBBoolean.assign(false).fpcDeepCopy(result);
			// compare_equal returns 0 for equal strings, so this branch runs when the client's uri
			// matches the request URL exactly.
			if (!((system.fpc_unicodestr_compare_equal(dAuth.getRequestURI(), locals.server.FCurrentRequestParams.getURL()) != 0)))
			{
				locals.server.FCurrentRequestParams.setUsername(dAuth.getUserName());
				// The first query uses keyIsUsername false and expects a precomputed hash in
				// TempString.
				locals.server.doGetUserDigestAuthInfo(dAuth.getUserName(), false, TempString, result);
				// No stored hash for the user: ask for the plain password instead
				if (TSBBoolean.and(result, TSBString.equal(TempString, ""))) 
				{
					TSBString.assign("").fpcDeepCopy(TempString2);
					// Second query with keyIsUsername true. An accepted value becomes dAuth's
					// password, while TempString stays empty for calcHash.
					locals.server.doGetUserDigestAuthInfo(dAuth.getUserName(), true, TempString2, result);
					if ((TSBBoolean.assign(result)))
					{
						TempString2.fpcDeepCopy(dAuth.FPassword);
					}
				}
				if (!((TSBBoolean.assign(result)))) 
				{
					locals.server.sendAuthRequired(false);
				}
				else 
				{
					// Expected response, computed from the stored value and the parsed fields; a
					// match sets result to true.
					hash = dAuth.calcHash(TSBString.assign(TempString));
					TSBBoolean.assign(system.fpc_unicodestr_compare_equal(hash, dAuth.getResponse()) == 0).fpcDeepCopy(result);
					{
						String[] hashRef = new String[1];
						system.fpc_initialize_array_unicodestring(hashRef, 0);
						hashRef[0] = hash;
						SBUtils.releaseString(hashRef);
						hash = hashRef[0];
					}
					if (TSBBoolean.assign(result))
					{
						// Once the hash matches, nonce freshness alone decides the final result.
						TSBBoolean.assign(locals.server.validateDigestNonce(dAuth.getNonce())).fpcDeepCopy(result);
					}
					else 
					{
						locals.server.sendAuthRequired(false);
					}
				}
			}
			else 
			{
				locals.server.sendAuthRequired(false);
			}
			
		}
		finally 
		{
			{
				// dAuth is freed even when parsing or a handler throws.
				Object[] authRef = {dAuth};
				SBUtils.freeAndNil(authRef);
				dAuth = (TElDigestAuth) authRef[0];
			}
		}
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckDigestAuth", ("Result: " + SBUtils.sbBoolToStr(TSBBoolean.assign(result))));
		return result;
	}

	/**
	 * Decides whether the current request may proceed. Requests without RequireAuth, or with
	 * SkipAuth, pass. In form mode only an authenticated current session passes, otherwise the
	 * login page is sent. In header mode the Authorization prefix picks Basic or Digest; a missing
	 * header gets a 401 challenge, and any other prefix returns false without sending a reply.
	 */
	protected final boolean checkAuthorization()
	{
		boolean result = false;
		// CheckAuthorizationVars carries this server into the static helpers.
		CheckAuthorizationVars locals = new CheckAuthorizationVars();
		locals.server = this;
		if (!(((!locals.server.FCurrentRequestParams.getRequireAuth()) || (locals.server.FCurrentRequestParams.getSkipAuth()))))
		{
			if (!((locals.server.getAuthWebForm())))
			{
				if (!(SBStrUtils.stringIsEmpty(locals.server.FCurrentRequestParams.getAuthorization())))
				{
					// The upper-cased copy is only used for the prefix test; the original value is
					// the one sliced.
					if ((locals.server.getAuthBasic()) && (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(locals.server.FCurrentRequestParams.getAuthorization()), "BASIC")))
					{
						// Starting at character 7 skips 'Basic ' (six characters, counted from 1),
						// e.g. 'Basic XYZ' passes XYZ.
						result = TSBBoolean.assign(checkBasicAuth(locals, SBStrUtils.stringSubstring(locals.server.FCurrentRequestParams.getAuthorization(), 7))) && true;
					}
					else 
					{
						if (((locals.server.getAuthDigest())) && (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(locals.server.FCurrentRequestParams.getAuthorization()), "DIGEST")))
						{
							// Starting at character 8 skips 'Digest ' (seven characters).
							result = TSBBoolean.assign(checkDigestAuth(locals, SBStrUtils.stringSubstring(locals.server.FCurrentRequestParams.getAuthorization(), 8))) && true;
						}
						else 
						{
							result = false && true;
						}
					}
				}
				else 
				{
					// No credentials at all: answer with the challenge so the client can retry.
					result = false && true;
					locals.server.sendAuthRequired(false);
				}
			}
			else 
			{
				// Form mode: the session found or created in parseHeader must already be marked
				// authenticated.
				if (!((!(((locals.server.FCurrentSession != (TElHTTPSession)null)) && (locals.server.FCurrentSession.getAuthenticated())))))
				{
					result = true && true;
				}
				else 
				{
					result = false && true;
					// The login page is a 200 response, not a 401, so browsers show the form.
					locals.server.sendAuthRequiredPage();
				}
			}
		}
		else 
		{
			result = true && true;
		}
		
		return result;
	}

	/**
	 * Lets the user configure FWSServer after it is created and before the upgrade reply reads its
	 * negotiated protocol and extensions.
	 */
	protected final void doBeforeWebSocketServerUsed()
	{
		FpcBaseProcVarType handler = null;
		handler = FOnBeforeWebSocketServerUsed;
		if (!(((((TSBHTTPBeforeWebSocketServerUsedEvent)handler).method.code == null))))
		{
			FOnBeforeWebSocketServerUsed.invoke(this, FWSServer);
		}
	}

	/**
	 * Raised after the 101 reply has been sent and the request parameters freed.
	 */
	protected final void doWebSocketConnectionEstablished()
	{
		FpcBaseProcVarType handler = null;
		handler = FOnWebSocketConnectionEstablished;
		if (!(((((TSBHTTPWebSocketConnectionEstablishedEvent)handler).method.code == null))))
		{
			FOnWebSocketConnectionEstablished.invoke(this, FWSServer);
		}
	}

	/**
	 * Resets both request decoders so a new connection does not continue old body state.
	 */
	public static final void initializeRequestFields(OpenVars locals)
	{
		locals.server.FReqChunkedProcessor.initialize(false);
		locals.server.FReqCompressedProcessor.initialize(false);
	}

	/**
	 * A new connection starts in the header stage with an empty carry-over buffer.
	 */
	public static final void initializeFields(OpenVars locals)
	{
		locals.server.FConnStage = TSBHTTPServerConnStage.csHeader;
		locals.server.FInBuffer = new byte[0];
		initializeRequestFields(locals);
	}

	@Override
	public void open()
	{
		OpenVars locals = new OpenVars();
		locals.server = this;
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "Open", "Opening connection");
		// Parser state is reset before FServer opens, so bytes delivered from the new connection
		// start a fresh header.
		initializeFields(locals);
		locals.server.FServer.open();
	}

	@Override
	public void dataAvailable()
	{
		// Pumps the TLS layer; decrypted application data comes back through intDoData.
		FServer.dataAvailable();
	}

	/**
	 * Writes the interim 100 Continue line through the normal body pipeline. Call it while no
	 * response is open (FCurrentResponseParams null); otherwise the bytes would be chunked or
	 * compressed like body data.
	 */
	public final void send100Continue()
	{
		byte[] Buffer = null;
		Buffer = SBUtils.bytesOfString("HTTP/1.1 100 Continue\r\n\r\n");
		sendResponseData(Buffer);
		{
			byte[][] bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = Buffer;
			SBUtils.releaseArray(bufferRef);
			Buffer = bufferRef[0];
		}
	}

	/**
	 * Sends the login form as a 200 page with an exact Content-Length. Any pending session cookie
	 * is attached and, with CSRF protection, the session's CSRF token goes into the hidden field.
	 * Afterwards the connection is either closed with the request freed, or kept in the body stage
	 * to drain the request body with OnRequestBodyReceived suppressed. FCurrentRequestParams must
	 * be set, and FCurrentSession too when CSRF protection is on.
	 */
	protected final void sendAuthRequiredPage()
	{
		String Source = null;
		String TempStr = null;
		TElHTTPServerResponseParams Params = null;
		byte[] Buffer = null;
		boolean ParamsOwned = true;
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequiredPage", "Sending authentication required page");
		Params = new TElHTTPServerResponseParams();
		try 
		{
			Params.setStatusCode(200);
			Params.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(200));
			Params.setUseChunkedTransfer(false);
			// A request carrying body data is answered without keep-alive when
			// FCloseConnectionOnUnauthorizedData is set, e.g. a POST with Content-Length 20 closes
			// the connection.
			if ((FCloseConnectionOnUnauthorizedData) && (((FCurrentRequestParams.getContentLength() > 0L) || (FCurrentRequestParams.getChunked()))))
			{
				Params.setUseKeepAlive(false);
			}
			else 
			{
				Params.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);
			}
			// The cookie of a newly created session rides on this page and is then released, so it
			// is not sent twice.
			if ((FCurrentCookie == null ? 0 : FCurrentCookie.length()) > 0)
			{
				Params.getCookies().add(FCurrentCookie);
				{
					String[] cookieRef = new String[1];
					system.fpc_initialize_array_unicodestring(cookieRef, 0);
					cookieRef[0] = FCurrentCookie;
					SBUtils.releaseString(cookieRef);
					FCurrentCookie = cookieRef[0];
				}
			}
			Source = SBStrUtils.stringReplace(FAuthFormTemplate, "%URL%", FLoginURL);
			Source = SBStrUtils.stringReplace(Source, "%LOGIN%", FAuthFormLoginFieldName);
			Source = SBStrUtils.stringReplace(Source, "%PASSWORD%", FAuthFormPasswordFieldName);
			// A token is created only once per session and reused on later renders, so a form
			// opened earlier still matches.
			if ((FUseCSRFAttacksProtection))
			{
				TempStr = FCurrentSession.getCSRFValue();
				// A CSRF token is generated only when the session has none; the %CSRF%
				// placeholders are filled every time.
				if (((TempStr == null ? 0 : TempStr.length()) == 0))
				{
					FCurrentSession.setCSRFValue(SBRandom.sbRndString(32));
				}
				Source = SBStrUtils.stringReplace(Source, "%CSRF%", FCSRFFieldName);
				Source = SBStrUtils.stringReplace(Source, "%CSRF_TOKEN%", FCurrentSession.getCSRFValue());
			}
			// Content-Length is the UTF-8 byte count, which exceeds the character count when the
			// template holds non-ASCII text.
			Buffer = SBStrUtils.strToUTF8(Source);
			Params.setContentLength((Buffer != null ? Buffer.length : 0));
			sendResponseHeaders(FCurrentRequestParams, Params);
			sendResponseData(Buffer);
			// responseComplete frees Params, which sendResponseHeaders made
			// FCurrentResponseParams, so the catch block must not free it a second time.
			responseComplete();
			// Once the response is complete the parameters are no longer freed here on failure
			ParamsOwned = false;
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = Buffer;
				SBUtils.releaseArray(bufferRef);
				Buffer = bufferRef[0];
			}
			{
				String[] sourceRef = new String[1];
				system.fpc_initialize_array_unicodestring(sourceRef, 0);
				sourceRef[0] = Source;
				SBUtils.releaseString(sourceRef);
				Source = sourceRef[0];
			}
			if (!(Params.getUseKeepAlive()))
			{
				// A forced close, then the request parameters are freed so nothing of this request
				// stays behind.
				close(true);
				{
					Object[] requestParamsRef = {FCurrentRequestParams};
					SBUtils.freeAndNil(requestParamsRef);
					FCurrentRequestParams = (TElHTTPServerRequestParams) requestParamsRef[0];
				}
			}
			else 
			{
				// With keep-alive the rest of the request body is still read in the body stage,
				// but OnRequestBodyReceived stays silent because the request is already answered.
				FConnStage = TSBHTTPServerConnStage.csBody;
				FFireOnBodyEvent = false;
				// No length and no chunking: the body is treated as empty, so intDoData sees
				// received equal to length and completes the request at once.
				if (!(((FCurrentRequestParams.getContentLength() >= 0L) || (FCurrentRequestParams.getChunked()))))
				{
					FCurrentRequestParams.setContentLength(0);
				}
			}
		}
		catch (Throwable e)
		{
			if (ParamsOwned)
			{
				Object[] paramsRef = {Params};
				SBUtils.freeAndNil(paramsRef);
				Params = (TElHTTPServerResponseParams) paramsRef[0];
			}
			throw e;
		}
	}

	/**
	 * Sends an empty 401 with one WWW-Authenticate line per enabled scheme; aStale adds stale=TRUE
	 * to the Digest line. It throws before sending anything when AuthRealm is empty. Params is
	 * freed here only if building it fails; once sendResponseHeaders adopts it, responseComplete
	 * frees it.
	 */
	protected final void sendAuthRequired(boolean aStale)
	{
		TElHTTPServerResponseParams Params = null;
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequired", ("Stale: " + SBUtils.sbBoolToStr(aStale)));
		if (SBStrUtils.stringIsEmpty(getAuthRealm()))
			throw new EElHTTPSServerError(100358, "Unable to authorize the user: AuthRealm property value not set");
		Params = new TElHTTPServerResponseParams();
		try 
		{
			Params.setStatusCode(401);
			Params.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(401));
			Params.setContentLength(0L);
			Params.setUseChunkedTransfer(false);
			// Same keep-alive rule as the other generated pages: announced body data plus
			// FCloseConnectionOnUnauthorizedData means close.
			if ((FCloseConnectionOnUnauthorizedData) && (((FCurrentRequestParams.getContentLength() > 0L) || (FCurrentRequestParams.getChunked()))))
			{
				Params.setUseKeepAlive(false);
			}
			else 
			{
				Params.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);
			}
			// The challenge headers travel as custom headers appended after the standard ones.
			addAuthHeaders(Params.getCustomHeaders(), aStale);
		}
		catch (Throwable e)
		{
			{
				Object[] paramsRef = {Params};
				SBUtils.freeAndNil(paramsRef);
				Params = (TElHTTPServerResponseParams) paramsRef[0];
			}
			throw e;
		}
		// The headers alone make up the reply, since Content-Length is 0.
		sendResponseHeaders(FCurrentRequestParams, Params);
		responseComplete();
		if (!(Params.getUseKeepAlive()))
		{
			close(true);
			{
				Object[] requestParamsRef = {FCurrentRequestParams};
				SBUtils.freeAndNil(requestParamsRef);
				FCurrentRequestParams = (TElHTTPServerRequestParams) requestParamsRef[0];
			}
		}
		else 
		{
			// With keep-alive, the unread body is consumed in the body stage before the next
			// request header.
			FConnStage = TSBHTTPServerConnStage.csBody;
			if (!(((FCurrentRequestParams.getContentLength() >= 0L) || (FCurrentRequestParams.getChunked()))))
			{
				FCurrentRequestParams.setContentLength(0L);
			}
		}
	}

	/**
	 * Last step before the TLS layer. It sends the slice aBuffer[aOffset, aOffset+aCount), copying
	 * only when the slice is not the whole array; offset 0 with a count equal to the length goes
	 * out uncopied.
	 */
	protected final void doSendData(byte[] aBuffer, int aOffset, int aCount)
	{
		byte[] OutBuffer = null;
		OutBuffer = new byte[0];
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", aBuffer, aOffset, aCount);
		}
		// Only a part of the buffer is to be sent: copy that part out first
		if ((aOffset > 0) || ((aBuffer != null ? aBuffer.length : 0) > aCount))
		{
			// Copy of just the requested slice, e.g. offset 5 and count 10 of a 100-byte array
			// gives a 10-byte buffer.
			OutBuffer = (byte[])system.fpc_setlength_dynarr_generic(OutBuffer, new byte[aCount], false, true);
			SBBufferUtils.sbMove(aBuffer, aOffset, OutBuffer, 0, aCount);
			FServer.sendData(OutBuffer);
		}
		else 
		{
			FServer.sendData(aBuffer);
		}
		{
			byte[][] outBufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(outBufferRef, 0);
			outBufferRef[0] = OutBuffer;
			SBUtils.releaseArray(outBufferRef);
			OutBuffer = outBufferRef[0];
		}
	}

	/**
	 * First stage of the body pipeline. It compresses the slice when FRealCompressed is set, then
	 * hands the result to sendTransferEncodedData for chunk framing. responseComplete calls it
	 * with count 0 to finish a compressed body.
	 */
	protected final void sendContentEncodedData(byte[] aBuffer, int aOffset, int aCount)
	{
		byte[] OutBuffer = null;
		OutBuffer = new byte[0];
		if (SBDumper.Dumper != (TElDumper)null && (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", aBuffer, aOffset, aCount);
		}
		// No open response, or compression not negotiated: the bytes pass on unchanged.
		if (!((((FCurrentResponseParams != (TElHTTPServerResponseParams)null)) && (FCurrentResponseParams.FRealCompressed))))
		{
			sendTransferEncodedData(aBuffer, aOffset, aCount);
		}
		else 
		{
			// The level is read from the response on every call, matching what sendResponseHeaders
			// configured.
			FRespCompressedProcessor.setCompressionLevel(FCurrentResponseParams.getCompressionLevel());
			// The encoder may return fewer, more or no bytes for a given input; whatever it
			// returns is forwarded.
			OutBuffer = FRespCompressedProcessor.encodeData(aBuffer, aOffset, aCount);
			sendTransferEncodedData(OutBuffer, 0, (OutBuffer != null ? OutBuffer.length : 0));
		}
		{
			byte[][] outBufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(outBufferRef, 0);
			outBufferRef[0] = OutBuffer;
			SBUtils.releaseArray(outBufferRef);
			OutBuffer = outBufferRef[0];
		}
	}

	/**
	 * Second stage of the body pipeline. It wraps the data in chunk framing when FRealChunked is
	 * set, otherwise it sends the data as is. responseComplete calls it with count 0 to end a
	 * chunked body.
	 */
	protected final void sendTransferEncodedData(byte []pBuffer, int startIndex, int count)
	{
        byte[] temp = new byte[0];
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", "Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", pBuffer, startIndex, count);
			}
		}
		if (FCurrentResponseParams == null || !FCurrentResponseParams.FRealChunked)
		{
			this.doSendData(pBuffer, startIndex, count);
			return;
		}
		
		// Chunk framing around the given slice; the framed bytes go out whole.
		temp = FRespChunkedProcessor.encodeData(pBuffer, startIndex, count);
		
		this.doSendData(temp, 0 , (temp == null) ? 0 : temp.length);
		byte[][] tempRef = new byte[][] { temp };
		SBUtils.releaseArray(tempRef);
	}

	/**
	 * Starts a response. It checks the license and adopts pResponseParams as
	 * FCurrentResponseParams, which responseComplete later frees. It then computes the effective
	 * keep-alive, chunking and compression flags from the request and response, sends the composed
	 * header block, and picks gzip or deflate for the response encoder. Call it once per response,
	 * before any sendResponseData.
	 */
	public final void sendResponseHeaders(TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams pResponseParams)
	{
		{
			SBUtils.checkLicenseKey();
			// A license error is raised when a key is set but does not include the package this
			// component needs.
			if ((SBUtils.swSLicenseKeySet()) && (SBUtils.swSPackageIncluded(0x0c) == false))
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. " + "Please check if you have a license for the components that you are trying to use.");

		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "RequestParameters:");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "HTTPVersion: " + SBStrUtils.intToStr(requestParams.FHTTPVersion.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "KeepAlive: " + SBUtils.sbBoolToStr(requestParams.getKeepAlive()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptGzip: " + SBUtils.sbBoolToStr(requestParams.FAcceptGZip));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptDeflate: " + SBUtils.sbBoolToStr(requestParams.FAcceptDeflate));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "PreferGzip: " + SBUtils.sbBoolToStr(requestParams.FPreferGzip));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptCompression: " + SBUtils.sbBoolToStr(requestParams.FAcceptCompression));
		}
		// From here on the body pipeline reads its flags from this object.
		this.FCurrentResponseParams = pResponseParams;
		// The response speaks the request's HTTP version.
		pResponseParams.FHTTPVersion = requestParams.FHTTPVersion;
		// Keep-alive needs both sides: the request must ask for it and the response must allow it.
		if ((!requestParams.getKeepAlive()) || (!pResponseParams.getUseKeepAlive()))
			pResponseParams.FRealKeepAlive = false;
		else
			pResponseParams.FRealKeepAlive = true;
		// A version ordinal of 0 turns chunking off even when UseChunkedTransfer is set.
		if ((pResponseParams.FHTTPVersion.fpcOrdinal() == 0) || (!pResponseParams.getUseChunkedTransfer()))
			pResponseParams.FRealChunked = false;
		else
			pResponseParams.FRealChunked = true;
		// The accepted codings are copied from the request so composeResponseHeader can choose
		// Content-Encoding.
		pResponseParams.FGZipped = requestParams.FAcceptGZip;
		pResponseParams.FDeflated = requestParams.FAcceptDeflate;
		pResponseParams.FPreferGzip = requestParams.FPreferGzip;
		// Compression needs the client to accept gzip or deflate and the response to allow it.
		if (!requestParams.FAcceptCompression || !pResponseParams.getUseCompression())
			pResponseParams.FRealCompressed = false;
		else
			pResponseParams.FRealCompressed = true;
		this.FRespCompressedProcessor.setCompressionLevel(pResponseParams.getCompressionLevel());
		// Building the header block also reinitializes both response encoders.
		byte[] pBuffer = composeResponseHeader(pResponseParams);
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "Response:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", pBuffer, 0, pBuffer == null ? 0 : pBuffer.length);
			}
		}
		// Deflate is used unless gzip was both listed first in Accept-Encoding (PreferGzip) and
		// accepted, e.g. 'gzip, deflate' gives gzip and 'deflate, gzip' gives deflate.
		if (!pResponseParams.FPreferGzip || !pResponseParams.FGZipped)
			this.FRespCompressedProcessor.setDeflated(true);
		else
			this.FRespCompressedProcessor.setGzipped(true);
		// Headers go straight to doSendData, skipping compression and chunking.
		this.doSendData(pBuffer, 0, (pBuffer == null) ? 0 : pBuffer.length);
		byte[][] bufferRef = new byte[][] { pBuffer };
		SBUtils.releaseArray(bufferRef);
	}

	/**
	 * Finishes the current response. With compression, a zero-length encode is pushed through the
	 * pipeline, and one more zero-length chunk call follows only for chunked gzip. Chunked
	 * uncompressed bodies get a single zero-length chunk call. FCurrentResponseParams is then
	 * freed, so the next response needs sendResponseHeaders again. It does nothing when no
	 * response is open.
	 */
	public final void responseComplete()
	{
		byte[] buf;
		buf = new byte[0];
		if (FCurrentResponseParams != null)
		{
			// A non-null one-byte carrier; every call below passes count 0, so its content is
			// never sent.
			buf = new byte[1];

			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ResponseComplete", "RealCompressed: " + SBUtils.sbBoolToStr(FCurrentResponseParams.FRealCompressed));
			}
			if (!FCurrentResponseParams.FRealCompressed)
			{
				// Identity and not chunked: the body was already complete at its Content-Length,
				// so nothing more is sent.
				if (FCurrentResponseParams.FRealChunked)
					sendTransferEncodedData(buf, 0, 0);
			}
			else
			{
				sendContentEncodedData(buf, 0, 0);

                if (FCurrentResponseParams.FRealChunked && FCurrentResponseParams.FPreferGzip && FCurrentResponseParams.FGZipped)
                    sendTransferEncodedData(buf, 0, 0);
			}

			byte[][] bufRef = new byte[][] { buf };
			SBUtils.releaseArray(bufRef);
			// The adopted response object is freed here, which is why the send helpers clear their
			// ownership flags after this call.
			Object[] paramsRef = { FCurrentResponseParams };
			SBUtils.freeAndNil(paramsRef);
            FCurrentResponseParams = (TElHTTPServerResponseParams) paramsRef[0];
		}
	}

	/**
	 * Closes the WebSocket layer first. For a graceful close it pumps FServer until the WebSocket
	 * server reports inactive, and this loop ends only when it does. It then closes TLS and resets
	 * both compression processors for the next connection.
	 */
	@Override
	public void close(boolean force)
	{
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "Close", "Silent: " + SBUtils.sbBoolToStr(force));
		}
		if (FWSServer != null)
		{
			FWSServer.close(force);
			if (!force)
			{
				// Incoming data keeps being processed so the WebSocket close can finish before TLS
				// is torn down.
				while (FWSServer.getActive())
					this.FServer.dataAvailable();
			}
		}
		this.FServer.close(force);
		this.FReqCompressedProcessor.reset();
		this.FRespCompressedProcessor.reset();
	}

	/**
	 * Sends the whole array through the body pipeline; a null array sends zero bytes.
	 */
	public final void sendResponseData(byte[] pBuffer)
	{
		sendContentEncodedData(pBuffer, 0, (pBuffer == null) ? 0 : pBuffer.length);
	}

	/**
	 * Sends the first count bytes of the array.
	 */
	public final void sendResponseData(byte[] pBuffer, int count)
	{
		sendContentEncodedData(pBuffer, 0, count);
	}

	/**
	 * Sends count bytes starting at startIndex.
	 */
	public final void sendResponseData(byte[] pBuffer, int startIndex, int count)
	{
		sendContentEncodedData(pBuffer, startIndex, count);
	}

	/**
	 * Streams the source through the body pipeline in fixed-size reads. It sends each non-empty
	 * read and stops when read returns 0 or less or when the connection is no longer active.
	 */
	public final void sendResponseData(TElStream pStream)
	{
		int i;
		byte[] pBuffer;
		pBuffer = new byte[0x19000];
		try
		{
			do
			{
				i = pStream.read(pBuffer, 0, (pBuffer == null) ? 0 :pBuffer.length);
				if (i > 0)
					sendContentEncodedData(pBuffer, 0, i);
			}
			while (!((i <= 0) || !getActive()));


		}
		finally
		{
			byte[][] bufferRef = new byte[][] { pBuffer };
			SBUtils.releaseArray(bufferRef);
		}
	}

	/**
	 * Forwarding handlers such as this one replace the TLS object with this server as the event
	 * sender.
	 */
	protected final void doOpenConnection(TObject sender)
	{
		if (FOnOpenConnection.method.code != null)
			FOnOpenConnection.invoke(this);
	}

	/**
	 * Lets the user inspect extensions the client sent during the handshake.
	 */
	protected final void doExtensionsReceived(TObject sender, TSBSSLExtensionDisposition disposition)
	{
		if (FOnExtensionsReceived.method.code != null)
			FOnExtensionsReceived.invoke(this, disposition);
	}

	/**
	 * Lets the user adjust the extensions the server is about to send.
	 */
	protected final void doExtensionsPrepared(TObject sender, TSBSSLExtensionDisposition disposition)
	{
		if (FOnExtensionsPrepared.method.code != null)
			FOnExtensionsPrepared.invoke(this, disposition);
	}

	/**
	 * Supplies a pre-shared key for the client's identity and cipher suite. It returns an empty
	 * array when no handler is assigned.
	 */
	protected final byte[] doKeyNeeded(TObject sender, byte[] identity, TSBInteger cipherSuite)
	{
		byte[] result;
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", "Identity:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", identity, 0, identity == null ? 0 : identity.length);
			}
		}
		result = SBUtils.emptyArray();
		if (FOnKeyNeeded.method.code != null)
			result = FOnKeyNeeded.invoke(this, identity, cipherSuite);
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", "Result:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", result, 0, result == null ? 0 : result.length);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", "CipherSuite: " + SBStrUtils.intToStr(cipherSuite.value));
			}
		}
		return result;
	}

	/**
	 * Reports why the TLS connection closed.
	 */
	protected final void doCloseConnection(TObject sender, TSBCloseReason closeType)
	{
		if (FOnCloseConnection.method.code != null)
			FOnCloseConnection.invoke(this, closeType);
	}

	/**
	 * The handler may refuse a renegotiation through allowRenegotiation.
	 */
	protected final void doRenegotiationStart(TObject sender, boolean serverInitiated, TSBBoolean allowRenegotiation)
	{
		if (FOnRenegotiationStart.method.code != null)
			FOnRenegotiationStart.invoke(this, serverInitiated, allowRenegotiation);
	}

	/**
	 * Hands the handler the client's certificate URLs and the storage to fill with the
	 * certificates they point to.
	 */
	protected final void doCertificateURLs(TObject sender, TElClientCertURLsSSLExtension extension, TElMemoryCertStorage certStorage)
	{
		if (FOnCertificateURLs.method.code != null)
			FOnCertificateURLs.invoke(this, extension, certStorage);
	}

	protected final void doCiphersNegotiated(TObject sender)
	{
		if (FOnCiphersNegotiated.method.code != null)
			FOnCiphersNegotiated.invoke(this);
	}

    /**
     * Presets the result to invalid with reason 0, so a missing handler, or one that leaves Result
     * untouched, rejects the certificate.
     */
    protected final void doCertificateValidate(TObject Sender, TElX509Certificate Cert, TElX509CertificateValidateResult Result) {
        Result.Validity = TSBCertificateValidity.cvInvalid;
        Result.Reason = 0;
        if (FOnCertificateValidate.method.code != null)
            FOnCertificateValidate.invoke(this, Cert, Result);
    }

    /**
     * Returns false when no handler is assigned; otherwise the handler's answer, with the four
     * arrays passed through, decides the SRP lookup.
     */
    protected final boolean doGetSrpDb(TObject sender, String username, byte[] c, byte[] s, byte[] p, byte[] v) {
        return FSRPDbNeeded.method.code != null ? FSRPDbNeeded.invoke(this, username, c, s, p, v) : false;
    }

    /**
     * checkDigestAuth passes the user name in host and reads the secret back from username.
     * keyIsUsername false asks for a stored hash, true for the plain password. It throws when no
     * handler is assigned, and the dump masks both values with asterisks.
     */
    protected void doGetUserDigestAuthInfo(String host, boolean keyIsUsername, TSBString username, TSBBoolean accept) {
        if (getOnGetUserDigestAuthInfo().method.code != null)
            FOnGetUserDigestAuthInfo.invoke(this, FCurrentRequestParams, host, keyIsUsername, username, accept);
        else
            throw new EElHTTPSServerError(100358, "Unable to authorize the user using Digest authentication: OnGetUserDigestAuthInfo event handler has not been assigned.");

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoGetUserPassword", ""	+ "Username: " + SBUtils.stringOfChar('*', host == null ? 0 : host.length()) + ", Password: " + SBUtils.stringOfChar('*', username.value == null ? 0 : username.value.length()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoGetUserPassword", ""	+ "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
		}
    }

    /**
     * Hands the mechanism, user name and secret to OnVerifyUserAuthInfo along with the current
     * request. It throws when no handler is assigned, and the dump shows only asterisks of
     * matching length.
     */
    protected void doVerifyUserAuthInfo(TSBHTTPAuthMechanism authMech, TSBString username, TSBString authInfo, TSBBoolean accept) {
        if (FOnVerifyUserAuthInfo.method.code != null)
            FOnVerifyUserAuthInfo.invoke(this, FCurrentRequestParams, authMech, username, authInfo, accept);
        else
            throw new EElHTTPSServerError(100358, "Unable to authorize the user: OnVerifyUserAuthInfo event handler has not been assigned.");

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo", ""	+ "Username: " + SBUtils.stringOfChar('*', username.value == null ? 0 : username.value.length()) + ", AuthInfo: " + SBUtils.stringOfChar('*', authInfo.value == null ? 0 : authInfo.value.length()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo", ""	+ "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
		}
    }

    /**
     * Accept is preset to true, so without a handler every authorized request proceeds. The long
     * dump afterwards only reports request fields.
     */
    protected final void doRequestHeadersReceived(TElHTTPServerRequestParams Sender, TSBBoolean Accept) {
        TSBBoolean.assign(true).fpcDeepCopy(Accept);
        if (FOnRequestHeadersReceived.method.code != null)
            FOnRequestHeadersReceived.invoke(this, Sender, Accept);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (Sender != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo CustomMethod: " + Sender.getCustomMethod());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo Expects100Continue: " + SBUtils.sbBoolToStr(Sender.getExpects100Continue()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo HTTPVersion: " + SBStrUtils.intToStr(Sender.getHTTPVersion().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo KeepAlive: " + SBUtils.sbBoolToStr(Sender.getKeepAlive()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo Method: " + SBStrUtils.intToStr(Sender.getMethod().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo URL: " + Sender.getURL());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo Chunked: " + SBUtils.sbBoolToStr(Sender.getChunked()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo PreferGzip: " + SBUtils.sbBoolToStr(Sender.getPreferGzip()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo AcceptGZip: " + SBUtils.sbBoolToStr(Sender.getAcceptGZip()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo AcceptDeflate: " + SBUtils.sbBoolToStr(Sender.getAcceptDeflate()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo AcceptChunked: " + SBUtils.sbBoolToStr(Sender.getAcceptChunked()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo AcceptIdentity: " + SBUtils.sbBoolToStr(Sender.getAcceptIdentity()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo AuthMethod: " + Sender.getAuthMethod());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(Sender.getRequireAuth()));
				if (Sender.getSession() != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo SessionID: " + Sender.getSession().getSessionID());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo Session Username: " + Sender.getSession().getUsername());
				}

				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(Sender.getRequireOAuth2()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "RequestInfo SkipAuth: " + SBUtils.sbBoolToStr(Sender.getSkipAuth()));
			}
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", ""	+ "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Accept)));
		}
    }

    /**
     * Unlike doRequestHeadersReceived, accept is not preset here; the caller sets it to true
     * before calling.
     */
    protected final void doAfterAuthorization(TElHTTPServerRequestParams requestParams, TSBBoolean accept)
    {
        if (FOnAfterAuthorization.method.code != null)
        {
            FOnAfterAuthorization.invoke(this, requestParams, accept);
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (requestParams != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo CustomMethod: " + requestParams.getCustomMethod());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Expects100Continue: " + SBUtils.sbBoolToStr(requestParams.getExpects100Continue()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo HTTPVersion: " + SBStrUtils.intToStr(requestParams.getHTTPVersion().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo KeepAlive: " + SBUtils.sbBoolToStr(requestParams.getKeepAlive()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Method: " + SBStrUtils.intToStr(requestParams.getMethod().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo URL: " + requestParams.getURL());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Chunked: " + SBUtils.sbBoolToStr(requestParams.getChunked()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo PreferGzip: " + SBUtils.sbBoolToStr(requestParams.getPreferGzip()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptGZip: " + SBUtils.sbBoolToStr(requestParams.getAcceptGZip()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptDeflate: " + SBUtils.sbBoolToStr(requestParams.getAcceptDeflate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptChunked: " + SBUtils.sbBoolToStr(requestParams.getAcceptChunked()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptIdentity: " + SBUtils.sbBoolToStr(requestParams.getAcceptIdentity()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AuthMethod: " + requestParams.getAuthMethod());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(requestParams.getRequireAuth()));
                if (requestParams.getSession() != null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo SessionID: " + requestParams.getSession().getSessionID());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Session Username: " + requestParams.getSession().getUsername());
                }
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(requestParams.getRequireOAuth2()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo SkipAuth: " + SBUtils.sbBoolToStr(requestParams.getSkipAuth()));
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
        }
    }

    /**
     * Answers 400 with a fixed invalid_request JSON body. sendPageWithStatusCode adds the no-store
     * headers because the content type is application/json.
     */
    protected final boolean sendJsonError()
    {
        boolean result;

        byte[] body;

        body = SBStrUtils.strToUTF8("{\"error\":\"invalid_request\"}");
        // The return value says whether the connection stayed open.
        result = sendPageWithStatusCode(400, body, SBStrUtils.EmptyString, "application/json", SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);

        // releaseArray takes the array by reference
        byte[][] bodyRef = new byte[][]{body};
        SBUtils.releaseArray(bodyRef);
        body = bodyRef[0];

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendJsonError", "Result: " + SBUtils.sbBoolToStr(result));
        }
        return result;
    }

    /**
     * Sends the token reply as JSON, e.g. expiresIn 3600 and token type Bearer give
     * "expires_in":3600 and "token_type":"Bearer" alongside both tokens. The dump masks both
     * tokens.
     */
    protected final boolean sendAccessToken(String accessToken, String refreshToken, int expiresIn)
    {
        String json;

        boolean result;

        byte[] body;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            // token values are not written to the dump
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", "Token: " + (accessToken == null || accessToken.isEmpty() ? "" : "***"));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", "RefreshToken: " + (refreshToken == null || refreshToken.isEmpty() ? "" : "***"));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", "ExpiresIn: " + SBStrUtils.intToStr(expiresIn));
        }

        json = SBStrUtils.format("{\"access_token\":\"%s\", \"expires_in\":%d, \"refresh_token\":\"%s\", \"token_type\":\"%s\"}", new Object[]{accessToken, Integer.valueOf(expiresIn), refreshToken, FTokenType});
        body = SBStrUtils.strToUTF8(json);
        result = sendPageWithStatusCode(200, body, SBStrUtils.EmptyString, "application/json", SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);

        // releaseArray and releaseString take their argument by reference
        byte[][] bodyRef = new byte[][]{body};
        SBUtils.releaseArray(bodyRef);
        body = bodyRef[0];
        String[] jsonRef = new String[]{json};
        SBUtils.releaseString(jsonRef);
        json = jsonRef[0];

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", "Result: " + SBUtils.sbBoolToStr(result));
        }
        return result;
    }

    /**
     * A 302 with the given Location and an empty body.
     */
    protected final boolean sendRedirectTo(String url)
    {
        boolean result;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", "URL: " + url);
        }
        result = sendPageWithStatusCode(302, SBUtils.emptyArray(), url, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", "Result: " + SBUtils.sbBoolToStr(result));
        }
        return result;
    }

    /**
     * A 302 to the given URL. Since the error text passed on is empty, sendPageWithStatusCode uses
     * the URL as given.
     */
    protected final boolean sendRedirectTo(String URL, TSBOAUTH2ErrorReportType ErrorType) {
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] message = { "" };
                system.fpc_unicodestr_concat(message, "URL: ", URL);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", message[0]);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "ErrorType: ", SBStrUtils.intToStr(ErrorType.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", message[0]);
            }
            boolean result = sendPageWithStatusCode(302, SBUtils.emptyArray(), URL, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, ErrorType);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] message = { "" };
                system.fpc_unicodestr_concat(message, "Result: ", SBUtils.sbBoolToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", message[0]);
            }
            return result;
        }
    }

    /**
     * A 302 carrying an OAuth2 error. With the query-style type, RedirectURI /cb?x=1, error
     * invalid_scope and state s give /cb?x=1&error=invalid_scope&state=s; with the fragment type,
     * /cb?x=1#error=invalid_scope without the state.
     */
    protected final boolean sendErrorViaRedirection(String RedirectURI, String ErrorCode, String State, TSBOAUTH2ErrorReportType ErrorType) {
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] message = { "" };
                system.fpc_unicodestr_concat(message, "URL: ", RedirectURI);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", message[0]);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "Error: ", ErrorCode);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", message[0]);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "State: ", State);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", message[0]);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "ErrorType: ", SBStrUtils.intToStr(ErrorType.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", message[0]);
            }
            boolean result = sendPageWithStatusCode(302, SBUtils.emptyArray(), RedirectURI, SBStrUtils.EmptyString, ErrorCode, State, ErrorType);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] message = { "" };
                system.fpc_unicodestr_concat(message, "Result: ", SBUtils.sbBoolToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", message[0]);
            }
            return result;
        }
    }
    /**
     * Authenticates the OAuth2 client from a Basic header. The header is decoded to
     * client_id:secret, the application is looked up by ID, and its secret is compared.
     * ClientID[0] hands the ID back to the caller. It returns false when there is no header, the
     * scheme is not Basic, the client is unknown or the secret differs.
     */
    public static final boolean checkBasicAuthForOAuth2(RequestBodyVars __Self, final String[] ClientID) {
        boolean result = false;
        ClientID[0] = null;
        if (!SBStrUtils.stringIsEmpty(__Self.self.FCurrentRequestParams.getAuthorization()))
        {
            if (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(__Self.self.FCurrentRequestParams.getAuthorization()), "BASIC"))
            {
                // Starting at character 7 drops 'Basic '.
                String authstr = SBStrUtils.stringSubstring(__Self.self.FCurrentRequestParams.getAuthorization(), 7);
                String credstr = SBEncoding.base64DecodeString(authstr);
                String[] clientsecret = new String[1];
                // Splits at ':' (character 58) into ID and secret.
                SBStrUtils.stringSplitPV(credstr, ClientID, clientsecret, (char) 58);

                TElHTTPOAuth2ApplicationInfo appinfo = __Self.self.FApplicationInfoStorage.find(ClientID[0]);
                // An unknown client and a wrong secret are treated alike.
                if (appinfo == null || !SBStrUtils.stringEquals(clientsecret[0], appinfo.getClientSecret())) /* Checking client credentials */
                {
                    result = false;
                }
                else
                {
                    result = true;
                }
                // Release the parsed credential strings
                SBUtils.releaseString(new String[] { authstr });
                SBUtils.releaseString(new String[] { credstr });
                SBUtils.releaseString(new String[] { ClientID[0] });
                SBUtils.releaseString(clientsecret);
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    String[] message = { "" };
                    system.fpc_unicodestr_concat(message, "ClientID: ", ClientID[0]);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, __Self.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuthForOAuth2", message[0]);
                    message[0] = "";
                    system.fpc_unicodestr_concat(message, "Result: ", SBUtils.sbBoolToStr(result));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, __Self.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuthForOAuth2", message[0]);
                }
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Runs when a request body completes. If a login or token POST was collected and a session
     * manager exists, the form data is parsed. A grant_type selects one of four OAuth2 grants,
     * each answering with token JSON or a JSON error. Without grant_type the data is a login form,
     * checked against the attempt limit and CSRF token and verified through doVerifyUserAuthInfo.
     * OnRequestBodyReceived fires at the end unless a path above returned or FFireOnBodyEvent is
     * off.
     */
    protected final void doRequestBodyReceived(final TElHTTPServerRequestParams Params) {
        RequestBodyVars vars = new RequestBodyVars();
        TSBString Password = new TSBString();
        TSBBoolean Valid = new TSBBoolean();
        TSBBoolean Accepted = new TSBBoolean();
        vars.self = this;
        if (FSessionManager != null && FCollectReceivedData) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestBodyReceived", "CollectedData: " + SBUtils.stringOfBytes(FCollectedData));
            }
            // The collected bytes become a string; the buffer is released and collection stops for
            // the rest of this connection.
            String s = SBUtils.stringOfBytes(FCollectedData);
            byte[][] collectedData = {FCollectedData};
            SBUtils.releaseArray(collectedData);
            FCollectedData = collectedData[0];
            FCollectReceivedData = false;
            try {
                TElStringList formFields = new TElStringList();
                try {
                    // Splits the urlencoded body into name=value entries read with value().
                    TElHTTPUtils.parseHTTPParameters(s, formFields);
                    SBUtils.releaseString(new String[] {s});
                    // A grant_type parameter marks a request to the OAuth2 token endpoint.
                    String grantType = formFields.value("grant_type");
                    // Every grant branch ends at the return below, so OnRequestBodyReceived does
                    // not fire for grant requests.
                    if (!SBStrUtils.stringIsEmpty(grantType)) {
                        if (SBStrUtils.stringEquals(grantType, "password")) {
                            /*
                             * Resource owner password credentials:
                             * grant_type=password&username={username}&password={password}&scope={scope}
                             * with the client given in an Authorization: Basic header.
                             */
                            String lUsername = formFields.value("username");
                            // The password and scope are URL-decoded; the username is used as
                            // parsed.
                            TSBString.assign(SBEncoding.urlDecode(formFields.value("password"), false)).fpcDeepCopy(Password);
                            String lScope = SBEncoding.urlDecode(formFields.value("scope"), false);
                            String[] lClientID = new String[1];
                            system.fpc_initialize_array_unicodestring(lClientID, 0);
                            // The client must authenticate with its ID and secret in the Basic
                            // header before the user's password is checked.
                            if (checkBasicAuthForOAuth2(vars, lClientID)) {
                                TSBBoolean.assign(true).fpcDeepCopy(Accepted);
                                // Accepted is preset to true; OnOAuth2PasswordGrantTypeRequested
                                // may clear it to refuse.
                                doOAuth2PasswordGrantTypeRequested(lUsername, lScope, Accepted);
                                if (TSBBoolean.not(Accepted)) {
                                    sendJsonError();
                                } else {
                                    TSBBoolean.assign(false).fpcDeepCopy(Valid);
                                    // The user name is stored before verification so the handler
                                    // sees it on the request.
                                    FCurrentRequestParams.setUsername(lUsername);
                                    TSBString lUsernameStr = new TSBString();
                                    TSBString.assign(lUsername).fpcDeepCopy(lUsernameStr);
                                    doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, lUsernameStr, Password, Valid);
                                    if (!TSBBoolean.assign(Valid)) {
                                        sendJsonError();
                                    } else {
                                        // A fresh authenticated session with new access and
                                        // refresh tokens. Token expiry is now plus FTokenTTL ×
                                        // 1000 ms, e.g. 3600 gives one hour from now.
                                        TElHTTPSession Session = new TElHTTPSession();
                                        Session.generate(FSessionTTL);
                                        Session.setAccessToken(SBRandom.sbRndString(FTokenLength));
                                        Session.setRefreshToken(SBRandom.sbRndString(FTokenLength));
                                        Session.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                        Session.setAuthenticated(true);
                                        String[] lCookie = new String[1];
                                        system.fpc_initialize_array_unicodestring(lCookie, 0);
                                        lCookie[0] = "";
                                        // The cookie has the form NAME=ID; Path=/, plus ';
                                        // Expires=' and an HTTP date when FSessionTTL is positive.
                                        String[] stra = new String[4];
                                        system.fpc_initialize_array_unicodestring(stra, 0);
                                        stra[0] = FSessionCookieName;
                                        stra[1] = "=";
                                        stra[2] = Session.getSessionID();
                                        stra[3] = "; Path=/";
                                        system.fpc_unicodestr_concat_multi(lCookie, stra);
                                        if (FSessionTTL > 0) {
                                            String[] lExpStr = new String[1];
                                            system.fpc_initialize_array_unicodestring(lExpStr, 0);
                                            lExpStr[0] = TElHTTPUtils.dateTimeToHTTPTime(Session.getExpires());
                                            String[] stra1 = new String[3];
                                            system.fpc_initialize_array_unicodestring(stra1, 0);
                                            stra1[0] = lCookie[0];
                                            stra1[1] = "; Expires=";
                                            stra1[2] = lExpStr[0];
                                            system.fpc_unicodestr_concat_multi(lCookie, stra1);
                                            SBUtils.releaseString(lExpStr);
                                        }
                                        // The session is registered and made current, and its
                                        // cookie waits in FCurrentCookie so the token reply
                                        // carries it.
                                        FSessionManager.add(Session);
                                        FCurrentSession = Session;
                                        FCurrentCookie = lCookie[0];
                                        doSessionCreate(FCurrentRequestParams, FCurrentSession, lCookie[0]);
                                        // expires_in in the JSON is FTokenTTL, matching the expiry
                                        // just stored.
                                        sendAccessToken(Session.getAccessToken(), Session.getRefreshToken(), FTokenTTL);
                                    }
                                    SBUtils.releaseString(new String[] {lUsername});
                                    SBUtils.releaseString(new String[] {lScope});
                                    SBUtils.releaseString(Password);
                                    SBUtils.releaseString(lClientID);
                                }
                            } else {
                                sendJsonError();
                            }
                        } else {
                            if (SBStrUtils.stringEquals(grantType, "client_credentials")) {
                                /*
                                 * Client credentials, for applications only:
                                 * grant_type=client_credentials&scope={scope}
                                 * with the client given in an Authorization: Basic header.
                                 */
                                String lScope = SBEncoding.urlDecode(formFields.value("scope"), false);
                                String[] lClientID = new String[1];
                                system.fpc_initialize_array_unicodestring(lClientID, 0);
                                // Client credentials: only the client's own Basic authentication
                                // is checked, and no user is verified.
                                if (checkBasicAuthForOAuth2(vars, lClientID)) {
                                    TSBBoolean.assign(true).fpcDeepCopy(Accepted);
                                    // The client ID stands in for a user login in the handler
                                    // call.
                                    doOAuth2ClientCredentialsGrantTypeRequested(lClientID[0], lScope, Accepted);
                                    if (TSBBoolean.not(Accepted)) {
                                        sendJsonError();
                                    } else {
                                        TElHTTPSession Session = new TElHTTPSession();
                                        Session.generate(FSessionTTL);
                                        Session.setAccessToken(SBRandom.sbRndString(FTokenLength));
                                        Session.setRefreshToken(SBRandom.sbRndString(FTokenLength));
                                        Session.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                        Session.setAuthenticated(true);
                                        String[] lCookie = new String[1];
                                        system.fpc_initialize_array_unicodestring(lCookie, 0);
                                        lCookie[0] = "";
                                        String[] stra2 = new String[4];
                                        system.fpc_initialize_array_unicodestring(stra2, 0);
                                        stra2[0] = FSessionCookieName;
                                        stra2[1] = "=";
                                        stra2[2] = Session.getSessionID();
                                        stra2[3] = "; Path=/";
                                        system.fpc_unicodestr_concat_multi(lCookie, stra2);
                                        if (FSessionTTL > 0) {
                                            String[] lExpStr = new String[1];
                                            system.fpc_initialize_array_unicodestring(lExpStr, 0);
                                            lExpStr[0] = TElHTTPUtils.dateTimeToHTTPTime(Session.getExpires());
                                            String[] stra3 = new String[3];
                                            system.fpc_initialize_array_unicodestring(stra3, 0);
                                            stra3[0] = lCookie[0];
                                            stra3[1] = "; Expires=";
                                            stra3[2] = lExpStr[0];
                                            system.fpc_unicodestr_concat_multi(lCookie, stra3);
                                            SBUtils.releaseString(lExpStr);
                                        }
                                        FSessionManager.add(Session);
                                        FCurrentSession = Session;
                                        FCurrentCookie = lCookie[0];
                                        doSessionCreate(FCurrentRequestParams, FCurrentSession, lCookie[0]);
                                        sendAccessToken(Session.getAccessToken(), Session.getRefreshToken(), FTokenTTL);
                                        SBUtils.releaseString(new String[] {lScope});
                                        SBUtils.releaseString(lClientID);
                                    }
                                } else {
                                    sendJsonError();
                                }
                            } else {
                                // Code exchange: client_id and client_secret come from the form
                                // fields here, not from a Basic header.
                                if (SBStrUtils.stringEquals(grantType, "authorization_code")) {
                                    // Exchange of an authorization code for the session's access token.
                                    String lAuthCode = formFields.value("code");
                                    // redirect_uri is URL-decoded so it can be compared with the
                                    // stored, decoded value.
                                    String lRedirectURI = SBEncoding.urlDecode(formFields.value("redirect_uri"), false);
                                    String lClientID = formFields.value("client_id");
                                    String lClientSecret = formFields.value("client_secret");
                                    if (!SBStrUtils.stringEquals(lClientID, SBStrUtils.EmptyString)) {
                                        // An unknown client and a wrong secret both get the JSON
                                        // error.
                                        TElHTTPOAuth2ApplicationInfo info = FApplicationInfoStorage.find(lClientID);
                                        if (info == null || !SBStrUtils.stringEquals(lClientSecret, info.getClientSecret())) {
                                            // Unknown client or wrong secret.
                                            sendJsonError();
                                        } else {
                                            // Looking for the session that holds this code.
                                            TElHTTPSession lSession = FSessionManager.findByAuthCode(lAuthCode);
                                            // The session holding this code was prepared in
                                            // processOAuth2CodeRequest, where its access and
                                            // refresh tokens were generated.
                                            if (lSession != null) {
                                                // A stored redirect_uri must match the passed one.
                                                if (lSession.getRedirectURL() == null || lSession.getRedirectURL().length() <= 0 || SBStrUtils.stringEquals(lRedirectURI, lSession.getRedirectURL())) {
                                                    // Only the expiry is renewed; the tokens created
                                                    // together with the code are the ones returned.
                                                    lSession.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                                    sendAccessToken(lSession.getAccessToken(), lSession.getRefreshToken(), FTokenTTL);
                                                    SBUtils.releaseString(new String[] {grantType});
                                                    SBUtils.releaseString(new String[] {lAuthCode});
                                                    SBUtils.releaseString(new String[] {lRedirectURI});
                                                    SBUtils.releaseString(new String[] {lClientID});
                                                    SBUtils.releaseString(new String[] {lClientSecret});
                                                } else {
                                                    sendJsonError();
                                                }
                                            } else {
                                                sendJsonError();
                                            }
                                        }
                                    } else {
                                        sendJsonError();
                                    }
                                } else {
                                    if (SBStrUtils.stringEquals(grantType, "refresh_token")) {
                                        // The refresh token comes from the request parameters.
                                        String lPassage = formFields.value("refresh_token");
                                        // The session is found by its current refresh token, so an
                                        // old refresh token no longer matches once replaced below.
                                        TElHTTPSession lSession = FSessionManager.findByRefreshToken(lPassage);
                                        if (lSession != null) {
                                            // A new access and refresh token pair is issued for the session.
                                            lSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
                                            // Both tokens are replaced, making the previous pair
                                            // unusable for lookups.
                                            lSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
                                            lSession.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                            sendAccessToken(lSession.getAccessToken(), lSession.getRefreshToken(), FTokenTTL);
                                            SBUtils.releaseString(new String[] {lPassage});
                                        } else {
                                            sendJsonError();
                                        }
                                    } else {
                                        sendJsonError();
                                    }
                                }
                            }
                        }
                        return;
                    }
                    // Without grant_type, the body is handled as a login form submission.
                    if (FMaxLoginAttempts > 0 && FCurrentSession.getAuthAttempts() >= FMaxLoginAttempts) {
                        // Too many tries on this session: 403 without checking the password.
                        sendStatusCode(403);
                        return;
                    } else {
                        // The hidden field must equal the CSRF value set when the login page was
                        // rendered for this session; a mismatch gets 400.
                        if (FUseCSRFAttacksProtection && !SBStrUtils.stringEquals(formFields.value(FCSRFFieldName), FCurrentSession.getCSRFValue())) {
                            sendStatusCode(400);
                            return;
                        } else {
                            // The field names are configurable, so a custom template must use the
                            // same names.
                            String userName = formFields.value(FAuthFormLoginFieldName);
                            TSBString.assign(formFields.value(FAuthFormPasswordFieldName)).fpcDeepCopy(Password);
                            FCurrentRequestParams.setUsername(userName);
                            TSBBoolean.assign(false).fpcDeepCopy(Valid);
                            TSBString userNameStr = new TSBString();
                            TSBString.assign(userName).fpcDeepCopy(userNameStr);
                            doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, userNameStr, Password, Valid);
                            // The attempt is counted after verification, whether it succeeded or
                            // not.
                            FCurrentSession.setAuthAttempts(FCurrentSession.getAuthAttempts() + 1);
                            SBUtils.releaseString(Password);
                            if (!TSBBoolean.assign(Valid)) {
                                // A failed login gets the form again, which also drains any
                                // remaining body.
                                sendAuthRequiredPage();
                                return;
                            }
                            // Success marks the session and raises the update and success events
                            // before any redirect.
                            FCurrentSession.setUsername(userName);
                            FCurrentSession.setAuthenticated(true);
                            doSessionUpdate(Params, FCurrentSession);
                            doAuthenticationSucceed(Params, FCurrentSession);
                            // The redirect URL is the URL requested when the session was created,
                            // so the user returns to the page that first asked for login;
                            // otherwise processing falls through to OnRequestBodyReceived.
                            if (getCurrentSession().getRedirectURL() != null && getCurrentSession().getRedirectURL().length() > 0) {
                                sendRedirectTo(FCurrentSession.getRedirectURL());
                                return;
                            }
                        }
                    }
                } finally {
                    // The form list is freed on every path, including the returns above.
                    Object[] SBUtilsTempVar = {formFields};
                    SBUtils.freeAndNil(SBUtilsTempVar);
                    formFields = (TElStringList) SBUtilsTempVar[0];
                }
            } catch (java.lang.Exception E) {
                // defaultExceptionHandler decides whether to rethrow; when it does not, the error
                // is swallowed and the body event below can still fire.
                if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID())) {
                    throw E;
                }
            }
        }
        if (FFireOnBodyEvent && FOnRequestBodyReceived.method.code != null) {
            FOnRequestBodyReceived.invoke(this, Params);
        }
    }

    /**
     * Delivers decoded body bytes. While collecting, each buffer is appended to FCollectedData if
     * it fits the size limit, and every buffer goes to OnData whether collected or not.
     */
    protected final void doData(final byte[] Buffer) {
        if (SBDumper.Dumper != null &&
                SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer", "DoData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer", "DoData", Buffer, 0, Buffer != null ? Buffer.length : 0);
        }
        if (FCollectReceivedData) {
            // Data is only collected while it stays within the login request size limit.
            if ((FCollectedData != null ? FCollectedData.length : 0) + (Buffer != null ? Buffer.length : 0) <= FLoginRequestSizeLimit) {
                // Concatenation makes a new array each time, so collection cost grows with the
                // collected size.
                FCollectedData = SBBufferUtils.sbConcatArrays(FCollectedData, Buffer);
            }
        }
        // Body bytes of collected login and token POSTs reach OnData as well.
        if (FOnData.method.code != null) {
            FOnData.invoke(this, Buffer);
        }
    }

	/**
	 * Raised after a new session is registered, with the Set-Cookie value that will be sent.
	 */
	protected final void doSessionCreate(TElHTTPServerRequestParams props, TElHTTPSession session, String cookieValue)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", "RequestInfo URL: " + props.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", "Cookie: " + cookieValue);
		}
		if (FOnSessionCreate.method.code != null)
			FOnSessionCreate.invoke(this, props, session, cookieValue);
	}

	/**
	 * Raised when a form login marks the session authenticated.
	 */
	protected final void doSessionUpdate(TElHTTPServerRequestParams props, TElHTTPSession session)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionUpdate", "RequestInfo URL: " + props.getURL());
		}
		// The update notification is raised through the session-update handler
		if (FOnSessionUpdate.method.code != null)
			FOnSessionUpdate.invoke(this, props, session);
	}

	/**
	 * Raised right after doSessionUpdate on a successful form login.
	 */
	protected final void doAuthenticationSucceed(TElHTTPServerRequestParams props, TElHTTPSession session)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthenticationSucceed", "RequestInfo URL: " + props.getURL());
		}
		if (FOnAuthenticationSucceed.method.code != null)
			FOnAuthenticationSucceed.invoke(this, props, session);
	}

	/**
	 * The handler may clear allow to refuse the password grant; allow is preset to true by the
	 * caller.
	 */
	protected final void doOAuth2PasswordGrantTypeRequested(String login, String scope, TSBBoolean allow)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Login: " + login);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Scope: " + scope);
		}
		if (FOnOAuth2PasswordGrantTypeRequested.method.code != null)
			FOnOAuth2PasswordGrantTypeRequested.invoke(this, login, scope, allow);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Allow: " + SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
		}
	}

	/**
	 * The handler may clear allow to refuse the client-credentials grant.
	 */
	protected final void doOAuth2ClientCredentialsGrantTypeRequested(String clientID, String scope, TSBBoolean allow)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "ClientID: " + clientID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "Scope: " + scope);
		}
		if (FOnOAuth2ClientCredentialsGrantTypeRequested.method.code != null)
			FOnOAuth2ClientCredentialsGrantTypeRequested.invoke(this, clientID, scope, allow);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "Allow: " + SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
		}
	}

	/**
	 * Raised after an expired or logged-out session is removed and before it is freed.
	 */
	protected final void doSessionDestroy(TElHTTPServerRequestParams props, TElHTTPSession session)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionDestroy", "RequestInfo URL: " + props.getURL());
		}
		if (FOnSessionDestroy.method.code != null)
			FOnSessionDestroy.invoke(this, props, session);
	}

	/**
	 * Raised after a deny link resets the session's OAuth2 state.
	 */
	protected final void doAuthorizationDenied(TElHTTPServerRequestParams props, TElHTTPSession session)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthorizationDenied", "RequestInfo URL: " + props.getURL());
		}
		if (FOnAuthorizationDenied.method.code != null)
			FOnAuthorizationDenied.invoke(this, props, session);
	}

	/**
	 * Decompresses request body bytes when the request is gzip or deflate encoded, and returns how
	 * many input bytes the decoder consumed. Otherwise it hands the slice to doData, copied unless
	 * it is the whole array, and reports all bytes consumed.
	 */
	public static final int processContentEncodedData(IntDoDataNestedVars ctx, byte[] inBuffer, int inBufferOff, int inBufferLen) {
		int result;
		TSBBoolean completed;
		byte[] outBuffer;

		result = 0;
		completed = new TSBBoolean();
		outBuffer = new byte[0];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, ctx.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", "InBuffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, ctx.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", inBuffer, inBufferOff, inBufferLen);
		}
		// Default for the uncompressed path: everything given is consumed.
		result = inBufferLen;
		TSBBoolean.assign(false).fpcDeepCopy(completed);
		if ((ctx.self.FCurrentRequestParams.FGZipped) || (ctx.self.FCurrentRequestParams.FDeflated))
		{
			{
				TElHTTPCompressedProcessor m = ctx.self.FReqCompressedProcessor;
				int[] processed = {0};
				// processed reports how much input the decoder took, which may be less than
				// inBufferLen.
				outBuffer = m.decodeData(inBuffer, inBufferOff, inBufferLen, processed, completed);
				result = processed[0];
			}
			// Partial input may decode to nothing yet; doData is only called for real output.
			if ((outBuffer != null ? outBuffer.length : 0) > 0)
				ctx.self.doData(outBuffer);
		}
		else
		{
			// A slice that is not the whole array is copied first, e.g. offset 0 and length 40 of
			// a 50-byte array.
			if ((inBufferOff != 0) || ((inBuffer != null ? inBuffer.length : 0) != inBufferLen))
			{
				outBuffer = (byte[]) system.fpc_setlength_dynarr_generic(outBuffer, new byte[inBufferLen], false, true);
				SBBufferUtils.sbMove(inBuffer, inBufferOff, outBuffer, 0, inBufferLen);
				ctx.self.doData(outBuffer);
			}
			else
				ctx.self.doData(inBuffer);
		}
		{
			byte[][] a = new byte[1][];
			system.fpc_initialize_array_dynarr(a, 0);
			a[0] = outBuffer;
			SBUtils.releaseArray(a);
			outBuffer = a[0];
		}
		return result;
	}

	/**
	 * Handles body-stage bytes. Chunked bodies are decoded, the payload goes to content decoding,
	 * and on the final chunk the request completes here: body event, free params, back to header
	 * stage. Otherwise the input is clamped to the remaining Content-Length. For example, length
	 * 100 with 90 received and 30 bytes in processes only 10, leaving 20 for the next request.
	 */
	public static final int processTransferEncodedData(IntDoDataNestedVars ctx, byte[] inBuffer, int inBufferOff, int inBufferLen) {
    	int result;
    	TSBBoolean finished;
    	byte[] outBuffer;

    	result = 0;
    	finished = new TSBBoolean();
    	outBuffer = new byte[0];

    	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    	{
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, ctx.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", "InBuffer:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, ctx.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", inBuffer, inBufferOff, inBufferLen);
    	}
    	result = 0;
    	TSBBoolean.assign(false).fpcDeepCopy(finished);
    	if (ctx.self.FCurrentRequestParams.FChunked)
    	{
    		{
    			TElHTTPChunkedProcessor m = ctx.self.FReqChunkedProcessor;
    			int[] a = {result};
    			// The chunk decoder reports bytes consumed and whether the terminating chunk was
    			// seen.
    			outBuffer = m.decodeData(inBuffer, inBufferOff, inBufferLen, a, finished);
    			result = a[0];
    		};
    		if ((outBuffer != null ? outBuffer.length : 0) > 0)
    			processContentEncodedData(ctx, outBuffer, 0, outBuffer != null ? outBuffer.length : 0);
    		if ((TSBBoolean.assign(finished)))
    		{
    			// Completion is handled here because a chunked request has no length for intDoData
    			// to compare.
    			ctx.self.doRequestBodyReceived(ctx.self.FCurrentRequestParams);
    			{
    				Object[] a = new Object[1];
    				a[0] = ctx.self.FCurrentRequestParams;
    				SBUtils.freeAndNil(a);
    				ctx.self.FCurrentRequestParams = (TElHTTPServerRequestParams) a[0];
    			}
    			// The next bytes on the connection are parsed as a new header.
    			ctx.self.FConnStage = TSBHTTPServerConnStage.csHeader;
    		}
    	}
    	else
    	{
    		// A length of -1 means unknown; then all bytes are taken and completion never comes
    		// from the length check.
    		if (ctx.self.FCurrentRequestParams.getContentLength() != -1)
    			inBufferLen = (int) SBUtils.min((long) inBufferLen, ctx.self.FCurrentRequestParams.getContentLength() - ctx.self.FCurrentRequestParams.FContentReceived);
    		if (inBufferLen != 0)
    		{
    			result = processContentEncodedData(ctx, inBuffer, inBufferOff, inBufferLen);
    			// Progress toward Content-Length; intDoData completes the request when the two are
    			// equal.
    			ctx.self.FCurrentRequestParams.FContentReceived += result;
    		}
    	};
    	{
    		byte[][] a = new byte[1][];
    		system.fpc_initialize_array_dynarr(a, 0);
    		a[0] = outBuffer;
    		SBUtils.releaseArray(a);
    		outBuffer = a[0];
    	};
    	return result;
    }

    /**
     * Dispatches on FConnStage and returns the bytes consumed. The header stage returns the header
     * length when parseHeader found a complete header, or 0 to wait for more. The body stage
     * delegates to processTransferEncodedData. The raw stage hands everything to doData.
     */
    public static final int processRawData(IntDoDataNestedVars ctx, byte[] inBuffer, int inBufferOff, int inBufferLen) throws Exception {
    	int result;
    	byte[] buf;

    	result = 0;
    	buf = new byte[0];
    	// Stage 0: request header, 1: transfer-encoded body, 2: raw data
    	switch (ctx.self.FConnStage.fpcOrdinal()) {
    	case 0:
    		// A request object is created lazily for the first header of a request and freed when
    		// the request ends.
    		if (ctx.self.FCurrentRequestParams == null)
    			ctx.self.FCurrentRequestParams = new TElHTTPServerRequestParams();
    		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[inBufferLen], false, true);
    		SBBufferUtils.sbMove(inBuffer, inBufferOff, buf, 0, inBufferLen);
    		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    		{
    			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, ctx.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
    			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, ctx.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", buf, 0, inBufferLen);
    		}
    		// parseHeader returns -1 when the header is incomplete. The result is delimiterPos
    		// plus twice the delimiter length, e.g. 25 with a 2-byte delimiter gives 27.
    		int headerEnd = ctx.self.parseHeader(buf, 0, inBufferLen);
    		{
    			byte[][] a = new byte[1][];
    			system.fpc_initialize_array_dynarr(a, 0);
    			a[0] = buf;
    			SBUtils.releaseArray(a);
    			buf = a[0];
    		};
    		// Zero or less leaves result at 0, so intDoData keeps the bytes for the next call.
    		if (headerEnd > 0)
    			result = headerEnd;
    		break;
    	case 1:
    		result = processTransferEncodedData(ctx, inBuffer, inBufferOff, inBufferLen);
    		break;
    	case 2:
    		// Raw stage: the slice is copied unless it covers the whole array, then passed on
    		// untouched.
    		if ((inBufferOff > 0) || ((inBuffer != null ? inBuffer.length : 0) > (inBufferOff + inBufferLen)))
    		{
    			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[inBufferLen], false, true);
    			SBBufferUtils.sbMove(inBuffer, inBufferOff, buf, 0, inBufferLen);
    			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    			{
    				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, ctx.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
    				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, ctx.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", buf, 0, inBufferLen);
    			}
    			ctx.self.doData(buf);
    			{
    				byte[][] a = new byte[1][];
    				system.fpc_initialize_array_dynarr(a, 0);
    				a[0] = buf;
    				SBUtils.releaseArray(a);
    				buf = a[0];
    			};
    		}
    		else
    			ctx.self.doData(inBuffer);
    		// Raw data is always fully consumed.
    		result = inBufferLen;
    		break;
    	};
    	return result;
    }

    /**
     * Entry point for decrypted data. Any carried-over bytes are joined with the new buffer, then
     * processRawData runs in a loop, advancing by the bytes consumed. After each step in the body
     * stage, a request with a known length that has received all of it completes. The loop stops
     * when everything is consumed (carry-over cleared) or a step consumes nothing; the unconsumed
     * tail is saved in FInBuffer.
     */
    protected void intDoData(TObject Sender, byte[] Buffer) throws Exception {
        final IntDoDataNestedVars vars = new IntDoDataNestedVars();
        vars.self = TElHTTPSServer.this;
        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer",
                                        "SBHTTPSServer", "TElHTTPSServer", "IntDoData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer",
                                        "SBHTTPSServer", "TElHTTPSServer", "IntDoData", Buffer, 0,
                                        (Buffer != null) ? (Buffer.length) : (0));
        }
        /* we may have some data buffered already, so we need to use temp array that contains it */
        byte[] ProcBuffer = Buffer;
        // Count of bytes still unprocessed from procBufferFrom onward, not the total size.
        int ProcBufferSize;
        /* now we can start state machine */
        int ConsumedBytes;
        int procBufferFrom = 0;
        // With carry-over, e.g. 10 old bytes plus 50 new, the loop works on a 60-byte joined
        // buffer.
        if ((((vars.self.FInBuffer != null) ? (vars.self.FInBuffer.length) : (0))) > (0)) {
            byte[] lcTemp = SBBufferUtils.sbConcatArrays(vars.self.FInBuffer, Buffer);
            vars.self.FInBuffer = lcTemp;
            ProcBuffer = vars.self.FInBuffer;
            ProcBufferSize = ((vars.self.FInBuffer != null) ? (vars.self.FInBuffer.length) : (0));
        } else {
            ProcBufferSize = (Buffer != null) ? (Buffer.length) : (0);
        }
        while (true) {
            // Consumption is measured from procBufferFrom, so several requests in one buffer are
            // handled one after another.
            ConsumedBytes = processRawData(vars, ProcBuffer, procBufferFrom, ProcBufferSize);
            // A body with Content-Length 0, such as one set by the auth pages, completes here on
            // the first pass.
            if ((vars.self.FConnStage.fpcOrdinal()) == 1) {

                /* process request body */
                if ((vars.self.FCurrentRequestParams.getContentLength() >= 0)
                            && (vars.self.FCurrentRequestParams.getContentLength() == vars.self.FCurrentRequestParams.FContentReceived)) {
                    // Completion frees the request and returns to the header stage, so the next
                    // loop pass parses a new request.
                    vars.self.doRequestBodyReceived(vars.self.FCurrentRequestParams);

                    Object[] ref = {vars.self.FCurrentRequestParams};
                    SBUtils.freeAndNil(ref);
                    vars.self.FCurrentRequestParams = ((TElHTTPServerRequestParams) (ref[0]));
                    vars.self.FConnStage = TSBHTTPServerConnStage.csHeader;
                }
            }
            /* update buffers */
            ProcBufferSize = ProcBufferSize - ConsumedBytes;
            // Everything was consumed; the carry-over, if it was the source, is emptied.
            if (ProcBufferSize <= 0) {
                // FInBuffer is only cleared when it is the buffer just consumed.
                if (vars.self.FInBuffer == ProcBuffer) {
                    vars.self.FInBuffer = new byte[0];
                }
                return;
            }
            // No progress, such as an incomplete header: stop and keep the tail.
            if (ConsumedBytes == 0) {
                break;
            }
            /* process next block in sequence */
            procBufferFrom = procBufferFrom + ConsumedBytes;
        }
        /* leftover data will be handled later */
        if (Buffer != ProcBuffer) {
            // Carry-over case: the tail is moved to the front of FInBuffer before shrinking it,
            // e.g. 60 bytes with 20 left moves bytes 40–59 to 0–19.
            SBBufferUtils.sbMove(vars.self.FInBuffer, ((vars.self.FInBuffer != null) ? (vars.self.FInBuffer.length) : (0))
                                         - ProcBufferSize, vars.self.FInBuffer, 0, ProcBufferSize);
            vars.self.FInBuffer = ((byte[]) (system.fpc_setlength_dynarr_generic(vars.self.FInBuffer, new byte[ProcBufferSize],
                                                                                false, true)));
        } else {
            // Fresh-buffer case: FInBuffer is sized to the tail, which is then copied from the end
            // of Buffer.
            vars.self.FInBuffer = ((byte[]) (system.fpc_setlength_dynarr_generic(vars.self.FInBuffer, new byte[ProcBufferSize],
                                                                                false, true)));
            SBBufferUtils.sbMove(Buffer, ((Buffer != null) ? (Buffer.length) : (0)) - ProcBufferSize, vars.self.FInBuffer, 0,
                                 ProcBufferSize);
        }
    }

    protected final void doReceive(TObject Sender, byte[] Buffer, int Offset, TSBInteger Written) {


        // Written starts at 0, so no incoming bytes are reported unless OnReceive fills the
        // buffer.
        TSBInteger.assign(0).fpcDeepCopy(Written);
        if (((FpcBaseProcVarType) (FOnReceive)).method.code != null) {
            FOnReceive.invoke(this, Buffer, Offset, Written);
        }

        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoReceive", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoReceive", Buffer, 0, (Buffer != null) ? (Buffer.length) : (0));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoReceive", "Written: " + SBStrUtils.intToStr(Written.value));
        }
    }

    /**
     * Only mirrors outgoing bytes to OnSend; sending itself stays with the TLS layer.
     */
    protected final void doSend(TObject Sender, byte[] Buffer) {


        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoSend", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoSend", Buffer, 0, (Buffer != null) ? (Buffer.length) : (0));
        }

        if (((FpcBaseProcVarType) (FOnSend)).method.code != null) {
            FOnSend.invoke(this, Buffer);
        }
    }

    /**
     * Reports TLS errors with whether they are fatal and whether the peer raised them.
     */
    protected void doSSLError(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote) {



        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoSSLError",
                                        "ErrorCode: " + SBStrUtils.intToStr(ErrorCode));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoSSLError", "Fatal: " + SBUtils.sbBoolToStr(Fatal));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                                        "TElHTTPSServer", "DoSSLError", "Remote: " + SBUtils.sbBoolToStr(Remote));
        }

        if (((FpcBaseProcVarType) (FOnSSLError)).method.code != null) {
            FOnSSLError.invoke(this, ErrorCode, Fatal, Remote);
        }
    }

    /**
     * The TLS getters and setters from here through setSRPCredentialStore forward to FServer and
     * keep no state of their own.
     */
    protected final TSBAuthenticationLevel getAuthenticationLevel() {
        TSBAuthenticationLevel Result = TSBAuthenticationLevel.alRequestCert;
        Result = FServer.getAuthenticationLevel();
        return Result;
    }

    /**
     * This is the certificate storage containing server's private key.
     */
    public final TElCustomCertStorage getCertStorage()
    {
        // The storage holding the server certificate and key; owned by whoever assigned it.
        TElCustomCertStorage Result ;
        Result = FServer.getCertStorage();
        return Result;
    }

    protected final boolean getClientAuthentication() {
        boolean Result = false;
        Result = FServer.getClientAuthentication();
        return Result;
    }

    /**
     * This property is used to access the certificate storage that will be used to verify client certificates.
     */
    public final TElCustomCertStorage getClientCertStorage()
    {
        // Storage used to verify client certificates.
        TElCustomCertStorage Result ;
        Result = FServer.getClientCertStorage();
        return Result;
    }

    protected final boolean getForceCertificateChain() {
        boolean Result = false;
        Result = FServer.getForceCertificateChain();
        return Result;
    }

    /**
     * This property allows to access the collection of SSL Server extensions used.
     */
    public final TElServerSSLExtensions getSSLExtensions()
    {
        TElServerSSLExtensions Result ;
        Result = FServer.getExtensions();
        return Result;
    }

    /**
     * This property allows to query extensions received from the client.
     */
    public final TElCustomSSLExtensions getSSLPeerExtensions()
    {
        TElCustomSSLExtensions Result ;
        Result = FServer.getPeerExtensions();
        return Result;
    }

    /**
     * This property contains session pool associated with the SSL server.
     */
    public final TElSessionPool getSSLSessionPool()
    {
        TElSessionPool Result ;
        Result = FServer.getSessionPool();
        return Result;
    }

    /**
     * This property is used to specify SSL versions supported (and preferred) by the server.
     */
    public final short getSSLVersions()
    {
        short Result ;
        Result = FServer.getVersions();
        return Result;
    }

    /**
     * Protected setters are made public through the setSSL* wrappers near the end of the class.
     */
    protected final void setAuthenticationLevel(TSBAuthenticationLevel value) {

        FServer.setAuthenticationLevel(value);
    }

    /**
     * The value is a set of version flags passed to FServer as is.
     */
    public final void setSSLVersions(short value)
    {


        FServer.setVersions(value);
    }

    public final void setCertStorage( TElCustomCertStorage Value)
    {


        FServer.setCertStorage(Value);
    }

    protected final void setClientAuthentication(boolean value) {
        FServer.setClientAuthentication(value);
    }

    public final void setSSLSessionPool( TElSessionPool Value)
    {


        FServer.setSessionPool(Value);
    }

    public final void setClientCertStorage( TElCustomCertStorage Value)
    {


        FServer.setClientCertStorage(Value);
    }

    protected final void setForceCertificateChain(boolean value) {

        FServer.setForceCertificateChain(value);
    }

    /**
     * Enables or reports a cipher suite by its index in FServer's table.
     */
    public final boolean getSSLCipherSuite(short index)
    {
        boolean Result ;
        Result = FServer.getCipherSuite(index);
        return Result;
    }

    public final void setSSLCipherSuite(short index, boolean value)
    {


        FServer.setCipherSuite(index, value);
    }

    /**
     * Priority of a cipher suite by index; FServer interprets the number.
     */
    public final int getSSLCipherSuitePriority(short index)
    {
        int Result ;
        Result = FServer.getCipherSuitePriority(index);
        return Result;
    }

    public final void setSSLCipherSuitePriority(short index, int value)
    {


        FServer.setCipherSuitePriority(index, value);
    }

    public final boolean getSSLCompressionAlgorithm(short index)
    {
        boolean Result ;
        Result = FServer.getCompressionAlgorithm(index);
        return Result;
    }

    public final void setSSLCompressionAlgorithm(short index, boolean value)
    {


        FServer.setCompressionAlgorithm(index, value);
    }

    /**
     * Compression algorithm negotiated on the live connection.
     */
    public final short getCurrentSSLCompressionAlgorithm()
    {
        short Result ;
        Result = FServer.getCompressionAlgorithm();
        return Result;
    }

    /**
     * Cipher suite negotiated on the live connection.
     */
    public final short getCurrentSSLCipherSuite()
    {
        short Result ;
        Result = FServer.getCipherSuite();
        return Result;
    }

    /**
     * Protocol version negotiated on the live connection.
     */
    public final short getSSLVersion()
    {
        short Result ;
        Result = FServer.getCurrentVersion();
        return Result;
    }

    public final TElSSLConnectionInfo getSSLConnectionInfo()
    {
        TElSSLConnectionInfo Result ;
        Result = FServer.getConnectionInfo();
        return Result;
    }

    public final short getSSLOptions()
    {
        short Result ;
        Result = FServer.getOptions();
        return Result;
    }

    public final void setSSLOptions(short value)
    {


        FServer.setOptions(value);
    }

    public final TSBRenegotiationAttackPreventionMode getSSLRenegotiationAttackPreventionMode() {
        TSBRenegotiationAttackPreventionMode Result = TSBRenegotiationAttackPreventionMode.rapmCompatible;
        Result = FServer.getRenegotiationAttackPreventionMode();
        return Result;
    }

    public final void setSSLRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value) {
        FServer.setRenegotiationAttackPreventionMode(value);
    }

    public final TElSRPCredentialStore getSRPCredentialStore()
    {
        TElSRPCredentialStore Result ;
        Result = FServer.getSRPCredentialStore();
        return Result;
    }

    public final void setSRPCredentialStore( TElSRPCredentialStore Value)
    {


        FServer.setSRPCredentialStore(Value);
    }

    /**
     * Adds one WWW-Authenticate line per enabled scheme. The Digest nonce is the base64 of the
     * current UTC time text followed by random hex padded with '0' to 10 characters;
     * validateDigestNonce decodes characters 1 to 20 as the time, so the encoded time part is
     * expected to fill exactly those 20. Opaque is 16 random bytes as lowercase hex padded to 32.
     */
    protected final void addAuthHeaders(TElStringList Headers, boolean stale) {
        if (getAuthBasic()) {
            String[] ref = new String[1];
            system.fpc_initialize_array_unicodestring(ref, 0);
            ref[0] = "";
            // The Basic line names the realm, e.g. realm R gives Basic realm="R".
            system.fpc_unicodestr_concat_multi(ref, new String[] {"WWW-Authenticate: Basic realm=\"", getAuthRealm(), "\""});
            Headers.add(ref[0]);
        }
        if (getAuthDigest()) {
            String Keyword;
            String[] ref_1 = new String[1];
            system.fpc_initialize_array_unicodestring(ref_1, 0);
            ref_1[0] = "";
            // The Digest line offers qop auth and continues with nonce and opaque values built
            // below.
            system.fpc_unicodestr_concat_multi(ref_1, new String[] {"WWW-Authenticate: Digest realm=\"", getAuthRealm(), "\", qop=\"auth\", nonce=\""});
            Keyword = ref_1[0];
            byte[] RandomData = SBHTTPSServer.generateRandomArray(5);
            String RandomStr = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(RandomData));
            // Time first so validateDigestNonce can read it back; the random tail makes nonces
            // from the same second differ.
            String Nonce = (SBEncoding.base64EncodeString(SBDateUtils
                                                                  .dateTimeToUTCTime(SBDateUtils.dateTimeUtcNow(), false),
                                                          true) + SBStrUtils.suffixString(RandomStr, 10 - ((RandomStr != null) ? (RandomStr.length()) : (0)), ((char) (48))));

            String[] ref_2 = new String[1];
            system.fpc_initialize_array_unicodestring(ref_2, 0);
            ref_2[0] = Keyword;
            system.fpc_unicodestr_concat_multi(ref_2, new String[] {Keyword, Nonce, "\", opaque=\""});
            Keyword = ref_2[0];
            byte[][] ref_3 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref_3, 0);
            ref_3[0] = RandomData;
            SBUtils.releaseArray(ref_3);
            RandomData = ref_3[0];

            String[] ref_4 = new String[1];
            system.fpc_initialize_array_unicodestring(ref_4, 0);
            ref_4[0] = Nonce;
            SBUtils.releaseString(ref_4);
            Nonce = ref_4[0];

            byte[] Opaque = SBHTTPSServer.generateRandomArray(16);
            String OpaqueStr = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(Opaque));
            // Padding to 32 keeps the opaque value a fixed width even if the hex text comes out
            // short.
            String Opaque_2 = SBStrUtils
                                      .prefixString(OpaqueStr, 32 - ((OpaqueStr != null) ? (OpaqueStr.length()) : (0)), ((char) (48)));

            String[] ref_5 = new String[1];
            system.fpc_initialize_array_unicodestring(ref_5, 0);
            ref_5[0] = Keyword;
            system.fpc_unicodestr_concat_multi(ref_5, new String[] {Keyword, Opaque_2, "\""});
            Keyword = ref_5[0];
            // stale=TRUE tells the client only the nonce expired, so it may retry with the same
            // credentials.
            if (stale) {
                String[] ref_6 = new String[1];
                system.fpc_initialize_array_unicodestring(ref_6, 0);
                ref_6[0] = Keyword;
                system.fpc_unicodestr_concat(ref_6, Keyword, ", stale=TRUE");
                Keyword = ref_6[0];
            }
            Headers.add(Keyword);

            byte[][] ref_7 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref_7, 0);
            ref_7[0] = Opaque;
            SBUtils.releaseArray(ref_7);
            Opaque = ref_7[0];

            String[] ref_8 = new String[1];
            system.fpc_initialize_array_unicodestring(ref_8, 0);
            ref_8[0] = Opaque_2;
            SBUtils.releaseString(ref_8);
            Opaque_2 = ref_8[0];
        }
    }

    /**
     * Certificate-type handlers live in FServer; the three methods below forward there through the
     * container interface.
     */
    @Override
    public final void addCertTypeHandler( TElSSLCertificateTypeHandler Handler)
    {
        ((IElSSLCertificateHandlerContainer) (FServer)).addCertTypeHandler(Handler);
    }

    @Override
    public final void removeCertTypeHandler( TElSSLCertificateTypeHandler Handler)
    {
        ((IElSSLCertificateHandlerContainer) (FServer)).removeCertTypeHandler(Handler);
    }

    @Override
    public final TElSSLCertificateTypeHandler getCertTypeHandler( TElSSLCertificateType CertType)
    {
        TElSSLCertificateTypeHandler Result ;
        Result = ((IElSSLCertificateHandlerContainer) (FServer)).getCertTypeHandler(CertType);
        return Result;
    }

    /**
     * Copies TLS settings from a template server object into FServer.
     */
    public final void assignTLSParamsFromTemplate( TElSSLServer Template) throws EConvertError {
        FServer.assignFromTemplate(Template);
    }

    /**
     * Applies one of FServer's predefined TLS configurations.
     */
    public final void configureTLS( TSBSSLPredefinedConfiguration Config) {
        FServer.configure(Config);
    }

    /**
     * Whether TLS is enabled on FServer. getResponseCookies reads it to decide whether cookies
     * mentioning 'secure' may be sent.
     */
    public final boolean getSSLMode()
    {
        boolean Result ;
        Result = FServer.getEnabled();
        return Result;
    }

    public final void setSSLMode(boolean value)
    {


        FServer.setEnabled(value);
    }

    /**
     * The parse methods store their results in FCurrentRequestParams, which must be set before any of
     * them runs.
     */
    // ValidateDigestNonce checks that specified nonce value was recently created, that is its
    // validity time has not yet expired and can be used for authorization. An expired or
    // unreadable nonce makes the server send an authorization request.
    protected final boolean validateDigestNonce(String nonce)
    {
        boolean result;
        Date dt;
        Date valid;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", "Nonce: "+nonce);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", "AuthDigestExpire: "+SBStrUtils.intToStr(FAuthDigestExpire));
        }
        // Example: expire 300 and a nonce time of 12:00:00 give validity until 12:05:00, so a
        // request at 12:05:01 gets a stale 401.
        if (FAuthDigestExpire > 0)
        {
            result = false;
            try
            {
                // The time text is the base64 part in characters 1 to 20; any decode or parse
                // error leaves result false.
                dt = SBDateUtils.utcTimeToDateTime(SBEncoding.base64DecodeString(SBStrUtils.stringSubstring(nonce, 1, 20)), false);
                valid = SBDateUtils.dateTimeAddSeconds(dt, FAuthDigestExpire);
                // compare >= 0 means the validity end has not passed yet.
                if (SBDateUtils.dateTimeCompare(valid, SBDateUtils.dateTimeUtcNow()) >= 0)
                    result = true;
            }
            catch (Exception e)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", e);
            }
            // The stale flag tells the client to retry with a fresh nonce rather than new
            // credentials.
            if (!result)
                sendAuthRequired(true);
        }
        else
            result = true;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", "Result: "+SBUtils.sbBoolToStr(result));
        return result;
    }
    // ParseHeaderContentRange parses the HTTP 'Content-Range' header.
    protected final boolean parseHeaderContentRange(String rangeValue)
    {
        boolean result;
        String upperValue;
        long rangeStart;
        long rangeEnd;
        long rangeSize;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderContentRange", "RangeValue: "+rangeValue);
        // Upper-casing makes the BYTES prefix match in any letter case.
        upperValue = SBStrUtils.upperCase(rangeValue);
        if (!SBStrUtils.stringStartsWith(upperValue, "BYTES "))
            result = false;
        else
        {
            TElStringTokenizer t = new TElStringTokenizer();
            try
            {
                // Character 7 starts after 'BYTES ', e.g. 'bytes 0-499/1234' yields '0-499/1234'.
                t.setSourceString(SBStrUtils.stringSubstring(upperValue, 7));
                t.setReturnEmptyTokens(false);
                // Splitting on '-' and '/' without empty tokens gives start, end and size, e.g. 0,
                // 499 and 1234.
                t.setDelimiters("-/");
                {
                    TElStringList tmp = t.getAll();
                    result = false;
                    // Fewer than three tokens, such as 'bytes 0-499', returns false and the header
                    // stays in CustomHeaders.
                    if (tmp.getCount() >= 3)
                    {
                        try
                        {
                            rangeStart = SBStrUtils.strToInt64(tmp.getString(0));
                            FCurrentRequestParams.setContentRangeStart(rangeStart);
                            rangeEnd = SBStrUtils.strToInt64(tmp.getString(1));
                            FCurrentRequestParams.setContentRangeEnd(rangeEnd);
                            // A non-numeric size such as '*' becomes -2, while a bad start or end
                            // throws into the handler below.
                            rangeSize = SBStrUtils.strToInt64Def(tmp.getString(2), -2);
                            FCurrentRequestParams.setContentRangeFullSize(rangeSize);
                            result = true;
                        }
                        catch (Exception e)
                        {
                            // When the handler does not rethrow, result stays false even though
                            // some fields may already be set.
                            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                                throw e;
                        }
                    }
                    Object[] listHolder = {tmp};
                    SBUtils.freeAndNil(listHolder);
                    tmp = (TElStringList)listHolder[0];
                }
            }
            finally
            {
                Object[] tokenizerHolder = {t};
                SBUtils.freeAndNil(tokenizerHolder);
                t = (TElStringTokenizer)tokenizerHolder[0];
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderContentRange", "Result: "+SBUtils.sbBoolToStr(result));
        return result;
    }
    // ParseHeaderRange parses the HTTP 'Range' header. A value that is not a byte range is
    // left unparsed and still counts as success.
    protected final boolean parseHeaderRange(String rangeValue)
    {
        boolean result;
        String headerValue;
        TElStringTokenizer t;
        TElStringList tmp;
        int i;
        String Current;
        int HyphensPos;
        long rs;
        long re;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderRange", "RangeValue: "+rangeValue);
        try
        {
            // Accepts 'bytes=' ranges. For example, 'bytes=0-99, 200-' gives (0,99) and (200,-2),
            // and '-500' gives (-2,500). A value without the bytes= prefix returns true with
            // nothing parsed.
            headerValue = SBStrUtils.stringToUpper(rangeValue);
            if (SBStrUtils.stringStartsWith(headerValue, "BYTES="))
            {
                Current = "";
                t = new TElStringTokenizer();
                try
                {
                    t.setReturnEmptyTokens(false);
                    t.setDelimiters(",");
                    // Character 7 starts after 'BYTES='.
                    t.setSourceString(SBStrUtils.stringSubstring(headerValue, 7));
                    t.setTrimSpaces(true);
                    tmp = t.getAll();
                    // The range list gets one slot per token, even for tokens that are skipped
                    // below.
                    FCurrentRequestParams.getAcceptRanges().setRangeCount(tmp.getCount());
                    for (i = 0; i <= tmp.getCount() - 1; i++)
                    {
                        Current = tmp.getString(i);
                        HyphensPos = SBStrUtils.stringIndexOf(Current, '-');
                        // stringIndexOf counts from 1, so >= 1 means a '-' exists. Tokens without
                        // '-' leave their slot as initialized by the range list.
                        if (HyphensPos >= 1)
                        {
                            rs = -2;
                            re = -2;
                            // Text before '-' is the start, or -2 when absent or not a number.
                            if (HyphensPos > 1)
                                rs = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(Current, 1, HyphensPos - 1), -2);
                            // Text after '-' is the end, or -2 when absent or not a number.
                            if ((Current == null ? 0 :Current.length()) > HyphensPos)
                                re = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(Current, HyphensPos + 1), -2);
                            FCurrentRequestParams.getAcceptRanges().setRangeStart(i, rs);
                            FCurrentRequestParams.getAcceptRanges().setRangeEnd(i, re);
                        }
                    };
                    Object[] listHolder = {tmp};
                    SBUtils.freeAndNil(listHolder);
                    tmp = (TElStringList)listHolder[0];
                }
                finally
                {
                    Object[] tokenizerHolder = {t};
                    SBUtils.freeAndNil(tokenizerHolder);
                    t = (TElStringTokenizer)tokenizerHolder[0];
                }
            }
            result = true;
        }
        catch (Exception e)
        {
            // A failure returns false unless the handler rethrows, and the header then stays in
            // CustomHeaders.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
            result = false;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderRange", "Result: "+SBUtils.sbBoolToStr(result));
        return result;
    }
    // ParseHeaderAcceptEncoding parses the HTTP 'Accept-Encoding' header.
    protected final void parseHeaderAcceptEncoding(String headerValue)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderAcceptEncoding", "HeaderValue: "+headerValue);
        TElStringTokenizer t = new TElStringTokenizer();
        try
        {
            t.setReturnEmptyTokens(false);
            t.setDelimiters(",");
            t.setSourceString(headerValue);
            t.setTrimSpaces(true);
            TElStringList tmp = t.getAll();
            try
            {
                int index = 0;
                for (int i = index, last = tmp.getCount() - 1; i <= last; i++)
                {
                    index = i;
                    String Current = tmp.getString(i);
                    String cNameUpper = "";
                    String qvalue = "";
                    int semicPos = SBStrUtils.stringIndexOf(Current, ';');
                    // Tokens without a parameter use the whole token as the coding name.
                    if (semicPos <= 1)
                        cNameUpper = SBStrUtils.stringToUpper(Current);
                    else
                    {
                        // The parameter part is upper-cased so it can be compared with Q=0.
                        qvalue = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(Current, semicPos)));
                        cNameUpper = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(Current, 1, semicPos - 1)));
                    }
                    // fpc_unicodestr_compare_equal returns 0 when both strings are equal
                    if (system.fpc_unicodestr_compare_equal(cNameUpper, "GZIP") == 0)
                    {
                        if (system.fpc_unicodestr_compare_equal(qvalue, "Q=0") == 0)
                            FCurrentRequestParams.FAcceptGZip = false;
                        else
                            FCurrentRequestParams.FAcceptGZip = true;
                        // Only a gzip listed first sets PreferGzip, e.g. 'gzip, deflate' sets it
                        // and 'deflate, gzip' does not.
                        if (index == 0)
                            FCurrentRequestParams.FPreferGzip = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(cNameUpper, "DEFLATE") == 0)
                    {
                        if (system.fpc_unicodestr_compare_equal(qvalue, "Q=0") == 0)
                            FCurrentRequestParams.FAcceptDeflate = false;
                        else
                            FCurrentRequestParams.FAcceptDeflate = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(cNameUpper, "IDENTITY") == 0)
                    {
                        if (system.fpc_unicodestr_compare_equal(qvalue, "Q=0") == 0)
                            FCurrentRequestParams.FAcceptIdentity = false;
                        else
                            FCurrentRequestParams.FAcceptIdentity = true;
                    }
                }
                // Compression is possible when either gzip or deflate is accepted.
                if (FCurrentRequestParams.FAcceptGZip || FCurrentRequestParams.FAcceptDeflate)
                    FCurrentRequestParams.FAcceptCompression = true;
                else
                    FCurrentRequestParams.FAcceptCompression = false;
            }
            finally
            {
                Object[] listHolder = {tmp};
                SBUtils.freeAndNil(listHolder);
                tmp = (TElStringList)listHolder[0];
            }
        }
        finally
        {
            Object[] tokenizerHolder = {t};
            SBUtils.freeAndNil(tokenizerHolder);
            t = (TElStringTokenizer)tokenizerHolder[0];
        }
    }
    // ParseHeaderTransferEncoding parses the HTTP 'Transfer-Encoding' header.
    protected final void parseHeaderTransferEncoding(String headerValue)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderTransferEncoding", "HeaderValue: "+headerValue);
        TElStringTokenizer t = new TElStringTokenizer();
        try
        {
            t.setReturnEmptyTokens(false);
            t.setDelimiters(",");
            t.setSourceString(headerValue);
            t.setTrimSpaces(true);
            TElStringList tmp = t.getAll();
            try
            {
                int i = 0;
                int last = tmp.getCount() - 1;
                // The do-while compares the old value of i, so the body runs once for each index
                // from 0 through last.
                if (i <= last)
                    do
                    {
                        // Each known coding sets its flag, e.g. 'GZIP, CHUNKED' sets gzip and
                        // chunked; any other word sets FInvalidTransferEnc.
                        String w = SBStrUtils.upperCase(tmp.getString(i));
                        if (system.fpc_unicodestr_compare_equal(w, "CHUNKED") == 0)
                            FCurrentRequestParams.FChunked = true;
                        else
                        if (system.fpc_unicodestr_compare_equal(w, "GZIP") == 0)
                            FCurrentRequestParams.FGZipped = true;
                        else
                        if (system.fpc_unicodestr_compare_equal(w, "DEFLATE") == 0)
                            FCurrentRequestParams.FDeflated = true;
                        else
                        if (system.fpc_unicodestr_compare_equal(w, "IDENTITY") == 0)
                            FCurrentRequestParams.FIdentity = true;
                        else
                            FCurrentRequestParams.FInvalidTransferEnc = true;
                    } while (i++ != last);
            }
            finally
            {
                Object[] listHolder = {tmp};
                SBUtils.freeAndNil(listHolder);
                tmp = (TElStringList)listHolder[0];
            }
        }
        finally
        {
            Object[] tokenizerHolder = {t};
            SBUtils.freeAndNil(tokenizerHolder);
            t = (TElStringTokenizer)tokenizerHolder[0];
        }
    }
    // ParseHeaderCookie parses the HTTP 'Cookie' header.
    protected final void parseHeaderCookie(String headerValue)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderCookie", "HeaderValue: "+headerValue);
        TElStringTokenizer t = new TElStringTokenizer();
        try
        {
            t.setReturnEmptyTokens(false);
            // Splits on ';' with trimming, e.g. 'a=1; b=2' adds 'a=1' and 'b=2' to the request's
            // cookie list.
            t.setDelimiters(";");
            t.setSourceString(headerValue);
            t.setTrimSpaces(true);
            t.getAll(FCurrentRequestParams.getCookies());
        }
        finally
        {
            Object[] tokenizerHolder = {t};
            SBUtils.freeAndNil(tokenizerHolder);
            t = (TElStringTokenizer)tokenizerHolder[0];
        }
    }

  public static final boolean checkIfWebSocketRequest(ParseHeaderState context, TElHTTPServerRequestParams aRequestParams) {
    boolean result;
    String upgradeHeader;
    String connectionHeader;
    String host;
    upgradeHeader = TElHTTPUtils.getHeaderByName(aRequestParams.getCustomHeaders(), "Upgrade");
    connectionHeader = aRequestParams.getConnection();
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Upgrade: " + upgradeHeader);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Connection: " + connectionHeader);
    }
    // Only a request with method ordinal 0 and HTTP version ordinal 1 can be an upgrade.
    if ((aRequestParams.getMethod().fpcOrdinal() == 0) && (aRequestParams.getHTTPVersion().fpcOrdinal() == 1)) {
      host = aRequestParams.getHost();
      // A non-empty Host, Upgrade containing WEBSOCKET, Connection containing UPGRADE, a non-empty
      // Sec-WebSocket-Key and Sec-WebSocket-Version exactly 13 are all required.
      if ((host != null) && (host.length() > 0) && (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(upgradeHeader), "WEBSOCKET") >= 1) && (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(connectionHeader), "UPGRADE") >= 1) && (!SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(aRequestParams.getCustomHeaders(), "Sec-WebSocket-Key"), "")) && (SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(aRequestParams.getCustomHeaders(), "Sec-WebSocket-Version"), "13"))) {
        result = true;
      }
      else {
        result = false;
      }
    } else {
      result = false;
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Result: " + SBUtils.sbBoolToStr(result));
    return result;
  }

  public static final boolean extractAccessToken(ParseHeaderState context, TElHTTPServerRequestParams aRequestParams, String[] aToken) {
    boolean result;
    String authorization;
    String[] vals;
    String[] authRef;
    result = false;
    aToken[0] = null;
    // Reads FCurrentRequestParams, which is the same object parseHeader passes as aRequestParams.
    authorization = context.owner.FCurrentRequestParams.getAuthorization();
    // Splits at spaces, e.g. 'Bearer abc' gives two parts, and 'abc' is returned when the first
    // part equals FTokenType.
    vals = SBStrUtils.stringSplit(authorization, ' ');
    // Exactly two parts are required, so extra spaces make the header be ignored.
    if ((vals != null) && (vals.length == 2) && (SBStrUtils.stringEquals(vals[0], context.owner.FTokenType))) {
      aToken[0] = vals[1];
      authRef = new String[] { authorization };
      SBUtils.releaseString(authRef);
      authorization = authRef[0];
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractAccessToken", "Token: <hidden>");
      result = true;
    }
    return result;
  }

  // Splits the raw header block at each separator and stores the pieces as custom headers.
  public static final void splitHeaders(ParseHeaderState context, byte[] aData, byte[] aSeparator) {
    int srcLen;
    int sepLen;
    int offset;
    int newOffset;
    String str;
    String[] vals;

    // Clearing first keeps lines from a previous request out of the list.
    context.owner.FCurrentRequestParams.getCustomHeaders().clear();
    srcLen = (aData != null) ? aData.length : 0;
    sepLen = (aSeparator != null) ? aSeparator.length : 0;
    offset = 0;
    while (true)
    {
      // sbPos returns -1 when no further separator exists; the last piece then runs to the end of
      // the data. For example, 'A', separator, 'B' gives 'A' and 'B'.
      newOffset = SBStrUtils.sbPos(aSeparator, aData, offset);
      if (newOffset != -1) {
        str = SBUtils.stringOfBytes(SBStrUtils.sbCopy(aData, offset, (newOffset - offset)));
        newOffset += sepLen;
      }
      else {
        str = SBUtils.stringOfBytes(SBStrUtils.sbCopy(aData, offset, (srcLen - offset)));
      }
      context.owner.FCurrentRequestParams.getCustomHeaders().add(str);
      if (newOffset != -1) {
        offset = newOffset;
        continue;
      }
      else {
        break;
      }
    }
    vals = new String[] { str };
    SBUtils.releaseString(vals);
    str = vals[0];
  }

    /**
     * Parses one request header into FCurrentRequestParams and acts on it. It returns -1 while no
     * complete header is present, otherwise the bytes consumed, and throws on a malformed request
     * line. It then computes flags, resolves the session, runs authorization and the user events,
     * handles logout, OAuth2 links and WebSocket upgrades, and sets FConnStage for what follows.
     * Many replies are sent from here.
     */
    protected final int parseHeader(byte[] header, int offset, int length) throws Exception
    {
        final ParseHeaderState state = new ParseHeaderState();
        TSBBoolean proceed = new TSBBoolean();
        state.owner = this;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, state.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeader", "Header:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, state.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeader", header, offset, length);
        }
        // Parse and process a header
        byte[] line = new byte[0];
        // Each request starts with the body event enabled; internal replies turn it off again.
        state.owner.FFireOnBodyEvent = true;
        byte[] delimiter = new byte[0];
        byte[] suffix = new byte[0];
        byte[][] tempRef_delimiter = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_delimiter, 0);
        tempRef_delimiter[0] = delimiter;
        byte[][] tempRef_suffix = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_suffix, 0);
        tempRef_suffix[0] = suffix;
        int[] tempRef_pos = {0};
        // Finds where the header block ends and which line delimiter the client used.
        boolean delimiterFound = SBHTTPSCommon.httpHeaderGetDelimiter(header, offset, length, tempRef_delimiter, tempRef_suffix, tempRef_pos);
        delimiter = tempRef_delimiter[0];
        suffix = tempRef_suffix[0];
        int delimiterPos = tempRef_pos[0];
        int result = -1;
        if (delimiterFound)
        {
            // Labelled block: OAuth2 replies leave it with break processing, skipping the stage
            // switch while the finally still releases buffers.
            processing:
            try
            {
                // The header block without its terminating delimiters.
                byte[] block = SBStrUtils.sbCopy(header, offset, delimiterPos - offset);
                // Bytes consumed: the header plus two delimiters, e.g. position 40 with CRLF gives
                // 44.
                result = delimiterPos + ((delimiter != null ? delimiter.length : 0) << 1);

                int p;
                // Parse the request line
                p = SBStrUtils.sbPos(delimiter, block, 0);
                // The request line ends at the first delimiter, or is the whole block when there
                // is only one line.
                if (p != -1)
                    line = SBStrUtils.sbCopy(block, 0, p);
                else
                    line = block;

                p = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.SpaceByteArray), line, 0);
                // No space in the request line means no method.
                if (p == -1)
                {
                    throw new EElHTTPSServerError(100360, "Invalid client request.");
                }
                // The method is upper-cased, so 'get' matches GET.
                state.owner.FCurrentRequestParams.FMethodStr = SBStrUtils.upperCase(SBUtils.stringOfBytes(SBStrUtils.sbCopy(line, 0, p)));
                if (system.fpc_unicodestr_compare_equal(state.owner.FCurrentRequestParams.FMethodStr, "GET") == 0)
                    state.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmGet);
                else if (system.fpc_unicodestr_compare_equal(state.owner.FCurrentRequestParams.FMethodStr, "POST") == 0)
                    state.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmPost);
                else if (system.fpc_unicodestr_compare_equal(state.owner.FCurrentRequestParams.FMethodStr, "HEAD") == 0)
                    state.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmHead);
                else if (system.fpc_unicodestr_compare_equal(state.owner.FCurrentRequestParams.FMethodStr, "PUT") == 0)
                    state.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmPut);
                else if (system.fpc_unicodestr_compare_equal(state.owner.FCurrentRequestParams.FMethodStr, "DELETE") == 0)
                    state.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmDelete);
                else if (system.fpc_unicodestr_compare_equal(state.owner.FCurrentRequestParams.FMethodStr, "OPTIONS") == 0)
                    state.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmOptions);
                else if (system.fpc_unicodestr_compare_equal(state.owner.FCurrentRequestParams.FMethodStr, "CONNECT") == 0)
                    state.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmConnect);
                else if (system.fpc_unicodestr_compare_equal(state.owner.FCurrentRequestParams.FMethodStr, "TRACE") == 0)
                    state.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmTrace);
                else
                {
                    // Unrecognized methods are kept as custom, with their upper-cased text.
                    state.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmCustom);
                    state.owner.FCurrentRequestParams.setCustomMethod(state.owner.FCurrentRequestParams.FMethodStr);
                }

                // request uri
                line = SBStrUtils.sbCopy(line, p + 1, line != null ? line.length : 0);
                // The URL runs to the next space, e.g. 'GET /a HTTP/1.1' gives URL /a.
                p = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.SpaceByteArray), line, 0);
                if (p == -1)
                    throw new EElHTTPSServerError(100360, "Invalid client request.");

                state.owner.FCurrentRequestParams.setURL(SBUtils.stringOfBytes(SBStrUtils.sbCopy(line, 0, p)));
                line = SBStrUtils.sbCopy(line, p + 1, line != null ? line.length : 0);
                // The rest must be exactly the HTTP/1.0 or HTTP/1.1 bytes; anything else is
                // rejected.
                boolean version10Found = SBBufferUtils.compareContent(line, SBHTTPSConstants.HTTP10ByteArray);
                if (version10Found)
                    state.owner.FCurrentRequestParams.setHTTPVersion(TSBHTTPVersion.hvHTTP10);
                else if (SBBufferUtils.compareContent(line, SBHTTPSConstants.HTTP11ByteArray))
                    state.owner.FCurrentRequestParams.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
                else
                    throw new EElHTTPSServerError(100360, "Invalid client request.");

                // Parse the headers

                // split headers and get raw headers
                splitHeaders(state, block, delimiter);
                // Entry 0 is the request line, which is not a header.
                state.owner.FCurrentRequestParams.getCustomHeaders().removeAt(0);
                // RawHeaders keeps every header line as received, before recognized ones are
                // removed below.
                state.owner.FCurrentRequestParams.setRawHeaders(state.owner.FCurrentRequestParams.getCustomHeaders().getText());

                // Default keep-alive comes from the version ordinal; a Connection header may
                // override it.
                state.owner.FCurrentRequestParams.setKeepAlive(state.owner.FCurrentRequestParams.getHTTPVersion().fpcOrdinal() == 1);

                // parse each header
                int i = 0;
                // The count is re-read each pass because recognized headers are removed from the
                // list as it is walked.
                while (state.owner.FCurrentRequestParams.getCustomHeaders().getCount() > i)
                {
                    String sLine = state.owner.FCurrentRequestParams.getCustomHeaders().getString(i);
                    String[] tempRef_headerName = new String[1];
                    system.fpc_initialize_array_unicodestring(tempRef_headerName, 0);
                    String[] tempRef_headerValue = new String[1];
                    system.fpc_initialize_array_unicodestring(tempRef_headerValue, 0);
                    // The name is the text before the first ':', trimmed and upper-cased, and the
                    // value is trimmed. For example, 'Content-Length: 12' gives CONTENT-LENGTH and
                    // 12. A line without ':' becomes a name only.
                    boolean split = SBStrUtils.stringSplitPV(sLine, tempRef_headerName, tempRef_headerValue, ':');
                    String headerName;
                    String headerValue = tempRef_headerValue[0];
                    if (!split)
                    {
                        headerName = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(sLine));
                    }
                    else
                    {
                        headerName = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(tempRef_headerName[0]));
                        headerValue = SBStrUtils.stringTrim(headerValue);
                    }

                    // found marks headers handled here; they are removed, leaving only unknown
                    // headers in CustomHeaders for the user.
                    boolean found;
                    // Checking for Date value
                    if (system.fpc_unicodestr_compare_equal(headerName, "DATE") != 0)
                    {
                        // found is set false only by this Date test, so each later match just sets
                        // it true.
                        found = false;
                    }
                    else
                    {
                        try
                        {
                            state.owner.FCurrentRequestParams.setDate(TElHTTPUtils.httpTimeToDateTime(headerValue));
                        }
                        catch (Exception __ex)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(__ex, state.owner.getInternalObjectID()))
                            {
                                throw __ex;
                            }
                            // An unparsable Date falls back to the current time unless the handler
                            // rethrows.
                            state.owner.FCurrentRequestParams.setDate(new Date());
                        }
                        found = true;
                    }
                    // Date, User-Agent, Content-Type and the two If-*-Since headers are separate
                    // tests; from Host on, the tests form one else-if chain.
                    if (system.fpc_unicodestr_compare_equal(headerName, "USER-AGENT") == 0)
                    {
                        try
                        {
                            state.owner.FCurrentRequestParams.setUserAgent(headerValue);
                        }
                        catch (Exception __ex)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(__ex, state.owner.getInternalObjectID()))
                            {
                                throw __ex;
                            }
                        }
                        found = true;
                    }

                    if (system.fpc_unicodestr_compare_equal(headerName, "CONTENT-TYPE") == 0)
                    {
                        try
                        {
                            state.owner.FCurrentRequestParams.setContentType(headerValue);
                        }
                        catch (Exception __ex)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(__ex, state.owner.getInternalObjectID()))
                            {
                                throw __ex;
                            }
                        }
                        found = true;
                    }

                    if (system.fpc_unicodestr_compare_equal(headerName, "IF-MODIFIED-SINCE") == 0)
                    {
                        try
                        {
                            state.owner.FCurrentRequestParams.setIfModifiedSince(TElHTTPUtils.httpTimeToDateTime(headerValue));
                        }
                        catch (Exception __ex)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(__ex, state.owner.getInternalObjectID()))
                            {
                                throw __ex;
                            }
                        }
                        found = true;
                    }

                    if (system.fpc_unicodestr_compare_equal(headerName, "IF-UNMODIFIED-SINCE") == 0)
                    {
                        try
                        {
                            state.owner.FCurrentRequestParams.setIfUnmodifiedSince(TElHTTPUtils.httpTimeToDateTime(headerValue));
                        }
                        catch (Exception __ex)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(__ex, state.owner.getInternalObjectID()))
                            {
                                throw __ex;
                            }
                        }
                        found = true;
                    }

                    // Host is needed for WebSocket detection later on.
                    if (system.fpc_unicodestr_compare_equal(headerName, "HOST") == 0)
                    {
                        state.owner.FCurrentRequestParams.setHost(headerValue);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "ACCEPT") == 0)
                    {
                        state.owner.FCurrentRequestParams.setAccept(headerValue);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "ACCEPT-CHARSET") == 0)
                    {
                        state.owner.FCurrentRequestParams.setAcceptCharset(headerValue);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "ACCEPT-ENCODING") == 0)
                    {
                        state.owner.parseHeaderAcceptEncoding(headerValue);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "ACCEPT-LANGUAGE") == 0)
                    {
                        state.owner.FCurrentRequestParams.setAcceptLanguage(headerValue);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "AUTHORIZATION") == 0)
                    {
                        // The scheme word before the first space is kept as AuthMethod; the
                        // credential part is released and not stored.
                        state.owner.FCurrentRequestParams.setAuthorization(headerValue);

                        // split into auth method and credentials
                        String[] tempRef_sGuid = new String[1];
                        system.fpc_initialize_array_unicodestring(tempRef_sGuid, 0);
                        String[] tempRef_sGuid2 = new String[1];
                        system.fpc_initialize_array_unicodestring(tempRef_sGuid2, 0);
                        SBStrUtils.stringSplitPV(headerValue, tempRef_sGuid, tempRef_sGuid2, ' ');
                        state.owner.FCurrentRequestParams.FAuthMethod = tempRef_sGuid[0];
                        String sGuid = tempRef_sGuid2[0];

                        String[] tempRef_sGuid3 = new String[1];
                        system.fpc_initialize_array_unicodestring(tempRef_sGuid3, 0);
                        tempRef_sGuid3[0] = sGuid;
                        SBUtils.releaseString(tempRef_sGuid3);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "CONNECTION") == 0)
                    {
                        // For HTTP version ordinal 1 anything but CLOSE keeps the connection open;
                        // for others only KEEP-ALIVE does. The value is stored upper-cased.
                        headerValue = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerValue));
                        if (state.owner.FCurrentRequestParams.getHTTPVersion().fpcOrdinal() != 1)
                            state.owner.FCurrentRequestParams.setKeepAlive(system.fpc_unicodestr_compare_equal(headerValue, "KEEP-ALIVE") == 0);
                        else
                            state.owner.FCurrentRequestParams.setKeepAlive(system.fpc_unicodestr_compare_equal(headerValue, "CLOSE") != 0);
                        state.owner.FCurrentRequestParams.setConnection(headerValue);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "CONTENT-LENGTH") == 0)
                    {
                        // A non-numeric Content-Length throws out of parseHeader.
                        state.owner.FCurrentRequestParams.setContentLength(SBStrUtils.strToInt64(headerValue));
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "CONTENT-RANGE") == 0)
                    {
                        // When parsing fails, found stays false, so the header remains in
                        // CustomHeaders.
                        if (state.owner.parseHeaderContentRange(headerValue))
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "COOKIE") == 0)
                    {
                        state.owner.parseHeaderCookie(headerValue);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "EXPECT") == 0)
                    {
                        // Only the value 100-continue sets Expects100Continue; send100Continue is
                        // left to the user.
                        if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerValue)), "100-CONTINUE") == 0)
                            state.owner.FCurrentRequestParams.setExpects100Continue(true);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "RANGE") == 0)
                    {
                        if (state.owner.parseHeaderRange(headerValue))
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "REFERER") == 0)
                    {
                        state.owner.FCurrentRequestParams.setReferer(headerValue);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "TRANSFER-ENCODING") == 0)
                    {
                        // The value is upper-cased before parsing, so the coding tests match in
                        // any case.
                        headerValue = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerValue));
                        state.owner.parseHeaderTransferEncoding(headerValue);
                        state.owner.FCurrentRequestParams.FTransferEncSet = true;
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "IF-MATCH") == 0)
                    {
                        state.owner.FCurrentRequestParams.setIfMatch(headerValue);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "IF-NONE-MATCH") == 0)
                    {
                        state.owner.FCurrentRequestParams.setIfNoneMatch(headerValue);
                        found = true;
                    }

                    // delete recognized header
                    if (found)
                    {
                        // removeAt shifts later entries down, so i only advances for headers that
                        // are kept.
                        state.owner.FCurrentRequestParams.getCustomHeaders().removeAt(i);
                    }
                    else
                        i++;
                }
                // Chunked or compressed transfer codings make the length unknown (-1), e.g.
                // chunked plus Content-Length 10 gives -1.
                if (state.owner.FCurrentRequestParams.FTransferEncSet && 
                        (state.owner.FCurrentRequestParams.FChunked || state.owner.FCurrentRequestParams.FGZipped ||  state.owner.FCurrentRequestParams.FDeflated))
                    state.owner.FCurrentRequestParams.setContentLength(-1);

                // Checked after all headers are parsed, because it needs Host, Upgrade, Connection
                // and the Sec-WebSocket headers.
                state.owner.FCurrentRequestParams.FWebSocketRequest = checkIfWebSocketRequest(state, state.owner.FCurrentRequestParams);

                // Any enabled scheme, or form mode with a session manager, makes the request
                // require authorization.
                state.owner.FCurrentRequestParams.setRequireAuth(state.owner.getAuthBasic() || state.owner.getAuthDigest() || (state.owner.getAuthWebForm() && (state.owner.FSessionManager != null)));
                state.owner.FCurrentRequestParams.setRequireOAuth2(state.owner.FUseOAuth2);

                // Decoders are reset for every request, so a new body never continues the previous
                // one's state.
                state.owner.FReqCompressedProcessor.initialize(false);
                state.owner.FReqChunkedProcessor.initialize(false);

                // OPTIONS method allows skip auth in some cases
                if (state.owner.FAllowOptionsResponseWithoutAuth && (state.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 3))
                {
                    // SkipAuth makes checkAuthorization pass without reading credentials.
                    state.owner.FCurrentRequestParams.setSkipAuth(true);
                }

                // Collection is off unless a login or token POST branch below turns it on.
                state.owner.FCollectReceivedData = false;
                state.owner.FCollectedData = SBUtils.emptyArray();

                // POST requests to the OAuth2 token URL are collected as body data
                if ((!(state.owner.FUseOAuth2 && (state.owner.FApplicationInfoStorage != null)) || !SBStrUtils.stringEquals(state.owner.FCurrentRequestParams.getURL(), state.owner.FTokenURL) || (state.owner.FCurrentRequestParams.getMethod().fpcOrdinal() != 1)))
                {
                    // retrieve current session
                    if (state.owner.FSessionManager != null)
                    {
                        // Session lookup comes first: the cookie named FSessionCookieName is
                        // tried.
                        String[] tempRef_sessionID = new String[1];
                        system.fpc_initialize_array_unicodestring(tempRef_sessionID, 0);
                        boolean sessionIDFound = SBHTTPSServer.extractSessionID(state.owner.FCurrentRequestParams, state.owner.FSessionCookieName, state.owner.getInternalObjectID(), tempRef_sessionID);
                        String sessionID = tempRef_sessionID[0];
                        TElHTTPSession session;
                        if (!sessionIDFound)
                        {
                            // Without a session cookie and with OAuth2 on, a bearer token in
                            // Authorization may identify the session.
                            if (state.owner.FUseOAuth2)
                            {
                                // check if Authorization header holds access token
                                String[] tempRef_accessToken = new String[1];
                                system.fpc_initialize_array_unicodestring(tempRef_accessToken, 0);
                                boolean tokenFound = extractAccessToken(state, state.owner.FCurrentRequestParams, tempRef_accessToken);
                                String accessToken = tempRef_accessToken[0];
                                if (tokenFound)
                                {
                                    session = state.owner.FSessionManager.findByAccessToken(accessToken);
                                    if (session != null)
                                    {
                                        // A session found by access token is marked as
                                        // OAuth2-authenticated for this request.
                                        session.setOAuth2Authenticated(true);
                                    }
                                    String[] tempRef_accessToken2 = new String[1];
                                    system.fpc_initialize_array_unicodestring(tempRef_accessToken2, 0);
                                    tempRef_accessToken2[0] = accessToken;
                                    SBUtils.releaseString(tempRef_accessToken2);
                                }
                                else
                                {
                                    session = null;
                                }
                            }
                            else
                                session = null;
                        }
                        else
                        {
                            // With a cookie, the session is found by its ID; null if the manager
                            // no longer has it.
                            session = state.owner.FSessionManager.findBySessionID(sessionID);
                        }

                        if (session == null)
                        {
                            // session not found, create new one and remember its cookie
                            TElHTTPSession newSession = new TElHTTPSession();
                            // The new session gets its ID and expiry from FSessionTTL.
                            newSession.generate(state.owner.FSessionTTL);

                            String[] tempRef_cookie = new String[1];
                            system.fpc_initialize_array_unicodestring(tempRef_cookie, 0);
                            tempRef_cookie[0] = "";
                            String[] cookieParts = new String[4];
                            system.fpc_initialize_array_unicodestring(cookieParts, 0);
                            cookieParts[0] = state.owner.FSessionCookieName;
                            cookieParts[1] = "=";
                            cookieParts[2] = newSession.getSessionID();
                            cookieParts[3] = "; Path=/";
                            // Cookie value such as S=ID; Path=/, with Expires added below when the
                            // TTL is positive.
                            system.fpc_unicodestr_concat_multi(tempRef_cookie, cookieParts);
                            String cookie = tempRef_cookie[0];
                            if (state.owner.FSessionTTL > 0)
                            {
                                String expires = TElHTTPUtils.dateTimeToHTTPTime(newSession.getExpires());
                                String[] tempRef_cookie2 = new String[1];
                                system.fpc_initialize_array_unicodestring(tempRef_cookie2, 0);
                                tempRef_cookie2[0] = cookie;
                                String[] cookieParts2 = new String[3];
                                system.fpc_initialize_array_unicodestring(cookieParts2, 0);
                                cookieParts2[0] = cookie;
                                cookieParts2[1] = "; Expires=";
                                cookieParts2[2] = expires;
                                system.fpc_unicodestr_concat_multi(tempRef_cookie2, cookieParts2);
                                cookie = tempRef_cookie2[0];
                                String[] tempRef_expires = new String[1];
                                system.fpc_initialize_array_unicodestring(tempRef_expires, 0);
                                tempRef_expires[0] = expires;
                                SBUtils.releaseString(tempRef_expires);
                            }

                            state.owner.FSessionManager.add(newSession);
                            state.owner.FCurrentSession = newSession;
                            // The first requested URL is remembered; a successful form login
                            // redirects back to it.
                            state.owner.FCurrentSession.setRedirectURL(state.owner.FCurrentRequestParams.getURL());
                            // The cookie waits in FCurrentCookie until the next generated page
                            // sends it.
                            state.owner.FCurrentCookie = cookie;
                            state.owner.doSessionCreate(state.owner.FCurrentRequestParams, state.owner.FCurrentSession, cookie);
                        }
                        else if (!session.isExpired())
                        {
                            // With OAuth2, an expired access token drops the session for this
                            // request without destroying it.
                            if (!state.owner.FUseOAuth2 || !session.isAccessTokenExpired())
                            {
                                state.owner.FCurrentRequestParams.setUsername(session.getUsername());
                                state.owner.FCurrentSession = session;
                            }
                            else
                            {
                                state.owner.FCurrentSession = null;
                            }
                        }
                        else
                        {
                            // session expired, destroy it
                            state.owner.FSessionManager.remove(session);
                            // The session is removed and announced before it is freed, so the
                            // handler still sees a valid object.
                            state.owner.doSessionDestroy(state.owner.FCurrentRequestParams, session);
                            Object[] tempRef_session = {session};
                            SBUtils.freeAndNil(tempRef_session);
                            session = (TElHTTPSession) tempRef_session[0];
                            state.owner.FCurrentSession = null;
                        }
                    }
                    // The request carries the session, or null, into the user events.
                    state.owner.FCurrentRequestParams.setSession(state.owner.FCurrentSession);

                    // Everything except a POST to the login URL goes through authorization; a
                    // login POST is collected instead (the else branch).
                    if (!SBStrUtils.stringEquals(state.owner.FCurrentRequestParams.getURL(), state.owner.FLoginURL) || (state.owner.FCurrentRequestParams.getMethod().fpcOrdinal() != 1))
                    {
                        // set authentication flag
                        boolean authorized = state.owner.checkAuthorization();
                        // When checkAuthorization closed the connection it also freed the request,
                        // hence the null check.
                        if (state.owner.FCurrentRequestParams != null)
                        {
                            state.owner.FCurrentRequestParams.setAuthenticated(authorized);
                            // Unauthenticated requests go no further here; any reply came from
                            // checkAuthorization.
                            if (state.owner.FCurrentRequestParams.getAuthenticated())
                            {
                                // call OnRequestHeadersReceived
                                TSBBoolean.assign(true).fpcDeepCopy(proceed);
                                // proceed is preset to true inside doRequestHeadersReceived as
                                // well; the handler may clear it.
                                state.owner.doRequestHeadersReceived(state.owner.FCurrentRequestParams, proceed);
                                if (!TSBBoolean.not(proceed))
                                {
                                    // logout
                                    if (SBStrUtils.stringEquals(state.owner.FCurrentRequestParams.getURL(), state.owner.FLogoutURL) && (state.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 0))
                                    {
                                        // destroy current session
                                        if (state.owner.FSessionManager != null && state.owner.FCurrentSession != null
                                                && state.owner.FSessionManager.remove(state.owner.FCurrentSession))
                                        {
                                            // Only a session that the manager actually removed is
                                            // rewritten to the after-logout page, announced and
                                            // freed.
                                            if ((state.owner.FAfterLogoutPage != null ? state.owner.FAfterLogoutPage.length() : 0) > 0)
                                            {
                                                state.owner.FCurrentRequestParams.setURL(state.owner.FAfterLogoutPage);
                                                state.owner.FCurrentRequestParams.setSkipAuth(true);
                                            }
                                            state.owner.doSessionDestroy(state.owner.FCurrentRequestParams, state.owner.FCurrentSession);
                                            Object[] tempRef_FCurrentSession = {state.owner.FCurrentSession};
                                            SBUtils.freeAndNil(tempRef_FCurrentSession);
                                            state.owner.FCurrentSession = (TElHTTPSession) tempRef_FCurrentSession[0];
                                        }
                                    }
                                    else if (state.owner.FUseOAuth2 && state.owner.FApplicationInfoStorage != null)
                                    {
                                        // authorization endpoint request
                                        if (SBStrUtils.stringEquals(SBHTTPSServer.removeURLParams(state.owner.FCurrentRequestParams.getURL()), state.owner.FAuthorizationURL))
                                        {
                                            // The URL without its query matched the authorization
                                            // URL, e.g. '/oauth?response_type=code' matches
                                            // '/oauth'.
                                            state.owner.processOAuth2Request();
                                            // processOAuth2Request already replied, so the body
                                            // event and stage switch are skipped.
                                            state.owner.FFireOnBodyEvent = false;
                                            break processing;
                                        }
                                        String[] tempRef_denyURL = new String[1];
                                        String[] tempRef_allowURL = new String[1];
                                        // Deny and allow links exist only with a session, since
                                        // the confirm postfix lives on it.
                                        if (state.owner.FCurrentSession != null)
                                        {
                                            system.fpc_initialize_array_unicodestring(tempRef_denyURL, 0);
                                            tempRef_denyURL[0] = "";
                                            system.fpc_unicodestr_concat(tempRef_denyURL, state.owner.FAuthDenyURL, state.owner.FCurrentSession.getConfirmPostfix());
                                        }
                                        if (state.owner.FCurrentSession != null
                                                && SBStrUtils.stringEquals(state.owner.FCurrentRequestParams.getURL(), tempRef_denyURL[0]))
                                        {
                                            // A configured denied page replaces the URL and is
                                            // served without credentials.
                                            if ((state.owner.FAuthorizationDeniedPage != null ? state.owner.FAuthorizationDeniedPage.length() : 0) > 0)
                                            {
                                                state.owner.FCurrentRequestParams.setURL(state.owner.FAuthorizationDeniedPage);
                                                state.owner.FCurrentRequestParams.setSkipAuth(true);
                                            }
                                            // Denial clears the session's OAuth2 data; the request
                                            // then continues to OnAfterAuthorization with its
                                            // possibly rewritten URL.
                                            state.owner.FCurrentSession.resetOAuth2();
                                            state.owner.doAuthorizationDenied(state.owner.FCurrentRequestParams, state.owner.FCurrentSession);
                                        }
                                        else
                                        {
                                            if (state.owner.FCurrentSession != null)
                                            {
                                                system.fpc_initialize_array_unicodestring(tempRef_allowURL, 0);
                                                tempRef_allowURL[0] = "";
                                                system.fpc_unicodestr_concat(tempRef_allowURL, state.owner.FAuthAllowURL, state.owner.FCurrentSession.getConfirmPostfix());
                                            }
                                            if (state.owner.FCurrentSession != null
                                                    && SBStrUtils.stringEquals(state.owner.FCurrentRequestParams.getURL(), tempRef_allowURL[0]))
                                            {
                                                // Grant type ordinal 0 redirects with ?code=,
                                                // ordinal 1 redirects with the access token in the
                                                // fragment, and any other value throws.
                                                if (state.owner.FCurrentSession.getGrantType().fpcOrdinal() != 0)
                                                {
                                                    if (state.owner.FCurrentSession.getGrantType().fpcOrdinal() != 1)
                                                    {
                                                        throw new Exception("Error Message");
                                                    }
                                                    String[] tempRef_redirect = new String[1];
                                                    system.fpc_initialize_array_unicodestring(tempRef_redirect, 0);
                                                    tempRef_redirect[0] = "";
                                                    String[] redirectParts = new String[5];
                                                    system.fpc_initialize_array_unicodestring(redirectParts, 0);
                                                    String[] tempRef_fragment = new String[1];
                                                    system.fpc_initialize_array_unicodestring(tempRef_fragment, 0);
                                                    tempRef_fragment[0] = "";
                                                    // The fragment carries access_token, token_type and
                                                    // expires_in, with a URL-encoded state added when
                                                    // the session holds one.
                                                    system.fpc_unicodestr_concat(tempRef_fragment, "#access_token=", state.owner.FCurrentSession.getAccessToken());
                                                    redirectParts[0] = TElHTTPUtils.urlConcat(state.owner.FCurrentSession.getRedirectURL(), tempRef_fragment[0]);
                                                    redirectParts[1] = "&token_type=";
                                                    redirectParts[2] = state.owner.FTokenType;
                                                    redirectParts[3] = "&expires_in=";
                                                    redirectParts[4] = SBStrUtils.intToStr(state.owner.FTokenTTL);
                                                    system.fpc_unicodestr_concat_multi(tempRef_redirect, redirectParts);
                                                    String redirectTo = tempRef_redirect[0];

                                                    String sessionState = state.owner.FCurrentSession.getState();
                                                    if ((sessionState != null ? sessionState.length() : 0) > 0)
                                                    {
                                                        String[] tempRef_redirect2 = new String[1];
                                                        system.fpc_initialize_array_unicodestring(tempRef_redirect2, 0);
                                                        tempRef_redirect2[0] = redirectTo;
                                                        String[] redirectParts2 = new String[3];
                                                        system.fpc_initialize_array_unicodestring(redirectParts2, 0);
                                                        redirectParts2[0] = redirectTo;
                                                        redirectParts2[1] = "&state=";
                                                        redirectParts2[2] = SBEncoding.urlEncode(state.owner.FCurrentSession.getState());
                                                        system.fpc_unicodestr_concat_multi(tempRef_redirect2, redirectParts2);
                                                        redirectTo = tempRef_redirect2[0];
                                                    }
                                                    state.owner.sendRedirectTo(redirectTo, TSBOAUTH2ErrorReportType.oerFragment);
                                                    String[] tempRef_redirect3 = new String[1];
                                                    system.fpc_initialize_array_unicodestring(tempRef_redirect3, 0);
                                                    tempRef_redirect3[0] = redirectTo;
                                                    SBUtils.releaseString(tempRef_redirect3);
                                                }
                                                else
                                                {
                                                    String[] tempRef_code = new String[1];
                                                    system.fpc_initialize_array_unicodestring(tempRef_code, 0);
                                                    tempRef_code[0] = "";
                                                    system.fpc_unicodestr_concat(tempRef_code, "?code=", state.owner.FCurrentSession.getAuthCode());
                                                    // The code flow appends ?code= with the session's
                                                    // authorization code; the client later exchanges it
                                                    // at the token URL.
                                                    state.owner.sendRedirectTo(TElHTTPUtils.urlConcat(state.owner.FCurrentSession.getRedirectURL(), tempRef_code[0]), TSBOAUTH2ErrorReportType.oerParam);
                                                }
                                                // The redirect already answered the request.
                                                state.owner.FFireOnBodyEvent = false;
                                                break processing;
                                            }
                                        }
                                    }

                                    // proceed is reset to true for the after-authorization event.
                                    TSBBoolean.assign(true).fpcDeepCopy(proceed);
                                    state.owner.doAfterAuthorization(state.owner.FCurrentRequestParams, proceed);
                                    if (!TSBBoolean.not(proceed))
                                    {
                                        if (!state.owner.FCurrentRequestParams.FWebSocketRequest)
                                        {
                                            // A request with method ordinal 7 turns the connection
                                            // into a tunnel; later bytes pass untouched to doData.
                                            if (state.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 7)
                                            {
                                                state.owner.FConnStage = TSBHTTPServerConnStage.csTunnel;
                                            }
                                            else
                                            {
                                                // switch to body processing stage
                                                if ((state.owner.FCurrentRequestParams.getContentLength() > 0) || 
                                                        (state.owner.FCurrentRequestParams.FChunked))
                                                {
                                                    // A body is expected; the body stage reads it and
                                                    // completes the request.
                                                    state.owner.FConnStage = TSBHTTPServerConnStage.csBody;
                                                }
                                                else
                                                {
                                                    // No body: the request is complete, so it is freed
                                                    // now, and processRawData creates a new one for the
                                                    // next header.
                                                    Object[] tempRef_FCurrentRequestParams = {state.owner.FCurrentRequestParams};
                                                    SBUtils.freeAndNil(tempRef_FCurrentRequestParams);
                                                    state.owner.FCurrentRequestParams = (TElHTTPServerRequestParams) tempRef_FCurrentRequestParams[0];
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // Creating WebSocket Server
                                            state.owner.FWSServer = new TElWebSocketServer(state.owner.FServer);

                                            // Calling user event BeforeWebSocketServerUsed
                                            state.owner.doBeforeWebSocketServerUsed();

                                            // The client's offered sub-protocols and extensions
                                            // are handed to the WebSocket server, which decides
                                            // what to accept.
                                            state.owner.FWSServer.setPeerSubProtocolStr(TElHTTPUtils.getHeaderByName(state.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Protocol"));
                                            state.owner.FWSServer.setPeerExtensionsStr(TElHTTPUtils.getHeaderByName(state.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Extensions"));
                                            // The 101 reply goes out with compression and chunking
                                            // off and WebSocket connection headers.
                                            TElHTTPServerResponseParams response = new TElHTTPServerResponseParams();
                                            response.setStatusCode(101);
                                            response.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(101));
                                            response.setUseCompression(false);
                                            response.setUseChunkedTransfer(false);
                                            response.setWebSocketResponse(true);
                                            String webSocketKey = TElHTTPUtils.getHeaderByName(state.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Key");
                                            String[] tempRef_accept = new String[1];
                                            system.fpc_initialize_array_unicodestring(tempRef_accept, 0);
                                            tempRef_accept[0] = "";
                                            // The accept value is derived from Sec-WebSocket-Key
                                            // by the shared WebSocket helper.
                                            system.fpc_unicodestr_concat(tempRef_accept, "Sec-WebSocket-Accept: ", TElWebSocketBase.createWebSocketAccept(TElWebSocketServer.class, webSocketKey));
                                            response.getCustomHeaders().add(tempRef_accept[0]);

                                            // Only the negotiated sub-protocol and extensions are
                                            // echoed back, and only when they are non-empty.
                                            String subProtocol = state.owner.FWSServer.getProtocolStr();
                                            if ((subProtocol != null ? subProtocol.length() : 0) > 0)
                                            {
                                                String[] tempRef_protocol = new String[1];
                                                system.fpc_initialize_array_unicodestring(tempRef_protocol, 0);
                                                tempRef_protocol[0] = "";
                                                system.fpc_unicodestr_concat(tempRef_protocol, "Sec-WebSocket-Protocol: ", subProtocol);
                                                response.getCustomHeaders().add(tempRef_protocol[0]);
                                            }
                                            String extensions = state.owner.FWSServer.getExtensionsStr();
                                            if ((extensions != null ? extensions.length() : 0) > 0)
                                            {
                                                String[] tempRef_extensions = new String[1];
                                                system.fpc_initialize_array_unicodestring(tempRef_extensions, 0);
                                                tempRef_extensions[0] = "";
                                                system.fpc_unicodestr_concat(tempRef_extensions, "Sec-WebSocket-Extensions: ", extensions);
                                                response.getCustomHeaders().add(tempRef_extensions[0]);
                                            }

                                            // The upgrade reply is sent and finished before the
                                            // request is freed and the established event fires.
                                            state.owner.sendResponseHeaders(state.owner.FCurrentRequestParams, response);
                                            state.owner.responseComplete();
                                            Object[] tempRef_FCurrentRequestParams = {state.owner.FCurrentRequestParams};
                                            SBUtils.freeAndNil(tempRef_FCurrentRequestParams);
                                            state.owner.FCurrentRequestParams = (TElHTTPServerRequestParams) tempRef_FCurrentRequestParams[0];

                                            // Calling user event OnWebSocketConnectionEstablished
                                            state.owner.doWebSocketConnectionEstablished();
                                        }
                                    }
                                    else if (state.owner.FSendForbiddenAuto && !state.owner.sendStatusCode(403))
                                    {
                                        // sending 403 Forbidden failed
                                        state.owner.FFireOnBodyEvent = false;
                                        // The automatic 403 closed the connection; -1 makes
                                        // processRawData report nothing consumed.
                                        result = -1;
                                    }
                                }
                                else if (state.owner.FSendForbiddenAuto && !state.owner.sendStatusCode(403))
                                {
                                    // sending 403 Forbidden failed
                                    state.owner.FFireOnBodyEvent = false;
                                    result = -1;
                                }
                            }
                        }
                    }
                    else
                    {
                        // Login POST: the body is collected for doRequestBodyReceived.
                        state.owner.FConnStage = TSBHTTPServerConnStage.csBody;
                        state.owner.FCollectReceivedData = true;
                    }
                }
                else
                {
                    // Token POST: the body is collected and handled as a grant request without
                    // session lookup.
                    state.owner.FConnStage = TSBHTTPServerConnStage.csBody;
                    state.owner.FCollectReceivedData = true;
                }
            }
            finally
            {
                // Work buffers are released on every path, including break processing and
                // exceptions.
                byte[][] tempRef_line = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_line, 0);
                tempRef_line[0] = line;
                SBUtils.releaseArray(tempRef_line);
                byte[][] tempRef_delimiter2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_delimiter2, 0);
                tempRef_delimiter2[0] = delimiter;
                SBUtils.releaseArray(tempRef_delimiter2);
            }
        }
        return result;
    }

    /**
     * A plain page with no redirect, content type, error or state.
     */
    protected final boolean sendPageWithStatusCode(int STATUSCODE, byte[] PAGE) {
        boolean result = false;
        result = sendPageWithStatusCode(STATUSCODE, PAGE, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);
        return result;
    }

    /**
     * Builds and sends a complete response: status and default reason, exact Content-Length,
     * content type and Location. An OAuth2 error and state are appended to Location by ERROR_TYPE,
     * JSON replies get no-store headers, and a pending cookie is attached. Keep-alive follows the
     * same rule as the auth pages. It returns false when the connection was closed and the request
     * freed, and true when the connection stays open in the body stage.
     */
    protected final boolean sendPageWithStatusCode(int STATUSCODE, byte[] PAGE, String REDIR, String CONTENT_TYPE, String ERROR, String STATE, TSBOAUTH2ErrorReportType ERROR_TYPE) {
        boolean result = false;
        TElDumper Dumper;
        TElHTTPServerResponseParams FResponseParams;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper = SBDumper.Dumper;
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", ("" + "StatusCode: " + SBStrUtils.intToStr(STATUSCODE)));
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", "Content:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", PAGE, 0, (null == PAGE) ? (0) : (PAGE.length));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", ("" + "RedirectURL: " + REDIR));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", ("" + "ContentType: " + CONTENT_TYPE));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", ("" + "Error: " + ERROR));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", ("" + "State: " + STATE));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", ("" + "ErrorType: " + SBStrUtils.intToStr(ERROR_TYPE.fpcOrdinal())));
        }
        FResponseParams = new TElHTTPServerResponseParams();
        {
            FResponseParams.setStatusCode(STATUSCODE);
            FResponseParams.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(STATUSCODE));
            // The length comes from the page array; null counts as 0.
            FResponseParams.setContentLength((null == PAGE) ? (0) : (PAGE.length));
            FResponseParams.setUseChunkedTransfer(false);
            FResponseParams.setContentType(CONTENT_TYPE);
            FResponseParams.setLocation(REDIR);
        }
        // stringIndexOf counts from 1, so >= 1 means the content type contains application/json.
        if (SBStrUtils.stringIndexOf(CONTENT_TYPE, "application/json") >= 1) {
            FResponseParams.getCustomHeaders().add("Cache-Control: no-store");
            FResponseParams.getCustomHeaders().add("Pragma: no-cache");
        }
        if ((((null == REDIR) ? (0) : (REDIR.length())) > 0) && (((null == ERROR) ? (0) : (ERROR.length())) > 0)) {
            // Ordinal 1 appends the error, and the state when present, as query-style parameters.
            if (ERROR_TYPE.fpcOrdinal() == 1) {
                FResponseParams.setLocation((FResponseParams.getLocation() + "&error=") + ERROR);
                if ((((null == STATE) ? (0) : (STATE.length())) > 0)) {
                    FResponseParams.setLocation((FResponseParams.getLocation() + "&state=") + STATE);
                }
            } else if (ERROR_TYPE.fpcOrdinal() == 2) {
                // Ordinal 2 appends the error as a fragment, without state.
                FResponseParams.setLocation((FResponseParams.getLocation() + "#error=") + ERROR);
            }
        }
        // The pending session cookie rides on this reply and is then released.
        if ((((null == FCurrentCookie) ? (0) : (FCurrentCookie.length())) > 0)) {
            FResponseParams.getCookies().add(FCurrentCookie);
            String[] cookieRef = new String[] {FCurrentCookie};
            SBUtils.releaseString(cookieRef);
            FCurrentCookie = cookieRef[0];
        }
        // Announced body data plus FCloseConnectionOnUnauthorizedData means the reply closes the
        // connection.
        if (FCloseConnectionOnUnauthorizedData && ((FCurrentRequestParams.getContentLength() > 0) || FCurrentRequestParams.getChunked())) {
            FResponseParams.setUseKeepAlive(false);
        } else {
            FResponseParams.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);
        }
        sendResponseHeaders(FCurrentRequestParams, FResponseParams);
        // Empty pages send headers only.
        if ((((null == PAGE) ? (0) : (PAGE.length)) > 0)) {
            sendResponseData(PAGE);
        }
        responseComplete();
        if (!FResponseParams.getUseKeepAlive()) {
            this.close(true);
            Object[] requestParamsRef = new Object[] {FCurrentRequestParams};
            SBUtils.freeAndNil(requestParamsRef);
            FCurrentRequestParams = (TElHTTPServerRequestParams) requestParamsRef[0];
            result = false;
        } else {
            // The server stays in the body stage to drain any remaining request body.
            FConnStage = TSBHTTPServerConnStage.csBody;
            // An unknown length with no chunking counts as an empty body, so the request completes
            // at once.
            if ((FCurrentRequestParams.getContentLength() < 0) && !FCurrentRequestParams.getChunked()) {
                FCurrentRequestParams.setContentLength(0L);
            }
            result = true;
        }
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper = SBDumper.Dumper;
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", ("" + "Result: " + SBUtils.sbBoolToStr(result)));
        }
        return result;
    }

    /**
     * A body-less page with just a status code.
     */
    protected final boolean sendStatusCode(int STATUSCODE) {
        boolean result = false;
        result = sendPageWithStatusCode(STATUSCODE, SBUtils.emptyArray());
        return result;
    }

    /**
     * Handles response_type=code. An unknown client gets 400. A redirect_uri different from a
     * registered non-empty one gets 400, and a missing one falls back to the registered URI. A
     * scope the app does not list redirects with invalid_scope. Otherwise the session gets a new
     * code, tokens, confirm postfix, state and grant type, and the confirmation page is sent.
     */
    public static final boolean processOAuth2CodeRequest(final OAuth2RequestContext vars, TElStringList Params) {
        boolean result = false;
        String ClientID;
        String RedirectURI;
        String Scope;
        String State;
        boolean RedirectURIReceived;
        TElDumper Dumper;
        TElHTTPOAuth2ApplicationInfo AppInf;
        String ScopeList;
        byte[] ConfirmationPage;
        ClientID = Params.value("client_id");
        // redirect_uri and scope are URL-decoded; client_id and state are used as parsed.
        RedirectURI = SBEncoding.urlDecode(Params.value("redirect_uri"), false);
        Scope = SBEncoding.urlDecode(Params.value("scope"), false);
        State = Params.value("state");
        RedirectURIReceived = (((null == RedirectURI) ? (0) : (RedirectURI.length())) > 0);
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper = SBDumper.Dumper;
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ("" + "ClientID: " + ClientID));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ("" + "RedirectURI: " + RedirectURI));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ("" + "Scope: " + Scope));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ("" + "State: " + State));
        }
        AppInf = vars.server.FApplicationInfoStorage.find(ClientID);
        if (null != AppInf) {
            if (!RedirectURIReceived) {
                RedirectURI = AppInf.getRedirectURI();
                RedirectURIReceived = true;
            } else if ((((null == AppInf.getRedirectURI()) ? (0) : (AppInf.getRedirectURI().length())) > 0) && !SBStrUtils.stringEquals(RedirectURI, AppInf.getRedirectURI())) {
                // Mismatched redirect: answered directly with 400, never redirected.
                return vars.server.sendPageWithStatusCode(400, SBUtils.emptyArray());
            }
            if (!SBStrUtils.stringEquals(ClientID, SBStrUtils.EmptyString)) {
                // The scope is checked only when one is given and the app lists scopes; for
                // example, scope read against an app that lists only write redirects with
                // invalid_scope.
                if (!SBStrUtils.stringEquals(Scope, SBStrUtils.EmptyString) && (AppInf.getScopes().getCount() > 0) && (AppInf.getScopes().indexOfName(Scope) < 0)) {
                    result = vars.server.sendErrorViaRedirection(RedirectURI, "invalid_scope", State, TSBOAUTH2ErrorReportType.oerParam);
                } else {
                    // The display text is the list's value for the scope name, falling back to the
                    // scope itself.
                    ScopeList = AppInf.getScopes().value(Scope);
                    if ((((null == ScopeList) ? (0) : (ScopeList.length())) == 0)) {
                        ScopeList = Scope;
                    }
                    // Code and tokens are created now; the code is released only by the allow link
                    // and the tokens only by the code exchange.
                    vars.server.FCurrentSession.setAuthCode(SBRandom.sbRndString(vars.server.FTokenLength));
                    vars.server.FCurrentSession.setAccessToken(SBRandom.sbRndString(vars.server.FTokenLength));
                    vars.server.FCurrentSession.setRefreshToken(SBRandom.sbRndString(vars.server.FTokenLength));
                    // A 32-character postfix makes the allow and deny links unique to this
                    // request.
                    vars.server.FCurrentSession.setConfirmPostfix(SBRandom.sbRndString(32));
                    vars.server.FCurrentSession.setState(State);
                    // The grant type tells the allow link to redirect with ?code=.
                    vars.server.FCurrentSession.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
                    if (RedirectURIReceived) {
                        vars.server.FCurrentSession.setRedirectURL(RedirectURI);
                    }
                    // The page is built for the current session, whose postfix goes into both
                    // links.
                    ConfirmationPage = vars.server.prepareConfirmationPage(AppInf.getName(), ScopeList);
                    result = vars.server.sendPageWithStatusCode(200, ConfirmationPage);
                    byte[][] pageRef = new byte[][] {ConfirmationPage};
                    SBUtils.releaseArray(pageRef);
                    ConfirmationPage = pageRef[0];
                    String[] stringRef = new String[1];
                    stringRef[0] = ClientID;
                    SBUtils.releaseString(stringRef);
                    ClientID = stringRef[0];
                    stringRef[0] = RedirectURI;
                    SBUtils.releaseString(stringRef);
                    RedirectURI = stringRef[0];
                    stringRef[0] = Scope;
                    SBUtils.releaseString(stringRef);
                    Scope = stringRef[0];
                    stringRef[0] = ScopeList;
                    SBUtils.releaseString(stringRef);
                    ScopeList = stringRef[0];
                    stringRef[0] = State;
                    SBUtils.releaseString(stringRef);
                    State = stringRef[0];
                    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        Dumper = SBDumper.Dumper;
                        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ("" + "Result: " + SBUtils.sbBoolToStr(result)));
                    }
                }
            } else {
                // An empty client_id after a successful lookup redirects with invalid_request.
                result = vars.server.sendErrorViaRedirection(RedirectURI, "invalid_request", State, TSBOAUTH2ErrorReportType.oerParam);
            }
        } else {
            result = vars.server.sendPageWithStatusCode(400, SBUtils.emptyArray());
        }
        return result;
    }

    /**
     * Handles response_type=token with the same checks as the code request. Errors go in the
     * fragment, and the session is marked implicit so the allow link redirects with the access
     * token itself. RespState holds the decoded redirect_uri.
     */
    public static final boolean processOAuth2TokenRequest(
            OAuth2RequestContext context, TElStringList parameters) {
        boolean result;
        boolean needRedirect;
        TElHTTPOAuth2ApplicationInfo appInfo;
        String RespUri;
        String ClientID = parameters.value("client_id");
        String RespState = SBEncoding.urlDecode(
                parameters.value("redirect_uri"), false);
        String RespScope = SBEncoding.urlDecode(
                parameters.value("scope"), false);
        String UState = parameters.value("state");

        // needRedirect is true when the client supplied a redirect_uri.
        needRedirect = (RespState == null ? 0 : RespState.length()) > 0;

        if ((SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "ClientID: ", ClientID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest",
                    msg[0]);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "RedirectURI: ", RespState);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest",
                    msg[0]);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Scope: ", RespScope);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest",
                    msg[0]);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "State: ", UState);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest",
                    msg[0]);
        }

        appInfo = context.server.FApplicationInfoStorage.find(ClientID);

        if (appInfo != null) {
            if (!needRedirect) {
                RespState = appInfo.getRedirectURI();
                needRedirect = true;
            } else if ((((null == appInfo.getRedirectURI()) ? (0) : (appInfo.getRedirectURI().length())) > 0) && !SBStrUtils.stringEquals(RespState, appInfo.getRedirectURI())) {
                // A redirect_uri that differs from a registered non-empty one gets 400 without a
                // redirect.
                return context.server.sendPageWithStatusCode(400, SBUtils.emptyArray());
            }

            // An empty client_id redirects with invalid_request in the fragment.
            if (SBStrUtils.stringEquals(ClientID, SBStrUtils.EmptyString)) {
                RespUri = RespState;
                result = context.server.sendErrorViaRedirection(RespUri,
                        "invalid_request", UState,
                        TSBOAUTH2ErrorReportType.oerFragment);
            } else {
                // Same scope rule as the code request, but the error goes in the fragment.
                if (!SBStrUtils.stringEquals(RespScope, SBStrUtils.EmptyString) && appInfo.getScopes().getCount() > 0 &&
                        appInfo.getScopes().indexOfName(RespScope) < 0) {
                    RespUri = RespState;
                    result = context.server.sendErrorViaRedirection(RespUri,
                            "invalid_scope", UState,
                            TSBOAUTH2ErrorReportType.oerFragment);
                } else {
                    String DisplayedScope = appInfo.getScopes().value(RespScope);
                    if ((DisplayedScope == null ? 0 : DisplayedScope.length()) == 0) {
                        DisplayedScope = RespScope;
                    }

                    // Tokens are generated now and handed out by the allow link through the
                    // fragment redirect.
                    context.server.FCurrentSession.setAuthCode(SBRandom.sbRndString(
                            context.server.FTokenLength));
                    context.server.FCurrentSession.setAccessToken(SBRandom.sbRndString(
                            context.server.FTokenLength));
                    context.server.FCurrentSession.setRefreshToken(SBRandom.sbRndString(
                            context.server.FTokenLength));
                    context.server.FCurrentSession.setConfirmPostfix(
                            SBRandom.sbRndString(32));
                    context.server.FCurrentSession.setState(UState);
                    // The implicit grant type selects the fragment redirect in parseHeader.
                    context.server.FCurrentSession.setGrantType(
                            TSBOAuth2GrantType.oauthImplicit);
                    if (needRedirect) {
                        context.server.FCurrentSession.setRedirectURL(RespState);
                    }

                    byte[] Data = context.server.prepareConfirmationPage(
                            appInfo.getName(), DisplayedScope);
                    result = context.server.sendPageWithStatusCode(
                            200, Data);

                    { byte[][] t = { Data }; SBUtils.releaseArray(t); Data = t[0]; }
                    { String[] t = { ClientID }; SBUtils.releaseString(t); ClientID = t[0]; }
                    { String[] t = { RespState }; SBUtils.releaseString(t); RespState = t[0]; }
                    { String[] t = { RespScope }; SBUtils.releaseString(t); RespScope = t[0]; }
                    { String[] t = { DisplayedScope }; SBUtils.releaseString(t); DisplayedScope = t[0]; }
                    { String[] t = { UState }; SBUtils.releaseString(t); UState = t[0]; }

                    if ((SBDumper.Dumper != null) &&
                            (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        String[] msg = new String[1];
                        msg[0] = "";
                        system.fpc_unicodestr_concat(msg, "Result: ", SBUtils.sbBoolToStr(result));
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                                "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest",
                                msg[0]);
                    }
                }
            }
        } else {
            // An unknown client is answered directly with 400.
            result = context.server.sendPageWithStatusCode(400, SBUtils.emptyArray());
        }

        return result;
    }

    /**
     Entry point for OAuth2 related requests. Responsible for both request processing logic as well as for the related UI support.
     */
    protected final boolean processOAuth2Request() {
        // Throws when no session exists. A URL without query parameters gets 400. The
        // response_type selects the code or token handler; other types redirect with
        // unsupported_response_type, or send nothing and return true when no redirect_uri was
        // given.
        TElStringList parameters;
        OAuth2RequestContext context = new OAuth2RequestContext();
        context.server = this;

        // Every OAuth2 path writes codes and tokens into the current session, so a session is
        // mandatory.
        if (context.server.FCurrentSession == null) {
            throw new EElHTTPSServerError(
                    "No session exists for current user to initialize OAuth2");
        }

        String DRType = "";
        if ((SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Request Params URL: ",
                    context.server.FCurrentRequestParams.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2Request",
                    msg[0]);
        }

        boolean result;
        // only the dispatched requests get their result dumped
        boolean dumpResult;
        parameters = new TElStringList();
        try {
            // Parameters come from the URL query, e.g. '/oauth?response_type=code&client_id=c'.
            String requestParams = TElHTTPUtils.extractURLParams(context.server.FCurrentRequestParams.getURL());
            TElHTTPUtils.parseHTTPParameters(requestParams, parameters);
            { String[] t = { requestParams }; SBUtils.releaseString(t); requestParams = t[0]; }

            if (parameters.getCount() != 0) {
                DRType = parameters.value("response_type");
                String RespUri = SBEncoding.urlDecode(
                        parameters.value("redirect_uri"), false);
                String UState = parameters.value("state");

                // Comparison is exact, so 'Code' is treated as unsupported.
                if (!SBStrUtils.stringEquals(DRType, "code")) {
                    if (!SBStrUtils.stringEquals(DRType, "token")) {
                        if ((RespUri == null ? 0 : RespUri.length()) <= 0) {
                            result = true;
                        } else {
                            result = context.server.sendErrorViaRedirection(RespUri,
                                    "unsupported_response_type", UState,
                                    TSBOAUTH2ErrorReportType.oerParam);
                        }
                    } else {
                        result = processOAuth2TokenRequest(context, parameters);
                    }
                } else {
                    result = processOAuth2CodeRequest(context, parameters);
                }

                { String[] t = { RespUri }; SBUtils.releaseString(t); RespUri = t[0]; }
                { String[] t = { UState }; SBUtils.releaseString(t); UState = t[0]; }
                // Only dispatched requests have their result dumped.
                dumpResult = true;
            } else {
                result = context.server.sendStatusCode(400);
                DRType = "";
                dumpResult = false;
            }
        } finally {
            { Object[] t = { parameters }; SBUtils.freeAndNil(t); parameters = (TElStringList)t[0];};
            { String[] t = { DRType }; SBUtils.releaseString(t); DRType = t[0]; }
        }

        if (dumpResult && (SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Result: ", SBUtils.sbBoolToStr(result));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2Request",
                    msg[0]);
        }

        return result;
    }

    /**
     Prepares confirmation page on OAuth2 implicit authorization flow.
     */
    protected final byte[] prepareConfirmationPage(String appName, String scope) {
        // Fills the template with the app name, the HTML-escaped scope text, and the deny and
        // allow links built from the session's confirm postfix. Both the code and token handlers
        // call it, and FCurrentSession must be set.
        String ConfirmPageTemplate;

        if ((SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "AppName: ", appName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage",
                    msg[0]);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Scope: ", scope);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage",
                    msg[0]);
        }

        ConfirmPageTemplate = FConfirmPageTemplate;
        ConfirmPageTemplate = SBStrUtils.stringReplace(ConfirmPageTemplate, "%APPNAME%", appName);
        // htmlEscape makes the scope text display literally inside the page.
        ConfirmPageTemplate = SBStrUtils.stringReplace(ConfirmPageTemplate, "%SCOPE%", htmlEscape(scope));
        String[] url = new String[1];
        url[0] = "";
        // Links are the base URLs with the postfix appended, e.g. /oauth/deny plus abc gives
        // /oauth/denyabc.
        system.fpc_unicodestr_concat(url, FAuthDenyURL, FCurrentSession.getConfirmPostfix());
        ConfirmPageTemplate = SBStrUtils.stringReplace(ConfirmPageTemplate, "%DENY_URL%",
                url[0]);
        url[0] = "";
        system.fpc_unicodestr_concat(url, FAuthAllowURL, FCurrentSession.getConfirmPostfix());
        ConfirmPageTemplate = SBStrUtils.stringReplace(ConfirmPageTemplate, "%ALLOW_URL%",
                url[0]);

        byte[] confirmationPage = SBStrUtils.strToUTF8(ConfirmPageTemplate);
        { String[] t = { ConfirmPageTemplate }; SBUtils.releaseString(t); ConfirmPageTemplate = t[0]; }

        if ((SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage",
                    "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage",
                    confirmationPage, 0, confirmationPage != null ? confirmationPage.length : 0);
        }

        return confirmationPage;
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. A null input returns null.
     */
    private static String htmlEscape(String s) {
        if (s == null) {
            return s;
        }
        // Capacity starts at the input length and grows when entities make the text longer.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Joins cookies as Set-Cookie lines separated by CRLF, e.g. a=1 and b=2 give two lines. When
     * SSL mode is off, cookies whose text contains 'secure' in any case are left out.
     */
    public static final String getResponseCookies(ComposeHeaderVars context) {
        String result;
        int first;
        int last;
        int i;

        result = "";

        if ((context.self.FCurrentResponseParams.getCookies().getCount() <= 0 ?
                0 : 1) != 0) {
            first = 0;
            last = context.self.FCurrentResponseParams.getCookies().getCount() - 1;
            if (first <= last) {
                i = first - 1;
                do {
                    i++;
                    // secure cookies are only sent over SSL connections
                    if (context.self.getSSLMode() ||
                            SBStrUtils.stringIndexOf(SBStrUtils.lowerCase(context.self.FCurrentResponseParams.getCookies().getString(i)),
                                    "secure") < 1) {
                        // acc is the by-reference holder that the concatenation helpers write
                        // into.
                        String[] acc = new String[1];
                        if (i > 0) {
                            acc[0] = result;
                            system.fpc_unicodestr_concat(acc, result, "\r\n");
                            result = acc[0];
                        }
                        acc[0] = result;
                        String[] parts = new String[3];
                        parts[0] = result;
                        parts[1] = "Set-Cookie: ";
                        parts[2] = context.self.FCurrentResponseParams.getCookies().getString(i);
                        system.fpc_unicodestr_concat_multi(acc, parts);
                        result = acc[0];
                    }
                } while (last != i);
            }
        }

        if ((SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Result: ", result);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.self.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "GetResponseCookies",
                    msg[0]);
        }

        return result;
    }

    /**
     * Builds the header block. The status line comes from the version string and reason phrase,
     * followed by the connection headers and optional fields, with cookies inserted right after
     * the status line and custom headers last. OnPreparedHeaders may then edit the list. Each line
     * ends in CRLF, and a blank line closes the block. Both response encoders are reinitialized
     * for the coming body.
     */
    protected final byte[] composeResponseHeader(TElHTTPServerResponseParams ResponseParams) {
        byte[] result;
        ComposeHeaderVars o = new ComposeHeaderVars();
        String StatusLine;

        o.self = this;
        TElStringList ResponseHeader = new TElStringList();
        try
        {
            // An empty reason phrase falls back to the default phrase for the status code.
            StatusLine = ResponseParams.getReasonPhrase();
            if (0 == ((StatusLine == null) ? 0 : StatusLine.length()))
                StatusLine = SBHTTPSServer.getDefaultReasonPhrase(ResponseParams.getStatusCode());

            // HTTPVersionStrings is indexed by the version ordinal, e.g. status 200 with phrase OK
            // gives '<version> 200 OK'.
            StatusLine = SBHTTPSConstants.HTTPVersionStrings[ResponseParams.FHTTPVersion.fpcOrdinal()] + " " + 
                SBStrUtils.intToStr(ResponseParams.getStatusCode()) + " " + StatusLine;
            ResponseHeader.add(StatusLine);

            // WebSocket replies always send the upgrade pair instead of a keep-alive decision.
            if (!ResponseParams.getWebSocketResponse())
            {
                if (!ResponseParams.FRealKeepAlive)
                {
                    // Without keep-alive, no Connection header is added for version ordinal 0.
                    if (ResponseParams.FHTTPVersion.fpcOrdinal() != 0)
                        ResponseHeader.add("Connection: close");
                }
                else
                    ResponseHeader.add("Connection: keep-alive");
            }
            else
            {
                ResponseHeader.add("Connection: Upgrade");
                ResponseHeader.add("Upgrade: websocket");
            }

            if (((ResponseParams.getLocation() == null) ? 0 : ResponseParams.getLocation().length()) > 0)
                ResponseHeader.add("Location: " + ResponseParams.getLocation());

            if (((ResponseParams.getServer() == null) ? 0 : ResponseParams.getServer().length()) > 0)
                ResponseHeader.add("Server: " + ResponseParams.getServer());

            // Date(0) marks an unset date; such fields are omitted.
            if (!ResponseParams.getDate().equals(new Date(0L)))
                ResponseHeader.add("Date: " + TElHTTPUtils.dateTimeToHTTPTime(ResponseParams.getDate()));

            if (!ResponseParams.getLastModified().equals(new Date(0L)))
                ResponseHeader.add("Last-Modified: " + TElHTTPUtils.dateTimeToHTTPTime(ResponseParams.getLastModified()));
                
            if (!ResponseParams.getExpires().equals(new Date(0L)))
                ResponseHeader.add("Expires: " + TElHTTPUtils.dateTimeToHTTPTime(ResponseParams.getExpires()));
                
            if (((ResponseParams.getContentType() == null) ? 0 : ResponseParams.getContentType().length()) > 0)
                ResponseHeader.add("Content-Type: " + ResponseParams.getContentType());

            // Content-Length is sent only when known (>= 0) and the body is not chunked.
            if ((ResponseParams.getContentLength() >= 0) && (!ResponseParams.FRealChunked))
                ResponseHeader.add("Content-Length: " + SBStrUtils.intToStr(ResponseParams.getContentLength()));

            // Accept-Ranges is always present, as none or bytes.
            if ((!ResponseParams.getAcceptRanges()))
                ResponseHeader.add("Accept-Ranges: none");
            else
                ResponseHeader.add("Accept-Ranges: bytes");

            if (ResponseParams.FRealChunked)
                ResponseHeader.add("Transfer-Encoding: chunked");
                
            if (ResponseParams.FRealCompressed)
            {
                // When both codings are accepted PreferGzip decides; otherwise gzip when accepted,
                // else deflate.
                if ((ResponseParams.FGZipped && ResponseParams.FDeflated) ? (ResponseParams.FPreferGzip) : (ResponseParams.FGZipped))
                    ResponseHeader.add("Content-Encoding: gzip");
                else
                    ResponseHeader.add("Content-Encoding: deflate");
            }

            if (ResponseParams.getContentRangeStart() >= 0 && ResponseParams.getContentRangeEnd() > 0)
            {
                StatusLine = "Content-Range: bytes " + SBStrUtils.intToStr(ResponseParams.getContentRangeStart()) + "-" + SBStrUtils.intToStr(ResponseParams.getContentRangeEnd()) + "/";
                if (ResponseParams.getContentRangeFullSize() != -1)
                    StatusLine += SBStrUtils.intToStr(ResponseParams.getContentRangeFullSize());
                else
                    StatusLine += "*";

                ResponseHeader.add(StatusLine);
            }

            StatusLine = getResponseCookies(o);
            // The cookie block goes in at index 1, right after the status line.
            if (((StatusLine == null) ? 0 : StatusLine.length()) > 0)
                ResponseHeader.insert(1, StatusLine);

            // Custom headers follow all standard ones in the order they were added.
            for (int i = 0, stop_1 = ResponseParams.getCustomHeaders().getCount() - 1; i <= stop_1; i++)
                ResponseHeader.add(ResponseParams.getCustomHeaders().getString(i));

            // The event sees the final list, including cookies and custom headers, and may change
            // it before encoding.
            if (o.self.FOnPreparedHeaders.method.code != null)
            {
                try
                {
                    o.self.FOnPreparedHeaders.invoke(o.self, ResponseHeader);
                }
                catch (Exception E)
                {
                    if (SBBaseClasses.defaultExceptionHandler(E, o.self.getInternalObjectID()))
                        throw E;
                }
            }

            result = SBUtils.emptyArray();
            // Each header line is UTF-8 encoded and followed by CRLF.
            for (int i = 0, stop_2 = ResponseHeader.getCount() - 1; i <= stop_2; i++)
                result = SBBufferUtils.sbConcatArrays(result, SBStrUtils.strToUTF8(ResponseHeader.getString(i)), TByteArrayConst.assign(SBConstants.CRLFByteArray));

            // The extra CRLF is the blank line that ends the header block.
            result = SBBufferUtils.sbConcatArrays(result, TByteArrayConst.assign(SBConstants.CRLFByteArray));
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {ResponseHeader});
        }

        // Encoders start fresh for each response body.
        o.self.FRespCompressedProcessor.initialize(true);
        o.self.FRespChunkedProcessor.initialize(true);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, o.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ComposeResponseHeader", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, o.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ComposeResponseHeader", result, 0, (result != null ? result.length : 0));
        }

        return result;
    }

    /**
     * Parses the provided data buffer as multipart MIME data.
     * @param ContentType MIME content type of the data.
     * @param Data Buffer to parse.
     * @return A TElHTTPMultipartReaderList containing the data parsed from the input buffer.
     */
    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, byte[] Data) {
        TElHTTPMultipartReaderList result;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", "ContentType: " + ContentType);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", Data, 0, (Data != null ? Data.length : 0));
        }
        result = new TElHTTPMultipartReaderList();
        try
        {
            // Parses the whole array as multipart data of the given content type.
            result.parse(ContentType, Data, 0, (Data != null ? Data.length : 0));
        }
        catch (Throwable E)
        {
            // The list is freed if parsing throws, so the caller owns it only on success.
            SBUtils.freeAndNil(new Object[] {result});
            throw E;
        }

        return result;
    }

    /**
     * Parses the provided stream as multipart MIME data.
     * The function loads stream data into memory and invokes
     * {@link #parseMultipartFormData(String, byte[]) ParseMultipartFormData}.
     * 
     * @param ContentType MIME content type of the data.
     * @param Data Stream to parse.
     * @return  A TElHTTPMultipartReaderList containing the data parsed from the input stream. */
    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, TElStream Data) {
        byte[] buf = new byte[0];

        // The buffer is sized from getSize(), cast to int, and filled with one read call.
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[(int)Data.getSize()], false, true);
        Data.read(buf, 0, (buf != null ? buf.length : 0));

        // Parses the loaded copy, then releases it; the returned list is the caller's to free.
        TElHTTPMultipartReaderList result = parseMultipartFormData(ContentType, buf);
        SBUtils.releaseArray(new byte[][] {buf});
        return result;
    }

    /**
     * Parses the provided stream as multipart MIME data.
     * @param ContentType MIME content type of the data.
     * @param Data Stream to parse.
     * @param FirstLoadToMemory If set, the data is loaded into memory first.
     * @return A TElHTTPMultipartReaderList containing the data parsed from the input stream.*/
    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, TElStream Data, boolean FirstLoadToMemory) {
        TElHTTPMultipartReaderList result;

        // Without loading, the list parses directly from the stream.
        if (!FirstLoadToMemory)
        {
            result = new TElHTTPMultipartReaderList();
            try
            {
                // The list is freed here if stream parsing throws.
                result.parseStream(ContentType, Data);
            }
            catch (Throwable E)
            {
                SBUtils.freeAndNil(new Object[] {result});
                throw E;
            }
        }
        else
            result = parseMultipartFormData(ContentType, Data);

        return result;
    }

    /**
     * The plain getters and setters below read and write fields with no checks; new values take
     * effect the next time the request-handling code reads them.
     */
    public String getAfterLogoutPage() {
        return FAfterLogoutPage;
    }

    public boolean getAllowKeepAlive() {
        return FAllowKeepAlive;
    }

    public boolean getAllowOptionsResponseWithoutAuth() {
        return FAllowOptionsResponseWithoutAuth;
    }

    public TElHTTPOAuth2CustomApplicationStorage getApplicationInfoStorage() {
        return FApplicationInfoStorage;
    }

    public String getAuthAllowURL() {
        return FAuthAllowURL;
    }

    public boolean getAuthBasic() {
        return FAuthBasic;
    }

    public String getAuthDenyURL() {
        return FAuthDenyURL;
    }

    public boolean getAuthDigest() {
        return FAuthDigest;
    }

    public int getAuthDigestExpire() {
        return FAuthDigestExpire;
    }

    public String getAuthFormLoginFieldName() {
        return FAuthFormLoginFieldName;
    }

    public String getAuthFormPasswordFieldName() {
        return FAuthFormPasswordFieldName;
    }

    public String getAuthFormTemplate() {
        return FAuthFormTemplate;
    }

    public String getAuthRealm() {
        return FAuthRealm;
    }

    public boolean getAuthWebForm() {
        return FAuthWebForm;
    }

    public String getAuthorizationDeniedPage() {
        return FAuthorizationDeniedPage;
    }

    public String getAuthorizationURL() {
        return FAuthorizationURL;
    }

    public String getCSRFFieldName() {
        return FCSRFFieldName;
    }

    public boolean getCloseConnectionOnUnauthorizedData() {
        return FCloseConnectionOnUnauthorizedData;
    }

    public String getConfirmPageTemplate() {
        return FConfirmPageTemplate;
    }

    /**
     * The TLS server is the control exposed to the transport base.
     */
    @Override
    public final TElSSLClass getControl() {
        return FServer;
    }

    /**
     * May be null between requests or when no session manager is set.
     */
    public TElHTTPSession getCurrentSession() {
        return FCurrentSession;
    }

    public int getLoginRequestSizeLimit() {
        return FLoginRequestSizeLimit;
    }

    public String getLoginURL() {
        return FLoginURL;
    }

    public String getLogoutURL() {
        return FLogoutURL;
    }

    public int getMaxLoginAttempts() {
        return FMaxLoginAttempts;
    }

    /**
     * Event getters return a copy of the stored handler, so changing the returned object does not
     * rebind the event; use the matching setter.
     */
    public TSBHTTPAfterAuthorizationEvent getOnAfterAuthorization() {
        TSBHTTPAfterAuthorizationEvent result = new TSBHTTPAfterAuthorizationEvent();
        FOnAfterAuthorization.fpcDeepCopy(result);
        return result;
    }

    public TSBHTTPSessionEvent getOnAuthenticationSucceed() {
        TSBHTTPSessionEvent result = new TSBHTTPSessionEvent();
        FOnAuthenticationSucceed.fpcDeepCopy(result);
        return result;
    }

    public TSBHTTPSessionEvent getOnAuthorizationDenied() {
        TSBHTTPSessionEvent result = new TSBHTTPSessionEvent();
        FOnAuthorizationDenied.fpcDeepCopy(result);
        return result;
    }

    public TSBHTTPBeforeWebSocketServerUsedEvent getOnBeforeWebSocketServerUsed() {
        TSBHTTPBeforeWebSocketServerUsedEvent result = new TSBHTTPBeforeWebSocketServerUsedEvent();
        FOnBeforeWebSocketServerUsed.fpcDeepCopy(result);
        return result;
    }

    public TSBCertificateURLsEvent getOnCertificateURLs() {
        TSBCertificateURLsEvent result = new TSBCertificateURLsEvent();
        FOnCertificateURLs.fpcDeepCopy(result);
        return result;
    }

    public TSBCertificateValidateEvent getOnCertificateValidate() {
        TSBCertificateValidateEvent result = new TSBCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(result);
        return result;
    }

    public TSBCiphersNegotiatedEvent getOnCiphersNegotiated() {
        TSBCiphersNegotiatedEvent result = new TSBCiphersNegotiatedEvent();
        FOnCiphersNegotiated.fpcDeepCopy(result);
        return result;
    }

    public TSBCloseConnectionEvent getOnCloseConnection() {
        TSBCloseConnectionEvent result = new TSBCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(result);
        return result;
    }

    public TSBDataEvent getOnData() {
        TSBDataEvent result = new TSBDataEvent();
        FOnData.fpcDeepCopy(result);
        return result;
    }

    public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
        TSBExtensionsPreparedEvent result = new TSBExtensionsPreparedEvent();
        FOnExtensionsPrepared.fpcDeepCopy(result);
        return result;
    }

    public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
        TSBExtensionsReceivedEvent result = new TSBExtensionsReceivedEvent();
        FOnExtensionsReceived.fpcDeepCopy(result);
        return result;
    }

    public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
        TSBServerSrpDbNeededEvent result = new TSBServerSrpDbNeededEvent();
        FSRPDbNeeded.fpcDeepCopy(result);
        return result;
    }

    /**
     * doGetUserDigestAuthInfo also calls this getter just to test whether a handler is assigned.
     */
    public TSBGetUserDigestAuthInfoEvent getOnGetUserDigestAuthInfo() {
        TSBGetUserDigestAuthInfoEvent result = new TSBGetUserDigestAuthInfoEvent();
        FOnGetUserDigestAuthInfo.fpcDeepCopy(result);
        return result;
    }

    public TSBServerKeyNeededEvent getOnKeyNeeded() {
        TSBServerKeyNeededEvent result = new TSBServerKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(result);
        return result;
    }

    public TSBOAuth2GrantTypeRequestedEvent getOnOAuth2ClientCredentialsGrantTypeRequested() {
        TSBOAuth2GrantTypeRequestedEvent result = new TSBOAuth2GrantTypeRequestedEvent();
        FOnOAuth2ClientCredentialsGrantTypeRequested.fpcDeepCopy(result);
        return result;
    }

    public TSBOAuth2GrantTypeRequestedEvent getOnOAuth2PasswordGrantTypeRequested() {
        TSBOAuth2GrantTypeRequestedEvent result = new TSBOAuth2GrantTypeRequestedEvent();
        FOnOAuth2PasswordGrantTypeRequested.fpcDeepCopy(result);
        return result;
    }

    /**
     * Empty; the static initializer calls it.
     */
    public static void fpc_init_typed_consts_helper() {
    }

	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent evt = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPHeadersEvent getOnPreparedHeaders() {
		TSBHTTPHeadersEvent evt = new TSBHTTPHeadersEvent();
		FOnPreparedHeaders.fpcDeepCopy(evt);
		return evt;
	}
	public TSBReceiveEvent getOnReceive() {
		TSBReceiveEvent evt = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(evt);
		return evt;
	}
	public TSBRenegotiationStartEvent getOnRenegotiationStart() {
		TSBRenegotiationStartEvent evt = new TSBRenegotiationStartEvent();
		FOnRenegotiationStart.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPRequestBodyEvent getOnRequestBodyReceived() {
		TSBHTTPRequestBodyEvent evt = new TSBHTTPRequestBodyEvent();
		FOnRequestBodyReceived.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPRequestHeadersEvent getOnRequestHeadersReceived() {
		TSBHTTPRequestHeadersEvent evt = new TSBHTTPRequestHeadersEvent();
		FOnRequestHeadersReceived.fpcDeepCopy(evt);
		return evt;
	}
	public TSBErrorEvent getOnSSLError() {
		TSBErrorEvent evt = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(evt);
		return evt;
	}
	public TSBSendEvent getOnSend() {
		TSBSendEvent evt = new TSBSendEvent();
		FOnSend.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPSessionCreateEvent getOnSessionCreate() {
		TSBHTTPSessionCreateEvent evt = new TSBHTTPSessionCreateEvent();
		FOnSessionCreate.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPSessionEvent getOnSessionDestroy() {
		TSBHTTPSessionEvent evt = new TSBHTTPSessionEvent();
		FOnSessionDestroy.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPSessionEvent getOnSessionUpdate() {
		TSBHTTPSessionEvent evt = new TSBHTTPSessionEvent();
		FOnSessionUpdate.fpcDeepCopy(evt);
		return evt;
	}
	public TSBVerifyUserAuthInfoEvent getOnVerifyUserAuthInfo() {
		TSBVerifyUserAuthInfoEvent evt = new TSBVerifyUserAuthInfoEvent();
		FOnVerifyUserAuthInfo.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPWebSocketConnectionEstablishedEvent getOnWebSocketConnectionEstablished() {
		TSBHTTPWebSocketConnectionEstablishedEvent evt = new TSBHTTPWebSocketConnectionEstablishedEvent();
		FOnWebSocketConnectionEstablished.fpcDeepCopy(evt);
		return evt;
	}
	/**
	 * Same value as getSSLRenegotiationAttackPreventionMode.
	 */
	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() {
		TSBRenegotiationAttackPreventionMode stubResultVal = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		return getSSLRenegotiationAttackPreventionMode();
	}
	/**
	 * Public access to the protected authentication-level getter.
	 */
	public final TSBAuthenticationLevel getSSLAuthenticationLevel() {
		TSBAuthenticationLevel stubResultVal = TSBAuthenticationLevel.alRequestCert;
		return getAuthenticationLevel();
	}
	/**
	 * Public access to whether FServer requests client authentication.
	 */
	public final boolean getSSLClientAuthentication() {
		return getClientAuthentication();
	}
	/**
	 * Public access to FServer's force-certificate-chain flag.
	 */
	public final boolean getSSLForceCertificateChain() {
		return getForceCertificateChain();
	}
	public boolean getSendForbiddenAuto() {
		return FSendForbiddenAuto;
	}
	public String getSessionCookieName() {
		return FSessionCookieName;
	}
	public TElHTTPCustomSessionManager getSessionManager() {
		return FSessionManager;
	}
	public int getSessionTTL() {
		return FSessionTTL;
	}
	public int getTokenLength() {
		return FTokenLength;
	}
	public int getTokenTTL() {
		return FTokenTTL;
	}
	public String getTokenType() {
		return FTokenType;
	}
	public String getTokenURL() {
		return FTokenURL;
	}
	public boolean getUseCSRFAttacksProtection() {
		return FUseCSRFAttacksProtection;
	}
	public boolean getUseOAuth2() {
		return FUseOAuth2;
	}
	public void setAfterLogoutPage(String value) {
		FAfterLogoutPage = value;
	}
	public void setAllowKeepAlive(boolean value) {
		FAllowKeepAlive = value;
	}
	public void setAllowOptionsResponseWithoutAuth(boolean value) {
		FAllowOptionsResponseWithoutAuth = value;
	}
	/**
	 * Together with UseOAuth2, enables token-URL handling and OAuth2 dispatch. It is not owned,
	 * since Destroy does not free it.
	 */
	public void setApplicationInfoStorage(TElHTTPOAuth2CustomApplicationStorage value) {
		FApplicationInfoStorage = value;
	}
	public void setAuthAllowURL(String value) {
		FAuthAllowURL = value;
	}
	public void setAuthBasic(boolean value) {
		FAuthBasic = value;
	}
	public void setAuthDenyURL(String value) {
		FAuthDenyURL = value;
	}
	public void setAuthDigest(boolean value) {
		FAuthDigest = value;
	}
	/**
	 * Zero or less makes Digest nonces never expire.
	 */
	public void setAuthDigestExpire(int value) {
		FAuthDigestExpire = value;
	}
	public void setAuthFormLoginFieldName(String value) {
		FAuthFormLoginFieldName = value;
	}
	public void setAuthFormPasswordFieldName(String value) {
		FAuthFormPasswordFieldName = value;
	}
	public void setAuthFormTemplate(String value) {
		FAuthFormTemplate = value;
	}
	public void setAuthRealm(String value) {
		FAuthRealm = value;
	}
	public void setAuthWebForm(boolean value) {
		FAuthWebForm = value;
	}
	public void setAuthorizationDeniedPage(String value) {
		FAuthorizationDeniedPage = value;
	}
	public void setAuthorizationURL(String value) {
		FAuthorizationURL = value;
	}
	public void setCSRFFieldName(String value) {
		FCSRFFieldName = value;
	}
	public void setCloseConnectionOnUnauthorizedData(boolean value) {
		FCloseConnectionOnUnauthorizedData = value;
	}
	public void setConfirmPageTemplate(String value) {
		FConfirmPageTemplate = value;
	}
	/**
	 * Applies to bodies collected after the change; data already collected stays.
	 */
	public void setLoginRequestSizeLimit(int value) {
		FLoginRequestSizeLimit = value;
	}
	public void setLoginURL(String value) {
		FLoginURL = value;
	}
	public void setLogoutURL(String value) {
		FLogoutURL = value;
	}
	public void setMaxLoginAttempts(int value) {
		FMaxLoginAttempts = value;
	}
	/**
	 * Event setters copy the given handler into the existing field instead of keeping the passed
	 * object.
	 */
	public void setOnAfterAuthorization(TSBHTTPAfterAuthorizationEvent value) {
		value.fpcDeepCopy(FOnAfterAuthorization);
	}
	public void setOnAuthenticationSucceed(TSBHTTPSessionEvent value) {
		value.fpcDeepCopy(FOnAuthenticationSucceed);
	}
	public void setOnAuthorizationDenied(TSBHTTPSessionEvent value) {
		value.fpcDeepCopy(FOnAuthorizationDenied);
	}
	public void setOnBeforeWebSocketServerUsed(TSBHTTPBeforeWebSocketServerUsedEvent value) {
		value.fpcDeepCopy(FOnBeforeWebSocketServerUsed);
	}
	public void setOnCertificateURLs(TSBCertificateURLsEvent value) {
		value.fpcDeepCopy(FOnCertificateURLs);
	}
	public void setOnCertificateValidate(TSBCertificateValidateEvent value) {
		value.fpcDeepCopy(FOnCertificateValidate);
	}
	public void setOnCiphersNegotiated(TSBCiphersNegotiatedEvent value) {
		value.fpcDeepCopy(FOnCiphersNegotiated);
	}
	public void setOnCloseConnection(TSBCloseConnectionEvent value) {
		value.fpcDeepCopy(FOnCloseConnection);
	}
	public void setOnData(TSBDataEvent value) {
		value.fpcDeepCopy(FOnData);
	}
	public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent value) {
		value.fpcDeepCopy(FOnExtensionsPrepared);
	}
	public void setOnExtensionsReceived(TSBExtensionsReceivedEvent value) {
		value.fpcDeepCopy(FOnExtensionsReceived);
	}
	public void setOnGetSrpDb(TSBServerSrpDbNeededEvent value) {
		value.fpcDeepCopy(FSRPDbNeeded);
	}
	/**
	 * Needed whenever AuthDigest is on, since the Digest check throws without it.
	 */
	public void setOnGetUserDigestAuthInfo(TSBGetUserDigestAuthInfoEvent value) {
		value.fpcDeepCopy(FOnGetUserDigestAuthInfo);
	}
	public void setOnKeyNeeded(TSBServerKeyNeededEvent value) {
		value.fpcDeepCopy(FOnKeyNeeded);
	}
	public void setOnOAuth2ClientCredentialsGrantTypeRequested(TSBOAuth2GrantTypeRequestedEvent value) {
		value.fpcDeepCopy(FOnOAuth2ClientCredentialsGrantTypeRequested);
	}
	public void setOnOAuth2PasswordGrantTypeRequested(TSBOAuth2GrantTypeRequestedEvent value) {
		value.fpcDeepCopy(FOnOAuth2PasswordGrantTypeRequested);
	}
	public void setOnOpenConnection(TSBOpenConnectionEvent value) {
		value.fpcDeepCopy(FOnOpenConnection);
	}
	public void setOnPreparedHeaders(TSBHTTPHeadersEvent value) {
		value.fpcDeepCopy(FOnPreparedHeaders);
	}
	public void setOnReceive(TSBReceiveEvent value) {
		value.fpcDeepCopy(FOnReceive);
	}
	public void setOnRenegotiationStart(TSBRenegotiationStartEvent value) {
		value.fpcDeepCopy(FOnRenegotiationStart);
	}
	public void setOnRequestBodyReceived(TSBHTTPRequestBodyEvent value) {
		value.fpcDeepCopy(FOnRequestBodyReceived);
	}
	public void setOnRequestHeadersReceived(TSBHTTPRequestHeadersEvent value) {
		value.fpcDeepCopy(FOnRequestHeadersReceived);
	}
	public void setOnSSLError(TSBErrorEvent value) {
		value.fpcDeepCopy(FOnSSLError);
	}
	public void setOnSend(TSBSendEvent value) {
		value.fpcDeepCopy(FOnSend);
	}
	public void setOnSessionCreate(TSBHTTPSessionCreateEvent value) {
		value.fpcDeepCopy(FOnSessionCreate);
	}
	public void setOnSessionDestroy(TSBHTTPSessionEvent value) {
		value.fpcDeepCopy(FOnSessionDestroy);
	}
	public void setOnSessionUpdate(TSBHTTPSessionEvent value) {
		value.fpcDeepCopy(FOnSessionUpdate);
	}
	/**
	 * Needed for Basic, form login and the password grant, which throw without it.
	 */
	public void setOnVerifyUserAuthInfo(TSBVerifyUserAuthInfoEvent value) {
		value.fpcDeepCopy(FOnVerifyUserAuthInfo);
	}
	public void setOnWebSocketConnectionEstablished(TSBHTTPWebSocketConnectionEstablishedEvent value) {
		value.fpcDeepCopy(FOnWebSocketConnectionEstablished);
	}
	public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value) {
		this.setSSLRenegotiationAttackPreventionMode(value);
	}
	/**
	 * Public access to the protected authentication-level setter.
	 */
	public final void setSSLAuthenticationLevel(TSBAuthenticationLevel value) {
		this.setAuthenticationLevel(value);
	}
	public final void setSSLClientAuthentication(boolean value) {
		this.setClientAuthentication(value);
	}
	public final void setSSLForceCertificateChain(boolean value) {
		this.setForceCertificateChain(value);
	}
	public void setSendForbiddenAuto(boolean value) {
		FSendForbiddenAuto = value;
	}
	public void setSessionCookieName(String value) {
		FSessionCookieName = value;
	}
	/**
	 * Not owned: Destroy does not free the session manager.
	 */
	public void setSessionManager(TElHTTPCustomSessionManager value) {
		FSessionManager = value;
	}
	/**
	 * Affects only sessions created after the change.
	 */
	public void setSessionTTL(int value) {
		FSessionTTL = value;
	}
	/**
	 * Affects only tokens and codes generated after the change.
	 */
	public void setTokenLength(int value) {
		FTokenLength = value;
	}
	public void setTokenTTL(int value) {
		FTokenTTL = value;
	}
	public void setTokenType(String value) {
		FTokenType = value;
	}
	public void setTokenURL(String value) {
		FTokenURL = value;
	}
	public void setUseCSRFAttacksProtection(boolean value) {
		FUseCSRFAttacksProtection = value;
	}
	public void setUseOAuth2(boolean value) {
		FUseOAuth2 = value;
	}
	/**
	 * Direct access to the wrapped TLS server, the same object getControl returns.
	 */
	public final TElSSLServer getSSLServer() {
		return FServer;
	}

	/**
	 * Rethrows any Throwable without declaring it: the unchecked cast to T lets a checked
	 * exception leave a method that declares none. The return type lets callers write throw
	 * rethrow$(e), as the constructor does.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
