/*
 * Gives offset-relative access to a TSBDataArray, like a movable pointer into it. Reads and writes
 * add Offset to the index and go to the underlying array, while setOffset and incOffset move the
 * window.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TSBArrayPointer extends TObject
{
  public TSBDataArray Base_Array;
  public int Offset;

  static { fpc_init_typed_consts_helper(); }
  public static void fpc_init_typed_consts_helper() {}
  @Override
  public void Destroy()
  {
    super.Destroy();
  }
  public final long getAtPtr()
  {
    return Base_Array.getArrayData(Offset);
  }
  public final void setAtPtr(long value)
  {
    Base_Array.setArrayData(value, Offset);
  }
  /**
   * The index is relative to Offset: with Offset 3, getData(2) reads element 5.
   */
  public final long getData(int index)
  {
    return Base_Array.getArrayData(index + Offset);
  }
  public final void setData(long value, int index)
  {
    Base_Array.setArrayData(value, index + Offset);
  }
  public final void setOffset(int value)
  {
    Offset = value;
  }
  public final void incOffset(int value)
  {
    Offset += value;
  }
  public TSBArrayPointer() {}
  public TSBArrayPointer(TSBDataArray AArray, String AName) { Base_Array = AArray; Offset = 0; }

}
