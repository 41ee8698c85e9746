package obnorix.Base;

/**
 * Loading this class registers the Celtic (Mac) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csMacCeltic {

  static final String SMacCeltic = "Celtic (Mac)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlMacCeltic.class, not an instance; internalFinalize must
   * unregister that same class, so rename both together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlMacCeltic.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlMacCeltic.class);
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
