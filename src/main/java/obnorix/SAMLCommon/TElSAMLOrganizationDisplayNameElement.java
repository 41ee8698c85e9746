/*
 * Localized OrganizationDisplayName element; the parent type does the work, and only FElementName
 * is set here.
 */
package obnorix.SAMLCommon;

public class TElSAMLOrganizationDisplayNameElement extends TElSAMLLocalizedNameType 
{
	public TElSAMLOrganizationDisplayNameElement() 
	{
		super();
		FElementName = "OrganizationDisplayName";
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
