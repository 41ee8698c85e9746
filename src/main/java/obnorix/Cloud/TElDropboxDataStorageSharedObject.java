/*
 * Abstract common parent of the Dropbox shared folder and shared link classes; it adds only a
 * constructor.
 */
package obnorix.Cloud;

public abstract class TElDropboxDataStorageSharedObject extends TElDropboxDataStorageObject
{
    public TElDropboxDataStorageSharedObject()
    {
        super();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
