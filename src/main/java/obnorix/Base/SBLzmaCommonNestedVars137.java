/*
 * Record of four integer pairs, outer and plain, plus a TElMatchFinder reference; no code here
 * relates the pairs.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars137 extends FpcBaseRecordType {
  public int outerCur;
  public int outerCurMatch;
  public int outerHv;
  public int outerLenLimit;
  public int cur;
  public int curMatch;
  public int hv;
  public int lenLimit;
  public TElMatchFinder p;
  public SBLzmaCommonNestedVars137(){ }

}
