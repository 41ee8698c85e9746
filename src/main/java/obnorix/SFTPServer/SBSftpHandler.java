/*
 * Holds the message that the subsystem handler's initialize throws when it has no SFTP server.
 */
package obnorix.SFTPServer;

public final class SBSftpHandler {

  // Accessory constants:
  static final String sServerNotAssigned = "Server was not assigned";

  public SBSftpHandler()
  {
    super();
  }

}
