/*
 * A record that ties a dynamic ct_data_s array and its max_code to a static_tree_desc_s. The
 * constructor creates stat_desc, so clone and fpcDeepCopy can copy into a stat_desc that already
 * exists rather than sharing the source's.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class tree_desc_s extends FpcBaseRecordType
{
  public ct_data_s[] dyn_tree;  //*< the dynamic tree */
  public int max_code;          //*< largest code with non zero frequency */
  public static_tree_desc_s stat_desc;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public tree_desc_s()
  {
    stat_desc = new static_tree_desc_s();
  }

  public final Object clone()
  {
    tree_desc_s result = new tree_desc_s();
    result.dyn_tree = this.dyn_tree;
    result.max_code = this.max_code;
    // stat_desc is copied field by field into the new object's own stat_desc, while dyn_tree stays
    // a shared reference to the same array.
    stat_desc.fpcDeepCopy(result.stat_desc);
    return result;
  }

  public final void fpcDeepCopy(FpcBaseRecordType __Dest)
  {
    tree_desc_s dest = (tree_desc_s) __Dest;
    dest.dyn_tree = this.dyn_tree;
    dest.max_code = this.max_code;
    stat_desc.fpcDeepCopy(dest.stat_desc);
  }

  public final void fpcInitializeRec()
  {
    // Resets dyn_tree to an empty array and resets stat_desc, whose arrays become empty too.
    this.dyn_tree = new ct_data_s[0];
    system.fpc_initialize_array_record(this.dyn_tree, 0, new ct_data_s());
    stat_desc.fpcInitializeRec();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
