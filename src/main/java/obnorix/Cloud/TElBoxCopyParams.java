/*
 * Carries the destination ID, new name and field list for a Box copy request as three strings that
 * the constructor sets and the getters only read.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElBoxCopyParams extends TSBBaseObject
{
    protected /* Str: UnicodeString */ String FDestID;
    protected /* Str: UnicodeString */ String FFields;
    protected /* Str: UnicodeString */ String FNewName;

    /**
     * The arguments come in the order destination, new name, fields, which differs from the order
     * the fields are declared in.
     */
    public TElBoxCopyParams(String /* Str: UnicodeString */ ADestID, String /* Str: UnicodeString */ ANewName, String /* Str: UnicodeString */ AFields)
    {
        super();
        this.FDestID = ADestID;
        this.FFields = AFields;
        this.FNewName = ANewName;
    }

    @Override
    public void Destroy()
    {
        /* Str: UnicodeString */String[] sbheap_str_UnicodeString;
        
        // Each string is put in a one-slot array and passed to SBUtils.releaseString; the slot
        // value is written back to the field before the base Destroy runs.
        sbheap_str_UnicodeString = new String[1];
        system.fpc_initialize_array_unicodestring(sbheap_str_UnicodeString,0);
        sbheap_str_UnicodeString[0] = this.FDestID; SBUtils.releaseString(sbheap_str_UnicodeString); this.FDestID = sbheap_str_UnicodeString[0];
        sbheap_str_UnicodeString[0] = this.FFields; SBUtils.releaseString(sbheap_str_UnicodeString); this.FFields = sbheap_str_UnicodeString[0];
        sbheap_str_UnicodeString[0] = this.FNewName; SBUtils.releaseString(sbheap_str_UnicodeString); this.FNewName = sbheap_str_UnicodeString[0];
        
        super.Destroy();
    }

    public String getDestID()
    {
        return this.FDestID;
    }

    public String getFields()
    {
        return this.FFields;
    }

    public String getNewName()
    {
        return this.FNewName;
    }

    public TElBoxCopyParams() {}


    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}
}
