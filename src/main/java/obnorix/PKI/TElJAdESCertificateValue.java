/*
 * Pairs two owned PKI objects, an X.509 certificate and an other certificate, and maps them to and
 * from the x509Cert and otherCert JSON members.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESCertificateValue extends TElJAdESBaseObject
{

	TElJAdESPKIObject FX509Cert;
	TElJAdESPKIObject FOtherCert;
	
	
	public TElJAdESCertificateValue()
	{
		super();
		// Both parts are created here and freed only in Destroy, so the other methods use them
		// without null checks.
		FX509Cert = new TElJAdESPKIObject();
		FOtherCert = new TElJAdESPKIObject();
	}
	
	
	@Override
	public void clear()
	{
		FX509Cert.clear();
		FOtherCert.clear();
	}
	
	
	@Override
	public void Destroy()
	{
		Object[] holder = {FX509Cert};
		SBUtils.freeAndNil(holder);
		FX509Cert = (TElJAdESPKIObject) holder[0];
		Object[] holder1 = {FOtherCert};
		SBUtils.freeAndNil(holder1);
		FOtherCert = (TElJAdESPKIObject) holder1[0];
		super.Destroy();
	}
	
	
	@Override
	public boolean isEmpty()
	{
		boolean result;
		result = (FX509Cert.isEmpty()) && (FOtherCert.isEmpty());
		return result;
	}
	
	
	@Override
	public void loadFromJSON(TElJsonObject Obj, short Version)
	{
		TElJsonObject jo;
		// Because of the clear, a key absent from the input leaves that part empty. A null object
		// still wipes both parts before throwing.
		clear();
		if (Obj == null)
		{
			throw new EElJAdESError(738565, "No JSON object available.");
		}
		jo = Obj.getObjectIfExists("x509Cert");
		if (jo != null)
		{
			FX509Cert.loadFromJSON(jo, Version);
		}
		jo = Obj.getObjectIfExists("otherCert");
		if (jo != null)
		{
			FOtherCert.loadFromJSON(jo, Version);
		}
	}
	
	
	@Override
	public TElJsonObject saveToJSON(short Version)
	{
		TElJsonObject result;
		result = new TElJsonObject();
		// Empty parts are left out, so a value with both parts empty saves as an empty JSON
		// object, and that loads back to the same empty state.
		if (!(FX509Cert.isEmpty()))
		{
			result.setValue("x509Cert", FX509Cert.saveToJSON(Version));
		}
		if (!(FOtherCert.isEmpty()))
		{
			result.setValue("otherCert", FOtherCert.saveToJSON(Version));
		}
		return result;
	}
	
	
	public TElJAdESPKIObject getOtherCert()
	{
		return FOtherCert;
	}
	
	
	public TElJAdESPKIObject getX509Cert()
	{
		return FX509Cert;
	}
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
