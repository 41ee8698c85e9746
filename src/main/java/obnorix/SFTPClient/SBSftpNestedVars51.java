/*
 * Record carrying one TElSftpClient reference in field $self, nothing else.
 */
package obnorix.SFTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSftpNestedVars51 extends FpcBaseRecordType
{
  public TElSftpClient $self;
  public SBSftpNestedVars51()
  {
    super();
  }
}
