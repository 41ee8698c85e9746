/*
 * Holds the sharing flags and shared-folder identifiers of a folder. loadFromJSON fills them from
 * a JSON object, assign copies them from another instance, and reset returns them to empty
 * defaults. The constructor calls reset, so every field starts as false or an empty string.
 * loadFromJSON resets first, so a key missing from the JSON leaves its default rather than a value
 * from an earlier load.
 */
package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxFolderSharingInfo extends TSBBaseObject 
{
	protected boolean FNoAccess;
	protected String FParentSharedFolderID;
	protected String FSharedFolderID;
	protected boolean FReadOnly;
	protected boolean FTraverseOnly;
	
	public TElDropboxFolderSharingInfo()
	{
		super();
		
		reset();
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Copies field by field; a null source resets to defaults instead of leaving the previous
	 * values in place.
	 */
	protected final void assign(TElDropboxFolderSharingInfo value)
	{
		if (value != null)
		{
			FReadOnly = value.FReadOnly;
			FParentSharedFolderID = value.FParentSharedFolderID;
			FSharedFolderID = value.FSharedFolderID;
			FTraverseOnly = value.FTraverseOnly;
			FNoAccess = value.FNoAccess;
		}
		else reset();
	}
	
	protected final void loadFromJSON(TElJsonObject value)
	{
		reset();
		
		FReadOnly = value.getBooleanValue("read_only", false);
		FParentSharedFolderID = value.getStringValue("parent_shared_folder_id", "");
		FSharedFolderID = value.getStringValue("shared_folder_id", "");
		FTraverseOnly = value.getBooleanValue("traverse_only", false);
		FNoAccess = value.getBooleanValue("no_access", false);
	}
	
	protected final void reset()
	{
		FReadOnly = false;
		FParentSharedFolderID = "";
		FSharedFolderID = "";
		FTraverseOnly = false;
		FNoAccess = false;
	}

	public boolean getNoAccess()
	{
		return FNoAccess;
	}


	public String getParentSharedFolderID()
	{
		return FParentSharedFolderID;
	}


	public boolean getReadOnly()
	{
		return FReadOnly;
	}


	public String getSharedFolderID()
	{
		return FSharedFolderID;
	}


	public boolean getTraverseOnly()
	{
		return FTraverseOnly;
	}


	/**
	 * Runs the empty static helper once when the class loads; it sets no state.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
