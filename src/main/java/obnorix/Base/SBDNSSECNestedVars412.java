/*
 * Record holding one TElDNSResolver owner reference, null until a caller sets it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBDNSSECNestedVars412 extends FpcBaseRecordType {
  public TElDNSResolver owner;
  public SBDNSSECNestedVars412(){ }

}
