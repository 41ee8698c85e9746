package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TZlibContext;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

/**
 * This component implements client SSL/TLS connection.
 */
public class TElSSLClient extends TElSSLClass {

	protected TElSymmetricCrypto FInputCrypto;
	protected byte[] FInputGCMNonce;
	protected TElSymmetricKeyMaterial FInputKeyMaterial;
	protected boolean FSecureHandshake;
	protected byte[] FTLS1ServerWriteIV;
	protected byte[] FTLS1ServerWriteKey;
	protected byte[] FTLS1ServerWriteMACSecret;
	protected byte[] FTLS1TempServerWriteMACSecret;
	protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSSL3CipherSuite FTLS1PrevCipherSuite = new TSSL3CipherSuite();
	protected TZlibContext FTLS1ZlibInputCtx = new TZlibContext();

	protected final void tls1SetInputKeys() {
		int alg = 0;
		int macAlg = 32767;
		boolean chacha20Poly1305 = false;
		boolean gcm = false;
		boolean err = false;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SetInputKeys", "Start");
		}
		FTLS1ServerWriteMACSecret = new byte[FTLS1CurrentCipherSuite.HashSize & 0xff];
		// The MAC secret is always sized to the suite's HashSize; the stored temporary secret is
		// copied only when it is at least that long.
		if (((FTLS1TempServerWriteMACSecret == null) ? 0 : FTLS1TempServerWriteMACSecret.length) < (FTLS1CurrentCipherSuite.HashSize & 0xff)) {
			SBRandom.sbRndGenerate(FTLS1ServerWriteMACSecret, 0, FTLS1CurrentCipherSuite.HashSize & 0xff);
		}
		else {
			SBBufferUtils.sbMove(FTLS1TempServerWriteMACSecret, 0, FTLS1ServerWriteMACSecret, 0, FTLS1CurrentCipherSuite.HashSize & 0xff);
		}
		
		// Without a secure handshake no cipher is built and err stays set, so decompression is not
		// started either.
		if (FSecureHandshake) {
			// map the suite's encryption algorithm to a symmetric algorithm ID and mode
			switch (FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal()) {
				// Cases 8 and 9, and likewise 13 and 14, map to the same algorithm; unlisted
				// values fall to the default.
				case 1: 
					alg = 28673;
					break;
				case 2: 
					alg = 28676;
					break;
				case 3: 
					alg = 28674;
					break;
				case 4: 
					alg = 28675;
					break;
				case 5: 
					alg = 28692;
					break;
				case 6: 
					alg = 28677;
					break;
				case 7: 
					alg = 28679;
					break;
				case 8: 
				case 9: 
					alg = 28690;
					break;
				case 10: 
					alg = 28704;
					break;
				case 11: 
					alg = 28677;
					gcm = true;
					break;
				case 12: 
					alg = 28679;
					gcm = true;
					break;
				case 13: 
				case 14: 
					alg = 28690;
					gcm = true;
					break;
				case 15: 
					alg = 28708;
					// macAlg is used only on the ChaCha20-Poly1305 path; the other modes ignore
					// it.
					macAlg = 29462;
					chacha20Poly1305 = true;
					break;
				
				default:
					alg = 28682;
			}
			
			// Outside DTLS the old decryptor and key are freed; under DTLS they are handed to
			// saveInputCrypto instead.
			if (!FUseDTLS) {
				if (FInputCrypto != null) {
					Object[] holder = {FInputCrypto};
					SBUtils.freeAndNil(holder);
					FInputCrypto = (TElSymmetricCrypto) holder[0];
				}
				
				if (FInputKeyMaterial != null) {
					Object[] holder = {FInputKeyMaterial};
					SBUtils.freeAndNil(holder);
					FInputKeyMaterial = (TElSymmetricKeyMaterial) holder[0];
				}
			}
			else {
				saveInputCrypto();
			}
			
			TElSymmetricCryptoFactory cf = new TElSymmetricCryptoFactory();
			try {
				cf.setCryptoProviderManager(FCryptoProviderManager);
				if (!chacha20Poly1305) {
					if (!gcm) {
						FInputCrypto = cf.createInstance(alg, TSBSymmetricCryptoMode.cmDefault);
					}
					else {
						FInputCrypto = cf.createInstance(alg, TSBSymmetricCryptoMode.cmGCM);
					}
				}
				else {
					FInputCrypto = cf.createInstance(alg, macAlg, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
				}
				
				if (FInputCrypto != null) {
					FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
					FInputKeyMaterial.setKey(FTLS1ServerWriteKey);
					// AEAD suites and stream ciphers get no IV in the key material; for them the
					// write IV serves only as the nonce base copied below.
					if ((!FInputCrypto.getIsStreamCipher()) && (!FTLS1CurrentCipherSuite.AEADCipher)) {
						FInputKeyMaterial.setIV(FTLS1ServerWriteIV);
					}
					
					FInputGCMNonce = SBBufferUtils.cloneArray(FTLS1ServerWriteIV);
					
					FInputCrypto.setKeyMaterial(FInputKeyMaterial);
					FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
					FInputCrypto.initializeDecryption();
					// The deep copy between the current and previous suite runs only after the
					// decryptor has been initialized.
					FTLS1CurrentCipherSuite.fpcDeepCopy(FTLS1PrevCipherSuite);
				}
				else {
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
					doCloseConnection(TSBCloseReason.crError);
					err = true;
				}
			}
			finally {
				// The factory is freed even when creating or initializing the cipher throws.
				Object[] holder = {cf};
				SBUtils.freeAndNil(holder);
			}
		}
		else {
			err = true;
		}
		
		// Decompression state is reset only after keys were installed without error and only for
		// compression algorithm 1.
		if ((!err) && (FCompressionAlgorithm == 1)) {
			SBZlib.initializeDecompression(FTLS1ZlibInputCtx);
		}
	}

