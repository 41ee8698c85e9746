package obnorix.Base;

/**
 * Loading this class registers the Cyrillic/Russian (IBM-866) charset class with SBChSConvBase from the static
 * initializer.
 */
public final class csCP866 {

  static final String SCP866 = "Cyrillic/Russian (IBM-866)";
  static boolean bIsInit = false;

  static {
    internalInitialize();
  }

  /**
   * Registers the class object TPlCP866.class, not an instance; internalFinalize must unregister
   * that same class, so rename the two together.
   */
  static final void internalInitialize() {
    SBChSConvBase.registerCharset(TPlCP866.class);
  }

  static final void internalFinalize() {
    SBChSConvBase.unregisterCharset(TPlCP866.class);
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
