/*
 * Stores unsigned 32-bit values in the inherited data array and hands them in and out as Java
 * ints.
 */
package obnorix.Base;

// Array of unsigned 32-bit integers.
public class TSBUInt32Array extends TSBDataArray {

    static {
        fpc_init_typed_consts_helper();
    }

    public TSBUInt32Array() {
    }

    public TSBUInt32Array(int Cnt) {
        super(Cnt);
    }

    final public void setData(int data, int index) {
        // Widening with the long mask keeps the stored value non-negative: -1 is stored as
        // 4294967295, and getData's int cast turns it back into -1.
        setArrayData(data & 0xFFFFFFFFL, index);
    }

    final public int getData(int index) {
        return (int) getArrayData(index);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
