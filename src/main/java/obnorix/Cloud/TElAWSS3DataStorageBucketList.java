/*
 * Keeps the owner details and an ordered list of bucket objects that all share one storage
 * component. Package code fills it by calling addBucket for each name and date, and clears it with
 * clearBuckets. Callers read it by index with getCount and getBucket.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElAWSS3DataStorageBucketList extends TSBBaseObject
{
    protected java.lang.String FOwnerID;
    protected java.lang.String FOwnerDisplayName;
    protected ArrayList FBuckets;
    protected TElAWSS3DataStorage FStorage;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElAWSS3DataStorageBucketList(TElAWSS3DataStorage Storage)
    {
        this();
        FStorage = Storage;
    }

    public final TElAWSS3DataStorageBucket getBucket(int Index)
    {
        // Index is passed straight to the list with no range check here. The cast holds because
        // addBucket only ever adds TElAWSS3DataStorageBucket instances.
        return (TElAWSS3DataStorageBucket)FBuckets.getItem(Index);
    }

    public final int getCount() { return FBuckets.getCount(); }

    protected final void addBucket(String Name, java.util.Date CreationDate)
    {
    	// Each new bucket gets this list's storage, so its forwarded calls reach the same storage.
    	// Name and date are set on its fields directly.
    	TElAWSS3DataStorageBucket Bucket = new TElAWSS3DataStorageBucket(FStorage);
        Bucket.FName = Name;
        Bucket.FCreationDate = CreationDate;
        FBuckets.add_2(Bucket);
    }

    protected final void clearBuckets()
    {
        FBuckets.clear();
    }

    public TElAWSS3DataStorageBucketList()
    {
        FBuckets = new ArrayList();
    }

    /**
     * Clears the entries first, then frees the list through a one-element array and reloads the
     * field from that slot.
     */
    @Override
    public void Destroy() {
        clearBuckets();
       	Object[] Tmp = new Object[] { FBuckets } ;
       	SBUtils.freeAndNil(Tmp);
       	FBuckets = (ArrayList) Tmp[0] ;
        super.Destroy();

    }

    public static void fpc_init_typed_consts_helper() {
    }

    public java.lang.String getOwnerDisplayName() {
        return FOwnerDisplayName;
    }

    public java.lang.String getOwnerID() {
        return FOwnerID;
    }
}
