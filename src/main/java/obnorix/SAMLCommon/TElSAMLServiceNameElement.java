/*
 * Sets the inherited element name to ServiceName; everything else is inherited from
 * TElSAMLLocalizedNameType.
 */
package obnorix.SAMLCommon;

public class TElSAMLServiceNameElement extends TElSAMLLocalizedNameType
{
	public TElSAMLServiceNameElement()
	{
		super();
		FElementName  =
				"ServiceName";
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
