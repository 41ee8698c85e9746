/*
 * Loading this class registers TPlCP1251 with SBChSConvBase through its static block;
 * internalFinalize unregisters the same class.
 */
package obnorix.Base;

public final class csCP1251 {

  static final String SCP1251 = "Cyrillic (Windows-1251)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP1251.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP1251.class);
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
