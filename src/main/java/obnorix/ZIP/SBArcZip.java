/*
 * Defines ZIP action, event, result and error codes with their message strings, and computes the
 * CRC-32 of a stream's remaining bytes. Error codes are a fixed base plus an offset.
 * calculateStreamCRC32 reads in blocks of SBZipEntities.ZIP_READ_BLOCK_SIZE and then either leaves
 * the stream at its end or seeks back to where it started.
 */
package obnorix.ZIP;

import obnorix.Base.SBCRC;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public final class SBArcZip
{
	/**
	 * Action values 4097 to 4100 equal those of the bzip2, gzip and tar classes.
	 */
	public final static short ZIP_ACTION_ABORT = (short) 4098;
	public final static short ZIP_ACTION_IGNORE = (short) 4097;
	public final static short ZIP_ACTION_RETRY = (short) 4099;
	public final static short ZIP_ACTION_SKIP = (short) 4100;

	/**
	 * Flag bit ORed into the facility value to form SB_ZIP_ERROR_BASE.
	 */
	public final static short ERROR_ZIP_ERROR_FLAG = (short) 0x800;

	/**
	 * Result codes 0 to 3; unlike the other codes here they are not final, so any code in the
	 * program can reassign them.
	 */
	public static short aerAdded = 0;
	public static short aerReplaced = 1;
	public static short aerUpdated = 2;
	public static short aerSkipped = 3;
	
	/**
	 * ZIP event numbering differs from the other archive classes: CRC mismatch is 4098 here but
	 * 4102 there, so compare an event only with constants of the same class; values 4097 to 4100
	 * also coincide with the action codes.
	 */
	public final static short ZIP_EVENT_CANNOT_CREATE_FILE = (short) 4101;
	public final static short ZIP_EVENT_CRC_MISMATCH = (short) 4098;
	public final static short ZIP_EVENT_DIR_ALREADY_EXISTS = (short) 4102;
	public final static short ZIP_EVENT_EXTRACTION_FAILED = (short) 4097;
	public final static short ZIP_EVENT_FILE_ALREADY_ADDED = (short) 4103;
	public final static short ZIP_EVENT_FILE_ALREADY_EXISTS = (short) 4100;
	public final static short ZIP_EVENT_INVALID_PASSWORD = (short) 4099;

	public final static int ERROR_FACILITY_ZIP = 122880;

	/**
	 * 122880 is 0x1E000, and ORing in 0x800 gives 0x1E800, i.e. 124928, so the internal error code
	 * below is 124929.
	 */
	public final static int SB_ZIP_ERROR_BASE = ERROR_FACILITY_ZIP | ERROR_ZIP_ERROR_FLAG;
	public final static int SB_ZIP_ERROR_INTERNAL_ERROR = SB_ZIP_ERROR_BASE + 1;
	public final static int SB_ZIP_ERROR_NO_OUTPUT_STREAM = SB_ZIP_ERROR_BASE + 2;
	public final static int SB_ZIP_ERROR_INVALID_PROPERTY_VALUE = SB_ZIP_ERROR_BASE + 3;
	public final static int SB_ZIP_ERROR_ENC_METHOD_NOT_SUPPORTED = SB_ZIP_ERROR_BASE + 4;
	public final static int SB_ZIP_ERROR_COMP_ALG_NOT_SUPPORTED = SB_ZIP_ERROR_BASE + 5;
	public final static int SB_ZIP_ERROR_INVALID_STRUCTURE = SB_ZIP_ERROR_BASE + 6;
	public final static int SB_ZIP_ERROR_NO_INPUT = SB_ZIP_ERROR_BASE + 7;
	public final static int SB_ZIP_ERROR_INVALID_PATH = SB_ZIP_ERROR_BASE + 8;  
	public final static int SB_ZIP_ERROR_INVALID_PASSWORD = SB_ZIP_ERROR_BASE + 9;
	public final static int SB_ZIP_ERROR_INVALID_RECIPIENT_KEY = SB_ZIP_ERROR_BASE + 10;
	public final static int SB_ZIP_ERROR_NO_ENC_INFO = SB_ZIP_ERROR_BASE + 11;
	public final static int SB_ZIP_ERROR_NO_DEC_PASSWORD = SB_ZIP_ERROR_BASE + 12;
	public final static int SB_ZIP_ERROR_NO_DEC_CERT = SB_ZIP_ERROR_BASE + 13;
	public final static int SB_ZIP_ERROR_INV_KEY_SIZE = SB_ZIP_ERROR_BASE + 14;
	public final static int SB_ZIP_ERROR_DEC_FAILED = SB_ZIP_ERROR_BASE + 15;
	public final static int SB_ZIP_ERROR_INVALID_PARAMS = SB_ZIP_ERROR_BASE + 16;
	public final static int SB_ZIP_ERROR_INVALID_ACTION = SB_ZIP_ERROR_BASE + 17;                                                                                                                        
	public final static int SB_ZIP_ERROR_FILE_EXISTS = SB_ZIP_ERROR_BASE + 18;
	public final static int SB_ZIP_ERROR_CANT_CREATE_FILE = SB_ZIP_ERROR_BASE + 19;
	public final static int SB_ZIP_ERROR_INVALID_MAC = SB_ZIP_ERROR_BASE + 20;
	public final static int SB_ZIP_ERROR_NO_SIGNER_CERT = SB_ZIP_ERROR_BASE + 21;                                                                                                          
	public final static int SB_ZIP_ERROR_INVALID_INDEX = SB_ZIP_ERROR_BASE + 22;    
	public final static int SB_ZIP_ERROR_DIRECTORY_EXISTS = SB_ZIP_ERROR_BASE + 23;
	public final static int SB_ZIP_ERROR_ARCHIVE_NOT_OPENED = SB_ZIP_ERROR_BASE + 24;
	public final static int SB_ZIP_ERROR_FILE_ALREADY_IN_ARCHIVE = SB_ZIP_ERROR_BASE + 25;
	public final static int SB_ZIP_ERROR_PARENT_NOT_DIRECTORY = SB_ZIP_ERROR_BASE + 26;
	public final static int SB_ZIP_ERROR_INVALID_METHOD_SEQUENCE = SB_ZIP_ERROR_BASE + 27;
	public final static int SB_ZIP_ERROR_NO_OLD_ENC_IN_FIPS = SB_ZIP_ERROR_BASE + 28;
	public final static int SB_ZIP_ERROR_INVALID_PARAMETER = SB_ZIP_ERROR_BASE + 29;
	public final static int SB_ZIP_ERROR_CANT_ADD_MIME_ENTRY = SB_ZIP_ERROR_BASE + 30;
	/**
	 * Offset 32 is declared before 31, and cancellation jumps to 40, so offsets 33 to 39 carry no
	 * constant.
	 */
	public final static int SB_ZIP_ERROR_INVALID_ENCRYPTED_DATA = SB_ZIP_ERROR_BASE + 32;
	public final static int SB_ZIP_ERROR_INVALID_SIGNATURE_DATA = SB_ZIP_ERROR_BASE + 31;
	public final static int SB_ZIP_ERROR_OPERATION_CANCELLED = SB_ZIP_ERROR_BASE + 40;
    
	/**
	 * Message texts for the error conditions; they are package-private, unlike the public strings
	 * of the other archive classes.
	 */
	final static String SCannotAddMimeTypeEntry = "Cannot add mimetype entry : it should be the first item in archive";
	final static String SDecryptionFailed = "Decryption failed";
	final static String SEncryptionMethodNotSupported = "Encryption method is not supported";
	final static String SFileAlreadyInArchive = "File is already in archive";
	final static String SInternalError = "Internal error";
	final static String SInvalidCertificateAlgorithm = "Invalid certificate algorithm";
	final static String SInvalidClassOwner = "Invalid class owner";
	final static String SInvalidEncryptedData = "Invalid encrypted data";
	final static String SInvalidKeySize = "Invalid key size";
	final static String SInvalidMethodSequence = "Invalid method sequence";
	final static String SInvalidParameter = "Invalid parameter";
	final static String SInvalidRecipientKey = "Invalid recipient key";
	final static String SNoCertificateForDecryption = "Decryption failed : no certificate";
	final static String SNoPasswordForDecryption = "Decryption failed : no password specified";
	final static String SOldStyleEncryptionIsNotAvailable = "Old-style encryption is not available in FIPS mode";
	final static String SParentIsNotDirectory = "Parent is not a directory";
	final static String SNoOutputStream = "No output stream";
	final static String SInvalidCompressionLevel = "Invalid compression level";
	final static String SCompressionAlgorithmNotSupported = "Compression algorithm is not supported";
	final static String SUnsupportedCompressionAlgorithm = "Unsupported compression algorithm";
	final static String SInvalidEncryptionAlgorithm = "Invalid encryption algorithm";
	final static String SInvalidPath = "Invalid path";
	final static String SInvalidIndex = "Invalid index";
	final static String SInvalidCertificateStorage = "Invalid certificate storage";
	final static String SDirectoryAlreadyExists = "Directory already exists";
	final static String SFileAlreadyExists = "File already exists";
	final static String SCannotCreateFile = "Cannot create file";
	final static String SInvalidPropertyValue = "Invalid property value";
	final static String SInvalidHashAlgorithm = "Invalid hash algorithm";
	final static String SInvalidSignatureData = "Invalid signature data";
	final static String SSignerCertificateNotFound = "Signer certificate not found";
	final static String SNoInputForCompression = "No input for compression";
	final static String SInvalidActionRequested = "Invalid action requested";
	final static String SArchiveNotOpened = "Archive is not opened";
	final static String SInvalidFileDataOffset = "Invalid file data offset";
	final static String SInvalidPassword = "Invalid password";
	final static String SNoStrongEncryptionInfoAvailable = "No strong encryption info available";
	final static String SInvalidLocalFileHeader = "Invalid local file header";
	final static String SAuthenticationCodeCheckFailed = "Authentication code check failed";
	final static String SCRCMismatch = "CRC mismatch";
	final static String SHashNotCalculated = "Hash not calculated";

	/**
	 * Returns the CRC-32 of the bytes from the current position to the end, as a signed int
	 * holding the 32-bit value; with rewind the position is restored afterwards, otherwise the
	 * stream is left at its end.
	 */
	final static int calculateStreamCRC32(TElStream stream, boolean rewind)
	{
		int result = 0;
		long oldPos = 0;
		long dataSize = 0;
		byte[] buffer = new byte[0];
		int readed = 0;
		
		buffer = new byte[SBZipEntities.ZIP_READ_BLOCK_SIZE];
		
		// The start position is saved before anything is read, so the rewind can return to it.
		oldPos = stream.getPosition();
		// The loop runs until this count reaches zero, subtracting each read's length.
		dataSize = SBStreams.streamBytesRemaining(stream);
		// Standard CRC-32 conditioning: the register starts as all ones and is inverted at the
		// end, so a stream with nothing remaining gives 0xFFFFFFFF ^ 0xFFFFFFFF = 0.
		result = 0xFFFFFFFF;
		while (dataSize != 0)
		{
			readed = stream.read(buffer, 0, SBZipEntities.ZIP_READ_BLOCK_SIZE);
			dataSize -= readed;
			// Only the readed bytes are hashed, so a short final block adds no stale buffer
			// contents; the running value is passed back in to continue the checksum.
			result = SBCRC.crc32(buffer, 0, readed, result);
		}
		// releaseArray takes a one-element holder, and buffer is then set from whatever reference
		// the call leaves in it.
		byte[][] bufferRef = new byte[][] { buffer };
		SBUtils.releaseArray(bufferRef);
		buffer = bufferRef[0];
		result ^= 0xFFFFFFFF;
		// Without rewind, callers must seek back themselves before reading the data again.
		if (rewind)
		{
			stream.seek(oldPos, TSBSeekOrigin.soFromBeginning);
		}
		
		return result;
	}
	
	
}
