/*
 * Abstract base for objects that fetch a certificate for a requester by general name or URL, and
 * that report through supportsLocation whether they accept that name and URL. The constructors
 * ignore the owner argument, and Destroy only delegates to the base class.
 */
package obnorix.Base;

public abstract class TElCustomCertificateRetriever extends TSBBaseObject {

  public TElCustomCertificateRetriever(TSBBaseObject owner)
	{
    super();
	}

	public TElCustomCertificateRetriever() {}

	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}


	static {
		fpc_init_typed_consts_helper();
	}


	public abstract TElX509Certificate retrieveCertificate(TElX509Certificate requester, TSBGeneralName name, String URL);

	public abstract boolean supportsLocation(TSBGeneralName name, String URL);


	public static void fpc_init_typed_consts_helper() {}
}
