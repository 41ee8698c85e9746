/*
 * A single-field record: owner, a TElX509CertificateValidator that stays null until set.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class CertValidatorScope579 extends FpcBaseRecordType {
  public TElX509CertificateValidator owner;

  public CertValidatorScope579() {
    super();
  }

}
