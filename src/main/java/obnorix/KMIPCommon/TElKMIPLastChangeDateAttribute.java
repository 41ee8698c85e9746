/*
 * Read-only date-time attribute named Last Change Date; the second constructor sets its value from
 * the given Date through setValue.
 */
package obnorix.KMIPCommon;

import java.util.Date;

public class TElKMIPLastChangeDateAttribute extends TElKMIPDateTimeAttribute 
{
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElKMIPLastChangeDateAttribute() 
    {
        super();
        FName = "Last Change Date";
        FReadOnly = true;
    }
    
    public TElKMIPLastChangeDateAttribute(Date date) 
    {
        this();
        setValue(date);
    }
    
    public static void fpc_init_typed_consts_helper() {}
    
}
