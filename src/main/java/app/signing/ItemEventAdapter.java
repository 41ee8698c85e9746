/*
 * Passes a user-change event, with its kind, user name and flags, unchanged to the server
 * wrapper's forwardUserChange method.
 */
package app.signing;

final class ItemEventAdapter implements ItemEventListener
{
    private final FtpsServerWrapper server;
    
    public ItemEventAdapter(FtpsServerWrapper form)
    {
        super();
        server = form;
    }
    
    @Override
    public final void fireItemEvent(Object sender, int changeKind, String userName, int changeFlags)
    {
        server.forwardUserChange(sender, changeKind, userName, changeFlags);
    }
}
