/*
 * Added to SecureHttpClient's receiving-headers dispatcher in initEvents; hands each context and
 * header list to dispatchReceivingHeaders, which appends the received lines to incomingHeaders.
 */
package app.signing;

import obnorix.Base.TElStringList;

final class ReceivingHeadersListener implements StringListListener
{
    private final SecureHttpClient owner;
    
    public ReceivingHeadersListener(SecureHttpClient owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void fireListEvent(Object context, TElStringList list)
    {
        owner.dispatchReceivingHeaders(context, list);
    }
}
