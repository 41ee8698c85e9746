/*
 * Registers TPlMacCroatian with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csMacCroatian
{
  final static String SMacCroatian = "Croatian (Mac)";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlMacCroatian.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlMacCroatian.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls to initialize() do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSMACCROATIAN_$$_finalize()
  {
    internalFinalize();
  }
}
