/*
 * Registers TPlMacRomanian with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csMacRomanian
{
  final static String SMacRomanian = "Romanian (Mac)";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlMacRomanian.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlMacRomanian.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls to initialize() do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSMACROMANIAN_$$_finalize()
  {
    internalFinalize();
  }
}
