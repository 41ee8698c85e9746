/*
 * Class loading registers TPlCP437 with SBChSConvBase; internalFinalize removes that registration
 * again.
 */
package obnorix.Base;

public final class csCP437 {

  static final String SCP437 = "United States (IBM-437)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP437.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP437.class);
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
