/*
 * Holds a version as two bytes, major then minor, and writes and reads them one byte each in that
 * order.
 */
package obnorix.PKI;

import obnorix.Base.TElDynStruct;

public class TPKCS11Version extends TElDynStruct
{
    static {
        fpc_init_typed_consts_helper();
    }
    
	public byte Major;
	public byte Minor;

	public  TPKCS11Version( int allocGranularity, 
		int maxFieldLength, int smallStructThreshold, boolean useStaticAlloc)
	{
		super(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		// The field length limit is fixed at 1 whatever the constructor arguments are.
		FMaxFieldLength = 1;
	}

	@Override
	public void Destroy(  )
	{
		super.Destroy(  );
	}

	@Override
protected     void doSerialize()
	{
		// Masking with 0xFF and casting back to byte keeps the same 8 bits, so a Major of -1 is
		// written as the byte 0xFF.
		writeByte((byte)(Major & 0xFF));
		writeByte((byte)(Minor & 0xFF));
	}

	@Override
protected     void doDeserialize()
	{
		// Only the low 8 bits of each value read are kept, in the same major-then-minor order.
		Major = (byte)(readByte() & 0xFF);
		Minor = (byte)(readByte() & 0xFF);
	}
	public TPKCS11Version() {
		
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
}
