/*
 * Plain record of bits, op and val; fpcDeepCopy writes all three onto another code instance, and a
 * target of another type fails the cast.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class code extends FpcBaseRecordType   {

  public byte bits;
  public byte op;

  public int val;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType __to) {
    code _to = (code)__to;
    _to.op = op;
    _to.bits = bits;
    _to.val = val;
  }

}
