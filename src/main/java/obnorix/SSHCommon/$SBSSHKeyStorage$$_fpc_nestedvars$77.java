/*
 * Record grouping a TElSSHKey in $self, a byte array Buffer and a TSBInteger Size; all three are
 * null after construction.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TSBInteger;

final class $SBSSHKeyStorage$$_fpc_nestedvars$77 extends FpcBaseRecordType {
      public TElSSHKey $self;
    public byte[] Buffer;
    public TSBInteger Size;
    
    public $SBSSHKeyStorage$$_fpc_nestedvars$77() {
      super();
      }
    
  }
