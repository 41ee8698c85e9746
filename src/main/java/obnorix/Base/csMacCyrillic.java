/*
 * Registers TPlMacCyrillic with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csMacCyrillic
{
  final static String SMacCyrillic = "Cyrillic (Mac)";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlMacCyrillic.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlMacCyrillic.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls to initialize() do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSMACCYRILLIC_$$_finalize()
  {
    internalFinalize();
  }
}
