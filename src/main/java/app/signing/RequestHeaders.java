/*
 * Holds the header values of one HTTP request in one of two modes, chosen on each call by whether
 * client is null. In standalone mode, each accessor reads or writes a field of this object. When
 * bound to an HTTPS client, each accessor forwards to that client's request parameters and the
 * fields are left untouched. Date headers are stored as java.util.Date and passed in and out as
 * strings through CoreUtils, with the client's epoch-0 "unset" date shown as "". copyFrom moves
 * every property through the public accessors, so a standalone object and a bound one can be
 * copied in either direction.
 */
package app.signing;

public class RequestHeaders extends Item
{
    /**
     * The numeric and date fields below back the accessors only while client is null; a bound
     * object keeps these values in the client instead.
     */
    protected long contentLength;
    protected long contentRangeStart;
    protected long contentRangeEnd;
    protected long contentRangeFullSize;
    protected java.util.Date date;
    protected java.util.Date ifModifiedSince;
    protected java.util.Date ifUnmodifiedSince;
    protected long rangeStart;
    protected long rangeEnd;
    /**
     * In this class only the one-argument constructor sets this; once it is non-null, every
     * accessor skips its local field, so those fields keep their defaults.
     */
    protected obnorix.HTTPClient.TElHTTPSClient client = null;
    /**
     * Defaulting to HTTP/1.1 makes getHttpVersionCode return 1 on a fresh standalone object.
     */
    protected obnorix.Base.TSBHTTPVersion httpVersion = obnorix.Base.TSBHTTPVersion.hvHTTP11;

    protected String cookies = "";

    public String getCookies()
    {
        // When bound, the client holds the cookies as a list object, and they are exchanged here
        // as its text form.
        return client == null ? cookies : client.getRequestParameters().getCookies().getText();
    }

    public void setCookies(String value)
    {
        if (client == null)
            cookies = value;
        else
            client.getRequestParameters().getCookies().setText(value);
    }

    protected String contentType = "";

    public String getContentType()
    {
        return client == null ? contentType : client.getRequestParameters().getContentType();
    }

    public void setContentType(String value)
    {
        if (client == null)
            contentType = value;
        else
            client.getRequestParameters().setContentType(value);
    }

    protected String accept = "";

    public String getAccept()
    {
        return client == null ? accept : client.getRequestParameters().getAccept();
    }

    public void setAccept(String value)
    {
        if (client == null)
            accept = value;
        else
            client.getRequestParameters().setAccept(value);
    }

    protected String acceptCharset = "";

    public String getAcceptCharset()
    {
        return client == null ? acceptCharset : client.getRequestParameters().getAcceptCharset();
    }

    public void setAcceptCharset(String value)
    {
        if (client == null)
            acceptCharset = value;
        else
            client.getRequestParameters().setAcceptCharset(value);
    }

    protected String acceptLanguage = "";

    public String getAcceptLanguage()
    {
        return client == null ? acceptLanguage : client.getRequestParameters().getAcceptLanguage();
    }

    public void setAcceptLanguage(String value)
    {
        if (client == null)
            acceptLanguage = value;
        else
            client.getRequestParameters().setAcceptLanguage(value);
    }

    protected String authorization = "";

    public String getAuthorization()
    {
        return client == null ? authorization : client.getRequestParameters().getAuthorization();
    }

    public void setAuthorization(String value)
    {
        if (client == null)
            authorization = value;
        else
            client.getRequestParameters().setAuthorization(value);
    }

    protected String connection = "";

    public String getConnection()
    {
        return client == null ? connection : client.getRequestParameters().getConnection();
    }

    public void setConnection(String value)
    {
        if (client == null)
            connection = value;
        else
            client.getRequestParameters().setConnection(value);
    }

    protected String from = "";

    public String getFrom()
    {
        return client == null ? from : client.getRequestParameters().getFrom();
    }

    public void setFrom(String value)
    {
        if (client == null)
            from = value;
        else
            client.getRequestParameters().setFrom(value);
    }

    protected String host = "";

    public String getHost()
    {
        return client == null ? host : client.getRequestParameters().getHost();
    }

    public void setHost(String value)
    {
        if (client == null)
            host = value;
        else
            client.getRequestParameters().setHost(value);
    }

