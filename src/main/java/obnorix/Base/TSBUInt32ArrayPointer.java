package obnorix.Base;

// Array indexer for unsigned 32-bit integers.
public class TSBUInt32ArrayPointer extends TSBArrayPointer {

    static {
        fpc_init_typed_consts_helper();
    }

    public TSBUInt32ArrayPointer() {
    }

    public TSBUInt32ArrayPointer(TSBDataArray array, String name) {
        super(array, name);
    }

    /*
 Sets the data at the position specified by the indexer.
*/
    final public void setData(int data, int index) {
        // The value is widened as unsigned, so -1 is stored as 4294967295.
        super.setData(data & 0xFFFFFFFFL, index);
    }

    /*
    Returns the data at the position as a 32-bit integer.
    */
    final public int getUInt32Data(int index) {
        // Truncates the stored value back to a signed int; large unsigned values read as negative.
        return (int) super.getData(index);
    }


    /*
    Casted value at the pointer.
    */
    final public int getUInt32AtPtr() {
        return (int) super.getAtPtr();
    }

    /*
    Fills the array position at the pointer with the value passed in.
    */
    final public void setAtPtr(int data) {
        super.setAtPtr(data & 0xFFFFFFFFL);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
