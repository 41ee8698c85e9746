/*
 * Holds an identifier, the kind of identifier it is and a string list of parameters. All three are
 * set once through the constructor and read back through getters, and the no-argument constructor
 * leaves every field null.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

class TElDropboxBaseParams extends TSBBaseObject
{

	protected TElStringList FPars;
	protected String FIdentifier;
	protected TSBDropboxDataStorageIdentifierType FIdentifierType;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElDropboxBaseParams(String identifier, obnorix.Cloud.TSBDropboxDataStorageIdentifierType identifierType, obnorix.Base.TElStringList pars)
	{
		super();
		// The list is stored by reference, so later changes the caller makes to it show through
		// getPars.
		FPars = pars;
		FIdentifier = identifier;
		FIdentifierType = identifierType;
	}

	public TElDropboxBaseParams()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getIdentifier()
	{
		return FIdentifier;
	}

	public obnorix.Cloud.TSBDropboxDataStorageIdentifierType getIdentifierType()
	{
		obnorix.Cloud.TSBDropboxDataStorageIdentifierType ditPath = TSBDropboxDataStorageIdentifierType.ditPath;
		return FIdentifierType;
	}

	public TElStringList getPars()
	{
		return FPars;
	}

}
