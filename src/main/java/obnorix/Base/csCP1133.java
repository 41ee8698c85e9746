/*
 * Class loading registers TPlCP1133 with SBChSConvBase and internalFinalize unregisters it; the
 * name and category strings are not passed to either call.
 */
package obnorix.Base;

public final class csCP1133 {

  static final String SCP1133 = "ISO-8 Lao (IBM)";
  static final String SCP1133Category = "Southeast Asian";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP1133.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP1133.class);
  }

  /**
   * Guarded by bIsInit: registers only while the flag is still false, then sets it so repeat calls
   * do nothing.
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
