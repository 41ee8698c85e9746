/*
 * Broadcasts each text value callback to every registered ObjectStringListener in the order they
 * were added, with itself as the sender. addListener skips null and creates the list on first use.
 */
package app.signing;

import java.util.ArrayList;

import org.freepascal.rtl.TObject;

import obnorix.FTPSClient.TSBFTPSTextDataAsStringEvent;

public class TextDataDispatcher implements TSBFTPSTextDataAsStringEvent.Callback
{
    protected ArrayList<ObjectStringListener> fTSBFTPSTextDataAsStringEventListeners;
    
    public TextDataDispatcher()
    {
        super();
    }
    
    public void addListener(ObjectStringListener aListener)
    {
        if (aListener == null)
            return;
        
        if (fTSBFTPSTextDataAsStringEventListeners == null)
            fTSBFTPSTextDataAsStringEventListeners = new ArrayList<>();
        
        fTSBFTPSTextDataAsStringEventListeners.add(aListener);
    }
    
    @Override
    public final void tsbftpsTextDataAsStringEventCallback(TObject lSender, String lValue)
    {
        // The size is read once, so listeners added during the loop are first called on the next
        // callback.
        int lCount = fTSBFTPSTextDataAsStringEventListeners.size();
        for(int lI = 0; lI <= lCount - 1; lI++)
            fTSBFTPSTextDataAsStringEventListeners.get(lI).fireEvent(this, lValue);
    }

}
