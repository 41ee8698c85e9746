/*
 * Registers TPlMacThai with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csMacThai
{
  /**
   * The display name and a category label are kept as string constants.
   */
  final static String SMacThai = "Thai (Mac)";
  final static String SMacThaiCategory = "South-West Asian";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlMacThai.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlMacThai.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSMACTHAI_$$_finalize()
  {
    internalFinalize();
  }
}
