package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding a TElSimpleHTTPSServerThread reference in the field self.
 */
final class ProcessRequestVars extends FpcBaseRecordType {
  /**
   * Starts null; nothing in this record assigns it.
   */
  public TElSimpleHTTPSServerThread self;
}
