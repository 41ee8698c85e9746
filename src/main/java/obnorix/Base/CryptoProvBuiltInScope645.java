/*
 * A fieldless record; its constructor only invokes the FpcBaseRecordType constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class CryptoProvBuiltInScope645 extends FpcBaseRecordType {

  public CryptoProvBuiltInScope645() {
    super();
  }

}
