/*
 * Static message templates and one tunable value for the simple SFTP client. Several templates
 * carry %s or %d placeholders, so callers must supply matching arguments when formatting them.
 */
package obnorix.SFTPClient;

public final class SBSimpleSftp
{

  final static String SLocalSourceNotFile = "Source entry %s exists and is not a file - can not read";
  final static String SLocalTargetNotFile = "Destination entry %s exists and is not a file - can not override";
  final static String SResumeOffsetTooLarge = "Resume offset %d is too large";
  final static String SFailedToReadFileAttributes = "Failed to read file attributes";
  final static String SFailedToWriteFileAttributes = "Failed to write file attributes";
  final static String SSecondaryChannelError = "Command tunnel error %d";
  final static String STextModeResumeUnsupported = "Resume is not available with ASCII transfers";
  final static String SMultiElementOperationCancelledIntl = "Multi-element operation cancelled (internal)";
  /**
   * Not final, so changing it affects every caller in the JVM.
   */
  static int SB_SFTP_BLOCK_REDUCER = 1124;

}
