package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record with no fields, used for shared nested state.
 */
final class SecretContext extends FpcBaseRecordType {

  public SecretContext() {
  }
}
