package obnorix.Base;

/**
 * One-dimensional array of bytes
 */
public class TSBByteArray extends TSBDataArray
{
	/**
   * Sets the value of a byte within the array
   *
	 * @param Value  byte value
	 * @param Index  item position in range 0 to (Len - 1)
   */
	public final void setData(byte Value, int Index)
	{
    // The byte is widened through & 0xFF, so negative bytes are stored as 128..255 rather than
    // sign-extended.
    setArrayData((Value & 0xFF), Index);
	}

  /**
   * Gets the value of a byte within the array
   *
   * @param   Index   byte position in range 0 ... (Len - 1)
   * @return  <code>byte</code> value of the array
   */
	public final byte getData(int Index)
	{
		// Casting back to byte restores the signed value; for example, stored 200 reads back as
		// -56.
		return (byte) ((int) getArrayData(Index) & 0xFF);
	}

  public TSBByteArray()
  {

  }

	public TSBByteArray(int ItemCount)
  {
		super(ItemCount);
	}

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {

  }

}
