package obnorix.HTTPServer;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    protected boolean FAllowKeepAlive;
    protected TSBHTTPServerConnStage FConnStage;
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected boolean FCloseConnectionOnUnauthorizedData;
    protected String FCurrentCookie;

    /**
     * This sends a page with no redirect, content type, error or state. An empty or null PAGE
     * sends headers only, with Content-Length 0.
     */
    protected final boolean sendPageWithStatusCode(int STATUSCODE, byte[] PAGE) {
        boolean result = false;
        result = sendPageWithStatusCode(STATUSCODE, PAGE, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);
        return result;
    }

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
            // A null PAGE counts as length 0, so no body is written below and Content-Length
            // matches what is sent.
            FResponseParams.setContentLength((null == PAGE) ? (0) : (PAGE.length));
            FResponseParams.setUseChunkedTransfer(false);
            FResponseParams.setContentType(CONTENT_TYPE);
            FResponseParams.setLocation(REDIR);
        }
        // The match must start at index 1 or later, so a content type that begins with
        // "application/json" does not get the no-store and no-cache headers; only values with a
        // prefix before it do.
        if (SBStrUtils.stringIndexOf(CONTENT_TYPE, "application/json") >= 1) {
            FResponseParams.getCustomHeaders().add("Cache-Control: no-store");
            FResponseParams.getCustomHeaders().add("Pragma: no-cache");
        }
        // Error parameters are only added when both a redirect target and an error code are
        // present. An empty ERROR leaves the Location unchanged even if ERROR_TYPE is set.
        if ((((null == REDIR) ? (0) : (REDIR.length())) > 0) && (((null == ERROR) ? (0) : (ERROR.length())) > 0)) {
            if (ERROR_TYPE.fpcOrdinal() == 1) {
                FResponseParams.setLocation((FResponseParams.getLocation() + "&error=") + ERROR);
                if ((((null == STATE) ? (0) : (STATE.length())) > 0)) {
                    FResponseParams.setLocation((FResponseParams.getLocation() + "&state=") + STATE);
                }
            } else if (ERROR_TYPE.fpcOrdinal() == 2) {
                FResponseParams.setLocation((FResponseParams.getLocation() + "#error=") + ERROR);
            }
        }
        // The pending cookie is sent once and then released, so a later response on the same
        // connection does not send it again.
        if ((((null == FCurrentCookie) ? (0) : (FCurrentCookie.length())) > 0)) {
            FResponseParams.getCookies().add(FCurrentCookie);
            String[] cookieRef = new String[] {FCurrentCookie};
            SBUtils.releaseString(cookieRef);
            FCurrentCookie = cookieRef[0];
        }
        // When unauthorized request data is set to close the connection, any request that
        // announced a body or chunked transfer gets keep-alive turned off, because the body it
        // sent is never read here.
        if (FCloseConnectionOnUnauthorizedData && ((FCurrentRequestParams.getContentLength() > 0) || FCurrentRequestParams.getChunked())) {
            FResponseParams.setUseKeepAlive(false);
        } else {
            FResponseParams.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);
        }
        sendResponseHeaders(FCurrentRequestParams, FResponseParams);
        if ((((null == PAGE) ? (0) : (PAGE.length)) > 0)) {
            sendResponseData(PAGE);
        }
        responseComplete();
        // The return value tells the caller whether the connection is still usable. It is false
        // after closing and freeing the request params, and true when the connection is kept open
        // for the next request.
        if (!FResponseParams.getUseKeepAlive()) {
            this.close(true);
            Object[] requestParamsRef = new Object[] {FCurrentRequestParams};
            SBUtils.freeAndNil(requestParamsRef);
            FCurrentRequestParams = (TElHTTPServerRequestParams) requestParamsRef[0];
            result = false;
        } else {
            // On keep-alive the stage moves to csBody so any body the client already sent can be
            // drained before the next request starts.
            FConnStage = TSBHTTPServerConnStage.csBody;
            // A negative content length with no chunking means the length is unknown; it is set to
            // zero so the body stage has nothing to read.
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

    protected final boolean sendStatusCode(int STATUSCODE) {
        boolean result = false;
        result = sendPageWithStatusCode(STATUSCODE, SBUtils.emptyArray());
        return result;
    }

    /**
     * This handles an OAuth2 authorization code request. An unknown client_id gets a plain 400
     * with no redirect, because there is no registered URI to report the error to.
     */
    public static final boolean processOAuth2CodeRequest(final OAuth2CodeRequestVars vars, TElStringList Params) {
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
            // If the client sent no redirect_uri, the registered one is used. If both are present
            // and not empty, they must be equal, otherwise the reply is 400 instead of a redirect
            // to an unverified URI.
            if (!RedirectURIReceived) {
                RedirectURI = AppInf.getRedirectURI();
                RedirectURIReceived = true;
            } else if ((((null == AppInf.getRedirectURI()) ? (0) : (AppInf.getRedirectURI().length())) > 0) && !SBStrUtils.stringEquals(RedirectURI, AppInf.getRedirectURI())) {
                return vars.server.sendPageWithStatusCode(400, SBUtils.emptyArray());
            }
            // This test is reached only after find succeeded. An empty client_id still leads to
            // invalid_request, sent via the redirect URI.
            if (!SBStrUtils.stringEquals(ClientID, SBStrUtils.EmptyString)) {
                // A requested scope is rejected only when the application lists scopes and this
                // scope is not among their names. An empty scope, or an application with no
                // scopes, always passes.
                if (!SBStrUtils.stringEquals(Scope, SBStrUtils.EmptyString) && (AppInf.getScopes().getCount() > 0) && (AppInf.getScopes().indexOfName(Scope) < 0)) {
                    result = vars.server.sendErrorViaRedirection(RedirectURI, "invalid_scope", State, TSBOAUTH2ErrorReportType.oerParam);
                } else {
                    // The scope's listed value is shown on the confirmation page when there is
                    // one. Otherwise the raw scope string is shown.
                    ScopeList = AppInf.getScopes().value(Scope);
                    if ((((null == ScopeList) ? (0) : (ScopeList.length())) == 0)) {
                        ScopeList = Scope;
                    }
                    // All three tokens are made now and stored in the current session before the
                    // confirmation page is sent. The confirm postfix is always 32 characters,
                    // whatever FTokenLength is.
                    vars.server.FCurrentSession.setAuthCode(SBRandom.sbRndString(vars.server.FTokenLength));
                    vars.server.FCurrentSession.setAccessToken(SBRandom.sbRndString(vars.server.FTokenLength));
                    vars.server.FCurrentSession.setRefreshToken(SBRandom.sbRndString(vars.server.FTokenLength));
                    vars.server.FCurrentSession.setConfirmPostfix(SBRandom.sbRndString(32));
                    vars.server.FCurrentSession.setState(State);
                    vars.server.FCurrentSession.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
                    if (RedirectURIReceived) {
                        vars.server.FCurrentSession.setRedirectURL(RedirectURI);
                    }
                    ConfirmationPage = vars.server.prepareConfirmationPage(AppInf.getName(), ScopeList);
                    result = vars.server.sendPageWithStatusCode(200, ConfirmationPage);
                    // The page and the request strings are released after sending, so none of them
                    // stays referenced in this method.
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
                result = vars.server.sendErrorViaRedirection(RedirectURI, "invalid_request", State, TSBOAUTH2ErrorReportType.oerParam);
            }
        } else {
            result = vars.server.sendPageWithStatusCode(400, SBUtils.emptyArray());
        }
        return result;
    }

}
