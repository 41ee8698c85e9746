/*
 * Same shape as OfficeNestedVars335 but a separate type; both int fields start at zero.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

final class OfficeNestedVars336 extends FpcBaseRecordType {
    public int $hiddenFilePassOfs;
    public int FilePassOfs;
    public OfficeNestedVars336() {
    }

}
