/*
 * Keeps an ordered, owning list of TElXMLReference objects in an ArrayList. add and insert put
 * references in, and delete and clear free them as they take them out. Destroy runs clear before
 * it frees the list itself. A null reference is refused by add, which returns -1, and is skipped
 * by insert.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;

public class TElXMLReferenceList extends TObject
{
    protected ArrayList FRefs = new ArrayList();
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Creates a fresh empty reference, which the list then owns, and returns the result of add_2.
     */
    public final int add()
    {
        int Result;
        Result = FRefs.add_2(new TElXMLReference());
        return Result;
    }
    
    public final int add(TElXMLReference elem)
    {
        int Result;
        if (elem == null) {
            Result = -1;
        } else {
            Result = FRefs.add_2(elem);
        }
        return Result;
    }
    
    /**
     * Each reference is freed and its slot set to null before the list is emptied, so no freed
     * object stays reachable through the list.
     */
    public void clear()
    {
        int i;
        if (FRefs.getCount() - 1 >= 0)
        for (i = 0; i <= FRefs.getCount() - 1; i++) {
            ((TElXMLReference) FRefs.getItem(i)).Free();
            FRefs.setItem(i, null);
        }
        FRefs.clear();
    }
    
    /**
     * Rejects any index outside 0..getCount()-1 with error 724995; with 3 items, index 3 throws.
     */
    public final void delete(int Index)
    {
        if (Index < 0 || getCount() <= Index) {
            throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
        }
        ((TElXMLReference) FRefs.getItem(Index)).Free();
        FRefs.removeAt(Index);
    }
    
    @Override
    public void Destroy()
    {
        clear();
        Object[] refsHolder = { FRefs };
        SBUtils.freeAndNil(refsHolder);
        FRefs = (ArrayList) refsHolder[0];
        super.Destroy();
    }
    
    public final int getCount()
    {
        int Result;
        Result = FRefs.getCount();
        return Result;
    }
    
    public final TElXMLReference getReference(int Index)
    {
        TElXMLReference Result;
        if (Index < 0 || getCount() <= Index) {
            throw new EElXMLError(724995, "Index out of bounds (%d).", Index);
        }
        Result = (TElXMLReference) FRefs.getItem(Index);
        return Result;
    }
    
    public final int indexOf(TElXMLReference elem)
    {
        int Result;
        Result = FRefs.indexOf(elem);
        return Result;
    }
    
    /**
     * A null elem is dropped with no error, and index checking is left to FRefs.insert.
     */
    public final void insert(int Index, TElXMLReference elem)
    {
        if (elem != null) {
            FRefs.insert(Index, elem);
        }
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
