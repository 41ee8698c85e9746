package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record type with no fields. Its constructor does nothing.
 */
final class CookieMgrNestedVars extends FpcBaseRecordType {
    /**
     * The record carries no state, so there is nothing to set.
     */
    public CookieMgrNestedVars() {
    }
}
