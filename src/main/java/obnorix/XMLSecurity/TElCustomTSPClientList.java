/*
 * Indexed list of TElCustomTSPClient objects that can own its items. When built with ownItems
 * true, delete and clear free the clients they remove, and Destroy clears the list before freeing
 * its backing store. getTSPClient and delete raise EElXMLAdESError for an index outside 0 to
 * getCount() - 1.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.XML.EElXMLAdESError;

public class TElCustomTSPClientList extends TObject {
    protected ArrayList FTSPClients;
    protected boolean FOwnItems;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * A null client is not stored and gives -1. Otherwise the result is the position returned by
     * the backing list.
     */
    public final int add(TElCustomTSPClient client) {
        int result;
        if (client == null) {
            result = -1;
            return result;
        }
        result = FTSPClients.add_2(client);
        return result;
    }

    public final void clear() {
        if (FOwnItems) {
            int i = 0;
            int stop = FTSPClients.getCount() - 1;
            if (i <= stop) {
                do {
                    (( TElCustomTSPClient) FTSPClients.getItem(i)).Free();
                    // Nulls the slot once its client is freed, so the list never holds a freed
                    // object before it is emptied.
                    FTSPClients.setItem(i, null);
                } while (i++ != stop);
            }
        }
        FTSPClients.clear();
    }

    public TElCustomTSPClientList(boolean ownItems) {
        super();
        FTSPClients = new ArrayList();
        FOwnItems = ownItems;
    }

    public final void delete(int index) {
        if ((index < 0) || (getCount() <= index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
        }
        if (FOwnItems) {
            (( TElCustomTSPClient) FTSPClients.getItem(index)).Free();
        }
        FTSPClients.removeAt(index);
    }

    @Override
    public void Destroy() {
        clear();
        Object[] tmp0_ = new Object[1];tmp0_[0] = FTSPClients;
        SBUtils.freeAndNil(tmp0_);
        FTSPClients = ( ArrayList) tmp0_[0];
        super.Destroy();
    }

    public final int getCount() {
        int result;
        result = FTSPClients.getCount();
        return result;
    }

    public final TElCustomTSPClient getTSPClient(int index) {
        TElCustomTSPClient result;
        if ((index < 0) || (getCount() <= index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
        }
        result = ( TElCustomTSPClient) FTSPClients.getItem(index);
        return result;
    }

    /**
     * Passes straight to the backing list; unlike add, it does not filter out null clients.
     */
    public final void insert(int index, TElCustomTSPClient tspClient) {
        FTSPClients.insert(index, tspClient);
    }

    /**
     * Leaves FTSPClients unset and FOwnItems false; only the ownItems constructor creates the
     * backing list.
     */
    public TElCustomTSPClientList() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getOwnItems() {
        return FOwnItems;
    }
}
