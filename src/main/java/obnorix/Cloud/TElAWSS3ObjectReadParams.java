/*
 * Carries the arguments and results of one object read. The constructor fixes the read condition,
 * its date and ETag, and the metadata list. The four Obj fields start as empty strings and are the
 * only fields with setters. They can therefore be written after construction and read back through
 * their getters once the read has filled them. The metadata list is kept as the caller's
 * reference.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.TElStringList;

class TElAWSS3ObjectReadParams extends TElAWSS3BaseParams
{
	/**
	 * Together with FDateTime and FETag, this is set once in the constructor and has no setter.
	 */
	protected TSBAWSS3ReadObjectCondition FCondition;
	protected Date FDateTime;
	protected String FETag;
	protected TElStringList FMetadata;
	protected String FObjContentType;
	protected String FObjContentDisposition;
	protected String FObjContentEncoding;
	protected String FObjETag;

	public TSBAWSS3ReadObjectCondition getCondition()
	{
		return FCondition;
	}

	public Date getDateTime()
	{
		return FDateTime;
	}

	public String getETag()
	{
		return FETag;
	}

	public TElStringList getMetadata()
	{
		return FMetadata;
	}

	public String getObjContentDisposition()
	{
		return FObjContentDisposition;
	}

	public String getObjContentEncoding()
	{
		return FObjContentEncoding;
	}

	public String getObjContentType()
	{
		return FObjContentType;
	}

	public String getObjETag()
	{
		return FObjETag;
	}

	public void setObjContentDisposition(String value)
	{
		FObjContentDisposition = value;
	}

	public void setObjContentEncoding(String value)
	{
		FObjContentEncoding = value;
	}

	public void setObjContentType(String value)
	{
		FObjContentType = value;
	}

	public void setObjETag(String value)
	{
		FObjETag = value;
	}

	public TElAWSS3ObjectReadParams(String bucketName, String key, TSBAWSS3ReadObjectCondition condition, Date dateTime, String eTag, TElStringList customHeaders, TElStringList metadata)
	{
		super(bucketName, key, customHeaders);
		FCondition = condition;
		FDateTime = dateTime;
		FETag = eTag;
		FMetadata = metadata;
		// The Obj fields start as empty strings rather than null, so a read that sets none of them
		// still gives callers non-null values.
		FObjContentType = "";
		FObjContentDisposition = "";
		FObjContentEncoding = "";
		FObjETag = "";
	}

	static  
	{
		fpc_init_typed_consts_helper();
	}

	public TElAWSS3ObjectReadParams()
	{
		super(); 
	}

	/**
	 * Does not run the Obj initialisation above, so all four Obj fields stay null.
	 */
	public TElAWSS3ObjectReadParams(String bucketName, String key, TElStringList customHeaders)
	{
		super(bucketName, key, customHeaders);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
