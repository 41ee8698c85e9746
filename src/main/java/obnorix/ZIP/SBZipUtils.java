/*
 * Static helpers for reading and writing ZIP data: named constants for header flags, algorithm and
 * method identifiers, extra-field IDs and record signatures; little-endian integer packing; the
 * traditional PKWARE stream cipher; display names; a stream copy that handles overlapping regions;
 * and tables that translate ZIP identifiers into a second numbering. The cipher routines keep
 * their state in a TSBZIPEncryptionContext. zipInitializeEncryption must run first, zipUpdateKeys
 * then mixes bytes into the keys, and zipEncrypt or zipDecrypt advance the same keys one byte at a
 * time, so bytes must be processed in stream order. The writer helpers take a byte[][] and fill
 * its element 0.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBCRC;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

/**
 * Every member is static, so the class carries no per-instance state.
 */
public final class SBZipUtils {
	
	/**
	 * General-purpose flag bits. These are plain static ints, not finals, so they cannot serve as
	 * switch case labels the way the final constants below do.
	 */
	public static int ZIP_GENERAL_FLAG_ENCRYPTED = 0x1;
	/**
	 * MAXIMUM, FAST and SUPER_FAST share bits 1 and 2 and are read together through
	 * ZIP_GENERAL_FLAG_DEFLATE_MASK (0x6). For example, flags 0x0C masked with 0x6 gives 0x4,
	 * which is FAST.
	 */
	public static int ZIP_GENERAL_FLAG_DEFLATE_MAXIMUM = 0x2;
	public static int ZIP_GENERAL_FLAG_DEFLATE_FAST = 0x4;
	public static int ZIP_GENERAL_FLAG_DEFLATE_SUPER_FAST = 0x6;
	public static int ZIP_GENERAL_FLAG_DATA_DESCRIPTOR = 0x8;
	public static int ZIP_GENERAL_FLAG_UTF8_FILENAMES = 0x800;
	public static int ZIP_GENERAL_FLAG_STRONG_ENCRYPTION = 0x40;
	public static int ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER = 0x2000;
	/**
	 * Has no initializer, so it holds 0, meaning neither bit under the deflate mask is set.
	 */
	public static int ZIP_GENERAL_FLAG_DEFLATE_NORMAL;
	/**
	 * Encryption algorithm identifiers. All fit in a positive short except UNKNOWN, whose 0xffff
	 * cast to short becomes -1, so int comparisons against it need masking with 0xffff.
	 */
	public static final byte ZIP_ENCRYPTION_NONE = 0;
	public static final short ZIP_ENCRYPTION_DES = 0x6601;
	public static final short ZIP_ENCRYPTION_RC2_OLD = 0x6602;
	public static final short ZIP_ENCRYPTION_3DES168 = 0x6603;
	public static final short ZIP_ENCRYPTION_3DES112 = 0x6609;
	public static final short ZIP_ENCRYPTION_AES128 = 0x660e;
	public static final short ZIP_ENCRYPTION_AES192 = 0x660f;
	public static final short ZIP_ENCRYPTION_AES256 = 0x6610;
	public static final short ZIP_ENCRYPTION_RC2_NEW = 0x6702;
	public static final short ZIP_ENCRYPTION_BLOWFISH = 0x6720;
	public static final short ZIP_ENCRYPTION_TWOFISH = 0x6721;
	public static final short ZIP_ENCRYPTION_RC4 = 0x6801;
	public static final short ZIP_ENCRYPTION_UNKNOWN = ((short) 0xffff);
	/**
	 * Flag values tied to strong encryption. They are only declared here, and no code in this
	 * class reads them.
	 */
	public static final byte ZIP_STRONG_ENCR_PASSWORD_NEEDED = 1;
	public static final byte ZIP_STRONG_ENCR_CERTIFICATE_NEEDED = 2;
	public static final short ZIP_STRONG_ENCR_USE_3DES = 0x4000;
	public static final short ZIP_STRONG_ENCR_NO_OAEP = 0x100;
	
	/**
	 * Compression method codes, which zipCompressionMethodName turns into display names. UNKNOWN
	 * is -1 and has no name case, and neither does WINZIP_AES (99), so both fall through to the
	 * "Unknown (n)" text.
	 */
	public static final byte ZIP_COMPRESSION_STORED = 0;
	public static final byte ZIP_COMPRESSION_SHRUNK = 1;
	public static final byte ZIP_COMPRESSION_REDUCE_1 = 2;
	public static final byte ZIP_COMPRESSION_REDUCE_2 = 3;
	public static final byte ZIP_COMPRESSION_REDUCE_3 = 4;
	public static final byte ZIP_COMPRESSION_REDUCE_4 = 5;
	public static final byte ZIP_COMPRESSION_IMPLODE = 6;
	public static final byte ZIP_COMPRESSION_TOKENIZING = 7;
	public static final byte ZIP_COMPRESSION_DEFLATE = 8;
	public static final byte ZIP_COMPRESSION_DEFLATE64 = 9;
	public static final byte ZIP_COMPRESSION_TERSE_OLD = 10;
	public static final byte ZIP_COMPRESSION_BZIP2 = 12;
	public static final byte ZIP_COMPRESSION_LZMA = 14;
	public static final byte ZIP_COMPRESSION_TERSE_NEW = 18;
	public static final byte ZIP_COMPRESSION_LZ77 = 19;
	public static final byte ZIP_COMPRESSION_WAVPACK = 97;
	public static final byte ZIP_COMPRESSION_PPMD_V1 = 98;
	public static final byte ZIP_COMPRESSION_WINZIP_AES = 99;
	public static final short ZIP_COMPRESSION_UNKNOWN = ((short) -1);
	
