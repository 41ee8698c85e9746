/*
 * Keeps a list of TElXMLAnyType items that it owns: clear, delete and Destroy free the items they
 * remove. getItem and delete reject indexes outside 0..count-1 with an error, while add silently
 * skips null.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLAnyTypeList extends TObject {
    protected ArrayList FItems;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final void assign(TElXMLAnyTypeList Source, short NewVersion)
    {
        int i;
        int sourcecount;
        TElXMLAnyType anyType;
        // The existing items are freed first. Each source item is then deep-copied with clone_2,
        // so each copy keeps that item's own version.
        clear();
        sourcecount = Source.FItems.getCount();
        for(int __repeatvar0 = 0; __repeatvar0 < sourcecount; __repeatvar0++)
        {
            i = __repeatvar0;
            anyType = (TElXMLAnyType)Source.FItems.getItem(i);
            FItems.add_2(anyType.clone_2());
        }
    }

    public final int add(TElXMLAnyType Item)
    {
        int Result;
        Result = -1;
        // A null item is rejected with -1, and the list is left unchanged.
        if(Item == null)
            return Result;
        Result = FItems.add_2(Item);
        return Result;
    }

    public final void clear()
    {
        int i;
        TElXMLAnyType anyType;
        int ccount;
        ccount = FItems.getCount();
        for(int __repeatvar0 = 0; __repeatvar0 < ccount; __repeatvar0++)
        {
            i = __repeatvar0;
            anyType = (TElXMLAnyType)FItems.getItem(i);
            // Each item is freed and its slot nulled before the list itself is emptied.
            anyType.Free();
            FItems.setItem(i, null);
        }
        FItems.clear();
    }

    public final void delete(int Idx)
    {
        // Valid indexes run from 0 to count-1. The item is freed before its slot is removed.
        if((Idx < 0) || (getCount() <= Idx))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Idx);
        ((TElXMLAnyType)FItems.getItem(Idx)).Free();
        FItems.removeAt(Idx);
    }

    public void Destroy()
    {
        Object[] aObj;
        clear();
        aObj = new Object[1];
        aObj[0] = FItems;
        SBUtils.freeAndNil(aObj);
        FItems = (ArrayList)aObj[0];
        super.Destroy();
    }

    public final int getCount()
    {
        int Result;
        Result = FItems.getCount();
        return Result;
    }

    public final TElXMLAnyType getItem(int Idx)
    {
        TElXMLAnyType Result;
        if((Idx < 0) || (getCount() <= Idx))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Idx);
        Result = (TElXMLAnyType)FItems.getItem(Idx);
        return Result;
    }

    public final void insert(int Idx, TElXMLAnyType Value)
    {
        // Takes ownership of Value. Unlike add, it does not filter out null.
        FItems.insert(Idx, Value);
    }

    public TElXMLAnyTypeList ()
    {
        FItems = new ArrayList();
    }

}
