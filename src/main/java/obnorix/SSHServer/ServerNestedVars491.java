/*
 * Mutable record with one public TElSSHServer field, initially null.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseRecordType;

final class ServerNestedVars491 extends FpcBaseRecordType
  {
  public ServerNestedVars491()
    {
    }
  
  public TElSSHServer server;
  }
