package obnorix.Base;

/**
 * Loading this class registers the Cyrillic/Russian-Belarusian-Ukrainian (KOI8-RU) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csKOI8RU {

  static final String SKOI8RU = "Cyrillic/Russian-Belarusian-Ukrainian (KOI8-RU)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlKOI8RU.class, not an instance; internalFinalize must unregister
   * that very same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlKOI8RU.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlKOI8RU.class);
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
