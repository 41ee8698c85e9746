/*
 * Fixed-size byte array backed by a ByteBuffer, with every read and write checked against
 * Data_Length before the buffer is touched.
 */
package obnorix.Base;

import java.nio.ByteBuffer;

import org.freepascal.rtl.TObject;

public class TSBByteDataArray extends TObject {
    ByteBuffer Data_Array;
    int Data_Length;

	public final byte getArrayData(int Index)
	{
		if (Index < Data_Length && Index >= 0)
		{
			return (byte) (Data_Array.get(Index) & 0xFF);
		}
		// An out-of-range index throws ERangeError.
		throw rethrow(new ERangeError("Out of index!"));
	}

	public final void setArrayData(byte Value, int Index)
	{
		int aValue = Value & 0xFF;
		if (Index < Data_Length && Index >= 0)
		{
			Data_Array.put(Index, (byte) aValue);
		} else
		{
			// Writes outside 0..Data_Length-1 throw ERangeError.
			throw rethrow(new ERangeError("Out of index!"));
		}
		
	}

	// Rethrows any exception, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public TSBByteDataArray(int ItemCount)
  {
		super();
		Data_Array = ByteBuffer.allocate(ItemCount);
		Data_Length = ItemCount;
    int lastIndex = ItemCount - 1;
    // The guard keeps a zero-length array out of the do-while, which would otherwise write index 0
    // and throw ERangeError; a negative count already fails in ByteBuffer.allocate.
    if (lastIndex >= 0) {
      int i = -1;
      do {
    	  i++;
				this.setArrayData((byte)(0), i);
      } while (!(i == lastIndex));
    }
	}

  @Override
  public void Destroy()
  {
    // After Destroy, in-range reads and writes reach a null buffer and throw NullPointerException.
    Data_Array = null;
    super.Destroy();
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {

  }

    /**
     * Leaves Data_Length at 0, so every index fails the range check and throws ERangeError.
     */
    public TSBByteDataArray() {
    }
}
