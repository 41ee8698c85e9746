/*
 * A record holding one TElSSLClient reference in the public client field, which is null after
 * construction.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SelfScopeB extends FpcBaseRecordType {
    public TElSSLClient client;

    public SelfScopeB() {
        super();
    }
}
