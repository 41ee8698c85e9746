/*
 * Holds the progress of a stepwise listing: the bucket, prefix, delimiter, the last marker
 * reached, the collected prefixes and the request headers. completed() reads FExecuted and
 * FLastMarker to tell whether more steps remain.
 */
package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElAWSS3DataStorageListState extends TSBBaseObject
{
    protected java.lang.String FBucketName;
    protected java.lang.String FPrefix;
    protected java.lang.String FDelimiter;
    protected java.lang.String FLastMarker;
    protected TElStringList FPrefixes;
    protected TElStringList FHeaders;
    protected boolean FExecuted;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * A state that has never run is not complete, even with an empty marker. Once run, a null or
     * empty marker counts as done. For example, FExecuted true with FLastMarker "" gives true.
     */
    public final boolean completed() { return FExecuted && (FLastMarker == null ? 0 : FLastMarker.length()) == 0; }

    public TElAWSS3DataStorageListState(String BucketName, String Prefix, String Delimiter, TElStringList Prefixes, TElStringList CustomHeaders)
    {
        this();
        FBucketName = BucketName;
        FPrefix = Prefix;
        FDelimiter = Delimiter;
        // The state creates its own prefix and header lists. When the caller passes null, the
        // matching list stays empty instead of staying null.
        FPrefixes = new TElStringList();
        if (Prefixes != null)
            FPrefixes.assign(Prefixes);
        FHeaders = new TElStringList();
        if (CustomHeaders != null)
            FHeaders.assign(CustomHeaders);
        // Marks the listing as not yet run, so completed() is false until FExecuted is set.
        FExecuted = false;
    }

    public TElAWSS3DataStorageListState()
    {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    
    @Override
    public void Destroy() {
       	Object[] Tmp = new Object[] { FPrefixes } ;
       	SBUtils.freeAndNil(Tmp);
       	FPrefixes = (TElStringList) Tmp[0] ;
       	// The same one-element array is reused for the second list. Each field is reloaded from
       	// the slot right after its own freeAndNil call.
       	Tmp[0] = FHeaders ;
       	SBUtils.freeAndNil(Tmp);
       	FHeaders = (TElStringList) Tmp[0] ;
        super.Destroy();

    }

    public TElStringList getPrefixes() {
        return FPrefixes;
    }
}
