/*
 * Added to SecureHttpClient's prepared-headers dispatcher in initEvents; hands each context and
 * header list to dispatchPreparedHeaders, where the request headers are copied out and rebuilt.
 */
package app.signing;

import obnorix.Base.TElStringList;

final class PreparedHeadersListener implements StringListListener
{
    private final SecureHttpClient owner;
    
    public PreparedHeadersListener(SecureHttpClient owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void fireListEvent(Object context, TElStringList list)
    {
        owner.dispatchPreparedHeaders(context, list);
    }
}
