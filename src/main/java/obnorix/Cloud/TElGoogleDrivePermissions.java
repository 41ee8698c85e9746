/*
 * Keeps a local list of the permission objects attached to one Google Drive object, and owns every
 * entry in it. refresh asks the storage for the permission list and hands the response to load,
 * which rebuilds the list. add asks the storage to create a permission and appends the one
 * returned. assign copies another list by cloning its entries. clear frees the entries and then
 * the list, leaving FList null until load, add or assign runs again.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/*
 * List of permissions of a Google Drive file.
 * /
*/
public class TElGoogleDrivePermissions extends TSBBaseObject
{
	/**
	 * Stays null until load, assign or add runs; getCount and getItem do not load lazily, so they fail
	 * on a list that was never refreshed.
	 */
	protected ArrayList FList;
	/*
	 * The object the permissions belong to
	 * /
	*/
	protected TElGoogleDriveDataStorageObject FOwner;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElGoogleDrivePermissions(TElGoogleDriveDataStorageObject AOwner) 
	{
		FOwner = AOwner;
	}


	@Override
	public void Destroy()
	{
		clear();
		super.Destroy();
	}

	/*
	 * Inserts new permission for the file.
	 * /
	*/
	public final int add(TSBGoogleDriveUserRole ARole, TSBGoogleDrivePermissionScope AScope, boolean AWithLink, String AValue, 
		String ADomain, boolean ASendNotificationEmails, String AEmailMessage)
	{
		// The fields string limits the returned permission JSON to these fields. The response is
		// freed in the finally block whether or not loading it succeeds.
		TElJsonObject response = getStorage().permissionCreate(FOwner.getID(), ARole, AScope, AWithLink, AValue, ADomain, AEmailMessage, ASendNotificationEmails, "domain,emailAddress,id,kind,displayName,photoLink,role,type,allowFileDiscovery");
		try
		{
			TElGoogleDrivePermission permission = new TElGoogleDrivePermission(FOwner);
			try
			{
				permission.load(response, false);
			}
			catch(java.lang.Throwable e)
			{
				// If loading fails, the new permission is freed before the error is rethrown, so
				// the list never receives a half-built entry.
				Object[] permissionHolder = new Object[]{permission};
				SBUtils.freeAndNil(permissionHolder);
				permission = (TElGoogleDrivePermission) permissionHolder[0];
				throw e;
			}

			// add can run before any refresh, so the list may still be null here. The value
			// returned is the index that add_2 gives the new entry.
			if (FList == null)
				FList = new ArrayList();
			return FList.add_2(permission);
		}
		finally
		{
			Object[] responseHolder = new Object[]{response};
			SBUtils.freeAndNil(responseHolder);
		}
	}

	/*
	 * Use this method to assign one {@link TElGoogleDrivePermissions} to
	 * another.
	 * 
	 * @param ASource {@link TElGoogleDrivePermissions} to copy permissions from.
	 * /
	*/
	protected final void assign(TElGoogleDrivePermissions ASource)
	{
		// When the source list is null, this list also stays null after clear, and getCount would
		// then fail.
		clear();
		int i;
		if (ASource.FList != null)
		{
			FList = new ArrayList();
			int stop = ASource.FList.getCount() - 1;
			if (stop >= 0)
			{
				i = -1;
				do
				{
					i++;
					// Each entry is cloned, so the two collections own separate objects and
					// freeing one does not free the other's.
					FList.add_2(((TElGoogleDrivePermission) ASource.FList.getItem(i)).clone_2());
				}
				while (stop > i);
			}
		}
	}

