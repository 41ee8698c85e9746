package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

// Represents a storage bucket of the BackBlaze B2 data storage.
public class TElBackBlazeDataStorageBucket extends TSBBaseObject
{
    /**
     * May be null when the no-argument constructor was used; getStorage then throws rather than
     * returning null.
     */
    protected TElBackBlazeDataStorage FStorage;
    protected String FBucketId;
    protected String FBucketName;
    protected int FBucketType;
    protected TElBackBlazeInfo FBucketInfo;
    protected TElBackBlazeCorsRules FCorsRules;
    protected TElBackBlazeLifecycleRules FLifecycleRules;
    protected int FRevision;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElBackBlazeDataStorageBucket(TElBackBlazeDataStorage storage)
    {
        FStorage = storage;
        FBucketId = SBStrUtils.EmptyString;
        FBucketName = SBStrUtils.EmptyString;
        // Type 1 is the default until a loaded "bucketType" value replaces it.
        FBucketType = 1;
        FBucketInfo = new TElBackBlazeInfo();
        FCorsRules = new TElBackBlazeCorsRules();
        FLifecycleRules = new TElBackBlazeLifecycleRules();
        FRevision = 0;
    }

    @Override
    public void Destroy()
    {
        Object[] os = {FBucketInfo};
        SBUtils.freeAndNil(os);
        FBucketInfo = (TElBackBlazeInfo)os[0];
        Object[] os1 = {FCorsRules};
        SBUtils.freeAndNil(os1);
        FCorsRules = (TElBackBlazeCorsRules)os1[0];
        Object[] os2 = {FLifecycleRules};
        SBUtils.freeAndNil(os2);
        FLifecycleRules = (TElBackBlazeLifecycleRules)os2[0];
        super.Destroy();
    }

    protected final TElBackBlazeDataStorage getStorage()
    {
        if (FStorage == null)
            throw new EElBackBlazeDataStorageError(129043, "BackBlaze B2 data storage component not found");

        return FStorage;
    }

    protected final void loadFromJSON(TElJsonObject o)
    {
        // Only the CORS rules are cleared here; they are not read from this JSON, so after a load
        // they stay empty.
        FCorsRules.clear();
        FBucketId = o.getStringValue("bucketId", SBStrUtils.EmptyString);
        FBucketName = o.getStringValue("bucketName", SBStrUtils.EmptyString);
        // The type is read from the key "bucketType", and an absent key passes an empty string to
        // bucketTypeFromStr.
        FBucketType = SBBackBlazeDataStorage.bucketTypeFromStr(
            o.getStringValue("bucketType", SBStrUtils.EmptyString));

        // Info and lifecycle rules receive null when their keys are absent and handle that
        // themselves.
        FBucketInfo.loadFromJSON(o.getObjectIfExists("bucketInfo"));
        FLifecycleRules.loadFromJSON(o.getArrayIfExists("lifecycleRules"));
        // The revision is narrowed from long to int.
        FRevision = (int)o.getIntegerValue("revision", 0L);
    }

    /**
     * Rule collections are copied by a save and load round trip, so this bucket gets new rule
     * objects instead of sharing the source's.
     */
    public final void assign(TElBackBlazeDataStorageBucket src)
    {
        FBucketId = src.getBucketId();
        FBucketName = src.getBucketName();
        FBucketType = src.getBucketType();
        FBucketInfo.assign(src.getBucketInfo());
        FCorsRules.loadFromJSON(src.getCorsRules().saveToJSON());
        FLifecycleRules.loadFromJSON(src.getLifecycleRules().saveToJSON());
        FRevision = src.getRevision();
    }

    /**
     * The clone shares the same storage object but has its own info and rule collections.
     */
    public final TElBackBlazeDataStorageBucket clone_2()
    {
        TElBackBlazeDataStorageBucket result = new TElBackBlazeDataStorageBucket(FStorage);
        result.assign(this);

        return result;
    }

    // Acquires the storage object with the given file ID.
    public final TElBackBlazeDataStorageObject acquireObject(String fileId)
    {
        return getStorage().acquireObject(fileId);
    }

    // Lists the storage based on the preset parameters and returns the discovered objects.
    public final void list(TElDataStorageObjectList objects)
    {
        list(objects, false);
    }

    // Lists the storage based on the preset parameters and returns the discovered objects.
    public final void list(TElDataStorageObjectList objects, boolean showInvisible)
    {
        getStorage().list(FBucketId, objects, showInvisible);
    }

