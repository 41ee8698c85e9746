/*
 * Adds nothing to TElPKCS7Issuer; its constructor and Destroy only call the base versions.
 */
package obnorix.Base;

class TElPKCS7FakedIssuer extends TElPKCS7Issuer
{
	
	public TElPKCS7FakedIssuer()
	{
		super();
	}

	public void Destroy()
	{
		super.Destroy();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
