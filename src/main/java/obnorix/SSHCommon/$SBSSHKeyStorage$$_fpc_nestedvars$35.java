/*
 * Record with one public field, $self, of type TElSSHKey, unset (null) after construction.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSSHKeyStorage$$_fpc_nestedvars$35 extends FpcBaseRecordType {
      public TElSSHKey $self;
    
    public $SBSSHKeyStorage$$_fpc_nestedvars$35() {
      super();
      }
    
  }
