/*
 * Declares the read-only "Protect Stop Date" date-time attribute and limits it to object type
 * codes 2 and 5.
 */
package obnorix.KMIPCommon;

import java.util.Date;

public class TElKMIPProtectStopDateAttribute extends TElKMIPDateTimeAttribute
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPProtectStopDateAttribute()
	{
		super();
		FName = "Protect Stop Date";
		FReadOnly = true;
	}
	
	public TElKMIPProtectStopDateAttribute(Date value)
	{
		this();
		setValue(value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public boolean isSupportedObject(int value)
	{
		return value == 2 || value == 5;
	}
}
