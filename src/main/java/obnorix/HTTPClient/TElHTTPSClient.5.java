package obnorix.HTTPClient;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPCommon.SBHTTPSCommon;
import obnorix.HTTPCommon.TElCookieManager;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * HTTP(S) client on top of the simple SSL client; parseHeader fills the response status,
 * keep-alive, encoding, cookie and authentication state from a complete response header block.
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient {
    protected long FContentLength;
    protected int FContentStart;
    protected TElCookieManager FCookieManager;
    protected boolean FCurrentKeepAlive;
    protected boolean FHeaderParsed;
    protected String FServerReasonPhrase;
    protected int FServerStatusCode;
    protected TSBHTTPVersion FServerVersion;
    protected TElStringList FTransferEncodings;
    protected String FURLBase2;
    protected boolean FUseHTTPProxy = false;
    protected TElStringList FResponseHeaders = new TElStringList();
    protected TElStringList FResponseCookies = new TElStringList();
    protected Date FDate;
    protected byte[] FEndOfHeaderDelimiter;
    protected byte[] FHeaderElemDelimiter;
    protected TSBHTTPKeepAlivePolicy FKeepAlivePolicy;
    protected boolean FChunked;
    protected TElHTTPCompressedProcessor FRespCompressedProcessor;
    protected TElHTTPCompressedProcessor FRespTransCompressedProcessor;
    protected TElStringList FDoAuthor;
    protected TElStringList FPDoAuthor;

    protected final void parseHeader(byte[] header) {
        ParseHeaderState state = new ParseHeaderState();
        TSBBoolean cancel = new TSBBoolean();
        int headerLength;
        TElStringTokenizer tok;
        int p;
        String co;
        int statusEndPos;
        byte[] startLine;
        byte[] versionBytes;
        byte[] restBytes;
        state.client = this;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ParseHeader", "Header:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ParseHeader", header, 0, header != null ? header.length : 0);
        }
        headerLength = header != null ? header.length : 0;

        // Here header contains full header, so let's fetch the delimiters first
        byte[][] elemDelimiter = {FHeaderElemDelimiter};
        byte[][] endDelimiter = {FEndOfHeaderDelimiter};
        int[] endDelimPos = {0};
        boolean delimiterFound = SBHTTPSCommon.httpHeaderGetDelimiter(header, 0, headerLength, elemDelimiter,
            endDelimiter, endDelimPos);
        FHeaderElemDelimiter = elemDelimiter[0];
        FEndOfHeaderDelimiter = endDelimiter[0];
        // Without a recognisable delimiter the header is left unparsed and FHeaderParsed stays
        // false.
        if (!delimiterFound)
            return;

        // Copy start line...
        p = SBStrUtils.sbPos(FEndOfHeaderDelimiter, header, 0);
        if (p < 0)
            throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");

        startLine = SBStrUtils.sbCopy(header, 0, p);

        // and parse it.
        // The server version ends at the first space.
        p = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.SpaceByteArray), startLine, 0);
        if (p == -1)
            throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");

        // Next, we fetch server version.
        versionBytes = SBStrUtils.sbCopy(startLine, 0, p);
        restBytes = SBStrUtils.sbCopy(startLine, p + 1, startLine != null ? startLine.length : 0);

        // Only HTTP/1.0 and HTTP/1.1 are accepted; any other version text is rejected as a
        // non-HTTP reply.
        if (SBBufferUtils.compareMem(versionBytes, SBHTTPSConstants.HTTP10ByteArray))
            FServerVersion = TSBHTTPVersion.hvHTTP10;
        else if (SBBufferUtils.compareMem(versionBytes, SBHTTPSConstants.HTTP11ByteArray))
            FServerVersion = TSBHTTPVersion.hvHTTP11;
        else
            throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");

        // Next, we extract server status code...
        statusEndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.SpaceByteArray), restBytes, 0);
        // A status line with no reason phrase, such as "HTTP/1.1 204", takes the rest of the line
        // as the status code.
        if (statusEndPos == -1)
            statusEndPos = restBytes != null ? restBytes.length : 0;

        try
        {
            FServerStatusCode = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBStrUtils.sbCopy(restBytes, 0, statusEndPos)));
        }
        catch (Exception e) {
            // Exceptions that the default handler claims are rethrown; any other failure to read
            // the code is reported as an invalid server response.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;

            throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");
        }

        // Then we extract server reason phrase.
        FServerReasonPhrase = SBUtils.stringOfBytes(SBStrUtils.sbCopy(restBytes, statusEndPos + 1, restBytes != null ? restBytes.length : 0));

        splitHeaders(state, header);

        // now we can proceed with other headers.
        doReceivingHeaders(FResponseHeaders);

        // Per-response state is reset only after the status line parsed, so a malformed status
        // line leaves the previous response's framing and compression flags untouched.
        FContentLength = -1;
        FChunked = false;
        FRespCompressedProcessor.reset();
        FRespTransCompressedProcessor.reset();
        FRespCompressedProcessor.setGzipped(false);
        FRespCompressedProcessor.setDeflated(false);
        FRespTransCompressedProcessor.setGzipped(false);
        FRespTransCompressedProcessor.setDeflated(false);

        // The encoding list from an earlier response is released before a Transfer-Encoding header
        // may allocate a new one.
        if (FTransferEncodings != null) {
            Object[] encodingsRef = {FTransferEncodings};
            SBUtils.freeAndNil(encodingsRef);
            FTransferEncodings = (TElStringList) encodingsRef[0];
        }

        FChunked = false;
        // Initial keep-alive from the policy: ordinal 1 forces it on, 3 forces it off, 0 and 2 use
        // the HTTP version default (on for HTTP/1.1, off for HTTP/1.0). A Connection or
        // Proxy-Connection header below may still change it.
        switch (FKeepAlivePolicy.fpcOrdinal()) {
            case 1:
                FCurrentKeepAlive = true;
                break;
            case 3:
                FCurrentKeepAlive = false;
                break;
            case 0:
            case 2: {
                if (FServerVersion.fpcOrdinal() != 0)
                    FCurrentKeepAlive = true;
                else
                    FCurrentKeepAlive = false;
            }
            break;
        }

        int ckValsCnt = 4;
        TElStringList cookies2 = null;
        TElStringList cookies = null;

        for (int i = 0, loopCnt1 = FResponseHeaders.getCount() - 1; i <= loopCnt1; i++)
        {
            co = FResponseHeaders.getString(i);
            String[] names = new String[1];
            String[] values = new String[1];
            boolean valuePresent = SBStrUtils.stringSplitPV(co, names, values, (char) 58);
            String name;
            // A header line with no colon keeps values[0] as whatever stringSplitPV left, so
            // value-based branches rely on that result.
            if (!valuePresent) {
                name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(co));
            } else {
                name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(names[0]));
                values[0] = SBStrUtils.stringTrim(values[0]);
            }

            if (system.fpc_unicodestr_compare_equal(name, "DATE") == 0) {
                try
                {
                    FDate = TElHTTPUtils.httpTimeToDateTime(values[0]);
                }
                catch (Exception ee)
                {
                    // An unparsable Date header falls back to the current UTC time, so cookie
                    // expiry is still computed against a date.
                    if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
                        throw ee;

                    FDate = SBDateUtils.utcNow();
                }
            }
            else if (system.fpc_unicodestr_compare_equal(name, "SET-COOKIE") == 0)
            {
                if (cookies == null) {
                    cookies = new TElStringList();
                }
                cookies.add(values[0]);
            }
            else if (system.fpc_unicodestr_compare_equal(name, "SET-COOKIE2") == 0)
            {
                if (cookies2 == null) {
                    cookies2 = new TElStringList();
                }
                cookies2.add(values[0]);
                // Once any Set-Cookie2 header is seen, the cookie manager is told to expect 3
                // values per cookie instead of the default 4.
                ckValsCnt = 3;
            }
            else if (system.fpc_unicodestr_compare_equal(name, "TRANSFER-ENCODING") == 0)
            {
                name = SBStrUtils.stringToUpper(values[0]);
                tok = new TElStringTokenizer();
                try {
                    tok.setDelimiters(",");
                    tok.setTrimSpaces(true);
                    tok.setReturnEmptyTokens(false);
                    tok.setSourceString(name);
                    FTransferEncodings = tok.getAll();
                    // One state more than the number of listed transfer encodings is reserved.
                    initTransferEncodingStates(FTransferEncodings.getCount() + 1);
                } finally {
                    Object[] tokRef = {tok};
                    SBUtils.freeAndNil(tokRef);
                }

                // Tokens were upper-cased and trimmed, so "chunked, gzip" matches "CHUNKED" and
                // "GZIP" exactly.
                if (FTransferEncodings.indexOf("CHUNKED") >= 0)
                    FChunked = true;

                if (FTransferEncodings.indexOf("GZIP") >= 0)
                    FRespTransCompressedProcessor.setGzipped(true);

                if (FTransferEncodings.indexOf("DEFLATE") >= 0)
                    FRespTransCompressedProcessor.setDeflated(true);
            }
            else if (system.fpc_unicodestr_compare_equal(name, "CONTENT-ENCODING") == 0)
            {
                if (getUseCompression())
                {
                    name = SBStrUtils.stringToUpper(values[0]);

                    // stringIndexOf is tested with ">= 1", so a match at the start of the value
                    // must give 1 here; a value equal to "GZIP" only switches gzip on if positions
                    // are 1-based.
                    if (SBStrUtils.stringIndexOf(name, "GZIP") >= 1)
                        FRespCompressedProcessor.setGzipped(true);

                    if (SBStrUtils.stringIndexOf(name, "DEFLATE") >= 1)
                        FRespCompressedProcessor.setDeflated(true);
                }
            }
            else if (system.fpc_unicodestr_compare_equal(name, "CONNECTION") == 0)
            {
                name = SBStrUtils.stringToUpper(values[0]);
                switch (FKeepAlivePolicy.fpcOrdinal()) {
                    case 1:
                        FCurrentKeepAlive = !SBStrUtils.stringEquals(name, "CLOSE");
                        break;
                    case 0:
                    // Under the version-dependent policies HTTP/1.1 stays alive unless the server
                    // sends "close", while HTTP/1.0 stays alive only on an explicit "keep-alive".
                    // Policy 3 is not listed, so the header never re-enables a forced close.
                    case 2: {
                        if (FServerVersion.fpcOrdinal() != 0)
                            FCurrentKeepAlive = !SBStrUtils.stringEquals(name, "CLOSE");
                        else
                            FCurrentKeepAlive = SBStrUtils.stringEquals(name, "KEEP-ALIVE");
                    }
                    break;
                }
            }
            else if (system.fpc_unicodestr_compare_equal(name, "PROXY-CONNECTION") == 0 && FUseHTTPProxy)
            {
                if (!SBStrUtils.stringEquals(SBStrUtils.stringToUpper(values[0]), "KEEP-ALIVE"))
                    FCurrentKeepAlive = false;
            }
            else if (system.fpc_unicodestr_compare_equal(name, "WWW-AUTHENTICATE") == 0)
            {
                FDoAuthor.add(values[0]);
            }
            else if (system.fpc_unicodestr_compare_equal(name, "PROXY-AUTHENTICATE") == 0)
            {
                FPDoAuthor.add(values[0]);
            }
            else if (system.fpc_unicodestr_compare_equal(name, "CONTENT-LENGTH") == 0)
            {
                // Without a Content-Length header the length stays -1, which is what doProgress
                // receives as the total.
                FContentLength = SBStrUtils.strToInt64(values[0]);
            }
        }
        // Set-Cookie2 headers take precedence over Set-Cookie ones
        if (cookies2 == null)
            cookies2 = cookies;

        if (cookies2 != null)
        {
            for (int i = 0, loopCnt2 = cookies2.getCount() - 1; i <= loopCnt2; i++)
                doCookie(cookies2.getString(i));

        }
        if (FCookieManager != null)
            FCookieManager.setCookiesForURL(FURLBase2, FResponseCookies, FDate, ckValsCnt);

        SBUtils.releaseArray(new byte[][] {restBytes});
        SBUtils.releaseArray(new byte[][] {versionBytes});
        FHeaderParsed = true;
        // The progress handler can cancel the request; the content start and decompressors are set
        // up only when it does not.
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        doProgress(FContentLength, 0L, cancel);
        if (!(TSBBoolean.assign(cancel)))
        {
            // The body starts after the end-of-header position plus twice the delimiter length,
            // i.e. the blank line that closes the header. With CRLF as delimiter and endDelimPos
            // 120, the content starts at 120 + 2*2 = 124.
            FContentStart = endDelimPos[0] + ((FEndOfHeaderDelimiter != null ? FEndOfHeaderDelimiter.length : 0) << 1);
            FRespCompressedProcessor.initialize(false);
            FRespTransCompressedProcessor.initialize(false);
        }
        else
            cancelRequest();
    }

    /**
     * Builds the "Cookie:" request header line from the cookie manager, the request parameters and
     * FRequestCookies, in that order, joined by "; ". Returns an empty string when none of them
     * supplies a cookie.
     */
    public static final String getRequestCookies(RequestCookiesState state, String path, int[] format) {
        boolean first;
        StringBuilder cks;
        String s;
        // format receives the cookie format chosen by the cookie manager and stays 0 when there is
        // no manager.
        format[0] = 0;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.client.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "AGetRequestCookies", "Path: " + (path != null ? path : ""));
        }

        first = true;
        format[0] = 0;
        cks = new StringBuilder();
        if (state.client.FCookieManager != null)
        {
            s = state.client.FCookieManager.getCookiesForURL(state.client.FURLBase2, state.client.getSSLEnabled(), format);
            if (!SBStrUtils.stringIsEmpty(s))
            {
                first = false;
                cks.append(s);
            }
        }

        if (state.client.FRequestParameters.getCookies().getCount() > 0)
        {
            if (!first) {
                cks.append("; ");
            }

            first = false;
            cks.append(state.client.FRequestParameters.getCookie());
        }

        if (state.client.FRequestCookies.getCount() > 0)
        {
            for (int i2 = 0, loopCnt1 = state.client.FRequestCookies.getCount() - 1; i2 <= loopCnt1; i2++)
            {
                if (!first) {
                    cks.append("; ");
                }

                first = false;
                cks.append(state.client.FRequestCookies.getString(i2));
            }

        }
        // first is still true only when no source added anything, including a manager that
        // returned an empty string.
        if (!first)
        {
            // Formats 2 and 3 get the "$Version" attribute prefixed.
            if (format[0] > 1 && format[0] < 4)
                s = "Cookie: $Version=\"1\"; " + cks.toString();
            else
                s = "Cookie: " + cks.toString();
        }
        else
            s = "";
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.client.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "AGetRequestCookies", "Format: " + SBStrUtils.intToStr(format[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.client.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "AGetRequestCookies", "Result: " + s);
        }
        return s;
    }
}
