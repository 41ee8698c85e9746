/*
 * Carries the base path, identifier type and MIME types of a read request, plus one flag that asks
 * for progress reporting. Only the four-argument constructor sets that flag; the other
 * constructors leave it false.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElDropboxObjectReadParams extends TElDropboxBaseParams 
{
	protected boolean FReportOperationProgress;
	
	
	public TElDropboxObjectReadParams(String dataPath, TSBDropboxDataStorageIdentifierType identifierType, TElStringList mimeTypes, boolean reportOperationProgress)
	{
		super(dataPath, identifierType, mimeTypes);
		FReportOperationProgress = reportOperationProgress;
	}
	
	
	public TElDropboxObjectReadParams()
	{
		super();
	}
	
	
	public TElDropboxObjectReadParams(String dataPath, TSBDropboxDataStorageIdentifierType identifierType, TElStringList mimeTypes)
	{
		super(dataPath, identifierType, mimeTypes);
	}
	
	
	public boolean getReportOperationProgress()
	{
		return FReportOperationProgress;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
