/*
 * Record pairing a resolver owner with a criteria string and a record set, all null initially.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBDNSSECNestedVars415 extends FpcBaseRecordType {
  public TElDNSResolver owner;
  public String Criteria;
  public TElDNSResourceRecordSet RRset;
  public SBDNSSECNestedVars415(){ }

}
