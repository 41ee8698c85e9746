/*
 * Record linking to an SBSSHClientNestedVars385 record, and through it to that record's self.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars585 extends  FpcBaseRecordType {

    public SBSSHClientNestedVars385 parentFrame;

    public SBSSHClientNestedVars585() {
    }

}
