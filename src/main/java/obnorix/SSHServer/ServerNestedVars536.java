/*
 * Mutable record of public fields: eight byte arrays, one boolean and a TElSSHServer reference.
 * The reference fields start as null and PublicKeyAuth starts as false.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseRecordType;

final class ServerNestedVars536 extends FpcBaseRecordType
  {
  public ServerNestedVars536()
    {
    }
  
  public byte[] AlgName;
  public byte[] ServiceName;
  public byte[] Username;
  public byte[] ClientUsername;
  public byte[] ClientHostname;
  public byte[] Src;
  public boolean PublicKeyAuth;
  public byte[] hiddenSrc;
  public byte[] KeyBlob;
  public TElSSHServer server;
  }
