/*
 * Models the read-only KMIP "Initial Date" attribute, whose constructors fix its name and
 * read-only flag; the Date overload then stores its value.
 */
package obnorix.KMIPCommon;

import java.util.Date;

public class TElKMIPInitialDateAttribute extends TElKMIPDateTimeAttribute
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPInitialDateAttribute(Date value)
	{
		this();
        setValue(value);
	}
	
	public TElKMIPInitialDateAttribute()
	{
		super();
		FName = "Initial Date";
        FReadOnly = true;
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

}
