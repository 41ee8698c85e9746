package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record of variables that a method of TElCompoundFileStorageEntry shares with its nested
 * routines. The owner field holds the owning entry so nested code can reach it.
 */
final class CompoundFileNestedVars187 extends FpcBaseRecordType {
    public TElCompoundFileStorageEntry owner;
    public CompoundFileNestedVars187() {
    }
    public CompoundFileNestedVars187(TElCompoundFileStorageEntry owner) {
        this.owner = owner;
    }

}
