package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record with no fields.
 */
final class SBHTTPSServerVars990 extends FpcBaseRecordType {
}
