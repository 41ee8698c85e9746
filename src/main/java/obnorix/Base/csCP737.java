/*
 * Class loading registers TPlCP737 with SBChSConvBase; internalFinalize removes that registration
 * again.
 */
package obnorix.Base;

public final class csCP737 {

  static final String SCP737 = "Greek (IBM-737)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP737.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP737.class);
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
