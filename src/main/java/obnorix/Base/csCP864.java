package obnorix.Base;

/**
 * Loading this class registers the DOS Arabic (IBM-864) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csCP864 {

  static final String SCP864 = "DOS Arabic (IBM-864)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP864.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP864.class);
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
