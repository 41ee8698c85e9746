/*
 * Registers TPlMacHebrew with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csMacHebrew
{
  final static String SMacHebrew = "Hebrew (Mac)";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlMacHebrew.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlMacHebrew.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSMACHEBREW_$$_finalize()
  {
    internalFinalize();
  }
}
