package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding two 32-bit integers, A and B, with a field-by-field copy.
 */
public final class TSBUInt32Pair extends FpcBaseRecordType {
  public int A, B;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /*
    * Copies this record's values into the given record.
    */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType src) {
    // Despite its name, the argument is the target: this record's fields are written into it, and
    // a non-TSBUInt32Pair argument throws ClassCastException.
    TSBUInt32Pair dst = (TSBUInt32Pair) src;
    dst.A = A;
    dst.B = B;
  }
}
