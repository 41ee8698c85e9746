/*
 * Answers a handle request with the client's data-bytes-sent value for the given sender.
 */
package app.signing;

final class FlagGetterAdapter implements HandleProvider
{
    private final SecureFtpClient client;
    
    public FlagGetterAdapter(SecureFtpClient form)
    {
        super();
        client = form;
    }
    
    @Override
    public final long getHandle(Object sender)
    {
        return client.getDataBytesSentCallback(sender);
    }
}
