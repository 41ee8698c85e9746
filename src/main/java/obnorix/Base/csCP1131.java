/*
 * The static block registers TPlCP1131 with SBChSConvBase when the class loads; internalFinalize
 * unregisters the same class.
 */
package obnorix.Base;

public final class csCP1131 {

  static final String SCP1131 = "Belarusian (IBM)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP1131.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP1131.class);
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
