/*
 * Record holding one TElBuiltInElgamalCryptoKey owner reference, null until set.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBCryptoProvBuiltInPKINestedVars968 extends FpcBaseRecordType {
  public TElBuiltInElgamalCryptoKey owner;
  public SBCryptoProvBuiltInPKINestedVars968(){ }

}
