/*
 * Registers TPlMacGreek with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csMacGreek
{
  final static String SMacGreek = "Greek (Mac)";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlMacGreek.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlMacGreek.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSMACGREEK_$$_finalize()
  {
    internalFinalize();
  }
}
