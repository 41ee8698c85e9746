/*
 * Presents a TSBUInt32Array as a byte array, packing four bytes into each 32-bit word with the
 * lowest byte first, starting Offset bytes in.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * One-dimensional array of bytes
 */
public class TSBByteonUInt32Array extends TObject {
    public TSBUInt32Array Base_Array;
    public long Offset;

    public final void setData(byte Value, int Index) {
        int aValue = (Value & 0xFF);
        if (Base_Array != null) {
            // Byte position Offset+Index selects word (Offset+Index)>>>2 at bit shift
            // 8*((Offset+Index)&3); with Offset 0 and Index 5 that is word 1, bits 8 to 15.
            int pos = (int) (((Offset + ((long) (Index))) & 3L) << 3);
            // Clears the target byte and ORs in the new one: setting Index 1 of word 0x11223344 to
            // 0xAB gives 0x1122AB44.
            int Bit32 = aValue << pos | (~(0xff << pos) & (Base_Array.getData((int) ((Offset + (long) (Index)) >>> 2))));
            Base_Array.setData(Bit32, (int) ((Offset + ((long) (Index))) >>> 2));
        }
    }

    public final byte getData(int Index) {
        if (Base_Array == null) {
            new java.lang.Exception("Child byte array not defined!");
        }
        int pos = (int) (((Offset + ((long) (Index))) & 3L) << 3);

        // The unsigned >>> matters at pos 24, where the mask 0xFF000000 is negative.
        return (byte) (((Base_Array.getData((int) ((Offset + ((long) (Index))) >>> 2))) & (0xff << pos)) >>> pos);
    }

    public TSBByteonUInt32Array(TSBUInt32Array mybase, String param) {
        Base_Array = mybase;
        Offset = 0;
    }

    public TSBByteonUInt32Array() {
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
