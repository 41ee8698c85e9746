package obnorix.KMIPCommon;

import java.util.Date;

/**
 * The Process Start Date contains the date and time an application was started.
 */
public class TElKMIPProcessStartDateAttribute extends TElKMIPDateTimeAttribute
{
	// === static constructor
	static {
		fpc_init_typed_consts_helper();
	}

	public TElKMIPProcessStartDateAttribute()
	{
		super();
		FName = "Process Start Date";
		// Read-only, so the value is meant to come from the server rather than be set by clients.
		FReadOnly = true;
	}


	public TElKMIPProcessStartDateAttribute(Date date) 
	{
		this();
		setValue(date);
	}
	

 	@Override
	public boolean isSupportedObject(int objectType) {
		// Only object types 2 and 5 accept this attribute.
		return ((objectType == 2) ||
				(objectType == 5));
	}	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