	/**
	 * Extra-field header IDs. The IDs above 0x7fff, such as 0x9901 and 0x7875, become negative
	 * when cast to short, so compare them against an unsigned 16-bit field only after masking with
	 * 0xffff.
	 */
	public static final byte ZIP_EXTENSION_ZIP64 = 0x1;
	public static final short ZIP_EXTENSION_WINZIP_AES = ((short) 0x9901);
	public static final short ZIP_EXTENSION_EXTENDED_TIMESTAMP = ((short) 0x5455);
	public static final byte ZIP_EXTENSION_PFS = 0x8;
	public static final byte ZIP_EXTENSION_OS2 = 0x9;
	public static final byte ZIP_EXTENSION_NTFS = 0xa;
	public static final byte ZIP_EXTENSION_OPENVMS = 0xc;
	public static final byte ZIP_EXTENSION_UNIX = 0xd;
	public static final byte ZIP_EXTENSION_FILE_SIGNATURE = 0x15;
	public static final byte ZIP_EXTENSION_CDIR_SIGNATURE = 0x16;
	public static final byte ZIP_EXTENSION_STRONG_ENCRYPTION = 0x17;
	public static final byte ZIP_EXTENSION_RECORD_MANAGEMENT = 0x18;
	public static final byte ZIP_EXTENSION_PKCS7_RECIPIENTS = 0x19;
	public static final byte ZIP_EXTENSION_IBM_ATTRIBUTES = 0x65;
	public static final byte ZIP_EXTENSION_IBM_ATTRIBUTES_CMP = 0x66;
	public static final byte ZIP_EXTENSION_PKCS7_STORE = 20;
	public static final byte ZIP_EXTENSION_DESCRIPTORS = 0xe;
	public static final byte ZIP_EXTENSION_PATCH = 0xf;
	public static final byte ZIP_EXTENSION_AV_INFO = 0x7;
	public static final short ZIP_EXTENSION_POSZIP_4690 = 18064;
	public static final short ZIP_EXTENSION_UID_GID = ((short) 0x7875);
	public static final short ZIP_EXTENSION_UTF8_FILE_NAME = ((short) 0x7075);
	public static final short ZIP_EXTENSION_UNIX1 = ((short) 0x5855);
	public static final short ZIP_EXTENSION_UNIX2 = ((short) 0x7855);
	
	
	/**
	 * Hash algorithm identifiers. The short ones have the top bit set, so they are negative as
	 * shorts, which is why zipHashAlgorithmToSBB masks each with 0xffff in its case labels.
	 */
	public static final byte ZIP_HASH_NONE = 0;
	public static final byte ZIP_HASH_CRC32 = 0x1;
	public static final short ZIP_HASH_MD5 = ((short) 0x8003);
	public static final short ZIP_HASH_SHA1 = ((short) 0x8004);
	public static final short ZIP_HASH_RIPEMD160 = ((short) 0x8007);
	public static final short ZIP_HASH_SHA256 = ((short) 0x800c);
	public static final short ZIP_HASH_SHA384 = ((short) 0x800d);
	public static final short ZIP_HASH_SHA512 = ((short) 0x800e);
	
	/**
	 * Version values encode major*10+minor in one byte. For example, 0x2d is 45, and zipVersionStr
	 * renders it as "4.5".
	 */
	public static final byte ZIP_VERSION_6_3 = 0x3f;
	public static final byte ZIP_VERSION_6_2 = 0x3e;
	public static final byte ZIP_VERSION_6_1 = 0x3d;
	public static final byte ZIP_VERSION_5_2 = 0x34;
	public static final byte ZIP_VERSION_5_1 = 0x33;
	public static final byte ZIP_VERSION_5_0 = 0x32;
	public static final byte ZIP_VERSION_4_6 = 0x2e;
	public static final byte ZIP_VERSION_4_5 = 0x2d;
	public static final byte ZIP_VERSION_2_7 = 0x1b;
	public static final byte ZIP_VERSION_2_5 = 0x19;
	public static final byte ZIP_VERSION_2_1 = 0x15;
	public static final byte ZIP_VERSION_2_0 = 0x14;
	public static final byte ZIP_VERSION_1_1 = 0xb;
	public static final byte ZIP_VERSION_1_0 = 0xa;
	
