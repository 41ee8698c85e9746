/*
 * A record that carries one TElASN1Parser reference in its owner field.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class Asn1Scope148 extends FpcBaseRecordType {
  public TElASN1Parser owner;

  public Asn1Scope148() {
    super();
  }

}
