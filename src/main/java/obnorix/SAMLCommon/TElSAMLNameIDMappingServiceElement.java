/*
 * An endpoint type whose only change from its base is setting FElementName to
 * NameIDMappingService.
 */
package obnorix.SAMLCommon;

public class TElSAMLNameIDMappingServiceElement extends TElSAMLEndpointType
{
	
	public TElSAMLNameIDMappingServiceElement()
	{
		super();
		FElementName = "NameIDMappingService";
	}

	public void Destroy() 
	{	
		super.Destroy();
	}


}
