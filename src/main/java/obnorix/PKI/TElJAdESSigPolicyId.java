/*
 * Describes a signature policy identifier: an object id, a digest algorithm code with digest
 * bytes, a "digPSp" flag and an optional list of policy qualifiers, read from and written to a
 * JSON object. loadFromJSON clears first and fills the nested members from "id" and "sigPQuals"
 * when they are present. saveToJSON always emits "id", "digAlg" and "digVal", and adds "sigPQuals"
 * only when the qualifier list has entries. The nested id and qualifier list are owned here,
 * returned by reference from the getters and freed in Destroy.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

/*
  Represents the JSON object for the description of signature policy.
*/
public class TElJAdESSigPolicyId extends TElJAdESBaseObject
{
  TElJAdESObjectId FId = new TElJAdESObjectId();
  /**
   * 28932 is the code that clear restores, and saveToJSON writes it as "digAlg" even when no
   * digest was ever set.
   */
  int FDigestAlgorithm = 28932;

  byte[] FDigestValue = SBUtils.emptyArray();
  TElJAdESSigPolicyQualifiers FSigPolicyQualifiers = new TElJAdESSigPolicyQualifiers();

  // Serialized as "digPSp"; written whenever set or a digest value is present.
  boolean FDigestPSp = false;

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
    FId.clear();
    FDigestAlgorithm = 28932;
    FDigestValue = SBUtils.emptyArray();
    FSigPolicyQualifiers.clear();
    FDigestPSp = false;
  }

  @Override
  public void Destroy()
  {
    {  Object[] os_object = {FId}; SBUtils.freeAndNil(os_object); FId = (TElJAdESObjectId)os_object[0]; };
    {  Object[] os_object = {FSigPolicyQualifiers}; SBUtils.freeAndNil(os_object); FSigPolicyQualifiers = (TElJAdESSigPolicyQualifiers)os_object[0]; };

    {byte[][] s_object = new byte[1][]; system.fpc_initialize_array_dynarr(s_object,0); s_object[0] = FDigestValue; SBUtils.releaseArray(s_object); FDigestValue = s_object[0]; };
    super.Destroy();
  }

  @Override
  public boolean isEmpty()
  {
    // Only the policy object id decides emptiness; the digest fields and the qualifiers are
    // ignored.
    return FId.isEmpty();
  }

  @Override
  public void loadFromJSON(TElJsonObject jsonObject, short version)
  {
    clear();

    if (jsonObject == null)
      throw new EElJAdESError(738565, "No JSON object available.");


    TElJsonObject jsonObj = jsonObject.getObjectIfExists("id");
    if (jsonObj != null)
      FId.loadFromJSON(jsonObj, version);

    FDigestAlgorithm = SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists(jsonObject, "digAlg", SBStrUtils.EmptyString));
    FDigestValue = SBJWCrypto.getJSONByteArrayUrl(jsonObject, "digVal", false);
    FDigestPSp = jsonObject.getBooleanValue("digPSp", false);

    TElJsonArray jsonArray = jsonObject.getArrayIfExists("sigPQuals");
    if (jsonArray != null)
      FSigPolicyQualifiers.loadFromJSON(jsonArray, version);
  }

  @Override
  public TElJsonObject saveToJSON(short version)
  {
    TElJsonObject jsonObject = new TElJsonObject();

    jsonObject.setValue("id", FId.saveToJSON(version));
    SBJWCrypto.saveStringToJSON(jsonObject, "digAlg", SBJAdESCore.jAdESHashAlgorithmToString(FDigestAlgorithm));

    SBJWCrypto.saveByteArrayUrlToJSON(jsonObject, "digVal", FDigestValue);

    // For example, a false flag with a 32-byte digest still writes "digPSp": false, while a false
    // flag with an empty or null digest writes no key.
    if (FDigestPSp || (FDigestValue != null && FDigestValue.length > 0))
      jsonObject.setBooleanValue("digPSp", FDigestPSp);

    if (!FSigPolicyQualifiers.isEmpty())
      jsonObject.setValue("sigPQuals", FSigPolicyQualifiers.saveToJSON(version));

    return jsonObject;
  }

  public int getDigestAlgorithm()
  {
    return FDigestAlgorithm;
  }

  public boolean getDigestPSp()
  {
    return FDigestPSp;
  }

  public byte[] getDigestValue()
  {
    return FDigestValue;
  }

  public TElJAdESObjectId getId()
  {
    return FId;
  }

  public TElJAdESSigPolicyQualifiers getSigPolicyQualifiers()
  {
    return FSigPolicyQualifiers;
  }

  public void setDigestAlgorithm(int value)
  {
    FDigestAlgorithm = value;
  }

  public void setDigestPSp(boolean value)
  {
    FDigestPSp = value;
  }

  /**
   * The given array is stored itself; a null value makes the save condition skip "digPSp" unless
   * the flag is true.
   */
  public void setDigestValue(byte[] value)
  {
    FDigestValue = value;
  }

}
