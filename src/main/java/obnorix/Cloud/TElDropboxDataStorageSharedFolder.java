/*
 * Holds the sharing metadata of one Dropbox shared folder and forwards folder-sharing actions to
 * the owning TElDropboxDataStorage. loadFromJSON fills the fields from a JSON object, and refresh
 * hands this instance and its ID to the storage's metadata call. Every action except share needs a
 * non-empty shared folder ID and throws EElDropboxDataStorageError when it is empty. share is the
 * step that obtains that ID, using the lower-case path. reset puts the enums at their Unknown
 * members and the strings at empty, and both the storage constructor and Destroy call it.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.FpcBitSet;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

public class TElDropboxDataStorageSharedFolder extends TElDropboxDataStorageSharedObject
{
    protected TSBDropboxObjectAccessLevel FAccessLevel;

    protected boolean FIsInsideTeamFolder;

    protected boolean FIsTeamFolder;

    protected TSBDropboxACLUpdatePolicy FAclUpdatePolicy;

    protected TSBDropboxSharedLinkPolicy FSharedLinkPolicy;

    protected TSBDropboxObjectUserPolicy FMemberPolicy;

    protected TSBDropboxObjectUserPolicy FResolvedMemberPolicy;

    protected String FPreviewURL;

    /**
     * Empty means this object holds no shared ID; every action method except share checks it
     * before calling the storage.
     */
    protected String FSharedFolderID;

    protected java.util.Date FTimeInvited;

    protected String FOwnerTeamID;

    protected String FOwnerTeamName;

    protected String FParentSharedFolderID;

    /**
     * share identifies the folder by this path rather than by ID.
     */
    protected String FPathLower;

    protected TElDropboxSharedFolderPermissions FPermissions;

    /**
     * Set only by the one-argument constructor; every network action goes through it.
     */
    protected TElDropboxDataStorage FStorage;

    public TElDropboxDataStorageSharedFolder(TElDropboxDataStorage storage)
    {
        super();
        FStorage = storage;
        // The permissions object must exist before reset runs, because reset calls
        // FPermissions.reset().
        FPermissions = new TElDropboxSharedFolderPermissions();
        reset();
    }

    @Override
    public void Destroy()
    {
        try {
            // reset runs before the permissions object is released, because reset still calls into
            // FPermissions.
            reset();
            {Object[] stobj = {FPermissions}; SBUtils.freeAndNil(stobj); FPermissions = (TElDropboxSharedFolderPermissions)stobj[0];}
        }
        finally {
            // The finally block lets base-class cleanup run even if reset or the release throws.
            super.Destroy();
        }
    }

    /**
     * Clears the permissions in place instead of replacing them, so an object obtained earlier
     * from getPermissions stays the one this folder uses.
     */
    public final void reset()
    {
        FAccessLevel = obnorix.Cloud.TSBDropboxObjectAccessLevel.alUnknown;
        FIsInsideTeamFolder = false;
        FIsTeamFolder = false;
        FAclUpdatePolicy = obnorix.Cloud.TSBDropboxACLUpdatePolicy.aupUnknown;
        FSharedLinkPolicy = obnorix.Cloud.TSBDropboxSharedLinkPolicy.slpUnknown;
        FMemberPolicy = obnorix.Cloud.TSBDropboxObjectUserPolicy.oupUnknown;
        FResolvedMemberPolicy = obnorix.Cloud.TSBDropboxObjectUserPolicy.oupUnknown;
        FPreviewURL = "";
        FSharedFolderID = "";
        FTimeInvited = SBDateUtils.emptyDateTime();
        FOwnerTeamID = "";
        FOwnerTeamName = "";
        FParentSharedFolderID = "";
        FPathLower = "";
        FPermissions.reset();
    }

    /**
     * Does not call reset first. The two booleans, preview URL, shared folder ID, parent ID and
     * path are always overwritten, defaulting to false or empty. Access level, the four policies,
     * invite time, owner team and permissions change only when their keys are present, so
     * otherwise they keep earlier values.
     */
    public final void loadFromJSON(TElJsonObject jsonObj)
    {
        TElJsonObject obj = null;
        String str = null;
        obj = jsonObj.getObjectIfExists("access_type");
        // access_type is an object whose .tag string is converted even when it is empty, unlike
        // the policy tags below.
        if (obj != null) FAccessLevel = SBDropboxDataStorage.strToObjectAccessLevel(obj.getStringValue(".tag", ""));
        FIsInsideTeamFolder = jsonObj.getBooleanValue("is_inside_team_folder", false);
        FIsTeamFolder = jsonObj.getBooleanValue("is_team_folder", false);
        obj = jsonObj.getObjectIfExists("policy");
        // Each of the four policy entries is an object with a .tag string; it is converted only
        // when the tag is non-empty, and otherwise the current value stays.
        if (obj != null)
        {
            TElJsonObject tmpObj = null;
            tmpObj = obj.getObjectIfExists("acl_update_policy");
            if (tmpObj != null)
            {
                String tmpStr = "";
                tmpStr = tmpObj.getStringValue(".tag", "");
                if ((tmpStr == null ? 0 : tmpStr.length()) > 0) FAclUpdatePolicy = SBDropboxDataStorage.strToACLUpdatePolicy(tmpStr);
            }
            tmpObj = obj.getObjectIfExists("shared_link_policy");
            if (tmpObj != null)
            {
                String tmpStr = "";
                tmpStr = tmpObj.getStringValue(".tag", "");
                if ((tmpStr == null ? 0 : tmpStr.length()) > 0) FSharedLinkPolicy = SBDropboxDataStorage.strToSharedLinkPolicy(tmpStr);
            }
            tmpObj = obj.getObjectIfExists("member_policy");
            if (tmpObj != null)
            {
                String tmpStr = "";
                tmpStr = tmpObj.getStringValue(".tag", "");
                if ((tmpStr == null ? 0 : tmpStr.length()) > 0) FMemberPolicy = SBDropboxDataStorage.strToObjectUserPolicy(tmpStr);
            }
            tmpObj = obj.getObjectIfExists("resolved_member_policy");
            if (tmpObj != null)
            {
                String tmpStr = "";
                tmpStr = tmpObj.getStringValue(".tag", "");
                // resolved_member_policy uses the same converter as member_policy.
                if ((tmpStr == null ? 0 : tmpStr.length()) > 0) FResolvedMemberPolicy = SBDropboxDataStorage.strToObjectUserPolicy(tmpStr);
            }
        }
        FPreviewURL = jsonObj.getStringValue("preview_url", "");
        FSharedFolderID = jsonObj.getStringValue("shared_folder_id", "");
        str = jsonObj.getStringValue("time_invited", "");
        // A missing or empty time_invited keeps the earlier date; any other value is parsed as ISO
        // 8601.
        if ((str == null ? 0 : str.length()) > 0) FTimeInvited = SBDateUtils.iso8601TimeToDateTime(str);
        obj = jsonObj.getObjectIfExists("owner_team");
        if (obj != null)
        {
            // When owner_team is present, both values are written, and a key missing inside it
            // becomes an empty string.
            FOwnerTeamID = obj.getStringValue("id", "");
            FOwnerTeamName = obj.getStringValue("name", "");
        }
        FParentSharedFolderID = jsonObj.getStringValue("parent_shared_folder_id", "");
        FPathLower = jsonObj.getStringValue("path_lower", "");
        {
            TElJsonArray permissions = jsonObj.getArrayIfExists("permissions");
            // Permissions are loaded into the existing object, not replaced.
            if (permissions != null) FPermissions.loadFromJSON(permissions);
        }
    }

    /**
     * An empty ID gives false without any call. Otherwise the result is true only when
     * acquireSharedFolder returns a non-null object without throwing.
     */
    @Override
    public boolean exists()
    {
        boolean result = false;
        if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) > 0)
        {
            TElDropboxDataStorageSharedFolder shared = null;
            try {
                shared = FStorage.acquireSharedFolder(FSharedFolderID);
                result = shared != null;
            }
            catch (java.lang.Throwable e) {
                // Returns before the release step, because shared was never assigned when the
                // lookup threw.
                return result;
            }
            // The fetched copy only serves as a probe; it is released here, and errors from that
            // release are ignored so they cannot change the answer.
            try {
                {Object[] stobj = {shared}; SBUtils.freeAndNil(stobj); shared = (TElDropboxDataStorageSharedFolder)stobj[0];}
            }
            catch (java.lang.Throwable e) {
            }
        }

        return result;
    }

    @Override
    public void refresh()
    {
        // Same guard as the action methods below: an empty ID throws with error code 129088.
        if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
            throw new EElDropboxDataStorageError(129088, "Folder is not shared");

        // Passes an empty flag set and this instance along with the shared folder ID.
        FStorage.sharingGetFolderMetadata(FSharedFolderID, TElSet.assign(new FpcBitSet()), this);
    }

    /**
     * Only the shared ID is checked here; the email list, level and message are passed on
     * unchanged.
     */
    public final void inviteUsers(TElStringList memberEmails, TSBDropboxObjectAccessLevel accessLevel, String customMessage, boolean addMessageAsComment)
    {
        if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
            throw new EElDropboxDataStorageError(129088, "Folder is not shared");

        FStorage.inviteFolderUsers(FSharedFolderID, memberEmails, accessLevel, customMessage, addMessageAsComment);
    }

    public final void removeUser(String memberEmail, boolean leaveACopy)
    {
        if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
            throw new EElDropboxDataStorageError(129088, "Folder is not shared");

        FStorage.removeFolderUser(FSharedFolderID, memberEmail, leaveACopy);
    }

    public final void updateUser(String memberEmail, TSBDropboxObjectAccessLevel accessLevel)
    {
        if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
            throw new EElDropboxDataStorageError(129088, "Folder is not shared");

        FStorage.updateFolderUser(FSharedFolderID, memberEmail, accessLevel);
    }

    public final void updatePolicy(TSBDropboxObjectUserPolicy sharingPolicy, TSBDropboxACLUpdatePolicy aclUpdatePolicy, TSBDropboxSharedLinkPolicy linkPolicy)
    {
        if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
            throw new EElDropboxDataStorageError(129088, "Folder is not shared");

        FStorage.updateFolderPolicy(FSharedFolderID, sharingPolicy, aclUpdatePolicy, linkPolicy);
    }

    /**
     * Needs no shared ID, but it passes FPathLower, so the path should be loaded first; an empty
     * path is passed on as it is. The ID the storage writes into the TSBString out-parameter
     * becomes FSharedFolderID, after which the guarded actions pass their check.
     */
    public final void share(TSBDropboxObjectUserPolicy sharingPolicy, TSBDropboxACLUpdatePolicy aclUpdatePolicy, TSBDropboxSharedLinkPolicy linkPolicy)
    {
        TSBString sharedFolderID = new TSBString();
        // The out-parameter starts as an empty string, so FSharedFolderID ends up empty, not
        // stale, if nothing is written to it.
        TSBString.assign("").fpcDeepCopy(sharedFolderID);
        FStorage.shareFolder(FPathLower, sharingPolicy, aclUpdatePolicy, linkPolicy, sharedFolderID);
        FSharedFolderID = TSBString.assign(sharedFolderID);
    }

    /**
     * FSharedFolderID is not cleared afterwards, so the guard still passes until a reload or
     * reset.
     */
    public final void unshare(boolean leaveACopy)
    {
        if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
            throw new EElDropboxDataStorageError(129088, "Folder is not shared");

        FStorage.unshareFolder(FSharedFolderID, leaveACopy);
    }

    public final void mount()
    {
        if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
            throw new EElDropboxDataStorageError(129088, "Folder is not shared");

        FStorage.mountFolder(FSharedFolderID);
    }

    public final void unmount()
    {
        if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
            throw new EElDropboxDataStorageError(129088, "Folder is not shared");

        FStorage.unmountFolder(FSharedFolderID);
    }

    public final void relinquishAccess(boolean leaveACopy)
    {
        if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
            throw new EElDropboxDataStorageError(129088, "Folder is not shared");

        FStorage.relinquishFolderAccess(FSharedFolderID, leaveACopy);
    }

    /**
     * Leaves FStorage and FPermissions null and skips reset. The actions, refresh, exists with an
     * ID and permission loading therefore need the storage constructor.
     */
    public TElDropboxDataStorageSharedFolder()
    {
        super();
    }

    public TSBDropboxObjectAccessLevel getAccessLevel()
    {
        return FAccessLevel;
    }

    public TSBDropboxACLUpdatePolicy getAclUpdatePolicy()
    {
        return FAclUpdatePolicy;
    }

    public boolean getIsInsideTeamFolder()
    {
        return FIsInsideTeamFolder;
    }

    public boolean getIsTeamFolder()
    {
        return FIsTeamFolder;
    }

    public TSBDropboxObjectUserPolicy getMemberPolicy()
    {
        return FMemberPolicy;
    }

    public String getOwnerTeamID()
    {
        return FOwnerTeamID;
    }

    public String getOwnerTeamName()
    {
        return FOwnerTeamName;
    }

    public String getParentSharedFolderID()
    {
        return FParentSharedFolderID;
    }

    public String getPathLower()
    {
        return FPathLower;
    }

    /**
     * Returns the owned permissions object itself; reset and loadFromJSON update it in place.
     */
    public TElDropboxSharedFolderPermissions getPermissions()
    {
        return FPermissions;
    }

    public String getPreviewURL()
    {
        return FPreviewURL;
    }

    public TSBDropboxObjectUserPolicy getResolvedMemberPolicy()
    {
        return FResolvedMemberPolicy;
    }

    public String getSharedFolderID()
    {
        return FSharedFolderID;
    }

    public TSBDropboxSharedLinkPolicy getSharedLinkPolicy()
    {
        return FSharedLinkPolicy;
    }

    /**
     * Holds emptyDateTime() until a non-empty invite time has been loaded.
     */
    public java.util.Date getTimeInvited()
    {
        return FTimeInvited;
    }

    static {
        // Runs once at class load; the helper body is empty, so loading has no side effect.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
