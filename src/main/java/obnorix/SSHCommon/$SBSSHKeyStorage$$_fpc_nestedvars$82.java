/*
 * Record pairing a TElSSHKey in $self with a Passphrase string; both fields are null until
 * assigned.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSSHKeyStorage$$_fpc_nestedvars$82 extends FpcBaseRecordType {
      public TElSSHKey $self;
    public String Passphrase;
    
    public $SBSSHKeyStorage$$_fpc_nestedvars$82() {
      super();
      }
    
  }
