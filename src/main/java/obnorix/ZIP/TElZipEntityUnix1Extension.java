/*
 * Reads and writes a ZIP entry extension holding two 32-bit Unix times, modification then access,
 * optionally followed by a 16-bit user id and a 16-bit group id. The body length alone marks
 * whether the ids are present: 8 bytes without them, 12 with them. FUIDAndGIDAvailable carries
 * that choice from loadFromBuffer to getBodySize and saveToBuffer. New instances are stamped with
 * the current time.
 */
package obnorix.ZIP;

import obnorix.Base.SBDateUtils;

public class TElZipEntityUnix1Extension extends TElZipEntityExtension
{
	public void assign(TElZipEntityExtension entity) {
		super.assign(entity);
		if (!(entity instanceof TElZipEntityUnix1Extension)) {
			throw new EElZipError("Invalid type cast");
		}
		TElZipEntityUnix1Extension src = ((TElZipEntityUnix1Extension) (entity));
		FModifyTime = src.FModifyTime;
		FAccessTime = src.FAccessTime;
		FUID = src.FUID;
		FGID = src.FGID;
		FUIDAndGIDAvailable = src.FUIDAndGIDAvailable;
	}

	public void loadFromBuffer(byte[] value, int offset, int size) {
		// Only the two lengths the layout allows are accepted; any other size throws before any
		// field changes.
		if ((size != 8) && (size != 12)) {
			throw new EElZipError("Extensions parsing error");
		}
		FModifyTime = SBZipUtils.bufferToUINT32(value, offset);
		FAccessTime = SBZipUtils.bufferToUINT32(value, offset + 4);
		// With size 8 the ids keep their previous values but are neither reported as available nor
		// written.
		FUIDAndGIDAvailable = size > 8;
		if (FUIDAndGIDAvailable) {
			FUID = SBZipUtils.bufferToUINT16(value, offset + 8);
			FGID = SBZipUtils.bufferToUINT16(value, offset + 10);
		}
	}

	public boolean saveToBuffer(byte[][] buffer, int offset, int[] size) {
		boolean result;
		// On success size gets the bytes written, 8 or 12; if the buffer is too small nothing is
		// written, size gets the bytes needed and false is returned.
		if (getBodySize() <= size[0]) {
			byte[][] modifyTimeBuffer = new byte[1][];
			modifyTimeBuffer[0] = buffer[0];
			// Each helper call gets its own reference holder, and the array it leaves is copied
			// back so later writes land in the current buffer.
			SBZipUtils.uint32ToBuffer(modifyTimeBuffer, offset, FModifyTime);
			buffer[0] = modifyTimeBuffer[0];
			byte[][] accessTimeBuffer = new byte[1][];
			accessTimeBuffer[0] = buffer[0];
			SBZipUtils.uint32ToBuffer(accessTimeBuffer, offset + 4, FAccessTime);
			buffer[0] = accessTimeBuffer[0];
			if (FUIDAndGIDAvailable) {
				byte[][] uidBuffer = new byte[1][];
				uidBuffer[0] = buffer[0];
				SBZipUtils.uint16ToBuffer(uidBuffer, offset + 8, FUID);
				buffer[0] = uidBuffer[0];
				byte[][] gidBuffer = new byte[1][];
				gidBuffer[0] = buffer[0];
				SBZipUtils.uint16ToBuffer(gidBuffer, offset + 10, FGID);
				buffer[0] = gidBuffer[0];
			}
			size[0] = getBodySize();
			result = true;
		} else {
			size[0] = getBodySize();
			result = false;
		}
		return result;
	}

	public int getBodySize() {
		// Twelve bytes means two times plus two 16-bit ids; eight means the times alone.
		final int result = FUIDAndGIDAvailable ? 12 : 8;
		return result;
	}

	protected int FGID;

	public int getGID() {
		return FGID;
	}

	public void setGID(int value) {
		FGID = value;
	}

	protected int FUID;

	public int getUID() {
		return FUID;
	}

	public void setUID(int value) {
		FUID = value;
	}

	protected boolean FUIDAndGIDAvailable;

	public boolean getUIDAndGIDAvailable() {
		return FUIDAndGIDAvailable;
	}

	public void setUIDAndGIDAvailable(boolean value) {
		FUIDAndGIDAvailable = value;
	}

	protected int FAccessTime;

	public int getAccessTime() {
		return FAccessTime;
	}

	public void setAccessTime(int value) {
		FAccessTime = value;
	}

	protected int FModifyTime;

	public int getModifyTime() {
		return FModifyTime;
	}

	public void setModifyTime(int value) {
		FModifyTime = value;
	}

	public TElZipEntityUnix1Extension() {
		super();
		FExtensionType = 0x5855;
		// Both times come from the same clock, local or UTC per the archive-wide setting,
		// converted to Unix seconds and truncated to 32 bits by the int cast.
		if (!SBArcBase.getUseUTCTimeInNewEntries()) {
			FModifyTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeNow());
			FAccessTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeNow());
		} else {
			FModifyTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeUtcNow());
			FAccessTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeUtcNow());
		}
		FUID = 0;
		FGID = 0;
		FUIDAndGIDAvailable = false;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
