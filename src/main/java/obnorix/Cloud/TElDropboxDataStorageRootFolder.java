/*
 * A folder fixed at the storage root "/" with display name "Dropbox", so inherited path-based
 * calls act on the root.
 */
package obnorix.Cloud;

class TElDropboxDataStorageRootFolder extends TElDropboxDataStorageFolder
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
public TElDropboxDataStorageRootFolder(TElDropboxDataStorage dataStorage)
	{
		super(dataStorage);
		FPathLower = "/";
		FPathDisplay = "/";
		FName = "Dropbox";
	}
	
	public TElDropboxDataStorageRootFolder()
	{
	}
	
}
