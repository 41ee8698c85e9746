/*
 * Holds a signature policy store made of the policy document bytes, a local URI for that document
 * and a document specification id, mapped to the JSON keys "sigPolDoc", "sigPolLocalURI" and
 * "spDSpec". loadFromJSON clears first and reads each key if it is present. saveToJSON always
 * passes the bytes and the URI to the save helpers and adds "spDSpec" only when that id is not
 * empty. The id object is owned here and freed in Destroy, while the byte array and the string go
 * through the release helpers.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

/*
  Represents the JAdES-specific signature policy store (SigPolStore).
*/
public class TElJAdESSigPolicyStore extends TElJAdESBaseObject
{
  // Corresponds to JAdES "SigPolDoc".
  byte[] FPolicyDocument = SBUtils.emptyArray();

  // Corresponds to JAdES "SigPolLocalURI".
  String FPolicyLocalURI = SBStrUtils.EmptyString;
  TElJAdESObjectId FSPDocumentSpec = new TElJAdESObjectId();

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
    FPolicyDocument = SBUtils.emptyArray();
    FPolicyLocalURI = SBStrUtils.EmptyString;
    FSPDocumentSpec.clear();
  }

  @Override
  public void Destroy()
  {
    {  Object[] os_object = {FSPDocumentSpec}; SBUtils.freeAndNil(os_object); FSPDocumentSpec = (TElJAdESObjectId)os_object[0]; };

    {byte[][] s_object = new byte[1][]; system.fpc_initialize_array_dynarr(s_object,0); s_object[0] = FPolicyDocument; SBUtils.releaseArray(s_object); FPolicyDocument = s_object[0]; }

    {String[] s_object = new String[1]; system.fpc_initialize_array_unicodestring(s_object,0); s_object[0] = FPolicyLocalURI; SBUtils.releaseString(s_object); FPolicyLocalURI = s_object[0]; };
    super.Destroy();
  }

  @Override
  public boolean isEmpty()
  {
    // Emptiness depends only on the document bytes and the local URI; a null or zero-length array
    // counts as no document, so a store holding only "spDSpec" reports empty.
    return (FPolicyDocument == null || FPolicyDocument.length == 0) && SBStrUtils.stringIsEmpty(FPolicyLocalURI);
  }

  @Override
  public void loadFromJSON(TElJsonObject jsonObject, short version)
  {
    // Clearing before the null check leaves the store empty when a null argument raises the error.
    clear();

    if (jsonObject == null)
      throw new EElJAdESError(738565, "No JSON object available.");

    FPolicyDocument = SBJWCrypto.getJSONByteArrayUrl(jsonObject, "sigPolDoc", false);
    FPolicyLocalURI = SBJWCrypto.getJSONValueIfExists(jsonObject, "sigPolLocalURI", SBStrUtils.EmptyString);

    TElJsonObject jsonObj = jsonObject.getObjectIfExists("spDSpec");
    if (jsonObj != null)
      FSPDocumentSpec.loadFromJSON(jsonObj, version);
  }

  @Override
  public TElJsonObject saveToJSON(short version)
  {
    TElJsonObject jsonObject = new TElJsonObject();
    TElJsonObject jsonObj = null;

    SBJWCrypto.saveByteArrayToJSON(jsonObject, "sigPolDoc", FPolicyDocument);
    SBJWCrypto.saveStringToJSON(jsonObject, "sigPolLocalURI", FPolicyLocalURI);

    if (!FSPDocumentSpec.isEmpty())
    {
      jsonObj = FSPDocumentSpec.saveToJSON(version);
      jsonObject.setValue("spDSpec", jsonObj);
    }

    return jsonObject;
  }

  public byte[] getPolicyDocument()
  {
    return FPolicyDocument;
  }

  public String getPolicyLocalURI()
  {
    return FPolicyLocalURI;
  }

  public TElJAdESObjectId getSPDocumentSpec()
  {
    return FSPDocumentSpec;
  }

  /**
   * The array is stored as given rather than copied, so later changes the caller makes to it show
   * up in the store.
   */
  public void setPolicyDocument(byte[] Value)
  {
    FPolicyDocument = Value;
  }

  public void setPolicyLocalURI(String Value)
  {
    FPolicyLocalURI = Value;
  }

}
