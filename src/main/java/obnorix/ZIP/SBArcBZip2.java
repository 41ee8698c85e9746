/*
 * Holds constants for bzip2 archive handling: a 64 KiB buffer size, numeric action and event
 * codes, and message strings, all public static final, with no methods.
 */
package obnorix.ZIP;

public final class SBArcBZip2
{
	/**
	 * 65536 bytes, the same value as the GZip buffer size.
	 */
	public final static int BZIP2_BUFFER_SIZE = 65536;
	
	/**
	 * Action codes run 4097 to 4100 and match the GZip and Tar action codes value for value; the
	 * event codes below reuse the same numbers, so a bare short does not tell an action from an
	 * event.
	 */
	public final static short  BZIP_ACTION_ABORT = (short) 4098;
	public final static short  BZIP_ACTION_IGNORE = (short) 4097;
	public final static short  BZIP_ACTION_RETRY = (short) 4099;
	public final static short  BZIP_ACTION_SKIP = (short) 4100;
	
	public final static short  BZIP_EVENT_CANNOT_CREATE_FILE = (short) 4099;
	public final static short  BZIP_EVENT_CRC_MISMATCH = (short) 4102;
	public final static short  BZIP_EVENT_DIR_ALREADY_EXISTS = (short) 4100;
	public final static short  BZIP_EVENT_EXTRACTION_FAILED = (short) 4097;
	public final static short  BZIP_EVENT_FILE_ALREADY_ADDED = (short) 4101;
	public final static short  BZIP_EVENT_FILE_ALREADY_EXISTS = (short) 4098;
	
	public final static String SArchiveAlreadyHaveFile = "Archive already contain a file";
	public final static String SArchiveNotAssign = "For the new archive must be specified file or stream";
	public final static String SArchiveNotOpened = "Archive is not opened";
	public final static String SCannotCreateFile = "Cannot create file";
	public final static String SFileAlreadyExists = "File already exists";
	public final static String SInvalidActionRequested = "Invalid action requested";
	public final static String SInvalidCompressionLevel = "Invalid compression level";
	public final static String SInvalidOutputFile = "Not correctly set output file";
	public final static String SInvalidPath = "Invalid path";
	public final static String SInvalidWorkFactor = "Invalid work factor";
	public final static String SNoInputForCompression = "No input for compression";
	public final static String SNoOutputStream = "No output stream";
	public final static String SNotExtractNewArchive = "Can't extract from new archive";
	

}
