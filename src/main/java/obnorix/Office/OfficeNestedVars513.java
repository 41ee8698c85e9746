/*
 * Record type with no fields, defined only by its base class and constructor.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

final class OfficeNestedVars513 extends FpcBaseRecordType {
    public OfficeNestedVars513() {
    }

}
