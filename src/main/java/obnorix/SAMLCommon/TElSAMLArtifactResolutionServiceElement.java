/*
 * Indexed endpoint element that only sets its XML element name to ArtifactResolutionService and
 * otherwise behaves as TElSAMLIndexedEndpointType.
 */
package obnorix.SAMLCommon;

public class TElSAMLArtifactResolutionServiceElement extends TElSAMLIndexedEndpointType
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	public TElSAMLArtifactResolutionServiceElement()
	{
		super();
		FElementName = "ArtifactResolutionService";
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
