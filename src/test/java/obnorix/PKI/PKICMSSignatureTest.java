package obnorix.PKI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7Recipient;
import obnorix.Base.TElRSAOAEPAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;

/**
 * A CMS signed-data message made by TElSignedCMSMessage and TElCMSSignature as CadesSigningEngine drives
 * them (createNew, addSignature, sign, save), opened again and validated (CAdESVerifier's open and
 * validate); the same message with one content byte changed fails. A detached one (Detached set,
 * the content handed to open apart) validates with its content and not with altered content. An
 * RSA-OAEP envelope of TElMessageEncryptor names and uses its OAEP hash (SHA-256). A
 * signed-and-enveloped message (TElSignedAndEnvelopedCMSMessage) opens with its recipient's key
 * and its signature validates. The
 * signer is a self-signed RSA certificate made for this test with
 * {@code openssl req -x509 -newkey rsa:1024 -nodes -days 10000 -subj "/C=FR/O=Obnorix Test/CN=PKI Test Signer"}.
 */
public class PKICMSSignatureTest {

	static final int SHA256 = 28932;

	static final String CERT_PEM = String.join("",
		"-----BEGIN CERTIFICATE-----\n",
		"MIICWjCCAcOgAwIBAgIUHCRMgkkucnAIYs3kpd1TiCmgxvowDQYJKoZIhvcNAQEL\n",
		"BQAwPjELMAkGA1UEBhMCRlIxFTATBgNVBAoMDE9ibm9yaXggVGVzdDEYMBYGA1UE\n",
		"AwwPUEtJIFRlc3QgU2lnbmVyMCAXDTI2MTIxMjE5MDk0N1oYDzIwNTQwNDI5MTkw\n",
		"OTQ3WjA+MQswCQYDVQQGEwJGUjEVMBMGA1UECgwMT2Jub3JpeCBUZXN0MRgwFgYD\n",
		"VQQDDA9QS0kgVGVzdCBTaWduZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGB\n",
		"AL/W5RgSGpswWDVNy63UW7opThbHvMOjtGr6lzWNHqK8MGlEFpLJmbj02Nft89Bf\n",
		"TblYejiEyQGdI6mKPkT2m+wPjctajyiVc1G1eh3YD0dJa1LlKZ6DwEhPdPV6c6GM\n",
		"RZl6ASpSUlCnfj8co2krGD/ltSqLP+WRfQzIZ3B4cIiZAgMBAAGjUzBRMB0GA1Ud\n",
		"DgQWBBSjYwWnSWZw7atYWZUv1AETWorBUTAfBgNVHSMEGDAWgBSjYwWnSWZw7atY\n",
		"WZUv1AETWorBUTAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4GBAIZH\n",
		"lAdvWm3oEbMpYvd+EhkmkZ1R3A3OrzEeW1COiDzLMbWhY7FRRqc9HvpuTlBkuRK0\n",
		"O1j22rUCXBGFko6CV/lz0KFg2KDFeII77YuJwWNhBd6msvjaqt2A0IVjGtAv24Dd\n",
		"TF5DZNe32w7nP4DuFiBvy+I+coRRZJibOkC5x2Il\n",
		"-----END CERTIFICATE-----\n");

