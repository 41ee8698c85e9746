/*
 * Holds a slot ID, a state, flags and a device error as four long fields, written and read in that
 * order.
 */
package obnorix.PKI;

import obnorix.Base.TElDynStruct;

public class TPKCS11SessionInfo extends TElDynStruct
{
    static {
        fpc_init_typed_consts_helper();
    }
    
	public long slotID;
	public long state;
	public long flags;
	public long ulDeviceError;

	public  TPKCS11SessionInfo( int allocGranularity, 
		int maxFieldLength, int smallStructThreshold, boolean useStaticAlloc)
	{
		super(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		// The limit here is smallStructThreshold alone, whatever maxFieldLength is.
		FMaxFieldLength = smallStructThreshold;
	}

	@Override
	public void Destroy(  )
	{
		super.Destroy(  );
	}

	@Override
protected     void doSerialize()
	{
		writeLongInt(slotID);
		writeLongInt(state);
		writeLongInt(flags);
		writeLongInt(ulDeviceError);
	}

	@Override
protected     void doDeserialize()
	{
		// The read order matches doSerialize field for field.
		slotID = readLongInt();
		state = readLongInt();
		flags = readLongInt();
		ulDeviceError = readLongInt();
	}
	public TPKCS11SessionInfo() {
		
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
}
