package obnorix.Base;

/**
 * Loading this class registers the Georgian (Academy) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csGeorgianAcademy {

  static final String SGeorgianAcademy = "Georgian (Academy)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlGeorgianAcademy.class, not an instance; internalFinalize must
   * unregister that same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlGeorgianAcademy.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlGeorgianAcademy.class);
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
