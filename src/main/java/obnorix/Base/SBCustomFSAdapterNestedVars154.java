/*
 * Empty record with no fields, adding nothing to its base type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBCustomFSAdapterNestedVars154 extends FpcBaseRecordType {
  public SBCustomFSAdapterNestedVars154(){ }

}
