package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record that carries the owning TElSSLClass as shared nested state.
 */
final class ConfigurationContext extends FpcBaseRecordType {

  public TElSSLClass self;

  /**
   * self stays null until the owner assigns it; the constructor sets nothing.
   */
  public ConfigurationContext() {
  }
}
