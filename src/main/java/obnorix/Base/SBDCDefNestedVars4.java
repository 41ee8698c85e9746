/*
 * Record holding one TElRelativeDistinguishedName reference, null until a caller assigns it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBDCDefNestedVars4 extends FpcBaseRecordType {
  public TElRelativeDistinguishedName Rdn;
  public SBDCDefNestedVars4(){ }

}
