/*
 * A record carrying one TElBuiltInCryptoKeyContainerFile reference in owner, which stays null
 * until set.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class CryptoProvBuiltInScope658 extends FpcBaseRecordType {
  public TElBuiltInCryptoKeyContainerFile owner;

  public CryptoProvBuiltInScope658() {
    super();
  }

}
