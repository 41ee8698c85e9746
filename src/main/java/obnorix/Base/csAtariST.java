/*
 * Class loading registers TPlAtariST with SBChSConvBase; internalFinalize removes that
 * registration again.
 */
package obnorix.Base;

public final class csAtariST {

  static final String SAtariST = "AtariST";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlAtariST.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlAtariST.class);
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
