/*
 * Describes one entry of a values list: a media type, an encoding and a JSON array of values
 * stored under "qVals". Loading clears all three fields, then copies the incoming array's contents
 * into the object's own array when "qVals" is present. Saving writes the two strings and adds
 * "qVals" only when the array has elements. The object counts as empty only when all three fields
 * are empty.
 */
package obnorix.PKI;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESQArrayItem extends TElJAdESBaseObject
{

  String FMediaType = SBStrUtils.EmptyString;
  String FEncoding = SBStrUtils.EmptyString;
  /**
   * Created once and owned by this object; clear empties it instead of replacing it, so a
   * reference obtained from getValues keeps pointing at the live values.
   */
  TElJsonArray FValues = new TElJsonArray();

  public TElJAdESQArrayItem()
  {
    super();
  }

  @Override
  public void Destroy()
  {
  	String[] mediaTypeRef = {FMediaType};
  	SBUtils.releaseString(mediaTypeRef);
  	FMediaType = mediaTypeRef[0];
  	String[] encodingRef = {FEncoding};
  	SBUtils.releaseString(encodingRef);
  	FEncoding = encodingRef[0];
  	Object[] valuesRef = {FValues};
  	SBUtils.freeAndNil(valuesRef);
  	FValues = (TElJsonArray) valuesRef[0];
    super.Destroy();
  }

  @Override
  public void clear() 
  {
    FMediaType = SBStrUtils.EmptyString;
    FEncoding = SBStrUtils.EmptyString;
    FValues.clear();
  }

  @Override
  public boolean isEmpty() 
  {
    return FValues.getLength() == 0 && SBStrUtils.stringIsEmpty(FMediaType) && SBStrUtils.stringIsEmpty(FEncoding);
  }

  @Override
  public void loadFromJSON(TElJsonObject obj, short version) 
  {
    clear();

    if (obj == null) 
    {
      throw new EElJAdESError(738565, "No JSON object available.");
    }

    FMediaType = SBJWCrypto.getJSONValueIfExists(obj, "mediaType", SBStrUtils.EmptyString);
    FEncoding = SBJWCrypto.getJSONValueIfExists(obj, "encoding", SBStrUtils.EmptyString);
    TElJsonArray _array = obj.getArrayIfExists("qVals");
    
    // A missing "qVals" key leaves the values empty after the earlier clear.
    if (_array != null)
    {
      FValues.assign(_array);
    }

  }

  @Override
  public TElJsonObject saveToJSON(short version)
  {
    TElJsonObject obj = new TElJsonObject();
    
    SBJWCrypto.saveStringToJSON(obj, "mediaType", FMediaType);
    SBJWCrypto.saveStringToJSON(obj, "encoding", FEncoding);

    if (FValues.getLength() > 0)
    {
      obj.setArray("qVals", FValues);
    }

    return obj;  
  }

	public String getMediaType()
	{
		return FMediaType;
	}

	public String getEncoding()
	{
		return FEncoding;
	}  

	public TElJsonArray getValues()
	{
		return FValues;
	}

public void setMediaType(String value)
	{
		FMediaType = value;
	}

	public void setEncoding(String value)
	{
		FEncoding = value;
	}  


}
