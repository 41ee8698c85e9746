/*
 * Models a ZIP strong-encryption extension body: format, algorithm ID, key length and flags, then
 * an optional list of per-recipient hashes preceded by a hash algorithm ID and a hash size.
 * loadFromBuffer checks and parses a body, saveToBuffer writes the fields in the layout that
 * getBodySize measures, and assign takes every field from another instance. The recipient count is
 * the length of FRecipientHashes, and setRecipientHashes sizes each stored hash by getHashSize(),
 * so FHashAlgorithmID has to be set before any hashes are stored.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElZipEntityStrongEncryptionExtension extends obnorix.ZIP.TElZipEntityExtension {
	protected int FAlgorithmID;

	protected int FFlags;

	protected int FKeyLength;

	protected int FHashAlgorithmID;

	protected int FFormat;

	/**
	 * One hash per recipient; setRecipientCount resizes the list and setRecipientHashes fills
	 * single slots.
	 */
	protected byte[][] FRecipientHashes;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public  int getAlgorithmID() { return FAlgorithmID; }
	public  int getFlags() { return FFlags; }
	public  int getFormat() { return FFormat; }
	public  int getHashAlgorithmID() { return FHashAlgorithmID; }
	/**
	 * Any other ID gives 0, and getBodySize then counts no hash bytes.
	 */
	public final int getHashSize() {
		int result;
		result = 0;
		// only the SHA-1 hash algorithm ID has a known digest size
		switch (FHashAlgorithmID) {
			case 32772 :
				result = 20;
				break;
		}
		return result;
	}

	public  int getKeyLength() { return FKeyLength; }
	/**
	 * The fixed part is 12 bytes (format, algorithm, key length, flags, 32-bit count); recipients
	 * add 4 bytes for the hash ID and hash size plus one hash each; example: 3 recipients with
	 * 20-byte hashes give 16 + 60 = 76.
	 */
	public int getBodySize() {
		int result = 0;
		if (getRecipientCount() <= 0) result = 2 + 2 + 2 + 2 + 4;
		 else result = 8 + 4 + 4 + getHashSize()*getRecipientCount();
		return result;
	}

	public final int getRecipientCount() {
		return (FRecipientHashes!= null ) ? FRecipientHashes.length : 0;
	}

	public final void setRecipientCount(int Value) {
		// A negative Value throws NegativeArraySizeException when the template array is created.
		byte[][] tmpRef = new byte[Value][];
		system.fpc_initialize_array_dynarr(tmpRef, 0);
		FRecipientHashes = (byte[][]) system.fpc_setlength_dynarr_generic(FRecipientHashes, tmpRef, false, true);
	}

	public final byte[] getRecipientHashes(int Index) {
		byte[] result = new byte[0];
		// An out-of-range index returns an empty array instead of throwing.
		if (Index >= 0 && ((FRecipientHashes!= null ) ? FRecipientHashes.length : 0) > Index) result = FRecipientHashes[Index];
		 else result = obnorix.Base.SBUtils.emptyArray();
		return result;
	}

	public final void setRecipientHashes(int Index, byte[] Value) {
		// Out-of-range indexes are ignored, so setRecipientCount must be called first.
		if (Index >= 0 && ((FRecipientHashes!= null ) ? FRecipientHashes.length : 0) > Index) {
			FRecipientHashes[Index] = obnorix.Base.SBBufferUtils.cloneArray(Value);
			// The stored hash is resized to getHashSize() bytes, so its length follows the current
			// FHashAlgorithmID and not the length of Value.
			FRecipientHashes[Index] = (byte[]) system.fpc_setlength_dynarr_generic(FRecipientHashes[Index], new byte[getHashSize()], false, true);
		}
	}

	public final void setAlgorithmID(int Value) { FAlgorithmID = Value; }
	public  void setFlags(int Value) { FFlags = Value; }
	public  void setFormat(int Value) { FFormat = Value; }
	public final void setHashAlgorithmID(int Value) {
	}

	public  void setKeyLength(int Value) { FKeyLength = Value; }
	/**
	 * The defaults are type code 23, format 2 (the only format loadFromBuffer accepts), hash ID
	 * 32772 and no recipients, so getBodySize() starts at 12.
	 */
	public TElZipEntityStrongEncryptionExtension() {
		super();
		FExtensionType = 23;
		FHashAlgorithmID = 32772;
		FFormat = 2;
		FRecipientHashes = new byte[0][0];
	}

	public void Destroy() {
		// Each hash goes to releaseArray before the list itself is replaced by an empty one.
		for (int i = 0, stop = ((FRecipientHashes!= null ) ? FRecipientHashes.length : 0) - 1; i <= stop; i++) {
			byte[][] tmpRef = new byte[1][];
			tmpRef[0] = FRecipientHashes[i];
			SBUtils.releaseArray(tmpRef);
			FRecipientHashes[i] = tmpRef[0];
		}
		FRecipientHashes = new byte[0][];
		super.Destroy();
	}

	public void assign(TElZipEntityExtension extension) {
		super.assign(extension);
		if (!(extension instanceof TElZipEntityStrongEncryptionExtension))
			throw new EElZipError("Invalid type cast");
		FFormat = ((TElZipEntityStrongEncryptionExtension) extension).getFormat();
		FAlgorithmID = ((TElZipEntityStrongEncryptionExtension) extension).getAlgorithmID();
		FKeyLength = ((TElZipEntityStrongEncryptionExtension) extension).getKeyLength();
		FFlags = ((TElZipEntityStrongEncryptionExtension) extension).getFlags();
		// The hash ID and the count are set before the hashes, because setRecipientHashes checks
		// the index against the count and sizes each hash by the hash ID.
		FHashAlgorithmID = ((TElZipEntityStrongEncryptionExtension) extension).getHashAlgorithmID();
		setRecipientCount(((TElZipEntityStrongEncryptionExtension) extension).getRecipientCount());
		for (int i = 0, stop = getRecipientCount() - 1; i <= stop; i++) {
			setRecipientHashes(i, ((TElZipEntityStrongEncryptionExtension) extension).getRecipientHashes(i));
		}
	}

	public void loadFromBuffer(byte[] buffer, int offset, int len) {
		byte[] tmpBuffer = new byte[0];
		if (len < 12)
			throw new EElZipError("Extensions parsing error");
		FFormat = obnorix.ZIP.SBZipUtils.bufferToUINT16(buffer, offset);
		if (FFormat != 2)
			throw new EElZipError("Extensions parsing error");
		FAlgorithmID = obnorix.ZIP.SBZipUtils.bufferToUINT16(buffer, offset + 2);
		FKeyLength = obnorix.ZIP.SBZipUtils.bufferToUINT16(buffer, offset + 4);
		FFlags = obnorix.ZIP.SBZipUtils.bufferToUINT16(buffer, offset + 6);
		int count = obnorix.ZIP.SBZipUtils.bufferToUINT32(buffer, offset + 8);
		// With recipients, len must be at least 16 and must equal 16 + hash size × count exactly,
		// and the product is taken as long so a large count cannot overflow; example: 2 recipients
		// with 20-byte hashes need len 56.
		if (count < 0 || count > len || (count > 0 && (len < 16 || (long) obnorix.ZIP.SBZipUtils.bufferToUINT16(buffer, offset + 14)*count + 8 + 4 + 4 != len)))
			throw new EElZipError("Extensions parsing error");
		setRecipientCount(count);
		if (getRecipientCount() <= 0) {
			// With no recipients, the body must be exactly the 12-byte fixed part.
			if (len != 12) throw new EElZipError("Extensions parsing error");
		}
		 else {
			// The hash ID is set before the loop because setRecipientHashes sizes each stored hash
			// by getHashSize().
			this.FHashAlgorithmID = obnorix.ZIP.SBZipUtils.bufferToUINT16(buffer, offset + 12);
			int size = obnorix.ZIP.SBZipUtils.bufferToUINT16(buffer, offset + 14);
			for (int i = 0, stop = getRecipientCount() - 1; i <= stop; i++) {
				
				// tmpBuffer takes the hash size read from the body, and slice i starts at offset +
				// 16 + i × size.
				tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[size], false, true);
				obnorix.Base.SBBufferUtils.sbMove(buffer, offset + 16 + i*size, tmpBuffer, 0, size);
				setRecipientHashes(i, tmpBuffer);
			}
		}
	}

	/**
	 * Writes the fixed 12 bytes into buffer[0] at offset, and with recipients also the hash ID,
	 * the hash size and the hashes. sizeRef[0] changes only on failure, where it is set to the
	 * size needed; on success it keeps the caller's value.
	 */
	public boolean saveToBuffer(byte[][] buffer, int offset, int[] sizeRef) {
		boolean result = false;
		int size = getBodySize();
		if (sizeRef[0] >= size) {
			result = true;
			byte[][] tmpRef = new byte[1][];
			tmpRef[0] = buffer[0];
			obnorix.ZIP.SBZipUtils.uint16ToBuffer(tmpRef, offset, FFormat);
			buffer[0] = tmpRef[0];
			byte[][] tmpRef1 = new byte[1][];
			tmpRef1[0] = buffer[0];
			obnorix.ZIP.SBZipUtils.uint16ToBuffer(tmpRef1, offset + 2, FAlgorithmID);
			buffer[0] = tmpRef1[0];
			byte[][] tmpRef2 = new byte[1][];
			tmpRef2[0] = buffer[0];
			obnorix.ZIP.SBZipUtils.uint16ToBuffer(tmpRef2, offset + 4, FKeyLength);
			buffer[0] = tmpRef2[0];
			byte[][] tmpRef3 = new byte[1][];
			tmpRef3[0] = buffer[0];
			obnorix.ZIP.SBZipUtils.uint16ToBuffer(tmpRef3, offset + 6, FFlags);
			buffer[0] = tmpRef3[0];
			int hashSize = getHashSize();
			byte[][] tmpRef4 = new byte[1][];
			tmpRef4[0] = buffer[0];
			obnorix.ZIP.SBZipUtils.uint32ToBuffer(tmpRef4, offset + 8, getRecipientCount());
			buffer[0] = tmpRef4[0];
			if (getRecipientCount() > 0) {
				byte[][] tmpRef5 = new byte[1][];
				tmpRef5[0] = buffer[0];
				obnorix.ZIP.SBZipUtils.uint16ToBuffer(tmpRef5, offset + 12, FHashAlgorithmID);
				buffer[0] = tmpRef5[0];
				byte[][] tmpRef6 = new byte[1][];
				tmpRef6[0] = buffer[0];
				obnorix.ZIP.SBZipUtils.uint16ToBuffer(tmpRef6, offset + 14, hashSize);
				buffer[0] = tmpRef6[0];
				for (int i = 0, stop = getRecipientCount() - 1; i <= stop; i++) {
					
					// Exactly hashSize bytes are copied for each recipient, matching what
					// getBodySize counts.
					obnorix.Base.SBBufferUtils.sbMove(getRecipientHashes(i), 0, buffer[0], offset + 16 + i*hashSize, hashSize);
				}
			}
		} else {
			result = false;
			sizeRef[0] = size;
		}
		return result;
	}

}
