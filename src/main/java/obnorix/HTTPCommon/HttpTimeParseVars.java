package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record type with no fields. Its constructor does nothing.
 */
final class HttpTimeParseVars extends FpcBaseRecordType {
    /**
     * The record carries no state, so there is nothing to set.
     */
    public HttpTimeParseVars() {
    }
}
