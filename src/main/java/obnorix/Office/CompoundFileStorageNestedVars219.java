package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record of variables that a method of TElCompoundFileStorage shares with its nested routines. The
 * self field holds the owning storage so nested code can reach it.
 */
final class CompoundFileStorageNestedVars219 extends FpcBaseRecordType {
    public TElCompoundFileStorage $self;
    public CompoundFileStorageNestedVars219() {
    }

}
