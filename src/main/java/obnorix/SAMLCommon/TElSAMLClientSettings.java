/*
 * Holds client-side SAML settings: an enabled flag, a profile bit mask, a state code, an IdP URL
 * and a proto string. These are plain fields with accessors, plus a derived web SSO check and a
 * reset of the state code.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSAMLClientSettings extends TSBBaseObject
{
  protected String FProto;
  protected boolean FEnabled = false;
  protected short FProfiles = 1;
  protected short FState = 1;
  protected String FIdPURL = SBStrUtils.EmptyString;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Both strings are released through one-element arrays so releaseString can replace each
   * reference.
   */
  public void Destroy()
  {
    String[] v = new String[1];
    v[0] = FIdPURL;
    SBUtils.releaseString(v);
    FIdPURL = v[0];
    String[] v1 = new String[1];
    v1[0] = FProto;
    SBUtils.releaseString(v1);
    FProto = v1[0];
    super.Destroy();
  }

  public boolean getEnabled()
  {
    return FEnabled;
  }

  public String getIdPURL()
  {
    return FIdPURL;
  }

  public short getProfiles()
  {
    return FProfiles;
  }

  public String getProto()
  {
    return FProto;
  }

  public short getState()
  {
    return FState;
  }

  public final boolean getWebSSOEnabled()
  {
    // True only when the client is enabled and bit 0x0001 is set in FProfiles. Because FProfiles
    // starts at 1, enabling alone is enough, while FProfiles 6 gives false.
    return FEnabled && (FProfiles & 0x0001) > 0;
  }

  /**
   * Sets the state back to its initial value of 1 and leaves the other settings unchanged.
   */
  public final void reset()
  {
    FState = 1;
  }

  public void setEnabled(boolean Value)
  {
    FEnabled = Value;
  }

  public void setIdPURL(String Value)
  {
    FIdPURL = Value;
  }

  public void setProfiles(short Value)
  {
    FProfiles = Value;
  }

  public void setProto(String Value)
  {
    FProto = Value;
  }

  public void setState(short Value)
  {
    FState = Value;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
