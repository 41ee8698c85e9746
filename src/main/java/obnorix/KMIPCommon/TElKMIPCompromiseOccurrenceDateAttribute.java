/*
 * Date-time attribute named "Compromise Occurrence Date" and marked read-only; the Date
 * constructor chains to the no-argument one so the name and flag are set before the value.
 */
package obnorix.KMIPCommon;

import java.util.Date;

public class TElKMIPCompromiseOccurrenceDateAttribute extends TElKMIPDateTimeAttribute {
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}
	public TElKMIPCompromiseOccurrenceDateAttribute()
	{
		this.FName = "Compromise Occurrence Date";
	    this.FReadOnly  = true;
	}
	
	public TElKMIPCompromiseOccurrenceDateAttribute(Date value) {
		this();
		this.setValue(value);
	}
}
