package obnorix.Base;

import java.nio.ByteBuffer;

import org.freepascal.rtl.TObject;

public class TSBByteDataArray extends TObject {
    ByteBuffer Data_Array;
    int Data_Length;

	public final byte getArrayData(int Index)
	{
		// Only indexes from 0 to Data_Length - 1 are read.
		if (Index < Data_Length && Index >= 0)
		{
			return (byte) (Data_Array.get(Index) & 0xFF);
		}
		// For an index outside that range the ERangeError is only constructed, not thrown, so the
		// method returns 0.
		new ERangeError("Out of index!");
		return (byte)(0);
	}

	public final void setArrayData(byte Value, int Index)
	{
		int aValue = Value & 0xFF;
		if (Index < Data_Length && Index >= 0)
		{
			Data_Array.put(Index, (byte) aValue);
		} else
		{
			// The exception is constructed but not thrown, so an out-of-range write has no effect.
			new ERangeError("Out of index!");
		}
		
	}

	public TSBByteDataArray(int ItemCount)
  {
		super();
		Data_Array = ByteBuffer.allocate(ItemCount);
		Data_Length = ItemCount;
    // The do-while would run once even when ItemCount is 0, so the check on lastIndex guards
    // against that.
    int lastIndex = ItemCount - 1;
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

    public TSBByteDataArray() {
    }
}
