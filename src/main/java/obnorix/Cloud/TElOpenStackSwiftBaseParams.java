/*
 * Pairs a storage container with an object name as the common arguments of a Swift operation; both
 * are set only by the two-argument constructor and read through getters, and the no-argument
 * constructor leaves them null.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

class TElOpenStackSwiftBaseParams extends TObject 
{
	protected TElOpenStackSwiftDataStorageContainer FContainer;

	protected String FObjectName;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElOpenStackSwiftBaseParams(TElOpenStackSwiftDataStorageContainer container, String objectName)
	{
		this.FContainer = container;
		this.FObjectName = objectName;
	}

	public TElOpenStackSwiftBaseParams()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElOpenStackSwiftDataStorageContainer getContainer()
	{
		return FContainer;
	}

	public String getObjectName()
	{
		return FObjectName;
	}

}
