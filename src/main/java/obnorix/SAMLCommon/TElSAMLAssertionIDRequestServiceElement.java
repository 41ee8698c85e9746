/*
 * Endpoint element that differs from TElSAMLEndpointType only by using the element name
 * AssertionIDRequestService.
 */
package obnorix.SAMLCommon;

public class TElSAMLAssertionIDRequestServiceElement extends TElSAMLEndpointType
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSAMLAssertionIDRequestServiceElement()
	{
		super();
		FElementName = "AssertionIDRequestService";
	}

	public void Destroy()
	{
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
