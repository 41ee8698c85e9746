/*
 * A fixed-length array of longs kept in a ByteBuffer. The sized constructor allocates eight bytes
 * per element and zero-fills each slot through setArrayData. Both accessors work by element index
 * through a fresh long view and throw ERangeError outside 0..Data_Length-1.
 */
package obnorix.Base;

import java.nio.ByteBuffer;

import org.freepascal.rtl.TObject;

public class TSBDataArray extends TObject {

  // Static constructor
  static {
    fpc_init_typed_consts_helper();
  }
  static public void fpc_init_typed_consts_helper() {
  }

  // Fields
  ByteBuffer Data_Array;
  int Data_Length;

  // Constructors
  public TSBDataArray(int ArrayLengthLen) {
    // For example, 3 elements give 3 << 3 = 24 bytes. A negative length makes allocate throw
    // IllegalArgumentException, and a length of zero skips the fill loop.
    Data_Array = ByteBuffer.allocate(ArrayLengthLen << 3);
    Data_Length = ArrayLengthLen;
    int lastIndex = ArrayLengthLen - 1;
    int index = -1;
    if (lastIndex >= 0) {
      do {
        index += 1;
        setArrayData(0L, index);
      } while (!((index == lastIndex)));
    }
  }

  // Destructor
  public void Destroy() {
    Data_Array = null;
    super.Destroy();
  }

  // Properties
  public final long getArrayData(int Index) {
    // An out-of-range index throws ERangeError.
    if (Index < Data_Length && Index >= 0)
      return Data_Array.asLongBuffer().get(Index);
    else {
      throw rethrow(new ERangeError("Out of index!"));
    }
  }

  public final void setArrayData(long value, int Index) {
    // Writes outside 0..Data_Length-1 throw ERangeError.
    if (Index < Data_Length && Index >= 0)
      Data_Array.asLongBuffer().put(Index, value);
    else
      throw rethrow(new ERangeError("Out of index!"));
  }

  // Rethrows any exception, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Constructors
  public TSBDataArray() {
    // Leaves Data_Array null and Data_Length 0, so every index fails the range check and throws
    // ERangeError.
    super();
  }
}
