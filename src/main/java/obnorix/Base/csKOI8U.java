package obnorix.Base;

/**
 * Loading this class registers the Cyrillic/Ukrainian (KOI8-U) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csKOI8U {

  static final String SKOI8U = "Cyrillic/Ukrainian (KOI8-U)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlKOI8U.class, not an instance; internalFinalize must unregister
   * that same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlKOI8U.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlKOI8U.class);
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