	/**
	 * Host-system identifiers for file attributes, numbered consecutively from 0 to 0x13.
	 */
	public static final byte ZIP_FILEATTR_MSDOS = 0;
	public static final byte ZIP_FILEATTR_AMIGA = 1;
	public static final byte ZIP_FILEATTR_OpenVMS = 0x2;
	public static final byte ZIP_FILEATTR_UNIX = 0x3;
	public static final byte ZIP_FILEATTR_VM_CMS = 0x4;
	public static final byte ZIP_FILEATTR_ATARI_ST = 0x5;
	public static final byte ZIP_FILEATTR_OS2_HPFS = 0x6;
	public static final byte ZIP_FILEATTR_MACINTOSH = 0x7;
	public static final byte ZIP_FILEATTR_ZSYSTEM = 0x8;
	public static final byte ZIP_FILEATTR_CP_M = 0x9;
	public static final byte ZIP_FILEATTR_WIN_NTFS = 0xa;
	public static final byte ZIP_FILEATTR_MVS = 0xb;
	public static final byte ZIP_FILEATTR_VSE = 0xc;
	public static final byte ZIP_FILEATTR_ACORN_RISC = 0xd;
	public static final byte ZIP_FILEATTR_VFAT = 0xe;
	public static final byte ZIP_FILEATTR_ALT_MVS = 0xf;
	public static final byte ZIP_FILEATTR_BEOS = 0x10;
	public static final byte ZIP_FILEATTR_TANDEM = 0x11;
	public static final byte ZIP_FILEATTR_OS400 = 0x12;
	public static final byte ZIP_FILEATTR_OSX = 0x13;	
	
	public static final byte ZIP_NTFS_TAG1 = 0x1;
	
	/**
	 * Bits 1 and 2 carry different meanings per method. LZMA_EOS_USED and IMPLODE_8K_DICTIONARY
	 * both use 0x2, and IMPLODE_3_TREES uses 0x4, the same bit as DEFLATE_FAST. Which reading
	 * applies depends on the entry's compression method.
	 */
	public static int ZIP_GENERAL_FLAG_DEFLATE_MASK = 0x6;
	public static int ZIP_GENERAL_FLAG_LZMA_EOS_USED = 0x2;
	public static int ZIP_GENERAL_FLAG_PATCHED_DATA = 0x20;
	public static int ZIP_GENERAL_FLAG_IMPLODE_8K_DICTIONARY = 0x2;
	public static int ZIP_GENERAL_FLAG_IMPLODE_3_TREES = 0x4;
	
	/**
	 * Record signatures as little-endian 32-bit values. Written with uint32ToBuffer, 0x4034b50
	 * produces the bytes 0x50 0x4B 0x03 0x04.
	 */
	public static int ZIP_SIGNATURE_LOCAL_FILE_HEADER = 0x4034b50;
	public static int ZIP_SIGNATURE_DATA_DESCRIPTOR = 0x8074b50;
	public static int ZIP_SIGNATURE_CENTRAL_FILE_HEADER = 0x2014b50;
	public static int ZIP_SIGNATURE_END_OF_CENTRAL_DIR = 0x6054b50;
	public static int ZIP_SIGNATURE_ARCHIVE_EXTRA_DATA = 0x8064b50;
	public static int ZIP_SIGNATURE_DIGITAL_SIGNATURE = 0x5054b50;
	
	public static int ZIP64_SIGNATURE_END_OF_CENTRAL_DIR = 0x6064b50;
	public static int ZIP64_SIGNATURE_END_OF_CENTRAL_DIR_LOCATOR = 0x7064b50;

	 /**
	  * Reads two bytes at nOffset as an unsigned little-endian value in the range 0..65535. The &
	  * 0xff masks stop sign extension; without them, a byte 0xFF would read as -1 and corrupt the
	  * upper bits. Example: bytes {0x34, 0x12} give 0x1234. Needs nOffset+1 to be inside the
	  * array.
	  */
	 public static final int bufferToUINT16(byte[] bufBinary, int nOffset)
	  {
	    return ((bufBinary[nOffset + 1] & 0xff) << 8) | 
	      (bufBinary[nOffset] & 0xff);
	  }
	 
	  /**
	   * Writes the low 16 bits of nValue into bufBinary[0] in little-endian order; higher bits are
	   * dropped. Example: 0x1234 stores 0x34 at nOffset and 0x12 at nOffset+1.
	   */
	  public static final void uint16ToBuffer(byte[][] bufBinary, int nOffset, int nValue)
	  {
	    bufBinary[0][nOffset] = ((byte)(nValue & 0xff));
	    bufBinary[0][(nOffset + 1)] = ((byte)(nValue >>> 8 & 0xff));
	  }
	  
	  /**
	   * Assembles four little-endian bytes into an int. A value with the top byte at 0x80 or above
	   * comes out negative, so callers needing the unsigned value must widen it with &
	   * 0xFFFFFFFFL. The trailing & -1 leaves the result unchanged.
	   */
	  public static final int bufferToUINT32(byte[] bufBinary, int nOffset)
	  {
	    return (
	      (bufBinary[nOffset + 1] & 0xff) << 8 | 
	      bufBinary[nOffset] & 0xff | (
	      bufBinary[(nOffset + 2)] & 0xff) << 16 | (
	      bufBinary[(nOffset + 3)] & 0xff) << 24) & 
	      -1;
	  }
	  
