/*
 * Holds one signer commitment as a commitment id plus an optional array of qualifiers, and
 * converts it to and from JSON under commId and commQuals. Both members are created in the
 * constructor and live until Destroy, which frees the qualifier array before the id.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

// Signer's commitment type
public class TElJAdESSignerCommitment  extends TElJAdESBaseObject 
{
	public TElJAdESSignerCommitment() {
		super();
		FCommitmentId = new TElJAdESObjectId();
		FQualifyingInfo = new TElJsonArray();
	}
	
	/**
	 * Identifies the signer's commitment ("commId").
	 */
	TElJAdESObjectId FCommitmentId;
	/**
	 * Optional further information about the indicated signer's
	 * commitment ("commQuals").
	 */
	TElJsonArray FQualifyingInfo;
	
	public TElJAdESObjectId getCommitmentId()
	{
		return this.FCommitmentId;
	}
	
	public TElJsonArray getQualifyingInfo()
	{
		return this.FQualifyingInfo;
	}
	
	@Override
	public void clear()
	{
		this.FCommitmentId.clear();
		this.FQualifyingInfo.clear();
	}
	
	@Override
	public void Destroy()
	{
		{
			Object[] tempVar = {this.FQualifyingInfo};
			SBUtils.freeAndNil(tempVar);
			this.FQualifyingInfo = (TElJsonArray)tempVar[0];
		}
		{
			Object[] tempVar = {this.FCommitmentId};
			SBUtils.freeAndNil(tempVar);
			this.FCommitmentId = (TElJAdESObjectId)tempVar[0];
		}
		super.Destroy();
	}
	
	@Override
	public boolean isEmpty()
	{
		// Only the commitment id decides emptiness, so qualifiers alone do not make the commitment
		// count as present.
		return this.FCommitmentId.isEmpty();
	}
	
	@Override
	public void loadFromJSON(TElJsonObject jo, short version)
	{
		TElJsonArray value = null;
		// Clearing comes before the null check, so a null jo drops the current content and then
		// throws.
		this.clear();
		if (jo == null)
			throw new EElJAdESError(738565, "No JSON object available.");
		
		this.FCommitmentId.loadFromJSON(jo.getObjectIfExists("commId"), version);
		
		value = jo.getArrayIfExists("commQuals");
		// commQuals is copied in with assign only when it is present; otherwise the array stays
		// empty from clear.
		if (value != null)
			this.FQualifyingInfo.assign(value);
	}
	
	@Override
	public TElJsonObject saveToJSON(short version)
	{
		TElJsonObject jo = new TElJsonObject();
		
		// commId is always written, even when empty, while commQuals is written only when it has
		// at least one element.
		jo.setValue("commId", FCommitmentId.saveToJSON(version));
		if (this.FQualifyingInfo.getLength() > 0)
			jo.setArray("commQuals", FQualifyingInfo);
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
