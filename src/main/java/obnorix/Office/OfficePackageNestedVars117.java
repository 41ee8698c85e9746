package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record of shared locals whose self field gives nested routines access to the owning
 * TElOfficeZipPackage.
 */
final class OfficePackageNestedVars117 extends FpcBaseRecordType {
    public TElOfficeZipPackage self;
    public OfficePackageNestedVars117() {
    }

}
