/*
 * Record holding one TElSftpClient reference in field client, nothing else.
 */
package obnorix.SFTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSftpNestedVars24 extends FpcBaseRecordType
{
  public TElSftpClient client;
  public SBSftpNestedVars24()
  {
    super();
  }
}
