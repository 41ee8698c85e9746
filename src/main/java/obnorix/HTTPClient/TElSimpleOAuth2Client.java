/*
 * Obtains OAuth 2.0 tokens through an HTTPS client and keeps the access token, ID token, token
 * type and expiry in this object's fields. authorize() picks a flow from the grant type. For the
 * two browser-based grant types, startAuthorization() first tries a stored refresh token, and
 * otherwise returns a URL that is opened through OnLaunchBrowser. A local redirect receiver then
 * waits for the callback while OnWait is polled. In the code flow, completeAuthorization() trades
 * the received code for tokens; the implicit flow reads the token from the redirect itself.
 * FOAuthClient carries protocol state from startAuthorization to completeAuthorization, and
 * FHttpOutput buffers each HTTP response until it is parsed.
 */
package obnorix.HTTPClient;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElOAuth2Error;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2RedirectReceiver;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.Base.TSBOAuth2PKCEMode;

public class TElSimpleOAuth2Client extends TSBBaseObject
{

    /**
     * Extra protocol parameters handed to each new OAuth client. The list is created lazily by
     * setCustomParam and set back to null once it is empty, so every reader must handle null.
     */
    protected TElStringList FCustomParams;
		
    /**
     * Memory stream that checkHttpClient creates and installs as the HTTP client's output, so
     * token responses can be read back after a post. This object owns it, and closeSession,
     * setHttpClient and the flows free it.
     */
    protected TElStream FHttpOutput;

    protected TSBSimpleOAuth2LaunchBrowserEvent FOnLaunchBrowser = new TSBSimpleOAuth2LaunchBrowserEvent(
    );
    protected TSBSimpleOAuth2WaitEvent FOnWait = new TSBSimpleOAuth2WaitEvent(
    );
    /**
     * Tokens and expiry in these fields are replaced together by cancelAuthorization and by each
     * successful flow.
     */
    protected String FAccessToken = SBStrUtils.EmptyString;
    protected String FAuthURL = SBStrUtils.EmptyString;
    protected boolean FAutoRefresh = false;
    protected String FCacheControl = SBStrUtils.EmptyString;
    protected String FClientID = SBStrUtils.EmptyString;
    protected String FClientSecret = SBStrUtils.EmptyString;
    /**
     * UTC time at which the access token expires. The empty date means no expiry is known, and
     * getAccessToken then skips its expiry checks.
     */
    protected Date FExpiresAt = SBDateUtils.emptyDateTime();
    protected int FExpiresIn = 0;
    protected TSBOAuth2GrantType FGrantType = TSBOAuth2GrantType.oauthAuthorizationCode;
    protected TElHTTPSClient FHttpClient = null;
    protected String FIdToken = SBStrUtils.EmptyString;
    /**
     * Exists only between startAuthorization and the end of the flow. completeAuthorization uses
     * it as proof that authorization has started.
     */
    protected TElOAuth2Client FOAuthClient = null;
    protected String FPassword = SBStrUtils.EmptyString;
    protected TSBOAuth2PKCEMode FPKCEMode = TSBOAuth2PKCEMode.pkceNone;
    protected String FRedirectURL = SBStrUtils.EmptyString;
    protected String FRefreshToken = SBStrUtils.EmptyString;
    protected String FScope = SBStrUtils.EmptyString;
    protected String FState = SBStrUtils.EmptyString;
    /**
     * Milliseconds a browser flow waits for the redirect before raising error 2566. The default is
     * 120000, which is two minutes.
     */
    protected int FTimeout = 120000;
    protected String FTokenType = SBStrUtils.EmptyString;
    protected String FTokenURL = SBStrUtils.EmptyString;
    protected String FUsername = SBStrUtils.EmptyString;
    /**
     * Pages served to the browser by the redirect receiver. If a page is empty or only whitespace,
     * a built-in page is used instead.
     */
    protected TElStringList FFailureResponse = new TElStringList();
    protected TElStringList FSuccessResponse = new TElStringList();
    
