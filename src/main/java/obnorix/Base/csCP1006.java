/*
 * Class loading registers TPlCP1006 with SBChSConvBase and internalFinalize unregisters it; the
 * name and category strings are not passed to either call.
 */
package obnorix.Base;

public final class csCP1006 {

  static final String SCP1006 = "IBM AIX Pakistan (Urdu)";
  static final String SCP1006Category = "South-West Asian";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP1006.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP1006.class);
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
