/*
 * Holds the metadata of one Dropbox shared link and forwards link actions (reading content,
 * changing settings, revoking) to the owning TElDropboxDataStorage, always naming the link by its
 * URL in FLink. loadFromJSON resets everything, then fills fields only for entries tagged file or
 * folder, and reads modification times, revision and size for files only. exists checks for an
 * empty URL before calling the storage; refresh, read, modify and revoke pass FLink on without
 * that check.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;

public class TElDropboxDataStorageSharedLink extends TElDropboxDataStorageSharedObject
{
    protected String FLink;

    protected boolean FCanRevoke;

    protected TSBDropboxSharedObjectVisibility FResolvedVisibility;

    protected TSBDropboxSharedObjectVisibility FRequestedVisibility;

    protected TSBDropboxSharedObjectAccessFailureReason FRevokeFailureReason;

    protected java.util.Date FClientModified;

    protected java.util.Date FServerModified;

    protected String FRevision;

    /**
     * -1 after reset; only file entries set a size.
     */
    protected long FSize;

    protected String FID;

    protected java.util.Date FExpires;

    protected String FPathLower;

    /**
     * Owned by this link: it is created in the constructor, written field by field in
     * loadFromJSON, and released in Destroy.
     */
    protected TElDropboxTeamMemberInfo FTeamMemberInfo;

    protected String FContentOwnerTeamID;

    protected String FContentOwnerTeamName;

    /**
     * Raw .tag of the last loaded JSON. reset does not clear it, but loadFromJSON always
     * overwrites it.
     */
    protected String FTag;

    protected boolean FFolder;

    protected TElDropboxDataStorage FStorage;

    public TElDropboxDataStorageSharedLink(TElDropboxDataStorage storage)
    {
        super();
        FStorage = storage;
        // Must be created before reset, because reset calls FTeamMemberInfo.reset().
        FTeamMemberInfo = new TElDropboxTeamMemberInfo();
        reset();
    }

    @Override
    public void Destroy()
    {
        try {
            reset();
            {Object[] stobj = {FTeamMemberInfo}; SBUtils.freeAndNil(stobj); FTeamMemberInfo = (TElDropboxTeamMemberInfo)stobj[0];}
        }
        finally {
            super.Destroy();
        }
    }

    /**
     * Also clears the inherited FName. FTag and FStorage are left untouched.
     */
    public final void reset()
    {
        FLink = "";
        FName = "";
        FCanRevoke = false;
        FResolvedVisibility = obnorix.Cloud.TSBDropboxSharedObjectVisibility.sovUnknown;
        FRequestedVisibility = obnorix.Cloud.TSBDropboxSharedObjectVisibility.sovUnknown;
        FRevokeFailureReason = obnorix.Cloud.TSBDropboxSharedObjectAccessFailureReason.afrUnknown;
        FClientModified = SBDateUtils.emptyDateTime();
        FServerModified = SBDateUtils.emptyDateTime();
        FRevision = "";
        FSize = -1L;
        FID = "";
        FExpires = SBDateUtils.emptyDateTime();
        FPathLower = "";
        FTeamMemberInfo.reset();
        FContentOwnerTeamID = "";
        FContentOwnerTeamName = "";
        FFolder = false;
    }

    public final void loadFromJSON(TElJsonObject jsonObj)
    {
        TElJsonObject obj = null;
        String str = null;

        // Resets first, so a reload never mixes old values with new ones.
        reset();
        FTag = jsonObj.getStringValue(".tag", "");
        // Only file and folder tags are parsed. For any other tag, for example an empty one, every
        // field keeps its reset value and FFolder stays false.
        if (((SBStrUtils.stringEquals(FTag, "file")) || (SBStrUtils.stringEquals(FTag, "folder"))))
        {
            FLink = jsonObj.getStringValue("url", "");
            FName = jsonObj.getStringValue("name", "");
            obj = jsonObj.getObjectIfExists("link_permissions");
            if (obj != null)
            {
                FCanRevoke = obj.getBooleanValue("can_revoke", false);
                TElJsonObject tmpObj = null;
                tmpObj = obj.getObjectIfExists("resolved_visibility");
                if (tmpObj != null)
                {
                    str = tmpObj.getStringValue(".tag", "");
                    // The visibility and failure-reason tags are converted only when non-empty;
                    // otherwise they stay at Unknown.
                    if ((str == null ? 0 : str.length()) > 0) FResolvedVisibility = SBDropboxDataStorage.strToSharedObjectVisibility(str);
                }
                tmpObj = obj.getObjectIfExists("requested_visibility");
                if (tmpObj != null)
                {
                    str = tmpObj.getStringValue(".tag", "");
                    if ((str == null ? 0 : str.length()) > 0) FRequestedVisibility = SBDropboxDataStorage.strToSharedObjectVisibility(str);
                }
                tmpObj = obj.getObjectIfExists("revoke_failure_reason");
                if (tmpObj != null)
                {
                    str = tmpObj.getStringValue(".tag", "");
                    if ((str == null ? 0 : str.length()) > 0) FRevokeFailureReason = SBDropboxDataStorage.strToObjectAccessFailureReason(str);
                }
            }
            FID = jsonObj.getStringValue("id", "");
            str = jsonObj.getStringValue("expires", "");
            // With no expires value the date stays at emptyDateTime(); otherwise it is parsed as
            // ISO 8601.
            if ((str == null ? 0 : str.length()) > 0) FExpires = SBDateUtils.iso8601TimeToDateTime(str);
            FPathLower = jsonObj.getStringValue("path_lower", "");
            obj = jsonObj.getObjectIfExists("team_member_info");
            if (obj != null)
            {
                TElJsonObject tmObj = null;
                tmObj = obj.getObjectIfExists("team_info");
                if (tmObj != null)
                {
                    // Team ID and name are written only when team_info exists, while display name
                    // and member ID are read whenever team_member_info exists.
                    FTeamMemberInfo.FTeamID = tmObj.getStringValue("id", "");
                    FTeamMemberInfo.FTeamName = tmObj.getStringValue("name", "");
                }
                FTeamMemberInfo.FDisplayName = obj.getStringValue("display_name", "");
                FTeamMemberInfo.FMemberID = obj.getStringValue("member_id", "");
            }
            obj = jsonObj.getObjectIfExists("content_owner_team_info");
            if (obj != null)
            {
                FContentOwnerTeamID = obj.getStringValue("id", "");
                FContentOwnerTeamName = obj.getStringValue("name", "");
            }
            // Any tag reaching this point that is not file must be folder.
            if (!(SBStrUtils.stringEquals(FTag, "file")))
            {
                FFolder = true;
            }
            else
            {
                FFolder = false;
                str = jsonObj.getStringValue("client_modified", "");
                if ((str == null ? 0 : str.length()) > 0) FClientModified = SBDateUtils.iso8601TimeToDateTime(str);
                // server_modified, rev and size use the single-argument getters, with no default
                // given here. An empty server_modified explicitly sets emptyDateTime().
                str = jsonObj.getStringValue("server_modified");
                if ((str == null ? 0 : str.length()) <= 0) FServerModified = SBDateUtils.emptyDateTime();
                else FServerModified = SBDateUtils.iso8601TimeToDateTime(str);
                FRevision = jsonObj.getStringValue("rev");
                // Folders keep the -1 from reset.
                FSize = jsonObj.getIntegerValue("size");
            }
        }
    }

    /**
     * An empty URL gives false without any call; a throw from acquireSharedLink also gives false.
     * The fetched copy is then released, and errors from that release are ignored.
     */
    @Override
    public boolean exists()
    {
        boolean result = false;
        if ((FLink == null ? 0 : FLink.length()) > 0)
        {
            TElDropboxDataStorageSharedLink link = null;
            try {
                link = FStorage.acquireSharedLink(FLink);
                result = link != null;
            }
            catch (java.lang.Throwable e) {
                return result;
            }
            try {
                {Object[] stobj = {link}; SBUtils.freeAndNil(stobj); link = (TElDropboxDataStorageSharedLink)stobj[0];}
            }
            catch (java.lang.Throwable e) {
            }
        }

        return result;
    }

    @Override
    public void refresh()
    {
        // Passes two empty strings and this instance along with the URL.
        FStorage.sharingGetSharedLinkMetadata(FLink, "", "", this);
    }

    /**
     * Both read overloads name the link by URL and hand the stream to the storage; the second
     * overload adds a password and a path.
     */
    public final void read(TElStream stream)
    {
        FStorage.readSharedLink(FLink, stream);
    }

    public final void read(String password, String path, TElStream stream)
    {
        FStorage.readSharedLink(FLink, password, path, stream);
    }

    /**
     * Only forwards the change; local visibility and expiry fields keep their values until a
     * reload.
     */
    public final void modify(TSBDropboxSharedObjectVisibility visibility, String password, java.util.Date expires, boolean removeExpiration)
    {
        FStorage.modifySharedLink(FLink, visibility, password, expires, removeExpiration);
    }

    /**
     * FLink and FCanRevoke are not changed here.
     */
    public final void revoke()
    {
        FStorage.revokeSharedLink(FLink);
    }

    /**
     * Leaves FStorage and FTeamMemberInfo null and skips reset, so loading and every storage call
     * need the storage constructor.
     */
    public TElDropboxDataStorageSharedLink()
    {
        super();
    }

    public boolean getCanRevoke()
    {
        return FCanRevoke;
    }

    public java.util.Date getClientModified()
    {
        return FClientModified;
    }

    public String getContentOwnerTeamID()
    {
        return FContentOwnerTeamID;
    }

    public String getContentOwnerTeamName()
    {
        return FContentOwnerTeamName;
    }

    public java.util.Date getExpires()
    {
        return FExpires;
    }

    public boolean getFolder()
    {
        return FFolder;
    }

    public String getID()
    {
        return FID;
    }

    public String getLink()
    {
        return FLink;
    }

    public String getPathLower()
    {
        return FPathLower;
    }

    public TSBDropboxSharedObjectVisibility getRequestedVisibility()
    {
        return FRequestedVisibility;
    }

    public TSBDropboxSharedObjectVisibility getResolvedVisibility()
    {
        return FResolvedVisibility;
    }

    public String getRevision()
    {
        return FRevision;
    }

    public TSBDropboxSharedObjectAccessFailureReason getRevokeFailureReason()
    {
        return FRevokeFailureReason;
    }

    public java.util.Date getServerModified()
    {
        return FServerModified;
    }

    public long getSize()
    {
        return FSize;
    }

    /**
     * Returns the inherited tag, not FTag; the .tag string from the JSON is not exposed through
     * this getter.
     */
    @Override
    public Object getTag()
    {
        return super.getTag();
    }

    public TElDropboxTeamMemberInfo getTeamMemberInfo()
    {
        return FTeamMemberInfo;
    }

    static {
        // Runs once at class load; the helper body is empty.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
