/*
 * In-memory stream whose content is a byte array that can be read or replaced as an ansi string,
 * with resizing that sets the array length to the new stream size.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public class TPlAnsiStringStream extends TPlCustomStringStream
{
  static {
    fpc_init_typed_consts_helper();
  }

  public final AnsistringClass getData() { return SBUtils.ansiStringOfBytes(fData); }
  public final void setData(AnsistringClass Value)
  {
    // Replacing the data restarts at offset 0, and a null array gives size 0.
    fData = SBUtils.bytesOfAnsiString(Value);
    fPosition = 0;
    fSize = fData != null ? fData.length : 0;
  }


  public static void fpc_init_typed_consts_helper(){
  }

  @Override
  protected void internalSetSize(long NewSize)
  {
    // A negative size is clamped to 0 before it reaches both the array and the base class.
    if (NewSize < 0)
      NewSize = 0;
    fData = (byte[])system.fpc_setlength_dynarr_generic(fData, new byte[(int)NewSize], false, true);
    super.internalSetSize(NewSize);
  }

}
