/*
 * Identifies a responder either by key bytes or by name bytes, stored as "byKey" and "byName" in
 * JSON. Loading clears both arrays first and then reads each field. The object is empty only when
 * both arrays are empty or null.
 */
package obnorix.PKI;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESResponderId extends TElJAdESBaseObject
{

  byte[] FByKey = SBUtils.emptyArray();
  byte[] FByName = SBUtils.emptyArray();

  public TElJAdESResponderId()
  {
    super();
  }

  @Override
  public void Destroy()
  {
  	byte[][] byKeyRef = {FByKey};
  	byte[][] byNameRef = {FByName};
  	// Both arrays are released in one call through one-element holders, and the results are
  	// written back into the fields.
  	SBUtils.releaseArrays(byKeyRef, byNameRef);
  	FByKey  = byKeyRef[0];
  	FByName = byNameRef[0];
    super.Destroy();
  }

  @Override
  public void clear() 
  {
    FByKey = SBUtils.emptyArray();
    FByName = SBUtils.emptyArray();
  }

  @Override
  public boolean isEmpty() 
  {
    return (  (FByKey == null ? 0 : FByKey.length ) == 0) && ((FByName == null ? 0 : FByName.length ) == 0);
  }

  @Override
  public void loadFromJSON(TElJsonObject obj, short version) 
  {
    clear();

    if (obj == null) 
    {
      throw new EElJAdESError(738565, "No JSON object available.");
    }

    FByKey = SBJWCrypto.getJSONByteArrayUrl(obj, "byKey", false);
    FByName = SBJWCrypto.getJSONByteArrayUrl(obj, "byName", false);
  }

  @Override
  public TElJsonObject saveToJSON(short version)
  {
    TElJsonObject obj = new TElJsonObject();    
    SBJWCrypto.saveByteArrayToJSON(obj, "byKey", FByKey);
    SBJWCrypto.saveByteArrayToJSON(obj, "byName", FByName);
   
    return obj;
  }

	/**
	 * Returns the stored array itself, not a copy made here.
	 */
	public byte[] getByKey()
	{
		return FByKey;
	}

	public void setByKey(byte[] value)
	{
		FByKey = value;
	}

	public byte[] getByName()
	{
		return FByName;
	}

	public void setByName(byte[] value)
	{
		FByName = value;
	}

}
