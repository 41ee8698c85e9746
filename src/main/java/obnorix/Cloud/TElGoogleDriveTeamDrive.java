package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * <p>A Google Drive team drive.</p>
 */
public class TElGoogleDriveTeamDrive extends TSBBaseObject
{

    protected String FID;
    protected String FName;
    protected String FThemeId;
    protected boolean FCanAddChildren;
    protected boolean FCanChangeCopyRequiresWriterPermissionRestriction;
    protected boolean FCanChangeDomainUsersOnlyRestriction;
    protected boolean FCanChangeTeamDriveBackground;
    protected boolean FCanChangeTeamMembersOnlyRestriction;
    protected boolean FCanComment;
    protected boolean FCanCopy;
    protected boolean FCanDeleteTeamDrive;
    protected boolean FCanDownload;
    protected boolean FCanEdit;
    protected boolean FCanListChildren;
    protected boolean FCanManageMembers;
    protected boolean FCanReadRevisions;
    protected boolean FCanRemoveChildren;
    protected boolean FCanRename;
    protected boolean FCanRenameTeamDrive;
    protected boolean FCanShare;
    protected java.util.Date FCreatedTime;
    protected boolean FAdminManagedRestrictions;
    protected boolean FCopyRequiresWriterPermission;
    protected boolean FDomainUsersOnly;
    protected boolean FTeamMembersOnly;
    protected TElGoogleDriveDataStorage FStorage;

    static
    {
        fpc_init_typed_consts_helper();
    }

    protected final TElGoogleDriveDataStorage getStorage()
    {
        // Every call to the storage goes through here, so an instance built with the no-argument
        // constructor, or one whose Destroy has run, throws instead of dereferencing null.
        TElGoogleDriveDataStorage result = FStorage;
        if (result == null)
            throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
            
        return result;
    }

    /**
     * <p>Initializes a new empty team drive instance.</p>
     * @param storage Reference to the Google Drive data storage 
     */
    public TElGoogleDriveTeamDrive(TElGoogleDriveDataStorage storage)
    {
        super();
        FStorage = storage;
        // Resets all fields to empty values so a fresh instance never carries leftover state
        // before load or assign fills it.
        clear();
    }

