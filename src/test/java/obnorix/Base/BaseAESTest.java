/*
 * Runs AES through TElSymmetricCrypto in ECB, CBC and GCM modes and checks it against known
 * answers and the JDK's own AES cipher. The crypto helper builds an instance with its key material
 * and padding. The encrypt and decrypt helpers wrap a two-call pattern: a first call learns the
 * output size, and a second fills a buffer of that size. The GCM test expects both the wrapper and
 * the built-in AES class to throw on a wrong tag.
 */
package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * AES through TElSymmetricCrypto, as CipherProcessor uses it: an instance with a key material and
 * padding and the size-query-then-write calls, and the one-call class functions.
 */
public class BaseAESTest {

	static final int AES128 = 28677;
	static final int AES256 = 28679;

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	static TElSymmetricCrypto crypto(int alg, TSBSymmetricCryptoMode mode, byte[] key, byte[] iv,
		TSBSymmetricCipherPadding padding) {
		TElSymmetricCrypto crypto = new TElSymmetricCrypto(alg, mode, (TElCustomCryptoProvider) null);
		TElSymmetricKeyMaterial material = new TElSymmetricKeyMaterial((TElCustomCryptoProvider) null);
		material.setKey(key);
		material.setIV(iv);
		crypto.setKeyMaterial(material);
		crypto.setPadding(padding);
		return crypto;
	}

	/**
	 * The first call passes a null buffer slot and zero capacity, and its result is used only as
	 * the size to allocate. The second call writes into that buffer and returns the count written,
	 * and Arrays.copyOf trims the result to that count.
	 */
	static byte[] encrypt(TElSymmetricCrypto crypto, byte[] in) {
		byte[][] out = new byte[1][];
		int size = crypto.encrypt(in, 0, in.length, out, 0, 0);
		out[0] = new byte[size];
		size = crypto.encrypt(in, 0, in.length, out, 0, size);
		return Arrays.copyOf(out[0], size);
	}

	/**
	 * Same two-call pattern as encrypt. The 37-byte CBC test needs exactly 37 bytes back after
	 * padding, so only the returned count is kept.
	 */
	static byte[] decrypt(TElSymmetricCrypto crypto, byte[] in) {
		byte[][] out = new byte[1][];
		int size = crypto.decrypt(in, 0, in.length, out, 0, 0);
		out[0] = new byte[size];
		size = crypto.decrypt(in, 0, in.length, out, 0, size);
		return Arrays.copyOf(out[0], size);
	}

	@Test
	public void fips197KnownAnswers() {
		byte[] plain = hex("00112233445566778899aabbccddeeff");
		// FIPS-197 appendix C.1 (AES-128) and C.3 (AES-256)
		TElSymmetricCrypto aes128 = crypto(AES128, TSBSymmetricCryptoMode.cmECB,
			hex("000102030405060708090a0b0c0d0e0f"), new byte[0], TSBSymmetricCipherPadding.cpNone);
		// With cpNone and a 16-byte input, ECB gives exactly one block, so the result compares
		// directly with the 16-byte known answer.
		assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), encrypt(aes128, plain));
		TElSymmetricCrypto aes256 = crypto(AES256, TSBSymmetricCryptoMode.cmECB,
			hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f"), new byte[0],
			TSBSymmetricCipherPadding.cpNone);
		assertArrayEquals(hex("8ea2b7ca516745bfeafc49904b496089"), encrypt(aes256, plain));
		// The instance that just encrypted is reused here to decrypt, so one TElSymmetricCrypto
		// must serve both directions.
		assertArrayEquals(plain, decrypt(aes256, hex("8ea2b7ca516745bfeafc49904b496089")));
	}

	@Test
	public void cbcWithPaddingRoundTripMatchesJdk() throws Exception {
		byte[] key = hex("2b7e151628aed2a6abf7158809cf4f3c");
		byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
		// 37 bytes: two whole blocks and a padded third
		byte[] plain = "Base AES round trip over three blocks".getBytes(StandardCharsets.US_ASCII);
		byte[] cipher = encrypt(crypto(AES128, TSBSymmetricCryptoMode.cmCBC, key, iv,
			TSBSymmetricCipherPadding.cpPKCS5), plain);
		// 37 = 2*16 + 5, so PKCS5 appends 11 bytes of value 11, and the ciphertext is 3*16 = 48
		// bytes.
		assertEquals(48, cipher.length);
		Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		// The JDK's AES/CBC/PKCS5Padding under the same key and IV is the reference, so
		// byte-for-byte equality shows that the padding and the chaining match.
		assertArrayEquals(jdk.doFinal(plain), cipher);
		assertArrayEquals(plain, decrypt(crypto(AES128, TSBSymmetricCryptoMode.cmCBC, key, iv,
			TSBSymmetricCipherPadding.cpPKCS5), cipher));
	}

	@Test
	public void gcmStreamDecryptionRefusesWrongTag() {
		byte[] key = hex("000102030405060708090a0b0c0d0e0f");
		byte[] nonce = hex("cafebabefacedbaddecaf888");
		// 16 bytes of data and a 16-byte tag that does not belong to them
		byte[] forged = hex("00112233445566778899aabbccddeeff00000000000000000000000000000000");
		// The IV is empty because the GCM nonce is supplied separately through setNonce.
		TElSymmetricCrypto gcm = crypto(AES128, TSBSymmetricCryptoMode.cmGCM, key, new byte[0],
			TSBSymmetricCipherPadding.cpNone);
		gcm.setNonce(nonce);
		try {
			// Only an EElSymmetricCryptoError passes. Any other exception escapes and fails the
			// test, and a normal return reaches fail.
			gcm.decrypt(new ByteArrayInputStream(forged), new ByteArrayOutputStream(), 0);
			fail("stream decryption returned normally on a wrong tag");
		} catch (EElSymmetricCryptoError expected) {
		}
		// The built-in AES class is checked the same way, with its key taken from the extended
		// built-in provider and its tag size set to 16 to match the trailing bytes of forged.
		TElBuiltInSymmetricCryptoKey builtInKey = new TElBuiltInSymmetricCryptoKey(
			SBCryptoProvBuiltInEx.builtInCryptoProviderEx(), AES128);
		builtInKey.setValue(key);
		TElBuiltInAESSymmetricCrypto builtIn = new TElBuiltInAESSymmetricCrypto(AES128,
			TSBBuiltInSymmetricCryptoMode.cmGCM);
		builtIn.setKeyMaterial(builtInKey);
		builtIn.setNonce(nonce);
		builtIn.setTagSize(16);
		try {
			builtIn.decrypt(new ByteArrayInputStream(forged), new ByteArrayOutputStream(), 0);
			fail("built-in stream decryption returned normally on a wrong tag");
		} catch (EElSymmetricCryptoError expected) {
		}
	}

	@Test
	public void classFunctionsRoundTrip() {
		byte[] key = hex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4");
		byte[] iv = hex("f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff");
		byte[] plain = new byte[100];
		for (int i = 0; i < plain.length; i++)
			plain[i] = (byte) i;
		byte[] cipher = TElSymmetricCrypto.encrypt(TElSymmetricCrypto.class, AES256, key, iv,
			TSBSymmetricCryptoMode.cmCBC, plain);
		// 100 = 6*16 + 4, so a length of 112 shows that the class function pads CBC input to the
		// next whole block, 12 bytes here.
		assertEquals(112, cipher.length);
		assertArrayEquals(plain, TElSymmetricCrypto.decrypt(TElSymmetricCrypto.class, AES256, key, iv,
			TSBSymmetricCryptoMode.cmCBC, cipher));
	}
}
