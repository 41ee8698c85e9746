/*
 * A record carrying one TElBuiltInCryptoKeyContainerFileProtectionInfo reference in owner, which
 * stays null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class CryptoProvBuiltInScope365 extends FpcBaseRecordType {
  public TElBuiltInCryptoKeyContainerFileProtectionInfo owner;

  public CryptoProvBuiltInScope365() {
    super();
  }

}
