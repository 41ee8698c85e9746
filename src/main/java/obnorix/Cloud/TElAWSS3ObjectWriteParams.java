/*
 * Carries the arguments of one object write: content type, disposition, encoding, storage class
 * and metadata, with bucket name, key and custom headers in the base class. These are set once in
 * the constructor. FNewETag is the only field with a setter, so it can be written after
 * construction and read back through getNewETag.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElAWSS3ObjectWriteParams extends TElAWSS3BaseParams
{
	/**
	 * No constructor sets this, so it is null until setNewETag is called.
	 */
	protected String FNewETag;
	protected String FContentType;
	protected String FContentDisposition;
	protected String FContentEncoding;
	protected TElStringList FMetadata;
	protected String FStorageClass;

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

	public TElStringList getMetadata()
	{
		return FMetadata;
	}

	public String getNewETag()
	{
		return FNewETag;
	}

	public String getStorageClass()
	{
		return FStorageClass;
	}

	public void setNewETag(String value)
	{
		FNewETag = value;
	}

	public TElAWSS3ObjectWriteParams(String bucketName, String key, String contentType, String contentDisposition, String contentEncoding, String storageClass, TElStringList metadata, TElStringList customHeaders)
	{
		super(bucketName, key, customHeaders);
		FContentType = contentType;
		FContentDisposition = contentDisposition;
		FContentEncoding = contentEncoding;
		// Stored as the caller's list reference, not as a copy.
		FMetadata = metadata;
		FStorageClass = storageClass;
	}

	static  
	{
		fpc_init_typed_consts_helper();
	}

	public TElAWSS3ObjectWriteParams()
	{
		super(); 
	}

	/**
	 * Leaves content properties, storage class and metadata null.
	 */
	public TElAWSS3ObjectWriteParams(String bucketName, String key, TElStringList customHeaders)
	{
		super(bucketName, key, customHeaders);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
