/*
 * Holds the name, parent ID and creation and modification times for a Box create request. The
 * constructor sets them and the getters read them, while FResult is null at both construction and
 * Destroy.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElBoxCreateParams extends TSBBaseObject
{
    protected /* Str: UnicodeString */ String FName;
    protected /* Str: UnicodeString */ String FParentID;
    protected Date FCreatedAt; // TDateTime
    protected Date FModifiedAt; // TDateTime
    /**
     * Only the constructor and Destroy assign this field, and both set it to null.
     */
    protected TElBoxDataStorageObject FResult;

    public TElBoxCreateParams(String /* Str: UnicodeString */ AName, Date ACreatedAt, 
        Date AModifiedAt, String /* Str: UnicodeString */ AParentID)
    {
        super();
        this.FName = AName;
        this.FParentID = AParentID;
        // Both dates go through SBDateUtils.dateTimeClone rather than being stored as passed in.
        this.FCreatedAt = SBDateUtils.dateTimeClone(ACreatedAt);
        this.FModifiedAt = SBDateUtils.dateTimeClone(AModifiedAt);
        this.FResult = null;
    }

    @Override
    public void Destroy()
    {
        /* Str: UnicodeString */String[] sbheap_str_UnicodeString;
        
        sbheap_str_UnicodeString = new String[1];
        system.fpc_initialize_array_unicodestring(sbheap_str_UnicodeString,0);
        sbheap_str_UnicodeString[0] = this.FName; SBUtils.releaseString(sbheap_str_UnicodeString); this.FName = sbheap_str_UnicodeString[0];
        sbheap_str_UnicodeString[0] = this.FParentID; SBUtils.releaseString(sbheap_str_UnicodeString); this.FParentID = sbheap_str_UnicodeString[0];
        // Only the two strings are released; the reference to the result object is dropped, and
        // the dates are left as they are.
        this.FResult = null;
        super.Destroy();
    }

    public Date getCreatedAt()
    {
        return this.FCreatedAt;
    }

    public Date getModifiedAt()
    {
        return this.FModifiedAt;
    }

    public String getName()
    {
        return this.FName;
    }

    public String getParentID()
    {
        return this.FParentID;
    }

    public TElBoxCreateParams() {}


    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}
}
