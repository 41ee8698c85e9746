/*
 * A record whose only field, owner, refers to a TElX509CertificateValidator.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class CertValidatorScope556 extends FpcBaseRecordType {
  public TElX509CertificateValidator owner;

  public CertValidatorScope556() {
    super();
  }

}
