/*
 * Carries the options for a listing request: recursion, a file limit, and whether to include media
 * info, deleted entries and explicit shared-member flags. These sit on top of the path, identifier
 * type and MIME types kept by TElDropboxBaseParams. The values can be set only through the full
 * constructor and read only through getters, since there are no setters.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElDropboxListParams extends TElDropboxBaseParams 
{
	protected boolean FRecursive;
	protected int FFileLimit;
	protected boolean FIncludeMediaInfo;
	protected boolean FIncludeDeleted;
	protected boolean FIncludeHasExplicitSharedMembers;


	public TElDropboxListParams(String dataPath, TSBDropboxDataStorageIdentifierType identifierType, boolean recursive, int fileLimit, boolean includeMediaInfo, boolean includeDeleted, boolean includeHasExplicitSharedMembers, TElStringList mimeTypes)
	{
		super(dataPath, identifierType, mimeTypes);
		FRecursive = recursive;
		FFileLimit = fileLimit;
		FIncludeMediaInfo = includeMediaInfo;
		FIncludeDeleted = includeDeleted;
		FIncludeHasExplicitSharedMembers = includeHasExplicitSharedMembers;
	}


	/**
	 * Leaves all five listing options at Java's defaults, false and 0; the three-argument
	 * constructor below does the same.
	 */
	public TElDropboxListParams() 
	{
		super();
	}


	public TElDropboxListParams(String dataPath, TSBDropboxDataStorageIdentifierType identifierType, TElStringList mimeTypes) 
	{
		super(dataPath, identifierType, mimeTypes);
	}


	public int getFileLimit()
	{
		return FFileLimit;
	}


	public boolean getIncludeDeleted()
	{
		return FIncludeDeleted;
	}


	public boolean getIncludeHasExplicitSharedMembers()
	{
		return FIncludeHasExplicitSharedMembers;
	}


	public boolean getIncludeMediaInfo()
	{
		return FIncludeMediaInfo;
	}


	public boolean getRecursive()
	{
		return FRecursive;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
