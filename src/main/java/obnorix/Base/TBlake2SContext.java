/*
 * Holds working state for a BLAKE2s-style hash: a byte Buffer, eight 32-bit words in H, a two-word
 * counter T, and three int settings. initialize sizes them to 64, 8 and 2 entries, while
 * fpcInitializeRec makes them empty.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TBlake2SContext extends FpcBaseRecordType
{
  public byte[] Buffer;
  public int[] H;
  public int[] T;
  public int HashLength;
  public int BlockLen;
  public int BufSize;

  public final void initialize()
  {
    this.Buffer = (byte[])system.fpc_setlength_dynarr_generic(this.Buffer, new byte[64], false, true);
    this.H = SBBufferUtils.newUInt32Array(8);
    this.T = SBBufferUtils.newUInt32Array(2);
  }


  public static void fpc_init_typed_consts_helper()
  {
  }


  /**
   * Array fields are shared by reference, not duplicated, so both contexts see the same Buffer, H
   * and T.
   */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType __dest)
  {
    TBlake2SContext __dst = (TBlake2SContext)__dest;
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
    this.H = new int[0];
    this.T = new int[0];
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
