/*
 * Record type with no fields and an empty constructor.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBCryptoProvKMIPNestedVars extends FpcBaseRecordType
{
  public SBCryptoProvKMIPNestedVars()
  {
  }
}
