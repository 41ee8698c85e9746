/*
 * Package-private record type that adds nothing to FpcBaseRecordType.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBKMIPEncodingCommonVars extends FpcBaseRecordType
{
  public SBKMIPEncodingCommonVars()
  {
  }
}
