/*
 * Record of three integer pairs, outer and plain, plus a TElMatchFinder reference that starts
 * null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars136 extends FpcBaseRecordType {
  public int outerCur;
  public int outerHv;
  public int outerLenLimit;
  public int cur;
  public int hv;
  public int lenLimit;
  public TElMatchFinder p;
  public SBLzmaCommonNestedVars136(){ }

}
