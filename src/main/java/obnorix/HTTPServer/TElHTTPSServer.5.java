package obnorix.HTTPServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
    protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();

    protected String FTokenType;

    /**
     * The handler runs before any dump output, so the dump shows the request fields and the accept
     * flag as the handler left them, not as they were on entry.
     */
    protected final void doAfterAuthorization(TElHTTPServerRequestParams requestParams, TSBBoolean accept)
    {
        // The event fires only when a handler method is assigned; otherwise accept reaches the
        // dump unchanged.
        if (FOnAfterAuthorization.method.code != null)
        {
            FOnAfterAuthorization.invoke(this, requestParams, accept);
        }

        // Dumping is on only when a dumper exists and its level ordinal is non-zero. The same
        // check guards every dump block in this class.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            // With null requestParams the request fields are skipped, and only the Accept line is
            // written.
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
                // Session ID and username are written only when a session exists, so a request
                // without one never dereferences null here.
                if (requestParams.getSession() != null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo SessionID: " + requestParams.getSession().getSessionID());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Session Username: " + requestParams.getSession().getUsername());
                }
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(requestParams.getRequireOAuth2()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo SkipAuth: " + SBUtils.sbBoolToStr(requestParams.getSkipAuth()));
            }
            // The Accept line is written even when requestParams is null, because it sits outside
            // that check.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
        }
    }

    /**
     * Replies with status 400 and a fixed JSON error body. The status sent never changes, and the
     * result only tells whether sending succeeded.
     */
    protected final boolean sendJsonError()
    {
        boolean result;

        byte[] body;

        body = SBStrUtils.strToUTF8("{\"error\":\"invalid_request\"}");
        // No location, and oerNone as the error report type, so only the JSON body carries the
        // error.
        result = sendPageWithStatusCode(400, body, SBStrUtils.EmptyString, "application/json", SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);

        // releaseArray takes the array by reference
        byte[][] bodyRef = new byte[][]{body};
        // The body buffer is released only after sendPageWithStatusCode has returned, so the send
        // never reads a released array.
        SBUtils.releaseArray(bodyRef);
        body = bodyRef[0];

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendJsonError", "Result: " + SBUtils.sbBoolToStr(result));
        }
        return result;
    }

    /**
     * Sends an OAuth2-style token response with status 200. The token values themselves are never
     * written to the dump; only their presence is.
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

        // Values are inserted without JSON escaping, so a quote or backslash in either token or
        // FTokenType becomes part of the JSON text as is. FTokenType is read at send time, and a
        // null token type prints as whatever format gives for null. Example: expiresIn 3600 gives
        // "expires_in":3600 as a bare number.
        json = SBStrUtils.format("{\"access_token\":\"%s\", \"expires_in\":%d, \"refresh_token\":\"%s\", \"token_type\":\"%s\"}", new Object[]{accessToken, Integer.valueOf(expiresIn), refreshToken, FTokenType});
        body = SBStrUtils.strToUTF8(json);
        // The body is built before sending and then released afterwards, so the send must finish
        // using the bytes before this call returns.
        result = sendPageWithStatusCode(200, body, SBStrUtils.EmptyString, "application/json", SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);

        // releaseArray and releaseString take their argument by reference
        byte[][] bodyRef = new byte[][]{body};
        SBUtils.releaseArray(bodyRef);
        body = bodyRef[0];
        String[] jsonRef = new String[]{json};
        // The JSON string is released too, because it holds both tokens in plain text.
        SBUtils.releaseString(jsonRef);
        json = jsonRef[0];

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", "Result: " + SBUtils.sbBoolToStr(result));
        }
        return result;
    }

    /**
     * Sends a 302 with an empty body and url as the redirect location. The url is written to the
     * dump in full, unlike the tokens in sendAccessToken.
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

}
