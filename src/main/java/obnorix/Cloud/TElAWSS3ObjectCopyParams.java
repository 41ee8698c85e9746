/*
 * Carries the arguments of one object copy. The source bucket name, source key and custom headers
 * go to the base class, and this class keeps the destination bucket and key, the read condition
 * with its date and ETag, the storage class and the metadata list. The fields are set only in the
 * constructor and have getters but no setters. Both lists are stored as the caller's references,
 * not as copies.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.TElStringList;

class TElAWSS3ObjectCopyParams extends TElAWSS3BaseParams
{
	protected String FDestBucketName;
	protected String FDestKey;
	protected TSBAWSS3ReadObjectCondition FCondition;
	protected Date FDateTime;
	protected String FETag;
	protected TElStringList FMetadata;
	protected String FStorageClass;

	public TSBAWSS3ReadObjectCondition getCondition()
	{
		return FCondition;
	}

	public Date getDateTime()
	{
		return FDateTime;
	}

	public String getDestBucketName()
	{
		return FDestBucketName;
	}

	public String getDestKey()
	{
		return FDestKey;
	}

	public String getETag()
	{
		return FETag;
	}

	public TElStringList getMetadata()
	{
		return FMetadata;
	}

	public String getStorageClass()
	{
		return FStorageClass;
	}

	/**
	 * The argument order puts the destination first and the source second. The base constructor
	 * receives only the source pair and the headers.
	 */
	public TElAWSS3ObjectCopyParams(String dstBucketName, String dstKey, String srcBucketName, String srcKey, TSBAWSS3ReadObjectCondition condition, Date dateTime, String eTag, String storageClass, TElStringList customHeaders, TElStringList metadata)
	{
		super(srcBucketName, srcKey, customHeaders);
		FDestBucketName = dstBucketName;
		FDestKey = dstKey;
		FCondition = condition;
		FDateTime = dateTime;
		FETag = eTag;
		FMetadata = metadata;
		FStorageClass = storageClass;
	}

	static  
	{
		fpc_init_typed_consts_helper();
	}

	public TElAWSS3ObjectCopyParams()
	{
		super(); 
	}

	/**
	 * Leaves every copy-specific field null and sets only the base-class values.
	 */
	public TElAWSS3ObjectCopyParams(String bucketName, String key, TElStringList customHeaders)
	{
		super(bucketName, key, customHeaders);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
