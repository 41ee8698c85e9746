package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record that carries the enclosing TElKMIPCryptoKey as key for nested routines.
 */
final class KeyPropContext extends FpcBaseRecordType
{
  /**
   * Starts null; nothing in this record assigns it.
   */
  public TElKMIPCryptoKey key;
  public KeyPropContext()
  {
  }
}
