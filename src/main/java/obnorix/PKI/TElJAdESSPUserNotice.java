/*
 * Holds a signer's user notice, made of a nested notice reference and an explicit text, and moves
 * it to and from a JSON object under the keys "noticeRef" and "explText". loadFromJSON resets the
 * state through clear before reading, saveToJSON writes the reference only when it is not empty,
 * and Destroy releases both fields before the base class.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

/*
  Represents JSON object for the description of additional information provided by the signer.
*/
public class TElJAdESSPUserNotice extends TElJAdESBaseObject
{
  String FExplicitText = SBStrUtils.EmptyString;
  /**
   * The notice reference is owned here: clear resets it in place and Destroy frees it, so
   * getNoticeRef hands out this same instance for callers to edit.
   */
  TElJAdESNoticeReference FNoticeRef = new TElJAdESNoticeReference();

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
    FExplicitText = SBStrUtils.EmptyString;
    FNoticeRef.clear();
  }

  @Override
  public void Destroy()
  {
    {String[] s_object = new String[1]; system.fpc_initialize_array_unicodestring(s_object,0); s_object[0] = FExplicitText; SBUtils.releaseString(s_object); FExplicitText = s_object[0]; };
    {  Object[] os_object = {FNoticeRef}; SBUtils.freeAndNil(os_object); FNoticeRef = (TElJAdESNoticeReference)os_object[0]; }
    super.Destroy();
  }

  @Override
  public boolean isEmpty()
  {
    return FNoticeRef.isEmpty() && SBStrUtils.stringIsEmpty(FExplicitText);
  }

  @Override
  public void loadFromJSON(TElJsonObject jsonObject, short version)
  {
    // Clearing comes first, so keys missing from the input leave defaults rather than earlier
    // data, and a null input is still cleared before the error.
    clear();

    if (jsonObject == null)
      throw new EElJAdESError(738565, "No JSON object available.");

  	TElJsonObject jsonObj = jsonObject.getObjectIfExists("noticeRef");
    if (jsonObj != null)
      FNoticeRef.loadFromJSON(jsonObj, version);
    
    FExplicitText = SBJWCrypto.getJSONValueIfExists(jsonObject, "explText", SBStrUtils.EmptyString);
  }

  @Override
  public TElJsonObject saveToJSON(short version)
  {
    TElJsonObject jsonObj = null;
    TElJsonObject jsonObject = new TElJsonObject();

    if (!FNoticeRef.isEmpty())
    {
      jsonObj = FNoticeRef.saveToJSON(version);
      jsonObject.setValue("noticeRef", jsonObj);
    }

    SBJWCrypto.saveStringToJSON(jsonObject, "explText", FExplicitText);

    return jsonObject;
  }

  public String getExplicitText()
  {
    return FExplicitText;
  }

  public TElJAdESNoticeReference getNoticeRef()
  {
    return FNoticeRef;
  }

  public void setExplicitText(String value)
  {
    FExplicitText = value;
  }

}
