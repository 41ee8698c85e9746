/*
 * Gives one named bucket a facade over the shared AWS S3 storage component: each operation
 * prefixes the call with this bucket's name and forwards it to that storage. State lives in the
 * storage. The bucket keeps only its name, creation date, custom header list and storage
 * reference. The storage is resolved freshly on each call through getStorage, so a bucket with no
 * storage fails on its first operation. Listing can be done in one call or in steps with listInit,
 * listNext and listFinal over a shared state object.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public class TElAWSS3DataStorageBucket extends TSBBaseObject
{
    /**
     * Package code such as the bucket list's addBucket sets this directly. Otherwise it stays
     * empty, and every forwarded call then passes "" as the bucket name.
     */
    protected java.lang.String FName;
    protected java.util.Date FCreationDate;
    protected TElStringList FCustomHeaders;
    protected TElAWSS3DataStorage FStorage;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Runs the no-argument constructor first, so the name, date and header list are set up before
     * the storage reference is stored.
     */
    public TElAWSS3DataStorageBucket(TElAWSS3DataStorage Storage)
    {
        this();
        FStorage = Storage;
    }

    protected final TElAWSS3DataStorage getStorage()
    { 
    	// Every operation in this class goes through here. A bucket built without a storage
    	// therefore raises EElAWSS3Error code 129043 rather than a NullPointerException.
    	TElAWSS3DataStorage Result = FStorage; 
    	if (Result == null) 
    		throw new EElAWSS3Error(129043, "AWS S3 data storage component not found"); 
    	return Result; 
    }

    public final TElAWSS3DataStorageObject acquireObject(String ObjectName)
    {
        return getStorage().acquireObject(FName, ObjectName);
    }

    /**
     * Fills the caller's Objects list with this bucket's contents in a single call.
     */
    public final void list(TElDataStorageObjectList Objects)
    {
        getStorage().list(FName, Objects);
    }

    /**
     * Prefix, Delimiter, MaxKeys, Prefixes and CustomHeaders are passed unchanged to the storage.
     * No default is filled in here.
     */
    public final void list(TElDataStorageObjectList Objects, String Prefix, String Delimiter, int MaxKeys, TElStringList Prefixes, TElStringList CustomHeaders)
    {
        getStorage().list(FName, Objects, Prefix, Delimiter, MaxKeys, Prefixes, CustomHeaders);
    }

    /**
     * Returns the storage's name array in place of the empty array it starts with.
     */
    public final String[] list()
    {
        String[] Result = new String[0];
        Result = getStorage().list(FName);
        return Result;
    }

    public final String[] list(String Prefix, int MaxKeys)
    {
        String[] Result = new String[0];
        Result = getStorage().list(FName, Prefix, MaxKeys);
        return Result;
    }

    /**
     * Starts a stepwise listing. The returned state goes to each listNext call and finally to
     * listFinal. Its completed() is true only once FExecuted is set and FLastMarker is empty.
     */
    public final TElAWSS3DataStorageListState listInit()
    {
        return getStorage().listInit(FName);
    }

    /**
     * The bucket name is fixed here. Later listNext calls take only the state, so they do not pass
     * the name again.
     */
    public final TElAWSS3DataStorageListState listInit(String Prefix, String Delimiter, TElStringList Prefixes, TElStringList CustomHeaders)
    {
        return getStorage().listInit(FName, Prefix, Delimiter, Prefixes, CustomHeaders);
    }

    /**
     * Takes the bucket, prefix and headers from State, not from this bucket. A state from another
     * bucket would list that bucket.
     */
    public final void listNext(TElAWSS3DataStorageListState State, TElDataStorageObjectList Objects)
    {
        getStorage().listNext(State, Objects);
    }

    public final void listNext(TElAWSS3DataStorageListState State, TElDataStorageObjectList Objects, int MaxKeys)
    {
        getStorage().listNext(State, Objects, MaxKeys);
    }

    public final String[] listNext(TElAWSS3DataStorageListState State)
    {
        String[] Result = new String[0];
        Result = getStorage().listNext( State);
        return Result;
    }

    public final String[] listNext(TElAWSS3DataStorageListState State, int MaxKeys)
    {
        String[] Result = new String[0];
        Result = getStorage().listNext(State, MaxKeys);
        return Result;
    }

    /**
     * Accepts any TSBObject and passes it on unchanged. This bucket keeps no reference to the
     * state.
     */
    public final void listFinal(TSBObject State)
    {
        getStorage().listFinal(State);
    }

    public final TElAWSS3DataStorageObject createObject(String ObjectName)
        throws ClassNotFoundException
    {
        return getStorage().createObject(FName, ObjectName);
    }

    public final TElAWSS3DataStorageObject createObject(String ObjectName, TElCustomDataStorageSecurityHandler SecurityHandler)
        throws ClassNotFoundException
    {
        return getStorage().createObject(FName, ObjectName, SecurityHandler);
    }

    /**
     * Passes null to the storage in the slot after CustomHeaders, which this overload does not
     * expose. The other create and write overloads that take headers do the same.
     */
    public final TElAWSS3DataStorageObject createObject(String ObjectName, String ContentType, String ACL, TElStringList CustomHeaders, TElCustomDataStorageSecurityHandler SecurityHandler)
        throws ClassNotFoundException
    {
        return getStorage().createObject(FName, ObjectName, ContentType, ACL, CustomHeaders, null, SecurityHandler);
    }

    public final TElAWSS3DataStorageObject createObject(String ObjectName, String ContentType, String ACL, String StorageClass, TElStringList CustomHeaders, TElCustomDataStorageSecurityHandler SecurityHandler)
        throws ClassNotFoundException
    {
        return getStorage().createObject(FName, ObjectName, ContentType, ACL, StorageClass, CustomHeaders, null, SecurityHandler);
    }

    /**
     * The longest overload: content type, ACL, storage class, encryption algorithm and headers all
     * go through as given.
     */
    public final TElAWSS3DataStorageObject createObject(String ObjectName, String ContentType, String ACL, String StorageClass, String EncryptionAlgorithm, TElStringList CustomHeaders, TElCustomDataStorageSecurityHandler SecurityHandler)
        throws ClassNotFoundException
    {
        return getStorage().createObject(FName, ObjectName, ContentType, ACL, StorageClass, EncryptionAlgorithm, CustomHeaders, null, SecurityHandler);
    }

    public final void deleteObject(String ObjectName)
    {
        getStorage().deleteObject(FName, ObjectName);
    }

    public final boolean objectExists(String ObjectName)
    {
        return getStorage().objectExists(FName, ObjectName);
    }

    /**
     * The stream is handed to the storage together with the security handler. No data is read or
     * written in this method.
     */
    public final void writeObject(String ObjectName, TElStream Stream, TElCustomDataStorageSecurityHandler SecurityHandler)
        throws ClassNotFoundException
    {
        getStorage().writeObject(FName, ObjectName, Stream, SecurityHandler);
    }

    public final void writeObject(String ObjectName, TElStream Stream, String ContentType, String ACL, TElStringList CustomHeaders, TElCustomDataStorageSecurityHandler SecurityHandler)
        throws ClassNotFoundException
    {
        getStorage().writeObject(FName, ObjectName, Stream, ContentType, ACL, CustomHeaders, null, SecurityHandler);
    }

    public final void writeObject(String ObjectName, TElStream Stream, String ContentType, String ACL, String StorageClass, TElStringList CustomHeaders, TElCustomDataStorageSecurityHandler SecurityHandler)
        throws ClassNotFoundException
    {
        getStorage().writeObject(FName, ObjectName, Stream, ContentType, ACL, StorageClass, CustomHeaders, null, SecurityHandler);
    }

    public final void writeObject(String ObjectName, TElStream Stream, String ContentType, String ACL, String StorageClass, String EncryptionAlgorithm, TElStringList CustomHeaders, TElCustomDataStorageSecurityHandler SecurityHandler)
        throws ClassNotFoundException
    {
        getStorage().writeObject(FName, ObjectName, Stream, ContentType, ACL, StorageClass, EncryptionAlgorithm, CustomHeaders, null, SecurityHandler);
    }

    public final void readObject(String ObjectName, TElStream Stream)
        throws ClassNotFoundException
    {
        getStorage().readObject(FName, ObjectName, Stream);
    }

    /**
     * Condition is passed with RefDate and RefTag as its reference values. How they are combined
     * is up to the storage's readObject.
     */
    public final void readObject(String ObjectName, TElStream Stream, TSBAWSS3ReadObjectCondition Condition, java.util.Date RefDate, String RefTag)
        throws ClassNotFoundException
    {
        getStorage().readObject(FName, ObjectName, Stream, Condition, RefDate, RefTag);
    }

    /**
     * Range, ContentType and ETag are TSBString holders passed to the storage. As with
     * CustomHeaders, null fills the slot between the headers and Range.
     */
    public final void readObject(String ObjectName, TElStream Stream, TSBAWSS3ReadObjectCondition Condition, java.util.Date RefDate, String RefTag, TElStringList CustomHeaders, TSBString Range, TSBString ContentType, TSBString ETag)
        throws ClassNotFoundException
    {
        getStorage().readObject(FName, ObjectName, Stream, Condition, RefDate, RefTag, CustomHeaders, null, Range, ContentType, ETag);
    }

    public final void readObject(String ObjectName, TElStream Stream, TSBAWSS3ReadObjectCondition Condition, java.util.Date RefDate, String RefTag, TElStringList CustomHeaders, TSBString Range, TSBString EncryptionAlgorithm, TSBString ContentType, TSBString ETag)
        throws ClassNotFoundException
    {
        getStorage().readObject(FName, ObjectName, Stream, Condition, RefDate, RefTag, CustomHeaders, null, Range, EncryptionAlgorithm, ContentType, ETag);
    }

    /**
     * Offset and Size mark the block to read into Stream. ObjectSize is a TSBLong holder handed on
     * together with them.
     */
    public final void readBlock(String ObjectName, TElStream Stream, long Offset, long Size, TSBLong ObjectSize)
    {
        getStorage().readBlock(FName, ObjectName, Stream, Offset, Size, ObjectSize);
    }

    public final void readBlock(String ObjectName, TElStream Stream, long Offset, long Size, TSBLong ObjectSize, TSBAWSS3ReadObjectCondition Condition, java.util.Date RefDate, String RefTag)
    {
        getStorage().readBlock(FName, ObjectName, Stream, Offset, Size, ObjectSize, Condition, RefDate, RefTag);
    }

    public final void readBlock(String ObjectName, TElStream Stream, long Offset, long Size, TSBLong ObjectSize, TSBAWSS3ReadObjectCondition Condition, java.util.Date RefDate, String RefTag, TElStringList CustomHeaders, TSBString Range, TSBString ContentType, TSBString ETag)
    {
        getStorage().readBlock(FName, ObjectName, Stream, Offset, Size, ObjectSize, Condition, RefDate, RefTag, CustomHeaders, null, Range, ContentType, ETag);
    }

    public final void readBlock(String ObjectName, TElStream Stream, long Offset, long Size, TSBLong ObjectSize, TSBAWSS3ReadObjectCondition Condition, java.util.Date RefDate, String RefTag, TElStringList CustomHeaders, TSBString Range, TSBString EncryptionAlgorithm, TSBString ContentType, TSBString ETag)
    {
        getStorage().readBlock(FName, ObjectName, Stream, Offset, Size, ObjectSize, Condition, RefDate, RefTag, CustomHeaders, null, Range, EncryptionAlgorithm, ContentType, ETag);
    }

    /**
     * Passes this bucket's name and ObjectName first, and then the given source bucket and object
     * name. The source bucket may differ from this one.
     */
    public final TElCustomDataStorageObject copyObject(String ObjectName, String SourceBucketName, String SourceObjectName, TElCustomDataStorageSecurityHandler SecurityHandler)
    {
        return getStorage().copyObject(FName, ObjectName, SourceBucketName, SourceObjectName, SecurityHandler);
    }

    public final TElCustomDataStorageObject copyObject(String ObjectName, String SourceBucketName, String SourceObjectName, boolean InMetadataReplace, TElStringList CustomHeaders)
    {
        return getStorage().copyObject(FName, ObjectName, SourceBucketName, SourceObjectName, InMetadataReplace, CustomHeaders);
    }

    /**
     * Passes null as the last storage argument, after CustomHeaders.
     */
    public final TElCustomDataStorageObject copyObject(String ObjectName, String SourceBucketName, String SourceObjectName, TSBAWSS3ReadObjectCondition Condition, java.util.Date RefDate, String RefTag, boolean InMetadataReplace, TElStringList CustomHeaders)
    {
        return getStorage().copyObject(FName, ObjectName, SourceBucketName, SourceObjectName, Condition, RefDate, RefTag, InMetadataReplace, CustomHeaders, null);
    }

    /**
     * Takes separate modified and unmodified reference tags next to the date. All of them go to
     * the storage in that order.
     */
    public final TElCustomDataStorageObject copyObject(String ObjectName, String SourceBucketName, String SourceObjectName, TSBAWSS3ReadObjectCondition Condition, java.util.Date RefModifiedDate, String RefModifiedTag, String RefUnmodifiedTag, boolean InMetadataReplace, TElStringList CustomHeaders)
    {
        return getStorage().copyObject(FName, ObjectName, SourceBucketName, SourceObjectName, Condition, RefModifiedDate, RefModifiedTag, RefUnmodifiedTag, InMetadataReplace, CustomHeaders, null);
    }

    public final String getObjectACL(String ObjectName)
    {
        return getStorage().getObjectACL(FName, ObjectName);
    }

    public final void setObjectACL(String ObjectName, String ACL)
    {
        getStorage().setObjectACL(FName, ObjectName, ACL);
    }

    public final String getRemoteETag(String ObjectName)
    {
        return getStorage().getRemoteETag(FName, ObjectName);
    }

    /**
     * Deletes the bucket through the storage. This object's name, headers and storage reference
     * are left as they were.
     */
    public final void delete()
    {
        getStorage().deleteBucket(FName);
    }

    public final boolean exists()
    {
        return getStorage().bucketExists(FName);
    }

    public final String getLocation()
    {
        return getStorage().getBucketLocation(FName);
    }

    public final String getACL()
    {
        return getStorage().getBucketACL(FName);
    }

    /**
     * Fills the caller's policy object rather than returning a string like the no-argument getACL.
     */
    public final void getACL(TElAWSS3AccessControlPolicy ACL)
    {
        getStorage().getBucketACL(FName, ACL);
    }

    public final void setACL(String CannedACL)
    {
        getStorage().setBucketACL(FName, CannedACL);
    }

    public final void setACL(TElAWSS3AccessControlPolicy ACP)
    {
        getStorage().setBucketACL(FName, ACP);
    }

    public final String getPolicy()
    {
        return getStorage().getBucketPolicy(FName);
    }

    public final void setPolicy(String Policy)
    {
        getStorage().setBucketPolicy(FName, Policy);
    }

    public final void deletePolicy()
    {
        getStorage().deleteBucketPolicy(FName);
    }

    public final void setPaymentConfiguration(String PaymentConfiguration)
    {
        getStorage().setBucketPaymentConfiguration(FName, PaymentConfiguration);
    }

    /**
     * A boolean form of the string overload above. Both call setBucketPaymentConfiguration with
     * this bucket's name.
     */
    public final void setPaymentConfiguration(boolean RequesterPays)
    {
        getStorage().setBucketPaymentConfiguration(FName, RequesterPays);
    }

    public final String getPaymentConfiguration()
    {
        return getStorage().getBucketPaymentConfiguration(FName);
    }

    public final boolean isRequesterPaysBucket()
    {
        return getStorage().isRequesterPaysBucket(FName);
    }

    /**
     * Whatever the storage returns replaces the starting value.
     */
    public final TSBAWSS3BucketVersioning getVersioning()
    {
        TSBAWSS3BucketVersioning Result = TSBAWSS3BucketVersioning.bvEnabled;
        Result = getStorage().getBucketVersioning(FName);
        return Result;
    }

    public final void setVersioning(TSBAWSS3BucketVersioning Versioning)
    {
        getStorage().setBucketVersioning(FName, Versioning);
    }

    public final void getNotificationConfiguration(TElStringList Topics, TElStringList Events)
    {
        getStorage().getBucketNotificationConfiguration(FName, Topics, Events);
    }

    public final void setNotificationConfiguration(TElStringList Topics, TElStringList Events)
    {
        getStorage().setBucketNotificationConfiguration(FName, Topics, Events);
    }

    /**
     * IndexDocument and ErrorDocument are TSBString holders passed to the storage, unlike the
     * plain strings that the setter takes.
     */
    public final void getWebSiteConfiguration(TSBString IndexDocument, TSBString ErrorDocument)
    {
        getStorage().getBucketWebSiteConfiguration(FName, IndexDocument, ErrorDocument);
    }

    public final void setWebSiteConfiguration(String IndexDocument, String ErrorDocument)
    {
        getStorage().setBucketWebSiteConfiguration(FName, IndexDocument, ErrorDocument);
    }

    public final void deleteWebSiteConfiguration()
    {
        getStorage().deleteBucketWebSiteConfiguration(FName);
    }

    /**
     * Stamps the creation date with the current time and creates an owned header list. The storage
     * is left null until the other constructor sets it.
     */
    public TElAWSS3DataStorageBucket()
    {
        FName = "";
        FStorage = null;
        FCreationDate = new Date();
        FCustomHeaders = new TElStringList();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    
    /**
     * freeAndNil takes the reference inside a one-element array. The field is then reloaded from
     * that slot, so it holds whatever freeAndNil left there before the base class is destroyed.
     */
    @Override
    public void Destroy() {
       	Object[] Tmp = new Object[] { FCustomHeaders } ;
       	SBUtils.freeAndNil(Tmp);
       	FCustomHeaders = (TElStringList) Tmp[0] ;
        super.Destroy();

    }

    public java.util.Date getCreationDate() {
        return FCreationDate;
    }

    public TElStringList getCustomHeaders() {
        return FCustomHeaders;
    }

    public java.lang.String getName() {
        return FName;
    }
}
