/*
 * Class loading registers TPlCP1257 with SBChSConvBase; internalFinalize removes that registration
 * again.
 */
package obnorix.Base;

public final class csCP1257 {

  static final String SCP1257 = "Baltic (Windows-1257)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP1257.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP1257.class);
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
