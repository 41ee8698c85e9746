/*
 * Record with one field, $self, a TElSSHUsers reference that stays null until assigned.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSSHCommon$$_fpc_nestedvars$1168 extends FpcBaseRecordType {
      public TElSSHUsers $self;
    
    public $SBSSHCommon$$_fpc_nestedvars$1168() {
      super();
      }
    
  }
