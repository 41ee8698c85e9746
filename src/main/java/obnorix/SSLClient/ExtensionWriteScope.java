package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record with two byte-array fields, both null until assigned.
 */
final class ExtensionWriteScope extends FpcBaseRecordType {
    public byte[] hiddenExtensions;
    public byte[] Extensions;

    public ExtensionWriteScope() {
        super();
    }
}
