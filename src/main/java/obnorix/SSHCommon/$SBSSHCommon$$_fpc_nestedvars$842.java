package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding shared state; its only field is the TElSSHClass instance in owner.
 */
final class $SBSSHCommon$$_fpc_nestedvars$842 extends FpcBaseRecordType {
      public TElSSHClass owner;
    
    public $SBSSHCommon$$_fpc_nestedvars$842() {
      super();
      }
    
  }
