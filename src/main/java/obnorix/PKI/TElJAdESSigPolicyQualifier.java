/*
 * Holds one policy qualifier, which may carry a user notice, a URI string and a document
 * specification id, and converts it to and from a JSON object with the keys "spUserNotice",
 * "spURI" and "spDSpec". The two nested objects are created with the qualifier, reset in place by
 * clear and freed by Destroy, so the getters return live instances to edit. saveToJSON writes each
 * nested object only when it is not empty.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

/*
  Represents JSON object for the extra information to be displayed when the policy
  is met.
*/
public class TElJAdESSigPolicyQualifier extends TElJAdESBaseObject
{
  TElJAdESObjectId FSPDocumentSpec = new TElJAdESObjectId();
  TElJAdESSPUserNotice FSPUserNotice = new TElJAdESSPUserNotice();
  String FSPURI = SBStrUtils.EmptyString;

  static
  {
		fpc_init_typed_consts_helper();
  }

	public static void fpc_init_typed_consts_helper()
	{
  }

  @Override
  public void clear()
  {
    FSPDocumentSpec.clear();
    FSPUserNotice.clear();
    FSPURI = SBStrUtils.EmptyString;
  }

  @Override
  public void Destroy()
  {
    {  Object[] os_object = {FSPDocumentSpec}; SBUtils.freeAndNil(os_object); FSPDocumentSpec = (TElJAdESObjectId)os_object[0]; };
    {  Object[] os_object = {FSPUserNotice}; SBUtils.freeAndNil(os_object); FSPUserNotice = (TElJAdESSPUserNotice)os_object[0]; };
    
    {String[] s_object = new String[1]; system.fpc_initialize_array_unicodestring(s_object,0); s_object[0] = FSPURI; SBUtils.releaseString(s_object); FSPURI = s_object[0]; };

    super.Destroy();
  }

  @Override
  public boolean isEmpty()
  {
    // A qualifier is empty only when all three parts are empty; TElJAdESSigPolicyQualifiers saves
    // each entry without checking this.
    return FSPUserNotice.isEmpty() &&
	       FSPDocumentSpec.isEmpty() &&
	       SBStrUtils.stringIsEmpty(FSPURI);
  }

  @Override
  public void loadFromJSON(TElJsonObject jsonObject, short version)
  {
    // Clearing before the null check means the nested objects are already reset when the error is
    // raised.
    clear();

    if (jsonObject == null)
      throw new EElJAdESError(738565, "No JSON object available.");

  	TElJsonObject jsonObj = jsonObject.getObjectIfExists("spUserNotice");
    if (jsonObj != null)
      FSPUserNotice.loadFromJSON(jsonObj, version);

    FSPURI = SBJWCrypto.getJSONValueIfExists(jsonObject, "spURI", SBStrUtils.EmptyString);

    jsonObj = jsonObject.getObjectIfExists("spDSpec");
    if (jsonObj != null)
      FSPDocumentSpec.loadFromJSON(jsonObj, version);
  }

  @Override
  public TElJsonObject saveToJSON(short version)
  {
    TElJsonObject jsonObj = null;
    TElJsonObject jsonObject = new TElJsonObject();

    if (!FSPUserNotice.isEmpty())
    {
      jsonObj = FSPUserNotice.saveToJSON(version);
      jsonObject.setValue("spUserNotice", jsonObj);
    }

    // "spURI" goes through saveStringToJSON on every call, unlike the nested objects, which are
    // guarded by isEmpty.
    SBJWCrypto.saveStringToJSON(jsonObject, "spURI", FSPURI);

    if (!FSPDocumentSpec.isEmpty())
    {
      jsonObj = FSPDocumentSpec.saveToJSON(version);
      jsonObject.setValue("spDSpec", jsonObj);
    }

    return jsonObject;
  }

  public TElJAdESObjectId getSPDocumentSpec()
  {
    return FSPDocumentSpec;
  }

  public String getSPURI()
  {
    return FSPURI;
  }

  public TElJAdESSPUserNotice getSPUserNotice()
  {
    return FSPUserNotice;
  }

  public void setSPURI(String value)
  {
    FSPURI = value;
  }

}
