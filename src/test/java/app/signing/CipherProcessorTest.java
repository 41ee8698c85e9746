/*
 * Round-trips a short text through CipherProcessor's AES-128-GCM stream encryption and decryption.
 * It then flips one bit of the sealed bytes and expects decryption to throw XmlSecurityException.
 */
package app.signing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.Test;

import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElSymmetricKeyMaterial;

public class CipherProcessorTest {
	@Test
	public void gcmStreamDecryptionRefusesWrongTag() {
		// The key material gets no crypto provider; the 16-byte key 00 to 0f gives the 128 bits
		// that AES128 needs.
		TElSymmetricKeyMaterial material = new TElSymmetricKeyMaterial((TElCustomCryptoProvider) null);
		material.setKey(HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f"));
		KeyHolder key = new KeyHolder();
		key.setKeyMaterial(material);
		CipherProcessor processor = new CipherProcessor(null, null);
		processor.setKey(key);
		processor.setAlgorithm("AES128-GCM");
		processor.setPayload(HexFormat.of().parseHex("cafebabefacedbaddecaf888"));
		byte[] plain = "sealed with AES-GCM".getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream sealed = new ByteArrayOutputStream();
		processor.encryptStream(new ByteArrayInputStream(plain), sealed);
		byte[] message = sealed.toByteArray();
		ByteArrayOutputStream opened = new ByteArrayOutputStream();
		processor.decryptStream(new ByteArrayInputStream(message), opened);
		assertArrayEquals(plain, opened.toByteArray());
		// Flips the lowest bit of the final sealed byte; the failure message below names a tag
		// mismatch as the result this change must cause.
		message[message.length - 1] ^= 1;
		try {
			processor.decryptStream(new ByteArrayInputStream(message), new ByteArrayOutputStream());
			// Reached only if decryptStream returns normally on the altered message.
			fail("decrypted a message whose tag does not match");
		} catch (XmlSecurityException expected) {
		}
	}
}
