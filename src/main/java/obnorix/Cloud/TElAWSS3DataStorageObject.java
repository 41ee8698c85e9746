/*
 * Holds the properties of a single object in an AWS S3 bucket and sends every operation on it
 * (delete, exists, refresh, read, ranged read, write, copy, ACL, ETag, torrent) to the owning
 * TElAWSS3DataStorage. Each operation goes through getStorage, which passes on either this object
 * or its bucket name and key. The object owns its metadata and custom-header lists: the
 * constructors create them and Destroy frees them. Only objects built with a storage can run
 * operations; the parameterless constructor leaves the storage null, so each of those calls
 * throws.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

public class TElAWSS3DataStorageObject extends TElCustomDataStorageObject
{
	protected String FBucketName;
	protected String FKey;
	/**
	 * init sets this to the current local time, not to a time read from the service.
	 */
	protected Date FLastModified;
	protected String FETag;
	/**
	 * init sets this to -1, which keeps an unfilled size apart from a real size of 0.
	 */
	protected long FSize;
	protected String FStorageClass;
	protected String FOwnerID;
	protected String FOwnerDisplayName;
	protected String FContentType;
	protected String FContentDisposition;
	protected String FContentEncoding;
	/**
	 * Owned by this object: a constructor creates it and Destroy frees it. The getter returns this
	 * live list, so a caller's changes alter the object's state.
	 */
	protected TElStringList FMetadata;
	protected TElStringList FCustomHeaders;
	/**
	 * init sets this to an empty array, and assign gives each copy its own clone of the bytes.
	 */
	protected byte[] FPlainSecMetadata;
	/**
	 * Null only after the parameterless constructor; getStorage checks for that case.
	 */
	protected TElAWSS3DataStorage FStorage;

	public String getBucketName()
	{
		return FBucketName;
	}

	public String getContentDisposition()
	{
		return FContentDisposition;
	}

	public String getContentEncoding()
	{
		return FContentEncoding;
	}

	public String getContentType()
	{
		return FContentType;
	}

	public TElStringList getCustomHeaders()
	{
		return FCustomHeaders;
	}

	public String getETag()
	{
		return FETag;
	}

	public String getKey()
	{
		return FKey;
	}

	public Date getLastModified()
	{
		return FLastModified;
	}

	public TElStringList getMetadata()
	{
		return FMetadata;
	}

	public String getOwnerDisplayName()
	{
		return FOwnerDisplayName;
	}

	public String getOwnerID()
	{
		return FOwnerID;
	}

	public long getSize()
	{
		return FSize;
	}

	public String getStorageClass()
	{
		return FStorageClass;
	}

	/**
	 * Bucket and key stay null. clone_2 uses this constructor and then fills every field through
	 * assign.
	 */
	public TElAWSS3DataStorageObject(TElAWSS3DataStorage storage)
	{
		super();

		FStorage = storage;
		FMetadata = new TElStringList();
		FCustomHeaders = new TElStringList();
		init();
	}

	/**
	 * The inherited FName is set to the key, so the generic name and the S3 key match from the
	 * start.
	 */
	public TElAWSS3DataStorageObject(TElAWSS3DataStorage storage, String bucketName, String key)
	{
		super();

		FStorage = storage;
		FMetadata = new TElStringList();
		FCustomHeaders = new TElStringList();
		FBucketName = bucketName;
		FKey = key;
		FName = FKey;
		init();
	}

	/**
	 * freeAndNil receives a one-element array so it can clear the reference, and reading os[0]
	 * back stores that result in the field. Both lists are released before super.Destroy runs.
	 */
	public void Destroy()
	{
		Object[] os = new Object[]{FMetadata};
		SBUtils.freeAndNil(os);
		FMetadata = (TElStringList)os[0];
		os = new Object[]{FCustomHeaders};
		SBUtils.freeAndNil(os);
		FCustomHeaders = (TElStringList)os[0];
		super.Destroy();
	}

	/**
	 * Accepts only another TElAWSS3DataStorageObject and throws error 129030 for any other type.
	 * Strings and the Date are shared by reference. Metadata entries are copied into this object's
	 * own list, so the two objects keep separate lists. The byte array is cloned. Custom headers
	 * and the storage reference are not copied from the source.
	 */
	public void assign(TElCustomDataStorageObject object)
	{
		if (!(object instanceof TElAWSS3DataStorageObject))
			throw new EElAWSS3DataStorageError(129030, "Bad parameters");
		super.assign(object);
		TElAWSS3DataStorageObject object1 = (TElAWSS3DataStorageObject)object;
		FBucketName = object1.FBucketName;
		FKey = object1.FKey;
		FLastModified = object1.FLastModified;
		FETag = object1.FETag;
		FSize = object1.FSize;
		FStorageClass = object1.FStorageClass;
		FOwnerID = object1.FOwnerID;
		FOwnerDisplayName = object1.FOwnerDisplayName;
		FContentType = object1.FContentType;
		FContentDisposition = object1.FContentDisposition;
		FContentEncoding = object1.FContentEncoding;
		FMetadata.assign(object1.FMetadata);
		FPlainSecMetadata = SBBufferUtils.cloneArray(object1.FPlainSecMetadata);
	}

	/**
	 * Builds a new object bound to the same storage and copies this object's state into it through
	 * assign.
	 */
	public TElCustomDataStorageObject clone_2()
	{
		TElCustomDataStorageObject result;

		result = new TElAWSS3DataStorageObject(FStorage);
		result.assign(this);
		return result;
	}

	/**
	 * Must run only after FMetadata exists, because it clears that list. Bucket name, key and
	 * custom headers are not reset.
	 */
	protected final void init()
	{
		FLastModified = new Date();
		FETag = "";
		FSize = -1;
		FStorageClass = "";
		FOwnerID = "";
		FOwnerDisplayName = "";
		FContentType = "";
		FContentDisposition = "";
		FContentEncoding = "";
		FMetadata.clear();
		FPlainSecMetadata = SBUtils.emptyArray();
	}

	/**
	 * Every operation passes through here, so a missing storage fails with error 129043 before any
	 * request is built.
	 */
	protected final TElAWSS3DataStorage getStorage()
	{
		TElAWSS3DataStorage result;

		result = FStorage;
		if (result == null)
			throw new EElAWSS3Error(129043, "AWS S3 data storage component not found");
		return result;
	}

	public final void delete()
	{
		getStorage().deleteObject(FBucketName, FKey);
	}

	public final boolean exists()
	{
		boolean result;

		result = getStorage().objectExists(FBucketName, FKey);
		return result;
	}

	public final void refresh()
	{
		getStorage().refreshObject(this);
	}

	public final void write(TElStream stream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		getStorage().writeObject(this, stream, securityHandler);
	}

	/**
	 * Each longer write overload adds one explicit property. The slot after customHeaders is
	 * always passed as null.
	 */
	public final void write(TElStream stream, String contentType, String contentDisposition, TElStringList customHeaders, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		getStorage().writeObject(this, stream, contentType, contentDisposition, customHeaders, null, securityHandler);
	}

	public final void write(TElStream stream, String contentType, String contentDisposition, String contentEncoding, TElStringList customHeaders, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		getStorage().writeObject(this, stream, contentType, contentDisposition, contentEncoding, customHeaders, null, securityHandler);
	}

	public final void write(TElStream stream, String contentType, String contentDisposition, String contentEncoding, String storageClass, TElStringList customHeaders, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		getStorage().writeObject(this, stream, contentType, contentDisposition, contentEncoding, storageClass, customHeaders, null, securityHandler);
	}

	public final void read(TElStream stream) throws ClassNotFoundException
	{
		getStorage().readObject(this, stream);
	}

	public final void read(TElStream stream, TSBAWSS3ReadObjectCondition condition, Date dateTime, String eTag) throws ClassNotFoundException
	{
		getStorage().readObject(this, stream, condition, dateTime, eTag);
	}

	/**
	 * The extra content-type, disposition and encoding holders, and objETag in the next overload,
	 * go straight to the storage, with null in the slot after customHeaders.
	 */
	public final void read(TElStream stream, TSBAWSS3ReadObjectCondition condition, Date dateTime, String eTag, TElStringList customHeaders, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding) throws ClassNotFoundException
	{
		getStorage().readObject(this, stream, condition, dateTime, eTag, customHeaders, null, contentType, contentDisposition, contentEncoding);
	}

	public final void read(TElStream stream, TSBAWSS3ReadObjectCondition condition, Date dateTime, String eTag, TElStringList customHeaders, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, TSBString objETag) throws ClassNotFoundException
	{
		getStorage().readObject(this, stream, condition, dateTime, eTag, customHeaders, null, contentType, contentDisposition, contentEncoding, objETag);
	}

	/**
	 * Sends the range that starts at startPos and runs bytesToRead bytes, together with the
	 * bytesReaded holder, to the storage's ranged read.
	 */
	public final void readBlock(TElStream stream, long startPos, long bytesToRead, TSBLong bytesReaded)
	{
		getStorage().readBlock(this, stream, startPos, bytesToRead, bytesReaded);
	}

	public final void readBlock(TElStream stream, long startPos, long bytesToRead, TSBLong bytesReaded, TSBAWSS3ReadObjectCondition condition, Date dateTime, String eTag)
	{
		getStorage().readBlock(this, stream, startPos, bytesToRead, bytesReaded, condition, dateTime, eTag);
	}

	public final void readBlock(TElStream stream, long startPos, long bytesToRead, TSBLong bytesReaded, TSBAWSS3ReadObjectCondition condition, Date dateTime, String eTag, TElStringList customHeaders, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding)
	{
		getStorage().readBlock(this, stream, startPos, bytesToRead, bytesReaded, condition, dateTime, eTag, customHeaders, null, contentType, contentDisposition, contentEncoding);
	}

	public final void readBlock(TElStream stream, long startPos, long bytesToRead, TSBLong bytesReaded, TSBAWSS3ReadObjectCondition condition, Date dateTime, String eTag, TElStringList customHeaders, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, TSBString objETag)
	{
		getStorage().readBlock(this, stream, startPos, bytesToRead, bytesReaded, condition, dateTime, eTag, customHeaders, null, contentType, contentDisposition, contentEncoding, objETag);
	}

	/**
	 * Hands over this whole object together with a destination security handler. The other copy
	 * overloads pass only the source bucket name and key, so they do not forward this object's
	 * in-memory properties.
	 */
	public final TElCustomDataStorageObject copy(String dstBucketName, String dstKey, TElCustomDataStorageSecurityHandler dstSecurityHandler)
	{
		TElCustomDataStorageObject result;

		result = getStorage().copyObject(this, dstBucketName, dstKey, dstSecurityHandler);
		return result;
	}

	public final TElCustomDataStorageObject copy(String dstBucketName, String dstKey, boolean replaceMetadata, TElStringList dstCustomHeaders)
	{
		TElCustomDataStorageObject result;

		result = getStorage().copyObject(FBucketName, FKey, dstBucketName, dstKey, replaceMetadata, dstCustomHeaders);
		return result;
	}

	public final TElCustomDataStorageObject copy(String dstBucketName, String dstKey, TSBAWSS3ReadObjectCondition condition, Date dateTime, String eTag, boolean replaceMetadata, TElStringList dstCustomHeaders)
	{
		TElCustomDataStorageObject result;

		result = getStorage().copyObject(FBucketName, FKey, dstBucketName, dstKey, condition, dateTime, eTag, replaceMetadata, dstCustomHeaders, null);
		return result;
	}

	public final TElCustomDataStorageObject copy(String dstBucketName, String dstKey, TSBAWSS3ReadObjectCondition condition, Date dateTime, String eTag, String storageClass, boolean replaceMetadata, TElStringList dstCustomHeaders)
	{
		TElCustomDataStorageObject result;

		result = getStorage().copyObject(FBucketName, FKey, dstBucketName, dstKey, condition, dateTime, eTag, storageClass, replaceMetadata, dstCustomHeaders, null);
		return result;
	}

	/**
	 * Returns the ACL in string form. The overload below fills a policy object instead.
	 */
	public final String getACL()
	{
		String result;

		result = getStorage().getObjectACL(this);
		return result;
	}

	public final void getACL(TElAWSS3AccessControlPolicy acp)
	{
		getStorage().getObjectACL(this, acp);
	}

	public final void setACL(String acl)
	{
		getStorage().setObjectACL(this, acl);
	}

	public final void setACL(TElAWSS3AccessControlPolicy acp)
	{
		getStorage().setObjectACL(this, acp);
	}

	/**
	 * Does not use this object's fields: the storage computes an ETag over the given stream or
	 * file, which can be compared with getRemoteETag.
	 */
	public final String getLocalETag(TElStream stream)
	{
		String result;

		result = getStorage().getLocalETag(stream);
		return result;
	}

	public final String getLocalETag(String fileName)
	{
		String result;

		result = getStorage().getLocalETag(fileName);
		return result;
	}

	public final String getRemoteETag()
	{
		String result;

		result = getStorage().getRemoteETag(this);
		return result;
	}

	public final void getTorrent(TElStream torrent)
	{
		getStorage().getObjectTorrent(this, torrent);
	}

	static  
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates no lists, does not call init and leaves the storage null, so the metadata getters
	 * return null and each storage operation throws in getStorage.
	 */
	public TElAWSS3DataStorageObject()
	{
		super(); 
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
