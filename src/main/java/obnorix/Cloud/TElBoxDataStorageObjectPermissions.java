/*
 * Holds nine permission flags for a Box storage object. load reads them from a JSON object, and
 * assign and clone_2 copy them. Every flag starts false. Depending on AUpdateOnly, load either
 * resets all flags first or changes only the keys present in the JSON. FOwner is passed on to
 * clones.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxDataStorageObjectPermissions extends TObject
{
    protected TElBoxDataStorageObject FOwner;
    protected boolean FCanComment;
    protected boolean FCanDelete;
    protected boolean FCanDownload;
    protected boolean FCanInviteCollaborator;
    protected boolean FCanPreview;
    protected boolean FCanRename;
    protected boolean FCanSetShareAccess;
    protected boolean FCanShare;
    protected boolean FCanUpload;

    public TElBoxDataStorageObjectPermissions(TElBoxDataStorageObject AOwner)
    {
        super();
        this.FOwner = AOwner;
        this.FCanComment = false;
        this.FCanDelete = false;
        this.FCanDownload = false;
        this.FCanInviteCollaborator = false;
        this.FCanPreview = false;
        this.FCanRename = false;
        this.FCanSetShareAccess = false;
        this.FCanShare = false;
        this.FCanUpload = false;
    }

    public final void assign(TElBoxDataStorageObjectPermissions ASrc)
    {
        // Clearing first means a null source leaves every flag false.
        this.clear();

        if (ASrc != null)
        {

            this.FCanComment = ASrc.FCanComment;
            this.FCanDelete = ASrc.FCanDelete;
            this.FCanDownload = ASrc.FCanDownload;
            this.FCanInviteCollaborator = ASrc.FCanInviteCollaborator;
            this.FCanPreview = ASrc.FCanPreview;
            this.FCanRename = ASrc.FCanRename;
            this.FCanSetShareAccess = ASrc.FCanSetShareAccess;
            this.FCanShare = ASrc.FCanShare;
            this.FCanUpload = ASrc.FCanUpload;
        }
    }

    public final TElBoxDataStorageObjectPermissions clone_2()
    {
        TElBoxDataStorageObjectPermissions result;

        // The clone shares the same owner reference, and assign then copies the nine flags.
        result = new TElBoxDataStorageObjectPermissions(this.FOwner);
        result.assign(this);
        return result;
    }

    protected final void load(TElJsonObject AObj, boolean AUpdateOnly)
    {
        // Debug output is written only when a dumper exists and its level is nonzero; the JSON
        // text is logged only for a non-null object, and the update flag is logged every time.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (AObj != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "",
                "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObjectPermissions",
                "Load", "Data: " + AObj.getText());

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "",
            "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObjectPermissions",
            "Load", "Update: " + SBUtils.sbBoolToStr(AUpdateOnly));
        }

        // A full load resets the flags, so keys absent from the JSON end up false; update mode
        // keeps their current values instead.
        if (!AUpdateOnly)
            this.clear();

        // Each key is read with the current value as the default. Example: an update with only
        // can_share true sets FCanShare and leaves an earlier true FCanDelete unchanged.
        this.FCanComment = AObj.getBooleanValue("can_comment", this.FCanComment);
        this.FCanDelete = AObj.getBooleanValue("can_delete", this.FCanDelete);
        this.FCanDownload = AObj.getBooleanValue("can_download", this.FCanDownload);
        this.FCanInviteCollaborator = AObj.getBooleanValue("can_invite_collaborator", this.FCanInviteCollaborator);
        this.FCanPreview = AObj.getBooleanValue("can_preview", this.FCanPreview);
        this.FCanRename = AObj.getBooleanValue("can_rename", this.FCanRename);
        this.FCanSetShareAccess = AObj.getBooleanValue("can_set_share_access", this.FCanSetShareAccess);
        this.FCanShare = AObj.getBooleanValue("can_share", this.FCanShare);
        this.FCanUpload = AObj.getBooleanValue("can_upload", this.FCanUpload);
    }

    public TElBoxDataStorageObjectPermissions() {}


    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Resets all nine flags to false; the owner is kept.
     */
    protected final void clear()
    {
        FCanComment = false;
        FCanDelete = false;
        FCanDownload = false;
        FCanInviteCollaborator = false;
        FCanPreview = false;
        FCanRename = false;
        FCanSetShareAccess = false;
        FCanShare = false;
        FCanUpload = false;
    }

    public boolean getCanComment()
    {
        return this.FCanComment;
    }

    public boolean getCanDelete()
    {
        return this.FCanDelete;
    }

    public boolean getCanDownload()
    {
        return this.FCanDownload;
    }

    public boolean getCanInviteCollaborator()
    {
        return this.FCanInviteCollaborator;
    }

    public boolean getCanPreview()
    {
        return this.FCanPreview;
    }

    public boolean getCanRename()
    {
        return this.FCanRename;
    }

    public boolean getCanSetShareAccess()
    {
        return this.FCanSetShareAccess;
    }

    public boolean getCanShare()
    {
        return this.FCanShare;
    }

    public boolean getCanUpload()
    {
        return this.FCanUpload;
    }
}
