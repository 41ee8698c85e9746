/*
 * Record of two TElMatchFinderMt references, outerP and p, and a num integer starting at zero.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars882 extends FpcBaseRecordType {
  public TElMatchFinderMt outerP;
  public int num;
  public TElMatchFinderMt p;
  public SBLzmaCommonNestedVars882(){ }

}
