/*
 * Wraps one mutable string as an object. Destroy hands the string to SBUtils.releaseString through
 * a one-element array and stores back whatever that call leaves in the slot.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElDAVStringValue extends TSBBaseObject
{
	String FValue;
	
	public TElDAVStringValue(String value)
    {
        FValue = value;
    }

    public TElDAVStringValue()
    {
    }

    @Override
    public void Destroy()
    {
        // The one-element array serves as a by-reference slot, so releaseString can replace the
        // value and FValue picks up the result.
        String[] valueRef = new String[1];
        system.fpc_initialize_array_unicodestring(valueRef, 0);
        valueRef[0] = FValue;
        SBUtils.releaseString(valueRef);
        FValue = valueRef[0];
    }

    public String getValue()
    {
        return FValue;
    }

    public void setValue(String value)
    {
        FValue = value;
    }	
	
	
	
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){
	}
}
