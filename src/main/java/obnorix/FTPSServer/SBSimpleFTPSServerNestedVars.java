/*
 * An empty record type with no fields and only a no-argument constructor.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSimpleFTPSServerNestedVars extends FpcBaseRecordType
{
  public SBSimpleFTPSServerNestedVars()
  {
  }
  
};
