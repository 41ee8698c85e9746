/*
 * A variant of the encapsulated certificate list whose createPKIData builds each item as a
 * CertifiedRole element.
 */
package obnorix.XMLSecurity;

public class TElXMLCertifiedRolesList extends TElXMLEncapsulatedX509Certificates
{
	
	protected TElXMLEncapsulatedPKIData createPKIData(short AVersion)
	{
		return new TElXMLCertifiedRole(AVersion);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
}
