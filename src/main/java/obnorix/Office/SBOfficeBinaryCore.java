/*
 * Holds numeric constants for the binary structures of encrypted Word, PowerPoint and workbook
 * files and for art records, plus static helpers that convert between byte arrays and integers.
 * The readers decode little-endian values from a byte array at a given offset. The writers take a
 * byte[][] and fill its first element in place, so the caller's array receives the bytes. Every
 * converter checks bounds first and throws EElOfficeError before touching any byte. reverseBuffer
 * and swapTimeEncoding return new values and leave their input unchanged.
 */
package obnorix.Office;

public final class SBOfficeBinaryCore {

  // Word Document Encryption

  public static final int SB_OFFICE_ENCRYPTION_HEADER_FLAG_CRYPTOAPI = 4;
  public static final int SB_OFFICE_ENCRYPTION_HEADER_FLAG_DOC_PROPS = 8;
  public static final int SB_OFFICE_ENCRYPTION_HEADER_FLAG_EXTERNAL = 16;
  public static final int SB_OFFICE_ENCRYPTION_HEADER_FLAG_AES = 32;
  /**
   * Combines the AES flag (32) with the CryptoAPI flag (4): 32 | 4 = 36.
   */
  public static final byte SB_OFFICE_ENCRYPTION_HEADER_FLAGS_CRYPTOAPI_AES = 36;
  /**
   * Adds the document-properties flag to the previous set: 32 | 8 | 4 = 44.
   */
  public static final byte SB_OFFICE_ENCRYPTION_HEADER_FLAGS_CRYPTOAPI_DOCPROPS_AES = 44;
  public static final byte SB_OFFICE_ENCRYPTED_STREAM_DESCRIPTOR_FLAG_STREAM = 1;
  public static final short SB_OFFICE_WORD_DOCUMENT_FIB_BASE_FLAG_WHICH_TABLE_STREAM = 512;
  public static final short SB_OFFICE_WORD_DOCUMENT_FIB_BASE_FLAG_ENCRYPTED = 256;
  /**
   * Bit 15 (0x8000) of the 16-bit flags field, which a signed short can only hold as -32768, so
   * test it with a bitwise AND.
   */
  public static final short SB_OFFICE_WORD_DOCUMENT_FIB_BASE_FLAG_OBFUSCATED = -32768;

  // PowerPoint Document Encryption

  public static final byte SB_OFFICE_POWERPOINT_RECORD_HEADER_SIZE = 8;
  public static final short SB_OFFICE_POWERPOINT_RECORD_TYPE_USER_EDIT_ATOM = 4085;
  public static final short SB_OFFICE_POWERPOINT_RECORD_TYPE_PERSIST_DIRECTORY_ATOM = 6002;
  public static final short SB_OFFICE_POWERPOINT_RECORD_TYPE_CRYPT_SESSION10_CONTAINER = 12052;

  // ArtRecord Common Definitions

  public static final byte SB_OFFICE_ART_RECORD_HEADER_SIZE = 8;

  // Workbook Encryption

  public static final byte SB_OFFICE_WORKBOOK_RECORD_INFO_SIZE = 4;
  public static final short SB_OFFICE_WORKBOOK_RECORD_TYPE_BOF = 2057;
  public static final byte SB_OFFICE_WORKBOOK_RECORD_TYPE_EOF = 10;
  public static final short SB_OFFICE_WORKBOOK_RECORD_TYPE_INDEX = 523;
  /**
   * Stored as a signed byte, so the value is negative and matches an unsigned record type only
   * after masking with 0xFF.
   */
  public static final byte SB_OFFICE_WORKBOOK_RECORD_TYPE_INTERFACE_HDR = -31;
  public static final short SB_OFFICE_WORKBOOK_RECORD_TYPE_FILE_LOCK = 405;
  public static final short SB_OFFICE_WORKBOOK_RECORD_TYPE_RRD_HEAD = 312;
  public static final short SB_OFFICE_WORKBOOK_RECORD_TYPE_RRD_INFO = 406;
  public static final short SB_OFFICE_WORKBOOK_RECORD_TYPE_USR_EXCL = 404;
  public static final byte SB_OFFICE_WORKBOOK_RECORD_TYPE_WRITE_PROTECT = -122;
  public static final byte SB_OFFICE_WORKBOOK_RECORD_TYPE_BOUND_SHEET8 = -123;
  public static final byte SB_OFFICE_WORKBOOK_RECORD_TYPE_WRITE_ACCESS = 92;
  public static final byte SB_OFFICE_WORKBOOK_RECORD_TYPE_EXT_SST = -1;
  public static final byte SB_OFFICE_WORKBOOK_RECORD_TYPE_FILE_PASS = 47;
  public static final byte SB_OFFICE_WORKBOOK_ENCRYPTION_TYPE_XOR_OBFUSCATION = 0;
  public static final byte SB_OFFICE_WORKBOOK_ENCRYPTION_TYPE_RC4 = 1;

