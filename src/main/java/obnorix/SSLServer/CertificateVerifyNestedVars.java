package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record with no fields; it only exists as a distinct type derived from FpcBaseRecordType.
 */
final class CertificateVerifyNestedVars extends FpcBaseRecordType
{
    public CertificateVerifyNestedVars()
    {
    }
}
