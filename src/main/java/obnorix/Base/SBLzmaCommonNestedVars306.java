/*
 * Record of seven integer pairs, outer and plain, a distances array and two TElMatchFinder
 * references; integers start at zero.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars306 extends FpcBaseRecordType {
  public int outerCur;
  public int outerCurMatch;
  public int outerD2;
  public int outerH2;
  public int outerHv;
  public int outerLenLimit;
  public int outerMaxLen;
  /**
   * outerP and p are distinct fields, so setting one leaves the other unchanged.
   */
  public TElMatchFinder outerP;
  public int cur;
  public int curMatch;
  public int d2;
  public int[] distances;
  public int h2;
  public int hv;
  public int lenLimit;
  public int maxLen;
  public TElMatchFinder p;
  public SBLzmaCommonNestedVars306(){ }

}
