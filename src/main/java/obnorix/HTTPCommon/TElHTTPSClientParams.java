/*
 * Plain container for the state of one HTTPS client request: the URL and a new URL, request
 * method, relocation target, server status, reconnect and redirection flags, content type and
 * length, and two object lists of sent and data streams. Every member is a direct getter or
 * setter, with no checks or side effects between fields.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBObjectList;

/**
 * No constructor is declared, so strings and lists start null, numbers start at 0 and flags start
 * false until set; unlike TElHTTPParams, content length does not default to -1.
 */
public class TElHTTPSClientParams extends TObject
{
    protected String FURL;
    protected String FNewURL;
    protected int FRequestMethod;
    protected String FRelocationURL;
    protected int FServerStatusCode;
    protected boolean FDoReconnect;
    protected String FContentType;
    protected long FContentLength;
    protected boolean FAllowRedirection;
    protected boolean FIntoDataRedirection;
    /**
     * Both stream lists are stored by reference through their setters, and the class declares no
     * Destroy of its own to release them.
     */
    protected TSBObjectList FSentStreams;
    protected TSBObjectList FDataStreams;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getURL()
    {
        return FURL;
    }

    public void setURL(String Value)
    {
        FURL = Value;
    }

    public String getNewURL()
    {
        return FNewURL;
    }

    public void setNewURL(String Value)
    {
        FNewURL = Value;
    }

    public int getRequestMethod()
    {
        return FRequestMethod;
    }

    /**
     * The request method is an int code stored exactly as given, with no range check.
     */
    public void setRequestMethod(int Value)
    {
        FRequestMethod = Value;
    }

    public String getRelocationURL()
    {
        return FRelocationURL;
    }

    public void setRelocationURL(String Value)
    {
        FRelocationURL = Value;
    }

    public int getServerStatusCode()
    {
        return FServerStatusCode;
    }

    public void setServerStatusCode(int Value)
    {
        FServerStatusCode = Value;
    }

    public boolean getDoReconnect()
    {
        return FDoReconnect;
    }

    public void setDoReconnect(boolean Value)
    {
        FDoReconnect = Value;
    }

    public String getContentType()
    {
        return FContentType;
    }

    public void setContentType(String Value)
    {
        FContentType = Value;
    }

    public long getContentLength()
    {
        return FContentLength;
    }

    public void setContentLength(long Value)
    {
        FContentLength = Value;
    }

    public boolean getAllowRedirection()
    {
        return FAllowRedirection;
    }

    public void setAllowRedirection(boolean Value)
    {
        FAllowRedirection = Value;
    }

    public boolean getIntoDataRedirection()
    {
        return FIntoDataRedirection;
    }

    public void setIntoDataRedirection(boolean Value)
    {
        FIntoDataRedirection = Value;
    }

    public TSBObjectList getSentStreams()
    {
        return FSentStreams;
    }

    public void setSentStreams(TSBObjectList Value)
    {
        FSentStreams = Value;
    }

    public TSBObjectList getDataStreams()
    {
        return FDataStreams;
    }

    public void setDataStreams(TSBObjectList Value)
    {
        FDataStreams = Value;
    }

}
