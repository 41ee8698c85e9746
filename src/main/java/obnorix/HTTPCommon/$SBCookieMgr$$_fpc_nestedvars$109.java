package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record type with no fields. Its constructor does nothing.
 */
final class $SBCookieMgr$$_fpc_nestedvars$109 extends FpcBaseRecordType {
    public $SBCookieMgr$$_fpc_nestedvars$109() {
    }
}
