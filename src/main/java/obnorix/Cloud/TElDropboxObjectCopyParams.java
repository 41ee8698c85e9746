/*
 * Carries the options for a copy request: a destination path, a copy reference, and flags that
 * allow shared folders and automatic renaming, besides the base source path and MIME types. The
 * full constructor always passes ditPath as the identifier type, so the source is addressed by
 * path. The other constructors leave the copy options null or false.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElDropboxObjectCopyParams extends TElDropboxBaseParams 
{
	protected String FDestPath;
	protected String FCopyRef;
	protected boolean FAllowSharedFolder;
	protected boolean FAutoRename;
	
	
	public TElDropboxObjectCopyParams(String dataPath, String destPath, String copyRef, boolean allowSharedFolder, boolean autoRename, TElStringList mimeTypes)
	{
		super(dataPath, TSBDropboxDataStorageIdentifierType.ditPath, mimeTypes);
		
		FDestPath = destPath;
		FCopyRef = copyRef;
		FAllowSharedFolder = allowSharedFolder;
		FAutoRename = autoRename;
	}
	
	
	public TElDropboxObjectCopyParams()
	{
		super();
	}
	
	
	public TElDropboxObjectCopyParams(String dataPath, TSBDropboxDataStorageIdentifierType identifierType, TElStringList mimeTypes)
	{
		super(dataPath, identifierType, mimeTypes);
	}
	
	
	public boolean getAllowSharedFolder()
	{
		return FAllowSharedFolder;
	}


	public boolean getAutoRename()
	{
		return FAutoRename;
	}


	public String getCopyRef()
	{
		return FCopyRef;
	}


	public String getDestPath()
	{
		return FDestPath;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
