/*
 * Single-field record holding a short, so a result can be handed back through an object reference.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBZipAddEntryResultRef extends FpcBaseRecordType {
  public short value;

  static {
    fpc_init_typed_consts_helper();
  }

  public TSBZipAddEntryResultRef() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Copies value into the argument.
   */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType __src) {
    ((TSBZipAddEntryResultRef) __src).value = value;
  }
}
