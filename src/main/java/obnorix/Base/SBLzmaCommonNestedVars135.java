/*
 * Record holding a TElMatchFinder reference, a distances array and four integers paired as
 * outerName and name; each starts at zero or null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars135 extends FpcBaseRecordType {
  public int outerCur;
  public int outerCurMatch;
  public int outerHv;
  public int outerLenLimit;
  public int cur;
  public int curMatch;
  public int[] distances;
  public int hv;
  public int lenLimit;
  public TElMatchFinder p;
  public SBLzmaCommonNestedVars135(){ }

}
