/*
 * Holds the lines of a fetch reply, each keyed by a numeric ID, together with a flag that is
 * passed in at construction and read back by getUID. Lines are added one at a time and looked up
 * by position or by ID. The lines are owned here: clear and Destroy free every line. append merges
 * another response into this one by ID, copying its lines rather than sharing them, so the two
 * objects can be freed on their own.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElIMAPFetchResponse extends TObject
{
    /**
     * A response built with the no-argument constructor has a null array, so a null array counts
     * as empty here.
     */
    final public int getCount()
    {
        if (FLines != null)
            return FLines.length;
        else
            return 0;
    }

    /**
     * Grows the array by exactly one slot per call and stores the line in the new last slot; from
     * then on this object owns the line and frees it in clear.
     */
    final public void add(TElIMAPFetchResponseLine line)
    {
        int len = FLines != null ? FLines.length : 0;
        FLines = (TElIMAPFetchResponseLine[])system.fpc_setlength_dynarr_generic(FLines,new TElIMAPFetchResponseLine[len + 1],false,true);
        FLines[len] = line;
    }

    final public void addID(int id)
    {
        add(new TElIMAPFetchResponseLine(id));
    }

    /**
     * The index must be in 0..getCount()-1; otherwise the array access throws, and it also throws
     * while the array is still null.
     */
    final public TElIMAPFetchResponseLine get(int index)
    {
        return FLines[index];
    }

    /**
     * Linear scan that returns the first line whose ID matches, or null when none does, including
     * when the list is empty.
     */
    final public TElIMAPFetchResponseLine getByID(int id)
    {
        TElIMAPFetchResponseLine result = null;
        int i = 0;
        i = 0;
        for (int stop = getCount() - 1;stop >= i;i++)
        {
            if (FLines[i].FID == id)
            {
                result = FLines[i];
                return result;
            }
        }
        return result;
    }

    /**
     * A response whose UID flag differs replaces this one outright, because the flag is adopted
     * and all lines are dropped first. Example with equal flags: this holds IDs 3 and 5 and the
     * response holds 5 and 7, so the result is 3, 5 (items replaced by copies) and 7 (appended).
     */
    final public void append(TElIMAPFetchResponse response)
    {
        TElIMAPFetchResponseLine line2 = null;
        TElIMAPFetchResponseLine line1 = null;
        int i = 0;
        if (response.getUID() != FUID)
        {
            clear();
            FUID = response.getUID();
        }
        i = 0;
        for (int stop = response.getCount() - 1;stop >= i;i++)
        {
            line1 = response.getLines(i);
            line2 = getByID(line1.getID());
            if (line2 == null)
            {
                line2 = new TElIMAPFetchResponseLine(line1.getID());
                add(line2);
            }
            // copyFrom clears line2's items before copying, so the incoming items replace the old
            // ones rather than being added to them.
            line2.copyFrom(line1);
        }
    }

    final public void clear()
    {
        int i = 0;
        // Each line is freed before the array is dropped; the result is an empty array, not null.
        for (int stop = (FLines != null ? FLines.length : 0) - 1;stop >= i;i++)
        {
            Object[] _compoundTmp0 = new Object[]{FLines[i]};
            SBUtils.freeAndNil(_compoundTmp0);
            FLines[i] = (TElIMAPFetchResponseLine)_compoundTmp0[0];
        }
        FLines = new TElIMAPFetchResponseLine[0];
    }

    public boolean getUID()
    {
        return FUID;
    }

    protected TElIMAPFetchResponseLine[] FLines;
    protected boolean FUID = false;

    public TElIMAPFetchResponse(boolean uid)
    {
        super();
        FUID = uid;
    }

    public final TElIMAPFetchResponseLine getLines(int index)
    {
        return get(index);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElIMAPFetchResponse()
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
