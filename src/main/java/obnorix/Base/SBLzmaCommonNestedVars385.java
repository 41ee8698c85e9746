/*
 * Record of five integer pairs including h2 and h3 but no curMatch, and two TElMatchFinder
 * references, outerP and p.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars385 extends FpcBaseRecordType {
  public int outerCur;
  public int outerH2;
  public int outerH3;
  public int outerHv;
  public int outerLenLimit;
  public TElMatchFinder outerP;
  public int cur;
  public int h2;
  public int h3;
  public int hv;
  public int lenLimit;
  public TElMatchFinder p;
  public SBLzmaCommonNestedVars385(){ }

}
