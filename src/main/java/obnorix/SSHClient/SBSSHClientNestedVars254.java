/*
 * Record whose only state is a public TElSSHClient reference named self.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars254 extends  FpcBaseRecordType {

    public TElSSHClient self;

    public SBSSHClientNestedVars254() {
    }

}
