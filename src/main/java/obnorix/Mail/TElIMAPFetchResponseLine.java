/*
 * Groups the name and value items that belong to one fetched message, identified by an integer ID.
 * Items are appended one by one and found by position or by name, with the first match winning.
 * The line owns its items and frees them in clear and Destroy. copyFrom rebuilds this line as a
 * copy of another one, which is how a fetch response merges lines.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElIMAPFetchResponseLine extends TObject
{
    final public int getCount()
    {
        if (FItems != null)
            return FItems.length;
        else
            return 0;
    }

    /**
     * Grows the array by exactly one slot; the item becomes owned by this line and is freed when
     * the line is cleared.
     */
    final public void add(TElIMAPFetchResponseItem item)
    {
        int len = FItems != null ? FItems.length : 0;
        FItems = (TElIMAPFetchResponseItem[])system.fpc_setlength_dynarr_generic(FItems,new TElIMAPFetchResponseItem[len + 1],false,true);
        FItems[len] = item;
    }

    /**
     * The index must be in 0..getCount()-1, or the array access throws.
     */
    final public TElIMAPFetchResponseItem get(int index)
    {
        return FItems[index];
    }

    /**
     * Compares names through stringEquals with true as its third argument and returns null when no
     * item matches, including on an empty line.
     */
    final public TElIMAPFetchResponseItem getByName(String name)
    {
        TElIMAPFetchResponseItem result = null;
        int i = 0;
        result = null;
        i = 0;
        for (int stop = (FItems != null ? FItems.length : 0) - 1;stop >= i;i++)
        {
            if (SBStrUtils.stringEquals(name,FItems[i].getName(),true))
            {
                result = FItems[i];
                return result;
            }
        }
        return result;
    }

    final public void clear()
    {
        int i = 0;
        for (int stop = (FItems != null ? FItems.length : 0) - 1;stop >= i;i++)
        {
            Object[] _compoundTmp0 = new Object[]{FItems[i]};
            SBUtils.freeAndNil(_compoundTmp0);
            FItems[i] = (TElIMAPFetchResponseItem)_compoundTmp0[0];
        }
        FItems = new TElIMAPFetchResponseItem[0];
    }

    /**
     * The target is cleared first, so after the copy it holds only the source's items. Each copy
     * keeps just the name and raw value, which makes the new items independent of the source's
     * lifetime.
     */
    public final void copyFrom(TElIMAPFetchResponseLine line)
    {
        TElIMAPFetchResponseItem item = null;
        int i = 0;
        clear();
        FID = line.getID();
        i = 0;
        for (int stop = line.getCount() - 1;stop >= i;i++)
        {
            item = line.get(i);
            add(new TElIMAPFetchResponseItem(item.getName(),item.getRawValue()));
        }
    }

    public int getID()
    {
        return FID;
    }

    public final TElIMAPFetchResponseItem getItems(String name)
    {
        return getByName(name);
    }

    protected int FID = 0;
    protected TElIMAPFetchResponseItem[] FItems;

    public TElIMAPFetchResponseLine(int id)
    {
        super();
        FID = id;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElIMAPFetchResponseLine()
    {
    }

    public void Destroy()
    {
        clear();
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
