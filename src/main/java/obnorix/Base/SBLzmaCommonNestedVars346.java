/*
 * Record of four integer pairs, outer and plain, and two TElMatchFinder references, outerP and p,
 * all initially zero or null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars346 extends FpcBaseRecordType {
  public int outerCur;
  public int outerCurMatch;
  public int outerHv;
  public int outerLenLimit;
  public TElMatchFinder outerP;
  public int cur;
  public int curMatch;
  public int hv;
  public int lenLimit;
  public TElMatchFinder p;
  public SBLzmaCommonNestedVars346(){ }

}
