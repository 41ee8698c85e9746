/*
 * A record holding a ct_data_s array, an int array and three ints. fpcInitializeRec resets both
 * arrays to zero-length arrays, and fpcDeepCopy copies every field into another instance of the
 * same type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class static_tree_desc_s extends FpcBaseRecordType
{
  public ct_data_s[]  static_tree;
  public int[] extra_bits;
  public int extra_base;
  public int elems;     //*<*  Number of elements in the tree.
  public int max_length;//*<*  Maximum bit length for the codes.

  static
  {
    fpc_init_typed_consts_helper();
  }

  public final void fpcInitializeRec()
  {
    this.static_tree = new ct_data_s[0];
    system.fpc_initialize_array_record(this.static_tree, 0, new ct_data_s());
    this.extra_bits = new int[0];
  }

  public final void fpcDeepCopy(FpcBaseRecordType __Dest)
  {
    static_tree_desc_s dest = (static_tree_desc_s) __Dest;
    // Array fields are copied as references, so the source and the copy share the same static_tree
    // and extra_bits contents.
    dest.static_tree = this.static_tree;
    dest.extra_bits = this.extra_bits;
    dest.extra_base = this.extra_base;
    dest.elems = this.elems;
    dest.max_length = this.max_length;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
