/*
 * A record of two ints, Freq and Dad; fpcDeepCopy copies both into a destination that must be a
 * ct_data_s, or the cast throws.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class ct_data_s extends FpcBaseRecordType
{
  public int Freq;
  public int Dad;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public final void fpcDeepCopy(FpcBaseRecordType __Dest)
  {
    ct_data_s dest = (ct_data_s) __Dest;
    dest.Freq = Freq;
    dest.Dad = Dad;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
