package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record with no fields.
 */
final class CreateDataStreamVars extends FpcBaseRecordType {
}