    protected String username = "";

    public String getUsername()
    {
        return client == null ? username : client.getRequestParameters().getUsername();
    }

    public void setUsername(String value)
    {
        if (client == null)
            username = value;
        else
            client.getRequestParameters().setUsername(value);
    }

    protected String password = "";

    public String getPassword()
    {
        return client == null ? password : client.getRequestParameters().getPassword();
    }

    public void setPassword(String value)
    {
        if (client == null)
        {
            // In standalone mode the value is stored as given, with any "oauth:" prefix included,
            // and no OAuth mode is set.
            password = value;
        }
        else
        {
            obnorix.HTTPCommon.TElHTTPCustomRequestParams params;

            // An "oauth:" prefix switches the client to OAuth 2 and is stripped from the value
            if (obnorix.Base.SBStrUtils.stringStartsWith(value, "oauth:", true))
            {
                client.setUseOAuth2(true);
                params = client.getRequestParameters();
                // 6 is the length of "oauth:", added to CoreUtils.baseIndex() so the offset
                // follows that helper's index base; for example "oauth:abc123" passes "abc123" on
                // as the password.
                value = app.signing.CoreUtils.substringFrom(value, app.signing.CoreUtils.baseIndex() + 6);
            }
            else
            {
                // Turning OAuth 2 off for every unprefixed value keeps a flag set by an earlier
                // "oauth:" password from lingering.
                client.setUseOAuth2(false);
                params = client.getRequestParameters();
            }

            params.setPassword(value);
        }
    }

    protected String referer = "";

    public String getReferer()
    {
        return client == null ? referer : client.getRequestParameters().getReferer();
    }

    public void setReferer(String value)
    {
        if (client == null)
            referer = value;
        else
            client.getRequestParameters().setReferer(value);
    }

    protected String userAgent = "";

    public String getUserAgent()
    {
        return client == null ? userAgent : client.getRequestParameters().getUserAgent();
    }

    public void setUserAgent(String value)
    {
        if (client == null)
            userAgent = value;
        else
            client.getRequestParameters().setUserAgent(value);
    }

    protected String ifMatch = "";

    public String getIfMatch()
    {
        return client == null ? ifMatch : client.getRequestParameters().getIfMatch();
    }

    public void setIfMatch(String value)
    {
        if (client == null)
            ifMatch = value;
        else
            client.getRequestParameters().setIfMatch(value);
    }

    protected String ifNoneMatch = "";

    public String getIfNoneMatch()
    {
        return client == null ? ifNoneMatch : client.getRequestParameters().getIfNoneMatch();
    }

    public void setIfNoneMatch(String value)
    {
        if (client == null)
            ifNoneMatch = value;
        else
            client.getRequestParameters().setIfNoneMatch(value);
    }

    protected String customHeaders = "";

    public String getCustomHeaders()
    {
        // As with cookies, the client keeps custom headers as a list object, which is read and
        // written here as one text block.
        return client == null ? customHeaders : client.getRequestParameters().getCustomHeaders().getText();
    }

    public void setCustomHeaders(String value)
    {
        if (client == null)
            customHeaders = value;
        else
            client.getRequestParameters().getCustomHeaders().setText(value);
    }

    public RequestHeaders()
    {
    }

    /**
     * Binds this object to caller, which makes the client the only store for every property.
     */
    public RequestHeaders(obnorix.HTTPClient.TElHTTPSClient caller)
    {
        this();
        client = caller;
    }

    public int getHttpVersionCode()
    {
        // In standalone mode the field is read; when bound, the client is asked for its current
        // version.
        obnorix.Base.TSBHTTPVersion tempHttpVersion = (client == null) ? httpVersion : client.getHTTPVersion();

        // The test reduces to equality with HTTP/1.1: that version gives 1, while HTTP/1.0, null
        // or any other version gives 0.
        return tempHttpVersion != null && tempHttpVersion != obnorix.Base.TSBHTTPVersion.hvHTTP10 && tempHttpVersion == obnorix.Base.TSBHTTPVersion.hvHTTP11 ? 1 : 0;
    }

    public long getContentLength()
    {
        // Content length and the content range values are plain longs passed through without
        // checks in both modes.
        return client == null ? contentLength : client.getRequestParameters().getContentLength();
    }

