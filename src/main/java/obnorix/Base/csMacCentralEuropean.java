package obnorix.Base;

/**
 * Loading this class registers the Central European (Mac) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csMacCentralEuropean {

  static final String SMacCentralEuropean = "Central European (Mac)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlMacCentralEuropean.class, not an instance; internalFinalize must
   * unregister that very same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlMacCentralEuropean.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlMacCentralEuropean.class);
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
