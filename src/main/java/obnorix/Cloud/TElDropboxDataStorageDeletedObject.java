/*
 * Represents an entry that the storage reports as deleted. The removal, copy and rename operations
 * all throw EElDropboxDataStorageError. Existence checks, refresh, restore and revision listing
 * are forwarded to the owning storage using the lower-case path. Restoring a chosen revision is
 * the way back from this state.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBoolean;

public  class TElDropboxDataStorageDeletedObject extends TElDropboxDataStorageFileSystemObject
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns true only for the exact tag "deleted", where the base class accepts any tag.
	 */
	public boolean matchesTag(String tag)
	{
		return SBStrUtils.stringEquals(tag, "deleted");
	}

	public boolean exists()
	{
		return FStorage.objectExists(FPathLower);
	}

	public void refresh()
	{
		FStorage.refreshObject(this);
	}

	public boolean isMetadataObject()
	{
		return FStorage.isMetadataObject(FPathLower);
	}

	public boolean isMetadataDirectory()
	{
		return FStorage.isMetadataDirectory(FPathLower);
	}

	/**
	 * Both delete variants fail with code 129090, since there is nothing left to remove.
	 */
	public void delete()
	{
		throw new EElDropboxDataStorageError(129090, "Cannot delete a deleted object");
	}

	public void deletePermanently()
	{
		throw new EElDropboxDataStorageError(129090, "Cannot delete a deleted object");
	}

	/**
	 * Both copy overloads, createCopyReference and both rename overloads fail with code 129091 and
	 * the same copy message.
	 */
	public TElDropboxDataStorageFileSystemObject copy(String toPath, TElCustomDataStorageSecurityHandler securityHandler)
	{
		throw new EElDropboxDataStorageError(129091, "Cannot copy a deleted object");
	}

	public TElCustomDataStorageObject clone_2()
	{
		TElCustomDataStorageObject result = null;
		// The clone keeps the same owning storage, and assign then copies the path, tag and
		// match-type fields into it.
		result = new TElDropboxDataStorageDeletedObject(FStorage);
		result.assign(this);
		return result;
	}

	public TElDropboxDataStorageFileSystemObject copy(String toPath, boolean overwrite, boolean autoKeepBoth, TElCustomDataStorageSecurityHandler securityHandler)
	{
		throw new EElDropboxDataStorageError(129091, "Cannot copy a deleted object");
	}

	public String createCopyReference()
	{
		throw new EElDropboxDataStorageError(129091, "Cannot copy a deleted object");
	}

	public void rename(String newName)
	{
		throw new EElDropboxDataStorageError(129091, "Cannot copy a deleted object");
	}

	public void rename(String newName, String newPath, boolean overwrite, boolean autoKeepBoth)
	{
		throw new EElDropboxDataStorageError(129091, "Cannot copy a deleted object");
	}

	/**
	 * Passes the lower-case path and the chosen revision to the storage; listRevisions below uses
	 * the same path and can supply the revision to pass here.
	 */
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

	public TElDropboxDataStorageDeletedObject()
	{
		super();
	}

	public TElDropboxDataStorageDeletedObject(TElDropboxDataStorage owner)
	{
		super(owner);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
