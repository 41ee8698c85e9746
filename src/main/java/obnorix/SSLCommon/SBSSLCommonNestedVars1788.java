package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record that carries the owning TElSSLClass as shared nested state.
 */
final class SBSSLCommonNestedVars1788 extends FpcBaseRecordType {

  public TElSSLClass owner;

  public SBSSLCommonNestedVars1788() {
  }
}