    @Override
    public void Destroy() {
        String[] accessTokenRef = new String[1];
        String[] authURLRef = new String[1];
        String[] cacheControlRef = new String[1];
        String[] clientIDRef = new String[1];
        String[] clientSecretRef = new String[1];
        String[] redirectURLRef = new String[1];
        String[] refreshTokenRef = new String[1];
        String[] scopeRef = new String[1];
        String[] stateRef = new String[1];
        String[] tokenTypeRef = new String[1];
        String[] tokenURLRef = new String[1];
        cancelAuthorization();
        closeSession();

        Object[] customParamsRef = new Object[]{FCustomParams};
        SBUtils.freeAndNil(customParamsRef);
        FCustomParams = (TElStringList) customParamsRef[0];

        Object[] failureResponseRef = new Object[]{FFailureResponse};
        SBUtils.freeAndNil(failureResponseRef);
        FFailureResponse = (TElStringList) failureResponseRef[0];

        Object[] successResponseRef = new Object[]{FSuccessResponse};
        SBUtils.freeAndNil(successResponseRef);
        FSuccessResponse = (TElStringList) successResponseRef[0];

        // Each of these listed string fields is handed to releaseString through a one-element
        // array, and the array's result is written back to the field.
        system.fpc_initialize_array_unicodestring(accessTokenRef, 0);
        accessTokenRef[0] = FAccessToken;
        SBUtils.releaseString(accessTokenRef);
        FAccessToken = accessTokenRef[0];

        system.fpc_initialize_array_unicodestring(authURLRef, 0);
        authURLRef[0] = FAuthURL;
        SBUtils.releaseString(authURLRef);
        FAuthURL = authURLRef[0];

        system.fpc_initialize_array_unicodestring(cacheControlRef, 0);
        cacheControlRef[0] = FCacheControl;
        SBUtils.releaseString(cacheControlRef);
        FCacheControl = cacheControlRef[0];

        system.fpc_initialize_array_unicodestring(clientIDRef, 0);
        clientIDRef[0] = FClientID;
        SBUtils.releaseString(clientIDRef);
        FClientID = clientIDRef[0];

        system.fpc_initialize_array_unicodestring(clientSecretRef, 0);
        clientSecretRef[0] = FClientSecret;
        SBUtils.releaseString(clientSecretRef);
        FClientSecret = clientSecretRef[0];

        system.fpc_initialize_array_unicodestring(redirectURLRef, 0);
        redirectURLRef[0] = FRedirectURL;
        SBUtils.releaseString(redirectURLRef);
        FRedirectURL = redirectURLRef[0];

        system.fpc_initialize_array_unicodestring(refreshTokenRef, 0);
        refreshTokenRef[0] = FRefreshToken;
        SBUtils.releaseString(refreshTokenRef);
        FRefreshToken = refreshTokenRef[0];

        system.fpc_initialize_array_unicodestring(scopeRef, 0);
        scopeRef[0] = FScope;
        SBUtils.releaseString(scopeRef);
        FScope = scopeRef[0];

        system.fpc_initialize_array_unicodestring(stateRef, 0);
        stateRef[0] = FState;
        SBUtils.releaseString(stateRef);
        FState = stateRef[0];

        system.fpc_initialize_array_unicodestring(tokenTypeRef, 0);
        tokenTypeRef[0] = FTokenType;
        SBUtils.releaseString(tokenTypeRef);
        FTokenType = tokenTypeRef[0];

        system.fpc_initialize_array_unicodestring(tokenURLRef, 0);
        tokenURLRef[0] = FTokenURL;
        SBUtils.releaseString(tokenURLRef);
        FTokenURL = tokenURLRef[0];

        super.Destroy();
    }
	
    /**
     * Dispatches on the grant type's ordinal. Ordinal 0 runs the browser code flow and ordinal 1
     * runs the implicit flow, and both return false on cancel or failure. Ordinals 2 and 3 post
     * one token request and report true, because performSimpleFlow throws instead of returning on
     * failure. Any other ordinal falls through to error 2569.
     */
    public final boolean authorize() {
        boolean result;
        TSBOAuth2GrantType grantType = FGrantType;
        if ((grantType.fpcOrdinal()>=0)) {
            switch (grantType.fpcOrdinal()) {
                case 0:
                    result = performAuthorizationCodeFlow();
                    return result;
                case 1:
                    result = performImplicitFlow();
                    return result;
                case 2:
                case 3:
                    performSimpleFlow();
                    return true;
                default:
            }
        }

        throw new EElSimpleOAuth2ClientError(2569, "Invalid or inappropriate grant type"
        );
    }
	
    /**
     * Forgets the current access token, ID token, token type and expiry, and drops any
     * half-finished flow by freeing FOAuthClient. The refresh token is kept, so the next
     * startAuthorization can still try to refresh.
     */
    protected final void cancelAuthorization() {
        FAccessToken = SBStrUtils.EmptyString;
        FExpiresAt = SBDateUtils.emptyDateTime();
        FExpiresIn = 0;
        FIdToken = SBStrUtils.EmptyString;
        FTokenType = SBStrUtils.EmptyString;

        Object[] oauthClientRef = new Object[]{FOAuthClient};
        SBUtils.freeAndNil(oauthClientRef);
        FOAuthClient = (TElOAuth2Client) oauthClientRef[0];

    }
	
    /**
     * Reports whether enough settings exist for authorize() to run without user code supplying
     * them. It does not test for a refresh token. Ordinals 0 and 1 need AuthURL, ClientID and
     * RedirectURL. Ordinal 2 needs TokenURL, ClientID and Username. Ordinal 3 needs only TokenURL
     * and ClientID. Any other grant type returns false.
     */
    public final boolean canRefresh() {
        boolean result = false;
        switch (FGrantType.fpcOrdinal()) {
            case 0:
            case 1:
                if (SBStrUtils.stringIsEmpty(FAuthURL) || SBStrUtils.stringIsEmpty(FClientID) || SBStrUtils.stringIsEmpty(FRedirectURL)) {
                    return result;
                }
                
                break;
            case 2:
                if (SBStrUtils.stringIsEmpty(FTokenURL) || SBStrUtils.stringIsEmpty(FClientID) || SBStrUtils.stringIsEmpty(FUsername)) {
                    return result;
                }

                break;
            case 3:
                if (SBStrUtils.stringIsEmpty(FTokenURL) || SBStrUtils.stringIsEmpty(FClientID)) {
                    return result;
                }

                break;
            default:
                return result;
        }

        result = true;
        return result;
    }
	
    /**
     * Precondition for every post: an HTTP client must be assigned, or error 2561 is raised. A
     * memory stream of our own is attached only when the client has no output stream. The flows
     * read responses from FHttpOutput, so they depend on this stream being the one attached.
     */
    protected final void checkHttpClient() {
        if (FHttpClient == null) {
            throw new EElSimpleOAuth2ClientError(2561, "Property TElSimpleOAuth2Client.HTTPClient does not point to a transport component"
            );
        }

        if (FHttpClient.getOutputStream() == null) {
            if (FHttpOutput == null) {
                FHttpOutput = new TElMemoryStream();
            }

            FHttpClient.setOutputStream(FHttpOutput);
        }

    }
	
    /**
     * Keeps the list object rather than freeing it; setCustomParam is the method that sets it back
     * to null.
     */
    public final void clearCustomParams() {
        if (FCustomParams != null) {
            FCustomParams.clear();
        }

    }
	
