/*
 * Passes each string event and its sender unchanged to the client's forwardControlReceive handler.
 */
package app.signing;

final class ErrorStringAdapter implements ObjectStringListener
{
    private final SecureFtpClient client;
    
    public ErrorStringAdapter(SecureFtpClient form)
    {
        super();
        client = form;
    }
    
    @Override
    public final void fireEvent(Object sender, String response)
    {
        client.forwardControlReceive(sender, response);
    }
}
