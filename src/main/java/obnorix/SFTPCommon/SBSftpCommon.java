package obnorix.SFTPCommon;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHUtils;

/**
 * Unit SBSftpCommon: SFTP extension names and the conversions between the component's flag sets
 * and the SFTP wire words.
 */
public final class SBSftpCommon
{
	public static final TByteArrayConst SSH_EXT_NEWLINE = TByteArrayConst.assign("newline");
	public static final TByteArrayConst SSH_EXT_NEWLINE_VANDYKE = TByteArrayConst.assign("newline@vandyke.com");
	public static final TByteArrayConst SSH_EXT_SUPPORTED = TByteArrayConst.assign("supported");
	public static final TByteArrayConst SSH_EXT_SUPPORTED2 = TByteArrayConst.assign("supported2");
	public static final TByteArrayConst SSH_EXT_VERSIONS = TByteArrayConst.assign("versions");
	public static final TByteArrayConst SSH_EXT_VERSION_SELECT = TByteArrayConst.assign("version-select");
	public static final TByteArrayConst SSH_EXT_FILENAME_CHARSET = TByteArrayConst.assign("filename-charset");
	public static final TByteArrayConst SSH_EXT_FILENAME_TRANSLATION_CONTROL = TByteArrayConst.assign("filename-translation-control");
	public static final TByteArrayConst SSH_EXT_VENDOR_ID = TByteArrayConst.assign("vendor-id");
	public static final TByteArrayConst SSH_EXT_CHECK_FILE = TByteArrayConst.assign("check-file");
	public static final TByteArrayConst SSH_EXT_CHECK_FILE_HANDLE = TByteArrayConst.assign("check-file-handle");
	public static final TByteArrayConst SSH_EXT_CHECK_FILE_NAME = TByteArrayConst.assign("check-file-name");
	public static final TByteArrayConst SSH_EXT_COPY_FILE = TByteArrayConst.assign("copy-file");
	public static final TByteArrayConst SSH_EXT_COPY_DATA = TByteArrayConst.assign("copy-data");
	public static final TByteArrayConst SSH_EXT_SPACE_AVAILABLE = TByteArrayConst.assign("space-available");
	public static final TByteArrayConst SSH_EXT_HOME_DIRECTORY = TByteArrayConst.assign("home-directory");
	public static final TByteArrayConst SSH_EXT_GET_TEMP_FOLDER = TByteArrayConst.assign("get-temp-folder");
	public static final TByteArrayConst SSH_EXT_MAKE_TEMP_FOLDER = TByteArrayConst.assign("make-temp-folder");
	public static final TByteArrayConst SSH_EXT_TEXTSEEK = TByteArrayConst.assign("text-seek");
	public static final TByteArrayConst SSH_EXT_STATVFS = TByteArrayConst.assign("statvfs@openssh.com");

	// Attribute set bits (as TElSftpFileAttributes.isAttributeIncluded tests them) paired with the
	// SSH_FILEXFER_ATTR_* flags of the v5/v6 attribute mask.
	static final int[][] ATTRIBUTE_FLAGS = {
		{1, 0x1}, {2, 0x80}, {4, 0x80}, {8, 0x2}, {16, 0x2}, {32, 0x4}, {64, 0x8}, {128, 0x20}, {256, 0x10}, {512, 0x100},
		{1024, 0x200}, {2048, 0x40}, {4096, 0x80000000}, {8192, 0x8000}, {16384, 0x400}, {32768, 0x800},
		{65536, 0x1000}, {131072, 0x2000}, {262144, 0x4000}};

	// Open mode bits (as TElSftpClient.sendOpenFile tests them) paired with the SSH_FXF_* flags:
	// append-data, append-data-atomic, text-mode, nofollow, delete-on-close.
	static final int[][] OPEN_MODE_FLAGS = {{4, 0x8}, {0x100, 0x10}, {0x40, 0x20}, {0x200, 0x400}, {0x400, 0x800}};

	// Open access (lock) bits paired with SSH_FXF_BLOCK_READ, _WRITE, _DELETE, _ADVISORY.
	static final int[][] OPEN_ACCESS_FLAGS = {{1, 0x40}, {2, 0x80}, {4, 0x100}, {8, 0x200}};

	/**
	 * Each bit found in column from is turned into the bit in column to, and unlisted bits are
	 * dropped. Pairs that share a target cannot be reversed: uInt32ToAttributes(0x80) gives 2|4 =
	 * 6, and 0x2 gives 8|16 = 24. The 0x80000000 entry is negative as an int, but the bit test
	 * still works.
	 */
	static final int mapFlags(int value, int[][] table, int from, int to)
	{
		int result = 0;
		for (int i = 0; i < table.length; i++)
			if ((value & table[i][from]) != 0)
				result |= table[i][to];
		return result;
	}

	public static final int attributesToUInt32(int attributes)
	{
		return mapFlags(attributes, ATTRIBUTE_FLAGS, 0, 1);
	}

	public static final int uInt32ToAttributes(int value)
	{
		return mapFlags(value, ATTRIBUTE_FLAGS, 1, 0);
	}

