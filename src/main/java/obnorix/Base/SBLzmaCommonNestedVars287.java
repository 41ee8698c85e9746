/*
 * Record of four integer pairs, a distances array and two TElMatchFinder fields, outerP and p,
 * separate references both starting null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars287 extends FpcBaseRecordType {
  public int outerCur;
  public int outerCurMatch;
  public int outerHv;
  public int outerLenLimit;
  public TElMatchFinder outerP;
  public int cur;
  public int curMatch;
  public int[] distances;
  public int hv;
  public int lenLimit;
  public TElMatchFinder p;
  public SBLzmaCommonNestedVars287(){ }

}
