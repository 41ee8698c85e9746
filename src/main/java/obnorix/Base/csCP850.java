/*
 * Loading this class registers TPlCP850 with SBChSConvBase through its static block;
 * internalFinalize unregisters the same class.
 */
package obnorix.Base;

public final class csCP850 {

  static final String SCP850 = "Western European (IBM-850)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP850.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP850.class);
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
