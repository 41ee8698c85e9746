/*
 * Holds three sharing attributes of a Dropbox file, parsed from a JSON object: the read-only flag,
 * the parent shared folder ID and the modifier.
 */
package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxFileSharingInfo extends TSBBaseObject
{
    protected boolean FReadOnly;

    protected String FParentSharedFolderID;

    protected String FModifiedBy;

    public TElDropboxFileSharingInfo()
    {
        super();
        reset();
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * Resets first, so missing keys give false or empty strings rather than earlier values.
     */
    public final void loadFromJSON(TElJsonObject jsonObj)
    {
        reset();
        FReadOnly = jsonObj.getBooleanValue("read_only", false);
        FParentSharedFolderID = jsonObj.getStringValue("parent_shared_folder_id", "");
        FModifiedBy = jsonObj.getStringValue("modified_by", "");
    }

    public String getModifiedBy()
    {
        return FModifiedBy;
    }

    public String getParentSharedFolderID()
    {
        return FParentSharedFolderID;
    }

    public boolean getReadOnly()
    {
        return FReadOnly;
    }

    /**
     * The constructor calls this too, so a new object reads as not read-only, with empty strings.
     */
    public final void reset()
    {
        FReadOnly = false;
        FParentSharedFolderID = "";
        FModifiedBy = "";
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
