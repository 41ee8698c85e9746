/*
 * Registers TPlMacTurkish with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csMacTurkish
{
  final static String SMacTurkish = "Turkish (Mac)";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlMacTurkish.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlMacTurkish.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSMACTURKISH_$$_finalize()
  {
    internalFinalize();
  }
}
