/*
 * Class loading registers TPlCP037 with SBChSConvBase; internalFinalize removes that registration
 * again.
 */
package obnorix.Base;

public final class csCP037 {

  static final String SCP037 = "IBM US/Canada (IBM-037)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP037.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP037.class);
  }

  /**
   * Runs internalInitialize only while bIsInit is false, then sets the flag, so later calls do
   * nothing.
   */
  public static final void initialize() {
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void finalizeUnit() {
    internalFinalize();
  }

}
