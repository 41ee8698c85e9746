/*
 * Empty record type derived from FpcBaseRecordType, with no fields and only a no-argument
 * constructor.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBHTTPSCommon$$_fpc_nestedvars$511 extends FpcBaseRecordType {
    public $SBHTTPSCommon$$_fpc_nestedvars$511() {
    }
}
