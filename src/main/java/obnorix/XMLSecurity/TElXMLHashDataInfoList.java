/*
 * Keeps a list of HashDataInfo elements in an ArrayList and frees them itself: clear and delete
 * free the elements they remove, and Destroy clears before freeing the container. add skips null
 * and returns -1. getHashDataInfo and delete reject indexes outside 0..getCount()-1, while insert
 * passes straight to the container unchecked.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLHashDataInfoList extends TObject {
    protected ArrayList FHashes = new ArrayList();

    public final int add(TElXMLHashDataInfo AHashDataInfo) {
        int Result;


        if ((AHashDataInfo != null)) {
            Result = FHashes.add_2(AHashDataInfo);
        } else {
            Result = -1;
        }

        return Result;
    }

    public final void clear() {
        // Frees each element and blanks its slot before emptying the container, so no freed
        // element stays reachable through the list.
        for (int stop = FHashes.getCount() - 1, Idx = 0; Idx <= stop; ++Idx) {
            ((TElXMLHashDataInfo) FHashes.getItem(Idx)).Free();
            FHashes.setItem(Idx, null);
        }

        FHashes.clear();
    }

    public final void delete(int Index) {
        if ((Index < 0) || (getCount() <= Index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }

        ((TElXMLHashDataInfo) FHashes.getItem(Index)).Free();
        // Removal follows freeing, so later items shift down: deleting index 1 of 4 moves the old
        // index 2 to index 1.
        FHashes.removeAt(Index);
    }

    @Override
    public void Destroy() {


        // Clearing first frees the elements while the container still exists.
        this.clear();
        Object[] LcopyOfFHashes = {FHashes};
        SBUtils.freeAndNil(LcopyOfFHashes);
        FHashes = (ArrayList) LcopyOfFHashes[0];
        super.Destroy();
    }

    public final int getCount() {
        int Result;
        Result = FHashes.getCount();

        return Result;
    }

    public final TElXMLHashDataInfo getHashDataInfo(int Index) {
        TElXMLHashDataInfo Result;


        if ((Index < 0) || (getCount() <= Index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }

        Result = (TElXMLHashDataInfo) FHashes.getItem(Index);

        return Result;
    }

    public final void insert(int Index, TElXMLHashDataInfo Item) {
        FHashes.insert(Index, Item);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
