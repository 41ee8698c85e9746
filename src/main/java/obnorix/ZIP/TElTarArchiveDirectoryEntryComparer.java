/*
 * Orders tar directory entries so that entries flagged as already compressed sort before unflagged
 * ones, and flagged entries sort by ascending local header offset; two unflagged entries compare
 * equal, so their relative order is left to the sort.
 */
package obnorix.ZIP;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

public class TElTarArchiveDirectoryEntryComparer extends TObject implements Comparator
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public final int compare(Object Left_, Object Right_)
    {
        TElTarArchiveDirectoryEntry Left;
        TElTarArchiveDirectoryEntry Right;
        Left = (TElTarArchiveDirectoryEntry)Left_;
        Right = (TElTarArchiveDirectoryEntry)Right_;
        if (Left.FAlreadyCompressed && !Right.FAlreadyCompressed)
            return -1;
        if (!(Left.FAlreadyCompressed) && Right.FAlreadyCompressed)
            return 1;
        if (!(Left.FAlreadyCompressed) && !(Right.FAlreadyCompressed))
            return 0;
        // Reached only when both entries are flagged: with Left at offset 100 and Right at 50 the
        // result is 1, so the entry at offset 50 sorts first.
        if (Right.getLocalHeaderOffset() > Left.getLocalHeaderOffset())
            return -1;
        else
            if (Right.getLocalHeaderOffset() >= Left.getLocalHeaderOffset())
                return 0;
            else
                return 1;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
