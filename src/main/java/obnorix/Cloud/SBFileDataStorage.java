/*
 * Builds a file's entity tag from its modification time and size. The result is 16 bytes. It holds
 * the time converted to Unix time, then the size, each written as a big-endian 64-bit integer.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;

public final class SBFileDataStorage {
    public static int fdscETag = 1;
    public static int fdscModTime = 2;

  static final String SBadParameters = "Bad parameters";
  static final String SObjectAlreadyExists = "Object already exists";
  static final String SObjectDoesNotExist = "Object does not exist";
  static final String SPreconditionFailed = "Precondition failed";
  static final String SAttemptToAccessMetadataFilesInEmbMDMode = "An attempt to access external metadata objects was performed while in embedded metadata mode";
  static final String SInvalidFileExtensions = "Data file extension cannot equal metadata file extension";
  static final String SFailedToCopyObject = "Failed to copy object";
  static final String SFileInaccessible = "Storage file is inaccessible";
  static final String SOperationInterruptedByUser = "Operation interrupted by user";

  /**
   * Example: a size of 1024 fills bytes 8 to 15 with 00 00 00 00 00 00 04 00. The same time and
   * size give identical tags, so tags can be compared byte for byte.
   */
  public static final byte[] composeETag(Date AModTime, long ASize) {
      byte[] Result = new byte[0];
      long AModTimeUnix = SBDateUtils.dateTimeToUnixTime(AModTime);

      Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[((8 + 8) - 1) + 1], false, true);

      SBBufferUtils.writeInt64ToByteArrayBE(AModTimeUnix, Result, 0);
      SBBufferUtils.writeInt64ToByteArrayBE(ASize, Result, 8);

      return Result;
  }
}
