/*
 * Adds nothing to TElSAMLElement; TElSAMLAssertionURIRefElement extends it.
 */
package obnorix.SAMLCommon;

public class TElSAMLAssertionType extends TElSAMLElement
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