  // Module routines
  
  static final byte[] reverseBuffer(byte[] buffer) {
    final byte[] result = new byte[((buffer != null) ? buffer.length : 0)];

    final int hi = ((buffer != null) ? buffer.length : 0) - 1;
    if(hi >= 0) {
      for(int i = 0; i <= hi; i++) {
        result[i] = (byte) (buffer[hi - i] & 0xFF);
      }
    }

    return result;
  }

  /**
   * Exchanges the upper and lower 32-bit halves, so 0x0000000100000002 becomes 0x0000000200000001.
   */
  public static final long swapTimeEncoding(long value) {
    return ((value & 0xFFFFFFFF) << 32) | ((value >>> 32) & 0xFFFFFFFF);
  }

  /**
   * Reads four bytes at index as a little-endian int, so bytes 01 02 03 04 yield 0x04030201. A
   * null buffer counts as length 0, so it throws instead of being dereferenced.
   */
  public static final int bufferToInt32(byte[] buffer, int index) {
    if(((buffer != null) ? buffer.length : 0) < (index + 4))  {
      throw(new EElOfficeError(733953, "Output buffer too small"));
    }

    return (((buffer[(index) + 1] & 0xFF) << 8) | (buffer[(index) + 0] & 0xFF) |
            ((buffer[(index) + 2] & 0xFF) << 16) | ((buffer[(index) + 3] & 0xFF) << 24));
  }

  /**
   * Uses the same little-endian assembly over eight bytes. Each byte is widened to long before
   * shifting, because an int shift by 32 or more would wrap the shift count.
   */
  public static final long bufferToInt64(byte[] buffer, int index) {
    if(((buffer != null) ? buffer.length : 0) < (index + 8))  {
      throw(new EElOfficeError(733953, "Output buffer too small"));
    }

    return ((((long) (buffer[(index) + 1] & 0xFF)) << 8) | (((long) (buffer[(index) + 0] & 0xFF))) |
            (((long) (buffer[(index) + 2] & 0xFF)) << 16) | (((long) (buffer[(index) + 3] & 0xFF)) << 24) |
            (((long) (buffer[(index) + 4] & 0xFF)) << 32) | (((long) (buffer[(index) + 5] & 0xFF)) << 40) |
            (((long) (buffer[(index) + 6] & 0xFF)) << 48) | (((long) (buffer[(index) + 7] & 0xFF)) << 56));
  }

  /**
   * Writes value little-endian into buffer[0] at index, lowest byte first. The outer array only
   * carries the target, which must already be long enough.
   */
  public static final void int32ToBuffer(byte[][] buffer, int index, int value) {
    if((index + 4) > ((buffer[0] != null) ? buffer[0].length : 0))  {
      throw(new EElOfficeError(733953, "Output buffer too small"));
    }

    buffer[0][(index) + 0] = (byte) (value & 0xFF);
    buffer[0][(index) + 1] = (byte) ((value >>> 8) & 0xFF);
    buffer[0][(index) + 2] = (byte) ((value >>> 16) & 0xFF);
    buffer[0][(index) + 3] = (byte) ((value >>> 24) & 0xFF);
  }

  /**
   * Produces exactly the same bytes as int32ToBuffer, since a Java int has no unsigned form and
   * its bit pattern is written as is.
   */
  public static final void uInt32ToBuffer(byte[][] buffer, int index, int value) {
    if((index + 4) > ((buffer[0] != null) ? buffer[0].length : 0))  {
      throw(new EElOfficeError(733953, "Output buffer too small"));
    }

    buffer[0][(index) + 0] = (byte) (value & 0xFF);
    buffer[0][(index) + 1] = (byte) ((value >>> 8) & 0xFF);
    buffer[0][(index) + 2] = (byte) ((value >>> 16) & 0xFF);
    buffer[0][(index) + 3] = (byte) ((value >>> 24) & 0xFF);
  }

  /**
   * The eight-byte counterpart of int32ToBuffer, which checks index + 8 against buffer[0] before
   * writing.
   */
  public static final void int64ToBuffer(byte[][] buffer, int index, long value) {
    if((index + 8) > ((buffer[0] != null) ? buffer[0].length : 0))  {
      throw(new EElOfficeError(733953, "Output buffer too small"));
    }

    buffer[0][(index) + 0] = (byte) (value & 0xFF);
    buffer[0][(index) + 1] = (byte) ((value >>> 8) & 0xFF);
    buffer[0][(index) + 2] = (byte) ((value >>> 16) & 0xFF);
    buffer[0][(index) + 3] = (byte) ((value >>> 24) & 0xFF);

    buffer[0][(index) + 4] = (byte) ((value >>> 32) & 0xFF);
    buffer[0][(index) + 5] = (byte) ((value >>> 40) & 0xFF);
    buffer[0][(index) + 6] = (byte) ((value >>> 48) & 0xFF);
    buffer[0][(index) + 7] = (byte) ((value >>> 56) & 0xFF);
  }
}
