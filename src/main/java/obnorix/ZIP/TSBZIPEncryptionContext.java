/*
 * Mutable record of three int fields that can be deep-copied into another instance of the same
 * type.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBZIPEncryptionContext extends FpcBaseRecordType {
  public int K0;
  public int K1;
  public int K2;

  static {
    fpc_init_typed_consts_helper();
  }

  public TSBZIPEncryptionContext() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Copies this record's fields into the argument, which must be a TSBZIPEncryptionContext or the
   * cast throws ClassCastException.
   */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType __src) {
    ((TSBZIPEncryptionContext) __src).K0 = K0;
    ((TSBZIPEncryptionContext) __src).K1 = K1;
    ((TSBZIPEncryptionContext) __src).K2 = K2;
  }
}
