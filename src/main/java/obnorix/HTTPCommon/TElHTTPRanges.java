/*
 * Stores numeric range pairs in one flat array, where range i has its start at index 2i and its
 * end at 2i+1. setRangeCount sizes the array and fills every slot with -2. The per-index accessors
 * bounds-check the doubled index and return -2, or do nothing, when it falls past the end. assign
 * and clone_2 copy the whole array into another instance.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElHTTPRanges extends TObject
{
    // Ranges are stored as consecutive start/end pairs
    protected long[] FContainer;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        long[][] ContainerRef = new long[1][];
        system.fpc_initialize_array_dynarr(ContainerRef, 0);
        ContainerRef[0] = FContainer;
        SBUtils.releaseArray(ContainerRef);
        FContainer = ContainerRef[0];
        super.Destroy();
    }

    public final void assign(TObject Source)
    {
        int Len = 0;
        int CopyLen = 0;
        // The cast is unchecked, so a Source of another class throws ClassCastException; a null
        // container counts as zero entries.
        Len = ((TElHTTPRanges)Source).FContainer != null ? ((TElHTTPRanges)Source).FContainer.length : 0;
        FContainer = (long[])system.fpc_setlength_dynarr_generic(FContainer, new long[Len], false, true);
        CopyLen = Len;
        if (CopyLen > 0)
        {
            // The count passed is Len shifted left by 3, for example 32 for two ranges (Len 4).
            SBBufferUtils.sbMove(((TElHTTPRanges)Source).FContainer, 0, FContainer, 0, CopyLen << 3);
        }
    }

    public final TObject clone_2()
    {
        TElHTTPRanges Result = null;
        Result = new TElHTTPRanges();
        Result.assign(this);
        return Result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final int getRangeCount()
    {
        int Result = 0;
        // For example, 6 entries give 3 ranges.
        Result = (FContainer != null ? FContainer.length : 0) >>> 1;
        return Result;
    }

    public final long getRangeEnd(int Index)
    {
        long Result = 0;
        int Len = 0;
        Len = FContainer != null ? FContainer.length : 0;
        Index = Index << 1;
        // With four entries, index 1 becomes 2, which is below 4, so slot 3 is returned; index 2
        // becomes 4 and yields -2. A negative index is not caught here and fails on the array
        // access.
        if (Index >= Len)
            Result = -2;
        else
            Result = FContainer[Index + 1];
        return Result;
    }

    public final long getRangeStart(int Index)
    {
        long Result = 0;
        int Len = 0;
        Len = FContainer != null ? FContainer.length : 0;
        Index = Index << 1;
        if (Index >= Len)
            Result = -2;
        else
            Result = FContainer[Index];
        return Result;
    }

    public final void setRangeCount(int Value)
    {
        // A zero or negative count leaves the array as it is. Otherwise every entry, including any
        // kept from before, is reset to -2.
        if (Value > 0)
        {
            int i = 0;
            int stop = 0;

            FContainer = (long[])system.fpc_setlength_dynarr_generic(FContainer, new long[Value << 1], false, true);
            i = 0;
            stop = (Value << 1) - 1;
            if (i <= stop)
            {
                do
                {
                    FContainer[i] = -2;
                    i++;
                } while (!(i > stop));
            }
        }
    }

    public final void setRangeEnd(int Index, long Value)
    {
        int Len = 0;
        Len = FContainer != null ? FContainer.length : 0;
        Index = Index << 1;
        if (Index < Len)
            FContainer[Index + 1] = Value;
    }

    public final void setRangeStart(int Index, long Value)
    {
        int Len = 0;
        Len = FContainer != null ? FContainer.length : 0;
        Index = Index << 1;
        if (Index < Len)
            FContainer[Index] = Value;
    }

}