	  /**
	   * Stores all 32 bits of nValue little-endian into bufBinary[0][nOffset..nOffset+3]. The >>>
	   * shifts fill with zeros, so negative values encode their two's-complement bytes.
	   */
	  public static final void uint32ToBuffer(byte[][] bufBinary, int nOffset, int nValue)
	  {
	    bufBinary[0][nOffset] = ((byte)(nValue & 0xff));
	    bufBinary[0][(nOffset + 1)] = ((byte)(nValue >>> 8 & 0xff));
	    bufBinary[0][(nOffset + 2)] = ((byte)(nValue >>> 16 & 0xff));
	    bufBinary[0][(nOffset + 3)] = ((byte)(nValue >>> 24 & 0xff));
	  }

	  /**
	   * Reads eight little-endian bytes. Bytes 2 through 7 are cast to long before shifting,
	   * because an int shift by 32 or more would wrap the shift distance and lose them. The two
	   * lowest bytes stay in int arithmetic, which is harmless since they only occupy bits 0 to
	   * 15.
	   */
	  public static final long bufferToUINT64(byte[] bufBinary, int nOffset)
	  {
	    long ret = 
	      (bufBinary[nOffset + 1] & 0xff) << 8 | 
	      bufBinary[nOffset] & 0xff | 
	      (long) (bufBinary[(nOffset + 2)] & 0xff) << 16 | 
	      (long) (bufBinary[(nOffset + 3)] & 0xff) << 24 | 
	      (long) (bufBinary[(nOffset + 4)] & 0xff) << 32 | 
	      (long) (bufBinary[(nOffset + 5)] & 0xff) << 40 | 
	      (long) (bufBinary[(nOffset + 6)] & 0xff) << 48 | 
	      (long) (bufBinary[(nOffset + 7)] & 0xff) << 56;
	    return ret;
	  }
	  
	  /**
	   * Writes the 64-bit value little-endian into bufBinary[0][nOffset..nOffset+7]. Each byte is
	   * masked in long arithmetic before the narrowing casts.
	   */
	  public static final void uint64ToBuffer(byte[][] bufBinary, int nOffset, long lValue)
	  {
	    bufBinary[0][nOffset] = ((byte)(int)(lValue & 0xFF));
	    bufBinary[0][(nOffset + 1)] = ((byte)(int)(lValue >>> 8 & 0xFF));
	    bufBinary[0][(nOffset + 2)] = ((byte)(int)(lValue >>> 16 & 0xFF));
	    bufBinary[0][(nOffset + 3)] = ((byte)(int)(lValue >>> 24 & 0xFF));
	    bufBinary[0][(nOffset + 4)] = ((byte)(int)(lValue >>> 32 & 0xFF));
	    bufBinary[0][(nOffset + 5)] = ((byte)(int)(lValue >>> 40 & 0xFF));
	    bufBinary[0][(nOffset + 6)] = ((byte)(int)(lValue >>> 48 & 0xFF));
	    bufBinary[0][(nOffset + 7)] = ((byte)(int)(lValue >>> 56 & 0xFF));
	  }
	
