/*
 * Holds two owned PKI objects, an X.509 attribute certificate and an other attribute certificate,
 * and maps them to and from the x509AttrCert and otherAttrCert JSON members.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESCertifiedAttrs extends TElJAdESBaseObject
{

	TElJAdESPKIObject FX509AttrCert;
	TElJAdESPKIObject FOtherAttrCert;
	
	
	public TElJAdESCertifiedAttrs()
	{
		super();
		// Both parts exist from construction until Destroy, so clear, isEmpty and saveToJSON call
		// them without null checks.
		FX509AttrCert = new TElJAdESPKIObject();
		FOtherAttrCert = new TElJAdESPKIObject();
	}
	
	
	@Override
	public void clear()
	{
		FX509AttrCert.clear();
		FOtherAttrCert.clear();
	}
	
	
	@Override
	public void Destroy()
	{
		Object[] holder = {FX509AttrCert};
		SBUtils.freeAndNil(holder);
		FX509AttrCert = (TElJAdESPKIObject) holder[0];
		Object[] holder1 = {FOtherAttrCert};
		SBUtils.freeAndNil(holder1);
		FOtherAttrCert = (TElJAdESPKIObject) holder1[0];
		super.Destroy();
	}
	
	
	@Override
	public boolean isEmpty()
	{
		boolean result;
		result = (FX509AttrCert.isEmpty()) && (FOtherAttrCert.isEmpty());
		return result;
	}
	
	
	@Override
	public void loadFromJSON(TElJsonObject Obj, short Version)
	{
		TElJsonObject jo;
		// Clearing first means a key missing from the input leaves that part empty. A null object
		// still wipes both parts before throwing.
		clear();
		if (Obj == null)
		{
			throw new EElJAdESError(738565, "No JSON object available.");
		}
		jo = Obj.getObjectIfExists("x509AttrCert");
		if (jo != null)
		{
			FX509AttrCert.loadFromJSON(jo, Version);
		}
		jo = Obj.getObjectIfExists("otherAttrCert");
		if (jo != null)
		{
			FOtherAttrCert.loadFromJSON(jo, Version);
		}
	}
	
	
	@Override
	public TElJsonObject saveToJSON(short Version)
	{
		TElJsonObject result;
		result = new TElJsonObject();
		// Only non-empty parts are written, so an object with both parts empty saves as an empty
		// JSON object, and that loads back to the same empty state.
		if (!(FX509AttrCert.isEmpty()))
		{
			result.setValue("x509AttrCert", FX509AttrCert.saveToJSON(Version));
		}
		if (!(FOtherAttrCert.isEmpty()))
		{
			result.setValue("otherAttrCert", FOtherAttrCert.saveToJSON(Version));
		}
		return result;
	}
	
	
	public TElJAdESPKIObject getOtherAttrCert()
	{
		return FOtherAttrCert;
	}
	
	
	public TElJAdESPKIObject getX509AttrCert()
	{
		return FX509AttrCert;
	}
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