	public static final int fileOpenModesToUInt32(int modes)
	{
		return mapFlags(modes, OPEN_MODE_FLAGS, 0, 1);
	}

	public static final int uInt32ToFileOpenModes(int value)
	{
		return mapFlags(value, OPEN_MODE_FLAGS, 1, 0);
	}

	public static final int fileOpenAccessToUInt32(int access)
	{
		return mapFlags(access, OPEN_ACCESS_FLAGS, 0, 1);
	}

	public static final int uInt32ToFileOpenAccess(int value)
	{
		return mapFlags(value, OPEN_ACCESS_FLAGS, 1, 0);
	}

	// SSH_FXF_RENAME_OVERWRITE 1, _ATOMIC 2, _NATIVE 4: the set bits in the same order.
	public static final int renameFlagsToUInt32(int flags)
	{
		// Higher bits are dropped, so 0x0F gives 7.
		return flags & 7;
	}

	// SSH_FILEXFER_TYPE_KNOWN_TEXT 0 .. _GUESSED_BINARY 3, in the order of TSBSftpTextHint.
	public static final byte textHintToByte(TSBSftpTextHint hint)
	{
		return (byte) hint.fpcOrdinal();
	}

	public static final TSBSftpTextHint byteToTextHint(byte value)
	{
		// The value is masked to 0..255; anything from 4 up falls back to thGuessedBinary.
		int v = value & 0xFF;
		return (v < TSBSftpTextHint.values().length) ? TSBSftpTextHint.values()[v] : TSBSftpTextHint.thGuessedBinary;
	}

	// SSH_FXP_REALPATH_NO_CHECK 1, _STAT_IF 2, _STAT_ALWAYS 3.
	public static final byte realPathControlToByte(TSBSftpRealpathControl control)
	{
		// The wire value is fpcOrdinal plus one, so rcNoCheck is sent as 1.
		return (byte) (control.fpcOrdinal() + 1);
	}

	public static final Date encodeSFTPTime(long seconds, int nanoseconds)
	{
		// Nanoseconds are read as unsigned and truncated to milliseconds: 10 s and 1,500,000 ns
		// give 10,001 ms.
		return SBDateUtils.unixTimeToDateTime(seconds * 1000 + Integer.toUnsignedLong(nanoseconds) / 1000000);
	}

	public static final void decodeSFTPTime(Date value, long[] seconds, int[] nanoseconds)
	{
		long ms = SBDateUtils.dateTimeToUnixTime(value);
		// floorDiv and floorMod keep nanoseconds non-negative before 1970: -1500 ms gives -2 s and
		// 500,000,000 ns. Results go to element 0 of the caller's arrays, and nanoseconds are
		// always a multiple of 1,000,000.
		seconds[0] = Math.floorDiv(ms, 1000L);
		nanoseconds[0] = (int) (Math.floorMod(ms, 1000L) * 1000000L);
	}

	public static final void writeDefaultAttributes(TElSftpFileAttributes[] attributes)
	{
		// Out parameter: element 0 is replaced with fresh attributes.
		attributes[0] = new TElSftpFileAttributes();
	}

	// ACL body: uint32 ace-count, then per ACE uint32 ace-type, uint32 ace-flag, uint32 ace-mask,
	// string who.
	public static final byte[] writeACL(TElSftpFileAttributes attributes)
	{
		// Big-endian uint32s, in the same layout that readACL parses.
		byte[] result = SBBufferUtils.getByteArrayFromDWordBE(attributes.getACECount());
		for (int i = 0; i < attributes.getACECount(); i++)
		{
			TSBSftpACE ace = attributes.getACE(i);
			result = SBBufferUtils.sbConcatArrays(result, SBBufferUtils.getByteArrayFromDWordBE(ace.getACEType()));
			result = SBBufferUtils.sbConcatArrays(result, SBBufferUtils.getByteArrayFromDWordBE(ace.getACEFlags()));
			result = SBBufferUtils.sbConcatArrays(result, SBBufferUtils.getByteArrayFromDWordBE(ace.getACEMask()));
			result = SBBufferUtils.sbConcatArrays(result, SBSSHUtils.writeString(ace.getWho(), false));
		}
		return result;
	}

	public static final void readACL(TElSftpFileAttributes attributes, byte[] data)
	{
		int size = data.length;
		int count = SBSSHUtils.readLength(data, 0, size);
		// ACE records start after the 4-byte count.
		int offset = 4;
		// Existing ACEs are replaced, not merged.
		attributes.clearACEs();
		for (int i = 0; i < count; i++)
		{
			TSBSftpACE ace = attributes.getACE(attributes.addACE());
			ace.setACEType(SBSSHUtils.readLength(data, offset, size));
			ace.setACEFlags(SBSSHUtils.readLength(data, offset + 4, size));
			ace.setACEMask(SBSSHUtils.readLength(data, offset + 8, size));
			byte[] who = SBSSHUtils.readBuffer(data, offset + 12, size);
			ace.setWho(who);
			// Each ACE takes three uint32s (12 bytes), a 4-byte length and the who bytes, so a
			// 3-byte who advances offset by 19.
			offset = offset + 16 + who.length;
		}
	}
}
