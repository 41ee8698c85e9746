package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record carrying only a reference to the owning server; it starts null until assigned.
 */
final class ConfigureVars extends FpcBaseRecordType
{
    public TElSSLServer self;
    
    public ConfigureVars()
    {
    }
}
