package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record type with no fields; it only supplies the base record behaviour.
 */
final class ExtensionDeactivateScope extends FpcBaseRecordType {
    public ExtensionDeactivateScope() {
        super();
    }
}
