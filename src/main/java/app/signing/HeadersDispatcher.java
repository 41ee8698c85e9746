/*
 * Relays each headers callback to every registered StringListListener in registration order. It
 * passes itself as the sender, along with the same header list object. The list of listeners is
 * created on the first non-null addListener call.
 */
package app.signing;

import java.util.ArrayList;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;

public class HeadersDispatcher implements TSBHTTPHeadersEvent.Callback
{
    protected ArrayList<StringListListener> fTSBHTTPHeadersEventListeners;
    
    public HeadersDispatcher()
    {
        super();
    }
    
    /**
     * Null listeners are dropped; a listener added twice is called twice per callback.
     */
    public void addListener(StringListListener aListener)
    {
        if (aListener == null)
            return;
        
        if (fTSBHTTPHeadersEventListeners == null)
            fTSBHTTPHeadersEventListeners = new ArrayList<>();
        
        fTSBHTTPHeadersEventListeners.add(aListener);
    }
    
    @Override
    public final void tsbhttpHeadersEventCallback(TObject lSender, TElStringList lHeaders)
    {
        int lCount = fTSBHTTPHeadersEventListeners.size();
        for(int lI = 0; lI <= lCount - 1; lI++)
            fTSBHTTPHeadersEventListeners.get(lI).fireListEvent(this, lHeaders);
    }

}
