/*
 * Holds the header-level state of one HTTP message for subclasses that supply clone_2: content
 * type and length, date, a content range, raw header text, and two string lists for custom headers
 * and cookies. The constructor marks every numeric field as unset with -1 and creates both lists.
 * Destroy releases them, and assign copies state from another instance of this base.
 */
package obnorix.HTTPCommon;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

abstract public class TElHTTPParams extends TObject
{
    protected String FContentType;
    /**
     * Content length and the three range fields use -1 to mean not set, which is how the
     * constructor initialises them.
     */
    protected long FContentLength;
    /**
     * Starts as the epoch (time value 0) rather than null, so getDate returns null only after
     * setDate stores null.
     */
    protected Date FDate;
    protected long FContentRangeStart;
    protected long FContentRangeEnd;
    protected long FContentRangeFullSize;
    protected String FRawHeaders;
    protected TElStringList FCustomHeaders;
    protected TElStringList FCookies;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        // freeAndNil and releaseString work on single-element holders, like Pascal var parameters
        Object[] CustomHeadersRef = { FCustomHeaders };
        // Each holder is read back into its field after the call, so the field ends up as whatever
        // the helper left in slot 0.
        SBUtils.freeAndNil(CustomHeadersRef);
        FCustomHeaders = (TElStringList)CustomHeadersRef[0];
        Object[] CookiesRef = { FCookies };
        SBUtils.freeAndNil(CookiesRef);
        FCookies = (TElStringList)CookiesRef[0];
        String[] RawHeadersRef = new String[1];
        system.fpc_initialize_array_unicodestring(RawHeadersRef, 0);
        RawHeadersRef[0] = FRawHeaders;
        SBUtils.releaseString(RawHeadersRef);
        FRawHeaders = RawHeadersRef[0];
        FContentType = "";
        super.Destroy();
    }

    public TElHTTPParams()
    {
        super();
        FContentLength = -1L;
        FContentRangeStart = -1L;
        FContentRangeEnd = -1L;
        FContentRangeFullSize = -1L;
        FDate = new Date(0);
        FContentType = "";
        FRawHeaders = "";
        FCustomHeaders = new TElStringList();
        FCookies = new TElStringList();
    }

    public void assign(TObject Source)
    {
        // A source of any other type is ignored without error, and this object stays unchanged.
        if (Source instanceof TElHTTPParams)
        {
            // The lists are filled through their own assign. Raw headers and the full range size
            // are not copied, so they keep this object's values.
            FCustomHeaders.assign(((TElHTTPParams)(Source)).FCustomHeaders);
            FCookies.assign(((TElHTTPParams)(Source)).FCookies);
            FContentLength = ((TElHTTPParams)Source).FContentLength;
            FContentType = ((TElHTTPParams)Source).FContentType;
            FContentRangeStart = ((TElHTTPParams)Source).FContentRangeStart;
            FContentRangeEnd = ((TElHTTPParams)Source).FContentRangeEnd;
            // The Date reference is shared, not copied, so mutating it through either object
            // changes both.
            FDate = ((TElHTTPParams)Source).FDate;
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    abstract public TObject clone_2();

    public long getContentLength()
    {
        return FContentLength;
    }

    public long getContentRangeEnd()
    {
        return FContentRangeEnd;
    }

    public long getContentRangeFullSize()
    {
        return FContentRangeFullSize;
    }

    public long getContentRangeStart()
    {
        return FContentRangeStart;
    }

    public String getContentType()
    {
        return FContentType;
    }

    /**
     * Returns the live list, so callers edit this object's cookies directly; getCustomHeaders
     * works the same way.
     */
    public TElStringList getCookies()
    {
        return FCookies;
    }

    public TElStringList getCustomHeaders()
    {
        return FCustomHeaders;
    }

    public Date getDate()
    {
        return FDate;
    }

    public String getRawHeaders()
    {
        return FRawHeaders;
    }

    public void setContentLength(long Value)
    {
        FContentLength = Value;
    }

    public void setContentRangeEnd(long Value)
    {
        FContentRangeEnd = Value;
    }

    public void setContentRangeFullSize(long Value)
    {
        FContentRangeFullSize = Value;
    }

    public void setContentRangeStart(long Value)
    {
        FContentRangeStart = Value;
    }

    public void setContentType(String Value)
    {
        FContentType = Value;
    }

    public void setDate(Date Value)
    {
        FDate = Value;
    }

    public void setRawHeaders(String Value)
    {
        FRawHeaders = Value;
    }

}
