package obnorix.Base;

/**
 * Error raised for a PKCS #12 (PFX) failure; the constructor only forwards its arguments to
 * EObnoRixError.
 */
public class EElPKCS12Error extends EObnoRixError
{
	/**
	 * The only constructor: a code and a message, with no cause or format arguments.
	 */
	public EElPKCS12Error(int code, String s)
	{
		super(code, s);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
