package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record carrying only a reference to the owning server; it starts null until assigned.
 */
final class SBSSLServerNestedVars418 extends FpcBaseRecordType
{
    public TElSSLServer self;
    
    public SBSSLServerNestedVars418()
    {
    }
}