    public void setContentLength(long value)
    {
        if (client == null)
            contentLength = value;
        else
            client.getRequestParameters().setContentLength(value);
    }

    public long getContentRangeStart()
    {
        return client == null ? contentRangeStart : client.getRequestParameters().getContentRangeStart();
    }

    public void setContentRangeStart(long value)
    {
        if (client == null)
            contentRangeStart = value;
        else
            client.getRequestParameters().setContentRangeStart(value);
    }

    public long getContentRangeEnd()
    {
        return client == null ? contentRangeEnd : client.getRequestParameters().getContentRangeEnd();
    }

    public void setContentRangeEnd(long value)
    {
        if (client == null)
            contentRangeEnd = value;
        else
            client.getRequestParameters().setContentRangeEnd(value);
    }

    public long getContentRangeFullSize()
    {
        return client == null ? contentRangeFullSize : client.getRequestParameters().getContentRangeFullSize();
    }

    public void setContentRangeFullSize(long value)
    {
        if (client == null)
            contentRangeFullSize = value;
        else
            client.getRequestParameters().setContentRangeFullSize(value);
    }

    public String getDate()
    {
        // The date is fetched from the field or the client and then converted to text by
        // headerDateToString.
        return headerDateToString(client == null ? date : client.getRequestParameters().getDate());
    }

    /** The core's unset date (no header sent) is epoch 0, shown as "". */
    private static String headerDateToString(java.util.Date value)
    {
        // Only a non-null date whose time is 0 becomes "". Null goes on to CoreUtils.dateToString
        // as is, and any other date is formatted normally, so new Date(0) reads back as "".
        return (value != null && value.getTime() == 0) ? "" : app.signing.CoreUtils.dateToString(value);
    }

    public void setDate(String value)
    {
        // In standalone mode, whatever parseDate returns, null included, is stored unchanged.
        if (client == null)
            date = app.signing.CoreUtils.parseDate(value);
        else
        {
            java.util.Date parsed = app.signing.CoreUtils.parseDate(value);
            // When bound, a null or zero parse result is replaced by new Date(0), the client's
            // unset marker, so that result reads back through getDate as "".
            client.getRequestParameters().setDate(app.signing.CoreUtils.isNullOrZero(parsed) ? new java.util.Date(0) : parsed);
        }
    }

    public String getIfModifiedSince()
    {
        return headerDateToString(client == null ? ifModifiedSince : client.getRequestParameters().getIfModifiedSince());
    }

    public void setIfModifiedSince(String value)
    {
        // Unlike setDate, both branches pass the parsed value on as is, with no mapping of null to
        // epoch 0; setIfUnmodifiedSince behaves the same way.
        if (client == null)
            ifModifiedSince = app.signing.CoreUtils.parseDate(value);
        else
            client.getRequestParameters().setIfModifiedSince(app.signing.CoreUtils.parseDate(value));
    }

    public String getIfUnmodifiedSince()
    {
        return headerDateToString(client == null ? ifUnmodifiedSince : client.getRequestParameters().getIfUnmodifiedSince());
    }

    public void setIfUnmodifiedSince(String value)
    {
        if (client == null)
            ifUnmodifiedSince = app.signing.CoreUtils.parseDate(value);
        else
            client.getRequestParameters().setIfUnmodifiedSince(app.signing.CoreUtils.parseDate(value));
    }

    public long getRangeStart()
    {
        // When bound, only entry 0 of the client's accept-ranges list is read; any other entries
        // are not reported.
        return client == null ? rangeStart : client.getRequestParameters().getAcceptRanges().getRangeStart(0);
    }

    public void setRangeStart(long value)
    {
        if (client == null)
            rangeStart = value;
        else
        {
            // Setting the count to 1 before writing entry 0 means that entry exists, and it also
            // drops any other ranges already set on the client; an existing single entry keeps its end.
            if (client.getRequestParameters().getAcceptRanges().getRangeCount() != 1)
                client.getRequestParameters().getAcceptRanges().setRangeCount(1);
            client.getRequestParameters().getAcceptRanges().setRangeStart(0, value);
        }
    }

