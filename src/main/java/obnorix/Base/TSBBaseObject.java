/*
 * A base object that carries a caller-set tag and an internal ID created on demand: the ID getter
 * makes an eight-character random string the first time it finds the ID null or empty, then keeps
 * returning it. The license property reads the runtime key through SBUtils and writes it through
 * SBUtils too.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

// internal base object with support of extra info (tag and internal object ID)
public class TSBBaseObject  extends TObject
{
    protected java.lang.String FInternalObjectID;

    protected Object FTag;

    public final java.lang.String getInternalObjectID()
    {
        java.lang.String Result;

        // Null and empty are both treated as "not yet set", so the first call creates and caches
        // the ID and later calls return the same string.
        if ((FInternalObjectID==null?0:FInternalObjectID.length())==0)
            FInternalObjectID = SBRandom.sbRndString(8);
        Result = FInternalObjectID;
        return Result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final java.lang.String getRuntimeLicense()
    {
        java.lang.String Result;

        Result = SBUtils.getRuntimeKey();
        return Result;
    }

    public final void setRuntimeLicense(java.lang.String Value)
    {
        // Only a non-empty value other than "-" is installed as the key. An empty, null or "-"
        // value instead sets an empty key.
        if (((Value==null?0:Value.length())>0)&&system.fpc_unicodestr_compare_equal(Value, "-")!=0)
            SBUtils.setLicenseKey(Value);
        else
            //  set empty key
            SBUtils.setLicenseKey("");
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The class only stores and returns the tag and never looks at it.
     */
    public Object getTag()
    {
        return FTag;
    }

    public void setTag(Object tag)
    {
        FTag = tag;
    }
}
