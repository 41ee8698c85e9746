package obnorix.SAMLCommon;

public class TElSAMLAuthnQueryServiceElement extends TElSAMLEndpointType 
{
	
	/**
	 * Endpoint type whose only change is naming the element AuthnQueryService; Destroy just defers
	 * to the parent.
	 */
	public TElSAMLAuthnQueryServiceElement() {
		super();
		FElementName = "AuthnQueryService";
	}

	public void Destroy()
	{
		super.Destroy();
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
