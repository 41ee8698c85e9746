/*
 * Gathers gzip constants and two little-endian converters between byte arrays and longs.
 * bytesToDec treats byte 0 as least significant, and decToBytes writes the same order. As a
 * result, bytesToDec(decToBytes(v, n)) returns v for non-negative v below 256^n, with n up to 8.
 */
package obnorix.ZIP;

public final class SBArcGZip
{
	/**
	 * Same action values as the bzip2 and tar classes; the event codes below overlap them
	 * numerically.
	 */
	public final static short  GZIP_ACTION_ABORT = (short) 4098;
	public final static short  GZIP_ACTION_IGNORE = (short) 4097;
	public final static short  GZIP_ACTION_RETRY = (short) 4099;
	public final static short  GZIP_ACTION_SKIP = (short) 4100;
	
	public final static int  GZIP_BUFFER_SIZE = 65536;
	
	public final static short  GZIP_EVENT_CANNOT_CREATE_FILE = (short) 4099;
	public final static short  GZIP_EVENT_CRC_MISMATCH = (short) 4102;
	public final static short  GZIP_EVENT_DIR_ALREADY_EXISTS = (short) 4100;
	public final static short  GZIP_EVENT_EXTRACTION_FAILED = (short) 4097;
	public final static short  GZIP_EVENT_FILE_ALREADY_ADDED = (short) 4101;
	public final static short  GZIP_EVENT_FILE_ALREADY_EXISTS = (short) 4098;
	
	public final static String SArchiveAlreadyHaveFile = "Archive already contain a file";
	public final static String SArchiveNotAssign = "For the new archive must be specified file or stream";
	public final static String SArchiveNotOpened = "Archive is not opened";
	public final static String SCRCMismatch = "CRC mismatch";
	public final static String SCannotCreateFile = "Cannot create file";
	public final static String SErrorCorrupted = "Corrupted data";
	public final static String SFileAlreadyExists = "File already exists";
	public final static String SInvalidActionRequested = "Invalid action requested";
	public final static String SInvalidCompressionLevel = "Invalid compression level";
	public final static String SInvalidHeader = "Invalid gzip header";
	public final static String SInvalidOutputFile = "Not correctly set output file";
	public final static String SInvalidPath = "Invalid path";
	public final static String SInvalidWorkFactor = "Invalid work factor";
	public final static String SNoInputForCompression = "No input for compression";
	public final static String SNoOutputStream = "No output stream";
	public final static String SNotExtractNewArchive = "Can't extract from new archive";
	
	static final long bytesToDec(byte[] value)
	{
		long result = (long) 0.0;
		int i = 0;
		long m = 1;
		
		// i is the length minus one, so null or empty input skips the loop and gives 0; m grows by
		// 256 per byte, and from the ninth byte on it has shifted to zero, so those bytes add
		// nothing.
		i = ((value == null) ? 0 : value.length) - 1;
		for (int stop = i, cnt_i = 0; cnt_i <= stop; cnt_i++, m <<= 8)
		{
			// Masking with 0xff reads each byte as unsigned; {0x10, 0x27} gives 16 + 39*256 =
			// 10000.
			result += (long)  ((int)  (value[ cnt_i ]) & 0xff) * m;
		}
		
		return result;
	}
	
	static final byte[] decToBytes(long aval, int size)
	{
		byte[] res = new byte[0];
		res = new byte[size];
		
		long m = 0;
		
		m = 1;
		// m ends up as 256^(size-1), the weight of the last byte, e.g. 256 for size 2.
		if (size >= 2)
		{
			for (int stop = size, cnt_i = 2; cnt_i <= stop; cnt_i++)
			{
				m <<= 8;
			}
		}
		
		for (int stop = 0, cnt_i = size - 1; cnt_i >= stop; cnt_i--)
		{
			// Fills from the top index down: for 10000 and size 2, res[1] = 10000/256 = 39, aval
			// becomes 16, m becomes 1, and res[0] = 16; size 0 gives an empty array.
			res[ cnt_i ] = (byte)  ((int)  (aval / m) & 0xff);
			aval %= m;
			m /= (long)  (256);
		}
		
		return res;
	}
	
	
}
