/*
 * Answers a handle request with the client's data-bytes-received value for the given sender.
 */
package app.signing;

final class LongGetterAdapter implements HandleProvider
{
    private final SecureFtpClient client;
    
    public LongGetterAdapter(SecureFtpClient form)
    {
        super();
        client = form;
    }
    
    @Override
    public final long getHandle(Object sender)
    {
        return client.getDataBytesReceivedCallback(sender);
    }
}
