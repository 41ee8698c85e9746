/*
 * Keeps an ordered list of timestamp objects that it owns. delete, clear and Destroy free each
 * removed item, and reads and deletes raise an error for an index outside 0..count-1.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLCustomTimestampList extends TObject
{
    static   {
    fpc_init_typed_consts_helper();}

    protected ArrayList FTimestamps = new ArrayList();

    /**
     * Null gives -1 and is not stored. Unlike in the counter-signature list, add, getTimestamp and
     * insert are not final, so subclasses may override them.
     */
    public int add(TElXMLCustomTimestamp Timestamp)
    {
        int Result;
        if (Timestamp == null)
            Result = -1;
        else
            Result = FTimestamps.add_2(Timestamp);
        return Result;
    }

    public final void clear()
    {
        int LoopEnd;
        int I;
        LoopEnd = FTimestamps.getCount() - 1;
        I = -1;
        // Each item is freed and its slot set to null before the final list clear; when the list
        // is empty the loop is skipped.
        if (LoopEnd >= 0)                do            {
            I++;
            ((TElXMLCustomTimestamp) FTimestamps.getItem(I)).Free();
            FTimestamps.setItem(I, null);
        } while (!(LoopEnd == I));
        FTimestamps.clear();
    }

    /**
     * Frees the item before removing it, so a reference obtained earlier from getTimestamp must
     * not be used afterwards.
     */
    public final void delete(int Index)
    {
        if ((Index < 0) || (getCount() <= Index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        ((TElXMLCustomTimestamp) FTimestamps.getItem(Index)).Free();
        FTimestamps.removeAt(Index);
    }

    @Override public void Destroy()
    {
        // Items are freed through clear before the list itself is released.
        clear();
        Object stackTempFpcTryFin0[] = new Object[1];
        stackTempFpcTryFin0[0] = FTimestamps;
        SBUtils.freeAndNil(stackTempFpcTryFin0);
        FTimestamps = (ArrayList) stackTempFpcTryFin0[0];
        super.Destroy();
    }

    public final int getCount()
    {
        return FTimestamps.getCount();
    }

    public TElXMLCustomTimestamp getTimestamp(int Index)
    {
        if ((Index < 0) || (getCount() <= Index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        return (TElXMLCustomTimestamp) FTimestamps.getItem(Index);
    }

    public void insert(int Index, TElXMLCustomTimestamp Timestamp)
    {
        FTimestamps.insert(Index, Timestamp);
    }

    /**
     ** typed constant initialization trampoline
     **/
    public static void fpc_init_typed_consts_helper()
    {
    }

}
