/*
 * Record holding a TElOpenOfficePackage in the field self, null until assigned.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

final class OfficePackageNestedVars180 extends FpcBaseRecordType {
    public TElOpenOfficePackage self;
    public OfficePackageNestedVars180() {
    }

}
