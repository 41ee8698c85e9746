/*
 * Record type that declares no fields and has only a no-argument constructor.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseRecordType;

final class ServerNestedVars581 extends FpcBaseRecordType
  {
  public ServerNestedVars581()
    {
    }
  }
