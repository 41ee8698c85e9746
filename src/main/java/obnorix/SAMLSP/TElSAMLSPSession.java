/*
 * Extends the shared SAML session with service-provider state: a name ID, a random SAML session
 * string, and stored authentication and logout request IDs. It also keeps session indexes, the
 * current stage and two flags. The instance initializer sets the defaults, and generate replaces
 * the SAML session string after the parent has run. Destroy releases the strings and frees the
 * objects the session holds.
 */
package obnorix.SAMLSP;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLID;
import obnorix.SAMLCommon.TElSAMLSession;

public class TElSAMLSPSession extends TElSAMLSession {

  static {
    TElSAMLSPSession.fpc_init_typed_consts_helper();
  }

  TElSAMLID FNameID;

  String FSAMLSession;

  String FAuthnRequestID;

  String FLogoutRequestID;

  TElStringList FSessionIndexes;

  TSBSAMLSPStage FStage;

  boolean FSAMLCookieSet;

  boolean FRedirected;

  public TElSAMLID getNameID() {
    return FNameID;
  }

  public String getSAMLSession() {
    return FSAMLSession;
  }

  public String getAuthnRequestID() {
    return FAuthnRequestID;
  }

  public String getLogoutRequestID() {
    return FLogoutRequestID;
  }

  public TElStringList getSessionIndexes() {
    return FSessionIndexes;
  }

  public TSBSAMLSPStage getStage() {
    // The spsStart default is overwritten at once, so the result is always FStage.
    TSBSAMLSPStage result = TSBSAMLSPStage.spsStart;
    result = FStage;
    return result;
  }

  public boolean getSAMLCookieSet() {
    return FSAMLCookieSet;
  }

  public boolean getRedirected() {
    return FRedirected;
  }

  public void setNameID(TElSAMLID value) {
    FNameID = value;
  }

  public void setSAMLSession(String value) {
    FSAMLSession = value;
  }

  public void setAuthnRequestID(String value) {
    FAuthnRequestID = value;
  }

  public void setLogoutRequestID(String value) {
    FLogoutRequestID = value;
  }

  public void setStage(TSBSAMLSPStage value) {
    FStage = value;
  }

  public void setSAMLCookieSet(boolean value) {
    FSAMLCookieSet = value;
  }

  public void setRedirected(boolean value) {
    FRedirected = value;
  }

  /**
   * The parent runs first, then FSAMLSession is replaced with a fresh SBXMLSAMLCore.randomString
   * value, so every generate call also changes that string.
   */
  @Override
  public void generate(int newID) {
    super.generate(newID);
    FSAMLSession = SBXMLSAMLCore.randomString();
  }

  @Override
  public void Destroy() {
    String[] s_ = new String[1];
    system.fpc_initialize_array_unicodestring(s_, 0);
    s_[0] = FSAMLSession;
    SBUtils.releaseString(s_);
    FSAMLSession = s_[0];
    String[] s_1 = new String[1];
    system.fpc_initialize_array_unicodestring(s_1, 0);
    s_1[0] = FAuthnRequestID;
    SBUtils.releaseString(s_1);
    FAuthnRequestID = s_1[0];
    String[] s_2 = new String[1];
    system.fpc_initialize_array_unicodestring(s_2, 0);
    s_2[0] = FLogoutRequestID;
    SBUtils.releaseString(s_2);
    FLogoutRequestID = s_2[0];
    // FSessionIndexes is always freed, because the initializer always creates it. FNameID is freed
    // only when it is set, so any TElSAMLID passed to setNameID is freed along with the session.
    Object[] indexes = { FSessionIndexes };
    SBUtils.freeAndNil(indexes);
    FSessionIndexes = (TElStringList) indexes[0];
    if (FNameID != null) {
      Object[] nameID = { FNameID };
      SBUtils.freeAndNil(nameID);
      FNameID = (TElSAMLID) nameID[0];
    }
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  {
    FSAMLSession = SBStrUtils.EmptyString;
    FAuthnRequestID = SBStrUtils.EmptyString;
    FLogoutRequestID = SBStrUtils.EmptyString;
    FSessionIndexes = new TElStringList();
    // A new session starts at spsStart with both flags false and a newly created list for session
    // indexes.
    FStage = TSBSAMLSPStage.spsStart;
    FSAMLCookieSet = false;
    FRedirected = false;
  }
}