	static final String KEY_PEM = String.join("",
		"-----BEGIN RSA PRIVATE KEY-----\n",
		"MIICXQIBAAKBgQC/1uUYEhqbMFg1Tcut1Fu6KU4Wx7zDo7Rq+pc1jR6ivDBpRBaS\n",
		"yZm49NjX7fPQX025WHo4hMkBnSOpij5E9pvsD43LWo8olXNRtXod2A9HSWtS5Sme\n",
		"g8BIT3T1enOhjEWZegEqUlJQp34/HKNpKxg/5bUqiz/lkX0MyGdweHCImQIDAQAB\n",
		"AoGBALUWfZuDO2pS8HEgxquIUi4g333RffaPibeSZTo/xDOJwYkcpNJbS6i0OB1c\n",
		"mVKRJCVZx8WiUrwbQZbA0Jb406UVvii1QK+0m87BmFB0kcmsH/UZbE7gJ/jl/gN1\n",
		"tJQ947kjLfqHV9KypsTuu258yG7v9pDpy9/KfBAESC3bbdwBAkEA8wpyENXLq+L3\n",
		"E7il1U0Ie/M7BtlPCVFp3W56FAv8vTSY1vczd9VSEV1T6WPgJbCUgbGXpZy3LcD0\n",
		"Vvzlilpd8QJBAMoRimbIzWn2kWXn7Zy4YykQRXK3kDaBs4RNwDWsoFRYxyNj4vfx\n",
		"HjD8tCg5Bmvm8T2F+GUjOWuZBu3bSf8WTSkCQEXLBh6XhrmBn/pl2Bl82abenmDF\n",
		"HtFKM+CGzT/cgWPEKu/wZTNQaxTZfDNVnxSztLHZ0faZHnFhK8mfLjug38ECQQCb\n",
		"KNrgT+JDMly1JmDzDTa/KkpZaxBmejNxLQ6haFt4SO8ogqOehVwMe46OsDL5Gc01\n",
		"07BHYMPPliKW8+Ke5+35AkBz96c+ovkebNguap2GvO3AP+04zRPNxcMeqThc0el+\n",
		"SqvvRc4UMOrArzu1jmAc5KU/raigsffy7wyYpUNuHy+q\n",
		"-----END RSA PRIVATE KEY-----\n");

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	static byte[] signEnveloping(byte[] content) {
		TElX509Certificate cert = new TElX509Certificate(null);
		assertEquals(0, cert.loadFromBufferPEM(ascii(CERT_PEM), ""));
		assertEquals(0, cert.loadKeyFromBufferPEM(ascii(KEY_PEM), ""));
		TElSignedCMSMessage message = new TElSignedCMSMessage();
		message.createNew(content, 0, content.length);
		TElCMSSignature signature = message.getSignature(message.addSignature());
		signature.setDigestAlgorithm(SHA256);
		signature.sign(cert, null);
		TElMemoryStream out = new TElMemoryStream();
		message.save(out);
		return out.toByteArray();
	}

	static byte[] signDetached(byte[] content) {
		TElX509Certificate cert = new TElX509Certificate(null);
		assertEquals(0, cert.loadFromBufferPEM(ascii(CERT_PEM), ""));
		assertEquals(0, cert.loadKeyFromBufferPEM(ascii(KEY_PEM), ""));
		TElSignedCMSMessage message = new TElSignedCMSMessage();
		TElMemoryStream in = new TElMemoryStream(content, 0, content.length);
		message.createNew(in, 0L, in.getSize());
		message.setDetached(true);
		TElCMSSignature signature = message.getSignature(message.addSignature());
		signature.setDigestAlgorithm(SHA256);
		signature.sign(cert, null);
		TElMemoryStream out = new TElMemoryStream();
		message.save(out);
		return out.toByteArray();
	}

	static TSBCMSSignatureValidity validateDetached(byte[] cms, byte[] content) {
		TElSignedCMSMessage message = new TElSignedCMSMessage();
		message.open(new TElMemoryStream(cms, 0, cms.length), new TElMemoryStream(content, 0, content.length), 0L, 0L);
		assertEquals(1, message.getSignatureCount());
		return message.getSignature(0).validate();
	}

	static TSBCMSSignatureValidity validate(byte[] cms) {
		TElSignedCMSMessage message = new TElSignedCMSMessage();
		message.open(new TElMemoryStream(cms, 0, cms.length), null, 0L, 0L);
		assertEquals(1, message.getSignatureCount());
		return message.getSignature(0).validate();
	}

	@Test
	public void signsAndValidatesAndDetectsAlteredContent() {
		byte[] content = ascii("Bordereau 4711: 12 items checked");
		byte[] cms = signEnveloping(content);
		assertEquals(TSBCMSSignatureValidity.csvValid, validate(cms));

		// the content is carried in the message: change one of its bytes
		int at = indexOf(cms, content);
		assertNotEquals(-1, at);
		byte[] altered = cms.clone();
		altered[at + 10] ^= 1;
		assertNotEquals(TSBCMSSignatureValidity.csvValid, validate(altered));
	}

