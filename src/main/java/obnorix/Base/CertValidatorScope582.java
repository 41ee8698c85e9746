/*
 * A record of alt names, a path length and a current certificate, each with a hidden twin, plus
 * the validator in owner; all start at zero or null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class CertValidatorScope582 extends FpcBaseRecordType {
  public TElGeneralNames hiddenAltName;
  public int hiddenCurrPathLen;
  public TElX509Certificate hiddenCurrentCertificate;
  public TElGeneralNames AltName;
  public int CurrPathLen;
  public TElX509Certificate CurrentCertificate;
  public TElX509CertificateValidator owner;

  public CertValidatorScope582() {
    super();
  }

}
