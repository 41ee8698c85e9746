package obnorix.Base;

/**
 * Loading this class registers the Cyrillic (KOI8-R) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csKOI8R {

  static final String SKOI8R = "Cyrillic (KOI8-R)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlKOI8R.class, not an instance; internalFinalize must unregister
   * that same class, so rename both together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlKOI8R.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlKOI8R.class);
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
