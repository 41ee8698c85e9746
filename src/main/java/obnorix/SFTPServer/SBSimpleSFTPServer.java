/*
 * Holds public message strings for the failed, denied, write, read and not-found outcomes of the
 * simple SFTP server. It also holds the value "default" as the default set of remaining
 * authentication types.
 */
package obnorix.SFTPServer;

public final class SBSimpleSFTPServer {

  // Accessory constants:
  public static final String SOperationFailed =
    "Operation failed";
  public static final String SPermissionDenied =
    "Permission denied";
  public static final String SFileWriteOpFailed =
    "Write operation failed";
  public static final String SFileReadOpFailed =
    "Read operation failed";
  public static final String SFileNotFound =
    "File not found";
  public static final String DefaultRemainingAuthTypes =
    "default";

  public SBSimpleSFTPServer()
  {
    super();
  }
}
