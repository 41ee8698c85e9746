/*
 * Record of six integer pairs, outer and plain, including h2 and h3, and two TElMatchFinder
 * references, outerP and p, all initially zero or null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars375 extends FpcBaseRecordType {
  public int outerCur;
  public int outerCurMatch;
  public int outerH2;
  public int outerH3;
  public int outerHv;
  public int outerLenLimit;
  public TElMatchFinder outerP;
  public int cur;
  public int curMatch;
  public int h2;
  public int h3;
  public int hv;
  public int lenLimit;
  public TElMatchFinder p;
  public SBLzmaCommonNestedVars375(){ }

}
