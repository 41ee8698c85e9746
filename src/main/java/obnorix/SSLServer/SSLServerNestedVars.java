package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Empty record type with no fields or behaviour beyond its base.
 */
final class SSLServerNestedVars extends FpcBaseRecordType
{
    /**
     * The constructor does nothing, so all state comes from the base record type.
     */
    public SSLServerNestedVars()
    {
    }
}
