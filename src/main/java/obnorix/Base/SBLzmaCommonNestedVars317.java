/*
 * Record of eight integer pairs, a distances array and outerP and p TElMatchFinder references, all
 * starting zero or null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars317 extends FpcBaseRecordType {
  public int outerCur;
  public int outerCurMatch;
  public int outerD2;
  public int outerH2;
  public int outerH3;
  public int outerHv;
  public int outerLenLimit;
  public int outerMaxLen;
  public TElMatchFinder outerP;
  public int cur;
  public int curMatch;
  public int d2;
  /**
   * The only array field, and it has no outer counterpart, unlike every integer field here.
   */
  public int[] distances;
  public int h2;
  public int h3;
  public int hv;
  public int lenLimit;
  public int maxLen;
  public TElMatchFinder p;
  public SBLzmaCommonNestedVars317(){ }

}
