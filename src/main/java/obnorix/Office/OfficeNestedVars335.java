/*
 * Record holding two int fields, $hiddenFilePassOfs and FilePassOfs, both zero after construction.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

final class OfficeNestedVars335 extends FpcBaseRecordType {
    public int $hiddenFilePassOfs;
    public int FilePassOfs;
    public OfficeNestedVars335() {
    }

}
