/*
 * Keeps an ordered, owning collection of TElOfficeOpenXMLDefault objects in an ArrayList. Items
 * are added, inserted, read and removed by index. delete, clear and Destroy call Free on the items
 * they drop, so the list owns what it holds. delete and getDefault throw EElOfficeXMLError for any
 * index outside 0..count-1.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElOfficeOpenXMLDefaultList extends TObject
{
    protected ArrayList FDefaults;

    public final int add(TElOfficeOpenXMLDefault teooxmld)
    {
        // A null argument is not stored and yields -1; otherwise the result is whatever add_2
        // returns.
        return teooxmld == null ? -1 : FDefaults.add_2(teooxmld);
    }

    public final void clear()
    {
        int lv1 = 0;
        int lv1_to = FDefaults.getCount() - 1;
        // Guards the empty list: with a count of 0 the bound is -1 and the loop is skipped. With 3
        // items it frees indices 0, 1 and 2, then breaks after 2.
        if (lv1_to >= lv1)
        {
            for (;true; ++lv1)
            {
                ((TElOfficeOpenXMLDefault)
                    FDefaults.getItem(lv1)).Free();
                FDefaults.setItem(lv1, null);
                if (lv1 == lv1_to)
                {
                    break;
                }

            }

        }

        FDefaults.clear();
    }

    public final void delete(int index)
    {
        if (index < 0 || getCount() <= index)
            throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", 
                index);

        ((TElOfficeOpenXMLDefault)
            FDefaults.getItem(index)).Free();
        FDefaults.removeAt(index);
    }

    public TElOfficeOpenXMLDefaultList()
    {
        FDefaults = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        clear();
        Object[] tmpRefParam0 = new Object[] {FDefaults};
        SBUtils.freeAndNil(tmpRefParam0);
        FDefaults = (ArrayList)tmpRefParam0[0];
        super.Destroy();
    }

    public final int getCount()
    {
        return FDefaults.getCount();
    }

    public final TElOfficeOpenXMLDefault getDefault(int index)
    {
        if (index < 0 || getCount() <= index)
            throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", 
                index);

        return (TElOfficeOpenXMLDefault)
            FDefaults.getItem(index);
    }

    public final void insert(int index, TElOfficeOpenXMLDefault teooxmld)
    {
        FDefaults.insert(index, teooxmld);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
