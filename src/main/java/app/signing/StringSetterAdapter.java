/*
 * Forwards each string event and its sender unchanged to the client's forwardControlSend handler.
 */
package app.signing;

final class StringSetterAdapter implements ObjectStringListener
{
    private final SecureFtpClient client;
    
    public StringSetterAdapter(SecureFtpClient form)
    {
        super();
        client = form;
    }
    
    @Override
    public final void fireEvent(Object sender, String item)
    {
        client.forwardControlSend(sender, item);
    }
}
