/*
 * Lets the auth options read the owning client's received-byte total through HandleProvider,
 * passing the context object on.
 */
package app.signing;

final class ReceivedBytesProvider implements HandleProvider {
    public ReceivedBytesProvider(SimpleTlsClient simpleTlsClient) {
        this.owner = simpleTlsClient;
    }

    @Override
    public final long getHandle(Object contextObject) {
        return this.owner.receivedBytesOf(contextObject);
    }

    private final SimpleTlsClient owner;
}
