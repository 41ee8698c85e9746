package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding only a reference to the owning owner.
 */
final class SignatureState extends FpcBaseRecordType {
    public TElSSLClient owner;

    /**
     * owner stays null until the caller assigns it; nothing here sets it.
     */
    public SignatureState() {
        super();
    }
}
