/*
 * A record whose only field is a TElX509CertificateValidator named owner.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class CertValidatorScope555 extends FpcBaseRecordType {
  public TElX509CertificateValidator owner;

  public CertValidatorScope555() {
    super();
  }

}
