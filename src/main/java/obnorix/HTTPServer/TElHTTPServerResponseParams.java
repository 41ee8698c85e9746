/*
 * Holds the settings for one HTTP response: status code and reason phrase, the Location, Server,
 * Expires and Last-Modified values, and flags for chunked transfer, byte ranges, keep-alive,
 * compression and WebSocket. Chunked transfer and range support start on, both dates start at 0 ms
 * from the epoch and the strings start empty. Getters therefore return non-null values until a
 * caller sets null. assign copies status, reason, location, server, dates, keep-alive, chunked and
 * ranges settings from another response params object. Compression, HTTP version and the WebSocket
 * flag are not copied, so clone_2 leaves them at their defaults.
 */
package obnorix.HTTPServer;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPCommon.TElHTTPParams;

public class TElHTTPServerResponseParams extends TElHTTPParams
{
    protected boolean FDeflated;
    protected boolean FGZipped;
    protected TSBHTTPVersion FHTTPVersion;
    protected boolean FPreferGzip;
    protected boolean FRealChunked;
    protected boolean FRealCompressed;
    protected boolean FRealKeepAlive;
    protected int FStatusCode;
    protected boolean FUseCompression;
    protected boolean FUseKeepAlive;
    protected Date FLastModified = new Date(0L);
    protected Date FExpires = new Date(0L);
    protected boolean FUseChunkedTransfer = true;
    protected boolean FAcceptRanges = true;
    protected int FCompLevel = -1;
    protected String FLocation = "";
    protected String FServer;
    protected String FReasonPhrase;
    protected boolean FWebSocketResponse;
    
    
    /**
     * Sets ContentType, Server and reason to empty; the other defaults come from the field
     * initializers.
     */
    public TElHTTPServerResponseParams()
    {
        super();
        this.FContentType = "";
        this.FServer = "";
        this.FReasonPhrase = "";
        this.FWebSocketResponse = false;
    }

    public void Destroy()
    {
        this.FLocation = "";
        this.FContentType = "";
        this.FServer = "";
        this.FReasonPhrase = "";
        super.Destroy();
    }

    public TObject clone_2()
    {
        TElHTTPServerResponseParams result = new TElHTTPServerResponseParams();
        result.assign(this);
        return result;
    }

    public void assign(TObject Source)
    {
        super.assign(Source);
        if (!(Source instanceof TElHTTPServerResponseParams))
            super.assign(Source);
        else {
            TElHTTPServerResponseParams S = (TElHTTPServerResponseParams)(Source);
            this.FAcceptRanges = S.FAcceptRanges;
            this.FUseChunkedTransfer = S.FUseChunkedTransfer;
            this.FLocation = S.getLocation();
            this.FStatusCode = S.FStatusCode;
            // Dates are passed by reference, so source and target share the same Date objects, and
            // changing one in place changes both.
            this.setExpires(S.getExpires());
            this.setUseKeepAlive(S.getUseKeepAlive());
            this.setLocation(S.getLocation());
            this.setReasonPhrase(S.getReasonPhrase());
            this.setServer(S.getServer());
            this.setStatusCode(S.getStatusCode());
            this.setLastModified(S.getLastModified());
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getAcceptRanges()
    {
        return this.FAcceptRanges;
    }

    public int getCompressionLevel()
    {
        return this.FCompLevel;
    }

    /**
     * Returns the stored Date itself, not a copy, so mutating it alters these params.
     */
    public Date getExpires()
    {
        return this.FExpires;
    }

    public Date getLastModified()
    {
        return this.FLastModified;
    }

    public String getLocation()
    {
        return this.FLocation;
    }

    public String getReasonPhrase()
    {
        return this.FReasonPhrase;
    }

    public String getServer()
    {
        return this.FServer;
    }

    public int getStatusCode()
    {
        return this.FStatusCode;
    }

    public boolean getUseChunkedTransfer()
    {
        return this.FUseChunkedTransfer;
    }

    public boolean getUseCompression()
    {
        return this.FUseCompression;
    }

    public boolean getUseKeepAlive()
    {
        return this.FUseKeepAlive;
    }

    public boolean getWebSocketResponse()
    {
        return this.FWebSocketResponse;
    }

    public void setAcceptRanges(boolean Value)
    {
        this.FAcceptRanges = Value;
    }

    public void setCompressionLevel(int Value)
    {
        this.FCompLevel = Value;
    }

    public void setExpires(final Date Value)
    {
        // Stores the reference as given, including null.
        this.FExpires = Value;
    }

    public void setLastModified(final Date Value)
    {
        this.FLastModified = Value;
    }

    public void setLocation(final String Value)
    {
        this.FLocation = Value;
    }

    public void setReasonPhrase(final String Value)
    {
        this.FReasonPhrase = Value;
    }

    public void setServer(final String Value)
    {
        this.FServer = Value;
    }

    /**
     * Any int is kept as given, and the reason phrase is not derived from it.
     */
    public void setStatusCode(int Value)
    {
        this.FStatusCode = Value;
    }

    public void setUseChunkedTransfer(boolean Value)
    {
        this.FUseChunkedTransfer = Value;
    }

    public void setUseCompression(boolean Value)
    {
        this.FUseCompression = Value;
    }

    public void setUseKeepAlive(boolean Value)
    {
        this.FUseKeepAlive = Value;
    }

    public void setWebSocketResponse(boolean Value)
    {
        this.FWebSocketResponse = Value;
    }
}