    /**
     * Closes the connection and frees FHttpOutput only while it is still the client's current
     * output stream. The output stream is then detached in every case, so the next checkHttpClient
     * installs a fresh buffer.
     */
    protected final void closeSession() {
        if (FHttpClient != null) {
            FHttpClient.close(false);
            if (FHttpClient.getOutputStream() == FHttpOutput) {
                Object[] httpOutputRef = new Object[]{FHttpOutput};
                SBUtils.freeAndNil(httpOutputRef);
                FHttpOutput = (TElStream) httpOutputRef[0];
            }

            FHttpClient.setOutputStream(null);
        }

    }
	
    /**
     * Second half of the authorization-code flow. It needs FOAuthClient from startAuthorization
     * and a non-empty code. It also relies on the HTTP client and output buffer that
     * startAuthorization set up through checkHttpClient.
     */
    public final void completeAuthorization(String authorizationCode) {
        byte[] respMessage = new byte[0];
        TElOAuth2Request tokenReq = null;
        if (FOAuthClient == null) {
            throw new EElSimpleOAuth2ClientError(2562, "Authorization not started; call StartAuthorization() method first"
            );
        }

        if (SBStrUtils.stringIsEmpty(authorizationCode)) {
            throw new EElSimpleOAuth2ClientError(2563, "Authorization code could not be empty"
            );
        }

        // This placeholder request is freed inside the try before process replaces it. The outer
        // finally therefore always frees whichever request object is current.
        tokenReq = new TElOAuth2Request();
        try {
            TElStringList emuReq = new TElStringList();
            try {
                // Emulate the redirect request that carries the authorization code
                String[] requestLine = new String[1];
                system.fpc_initialize_array_unicodestring(requestLine, 0);
                requestLine[0] = "";
                // For example, a code of "a b" becomes a request line such as "GET /?code=a+b
                // HTTP/1.1" or "GET /?code=a%20b HTTP/1.1", depending on urlEncode. Feeding that
                // line to process makes the OAuth client build the token request.
                String[] lineParts = new String[3];
                system.fpc_initialize_array_unicodestring(lineParts, 0);
                lineParts[0] = "GET /?code=";
                lineParts[1] = SBEncoding.urlEncode(authorizationCode);
                lineParts[2] = " HTTP/1.1";
                system.fpc_unicodestr_concat_multi(requestLine, lineParts);
                emuReq.add(requestLine[0]);
                Object[] placeholderReqRef = new Object[]{tokenReq};
                SBUtils.freeAndNil(placeholderReqRef);
                tokenReq = (TElOAuth2Request) placeholderReqRef[0];
                tokenReq = FOAuthClient.process(emuReq, SBUtils.emptyArray());
            }
            finally {
                Object[] emuReqRef = new Object[]{emuReq};
                SBUtils.freeAndNil(emuReqRef);
                emuReq = (TElStringList) emuReqRef[0];

            }
            // The token request's headers are used only for this post and are cleared in the
            // finally block, so they do not leak into later requests on the shared client.
            FHttpClient.getRequestParameters().getCustomHeaders().assign(tokenReq.getHeader());
            SBStreams.streamClear(FHttpOutput);
            try {
                FHttpClient.post(tokenReq.getURL(), tokenReq.getBody());
            }
            finally {
                FHttpClient.getRequestParameters().getCustomHeaders().clear();
            }
			
            // The buffer is sized to everything the post wrote into FHttpOutput. The stream is
            // rewound and read only when that size is non-zero, and it is then emptied for the
            // next use.
            respMessage = (byte[]) system.fpc_setlength_dynarr_generic(respMessage, new byte[((int) SBStreams.streamSize(FHttpOutput))], false, true);
            if ((((respMessage != null) ? respMessage.length : 0)) > 0) {
                FHttpOutput.setPosition(0L);
                byte[][] respMessageRef = new byte[1][];
                system.fpc_initialize_array_dynarr(respMessageRef, 0);
                ((Object[]) respMessageRef)[0] = respMessage;
                SBStreams.streamRead(FHttpOutput, respMessageRef, 0, (((respMessage != null) ? respMessage.length : 0)));
                respMessage = respMessageRef[0];
                SBStreams.streamClear(FHttpOutput);
            }
			
            Object[] tokenReqRef = new Object[]{tokenReq};
            SBUtils.freeAndNil(tokenReqRef);
            tokenReq = (TElOAuth2Request) tokenReqRef[0];
            // process returns null when the response completed the exchange. A non-null request
            // means the server did not issue tokens, and that is reported as error 2564.
            tokenReq = FOAuthClient.process(FHttpClient.getResponseHeaders(), respMessage);
            if (tokenReq != null) {
                throw new EElSimpleOAuth2ClientError(2564, "Authorization failed"
                );
            }

            byte[][] releasedMessageRef = new byte[1][];
            system.fpc_initialize_array_dynarr(releasedMessageRef, 0);
            ((Object[]) releasedMessageRef)[0] = respMessage;
            SBUtils.releaseArray(releasedMessageRef);
            respMessage = releasedMessageRef[0];
        }
        finally {
            Object[] finalReqRef = new Object[]{tokenReq};
            SBUtils.freeAndNil(finalReqRef);
            tokenReq = (TElOAuth2Request) finalReqRef[0];
        }
        FAccessToken = FOAuthClient.getAccessToken();
        FExpiresAt = FOAuthClient.getExpiresAt();
        FExpiresIn = FOAuthClient.getExpiresIn();
        FIdToken = FOAuthClient.getIDToken();
        FTokenType = FOAuthClient.getTokenType();
        // A refresh token is overwritten only when the server sent one, so an earlier refresh
        // token survives a response that omits it.
        if (!SBStrUtils.stringIsEmpty(FOAuthClient.getRefreshToken())) {
            FRefreshToken = FOAuthClient.getRefreshToken();
        }

        // The flow is finished, so the OAuth client and the HTTP session are released. A later
        // completeAuthorization call then fails with error 2562 until startAuthorization is called
        // again.
        Object[] oauthClientRef = new Object[]{FOAuthClient};
        SBUtils.freeAndNil(oauthClientRef);
        FOAuthClient = (TElOAuth2Client) oauthClientRef[0];
        closeSession();
    }
	
