/*
 * Registers TPlMacIcelandic with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csMacIcelandic
{
  final static String SMacIcelandic = "Icelandic (Mac)";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlMacIcelandic.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlMacIcelandic.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls to initialize() do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSMACICELANDIC_$$_finalize()
  {
    internalFinalize();
  }
}
