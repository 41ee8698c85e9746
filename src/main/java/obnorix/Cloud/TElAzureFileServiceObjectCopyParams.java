/*
 * Carries copy options on top of the base parameters: destination share, destination path, its
 * shared access signature and replacement metadata.
 */
package obnorix.Cloud;

/*
 * This class represents a set of object copy parameters.
 */
class TElAzureFileServiceObjectCopyParams extends TElAzureFileServiceBaseParams
{
	protected String FDestShareName;
	protected String FDestPath;
	protected String FDestSharedAccessSignature;
	protected TElAzureFileServiceMetadata FNewMetadata;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public String getDestShareName(){ return FDestShareName; }
	public String getDestPath(){ return FDestPath; }
	public String getDestSharedAccessSignature(){ return FDestSharedAccessSignature; }
    public TElAzureFileServiceMetadata getNewMetadata(){ return FNewMetadata; }
	
	public TElAzureFileServiceObjectCopyParams() {
    }

	public TElAzureFileServiceObjectCopyParams(String account, String key, String resourceId) {
        super(account, key, resourceId);
    }

	/**
	 * The metadata reference is stored, not copied, so later changes by the caller are seen
	 * through getNewMetadata. The shorter constructors leave these fields null.
	 */
	public TElAzureFileServiceObjectCopyParams(String account, String key, String resourceId,
            String destShare, String destPath, String destSAS, TElAzureFileServiceMetadata newMeta) {
        super(account, key, resourceId);

        FDestShareName = destShare;
        FDestPath = destPath;
        FDestSharedAccessSignature = destSAS;
        FNewMetadata = newMeta;
    }

	public static void fpc_init_typed_consts_helper() {
	}
  }
