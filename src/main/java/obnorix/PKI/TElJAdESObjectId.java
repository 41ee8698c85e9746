/*
 * Holds an identifier with an optional description and a list of document references, and maps
 * them to and from a JSON object under the keys "id", "desc" and "docRefs". loadFromJSON clears
 * every field before reading, so nothing from an earlier load survives, and saveToJSON writes
 * "docRefs" only when the list has entries. The object counts as empty whenever the identifier is
 * empty, whatever the other two fields hold.
 */
package obnorix.PKI;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;

public class TElJAdESObjectId extends TElJAdESBaseObject
{
	  String FId = SBStrUtils.EmptyString;
	  String FDescription = SBStrUtils.EmptyString;
	  /**
	   * Created with the object and owned by it: clear only empties the list, and Destroy releases
	   * it.
	   */
	  TElStringList FDocReferences = new TElStringList();

	  public TElJAdESObjectId()
	  {
	    super();
	  }

	  @Override
	  public void Destroy()
	  {
	    // Each field goes through a one-element array so the helper can replace the reference, and
	    // the result is written back into the field.
	    String[] idRef = {FId};
	    SBUtils.releaseString(idRef);
	    FId = idRef[0];
	    String[] descriptionRef = {FDescription};
	    SBUtils.releaseString(descriptionRef);
	    FDescription = descriptionRef[0];
	    Object[] docReferencesRef = {FDocReferences};
	    SBUtils.freeAndNil(docReferencesRef);
	    FDocReferences = (TElStringList) docReferencesRef[0];
	    super.Destroy();
	  }

	  @Override
	  public void clear() 
	  {
	    FId = SBStrUtils.EmptyString;
	    FDescription = SBStrUtils.EmptyString;
	    FDocReferences.clear();
	  }

	  @Override
	  public boolean isEmpty() 
	  {
	    return SBStrUtils.stringIsEmpty(FId);
	  }

	  @Override
	  public void loadFromJSON(TElJsonObject obj, short version) 
	  {
	    clear();

	    if (obj == null) 
	    {
	      throw new EElJAdESError(738565, "No JSON object available.");
	    }

	    FId = SBJWCrypto.getJSONValueIfExists(obj, "id", SBStrUtils.EmptyString);
	    FDescription = SBJWCrypto.getJSONValueIfExists(obj, "desc", SBStrUtils.EmptyString);
	    SBJWCrypto.parseJSONStringList(obj, "docRefs", FDocReferences, false);
	  }

	  @Override
	  public TElJsonObject saveToJSON(short version)
	  {
	    TElJsonObject obj = new TElJsonObject();
	    SBJWCrypto.saveStringToJSON(obj, "id", FId);
	    SBJWCrypto.saveStringToJSON(obj, "desc", FDescription);

	    if (FDocReferences.getCount() > 0)
	    {
	      SBJWCrypto.saveStringListToJSON(obj, "docRefs", FDocReferences);
	    }

	    return obj;
	  }


	public String getDescription()
	{
		return FDescription;
	}

	public TElStringList getDocReferences()
	{
		return FDocReferences;
	}

	public String getId()
	{
		return FId;
	}

	public void setDescription(String value)
	{
		FDescription = value;
	}

	public void setId(String value)
	{
		FId = value;
	}


}
