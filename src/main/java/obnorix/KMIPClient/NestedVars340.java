package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record that carries the enclosing TElKMIPCryptoKey as Self for nested routines.
 */
final class NestedVars340 extends FpcBaseRecordType
{
  public TElKMIPCryptoKey Self;
  public NestedVars340()
  {
  }
}
