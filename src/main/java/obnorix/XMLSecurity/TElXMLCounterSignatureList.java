/*
 * Keeps an ordered list of counter-signature objects that it owns. delete, clear and Destroy free
 * each removed item, so callers must not free items they added or use them after removal. Reads
 * and deletes check the index and raise an error outside 0..count-1.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLCounterSignatureList extends TObject
{
    static   {
    fpc_init_typed_consts_helper();}

    protected ArrayList FCounterSignatures = new ArrayList();

    /**
     * Null is rejected with -1 and not stored; otherwise the index returned by add_2 is passed
     * back.
     */
    public final int add(TElXMLCounterSignature CounterSignature)
    {
        int Result;
        if (CounterSignature == null)
            Result = -1;
        else
            Result = FCounterSignatures.add_2(CounterSignature);
        return Result;
    }

    public final void clear()
    {
        int LoopEnd;
        int I;
        LoopEnd = FCounterSignatures.getCount() - 1;
        I = -1;
        // Each item is freed and its slot set to null before the final list clear; when the list
        // is empty the loop is skipped.
        if (LoopEnd >= 0)                do            {
            I++;
            ((TElXMLCounterSignature) FCounterSignatures.getItem(I)).Free();
            FCounterSignatures.setItem(I, null);
        } while (!(LoopEnd == I));
        FCounterSignatures.clear();
    }

    public final void delete(int Index)
    {
        if ((Index < 0) || (getCount() <= Index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        ((TElXMLCounterSignature) FCounterSignatures.getItem(Index)).Free();
        FCounterSignatures.removeAt(Index);
    }

    /**
     * clear runs first so the items are freed before the list that holds them is released.
     */
    @Override public void Destroy()
    {
        clear();
        Object stackTempFpcTryFin0[] = new Object[1];
        stackTempFpcTryFin0[0] = FCounterSignatures;
        SBUtils.freeAndNil(stackTempFpcTryFin0);
        FCounterSignatures = (ArrayList) stackTempFpcTryFin0[0];
        super.Destroy();
    }

    public final int getCount()
    {
        return FCounterSignatures.getCount();
    }

    public final TElXMLCounterSignature getCounterSignature(int Index)
    {
        if ((Index < 0) || (getCount() <= Index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        return (TElXMLCounterSignature) FCounterSignatures.getItem(Index);
    }

    /**
     * Unlike add, this does no null filtering and no bounds check here; the value goes straight to
     * the list's insert.
     */
    public final void insert(int Index, TElXMLCounterSignature CounterSignature)
    {
        FCounterSignatures.insert(Index, CounterSignature);
    }

    /**
     ** typed constant initialization trampoline
     **/
    public static void fpc_init_typed_consts_helper()
    {
    }

}
