package obnorix.Base;

/**
 * Loading this class registers the DOS Canada F (IBM-863) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csCP863 {

  static final String SCP863 = "DOS Canada F (IBM-863)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlCP863.class, not an instance; internalFinalize must unregister
   * that same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP863.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP863.class);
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
