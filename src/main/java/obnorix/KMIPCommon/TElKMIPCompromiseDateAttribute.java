/*
 * Date-time attribute named "Compromise Date" and marked read-only; the Date constructor calls the
 * no-argument one first, so both are set before the value.
 */
package obnorix.KMIPCommon;

import java.util.Date;

public class TElKMIPCompromiseDateAttribute extends TElKMIPDateTimeAttribute 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	public TElKMIPCompromiseDateAttribute()
	{
		this.FName = "Compromise Date";
		this.FReadOnly = true;
	}
	
	public TElKMIPCompromiseDateAttribute(Date value) {
		this();
		this.setValue(value);
	}
}
