package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record with two byte-array fields, both null until assigned.
 */
final class ExtensionsScope extends FpcBaseRecordType {
    public byte[] hiddenExtensions;
    public byte[] Extensions;

    public ExtensionsScope() {
        super();
    }
}