	/*
	 * Frees all permissions and the list itself.
	 * /
	*/
	protected final void clear()
	{
		if (FList != null)
		{
			if (FList.getCount() != 0)
			{
				int stop = FList.getCount() - 1;
				if (stop >= 0)
				{
					int i = -1;
					TElGoogleDrivePermission permission = null;
					do
					{
						i++;
						permission = (TElGoogleDrivePermission) FList.getItem(i);
						// The slot is set to null before the item is freed, so the list never
						// points at a freed permission.
						FList.setItem(i, null);
						Object[] permissionHolder = new Object[]{permission};
						SBUtils.freeAndNil(permissionHolder);
						permission = (TElGoogleDrivePermission) permissionHolder[0];
					}
					while (stop > i);
				}
			}
			// freeAndNil writes null back through the holder, so FList ends up null after this.
			Object[] listHolder = new Object[]{FList};
			SBUtils.freeAndNil(listHolder);
			FList = (ArrayList) listHolder[0];
		}
	}

	/*
	 * Total amount permissions found.
	 * /
	*/
	public final int getCount()
	{
		return FList.getCount();
	}

	/*
	 * Returns the permission at the given index.
	 * 
	 * @param AIndex Permission index.
	 * /
	*/
	public final TElGoogleDrivePermission getItem(int AIndex)
	{
		return (TElGoogleDrivePermission) FList.getItem(AIndex);
	}

	protected final TElGoogleDriveDataStorage getStorage()
	{
		// A collection made with the parameterless constructor has no owner, so every add or
		// refresh on it fails here.
		if (FOwner == null)
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		return FOwner.getStorage();
	}

	/*
	 * Fills the list from a JSON permission list.
	 * 
	 * @param AJsonObject JSON response.
	 * /
	*/
	protected final void load(TElJsonObject AJsonObject)
	{
		// load always replaces the contents. With null JSON the result is an empty list, not null.
		clear();
		FList = new ArrayList();
		if (AJsonObject != null)
		{
			String Tmp = AJsonObject.getStringValue("kind", SBStrUtils.EmptyString);
			/* Runtime kind verification / */
			if (!SBStrUtils.stringIsEmpty(Tmp) && !SBStrUtils.stringEquals(Tmp, "drive#permissionList", true))
				throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", Tmp, "drive#permissionList");
			String[] kindHolder = new String[1];
			system.fpc_initialize_array_unicodestring(kindHolder, 0);
			kindHolder[0] = Tmp;
			SBUtils.releaseString(kindHolder);
			TElJsonArray permissionArray = AJsonObject.getArrayIfExists("permissions");
			if ((permissionArray != null) && (permissionArray.getLength() != 0))
			{
				int stop = permissionArray.getLength() - 1;
				if (stop >= 0)
				{
					int i = -1;
					do
					{
						i++;
						Object[] itemHolder = new Object[]{permissionArray.getObjectIfExists(i)};
						// Array elements that are not JSON objects are skipped. For example, three
						// elements with the middle one not an object give two entries.
						if (itemHolder[0] != null)
						{
							TElGoogleDrivePermission permission = new TElGoogleDrivePermission(FOwner);
							try
							{
								permission.load((TElJsonObject) itemHolder[0], false);
								FList.add_2(permission);
							}
							catch(java.lang.Throwable e)
							{
								// Entries added before the failing one stay in the list. Only the
								// failing permission is freed.
								itemHolder[0] = permission;
								SBUtils.freeAndNil(itemHolder);
								permission = (TElGoogleDrivePermission) itemHolder[0];
								throw e;
							}
						}
					}
					while (stop > i);
				}
			}
		}
	}

	/*
	 * Get up to date information about file permissions.
	 * /
	*/
	public final void refresh()
	{
		TElJsonObject response = getStorage().permissionList(FOwner.getID(), "kind,permissions(domain,emailAddress,id,kind,displayName,photoLink,role,type,allowFileDiscovery)");
		try
		{
			// The response is freed in the finally block even when load throws partway, leaving
			// the list partly filled.
			load(response);
		}
		finally
		{
			Object[] responseHolder = new Object[]{response};
			SBUtils.freeAndNil(responseHolder);
		}
	}

	public TElGoogleDrivePermissions()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElGoogleDriveDataStorageObject getOwner()
	{
		return FOwner;
	}
}
