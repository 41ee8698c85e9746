/*
 * Record whose public self field is read through SBSSHClientNestedVars585.parentFrame.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars385 extends  FpcBaseRecordType {

    public TElSSHClient self;

    public SBSSHClientNestedVars385() {
    }

}
