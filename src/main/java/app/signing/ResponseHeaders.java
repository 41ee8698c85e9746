/*
 * Holds the status code, reason phrase, date and content length of an HTTP response. In standalone
 * mode the values live in fields and every setter writes them. When bound to an HTTPS client
 * through the second constructor, the getters read the client's response data instead. In that
 * mode every setter raises error 1048579 with a read-only message through CoreUtils.throwIntError.
 */
package app.signing;

public class ResponseHeaders extends Item
{
    protected java.util.Date date;
    protected long contentLength;
    protected int statusCode;
    protected obnorix.HTTPClient.TElHTTPSClient client = null;
    protected String reasonPhrase = "";

    public ResponseHeaders()
    {
    }

    public ResponseHeaders(obnorix.HTTPClient.TElHTTPSClient caller)
    {
        this();
        client = caller;
    }

    public String getDate()
    {
        // Unlike RequestHeaders, no epoch-0 check is made here: the date from the field or the
        // client goes straight to CoreUtils.dateToString.
        return app.signing.CoreUtils.dateToString((client == null) ? date : client.getDate());
    }

    public void setDate(String value)
    {
        if (client == null)
            date = app.signing.CoreUtils.parseDate(value);
        else
            app.signing.CoreUtils.throwIntError(1048579, "The property is read-only");
    }

    public long getContentLength()
    {
        return client == null ? contentLength : client.getContentLength();
    }

    public void setContentLength(long value)
    {
        if (client == null)
            contentLength = value;
        else
            app.signing.CoreUtils.throwIntError(1048579, "The property is read-only");
    }

    public int getStatusCode()
    {
        return client == null ? statusCode : client.getServerStatusCode();
    }

    public void setStatusCode(int value)
    {
        if (client == null)
            statusCode = value;
        else
            app.signing.CoreUtils.throwIntError(1048579, "The property is read-only");
    }

    public String getReasonPhrase()
    {
        return client == null ? reasonPhrase : client.getServerReasonPhrase();
    }

    public void setReasonPhrase(String value)
    {
        if (client == null)
            reasonPhrase = value;
        else
            app.signing.CoreUtils.throwIntError(1048579, "The property is read-only");
    }

    @Override
    public void copyFrom(app.signing.Item srcObj)
    {
        ResponseHeaders src_sameType = (srcObj instanceof ResponseHeaders) ? (ResponseHeaders) srcObj : null;

        if (src_sameType == null)
            app.signing.CoreUtils.throwInvalidObjectType();

        // Values are copied through the setters, so on a bound target the first call, setDate,
        // already reaches the read-only error.
        setDate(src_sameType.getDate());
        setContentLength(src_sameType.getContentLength());
        setStatusCode(src_sameType.getStatusCode());
        setReasonPhrase(src_sameType.getReasonPhrase());
    }
}
