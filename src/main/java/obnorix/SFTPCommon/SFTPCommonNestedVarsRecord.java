/*
 * Package-private record type with no fields, extending FpcBaseRecordType with only an empty
 * constructor.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class SFTPCommonNestedVarsRecord extends FpcBaseRecordType
{
   public SFTPCommonNestedVarsRecord()
   {
   }
}
