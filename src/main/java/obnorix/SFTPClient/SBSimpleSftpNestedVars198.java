/*
 * Record with two public TElCustomFileSystemAdapter fields, hiddenFSAdapter and FSAdapter, both
 * null until assigned.
 */
package obnorix.SFTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCustomFileSystemAdapter;

final class SBSimpleSftpNestedVars198 extends FpcBaseRecordType
{
  public TElCustomFileSystemAdapter hiddenFSAdapter;
  public TElCustomFileSystemAdapter FSAdapter;
  public SBSimpleSftpNestedVars198()
  {
    super();
  }
}
