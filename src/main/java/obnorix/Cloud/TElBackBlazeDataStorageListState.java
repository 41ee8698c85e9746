/*
 * Holds the parameters of a paged file listing (bucket, prefix, delimiter, versions flag) together
 * with its next-file cursor. completed needs FExecuted plus a null or empty FNextFileName;
 * FNextFileId is not consulted.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeDataStorageListState extends TSBBaseObject {
	protected String FBucketId;
	protected String FPrefix;
	protected String FDelimiter;
	protected boolean FIncludeVersions;
	protected String FNextFileName;
	protected String FNextFileId;
	protected boolean FExecuted;
	public final boolean completed() {
		boolean result;
		result = FExecuted && 
			(FNextFileName == null || FNextFileName.length() == 0);
		return result;
	}
	
	public TElBackBlazeDataStorageListState(String ABucketId, String APrefix, String ADelimiter, boolean AIncludeVersions) {
		super();
		FBucketId = ABucketId;
		FPrefix = APrefix;
		FDelimiter = ADelimiter;
		FIncludeVersions = AIncludeVersions;
		FNextFileName = SBStrUtils.EmptyString;
		FNextFileId = SBStrUtils.EmptyString;
		FExecuted = false;
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Leaves every field null or false, so completed returns false until FExecuted is set.
	 */
	public TElBackBlazeDataStorageListState() {
		super();
	}
	
}
