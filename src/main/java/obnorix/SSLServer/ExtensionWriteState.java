package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding two extension byte arrays; both start null until assigned.
 */
final class ExtensionWriteState extends FpcBaseRecordType
{
    public byte[] hiddenExtensions;
    
    public byte[] Extensions;
    
    public ExtensionWriteState()
    {
    }
}
