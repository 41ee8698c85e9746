/*
 * Keeps a list of Include elements in an ArrayList and frees them itself: clear and delete free
 * the elements they remove, and Destroy clears before freeing the container. add skips null and
 * returns -1. getInclude and delete reject indexes outside 0..getCount()-1, while insert passes
 * straight to the container unchecked.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLIncludeList extends TObject {
    protected ArrayList FIncludes = new ArrayList();

    public final int add(TElXMLInclude AInclude) {
        int Result;


        if ((AInclude != null)) {
            Result = FIncludes.add_2(AInclude);
        } else {
            Result = -1;
        }

        return Result;
    }

    public final void clear() {
        // Frees each element and blanks its slot before emptying the container, so no freed
        // element stays reachable.
        for (int stop = FIncludes.getCount() - 1, Idx = 0; Idx <= stop; ++Idx) {
            ((TElXMLInclude) FIncludes.getItem(Idx)).Free();
            FIncludes.setItem(Idx, null);
        }

        FIncludes.clear();
    }

    public final void delete(int Index) {
        if ((Index < 0) || (getCount() <= Index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }

        ((TElXMLInclude) FIncludes.getItem(Index)).Free();
        // Removal follows freeing, so later items shift down: deleting index 0 of 3 moves the old
        // index 1 to index 0.
        FIncludes.removeAt(Index);
    }

    @Override
    public void Destroy() {


        // Clearing first frees the elements while the container still exists.
        this.clear();
        Object[] LcopyOfFIncludes = {FIncludes};
        SBUtils.freeAndNil(LcopyOfFIncludes);
        FIncludes = (ArrayList) LcopyOfFIncludes[0];
        super.Destroy();
    }

    public final int getCount() {
        int Result;
        Result = FIncludes.getCount();

        return Result;
    }

    public final TElXMLInclude getInclude(int Index) {
        TElXMLInclude Result;


        if ((Index < 0) || (getCount() <= Index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }

        Result = (TElXMLInclude) FIncludes.getItem(Index);

        return Result;
    }

    public final void insert(int Index, TElXMLInclude Item) {
        FIncludes.insert(Index, Item);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
