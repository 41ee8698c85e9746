package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

/*
 * List of custom properties of a Google Drive file.
 * /
*/
public class TElGoogleDriveProperties extends TSBBaseObject
{
	protected ArrayList FList;
	/*
	 * The object the properties belong to
	 * /
	*/
	protected TElGoogleDriveDataStorageObject FOwner;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElGoogleDriveProperties(TElGoogleDriveDataStorageObject AOwner)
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
	 * Sets new property or replaces existing one.
	 * 
	 * @param AKey Property name.
	 * 
	 * @param AVisibility Property visibility.
	 * 
	 * @param AValue Property value.
	 * /
	*/
	public final int add(String AKey, TSBGoogleDrivePropertyVisibility AVisibility, String AValue)
	{
		/* Load whole list at first call if not yet done / */
		if (FList == null)
			refresh();
		// The storage call fills this object in place, so it must exist before the request.
		TElGoogleDriveProperty property = new TElGoogleDriveProperty(FOwner);
		try
		{
			// If the request fails the property is freed and the error rethrown, so a failed set
			// adds nothing to the list.
			getStorage().propertySet(FOwner.getID(), AKey, AVisibility, AValue, property);
			// Replaces the entry when the key and visibility already exist in the list, otherwise
			// appends.
			int Idx = indexOf(AKey, AVisibility);
			if (Idx >= 0)
			{
				Object[] oldHolder = new Object[]{FList.getItem(Idx)};
				FList.setItem(Idx, property);
				SBUtils.freeAndNil(oldHolder);
				return Idx;
			}
			return FList.add_2(property);
		}
		catch(java.lang.Throwable e)
		{
			Object[] propertyHolder = new Object[]{property};
			SBUtils.freeAndNil(propertyHolder);
			property = (TElGoogleDriveProperty) propertyHolder[0];
			throw e;
		}

	}

	/*
	 * Use this method to assign one {@link TElGoogleDriveProperties} to
	 * another.
	 * 
	 * @param ASource {@link TElGoogleDriveProperties} to copy properties from.
	 * /
	*/
	protected final void assign(TElGoogleDriveProperties ASource)
	{
		clear();
		int i;
		if (ASource.FList != null)
		{
			// If the source list is null this list also stays null, and the next read triggers a
			// server refresh.
			FList = new ArrayList();
			int stop = ASource.FList.getCount() - 1;
			if (stop >= 0)
			{
				i = -1;
				do
				{
					i++;
					// Entries are cloned so each collection frees only its own objects.
					FList.add_2(((TElGoogleDriveProperty) ASource.FList.getItem(i)).clone_2());
				}
				while (stop > i);
			}
		}
	}

	/*
	 * Frees all properties and the list itself.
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
					TElGoogleDriveProperty property = null;
					do
					{
						i++;
						property = (TElGoogleDriveProperty) FList.getItem(i);
						// The slot is emptied before freeing so the list never holds a freed
						// property.
						FList.setItem(i, null);
						Object[] propertyHolder = new Object[]{property};
						SBUtils.freeAndNil(propertyHolder);
						property = (TElGoogleDriveProperty) propertyHolder[0];
					}
					while (stop > i);
				}
			}
			// Leaves FList null, which makes the next read load the whole list from the server
			// again.
			Object[] listHolder = new Object[]{FList};
			SBUtils.freeAndNil(listHolder);
			FList = (ArrayList) listHolder[0];
		}
	}

	/*
	 * Checks if property name and visibility exists and returns True if so.
	 * 
	 * @param AKey Property name.
	 * 
	 * @param AVisibility Property visibility.
	 * 
	 * @return True if property exists.
	 * /
	*/
	public final boolean exists(String AKey, TSBGoogleDrivePropertyVisibility AVisibility)
	{
		/* Load whole list at first call if not yet done / */
		if (FList == null)
			refresh();
		for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
		{
			// Key and visibility must both match; the same key can exist once as private and once
			// as public.
			if ((0 == system.fpc_unicodestr_compare_equal(((TElGoogleDriveProperty) FList.getItem(i)).getKey(), AKey)) && (AVisibility.fpcOrdinal() == ((TElGoogleDriveProperty) FList.getItem(i)).getVisibility().fpcOrdinal()))
				
			{
				return true;
			}
		}
		return false;
	}

	/*
	 * Provides number of user properties in the file.
	 * 
	 * @return Number of user properties in the file.
	 * /
	*/
	public final int getCount()
	{
		/* Load whole list at first call if not yet done / */
		if (FList == null)
			refresh();
		return FList.getCount();
	}

