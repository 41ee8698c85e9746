/*
 * Abstract base for Dropbox storage objects: each subclass supplies its own existence check and
 * refresh.
 */
package obnorix.Cloud;

public abstract class TElDropboxDataStorageObject extends TElCustomDataStorageObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public abstract boolean exists();
	
	public abstract void refresh();
	
	
	
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
