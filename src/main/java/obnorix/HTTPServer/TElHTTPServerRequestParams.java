/*
 * Carries the state of one incoming HTTP request: method, version, URL, transfer and compression
 * flags, and the authentication requirements tied to a session. Most flags have only getters here;
 * their protected fields are set by other code in the package. isAuthenticated folds SkipAuth,
 * RequireAuth, the request's own Authenticated flag, the session's flags and the OAuth 2
 * requirement into one answer. Beyond the base class, assign and clone_2 carry over only version,
 * method, custom method, URL and the WebSocket flag. As a result, authentication state, session
 * and encoding flags start fresh in a copy.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPCommon.TElHTTPCustomRequestParams;
import obnorix.HTTPCommon.TSBHTTPMethod;

public class TElHTTPServerRequestParams extends TElHTTPCustomRequestParams
{
    protected boolean FAcceptChunked;
    protected boolean FAcceptCompression;
    protected boolean FAcceptDeflate;
    protected boolean FAcceptGZip;
    protected boolean FAcceptIdentity;
    protected String FAuthMethod;
    protected boolean FChunked;
    protected boolean FCompressed;
    protected boolean FDeflated;
    protected boolean FGZipped;
    protected boolean FIdentity;
    protected boolean FPreferGzip;
    protected String FCustomMethod = "";
    protected boolean FWebSocketRequest = false;
    protected TElHTTPSession FSession = null;
    
    protected boolean FExpects100Continue;
    
    /**
     * Null until setHTTPVersion or assign sets it; getHTTPVersion returns it as is.
     */
    protected TSBHTTPVersion FHTTPVersion;
    
    protected TSBHTTPMethod FMethod;
    
    /**
     * A long, so body sizes past the int range can be counted.
     */
    protected long FContentReceived;
    
    protected String FMethodStr;
    
    protected boolean FInvalidTransferEnc;
    
    protected boolean FTransferEncSet;
    
    protected boolean FKeepAlive;
    
    protected String FURL;
    
    protected boolean FRequireOAuth2;
    
    protected boolean FSkipAuth;
    
    protected boolean FRequireAuth;
    
    protected boolean FAuthenticated;
    
    
    /**
     * Authentication starts off: no OAuth 2 requirement, no skip and not authenticated, while
     * FRequireAuth keeps the Java default of false.
     */
    public TElHTTPServerRequestParams()
    {
        super();
        this.FURL = "";
        this.FCustomMethod = "";
        this.FWebSocketRequest = false;
        this.FSession = null;
        this.FRequireOAuth2 = false;
        this.FSkipAuth = false;
        this.FAuthenticated = false;
    }

    public void Destroy()
    {
        this.FURL = "";
        this.FCustomMethod = "";
        super.Destroy();
    }

    public TObject clone_2()
    {
        TElHTTPServerRequestParams result = new TElHTTPServerRequestParams();
        result.assign(this);
        return result;
    }

    public final boolean isAuthenticated()
    {
        boolean result;
        // SkipAuth wins over everything, including a set RequireOAuth2.
        if (this.FSkipAuth)
            return true;
        else {
            // When auth is required and the request flag is set, the result is true at once;
            // otherwise the session, or the absence of a requirement, decides.
            if (!this.getRequireAuth() || !this.FAuthenticated) {
                // Example: RequireAuth true, FAuthenticated false and a session reporting
                // authenticated gives true; the same case without a session gives false.
                if (this.getRequireAuth() && this.FSession != null && this.FSession.getAuthenticated())
                    result = true;
                else
                    if (this.getRequireAuth())
                                result = false;
                    else
                        result = true;
            }
            else
                result = true;
            // The OAuth 2 check runs only on a true result and needs the session's OAuth 2 flag,
            // so RequireAuth false with RequireOAuth2 true and no session returns false.
            if (result && this.FRequireOAuth2) {
                if (result && this.FSession != null && this.FSession.getOAuth2Authenticated())
                    result = true;
                else
                    result = false;
            }
            return result;
        }
    }

    public void assign(TObject source)
    {
        super.assign(source);
        // Any other source gets only the base class copy.
        if (source instanceof TElHTTPServerRequestParams) {
            TElHTTPServerRequestParams s = (TElHTTPServerRequestParams)(source);
            this.setHTTPVersion(s.getHTTPVersion());
            this.setMethod(s.getMethod());
            this.setCustomMethod(s.getCustomMethod());
            this.setURL(s.getURL());
            // Set directly because no setter exists for the WebSocket flag.
            this.FWebSocketRequest = s.getWebSocketRequest();
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getAcceptChunked()
    {
        return this.FAcceptChunked;
    }

    public boolean getAcceptDeflate()
    {
        return this.FAcceptDeflate;
    }

    public boolean getAcceptGZip()
    {
        return this.FAcceptGZip;
    }

    public boolean getAcceptIdentity()
    {
        return this.FAcceptIdentity;
    }

    public String getAuthMethod()
    {
        return this.FAuthMethod;
    }

    public boolean getAuthenticated()
    {
        return this.FAuthenticated;
    }

    public boolean getChunked()
    {
        return this.FChunked;
    }

    public String getCustomMethod()
    {
        return this.FCustomMethod;
    }

    public boolean getExpects100Continue()
    {
        return this.FExpects100Continue;
    }

    public TSBHTTPVersion getHTTPVersion()
    {
        TSBHTTPVersion Result = TSBHTTPVersion.hvHTTP10;
        return this.FHTTPVersion;
    }

    public boolean getKeepAlive()
    {
        return this.FKeepAlive;
    }

    public TSBHTTPMethod getMethod()
    {
        TSBHTTPMethod Result = TSBHTTPMethod.hmGet;
        return this.FMethod;
    }

    public String getMethodStr()
    {
        return this.FMethodStr;
    }

    /**
     * Allows to set a preference towards Gzip when not explicitly specified by other criteria such as deflate: 0 weight.
     *  
     */
    public boolean getPreferGzip()
    {
        return this.FPreferGzip;
    }

    /**
     * Specifies whether this request requires mandatory user authentication.
     *  
     */
    public boolean getRequireAuth()
    {
        return this.FRequireAuth;
    }

    /**
     * Use this property to determine whether this request requires OAuth 2 authentication.
     */
    public boolean getRequireOAuth2()
    {
        return this.FRequireOAuth2;
    }

    public TElHTTPSession getSession()
    {
        return this.FSession;
    }

    public boolean getSkipAuth()
    {
        return this.FSkipAuth;
    }

    public String getURL()
    {
        return this.FURL;
    }

    public boolean getWebSocketRequest()
    {
        return this.FWebSocketRequest;
    }

    /**
     * Only counted by isAuthenticated when RequireAuth is true.
     */
    public void setAuthenticated(boolean Value)
    {
        this.FAuthenticated = Value;
    }

    public void setCustomMethod(final String Value)
    {
        this.FCustomMethod = Value;
    }

    public void setExpects100Continue(boolean Value)
    {
        this.FExpects100Continue = Value;
    }

    public void setHTTPVersion(final TSBHTTPVersion Value)
    {
        this.FHTTPVersion = Value;
    }

    public void setKeepAlive(boolean Value)
    {
        this.FKeepAlive = Value;
    }

    public void setMethod(final TSBHTTPMethod Value)
    {
        this.FMethod = Value;
    }

    public void setRequireAuth(boolean Value)
    {
        this.FRequireAuth = Value;
    }

    public void setRequireOAuth2(boolean Value)
    {
        this.FRequireOAuth2 = Value;
    }

    /**
     * The session is only referenced, and isAuthenticated reads its flags on each call, so later
     * changes to the session change the answer.
     */
    public void setSession(TElHTTPSession Value)
    {
        this.FSession = Value;
    }

    public void setSkipAuth(boolean Value)
    {
        this.FSkipAuth = Value;
    }

    public void setURL(final String Value)
    {
        this.FURL = Value;
    }
}
