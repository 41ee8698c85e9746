package obnorix.Base;

/**
 * Loading this class registers the Greek (IBM-875) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csCP875 {

  static final String SCP875 = "Greek (IBM-875)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlCP875.class, not an instance; internalFinalize must unregister
   * that same class, so rename both together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP875.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP875.class);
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
