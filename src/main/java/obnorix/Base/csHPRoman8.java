package obnorix.Base;

/**
 * Loading this class registers the HP Roman-8 charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csHPRoman8 {

  static final String SHPRoman8 = "HP Roman-8";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlHPRoman8.class, not an instance; internalFinalize must
   * unregister that same class, so rename both together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlHPRoman8.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlHPRoman8.class);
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
