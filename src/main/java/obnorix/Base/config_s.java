/*
 * Record of four short tuning values plus a compress_func. fpcDeepCopy copies the shorts by value
 * but assigns the same func reference, so the source and the copy share one compress_func object.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class config_s extends FpcBaseRecordType   {

  public short good_length;
  public short max_lazy;
  public short nice_length;
  public short max_chain;
  public compress_func func;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType __to) {
    config_s _to = (config_s)__to;
    _to.good_length = good_length;
    _to.max_lazy = max_lazy;
    _to.nice_length = nice_length;
    _to.max_chain = max_chain;
    _to.func = func;
  }

}
