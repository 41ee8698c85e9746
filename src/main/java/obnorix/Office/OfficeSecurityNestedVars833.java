/*
 * Record type with no fields, defined only by its base class and constructor.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

final class OfficeSecurityNestedVars833 extends FpcBaseRecordType {
    public OfficeSecurityNestedVars833() {
    }

}
