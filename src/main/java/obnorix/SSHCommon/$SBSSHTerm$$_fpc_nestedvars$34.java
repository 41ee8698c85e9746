/*
 * Empty record: no fields, just a constructor calling super.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSSHTerm$$_fpc_nestedvars$34 extends FpcBaseRecordType {
    
    public $SBSSHTerm$$_fpc_nestedvars$34() {
      super();
      }
    
  }
