/*
 * A package-private record whose fpcInitializeRec sets Buffer to an empty array and whose
 * fpcDeepCopy copies every field into another instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class TSBEatingContext extends FpcBaseRecordType {

  // Static constructor
  static {
    fpc_init_typed_consts_helper();
  }
  static public void fpc_init_typed_consts_helper() {
  }

  // Fields
  public long Size;
  public byte[] Buffer;
  public int BufSize;
  public long A;
  public long B;
  public long C;
  public long D;
  public long E;
  public long F;
  public long G;
  public long H;
  public final void fpcInitializeRec() {
    Buffer = new byte[0];
  }

  // Methods
  public final void fpcDeepCopy(FpcBaseRecordType target) {
    TSBEatingContext dest = (TSBEatingContext)target;
    dest.Size = Size;
    // Only the reference is copied, so the source and the copy share one Buffer array and writes
    // through either are seen by both.
    dest.Buffer = Buffer;
    dest.BufSize = BufSize;
    dest.A = A;
    dest.B = B;
    dest.C = C;
    dest.D = D;
    dest.E = E;
    dest.F = F;
    dest.G = G;
    dest.H = H;
  }
}
