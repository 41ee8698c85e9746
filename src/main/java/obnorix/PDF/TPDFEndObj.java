/*
 * Adds no fields or behaviour to TElPDFObject; the owner constructor only forwards.
 */
package obnorix.PDF;

public class TPDFEndObj extends TElPDFObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TPDFEndObj()
	{
	}
	
	public TPDFEndObj(TElPDFFile owner)
	{
		super(owner);
	}
}