    // Lists the storage based on the provided parameters and returns the discovered objects.
    public final void list(TElDataStorageObjectList objects, String startFileName, String startFileId, int fileCount)
    {
        list(objects, startFileName, startFileId, fileCount, false);
    }

    // Lists the storage based on the provided parameters and returns the discovered objects.
    public final void list(TElDataStorageObjectList objects, String startFileName, String startFileId,
        int fileCount, boolean showInvisible)
    {
        getStorage().list(FBucketId, objects, startFileName, startFileId, fileCount, showInvisible);
    }

    // Lists the storage objects as specified by the preset parameters.
    public final String[] list()
    {
        return list(false);
    }

    // Lists the storage objects as specified by the preset parameters.
    public final String[] list(boolean showInvisible)
    {
        return getStorage().list(FBucketId, showInvisible);
    }

    // Lists the objects in the storage as specified by the provided parameters.
    public final String[] list(String startFileName, String startFileId, int fileCount)
    {
        return list(startFileName, startFileId, fileCount, false);
    }

    // Lists the objects in the storage as specified by the provided parameters.
    public final String[] list(String startFileName, String startFileId, int fileCount, boolean showInvisible)
    {
        return getStorage().list(FBucketId, startFileName, startFileId, fileCount, showInvisible);
    }

