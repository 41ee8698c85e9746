/*
 * Localized OrganizationName element; the parent type supplies the behavior, and only FElementName
 * is set here.
 */
package obnorix.SAMLCommon;

public class TElSAMLOrganizationNameElement extends TElSAMLLocalizedNameType 
{
	public TElSAMLOrganizationNameElement() 
	{
		super();
		FElementName = "OrganizationName";
	}
	
	@Override
	public void Destroy()/*override*/
	{
		super.Destroy();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {}
}
