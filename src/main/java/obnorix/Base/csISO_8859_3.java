package obnorix.Base;

/**
 * Loading this class registers the South European (ISO-8859-3) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csISO_8859_3 {

  static final String SISO_8859_3 = "South European (ISO-8859-3)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlISO_8859_3.class, not an instance; internalFinalize must
   * unregister that same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlISO_8859_3.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlISO_8859_3.class);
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
