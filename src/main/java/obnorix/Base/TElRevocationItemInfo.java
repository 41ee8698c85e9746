/*
 * Plain record of a CRL entry's serial number, revocation date and the FOffset and FLength values.
 * The constructor starts it with an empty serial, an empty date and zero for both numbers.
 */
package obnorix.Base;

import java.util.Date;

public class TElRevocationItemInfo extends TSBBaseObject
{
    
    protected byte[] FSerialNumber;
    protected Date FRevocationDate;
    protected long FOffset;
    protected long FLength;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElRevocationItemInfo()
    {
        this.FSerialNumber = SBUtils.emptyArray();
        this.FRevocationDate = SBDateUtils.emptyDateTime();
        this.FOffset = 0;
        this.FLength = 0;
    	return;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
        return;
    }
    
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

}
