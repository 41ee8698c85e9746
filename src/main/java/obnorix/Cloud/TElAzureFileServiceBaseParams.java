/*
 * Groups a share name, a path and a shared access signature into one object with getters;
 * subclasses may write the protected fields directly.
 */
package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

class TElAzureFileServiceBaseParams extends TSBBaseObject {
	protected String FShareName;
	protected String FPath;
	protected String FSharedAccessSignature;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElAzureFileServiceBaseParams(String shareName, String path, String sharedAccessSignature) {
		super();
		
		FShareName = shareName;
		FPath = path;
		FSharedAccessSignature = sharedAccessSignature;
	}

	/**
	 * All three fields stay null, so each getter returns null until something assigns them.
	 */
	public TElAzureFileServiceBaseParams() {
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
	public String getPath() {
		return FPath;
	}
	
	public String getShareName() {
		return FShareName;
	}
	
	public String getSharedAccessSignature() {
		return FSharedAccessSignature;
	}	
}
