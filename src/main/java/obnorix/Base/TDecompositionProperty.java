/*
 * Record of three short fields and one decomp_value string. fpcInitializeRec sets the string to
 * empty rather than leaving it null. fpcDeepCopy copies all four fields and shares the String
 * reference, which cannot change because Java strings are immutable.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TDecompositionProperty extends FpcBaseRecordType
{
  public short combining_class;
  public short decomp_type;
  public String decomp_value;
  public short is_comp;

  public static void fpc_init_typed_consts_helper()
  {
  }


  @Override
  public final void fpcDeepCopy(FpcBaseRecordType __dest)
  {
    TDecompositionProperty __dst = (TDecompositionProperty)__dest;
    __dst.combining_class = this.combining_class;
    __dst.decomp_type = this.decomp_type;
    __dst.decomp_value = this.decomp_value;
    __dst.is_comp = this.is_comp;
  }


  public final void fpcInitializeRec()
  {
    this.decomp_value = "";
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
