/*
 * Empty record type with only a default constructor; it carries no fields.
 */
package obnorix.SFTPServer;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSimpleSFTPServerVars extends FpcBaseRecordType
{

  public SBSimpleSFTPServerVars()
  {
    super();
  }

}
