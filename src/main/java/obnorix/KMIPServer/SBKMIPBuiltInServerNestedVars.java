package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseRecordType;

// Holds the enclosing server for use by nested routines.
final class SBKMIPBuiltInServerNestedVars extends FpcBaseRecordType
{
    /**
     * Set by the server before nested routines run; they read the server through this field rather
     * than a captured reference.
     */
    public TElKMIPBuiltInServer server;


    public SBKMIPBuiltInServerNestedVars()
    {
    }
}
