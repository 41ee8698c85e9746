/*
 * Converts between octal text and long values and holds tar sizes and message strings. oct2Dec
 * parses an octal field, skipping spaces and stopping at a NUL. dec2Oct produces digit text padded
 * with '0' characters to a minimum length, joining strings through the Free Pascal runtime
 * helpers.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;

public final class SBTarUtils
{

	public final static String TarMagic = "ustar  \0";
	public final static short BaseSize = (short) 257;
	public final static short HeaderSize = (short) 512;
	public final static byte UStarSize = (byte)  (-13);
	public final static short TAR_BUFFER_SIZE = (short) 10240;

	public final static String SInternalError = "Internal error";
	public final static String SInvalidHeader = "Invalid tar header";
	public final static String SInvalidFileData = "Invalid file data";
	public final static String SInvalidUStarSize = "Invalid size of UStar";
	public final static String SInvalidCheckSum = "Invalid tar checksum";
	public final static String SErrorRepos = "Out of TAR";
	public final static String SErrorOpenFile = "TAR file can't be open";
	public final static String SErrorRead = "Error while reading file";
	public final static String SErrorWrite = "Error while writing file";
	public final static String SErrorWriteStream = "Error write to stream";
	public final static String SErrorCreateFile = "File can't be created";
	public final static String SErrorIndexFile = "Out of TAR library index";
	public final static String SInvalidPath = "Invalid path";
	public final static String SInvalidParameter = "Invalid parameter";
	public final static String SInvalidMethodSequence = "Invalid method sequence";
	public final static String SParentIsNotDirectory = "Parent is not a directory";
	public final static String SDirectoryAlreadyExists = "Directory already exists";
	public final static String SFileAlreadyExists = "File already exists";
	public final static String SFileAlreadyInArchive = "File is already in archive";
	public final static String SNoOutputStream = "No output stream";
	public final static String SArchiveNotAssign = "For the new archive must be specified file or stream";
	public final static String SArchiveNotOpened = "Archive is not opened";
	public final static String SErrorAttr = "Error while setting file attributes";
	public final static String SInvalidHeaderSize = "Invalid size of tar header";
	public final static String SInvalidClassOwner = "Invalid class owner";
	public final static String SInvalidFileDataOffset = "Invalid file data position";
	public final static String SNoInputForCompression = "No input for compression";
	public final static String SCRCMismatch = "CRC mismatch";
	public final static String SErrorCorrupted = "Corrupted data";
	public final static String SInvalidActionRequested = "Invalid action requested";
	public final static String SErrorCreateTarFile = "TAR file can't be created";
	public final static String SCannotCreateFile = "Cannot create file";

	/**
	 * Runs internalInitialize once, when the class is first loaded.
	 */
	static
	{
		internalInitialize();
	}

	final static void internalInitialize()
	{
	}
	
	final static void internalFinalize()
	{
	}

	/**
	 * Reads left to right: a NUL ends the number, a space is skipped wherever it appears, and a
	 * digit 0 to 7 is added as value*8 + digit. Anything else throws EElTarError with
	 * SErrorCorrupted, and null or empty input yields 0.
	 */
	public final static long oct2Dec(String value)
	{
		long result = (long) 0.0;
		int len = 0;
		int i = 0;
		long exp_val = 0;

		len = (value == null) ? 0 : value.length();
		exp_val = (long) 0;
		result = (long) 0;
		i = 1;
		while (len >= i)
		{
			if (value.charAt(i - 1) == 0)
			{
				break;
			}
			if (value.charAt(i - 1) == ' ')
			{
				i++;
			}
			else if (value.charAt(i - 1) >= '0' && value.charAt(i - 1) <= '7')
			{
				// exp_val carries the running value: for the text 0000644 followed by a space and
				// a NUL it goes 0, 6, 52, 420, the space is skipped and the NUL stops the loop.
				exp_val = exp_val << 3;
				result = exp_val + (long)  (value.charAt(i - 1) - '0');
				exp_val = result;
				i++;
			}
			else
			{
				throw new EElTarError(SErrorCorrupted);
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the octal digits of aval, then adds '0' characters until the text has at least size
	 * characters; longer results are not cut.
	 */
	public final static String dec2Oct(long aval, int size)
	{
		String res = "";
		// Each pass emits aval % 8 and shifts right by three; for 420 the digits come out 4, 4, 6
		// in that order, and aval 0 skips the loop, leaving only padding.
		while (aval != 0)
		{
			String[] stringBuf0 = new String[1];
			// The one-element array holds the target string the runtime concat helper writes into,
			// and res is read back from it.
			system.fpc_initialize_array_unicodestring(stringBuf0,0);
			stringBuf0[0] = res;
			system.fpc_unicodestr_concat(stringBuf0, SBStrUtils.intToStr(aval % 8), res);
			res = stringBuf0[0];
			// The unsigned shift brings any value, negative included, to zero within 22 passes.
			aval >>>= 3;
		}
		
		while (((res == null) ? 0 : res.length()) < size)
		{
			String[] stringBuf1 = new String[1];
			system.fpc_initialize_array_unicodestring(stringBuf1,0);
			stringBuf1[0] = res;
			system.fpc_unicodestr_concat(stringBuf1, "0", res);
			res = stringBuf1[0];
		}
		
		return res;
	}
	
	
}