    /**
     * Builds a fresh protocol client from the current property values each time, so property
     * changes take effect on the next flow. URL parameters are always switched off.
     */
    protected TElOAuth2Client createOAuthClient() {
        TElOAuth2Client result;
        result = new TElOAuth2Client();
        result.setAuthURL(FAuthURL);
        result.setCacheControl(FCacheControl);
        result.setClientID(FClientID);
        result.setClientSecret(FClientSecret);
        result.setGrantType(FGrantType);
        result.setPassword(FPassword);
        result.setPKCEMode(FPKCEMode);
        result.setRedirectURL(FRedirectURL);
        result.setScope(FScope);
        result.setTokenURL(FTokenURL);
        result.setUserName(FUsername);
        result.setUseURLParams(false);
        result.applyCustomParams(FCustomParams);
        return result;
    }
	
    /**
     * The failure page is installed up front, so that page is what the browser receives unless
     * handleRedirectComplete replaces it with the success page. The receiver follows the HTTP
     * client's IPv6 setting when a client is assigned.
     */
    protected TElOAuth2RedirectReceiver createRedirectReceiver() {
        TElOAuth2RedirectReceiver result;
        result = new TElOAuth2RedirectReceiver();
        if (!SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(FFailureResponse.getText()))) {
            result.setResponsePage(FFailureResponse);
        }
        else {
            result.getResponsePage().setText("<html><head><title>Authorization failed</title></head><body><center><h1 style=\"color:red\">Authorization failed</h1>Please close the tab or window</center></body></html>");
        }

        // The completion handler is bound by the method name and a TObject parameter. Renaming
        // handleRedirectComplete or changing its signature breaks this binding.
        result.setOnComplete(new TNotifyEvent(this, "handleRedirectComplete", new Class[]{TObject.class}));
        if (FHttpClient != null) {
            result.setUseIPv6(FHttpClient.getUsingIPv6());
        }

