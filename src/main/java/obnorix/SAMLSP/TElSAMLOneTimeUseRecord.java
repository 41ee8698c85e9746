/*
 * Stores one assertion's ID and issue instant for the one-time-use cache, with plain getters and
 * setters.
 */
package obnorix.SAMLSP;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSAMLOneTimeUseRecord extends TSBBaseObject {

  static {
    TElSAMLOneTimeUseRecord.fpc_init_typed_consts_helper();
  }

  protected String FID;

  protected Date FIssueInstant;

  public String getID() {
    return FID;
  }

  public Date getIssueInstant() {
    return FIssueInstant;
  }

  public void setID(String value) {
    FID = value;
  }

  public void setIssueInstant(Date value) {
    FIssueInstant = value;
  }

  @Override
  public void Destroy() {
    // FID is passed to releaseString through a one-element array, and the array's slot is written
    // back into FID afterwards.
    String[] s_ = new String[1];
    system.fpc_initialize_array_unicodestring(s_, 0);
    s_[0] = FID;
    SBUtils.releaseString(s_);
    FID = s_[0];
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  {
    // Runs before any constructor body. FIssueInstant stays null until setIssueInstant is called.
    FID = SBStrUtils.EmptyString;
  }
}
