/*
 * Holds an info record made of two nested version structs, two 32-byte arrays and a flags word,
 * serialized through the TElDynStruct write and read helpers. The four-argument constructor
 * allocates the nested structs and arrays. Destroy releases them before the base teardown.
 * doSerialize and doDeserialize walk the fields in the same fixed order.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class TPKCS11Info extends TElDynStruct
{
    static {
        fpc_init_typed_consts_helper();
    }
    
	public TPKCS11Version cryptokiVersion;
	public byte [] manufacturerID;
	public int flags;
	public byte [] libraryDescription;
	public TPKCS11Version libraryVersion;

	public  TPKCS11Info( int allocGranularity, 
		int maxFieldLength, int smallStructThreshold, boolean useStaticAlloc)
	{
		super(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		// The nested version structs get this struct's allocation settings. The no-argument
		// constructor leaves them and both arrays unset.
		cryptokiVersion = new TPKCS11Version(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		libraryVersion = new TPKCS11Version(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		manufacturerID = (byte[]) system.fpc_setlength_dynarr_generic(manufacturerID, new byte[32], false, true);
		libraryDescription = (byte[]) system.fpc_setlength_dynarr_generic(libraryDescription, new byte[32], false, true);
		flags = 0;
		// The field length limit is smallStructThreshold alone; maxFieldLength is only passed on
		// to the base and the nested structs.
		FMaxFieldLength = smallStructThreshold;
	}

	@Override
	public void Destroy(  )
	{
		// Each owned object goes through a one-element array, so the field takes back whatever
		// freeAndNil leaves in slot 0. The two byte arrays are handled the same way through
		// releaseArrays, and super.Destroy runs last.
		Object [] formalParameter0 = new Object [] {cryptokiVersion};
		SBUtils.freeAndNil(formalParameter0);
		cryptokiVersion = (TPKCS11Version) formalParameter0[0];
		Object [] formalParameter1 = new Object [] {libraryVersion};
		SBUtils.freeAndNil(formalParameter1);
		libraryVersion = (TPKCS11Version) formalParameter1[0];
		byte [] [] formalParameter0Copy = new byte [] [] { manufacturerID};
		system.fpc_initialize_array_dynarr(formalParameter0Copy, 0);
		formalParameter0Copy[0] = manufacturerID;
		byte [] [] formalParameter1Copy = new byte [] [] { libraryDescription};
		system.fpc_initialize_array_dynarr(formalParameter1Copy, 0);
		formalParameter1Copy[0] = libraryDescription;
		SBUtils.releaseArrays(formalParameter0Copy, formalParameter1Copy);
		manufacturerID = formalParameter0Copy[0];
		libraryDescription = formalParameter1Copy[0];
		super.Destroy();
	}

	@Override
protected     void doSerialize()
	{
		writeStruct(cryptokiVersion);
		writeArray(manufacturerID);
		// The int is widened as an unsigned 32-bit value. Flags of -1 is written as 4294967295,
		// and the (int) cast on read turns it back into -1.
		writeLongInt(flags & 0xFFFFFFFFL);
		writeArray(libraryDescription);
		writeStruct(libraryVersion);
	}

	@Override
protected     void doDeserialize()
	{
		readStruct(cryptokiVersion);
		// The read size 32 matches the array lengths set in the constructor, and the field order
		// matches doSerialize.
		manufacturerID = readArray(32);
		flags = (int)readLongInt();
		libraryDescription = readArray(32);
		readStruct(libraryVersion);
	}
	public TPKCS11Info() {
		
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
}
