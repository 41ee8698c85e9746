/*
 * Pools tag records in a list so a parse can reuse them instead of allocating one per tag.
 * getTagInfo hands out the first record not marked busy, or adds a new one when every record is
 * busy. releaseTagInfo resets a record, clears its busy mark and nulls the caller's reference. All
 * three of these methods, getTagInfo, releaseTagInfo and clear, run under a shared-resource lock
 * that setThreadSafe can turn off. Records leave the list only through clear, so the pool keeps as
 * many records as were ever held at once.
 */
package obnorix.Base;

public class TElASN1TagInfoFactory extends TSBBaseObject
{
    protected ArrayList FList;
    protected TElSharedResource FCS;

    public final boolean getThreadSafe()
    {
        return FCS.getEnabled();
    }

    public final void setThreadSafe(boolean value)
    {
        FCS.setEnabled(value);
    }

    public final TElASN1TagInfo getTagInfo()
    {
        TElASN1TagInfo result;
        FCS.waitToWrite();
        try
        {
            {
                result = null;
                // A linear scan, so the cost of each request grows with the pool size.
                for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
                    if (!((TElASN1TagInfo)(FList.getItem(i))).FBusy)
                    {
                        result = ((TElASN1TagInfo)(FList.getItem(i)));
                        result.FBusy = true;
                        break;
                    }
                if (result == null)
                {
                    result = new TElASN1TagInfo();
                    result.FBusy = true;
                    FList.add_2(result);
                }
            }
        }
        finally
        {
            FCS.done();
        }
        return result;
    }

    /**
     * Does nothing for null or for a record not marked busy, so a second release of the same
     * reference is harmless. A busy record that is not in this pool raises error 520 and leaves
     * the caller's reference as it was.
     */
    public final void releaseTagInfo(TElASN1TagInfo[] aValue)
    {
        boolean aFound;
        if ((aValue[0] != null) && (aValue[0].FBusy))
        {
            FCS.waitToWrite();
            try
            {
                {
                    aFound = false;
                    for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
                        if (FList.getItem(i) == aValue[0])
                        {
                            aFound = true;
                            aValue[0].reset();
                            aValue[0].FBusy = false;
                            break;
                        }
                    if (!aFound)
                        throw new EElASN1Error(520, "Object not found in the pool");
                    aValue[0] = null;
                }
            }
            finally
            {
                FCS.done();
            }
        }
    }

    public TElASN1TagInfoFactory()
    {
        FCS = new TElSharedResource();

        FList = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        clear(false);
        Object[] aCSRef = {FCS};
        SBUtils.freeAndNil(aCSRef);
        FCS = (TElSharedResource)aCSRef[0];
        Object[] aListRef = {FList};
        SBUtils.freeAndNil(aListRef);
        FList = (ArrayList)aListRef[0];
        super.Destroy();
    }

    /**
     * Frees the pooled records and empties the list. With aIncludeBusy false, busy records are not
     * freed but are still dropped from the list, so a later releaseTagInfo on one of them raises
     * error 520.
     */
    public final void clear(boolean aIncludeBusy)
    {
        FCS.waitToWrite();
        try
        {
            {
                try
                {
                    for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
                    {
                        if ((((TElASN1TagInfo)(FList.getItem(i))).FBusy) && (!aIncludeBusy))
                            continue;
                        Object[] a = {FList.getItem(i)};
                        SBUtils.freeAndNil(a);
                    }
                }
                finally
                {
                    // The list is emptied even when freeing a record throws.
                    FList.clear();
                }
            }
        }
        finally
        {
            FCS.done();
        }
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
