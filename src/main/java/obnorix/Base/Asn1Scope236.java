/*
 * An empty record type: it declares no fields and only calls the record base constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class Asn1Scope236 extends FpcBaseRecordType {

  public Asn1Scope236() {
    super();
  }

}