    /**
     * Leaves every field at the Java default, so FStorage is null and any storage call throws
     * through getStorage; the string fields stay null rather than empty.
     */
    public TElGoogleDriveTeamDrive()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // Drops only the reference to the storage, which this object does not own, so the storage
        // itself is never freed here.
        FStorage = null;
        super.Destroy();
    }

    final public void setName(String value)
    {
        // The name setter sends the change to the server through rename; FName is not set locally
        // here, so the stored value changes only if the update call passes the response back
        // through this object.
        rename(value);
    }

    final public void setThemeId(String value)
    {
        // Skips the server round trip when the theme id would not change.
        if (!SBStrUtils.stringEquals(FThemeId, value))
        {
            TElJsonObject data = new TElJsonObject();
            try
            {
                data.setStringValue("themeId", value);
                // The empty second argument and this object are passed to every teamDriveUpdate
                // call in this class, so all setters share one update path.
                getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, data, this);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { data });
            }
        }
    }

    final public void setAdminManagedRestrictions(boolean value)
    {
        // A restriction update is sent only when the flag really changes, so setting the current
        // value costs no request.
        if (FAdminManagedRestrictions != value)
        {
            // The access restrictions for this team drive.
            TElJsonObject data = new TElJsonObject();
            TElJsonObject restrictions = new TElJsonObject();
            try
            {
                // Specifies whether administrative privileges to be required to modify this team drive.
                restrictions.setBooleanValue("adminManagedRestrictions", value);
                // The server receives the whole restrictions object, so the three flags that are
                // not being changed are sent with their cached values; if those cached values are
                // stale, this call writes them back as they are.
                restrictions.setBooleanValue("copyRequiresWriterPermission", FCopyRequiresWriterPermission);
                restrictions.setBooleanValue("domainUsersOnly", FDomainUsersOnly);
                restrictions.setBooleanValue("teamMembersOnly", FTeamMembersOnly);
                // The restrictions object is nested inside data, and both are freed in the finally
                // block whether or not the update succeeds.
                data.setValue("restrictions", restrictions);
                getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, data, this);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { data });
                SBUtils.freeAndNil(new Object[] { restrictions });
            }
        }
    }

    final public void setCopyRequiresWriterPermission(boolean value)
    {
        // Same pattern as setAdminManagedRestrictions: only copyRequiresWriterPermission takes the
        // new value, and the other three flags are resent from the cached fields.
        if (FCopyRequiresWriterPermission != value)
        {
            // The access restrictions for this team drive.
            TElJsonObject data = new TElJsonObject();
            TElJsonObject restrictions = new TElJsonObject();
            try
            {
                // Specifies whether administrative privileges to be required to modify this team drive.
                restrictions.setBooleanValue("adminManagedRestrictions", FAdminManagedRestrictions);
                // Whether the options to copy, print, or download files inside this team drive
                // should be disabled for readers and commenters.
                restrictions.setBooleanValue("copyRequiresWriterPermission", value);
                // Whether access to this team drive and items inside this team drive are
                // restricted to users of the domain to which this team drive belongs.
                restrictions.setBooleanValue("domainUsersOnly", FDomainUsersOnly);
                // Whether access to items inside this team drive is restricted
                // to members of this team drive.
                restrictions.setBooleanValue("teamMembersOnly", FTeamMembersOnly);
                data.setValue("restrictions", restrictions);
                getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, data, this);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { data });
                SBUtils.freeAndNil(new Object[] { restrictions });
            }
        }
    }

    final public void setDomainUsersOnly(boolean value)
    {
        // Only domainUsersOnly takes the new value; the other flags are resent unchanged from the
        // cached fields.
        if (FDomainUsersOnly != value)
        {
            // The access restrictions for this team drive.
            TElJsonObject data = new TElJsonObject();
            TElJsonObject restrictions = new TElJsonObject();
            try
            {
                // Specifies whether administrative privileges to be required to modify this team drive.
                restrictions.setBooleanValue("adminManagedRestrictions", FAdminManagedRestrictions);
                // Whether the options to copy, print, or download files inside this team drive
                // should be disabled for readers and commenters.
                restrictions.setBooleanValue("copyRequiresWriterPermission", FCopyRequiresWriterPermission);
                // Whether access to this team drive and items inside this team drive are
                // restricted to users of the domain to which this team drive belongs.
                restrictions.setBooleanValue("domainUsersOnly", value);
                // Whether access to items inside this team drive is restricted
                // to members of this team drive.
                restrictions.setBooleanValue("teamMembersOnly", FTeamMembersOnly);
                data.setValue("restrictions", restrictions);
                getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, data, this);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { data });
                SBUtils.freeAndNil(new Object[] { restrictions });
            }
        }
    }

    final public void setTeamMembersOnly(boolean value)
    {
        // Only teamMembersOnly takes the new value; the other flags are resent unchanged from the
        // cached fields.
        if (FTeamMembersOnly != value)
        {
            // The access restrictions for this team drive.
            TElJsonObject data = new TElJsonObject();
            TElJsonObject restrictions = new TElJsonObject();
            try
            {
                // Specifies whether administrative privileges to be required to modify this team drive.
                restrictions.setBooleanValue("adminManagedRestrictions", FAdminManagedRestrictions);
                // Whether the options to copy, print, or download files inside this team drive
                // should be disabled for readers and commenters.
                restrictions.setBooleanValue("copyRequiresWriterPermission", FCopyRequiresWriterPermission);
                // Whether access to this team drive and items inside this team drive are
                // restricted to users of the domain to which this team drive belongs.
                restrictions.setBooleanValue("domainUsersOnly", FDomainUsersOnly);
                // Whether access to items inside this team drive is restricted
                // to members of this team drive.
                restrictions.setBooleanValue("teamMembersOnly", value);
                data.setValue("restrictions", restrictions);
                getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, data, this);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { data });
                SBUtils.freeAndNil(new Object[] { restrictions });
            }
        }
    }

    /**
     * <p>Clones another team drive.</p>
     * @param source Reference to the source team drive
     */
    final public void assign(TElGoogleDriveTeamDrive source)
    {
        // A null source resets this instance to the empty state instead of throwing.
        if (source != null)
        {
            // Copies field by field through the getters; FStorage is left as it is, so the copy
            // keeps its own storage reference.
            FID = source.getID();
            FName = source.getName();
            FThemeId = source.getThemeId();
            FCanAddChildren = source.getCanAddChildren();
            FCanChangeCopyRequiresWriterPermissionRestriction = source.getCanChangeCopyRequiresWriterPermissionRestriction();
            FCanChangeDomainUsersOnlyRestriction = source.getCanChangeDomainUsersOnlyRestriction();
            FCanChangeTeamDriveBackground = source.getCanChangeTeamDriveBackground();
            FCanChangeTeamMembersOnlyRestriction = source.getCanChangeTeamMembersOnlyRestriction();
            FCanComment = source.getCanComment();
            FCanCopy = source.getCanCopy();
            FCanDeleteTeamDrive = source.getCanDeleteTeamDrive();
            FCanDownload = source.getCanDownload();
            FCanEdit = source.getCanEdit();
            FCanListChildren = source.getCanListChildren();
            FCanManageMembers = source.getCanManageMembers();
            FCanReadRevisions = source.getCanReadRevisions();
            FCanRemoveChildren = source.getCanRemoveChildren();
            FCanRename = source.getCanRename();
            FCanRenameTeamDrive = source.getCanRenameTeamDrive();
            FCanShare = source.getCanShare();
            // The Date reference is shared with the source, not duplicated.
            FCreatedTime = source.getCreatedTime();
            FAdminManagedRestrictions = source.getAdminManagedRestrictions();
            FCopyRequiresWriterPermission = source.getCopyRequiresWriterPermission();
            FDomainUsersOnly = source.getDomainUsersOnly();
            FTeamMembersOnly = source.getTeamMembersOnly();
        }
        else
            clear();

    }

    /**
     * <p>Produces a clone of the team drive.</p>
     * @return A new instance of the object
     */
    final public TElGoogleDriveTeamDrive clone()
    {
        // Throws if this instance has no storage, because the clone is built with the same storage
        // reference.
        TElGoogleDriveTeamDrive result = new TElGoogleDriveTeamDrive(getStorage());
        result.assign(this);
        return result;
    }

    /**
     * Used by the storage constructor and by assign(null); the creation time becomes the library's
     * empty date value rather than null.
     */
    protected final void clear()
    {
        FID = SBStrUtils.EmptyString;
        FName = SBStrUtils.EmptyString;
        FThemeId = SBStrUtils.EmptyString;
        FCanAddChildren = false;
        FCanChangeCopyRequiresWriterPermissionRestriction = false;
        FCanChangeDomainUsersOnlyRestriction = false;
        FCanChangeTeamDriveBackground = false;
        FCanChangeTeamMembersOnlyRestriction = false;
        FCanComment = false;
        FCanCopy = false;
        FCanDeleteTeamDrive = false;
        FCanDownload = false;
        FCanEdit = false;
        FCanListChildren = false;
        FCanManageMembers = false;
        FCanReadRevisions = false;
        FCanRemoveChildren = false;
        FCanRename = false;
        FCanRenameTeamDrive = false;
        FCanShare = false;
        FCreatedTime = SBDateUtils.emptyDateTime();
        FAdminManagedRestrictions = false;
        FCopyRequiresWriterPermission = false;
        FDomainUsersOnly = false;
        FTeamMembersOnly = false;
    }

    protected final void load(TElJsonObject data, boolean update)
    {
        // Debug output is written only when a dumper exists and its level is above zero; the full
        // JSON text is logged, including the name and id.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveTeamDrive", "Load", "Data: " + data.getText());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveTeamDrive", "Load", "Update: " + SBUtils.sbBoolToStr(update));
        }

        // With update false, every field starts from empty, so any key missing from data ends up
        // at its default; with update true, missing keys keep their current values because each
        // getter falls back to the present field.
        if (!update)
            clear();

        String kind = data.getStringValue("kind", SBStrUtils.EmptyString);
        // A missing or empty kind is accepted, and any other value must match exactly, case
        // included. For example, "drive#teamDrive" passes, while "drive#file" throws error 129067.
        if (!SBStrUtils.stringIsEmpty(kind) && !SBStrUtils.stringEquals(kind, "drive#teamDrive"))
            throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", kind, "drive#teamDrive");

        FID = data.getStringValue("id", FID);
        FName = data.getStringValue("name", FName);
        FThemeId = data.getStringValue("themeId", FThemeId);
        TElJsonObject capabilities = data.getObjectIfExists("capabilities");
        if (capabilities != null)
        {
            FCanAddChildren = capabilities.getBooleanValue("canAddChildren", FCanAddChildren);
            FCanChangeCopyRequiresWriterPermissionRestriction = capabilities.getBooleanValue("canChangeCopyRequiresWriterPermissionRestriction", FCanChangeCopyRequiresWriterPermissionRestriction);
            FCanChangeDomainUsersOnlyRestriction = capabilities.getBooleanValue("canChangeDomainUsersOnlyRestriction", FCanChangeDomainUsersOnlyRestriction);
            FCanChangeTeamDriveBackground = capabilities.getBooleanValue("canChangeTeamDriveBackground", FCanChangeTeamDriveBackground);
            FCanChangeTeamMembersOnlyRestriction = capabilities.getBooleanValue("canChangeTeamMembersOnlyRestriction", FCanChangeTeamMembersOnlyRestriction);
            FCanComment = capabilities.getBooleanValue("canComment", FCanComment);
            FCanCopy = capabilities.getBooleanValue("canCopy", FCanCopy);
            FCanDeleteTeamDrive = capabilities.getBooleanValue("canDeleteTeamDrive", FCanDeleteTeamDrive);
            FCanDownload = capabilities.getBooleanValue("canDownload", FCanDownload);
            FCanEdit = capabilities.getBooleanValue("canEdit", FCanEdit);
            FCanListChildren = capabilities.getBooleanValue("canListChildren", FCanListChildren);
            FCanManageMembers = capabilities.getBooleanValue("canManageMembers", FCanManageMembers);
            FCanReadRevisions = capabilities.getBooleanValue("canReadRevisions", FCanReadRevisions);
            FCanRemoveChildren = capabilities.getBooleanValue("canRemoveChildren", FCanRemoveChildren);
            FCanRename = capabilities.getBooleanValue("canRename", FCanRename);
            FCanRenameTeamDrive = capabilities.getBooleanValue("canRenameTeamDrive", FCanRenameTeamDrive);
            FCanShare = capabilities.getBooleanValue("canShare", FCanShare);
        }
        // Unlike the other fields, createdTime has no fallback to the current value; when the key
        // is missing, an empty string is parsed, even when update is true.
        FCreatedTime = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(data.getStringValue("createdTime", SBStrUtils.EmptyString));
        // The restriction flags change only when the response contains a restrictions object;
        // otherwise they keep their current or cleared values.
        TElJsonObject restrictions = data.getObjectIfExists("restrictions");
        if (restrictions != null)
        {
            FAdminManagedRestrictions = restrictions.getBooleanValue("adminManagedRestrictions", FAdminManagedRestrictions);
            FCopyRequiresWriterPermission = restrictions.getBooleanValue("copyRequiresWriterPermission", FCopyRequiresWriterPermission);
            FDomainUsersOnly = restrictions.getBooleanValue("domainUsersOnly", FDomainUsersOnly);
            FTeamMembersOnly = restrictions.getBooleanValue("teamMembersOnly", FTeamMembersOnly);
        }
    }

    /**
     * <p>Creates a new folder for the team drive.</p>
     * @param name Folder name
     * @return Reference to the created folder
     */
    final public TElGoogleDriveFolder createFolder(String name)
    {
        // The empty folder id is passed to the storage in place of an explicit folder id.
        return getStorage().createFolder(this, name, SBStrUtils.EmptyString);
    }

    /**
     * <p>Initializes a new instance of the Google Drive folder.</p>
     * @param name Folder name
     * @param folderId Folder id
     * @return Reference to the created or initialized folder
     */
    final public TElGoogleDriveFolder createFolder(String name, String folderId)
    {
        return getStorage().createFolder(this, name, folderId);
    }

    /**
     * <p>Creates (or updates) an object.</p>
     * @param name File name
     * @param originalName Original name
     * @param localName Local name
     * @param overwrite True if the operative can overwrite an existing object
     * @param securityHandler Security handler
     * @return Reference to the newly created or updated file object
     */
    final public TElGoogleDriveDataStorageObject createObject(String name, String originalName, String localName, boolean overwrite, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
        return getStorage().createObject(this, name, originalName, localName, overwrite, securityHandler);
    }

    /**
     * <p>Lists objects.</p>
     * @param list Reference to a list of objects to populate
     */
    final public void list(TElDataStorageObjectList list)
    {
        getStorage().list(this, list);
    }

    /**
     * <p>Lists the contents of an external folder.</p>
     * @param folderId Folder id
     * @param list Reference to a list of objects to populate
     */
    final public void list(String folderId, TElDataStorageObjectList list)
    {
        getStorage().list(this, folderId, list);
    }

    /**
     * <p>Lists folders in the team drive.</p>
     * @param list Reference to a list of folder to populate
     */
    final public void listFolders(TElDataStorageObjectList list)
    {
        getStorage().listFolders(this, list);
    }

    /**
     * <p>Lists file objects in trash.</p>
     * @param list Reference to a list of objects to populate
     */
    final public void listTrashed(TElDataStorageObjectList list)
    {
        getStorage().listTrashed(this, list);
    }

    /**
     * <p>Renames the team drive.</p>
     * @param name The new name of the team drive
     */
    final public void rename(String name)
    {
        if (!SBStrUtils.stringEquals(FName, name))
        {
            TElJsonObject data = new TElJsonObject();
            try
            {
                data.setStringValue("name", name);
                getStorage().teamDriveUpdate(FID, SBStrUtils.EmptyString, data, this);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { data });
            }
        }
    }

    /**
     * <p>Deletes the team drive.</p>
     */
    final public void delete()
    {
        // Deletion is addressed by id only, and this object's fields are left untouched
        // afterwards.
        getStorage().teamDriveDelete(getID());
    }

    /**
     * <p>Whether the limitations specified for this team drive are administratively imposed</p>
     */
    public boolean getAdminManagedRestrictions()
    {
        return FAdminManagedRestrictions;
    }

    /**
     * <p>True if the current user can add children to folders in this team drive</p>
     */
    public boolean getCanAddChildren()
    {
        return FCanAddChildren;
    }

    /**
     * <p>True if the current user can change the teamDrive.copyRequiresWriterPermission property for this team drive</p>
     */
    public boolean getCanChangeCopyRequiresWriterPermissionRestriction()
    {
        return FCanChangeCopyRequiresWriterPermissionRestriction;
    }

    /**
     * <p>True if the current user can change the teamDrive.domainUsersOnly property of this team drive</p>
     */
    public boolean getCanChangeDomainUsersOnlyRestriction()
    {
        return FCanChangeDomainUsersOnlyRestriction;
    }

    /**
     * <p>True if the current user can change the background of this team drive</p>
     */
    public boolean getCanChangeTeamDriveBackground()
    {
        return FCanChangeTeamDriveBackground;
    }

    /**
     * <p>True if the current user can change the teamDrive.teamMembersOnly property of this team drive</p>
     */
    public boolean getCanChangeTeamMembersOnlyRestriction()
    {
        return FCanChangeTeamMembersOnlyRestriction;
    }

    /**
     * <p>True if the current user has capability to add comments to files within this team drive</p>
     */
    public boolean getCanComment()
    {
        return FCanComment;
    }

    /**
     * <p>True if the current user has capability to copy files in this team drive</p>
     */
    public boolean getCanCopy()
    {
        return FCanCopy;
    }

    /**
     * <p>True if the current user has capability to delete this team drive</p>
     */
    public boolean getCanDeleteTeamDrive()
    {
        return FCanDeleteTeamDrive;
    }

    /**
     * <p>True if the current user has capability to download files in this team drive</p>
     */
    public boolean getCanDownload()
    {
        return FCanDownload;
    }

    /**
     * <p>True if the current user has capability to edit files in this team drive</p>
     */
    public boolean getCanEdit()
    {
        return FCanEdit;
    }

    /**
     * <p>True if the current user can list children of folders in this team drive</p>
     */
    public boolean getCanListChildren()
    {
        return FCanListChildren;
    }

    /**
     * <p>True if the current user can manage members of this team drive</p>
     */
    public boolean getCanManageMembers()
    {
        return FCanManageMembers;
    }

    /**
     * <p>True if the current user can read the revisions resource of files in this team drive</p>
     */
    public boolean getCanReadRevisions()
    {
        return FCanReadRevisions;
    }

    /**
     * <p>True if the current user can remove children from folders in this team drive</p>
     */
    public boolean getCanRemoveChildren()
    {
        return FCanRemoveChildren;
    }

    /**
     * <p>True if the current user can rename files or folders in this team drive</p>
     */
    public boolean getCanRename()
    {
        return FCanRename;
    }

    /**
     * <p>True if the current user can rename this team drive</p>
     */
    public boolean getCanRenameTeamDrive()
    {
        return FCanRenameTeamDrive;
    }

    /**
     * <p>True if the current user can share files or folders in this team drive.</p>
     */
    public boolean getCanShare()
    {
        return FCanShare;
    }

    /**
     * <p>Whether the options to copy, print, or download files inside this team drive should be disabled for readers and commenters</p>
     */
    public boolean getCopyRequiresWriterPermission()
    {
        return FCopyRequiresWriterPermission;
    }

    /**
     * <p>The time at which the team drive was created</p>
     */
    public java.util.Date getCreatedTime()
    {
        return FCreatedTime;
    }

    /**
     * <p>Whether access to this team drive and items inside this team drive is restricted
     * to users of the domain to which this team drive belongs</p>
     */
    public boolean getDomainUsersOnly()
    {
        return FDomainUsersOnly;
    }

    /**
     * <p>The ID of this team drive which is also the ID of the top level folder of this team drive</p>
     */
    public String getID()
    {
        return FID;
    }

    /**
     * <p>The name of this team drive</p>
     */
    public String getName()
    {
        return FName;
    }

    /**
     * <p>Whether access to items inside this team drive is restricted to members of this team drive</p>
     */
    public boolean getTeamMembersOnly()
    {
        return FTeamMembersOnly;
    }

    /**
     * <p>The ID of the theme from which the team drive's background image and color palette were derived.</p>
     */
    public String getThemeId()
    {
        return FThemeId;
    }

}
