/*
 * Registers TPlMacRoman with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csMacRoman
{
  final static String SMacRoman = "Roman (Mac)";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlMacRoman.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlMacRoman.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSMACROMAN_$$_finalize()
  {
    internalFinalize();
  }
}
