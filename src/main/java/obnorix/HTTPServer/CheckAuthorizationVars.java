package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding a single TElHTTPSServer reference in the field server.
 */
final class CheckAuthorizationVars extends FpcBaseRecordType {
  /**
   * Starts null; nothing in this record assigns it.
   */
  public TElHTTPSServer server;
}
