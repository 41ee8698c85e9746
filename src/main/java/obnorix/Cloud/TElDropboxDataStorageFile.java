/*
 * Models a single file entry of the cloud storage. Its metadata is filled from the service's JSON
 * by loadFromJSON, and its read, write, copy, rename, delete, preview and revision operations are
 * forwarded to the owning storage, keyed by the lower-case path. Sharing operations key on the
 * file ID instead and refuse to run while it is empty. The object owns its media info, sharing
 * info and property-group list, which are created in the constructor, cleared by reset and
 * released in Destroy.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public  class TElDropboxDataStorageFile extends TElDropboxDataStorageFileSystemObject
{

	protected Date FClientModified;
	protected boolean FHasExplicitSharedMembers;
	protected String FID;
	protected String FRevision;
	/**
	 * Reset to an empty array rather than null, and copied with cloneArray in assign.
	 */
	protected byte[] FSecMetadata;
	protected Date FServerModified;
	/**
	 * Set to -1 by reset, which tells an unloaded size apart from a real zero-byte file;
	 * loadFromJSON replaces it with the "size" value.
	 */
	protected long FSize;
	/**
	 * These helper objects are created once in the constructor and then reset or assigned in place
	 * rather than replaced, so the references returned by the getters stay the same objects until
	 * Destroy.
	 */
	protected TElDropboxMediaInfo FMediaInfo;
	protected TElDropboxFolderSharingInfo FSharingInfo;
	protected ArrayList FPropertyGroups;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The helper objects must exist before reset runs, because reset calls reset on the media and
	 * sharing info.
	 */
	public TElDropboxDataStorageFile(TElDropboxDataStorage owner)
	{
		super(owner);
		FMediaInfo = new TElDropboxMediaInfo();
		FSharingInfo = new TElDropboxFolderSharingInfo();
		FPropertyGroups = new ArrayList();
		reset();
	}

	/**
	 * Clears the property groups before freeing their list, then frees the media and sharing info;
	 * each one-element array lets freeAndNil write its result back into the field.
	 */
	public void Destroy()
	{
		clearPropertyGroups();
		{
			Object[] o = {FPropertyGroups};
			SBUtils.freeAndNil(o);
			FPropertyGroups = (ArrayList)o[0];
		}

		{
			Object[] o = {FMediaInfo};
			SBUtils.freeAndNil(o);
			FMediaInfo = (obnorix.Cloud.TElDropboxMediaInfo)o[0];
		}

		{
			Object[] o = {FSharingInfo};
			SBUtils.freeAndNil(o);
			FSharingInfo = (obnorix.Cloud.TElDropboxFolderSharingInfo)o[0];
		}

		super.Destroy();
	}

	/**
	 * Runs from the constructor and, through the base loadFromJSON, before every load, so each
	 * field starts from its empty value.
	 */
	public void reset()
	{
		super.reset();
		FID = "";
		FClientModified = SBDateUtils.emptyDateTime();
		FServerModified = SBDateUtils.emptyDateTime();
		FRevision = "";
		FSize = -1;
		FMediaInfo.reset();
		FSharingInfo.reset();
		clearPropertyGroups();
		FHasExplicitSharedMembers = false;
		FSecMetadata = new byte[0];
	}

	public boolean matchesTag(String tag)
	{
		return SBStrUtils.stringEquals(tag, "file");
	}

	/**
	 * The three prefer flags are not read, and the order is fixed: revision, then ID, then
	 * lower-case path. For example, FRevision "abc" gives resPath "rev:abc" with ditRevision,
	 * while a value already starting with "rev:" is kept as it is. When all three are empty it
	 * returns false and leaves resPath and outType[0] untouched.
	 */
	public final boolean getMostAppropriatePath(boolean preferId, boolean preferPathLower, boolean preferPathDisplay, TSBString resPath, obnorix.Cloud.TSBDropboxDataStorageIdentifierType[] outType)
	{
		boolean result;
		result = false;
		if ((FRevision == null ? 0 : FRevision.length()) > 0)
		{
			TSBString.assign(FRevision).fpcDeepCopy(resPath);
			// revision identifiers must carry the "rev:" prefix
			if (!SBStrUtils.stringStartsWith(TSBString.assign(resPath), "rev:"))
				TSBString.plus("rev:", resPath).fpcDeepCopy(resPath);
			outType[0] = TSBDropboxDataStorageIdentifierType.ditRevision;
			result = true;
		}
		else
		if ((FID == null ? 0 : FID.length()) > 0)
		{
			TSBString.assign(FID).fpcDeepCopy(resPath);
			outType[0] = TSBDropboxDataStorageIdentifierType.ditID;
			result = true;
		}
		else
		if ((FPathLower == null ? 0 : FPathLower.length()) > 0)
		{
			TSBString.assign(FPathLower).fpcDeepCopy(resPath);
			outType[0] = TSBDropboxDataStorageIdentifierType.ditPath;
			result = true;
		}
		return result;
	}

	/**
	 * Dates and the secure-metadata bytes are cloned, and media and sharing info are assigned into
	 * the existing objects, so the copy shares none of these with the source. A source of another
	 * class contributes only the base fields.
	 */
	public void assign(TElCustomDataStorageObject source)
	{
		TElDropboxDataStorageFile src = null;
		super.assign(source);
		if (source instanceof TElDropboxDataStorageFile)
		{
			src = ((TElDropboxDataStorageFile)source);
			FID = src.FID;
			FClientModified = SBDateUtils.dateTimeClone(src.FClientModified);
			FServerModified = SBDateUtils.dateTimeClone(src.FServerModified);
			FRevision = src.FRevision;
			FSize = src.FSize;
			FHasExplicitSharedMembers = src.FHasExplicitSharedMembers;
			FSecMetadata = SBBufferUtils.cloneArray(src.FSecMetadata);
			FMediaInfo.assign(src.FMediaInfo);
			FSharingInfo.assign(src.FSharingInfo);
		}
	}

	/**
	 * super.loadFromJSON resets first, so a missing media_info or sharing_info leaves those
	 * objects in their reset state rather than holding values from an earlier load. Empty or
	 * absent timestamps become the empty date instead of being parsed. The "id" and "size" keys
	 * are read without defaults, unlike the other keys.
	 */
	protected void loadFromJSON(TElJsonObject json)
	{
		TElJsonObject mediaJson = null;
		TElJsonObject sharingJson = null;
		String s;
		super.loadFromJSON(json);
		FID = json.getStringValue("id");
		s = json.getStringValue("client_modified", "");
		if (!SBStrUtils.stringIsEmpty(s))
		{
			FClientModified = SBDateUtils.iso8601TimeToDateTime(s);
		}
		else
		{
			FClientModified = SBDateUtils.emptyDateTime();
		}
		s = json.getStringValue("server_modified", "");
		if (!SBStrUtils.stringIsEmpty(s))
		{
			FServerModified = SBDateUtils.iso8601TimeToDateTime(s);
		}
		else
		{
			FServerModified = SBDateUtils.emptyDateTime();
		}
		FRevision = json.getStringValue("rev", "");
		FSize = json.getIntegerValue("size");
		mediaJson = json.getObjectIfExists("media_info");
		if (mediaJson != null)
			FMediaInfo.loadFromJSON(mediaJson);
		sharingJson = json.getObjectIfExists("sharing_info");
		if (sharingJson != null)
			FSharingInfo.loadFromJSON(sharingJson);
		FHasExplicitSharedMembers = json.getBooleanValue("has_explicit_shared_members", false);
	}

	public boolean isMetadataObject()
	{
		return FStorage.isMetadataObject(FPathLower);
	}

	public boolean exists()
	{
		return FStorage.objectExists(FPathLower);
	}

	public void refresh()
	{
		FStorage.refreshObject(this);
	}

	/**
	 * These path-based operations pass FPathLower, so they act on the location the object was
	 * loaded from, not on its ID or revision.
	 */
	public void delete()
	{
		FStorage.deleteObject(FPathLower);
	}

	public void deletePermanently()
	{
		FStorage.deleteObjectPermanently(FPathLower);
	}

	public TElDropboxDataStorageFileSystemObject copy(String toPath, TElCustomDataStorageSecurityHandler securityHandler)
	{
		return (TElDropboxDataStorageFileSystemObject)FStorage.copyObject(FPathLower, toPath, securityHandler);
	}

	public TElCustomDataStorageObject clone_2()
	{
		TElCustomDataStorageObject result = null;
		result = new TElDropboxDataStorageFile(FStorage);
		result.assign(this);
		return result;
	}

	public TElDropboxDataStorageFileSystemObject copy(String toPath, boolean overwrite, boolean autoKeepBoth, TElCustomDataStorageSecurityHandler securityHandler)
	{
		return (TElDropboxDataStorageFileSystemObject)FStorage.copyObject(FPathLower, toPath, overwrite, autoKeepBoth, securityHandler);
	}

	public String createCopyReference()
	{
		return FStorage.createCopyReference(FPathLower);
	}

	public void rename(String newName)
	{
		FStorage.renameObject(FPathLower, newName);
	}

	public void rename(String newName, String newPath, boolean overwrite, boolean autoKeepBoth)
	{
		FStorage.renameObject(FPathLower, newPath, overwrite, autoKeepBoth);
	}

	public final void write(TElStream buffer, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		FStorage.writeObject(FPathLower, buffer, securityHandler);
	}

	public final void write(String newName, obnorix.Cloud.TSBDropboxDataStorageWriteMode writeMode, String clientModifiedRev, boolean autoKeepBoth, Date clientModified, boolean mute, TElStream buffer, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		FStorage.writeObject(FPathLower, newName, writeMode, clientModifiedRev, autoKeepBoth, clientModified, mute, buffer, securityHandler);
	}

	public final void read(TElStream buffer) throws ClassNotFoundException
	{
		FStorage.readObject(FPathLower, buffer);
	}

	/**
	 * bytesRead is a one-element out parameter: its current value goes in through a temporary
	 * array, and the count the storage writes back is copied into bytesRead[0].
	 */
	public final void readBlock(TElStream buffer, long blockSize, long startOffset, long[] bytesRead)
	{
		long[] tempVar = new long[]{bytesRead[0]};
		FStorage.readBlock(FPathLower, buffer, blockSize, startOffset, tempVar);
		bytesRead[0] = tempVar[0];
	}

	public final void getPreview(TElStream stream)
	{
		FStorage.getPreview(FPathLower, stream);
	}

	public final String getDirectLink()
	{
		return FStorage.getDirectLink(FPathLower);
	}

	public final void getThumbnail(String format, obnorix.Cloud.TSBDropboxImageSize size, TElStream stream)
	{
		FStorage.getThumbnail(FPathLower, format, size, stream);
	}

	public final void restore(String rev)
	{
		FStorage.restoreObject(FPathLower, rev);
	}

	public final void listRevisions(TElDataStorageObjectList list)
	{
		FStorage.listRevisions(FPathLower, list);
	}

	public final void listRevisions(int limit, TElDataStorageObjectList list, TSBBoolean hasMoreRevisions)
	{
		FStorage.listRevisions(FPathLower, limit, list, hasMoreRevisions);
	}

	/**
	 * Sharing calls address the file by ID, so an entry with no ID, such as one never loaded from
	 * JSON, fails with code 129089 before the storage is called.
	 */
	public final void inviteUsers(TElStringList users, String message, boolean disableViewerInfo, boolean autoLeave, obnorix.Cloud.TSBDropboxObjectAccessLevel accessLevel)
	{
		if ((FID == null ? 0 : FID.length()) == 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.inviteFileUsers(FID, users, message, disableViewerInfo, autoLeave, accessLevel);
	}

	public final void removeUser(String userID)
	{
		if ((FID == null ? 0 : FID.length()) == 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.removeFileUser(FID, userID);
	}

	public final void unshare()
	{
		if ((FID == null ? 0 : FID.length()) == 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.unshareFile(FID);
	}

	public final void updateUser(String userID, obnorix.Cloud.TSBDropboxObjectAccessLevel accessLevel)
	{
		if ((FID == null ? 0 : FID.length()) == 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.updateFileUser(FID, userID, accessLevel);
	}

	public final void relinquishAccess()
	{
		if ((FID == null ? 0 : FID.length()) == 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.relinquishFileAccess(FID);
	}

	public final void listUsers(boolean recursive, ArrayList users)
	{
		if ((FID == null ? 0 : FID.length()) == 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.listSharedFileUsers(FID, recursive, users);
	}

	public final void listUsers(TElSet accessLevelFilter, boolean recursive, ArrayList users)
	{
		// The filter is copied first so that the storage receives its own set; the copy is made
		// even when the ID check that follows throws.
		TElSet tmpFilter = new TElSet();
		accessLevelFilter.fpcDeepCopy(tmpFilter);
		
		if ((FID == null ? 0 : FID.length()) == 0)
			throw new EElDropboxDataStorageError(129089, "File is not shared");
		FStorage.listSharedFileUsers(FID, tmpFilter, recursive, users);
	}

	public TElDropboxDataStorageFile()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected final void clearPropertyGroups()
	{
	}

	public Date getClientModified()
	{
		return FClientModified;
	}

	public boolean getHasExplicitSharedMembers()
	{
		return FHasExplicitSharedMembers;
	}

	public String getID()
	{
		return FID;
	}

	public TElDropboxMediaInfo getMediaInfo()
	{
		return FMediaInfo;
	}

	public String getRevision()
	{
		return FRevision;
	}

	public Date getServerModified()
	{
		return FServerModified;
	}

	public TElDropboxFolderSharingInfo getSharingInfo()
	{
		return FSharingInfo;
	}

	public long getSize()
	{
		return FSize;
	}

	/**
	 * A file is never a directory, so no storage lookup is needed here.
	 */
	public boolean isMetadataDirectory()
	{
		return false;
	}

}
