/*
 * Abstract base for storage entries that live at a path. It keeps the owning storage, the
 * lower-case and display paths, the JSON tag and the search match type, and declares the copy,
 * delete and rename operations that each entry kind implements. loadFromJSON and assign fill these
 * fields, and reset clears them to empty strings and an unspecified match type.
 */
package obnorix.Cloud;

import obnorix.Base.TElJsonObject;

public abstract class TElDropboxDataStorageFileSystemObject extends TElDropboxDataStorageObject
{

	protected String FPathDisplay;
	protected String FPathLower;
	protected String FTag;
	protected TElDropboxDataStorage FStorage;
	protected obnorix.Cloud.TSBDropboxSearchMatchType FSearchMatchType;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * reset is not called here, so the path and tag fields stay null until a subclass constructor,
	 * assign or loadFromJSON sets them.
	 */
	public TElDropboxDataStorageFileSystemObject(TElDropboxDataStorage owner)
	{
		FStorage = owner;
		FSearchMatchType = TSBDropboxSearchMatchType.dsmtUnspecified;
	}

	/**
	 * Fails with code 129043 when the object has no owner; release goes through this check, while
	 * the subclasses shown read FStorage directly.
	 */
	protected final TElDropboxDataStorage getStorage()
	{
		if (FStorage == null)
			throw new EElDropboxDataStorageError(129043, "No owner storage assigned");
		return FStorage;
	}

	/**
	 * A null source resets the object, and a source of another class gets only the base fields
	 * copied.
	 */
	public void assign(TElCustomDataStorageObject source)
	{
		TElDropboxDataStorageFileSystemObject src = null;
		if (source != null)
		{
			super.assign(source);
			if (source instanceof TElDropboxDataStorageFileSystemObject)
			{
				src = ((TElDropboxDataStorageFileSystemObject)source);
				FPathLower = src.FPathLower;
				FPathDisplay = src.FPathDisplay;
				FTag = src.FTag;
				FSearchMatchType = src.FSearchMatchType;
			}
		}
		else
			reset();
	}

	public void reset()
	{
		FName = "";
		FPathLower = "";
		FPathDisplay = "";
		FTag = "";
		FSearchMatchType = TSBDropboxSearchMatchType.dsmtUnspecified;
	}

	public final void release()
	{
		getStorage().releaseObject(this);
	}

	/**
	 * Resetting first means keys absent from the JSON leave empty strings rather than earlier
	 * values. Because reset is overridable, subclass fields are cleared as well, and "name" is
	 * read without a default.
	 */
	protected void loadFromJSON(TElJsonObject json)
	{
		reset();
		FName = json.getStringValue("name");
		FTag = json.getStringValue(".tag", "");
		FPathLower = json.getStringValue("path_lower", "");
		FPathDisplay = json.getStringValue("path_display", "");
	}

	/**
	 * Accepts any tag; subclasses narrow this to their own tag string.
	 */
	public boolean matchesTag(String tag)
	{
		return true;
	}

	public abstract boolean isMetadataObject();

	public abstract boolean isMetadataDirectory();

	public abstract TElDropboxDataStorageFileSystemObject copy(String toPath, TElCustomDataStorageSecurityHandler securityHandler);

	public abstract TElDropboxDataStorageFileSystemObject copy(String toPath, boolean overwrite, boolean autoKeepBoth, TElCustomDataStorageSecurityHandler securityHandler);

	public abstract String createCopyReference();

	public abstract void delete();

	public abstract void deletePermanently();

	public abstract void rename(String newName);

	public abstract void rename(String newName, String newPath, boolean overwrite, boolean autoKeepBoth);

	public TElDropboxDataStorageFileSystemObject()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getPathDisplay()
	{
		return FPathDisplay;
	}

	public String getPathLower()
	{
		return FPathLower;
	}

	public obnorix.Cloud.TSBDropboxSearchMatchType getSearchMatchType()
	{
		obnorix.Cloud.TSBDropboxSearchMatchType dsmtUnspecified = TSBDropboxSearchMatchType.dsmtUnspecified;
		return FSearchMatchType;
	}

	public Object getTag()
	{
		return super.getTag();
	}

}
