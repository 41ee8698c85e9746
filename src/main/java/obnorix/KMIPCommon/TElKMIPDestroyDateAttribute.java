/*
 * Names a date-time attribute "Destroy Date" and marks it read-only; the Date constructor first
 * chains to the no-argument one, then calls setValue.
 */
package obnorix.KMIPCommon;

import java.util.Date;

public class TElKMIPDestroyDateAttribute extends TElKMIPDateTimeAttribute
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPDestroyDateAttribute()
	{
		FName = "Destroy Date";
		FReadOnly = true;
	}
	
	public TElKMIPDestroyDateAttribute(Date value)
	{
		
		this();
		setValue(value);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
