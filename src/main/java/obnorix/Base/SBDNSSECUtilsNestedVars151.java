/*
 * Empty record with no fields, adding nothing to its base type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBDNSSECUtilsNestedVars151 extends FpcBaseRecordType {
  public SBDNSSECUtilsNestedVars151(){ }

}
