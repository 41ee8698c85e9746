/*
 * Record with three public fields: a TElSSHForwardedConnection in $self plus two
 * TElSSHForwardingIntercept references, hiddenIntercept and Intercept.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHForwardingNestedVars1031 extends  FpcBaseRecordType {

    public TElSSHForwardedConnection $self;
    public TElSSHForwardingIntercept hiddenIntercept;
    public TElSSHForwardingIntercept Intercept;

    public SBSSHForwardingNestedVars1031() {
    }

}
