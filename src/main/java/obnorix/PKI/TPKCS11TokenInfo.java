/*
 * Holds a token record made of four fixed-size byte arrays, eleven int counters and flags, two
 * nested version structs and a 16-byte time array. The four-argument constructor allocates every
 * array and nested struct. Destroy releases them one by one before the base teardown. doSerialize
 * and doDeserialize must list the fields in the same order, and the array read sizes must equal
 * the lengths allocated here.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class TPKCS11TokenInfo extends TElDynStruct
{
    static {
        fpc_init_typed_consts_helper();
    }
    
	public byte [] _label;
	public byte [] manufacturerID;
	public byte [] model;
	public byte [] serialNumber;
	public int flags;
	public int ulMaxSessionCount;
	public int ulSessionCount;
	public int ulMaxRwSessionCount;
	public int ulRwSessionCount;
	public int ulMaxPinLen;
	public int ulMinPinLen;
	public int ulTotalPublicMemory;
	public int ulFreePublicMemory;
	public int ulTotalPrivateMemory;
	public int ulFreePrivateMemory;
	public TPKCS11Version hardwareVersion;
	public TPKCS11Version firmwareVersion;
	public byte [] utcTime;

	public  TPKCS11TokenInfo( int allocGranularity, 
		int maxFieldLength, int smallStructThreshold, boolean useStaticAlloc)
	{
		super(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		hardwareVersion = new TPKCS11Version(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		// The nested versions use this struct's allocation settings. The no-argument constructor
		// leaves them and all five arrays unset.
		firmwareVersion = new TPKCS11Version(allocGranularity, maxFieldLength, smallStructThreshold, useStaticAlloc);
		// Array sizes: the label and the manufacturer ID are 32 bytes, while the model, the serial
		// number and utcTime are 16 bytes each.
		_label = (byte[]) system.fpc_setlength_dynarr_generic(_label, new byte[32], false, true);
		manufacturerID = (byte[]) system.fpc_setlength_dynarr_generic(manufacturerID, new byte[32], false, true);
		model = (byte[]) system.fpc_setlength_dynarr_generic(model, new byte[16], false, true);
		serialNumber = (byte[]) system.fpc_setlength_dynarr_generic(serialNumber, new byte[16], false, true);
		utcTime = (byte[]) system.fpc_setlength_dynarr_generic(utcTime, new byte[16], false, true);
		flags = 0;
		// The field length limit is smallStructThreshold alone, with maxFieldLength only passed
		// on.
		FMaxFieldLength = smallStructThreshold;
	}

	@Override
	public void Destroy(  )
	{
		// Each nested struct goes through freeAndNil and each array through its own releaseArray
		// call, each by way of a one-element array whose slot 0 is stored back into the field.
		// super.Destroy runs last.
		Object [] formalParameter0 = new Object [] {hardwareVersion};
		SBUtils.freeAndNil(formalParameter0);
		hardwareVersion = (TPKCS11Version) formalParameter0[0];
		Object [] formalParameter1 = new Object [] {firmwareVersion};
		SBUtils.freeAndNil(formalParameter1);
		firmwareVersion = (TPKCS11Version) formalParameter1[0];
		byte [] [] formalParameter0Copy = new byte [] [] {_label};
		system.fpc_initialize_array_dynarr(formalParameter0Copy, 0);
		formalParameter0Copy[0] = _label;
		SBUtils.releaseArray(formalParameter0Copy);
		_label = formalParameter0Copy[0];
		byte [] [] formalParameter1Copy = new byte [] [] {manufacturerID};
		system.fpc_initialize_array_dynarr(formalParameter1Copy, 0);
		formalParameter1Copy[0] = manufacturerID;
		SBUtils.releaseArray(formalParameter1Copy);
		manufacturerID = formalParameter1Copy[0];
		byte [] [] formalParameter2 = new byte [] [] {model};
		system.fpc_initialize_array_dynarr(formalParameter2, 0);
		formalParameter2[0] = model;
		SBUtils.releaseArray(formalParameter2);
		model = formalParameter2[0];
		byte [] [] formalParameter3 = new byte [] [] {serialNumber};
		system.fpc_initialize_array_dynarr(formalParameter3, 0);
		formalParameter3[0] = serialNumber;
		SBUtils.releaseArray(formalParameter3);
		serialNumber = formalParameter3[0];
		byte [] [] formalParameter4 = new byte [] [] {utcTime};
		system.fpc_initialize_array_dynarr(formalParameter4, 0);
		formalParameter4[0] = utcTime;
		SBUtils.releaseArray(formalParameter4);
		utcTime = formalParameter4[0];
		super.Destroy();
	}

	@Override
protected     void doSerialize()
	{
		writeArray(_label);
		writeArray(manufacturerID);
		writeArray(model);
		writeArray(serialNumber);
		// All eleven int fields are written as unsigned 32-bit values. A counter holding
		// -2147483648 is written as 2147483648, and the (int) cast in doDeserialize maps it back.
		writeLongInt(flags & 0xFFFFFFFFL);
		writeLongInt(ulMaxSessionCount & 0xFFFFFFFFL);
		writeLongInt(ulSessionCount & 0xFFFFFFFFL);
		writeLongInt(ulMaxRwSessionCount & 0xFFFFFFFFL);
		writeLongInt(ulRwSessionCount & 0xFFFFFFFFL);
		writeLongInt(ulMaxPinLen & 0xFFFFFFFFL);
		writeLongInt(ulMinPinLen & 0xFFFFFFFFL);
		writeLongInt(ulTotalPublicMemory & 0xFFFFFFFFL);
		writeLongInt(ulFreePublicMemory & 0xFFFFFFFFL);
		writeLongInt(ulTotalPrivateMemory & 0xFFFFFFFFL);
		writeLongInt(ulFreePrivateMemory & 0xFFFFFFFFL);
		writeStruct(hardwareVersion);
		writeStruct(firmwareVersion);
		writeArray(utcTime);
	}

	@Override
protected     void doDeserialize()
	{
		// Mirrors doSerialize: four arrays with sizes 32, 32, 16 and 16, then the eleven counters,
		// the two versions and utcTime.
		_label = readArray(32);
		manufacturerID = readArray(32);
		model = readArray(16);
		serialNumber = readArray(16);
		flags = (int)readLongInt();
		ulMaxSessionCount = (int)readLongInt();
		ulSessionCount = (int)readLongInt();
		ulMaxRwSessionCount = (int)readLongInt();
		ulRwSessionCount = (int)readLongInt();
		ulMaxPinLen = (int)readLongInt();
		ulMinPinLen = (int)readLongInt();
		ulTotalPublicMemory = (int)readLongInt();
		ulFreePublicMemory = (int)readLongInt();
		ulTotalPrivateMemory = (int)readLongInt();
		ulFreePrivateMemory = (int)readLongInt();
		readStruct(hardwareVersion);
		readStruct(firmwareVersion);
		// utcTime is read last, after the version structs, which matches its place in doSerialize.
		utcTime = readArray(16);
	}
	public TPKCS11TokenInfo() {
		
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
}
