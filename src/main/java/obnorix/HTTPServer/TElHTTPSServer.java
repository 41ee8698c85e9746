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

/**
 * HTTP server layered on an SSL server: the inner TElSSLServer does the transport work and reports
 * back through the handlers bound in the constructor, while this class keeps the HTTP, session,
 * web-form and OAuth2 settings.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
  protected boolean FAllowKeepAlive;
  protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
  protected boolean FAuthBasic;
  protected boolean FAuthDigest;
  protected int FAuthDigestExpire;
  protected TElHTTPCustomSessionManager FSessionManager;
  protected TElSSLServer FServer;
  protected TElHTTPChunkedProcessor FReqChunkedProcessor;
  protected TElHTTPChunkedProcessor FRespChunkedProcessor;
  protected TElHTTPCompressedProcessor FReqCompressedProcessor;
  protected TElHTTPCompressedProcessor FRespCompressedProcessor;
  protected TElWebSocketServer FWSServer;
  protected boolean FCloseConnectionOnUnauthorizedData;
  protected boolean FAuthWebForm;
  protected String FLoginURL;
  protected String FLogoutURL;
  protected String FAuthFormTemplate;
  protected int FLoginRequestSizeLimit;
  protected int FSessionTTL;
  protected int FTokenTTL;
  protected String FSessionCookieName;
  protected TElHTTPSession FCurrentSession;
  protected String FAuthFormLoginFieldName;
  protected String FAuthFormPasswordFieldName;
  protected String FCSRFFieldName;
  protected String FAfterLogoutPage;
  protected boolean FUseOAuth2;
  protected String FAuthorizationURL;
  protected String FTokenURL;
  protected String FAuthDenyURL;
  protected String FAuthAllowURL;
  protected String FConfirmPageTemplate;
  protected String FTokenType;
  protected String FAuthorizationDeniedPage;
  protected boolean FFireOnBodyEvent;
  protected int FTokenLength;
  protected boolean FUseCSRFAttacksProtection;
  protected int FMaxLoginAttempts;
  protected boolean FAllowOptionsResponseWithoutAuth;
  protected byte[] FInBuffer;
  protected boolean FSendForbiddenAuto;
  protected byte[] FCollectedData;
  protected boolean FCollectReceivedData;
  protected TSBHTTPServerConnStage FConnStage;
  protected String FAuthRealm;
  protected TElHTTPServerRequestParams FCurrentRequestParams;
  protected TElHTTPServerResponseParams FCurrentResponseParams;
  protected String FCurrentCookie;

  protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
  protected TSBDataEvent FOnData = new TSBDataEvent();
  protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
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
  protected TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();
  protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();
  protected TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();
  protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();
  protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
  protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
  protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
  protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
  protected TSBHTTPSessionEvent FOnSessionUpdate = new TSBHTTPSessionEvent();
  protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
  protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
  protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
  protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();

  static {
    // Runs once per class load, before any instance exists, so typed constants are ready before
    // the constructor uses them.
    fpc_init_typed_consts_helper();
  }

  public TElHTTPSServer() {
    // Class.forName lookups may throw checked exceptions; they are rethrown unchecked
    try {
      FServer = new TElSSLServer();
      // Each handler is bound by method name plus an exact parameter-type list, resolved by
      // reflection, so renaming doSend, doReceive, intDoData and the others, or changing their
      // parameter types, breaks the binding even though the code still compiles.
      FServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("[B")}));
      // The receive handler's types must stay in this order: the sender, a byte array, an int and
      // a TSBInteger.
      FServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("[B"), Integer.TYPE, Class.forName("obnorix.Base.TSBInteger")}));
      FServer.setOnData(new TSBDataEvent(this, "intDoData", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("[B")}));
      FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{Class.forName("org.freepascal.rtl.TObject")}));
      FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("obnorix.Base.TElX509Certificate"), Class.forName("obnorix.Base.TElX509CertificateValidateResult")}));
      FServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[]{Class.forName("org.freepascal.rtl.TObject")}));
      FServer.setOnError(new TSBErrorEvent(this, "doSSLError", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));
      FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("obnorix.SSLCommon.TSBSSLExtensionDisposition")}));
      FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("obnorix.SSLCommon.TSBSSLExtensionDisposition")}));
      FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("[B"), Class.forName("obnorix.Base.TSBInteger")}));
      FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("obnorix.Base.TSBCloseReason")}));
      FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Boolean.TYPE, Class.forName("obnorix.Base.TSBBoolean")}));
      FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("obnorix.SSLCommon.TElClientCertURLsSSLExtension"), Class.forName("obnorix.Base.TElMemoryCertStorage")}));
      // The SRP lookup takes a String and then four byte arrays, and the class list has to match
      // that order exactly.
      FServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{Class.forName("org.freepascal.rtl.TObject"), Class.forName("java.lang.String"),
          Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B")}));
      FReqChunkedProcessor = new TElHTTPChunkedProcessor();
      FRespChunkedProcessor = new TElHTTPChunkedProcessor();
      FReqCompressedProcessor = new TElHTTPCompressedProcessor();
      FRespCompressedProcessor = new TElHTTPCompressedProcessor();
      // The WebSocket server starts as null, and Destroy frees it only when it is non-null.
      FWSServer = null;
      FSendForbiddenAuto = true;
      FAuthRealm = "ObnoRix";
      FCloseConnectionOnUnauthorizedData = true;
      FAuthWebForm = false;
      FLoginURL = "/sbb/login";
      FLogoutURL = "/sbb/logout";
      // The %URL%, %LOGIN%, %PASSWORD%, %CSRF% and %CSRF_TOKEN% markers are placeholders in this
      // template. Changing their spelling means the text that fills them must change to match.
      FAuthFormTemplate = "<html><head><title>HTTP Login Page</title></head><body><center><h1>Enter login credentials</h2><form action=\"%URL%\" method=\"POST\">Login:<br/><input type=\"text\" name=\"%LOGIN%\"/><br/>Password:<br/><input type=\"password\" name=\"%PASSWORD%\"/><br/><input type=\"hidden\" name=\"%CSRF%\" value=\"%CSRF_TOKEN%\"/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
      // 10240 bytes is 10 KiB, the size limit used for login requests.
      FLoginRequestSizeLimit = 10240;
      // The session and token TTLs differ by three orders of magnitude (1800000 against 3600), so
      // check how each one is read before setting one from the other.
      FSessionTTL = 1800000;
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
      // The %APPNAME%, %SCOPE%, %ALLOW_URL% and %DENY_URL% markers are placeholders as well. The
      // page's Yes and No buttons send the browser to the allow and deny URLs.
      FConfirmPageTemplate = "<html><head><title>ObnoRix OAuth2 Confirmation Page</title></head><body><center><h1>An application would like to connect to your account!</h1><h2>The application %APPNAME% would like the ability to access:</h2><h3>%SCOPE%</h3><button type=\"button\" id=\"yes\">Yes</button><button type=\"button\" id=\"no\">No</button></center><script>document.getElementById('yes').onclick = function() {window.location = \"%ALLOW_URL%\";};document.getElementById('no').onclick = function() {window.location = \"%DENY_URL%\";};</script></body></html>";
      FCurrentCookie = SBStrUtils.EmptyString;
      FTokenType = "Bearer";
      FAuthorizationDeniedPage = SBStrUtils.EmptyString;
      FFireOnBodyEvent = true;
      // Tokens are 40 long by default.
      FTokenLength = 40;
      FUseCSRFAttacksProtection = true;
      // Three login attempts are allowed by default.
      FMaxLoginAttempts = 3;
      // By default an OPTIONS request still needs authentication.
      FAllowOptionsResponseWithoutAuth = false;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  public void Destroy() {
    // The WebSocket server may never have been created, so it is freed only when present.
    if (FWSServer != null) {
      // freeAndNil takes a one-element array so it can write the cleared reference back. The field
      // must then be reassigned from the array, or it keeps pointing at the freed object.
      Object[] wsServer = {FWSServer};
      SBUtils.freeAndNil(wsServer);
      FWSServer = (TElWebSocketServer) wsServer[0];
    }
    // The SSL server is freed after the WebSocket server and before the request and response
    // state.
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
    // The buffer is wrapped the same way: a one-element array is initialised, filled with the
    // field, released, and the result copied back into the field.
    byte[][] inBuffer = new byte[1][];
    system.fpc_initialize_array_dynarr(inBuffer, 0);
    inBuffer[0] = FInBuffer;
    SBUtils.releaseArray(inBuffer);
    FInBuffer = inBuffer[0];
    // Every string field below is released with the same initialise, fill, release and write-back
    // steps. A new string field needs its own block here to be released on Destroy.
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
    // The base class is destroyed last, after this class has released its own fields.
    super.Destroy();
  }

  @Override
  public boolean getActive() {
    // This reads FServer, which Destroy passes to freeAndNil, so it is meant to be called only
    // while the object is alive.
    return FServer.getActive();
  }

}