        return result;
    }
	
    /**
     * The browser step cannot be skipped, so a missing OnLaunchBrowser handler raises error 2565
     * after the redirect receiver is already active.
     */
    protected void doLaunchBrowser(String authUrl) {
        TSBSimpleOAuth2LaunchBrowserEvent temp = null;
        if ((temp = FOnLaunchBrowser).method.code == null) {
            throw new EElSimpleOAuth2ClientError(2565, "No TElSimpleOAuth2Client.OnLaunchBrowser event handler available"
            );
        }

        (temp = FOnLaunchBrowser).invoke(this, authUrl);
    }
	
    /**
     * The wait handler is optional. When it is present, it receives the milliseconds left and may
     * set cancel to true to stop the waiting loop.
     */
    protected void doWait(int msLeftToTimeout, TSBBoolean cancel) {
        TSBSimpleOAuth2WaitEvent temp = null;
        if ((temp = FOnWait).method.code != null) {
            (temp = FOnWait).invoke(this, msLeftToTimeout, cancel);
        }

    }
    
    /**
     * Without AutoRefresh, an expired token raises error 2568, while a token with no known expiry
     * is returned as it stands. With AutoRefresh, a missing or expired token triggers authorize()
     * when canRefresh allows it, and a false result raises error 2567. If canRefresh fails, the
     * stored token is returned without any expiry check.
     */
    public final String getAccessToken() {
        String result;
        if (!FAutoRefresh) {
            if ((!SBDateUtils.isEmptyDateTime(FExpiresAt)) && (SBDateUtils.dateTimeCompare(FExpiresAt, SBDateUtils.dateTimeUtcNow()) < 0)) {
                throw new EElSimpleOAuth2ClientError(2568, "Current access token has expired at %s (UTC)"
                , SBDateUtils.dateTimeToString(FExpiresAt));
            }

        }
        else {
            if (!canRefresh()) {
                return FAccessToken;
            }

            if ((((SBStrUtils.stringIsEmpty(FAccessToken)) || ((!SBDateUtils.isEmptyDateTime(FExpiresAt)) && SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeUtcNow(), FExpiresAt)))) && (!authorize())) {
                throw new EElSimpleOAuth2ClientError(2567, "The user has cancelled the autothorization process"
                );
            }

        }

        result = FAccessToken;
        return result;
    }
	
    public final String getCustomParam(String name) {
        String result;
        // An empty string is returned when no custom parameters exist, so a missing list and a
        // missing name look the same to the caller.
        result = (((FCustomParams != null)) ? FCustomParams.value(name) : SBStrUtils.EmptyString);
        return result;
    }
	
    /**
     * Runs when the receiver has handled a browser request, and decides which page the browser
     * receives. The outer catch swallows every error, so a failure here leaves the failure page in
     * place instead of breaking the receiver.
     */
    protected void handleRedirectComplete(TObject socket) {
        TElOAuth2RedirectReceiver receiver = (TElOAuth2RedirectReceiver) socket;
        // Errors raised while preparing the response page are suppressed
        try {
            switch (FGrantType.fpcOrdinal()) {
                case 0:
                    // In the code flow, the page switches to success only when a code actually
                    // arrived. Otherwise the failure page from createRedirectReceiver stays.
                    if (!SBStrUtils.stringIsEmpty(receiver.getAuthorizationCode())) {
                        if (!SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(FSuccessResponse.getText()))) {
                            receiver.setResponsePage(FSuccessResponse);
                        }
                        else {
                            receiver.getResponsePage().setText("<html><head><title>Authorization succeeded</title></head><body><center><h1 style=\"color:green\">Authorization succeeded</h1>Please close the tab or window</center></body></html>");
                        }

                    }

                    break;
                case 1:
                    try {
                        // In the implicit flow the token travels in the URL fragment, which
                        // browsers do not send to the server. When reading it fails with error
                        // code 174082, the browser gets a script page instead. That script
                        // rewrites '#' to '?' and reloads, so the fragment reaches the receiver as
                        // a query. Other errors are rethrown and then swallowed by the outer
                        // catch.
                        receiver.getAccessToken();
                        if (!SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(FSuccessResponse.getText()))) {
                            receiver.setResponsePage(FSuccessResponse);
                        }
                        else {
                            receiver.getResponsePage().setText("<html><head><title>Authorization succeeded</title></head><body><center><h1 style=\"color:green\">Authorization succeeded</h1>Please close the tab or window</center></body></html>");
                        }

                    }
                    catch (EElOAuth2Error e) {
                        if (e.getErrorCode() == 174082) {
                            receiver.getResponsePage().setText("<html><head><link rel=\"icon\" href=\"data:,\"></head><body><script>function sendAnchor() { var newurl = document.URL.replace(\"#\", \"?\"); setTimeout(() => { window.location.href = newurl; }, 500); } window.onload = sendAnchor;</script></body></html>");
                        }
                        else {
                            throw e;
                        }

                    }

            }
        }
        catch (Throwable e) {
        }

    }
	
    /**
     * An empty URL from startAuthorization means the refresh token already produced new tokens, so
     * true is returned with no browser step. Otherwise the method starts the receiver, launches
     * the browser and polls until a redirect, a cancel or the timeout. A redirect without a code
     * gives false.
     */
    protected final boolean performAuthorizationCodeFlow() {
        // An empty authorization URL means the token was refreshed without user interaction
        boolean result = true;
        TSBBoolean cancel = new TSBBoolean();
        TElOAuth2RedirectReceiver receiver = null;
        int tstart = 0;
        String url = startAuthorization();
        if (!SBStrUtils.stringIsEmpty(url)) {
            checkHttpClient();
            receiver = createRedirectReceiver();
            try {
                receiver.activate(FRedirectURL);
                doLaunchBrowser(url);
                // The timeout is measured from just after the browser launch. For example, with
                // the default 120000 and 30000 ms passed, OnWait is told 90000.
                tstart = (int) SBDateUtils.getTickCount();
                TSBBoolean.assign(false).fpcDeepCopy(cancel);
                while (true) {
                    if (receiver.receive()) {
                        if (!SBStrUtils.stringIsEmpty(receiver.getAuthorizationCode())) {
                            result = true;
                            break;
                        } else {
                            result = false;
                            break;
                        }
                    }
                    int time_passed = SBDateUtils.tickDiff(tstart, (int) SBDateUtils.getTickCount());
                    int toutLeft = FTimeout - time_passed;
                    doWait(toutLeft, cancel);
                    if (TSBBoolean.assign(cancel)) {
                        result = false;
                        break;
                    }

                    // The timeout check comes after doWait, so the handler sees the final
                    // non-positive value and still gets one chance to cancel before error 2566 is
                    // raised.
                    if (toutLeft <= 0) {
                        throw new EElSimpleOAuth2ClientError(2566, "Timeout exceeded while waiting for authorization code"
                        );
                    }

                }
				
                // The receiver is still alive at this point, because the finally block that frees
                // it runs only after completeAuthorization has returned.
                if (result) {
                    completeAuthorization(receiver.getAuthorizationCode());
                }

            }
            finally {
                Object[] receiverRef = new Object[]{receiver};
                SBUtils.freeAndNil(receiverRef);
                receiver = (TElOAuth2RedirectReceiver) receiverRef[0];
            }
        }
        return result;
    }
	
    /**
     * Works in two stages with one shared timeout started at the browser launch. The first
     * redirect only triggers the script page from handleRedirectComplete. The receiver is then
     * reset and reactivated to accept the second request, which carries the fragment as a query.
     * An empty URL from startAuthorization again means the refresh token already succeeded.
     */
    protected final boolean performImplicitFlow() {
        // An empty authorization URL means the token was refreshed without user interaction
        boolean result = true;
        TSBBoolean cancel = new TSBBoolean();
        TElOAuth2RedirectReceiver receiver = null;
        int tstart = 0;
        String url = startAuthorization();
        if (!SBStrUtils.stringIsEmpty(url)) {
            checkHttpClient();
            receiver = createRedirectReceiver();
            try {
                receiver.activate(FRedirectURL);
                doLaunchBrowser(url);
                tstart = (int) SBDateUtils.getTickCount();
                TSBBoolean.assign(false).fpcDeepCopy(cancel);
                while (true) {
                    while (true) {
                        if (receiver.receive()) {
							// This is the implicit flow, which expects we have authorization data in the URL hash part
                            receiver.reset();
                            receiver.activate(FRedirectURL);
							// Send JS that cuts URL hash part and send hash contents to the server
							// The server handles this data and terminates HTTP connection gracefully
                            while (true) {
                                if (receiver.receive()) {
                                    break;
                                }
                                else {
                                    int time_passed = SBDateUtils.tickDiff(tstart, (int) SBDateUtils.getTickCount());
                                    int toutLeft = FTimeout - time_passed;
                                    doWait(toutLeft, cancel);
                                    if (TSBBoolean.assign(cancel)) {
                                        // Cancel only ends this inner wait here; the check below
                                        // turns it into a false result.
                                        break;
                                    }

                                    if (toutLeft <= 0) {
                                        throw new EElSimpleOAuth2ClientError(2566, "Timeout exceeded while waiting for authorization code"
                                        );
                                    }

                                }

                            }
							
                            if (TSBBoolean.assign(cancel)) {
                                result = false;
                                break;
                            }

                            // An empty token after the second request counts as failure with no
                            // exception. No refresh token is taken from the redirect, so
                            // FRefreshToken is left as it was.
                            if (!SBStrUtils.stringIsEmpty(receiver.getAccessToken())) {
                                FAccessToken = receiver.getAccessToken();
                                FExpiresIn = receiver.getExpiresIn();
                                // An expiry of 0 leaves FExpiresAt as it was, which is empty
                                // because startAuthorization cleared it, so no expiry check
                                // applies. For example, an expiry of 3600 sets FExpiresAt to one
                                // hour after the current UTC time.
                                if (FExpiresIn != 0) {
                                    FExpiresAt = SBDateUtils.dateTimeAddSeconds(SBDateUtils.dateTimeUtcNow(), FExpiresIn);
                                }

                                FScope = receiver.getScope();
                                FState = receiver.getState();
                                FTokenType = receiver.getTokenType();
                                result = true;
                                // The implicit flow makes no token post of its own, so the buffer
                                // that checkHttpClient attached is detached and freed here.
                                FHttpClient.getRequestParameters().getCustomHeaders().clear();
                                FHttpClient.setOutputStream(null);
                                Object[] httpOutputRef = new Object[]{FHttpOutput};
                                SBUtils.freeAndNil(httpOutputRef);
                                FHttpOutput = (TElStream) httpOutputRef[0];

                            }
                            else {
                                result = false;
                            }

                            break;
                        }
                        else {
                            int time_passed = SBDateUtils.tickDiff(tstart, (int) SBDateUtils.getTickCount());
                            int toutLeft = FTimeout - time_passed;
                            doWait(toutLeft, cancel);
                            if (TSBBoolean.assign(cancel)) {
                                result = false;
                                break;
                            }

                            if (toutLeft <= 0) {
                                throw new EElSimpleOAuth2ClientError(2566, "Timeout exceeded while waiting for authorization code"
                                );
                            }

                        }

                    }

                    break;
                }
				
            }
            finally {
                Object[] receiverRef = new Object[]{receiver};
                SBUtils.freeAndNil(receiverRef);
                receiver = (TElOAuth2RedirectReceiver) receiverRef[0];
                // FOAuthClient is freed on every exit from this flow, because
                // completeAuthorization is never called to free it.
                Object[] oauthClientRef = new Object[]{FOAuthClient};
                SBUtils.freeAndNil(oauthClientRef);
                FOAuthClient = (TElOAuth2Client) oauthClientRef[0];
            }
        }
        return result;
    }
	
    /**
     * Single-request flow for grant type ordinals 2 and 3. It closes any previous session, posts
     * the start request built by a local OAuth client, and parses the response. It throws error
     * 2564 if process returns a request rather than null. Unlike the browser flows it stores the
     * scope, and it leaves FRefreshToken untouched.
     */
    protected final void performSimpleFlow() {
        byte[] message = new byte[0];
        TElOAuth2Request req = null;
        closeSession();
        checkHttpClient();
        FHttpClient.setUseOAuth2(false);
        TElOAuth2Client client = createOAuthClient();
        try {
            req = client.start();
            try {
                FHttpClient.getRequestParameters().getCustomHeaders().assign(req.getHeader());
                SBStreams.streamClear(FHttpOutput);
                try {
                    FHttpClient.post(req.getURL(), req.getBody());
                }
                finally {
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                }
				
                // The response is copied into a byte array before the stream is detached and freed
                // in the finally block, because process needs the bytes after the stream is gone.
                message = (byte[]) system.fpc_setlength_dynarr_generic(message, new byte[((int) SBStreams.streamSize(FHttpOutput))], false, true);
                if ((((message != null) ? message.length : 0)) > 0) {
                    SBStreams.streamRewind(FHttpOutput);
                    byte[][] messageRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(messageRef, 0);
                    ((Object[]) messageRef)[0] = message;
                    SBStreams.streamRead(FHttpOutput, messageRef, 0, (((message != null) ? message.length : 0)));
                    message = messageRef[0];
                    SBStreams.streamClear(FHttpOutput);
                }

                FHttpClient.setOutputStream(null);
                Object[] startReqRef = new Object[]{req};
                SBUtils.freeAndNil(startReqRef);
                req = (TElOAuth2Request) startReqRef[0];
                req = client.process(FHttpClient.getResponseHeaders(), message);
                if (req != null) {
                    throw new EElSimpleOAuth2ClientError(2564, "Authorization failed"
                    );
                }

                FAccessToken = client.getAccessToken();
                FExpiresAt = client.getExpiresAt();
                FExpiresIn = client.getExpiresIn();
                FIdToken = client.getIDToken();
                FScope = client.getScope();
                FTokenType = client.getTokenType();
            }
            finally {
                byte[][] releasedMessageRef = new byte[1][];
                system.fpc_initialize_array_dynarr(releasedMessageRef, 0);
                ((Object[]) releasedMessageRef)[0] = message;
                SBUtils.releaseArray(releasedMessageRef);
                message = releasedMessageRef[0];
                // FHttpOutput is freed whether or not the exchange succeeded, so the next flow's
                // checkHttpClient creates a new buffer.
                Object[] httpOutputRef = new Object[]{FHttpOutput};
                SBUtils.freeAndNil(httpOutputRef);
                FHttpOutput = (TElStream) httpOutputRef[0];
                Object[] reqRef = new Object[]{req};
                SBUtils.freeAndNil(reqRef);
                req = (TElOAuth2Request) reqRef[0];
            }
			
        }
        finally {
            Object[] clientRef = new Object[]{client};
            SBUtils.freeAndNil(clientRef);
            client = (TElOAuth2Client) clientRef[0];
        }
    }
	
    /**
     * An empty name raises EElOAuth2Error 174086. An empty value with no list is a no-op, for
     * example setCustomParam("x", "") on a fresh object. When setValue leaves the list with no
     * entries, the list is freed, so getCustomParam and createOAuthClient see null.
     */
    public final void setCustomParam(String name, String value){
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElOAuth2Error(174086, "Name of custom parameter must not be empty"
            );
        }

        if (FCustomParams == null) {
			// Don't create the list just for an empty value
            if (SBStrUtils.stringIsEmpty(value)) {
                return;
            }

            FCustomParams = new TElStringList  ();
        }

        FCustomParams.setValue(name, value);
		// Free the list once it holds no parameters
        if (FCustomParams.getCount() == 0) {
            Object[] customParamsRef = new Object[]{FCustomParams};
            SBUtils.freeAndNil(customParamsRef);
            FCustomParams = (TElStringList) customParamsRef[0];
        }

    }
	
    /**
     * Copies the lines instead of keeping the caller's list; null clears the page so that the
     * built-in failure page is used.
     */
    public final void setFailureResponse(TElStringList value) {
        if (value != null) {
            FFailureResponse.assign(value);
        }
        else {
            FFailureResponse.clear();
        }

    }
	
    /**
     * Frees the output buffer this object created for the old client, and detaches it only if that
     * client still uses it. A stream the caller set on the old client stays attached. The new
     * client gets its buffer on the next checkHttpClient.
     */
    public final void setHttpClient(TElHTTPSClient value){
        if ((FHttpClient != null)) {
            if (FHttpOutput != null) {
                if (FHttpClient.getOutputStream() == FHttpOutput) {
                    FHttpClient.setOutputStream(null);
                }

                Object[] httpOutputRef = new Object[]{FHttpOutput};
                SBUtils.freeAndNil(httpOutputRef);
                FHttpOutput = (TElStream) httpOutputRef[0];
            }

        }

        FHttpClient = value;
    }
	
    public final void setSuccessResponse(TElStringList value) {
        if (value != null) {
            FSuccessResponse.assign(value);
        }
        else {
            FSuccessResponse.clear();
        }

    }
	
    /**
     * Clears the old tokens and session, then accepts only grant type ordinals 0 and 1 and raises
     * error 2569 for the others. With a stored refresh token it first tries a refresh, and on
     * success it returns an empty string with tokens already stored. Otherwise, including when the
     * refresh is rejected, it returns the authorization URL to open and keeps FOAuthClient alive
     * for completeAuthorization.
     */
    public final String startAuthorization(){
        String result;
        byte[] respMessage = new byte[0];
        TElOAuth2Request tokenReq = null;
        boolean done = false;
        result = SBStrUtils.EmptyString;
        cancelAuthorization();
        closeSession();
        switch (FGrantType.fpcOrdinal()) {
            case 1:
            case 0:
                break;
            default:
                throw new EElSimpleOAuth2ClientError(2569, "Invalid or inappropriate grant type"
                );
        }

        checkHttpClient();
        FHttpClient.setUseOAuth2(false);
        FOAuthClient = createOAuthClient();
        if (!SBStrUtils.stringIsEmpty(FRefreshToken)) {
            FOAuthClient.setRefreshToken(FRefreshToken);
            tokenReq = FOAuthClient.refresh();
            try {
                FHttpClient.getRequestParameters().getCustomHeaders().assign(tokenReq.getHeader());
                SBStreams.streamClear(FHttpOutput);
                try {
                    FHttpClient.post(tokenReq.getURL(), tokenReq.getBody());
                }
                finally {
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                }
				
                respMessage = (byte[]) system.fpc_setlength_dynarr_generic(respMessage, new byte[((int) SBStreams.streamSize(FHttpOutput))], false, true);
                if ((((respMessage != null) ? respMessage.length : 0)) > 0) {
                    SBStreams.streamRewind(FHttpOutput);
                    byte[][] respMessageRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(respMessageRef, 0);
                    ((Object[]) respMessageRef)[0] = respMessage;
                    SBStreams.streamRead(FHttpOutput, respMessageRef, 0, (((respMessage != null) ? respMessage.length : 0)));
                    respMessage = respMessageRef[0];
                    SBStreams.streamClear(FHttpOutput);
                }
				
                Object[] refreshReqRef = new Object[]{tokenReq};
                SBUtils.freeAndNil(refreshReqRef);
                tokenReq = (TElOAuth2Request) refreshReqRef[0];
                tokenReq = FOAuthClient.process(FHttpClient.getResponseHeaders(), respMessage);
                // A null result means the refresh worked. The OAuth client and the output buffer
                // are then released, because no browser step or completeAuthorization call
                // follows.
                if (tokenReq == null) {
                    FAccessToken = FOAuthClient.getAccessToken();
                    FExpiresAt = FOAuthClient.getExpiresAt();
                    FExpiresIn = FOAuthClient.getExpiresIn();
                    FIdToken = FOAuthClient.getIDToken();
                    FTokenType = FOAuthClient.getTokenType();
                    done = true;
                    if (!SBStrUtils.stringIsEmpty(FOAuthClient.getRefreshToken())) {
                        FRefreshToken = FOAuthClient.getRefreshToken();
                    }

                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                    FHttpClient.setOutputStream(null);
                    Object[] oauthClientRef = new Object[]{FOAuthClient};
                    SBUtils.freeAndNil(oauthClientRef);
                    FOAuthClient = (TElOAuth2Client) oauthClientRef[0];
                    Object[] httpOutputRef = new Object[]{FHttpOutput};
                    SBUtils.freeAndNil(httpOutputRef);
                    FHttpOutput = (TElStream) httpOutputRef[0];
                }

            }
            finally {
                Object[] tokenReqRef = new Object[]{tokenReq};
                SBUtils.freeAndNil(tokenReqRef);
                tokenReq = (TElOAuth2Request) tokenReqRef[0];
            }
			
            // A rejected refresh reuses the same FOAuthClient below, so the browser flow starts
            // from the configuration already applied.
            if (done) {
                return result;
            }

        }

        tokenReq = FOAuthClient.start();
        try {
            result = tokenReq.getURL();
        }
        finally {
            Object[] startReqRef = new Object[]{tokenReq};
            SBUtils.freeAndNil(startReqRef);
            tokenReq = (TElOAuth2Request) startReqRef[0];
        }
        return result;
    }

    /**
     * Empty initializer that the static block at the end of the class calls once when the class
     * loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }
    
    public String getAuthURL() {
        return FAuthURL;
    }

    public boolean getAutoRefresh() {
        return FAutoRefresh;
    }

    public String getCacheControl() {
        return FCacheControl;
    }

    public String getClientID() {
        return FClientID;
    }

    public String getClientSecret() {
        return FClientSecret;
    }

    public Date getExpiresAt() {
        return FExpiresAt;
    }

    public int getExpiresIn() {
        return FExpiresIn;
    }

    public TElStringList getFailureResponse() {
        return FFailureResponse;
    }

    public TSBOAuth2GrantType getGrantType() {
        return FGrantType;
    }

    public TElHTTPSClient getHTTPClient() {
        return FHttpClient;
    }

    public String getIDToken() {
        return FIdToken;
    }

    /**
     * Returns a copy of the handler, so changing the returned object does not change the handler
     * in use; setOnLaunchBrowser is the way to replace it.
     */
    public TSBSimpleOAuth2LaunchBrowserEvent getOnLaunchBrowser() {
        TSBSimpleOAuth2LaunchBrowserEvent result = new TSBSimpleOAuth2LaunchBrowserEvent(
        );
        FOnLaunchBrowser.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a copy, as getOnLaunchBrowser does.
     */
    public TSBSimpleOAuth2WaitEvent getOnWait() {
        TSBSimpleOAuth2WaitEvent result = new TSBSimpleOAuth2WaitEvent(
        );
        FOnWait.fpcDeepCopy(result);
        return result;
    }

    public TSBOAuth2PKCEMode getPKCEMode() {
        return FPKCEMode;
    }

    public String getPassword() {
        return FPassword;
    }

    public String getRedirectURL() {
        return FRedirectURL;
    }

    public String getRefreshToken() {
        return FRefreshToken;
    }

    public String getScope() {
        return FScope;
    }

    public String getState() {
        return FState;
    }

    public TElStringList getSuccessResponse() {
        return FSuccessResponse;
    }

    public int getTimeout() {
        return FTimeout;
    }

    public String getTokenType() {
        return FTokenType;
    }

    public String getTokenURL() {
        return FTokenURL;
    }

    public String getUsername() {
        return FUsername;
    }

    /**
     * Only the token is replaced. FExpiresAt keeps its previous value, so getAccessToken may still
     * judge the new token by the old expiry.
     */
    public void setAccessToken(String value) {
        FAccessToken = value;
    }

    public void setAuthURL(String value) {
        FAuthURL = value;
    }

    /**
     * Decides whether getAccessToken throws on expiry or starts authorize() itself.
     */
    public void setAutoRefresh(boolean value) {
        FAutoRefresh = value;
    }

    public void setCacheControl(String value) {
        FCacheControl = value;
    }

    public void setClientID(String value) {
        FClientID = value;
    }

    public void setClientSecret(String value) {
        FClientSecret = value;
    }

    /**
     * Expected in UTC, since getAccessToken compares it with the current UTC time. The empty date
     * turns expiry checks off.
     */
    public void setExpiresAt(Date value) {
        FExpiresAt = value;
    }

    public void setGrantType(TSBOAuth2GrantType value) {
        FGrantType = value;
    }

    /**
     * Copies the handler into the field instead of storing the caller's object.
     */
    public void setOnLaunchBrowser(TSBSimpleOAuth2LaunchBrowserEvent value) {
        value.fpcDeepCopy(FOnLaunchBrowser);
    }

    public void setOnWait(TSBSimpleOAuth2WaitEvent value) {
        value.fpcDeepCopy(FOnWait);
    }

    public void setPKCEMode(TSBOAuth2PKCEMode value) {
        FPKCEMode = value;
    }

    public void setPassword(String value) {
        FPassword = value;
    }

    public void setRedirectURL(String value) {
        FRedirectURL = value;
    }

    /**
     * A non-empty value makes startAuthorization try a refresh before falling back to the browser.
     */
    public void setRefreshToken(String value) {
        FRefreshToken = value;
    }

    public void setScope(String value) {
        FScope = value;
    }

    public void setState(String value) {
        FState = value;
    }

    /**
     * Non-positive values are ignored, so setTimeout(0) keeps the current value, for example
     * 120000.
     */
    public final void setTimeout(int value){
		// Non-positive timeouts are ignored
        if (value > 0) {
            FTimeout = value;
        }

    }

    public void setTokenURL(String value) {
        FTokenURL = value;
    }

    public void setUsername(String value) {
        FUsername = value;
    }
        
    static {
        // Runs the empty initializer once when the class is loaded.
        fpc_init_typed_consts_helper();
    }
}
