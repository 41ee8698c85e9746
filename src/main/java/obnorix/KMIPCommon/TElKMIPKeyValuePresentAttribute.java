/*
 * Read-only boolean attribute named Key Value Present, whose value can be given at construction.
 */
package obnorix.KMIPCommon;

public class TElKMIPKeyValuePresentAttribute extends TElKMIPBooleanAttribute 
{
    
    static {
        fpc_init_typed_consts_helper();
    }
    
	public TElKMIPKeyValuePresentAttribute() 
    {
        super();
        clear();
        FName = "Key Value Present";
        FReadOnly = true;
    }
    
    public TElKMIPKeyValuePresentAttribute(boolean value) 
    {
        this();
        setValue(value);
    }
    
    public static void fpc_init_typed_consts_helper() {}
    
	/**
	 * Uses the same object type codes as the Key Value Location attribute: 2, 4, 5 and 7.
	 */
	@Override public boolean isSupportedObject(int type) 
    {
		boolean result;
		switch (type) 
        {
			case 2:
			case 4:
			case 5:
			case 7:
				result = true;
				break;
			default:
				result = false;
		}
        return result;
    }
    
}
