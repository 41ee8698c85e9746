/*
 * Reads and writes a ZIP entry extension whose body is either empty or a 16-bit user id followed
 * by a 16-bit group id. FUIDAndGIDAvailable selects between the two forms and so drives both
 * getBodySize and what saveToBuffer writes.
 */
package obnorix.ZIP;

public class TElZipEntityUnix2Extension extends TElZipEntityExtension
{
	public void assign(TElZipEntityExtension entity) {
		super.assign(entity);
		if (!(entity instanceof TElZipEntityUnix2Extension)) {
			throw new EElZipError("Invalid type cast");
		}
		TElZipEntityUnix2Extension src = ((TElZipEntityUnix2Extension) (entity));
		FUID = src.FUID;
		FGID = src.FGID;
		FUIDAndGIDAvailable = src.FUIDAndGIDAvailable;
	}

	public void loadFromBuffer(byte[] value, int offset, int size) {
		// Only 0 or 4 bytes are accepted; an empty body leaves all fields unchanged.
		if ((size != 0) && (size != 4)) {
			throw new EElZipError("Extensions parsing error");
		}
		if (size > 0) {
			FUIDAndGIDAvailable = true;
			// The user id sits at the start of the body and the group id two bytes after it.
			FUID = SBZipUtils.bufferToUINT16(value, offset);
			FGID = SBZipUtils.bufferToUINT16(value, offset + 2);
		}
	}

	public boolean saveToBuffer(byte[][] buffer, int offset, int[] size) {
		boolean result;
		// With the ids unavailable the body size is 0, so any non-negative size succeeds with
		// nothing written and size set to 0.
		if (getBodySize() <= size[0]) {
			if (FUIDAndGIDAvailable) {
				byte[][] uidBuffer = new byte[1][];
				uidBuffer[0] = buffer[0];
				SBZipUtils.uint16ToBuffer(uidBuffer, offset, FUID);
				buffer[0] = uidBuffer[0];
				byte[][] gidBuffer = new byte[1][];
				gidBuffer[0] = buffer[0];
				SBZipUtils.uint16ToBuffer(gidBuffer, offset + 2, FGID);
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
		final int result = FUIDAndGIDAvailable ? 4 : 0;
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

	/**
	 * A new instance has no ids, so it saves as an empty body until the flag is set.
	 */
	public TElZipEntityUnix2Extension() {
		super();
		FExtensionType = 0x7855;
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
