/*
 * A record carrying one TElBuiltInGOST341094CryptoKey reference in its owner field.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class CryptoProvBuiltInPKIScope1137 extends FpcBaseRecordType {
  public TElBuiltInGOST341094CryptoKey owner;

  public CryptoProvBuiltInPKIScope1137() {
    super();
  }

}
