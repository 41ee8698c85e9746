/*
 * Decrypts one ZIP entry stored with strong encryption, fed in as successive byte blocks.
 * processBlock first gathers the variable-length encryption header through loadHeaderBlock and
 * splits it with parseHeader. It then looks for a master session key in three places: the key
 * already held, a password from doPasswordNeeded, or a recipient certificate whose RSA private key
 * unwraps a key blob. Each candidate key goes through initializeFileDecryption, which decrypts the
 * random data, derives the file key and checks the validation CRC; only then do the remaining
 * bytes flow through FFileCrypto to doOutputData. initializeProcessing must run before each entry,
 * and finalizeProcessing flushes the last cipher block and frees the cipher.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCipherPadding;

/**
 * Holds the parsed header fields, the recipient list and the per-entry cipher; the header fields
 * only hold valid values once FHeaderLoaded is true and parseHeader has run.
 */
class TElZipStrongEncryptionDecryptingUnit extends TElZipStrongEncryptionBaseUnit {
	/**
	 * Format field read by parseHeader; any value other than 3 is rejected.
	 */
	protected int FFormat;

	protected int FAlgorithmID;

	/**
	 * Key bit length after parseHeader widens 112 to 128 and 168 to 192; the byte length used
	 * elsewhere is FKeyLength >>> 3.
	 */
	protected int FKeyLength;

	/**
	 * Flag bits tested by the getters below: 0x1 password, 0x2 certificate, 0x100 clear selects
	 * OAEP, 0x4000 Triple DES.
	 */
	protected int FFlags;

	/**
	 * Length of the stored IV; zero makes getIV build the IV from FFileCRC32 and FFileSize
	 * instead.
	 */
	protected int FIVSize;

	protected byte[] FIV;

	protected int FErdSize;

	/**
	 * Encrypted random data, turned into FRandomData by decryptRandomData with the master session
	 * key.
	 */
	protected byte[] FErd;

	/**
	 * Count read from the header; it bounds the loops in recipientIndex and doPrivateKeyNeeded.
	 */
	protected int FRecipientCount;

	protected int FHashAlgorithm;

	protected int FHashSize;

	/**
	 * Parallel to FRecipientKeyBlobs: hash i is compared with a certificate's ZIP identifier, and
	 * blob i holds the master key wrapped for that recipient.
	 */
	protected byte[][] FRecipientHashes;

	protected byte[][] FRecipientKeyBlobs;

	protected int FValidationDataSize;

	/**
	 * Encrypted under the file key; once decrypted, its last four bytes are a CRC32 of the bytes
	 * before them.
	 */
	protected byte[] FValidationData;

	/**
	 * Set by loadHeaderBlock when every header byte is buffered; cleared by initializeProcessing.
	 */
	protected boolean FHeaderLoaded;

	/**
	 * Supplied through the setters and read only by getIV when the header carries no IV.
	 */
	protected int FFileCRC32;

	protected long FFileSize;

	protected byte[] FRandomData;

	protected int FValidationCRC32;

	protected TSBZipPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSBZipPrivateKeyNeededEvent();

	protected TElSymmetricCrypto FFileCrypto = null;

	protected TElSymmetricKeyMaterial FFileKey = null;

	/**
	 * Raw header bytes accumulated across processBlock calls until the full header length is
	 * reached.
	 */
	protected byte[] FHeaderData;

	protected byte[] FCertificateData;

	protected int FCertificateDataSize;

	/**
	 * Starts as an empty certificate so the key lookup never sees null; doPrivateKeyNeeded passes
	 * it to the handler to be filled in place.
	 */
	protected TElX509Certificate FRecipient;

	/**
	 * Key that decrypts the random data; initializeProcessing leaves it untouched, so a key
	 * already held is tried first whenever its length fits FKeyLength.
	 */
	protected byte[] FMasterSessionKey;

	protected int FRemainingSize;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Counts the array built by parseHeader, so it is 0 until a header with recipients has been
	 * parsed.
	 */
	public final int getRecipientCount() {
		return FRecipientHashes != null ? FRecipientHashes.length : 0;
	}

	/**
	 * A negative or too large index yields an empty array instead of an exception.
	 */
	public final byte[] getRecipientHashes(int Index) {
		byte[] Result;
		if (Index >= 0 && (FRecipientHashes != null ? FRecipientHashes.length : 0) > Index) {
			Result = FRecipientHashes[Index];
		} else {
			Result = SBUtils.emptyArray();
		}
		return Result;
	}

	public TElZipStrongEncryptionDecryptingUnit() {
		super();
		;
		// Copies a fresh event record into the inherited password handler, so no handler is set
		// until a caller assigns one.
		new TSBZipPasswordNeededEvent().fpcDeepCopy(FOnPasswordNeeded);
		FPassword = "";
		FRecipient = new TElX509Certificate(null);
	}

