/*
 * Models a file shared with the account, identified by FID and tied to the storage passed to its
 * constructor. loadFromJSON first clears all state with reset, then fills policies, permissions,
 * owner team, paths and invitation time from sharing metadata. The sharing operations and refresh
 * require a non-empty FID and throw error 129089 ("File is not shared") otherwise. exists asks the
 * storage for a fresh copy of the file and then discards it.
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

public class TElDropboxDataStorageSharedFile extends TElDropboxDataStorageSharedObject
{
	/**
	 * Set only by the storage-taking constructor; every storage call in this class goes through
	 * this field.
	 */
	protected TElDropboxDataStorage FStorage;
	protected TSBDropboxACLUpdatePolicy FAclUpdatePolicy;
	protected TSBDropboxObjectUserPolicy FMemberPolicy;
	protected TSBDropboxObjectUserPolicy FResolvedMemberPolicy;
	protected TSBDropboxSharedLinkPolicy FSharedLinkPolicy;
	protected String FPreviewURL;
	protected TElDropboxSharedFilePermissions FPermissions;
	/**
	 * An empty value means no shared file is identified. It stays empty until loadFromJSON finds
	 * an "id".
	 */
	protected String FID;
	protected String FOwnerTeamID;
	protected String FOwnerTeamName;
	protected String FParentSharedFolderID;
	protected String FPathLower;
	protected String FPathDisplay;
	/**
	 * Holds SBDateUtils.emptyDateTime() until metadata supplies "time_invited".
	 */
	protected Date FTimeInvited;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The finally block makes super.Destroy run even if reset or freeing the permissions throws.
	 */
	public void Destroy()
	{
		try
		{
			reset();
			Object[] permissionsRef = new Object[1];
			permissionsRef[0] = FPermissions;
			SBUtils.freeAndNil(permissionsRef);
			FPermissions = (TElDropboxSharedFilePermissions)(permissionsRef[0]);
		} 
		finally
		{
			super.Destroy();
		}
	}
	
	public boolean exists()
	{
		TElDropboxDataStorageSharedFile metadata = null;
		boolean result = false;
		// With an empty FID the method returns false without calling the storage.
		if ((FID == null ? 0 : FID.length()) > 0)
		{
			try
			{
				// The fetched copy is only checked for null and then freed at once. Any Throwable
				// from fetching or freeing is caught, so failures also yield false.
				metadata = FStorage.acquireSharedFile(FID);
				result = metadata != null;
				Object[] metadataRef = new Object[1];
				metadataRef[0] = metadata;
				SBUtils.freeAndNil(metadataRef);
				metadata = (TElDropboxDataStorageSharedFile)(metadataRef[0]);
			}
			catch (Throwable e)
			{
			}
		}
		return result;
	}
	
	public void refresh()
	{
		if ((FID == null ? 0 : FID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		}
		// An empty TElSet built from a new FpcBitSet is passed as the second argument, and this
		// object is passed as the last.
		FStorage.sharingGetFileMetadata(FID, TElSet.assign(new FpcBitSet()), this);
	}
	
	/**
	 * Policies go back to their Unknown values, strings to empty and the time to emptyDateTime.
	 * Permissions are reset in place, so FPermissions must already exist.
	 */
	public final void reset()
	{
		FAclUpdatePolicy = TSBDropboxACLUpdatePolicy.aupUnknown;
		FSharedLinkPolicy = TSBDropboxSharedLinkPolicy.slpUnknown;
		FMemberPolicy = TSBDropboxObjectUserPolicy.oupUnknown;
		FResolvedMemberPolicy = TSBDropboxObjectUserPolicy.oupUnknown;
		FPreviewURL = "";
		FName = "";
		FID = "";
		FPermissions.reset();
		FOwnerTeamID = "";
		FOwnerTeamName = "";
		FParentSharedFolderID = "";
		FPathLower = "";
		FPathDisplay = "";
		FTimeInvited = SBDateUtils.emptyDateTime();
	}
	
	public final void loadFromJSON(TElJsonObject metadata)
	{
		// Clearing first means any key missing from this JSON leaves a default value, not a value
		// from an earlier load.
		reset();
		String tag = "";
		{
			// Each of the four policy sub-objects is read only if it exists and its ".tag" is
			// non-empty. Example: {"policy":{"member_policy":{".tag":"x"}}} passes "x" to
			// strToObjectUserPolicy for FMemberPolicy only, and the other three policies stay
			// Unknown.
			TElJsonObject elem = metadata.getObjectIfExists("policy");
			if (elem != null)
			{
				TElJsonObject elem2 = elem.getObjectIfExists("acl_update_policy");
				if (elem2 != null)
				{
					tag = elem2.getStringValue(".tag", "");
					if ((tag == null ? 0 : tag.length()) > 0)
					{
						FAclUpdatePolicy = SBDropboxDataStorage.strToACLUpdatePolicy(tag);
					}
				}
				elem2 = elem.getObjectIfExists("shared_link_policy");
				if (elem2 != null)
				{
					tag = elem2.getStringValue(".tag", "");
					if ((tag == null ? 0 : tag.length()) > 0)
					{
						FSharedLinkPolicy = SBDropboxDataStorage.strToSharedLinkPolicy(tag);
					}
				}
				elem2 = elem.getObjectIfExists("member_policy");
				if (elem2 != null)
				{
					tag = elem2.getStringValue(".tag", "");
					if ((tag == null ? 0 : tag.length()) > 0)
					{
						FMemberPolicy = SBDropboxDataStorage.strToObjectUserPolicy(tag);
					}
				}
				elem2 = elem.getObjectIfExists("resolved_member_policy");
				if (elem2 != null)
				{
					tag = elem2.getStringValue(".tag", "");
					if ((tag == null ? 0 : tag.length()) > 0)
					{
						FResolvedMemberPolicy = SBDropboxDataStorage.strToObjectUserPolicy(tag);
					}
				}
			}
		}
		FPreviewURL = metadata.getStringValue("preview_url", "");
		FName = metadata.getStringValue("name", "");
		// If "id" is missing, FID stays empty, so the sharing methods and refresh will throw
		// 129089 and exists will return false.
		FID = metadata.getStringValue("id", "");
		{
			// Permissions are loaded only when the "permissions" array is present. Otherwise they
			// keep the state set by reset.
			TElJsonArray permissionsArr = metadata.getArrayIfExists("permissions");
			if (permissionsArr != null)
			{
				FPermissions.loadFromJSON(permissionsArr);
			}
		}
		{
			// Without "owner_team", both the owner team id and name stay empty.
			TElJsonObject elem = metadata.getObjectIfExists("owner_team");
			if (elem != null)
			{
				FOwnerTeamID = elem.getStringValue("id", "");
				FOwnerTeamName = elem.getStringValue("name", "");
			}
		}
		FParentSharedFolderID = metadata.getStringValue("parent_shared_folder_id", "");
		FPathLower = metadata.getStringValue("path_lower", "");
		FPathDisplay = metadata.getStringValue("path_display", "");
		String time_invited = metadata.getStringValue("time_invited", "");
		// The value is parsed as ISO 8601 only when non-empty, so a missing or empty
		// "time_invited" keeps emptyDateTime.
		if ((time_invited == null ? 0 : time_invited.length()) > 0)
		{
			FTimeInvited = SBDateUtils.iso8601TimeToDateTime(time_invited);
		}
	}
	
	public final void inviteUsers(TElStringList invitesList, String welcomeMessage, boolean welcomeBySms, boolean welcomeByEmail, TSBDropboxObjectAccessLevel accessLevel)
	{
		// The same empty-FID guard appears in each sharing method below and throws 129089 before
		// any storage call.
		if ((FID == null ? 0 : FID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		}
		FStorage.inviteFileUsers(FID, invitesList, welcomeMessage, welcomeBySms, welcomeByEmail, accessLevel);
	}
	
	public final void removeUser(String userEmail)
	{
		if ((FID == null ? 0 : FID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		}
		FStorage.removeFileUser(FID, userEmail);
	}
	
	public final void unshare()
	{
		if ((FID == null ? 0 : FID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		}
		FStorage.unshareFile(FID);
	}
	
	public final void updateUser(String userEmail, TSBDropboxObjectAccessLevel accessLevel)
	{
		if ((FID == null ? 0 : FID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		}
		FStorage.updateFileUser(FID, userEmail, accessLevel);
	}
	
	public final void relinquishAccess()
	{
		if ((FID == null ? 0 : FID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		}
		FStorage.relinquishFileAccess(FID);
	}
	
	public TSBDropboxACLUpdatePolicy getAclUpdatePolicy()
	{
		// Each policy getter returns the stored field: the Unknown value after reset, or the
		// parsed tag after loadFromJSON.
		TSBDropboxACLUpdatePolicy result = TSBDropboxACLUpdatePolicy.aupUnknown;
		result = FAclUpdatePolicy;
		return result;
	}
	
	public String getID()
	{
		return FID;
	}
	
	public TSBDropboxObjectUserPolicy getMemberPolicy()
	{
		TSBDropboxObjectUserPolicy result = TSBDropboxObjectUserPolicy.oupUnknown;
		result = FMemberPolicy;
		return result;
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
	
	public String getPathDisplay()
	{
		return FPathDisplay;
	}
	
	public String getPathLower()
	{
		return FPathLower;
	}
	
	public TElDropboxSharedFilePermissions getPermissions()
	{
		return FPermissions;
	}
	
	public String getPreviewURL()
	{
		return FPreviewURL;
	}
	
	public TSBDropboxObjectUserPolicy getResolvedMemberPolicy()
	{
		TSBDropboxObjectUserPolicy result = TSBDropboxObjectUserPolicy.oupUnknown;
		result = FResolvedMemberPolicy;
		return result;
	}
	
	public TSBDropboxSharedLinkPolicy getSharedLinkPolicy()
	{
		TSBDropboxSharedLinkPolicy result = TSBDropboxSharedLinkPolicy.slpUnknown;
		result = FSharedLinkPolicy;
		return result;
	}
	
	public Date getTimeInvited()
	{
		return FTimeInvited;
	}
	
	
	
	public TElDropboxDataStorageSharedFile(TElDropboxDataStorage dataStorage)
	{
		super();
		FStorage = dataStorage;
		// The permissions object must be created before reset runs, because reset calls
		// FPermissions.reset().
		FPermissions = new TElDropboxSharedFilePermissions();
		reset();
	}
	
	public TElDropboxDataStorageSharedFile()
	{
		super();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
