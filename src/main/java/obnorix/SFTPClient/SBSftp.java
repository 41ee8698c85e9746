/*
 * Holds constants, mutable global settings, a shared tick counter and message texts for the SFTP
 * client; every member is static, so all instances in the process share them.
 */
package obnorix.SFTPClient;

public final class SBSftp
{

  public static final int SFTP_OPTIMAL_DOWNLOAD_BLOCK_SIZE = 2096896;
  /**
   * Declared short, so any new value must stay at or below 32767.
   */
  public static final short SFTP_OPTIMAL_UPLOAD_BLOCK_SIZE = 32512;
  static final int SFTP_MAX_DOWNLOAD_BLOCK_SIZE = 8388352;
  /**
   * Public and mutable: a change here is seen by every user of the class in the JVM, as is a
   * change to the block size below.
   */
  public static boolean G_DisablePacketFragmentation = true;
  public static int G_DefOutboundBlockSize = 65536;
  static long G_TickCounter = 0;
  static int tickCounterMaxCount = 16;
  public static final String SResizeNotSupported = "New file size must be greater or equal than its current size";

  final static String SNotConnected = "SFTP component not connected";
  final static String SNotInSyncMode = "SFTP Client is not in synchronous mode";
  final static String SErrorInvalidPacket = "Invalid Packet";
  final static String SErrorTunnelError = "Tunnel Error";
  final static String SErrorUnsupportedVersion = "Unsupported Protocol Version";
  final static String SErrorConnectionClosed = "Connection closed by lower level protocol";
  final static String SErrorInvalidRequestID = "Invalid request id";
  final static String SNotATextHandle = "The supplied handle is not a text file handle";
  final static String SRemovalAlreadyInProgress = "Removal is already in progress";
  final static String SFailedToRemoveFiles = "Failed to remove files:\r\n";

  /**
   * Adds one per call; nothing in this method caps, resets or wraps the value.
   */
  static final void tickCounter()
  {
    ++G_TickCounter;
  }
}
