package obnorix.Base;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject {

	protected TElPublicKeyMaterial FKeyMaterial;

	protected boolean FCheckFormatOnly;

	/**
	 * Loads a private key from a PVK blob, which may also be Base64 or Unicode Base64 text.
	 * Returns 0 on success, 20481 for a malformed blob or a key that is not secret, and 20482 when
	 * the password matches neither key derivation.
	 */
	public final int loadKeyFromBufferPVK(byte[] buffer, int offset, int size, String password) {
		TPVKHeader Head = new TPVKHeader();
		TRC4Context RC4Ctx = new TRC4Context();
		byte[] Salt = new byte[0];
		byte[] KeyData = new byte[0];
		byte[] EncBlob = new byte[0];
		byte[] KeyBlob = new byte[0];
		byte[] ParsedKey = new byte[0];

		int Result;
		byte[] CBuffer = new byte[0];

		boolean KeyValid;

		try
		{
			// When the caller's whole array is the region, it is cloned as is; otherwise exactly
			// size bytes are copied out from offset.
			if ((offset == 0) && ((((buffer!=null)? Integer.valueOf(buffer.length): Integer.valueOf(0)).intValue()) <= size))
				CBuffer = SBBufferUtils.cloneArray(buffer);
			else
			{
				KeyData = (byte[]) system.fpc_setlength_dynarr_generic(KeyData, new byte[size], false, true);
				SBBufferUtils.sbMove(buffer, offset, KeyData, 0, size);
				CBuffer = KeyData;
			}
			// Text input is detected by content alone, so binary PVK data must not pass as a
			// Base64 sequence.
			if (SBPEM.isBase64UnicodeSequence(CBuffer, 0, (((CBuffer!=null)? Integer.valueOf(CBuffer.length): Integer.valueOf(0)).intValue())) )
			{
				EncBlob = (byte[]) system.fpc_setlength_dynarr_generic(EncBlob, new byte[size], false, true);
				byte[][] stRefEncBlob;
				stRefEncBlob = new byte[1][];
				system.fpc_initialize_array_dynarr(stRefEncBlob, 0);
				stRefEncBlob[0] = EncBlob;
				int[] stRefSize;
				stRefSize = new int[1];
				stRefSize[0] = size;
				try { SBEncoding.base64UnicodeDecode(CBuffer, stRefEncBlob, stRefSize); }
				finally { EncBlob = stRefEncBlob[0]; }
				// After decoding, size holds the decoded length rather than the input length.
				size = stRefSize[0];
			}
			else
				if (SBPEM.isBase64Sequence(CBuffer, 0, (((CBuffer!=null)? Integer.valueOf(CBuffer.length): Integer.valueOf(0)).intValue())) )
				{
					EncBlob = (byte[]) system.fpc_setlength_dynarr_generic(EncBlob, new byte[size], false, true);
					byte[][] stRefEncBlob2;
					stRefEncBlob2 = new byte[1][];
					system.fpc_initialize_array_dynarr(stRefEncBlob2, 0);
					stRefEncBlob2[0] = EncBlob;
					int[] stRefSize2;
					stRefSize2 = new int[1];
					stRefSize2[0] = size;
					try { SBEncoding.base64Decode(CBuffer, stRefEncBlob2, stRefSize2); }
					finally { EncBlob = stRefEncBlob2[0]; }
					size = stRefSize2[0];
				}
				else
					EncBlob = CBuffer;
			// Trims the decode buffer to the decoded length. For raw input EncBlob is CBuffer, so
			// this only matters on the text paths.
			EncBlob = (byte[]) system.fpc_setlength_dynarr_generic(EncBlob, new byte[size], false, true);

			// Base64-encoded input is decoded and loaded again
			if (CBuffer != EncBlob)
				return loadKeyFromBufferPVK(EncBlob, password);

			// 24 bytes is the fixed header, so shorter input cannot hold one.
			if (size < 24)
				return 20481;

			Head.magic = SBUtils.getInt32(CBuffer, 0);
			Head.reserved = SBUtils.getInt32(CBuffer, 4);
			Head.keytype = SBUtils.getInt32(CBuffer, 8);
			Head.encrypted = SBUtils.getInt32(CBuffer, 12);
			Head.saltlen = SBUtils.getInt32(CBuffer, 16);
			Head.keylen = SBUtils.getInt32(CBuffer, 20);

			// the 24-byte PVK header must be followed by exactly the salt and the key data
			if  (  ((Head.magic & 0xffffffff) != 0xb0b5f11e ) 
				|| (Head.reserved != 0) 
				|| (Head.keytype < 1) || (Head.keytype > 2) 
				|| (Head.encrypted < 0) || (Head.encrypted > 1)
				|| ((Head.saltlen != 0) && (Head.saltlen != 16)) 
				|| ((Head.saltlen + 24 + Head.keylen) != size) )
				return 20481;

			KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[Head.keylen], false, true);

			// The unsigned compare also rejects a negative keylen, because it sorts above 8.
			if (Integer.compareUnsigned(Head.keylen, 8) < 0)
				return 20481;

			// the first 8 bytes of the key blob are stored unencrypted
			SBBufferUtils.sbMove(CBuffer, 24 + Head.saltlen, KeyBlob, 0, 8);

			// An encrypted flag with no salt falls through to the plain copy below, so the key
			// bytes are used undecrypted.
			if ((Head.encrypted == 1) && (Head.saltlen == 16))
			{
				Salt = (byte[]) system.fpc_setlength_dynarr_generic(Salt, new byte[16], false, true);
				SBBufferUtils.sbMove(CBuffer, 24, Salt, 0, (((Salt!=null)? Integer.valueOf(Salt.length): Integer.valueOf(0)).intValue()));
				// pvk_CheckKey reads the 4 bytes right after the plain 8, so the blob must hold at
				// least 12 bytes.
				if (Head.keylen - 8 < 4)
					return 20481;

				byte[] DerivedKey = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), Salt, false);
				byte[][] stRefKeyBlob;
				stRefKeyBlob = new byte[1][];
				system.fpc_initialize_array_dynarr(stRefKeyBlob, 0);
				stRefKeyBlob[0] = KeyBlob;
				// Bytes 8 to 11 go to pvk_CheckKey at blob offset 8, and RC4Ctx is kept from that
				// call. The tail decryption below reuses it, so the order of these calls must not
				// change.
				KeyValid = SBX509.pvk_CheckKey(DerivedKey, CBuffer, (24 + Head.saltlen + 8), stRefKeyBlob, 8, RC4Ctx);
				KeyBlob = stRefKeyBlob[0];

				// retry with the other kind of key derivation
				if (!KeyValid)
				{
					// The second attempt uses the same salt and password and flips only the last
					// derivation flag.
					byte[] DerivedKey2 = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), Salt, true);
					byte[][] stRefKeyBlob2;
					stRefKeyBlob2 = new byte[1][];
					system.fpc_initialize_array_dynarr(stRefKeyBlob2, 0);
					stRefKeyBlob2[0] = KeyBlob;
					KeyValid = SBX509.pvk_CheckKey(DerivedKey2, CBuffer, (24 + Head.saltlen + 8), stRefKeyBlob2, 8, RC4Ctx);
					KeyBlob = stRefKeyBlob2[0];
					if (!KeyValid)
						return 20482;
				}

				// The ciphertext after the first 12 bytes is decrypted with the same RC4Ctx and
				// placed at KeyBlob offset 12. Keylen 596 gives 584 bytes here.
				EncBlob = (byte[]) system.fpc_setlength_dynarr_generic(EncBlob, new byte[Head.keylen - 12], false, true);
				SBBufferUtils.sbMove(CBuffer, (24 + Head.saltlen + 12), EncBlob, 0, (((EncBlob!=null)? Integer.valueOf(EncBlob.length): Integer.valueOf(0)).intValue()));
				byte[][] stRefEncBlob3;
				stRefEncBlob3 = new byte[1][];
				system.fpc_initialize_array_dynarr(stRefEncBlob3, 0);
				stRefEncBlob3[0] = EncBlob;
				SBRC4.decrypt(RC4Ctx, EncBlob, stRefEncBlob3, Head.keylen - 12);
				EncBlob = stRefEncBlob3[0];
				SBBufferUtils.sbMove(EncBlob, 0, KeyBlob, 12, Head.keylen - 12);
			}
			else
				SBBufferUtils.sbMove(CBuffer, (24 + Head.saltlen + 8), KeyBlob, 8, (((KeyBlob!=null)? Integer.valueOf(KeyBlob.length): Integer.valueOf(0)).intValue()) - 8);

			// the first call only reports the size needed for the parsed key
			byte[][] stRefParsedKey;
			stRefParsedKey = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefParsedKey, 0);
			stRefParsedKey[0] = ParsedKey;
			int[] stRefKeySize;
			stRefKeySize = new int[1];
			stRefKeySize[0] = 0;
			int[] stRefcbSize;
			stRefcbSize = new int[1];
			// The first call is made with a zero size, so its result is ignored and only the size
			// it reports is kept.
			SBMSKeyBlob.parseMSKeyBlob(KeyBlob, stRefParsedKey, stRefKeySize, stRefcbSize);
			ParsedKey = stRefParsedKey[0];

			ParsedKey = (byte[]) system.fpc_setlength_dynarr_generic(ParsedKey, new byte[stRefKeySize[0]], false, true);
			byte[][] stRefParsedKey2;
			stRefParsedKey2 = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefParsedKey2, 0);
			stRefParsedKey2[0] = ParsedKey;
			int[] stRefKeySize2;
			stRefKeySize2 = new int[1];
			stRefKeySize2[0] = stRefKeySize[0];
			int[] stRefcbSize2;
			stRefcbSize2 = new int[1];
			// The second call, with a buffer of the reported size, produces the result code the
			// method returns.
			Result = SBMSKeyBlob.parseMSKeyBlob(KeyBlob, stRefParsedKey2, stRefKeySize2, stRefcbSize2);
			ParsedKey = stRefParsedKey2[0];

			// With FCheckFormatOnly set, a successful parse returns 0 without loading anything
			// into this certificate.
			if ((Result == 0) && !FCheckFormatOnly)
			{
				// The buffer is trimmed to the length reported by the second parse before loading.
				ParsedKey = (byte[]) system.fpc_setlength_dynarr_generic(ParsedKey, new byte[stRefKeySize2[0]], false, true);
				loadKeyFromBuffer(ParsedKey);
				// A loaded key that is not secret counts as a format failure.
				if ((FKeyMaterial != null) && !FKeyMaterial.getSecretKey())
					Result = 20481;
			}

			return Result;
		}
		finally
		{
			byte[][] stRefEncBlob4;
			stRefEncBlob4 = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefEncBlob4, 0);
			stRefEncBlob4[0] = EncBlob;
			byte[][] stRefKeyBlob3;
			stRefKeyBlob3 = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefKeyBlob3, 0);
			stRefKeyBlob3[0] = KeyBlob;
			byte[][] stRefParsedKey3;
			stRefParsedKey3 = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefParsedKey3, 0);
			stRefParsedKey3[0] = ParsedKey;
			// This runs on every return path, including the recursive and error returns, and
			// releases the intermediate key buffers.
			SBUtils.releaseArrays(stRefEncBlob4, stRefKeyBlob3, stRefParsedKey3);
			EncBlob = stRefEncBlob4[0]; KeyBlob = stRefKeyBlob3[0]; ParsedKey = stRefParsedKey3[0];
		}
	}

	public final int loadKeyFromBufferNET(byte[] buffer, String password) {
		return loadKeyFromBufferNET(buffer, 0, (((buffer!=null)? Integer.valueOf(buffer.length): Integer.valueOf(0)).intValue()), password);
	}

	/**
	 * This NET save is never supported here. It always sets buffer[0] to null and returns -1.
	 */
	public final int saveKeyToBufferNET(byte[][] buffer) {
		int result;
		buffer[0] = null;
		result = -1;
		return result;
	}

	// PKCS#7

	public final int saveToBufferSPC(byte[][] buffer) {
		int result;
		buffer[0] = null;
		int[] stRefSize;
		stRefSize = new int[1];
		stRefSize[0] = 0;
		byte[][] stRefBuffer;
		stRefBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer, 0);
		stRefBuffer[0] = buffer[0];
		result = saveToBufferSPC(stRefBuffer, stRefSize);
		buffer[0] = stRefBuffer[0];
		buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[stRefSize[0]], false, true);
		byte[][] stRefBuffer2;
		stRefBuffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
		stRefBuffer2[0] = buffer[0];
		int[] stRefSize2;
		stRefSize2 = new int[1];
		stRefSize2[0] = stRefSize[0];
		result = saveToBufferSPC(stRefBuffer2, stRefSize2);
		buffer[0] = stRefBuffer2[0];
		buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[stRefSize2[0]], false, true);
		return result;
	}

	/**
	 * Wraps this certificate alone in a PKCS#7 SignedData message of version 1. size[0] is the
	 * capacity on input and the written or needed length on output.
	 */
	public final int saveToBufferSPC(byte[][] buffer, int[] size) {
		int result;
		TElPKCS7Message OutputMsg =  new TElPKCS7Message();
		try
		{
			OutputMsg.setContentType(TSBPKCS7ContentType.ctSignedData);
			OutputMsg.getSignedData().setVersion(1);
			OutputMsg.getSignedData().getCertificates().add(this,  true);
			byte[][] stRefBuffer;
			stRefBuffer = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefBuffer, 0);
			stRefBuffer[0] = buffer[0];
			int[] stRefSize;
			stRefSize = new int[1];
			stRefSize[0] = size[0];
			// Any save failure, including a buffer that is too small, is reported as 20487.
			try { result = (OutputMsg.saveToBuffer(stRefBuffer, stRefSize)) ? 0 : 20487; }
			finally { buffer[0] = stRefBuffer[0]; size[0] = stRefSize[0]; }
		}
		finally
		{
			// The message is freed even when saving throws.
			Object[] stRefOutputMsg = new Object[] {OutputMsg};
			SBUtils.freeAndNil(stRefOutputMsg);
			OutputMsg = (TElPKCS7Message) stRefOutputMsg[0];
		}
		return result;
	}

	/**
	 * Uses the same two-pass sizing. Nothing is written to the stream unless the second pass
	 * returns 0.
	 */
	public final int saveToStreamSPC(TElStream stream) {
		byte[] keyData;
		keyData = new byte[0];
		int result;
		int[] stRefSize;
		stRefSize = new int[1];
		stRefSize[0] = 0;
		byte[][] stRefBuffer;
		stRefBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer, 0);
		stRefBuffer[0] = keyData;
		result = saveToBufferSPC(stRefBuffer, stRefSize);
		keyData = stRefBuffer[0];
		keyData = (byte[]) system.fpc_setlength_dynarr_generic(keyData, new byte[stRefSize[0]], false, true);
		byte[][] stRefBuffer2;
		stRefBuffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
		stRefBuffer2[0] = keyData;
		int[] stRefSize2;
		stRefSize2 = new int[1];
		stRefSize2[0] = stRefSize[0];
		result = saveToBufferSPC(stRefBuffer2, stRefSize2);
		keyData = stRefBuffer2[0];
		if (result == 0)
			SBStreams.streamWrite(stream, keyData, 0, stRefSize2[0]);
		byte[][] stRefKeyData;
		stRefKeyData = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefKeyData, 0);
		stRefKeyData[0] = keyData;
		try { SBUtils.releaseArray(stRefKeyData); }
		finally { keyData = stRefKeyData[0]; }
		return result;
	}

	/**
	 * Unlike the TElStream overload, this one does not release the key buffer after writing.
	 */
	public final int saveToStreamSPC(OutputStream stream) throws IOException {
		byte[] keyData;
		keyData = new byte[0];
		int result;
		int[] stRefSize;
		stRefSize = new int[1];
		stRefSize[0] = 0;
		byte[][] stRefBuffer;
		stRefBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer, 0);
		stRefBuffer[0] = keyData;
		result = saveToBufferSPC(stRefBuffer, stRefSize);
		keyData = stRefBuffer[0];
		keyData = (byte[]) system.fpc_setlength_dynarr_generic(keyData, new byte[stRefSize[0]], false, true);
		byte[][] stRefBuffer2;
		stRefBuffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
		stRefBuffer2[0] = keyData;
		int[] stRefSize2;
		stRefSize2 = new int[1];
		stRefSize2[0] = stRefSize[0];
		result = saveToBufferSPC(stRefBuffer2, stRefSize2);
		keyData = stRefBuffer2[0];
		if (result == 0)
			stream.write(SBUtils.byteArrayToJByteArray(keyData), 0, stRefSize2[0]);
		
		return result;
	}

	// PKCS#8 support

	public final int loadKeyFromBufferPKCS8(byte[] buffer, int offset, int size, String password) {
		int result;
		TElPKCS8PrivateKey Asn1Key =  new TElPKCS8PrivateKey();
		try
		{
			result = Asn1Key.loadFromBuffer(buffer, offset, size, password);
			if (result == 0)
			{
				byte[] keyMaterial = Asn1Key.getKeyMaterial();
				byte[] keyMaterial2 = Asn1Key.getKeyMaterial();
				loadKeyFromBuffer(keyMaterial, 0, (((keyMaterial2!=null)? Integer.valueOf(keyMaterial2.length): Integer.valueOf(0)).intValue()));
			}
		}
		finally
		{
			Object[] stRefAsn1Key = new Object[] {Asn1Key};
			SBUtils.freeAndNil(stRefAsn1Key);
			Asn1Key = (TElPKCS8PrivateKey) stRefAsn1Key[0];
		}
		return result;
	}

	public final int loadKeyFromBufferPKCS8(byte[] buffer, String password) {
		return loadKeyFromBufferPKCS8(buffer, 0, (((buffer!=null)? Integer.valueOf(buffer.length): Integer.valueOf(0)).intValue()), password);
	}

	public final int loadKeyFromStreamPKCS8(TElStream stream, String password, int count) {
		int result;
		TElPKCS8PrivateKey Asn1Key =  new TElPKCS8PrivateKey();
		try
		{
			result = Asn1Key.loadFromStream(stream, password, count);
			if (result == 0)
			{
				byte[] keyMaterial = Asn1Key.getKeyMaterial();
				byte[] keyMaterial2 = Asn1Key.getKeyMaterial();
				loadKeyFromBuffer(keyMaterial, 0, (((keyMaterial2!=null)? Integer.valueOf(keyMaterial2.length): Integer.valueOf(0)).intValue()));
			}
		}
		finally
		{
			Object[] stRefAsn1Key = new Object[] {Asn1Key};
			SBUtils.freeAndNil(stRefAsn1Key);
			Asn1Key = (TElPKCS8PrivateKey) stRefAsn1Key[0];
		}
		return result;
	}

	public final int loadKeyFromStreamPKCS8(InputStream stream, String password, int count) {
		int result;
		TElPKCS8PrivateKey Asn1Key =  new TElPKCS8PrivateKey();
		try
		{
			result = Asn1Key.loadFromStream(stream, password, count);
			if (result == 0)
			{
				byte[] keyMaterial = Asn1Key.getKeyMaterial();
				byte[] keyMaterial2 = Asn1Key.getKeyMaterial();
				loadKeyFromBuffer(keyMaterial, 0, (((keyMaterial2!=null)? Integer.valueOf(keyMaterial2.length): Integer.valueOf(0)).intValue()));
			}
		}
		finally
		{
			Object[] stRefAsn1Key = new Object[] {Asn1Key};
			SBUtils.freeAndNil(stRefAsn1Key);
			Asn1Key = (TElPKCS8PrivateKey) stRefAsn1Key[0];
		}
		return result;
	}

	/**
	 * The raw key is obtained by two-pass sizing and then wrapped as PKCS#8 under the
	 * certificate's public key algorithm OID.
	 */
	public final int saveKeyToBufferPKCS8(byte[][] buffer, int[] size, String password) {
		byte[] keyDER;
		keyDER = SBUtils.emptyArray();

		TElPKCS8PrivateKey Asn1Key =  new TElPKCS8PrivateKey();
		try
		{
			byte[][] stRefBuffer;
			stRefBuffer = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefBuffer, 0);
			stRefBuffer[0] = keyDER;
			int[] stRefSize;
			stRefSize = new int[1];
			stRefSize[0] = 0;
			saveKeyToBuffer(stRefBuffer, stRefSize);
			keyDER = stRefBuffer[0];
			keyDER = (byte[]) system.fpc_setlength_dynarr_generic(keyDER, new byte[stRefSize[0]], false, true);
			byte[][] stRefBuffer2;
			stRefBuffer2 = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
			stRefBuffer2[0] = keyDER;
			int[] stRefSize2;
			stRefSize2 = new int[1];
			stRefSize2[0] = stRefSize[0];
			saveKeyToBuffer(stRefBuffer2, stRefSize2);
			keyDER = stRefBuffer2[0];
			keyDER = (byte[]) system.fpc_setlength_dynarr_generic(keyDER, new byte[stRefSize2[0]], false, true);
			// The algorithm comes from the certificate, so it must match the key that
			// saveKeyToBuffer produced.
			Asn1Key.setKeyAlgorithm(getPublicKeyAlgorithmIdentifier().getAlgorithmOID());
			Asn1Key.setKeyMaterial(keyDER);
			int[] stRefcbSize;
			stRefcbSize = new int[1];
			stRefcbSize[0] = size[0];
			// Writes into buffer[0] from offset 0. size[0] is the capacity on input and the
			// resulting length on output.
			int result = Asn1Key.saveToBuffer(buffer[0], 0, stRefcbSize, password, false);
			size[0] = stRefcbSize[0];
			byte[][] stRefKeyDER;
			stRefKeyDER = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefKeyDER, 0);
			stRefKeyDER[0] = keyDER;
			// The unwrapped DER key is released before returning.
			try { SBUtils.releaseArray(stRefKeyDER); }
			finally { keyDER = stRefKeyDER[0]; }
			return result;
		}
		finally
		{
			Object[] stRefAsn1Key = new Object[] {Asn1Key};
			SBUtils.freeAndNil(stRefAsn1Key);
			Asn1Key = (TElPKCS8PrivateKey) stRefAsn1Key[0];
		}
	}

	/**
	 * The first pass, with a zero size, only learns the required length, and the second fills an
	 * array of that length.
	 */
	public final int saveKeyToBufferPKCS8(byte[][] buffer, String password) {
		int result;
		buffer[0] = null;
		int[] stRefSize;
		stRefSize = new int[1];
		stRefSize[0] = 0;
		byte[][] stRefBuffer;
		stRefBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer, 0);
		stRefBuffer[0] = buffer[0];
		result = saveKeyToBufferPKCS8(stRefBuffer, stRefSize, password);
		buffer[0] = stRefBuffer[0];
		buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[stRefSize[0]], false, true);
		byte[][] stRefBuffer2;
		stRefBuffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
		stRefBuffer2[0] = buffer[0];
		int[] stRefSize2;
		stRefSize2 = new int[1];
		stRefSize2[0] = stRefSize[0];
		result = saveKeyToBufferPKCS8(stRefBuffer2, stRefSize2, password);
		buffer[0] = stRefBuffer2[0];
		buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[stRefSize2[0]], false, true);
		return result;
	}

	public final int saveKeyToStreamPKCS8(TElStream stream, String password) {
		byte[] keyData;
		keyData = SBUtils.emptyArray();

		int result;
		int[] stRefSize;
		stRefSize = new int[1];
		stRefSize[0] = 0;
		byte[][] stRefBuffer;
		stRefBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer, 0);
		stRefBuffer[0] = keyData;
		result = saveKeyToBufferPKCS8(stRefBuffer, stRefSize, password);
		keyData = stRefBuffer[0];
		keyData = (byte[]) system.fpc_setlength_dynarr_generic(keyData, new byte[stRefSize[0]], false, true);
		byte[][] stRefBuffer2;
		stRefBuffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
		stRefBuffer2[0] = keyData;
		int[] stRefSize2;
		stRefSize2 = new int[1];
		stRefSize2[0] = stRefSize[0];
		result = saveKeyToBufferPKCS8(stRefBuffer2, stRefSize2, password);
		keyData = stRefBuffer2[0];
		// The stream gets data only when the second pass succeeds. The key buffer is released
		// either way.
		if (result == 0)
			SBStreams.streamWrite(stream, keyData, 0, stRefSize2[0]);
		byte[][] stRefKeyData;
		stRefKeyData = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefKeyData, 0);
		stRefKeyData[0] = keyData;
		try { SBUtils.releaseArray(stRefKeyData); }
		finally { keyData = stRefKeyData[0]; }
		return result;
	}
};
