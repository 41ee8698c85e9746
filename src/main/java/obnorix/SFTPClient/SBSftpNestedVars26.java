/*
 * Record with a single public TElSftpClient field named owner, null until assigned.
 */
package obnorix.SFTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSftpNestedVars26 extends FpcBaseRecordType
{
  public TElSftpClient owner;
  public SBSftpNestedVars26()
  {
    super();
  }
}
