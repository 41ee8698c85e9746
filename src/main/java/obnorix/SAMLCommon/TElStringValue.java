package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElStringValue extends TSBBaseObject
{
    public TElStringValue(String Value) {
		FValue = Value;
	}
	
    @Override
	public void Destroy() {
		String[] s = new String[1];
        system.fpc_initialize_array_unicodestring(s, 0);
        s[0] = FValue;
        SBUtils.releaseString(s);
        FValue = s[0];
    }

    public TElStringValue()
    {
    }
	
	String FValue;
    public String getValue()
    {
        return FValue;
    }
    public void setValue(String value)
    {
        FValue = value;
    }
	
	static
    {
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
    {
    }

}
