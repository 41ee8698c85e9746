package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding only a reference to the owning $self.
 */
final class $SBSSLClient$$_fpc_nestedvars$484 extends FpcBaseRecordType {
    public TElSSLClient $self;

    public $SBSSLClient$$_fpc_nestedvars$484() {
        super();
    }
}
