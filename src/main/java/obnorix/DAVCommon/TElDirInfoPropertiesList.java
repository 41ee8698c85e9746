/*
 * Keeps an owning list of TElDirInfoProperty items. Destroy and clear call Free on every item,
 * while remove only drops the entry. Index lookups return null for an out-of-range index rather
 * than throwing.
 */
package obnorix.DAVCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDirInfoPropertiesList extends TSBBaseObject
{
    protected ArrayList FList;
    public TElDirInfoPropertiesList()
    {
        FList = new ArrayList();
    }

    public void Destroy()
    {
        int I;
        {
            I = 0;
            while (I < FList.getCount())
            {
                ((TElDirInfoProperty)(FList.getItem(I))).Free();
                I++;
            }
        }
        Object[] holder = new Object[] { FList };
        SBUtils.freeAndNil(holder);
        FList = (ArrayList)(holder[0]);
        super.Destroy();
    }

    public final TElDirInfoProperty getSubProperty(int index)
    {
        TElDirInfoProperty Result;
        Result = null;
        if ((index < 0) || (FList.getCount() <= index))
            return Result;
        Result = (TElDirInfoProperty)(FList.getItem(index));
        return Result;
    }

    public final int getSubPropertyCount()
    {
        return FList.getCount();
    }

    /**
     * True only for exactly one item; an empty list or one with two items both give false.
     */
    public final boolean getIsSingle()
    {
        return FList.getCount() == 1;
    }

    /**
     * Returns null unless the list holds exactly one item; with two items it does not fall back to
     * the first.
     */
    public final TElDirInfoProperty getSingleProperty()
    {
        TElDirInfoProperty Result;
        Result = null;
        if (FList.getCount() != 1)
            return Result;
        Result = (TElDirInfoProperty)(FList.getItem(0));
        return Result;
    }

    public final void add(TElDirInfoProperty prop)
    {
        FList.add_2(prop);
    }

    /**
     * The index goes straight to ArrayList.insert with no range check here.
     */
    public final void insert(int index, TElDirInfoProperty prop)
    {
        FList.insert(index, prop);
    }

    /**
     * An out-of-range index is ignored; the property is not freed.
     */
    public final void remove(int index)
    {
        if ((index < 0) || (FList.getCount() <= index))
            return ;
        FList.removeAt(index);
    }

    /**
     * Frees every item and empties the list, but unlike Destroy the list stays usable.
     */
    public final void clear()
    {
        int I;
        {
            for (I = 0; I <= FList.getCount() - 1; I++)
                ((TElDirInfoProperty)(FList.getItem(I))).Free();
        }
        FList.clear();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
