package obnorix.Base;

/**
 * Loading this class registers the Georgian (GEOSTD8) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csGEOSTD8 {

  static final String SGEOSTD8 = "Georgian (GEOSTD8)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlGEOSTD8.class, not an instance; internalFinalize must unregister
   * that same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlGEOSTD8.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlGEOSTD8.class);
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
