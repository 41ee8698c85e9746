/*
 * Sets the inherited element name to ServiceDescription; all other behavior comes from
 * TElSAMLLocalizedNameType.
 */
package obnorix.SAMLCommon;

public class TElSAMLServiceDescriptionElement extends TElSAMLLocalizedNameType
{
	public TElSAMLServiceDescriptionElement()
	{
		super();
		FElementName  =
				"ServiceDescription";
	}

	public void Destroy()
	{
		super.Destroy();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
