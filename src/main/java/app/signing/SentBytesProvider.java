/*
 * Lets the auth options read the owning client's sent-byte total through HandleProvider, passing
 * the context object on.
 */
package app.signing;

final class SentBytesProvider implements HandleProvider {
    public SentBytesProvider(SimpleTlsClient simpleTlsClient) {
        this.owner = simpleTlsClient;
    }

    @Override
    public final long getHandle(Object contextObject) {
        return this.owner.sentBytesOf(contextObject);
    }

    private final SimpleTlsClient owner;
}
