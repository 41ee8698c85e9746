/*
 * Class loading registers TPlCP1258 with SBChSConvBase and internalFinalize unregisters it; the
 * name and category strings are not passed to either call.
 */
package obnorix.Base;

public final class csCP1258 {

  static final String SCP1258 = "Vietnamese (Windows-1258)";
  static final String SCP1258Category = "South-West Asian";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP1258.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP1258.class);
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
