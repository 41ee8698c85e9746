/*
 * Holds one name/value pair attached to a directory-info property. Both strings start as
 * EmptyString, and Destroy releases them through SBUtils.releaseString before the base teardown.
 */
package obnorix.DAVCommon;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDirInfoAttribute extends TSBBaseObject
{
    protected String FName;
    protected String FValue;
    public TElDirInfoAttribute()
    {
        FName = SBStrUtils.EmptyString;
        FValue = SBStrUtils.EmptyString;
    }

    public void Destroy()
    {
        {
            // releaseString takes a one-element array so it can replace the string; the result is
            // copied back into the field.
            String[] name = new String[] { FName };
            SBUtils.releaseString(name);
            FName = name[0];
        }
        {
            String[] value = new String[] { FValue };
            SBUtils.releaseString(value);
            FValue = value[0];
        }
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public String getName()
    {
        return FName;
    }

    public String getValue()
    {
        return FValue;
    }

    public void setName(String Value)
    {
        FName = Value;
    }

    public void setValue(String Value)
    {
        FValue = Value;
    }

}