    public long getRangeEnd()
    {
        return client == null ? rangeEnd : client.getRequestParameters().getAcceptRanges().getRangeEnd(0);
    }

    public void setRangeEnd(long value)
    {
        if (client == null)
            rangeEnd = value;
        else
        {
            // This is the same count check as in setRangeStart: forcing a single entry lets entry
            // 0 be written and keeps the start of an existing single entry.
            if (client.getRequestParameters().getAcceptRanges().getRangeCount() != 1)
                client.getRequestParameters().getAcceptRanges().setRangeCount(1);
            client.getRequestParameters().getAcceptRanges().setRangeEnd(0, value);
        }
    }

    public void setHttpVersion(int value)
    {
        obnorix.Base.TSBHTTPVersion tempHttpVersion;

        // Code 0 selects HTTP/1.0 and code 1 selects HTTP/1.1, matching the values
        // getHttpVersionCode returns.
        switch (value)
        {
            case 0:
                tempHttpVersion = obnorix.Base.TSBHTTPVersion.hvHTTP10;
                break;

            case 1:
                tempHttpVersion = obnorix.Base.TSBHTTPVersion.hvHTTP11;
                break;

            default:
                // The HTTP/1.0 assignment gives tempHttpVersion a value on this path, as Java's
                // definite-assignment rule requires, before the code is rejected with error
                // 1048580.
                tempHttpVersion = obnorix.Base.TSBHTTPVersion.hvHTTP10;
                app.signing.CoreUtils.throwIntError(1048580, "Unsupported HTTP version");
                break;
        }

        // The chosen version goes to the field or to the client, as with the other properties.
        if (client == null)
            httpVersion = tempHttpVersion;
        else
            client.setHTTPVersion(tempHttpVersion);
    }

    @Override
    public void copyFrom(app.signing.Item srcObj)
    {
        // Any argument that is not a RequestHeaders, null included, leads to
        // CoreUtils.throwInvalidObjectType.
        RequestHeaders src_sameType = (srcObj instanceof RequestHeaders) ? (RequestHeaders) srcObj : null;

        if (src_sameType == null)
            app.signing.CoreUtils.throwInvalidObjectType();

        // Each value is read through the source's getter and written through this object's setter.
        // A bound side therefore uses its client, and the setters apply their own conversions,
        // such as the "oauth:" handling in setPassword.
        setCookies(src_sameType.getCookies());
        // The version travels as its integer code: an HTTP/1.1 source gives 1, and any other
        // source gives 0, which is written here as HTTP/1.0.
        setHttpVersion(src_sameType.getHttpVersionCode());
        setContentLength(src_sameType.getContentLength());
        setContentRangeStart(src_sameType.getContentRangeStart());
        setContentRangeEnd(src_sameType.getContentRangeEnd());
        setContentRangeFullSize(src_sameType.getContentRangeFullSize());
        setContentType(src_sameType.getContentType());
        // Date headers travel as strings: the source's getter formats the value and this setter
        // parses it again, and an unset client date arrives as "".
        setDate(src_sameType.getDate());
        setAccept(src_sameType.getAccept());
        setAcceptCharset(src_sameType.getAcceptCharset());
        setAcceptLanguage(src_sameType.getAcceptLanguage());
        setAuthorization(src_sameType.getAuthorization());
        setConnection(src_sameType.getConnection());
        setFrom(src_sameType.getFrom());
        setHost(src_sameType.getHost());
        setUsername(src_sameType.getUsername());
        setPassword(src_sameType.getPassword());
        setReferer(src_sameType.getReferer());
        setUserAgent(src_sameType.getUserAgent());
        setIfMatch(src_sameType.getIfMatch());
        setIfModifiedSince(src_sameType.getIfModifiedSince());
        setIfNoneMatch(src_sameType.getIfNoneMatch());
        setIfUnmodifiedSince(src_sameType.getIfUnmodifiedSince());
        setCustomHeaders(src_sameType.getCustomHeaders());
        // Start is copied before end. On a bound target, setRangeStart reduces the range list to
        // one entry, and setRangeEnd then writes its end into that same entry.
        setRangeStart(src_sameType.getRangeStart());
        setRangeEnd(src_sameType.getRangeEnd());
    }
}
