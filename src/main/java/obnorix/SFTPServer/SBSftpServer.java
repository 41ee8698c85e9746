/*
 * Holds shared message strings, numeric limits and a global tick counter for the SFTP server code.
 * The counter is a static long bumped by tickCounter. tickCounterMaxCount starts at 64 through the
 * static initializer.
 */
package obnorix.SFTPServer;

public final class SBSftpServer {

  // Accessory constants:
  static final String SSuccess =
    "Success";
  static final String SUnsupportedValue =
    "Unsupported value";
  static final String SNoFiles =
    "No files";
  static final String SInvalidHandle =
    "Invalid handle";
  static final String SUnsupportedExtension =
    "Unsupported extension";
  static final String SNoMoreHandlesAvailable =
    "No more file handles available";
  static final String SInvalidPacket =
    "Invalid packet";
  static final String SUnsupportedVersion =
    "Unsupported version";
  static final String SDisconnectInvalidPacketSize =
    "Invalid packet size";
  static final String SUnsupportedPacketType =
    "Unsupported packet type";

  // Global variables:
  static int tickCounterMaxCount;
  static long G_TickCounter;

  static final byte DEFAULT_HANDLE_COUNT = 16;
  static final byte MAX_HANDLE_COUNT = -128;
  static final byte DEFAULT_FILELIST_COUNT = 64;
  /**
   * SFTP_MIN_VERSION and SFTP_MAX_VERSION bound a version range of 2 to 6 inclusive.
   */
  static final byte SFTP_MIN_VERSION = 2;
  static final byte SFTP_MAX_VERSION = 6;
  static final int BUFFER_SIZE = 132072;

  static
  {
    SBSftpServer.tickCounterMaxCount = 64;
  }

  /**
   * Adds one to G_TickCounter on each call and always returns true.
   */
  static final boolean tickCounter()
  {
    G_TickCounter++;
    return true;
  }

  public SBSftpServer()
  {
    super();
  }

}
