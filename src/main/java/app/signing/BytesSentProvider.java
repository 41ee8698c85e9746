/*
 * Lets a HandleProvider caller read its SecureHttpClient's sent byte count; the tag passes
 * unchanged to getBytesSent.
 */
package app.signing;

final class BytesSentProvider implements HandleProvider
{
    private final SecureHttpClient owner;
    
    public BytesSentProvider(SecureHttpClient owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final long getHandle(Object tag)
    {
        return owner.getBytesSent(tag);
    }
}
