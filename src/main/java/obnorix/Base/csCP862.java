package obnorix.Base;

/**
 * Loading this class registers the Hebrew (IBM-862) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csCP862 {

  /**
   * This is the display name the charset is known by.
   */
  static final String SCP862 = "Hebrew (IBM-862)";
  static boolean bIsInit = false;

  static {
    // Runs on first class load, so referencing csCP862 alone is enough to register the charset.
    internalInitialize();
  }

  static final void internalInitialize() {
    // The charset is registered by class, not by instance.
    SBChSConvBase.registerCharset(TPlCP862.class);
  }

  static final void internalFinalize() {
    // Undoes internalInitialize by removing the same class.
    SBChSConvBase.unregisterCharset(TPlCP862.class);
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
