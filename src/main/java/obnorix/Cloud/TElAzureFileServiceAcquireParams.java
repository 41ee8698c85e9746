/*
 * Holds the share name, path and shared access signature from the base parameters, plus an object
 * type that a getter returns.
 */
package obnorix.Cloud;

class TElAzureFileServiceAcquireParams extends TElAzureFileServiceBaseParams {
	protected TSBAzureFileServiceDataStorageObjectType FObjectType;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Sets the inherited fields directly after the no-argument super constructor, giving the same
	 * state as the three-argument base constructor plus the type.
	 */
	public TElAzureFileServiceAcquireParams(String shareName, String path, String sharedAccessSignature, TSBAzureFileServiceDataStorageObjectType objectType) {
		super();
		
		FShareName = shareName;
		FPath = path;
		FSharedAccessSignature = sharedAccessSignature;
		FObjectType = objectType;
	}

	public TElAzureFileServiceAcquireParams() {
	}

	/**
	 * FObjectType stays null here, so getObjectType returns null.
	 */
	public TElAzureFileServiceAcquireParams(String shareName, String path, String sharedAccessSignature) {
		super(shareName, path, sharedAccessSignature);
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
	public TSBAzureFileServiceDataStorageObjectType getObjectType() {
		return FObjectType;
	}
}
