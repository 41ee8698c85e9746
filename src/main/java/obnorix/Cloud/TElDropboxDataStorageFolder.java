/*
 * Models one Dropbox folder and sends its operations to the owning storage object FStorage.
 * Path-based calls pass FPathLower, and sharing calls pass FSharedFolderID. The folder's own
 * fields are filled by loadFromJSON, copied by assign and cleared by reset. FSharedFolderID is
 * non-empty only after JSON metadata supplied "shared_folder_id" or after share() returned an id,
 * and every sharing method except share() throws until then. Build instances with the
 * storage-taking constructor, because it creates the sharing info and property-group list that
 * reset, assign and Destroy use.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElDropboxDataStorageFolder extends TElDropboxDataStorageFileSystemObject
{
	/**
	 * Created by the storage-taking constructor and kept for the object's lifetime. reset and
	 * assign change its contents in place, loadFromJSON fills it from "sharing_info", and Destroy
	 * frees it.
	 */
	protected TElDropboxFolderSharingInfo FSharingInfo;
	protected String FID;
	/**
	 * An empty value means the folder is not shared. Each sharing method checks this first and
	 * throws error 129088 ("Folder is not shared") before contacting the storage.
	 */
	protected String FSharedFolderID;
	protected ArrayList FPropertyGroups;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected final void clearPropertyGroups()
	{
	}
	
	/**
	 * Each field is handed to freeAndNil in a one-element array so the callee can replace the
	 * reference, and the result is written back to the field. super.Destroy runs only after this
	 * class's own members are released.
	 */
	public void Destroy()
	{
		{
			clearPropertyGroups();
			Object[] propertyGroupsRef = new Object[1];
			propertyGroupsRef[0] = FPropertyGroups;
			SBUtils.freeAndNil(propertyGroupsRef);
			FPropertyGroups = (ArrayList)(propertyGroupsRef[0]);
			Object[] sharingInfoRef = new Object[1];
			sharingInfoRef[0] = FSharingInfo;
			SBUtils.freeAndNil(sharingInfoRef);
			FSharingInfo = (TElDropboxFolderSharingInfo)(sharingInfoRef[0]);
		}
		super.Destroy();
	}
	
	public void reset()
	{
		super.reset();
		FID = "";
		FSharedFolderID = "";
		// The existing sharing-info instance is reset in place rather than replaced, so references
		// returned earlier by getSharingInfo stay valid.
		FSharingInfo.reset();
		clearPropertyGroups();
	}
	
	public boolean matchesTag(String tagName)
	{
		// The tag is compared with stringEquals against "folder".
		return SBStrUtils.stringEquals(tagName, "folder");
	}
	
	public void assign(TElCustomDataStorageObject source)
	{
		super.assign(source);
		// Folder-specific fields are copied only when the source is also a folder. For any other
		// source only the base-class state from super.assign is taken.
		if (source instanceof TElDropboxDataStorageFolder)
		{
			FID = ((TElDropboxDataStorageFolder)source).FID;
			FSharedFolderID = ((TElDropboxDataStorageFolder)source).FSharedFolderID;
			// Copies into this folder's own sharing-info instance, so the two folders never share
			// one object.
			FSharingInfo.assign(((TElDropboxDataStorageFolder)source).FSharingInfo);
		}
	}
	
	@Override
	public TElCustomDataStorageObject clone_2()
	{
		// The copy is bound to the same storage, then assign fills it from this object.
		TElCustomDataStorageObject result = new TElDropboxDataStorageFolder(FStorage);
		{
			result.assign(this);
		}
		return result;
	}
	
	protected void loadFromJSON(TElJsonObject metadata)
	{
		super.loadFromJSON(metadata);
		FID = metadata.getStringValue("id");
		// The two-argument overload falls back to an empty string, so metadata for an unshared
		// folder leaves FSharedFolderID empty and the sharing guards will throw.
		FSharedFolderID = metadata.getStringValue("shared_folder_id", "");
		TElJsonObject elem = metadata.getObjectIfExists("sharing_info");
		// When "sharing_info" is absent, FSharingInfo is not touched by this method.
		if (elem != null)
		{
			FSharingInfo.loadFromJSON(elem);
		}
	}
	
	public boolean isMetadataObject()
	{
		return FStorage.isMetadataObject(FPathLower);
	}
	
	public boolean isMetadataDirectory()
	{
		return FStorage.isMetadataDirectory(FPathLower);
	}
	
	public boolean exists()
	{
		return FStorage.objectExists(FPathLower);
	}
	
	public void refresh()
	{
		FStorage.refreshObject(this);
	}
	
	public void delete()
	{
		FStorage.deleteObject(FPathLower);
	}
	
	public void deletePermanently()
	{
		FStorage.deleteObjectPermanently(FPathLower);
	}
	
	public TElDropboxDataStorageFileSystemObject copy(String destinationPath, TElCustomDataStorageSecurityHandler securityHandler)
	{
		TElCustomDataStorageObject copiedObject = null;
		copiedObject = FStorage.copyObject(FPathLower, destinationPath, securityHandler);
		// The storage's result is cast to the Dropbox file-system type, so a result of any other
		// class would raise ClassCastException here.
		return (TElDropboxDataStorageFileSystemObject)(copiedObject);
	}
	
	public TElDropboxDataStorageFileSystemObject copy(String destinationPath, boolean autorename, boolean deletePermanently, TElCustomDataStorageSecurityHandler securityHandler)
	{
		TElCustomDataStorageObject copiedObject = null;
		copiedObject = FStorage.copyObject(FPathLower, destinationPath, autorename, deletePermanently, securityHandler);
		return (TElDropboxDataStorageFileSystemObject)(copiedObject);
	}
	
	public String createCopyReference()
	{
		return FStorage.createCopyReference(FPathLower);
	}
	
	public void rename(String newName)
	{
		FStorage.renameObject(this, newName);
	}
	
	public void rename(String oldPathLower, String newPathLower, boolean allowOverwrite, boolean deletePermanently)
	{
		FStorage.renameObject(FPathLower, newPathLower, allowOverwrite, deletePermanently);
	}
	
	public final void list(TElDataStorageObjectList target)
	{
		FStorage.list(this, target);
	}
	
	public final void search(String query, boolean addChildren, TElDataStorageObjectList target)
	{
		FStorage.search(FPathLower, query, addChildren, target);
	}
	
	public final void search(String query, TElDataStorageObjectList target)
	{
		FStorage.search(FPathLower, query, target);
	}
	
	public final void search(String query, TSBDropboxSearchMode searchMode, TElDataStorageObjectList target)
	{
		FStorage.search(FPathLower, query, searchMode, target);
	}
	
	/**
	 * hasMoreData and nextStartPosition are mutable holders passed through to the storage call, so
	 * paging results come back through them rather than through a return value.
	 */
	public final void search(String query, int startPosition, int maxHits, TSBDropboxSearchMode searchMode, TElDataStorageObjectList target, TSBBoolean hasMoreData, TSBInteger nextStartPosition)
	{
		FStorage.search(FPathLower, query, startPosition, maxHits, searchMode, target, hasMoreData, nextStartPosition);
	}
	
	public final void inviteUsers(TElStringList invitesList, TSBDropboxObjectAccessLevel accessLevel, String welcomeMessage, boolean welcomeBySms)
	{
		// This null-or-empty guard recurs in the sharing methods below. For example, a folder
		// loaded without "shared_folder_id" has FSharedFolderID "", its length is 0, and the call
		// throws 129088.
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.inviteFolderUsers(FSharedFolderID, invitesList, accessLevel, welcomeMessage, welcomeBySms);
	}
	
	public final void removeUser(String userEmail, boolean leaveCopy)
	{
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.removeFolderUser(FSharedFolderID, userEmail, leaveCopy);
	}
	
	public final void updateUser(String userEmail, TSBDropboxObjectAccessLevel accessLevel)
	{
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.updateFolderUser(FSharedFolderID, userEmail, accessLevel);
	}
	
	public final void updatePolicy(TSBDropboxObjectUserPolicy memberPolicy, TSBDropboxACLUpdatePolicy aclUpdatePolicy, TSBDropboxSharedLinkPolicy sharedLinkPolicy)
	{
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.updateFolderPolicy(FSharedFolderID, memberPolicy, aclUpdatePolicy, sharedLinkPolicy);
	}
	
	public final void share(TSBDropboxObjectUserPolicy memberPolicy, TSBDropboxACLUpdatePolicy aclUpdatePolicy, TSBDropboxSharedLinkPolicy sharedLinkPolicy)
	{
		// The holder starts as an empty string and is handed to shareFolder. Its final value is
		// stored so that later sharing calls pass their guard. Example: before share(),
		// inviteUsers throws; after share() has stored a non-empty id, the same call goes to the
		// storage.
		TSBString sharedFolderID = new TSBString();
		{
			TSBString.assign("").fpcDeepCopy(sharedFolderID);
		}
		FStorage.shareFolder(FPathLower, memberPolicy, aclUpdatePolicy, sharedLinkPolicy, sharedFolderID);
		FSharedFolderID = TSBString.assign(sharedFolderID);
	}
	
	public final void unshare(boolean leaveCopy)
	{
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.unshareFolder(FSharedFolderID, leaveCopy);
	}
	
	public final void mount()
	{
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.mountFolder(FSharedFolderID);
	}
	
	public final void unmount()
	{
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.unmountFolder(FSharedFolderID);
	}
	
	public final void relinquishAccess(boolean leaveCopy)
	{
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.relinquishFolderAccess(FSharedFolderID, leaveCopy);
	}
	
	public final void listUsers(TElSet types, ArrayList users)
	{
		// The caller's type set is deep-copied, and only the copy is given to the storage.
		TElSet typesCopy = new TElSet();
		{
			types.fpcDeepCopy(typesCopy);
		}
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.listSharedFolderUsers(FSharedFolderID, typesCopy, users);
	}
	
	public final void listUsers(ArrayList users)
	{
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.listSharedFolderUsers(FSharedFolderID, users);
	}
	
	public final void transferOwnership(String userEmail)
	{
		if ((FSharedFolderID == null ? 0 : FSharedFolderID.length()) == 0)
		{
			throw new EElDropboxDataStorageError(129088, "Folder is not shared");
		}
		FStorage.transferSharedFolderOwnership(FSharedFolderID, userEmail);
	}
	
	
	public String getID()
	{
		return FID;
	}
	
	public String getSharedFolderID()
	{
		return FSharedFolderID;
	}
	
	public TElDropboxFolderSharingInfo getSharingInfo()
	{
		return FSharingInfo;
	}
	
	
	
	/**
	 * Only this constructor creates FSharingInfo and FPropertyGroups, which reset, assign and
	 * Destroy all dereference.
	 */
	public TElDropboxDataStorageFolder(TElDropboxDataStorage dataStorage)
	{
		super(dataStorage);
		FSharingInfo = new TElDropboxFolderSharingInfo();
		FPropertyGroups = new ArrayList();
	}
	
	public TElDropboxDataStorageFolder()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
