/*
 * Record whose only field is a public reference to a TElKMIPCryptoObject.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class NestedVars371 extends FpcBaseRecordType
{
  public TElKMIPCryptoObject Self;
  public NestedVars371()
  {
  }
}
