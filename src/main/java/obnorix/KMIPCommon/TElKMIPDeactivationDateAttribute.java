/*
 * Read-only date-time attribute named "Deactivation Date"; the second constructor also marks the
 * given date as set.
 */
package obnorix.KMIPCommon;

import java.util.Date;

public class TElKMIPDeactivationDateAttribute extends TElKMIPDateTimeAttribute
{
    public TElKMIPDeactivationDateAttribute()
    {
    	super();
        FName = "Deactivation Date";		
        FReadOnly = true;
	}
    
    public TElKMIPDeactivationDateAttribute(Date value) 
    {
    	this();
    	setValue(value);
    }
}
