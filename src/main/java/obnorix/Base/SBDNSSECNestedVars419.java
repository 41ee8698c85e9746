/*
 * Record of two zone-name strings, both null until assigned; nothing here relates them.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBDNSSECNestedVars419 extends FpcBaseRecordType {
  public String outerZoneName;
  public String ZoneName;
  public SBDNSSECNestedVars419(){ }

}