	@Override
	public void Destroy() {
		// Flushes any plaintext still held by the cipher to the output before the cipher is freed
		// below.
		if (FProcessingInProgress) {
			finalizeProcessing();
		}
		;
		if (FFileCrypto != null) {
			Object[] tempVar = new Object[] { FFileCrypto };
			SBUtils.freeAndNil(tempVar);
			this.FFileCrypto = (TElSymmetricCrypto) ((tempVar[0] instanceof TElSymmetricCrypto) ? tempVar[0] : null);
		}
		if (FFileKey != null) {
			Object[] tempVar2 = new Object[] { FFileKey };
			SBUtils.freeAndNil(tempVar2);
			this.FFileKey = (TElSymmetricKeyMaterial) ((tempVar2[0] instanceof TElSymmetricKeyMaterial) ? tempVar2[0] : null);
		}
		Object[] tempVar3 = new Object[] { FRecipient };
		SBUtils.freeAndNil(tempVar3);
		this.FRecipient = (TElX509Certificate) ((tempVar3[0] instanceof TElX509Certificate) ? tempVar3[0] : null);
		byte[][] tempVar4 = new byte[][] { FMasterSessionKey };
		SBUtils.releaseArray(tempVar4, true);
		this.FMasterSessionKey = tempVar4[0];
		byte[][] tempVar5 = new byte[][] { FHeaderData };
		SBUtils.releaseArray(tempVar5);
		this.FHeaderData = tempVar5[0];
		byte[][] tempVar6 = new byte[][] { FIV };
		SBUtils.releaseArray(tempVar6, true);
		this.FIV = tempVar6[0];
		byte[][] tempVar7 = new byte[][] { FErd };
		SBUtils.releaseArray(tempVar7, true);
		this.FErd = tempVar7[0];
		byte[][] tempVar8 = new byte[][] { FRandomData };
		SBUtils.releaseArray(tempVar8, true);
		this.FRandomData = tempVar8[0];
		byte[][] tempVar9 = new byte[][] { FCertificateData };
		SBUtils.releaseArray(tempVar9);
		this.FCertificateData = tempVar9[0];
		byte[][] tempVar10 = new byte[][] { FValidationData };
		SBUtils.releaseArray(tempVar10, true);
		this.FValidationData = tempVar10[0];
		{
			// Walks the shorter of the two arrays; parseHeader allocates both with the same
			// length.
			var stop = Math.min(FRecipientHashes != null ? FRecipientHashes.length : 0, FRecipientKeyBlobs != null ? FRecipientKeyBlobs.length : 0) - 1;
			if (stop >= 0) {
				var i = -1;
				do {
					++i;
					byte[][] tempVar11 = new byte[][] { FRecipientHashes[i] };
					SBUtils.releaseArray(tempVar11);
					FRecipientHashes[i] = tempVar11[0];
					byte[][] tempVar12 = new byte[][] { FRecipientKeyBlobs[i] };
					SBUtils.releaseArray(tempVar12);
					FRecipientKeyBlobs[i] = tempVar12[0];
				} while (!(i == stop));
			}
		}
		byte[][] tempVar13 = new byte[][] {};
		FRecipientHashes = tempVar13;
		byte[][] tempVar14 = new byte[][] {};
		FRecipientKeyBlobs = tempVar14;
		super.Destroy();
	}

	/**
	 * Calls the handler only when the current recipient cannot be used (no private key, or its
	 * identifier is not in the list) and a handler is assigned. The handler gets a list of every
	 * recipient hash plus FRecipient itself, so it can load the matching certificate and key in
	 * place; processBlock checks the recipient again afterwards. The temporary list is freed even
	 * if the handler throws.
	 */
	protected final void doPrivateKeyNeeded() {
		if (!FRecipient.getPrivateKeyExists() || recipientIndex(FRecipient) < 0) {
			if (FOnPrivateKeyNeeded.method.code != null) {
				TElByteArrayList HashList;
				HashList = new TElByteArrayList();
				try {
					{
						var stop = FRecipientCount - 1;
						if (stop >= 0) {
							var i = -1;
							do {
								++i;
								HashList.add(FRecipientHashes[i]);
							} while (!(i == stop));
						}
					}
					FOnPrivateKeyNeeded.invoke(this, FProcessingEntry, HashList, FRecipient);
				} finally {
					Object[] tempVar = new Object[] { HashList };
					SBUtils.freeAndNil(tempVar);
					HashList = (TElByteArrayList) ((tempVar[0] instanceof TElByteArrayList) ? tempVar[0] : null);
				}
			}
		}
	}

	@Override
	public void initializeProcessing() {
		super.initializeProcessing();
		FHeaderLoaded = false;
		FHeaderData = new byte[] {};
		byte[][] tempVar = new byte[][] {};
		FRecipientHashes = tempVar;
		byte[][] tempVar2 = new byte[][] {};
		FRecipientKeyBlobs = tempVar2;
		if (FFileCrypto != null) {
			Object[] tempVar3 = new Object[] { FFileCrypto };
			SBUtils.freeAndNil(tempVar3);
			this.FFileCrypto = (TElSymmetricCrypto) ((tempVar3[0] instanceof TElSymmetricCrypto) ? tempVar3[0] : null);
		}
		if (FFileKey != null) {
			Object[] tempVar4 = new Object[] { FFileKey };
			SBUtils.freeAndNil(tempVar4);
			this.FFileKey = (TElSymmetricKeyMaterial) ((tempVar4[0] instanceof TElSymmetricKeyMaterial) ? tempVar4[0] : null);
		}
	}

	/**
	 * Linear search comparing the certificate's ZIP identifier with each stored hash; returns the
	 * first matching index, or -1, which is also the result whenever FRecipientCount is 0.
	 */
	protected final int recipientIndex(TElX509Certificate Certificate) {
		int result;
		result = -1;
		{
			var stop = FRecipientCount - 1;
			if (stop >= 0) {
				var i = -1;
				do {
					++i;
					if (SBBufferUtils.compareMem(Certificate.getZIPCertIdentifier(), FRecipientHashes[i])) {
						result = i;
						break;
					}
				} while (!(i == stop));
			}
		}
		return result;
	}