	protected final byte[] tls1PMD5(byte[] secret, byte[] seed, int toLen) {
		byte[] res = new byte[0];
		int i;

		byte[] a = new byte[0];
		byte[] b = new byte[0];
		
		int n = 0;
		int iter = 0;
		
		try {
			n = toLen - 1;
			// Output grows in 16-byte blocks: toLen 48 gives n = 47, iter = 2 and 48 bytes; toLen
			// 50 gives iter = 3 and 64 bytes.
			iter = n >>> 4;
			res = new byte[((iter + 1) << 4) - 1 + 1];
			TElHMACKeyMaterial key = new TElHMACKeyMaterial(null);
			key.setKey(secret);
			TElHashFunction hmac = new TElHashFunction(29446, key);
			hmac.update(seed);
			a = hmac.finish();
		
			for (i = 0; i <= iter; ++i) {
				hmac.reset();
				hmac.update(a);
				hmac.update(seed);
				b = hmac.finish();
				SBBufferUtils.sbMove(b, 0, res, i << 4, 16);
				hmac.reset();
				hmac.update(a);
				a = hmac.finish();
			}
			
			Object[] hmacHolder = {hmac};
			SBUtils.freeAndNil(hmacHolder);
			Object[] keyHolder = {key};
			SBUtils.freeAndNil(keyHolder);
		}
		finally {
			byte[][] aHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(aHolder, 0);
			aHolder[0] = a;
			SBUtils.releaseArray(aHolder);
			a = aHolder[0];
		
			byte[][] bHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bHolder, 0);
			bHolder[0] = b;
			SBUtils.releaseArray(bHolder);
			b = bHolder[0];
		}
		
