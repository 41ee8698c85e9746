/*
 * Keeps an ordered, owning collection of TElOfficeOpenXMLOverride objects in an ArrayList, indexed
 * from 0. delete, clear and Destroy call Free on every item they drop, so items read with
 * getOverride stay owned by the list. delete and getOverride raise EElOfficeXMLError for
 * out-of-range indexes.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElOfficeOpenXMLOverrideList extends TObject
{
    protected ArrayList FOverrides;

    public final int add(TElOfficeOpenXMLOverride teooxmlo)
    {
        // A null override is rejected with -1 instead of being stored.
        return teooxmlo == null ? -1 : FOverrides.add_2(teooxmlo);
    }

    public final void clear()
    {
        int lv1 = 0;
        int lv1_to = FOverrides.getCount() - 1;
        // Skips the loop for an empty list, where the bound is -1. With 2 items it frees indices 0
        // and 1, then stops.
        if (lv1_to >= lv1)
        {
            for (;true; ++lv1)
            {
                ((TElOfficeOpenXMLOverride)
                    FOverrides.getItem(lv1)).Free();
                FOverrides.setItem(lv1, null);
                if (lv1 == lv1_to)
                {
                    break;
                }

            }

        }

        FOverrides.clear();
    }

    public final void delete(int index)
    {
        if (index < 0 || getCount() <= index)
            throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", 
                index);

        ((TElOfficeOpenXMLOverride)
            FOverrides.getItem(index)).Free();
        FOverrides.removeAt(index);
    }

    public TElOfficeOpenXMLOverrideList()
    {
        FOverrides = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        clear();
        // freeAndNil receives the list through a one-element array, and the slot is written back
        // to the field afterwards.
        Object[] tmpRefParam0 = new Object[] {FOverrides};
        SBUtils.freeAndNil(tmpRefParam0);
        FOverrides = (ArrayList)tmpRefParam0[0];
        super.Destroy();
    }

    public final int getCount()
    {
        return FOverrides.getCount();
    }

    public final TElOfficeOpenXMLOverride getOverride(int index)
    {
        if (index < 0 || getCount() <= index)
            throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", 
                index);

        return (TElOfficeOpenXMLOverride)
            FOverrides.getItem(index);
    }

    public final void insert(int index, TElOfficeOpenXMLOverride teooxmlo)
    {
        FOverrides.insert(index, teooxmlo);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
