/*
 * Carries the arguments of a bucket listing: prefix, delimiter, maximum key count and a list for
 * prefixes, with the start marker stored in the base class's key slot. The two full constructors
 * differ only in the listing mode. The first sets FListAll to true with an empty last marker, and
 * the second sets it to false and stores the next marker it receives.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElAWSS3ObjectListParams extends TElAWSS3BaseParams
{
	protected String FPrefix;
	protected String FDelimiter;
	protected int FMaxKeys;
	/**
	 * Stored as the caller's reference, so anything added to it is visible to the caller.
	 */
	protected TElStringList FPrefixes;
	protected String FLastMarker;
	protected boolean FListAll;

	public String getDelimiter()
	{
		return FDelimiter;
	}

	public int getMaxKeys()
	{
		return FMaxKeys;
	}

	public String getPrefix()
	{
		return FPrefix;
	}

	public TElStringList getPrefixes()
	{
		return FPrefixes;
	}

	public TElAWSS3ObjectListParams(String bucketName, String marker, String prefix, String delimiter, int maxKeys, TElStringList prefixes, TElStringList customHeaders)
	{
		// The marker takes the place of the key in the base class.
		super(bucketName, marker, customHeaders);
		FPrefix = prefix;
		FDelimiter = delimiter;
		FMaxKeys = maxKeys;
		FPrefixes = prefixes;
		FLastMarker = "";
		FListAll = true;
	}

	public TElAWSS3ObjectListParams(String bucketName, String marker, String prefix, String delimiter, int maxKeys, TElStringList prefixes, TElStringList customHeaders, String nextMarker)
	{
		super(bucketName, marker, customHeaders);
		FPrefix = prefix;
		FDelimiter = delimiter;
		FMaxKeys = maxKeys;
		FPrefixes = prefixes;
		FListAll = false;
		FLastMarker = nextMarker;
	}

	static  
	{
		fpc_init_typed_consts_helper();
	}

	public TElAWSS3ObjectListParams()
	{
		super(); 
	}

	/**
	 * Leaves prefix, delimiter, max keys, marker and mode at their Java defaults (null, 0, false).
	 */
	public TElAWSS3ObjectListParams(String bucketName, String key, TElStringList customHeaders)
	{
		super(bucketName, key, customHeaders);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
