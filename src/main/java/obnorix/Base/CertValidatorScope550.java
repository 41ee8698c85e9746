/*
 * A record grouping a certificate, a CA certificate list and the validator held in owner.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class CertValidatorScope550 extends FpcBaseRecordType {
  public TElX509Certificate Certificate;
  public TElX509CACertificateList Res;
  public TElX509CertificateValidator owner;

  public CertValidatorScope550() {
    super();
  }

}
