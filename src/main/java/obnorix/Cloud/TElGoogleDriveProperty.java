package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

/*
 * A custom property of a Google Drive file.
 * /
*/
public class TElGoogleDriveProperty extends TSBBaseObject
{
	protected TElGoogleDriveDataStorageObject FOwner;
	protected String FKey;
	protected String FValue;
	protected TSBGoogleDrivePropertyVisibility FVisibility;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/*
	 * Creates a new instance of {@link TElGoogleDriveProperty} class.
	 * /
	*/
	public TElGoogleDriveProperty (TElGoogleDriveDataStorageObject AOwner)
	{
		super();
		FOwner = AOwner;
		// Starts with an empty key and value and private visibility until loaded or assigned.
		FKey = SBStrUtils.EmptyString;
		FValue = SBStrUtils.EmptyString;
		FVisibility = TSBGoogleDrivePropertyVisibility.gdpvPrivate;
	}

	/*
	 * Use this method to assign one {@link TElGoogleDriveProperty} to
	 * another.
	 * 
	 * @param ASource {@link TElGoogleDriveProperty} to copy properties from.
	 * /
	*/
	protected final void assign(TElGoogleDriveProperty ASource)
	{
		// The owner is not copied; the target keeps the owner it was created with.
		FKey = ASource.FKey;
		FValue = ASource.FValue;
		FVisibility = ASource.FVisibility;
	}

	/*
	 * Resets key, value and visibility.
	 * /
	*/
	protected final void clear()
	{
		FKey = SBStrUtils.EmptyString;
		FValue = SBStrUtils.EmptyString;
		FVisibility = TSBGoogleDrivePropertyVisibility.gdpvPrivate;
	}

	/*
	 * Provides a copy of {@link TElGoogleDriveProperty} instance.
	 * 
	 * @return Cloned {@link TElGoogleDriveProperty}.
	 * /
	*/
	public final TElGoogleDriveProperty clone_2()
	{
		// The clone shares the owner, so delete, refresh and setValue on it act on the same file.
		TElGoogleDriveProperty property = new TElGoogleDriveProperty(FOwner);
		property.assign(this);
		return property;
	}

	/*
	 * Permanently deletes property.
	 * /
	*/
	public final void delete()
	{
			// The server delete comes first, so the property stays in the list if that request
			// fails.
			getStorage().propertyDelete(FOwner.getID(), FKey, FVisibility);
			// The property is only taken out of the owner's list, not freed.
			FOwner.FProperties.FList.remove(this);
			// With the owner cleared, any later server call on this property fails in getStorage.
			FOwner = null;
	}

	protected final TElGoogleDriveDataStorage getStorage()
	{
		if (FOwner == null)
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		return FOwner.getStorage();
	}

	/*
	 * Provides latest information about file's property.
	 * /
	*/
	public final void refresh()
	{
			// The storage call writes the result into this object.
			getStorage().propertyGet(FOwner.getID(), FKey, FVisibility, true, this);
	}

	/*
	 * Updates property value.
	 * 
	 * @param AValue New property value.
	 * /
	*/
	public final void setValue(String AValue)
	{
			// The storage call updates this object in place, so the local value changes only if
			// the request succeeds.
			getStorage().propertySet(FOwner.getID(), FKey, FVisibility, AValue, this);
	}

	public TElGoogleDriveProperty()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/*
	 * Key name.
	 * /
	*/
	public String getKey ()
	{
		return FKey;
	}

	/*
	 * Property value.
	 * /
	*/
	public String getValue ()
	{
		return FValue;
	}

	/*
	 * Property visibility.
	 * One of {@link TSBGoogleDrivePropertyVisibility}
	 * /
	*/
	public TSBGoogleDrivePropertyVisibility getVisibility()
	{
		return FVisibility;
	}

	protected final void load(String AKey, String AValue, TSBGoogleDrivePropertyVisibility AVisibility)
	{
		FKey = AKey;
		FValue = AValue;
		FVisibility = AVisibility;
	}
}