	  /**
	   * Returns a new array holding the input bytes in reverse order, and never modifies the
	   * input. A null or empty input skips the loop. Example: {1, 2, 3} gives {3, 2, 1}: index 0
	   * takes element 3-0-1 = 2, index 1 takes element 1, and index 2 takes element 0.
	   */
	  public static final byte[] reverseBuffer(byte[] bufBinary) {
		    byte[] bufResult = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[bufBinary != null ? bufBinary.length : 0], false, true);
		    int nLast = (bufBinary != null ? bufBinary.length : 0) - 1;
		    // The loop writes indices 0..nLast of bufResult, so that array must be at least as
		    // long as the input.
		    if (nLast >= 0) {
		      int nIndex = -1;
		      do
		      {
		        nIndex++;
		        bufResult[nIndex] = (byte)((bufBinary[(bufBinary != null ? bufBinary.length : 0) - (nIndex) - 1]) & 255);
		      } while (nLast > nIndex);
		    }
		    return bufResult;
		  }
	  
	  // initial key values of the traditional PKWARE encryption
	  public static final void zipInitializeEncryption(TSBZIPEncryptionContext Zc)
	  {
	    Zc.K0 = 305419896;
	    Zc.K1 = 591751049;
	    Zc.K2 = 878082192;
	  }

	  /**
	   * Feeds buffer[offset..offset+count-1] into the three keys. A count of zero or less changes
	   * nothing. K0 and K2 are updated through the CRC32 table, and K1 through a multiply-add that
	   * wraps modulo 2^32 through int overflow.
	   */
	  public static final void zipUpdateKeys(TSBZIPEncryptionContext Zc, byte[] buffer, int offset, int count)
	  {
	    int nLast = (count + offset - 1);
	    if (nLast >= offset) {
	      int nIndex = offset - 1;
	      do {
	        nIndex++;
	        // The >>> 8 is an unsigned shift. A signed >> would copy the sign bit into the top
	        // byte and change the CRC-style update.
	        Zc.K0 = (SBCRC.CRC32Table[(Zc.K0 ^ (buffer[nIndex]&0xFF)) & 255] ^ Zc.K0 >>> 8);
	        Zc.K1 += (Zc.K0 & 255);
	        Zc.K1 = (Zc.K1 * 134775813 + 1);
	        // Uses the top byte of the updated K1, which is why this step must come after the K1
	        // lines.
	        Zc.K2 = (SBCRC.CRC32Table[(Zc.K1 >>> 24 ^ Zc.K2) & 255] ^ Zc.K2 >>> 8);
	      }
	      while (nLast > nIndex);
	    }
	  }

	  /**
	   * Encrypts count bytes from source into dest[0] starting at dstart. Each output byte is the
	   * plaintext XORed with a keystream byte taken from K2, after which the keys absorb the
	   * plaintext byte. The context therefore ends in the state a later call must continue from.
	   */
	  public static final void zipEncrypt(TSBZIPEncryptionContext Zc, byte[] source, int sstart, int count, byte[][] dest, int dstart)
	  {
	    int nLast = (count -1);
	    if (nLast >= 0) {
	      int nIndex = -1;
	      do
	      {
	        nIndex++;
	        // Keeps the low 16 bits of K2 and sets bit 1. The product temp*(temp^1) may overflow
	        // int, but only its bits 8 to 15 are used, and overflow never changes the low 16 bits.
	        int temp = Zc.K2 & 0xffff | 2;
	        // Shifts and bitwise AND bind tighter than ^, so this computes (product >>> 8) ^
	        // plaintext; the byte cast then keeps the low 8 bits as the keystream byte.
	        dest[0][(dstart + nIndex)] = ((byte)(temp * (temp ^ 1) >>> 8 ^ (source[(sstart + nIndex)]&0xFF) & 255));
	        // The key update must use the plaintext byte, not the ciphertext just written, so it
	        // matches zipDecrypt, which updates with the byte it recovers.
	        Zc.K0 = (SBCRC.CRC32Table[(Zc.K0 ^ (source[(sstart + nIndex)]&0xFF)) & 255] ^ Zc.K0 >>> 8);
	        Zc.K1 += (Zc.K0 & 255);
	        Zc.K1 = (Zc.K1 * 134775813 + 1);
	        Zc.K2 = (SBCRC.CRC32Table[(Zc.K1 >>> 24 ^ Zc.K2) & 255] ^ Zc.K2 >>> 8);
	      }
	      while (nLast > nIndex);
	    }
	  }
	  
	  /**
	   * Reverses zipEncrypt byte for byte. It must start from the same context state the
	   * encrypting side had, and must see the bytes in the same order.
	   */
	  public static final void zipDecrypt(TSBZIPEncryptionContext Zc, byte[] source, int sstart, int count, byte[][] dest, int dstart)
	  {
	    int nLast = (count - 1);
	    if (nLast >= 0) {
	      int nIndex = -1;
	      do
	      {
	        nIndex++;
	        int temp = Zc.K2 & 0xffff | 2;
	        // XOR with the same keystream byte undoes the encryption, giving the plaintext in
	        // dest.
	        dest[0][(dstart + nIndex)] = ((byte)(temp * (temp ^ 1) >>> 8 ^ (source[(sstart + nIndex)]&0xFF) & 255));
	        // Feeds the recovered plaintext from dest rather than the ciphertext source into K0.
	        // This keeps the keys in step with zipEncrypt.
	        Zc.K0 = (SBCRC.CRC32Table[(Zc.K0 ^ (dest[0][(dstart + nIndex)] & 255)) & 255] ^ Zc.K0 >>> 8);
	        Zc.K1 += (Zc.K0 & 255);
	        Zc.K1 = (Zc.K1 * 134775813 + 1);
	        Zc.K2 = (SBCRC.CRC32Table[(Zc.K1 >>> 24 ^ Zc.K2) & 255] ^ Zc.K2 >>> 8);
	      }
	      while (nLast > nIndex);
	    }
	  }

	  /**
	   * Returns a fixed name for each known method code. Any other value, including 99 and 11,
	   * produces "Unknown (n)".
	   */
	  public static final String zipCompressionMethodName(int nMethod)
	  {
	    String nResult;

	    switch (nMethod)
	    {
	    case ZIP_COMPRESSION_STORED:
	      nResult = "Stored";
	      break;
	    case ZIP_COMPRESSION_SHRUNK:
	      nResult = "Shrunk";
	      break;
	    case ZIP_COMPRESSION_REDUCE_1:
	      nResult = "Reduce (1)";
	      break;
	    case ZIP_COMPRESSION_REDUCE_2:
	      nResult = "Reduce (2)";
	      break;
	    case ZIP_COMPRESSION_REDUCE_3:
	      nResult = "Reduce (3)";
	      break;
	    case ZIP_COMPRESSION_REDUCE_4:
	      nResult = "Reduce (4)";
	      break;
	    case ZIP_COMPRESSION_IMPLODE:
	      nResult = "Implode";
	      break;
	    case ZIP_COMPRESSION_TOKENIZING:
	      nResult = "Tokenizing";
	      break;
	    case ZIP_COMPRESSION_TERSE_OLD:
	      nResult = "Terse (old)";
	      break;
	    case ZIP_COMPRESSION_TERSE_NEW:
	      nResult = "Terse (new)";
	      break;
	    case ZIP_COMPRESSION_DEFLATE:
	      nResult = "Deflate";
	      break;
	    case ZIP_COMPRESSION_DEFLATE64:
	      nResult = "Deflate64";
	      break;
	    case ZIP_COMPRESSION_LZMA:
	      nResult = "LZMA";
	      break;
	    case ZIP_COMPRESSION_LZ77:
	      nResult = "LZ77";
	      break;
	    case ZIP_COMPRESSION_BZIP2:
	      nResult = "BZip2";
	      break;
	    case ZIP_COMPRESSION_WAVPACK:
	      nResult = "WavPack";
	      break;
	    case ZIP_COMPRESSION_PPMD_V1:
	      nResult = "PPMD v1";
	      break;
	    default:
	      String[] oRes = new String[1]; 
	      system.fpc_initialize_array_unicodestring(oRes, 0);
	      oRes[0] = "";
	      String[] oRes2 = new String[3];
	      system.fpc_initialize_array_unicodestring(oRes2, 0);
	      oRes2[0] = "Unknown (";
	      // Widening with & 0xFFFFFFFFL passes the code as unsigned 32-bit, so an argument of -1
	      // is passed as 4294967295.
	      oRes2[1] = SBStrUtils.intToStr(nMethod&0xFFFFFFFFL);
	      oRes2[2] = ")";
	      system.fpc_unicodestr_concat_multi(oRes, oRes2);
	      nResult = oRes[0];
	    }
	    return nResult;
	  }

	  /**
	   * Same pattern as zipCompressionMethodName, for encryption algorithm IDs.
	   */
	  public static final String zipEncryptionAlgorithmName(int nAlgorithm)
	  {
	    String nResult;

	    switch (nAlgorithm)
	    {
	    case ZIP_ENCRYPTION_NONE:
	      nResult = "none";
	      break;
	    case ZIP_ENCRYPTION_BLOWFISH:
	      nResult = "Blowfish";
	      break;
	    case ZIP_ENCRYPTION_DES:
	      nResult = "DES";
	      break;
	    case ZIP_ENCRYPTION_3DES168:
	      nResult = "3DES-168 (192)";
	      break;
	    case ZIP_ENCRYPTION_3DES112:
	      nResult = "3DES-112 (128)";
	      break;
	    case ZIP_ENCRYPTION_RC2_OLD:
	      nResult = "RC2 (old)";
	      break;
	    case ZIP_ENCRYPTION_RC4:
	      nResult = "RC4";
	      break;
	    case ZIP_ENCRYPTION_AES128:
	      nResult = "AES128";
	      break;
	    case ZIP_ENCRYPTION_AES192:
	      nResult = "AES192";
	      break;
	    case ZIP_ENCRYPTION_AES256:
	      nResult = "AES256";
	      break;
	    case ZIP_ENCRYPTION_RC2_NEW:
	      nResult = "RC2 (new)";
	      break;
	    case ZIP_ENCRYPTION_TWOFISH:
	      nResult = "Twofish";
	      break;
	    // ZIP_ENCRYPTION_UNKNOWN is -1 as a short. Masking it to 65535 makes this label match an
	    // int argument read as an unsigned 16-bit field; an argument of -1 falls to default
	    // instead.
	    case ZIP_ENCRYPTION_UNKNOWN & 0xffff:
	      nResult = "unknown";
	      break;
	    default:
	      String[] OResLoc1 = new String[1];
	      system.fpc_initialize_array_unicodestring(OResLoc1, 0);
	      OResLoc1[0] = "";
	      String[] OResLoc2 = new String[3];
	      system.fpc_initialize_array_unicodestring(OResLoc2, 0);
	      OResLoc2[0] = "Unknown (";
	      OResLoc2[1] = SBStrUtils.intToStr(nAlgorithm&0xFFFFFFFFL);
	      OResLoc2[2] = ")";
	      system.fpc_unicodestr_concat_multi(OResLoc1, OResLoc2);
	      nResult = OResLoc1[0];
	    }
	    return nResult;
	  }

	  /**
	   * Formats only the low byte of nVersion as major.minor using /10 and %10, and ignores higher
	   * bits. Example: 0x3f is 63, giving "6.3". A byte value of 255 gives "25.5".
	   */
	  public static final String zipVersionStr(int nVersion)
	  {
	    String[] oRes = new String[1];
	    system.fpc_initialize_array_unicodestring(oRes, 0);
	    oRes[0] = "";
	    String[] oRes2 = new String[3];
	    system.fpc_initialize_array_unicodestring(oRes2, 0);
	    oRes2[0] = SBStrUtils.intToStr(((nVersion & 255&0xFFFFFFFFL) / (10&0xFFFFFFFFL))&0xFFFFFFFFL);
	    oRes2[1] = ".";
	    oRes2[2] = SBStrUtils.intToStr(((nVersion & 255&0xFFFFFFFFL) % 10L)&0xFFFFFFFFL);
	    system.fpc_unicodestr_concat_multi(oRes, oRes2);
	    return oRes[0];
	  }

	  /**
	   * Copies lSize bytes from lSourceStart in oSource to lDestStart in oDestination, in chunks
	   * of up to 262144 bytes. A size of zero or less copies nothing.
	   */
	  public static final void copyStreamPart(TElStream oSource, long lSourceStart, TElStream oDestination, long lDestStart, long lSize)
	  {
	    int nCount = 0;
	    byte[] bufTemp = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[262144], false, true);

	    // For two distinct streams, one seek per stream is enough, since read and write then
	    // advance sequentially.
	    if (oDestination != oSource)
	    {
	      oSource.seek(lSourceStart, TSBSeekOrigin.soFromBeginning);
	      oDestination.seek(lDestStart, TSBSeekOrigin.soFromBeginning);

	      while (lSize > 0L)
	      {
	        nCount = (int) SBUtils.min(lSize, 262144L);
	        nCount = oSource.read(bufTemp, 0, nCount);
	        oDestination.write(bufTemp, 0, nCount);
	        lSize -= nCount;
	        // A read that returns 0 bytes ends the copy, so a source shorter than lSize cannot
	        // loop forever.
	        if (nCount == 0)
	          break;
	      }
	    }
	    else
	    {
	      // Within one stream, each chunk needs its own seeks, because the read and the write
	      // share one position. When the destination lies before the source, copying forward never
	      // overwrites bytes that are still to be read. If the two starts are equal, nothing is
	      // copied.
	      if (lDestStart < lSourceStart)
	      {
	        while (lSize > 0L)
	        {
	          nCount = (int) SBUtils.min(lSize, 262144L);

	          oSource.seek(lSourceStart, TSBSeekOrigin.soFromBeginning);
	          nCount = oSource.read(bufTemp, 0, nCount);

	          oDestination.seek(lDestStart, TSBSeekOrigin.soFromBeginning);
	          oDestination.write(bufTemp, 0, nCount);

	          lSize -= nCount;
	          lSourceStart += nCount;
	          lDestStart += nCount;

	          if (nCount == 0)
	            break;
	        }

	      }
	      else if (lDestStart > lSourceStart)
	      {
	        // overlapping regions: copy backwards from the end
	        lDestStart += lSize;
	        // Both ends are moved past the region so that chunks are taken from the tail. Example:
	        // source 100, dest 150, size 100. The first chunk reads 100..199 and writes 150..249,
	        // so bytes 150..199 are read before they are overwritten.
	        lSourceStart += lSize;
	        while (lSize > 0L)
	        {
	          nCount = (int) SBUtils.min(lSize, 262144L);

	          oSource.seek(lSourceStart - nCount, TSBSeekOrigin.soFromBeginning);
	          nCount = oSource.read(bufTemp, 0, nCount);

	          lDestStart -= nCount;

	          oDestination.seek(lDestStart, TSBSeekOrigin.soFromBeginning);
	          oDestination.write(bufTemp, 0, nCount);

	          lSourceStart -= nCount;
	          lSize -= nCount;
	          if (nCount == 0)
	            break;
	        }
	      }
	    }
	  }

	  /**
	   * Both encoding-name helpers return the fixed name "utf-8".
	   */
	  public static final String ansiEncodingName()
	  {
	    return "utf-8";
	  }

	  public static final String oemEncodingName()
	  {
	    return "utf-8";
	  }

	  /**
	   * Inverse of zipHashAlgorithmToSBB for the six hashes listed there. Each result equals a
	   * ZIP_HASH_* constant masked to 16 bits; for example, 32771 is 0x8003, ZIP_HASH_MD5. Any
	   * other input returns 0, which is ZIP_HASH_NONE.
	   */
	  public static final int sbbHashAlgorithmToZip(int nAlgorithm) {
	    switch (nAlgorithm) {
	    case 28930:
	      return 32771;
	    case 28929:
	      return 32772;
	    case 28937:
	      return 32775;
	    case 28932:
	      return 32780;
	    case 28933:
	      return 32781;
	    case 28934:
	      return 32782;
	    }return 0;
	  }

	  /**
	   * Default key size for each cipher ID. Unlisted IDs, including ZIP_ENCRYPTION_NONE and
	   * UNKNOWN, get 32767, the same value the SBB mapping methods return for unknown input.
	   */
	  public static final int zipCipherDefaultKeySize(int nAlgorithm)
	  {
	    int nResult;
	    switch (nAlgorithm)
	    {
	    case ZIP_ENCRYPTION_DES:
	      nResult = 64;
	      break;
	    case ZIP_ENCRYPTION_RC2_OLD:
	      nResult = 40;
	      break;
	    case ZIP_ENCRYPTION_3DES168:
	      nResult = 168;
	      break;
	    case ZIP_ENCRYPTION_3DES112:
	      nResult = 112;
	      break;
	    case ZIP_ENCRYPTION_BLOWFISH:
	      nResult = 128;
	      break;
	    case ZIP_ENCRYPTION_TWOFISH:
	      nResult = 128;
	      break;
	    case ZIP_ENCRYPTION_RC4:
	      nResult = 128;
	      break;
	    case ZIP_ENCRYPTION_AES128:
	      nResult = 128;
	      break;
	    case ZIP_ENCRYPTION_AES192:
	      nResult = 192;
	      break;
	    case ZIP_ENCRYPTION_AES256:
	      nResult = 256;
	      break;
	    case ZIP_ENCRYPTION_RC2_NEW:
	      nResult = 40;
	      break;
	    default:
	      nResult = 32767;
	    }
	    return nResult;
	  }

	  /**
	   * IV length for each cipher ID: 8 for DES, 3DES, RC2 and Blowfish, and 16 for AES and
	   * Twofish, matching those ciphers' well-known block lengths. RC4 and unknown IDs get 0.
	   */
	  public static final int zipCipherIVSize(int nAlgorithm)
	  {
	    int nResult;
	    switch (nAlgorithm)
	    {
	    case ZIP_ENCRYPTION_DES:
	      nResult = 8;
	      break;
	    case ZIP_ENCRYPTION_RC2_OLD:
	      nResult = 8;
	      break;
	    case ZIP_ENCRYPTION_3DES168:
	      nResult = 8;
	      break;
	    case ZIP_ENCRYPTION_3DES112:
	      nResult = 8;
	      break;
	    case ZIP_ENCRYPTION_BLOWFISH:
	      nResult = 8;
	      break;
	    case ZIP_ENCRYPTION_TWOFISH:
	      nResult = 16;
	      break;
	    case ZIP_ENCRYPTION_AES128:
	      nResult = 16;
	      break;
	    case ZIP_ENCRYPTION_AES192:
	      nResult = 16;
	      break;
	    case ZIP_ENCRYPTION_AES256:
	      nResult = 16;
	      break;
	    case ZIP_ENCRYPTION_RC2_NEW:
	      nResult = 8;
	      break;
	    default:
	      nResult = 0;
	    }
	    return nResult;
	  }

	  /**
	   * Maps masked ZIP_HASH_* values to the second numbering, and returns 32767 for anything
	   * else, including CRC32 and NONE. The masks let an unsigned 16-bit field value such as
	   * 0x8003 match.
	   */
	  public static final int zipHashAlgorithmToSBB(int nAlgorithm)
	  {
	    switch (nAlgorithm)
	    {
	    case ZIP_HASH_MD5 & 0xffff:
	      return 28930;
	    case ZIP_HASH_SHA1 & 0xffff:
	      return 28929;
	    case ZIP_HASH_RIPEMD160 & 0xffff:
	      return 28937;
	    case ZIP_HASH_SHA256 & 0xffff:
	      return 28932;
	    case ZIP_HASH_SHA384 & 0xffff:
	      return 28933;
	    case ZIP_HASH_SHA512 & 0xffff:
	      return 28934;
	    }return 32767;
	  }

	  /**
	   * Maps cipher IDs to the second numbering. The mapping is not one-to-one: both 3DES variants
	   * give 28675 and both RC2 variants give 28676, so the result alone cannot recover the ZIP
	   * ID. Unlisted IDs give 32767.
	   */
	  public static final int zipSymmetricAlgorithmToSBB(int nAlgorithm)
	  {
	    int nResult;
	    switch (nAlgorithm)
	    {
	    case ZIP_ENCRYPTION_DES:
	      nResult = 28674;
	      break;
	    case ZIP_ENCRYPTION_RC2_OLD:
	      nResult = 28676;
	      break;
	    case ZIP_ENCRYPTION_3DES168:
	      nResult = 28675;
	      break;
	    case ZIP_ENCRYPTION_3DES112:
	      nResult = 28675;
	      break;
	    case ZIP_ENCRYPTION_BLOWFISH:
	      nResult = 28688;
	      break;
	    case ZIP_ENCRYPTION_TWOFISH:
	      nResult = 28689;
	      break;
	    case ZIP_ENCRYPTION_RC4:
	      nResult = 28673;
	      break;
	    case ZIP_ENCRYPTION_AES128:
	      nResult = 28677;
	      break;
	    case ZIP_ENCRYPTION_AES192:
	      nResult = 28678;
	      break;
	    case ZIP_ENCRYPTION_AES256:
	      nResult = 28679;
	      break;
	    case ZIP_ENCRYPTION_RC2_NEW:
	      nResult = 28676;
	      break;
	    default:
	      nResult = 32767;
	    }
	    return nResult;
	  }

}
