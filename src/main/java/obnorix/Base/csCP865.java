package obnorix.Base;

/**
 * Loading this class registers the DOS Nordic (IBM-865) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csCP865 {

  static final String SCP865 = "DOS Nordic (IBM-865)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP865.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP865.class);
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
