/*
 * Record holding two TElMatchFinderMt references, outerP and p, both null initially.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars852 extends FpcBaseRecordType {
  public TElMatchFinderMt outerP;
  public TElMatchFinderMt p;
  public SBLzmaCommonNestedVars852(){ }

}
