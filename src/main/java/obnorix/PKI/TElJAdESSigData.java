/*
 * Stores a signed-data description made of a mechanism id, parameter strings, a hash algorithm
 * code, hash values and content types, and maps these to the JSON keys "mId", "pars", "hashM",
 * "hashV" and "ctys". The algorithm code 32767 marks "not set": clear restores it, loadFromJSON
 * replaces it only when "hashM" is non-empty, and saveToJSON omits "hashM" while it holds. The
 * lists are owned here and returned directly by the getters, so callers fill them in place.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;

/*
  Represents JSON object for the description of signed data object.
*/
public class TElJAdESSigData extends TElJAdESBaseObject
{
  String FMechId = SBStrUtils.EmptyString;
  TElStringList FParams = new TElStringList();
  int FHashAlgorithm = 32767;
  TElByteArrayList FHashValues = new TElByteArrayList();
  TElStringList FContentTypes = new TElStringList();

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
    FMechId = SBStrUtils.EmptyString;
    FHashAlgorithm = 32767;
    FHashValues.clear();
    FParams.clear();
    FContentTypes.clear();
  }

  @Override
  public void Destroy()
  {
    {  Object[] os_object = {FParams}; SBUtils.freeAndNil(os_object); FParams = (TElStringList)os_object[0]; };
    {  Object[] os_object = {FHashValues}; SBUtils.freeAndNil(os_object); FHashValues = (TElByteArrayList)os_object[0]; };
    {  Object[] os_object = {FContentTypes}; SBUtils.freeAndNil(os_object); FContentTypes = (TElStringList)os_object[0]; };
    
    {String[] s_object = new String[1]; system.fpc_initialize_array_unicodestring(s_object,0); s_object[0] = FMechId; SBUtils.releaseString(s_object); FMechId = s_object[0]; };
    super.Destroy();
  }

  @Override
  public boolean isEmpty()
  {
    // Emptiness looks only at the mechanism id, so an object that has hash values or parameters
    // but no id still reports empty.
    return SBStrUtils.stringIsEmpty(FMechId);
  }

  @Override
  public void loadFromJSON(TElJsonObject jsonObj, short version)
  {
    // Clearing first means a null argument still wipes the object before the error is raised.
    clear();

    if (jsonObj == null)
      throw new EElJAdESError(738565, "No JSON object available.");

    FMechId = SBJWCrypto.getJSONValueIfExists(jsonObj, "mId", SBStrUtils.EmptyString);

    SBJWCrypto.parseJSONStringList(jsonObj, "pars", FParams, false);

    String algorithm = SBJWCrypto.getJSONValueIfExists(jsonObj, "hashM", SBStrUtils.EmptyString);
    if (!SBStrUtils.stringIsEmpty(algorithm))
      FHashAlgorithm = SBJAdESCore.jAdESStringToHashAlgorithm(algorithm);
    
    SBJWCrypto.parseJSONByteArrayList(jsonObj, "hashV", FHashValues, false, true);

    SBJWCrypto.parseJSONStringList(jsonObj, "ctys", FContentTypes, false);
  }

  @Override
  public TElJsonObject saveToJSON(short version)
  {
    TElJsonObject jsonObj = new TElJsonObject();

    SBJWCrypto.saveStringToJSON(jsonObj, "mId", FMechId);

    // List keys are written only when their list has entries, while "mId" is passed to
    // saveStringToJSON on every call.
    if (FParams.getCount() > 0)
      SBJWCrypto.saveStringListToJSON(jsonObj, "pars", FParams);

    if (FHashAlgorithm != 32767)
      SBJWCrypto.saveStringToJSON(jsonObj, "hashM", SBJAdESCore.jAdESHashAlgorithmToString(FHashAlgorithm));

    if (FHashValues.getCount() > 0)
      SBJWCrypto.saveByteArrayListToJSON(jsonObj, "hashV", FHashValues, true);

    if (FContentTypes.getCount() > 0)
      SBJWCrypto.saveStringListToJSON(jsonObj, "ctys", FContentTypes);

    return jsonObj;
  }

  public TElStringList getContentTypes()
  {
    return FContentTypes;
  }

  public int getHashAlgorithm()
  {
    return FHashAlgorithm;
  }

  public TElByteArrayList getHashValues()
  {
    return FHashValues;
  }

  public String         getMechId()
  {
    return FMechId;
  }

  public TElStringList getParams()
  {
    return FParams;
  }

  /**
   * Setting 32767 makes saveToJSON leave out the "hashM" key.
   */
  public void setHashAlgorithm(int value)
  {
    FHashAlgorithm = value;
  }

  public void setMechId(String value)
  {
    FMechId = value;
  }

}
