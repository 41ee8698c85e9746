/*
 * Holds a request's container name, item name, header list and shared access signature as values
 * that are set only through a constructor and then only read.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;

class TElWinAzureBaseParams extends TObject 
{
	protected String FContainerName;
	protected String FName;
	protected TElStringList FHeaders;
	protected String FSharedAccessSignature;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElWinAzureBaseParams(String containerName, String name, TElStringList headers) 
	{
		FContainerName = containerName;
		FName = name;
		// Keeps the caller's list reference, so later changes to that list show through
		// getHeaders.
		FHeaders = headers;
		FSharedAccessSignature = "";
	}

	public TElWinAzureBaseParams(String containerName, String name, String sharedAccessSignature, TElStringList headers) 
	{
		FContainerName = containerName;
		FName = name;
		FHeaders = headers;
		FSharedAccessSignature = sharedAccessSignature;
	}

	/**
	 * Leaves every field null, including the signature, which the other constructors always set.
	 */
	public TElWinAzureBaseParams() {
	}

	public String getContainerName() {
		return FContainerName;
	}

	public obnorix.Base.TElStringList getHeaders() {
		return FHeaders;
	}

	public String getName() {
		return FName;
	}

	public String getSharedAccessSignature() {
		return FSharedAccessSignature;
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
