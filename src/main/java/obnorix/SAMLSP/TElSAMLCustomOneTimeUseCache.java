/*
 * Base one-time-use cache for SAML assertions. lock and unlock only flip FLocked, and clear, add
 * and find just return 0 or false, so real storage is left to subclasses that override them.
 */
package obnorix.SAMLSP;

import obnorix.Base.TSBBaseObject;
import obnorix.SAMLCommon.TElSAMLAssertionElement;

public class TElSAMLCustomOneTimeUseCache extends TSBBaseObject {

  static {
    TElSAMLCustomOneTimeUseCache.fpc_init_typed_consts_helper();
  }

  protected boolean FLocked;

  /**
   * FLocked is shared with subclasses, which keep it set while they hold their lock.
   */
  public void lock() {
    FLocked = true;
  }

  public void unlock() {
    FLocked = false;
  }

  public void clear() {
  }

  public int add(TElSAMLAssertionElement assertion) {
    int result = 0;
    return result;
  }

  /**
   * Returning false here means an assertion is never reported as already seen.
   */
  public boolean find(TElSAMLAssertionElement assertion) {
    boolean result = false;
    return result;
  }

  @Override
  public void Destroy() {
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
