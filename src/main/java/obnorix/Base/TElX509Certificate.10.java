package obnorix.Base;
import java.io.InputStream;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject {
	protected TElPublicKeyMaterial FKeyMaterial;

	/**
	 * Decrypts dataSize bytes of data with 3DES-EDE in CBC mode and returns the number of bytes
	 * written. The key wrap steps call this with usePadding false, so every block is kept; the
	 * content uses PKCS#5 padding. The result is returned through dest[0], and both the cipher and
	 * the key material are freed even when decryption throws.
	 */
	public static final int des3EDEDecrypt(Pkcs15Vars vars,
			byte[] decryptionKey, byte[] iv, byte[] data, int dataOffset,
			int dataSize, byte[][] dest, int destOffset, boolean usePadding) {
		int result;
		TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
		TElSymmetricCrypto des3 = new TEl3DESSymmetricCrypto(
				TByteArrayConst.assign(SBConstants.SB_OID_DES_EDE3_CBC),
				TSBSymmetricCryptoMode.cmDefault, null);

		try {
			keyMaterial.setKey(decryptionKey);
			keyMaterial.setIV(iv);
			des3.setKeyMaterial(keyMaterial);

			if (!usePadding)
				des3.setPadding(TSBSymmetricCipherPadding.cpNone);
			else
				des3.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

			// decrypt takes its output through a one-element holder. It is copied back so the
			// caller sees any array that decrypt replaced.
			byte[][] destHolder = { dest[0] };
			result = des3.decrypt(data, dataOffset, dataSize, destHolder,
					destOffset, dataSize);
			dest[0] = destHolder[0];
		} finally {
			// freeAndNil works on a holder array, so each object is wrapped and read back after
			// release.
			Object[] des3Holder = { des3 };
			SBUtils.freeAndNil(des3Holder);
			des3 = (TElSymmetricCrypto) des3Holder[0];
			Object[] keyMaterialHolder = { keyMaterial };
			SBUtils.freeAndNil(keyMaterialHolder);
			keyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];
		}

		return result;
	}

	/**
	 * Decrypts a password-protected PKCS#15 private key in buffer and loads it into this
	 * certificate. Errors: 513 for bad structure, 20482 for a wrong passphrase, 20483 or 20485 for
	 * a missing key, and 20495 for missing RSA material.
	 */
	public final void loadKeyFromBufferPKCS15(byte[] buffer, String passphrase) {
		try {
			Pkcs15Vars vars = new Pkcs15Vars();

			TSBInteger keyLen = new TSBInteger();
			byte[] countingKey = new byte[0];
			byte[] decData = new byte[0];
			byte[] lastBlock = new byte[0];
			byte[] innerIV = new byte[0];
			byte[] doubleIV = new byte[0];
			byte[] contentKey = new byte[0];
			byte[] decodedKeyData = new byte[0];
			byte[] encodedKey = new byte[0];

			byte[] encKey;
			byte[] salt;
			int iterationCount;
			byte[] keyIV;
			byte[] contentIV;
			byte[] encData;

			// The certificate must already hold RSA key material, because its public modulus and
			// exponent are used later to rebuild the private key.
			if ((FKeyMaterial == null) || (!(FKeyMaterial instanceof TElRSAKeyMaterial)))
				throw new EElX509Error(20495, "Invalid key material");

			TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
			TElASN1ConstrainedTag tag1, tag2, tag3, tag4, tag5;

			try {
				if (tag.loadFromBufferSingle(buffer) == -1)
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 48, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag1 = (TElASN1ConstrainedTag) tag.getField(0);

				if ((tag1.getCount() != 2) || (!tag1.getField(0).checkType((byte) 6, false))
						|| (!SBBufferUtils.compareContent(SBConstants.SB_OID_PKCS15,
								((TElASN1SimpleTag) tag1.getField(0)).getContent()))
						|| (!tag1.getField(1).checkType((byte) 0xA0, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag1 = (TElASN1ConstrainedTag) tag1.getField(1);

				if ((tag1.getCount() != 1) || (!tag1.getField(0).checkType((byte) 0x30, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag2 = (TElASN1ConstrainedTag) tag1.getField(0);

				if ((tag2.getCount() < 2) || (!tag2.getField(0).checkType((byte) 2, false)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if (!tag2.getField(1).checkType((byte) 0x30, true))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag3 = (TElASN1ConstrainedTag) tag2.getField(1);

				boolean found = false;

				// The first 0xA0-tagged child is taken, and any later ones are ignored. The same
				// first-match rule applies to the 0xA1 and 0xA2 searches below.
				for (int i = 0, last = tag3.getCount() - 1; i <= last; ++i)
					if (tag3.getField(i).checkType((byte) 0xA0, true)) {
						found = true;
						tag3 = (TElASN1ConstrainedTag) tag3.getField(i);
						break;
					}

				if (!found)
					throw new EElX509Error(20483, "Private key not found");

				found = false;

				for (int i1 = 0, last = tag3.getCount() - 1; i1 <= last; ++i1)
					if (tag3.getField(i1).checkType((byte) 0xA0, true)) {
						found = true;
						tag3 = (TElASN1ConstrainedTag) tag3.getField(i1);
						break;
					}

				if (!found)
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if ((tag3.getCount() < 1) || (!tag3.getField(0).checkType((byte) 0x30, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag3 = (TElASN1ConstrainedTag) tag3.getField(0);

				found = false;

				for (int i2 = 0, last = tag3.getCount() - 1; i2 <= last; ++i2)
					if (tag3.getField(i2).checkType((byte) 0xA1, true)) {
						found = true;
						tag3 = (TElASN1ConstrainedTag) tag3.getField(i2);
						break;
					}

				if (!found)
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if ((tag3.getCount() < 1) || (!tag3.getField(0).checkType((byte) 0x30, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag3 = (TElASN1ConstrainedTag) tag3.getField(0);

				found = false;

				for (int i3 = 0, last = tag3.getCount() - 1; i3 <= last; ++i3)
					if (tag3.getField(i3).checkType((byte) 0xA2, true)) {
						found = true;
						tag3 = (TElASN1ConstrainedTag) tag3.getField(i3);
						break;
					}

				if (!found)
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if ((tag3.getCount() < 3) || (!tag3.getField(0).checkType((byte) 2, false))
						|| (!tag3.getField(1).checkType((byte) 0x31, true))
						|| (!tag3.getField(2).checkType((byte) 0x30, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				// tag3 holds the version, the recipient infos (SET) and the encrypted content info.

				tag1 = (TElASN1ConstrainedTag) tag3.getField(1);
				tag2 = (TElASN1ConstrainedTag) tag3.getField(2);

				if (!tag1.getField(0).checkType((byte) 0xA3, true))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag3 = (TElASN1ConstrainedTag) tag1.getField(0);

				if (tag3.getCount() != 4)
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if ((!tag3.getField(0).checkType((byte) 2, false))
						|| (!tag3.getField(1).checkType((byte) 0xA0, true))
						|| (!tag3.getField(2).checkType((byte) 0x30, true))
						|| (!tag3.getField(3).checkType((byte) 4, false)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag4 = (TElASN1ConstrainedTag) tag3.getField(1);

				tag1 = (TElASN1ConstrainedTag) tag3.getField(2);
				encKey = ((TElASN1SimpleTag) tag3.getField(3)).getContent();

				// The wrapped key must be whole 8-byte blocks and at least two blocks long. The
				// unwrap below reads the last two blocks.
				if ((encKey == null) || (encKey.length < 16) || ((encKey.length % 8) != 0))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				// Only PBKDF2-based password recipients are accepted; any other key derivation
				// layout is rejected.
				if (tag4.getCount() == 2) {
					if (!tag4.getField(0).checkType((byte) 6, false))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) tag4.getField(0)).getContent(),
							SBConstants.SB_OID_PBKDF2))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!tag4.getField(1).checkType((byte) 0x30, true))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					tag5 = (TElASN1ConstrainedTag) tag4.getField(1);

					if ((tag5.getCount() != 2) || (!tag5.getField(0).checkType((byte) 4, false))
							|| (!tag5.getField(1).checkType((byte) 2, false)))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					salt = ((TElASN1SimpleTag) tag5.getField(0)).getContent();
					iterationCount = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) tag5.getField(1));

					if (tag1.getCount() != 2)
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!tag1.getField(0).checkType((byte) 6, false))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) tag1.getField(0)).getContent(),
							SBConstants.SB_OID_PWRI_KEK))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!tag1.getField(1).checkType((byte) 0x30, true))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					tag1 = (TElASN1ConstrainedTag) tag1.getField(1);

					if ((tag1.getCount() != 2) || (!tag1.getField(0).checkType((byte) 6, false))
							|| (!SBBufferUtils.compareContent(((TElASN1SimpleTag) tag1.getField(0)).getContent(),
									SBConstants.SB_OID_DES_EDE3_CBC))
							|| (!tag1.getField(1).checkType((byte) 4, false)))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					keyIV = ((TElASN1SimpleTag) tag1.getField(1)).getContent();

					if ((tag2.getCount() != 3) || (!tag2.getField(0).checkType((byte) 6, false)))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) tag2.getField(0)).getContent(),
							SBConstants.SB_OID_DATA))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!tag2.getField(1).checkType((byte) 0x30, true))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!tag2.getField(2).checkType((byte) 0x80, false))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					encData = ((TElASN1SimpleTag) tag2.getField(2)).getContent();

					tag1 = (TElASN1ConstrainedTag) tag2.getField(1);

					// The content must use 3DES-EDE-CBC with an OCTET STRING IV. Any other
					// algorithm is rejected.
					if (tag1.getCount() == 2)
						if (tag1.getField(0).checkType((byte) 6, false)) {
							if ((!SBBufferUtils.compareContent(((TElASN1SimpleTag) tag1.getField(0)).getContent(),
									SBConstants.SB_OID_DES_EDE3_CBC)) || (!tag1.getField(1).checkType((byte) 4, false)))
								throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

							contentIV = ((TElASN1SimpleTag) tag1.getField(1)).getContent();
						} else
							throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
					else
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				} else
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

			} finally {
				// The parse tree is freed before decryption starts. The byte arrays taken from it
				// (salt, encKey, keyIV, contentIV, encData) are used after this point.
				Object[] tagHolder = { tag };
				SBUtils.freeAndNil(tagHolder);
				tag = (TElASN1ConstrainedTag) tagHolder[0];
			}

			// Derive the key encryption key from the passphrase.
			byte[][] countingKeyHolder = { countingKey };
			// The key-encryption key is 3 * 8 = 24 bytes, the 3DES key size.
			deriveKeyKDF2(vars, passphrase, salt, iterationCount, 3 * 8,
					countingKeyHolder);
			countingKey = countingKeyHolder[0];

			// Unwrap the content key: the last block is decrypted first, using the
			// previous ciphertext block as IV, and gives the IV for the remaining blocks.
			doubleIV = (byte[]) system.fpc_setlength_dynarr_generic(doubleIV,
					new byte[8], false, true);
			lastBlock = (byte[]) system.fpc_setlength_dynarr_generic(lastBlock,
					new byte[8], false, true);
			innerIV = (byte[]) system.fpc_setlength_dynarr_generic(innerIV,
					new byte[8], false, true);
			decData = (byte[]) system.fpc_setlength_dynarr_generic(decData,
					new byte[encKey != null ? encKey.length : 0], false, true);

			// encKey is at least 16 bytes and a multiple of 8 (checked above), so both offsets are
			// in range. For a 40-byte encKey, doubleIV is bytes 24..31 and lastBlock is bytes
			// 32..39.
			SBBufferUtils.sbMove(encKey, (encKey != null ? encKey.length : 0) - 16, doubleIV, 0, 8);
			SBBufferUtils.sbMove(encKey, (encKey != null ? encKey.length : 0) - 8, lastBlock, 0, 8);

			byte[][] innerIVHolder = { innerIV };
			// Decrypting the last block with the block before it as IV gives innerIV. The
			// remaining blocks need that IV, so this step must come first.
			des3EDEDecrypt(vars, countingKey, doubleIV, lastBlock, 0, 8,
					innerIVHolder, 0, false);
			innerIV = innerIVHolder[0];

			// Only the first length-8 bytes are decrypted here, because the last block was already
			// handled. With 40 bytes, 32 bytes are decrypted.
			int decDataLength = (encKey != null ? encKey.length : 0) - 8;
			byte[][] decDataHolder = { decData };
			des3EDEDecrypt(vars, countingKey, innerIV, encKey, 0, decDataLength,
					decDataHolder, 0, false);
			decData = decDataHolder[0];

			// Putting innerIV into the last 8 bytes gives the full first-pass plaintext. The outer
			// decryption with keyIV then runs over the whole buffer.
			SBBufferUtils.sbMove(innerIV, 0, decData, (encKey != null ? encKey.length : 0) - 8, 8);

			int decryptedLength = decData != null ? decData.length : 0;
			byte[][] keyBlockHolder = { encKey };
			// The result goes into a new holder seeded with encKey. Read keyBlock from the holder,
			// not from encKey.
			des3EDEDecrypt(vars, countingKey, keyIV, decData, 0, decryptedLength,
					keyBlockHolder, 0, false);
			byte[] keyBlock = keyBlockHolder[0];

			// The first byte holds the key length, bytes 1..3 check against bytes 4..6.
			if ((keyBlock == null) || (keyBlock.length < 28))
				throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

			// 0x18 is 24, the 3DES key length. A wrong passphrase gives a random first byte, so it
			// is reported as a password error.
			if (((keyBlock[0] & 255) != 0x18))
				throw new EElX509Error(20482, "Invalid password");

			// Each of bytes 1..3 must OR with the matching byte 4..6 to 0xFF. Any other value
			// rejects the block.
			if ((((((keyBlock[4] & 255) | (keyBlock[1] & 255)) & 255) != 255)
					|| (((keyBlock[5] & 255) | (keyBlock[2] & 255)) & 255) != 255)
						|| (((keyBlock[6] & 255) | (keyBlock[3] & 255)) & 255) != 255)
				throw new EElX509Error(20485, "No private key found");

			contentKey = (byte[]) system.fpc_setlength_dynarr_generic(contentKey, new byte[24], false, true);
			// The content key is taken from offset 4, after the length byte and the three check
			// bytes.
			SBBufferUtils.sbMove(keyBlock, 4, contentKey, 0, 24);

			// Decrypt the content with the unwrapped key.
			decodedKeyData = (byte[]) system.fpc_setlength_dynarr_generic(decodedKeyData,
					new byte[encData != null ? encData.length : 0], false, true);
			int encDataLength = encData != null ? encData.length : 0;
			byte[][] decodedKeyDataHolder = { decodedKeyData };
			// Padding is on here, so the returned length can be shorter than encData. The buffer
			// is cut to that length just below.
			int keyDataLength = des3EDEDecrypt(vars, contentKey, contentIV, encData, 0,
					encDataLength, decodedKeyDataHolder, 0, true);
			decodedKeyData = (byte[]) system.fpc_setlength_dynarr_generic(decodedKeyDataHolder[0],
					new byte[keyDataLength], false, true);
			byte[] encryptionKey;
			byte[] hmacKey;

			tag = TElASN1ConstrainedTag.createInstance();

			try {
				// The decrypted content must be a single SEQUENCE of exactly five primitive
				// values. Only the first two are used.
				if (tag.loadFromBuffer(decodedKeyData)) {
					if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 0x30, true)))
						throw new EElX509Error(20485, "No private key found");

					tag1 = (TElASN1ConstrainedTag) tag.getField(0);

					if (((tag1.getCount() != 5) || (tag1.getField(0).getIsConstrained())) || (tag1.getField(1).getIsConstrained())
							|| (tag1.getField(2).getIsConstrained()) || (tag1.getField(3).getIsConstrained())
							|| (tag1.getField(4).getIsConstrained()))
						throw new EElX509Error(20485, "No private key found");

					encryptionKey = ((TElASN1SimpleTag) tag1.getField(0)).getContent();
					hmacKey = ((TElASN1SimpleTag) tag1.getField(1)).getContent();
				} else
					throw new EElX509Error(20485, "No private key found");
			} finally {
				Object[] tagHolder2 = { tag };
				SBUtils.freeAndNil(tagHolder2);
				tag = (TElASN1ConstrainedTag) tagHolder2[0];
			}

			// Rebuild the private key from the certificate's public part and the decrypted values.
			byte[] currentKey = ((TElRSAKeyMaterial) FKeyMaterial).getPublicModulus();
			byte[] currentExp  = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();

			// Empty values mean the decrypted content held no usable key, so this is reported as a
			// missing key rather than as bad ASN.1.
			if ((((encryptionKey != null ? encryptionKey.length : 0) == 0) || ((hmacKey != null ? hmacKey.length : 0) == 0)))
				throw new EElX509Error(20485, "No private key found");

			if ((((currentKey != null ? currentKey.length : 0) == 0) || ((currentExp != null ? currentExp.length : 0) == 0)))
				throw new EElX509Error(20495, "Invalid key material");

			// keyLen is reset to 0 so the first encode call sizes the output from zero.
			TSBInteger.assign(0).fpcDeepCopy(keyLen);

			// The first call only reports the needed buffer size.
			((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(currentKey, 0, currentKey != null ? currentKey.length : 0, currentExp, 0,
					currentExp != null ? currentExp.length : 0, currentExp, 0, 0, encryptionKey, 0, encryptionKey != null ? encryptionKey.length : 0,
					hmacKey, 0, hmacKey != null ? hmacKey.length : 0, encodedKey, 0, keyLen);

			// The buffer is sized to the length reported by the first call before the second call
			// fills it.
			encodedKey = (byte[]) system.fpc_setlength_dynarr_generic(encodedKey, new byte[TSBInteger.assign(keyLen)], false, true);

			((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(currentKey, 0, currentKey != null ? currentKey.length : 0, currentExp, 0,
					currentExp != null ? currentExp.length : 0, currentExp, 0, 0, encryptionKey, 0, encryptionKey != null ? encryptionKey.length : 0,
					hmacKey, 0, hmacKey != null ? hmacKey.length : 0, encodedKey, 0, keyLen);

			// Write the key for real.
			loadKeyFromBuffer(encodedKey, 0, TSBInteger.assign(keyLen));

			// The key is only counted as loaded when the certificate reports a private key and the
			// material is valid.
			if ((!getPrivateKeyExists()) || (!FKeyMaterial.getValid()))
				throw new EElX509Error(20485, "No private key found");
		} catch (Throwable thrown) {
			// Every failure, including the EElX509Error codes above, leaves through rethrow$.
			throw rethrow$(thrown);
		}
	}

	/**
	 * A count of 0 reads all bytes left in the stream. Otherwise the smaller of count and the
	 * remaining bytes is read.
	 */
	public final void loadKeyFromStreamPKCS15(TElStream stream, String passphrase, int count) {

		byte[] buffer = new byte[]{};
		int size = (int) (count != 0 ? SBUtils.min((long) (int) SBStreams.streamBytesRemaining(stream), (long) count) : SBStreams.streamBytesRemaining(stream));
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size], false, true);

		try {
			byte[][] bufferHolder = { buffer };
			SBStreams.streamRead(stream, bufferHolder, 0, buffer != null ? buffer.length : 0);
			buffer = bufferHolder[0];
			loadKeyFromBufferPKCS15(buffer, passphrase);
		} finally {
			// The read buffer is released even when parsing or decryption fails.
			byte[][] releaseHolder = { buffer };
			SBUtils.releaseArray(releaseHolder);
			buffer = releaseHolder[0];
		}

	}

	/**
	 * count is passed straight to streamToBuffer, so its meaning for 0 depends on that method.
	 */
	public final void loadKeyFromStreamPKCS15(InputStream stream, String passphrase, int count) {
		int size = count;
		loadKeyFromBufferPKCS15(SBUtils.streamToBuffer(stream, size), passphrase);
	}

	/**
	 * A null buffer is passed as length 0 to the ranged overload.
	 */
	public final int loadKeyFromBufferPVK(byte[] buffer, String passphrase) {
		return loadKeyFromBufferPVK(buffer, 0, buffer != null ? buffer.length : 0,
				passphrase);
	}
}
