package obnorix.Base;

/**
 * Loading this class registers the Greek, Modern (IBM-869) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csCP869 {

  static final String SCP869 = "Greek, Modern (IBM-869)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlCP869.class, not an instance; internalFinalize must unregister
   * that same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP869.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP869.class);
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
