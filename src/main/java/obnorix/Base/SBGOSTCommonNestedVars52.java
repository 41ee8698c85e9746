/*
 * Record of two integers, outerX and X, both zero on construction.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBGOSTCommonNestedVars52 extends FpcBaseRecordType {
  public int outerX;
  public int X;
  public SBGOSTCommonNestedVars52(){ }

}
