/*
 * Holds one attribute record, made of a type, a value pointer and a value length, as a
 * TElDynStruct. It writes and reads the record in the order type, pointer, length.
 */
package obnorix.PKI;

import obnorix.Base.JNI;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class TPKCS11Attribute extends TElDynStruct
{
    static {
        fpc_init_typed_consts_helper();
    }
    
	public long _type;
	public long ulValueLen;
	public JNI.Pointer pValue;

	public  TPKCS11Attribute( int allocGranularity, 
		int maxFieldLength, int smallStructThreshold, boolean useStaticAlloc)
	{
		super(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		// pValue starts as SBDynStruct.nullPtr(). The field length limit is the larger of
		// smallStructThreshold and maxFieldLength, so 8 and 16 give 16.
		pValue = SBDynStruct.nullPtr();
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
		// This order differs from the field declaration order, and doDeserialize must read in this
		// same order.
		writeLongInt(_type);
		writePtr(pValue);
		writeLongInt(ulValueLen);
	}

	@Override
protected     void doDeserialize()
	{
		_type = readLongInt();
		pValue = readPtr(pValue);
		ulValueLen = readLongInt();
	}
	public TPKCS11Attribute() {
		
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
}
