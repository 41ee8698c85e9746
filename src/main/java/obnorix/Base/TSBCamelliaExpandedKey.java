/*
 * Holds three fixed-size tables of int pairs: K with 24 rows, KE with 6 and KW with 4, all
 * allocated by the constructor. clone copies them into a fresh record, and fpcDeepCopy copies them
 * into a record the caller supplies.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBCamelliaExpandedKey extends FpcBaseRecordType
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public TSBCamelliaExpandedKey( )
  {
    super();
    K = new int[24][2];
    KE = new int[6][2];
    KW = new int[4][2];
  }

  /**
   * Each entry is a Java int, so a value kept as an unsigned 32-bit word reads as negative when
   * its top bit is set.
   */
  public int[][]K; //array[0..23] of array[0..1] of DWORD;
  public int[][]KE; //array[0..5] of array[0..1] of DWORD;
  public int[][]KW; //array[0..3] of array[0..1] of DWORD;

  public static void fpc_init_typed_consts_helper()
  {
  }

  public Object clone()
  {
    TSBCamelliaExpandedKey result = new TSBCamelliaExpandedKey();

    system.fpc_setlength_dynarr_multidim(K, result.K, true, 2, 'I');
    system.fpc_setlength_dynarr_multidim(KE, result.KE, true, 2, 'I');
    system.fpc_setlength_dynarr_multidim(KW, result.KW, true, 2, 'I');
    return result;
  }

  public void fpcDeepCopy(FpcBaseRecordType dest)
  {
    // dest must be a TSBCamelliaExpandedKey, or this cast throws ClassCastException.
    TSBCamelliaExpandedKey destination = (TSBCamelliaExpandedKey)dest;

    system.fpc_setlength_dynarr_multidim(K, destination.K, true, 2, 'I');
    system.fpc_setlength_dynarr_multidim(KE, destination.KE, true, 2, 'I');
    system.fpc_setlength_dynarr_multidim(KW, destination.KW, true, 2, 'I');
  }
}
