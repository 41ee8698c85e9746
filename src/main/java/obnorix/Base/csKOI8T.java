package obnorix.Base;

/**
 * Loading this class registers the Cyrillic/Tajik (KOI8-T) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csKOI8T {

  static final String SKOI8T = "Cyrillic/Tajik (KOI8-T)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlKOI8T.class, not an instance; internalFinalize must unregister
   * that same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlKOI8T.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlKOI8T.class);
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
