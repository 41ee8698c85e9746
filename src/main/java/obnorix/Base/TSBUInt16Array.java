/*
 * Stores unsigned 16-bit values in the inherited data array and hands them in and out as Java
 * shorts.
 */
package obnorix.Base;

// Array of unsigned 16-bit integers.
public class TSBUInt16Array extends TSBDataArray {

    static {
        fpc_init_typed_consts_helper();
    }

    public TSBUInt16Array() {
    }

    public TSBUInt16Array(int Cnt) {
        super(Cnt);
    }

    final public void setData(short data, int index) {
        // The mask keeps the stored value in 0..65535: (short)-1 is stored as 65535, and getData
        // masks and casts it back to -1.
        setArrayData(data & 0xFFFF, index);
    }

    final public short getData(int index) {
        return (short) (getArrayData(index) & 0xFFFF);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