	@Test
	public void detachedSignatureValidatesOnlyWithItsContent() {
		byte[] content = ascii("Bordereau 4712: 3 items checked");
		byte[] cms = signDetached(content);
		assertEquals(-1, indexOf(cms, content));
		assertEquals(TSBCMSSignatureValidity.csvValid, validateDetached(cms, content));
		byte[] altered = content.clone();
		altered[10] ^= 1;
		assertNotEquals(TSBCMSSignatureValidity.csvValid, validateDetached(cms, altered));
	}

	@Test
	public void oaepEncryptorWrapsTheKeyWithItsHash() {
		TElX509Certificate cert = new TElX509Certificate(null);
		assertEquals(0, cert.loadFromBufferPEM(ascii(CERT_PEM), ""));
		assertEquals(0, cert.loadKeyFromBufferPEM(ascii(KEY_PEM), ""));
		TElMemoryCertStorage storage = new TElMemoryCertStorage();
		storage.add(cert, false);
		TElMessageEncryptor encryptor = new TElMessageEncryptor();
		encryptor.setCertStorage(storage);
		encryptor.setUseOAEP(true);
		encryptor.setOAEPHashAlgorithm(SHA256);
		byte[] data = ascii("Bordereau 4713: 5 items checked");
		TSBInteger size = new TSBInteger();
		assertEquals(8196, encryptor.encrypt(data, null, size));
		byte[] out = new byte[size.value];
		assertEquals(0, encryptor.encrypt(data, out, size));
		TElPKCS7Message message = new TElPKCS7Message();
		assertEquals(0, message.loadFromBuffer(Arrays.copyOf(out, size.value)));
		TElPKCS7Recipient recipient = message.getEnvelopedData().getRecipient(0);
		assertEquals(SHA256, ((TElRSAOAEPAlgorithmIdentifier)recipient.getKeyEncryptionAlgorithmIdentifier()).getHashAlgorithm());
		// the content key (AES-128) unwraps with RSA-OAEP over SHA-256
		TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
		rsa.setKeyMaterial(cert.getKeyMaterial());
		rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
		rsa.setHashAlgorithm(SHA256);
		byte[] key = new byte[128];
		assertEquals(16, rsa.decrypt(recipient.getEncryptedKey(), 0, recipient.getEncryptedKey().length, key, 0, key.length));
	}

	@Test
	public void signedAndEnvelopedMessageOpensAndValidates() {
		TElX509Certificate cert = new TElX509Certificate(null);
		assertEquals(0, cert.loadFromBufferPEM(ascii(CERT_PEM), ""));
		assertEquals(0, cert.loadKeyFromBufferPEM(ascii(KEY_PEM), ""));
		byte[] content = ascii("Bordereau 4714: 7 items checked");
		TElSignedAndEnvelopedCMSMessage message = new TElSignedAndEnvelopedCMSMessage();
		message.getRecipients().add(cert, false);
		message.createNew(content, 0, content.length);
		TElCMSSignature signature = message.getSignature(message.addSignature());
		signature.setDigestAlgorithm(SHA256);
		signature.sign(cert, null);
		TElMemoryStream out = new TElMemoryStream();
		message.save(out);
		byte[] cms = out.toByteArray();
		assertEquals(-1, indexOf(cms, content));

		// the encrypted digest is longer than the content: it is decrypted in full
		TElSignedAndEnvelopedCMSMessage opened = new TElSignedAndEnvelopedCMSMessage();
		opened.getRecipients().add(cert, true);
		opened.open(new TElMemoryStream(cms, 0, cms.length), null, 0L, 0L);
		assertEquals(1, opened.getSignatureCount());
		assertEquals(TSBCMSSignatureValidity.csvValid, opened.getSignature(0).validate());
	}

	static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
				return i;
		return -1;
	}
}
