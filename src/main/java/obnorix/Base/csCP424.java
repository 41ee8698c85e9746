/*
 * Loading this class registers TPlCP424 with SBChSConvBase through its static block;
 * internalFinalize unregisters the same class.
 */
package obnorix.Base;

public final class csCP424 {

  static final String SCP424 = "IBM EBCDIC Israel (Hebrew)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP424.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP424.class);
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