    // Lists the storage based on the preset parameters.
    public final TElBackBlazeDataStorageListState listInit()
    {
        return listInit(SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
    }

    // Lists the storage based on the preset parameters.
    public final TElBackBlazeDataStorageListState listInit(boolean showInvisible)
    {
        return listInit(SBStrUtils.EmptyString, SBStrUtils.EmptyString, showInvisible);
    }

    // Lists the storage based on the provided parameters.
    public final TElBackBlazeDataStorageListState listInit(String startFileName, String startFileId)
    {
        return listInit(startFileName, startFileId, false);
    }

    // Lists the storage based on the provided parameters.
    public final TElBackBlazeDataStorageListState listInit(String startFileName, String startFileId, boolean showInvisible)
    {
        return getStorage().listInit(FBucketId, startFileName, startFileId, showInvisible);
    }

    // Continues listing the storage.
    public final void listNext(TElBackBlazeDataStorageListState listState, TElDataStorageObjectList objects)
    {
        getStorage().listNext(listState, objects);
    }

    // Continues listing the storage.
    public final void listNext(TElBackBlazeDataStorageListState listState, TElDataStorageObjectList objects,
        int maxCount)
    {
        getStorage().listNext(listState, objects, maxCount);
    }

    // Continues listing the storage.
    public final String[] listNext(TElBackBlazeDataStorageListState listState)
    {
        return getStorage().listNext(listState);
    }

    // Continues listing the storage.
    public final String[] listNext(TElBackBlazeDataStorageListState listState, int maxCount)
    {
        return getStorage().listNext(listState, maxCount);
    }

    // Terminates listing the storage.
    public final void listFinal(TSBObject state)
    {
        getStorage().listFinal(state);
    }

    // Removes the storage bucket.
    public final void delete()
    {
        getStorage().deleteBucket(FBucketId);
    }

    // Checks whether the bucket already exists.
    public final boolean exists()
    {
        return getStorage().bucketExists(FBucketId);
    }

    public final TElBackBlazeDataStorageObject createObject(String fileName) throws ClassNotFoundException
    {
        return getStorage().createObject(FBucketId, fileName);
    }

    public final TElBackBlazeDataStorageObject createObject(String fileName,
        TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
        return getStorage().createObject(FBucketId, fileName, securityHandler);
    }

    public final TElBackBlazeDataStorageObject createObject(String fileName, String contentType,
        String contentDisposition, TElBackBlazeInfo advancedHandlers, Date expires) throws ClassNotFoundException
    {
        return getStorage().createObject(FBucketId, fileName, contentType, contentDisposition, advancedHandlers, expires);
    }

    public final TElBackBlazeDataStorageObject createObject(String fileName, String contentType,
        String contentDisposition, TElBackBlazeInfo advancedHandlers, Date expires,
        TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
        return getStorage().createObject(FBucketId, fileName, contentType, contentDisposition, advancedHandlers,
            expires, securityHandler);
    }

    public final void deleteObject(String fileId, String fileName)
    {
        getStorage().deleteObject(fileId, fileName);
    }

    public final boolean objectExists(String fileName)
    {
        return getStorage().objectExists(FBucketId, fileName);
    }

    public final boolean objectExists(String fileId, String fileName)
    {
        return getStorage().objectExists(FBucketId, fileId, fileName);
    }

    public final void writeObject(String fileName, TElStream stream,
        TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
        getStorage().writeObject(FBucketId, fileName, stream, securityHandler);
    }

    public final void writeObject(String fileName, TElStream stream, boolean overwrite,
        TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
        getStorage().writeObject(FBucketId, fileName, stream, overwrite, securityHandler);
    }

    public final void writeObject(String fileName, TElStream stream, String contentType, String contentDisposition,
        TElBackBlazeInfo advancedHandlers, Date expires, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
        getStorage().writeObject(FBucketId, fileName, stream, contentType, contentDisposition, advancedHandlers,
            expires, securityHandler);
    }

    public final void writeObject(String fileName, TElStream stream, String contentType, String contentDisposition,
        TElBackBlazeInfo advancedHandlers, Date expires, boolean overwrite,
        TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
        getStorage().writeObject(FBucketId, fileName, stream, contentType, contentDisposition, advancedHandlers,
            expires, overwrite, securityHandler);
    }

    // Reads the storage object identified with the supplied file name to
    // the specified stream.
    public final void readObject(String fileName, TElStream stream) throws ClassNotFoundException
    {
        readObject(fileName, stream, SBStrUtils.EmptyString);
    }

    /**
     * The content type is put into a temporary holder and discarded; use the overload taking a
     * TSBString to get it.
     */
    public final void readObject(String fileName, TElStream stream,
        String customerKey) throws ClassNotFoundException
    {
        TSBString contentType = new TSBString();
        getStorage().readObject(fileName, stream, customerKey, contentType);
    }

    public final void readObject(String fileName, TElStream stream,
        String customerKey, TSBString contentType)
        throws ClassNotFoundException
    {
        getStorage().readObject(fileName, stream, customerKey, contentType);
    }

    // Reads the storage object identified with the supplied file name to
    // the specified stream.
    public final void readObject(String fileName, TElStream stream,
        String customerKey, TSBString contentType,
        TSBString contentDisposition) throws ClassNotFoundException
    {
        // Unlike the shorter overloads, this one passes the bucket name as well as the file name.
        getStorage().readObject(FBucketName, fileName, stream, customerKey, contentType, contentDisposition);
    }

    public final void readBlock(String fileName, TElStream stream,
        long position, long maxCount, TSBLong bytesRead)
    {
        readBlock(fileName, stream, position, maxCount, bytesRead, SBStrUtils.EmptyString);
    }

    // Copies data from file to stream from selected position.
    public final void readBlock(String fileName, TElStream stream,
        long position, long maxCount, TSBLong bytesRead, String customerKey)
    {
        // The content type is put into a temporary holder and discarded.
        TSBString contentType = new TSBString();
        getStorage().readBlock(fileName, stream, position, maxCount, bytesRead, customerKey, contentType);
    }

    // Copies data from file to stream from selected position.
    public final void readBlock(String fileName, TElStream stream,
        long position, long maxCount, TSBLong bytesRead,
        String customerKey, TSBString contentType)
    {
        getStorage().readBlock(fileName, stream, position, maxCount, bytesRead, customerKey, contentType);
    }

    // Copies data from file to stream from selected position.
    public final void readBlock(String fileName, TElStream stream,
        long position, long maxCount, TSBLong bytesRead,
        String customerKey, TSBString contentType,
        TSBString contentDisposition)
    {
        // This overload passes the bucket name, which the shorter readBlock overloads do not.
        getStorage().readBlock(FBucketName, fileName, stream, position, maxCount, bytesRead, customerKey,
            contentType, contentDisposition);
    }

    /**
     * Leaves the storage null, so every operation that goes through getStorage throws.
     */
    public TElBackBlazeDataStorageBucket() {}

    public static void fpc_init_typed_consts_helper() {}

    public String getBucketId() {
        return FBucketId;
    }

    public TElBackBlazeInfo getBucketInfo() { return FBucketInfo; }

    public String getBucketName() { return FBucketName; }

    // BackBlaze B2 bucket type.
    public int getBucketType() { return FBucketType; }

    public TElBackBlazeCorsRules getCorsRules() { return FCorsRules; }

    public TElBackBlazeLifecycleRules getLifecycleRules() { return FLifecycleRules; }

    public int getRevision() {
        return FRevision;
    }
}