	/**
	 * Layout for a 16-byte IV: IV length at 0, IV at 2 to 17, a four-byte length at 18 (used by
	 * loadHeaderBlock), format at 22, algorithm 24, bit length 26, flags 28, random-data length
	 * 30, random data from 32. Next come the recipient count, the optional hash algorithm, hash
	 * size and recipient records, then the validation length and data. Structural errors raise
	 * EElZipError; a malformed key blob raises EElZipFatalError.
	 */
	protected final void parseHeader() {
		int HeaderDataSize;
		int i;
		int j;
		int size;
		HeaderDataSize = FHeaderData != null ? FHeaderData.length : 0;
		FIVSize = SBZipUtils.bufferToUINT16(FHeaderData, 0);
		FIV = (byte[]) system.fpc_setlength_dynarr_generic(FIV, new byte[FIVSize], false, true);
		if (FIVSize != 0) {
			SBBufferUtils.sbMove(FHeaderData, 2, FIV, 0, FIVSize);
		}
		// i points at the format field and size counts the bytes from there to the end of the
		// header; the two are advanced together as fields are consumed.
		i = FIVSize + 6;
		size = HeaderDataSize - (FIVSize + 6);
		FFormat = SBZipUtils.bufferToUINT16(FHeaderData, i);
		if (FFormat != 3) {
			throw new EElZipError(124960, "Invalid encrypted data");
		}
		FAlgorithmID = SBZipUtils.bufferToUINT16(FHeaderData, FIVSize + 8);
		// When the entry is known, its recorded algorithm and key length must match the header.
		if (FProcessingEntry != null && FProcessingEntry.getStrongEncryptionInfo().getEncryptionAlgorithm() != FAlgorithmID) {
			throw new EElZipError(124960, "Invalid encrypted data");
		}
		FKeyLength = SBZipUtils.bufferToUINT16(FHeaderData, FIVSize + 10);
		if (FProcessingEntry != null && FProcessingEntry.getStrongEncryptionInfo().getKeyLength() != FKeyLength) {
			throw new EElZipError(124960, "Invalid encrypted data");
		}
		// Widens the nominal bit counts to stored key sizes; 168 becomes 192, for example, which
		// gives a 24-byte key.
		switch (FKeyLength) {
			case 112:
				FKeyLength = 128;
				break;
			case 168:
				FKeyLength = 192;
				break;
		}
		;
		FFlags = SBZipUtils.bufferToUINT16(FHeaderData, FIVSize + 12);
		FErdSize = SBZipUtils.bufferToUINT16(FHeaderData, FIVSize + 14);
		// The unsigned compare also rejects a negative size - 12; with size 40, random data of up
		// to 28 bytes is accepted.
		if (Integer.compareUnsigned(size - 12, FErdSize) < 0) {
			throw new EElZipError(124960, "Invalid encrypted data");
		}
		FErd = (byte[]) system.fpc_setlength_dynarr_generic(FErd, new byte[FErdSize], false, true);
		SBBufferUtils.sbMove(FHeaderData, FIVSize + 16, FErd, 0, FErdSize);
		// Skips the ten bytes from format through the random-data length, plus the random data, so
		// i lands on the recipient count.
		i = i + (FErdSize + 10);
		size = size - (FErdSize + 10);
		FRecipientCount = SBZipUtils.bufferToUINT32(FHeaderData, i);
		// With no recipients only the four-byte count is skipped; the hash algorithm and hash size
		// fields are absent.
		if (FRecipientCount == 0) {
			i = i + 4;
			size = size - 4;
		} else {
			// The count, hash algorithm and hash size need eight bytes.
			if (size < 8) {
				throw new EElZipError(124960, "Invalid encrypted data");
			}
			;
			FHashAlgorithm = SBZipUtils.bufferToUINT16(FHeaderData, (i + 4));
			FHashSize = SBZipUtils.bufferToUINT16(FHeaderData, (i + 6));
			i = i + 8;
			size = size - 8;
			// Each record needs at least its two-byte length, so more than size / 2 records cannot
			// fit; the unsigned compare also rejects counts that read as a negative int.
			if (Integer.compareUnsigned(FRecipientCount, size / 2) > 0) {
				throw new EElZipError(124960, "Invalid encrypted data");
			}
			;
			byte[][] tempVar = new byte[FRecipientCount][];
			FRecipientHashes = (byte[][]) system.fpc_setlength_dynarr_generic(FRecipientHashes, tempVar, false, true);
			byte[][] tempVar3 = new byte[FRecipientCount][];
			FRecipientKeyBlobs = (byte[][]) system.fpc_setlength_dynarr_generic(FRecipientKeyBlobs, tempVar3, false, true);
			{
				var stop = FRecipientCount - 1;
				if (stop >= 0) {
					var idx = -1;
					do {
						++idx;
						if (size < 2) {
							throw new EElZipError(124960, "Invalid encrypted data");
						}
						;
						// j is the record length after its two-byte prefix: the first FHashSize
						// bytes are the hash and the rest is the key blob, e.g. j = 148 with hash
						// size 20 gives a 128-byte blob.
						j = SBZipUtils.bufferToUINT16(FHeaderData, i);
						if ((j + 2) > size) {
							throw new EElZipError(124960, "Invalid encrypted data");
						}
						;
						if (FHashSize < 0 || FHashSize > j) {
							throw new EElZipError(124960, "Invalid encrypted data");
						}
						;
						FRecipientHashes[idx] = (byte[]) system.fpc_setlength_dynarr_generic(FRecipientHashes[idx], new byte[FHashSize], false, true);
						FRecipientKeyBlobs[idx] = (byte[]) system.fpc_setlength_dynarr_generic(FRecipientKeyBlobs[idx], new byte[j - FHashSize], false, true);
						SBBufferUtils.sbMove(FHeaderData, (i + 2), FRecipientHashes[idx], 0, FHashSize);
						SBBufferUtils.sbMove(FHeaderData, ((i + FHashSize) + 2), FRecipientKeyBlobs[idx], 0, j - FHashSize);
						// Each blob must have a 12-byte header holding the two fixed values at
						// offsets 0 and 8; this also guarantees decryptMasterKey a payload length
						// of zero or more.
						if (FRecipientKeyBlobs[idx] == null || FRecipientKeyBlobs[idx].length < 12 || SBZipUtils.bufferToUINT32(FRecipientKeyBlobs[idx], 0) != 513 || SBZipUtils.bufferToUINT32(FRecipientKeyBlobs[idx], 8) != 41984) {
							throw new EElZipFatalError(124960, "Invalid encrypted data");
						}
						;
						i = i + (j + 2);
						size = size - (j + 2);
					} while (!(idx == stop));
				}
			}
		}
		if (size < 2) {
			throw new EElZipError(124960, "Invalid encrypted data");
		}
		;
		FValidationDataSize = SBZipUtils.bufferToUINT16(FHeaderData, i);
		// The validation length field plus its data must fit in the remaining bytes.
		if (Integer.compareUnsigned(size, FValidationDataSize + 2) < 0) {
			throw new EElZipError(124960, "Invalid encrypted data");
		}
		;
		FValidationData = (byte[]) system.fpc_setlength_dynarr_generic(FValidationData, new byte[FValidationDataSize], false, true);
		SBBufferUtils.sbMove(FHeaderData, (i + 2), FValidationData, 0, FValidationDataSize);
	}

