/*
 * Fieldless record; instances hold no state beyond the base type.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars329 extends  FpcBaseRecordType {

    public SBSSHClientNestedVars329() {
    }

}
