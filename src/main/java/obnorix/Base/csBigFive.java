/*
 * The static block registers TPlBigFive with SBChSConvBase when the class loads; internalFinalize
 * unregisters the same class.
 */
package obnorix.Base;

public final class csBigFive {

  static final String SBigFive = "Chinese Traditional (Big5)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlBigFive.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlBigFive.class);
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
