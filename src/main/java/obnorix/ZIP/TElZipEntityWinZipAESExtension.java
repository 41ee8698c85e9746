/*
 * Reads and writes a fixed seven-byte ZIP entry extension made of a 16-bit version, a 16-bit
 * vendor, one key-strength byte and the entry's 16-bit compression method. loadFromBuffer rejects
 * any body whose version, vendor or key strength falls outside the accepted values. saveToBuffer
 * writes the fields back at the same offsets.
 */
package obnorix.ZIP;

public class TElZipEntityWinZipAESExtension extends TElZipEntityExtension
{
	public void assign(TElZipEntityExtension entity) {
		super.assign(entity);
		if (!(entity instanceof TElZipEntityWinZipAESExtension)) {
			throw new EElZipError("Invalid type cast");
		}
		TElZipEntityWinZipAESExtension src = ((TElZipEntityWinZipAESExtension) (entity));
		FVersion = src.FVersion;
		FVendor = src.FVendor;
		FKeyStrength = (byte) (src.FKeyStrength & 0xff);
		FActualCompressionMethod = src.FActualCompressionMethod;
	}

	public void loadFromBuffer(byte[] value, int offset, int size) {
		// Bytes past the first seven are ignored; only a shorter body is rejected.
		if (size < 7) {
			throw new EElZipError("Extensions parsing error");
		}
		FVersion = SBZipUtils.bufferToUINT16(value, offset);
		if ((FVersion != 1) && (FVersion != 2)) {
			throw new EElZipError("Extensions parsing error");
		}
		FVendor = SBZipUtils.bufferToUINT16(value, offset + 2);
		// The only vendor value accepted is the one the constructor sets, so a default instance
		// round-trips.
		if (FVendor != 0x4541) {
			throw new EElZipError("Extensions parsing error");
		}
		FKeyStrength = (byte) (value[offset + 4] & 0xff);
		// The mask reads the byte as unsigned, so a stored 0x80 compares as 128 and is rejected
		// rather than passing as negative; accepted values are 0 to 3.
		if ((FKeyStrength & 0xff) > 3) {
			throw new EElZipError("Extensions parsing error");
		}
		FActualCompressionMethod = SBZipUtils.bufferToUINT16(value, offset + 5);
	}

	public boolean saveToBuffer(byte[][] buffer, int offset, int[] size) {
		boolean result;
		// On success size gets 7; if fewer than 7 bytes are available nothing is written, size
		// still gets 7 and false is returned.
		if (getBodySize() <= size[0]) {
			byte[][] versionBuffer = new byte[1][];
			versionBuffer[0] = buffer[0];
			SBZipUtils.uint16ToBuffer(versionBuffer, offset, FVersion);
			buffer[0] = versionBuffer[0];
			byte[][] vendorBuffer = new byte[1][];
			vendorBuffer[0] = buffer[0];
			SBZipUtils.uint16ToBuffer(vendorBuffer, offset + 2, FVendor);
			buffer[0] = vendorBuffer[0];
			// The key strength fills the single byte between the vendor field and the compression
			// method at offset plus 5.
			buffer[0][offset + 4] = (byte) (FKeyStrength & 0xff);
			byte[][] compressionMethodBuffer = new byte[1][];
			compressionMethodBuffer[0] = buffer[0];
			SBZipUtils.uint16ToBuffer(compressionMethodBuffer, offset + 5, FActualCompressionMethod);
			buffer[0] = compressionMethodBuffer[0];
			size[0] = 7;
			result = true;
		} else {
			size[0] = getBodySize();
			result = false;
		}
		return result;
	}

	public int getBodySize() {
		return 7;
	}

	protected int FActualCompressionMethod;

	public int getActualCompressionMethod() {
		return FActualCompressionMethod;
	}

	public void setActualCompressionMethod(int value) {
		FActualCompressionMethod = value;
	}

	protected byte FKeyStrength;

	public byte getKeyStrength() {
		return (byte) (FKeyStrength & 0xff);
	}

	public void setKeyStrength(byte value) {
		FKeyStrength = (byte) (value & 0xff);
	}

	protected int FVendor;

	public int getVendor() {
		return FVendor;
	}

	public void setVendor(int value) {
		FVendor = value;
	}

	protected int FVersion;

	public int getVersion() {
		return FVersion;
	}

	public void setVersion(int value) {
		FVersion = value;
	}

	public TElZipEntityWinZipAESExtension() {
		super();
		FExtensionType = 0x9901;
		// Defaults are version 2 and key strength 1, both inside the ranges loadFromBuffer
		// accepts.
		FVersion = 0x0002;
		FVendor = 0x4541;
		FKeyStrength = 1;
		FActualCompressionMethod = 0;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
