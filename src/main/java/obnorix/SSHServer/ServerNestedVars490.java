/*
 * Mutable record with one public TElSSHServer field, initially null.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseRecordType;

final class ServerNestedVars490 extends FpcBaseRecordType
  {
  public ServerNestedVars490()
    {
    }
  
  public TElSSHServer server;
  }
