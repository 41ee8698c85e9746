/*
 * A one-byte record whose fpcDeepCopy writes value into another instance of the same type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBDNSSecurityStatusRef extends FpcBaseRecordType {

  // Static constructor
  static {
    fpc_init_typed_consts_helper();
  }
  static public void fpc_init_typed_consts_helper() {
  }

  // Fields
  public byte value;

  // Methods
  public final void fpcDeepCopy(FpcBaseRecordType target) {
    // The cast throws ClassCastException if target is any other record type.
    TSBDNSSecurityStatusRef dest = (TSBDNSSecurityStatusRef)target;
    dest.value = (byte)(value & 0xff);
  }
}
