/*
 * Registers TPlVISCII with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csVISCII
{
  /**
   * The display name and a category label are kept as string constants.
   */
  final static String SVISCII = "Vietnamese (VISCII)";
  final static String SVISCIICategory = "South-West Asian";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlVISCII.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlVISCII.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSVISCII_$$_finalize()
  {
    internalFinalize();
  }
}
