/*
 * Record of seven integer pairs and two TElMatchFinder references, outerP and p; unlike its
 * neighbours it has neither curMatch nor a distances array.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars328 extends FpcBaseRecordType {
  public int outerCur;
  public int outerD2;
  public int outerH2;
  public int outerH3;
  public int outerHv;
  public int outerLenLimit;
  public int outerMaxLen;
  public TElMatchFinder outerP;
  public int cur;
  public int d2;
  public int h2;
  public int h3;
  public int hv;
  public int lenLimit;
  public int maxLen;
  public TElMatchFinder p;
  public SBLzmaCommonNestedVars328(){ }

}
