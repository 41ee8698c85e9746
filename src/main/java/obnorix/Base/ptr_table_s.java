/*
 * A record pairing two ints, org_ptr and new_ptr; fpcDeepCopy copies both into a destination that
 * must also be a ptr_table_s, or the cast throws.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class ptr_table_s extends FpcBaseRecordType
{
  public int org_ptr;
  public int new_ptr;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public final void fpcDeepCopy(FpcBaseRecordType __Dest)
  {
    ptr_table_s dest = (ptr_table_s) __Dest;
    dest.org_ptr = org_ptr;
    dest.new_ptr = new_ptr;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
