package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record of variables that a method of TElCompoundFileStorageEntry shares with its nested
 * routines. The self field holds the owning entry so nested code can reach it.
 */
final class CompoundFileNestedVars187 extends FpcBaseRecordType {
    public TElCompoundFileStorageEntry self;
    public CompoundFileNestedVars187() {
    }

}
