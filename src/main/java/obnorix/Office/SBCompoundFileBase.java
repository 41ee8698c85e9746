/*
 * Serializes and parses two fixed-size structures of a compound file container: a 512-byte header
 * and a 128-byte directory entry. Each structure has a writer that fills a caller's byte array at
 * an offset and a reader that fills a caller-supplied object from a byte array. Both sides use the
 * same little-endian field order, so a reader at a given offset finds each field where the writer
 * put it. Both directions check the buffer length before touching any data and throw EObnoRixError
 * with one of the codes declared here.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public final class SBCompoundFileBase {
    /**
     * Stream ID sentinel; read as an unsigned 32-bit value it is 0xFFFFFFFF, the marker for an
     * absent sibling or child link.
     */
    public static final int NOSTREAM = -1;
    /**
     * Largest regular stream ID when read unsigned (0xFFFFFFFA); the values above it are reserved
     * markers such as NOSTREAM.
     */
    public static final int MAXREGSID = -6;
    /**
     * Special sector values stored in FAT entries and header sector fields. When read unsigned,
     * each lies above MAXREGSECT, so a sector number is regular only if its unsigned value is at
     * most 0xFFFFFFFA. FREESECT has the same bit pattern as NOSTREAM.
     */
    public static final int DIFSECT = -4;
    public static final int FATSECT = -3;
    public static final int ENDOFCHAIN = -2;
    public static final int FREESECT = -1;
    /**
     * Same value as MAXREGSID, here as the highest regular sector number (0xFFFFFFFA unsigned).
     */
    public static final int MAXREGSECT = -6;
    /**
     * Header byte count: 8 signature + 16 CLSID + 6 two-byte fields + 10 four-byte fields + 109
     * four-byte DIFAT entries = 8+16+12+40+436 = 512, which is exactly what both header methods
     * consume.
     */
    public static final short CFB_HEADER_SIZE = 512;
    /**
     * Held in a signed byte, so its value is -128. Any code that needs the byte count 128 must
     * mask it with 0xff, as both directory entry methods do.
     */
    public static final byte CFB_DIR_ENTRY_SIZE = -128;
    /**
     * Count of UTF-16 code units in the name field, so the name occupies 64 bytes at the start of
     * an entry.
     */
    public static final byte CFB_DIR_ENTRY_MAX_NAME_LENGTH = 32;

    /**
     * Values for the directory entry ObjectType byte; the methods here copy that byte without
     * checking it against these values.
     */
    public static final byte STGTY_INVALID = (byte) 0;
    public static final byte STGTY_STORAGE = (byte) 1;
    public static final byte STGTY_STREAM = (byte) 2;
    public static final byte STGTY_LOCKBYTES = (byte) 3;
    public static final byte STGTY_PROPERTY = (byte) 4;
    public static final byte STGTY_ROOT = (byte) 5;

    /**
     * Values for the ColorFlag byte of a directory entry; like ObjectType, it is copied here
     * without being checked.
     */
    public static final byte DE_RED = (byte) 0;
    public static final byte DE_BLACK = (byte) 1;

    /**
     * Error codes passed to EObnoRixError. Each is this base plus a distinct offset, but the
     * declarations are not in numeric order; for example, the read-only code is base + 1. Only the
     * two buffer-size codes are thrown in this class.
     */
    public static final int SB_CFB_ERROR_BASE = 0x000B3500;
    public static final int SB_CFB_ERROR_OUTPUT_BUFFER_TOO_SMALL = 0x000B3502;
    public static final int SB_CFB_ERROR_INPUT_BUFFER_TOO_SMALL = 0x000B3503;
    public static final int SB_CFB_ERROR_DIFAT_READ_FAILED = 0x000B3504;
    public static final int SB_CFB_ERROR_DIFAT_WRITE_FAILED = 0x000B3505;
    public static final int SB_CFB_ERROR_FAT_SECTOR_READ_FAILED = 0x000B3506;
    public static final int SB_CFB_ERROR_FAT_SECTOR_WRITE_FAILED = 0x000B3507;
    public static final int SB_CFB_ERROR_FAT_READ_FAILED = 0x000B3508;
    public static final int SB_CFB_ERROR_FAT_WRITE_FAILED = 0x000B3509;
    public static final int SB_CFB_ERROR_MINI_FAT_SECTOR_READ_FAILED = 0x000B350A;
    public static final int SB_CFB_ERROR_MINI_FAT_SECTOR_WRITE_FAILED = 0x000B350B;
    public static final int SB_CFB_ERROR_MINI_FAT_READ_FAILED = 0x000B350C;
    public static final int SB_CFB_ERROR_MINI_FAT_WRITE_FAILED = 0x000B350D;
    public static final int SB_CFB_ERROR_SECTOR_WRITE_FAILED = 0x000B350E;
    public static final int SB_CFB_ERROR_FIRST_SECTOR_WRITE_FAILED = 0x000B350F;
    public static final int SB_CFB_ERROR_DIRECTORY_ENTRY_READ_FAILED = 0x000B3510;
    public static final int SB_CFB_ERROR_DIRECTORY_ENTRY_WRITE_FAILED = 0x000B3511;
    public static final int SB_CFB_ERROR_ROOT_ENTRY_READ_FAILED = 0x000B3512;
    public static final int SB_CFB_ERROR_ROOT_ENTRY_WRITE_FAILED = 0x000B3513;
    public static final int SB_CFB_ERROR_HEADER_READ_FAILED = 0x000B3514;
    public static final int SB_CFB_ERROR_HEADER_WRITE_FAILED = 0x000B3515;
    public static final int SB_CFB_ERROR_MINI_STREAM_READ_FAILED = 0x000B3516;
    public static final int SB_CFB_ERROR_MINI_STREAM_WRITE_FAILED = 0x000B3517;
    public static final int SB_CFB_ERROR_STREAM_READ_FAILED = 0x000B3518;
    public static final int SB_CFB_ERROR_STREAM_WRITE_FAILED = 0x000B3519;
    public static final int SB_CFB_ERROR_FAT_STREAM_RESIZE_FAILED = 0x000B351A;
    public static final int SB_CFB_ERROR_WRITE_FAILED_READONLY = 0x000B3501;
    public static final int SB_CFB_ERROR_FILE_TOO_SMALL = 0x000B351F;
    public static final int SB_CFB_ERROR_INVALID_FILE_SIGNATURE = 0x000B3520;
    public static final int SB_CFB_ERROR_UNSUPPORTED_FILE_VERSION = 0x000B3521;
    public static final int SB_CFB_ERROR_UNSUPPORTED_BYTE_ORDER = 0x000B3522;
    public static final int SB_CFB_ERROR_INVALID_SECTOR_SIZE = 0x000B3523;
    public static final int SB_CFB_ERROR_INVALID_MINI_SECTOR_SIZE = 0x000B3524;
    public static final int SB_CFB_ERROR_INVALID_NUMBER_OF_DIFAT_SECTORS = 0x000B3525;
    public static final int SB_CFB_ERROR_INVALID_NUMBER_OF_FAT_SECTORS = 0x000B3526;
    public static final int SB_CFB_ERROR_INVALID_NUMBER_OF_MINI_FAT_SECTORS = 0x000B3527;
    public static final int SB_CFB_ERROR_INVALID_NUMBER_OF_DIRECTORY_ENTRY_SECTORS = 0x000B3528;
    public static final int SB_CFB_ERROR_INVALID_OBJECT_TYPE_FOR_ROOT_ENTRY = 0x000B3529;
    public static final int SB_CFB_ERROR_INVALID_OBJECT_TYPE_FOR_DIRECTORY_ENTRY = 0x000B352A;
    public static final int SB_CFB_ERROR_SID_EXCEEDS_MAX = 0x000B352B;
    public static final int SB_CFB_ERROR_SID_ALREADY_IN_USE = 0x000B352C;
    public static final int SB_CFB_ERROR_SECTOR_EXCEEDS_MAX = 0x000B352D;
    public static final int SB_CFB_ERROR_CYCLIC_SECTOR = 0x000B352E;
    public static final int SB_CFB_ERROR_NO_STREAM_PARAMETER = 0x000B351E;
    public static final int SB_CFB_ERROR_STREAM_NOT_FOUND = 0x000B352F;
    public static final int SB_CFB_ERROR_INVALID_STREAM_SIZE = 0x000B3530;
    public static final int SB_CFB_ERROR_STREAM_SIZE_MISMATCH = 0x000B3531;
    public static final int SB_CFB_ERROR_INVALID_DIRECTORY_ENTRY_NAME = 0x000B3532;
    public static final int SB_CFB_ERROR_DIRECTORY_ENTRY_NAME_EXISTS = 0x000B3533;
    public static final int SB_CFB_ERROR_SUB_STORAGE_NOT_FOUND = 0x000B3534;
    public static final int SB_CFB_ERROR_SUB_STORAGE_NON_EMPTY = 0x000B3535;
    public static final int SB_CFB_ERROR_ROOT_ENTRY_HAS_SIBLINGS = 0x000B3536;
    public static final int SB_CFB_ERROR_ROOT_ENTRY_NAME_CHANGE_FAILED = 0x000B3537;
    public static final int SB_CFB_ERROR_ROOT_ENTRY_CREATION_TIME_CHANGE_FAILED = 0x000B3538;
    public static final int SB_CFB_ERROR_ROOT_ENTRY_MODIFIED_TIME_CHANGE_FAILED = 0x000B3539;

    /**
     * Writes the header as 512 bytes into buffer[0] from offset. buffer is a one-element holder:
     * only its first array is written, and it is never replaced. Field offsets are Signature 0,
     * CLSID 8, the six 16-bit fields from 24, the ten 32-bit fields from 36, and DIFAT from 76 to
     * 511. The size check comes first, so a short or null array throws before any byte is written;
     * for example, a 600-byte array accepts offsets up to 88.
     */
    public static final void getByteArrayFromCompoundFileHeader(TSBCompoundFileHeader header, byte[][] buffer, int offset) {
        byte[] guidArray = new byte[0];

        if (offset + (CFB_HEADER_SIZE) > (((buffer[0] == null) ? 0 : (buffer[0].length)))) {
            throw new EObnoRixError(SB_CFB_ERROR_OUTPUT_BUFFER_TOO_SMALL, "Output buffer too small");
        }

        try {
            short tempValShort;

            SBBufferUtils.sbMove(header.Signature, 0, buffer[0], offset, 8);
            offset += 8;

            // The CLSID takes whatever length guidToByteArray returns, and every later field
            // shifts by that length. The reader always takes 16 bytes here.
            guidArray = SBUtils.guidToByteArray(header.CLSID);
            SBBufferUtils.sbMove(guidArray, 0, buffer[0], offset, ((guidArray == null) ? 0 : (guidArray.length)));
            offset += ((guidArray == null) ? 0 : (guidArray.length));

            // Each 16-bit field is written as its low two bytes, little-endian.
            tempValShort = (short)(header.MinorVersion & 0xffff);
            SBBufferUtils.writeWordToByteArrayLE(tempValShort, buffer[0], offset);
            offset += 2;
            tempValShort = (short)(header.MajorVersion & 0xffff);
            SBBufferUtils.writeWordToByteArrayLE(tempValShort, buffer[0], offset);
            offset += 2;
            tempValShort = (short)(header.ByteOrder & 0xffff);
            SBBufferUtils.writeWordToByteArrayLE(tempValShort, buffer[0], offset);
            offset += 2;
            tempValShort = (short)(header.SectorShift & 0xffff);
            SBBufferUtils.writeWordToByteArrayLE(tempValShort, buffer[0], offset);
            offset += 2;
            tempValShort = (short)(header.MiniSectorShift & 0xffff);
            SBBufferUtils.writeWordToByteArrayLE(tempValShort, buffer[0], offset);
            offset += 2;
            tempValShort = (short)(header.Reserved1 & 0xffff);
            SBBufferUtils.writeWordToByteArrayLE(tempValShort, buffer[0], offset);
            offset += 2;
            SBBufferUtils.writeDWordToByteArrayLE(header.Reserved2, buffer[0], offset);
            offset += 4;
            SBBufferUtils.writeDWordToByteArrayLE(header.DirectorySectorsCount, buffer[0], offset);
            offset += 4;
            SBBufferUtils.writeDWordToByteArrayLE(header.FATSectorsCount, buffer[0], offset);
            offset += 4;
            SBBufferUtils.writeDWordToByteArrayLE(header.FirstDirectorySector, buffer[0], offset);
            offset += 4;
            SBBufferUtils.writeDWordToByteArrayLE(header.TransactionSignatureNumber, buffer[0], offset);
            offset += 4;
            SBBufferUtils.writeDWordToByteArrayLE(header.MiniStreamCutoffSize, buffer[0], offset);
            offset += 4;
            SBBufferUtils.writeDWordToByteArrayLE(header.FirstMiniFATSector, buffer[0], offset);
            offset += 4;
            SBBufferUtils.writeDWordToByteArrayLE(header.MiniFATSectorsCount, buffer[0], offset);
            offset += 4;
            SBBufferUtils.writeDWordToByteArrayLE(header.FirstDIFATSector, buffer[0], offset);
            offset += 4;
            SBBufferUtils.writeDWordToByteArrayLE(header.DIFATSectorsCount, buffer[0], offset);
            offset += 4;

            // The 109 DIFAT entries are copied from header.DIFAT as 436 raw bytes with no
            // per-entry conversion. When the CLSID took 16 bytes, the copy ends exactly at offset
            // + 512.
            SBBufferUtils.sbMove(header.DIFAT, 0, buffer[0], offset, 109 * 4);
        }
        finally {
            // releaseArray takes a holder array, so the local GUID buffer is wrapped before being
            // passed. This also runs when a write throws partway through.
            byte[][] guidArrayRef = new byte[1][];
            guidArrayRef[0] = guidArray;
            SBUtils.releaseArray(guidArrayRef);
        }
    }

    /**
     * Fills header from 512 bytes of buffer at offset, using the writer's layout. The length check
     * runs before initialize, so a short or null buffer throws and leaves header untouched. On
     * success every field, including Reserved1 and Reserved2, is overwritten; the signature,
     * version and shift values are not validated.
     */
    public static final void getCompoundFileHeaderFromByteArray(byte[] buffer, int offset, TSBCompoundFileHeader header) {
        byte[] guidArray = new byte[0];

        if (((buffer == null) ? 0 : (buffer.length)) < offset + CFB_HEADER_SIZE) {
            throw new EObnoRixError(SB_CFB_ERROR_INPUT_BUFFER_TOO_SMALL, "Input buffer too small");
        }

        try {
            header.initialize();

            SBBufferUtils.sbMove(buffer, offset, header.Signature, 0, 8);
            offset += 8;

            // The array is sized to 16 bytes so the copy below takes exactly the CLSID span,
            // offsets 8 to 23 of the header.
            guidArray = (byte[]) system.fpc_setlength_dynarr_generic(guidArray, new byte[16], false, true);
            SBBufferUtils.sbMove(buffer, offset, guidArray, 0, ((guidArray == null) ? 0 : (guidArray.length)));
            offset += ((guidArray == null) ? 0 : (guidArray.length));
            header.CLSID = SBUtils.bytesToGUID(guidArray);

            // Each word is read little-endian, masked to 16 bits and narrowed to short, so stored
            // values of 0x8000 and above come out negative in the field.
            header.MinorVersion = (short)(SBBufferUtils.getWordFromByteArrayLE(buffer, offset) & 0xffff);
            offset += 2;

            header.MajorVersion = (short)(SBBufferUtils.getWordFromByteArrayLE(buffer, offset) & 0xffff);
            offset += 2;

            header.ByteOrder = (short)(SBBufferUtils.getWordFromByteArrayLE(buffer, offset) & 0xffff);
            offset += 2;

            header.SectorShift = (short)(SBBufferUtils.getWordFromByteArrayLE(buffer, offset) & 0xffff);
            offset += 2;

            header.MiniSectorShift = (short)(SBBufferUtils.getWordFromByteArrayLE(buffer, offset) & 0xffff);
            offset += 2;

            header.Reserved1 = (short)(SBBufferUtils.getWordFromByteArrayLE(buffer, offset) & 0xffff);
            offset += 2;

            header.Reserved2 = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            header.DirectorySectorsCount = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            header.FATSectorsCount = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            header.FirstDirectorySector = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            header.TransactionSignatureNumber = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            header.MiniStreamCutoffSize = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            header.FirstMiniFATSector = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            header.MiniFATSectorsCount = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            header.FirstDIFATSector = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            header.DIFATSectorsCount = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            // The final 436 bytes, offsets 76 to 511, are the DIFAT array, copied as raw bytes.
            SBBufferUtils.sbMove(buffer, offset, header.DIFAT, 0, 109 * 4);
        }
        finally {
            byte[][] guidArrayRef = new byte[1][];
            guidArrayRef[0] = guidArray;
            SBUtils.releaseArray(guidArrayRef);
        }
    }

    /**
     * Writes the entry as 128 bytes at offset into buffer[0]. Layout: Name 0–63, NameLength 64,
     * ObjectType 66, ColorFlag 67, left/right/child IDs 68–79, CLSID 80–95, StateBits 96,
     * CreationTime 100, ModifiedTime 108, StartingSector 116, StreamSize 120–127. A short buffer
     * throws before any write.
     */
    public static final void getByteArrayFromCompoundFileDirectoryEntry(TSBCompoundFileDirectoryEntry entry, byte[][] buffer, int offset) {
        byte[] guidArray = new byte[0];

        // CFB_DIR_ENTRY_SIZE is stored as a signed byte; mask to get 128
        if (offset + (CFB_DIR_ENTRY_SIZE & 0xff) > (((buffer[0] == null) ? 0 : (buffer[0].length)))) {
            throw new EObnoRixError(SB_CFB_ERROR_OUTPUT_BUFFER_TOO_SMALL, "Output buffer too small");
        }

        try {
            // All 64 name bytes are copied regardless of NameLength, so any bytes past the name's
            // end are written as entry.Name holds them.
            SBBufferUtils.sbMove(entry.Name, 0, buffer[0], offset, CFB_DIR_ENTRY_MAX_NAME_LENGTH * 2);
            offset += CFB_DIR_ENTRY_MAX_NAME_LENGTH * 2;

            SBBufferUtils.writeWordToByteArrayLE((short)(entry.NameLength & 0xffff), buffer[0], offset);
            offset += 2;

            // ObjectType and ColorFlag are written as single bytes without range checks.
            buffer[0][offset] = (byte)(entry.ObjectType & 0xff);
            offset += 1;
            buffer[0][offset] = (byte)(entry.ColorFlag & 0xff);
            offset += 1;

            SBBufferUtils.writeDWordToByteArrayLE(entry.LeftSiblingID, buffer[0], offset);
            offset += 4;

            SBBufferUtils.writeDWordToByteArrayLE(entry.RightSiblingID, buffer[0], offset);
            offset += 4;

            SBBufferUtils.writeDWordToByteArrayLE(entry.ChildID, buffer[0], offset);
            offset += 4;

            guidArray = SBUtils.guidToByteArray(entry.CLSID);
            SBBufferUtils.sbMove(guidArray, 0, buffer[0], offset, ((guidArray == null) ? 0 : (guidArray.length)));
            offset += ((guidArray == null) ? 0 : (guidArray.length));

            SBBufferUtils.writeDWordToByteArrayLE(entry.StateBits, buffer[0], offset);
            offset += 4;

            SBBufferUtils.writeInt64ToByteArrayLE(entry.CreationTime, buffer[0], offset);
            offset += 8;

            SBBufferUtils.writeInt64ToByteArrayLE(entry.ModifiedTime, buffer[0], offset);
            offset += 8;

            SBBufferUtils.writeDWordToByteArrayLE(entry.StartingSector, buffer[0], offset);
            offset += 4;

            // StreamSize is written as a full 64-bit value. When the CLSID took 16 bytes, this
            // ends exactly at offset + 128.
            SBBufferUtils.writeInt64ToByteArrayLE(entry.StreamSize, buffer[0], offset);
        }
        finally {
            byte[][] guidArrayRef = new byte[1][];
            guidArrayRef[0] = guidArray;
            SBUtils.releaseArray(guidArrayRef);
        }
    }

    /**
     * Parses a 128-byte entry at offset into entry, using the writer's layout. A short buffer
     * throws before initialize runs, so entry is left unchanged. No field is validated, so an
     * ObjectType outside the STGTY values or a NameLength above 64 passes straight through.
     */
    public static final void getCompoundFileDirectoryEntryFromByteArray(byte[] buffer, int offset, TSBCompoundFileDirectoryEntry entry) {
        byte[] guidArray = new byte[0];

        // CFB_DIR_ENTRY_SIZE is stored as a signed byte; mask to get 128
        if (((buffer == null) ? 0 : (buffer.length)) < offset + (CFB_DIR_ENTRY_SIZE & 0xff)) {
            throw new EObnoRixError(SB_CFB_ERROR_INPUT_BUFFER_TOO_SMALL, "Input buffer too small");
        }

        try {
            entry.initialize();

            SBBufferUtils.sbMove(buffer, offset, entry.Name, 0, CFB_DIR_ENTRY_MAX_NAME_LENGTH * 2);
            offset += CFB_DIR_ENTRY_MAX_NAME_LENGTH * 2;

            entry.NameLength = (short)(SBBufferUtils.getWordFromByteArrayLE(buffer, offset) & 0xffff);
            offset += 2;

            entry.ObjectType = (byte)(buffer[offset] & 0xff);
            offset += 1;

            entry.ColorFlag = (byte)(buffer[offset] & 0xff);
            offset += 1;

            entry.LeftSiblingID = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            entry.RightSiblingID = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            entry.ChildID = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            // The array is sized to 16 bytes so the CLSID copy takes offsets 80 to 95 of the
            // entry.
            guidArray = (byte[]) system.fpc_setlength_dynarr_generic(guidArray, new byte[16], false, true);
            SBBufferUtils.sbMove(buffer, offset, guidArray, 0, ((guidArray == null) ? 0 : (guidArray.length)));
            offset += ((guidArray == null) ? 0 : (guidArray.length));
            entry.CLSID = SBUtils.bytesToGUID(guidArray);

            entry.StateBits = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            entry.CreationTime = SBBufferUtils.getInt64FromByteArrayLE(buffer, offset);
            offset += 8;

            entry.ModifiedTime = SBBufferUtils.getInt64FromByteArrayLE(buffer, offset);
            offset += 8;

            entry.StartingSector = SBBufferUtils.getDWordFromByteArrayLE(buffer, offset);
            offset += 4;

            // Read as 64-bit, so the upper four bytes are kept as stored.
            entry.StreamSize = SBBufferUtils.getInt64FromByteArrayLE(buffer, offset);
        }
        finally {
            byte[][] guidArrayRef = new byte[1][];
            guidArrayRef[0] = guidArray;
            SBUtils.releaseArray(guidArrayRef);
        }
    }

}
