/*
 * Localized OrganizationURL element; the parent URI type supplies the behavior, and only
 * FElementName is set here.
 */
package obnorix.SAMLCommon;

public class TElSAMLOrganizationURLElement extends TElSAMLLocalizedURIType 
{
	public TElSAMLOrganizationURLElement() 
	{
		super();
		FElementName = "OrganizationURL";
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
