/*
 * Record holding one TElGOSTMD reference in a field named $self, null initially.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBGOST341194NestedVars5 extends FpcBaseRecordType {
  public TElGOSTMD $self;
  public SBGOST341194NestedVars5(){ }

}