		return res;
	}

	protected final byte[] tls1PSHA(byte[] Secret, byte[] Seed, int toLen) {
		byte[] res = new byte[0];
		int i;
		
		byte[] a = new byte[0];
		byte[] b = new byte[0];
		
		int iter = 0;
		
		try {
			// Output grows in 20-byte blocks: toLen 48 gives iter = 2 and a 60-byte result, of
			// which the caller uses 48.
			iter = (toLen - 1) / 20; // Number of iterations
			res = new byte[(iter + 1) * 20];
			
			TElHMACKeyMaterial key = new TElHMACKeyMaterial(null);
			key.setKey(Secret);

			TElHashFunction hmac = new TElHashFunction(29441, key);
			hmac.update(Seed);
			a = hmac.finish();
		
			for (i = 0; i <= iter; ++i) {
				hmac.reset();
				hmac.update(a);
				hmac.update(Seed);
				b = hmac.finish();
				SBBufferUtils.sbMove(b, 0, res, i * 20, 20);
			
				hmac.reset();
				hmac.update(a);
				a = hmac.finish();
			}
			
			Object[] hmacHolder = {hmac};
			SBUtils.freeAndNil(hmacHolder);
			Object[] keyHolder = {key};
			SBUtils.freeAndNil(keyHolder);
		}
		finally {
			byte[][] aHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(aHolder, 0);
			aHolder[0] = a;
			SBUtils.releaseArray(aHolder);
			a = aHolder[0];
		
			byte[][] bHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bHolder, 0);
			bHolder[0] = b;
			SBUtils.releaseArray(bHolder);
			b = bHolder[0];
		}
		
		return res;
	}

	protected final byte[] tls1PHash(int hashAlgorithm, byte[] secret, byte[] seed, int toLen) {
		int i;
		byte[] res = new byte[0];
		byte[] a = new byte[0];
		byte[] b = new byte[0];
		int iter = 0;
		int HashSize = 0;
		int hmacAlgorithm = 0;
		
		try {
			hmacAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);
			// When no HMAC matches the hash, the error is raised, the connection is closed and an
			// empty array is returned.
			if (hmacAlgorithm != 32767) {
				HashSize = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null)) >>> 3;
				// Rounds up to whole digests: with a 32-byte digest and toLen 48, iter = 1 and res
				// holds 64 bytes.
				iter = ((toLen - 1) / HashSize); // Number of iterations
				res = new byte[(iter + 1) * HashSize];
				
				TElHMACKeyMaterial key = new TElHMACKeyMaterial(null);
				key.setKey(secret);
				TElHashFunction hmac = new TElHashFunction(hmacAlgorithm, key);
				hmac.update(seed);
				a = hmac.finish();
			
				// Each output block is HMAC(secret, A(i) || seed), then A(i+1) = HMAC(secret,
				// A(i)); A(1) is HMAC(secret, seed) from above.
				for (i = 0; i <= iter; ++i) {
					hmac.reset();
					hmac.update(a);
					hmac.update(seed);
					b = hmac.finish();
					SBBufferUtils.sbMove(b, 0, res, i * HashSize, HashSize);
					hmac.reset();
					hmac.update(a);
					a = hmac.finish();
				}
				
				Object[] hmacHolder = {hmac};
				SBUtils.freeAndNil(hmacHolder);
				Object[] keyHolder = {key};
				SBUtils.freeAndNil(keyHolder);
			}
			else {
				doError(73731, true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
		finally {
			byte[][] aHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(aHolder, 0);
			aHolder[0] = a;
			SBUtils.releaseArray(aHolder);
			a = aHolder[0];
		
			byte[][] bHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bHolder, 0);
			bHolder[0] = b;
			SBUtils.releaseArray(bHolder);
			b = bHolder[0];
		}
		
		return res;
	}

	protected final byte[] tls1PRF(byte[] Secret, byte[] label, byte[] seed, int toLen) {
		byte[] res;
		int i;

		byte[] s1 = new byte[0];
		byte[] s2 = new byte[0];
		byte[] a1 = new byte[0];
		byte[] a2 = new byte[0];
		
		byte[] labelSeed = new byte[0];
		
		int sz = 0;
		try {
			// The P_ helpers assume toLen of at least 1; a zero request returns before any of them
			// run.
			if (toLen == 0) {
				return SBUtils.emptyArray();
			}
			if (FVersion == 16) {
				labelSeed = SBBufferUtils.sbConcatArrays(label, seed);
				// tls1PHash rounds up to whole digests, so only the first toLen bytes are kept.
				res = SBBufferUtils.cloneArray(tls1PHash(FTLS1CurrentCipherSuite.PRFHashAlgorithm, Secret, labelSeed, toLen), 0, toLen);
			}
			else {
				// Ceil-split of the secret: a 48-byte secret gives two 24-byte halves; a 47-byte
				// one gives sz = 24, and s2 starts at offset 23, so both halves share the middle
				// byte.
				sz = new Double(Math.ceil(((Secret == null) ? 0 : Secret.length) * 0.5f)).intValue(); // 0.5 = 1/2
				s1 = new byte[sz];
				SBBufferUtils.sbMove(Secret, 0, s1, 0, sz);
				s2 = new byte[sz];
				SBBufferUtils.sbMove(Secret, ((Secret == null) ? 0 : Secret.length) - sz, s2, 0, sz);
				labelSeed = SBBufferUtils.sbConcatArrays(label, seed);
				a1 = tls1PMD5(s1, labelSeed, toLen);
				a2 = tls1PSHA(s2, labelSeed, toLen);
				res = new byte[toLen];
				// Both streams are at least toLen long, since each helper rounds up to whole
				// blocks, so indexing a1 and a2 up to toLen - 1 stays in range.
				for (i = 0; i <= toLen - 1; ++i) {
					res[i] = (byte) (((int) (a1[i] & 0xff)) ^ ((int) (a2[i] & 0xff)));
				}
			}
		}
		finally {
			byte[][] s1Holder = new byte[1][];
			system.fpc_initialize_array_dynarr(s1Holder, 0);
			s1Holder[0] = s1;
			SBUtils.releaseArray(s1Holder);
			s1 = s1Holder[0];
			byte[][] s2Holder = new byte[1][];
			system.fpc_initialize_array_dynarr(s2Holder, 0);
			s2Holder[0] = s2;
			SBUtils.releaseArray(s2Holder);
			s2 = s2Holder[0];
			byte[][] a1Holder = new byte[1][];
			system.fpc_initialize_array_dynarr(a1Holder, 0);
			a1Holder[0] = a1;
			SBUtils.releaseArray(a1Holder);
			a1 = a1Holder[0];
			byte[][] a2Holder = new byte[1][];
			system.fpc_initialize_array_dynarr(a2Holder, 0);
			a2Holder[0] = a2;
			SBUtils.releaseArray(a2Holder);
			a2 = a2Holder[0];
			byte[][] labelSeedHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(labelSeedHolder, 0);
			labelSeedHolder[0] = labelSeed;
			SBUtils.releaseArray(labelSeedHolder);
			labelSeed = labelSeedHolder[0];
		}
		
		return res;
	}

}
