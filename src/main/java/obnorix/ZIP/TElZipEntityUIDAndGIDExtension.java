/*
 * Reads and writes a UID/GID extension body: a version byte, then the UID and the GID, each given
 * as a length byte followed by that many value bytes. loadFromBuffer builds each value byte by
 * byte with the least significant byte first. saveToBuffer always writes both values with length
 * 4, which gives the fixed 11-byte body that getBodySize reports.
 */
package obnorix.ZIP;

public class TElZipEntityUIDAndGIDExtension extends obnorix.ZIP.TElZipEntityExtension {
	protected byte FVersion;

	protected int FUID;

	protected int FGID;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public int getBodySize() {
		// 1 version byte + 2 × (1 length byte + 4 value bytes).
		return 11;
	}

	public  int getGID() { return FGID; }
	public  int getUID() { return FUID; }
	public  byte getVersion() { return (byte)((FVersion)&0xff); }
	public  void setGID(int Value) { FGID = Value; }
	public  void setUID(int Value) { FUID = Value; }
	public TElZipEntityUIDAndGIDExtension() {
		super();
		// The defaults are type code 30837, version 1 and zero IDs.
		FExtensionType = 30837;
		FVersion = 1;
		FUID = 0;
		FGID = 0;
	}

	public void assign(TElZipEntityExtension extension) {
		super.assign(extension);
		if (!(extension instanceof TElZipEntityUIDAndGIDExtension))
			throw new EElZipError("Invalid type cast");
		FVersion = (byte)((((((TElZipEntityUIDAndGIDExtension) extension).FVersion)&0xff))&0xff);
		FUID = ((TElZipEntityUIDAndGIDExtension) extension).FUID;
		FGID = ((TElZipEntityUIDAndGIDExtension) extension).FGID;
	}

	public void loadFromBuffer(byte[] buffer, int offset, int len) {
		int uidSize = 0;
		int currOffset = 0;
		if (len < 3)
			throw new EElZipError("Extensions parsing error");
		FVersion = (byte)((buffer[offset])&0xff);
		if (((byte)((FVersion)&0xff)) != 1)
			throw new EElZipError("Extensions parsing error");
		currOffset = offset + 1;
		uidSize = (buffer[currOffset])&0xff;
		// The UID length may be 0 to 4, and the version byte, both length bytes and the UID bytes
		// must fit within len.
		if (uidSize > 4 || (uidSize + 3 > len))
			throw new EElZipError("Extensions parsing error");
		FUID = 0;
		if (uidSize >= 1)
			for (int i = 0, stop = uidSize - 1; i <= stop; i++) {
				
				// Byte i is shifted left by 8 × i, so the first byte is the least significant;
				// example: bytes E8 03 give 0x03E8 = 1000.
				FUID |= ((buffer[currOffset + 1 + i])&0xff) << (i << 3);
			}
		currOffset = currOffset + uidSize + 1;
		int gidSize = (buffer[currOffset])&0xff;
		if (currOffset + gidSize - offset > len)
			throw new EElZipError("Extensions parsing error");
		FGID = 0;
		if (gidSize >= 1)
			for (int i = 0, stop = gidSize - 1; i <= stop; i++) {
				
				FGID |= ((buffer[currOffset + 1 + i])&0xff) << (i << 3);
			}
	}

	public boolean saveToBuffer(byte[][] buffer, int offset, int[] sizeRef) {
		boolean result = false;
		if (getBodySize() <= sizeRef[0]) {
			result = true;
			buffer[0][offset] = (byte)(FVersion&0xff);
			buffer[0][offset + 1] = 4;
			byte[][] tmpRef = new byte[1][];
			tmpRef[0] = buffer[0];
			obnorix.ZIP.SBZipUtils.uint32ToBuffer(tmpRef, offset + 2, FUID);
			buffer[0] = tmpRef[0];
			buffer[0][offset + 2 + 4] = 4;
			byte[][] tmpRef1 = new byte[1][];
			tmpRef1[0] = buffer[0];
			obnorix.ZIP.SBZipUtils.uint32ToBuffer(tmpRef1, offset + 2 + 5, FGID);
			buffer[0] = tmpRef1[0];
			// Reports the 11 bytes written, the same value as getBodySize().
			sizeRef[0] = 2 + 5 + 4;
		} else {
			sizeRef[0] = getBodySize();
			result = false;
		}
		return result;
	}

}
