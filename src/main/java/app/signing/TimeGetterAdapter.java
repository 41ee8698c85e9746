package app.signing;

/**
 * Answers handle requests with the client's bytes-received value for the sender.
 */
final class TimeGetterAdapter implements HandleProvider
{
    private final SecureFtpClient client;
    
    public TimeGetterAdapter(SecureFtpClient form)
    {
        super();
        client = form;
    }
    
    @Override
    public final long getHandle(Object sender)
    {
        return client.getBytesReceivedCallback(sender);
    }
}
