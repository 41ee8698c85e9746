/*
 * Record declaring no fields; its sole constructor just invokes the base record constructor.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSSHKeyStorage$$_fpc_nestedvars$38 extends FpcBaseRecordType {
    
    public $SBSSHKeyStorage$$_fpc_nestedvars$38() {
      super();
      }
    
  }
