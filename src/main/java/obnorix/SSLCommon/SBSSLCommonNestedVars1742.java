package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record with no fields, used for shared nested state.
 */
final class SBSSLCommonNestedVars1742 extends FpcBaseRecordType {

  public SBSSLCommonNestedVars1742() {
  }
}
