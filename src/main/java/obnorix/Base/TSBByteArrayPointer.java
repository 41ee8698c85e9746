/*
 * Byte view over TSBArrayPointer that converts between signed Java bytes and the unsigned values
 * handed to and read from the base class.
 */
package obnorix.Base;

public class TSBByteArrayPointer extends TSBArrayPointer
{
	public final void setData(byte Value, int Index)
	{
		// Masking keeps the unsigned value, so byte -1 is passed on as 255.
		super.setData((Value & 0xFF), Index);
	}

	public final byte getByteData(int Index)
	{
		// Only the low eight bits survive the casts, so 255 reads back as byte -1.
		return (byte) ((int)(super.getData(Index)) & 0xFF);
	}

	public final byte getByteAtPtr()
	{
		return (byte)((int)(super.getAtPtr()) & 0xFF);
	}

	public TSBByteArrayPointer()
	{
		super();
	}

	public TSBByteArrayPointer(TSBDataArray aObject, String aAddress)
	{
		super(aObject, aAddress);
	}

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {

  }
  
}
