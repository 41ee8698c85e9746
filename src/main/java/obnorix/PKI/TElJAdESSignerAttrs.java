package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

// Signer attributes
public class TElJAdESSignerAttrs  extends TElJAdESBaseObject 
{
	/**
	 * All three parts are created here and never replaced, so clear, isEmpty and saveToJSON can
	 * use them without null checks until Destroy.
	 */
	public TElJAdESSignerAttrs() {
		super();
		FCertified = new TElJAdESCertifiedAttrsArray();
		FClaimed = new TElJAdESQArrays();
		FSignedAssertions = new TElJAdESQArrays();
	}
	
	/**
	 * OPTIONAL. This header parameter contains signer's attributes
	 * that are asserted by a trusted attribute authority or a
	 * signer's attributes that are certified by an attribute
	 * authority.
	 */
	TElJAdESCertifiedAttrsArray FCertified;
	/**
	 * OPTIONAL. This header parameter contains signer's attributes
	 * that are claimed by the signer, without any assertion from
	 * an authority.
	 */
	TElJAdESQArrays FClaimed;
	/**
	 * OPTIONAL. This header parameter contains information about
	 * the signer's attributes asserted by an attribute authority
	 * that the signer has decided to incorporate into the signature.
	 */
	TElJAdESQArrays FSignedAssertions;
	
	public TElJAdESCertifiedAttrsArray getCertified()
	{
		return this.FCertified;
	}
	
	public TElJAdESQArrays getClaimed()
	{
		return this.FClaimed;
	}
	
	public TElJAdESQArrays getSignedAssertions()
	{
		return this.FSignedAssertions;
	}
	
	/**
	 * Empties the three parts but keeps the same instances, so references handed out by the
	 * getters stay valid.
	 */
	@Override
	public void clear()
	{
		this.FCertified.clear();
		this.FClaimed.clear();
		this.FSignedAssertions.clear();
	}
	
	@Override
	public void Destroy()
	{
		{
			Object[] tempVar = {this.FCertified};
			SBUtils.freeAndNil(tempVar);
			this.FCertified = (TElJAdESCertifiedAttrsArray)tempVar[0];
		}
		{
			Object[] tempVar = {this.FClaimed};
			SBUtils.freeAndNil(tempVar);
			this.FClaimed = (TElJAdESQArrays)tempVar[0];
		}
		{
			Object[] tempVar = {this.FSignedAssertions};
			SBUtils.freeAndNil(tempVar);
			this.FSignedAssertions = (TElJAdESQArrays)tempVar[0];
		}
		super.Destroy();
	}
	
	/**
	 * True only when all three parts are empty; saveToJSON then produces an empty object.
	 */
	@Override
	public boolean isEmpty()
	{
		return this.FCertified.isEmpty() && this.FClaimed.isEmpty() && this.FSignedAssertions.isEmpty();
	}
	
	/**
	 * Clears first, so any array that is absent from the JSON stays empty instead of keeping
	 * earlier content. A null object throws after the clear.
	 */
	@Override
	public void loadFromJSON(TElJsonObject jo, short version)
	{
		TElJsonArray value = null;
		this.clear();
		if (jo == null)
			throw new EElJAdESError(738565, "No JSON object available.");
		
		value = jo.getArrayIfExists("certified");
		if (value != null)
			this.FCertified.loadFromJSON(value, version);
		
		value = jo.getArrayIfExists("claimed");
		if (value != null)
			this.FClaimed.loadFromJSON(value, version);
		
		value = jo.getArrayIfExists("signedAssertions");
		if (value != null)
			this.FSignedAssertions.loadFromJSON(value, version);
	}
	
	/**
	 * Members are written only for non-empty parts, so an empty part is left out of the JSON
	 * entirely.
	 */
	@Override
	public TElJsonObject saveToJSON(short version)
	{
		TElJsonObject jo = new TElJsonObject();
		
		if (!this.FCertified.isEmpty())
			jo.setValue("certified", FCertified.saveToJSON(version));
		if (!this.FClaimed.isEmpty())
			jo.setValue("claimed", FClaimed.saveToJSON(version));
		if (!this.FSignedAssertions.isEmpty())
			jo.setValue("signedAssertions", FSignedAssertions.saveToJSON(version));
		return jo;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
