/*
 * Builds a list of bucket objects from a JSON array. Each bucket is passed the storage component
 * given to the constructor, so its list, read and write calls can reach that component.
 * loadFromJSON clears the list first, skips items that are not JSON objects, and drops any bucket
 * whose loading throws.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeDataStorageBucketList extends TSBBaseObject
{
    protected ArrayList FBuckets;
    protected TElBackBlazeDataStorage FStorage;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElBackBlazeDataStorageBucketList(TElBackBlazeDataStorage storage)
    {
        super();
        FBuckets = new ArrayList();
        FStorage = storage;
    }

    @Override
    public void Destroy() {
        clear();
        Object[] os = {FBuckets};
        SBUtils.freeAndNil(os);
        FBuckets = (ArrayList)os[0];
        super.Destroy();
    }

    protected final void loadFromJSON(TElJsonArray o)
    {
        clear();
        if (o != null)
        {   int lastIndex = o.getLength() - 1;
            // The loop runs i from 0 to lastIndex, and this guard keeps an empty array from
            // reading index 0.
            if (lastIndex >= 0)
            {
                int i = -1;
                do
                {
                    i += 1; 
                    if (o.getItem(i) instanceof TElJsonObject)
                    {
                        TElBackBlazeDataStorageBucket bucket = null;
                        try
                        {
                            // A bucket given a null storage still loads, but its storage calls
                            // throw EElBackBlazeDataStorageError from getStorage.
                            bucket = new TElBackBlazeDataStorageBucket(FStorage);
                            bucket.loadFromJSON((TElJsonObject)o.getItem(i));
                            FBuckets.add_2(bucket);
                        }
                        catch (Throwable e)
                        {
                            // a bucket that fails to load is released and skipped
                            Object[] os = {bucket};
                            SBUtils.freeAndNil(os);
                            bucket = (TElBackBlazeDataStorageBucket)os[0];
                        }
                    }
                }
                while (lastIndex > i);
            }
        }
    }

    /**
     * Returns the stored bucket object itself, not a copy made with clone_2.
     */
    public final TElBackBlazeDataStorageBucket getBucket(int index) { return (TElBackBlazeDataStorageBucket)FBuckets.getItem(index); }

    public final int getCount() { return FBuckets.getCount(); }

    public final void clear()
    {
        FBuckets.clear();
    }

    /**
     * This constructor assigns neither field, so FBuckets and FStorage stay null.
     */
    public TElBackBlazeDataStorageBucketList() {}

    public static void fpc_init_typed_consts_helper() {}
}
