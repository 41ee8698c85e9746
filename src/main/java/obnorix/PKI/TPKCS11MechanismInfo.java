/*
 * Holds a minimum key size, a maximum key size and a flags value as three long fields, serialized
 * in that order.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class TPKCS11MechanismInfo extends TElDynStruct
{
    static {
        fpc_init_typed_consts_helper();
    }
    
	public long ulMinKeySize;
	public long ulMaxKeySize;
	public long flags;

	public  TPKCS11MechanismInfo( int allocGranularity, 
		int maxFieldLength, int smallStructThreshold, boolean useStaticAlloc)
	{
		super(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		// The field length limit is the larger of smallStructThreshold and maxFieldLength, so 4
		// and 8 give 8.
		FMaxFieldLength = (int)SBUtils.max((long)smallStructThreshold, (long)maxFieldLength);
	}

	@Override
	public void Destroy(  )
	{
		super.Destroy(  );
	}

	@Override
protected     void doSerialize()
	{
		writeLongInt(ulMinKeySize);
		writeLongInt(ulMaxKeySize);
		writeLongInt(flags);
	}

	@Override
protected     void doDeserialize()
	{
		// Reads in the order doSerialize writes; changing one order without the other shifts every
		// value.
		ulMinKeySize = readLongInt();
		ulMaxKeySize = readLongInt();
		flags = readLongInt();
	}
	public TPKCS11MechanismInfo() {
		
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
}
