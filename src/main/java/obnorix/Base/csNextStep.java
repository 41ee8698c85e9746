/*
 * Registers TPlNextStep with SBChSConvBase when the class loads and through initialize();
 * internalFinalize reverses this by unregistering the same class.
 */
package obnorix.Base;

public final class csNextStep
{
  final static String SNextStep = "NeXTSTEP";

  static boolean bIsInit;

  static {
    internalInitialize();
  }

  static final void internalInitialize()
  {
    SBChSConvBase.registerCharset(TPlNextStep.class);
  }

  static final void internalFinalize()
  {
    SBChSConvBase.unregisterCharset(TPlNextStep.class);
  }

  public static final void initialize()
  {
    // bIsInit is set after registering, so later calls do nothing.
    if (!bIsInit) {
      internalInitialize();
      bIsInit = true;
    }
  }

  private static final void CSNEXTSTEP_$$_finalize()
  {
    internalFinalize();
  }
}
