/*
 * Encrypts one ChaCha20-Poly1305 message in two chunks with the built-in AEAD class, and compares
 * the ciphertext plus tag with the JDK's one-shot result. It then changes only the nonce and
 * checks that a second message is sealed from scratch.
 */
package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** ChaCha20-Poly1305 (TElBuiltInAEADChaCha20Poly1305SymmetricCrypto), checked against the JDK. */
public class BaseChaCha20Test {

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	/**
	 * The JDK's doFinal returns the ciphertext with the 16-byte Poly1305 tag appended, which is
	 * the layout that sealed rebuilds.
	 */
	static byte[] jdkSeal(byte[] key, byte[] nonce, byte[] aad, byte[] plain) throws Exception {
		Cipher jdk = Cipher.getInstance("ChaCha20-Poly1305");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce));
		jdk.updateAAD(aad);
		return jdk.doFinal(plain);
	}

	static byte[] sealed(TElBuiltInAEADChaCha20Poly1305SymmetricCrypto aead, byte[] out) {
		// copyOf widens the ciphertext by 16 zero bytes, and the arraycopy then overwrites them
		// with the tag.
		byte[] result = Arrays.copyOf(out, out.length + 16);
		System.arraycopy(aead.getTag(), 0, result, out.length, 16);
		return result;
	}

	@Test
	public void aeadMessageInSeveralChunksIsSealedAsOne() throws Exception {
		byte[] key = hex("808182838485868788898a8b8c8d8e8f909192939495969798999a9b9c9d9e9f");
		byte[] nonce = hex("070000004041424344454647");
		byte[] aad = hex("50515253c0c1c2c3c4c5c6c7");
		byte[] plain = new byte[250];
		for (int i = 0; i < plain.length; i++)
			plain[i] = (byte) i;
		TElBuiltInSymmetricCryptoKey material = new TElBuiltInSymmetricCryptoKey(
			SBCryptoProvBuiltInEx.builtInCryptoProviderEx(), 29953);
		material.setValue(key);
		TElBuiltInAEADChaCha20Poly1305SymmetricCrypto aead = new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(
			29953, TSBBuiltInSymmetricCryptoMode.cmAEADChaCha20Poly1305);
		aead.setKeyMaterial(material);
		aead.setNonce(nonce);
		aead.setAAD(aad);
		aead.initializeEncryption();
		byte[][] out = {new byte[plain.length]};
		// chunks of 100 and 150 bytes: the second starts inside a 64-byte key stream block
		aead.encryptUpdate(plain, 0, 100, out, 0, new int[] {100});
		// 100 = 64 + 36, so this chunk begins 36 bytes into the second key stream block. Its
		// output goes to offset 100 of the same buffer.
		aead.encryptUpdate(plain, 100, 150, out, 100, new int[] {150});
		// The tag is read straight after the last update, with no finalize call.
		assertArrayEquals(jdkSeal(key, nonce, aad, plain), sealed(aead, out[0]));
		// a new nonce starts a new message, as a TLS record does without initializeEncryption
		byte[] nonce2 = hex("070000004041424344454648");
		aead.setNonce(nonce2);
		out[0] = new byte[100];
		aead.encryptUpdate(plain, 0, 100, out, 0, new int[] {100});
		// The AAD set before the first message must still apply, since the reference seal uses the
		// same aad.
		assertArrayEquals(jdkSeal(key, nonce2, aad, Arrays.copyOf(plain, 100)), sealed(aead, out[0]));
	}
}
