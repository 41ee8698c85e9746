package obnorix.Base;

/**
 * Loading this class registers the Thai (ISO-8859-11/TIS-620/Windows-874) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csCP874 {

  static final String SCP874 = "Thai (ISO-8859-11/TIS-620/Windows-874)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlCP874.class, not an instance; internalFinalize must unregister
   * that same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP874.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP874.class);
  }

  /**
   * The bIsInit flag stops repeated calls to this method from registering the charset more than
   * once.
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
