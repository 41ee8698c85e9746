package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record of shared locals whose owner field gives nested routines access to the owning
 * TElOfficeZipPackage. It is a separate type from OfficePackageNestedVars117.
 */
final class OfficePackageNestedVars126 extends FpcBaseRecordType {
    public TElOfficeZipPackage owner;
    public OfficePackageNestedVars126() {
    }

}