	/*
	 * The GoogleDriveProperty at the given index.
	 * 
	 * @param AIndex Index of the item to return.
	 * 
	 * @return Found {@link TElGoogleDriveProperty} instance.
	 * /
	*/
	public final TElGoogleDriveProperty getItem(int AIndex)
	{
		/* Load whole list at first call if not yet done / */
		if (FList == null)
			refresh();
		return (TElGoogleDriveProperty) FList.getItem(AIndex);
	}

	protected final TElGoogleDriveDataStorage getStorage()
	{
		if (FOwner == null)
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		return FOwner.getStorage();
	}

	/*
	 * Returns index of the property name and visibility in the collection.
	 * 
	 * @param AKey Property name.
	 * 
	 * @param AVisibility Property visibility.
	 * 
	 * @return Index of the property name and visibility.
	 * /
	*/
	public final int indexOf(String AKey, TSBGoogleDrivePropertyVisibility AVisibility)
	{
		/* Load whole list at first call if not yet done / */
		if (FList == null)
			refresh();
		for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
		{
			if ((0 == system.fpc_unicodestr_compare_equal(((TElGoogleDriveProperty) FList.getItem(i)).getKey(), AKey)) && (AVisibility.fpcOrdinal() == ((TElGoogleDriveProperty) FList.getItem(i)).getVisibility().fpcOrdinal()))
				
			{
				return i;
			}
		}
		return -1;
	}

	/*
	 * Returns index of the property in the collection.
	 * 
	 * @param AProperty Property to look for.
	 * 
	 * @return Index of the property.
	 * /
	*/
	public final int indexOf(TElGoogleDriveProperty AProperty)
	{
		/* Load whole list at first call if not yet done / */
		if (FList == null)
			refresh();
		// Matches by object reference, so a clone of a listed property is not found.
		return FList.indexOf(AProperty);
	}

	/*
	 * Adds the properties of a JSON object with the given visibility.
	 * 
	 * @param AJsonObject JSON response.
	 * /
	*/
	protected final void load(TElJsonObject AJsonObject, TSBGoogleDrivePropertyVisibility AVisibility, boolean AClearFirst)
	{
		// AJsonObject is read here before the null check below, so the null case is handled only
		// when no dumper is active.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveProperties", "Load", "Data: " + AJsonObject.getText());
		if (AClearFirst)
			clear();
		if (AJsonObject != null)
		{
			int Idx = -1;
			// Idx runs in step with i; for a response holding two names, entries 0 and 1 are added
			// in order.
			for (int i = 0, stop = AJsonObject.getCount() - 1; i <= stop; i++)
				add(AJsonObject.nameAtIndex(++Idx), AVisibility, AJsonObject.getStringValue(AJsonObject.nameAtIndex(Idx), SBStrUtils.EmptyString));
		}
	}

	/*
	 * Get up to date information about file properties.
	 * /
	*/
	public final void refresh()
	{
		// FList is made non-null before loading, so the add calls inside load do not start a
		// second refresh.
		clear();
		FList = new ArrayList();
		// Private properties are fetched and loaded first, then public ones, so private entries
		// come first in the list.
		Object[] privateHolder = new Object[]{getStorage().propertyList(FOwner.getID(), TSBGoogleDrivePropertyVisibility.gdpvPrivate)};
		try
		{
			load((TElJsonObject) privateHolder[0], TSBGoogleDrivePropertyVisibility.gdpvPrivate, false);
		}
		finally
		{
			// Each response is freed whether or not loading it succeeded.
			SBUtils.freeAndNil(privateHolder);
		}
		Object[] publicHolder = new Object[]{getStorage().propertyList(FOwner.getID(), TSBGoogleDrivePropertyVisibility.gdpvPublic)};
		try
		{
			load((TElJsonObject) publicHolder[0], TSBGoogleDrivePropertyVisibility.gdpvPublic, false);
		}
		finally
		{
			SBUtils.freeAndNil(publicHolder);
		}
	}

	/*
	 * Retrieve value of property.
	 * 
	 * @param AKey Property name.
	 * 
	 * @param AVisibility Property visibility.
	 * 
	 * @return Property value.
	 * /
	*/
	public final String valueByKey(String AKey, TSBGoogleDrivePropertyVisibility AVisibility)
	{
		// indexOf loads the list on first use, so this can trigger a server refresh.
		int Idx = indexOf(AKey, AVisibility);
		if (Idx < 0)
			throw new EElGoogleDriveDataStorageError(129068, "Property with key \"%s\" and visibility \"%s\" could not be found", AKey, (AVisibility.fpcOrdinal() == 0) ? "private" : (AVisibility.fpcOrdinal() == 1) ? "public" : "unknown");
		return ((TElGoogleDriveProperty) FList.getItem(Idx)).getValue();
	}

	public TElGoogleDriveProperties()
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
