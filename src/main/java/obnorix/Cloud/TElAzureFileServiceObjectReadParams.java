package obnorix.Cloud;

/*
 * This class represents a set of object read parameters.
 */
class TElAzureFileServiceObjectReadParams extends TElAzureFileServiceBaseParams
{
	/**
	 * Adds no fields; it only passes account, key and resource id on to the base class.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElAzureFileServiceObjectReadParams(String account, String key, String resourceId) {
        super(account, key, resourceId);
    }
	
	public TElAzureFileServiceObjectReadParams() {
    }

	public static void fpc_init_typed_consts_helper() {
	}
}
