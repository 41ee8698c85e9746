/*
 * Models a DNS Well-Known Service resource record: an IPv4 address held as dotted text, a one-byte
 * protocol, and a bitmap of service bits. read parses the record data into these fields after the
 * base read, and calcRData and saveRData size and write the same layout in the same order: four
 * address bytes, the protocol byte, then the bitmap. getBit, setBit and getCount treat the bitmap
 * as a bit string read most significant bit first, which setBit grows on demand.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSWellKnownServiceRecord extends TElDNSResourceRecord {

    protected String FAddress = SBStrUtils.EmptyString;
    protected byte[] FBits = new byte[0];
    protected byte FProtocol = (byte)0;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TElDNSResourceRecord Source) {
        super.assign(Source);
        if (Source instanceof TElDNSWellKnownServiceRecord) {
            FAddress = ((TElDNSWellKnownServiceRecord)Source).FAddress;
            FProtocol = ((TElDNSWellKnownServiceRecord)Source).FProtocol;
            FBits = SBBufferUtils.cloneArray(((TElDNSWellKnownServiceRecord)Source).FBits);
        }
    }

    @Override
    protected int calcRData() {
        // Four address bytes plus one protocol byte plus the bitmap, so a three-byte bitmap gives
        // 8.
        return 5 + ((FBits != null) ? FBits.length : 0);
    }

    public TElDNSWellKnownServiceRecord() {
        super();
        setResourceType(TSBDNSResourceType.dnsWellKnownService);
    }


    public final boolean getBit(int _Index) {
        if (_Index < 0) {
            throw new EElDNSSECError(42808, "Invalid index value: %d", _Index);
        }
        
        // Bits are numbered most significant first within each byte: index 10 gives byte 1 and bit
        // 7 - 2 = 5. An index past the end of the bitmap reads as false instead of failing.
        int MByte = _Index >>> 3;
        int MBit = ((7 - _Index % 8)) & 0xFF;
        return (((FBits != null) ? FBits.length : 0) > MByte && (FBits[MByte] & (1 << MBit)) > 0);
    }
    
    public final int getCount() {
        return ((FBits != null) ? FBits.length : 0) << 3;
    }
    
    @Override
    public void read(byte[] Data, short[] Position) {
        short[] FDataPos;
        FDataPos = new short[1];
        // The base read advances the position through a one-element array, so a copy is passed in
        // and the new value is copied back to the caller.
        FDataPos[0]  = (short)(Position[0] & 0xFFFF);
        super.read(Data, FDataPos);
        Position[0]  = (short)(FDataPos[0]  & 0xFFFF);
        if (FData != null && (FData.length >= 5)) {
            // Bytes 0 to 3 become the dotted address and byte 4 the protocol. Every remaining byte
            // goes into the bitmap, which is empty when the data is exactly 5 bytes.
            FAddress = SBStrUtils.format("%d.%d.%d.%d", new Object[] {(FData[0] & 0xFF), (FData[1] & 0xFF), (FData[2] & 0xFF), (FData[3] & 0xFF)});
            FProtocol = (byte)(FData[4] & 0xFF);
            FBits = (byte[])system.fpc_setlength_dynarr_generic(FBits, new byte[((FData != null) ? FData.length : 0) - 5], false, true);
            if (((FBits != null) ? FBits.length : 0) > 0) {
                SBBufferUtils.sbMove(FData, 5, FBits, 0, (FBits != null) ? FBits.length : 0);
            }
        }
        else {
            throw new EElDNSSECError(42809, "Invalid Well-Known-Service (WKS) record data size: %d (expected at least 5 bytes)", (FData != null) ? FData.length : 0);
        }
        // The raw data is dropped once it is parsed; saveRData writes from the parsed fields.
        FData = new byte[0];
    }
    
    @Override
    protected void saveRData(byte[][] FData, int[] FDataPtr) {
        byte[][] FDataPtr1;
        FDataPtr1 = new byte[1][];
        system.fpc_initialize_array_dynarr(FDataPtr1, 0);
        FDataPtr1[0]  = FData[0];
        int[] FDataPtr2;
        FDataPtr2 = new int[]{FDataPtr[0]};
        // The address writer takes its buffer and offset in one-element arrays, so both are copied
        // out and back to keep the caller's offset current before the protocol byte is written
        // there.
        SBDNSSECUtils.writeIPv4Address(FAddress, FDataPtr1, FDataPtr2);
        FData[0]  = FDataPtr1[0];
        FDataPtr[0]  = FDataPtr2[0];
        FData[0][FDataPtr[0]] = (byte)(FProtocol & 0xFF);
        FDataPtr[0] ++;
        if (((FBits != null) ? FBits.length : 0) > 0) {
            SBBufferUtils.sbMove(FBits, 0, FData[0], FDataPtr[0], (FBits != null) ? FBits.length : 0);
            FDataPtr[0] +=((FBits != null) ? FBits.length : 0);
        }
    }

    public final void setBit(int _Index, boolean value) {
        if (_Index < 0) {
            throw new EElDNSSECError(42808, "Invalid index value: %d", _Index);
        }

        int MByte = _Index >>> 3;
        int MBit = (7 - _Index % 8) & 0xFF;
        
        // Setting a bit past the end extends the bitmap to MByte + 1 bytes, so setting index 20 on
        // an empty bitmap gives three bytes.
        if (((FBits != null) ? FBits.length : 0) <= MByte) {
            FBits = (byte[])system.fpc_setlength_dynarr_generic(FBits, new byte[MByte + 1], false, true);
        }
        
        if (!value) {
            FBits[MByte] = (byte)(((FBits[MByte] & 0xFF)  & ~(1 << MBit)) & 0xFF);
            // Only the last byte is trimmed, and only when it is the byte just cleared. For
            // example, a two-byte bitmap whose only set bit is index 9 keeps one byte after that
            // bit is cleared, and earlier zero bytes stay.
            if ((FBits[MByte] & 0xFF)  == 0 && (MByte + 1) == ((FBits != null) ? FBits.length : 0)) {
                FBits = (byte[])system.fpc_setlength_dynarr_generic(FBits, new byte[MByte], false, true);
            }
        }
        else {
            FBits[MByte] = (byte)(((FBits[MByte] & 0xFF)  | (1 << MBit)) & 0xFF);
        }
    }
    
    public static TElDNSWellKnownServiceRecord create(Class<? extends TElDNSResourceRecord> recordClass) {
        // Dispatches to the virtual class constructor of the given record class
        CreateProcVar createProc = new CreateProcVar();
        // The proc var is bound to the given class's class-method entry and deep-copied into
        // createProc. invoke casts the result to this type, so a class whose method returns
        // another record type fails with ClassCastException.
        FpcBaseProcVarType boundProc = new CreateProcVar(recordClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        boundProc.fpcDeepCopy(createProc);
        return createProc.invoke();
    }

    public static TElDNSWellKnownServiceRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> c) {
        return new TElDNSWellKnownServiceRecord();
    }

    public static void fpc_init_typed_consts_helper() {
        
    }

    public final void clear() {
        FBits = new byte[0];
    }
    
    public String getAddress() {
        return FAddress;
    }
    
    public byte getProtocol() {
        return (byte)(FProtocol & 0xFF);
    }
    
    public void setAddress(String value) {
        FAddress = value;
    }
    
    public void setProtocol(byte value) {
        FProtocol = (byte)(value & 0xFF);
    }

    private static final class CreateProcVar extends FpcBaseProcVarType {

        public CreateProcVar() {
        }

        public CreateProcVar(Object aDelphi, String aMethodName, Class[] aArgTypes) {
            super(aDelphi, aMethodName, aArgTypes);
        }

        public CreateProcVar(TMethod aMethod) {
            super(aMethod);
        }

        public final TElDNSWellKnownServiceRecord invoke() {
            return (TElDNSWellKnownServiceRecord) invokeObjectFunc(new Object[0]);
        }
    }
    
}
