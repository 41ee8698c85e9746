package obnorix.HTTPServer;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPCommon.SBHTTPSCommon;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.HTTPCommon.TSBHTTPMethod;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLServer.TElSSLServer;

/**
 * HTTP(S) server component layered on a TElSSLServer transport. It keeps per-connection state for
 * one request at a time: the connection stage, the current request parameters, the current session
 * and any collected body data.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer{
    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
    protected boolean FCollectReceivedData;
    protected byte[] FCollectedData;
    protected TSBHTTPServerConnStage FConnStage;
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected TElHTTPCustomSessionManager FSessionManager;
    protected TElSSLServer FServer;
    protected TElHTTPChunkedProcessor FReqChunkedProcessor;
    protected TElHTTPCompressedProcessor FReqCompressedProcessor;
    protected TElWebSocketServer FWSServer;
    protected boolean FSendForbiddenAuto;
    protected String FLoginURL;
    protected String FLogoutURL;
    protected int FSessionTTL;
    protected int FTokenTTL;
    protected String FSessionCookieName;
    protected TElHTTPSession FCurrentSession;
    protected String FAfterLogoutPage;
    protected boolean FUseOAuth2;
    protected String FAuthorizationURL;
    protected String FTokenURL;
    protected String FAuthDenyURL;
    protected String FAuthAllowURL;
    protected String FCurrentCookie;
    protected String FTokenType;
    protected String FAuthorizationDeniedPage;
    protected boolean FFireOnBodyEvent;
    protected boolean FAllowOptionsResponseWithoutAuth;

    /**
     * Parses one complete request head (request line plus header lines) from
     * header[offset..offset+length). Returns the offset just past the head's terminator, or -1
     * when no terminator was found, when parsing was cut short by a failed 403 send, or when
     * processing otherwise ends early. Invalid request lines raise EElHTTPSServerError 100360.
     * FCurrentRequestParams must already exist when this is called, since every branch writes into
     * it.
     */
    protected final int parseHeader(byte[] header, int offset, int length) throws Exception
    {
        final ParseHeaderState state = new ParseHeaderState();
        TSBBoolean proceed = new TSBBoolean();
        state.owner = this;
        // Tracing is done only when a dumper is installed and its level is non-zero, so the raw
        // header bytes are not copied in normal operation.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, state.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeader", "Header:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, state.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeader", header, offset, length);
        }
        // Parse and process a header
        byte[] line = new byte[0];
        // Defaults to true; the OAuth2 redirect branches and the failed-403 branches clear it so
        // no body event is raised for a request already answered here.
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
        // Finds the blank-line terminator of the head. The delimiter found (for example CRLF or a
        // bare LF) is then used for every later split, so mixed line endings are treated
        // consistently.
        boolean delimiterFound = SBHTTPSCommon.httpHeaderGetDelimiter(header, offset, length, tempRef_delimiter, tempRef_suffix, tempRef_pos);
        delimiter = tempRef_delimiter[0];
        suffix = tempRef_suffix[0];
        int delimiterPos = tempRef_pos[0];
        int result = -1;
        if (delimiterFound)
        {
            processing:
            try
            {
                // block holds the head without its terminating blank line; the request line is its
                // first line.
                byte[] block = SBStrUtils.sbCopy(header, offset, delimiterPos - offset);
                // The head ends with two delimiters (end of last line plus the empty line). For a
                // CRLF delimiter at position 120, the result is 120 + 2*2 = 124.
                result = delimiterPos + ((delimiter != null ? delimiter.length : 0) << 1);

                int p;
                // Parse the request line
                p = SBStrUtils.sbPos(delimiter, block, 0);
                // A head with no delimiter inside the block consists of the request line alone.
                if (p != -1)
                    line = SBStrUtils.sbCopy(block, 0, p);
                else
                    line = block;

                // The method is everything before the first space. A request line without any
                // space is rejected.
                p = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.SpaceByteArray), line, 0);
                if (p == -1)
                {
                    throw new EElHTTPSServerError(100360, "Invalid client request.");
                }
                // Methods are upper-cased, so "get" and "GET" both map to hmGet. Unknown methods
                // are kept verbatim, upper-cased, as a custom method rather than rejected.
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
                    state.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmCustom);
                    state.owner.FCurrentRequestParams.setCustomMethod(state.owner.FCurrentRequestParams.FMethodStr);
                }

                // request uri
                line = SBStrUtils.sbCopy(line, p + 1, line != null ? line.length : 0);
                p = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.SpaceByteArray), line, 0);
                if (p == -1)
                    throw new EElHTTPSServerError(100360, "Invalid client request.");

                // The URL is taken exactly as sent, including any query string. The OAuth2
                // authorization check later strips parameters itself.
                state.owner.FCurrentRequestParams.setURL(SBUtils.stringOfBytes(SBStrUtils.sbCopy(line, 0, p)));
                line = SBStrUtils.sbCopy(line, p + 1, line != null ? line.length : 0);
                // The version must match one of the two constants exactly. Anything else,
                // including trailing spaces, is rejected.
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
                state.owner.FCurrentRequestParams.getCustomHeaders().removeAt(0);
                state.owner.FCurrentRequestParams.setRawHeaders(state.owner.FCurrentRequestParams.getCustomHeaders().getText());

                // Keep-alive defaults to on only for the version with ordinal 1, and a Connection
                // header below can override it.
                state.owner.FCurrentRequestParams.setKeepAlive(state.owner.FCurrentRequestParams.getHTTPVersion().fpcOrdinal() == 1);

                // parse each header
                int i = 0;
                while (state.owner.FCurrentRequestParams.getCustomHeaders().getCount() > i)
                {
                    String sLine = state.owner.FCurrentRequestParams.getCustomHeaders().getString(i);
                    String[] tempRef_headerName = new String[1];
                    system.fpc_initialize_array_unicodestring(tempRef_headerName, 0);
                    String[] tempRef_headerValue = new String[1];
                    system.fpc_initialize_array_unicodestring(tempRef_headerValue, 0);
                    // A line with no colon is still kept, using the whole trimmed line as the name
                    // and an empty value.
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

                    boolean found;
                    // Checking for Date value
                    if (system.fpc_unicodestr_compare_equal(headerName, "DATE") != 0)
                    {
                        found = false;
                    }
                    else
                    {
                        try
                        {
                            // An unparsable Date header falls back to the current time instead of
                            // failing the request, unless the default exception handler asks for a
                            // rethrow.
                            state.owner.FCurrentRequestParams.setDate(TElHTTPUtils.httpTimeToDateTime(headerValue));
                        }
                        catch (Exception __ex)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(__ex, state.owner.getInternalObjectID()))
                            {
                                throw __ex;
                            }
                            state.owner.FCurrentRequestParams.setDate(new Date());
                        }
                        found = true;
                    }
                    // These try blocks swallow setter exceptions unless defaultExceptionHandler
                    // asks for a rethrow, so one bad header does not abort parsing.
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
                            // If parsing fails, the conditional date is left unset but the header
                            // still counts as recognised and is removed.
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

                    // From here on the branches form an else-if chain, and at most one of them
                    // fires per header.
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
                        state.owner.FCurrentRequestParams.setAuthorization(headerValue);

                        // split into auth method and credentials
                        String[] tempRef_sGuid = new String[1];
                        system.fpc_initialize_array_unicodestring(tempRef_sGuid, 0);
                        String[] tempRef_sGuid2 = new String[1];
                        system.fpc_initialize_array_unicodestring(tempRef_sGuid2, 0);
                        // Splits "Scheme credentials" at the first space. Only the scheme is kept
                        // separately; the full value stays in Authorization.
                        SBStrUtils.stringSplitPV(headerValue, tempRef_sGuid, tempRef_sGuid2, ' ');
                        state.owner.FCurrentRequestParams.FAuthMethod = tempRef_sGuid[0];
                        String sGuid = tempRef_sGuid2[0];

                        String[] tempRef_sGuid3 = new String[1];
                        system.fpc_initialize_array_unicodestring(tempRef_sGuid3, 0);
                        tempRef_sGuid3[0] = sGuid;
                        // The credentials part is released straight away because only the scheme
                        // is needed here.
                        SBUtils.releaseString(tempRef_sGuid3);
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "CONNECTION") == 0)
                    {
                        headerValue = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerValue));
                        // HTTP/1.0 style stays alive only with an explicit KEEP-ALIVE, while 1.1
                        // stays alive unless the value is CLOSE.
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
                        state.owner.FCurrentRequestParams.setContentLength(SBStrUtils.strToInt64(headerValue));
                        found = true;
                    }
                    else
                    if (system.fpc_unicodestr_compare_equal(headerName, "CONTENT-RANGE") == 0)
                    {
                        // A Range or Content-Range value that fails to parse stays in the custom
                        // header list for the application to see.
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
                        // Only the 100-continue expectation is recorded; any other Expect value is
                        // consumed silently.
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
                        // The value is upper-cased before parsing. parseHeaderTransferEncoding
                        // sets the chunked, gzip and deflate flags that are checked after the
                        // loop.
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
                        state.owner.FCurrentRequestParams.getCustomHeaders().removeAt(i);
                    }
                    else
                        i++;
                }
                // When a transfer coding is in effect, any Content-Length is discarded (-1)
                // because the body length is then set by the coding.
                if (state.owner.FCurrentRequestParams.FTransferEncSet && 
                        (state.owner.FCurrentRequestParams.FChunked || state.owner.FCurrentRequestParams.FGZipped ||  state.owner.FCurrentRequestParams.FDeflated))
                    state.owner.FCurrentRequestParams.setContentLength(-1);

                state.owner.FCurrentRequestParams.FWebSocketRequest = checkIfWebSocketRequest(state, state.owner.FCurrentRequestParams);

                // Authentication is required when basic or digest is on. Web-form auth alone
                // counts only if a session manager exists to hold the login.
                state.owner.FCurrentRequestParams.setRequireAuth(state.owner.getAuthBasic() || state.owner.getAuthDigest() || (state.owner.getAuthWebForm() && (state.owner.FSessionManager != null)));
                state.owner.FCurrentRequestParams.setRequireOAuth2(state.owner.FUseOAuth2);

                // Body decoders are reset for each request so that state from a previous request
                // on a kept-alive connection cannot leak into this one.
                state.owner.FReqCompressedProcessor.initialize(false);
                state.owner.FReqChunkedProcessor.initialize(false);

                // OPTIONS method allows skip auth in some cases
                if (state.owner.FAllowOptionsResponseWithoutAuth && (state.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 3))
                {
                    state.owner.FCurrentRequestParams.setSkipAuth(true);
                }

                state.owner.FCollectReceivedData = false;
                state.owner.FCollectedData = SBUtils.emptyArray();

                // POST requests to the OAuth2 token URL are collected as body data
                if ((!(state.owner.FUseOAuth2 && (state.owner.FApplicationInfoStorage != null)) || !SBStrUtils.stringEquals(state.owner.FCurrentRequestParams.getURL(), state.owner.FTokenURL) || (state.owner.FCurrentRequestParams.getMethod().fpcOrdinal() != 1)))
                {
                    // retrieve current session
                    if (state.owner.FSessionManager != null)
                    {
                        String[] tempRef_sessionID = new String[1];
                        system.fpc_initialize_array_unicodestring(tempRef_sessionID, 0);
                        boolean sessionIDFound = SBHTTPSServer.extractSessionID(state.owner.FCurrentRequestParams, state.owner.FSessionCookieName, state.owner.getInternalObjectID(), tempRef_sessionID);
                        String sessionID = tempRef_sessionID[0];
                        TElHTTPSession session;
                        // Without a session cookie, an OAuth2 bearer access token in the request
                        // may still identify an existing session.
                        if (!sessionIDFound)
                        {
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
                                        // A session reached through its access token is marked as
                                        // OAuth2-authenticated.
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
                            session = state.owner.FSessionManager.findBySessionID(sessionID);
                        }

                        // When no usable session is found, a fresh one is always created and its
                        // cookie stored for the response. The original URL is saved so that a
                        // later login can redirect back to it.
                        if (session == null)
                        {
                            // session not found, create new one and remember its cookie
                            TElHTTPSession newSession = new TElHTTPSession();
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
                            system.fpc_unicodestr_concat_multi(tempRef_cookie, cookieParts);
                            String cookie = tempRef_cookie[0];
                            // A TTL of zero or less yields a cookie with no Expires attribute,
                            // which makes it a browser-session cookie.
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
                            state.owner.FCurrentSession.setRedirectURL(state.owner.FCurrentRequestParams.getURL());
                            state.owner.FCurrentCookie = cookie;
                            state.owner.doSessionCreate(state.owner.FCurrentRequestParams, state.owner.FCurrentSession, cookie);
                        }
                        else if (!session.isExpired())
                        {
                            // With OAuth2 on, a live session whose access token has expired is
                            // treated as no session, though it is not destroyed.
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
                            state.owner.doSessionDestroy(state.owner.FCurrentRequestParams, session);
                            Object[] tempRef_session = {session};
                            SBUtils.freeAndNil(tempRef_session);
                            session = (TElHTTPSession) tempRef_session[0];
                            state.owner.FCurrentSession = null;
                        }
                    }
                    state.owner.FCurrentRequestParams.setSession(state.owner.FCurrentSession);

                    // A POST to the login URL bypasses the authorization check and the header
                    // event here, so the login form handler can accept credentials.
                    if (!SBStrUtils.stringEquals(state.owner.FCurrentRequestParams.getURL(), state.owner.FLoginURL) || (state.owner.FCurrentRequestParams.getMethod().fpcOrdinal() != 1))
                    {
                        // set authentication flag
                        boolean authorized = state.owner.checkAuthorization();
                        // checkAuthorization may have freed or replaced the request params, so
                        // they are checked again before use.
                        if (state.owner.FCurrentRequestParams != null)
                        {
                            state.owner.FCurrentRequestParams.setAuthenticated(authorized);
                            if (state.owner.FCurrentRequestParams.getAuthenticated())
                            {
                                // call OnRequestHeadersReceived
                                TSBBoolean.assign(true).fpcDeepCopy(proceed);
                                state.owner.doRequestHeadersReceived(state.owner.FCurrentRequestParams, proceed);
                                // proceed is preset to true, so handlers that do not touch it let
                                // the request continue.
                                if (!TSBBoolean.not(proceed))
                                {
                                    // logout
                                    if (SBStrUtils.stringEquals(state.owner.FCurrentRequestParams.getURL(), state.owner.FLogoutURL) && (state.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 0))
                                    {
                                        // destroy current session
                                        if (state.owner.FSessionManager != null && state.owner.FCurrentSession != null
                                                && state.owner.FSessionManager.remove(state.owner.FCurrentSession))
                                        {
                                            // An optional after-logout page replaces the URL and
                                            // is served without authentication, since the session
                                            // is now gone.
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
                                            state.owner.processOAuth2Request();
                                            state.owner.FFireOnBodyEvent = false;
                                            break processing;
                                        }
                                        String[] tempRef_denyURL = new String[1];
                                        String[] tempRef_allowURL = new String[1];
                                        if (state.owner.FCurrentSession != null)
                                        {
                                            system.fpc_initialize_array_unicodestring(tempRef_denyURL, 0);
                                            tempRef_denyURL[0] = "";
                                            // The deny and allow URLs are per-session: the base
                                            // URL plus the session's confirm postfix, so a
                                            // confirmation link only works for the session that
                                            // issued it.
                                            system.fpc_unicodestr_concat(tempRef_denyURL, state.owner.FAuthDenyURL, state.owner.FCurrentSession.getConfirmPostfix());
                                        }
                                        if (state.owner.FCurrentSession != null
                                                && SBStrUtils.stringEquals(state.owner.FCurrentRequestParams.getURL(), tempRef_denyURL[0]))
                                        {
                                            if ((state.owner.FAuthorizationDeniedPage != null ? state.owner.FAuthorizationDeniedPage.length() : 0) > 0)
                                            {
                                                state.owner.FCurrentRequestParams.setURL(state.owner.FAuthorizationDeniedPage);
                                                state.owner.FCurrentRequestParams.setSkipAuth(true);
                                            }
                                            // Denial clears the session's OAuth2 state before the
                                            // denied event fires.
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
                                                // Grant type ordinal 0 gets an authorization code in
                                                // the query string. Ordinal 1 gets the token in the
                                                // URL fragment, and any other grant type raises an
                                                // exception.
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
                                                    // Implicit-style redirect example: redirectURL +
                                                    // "#access_token=T&token_type=Bearer&expires_in=3600",
                                                    // with &state= appended only when the session has a
                                                    // state.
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
                                                        // State is URL-encoded because it is client-supplied
                                                        // and is placed in the URL.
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
                                                    state.owner.sendRedirectTo(TElHTTPUtils.urlConcat(state.owner.FCurrentSession.getRedirectURL(), tempRef_code[0]), TSBOAUTH2ErrorReportType.oerParam);
                                                }
                                                // The redirect already answered the request, so no
                                                // body event is raised and processing stops here.
                                                state.owner.FFireOnBodyEvent = false;
                                                break processing;
                                            }
                                        }
                                    }

                                    TSBBoolean.assign(true).fpcDeepCopy(proceed);
                                    // A second chance to veto after authorization; a veto falls
                                    // through to the automatic 403 below.
                                    state.owner.doAfterAuthorization(state.owner.FCurrentRequestParams, proceed);
                                    if (!TSBBoolean.not(proceed))
                                    {
                                        if (!state.owner.FCurrentRequestParams.FWebSocketRequest)
                                        {
                                            // Method ordinal 7 switches the connection into raw
                                            // tunnel mode instead of HTTP body parsing.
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
                                                    state.owner.FConnStage = TSBHTTPServerConnStage.csBody;
                                                }
                                                else
                                                {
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

                                            state.owner.FWSServer.setPeerSubProtocolStr(TElHTTPUtils.getHeaderByName(state.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Protocol"));
                                            state.owner.FWSServer.setPeerExtensionsStr(TElHTTPUtils.getHeaderByName(state.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Extensions"));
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
                                            // Sec-WebSocket-Accept is derived from the client key,
                                            // as the WebSocket handshake requires.
                                            system.fpc_unicodestr_concat(tempRef_accept, "Sec-WebSocket-Accept: ", TElWebSocketBase.createWebSocketAccept(TElWebSocketServer.class, webSocketKey));
                                            response.getCustomHeaders().add(tempRef_accept[0]);

                                            // Protocol and extension headers are echoed only when
                                            // negotiation produced a non-empty value.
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

                                            // The 101 response is sent and completed before the
                                            // request params are freed and the established event
                                            // fires, so the event runs on a connection already
                                            // upgraded.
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
                        // This branch reaches only when the login URL is POSTed; its body is
                        // collected for the login handler.
                        state.owner.FConnStage = TSBHTTPServerConnStage.csBody;
                        state.owner.FCollectReceivedData = true;
                    }
                }
                else
                {
                    // This is the token-endpoint POST; its body is collected in full before the
                    // token request is handled.
                    state.owner.FConnStage = TSBHTTPServerConnStage.csBody;
                    state.owner.FCollectReceivedData = true;
                }
            }
            finally
            {
                // Line and delimiter buffers are released even when parsing throws.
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
}
