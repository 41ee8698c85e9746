/*
 * Holds one hash as a byte array. setHash stores the result of cloneArray on the given value.
 * Destroy passes the array to SBUtils.releaseArray and keeps whatever reference that call leaves
 * in FHash.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElPDFObjectHash extends TSBBaseObject
{
  /**
   * Starts as an empty array, so FHash is non-null before any setHash call.
   */
  byte[] FHash = new byte[0];
  
  public TElPDFObjectHash() {
    super();
  }
  
  public void Destroy() {
    {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b,0); b[0] = FHash; SBUtils.releaseArray(b); FHash = b[0]; }
    super.Destroy();
  }
  
  final void setHash(byte[] Value) {
    FHash = SBBufferUtils.cloneArray(Value);
  }

  public static void fpc_init_typed_consts_helper() {}
  static {
    fpc_init_typed_consts_helper();
  }
}