	protected final byte[] getIV(int Size) {
		byte[] result;
		byte[] IV;
		result = new byte[0];
		// A stored IV is copied into a zeroed buffer of Size bytes, padded or truncated: an 8-byte
		// IV for a 16-byte block gives the IV followed by 8 zeros.
		if (FIVSize != 0) {
			result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
			system.fillchar(result, result != null ? result.length : 0, (byte) (0));
			SBBufferUtils.sbMove(FIV, 0, result, 0, Math.min(FIVSize, Size));
		} else {
			// Without a stored IV the buffer gets the CRC32 at 0 and the 64-bit file size at 4, 12
			// bytes in all. For Size 8 it is cut to the CRC plus the first four bytes of the size
			// field; for Size 16 the last four bytes stay zero.
			if (Size < 12) {
				IV = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[12], false, true);
			} else {
				IV = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
				system.fillchar(IV, IV != null ? IV.length : 0, (byte) (0));
			}
			;
			// no stored IV: build it from the file CRC32 and the file size
			byte[][] tempVar = new byte[][] { IV };
			SBZipUtils.uint32ToBuffer(tempVar, 0, FFileCRC32);
			IV = tempVar[0];
			byte[][] tempVar2 = new byte[][] { IV };
			SBZipUtils.uint64ToBuffer(tempVar2, 4, FFileSize);
			IV = tempVar2[0];
			result = (byte[]) system.fpc_setlength_dynarr_generic(IV, new byte[Size], false, true);
		}
		return result;
	}

	/**
	 * Decrypts FErd into FRandomData with the master session key. The cipher is chosen by
	 * FAlgorithmID, or by a fixed algorithm ID when the Triple DES flag is set; a missing cipher
	 * instance raises "Decryption failed".
	 */
	public static final void decryptRandomData(ZipStrongEncryptionDecryptingFrame1 _state) {
		TElSymmetricCrypto Crypto;
		TElSymmetricKeyMaterial KeyMaterial;
		int DataSize;
		byte[] Key;
		Key = new byte[0];
		Crypto = null;
		if (!_state.self.getTripleDESUsed()) {
			Crypto = _state.self.zipCipherInstance(_state.self.FAlgorithmID);
		} else {
			Crypto = _state.self.zipCipherInstance(26115);
		}
		if (Crypto == null) {
			throw new EElZipError(124943, "Decryption failed");
		}
		;
		KeyMaterial = new TElSymmetricKeyMaterial(_state.self.FCryptoProviderManager, null);
		try {
			// Ciphers with block size 1 get no IV.
			if (Crypto.getBlockSize() > 1) {
				KeyMaterial.setIV(_state.self.getIV(Crypto.getBlockSize()));
			}
			;
			if (!_state.self.getTripleDESUsed()) {
				// Only the first FKeyLength / 8 bytes of the master key are used, e.g. 32 for 256
				// bits; with Triple DES it is always 24.
				Key = (byte[]) system.fpc_setlength_dynarr_generic(Key, new byte[(_state.self.FKeyLength) >>> 3], false, true);
			} else {
				Key = (byte[]) system.fpc_setlength_dynarr_generic(Key, new byte[24], false, true);
			}
			;
			SBBufferUtils.sbMove(_state.self.FMasterSessionKey, 0, Key, 0, Key != null ? Key.length : 0);
			KeyMaterial.setKey(Key);
			Crypto.setKeyMaterial(KeyMaterial);
			// PKCS5 padding is stripped, so the returned DataSize can be smaller than FErd, and
			// FRandomData is trimmed to it below.
			Crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			_state.self.FRandomData = (byte[]) system.fpc_setlength_dynarr_generic(_state.self.FRandomData, new byte[_state.self.FErd != null ? _state.self.FErd.length : 0], false, true);
			DataSize = _state.self.FRandomData != null ? _state.self.FRandomData.length : 0;
			try {
				byte[][] OutHolder = new byte[][] { _state.self.FRandomData };
				DataSize = Crypto.decrypt(_state.self.FErd, 0, DataSize, OutHolder, 0, DataSize);
				_state.self.FRandomData = OutHolder[0];
			} catch (java.lang.Exception e) {
				if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
					throw new EElZipError(124937, "Invalid password");
				} else {
					throw e;
				}
			}
			;
			_state.self.FRandomData = (byte[]) system.fpc_setlength_dynarr_generic(_state.self.FRandomData, new byte[DataSize], false, true);
		} finally {
			// The cipher, key material and key copy are freed on every path.
			Object[] tempVar = new Object[] { Crypto };
			SBUtils.freeAndNil(tempVar);
			Crypto = (TElSymmetricCrypto) ((tempVar[0] instanceof TElSymmetricCrypto) ? tempVar[0] : null);
			Object[] tempVar2 = new Object[] { KeyMaterial };
			SBUtils.freeAndNil(tempVar2);
			KeyMaterial = (TElSymmetricKeyMaterial) ((tempVar2[0] instanceof TElSymmetricKeyMaterial) ? tempVar2[0] : null);
			byte[][] tempVar3 = new byte[][] { Key };
			SBUtils.releaseArray(tempVar3);
			Key = tempVar3[0];
		}
	}

	/**
	 * Builds the file cipher. The key input is the IV bytes followed by the random data, passed to
	 * deriveKey for FKeyLength bits; a 16-byte IV and 16 random bytes give 32 input bytes. The
	 * validation data is then decrypted with the same cipher and checked by CRC, and the file data
	 * continues that decryption stream.
	 */
	protected final void initializeFileDecryption() {
		ZipStrongEncryptionDecryptingFrame1 _state = new ZipStrongEncryptionDecryptingFrame1();

		byte[] Key;
		byte[] SrcIV;
		Key = new byte[0];

		_state.self = this;
		FileField:
		{
			decryptRandomData(_state);
			_state.self.FFileCrypto = _state.self.zipCipherInstance(_state.self.FAlgorithmID);
			if (_state.self.FFileCrypto == null) {
				throw new EElZipError(124943, "Decryption failed");
			}
			;
			_state.self.FFileKey = new TElSymmetricKeyMaterial(_state.self.FCryptoProviderManager, null);
			try {
				if (_state.self.FFileCrypto.getBlockSize() > 1) {
					_state.self.FFileKey.setIV(_state.self.getIV(_state.self.FFileCrypto.getBlockSize()));
				}
				;
				// The key input uses the IV as stored, or the 12-byte CRC and size form, while the
				// cipher IV above is resized to the block size.
				if (_state.self.FIVSize != 0) {
					SrcIV = _state.self.FIV;
				} else {
					SrcIV = _state.self.getIV(12);
				}
				;
				Key = (byte[]) system.fpc_setlength_dynarr_generic(Key, new byte[(SrcIV != null ? SrcIV.length : 0) + (_state.self.FRandomData != null ? _state.self.FRandomData.length : 0)], false, true);
				SBBufferUtils.sbMove(SrcIV, 0, Key, 0, SrcIV != null ? SrcIV.length : 0);
				SBBufferUtils.sbMove(_state.self.FRandomData, 0, Key, SrcIV != null ? SrcIV.length : 0, _state.self.FRandomData != null ? _state.self.FRandomData.length : 0);
				_state.self.FFileKey.setKey(_state.self.deriveKey(Key, _state.self.FKeyLength));
				_state.self.FFileCrypto.setKeyMaterial(_state.self.FFileKey);
				_state.self.FFileCrypto.initializeDecryption();
				// Padding is off for the validation block, and decryptUpdate must return exactly
				// FValidationDataSize bytes; any other count is treated as a decryption failure.
				_state.self.FFileCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
				Key = (byte[]) system.fpc_setlength_dynarr_generic(Key, new byte[_state.self.FValidationDataSize], false, true);
				int DecryptedSize = _state.self.FValidationDataSize;
				byte[][] tempVar = new byte[][] { Key };
				DecryptedSize = _state.self.FFileCrypto.decryptUpdate(_state.self.FValidationData, 0, _state.self.FValidationDataSize, tempVar, 0, DecryptedSize);
				Key = tempVar[0];
				if (_state.self.FValidationDataSize != DecryptedSize) {
					throw new EElZipError(124943, "Decryption failed");
				}
				;
				// The last four bytes hold the expected CRC32 of the bytes before them, computed
				// from an all-ones start and complemented; a mismatch means a wrong master key and
				// is reported as an invalid password.
				_state.self.FValidationCRC32 = SBZipUtils.bufferToUINT32(Key, DecryptedSize - 4);
				try {
					if (~SBCRC.crc32(Key, 0, DecryptedSize - 4, 0xffffffff) != _state.self.FValidationCRC32) {
						throw new EElZipError(124937, "Invalid password");
					}
				} finally {
					byte[][] tempVar3 = new byte[][] { Key };
					SBUtils.releaseArray(tempVar3);
					Key = tempVar3[0];
				}
				;
				// Padding is switched on only after validation, so finalizeProcessing strips PKCS5
				// padding from the end of the file data.
				_state.self.FFileCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			} catch (java.lang.Throwable ee) {
				Object[] tempVar4 = new Object[] { _state.self.FFileCrypto };
				SBUtils.freeAndNil(tempVar4);
				_state.self.FFileCrypto = (TElSymmetricCrypto) ((tempVar4[0] instanceof TElSymmetricCrypto) ? tempVar4[0] : null);
				Object[] tempVar5 = new Object[] { _state.self.FFileKey };
				SBUtils.freeAndNil(tempVar5);
				_state.self.FFileKey = (TElSymmetricKeyMaterial) ((tempVar5[0] instanceof TElSymmetricKeyMaterial) ? tempVar5[0] : null);
				throw ee;
			}
			;
		}
	}

	/**
	 * Unwraps one recipient key blob with the certificate's RSA private key. Returns an empty
	 * array when the certificate has no private key, rejects non-RSA certificates, and selects
	 * OAEP when flag bit 0x100 is clear.
	 */
	public static final byte[] decryptMasterKey(ZipStrongEncryptionDecryptingFrame2 _state, byte[] Blob, TElX509Certificate Certificate) {
		byte[] result;
		TElPublicKeyCrypto Crypto;
		byte[] Input;
		byte[] Output;
		int DecryptedSize;
		int i;
		result = SBUtils.emptyArray();
		Crypto = null;
		Input = new byte[0];
		Output = new byte[0];
		FinallyStack:
		try {
			if (Certificate.getPrivateKeyExists()) {
				if (!(Certificate.getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier)) {
					throw new EElZipError(124944, "Invalid certificate algorithm");
				}
				;
				if (!_state.self.getOAEPUsed()) {
					Crypto = new TElRSAPublicKeyCrypto(0, _state.self.FCryptoProviderManager, null);
				} else {
					Crypto = new TElRSAPublicKeyCrypto(12, _state.self.FCryptoProviderManager, null);
				}
				;
				// Takes the payload after the 12-byte header in reverse order: a 140-byte blob
				// gives 128 input bytes, Input[0] = Blob[139] and Input[127] = Blob[12].
				Input = (byte[]) system.fpc_setlength_dynarr_generic(Input, new byte[(Blob != null ? Blob.length : 0) - 12], false, true);
				// copy the blob after its 12-byte header in reverse byte order
				{
					var stop = (Input != null ? Input.length : 0) - 1;
					if (stop >= 0) {
						i = -1;
						do {
							++i;
							Input[i] = (byte) ((int)Blob[((((Input != null ? Input.length : 0) + 11)) - i)] & 0xff);
						} while (!(i == stop));
					}
				}
				;
				// The first decrypt with zero output capacity only yields the needed size; the
				// output is then allocated, decrypted into, and trimmed to the actual count.
				DecryptedSize = 0;
				try {
					Crypto.setKeyMaterial(Certificate.getKeyMaterial());
					DecryptedSize = Crypto.decrypt(Input, 0, Input != null ? Input.length : 0, Output, 0, 0);
					Output = (byte[]) system.fpc_setlength_dynarr_generic(Output, new byte[DecryptedSize], false, true);
					DecryptedSize = Crypto.decrypt(Input, 0, Input != null ? Input.length : 0, Output, 0, DecryptedSize);
					Output = (byte[]) system.fpc_setlength_dynarr_generic(Output, new byte[DecryptedSize], false, true);
				} catch (EObnoRixError e) {
					throw new EElZipError(124943, e.getErrorCode(), "Decryption failed\r\n" + e.getMessage());
				} catch (java.lang.Exception e) {
					if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
						throw new EElZipError(124943, "Decryption failed");
					} else {
						throw e;
					}
				}
				;
				result = Output;
			}
		} finally {
			Object[] tempVar = new Object[] { Crypto };
			SBUtils.freeAndNil(tempVar);
			Crypto = (TElRSAPublicKeyCrypto) ((tempVar[0] instanceof TElRSAPublicKeyCrypto) ? tempVar[0] : null);
			byte[][] tempVar2 = new byte[][] { Input };
			SBUtils.releaseArray(tempVar2);
			Input = tempVar2[0];
			byte[][] tempVar3 = new byte[][] { Output };
			SBUtils.releaseArray(tempVar3);
			Output = tempVar3[0];
		}
		return result;
	}

	/**
	 * Copies header bytes from Buffer into FHeaderData in three stages, advancing StartFrom[0] and
	 * shrinking Size[0] by what it takes, and returns early with FHeaderLoaded false when the
	 * block runs out. Stage one gets the two-byte IV length, stage two the IV plus a four-byte
	 * length (IV length + 6 bytes), and stage three adds that length: IV length 16 and remainder
	 * 60 give 22, then 82 bytes.
	 */
	public static final void loadHeaderBlock(ZipStrongEncryptionDecryptingFrame2 _state, byte[] Buffer, int[] StartFrom, int[] Size) {
		int BlockSize;
		int BlockStart;
		int BlockLen;
		int HeaderSize;
		if (_state.self.FHeaderData == null || _state.self.FHeaderData.length < 2) {
			BlockStart = _state.self.FHeaderData != null ? _state.self.FHeaderData.length : 0;
			BlockLen = 2 - BlockStart;
			// Takes only what this block holds; the rest arrives in the next call.
			if (Size[0] < BlockLen) {
				BlockLen = Size[0];
			}
			;
			if (BlockLen > 0) {
				_state.self.FHeaderData = (byte[]) system.fpc_setlength_dynarr_generic(_state.self.FHeaderData, new byte[BlockStart + BlockLen], false, true);
				SBBufferUtils.sbMove(Buffer, StartFrom[0], _state.self.FHeaderData, BlockStart, BlockLen);
				StartFrom[0] = StartFrom[0] + BlockLen;
				Size[0] = Size[0] - BlockLen;
			}
			;
			if (_state.self.FHeaderData == null || _state.self.FHeaderData.length < 2) {
				return;
			}
			;
		}
		;
		BlockSize = SBZipUtils.bufferToUINT16(_state.self.FHeaderData, 0);
		HeaderSize = BlockSize + 6;
		if ((_state.self.FHeaderData != null ? _state.self.FHeaderData.length : 0) < HeaderSize) {
			BlockStart = _state.self.FHeaderData != null ? _state.self.FHeaderData.length : 0;
			BlockLen = HeaderSize - BlockStart;
			if (Size[0] < BlockLen) {
				BlockLen = Size[0];
			}
			;
			if (BlockLen > 0) {
				_state.self.FHeaderData = (byte[]) system.fpc_setlength_dynarr_generic(_state.self.FHeaderData, new byte[BlockStart + BlockLen], false, true);
				SBBufferUtils.sbMove(Buffer, StartFrom[0], _state.self.FHeaderData, BlockStart, BlockLen);
				StartFrom[0] = StartFrom[0] + BlockLen;
				Size[0] = Size[0] - BlockLen;
			}
			;
			if ((_state.self.FHeaderData != null ? _state.self.FHeaderData.length : 0) < HeaderSize) {
				return;
			}
			;
		}
		;
		// The remaining length sits right after the IV, at offset IV length + 2.
		HeaderSize = HeaderSize + SBZipUtils.bufferToUINT32(_state.self.FHeaderData, BlockSize + 2);
		// Headers over 65536 bytes are rejected before anything is allocated for them.
		if (HeaderSize > 65536) {
			throw new EElZipError(124960, "Invalid encrypted data");
		}
		;
		if ((_state.self.FHeaderData != null ? _state.self.FHeaderData.length : 0) < HeaderSize) {
			BlockStart = _state.self.FHeaderData != null ? _state.self.FHeaderData.length : 0;
			BlockLen = HeaderSize - BlockStart;
			if (Size[0] < BlockLen) {
				BlockLen = Size[0];
			}
			;
			if (BlockLen > 0) {
				_state.self.FHeaderData = (byte[]) system.fpc_setlength_dynarr_generic(_state.self.FHeaderData, new byte[BlockStart + BlockLen], false, true);
				SBBufferUtils.sbMove(Buffer, StartFrom[0], _state.self.FHeaderData, BlockStart, BlockLen);
				StartFrom[0] = StartFrom[0] + BlockLen;
				Size[0] = Size[0] - BlockLen;
			}
			;
			if ((_state.self.FHeaderData != null ? _state.self.FHeaderData.length : 0) < HeaderSize) {
				return;
			}
			;
		}
		;
		// Bytes after the header stay in Buffer for processBlock to decrypt.
		_state.self.FHeaderLoaded = true;
	}

	@Override
	public void processBlock(byte[] Buffer, int StartFrom, int[] Size) {

		ZipStrongEncryptionDecryptingFrame2 _state = new ZipStrongEncryptionDecryptingFrame2();

		int BlockStart;
		boolean KeyDecrypted;

		TSBString _password = new TSBString();
		TSBBoolean _cancel = new TSBBoolean();
		byte[] Buf;
		Buf = new byte[0];

		_state.self = this;
		TSBString.assign("").fpcDeepCopy(_password);
		TSBBoolean.assign(false).fpcDeepCopy(_cancel);
		// The header phase runs once per entry; later calls go straight to decryption.
		if (!_state.self.FHeaderLoaded) {
			int[] tempVar = new int[] { StartFrom };
			int[] tempVar2 = new int[] { Size[0] };
			loadHeaderBlock(_state, Buffer, tempVar, tempVar2);
			StartFrom = tempVar[0];
			Size[0] = tempVar2[0];
			if (!_state.self.FHeaderLoaded) {
				return;
			}
			;
			parseHeader();
			// A master key already held is tried first when its length matches the key size, e.g.
			// 32 bytes for 256 bits.
			KeyDecrypted = ((_state.self.FKeyLength) >>> 3) == (_state.self.FMasterSessionKey != null ? _state.self.FMasterSessionKey.length : 0);
			if (KeyDecrypted) {
				try {
					initializeFileDecryption();
				} catch (java.lang.Exception e) {
					// Failures the default handler does not claim discard the key and fall through
					// to the password attempt; claimed ones propagate.
					if (SBBaseClasses.defaultExceptionHandler(e, "")) {
						throw e;
					} else {
						_state.self.FMasterSessionKey = new byte[] {};
						KeyDecrypted = false;
					}
				}
			}
			;
			if (!KeyDecrypted) {
				if (_state.self.getPasswordUsed()) {
					// A password is asked for only when flag bit 0x1 is set, and an empty answer
					// skips the attempt; Triple DES derives a 192-bit master key regardless of
					// FKeyLength.
					_state.self.doPasswordNeeded(_state.self.FProcessingEntry, _password, _cancel);
					if ((_password.value != null ? _password.value.length() : 0) > 0) {
						_state.self.FPassword = TSBString.assign(_password);
						if (!_state.self.getTripleDESUsed()) {
							_state.self.FMasterSessionKey = _state.self.deriveKey(SBUtils.bytesOfString(TSBString.assign(_password)), _state.self.FKeyLength);
						} else {
							_state.self.FMasterSessionKey = _state.self.deriveKey(SBUtils.bytesOfString(TSBString.assign(_password)), 192);
						}
						;
						try {
							initializeFileDecryption();
							KeyDecrypted = true;
						} catch (java.lang.Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, "")) {
								throw e;
							} else {
								_state.self.FMasterSessionKey = new byte[] {};
							}
						}
					}
				}
				;
			}
			;
			if (!KeyDecrypted) {
				if (_state.self.getPublicKeyUsed()) {
					// Clearing the password makes the final error report the certificate attempt
					// rather than an invalid password.
					_password.value = "";
					_state.self.doPrivateKeyNeeded();
					// BlockStart is reused to hold FRecipient's index, which is checked after the
					// handler may have replaced the certificate.
					BlockStart = _state.self.recipientIndex(_state.self.FRecipient);
					if ((_state.self.FRecipient.getPrivateKeyExists()) && BlockStart >= 0) {
						_state.self.FMasterSessionKey = decryptMasterKey(_state, _state.self.FRecipientKeyBlobs[BlockStart], _state.self.FRecipient);
						try {
							initializeFileDecryption();
							KeyDecrypted = true;
						} catch (java.lang.Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, "")) {
								throw e;
							} else {
								_state.self.FMasterSessionKey = new byte[] {};
							}
						}
					}
				}
				;
			}
			;
			// The error reflects the last attempt: a non-empty password means a wrong password, a
			// listed recipient means its key failed, and otherwise the missing password or
			// certificate is reported depending on flag bit 0x2.
			if (!KeyDecrypted) {
				if ((_password.value != null ? _password.value.length() : 0) > 0) {
					throw new EElZipError(124937, "Invalid password");
				} else {
					if (_state.self.recipientIndex(_state.self.FRecipient) >= 0) {
						throw new EElZipError(124938, "Invalid recipient key");
					} else {
						if (!_state.self.getPublicKeyUsed()) {
							throw new EElZipError(124940, "Decryption failed : no password specified");
						} else {
							throw new EElZipError(124941, "Decryption failed : no certificate");
						}
					}
				}
			}
			;
		}
		;
		// StartFrom and Size were already moved past any header bytes, so only ciphertext after
		// the header reaches the cipher.
		if (Size[0] > 0) {
			int DecryptedSize = 0;
			byte[][] tempVar3 = new byte[][] { Buf };
			// The zero-capacity call returns the needed size, and the second call with the same
			// input does the decryption; the plaintext goes to doOutputData and the buffer is then
			// released.
			DecryptedSize = _state.self.FFileCrypto.decryptUpdate(Buffer, StartFrom, Size[0], tempVar3, 0, DecryptedSize);
			Buf = tempVar3[0];
			if (DecryptedSize > 0) {
				Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[DecryptedSize], false, true);
				byte[][] tempVar4 = new byte[][] { Buf };
				DecryptedSize = _state.self.FFileCrypto.decryptUpdate(Buffer, StartFrom, Size[0], tempVar4, 0, DecryptedSize);
				Buf = tempVar4[0];
				_state.self.doOutputData(Buf, 0, DecryptedSize);
				byte[][] tempVar5 = new byte[][] { Buf };
				SBUtils.releaseArray(tempVar5);
				Buf = tempVar5[0];
			}
			;
		}
		;
	}

	@Override
	public void finalizeProcessing() {
		byte[] Buf;
		Buf = new byte[0];

		int DecryptedSize = 0;
		if (FFileCrypto != null) {
			byte[][] tempVar = new byte[][] { Buf };
			DecryptedSize = FFileCrypto.finalizeDecryption(tempVar, 0, DecryptedSize);
			Buf = tempVar[0];
			if (DecryptedSize > 0) {
				Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[DecryptedSize], false, true);
				byte[][] tempVar4 = new byte[][] { Buf };
				DecryptedSize = FFileCrypto.finalizeDecryption(tempVar4, 0, DecryptedSize);
				Buf = tempVar4[0];
				doOutputData(Buf, 0, DecryptedSize);
				byte[][] tempVar5 = new byte[][] { Buf };
				SBUtils.releaseArray(tempVar5);
				Buf = tempVar5[0];
			}
			;
			Object[] tempVar2 = new Object[] { FFileCrypto };
			SBUtils.freeAndNil(tempVar2);
			this.FFileCrypto = (TElSymmetricCrypto) ((tempVar2[0] instanceof TElSymmetricCrypto) ? tempVar2[0] : null);
			Object[] tempVar3 = new Object[] { FFileKey };
			SBUtils.freeAndNil(tempVar3);
			this.FFileKey = (TElSymmetricKeyMaterial) ((tempVar3[0] instanceof TElSymmetricKeyMaterial) ? tempVar3[0] : null);
		}
		;
		super.finalizeProcessing();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public int getFileCRC32() {
		return this.FFileCRC32;
	}

	public long getFileSize() {
		return this.FFileSize;
	}

	/**
	 * OAEP is selected when bit 0x100 is clear, the reverse of how the other flags are tested.
	 */
	public final boolean getOAEPUsed() {
		return (FFlags & 0x100) == 0;
	}

	/**
	 * Returns a copy, so changing it has no effect; use setOnPrivateKeyNeeded to change the
	 * handler.
	 */
	public TSBZipPrivateKeyNeededEvent getOnPrivateKeyNeeded() {
		TSBZipPrivateKeyNeededEvent tmpresult = new TSBZipPrivateKeyNeededEvent();
		this.FOnPrivateKeyNeeded.fpcDeepCopy(tmpresult);
		return tmpresult;
	}

	public String getPassword() {
		return this.FPassword;
	}

	public final boolean getPasswordUsed() {
		return (FFlags & 0x1) != 0;
	}

	public final boolean getPublicKeyUsed() {
		return (FFlags & 0x2) != 0;
	}

	public TElX509Certificate getRecipient() {
		return this.FRecipient;
	}

	public final boolean getTripleDESUsed() {
		return (FFlags & 0x4000) != 0;
	}

	public void setFileCRC32(int Value) {
		this.FFileCRC32 = Value;
	}

	public void setFileSize(long Value) {
		this.FFileSize = Value;
	}

	/**
	 * Copies the record into the field rather than keeping the caller's object.
	 */
	public void setOnPrivateKeyNeeded(TSBZipPrivateKeyNeededEvent Value) {
		Value.fpcDeepCopy(this.FOnPrivateKeyNeeded);
	}

	public void setPassword(String Value) {
		this.FPassword = Value;
	}

	/**
	 * Replaces the certificate without freeing the previous one; Destroy frees whichever
	 * certificate is held at that time.
	 */
	public void setRecipient(TElX509Certificate Value) {
		this.FRecipient = Value;
	}

}
