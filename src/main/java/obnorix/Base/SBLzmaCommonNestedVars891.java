/*
 * Record of outer and plain fields for a byte buffer, cur, h2, a hash array and a TElMatchFinderMt
 * reference, plus an unpaired num.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars891 extends FpcBaseRecordType {
  public byte[] outerBufBase;
  public int outerCur;
  public int outerH2;
  public int[] outerHash;
  public TElMatchFinderMt outerP;
  public byte[] bufBase;
  public int cur;
  public int h2;
  public int[] hash;
  public int num;
  public TElMatchFinderMt p;
  public SBLzmaCommonNestedVars891(){ }

}
