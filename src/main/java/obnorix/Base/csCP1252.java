/*
 * Loading this class registers TPlCP1252 with SBChSConvBase through its static block;
 * internalFinalize unregisters the same class.
 */
package obnorix.Base;

public final class csCP1252 {

  static final String SCP1252 = "Western European (Windows-1252)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP1252.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP1252.class);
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
