/*
 * Carries the options for a write request: content type, write mode, revision, auto-rename and
 * mute flags, and a client modification date. These sit on top of the base path, identifier type
 * and MIME types. All of them are fixed by the full constructor and exposed only through getters.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.TElStringList;

class TElDropboxObjectWriteParams extends TElDropboxBaseParams 
{
	protected String FContentType;
	protected TSBDropboxDataStorageWriteMode FWriteMode;
	protected String FRev;
	protected boolean FAutoRename;
	protected Date FClientModified;
	protected boolean FMute;
	
	
	public TElDropboxObjectWriteParams(String dataPath, TSBDropboxDataStorageIdentifierType identifierType, String contentType, TSBDropboxDataStorageWriteMode writeMode, String rev, boolean autoRename, Date clientModified, boolean mute, TElStringList mimeTypes)
	{
		super(dataPath, identifierType, mimeTypes);
		
		FContentType = contentType;
		FWriteMode = writeMode;
		FRev = rev;
		FAutoRename = autoRename;
		// The Date reference is stored as given, so a caller that mutates that Date afterwards
		// changes what getClientModified returns.
		FClientModified = clientModified;
		FMute = mute;
	}
	
	
	/**
	 * Leaves every write option null or false, including the write mode, so readers of these
	 * params must handle a null mode.
	 */
	public TElDropboxObjectWriteParams()
	{
		super();
	}
	
	
	public TElDropboxObjectWriteParams(String dataPath, TSBDropboxDataStorageIdentifierType identifierType, TElStringList mimeTypes)
	{
		super(dataPath, identifierType, mimeTypes);
	}
	
	
	public boolean getAutoRename()
	{
		return FAutoRename;
	}


	public Date getClientModified()
	{
		return FClientModified;
	}


	public String getContentType()
	{
		return FContentType;
	}


	public boolean getMute()
	{
		return FMute;
	}


	public String getRev()
	{
		return FRev;
	}


	public TSBDropboxDataStorageWriteMode getWriteMode()
	{
		return FWriteMode;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
