/*
 * A record pairing c_tPos and c_tt with their hidden twins, plus a DState reference, s.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class BzlibScope107 extends FpcBaseRecordType {
  public int c_tPos;
  public int hiddenc_tPos;
  public TSBUInt32ArrayPointer c_tt;
  public TSBUInt32ArrayPointer hiddenc_tt;
  public DState s;

  public BzlibScope107() {
    super();
  }

}
