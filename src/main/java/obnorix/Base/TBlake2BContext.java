/*
 * Holds working state for a BLAKE2b-style hash: a byte Buffer, eight 64-bit words in H, a two-word
 * counter T, and three int settings. initialize sizes the arrays to 128, 8 and 2 entries, while
 * fpcInitializeRec leaves them empty.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TBlake2BContext extends FpcBaseRecordType
{
  public byte[] Buffer;
  public long[] H;
  public long[] T;
  public int HashLength;
  public int BlockLen;
  public int BufSize;

  public final void initialize()
  {
    this.Buffer = (byte[])system.fpc_setlength_dynarr_generic(this.Buffer, new byte[128], false, true);
    this.H = SBBufferUtils.newUInt64Array(8);
    this.T = SBBufferUtils.newUInt64Array(2);
  }


  public static void fpc_init_typed_consts_helper()
  {
  }


  /**
   * Only references are copied, so source and destination share Buffer, H and T. Updating one
   * context's arrays changes the other's.
   */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType __dest)
  {
    TBlake2BContext __dst = (TBlake2BContext)__dest;
    __dst.Buffer = this.Buffer;
    __dst.H = this.H;
    __dst.T = this.T;
    __dst.HashLength = this.HashLength;
    __dst.BlockLen = this.BlockLen;
    __dst.BufSize = this.BufSize;
  }


  public final void fpcInitializeRec()
  {
    this.Buffer = new byte[0];
    this.H = new long[0];
    this.T = new long[0];
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
