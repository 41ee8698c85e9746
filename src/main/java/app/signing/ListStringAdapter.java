/*
 * Forwards each text-data string and its sender unchanged to the client's forwardTextDataLine
 * handler.
 */
package app.signing;

final class ListStringAdapter implements ObjectStringListener
{
    private final SecureFtpClient client;
    
    public ListStringAdapter(SecureFtpClient form)
    {
        super();
        client = form;
    }
    
    @Override
    public final void fireEvent(Object sender, String textData)
    {
        client.forwardTextDataLine(sender, textData);
    }
}
