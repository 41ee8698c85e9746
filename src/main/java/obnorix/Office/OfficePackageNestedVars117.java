package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record of shared locals whose owner field gives nested routines access to the owning
 * TElOfficeZipPackage.
 */
final class OfficePackageNestedVars117 extends FpcBaseRecordType {
    public TElOfficeZipPackage owner;
    public OfficePackageNestedVars117() {
    }

}
