package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * Views a 32-bit array as 16-bit words, with Offset counted in words.
 */
public class TSBUInt16onUInt32Array extends TObject {
    public TSBUInt32Array Base_Array;
    public long Offset;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public TSBUInt16onUInt32Array(TSBUInt32Array array, String defaultvalueknown) {
        this.Base_Array = array;
        Offset = 0;
    }

    public TSBUInt16onUInt32Array() {
    }

    final public void setData(short data, int index) {
        int value = data & 0xFFFF;
        if (Base_Array != null) {
            // Two words share each 32-bit element: bit 0 of (index + Offset) selects the lower or upper half,
            // the remaining bits select the element. The selected half is cleared and replaced by the value.
            char position = (char) ((((index + Offset) & 1) << 4) & 0xFF);
            int buffer = Base_Array.getData((int)((index + Offset) >>> 1));
            // Example: index+Offset = 3 selects element 1 and position 16, so only the upper half
            // is replaced; the other half is kept.
            buffer &= ~(0xFFFF << position);
            buffer |= value << position;
            Base_Array.setData(buffer, (int)((index + Offset) >>> 1));
        }

    }

    final public short getData(int index) {
        if (Base_Array == null)
            new Exception("Child byte array not defined!");

        // Bit 0 of (index + Offset) selects the lower or upper half of the element; the half is masked and moved down.
        char position = (char) (((index + Offset & 1) << 4) & 0xFF);
        // With position 16, the mask 0xFFFF0000 is applied before shifting down, so the result is
        // the upper word.
        return (short)((Base_Array.getData((int)((index + Offset) >>> 1)) & 0xFFFF << position) >>> position & 0xFFFF);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
