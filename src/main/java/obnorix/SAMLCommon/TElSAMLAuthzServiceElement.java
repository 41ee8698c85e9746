/*
 * Endpoint element type with no members beyond a constructor that defers to TElSAMLEndpointType.
 */
package obnorix.SAMLCommon;

public class TElSAMLAuthzServiceElement extends TElSAMLEndpointType {
	public TElSAMLAuthzServiceElement() 
	{
		super();

	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
