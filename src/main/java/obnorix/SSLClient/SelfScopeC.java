package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding only a reference to the owning client.
 */
final class SelfScopeC extends FpcBaseRecordType {
    public TElSSLClient client;

    public SelfScopeC() {
        super();
    }
}
