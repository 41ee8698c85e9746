/*
 * Holds a slot record made of a 64-byte description, a 32-byte manufacturer ID, a flags word and
 * two nested version structs. The four-argument constructor allocates the nested parts, and
 * Destroy releases them before the base teardown. doSerialize and doDeserialize use one fixed
 * field order that differs from the declaration order.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class TPKCS11SlotInfo extends TElDynStruct
{
    static {
        fpc_init_typed_consts_helper();
    }
    
	public int flags;
	public TPKCS11Version hardwareVersion;
	public TPKCS11Version firmwareVersion;
	public byte [] slotDescription;
	public byte [] manufacturerID;

	public  TPKCS11SlotInfo( int allocGranularity, 
		int maxFieldLength, int smallStructThreshold, boolean useStaticAlloc)
	{
		super(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		hardwareVersion = new TPKCS11Version(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		// The nested versions share this struct's allocation settings. The no-argument constructor
		// leaves them and both arrays unset.
		firmwareVersion = new TPKCS11Version(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		slotDescription = (byte[]) system.fpc_setlength_dynarr_generic(slotDescription, new byte[64], false, true);
		manufacturerID = (byte[]) system.fpc_setlength_dynarr_generic(manufacturerID, new byte[32], false, true);
		flags = 0;
		// The field length limit is smallStructThreshold alone.
		FMaxFieldLength = smallStructThreshold;
	}

	@Override
	public void Destroy(  )
	{
		// Each owned part is passed through a one-element array, so the field stores whatever the
		// release call leaves in slot 0. The base Destroy runs only after both structs and both
		// arrays are handled.
		Object [] formalParameter0 = new Object [] {hardwareVersion};
		SBUtils.freeAndNil(formalParameter0);
		hardwareVersion = (TPKCS11Version) formalParameter0[0];
		Object [] formalParameter1 = new Object [] {firmwareVersion};
		SBUtils.freeAndNil(formalParameter1);
		firmwareVersion = (TPKCS11Version) formalParameter1[0];
		byte [] [] formalParameter0Copy = new byte [] [] {slotDescription};
		system.fpc_initialize_array_dynarr(formalParameter0Copy, 0);
		formalParameter0Copy[0] = slotDescription;
		byte [] [] formalParameter1Copy = new byte [] [] {manufacturerID};
		system.fpc_initialize_array_dynarr(formalParameter1Copy, 0);
		formalParameter1Copy[0] = manufacturerID;
		SBUtils.releaseArrays(formalParameter0Copy, formalParameter1Copy);
		slotDescription = formalParameter0Copy[0];
		manufacturerID = formalParameter1Copy[0];
		super.Destroy();
	}

	@Override
protected     void doSerialize()
	{
		writeArray(slotDescription);
		writeArray(manufacturerID);
		// The int flags is written as an unsigned 32-bit value, for example -1 becomes 4294967295;
		// the (int) cast on read restores it.
		writeLongInt(flags & 0xFFFFFFFFL);
		writeStruct(hardwareVersion);
		writeStruct(firmwareVersion);
	}

	@Override
protected     void doDeserialize()
	{
		// The read sizes 64 and 32 match the constructor's array lengths, and the order matches
		// doSerialize.
		slotDescription = readArray(64);
		manufacturerID = readArray(32);
		flags = (int)readLongInt();
		readStruct(hardwareVersion);
		readStruct(firmwareVersion);
	}
	public TPKCS11SlotInfo() {
		
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
}
