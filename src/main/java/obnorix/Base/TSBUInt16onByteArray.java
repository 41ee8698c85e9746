package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * Views a shared byte array as a run of 16-bit words starting at byte Offset. Each word is written
 * and read as two bytes, low byte first, so writes go straight into Base_Array.
 */
public class TSBUInt16onByteArray extends TObject {
    public TSBByteArray Base_Array;
    public long Offset;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /**
     * The string argument is ignored, and Offset keeps its default of 0.
     */
    public TSBUInt16onByteArray(TSBByteArray array, String defaultvalueknown) {
        this.Base_Array = array;
    }

    public TSBUInt16onByteArray() {
    }

    // Each word takes two bytes, low byte first.
    final public void setData(short data, int index) {
        int value = data & 0xFFFF;
        // With no backing array the write is dropped without any error.
        if (Base_Array != null) {
            // Example: index 3 with Offset 10 uses bytes 16 and 17; the value 0x1234 puts 0x34 at
            // 16 and 0x12 at 17.
            Base_Array.setData((byte) ((value % 256) & 0xFF), (int) (Offset + (index << 1)));
            Base_Array.setData((byte) ((value >>> 8) & 0xFF), (int) (Offset + (index << 1) + 1));
        }

    }

    final public short getData(int index) {
        if (Base_Array == null)
            new Exception("Child byte array not defined!");

        // The high byte at the odd position is shifted left 8 and added to the low byte, which
        // reverses setData.
        return (short) (((Base_Array.getData((int)(Offset + (index << 1) + 1)) & 0xFF) << 8) + (Base_Array.getData((int)(Offset + (index << 1))) & 0xFF) & 0xFFFF);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
