/*
 * Adds no fields or behaviour to TElPDFObject; the owner constructor only forwards.
 */
package obnorix.PDF;

public class TPDFEndA extends TElPDFObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TPDFEndA()
	{
	}
	
	public TPDFEndA(TElPDFFile owner)
	{
		super(owner);
	}
}
