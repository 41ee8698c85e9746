/*
 * Registers TPlMacGaelic with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csMacGaelic
{
  /**
   * The display name and a category label are kept as string constants.
   */
  final static String SMacGaelic = "Gaelic (Mac)";
  final static String SMacGaelicCategory = "North European";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlMacGaelic.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlMacGaelic.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls to initialize() do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSMACGAELIC_$$_finalize()
  {
    internalFinalize();
  }
}
