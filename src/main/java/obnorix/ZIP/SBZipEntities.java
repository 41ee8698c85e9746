/*
 * Holds ZIP parsing constants: message strings, ZIP64 marker values, the 64 KiB block size used
 * for reads, and numeric state and error codes.
 */
package obnorix.ZIP;

public final class SBZipEntities
{
	final static String SUnexpectedPacketSignature = "Unexpected packet signature";
	final static String SInvalidZipPacket = "Invalid ZIP packet";
	final static String SExtensionsParsingError = "Extensions parsing error";
	final static String SCDirNotFound = "Central directory not found";
	final static String SCDirLocatorCorrupted = "Central directory locator corrupted or not found";
	final static String SZip64LocatorCorrupted = "Zip64 end of central directory locator record corrupted or not found";
	final static String SZip64EndOfCDirCorrupted = "Zip64 end of central directory record corrupted or not found";
	final static String SCentralHeaderCorrupted = "Central file header corrupted";
	final static String SCentralDirectoryProcessingFailed = "Central directory processing failed";
	final static String SOperationNotSupportedInOnePassMode = "Operation not supported in one-pass mode";

	/**
	 * Both markers are all-ones bit patterns, so as signed Java values they equal -1; compare them
	 * with fields read at the same width.
	 */
	public final static int ZIP64_MARK_32 = 0xFFFFFFFF;
	public final static short ZIP64_MARK_16 = (short) 0xFFFF;
	/**
	 * SBArcZip.calculateStreamCRC32 uses it as both its buffer length and its read size.
	 */
	public final static int ZIP_READ_BLOCK_SIZE = 1024*64;

	/**
	 * State codes 0 to 9; these and the error codes below are mutable statics, and the two sets
	 * share values 1 to 5, so a number alone does not say which set it came from.
	 */
	public static int ZIP_STATE_UNKNOWN = 0;
	public static int ZIP_STATE_CENTRAL_DIRECTORY_SEARCH = 1;
	public static int ZIP_STATE_CENTRAL_DIRECTORY = 2;
	public static int ZIP_STATE_LOCAL_FILE_HEADER = 3;
	public static int ZIP_STATE_FILE_DATA = 4;
	public static int ZIP_STATE_DATA_DESCRIPTOR = 5;
	public static int ZIP_STATE_ZIP64_END_OF_CENTRAL_DIR = 6;
	public static int ZIP_STATE_ARCHIVE_EXTRA_DATA = 7;
	public static int ZIP_STATE_CENTRAL_DIR_SIGNATURE = 8;   
	public static int ZIP_STATE_CENTRAL_DIRECTORY_SEEK = 9;   
	 
	public static int ZIP_ERROR_CDIR_LOCATOR_CORRUPTED = 1;
	public static int ZIP_ERROR_ZIP64_LOCATOR_CORRUPTED = 2;
	public static int ZIP_ERROR_ZIP64_END_OF_CDIR_CORRUPTED = 3;
	public static int ZIP_ERROR_CENTRAL_HEADER_CORRUPTED = 4;
	public static int ZIP_ERROR_CDIR_NOT_FOUND = 5;



}
