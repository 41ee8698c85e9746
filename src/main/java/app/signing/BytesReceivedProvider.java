/*
 * Exposes a SecureHttpClient's received byte count as a HandleProvider, passing the tag straight
 * through to getBytesReceived.
 */
package app.signing;

final class BytesReceivedProvider implements HandleProvider
{
    private final SecureHttpClient owner;
    
    public BytesReceivedProvider(SecureHttpClient owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final long getHandle(Object tag)
    {
        return owner.getBytesReceived(tag);
    }
}
