/*
 * Keeps an ordered list of mailbox descriptions that it owns. add appends one entry, get and
 * getCount give indexed access, and clear frees every entry before emptying the list. Destroy
 * calls clear, so entries must not be freed by anyone else.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElIMAPMailBoxesList extends TObject
{
    /**
     * Grows the array by one slot per call, so building a list of n entries copies the array n
     * times.
     */
    public final void add(TElIMAPMailBoxInfo info)
    {
        int len = FItems != null ? FItems.length : 0;
        FItems = (TElIMAPMailBoxInfo[])system.fpc_setlength_dynarr_generic(FItems,new TElIMAPMailBoxInfo[len + 1],false,true);
        FItems[len] = info;
    }

    /**
     * The index must be in 0..getCount()-1, or the array access throws, and it also throws before
     * the first add.
     */
    public final TElIMAPMailBoxInfo get(int index)
    {
        return FItems[index];
    }

    public final int getCount()
    {
        if (FItems != null)
            return FItems.length;
        else
            return 0;
    }

    /**
     * Leaves an empty array rather than null; getCount returns 0 either way.
     */
    public final void clear()
    {
        int i = 0;
        for (int stop = (FItems != null ? FItems.length : 0) - 1;stop >= i;i++)
        {
            Object[] _compoundTmp0 = new Object[]{FItems[i]};
            SBUtils.freeAndNil(_compoundTmp0);
            FItems[i] = (TElIMAPMailBoxInfo)_compoundTmp0[0];
        }
        FItems = new TElIMAPMailBoxInfo[0];
    }

    protected TElIMAPMailBoxInfo[] FItems;

    public TElIMAPMailBoxesList()
    {
        super();
    }

    static
    {
        fpc_init_typed_consts_helper();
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
