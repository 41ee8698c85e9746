/*
 * Answers a handle request with the client's bytes-sent value for the given sender.
 */
package app.signing;

final class SizeGetterAdapter implements HandleProvider
{
    private final SecureFtpClient client;
    
    public SizeGetterAdapter(SecureFtpClient form)
    {
        super();
        client = form;
    }
    
    @Override
    public final long getHandle(Object sender)
    {
        return client.getBytesSentCallback(sender);
    }
}
