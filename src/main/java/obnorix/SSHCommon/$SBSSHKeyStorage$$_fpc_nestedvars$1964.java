/*
 * Record type without fields; its constructor does nothing beyond calling the superclass.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSSHKeyStorage$$_fpc_nestedvars$1964 extends FpcBaseRecordType {
    
    public $SBSSHKeyStorage$$_fpc_nestedvars$1964() {
      super();
      }
    
  }
