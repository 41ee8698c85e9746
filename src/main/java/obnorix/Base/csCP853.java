/*
 * Loading this class registers TPlCP853 with SBChSConvBase through its static block;
 * internalFinalize unregisters the same class.
 */
package obnorix.Base;

public final class csCP853 {

  static final String SCP853 = "DOS Multilingual Latin (IBM-853)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP853.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP853.class);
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
