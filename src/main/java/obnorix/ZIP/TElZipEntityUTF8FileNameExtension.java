/*
 * Reads and writes a ZIP entry extension whose body is a one-byte version, a 32-bit CRC of the
 * file name, then the raw file-name bytes. loadFromBuffer parses that layout and records whether
 * the stored CRC matches the bytes. saveToBuffer writes the same layout back, and setFileName
 * keeps the name and its CRC in step.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBUtils;

public class TElZipEntityUTF8FileNameExtension extends TElZipEntityExtension
{
	public void Destroy() {
		// The name goes through a one-element holder so releaseArray can replace the reference,
		// which is stored back before the base class is destroyed.
		byte[][] fileNameRef = new byte[1][];
		fileNameRef[0] = FFileName;
		SBUtils.releaseArray(fileNameRef);
		FFileName = fileNameRef[0];
		super.Destroy();
	}

	public int getBodySize() {
		// Five fixed bytes (version plus CRC) come before the name, so a 10-byte name gives 15; a
		// null name counts as 0.
		final int result = (FFileName != null ? FFileName.length : 0) + 5;
		return result;
	}

	public void assign(TElZipEntityExtension entity) {
		super.assign(entity);
		if (!(entity instanceof TElZipEntityUTF8FileNameExtension)) {
			throw new EElZipError("Invalid type cast");
		}
		TElZipEntityUTF8FileNameExtension src = ((TElZipEntityUTF8FileNameExtension) (entity));
		FVersion = src.getVersion();
		FCRC32 = src.getCRC32();
		FFileName = SBBufferUtils.cloneArray(src.getFileName());
	}

	public final void setFileName(byte[] value) {
		FFileName = SBBufferUtils.cloneArray(value);
		// The CRC is taken from the new bytes, so a later save writes a checksum that matches
		// them; the stored value is the inverted result of the CRC routine seeded with all ones.
		FCRC32 = (~SBCRC.crc32(value, (value != null ? value.length : 0), 0xffffffff));
	}

	public void loadFromBuffer(byte[] value, int offset, int size) {
		// Fewer than five bytes cannot hold the version and CRC; exactly five yields an empty
		// name.
		if (size < 5) {
			throw new EElZipError("Extensions parsing error");
		}
		FVersion = value[offset] & 0xff;
		FCRC32 = SBZipUtils.bufferToUINT32(value, offset + 1);
		FFileName = (byte[]) system.fpc_setlength_dynarr_generic(FFileName, new byte[(size - 5)], false, true);
		SBBufferUtils.sbMove(value, offset + 5, FFileName, 0, size - 5);
		// A mismatch is recorded in FCRC32Valid rather than thrown, so the name is still loaded
		// and the caller decides what to do.
		if ((~SBCRC.crc32(FFileName, (FFileName != null ? FFileName.length : 0), 0xffffffff)) != FCRC32) {
			FCRC32Valid = false;
		} else {
			FCRC32Valid = true;
		}
	}

	public boolean saveToBuffer(byte[][] buffer, int offset, int[] size) {
		boolean result;
		// When the body fits, it is written and size receives the bytes used; otherwise nothing is
		// written and size receives the bytes needed, so the caller can grow the buffer and call
		// again.
		if (getBodySize() <= size[0]) {
			buffer[0][offset] = (byte) (FVersion & 0xff);
			byte[][] bufferRef = new byte[1][];
			bufferRef[0] = buffer[0];
			// The helper takes the array by reference, so its result is copied back into buffer to
			// keep any replacement it makes.
			SBZipUtils.uint32ToBuffer(bufferRef, offset + 1, FCRC32);
			buffer[0] = bufferRef[0];
			SBBufferUtils.sbMove(FFileName, 0, buffer[0], offset + 5, (FFileName != null ? FFileName.length : 0));
			size[0] = getBodySize();
			result = true;
		} else {
			size[0] = getBodySize();
			result = false;
		}
		return result;
	}

	/**
	 * True unless the last loadFromBuffer found the stored CRC differing from the name bytes; the
	 * constructor starts it true.
	 */
	protected boolean FCRC32Valid;

	public boolean getCRC32Valid() {
		return FCRC32Valid;
	}

	public void setCRC32Valid(boolean value) {
		FCRC32Valid = value;
	}

	protected byte[] FFileName;

	public byte[] getFileName() {
		return FFileName;
	}

	protected int FCRC32;

	public int getCRC32() {
		return FCRC32;
	}

	public void setCRC32(int value) {
		FCRC32 = value;
	}

	protected int FVersion;

	public int getVersion() {
		return FVersion;
	}

	public TElZipEntityUTF8FileNameExtension() {
		super();
		FExtensionType = 0x7075;
		FVersion = 0x01;
		FCRC32 = 0;
		FFileName = SBUtils.emptyArray();
		FCRC32Valid = true;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
