/*
 * Keeps an ordered list that owns its capability information objects. add creates an empty item
 * and returns its index for the caller to fill, and remove, clear and Destroy free items before
 * dropping them. assign rebuilds this list from deep copies of another list's items.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPCapabilityInformationList extends TSBBaseObject 
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    /**
     * Each entry is created by add and freed by remove, clear or Destroy.
     */
    protected ArrayList FItems = new ArrayList();

    public void Destroy() 
    {
        if (this.FItems.getCount() > 0) 
        {
            this.clear();
        }
        // freeAndNil receives the list through a one-element array so it can release it and hand
        // back the cleared reference.
        Object[] homeObj =new Object[]{this.FItems};
        SBUtils.freeAndNil(homeObj);
        this.FItems = (ArrayList)homeObj[0];
        super.Destroy();
    }

    public final void assign(TElKMIPCapabilityInformationList list) 
    {
        // Existing items are freed first. Passing null leaves the list empty.
        this.clear();
        if (list != null) 
        {
            int i = -1;
            int last = list.getCount() - 1;
            if (last >= 0) 
            {
                do 
                {
                    ++i;
                    // add appends a new item and returns its index. getItems turns that index into
                    // the item, which then copies the source item's fields.
                    this.getItems(this.add()).assign(list.tElKMIPCapabilityInformationList$Items$public$getter$782(i));
                } while (last > i);
            }
        }

    }

    protected final TElKMIPCapabilityInformation getItems(int index) 
    {
        // An index at or past the count yields null instead of an item. For example, index 3 on a
        // three-item list returns null.
        TElKMIPCapabilityInformation result = this.FItems.getCount() <= index 
                ? null 
                : ((TElKMIPCapabilityInformation)this.FItems.getItem(index));
        return result;
    }

    public final TElKMIPCapabilityInformation getItem(int index) 
    {
        TElKMIPCapabilityInformation result = this.getItems(index);
        return result;
    }

    public final int getCount() 
    {
        int result = this.FItems.getCount();
        return result;
    }

    public final void remove(int index) 
    {
        ((TElKMIPCapabilityInformation)this.FItems.getItem(index)).Free();
        // The item is freed first, then its slot is removed, which shifts later items down by one.
        this.FItems.removeAt(index);
    }

    public final int add() 
    {
        int result = this.FItems.add_2(new TElKMIPCapabilityInformation());
        return result;
    }

    public final void clear() 
    {
        int i = -1;
        int last = this.FItems.getCount() - 1;
        if (last >= 0) 
        {
            do 
            {
                ++i;
                ((TObject)this.FItems.getItem(i)).Free();
            } while (last > i);
        }

        // Each item is freed in index order before the list itself is emptied.
        this.FItems.clear();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    public final TElKMIPCapabilityInformation tElKMIPCapabilityInformationList$Items$public$getter$782(int index)
    {
        TElKMIPCapabilityInformation result = this.getItems(index);
        return result;
    }

}
