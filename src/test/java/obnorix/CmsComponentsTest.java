package obnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.PDF.PDFDocumentTest;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFPasswordSecurityHandler;
import obnorix.PKI.TElSignedCMSMessage;

/**
 * The CMS, PDF and container components, each made with a Context (the licence checker refuses,
 * the component shows its evaluation notice and goes on) and run through its engine to the core.
 * Cadessigner signs (BES) and Messageencryptor envelops for the certificate; Pdfdecryptor
 * decrypts a PDF that the core encrypted with a password, and Pdfverifier reads the result. The
 * other jobs stop at the core's licence check (SBUtils.checkLicenseKey): certificate validation
 * (Cadesverifier of an untrusted signer, Pdfsigner), the CMS message classes (Message*, but for PKCS#1 signatures), the ZIP writer and reader
 * (Asicsigner creating a new container, Asicverifier) and the Authenticode reader. The signer is a self-signed RSA certificate made for the tests with
 * {@code openssl req -x509 -newkey rsa:1024 -nodes -days 10000 -subj "/C=FR/O=Obnorix Test/CN=PKI Test Signer"}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CmsComponentsTest {

	static final String CERT = "MIICWjCCAcOgAwIBAgIUHCRMgkkucnAIYs3kpd1TiCmgxvowDQYJKoZIhvcNAQELBQAwPjELMAkGA1UEBhMCRlIxFTATBgNVBAoMDE9ibm9yaXggVGVzdDEYMBYGA1UEAwwPUEtJIFRlc3QgU2lnbmVyMCAXDTI2MTIxMjE5MDk0N1oYDzIwNTQwNDI5MTkwOTQ3WjA+MQswCQYDVQQGEwJGUjEVMBMGA1UECgwMT2Jub3JpeCBUZXN0MRgwFgYDVQQDDA9QS0kgVGVzdCBTaWduZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAL/W5RgSGpswWDVNy63UW7opThbHvMOjtGr6lzWNHqK8MGlEFpLJmbj02Nft89BfTblYejiEyQGdI6mKPkT2m+wPjctajyiVc1G1eh3YD0dJa1LlKZ6DwEhPdPV6c6GMRZl6ASpSUlCnfj8co2krGD/ltSqLP+WRfQzIZ3B4cIiZAgMBAAGjUzBRMB0GA1UdDgQWBBSjYwWnSWZw7atYWZUv1AETWorBUTAfBgNVHSMEGDAWgBSjYwWnSWZw7atYWZUv1AETWorBUTAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4GBAIZHlAdvWm3oEbMpYvd+EhkmkZ1R3A3OrzEeW1COiDzLMbWhY7FRRqc9HvpuTlBkuRK0O1j22rUCXBGFko6CV/lz0KFg2KDFeII77YuJwWNhBd6msvjaqt2A0IVjGtAv24DdTF5DZNe32w7nP4DuFiBvy+I+coRRZJibOkC5x2Il";
	static final String KEY = "MIICXQIBAAKBgQC/1uUYEhqbMFg1Tcut1Fu6KU4Wi0bIf0Fr+wl2sK8vrNKuOYjYlHf97QkT9uDON618WXy5uVwVjYZkxb4C1qvsP41TTw5jiVYHbRsg7H9BDIjA6Etyg3FJM5Z0wuUmkNCMekWjHqNNm60/CUIsMze/5sBttw/xfW6ImDcphAAExJUBJFNEGfEWGDHPbFpVQ7vV7ELgcyvIEj0h504FpwdDdjyKLNh/oCMNlMkqgDAnS9b5AF9uiSVIFDTJn3ThTllnHMhQ7Rv741GWsfi7VJ+1v92PoFW2cvukJ/CTsR5zL/bb/rM1wXY972mdFamNB9LpudUzn173eC1k5oOhv2/YdRFJON7atgbOTfBR4pzaOXWYv+K9W0cx9Z5Hr/Q8CpeIFRBb8Z39JHc7zVFU7bufu2HWTS4P2LPqGtMQwgUUeAt1BbA1Dlbqydky0QYMYPrDgpgViNj8pNBb2Ir2LebZGRL6lXdFt8ZLcQPcnPKBvkHm4nbvUxV7vKk0Qgbg2Z4N+AYgZPkVUg0aAv6BJZyNEKLXFv9VnoePl/pr3Er19akmnoGQFcGXV+OFqW/vnBMURv/eCXATdcTMcVKGpqKmjNFD5ieQWjPqU7ngAanf11MDIGDnJFroY+QQNvh8ScQsMUm/NpgMnjXtfgIuCS6rjZq4PR8mvoGjcGsZq25EhDM4Yn6805XGAJBLnpXS0+Cb0+98JsXn00l+jzlevCgppo5TkL9VX+10dUTEwsSgiQfi3pb+PysrAk9BEKjDvto8xeYo2QI/oekawfuq0bnCrGDlNy+k";
	/**
	 * Attached signatures must contain DATA verbatim and envelopes must not, as indexOf checks.
	 */
	static final byte[] DATA = "Bordereau 4711: 12 items checked".getBytes(StandardCharsets.US_ASCII);

	/** The DER object identifier of CMS enveloped-data, 1.2.840.113549.1.7.3. */
	static final byte[] ENVELOPED_DATA = { 6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 3 };

	/**
	 * Returns the first index where part occurs, or -1.
	 */
	static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
				return i;
		return -1;
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static byte[] pem(String type, String b64) {
		// Breaks the Base64 into 64-character lines; any shorter remainder stays on the last line.
		return ("-----BEGIN " + type + "-----\n" + b64.replaceAll("(.{64})", "$1\n") + "\n-----END " + type + "-----\n")
			.getBytes(StandardCharsets.US_ASCII);
	}

	static Certificate signer() throws Exception {
		byte[] c = pem("CERTIFICATE", CERT), k = pem("RSA PRIVATE KEY", KEY);
		return new Certificate(c, 0, c.length, k, 0, k.length, "");
	}

	interface Job {
		void run() throws Exception;
	}

	/** The job reaches the core and stops at its licence check (SBUtils.checkLicenseKey). */
	static void refused(Job job) throws Exception {
		try {
			job.run();
			// fail throws an AssertionError, an Error rather than an Exception, so the catch below
			// does not swallow it.
			fail("passed the core licence check");
		} catch (Exception e) {
			// The licence error may arrive wrapped, so the cause chain is searched. Any other
			// exception is rethrown and fails the test.
			Throwable t = e;
			while (t != null && !(t instanceof EElLicenseError))
				t = t.getCause();
			if (t == null)
				throw e;
		}
	}

	static byte[] cadesSign(boolean detached) throws Exception {
		Cadessigner signer = new Cadessigner(ctx());
		signer.setSigningCertificate(signer());
		signer.setInputBytes(DATA);
		signer.sign(CAdESSignature.cslBES, detached);
		return signer.getOutputBytes();
	}

	@Test
	public void cadesSignsAndVerifies() throws Exception {
		byte[] cms = cadesSign(false);
		TElSignedCMSMessage message = new TElSignedCMSMessage();
		message.open(new TElMemoryStream(cms, 0, cms.length), null, 0L, 0L);
		assertEquals(1, message.getSignatureCount());
		assertEquals(TSBCMSSignatureValidity.csvValid, message.getSignature(0).validate());
		assertTrue(indexOf(cms, DATA) > 0);
		Cadesverifier verifier = new Cadesverifier(ctx());
		verifier.setInputBytes(cms);
		refused(verifier::verify);
	}

	static byte[] tlv(int tag, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts)
			body.writeBytes(p);
		int n = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		// DER lengths: short form below 128, 0x81 plus one byte up to 255, 0x82 plus two bytes up
		// to 65535. out.write(n) writes the low byte, so 300 becomes 82 01 2C.
		if (n >= 256) {
			out.write(0x82);
			out.write(n >>> 8);
		} else if (n >= 128)
			out.write(0x81);
		out.write(n);
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}

	/** A self-signed RSA certificate with its key, made here (DER by hand), valid 30 days from notBefore. */
	static Certificate selfSigned(long notBefore) throws Exception {
		java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		java.security.KeyPair keys = g.generateKeyPair();
		// The same algorithm identifier, with NULL parameters, goes into TBSCertificate and the
		// outer signatureAlgorithm, which RFC 5280 requires to match.
		byte[] alg = tlv(0x30, tlv(0x06, java.util.HexFormat.of().parseHex("2A864886F70D01010B")), tlv(0x05));
		// Issuer and subject are the same name, so the certificate is self-issued.
		byte[] name = tlv(0x30, tlv(0x31, tlv(0x30, tlv(0x06, new byte[] { 85, 4, 3 }), tlv(0x0C, "Dates Test".getBytes(StandardCharsets.US_ASCII)))));
		// UTCTime carries a two-digit year, so these dates fit only until 2050, when RFC 5280
		// switches to GeneralizedTime.
		java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyMMddHHmmss'Z'");
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		byte[] validity = tlv(0x30, tlv(0x17, utc.format(new java.util.Date(notBefore)).getBytes(StandardCharsets.US_ASCII)),
			tlv(0x17, utc.format(new java.util.Date(notBefore + 30 * 86400000L)).getBytes(StandardCharsets.US_ASCII)));
		// Version [0] INTEGER 2 marks v3. The serial is the absolute nanoTime, and toByteArray
		// adds a zero byte when the high bit is set, so the integer stays positive.
		byte[] tbs = tlv(0x30, tlv(0xA0, tlv(0x02, new byte[] { 2 })), tlv(0x02, java.math.BigInteger.valueOf(System.nanoTime()).abs().toByteArray()),
			alg, name, validity, name, keys.getPublic().getEncoded());
		java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
		s.initSign(keys.getPrivate());
		s.update(tbs);
		// A BIT STRING's content starts with the count of unused bits, 0 here, so the signature is
		// shifted by one byte.
		byte[] sig = s.sign(), bits = new byte[sig.length + 1];
		System.arraycopy(sig, 0, bits, 1, sig.length);
		byte[] c = pem("CERTIFICATE", java.util.Base64.getEncoder().encodeToString(tlv(0x30, tbs, alg, tlv(0x03, bits))));
		byte[] k = pem("PRIVATE KEY", java.util.Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
		return new Certificate(c, 0, c.length, k, 0, k.length, "");
	}

	/** Signs DATA with cert; Cadesverifier with cert trusted, offline, no validation moment: chain result and details. */
	static int[] trustedChain(Certificate cert) throws Exception {
		Cadessigner signer = new Cadessigner(ctx());
		signer.setSigningCertificate(cert);
		signer.setInputBytes(DATA);
		signer.sign(CAdESSignature.cslBES, false);
		Cadesverifier verifier = new Cadesverifier(ctx());
		verifier.getTrustedCertificates().add(cert);
		verifier.setOfflineMode(true);
		verifier.setInputBytes(signer.getOutputBytes());
		int[] chain = { -1, -1 };
		verifier.addCadesverifierEventListener(new DefaultCadesverifierEventListener() {
			@Override
			public void chainValidated(CadesverifierChainValidatedEvent e) {
				chain[0] = e.validationResult;
				chain[1] = e.validationDetails;
			}
		});
		verifier.verify();
		// the signature keeps the chain outcome that the event reported
		org.junit.Assert.assertArrayEquals(chain, new int[] { verifier.getSignature().getChainValidationResult(), verifier.getSignature().getChainValidationDetails() });
		return chain;
	}

	/** No validation moment means the present (the empty date is not a moment). */
	@Test
	public void cadesverifierValidatesATrustedChainNowWhenNoMomentIsSet() throws Exception {
		long now = System.currentTimeMillis();
		// One minute before now is valid now. A day ahead is not yet valid, and the validation
		// moment is the present.
		org.junit.Assert.assertArrayEquals(new int[] { CAdESSignature.cvtValid, 0 }, trustedChain(selfSigned(now - 60000L)));
		org.junit.Assert.assertArrayEquals(new int[] { CAdESSignature.cvtInvalid, Constants.cvrNotYetValid },
			trustedChain(selfSigned(now + 86400000L)));
	}

	/** A BES signature without a timestamp, trusted, is processed as valid; with its content altered, as corrupted. */
	@Test
	public void cadesverifierProcessesABesSignature() throws Exception {
		Certificate cert = selfSigned(System.currentTimeMillis() - 60000L);
		Cadessigner signer = new Cadessigner(ctx());
		signer.setSigningCertificate(cert);
		signer.setInputBytes(DATA);
		signer.sign(CAdESSignature.cslBES, false);
		byte[] cms = signer.getOutputBytes(), altered = cms.clone();
		// Flips one bit at the first occurrence of the embedded content, so its digest no longer
		// matches.
		altered[indexOf(altered, DATA)] ^= 1;
		int[] results = { -1, -1 };
		for (int i = 0; i < 2; i++) {
			// The anonymous listener needs an effectively final copy of i.
			int at = i;
			Cadesverifier verifier = new Cadesverifier(ctx());
			verifier.getTrustedCertificates().add(cert);
			verifier.setOfflineMode(true);
			verifier.setInputBytes(i == 0 ? cms : altered);
			verifier.addCadesverifierEventListener(new DefaultCadesverifierEventListener() {
				@Override
				public void signatureProcessed(CadesverifierSignatureProcessedEvent e) {
					results[at] = e.validationResult;
				}
			});
			verifier.verify();
		}
		org.junit.Assert.assertArrayEquals(new int[] { CAdESSignature.svtValid, CAdESSignature.svtCorrupted }, results);
	}

	/** The DER object identifier of id-aa-signingCertificateV2, 1.2.840.113549.1.9.16.2.47. */
	static final byte[] SIGNING_CERTIFICATE_V2 = { 6, 11, 42, -122, 72, -122, -9, 13, 1, 9, 16, 2, 47 };

	@Test
	public void cadesBesCarriesSigningCertificateV2() throws Exception {
		byte[] cms = cadesSign(false);
		int at = indexOf(cms, SIGNING_CERTIFICATE_V2);
		assertTrue(at > 0);
		// ESSCertIDv2 holds the SHA-256 of the certificate's encoding, which must appear after the
		// attribute's OID.
		byte[] certHash = java.security.MessageDigest.getInstance("SHA-256").digest(signer().getBytes());
		assertTrue("ESSCertIDv2 names the signing certificate", indexOf(cms, certHash) > at);
		Cadesverifier verifier = new Cadesverifier(ctx());
		verifier.setInputBytes(cms);
		refused(verifier::verify); // chain validation stops at the licence check, after the level was read
		// BES with the v2 attribute is what Baseline-B asks; without the attribute the level was 0
		assertEquals(CAdESSignature.cslBaselineB, verifier.getSignature().getLevel());
	}

	@Test
	public void messageJobs() throws Exception {
		byte[] cms = cadesSign(false);
		Messageverifier verifier = new Messageverifier(ctx());
		verifier.setInputBytes(cms);
		refused(verifier::verify);

		Messagesigner signer = new Messagesigner(ctx());
		signer.setSigningCertificate(signer());
		signer.setInputBytes(DATA);
		refused(signer::sign);

		Messageencryptor encryptor = new Messageencryptor(ctx());
		encryptor.setEncryptionType(Messageencryptor.metCertEncrypted);
		encryptor.setEncryptionCertificate(signer());
		encryptor.setInputBytes(DATA);
		encryptor.encrypt();
		byte[] enveloped = encryptor.getOutputBytes();
		assertTrue(indexOf(enveloped, ENVELOPED_DATA) > 0);
		// The plaintext must not appear anywhere in the enveloped output.
		assertEquals(-1, indexOf(enveloped, DATA));

		Messagedecryptor decryptor = new Messagedecryptor(ctx());
		decryptor.setInputBytes(enveloped);
		refused(decryptor::decrypt);

		Messagecompressor compressor = new Messagecompressor(ctx());
		compressor.setInputBytes(DATA);
		refused(compressor::compress);

		// the decompressor checks the licence before it parses its input
		Messagedecompressor decompressor = new Messagedecompressor(ctx());
		decompressor.setInputBytes(DATA);
		refused(decompressor::decompress);

		Messagetimestamper timestamper = new Messagetimestamper(ctx());
		timestamper.setTimestampServer("http://localhost:1/tsa");
		timestamper.setInputBytes(DATA);
		refused(timestamper::timestamp);

		Messagetimestampverifier tsVerifier = new Messagetimestampverifier(ctx());
		tsVerifier.setInputBytes(cms);
		refused(tsVerifier::verify);
	}

	/** Messagesigner with a signing chain adds the chain's certificates and goes on to the core. */
	@Test
	public void messagesignerWithASigningChainReachesTheCore() throws Exception {
		Messagesigner signer = new Messagesigner(ctx());
		signer.setSigningCertificate(signer());
		CertificateList chain = new CertificateList();
		chain.add(signer());
		signer.setSigningChain(chain);
		signer.setInputBytes(DATA);
		refused(signer::sign);
	}

	/** The signer's RSA key for the JDK (KEY is PKCS#1; wrapped here as PKCS#8). */
	static java.security.PrivateKey signerKey() throws Exception {
		byte[] rsa = java.util.Base64.getDecoder().decode(KEY);
		byte[] alg = tlv(0x30, tlv(0x06, java.util.HexFormat.of().parseHex("2A864886F70D010101")), tlv(0x05));
		return java.security.KeyFactory.getInstance("RSA")
			.generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(tlv(0x30, tlv(0x02, new byte[1]), alg, tlv(0x04, rsa))));
	}

	/** The i-th element inside the definite-length DER element at p: { offset, content offset, content length }. */
	static int[] der(byte[] d, int p, int i) {
		// Reads a definite length: the short form, or 0x81 and up followed by that many length
		// bytes. Hence UseUndefSize=false below.
		int at = p + 2, n = d[p + 1] & 0xFF;
		if (n > 0x80)
			for (int k = n - 0x80, j = n = 0; j < k; j++)
				n = n << 8 | d[at++] & 0xFF;
		// A negative i returns the element at p itself.
		if (i < 0)
			return new int[] { p, at, n };
		int[] e = der(d, at, -1);
		// Each sibling starts where the previous one's content ends: content offset plus length.
		for (; i > 0; i--)
			e = der(d, e[1] + e[2], -1);
		return e;
	}

	static byte[] body(byte[] d, int[] e) {
		return Arrays.copyOfRange(d, e[1], e[1] + e[2]);
	}

	/**
	 * Enveloped for the certificate with several algorithms (definite lengths): the JDK unwraps the
	 * content key with the certificate's RSA key and decrypts the content. Camellia256 has no JDK
	 * cipher: its key is 32 bytes. RC2 carries its
	 * RC2CBCParameter (version 58 for 128 effective key bits), which the CMS decryptors read.
	 */
	@Test
	public void messageencryptorEnvelopesForTheCertificate() throws Exception {
		for (String alg : new String[] { "AES256", "RC2", "Camellia256" }) {
			Messageencryptor encryptor = new Messageencryptor(ctx());
			encryptor.setEncryptionCertificate(signer());
			encryptor.setEncryptionAlgorithm(alg);
			// Definite lengths, so der() can walk the output.
			encryptor.config("UseUndefSize=false");
			encryptor.setInputBytes(DATA);
			encryptor.encrypt();
			byte[] out = encryptor.getOutputBytes();
			// ContentInfo's content [0] holds EnvelopedData. Its element 2 is
			// EncryptedContentInfo, whose element 1 is the content encryption algorithm (RFC
			// 5652).
			int env = der(out, der(out, 0, 1)[0], 0)[0], info = der(out, env, 2)[0], algorithm = der(out, info, 1)[0];
			javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(javax.crypto.Cipher.DECRYPT_MODE, signerKey());
			// recipientInfos, its first KeyTransRecipientInfo, and element 3 of that,
			// encryptedKey.
			byte[] key = rsa.doFinal(body(out, der(out, der(out, der(out, env, 1)[0], 0)[0], 3)));
			// Element 1 of the AlgorithmIdentifier holds the parameters: the IV for AES,
			// RC2CBCParameter for RC2.
			int[] params = der(out, algorithm, 1);
			java.security.spec.AlgorithmParameterSpec spec = new javax.crypto.spec.IvParameterSpec(body(out, params));
			if (alg.equals("Camellia256")) {
				assertEquals(32, key.length);
				// With no JDK cipher for Camellia, only the key length is checked and the
				// decryption is skipped.
				continue;
			} else if (alg.equals("RC2")) {
				assertEquals(0x30, out[params[0]]);
				org.junit.Assert.assertArrayEquals(new byte[] { 58 }, body(out, der(out, params[0], 0)));
				spec = new javax.crypto.spec.RC2ParameterSpec(128, body(out, der(out, params[0], 1)));
			}
			// substring(0, 3) gives "AES" and "RC2", the JDK's cipher and key names.
			javax.crypto.Cipher content = javax.crypto.Cipher.getInstance(alg.substring(0, 3) + "/CBC/PKCS5Padding");
			content.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, alg.substring(0, 3)), spec);
			// The ciphertext is the body of the first element inside encryptedContent [0].
			org.junit.Assert.assertArrayEquals(DATA, content.doFinal(body(out, der(out, der(out, info, 2)[0], 0))));
		}
	}

	/**
	 * A PKCS#1 detached signature (no core licence check on this path) is the JDK's
	 * SHA256withRSA; with InputIsHash the input is the digest, and set back to false it is the data
	 * again. Messageverifier checks it with a known certificate and refuses altered data.
	 */
	@Test
	public void messagesignerSignsPkcs1AndMessageverifierChecksIt() throws Exception {
		java.security.Signature jdk = java.security.Signature.getInstance("SHA256withRSA");
		jdk.initSign(signerKey());
		jdk.update(DATA);
		byte[] expected = jdk.sign();
		Messagesigner signer = new Messagesigner(ctx());
		signer.setSigningCertificate(signer());
		signer.setSignatureType(Messagesigner.stPKCS1Detached);
		signer.setInputIsHash(true);
		signer.setInputBytes(java.security.MessageDigest.getInstance("SHA-256").digest(DATA));
		signer.sign();
		// PKCS#1 v1.5 signatures are deterministic, so byte equality with the JDK is expected.
		org.junit.Assert.assertArrayEquals(expected, signer.getOutputBytes());
		// The flag is set back to false: the same output from the raw data shows it is honoured
		// both ways.
		signer.setInputIsHash(false);
		signer.setInputBytes(DATA);
		signer.sign();
		org.junit.Assert.assertArrayEquals(expected, signer.getOutputBytes());

		Messageverifier verifier = new Messageverifier(ctx());
		verifier.getKnownCertificates().add(signer());
		verifier.setInputBytes(expected);
		verifier.setDataBytes(DATA);
		verifier.verifyDetached();
		assertEquals(Messageverifier.svtValid, verifier.getSignatureValidationResult());
		byte[] altered = DATA.clone();
		altered[0] ^= 1;
		verifier.setDataBytes(altered);
		verifier.verifyDetached();
		assertEquals(Messageverifier.svtCorrupted, verifier.getSignatureValidationResult());
	}

	/**
	 * Publickeycrypto against the JDK: the RSA PKCS#1 signature is SHA256withRSA's and encryption
	 * goes both ways; ECDSA (P-256, DER) signatures verify both ways.
	 */
	@Test
	public void publickeycryptoAgreesWithTheJdk() throws Exception {
		Cryptokeymanager keys = new Cryptokeymanager(ctx());
		keys.importBytes(pem("RSA PRIVATE KEY", KEY), 0, "", "", "", 0);
		Publickeycrypto crypto = new Publickeycrypto(ctx());
		crypto.setKey(keys.getKey());
		java.security.Signature jdk = java.security.Signature.getInstance("SHA256withRSA");
		jdk.initSign(signerKey());
		jdk.update(DATA);
		org.junit.Assert.assertArrayEquals(jdk.sign(), crypto.sign(DATA, true));
		javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(javax.crypto.Cipher.DECRYPT_MODE, signerKey());
		// RSA encryption is randomized, so each side's output is checked by the other decrypting
		// it.
		org.junit.Assert.assertArrayEquals(DATA, rsa.doFinal(crypto.encrypt(DATA)));
		rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, java.security.cert.CertificateFactory.getInstance("X.509")
			.generateCertificate(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(CERT))).getPublicKey());
		org.junit.Assert.assertArrayEquals(DATA, crypto.decrypt(rsa.doFinal(DATA)));

		keys.generate("EC", "SECP256R1", "", 0);
		crypto.setKey(keys.getKey());
		// An uncompressed P-256 point is 65 bytes: bytes 1..32 are X, 33..64 are Y.
		byte[] q = keys.exportBytes(0, 0); // the public point, 04 | X | Y
		java.security.AlgorithmParameters p256 = java.security.AlgorithmParameters.getInstance("EC");
		p256.init(new java.security.spec.ECGenParameterSpec("secp256r1"));
		java.security.spec.ECParameterSpec curve = p256.getParameterSpec(java.security.spec.ECParameterSpec.class);
		java.security.KeyFactory ec = java.security.KeyFactory.getInstance("EC");
		jdk = java.security.Signature.getInstance("SHA256withECDSA");
		jdk.initVerify(ec.generatePublic(new java.security.spec.ECPublicKeySpec(new java.security.spec.ECPoint(
			new java.math.BigInteger(1, Arrays.copyOfRange(q, 1, 33)), new java.math.BigInteger(1, Arrays.copyOfRange(q, 33, 65))), curve)));
		jdk.update(DATA);
		// ECDSA signatures are randomized, so they are verified, not compared.
		assertTrue(jdk.verify(crypto.sign(DATA, true)));
		jdk.initSign(ec.generatePrivate(new java.security.spec.ECPrivateKeySpec(new java.math.BigInteger(1, keys.getKeyParam("D")), curve)));
		jdk.update(DATA);
		crypto.verifyDetached(DATA, jdk.sign());
		assertEquals(Publickeycrypto.svtValid, crypto.getSignatureValidationResult());
	}

	/** Publickeycrypto's PS256 compact JWS (PSS, MGF1 with SHA-256, salt 32): the JDK verifies it over header.payload. */
	@Test
	public void publickeycryptoSignsAPs256Jws() throws Exception {
		Cryptokeymanager keys = new Cryptokeymanager(ctx());
		keys.importBytes(pem("RSA PRIVATE KEY", KEY), 0, "", "", "", 0);
		Publickeycrypto crypto = new Publickeycrypto(ctx());
		crypto.setKey(keys.getKey());
		crypto.setScheme("PSS");
		crypto.setOutputEncoding(Publickeycrypto.cetCompact);
		String[] jws = new String(crypto.sign(DATA, false), StandardCharsets.US_ASCII).split("\\.");
		java.security.Signature jdk = java.security.Signature.getInstance("RSASSA-PSS", "SunRsaSign");
		// SHA-256, MGF1 with SHA-256, a 32-byte salt, trailer field 1. The provider is named to
		// get these parameters honoured.
		jdk.setParameter(new java.security.spec.PSSParameterSpec("SHA-256", "MGF1", java.security.spec.MGF1ParameterSpec.SHA256, 32, 1));
		jdk.initVerify(java.security.cert.CertificateFactory.getInstance("X.509")
			.generateCertificate(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(CERT))).getPublicKey());
		// The JWS signing input is the ASCII of base64url header, a dot, and base64url payload
		// (RFC 7515).
		jdk.update((jws[0] + "." + jws[1]).getBytes(StandardCharsets.US_ASCII));
		assertTrue(jdk.verify(java.util.Base64.getUrlDecoder().decode(jws[2])));
	}

	/** A one-page PDF 1.4 with true xref offsets. */
	static byte[] pdf() {
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			// Offsets are counted in chars. The text is all ASCII, so under ISO-8859-1 they equal
			// byte offsets.
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		// The subsection starts at object 0 with 4 entries. Entry 0 heads the free list with
		// generation 65535. Each entry is exactly 20 bytes.
		pdf.append("xref\n0 4\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format("%010d 00000 n \n", offset));
		// /Size counts object 0 as well, so 3 objects give 4.
		pdf.append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The PDF encrypted by the core (AES-128, user password "user") as a password-protected file arrives. */
	static byte[] encryptedPdf() {
		byte[] pdf = pdf();
		TElMemoryStream stream = new TElMemoryStream(pdf, 0, pdf.length);
		TElPDFDocument document = new TElPDFDocument();
		document.open(stream);
		TElPDFPasswordSecurityHandler handler = new TElPDFPasswordSecurityHandler();
		document.setEncryptionHandler(handler);
		handler.setStreamEncryptionAlgorithm(28677);
		handler.setStringEncryptionAlgorithm(28677);
		handler.setUserPassword("user");
		handler.setOwnerPassword("owner");
		document.encrypt();
		document.close(true);
		return stream.toByteArray();
	}

	@Test
	public void pdfJobs() throws Exception {
		Pdfdecryptor decryptor = new Pdfdecryptor(ctx());
		decryptor.setInputBytes(encryptedPdf());
		decryptor.setPassword("user");
		decryptor.decrypt();
		TElPDFDocument plain = new TElPDFDocument();
		plain.open(new TElMemoryStream(decryptor.getOutputBytes(), 0, decryptor.getOutputBytes().length));
		assertFalse(plain.getEncrypted());

		Pdfverifier verifier = new Pdfverifier(ctx());
		verifier.setInputBytes(decryptor.getOutputBytes());
		verifier.verify();
		assertEquals(0, verifier.getSignatures().size());
		assertEquals(1, verifier.getPages().size());

		Pdfsigner signer = new Pdfsigner(ctx());
		signer.setInputBytes(pdf());
		signer.setSigningCertificate(signer());
		refused(signer::sign);
	}

	/** DocumentLoaded fires once the file is open; Cancel there stops the decryption. */
	@Test
	public void pdfdecryptorFiresDocumentLoaded() throws Exception {
		final boolean[] cancel = { false };
		final int[] loaded = { 0 };
		Pdfdecryptor decryptor = new Pdfdecryptor(ctx());
		decryptor.addPdfdecryptorEventListener(new DefaultPdfdecryptorEventListener() {
			@Override
			public void documentLoaded(PdfdecryptorDocumentLoadedEvent e) {
				loaded[0]++;
				// Cancel is read at every firing, so only the second decryption is cancelled.
				e.cancel = cancel[0];
			}
		});
		decryptor.setInputBytes(encryptedPdf());
		decryptor.setPassword("user");
		decryptor.decrypt();
		assertEquals(1, loaded[0]);
		// Set only after the first run, which had to complete.
		cancel[0] = true;
		try {
			decryptor.decrypt();
			fail("decrypted after Cancel");
		} catch (ObnoRixException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Cancelled"));
		}
	}

	@Test
	public void pdfverifierReadsEachPage() throws Exception {
		byte[] pdf = PDFDocumentTest.pdf(new String[] { "<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 120] >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >>" });
		Pdfverifier verifier = new Pdfverifier(ctx());
		verifier.setInputBytes(pdf);
		verifier.verify();
		TElPDFDocument core = new TElPDFDocument();
		core.open(new TElMemoryStream(pdf, 0, pdf.length));
		assertEquals(2, verifier.getPages().size());
		// The first page is the 300-wide one, so the comparison below also checks the page order.
		assertEquals(300, core.getPageInfo(0).getWidth());
		for (int i = 0; i < 2; i++) {
			assertEquals(core.getPageInfo(i).getWidth(), verifier.getPages().item(i).getWidth());
			assertEquals(core.getPageInfo(i).getHeight(), verifier.getPages().item(i).getHeight());
		}
	}

	@Test
	public void pdfverifierOpensWithItsPassword() throws Exception {
		Pdfverifier verifier = new Pdfverifier(ctx());
		verifier.setInputBytes(encryptedPdf());
		verifier.setPassword("user");
		verifier.setProfile("PAdES.BASELINE-B"); // a value of its own, not the password
		verifier.verify();
		assertEquals(1, verifier.getPages().size());
		verifier.setPassword("wrong");
		try {
			verifier.verify();
			fail("opened with a wrong password");
		} catch (ObnoRixException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid password"));
		}
	}

	/**
	 * The engine records the refusal of the core's licence check (in validateHash) as a failed validation;
	 * a Pdfdecryptor job first in the process leaves the PAdES handler ahead of the basic public-key one.
	 */
	@Test
	public void pdfverifierFindsTheSignature() throws Exception {
		Pdfdecryptor decryptor = new Pdfdecryptor(ctx());
		decryptor.setInputBytes(encryptedPdf());
		decryptor.setPassword("user");
		decryptor.decrypt();
		Pdfverifier verifier = new Pdfverifier(ctx());
		verifier.setInputBytes(PDFDocumentTest.signedPdf("adbe.pkcs7.detached"));
		verifier.verify();
		assertEquals(1, verifier.getSignatures().size());
		assertEquals("/C=FR/O=Obnorix Test/CN=PKI Test Signer", verifier.getSignatures().item(0).getSubjectRDN());
		assertEquals(PDFSignature.svtFailure, verifier.getSignatures().item(0).getSignatureValidationResult());
	}

	/** signAsyncBegin's pre-signed document reopens with its state, which carries the request, not a signature: the core refuses to complete it. */
	@Test
	public void pdfsignerSignsAsynchronously() throws Exception {
		Pdfsigner signer = new Pdfsigner(ctx());
		signer.setInputBytes(pdf());
		signer.setSigningCertificate(signer());
		signer.setProfile("PAdES.BASELINE-B"); // no revocation collection, whose chain validation the licence check stops
		signer.getExternalCrypto().setKeyID("key1");
		signer.getExternalCrypto().setKeySecret("secret");
		String state = signer.signAsyncBegin();
		// The state is XML that carries the pending operation.
		assertTrue(state.contains("<Operation>Sign.Raw</Operation>"));
		// End takes the pre-signed output of begin as its input, together with the state.
		signer.setInputBytes(signer.getOutputBytes());
		try {
			signer.signAsyncEnd(state);
			fail("completed without a signature");
		} catch (ObnoRixException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Bad asynchronous data"));
		}
	}

	/** An ASiC-S container: the mimetype entry first (stored), the document, its detached CAdES signature. */
	static byte[] asicS() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] type = "application/vnd.etsi.asic-s+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry mimetype = new ZipEntry("mimetype");
			// ZipOutputStream requires a STORED entry's size and CRC before putNextEntry. The
			// mimetype entry also comes first, as ASiC expects.
			mimetype.setMethod(ZipEntry.STORED);
			mimetype.setSize(type.length);
			CRC32 crc = new CRC32();
			crc.update(type);
			mimetype.setCrc(crc.getValue());
			zip.putNextEntry(mimetype);
			zip.write(type);
			zip.putNextEntry(new ZipEntry("items.txt"));
			zip.write(DATA);
			zip.putNextEntry(new ZipEntry("META-INF/signature.p7s"));
			// The signature is detached, so the content lives only in items.txt.
			zip.write(cadesSign(true));
		}
		return bytes.toByteArray();
	}

	@Test
	public void containerJobs() throws Exception {
		Asicsigner asic = new Asicsigner(ctx());
		asic.setSourceBytes(DATA);
		asic.setSourceName("items.txt");
		asic.setSigningCertificate(signer());
		asic.getNewSignature().setSignatureType(ASiCSignature.castCAdES);
		asic.getNewSignature().setLevel(ASiCSignature.aslBES);
		refused(asic::sign);

		Asicverifier asicVerifier = new Asicverifier(ctx());
		asicVerifier.setInputBytes(asicS());
		refused(asicVerifier::verify);

		// an MZ stub: the Authenticode reader checks the licence before it reads the file
		byte[] exe = new byte[512];
		// Only the MZ magic is set; the remaining 510 bytes are zero.
		exe[0] = 'M';
		exe[1] = 'Z';
		Authenticodesigner codeSigner = new Authenticodesigner(ctx());
		codeSigner.setInputBytes(exe);
		codeSigner.setSigningCertificate(signer());
		refused(codeSigner::sign);

		Authenticodeverifier codeVerifier = new Authenticodeverifier(ctx());
		codeVerifier.setInputBytes(exe);
		refused(codeVerifier::verify);
	}

	/** Cadessigner's "IgnoreChainValidationErrors" setting lands in its IgnoreChainValidationErrors property, not in OfflineMode. */
	@Test
	public void ignoreChainValidationErrorsSettingSetsItsProperty() throws Exception {
		Cadessigner signer = new Cadessigner(ctx());
		signer.config("IgnoreChainValidationErrors=True");
		assertTrue(signer.isIgnoreChainValidationErrors());
		assertFalse(signer.isOfflineMode());
		// A key without "=" reads the setting back.
		assertEquals("True", signer.config("IgnoreChainValidationErrors"));
	}

	/** The DER object identifiers of the content-type and countersignature attributes, 1.2.840.113549.1.9.3 and 1.2.840.113549.1.9.6. */
	static final byte[] CONTENT_TYPE = { 6, 9, 42, -122, 72, -122, -9, 13, 1, 9, 3 }, COUNTERSIGNATURE = { 6, 9, 42, -122, 72, -122, -9, 13, 1, 9, 6 };

	/** A countersignature carries no content-type attribute (RFC 5652, 11.1); the signature it counters keeps its own. */
	@Test
	public void cadesCountersignatureCarriesNoContentType() throws Exception {
		Cadessigner signer = new Cadessigner(ctx());
		signer.setSigningCertificate(signer());
		signer.setInputBytes(cadesSign(false));
		signer.setSignatureIndex(0);
		signer.countersign(CAdESSignature.cslBES, false);
		byte[] cms = signer.getOutputBytes();
		int at = indexOf(cms, COUNTERSIGNATURE);
		// The original signature's content-type attribute precedes the countersignature attribute.
		assertTrue(at > indexOf(cms, CONTENT_TYPE) && indexOf(cms, CONTENT_TYPE) > 0);
		// From the countersignature's OID to the end there must be no content-type attribute.
		assertEquals(-1, indexOf(Arrays.copyOfRange(cms, at, cms.length), CONTENT_TYPE));
	}

	static byte[] rc4(byte[] key, byte[] data, int rounds) throws Exception {
		javax.crypto.Cipher rc4 = javax.crypto.Cipher.getInstance("ARCFOUR");
		for (int i = 0; i < rounds; i++) {
			// Round i XORs every key byte with i; round 0 uses the key unchanged.
			byte[] k = key.clone();
			for (int j = 0; j < k.length; j++)
				k[j] ^= i;
			rc4.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k, "ARCFOUR"));
			data = rc4.doFinal(data);
		}
		return data;
	}

	/**
	 * A revision 4 file whose /EncryptMetadata is false and that has no metadata stream (made with the JDK by
	 * ISO 32000-1 algorithms 2, 3 and 5) opens with its password: the key takes the four 0xFF bytes all the same.
	 */
	@Test
	public void pdfdecryptorOpensAFileThatLeavesMetadataPlain() throws Exception {
		java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
		// The leading byte 0x28 is below 0x80, so toByteArray yields exactly 32 bytes with no sign
		// byte.
		byte[] pad = new java.math.BigInteger("28BF4E5E4E758A4164004E56FFFA01082E2E00B6D0683E802F0CA9FE6453697A", 16).toByteArray();
		byte[] user = Arrays.copyOf("user".getBytes(), 32), owner = Arrays.copyOf("owner".getBytes(), 32), id = new byte[16];
		// Each password is padded to 32 bytes: "user" with the first 28 pad bytes, "owner" with
		// 27.
		System.arraycopy(pad, 0, user, 4, 28);
		System.arraycopy(pad, 0, owner, 5, 27);
		byte[] ownerKey = md5.digest(owner), key = null;
		// From revision 3 on, the owner key is hashed 50 more times. All 16 MD5 bytes are used
		// because /Length is 128.
		for (int i = 0; i < 50; i++)
			ownerKey = md5.digest(ownerKey);
		// /O is the padded user password after 20 RC4 rounds.
		byte[] o = rc4(ownerKey, user, 20);
		// /P -4 as little-endian bytes FC FF FF FF, then the 16-byte ID (all zero, as in /ID). The
		// four FF bytes are added because /EncryptMetadata is false.
		for (byte[] part : new byte[][] { user, o, { -4, -1, -1, -1 }, id, { -1, -1, -1, -1 } })
			md5.update(part);
		// i = 0 finishes the hash of the parts above, then 50 rehashes follow: 51 digests in all.
		for (int i = 0; i <= 50; i++)
			key = md5.digest(key == null ? new byte[0] : key);
		String trailer = " /Root 1 0 R /Encrypt 4 0 R /ID [<00000000000000000000000000000000> <00000000000000000000000000000000>] >>";
		// Arrays.copyOf(pad, 48) is the pad followed by 16 zero bytes, the same as pad plus the
		// zero ID. The 16 RC4 result bytes are padded to 32 for /U.
		String encrypt = String.format("<< /Filter /Standard /V 4 /R 4 /Length 128 /CF << /StdCF << /CFM /V2 /Length 16 >> >> /StmF /StdCF /StrF /StdCF "
			+ "/O <%064x> /U <%064x> /P -4 /EncryptMetadata false >>", new java.math.BigInteger(1, o), new java.math.BigInteger(1, Arrays.copyOf(rc4(key, md5.digest(Arrays.copyOf(pad, 48)), 20), 32)));
		// The trailer gains /Encrypt and /ID by text replacement of its /Root entry.
		byte[] pdf = new String(PDFDocumentTest.pdf(new String[] { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >>", encrypt }), StandardCharsets.ISO_8859_1).replace(" /Root 1 0 R >>", trailer)
			.getBytes(StandardCharsets.ISO_8859_1);
		Pdfdecryptor decryptor = new Pdfdecryptor(ctx());
		decryptor.setInputBytes(pdf);
		decryptor.setPassword("user");
		decryptor.decrypt();
		assertFalse(decryptor.getDocumentInfo().getMetadataEncrypted());
		// The output keeps no /Encrypt entry.
		assertEquals(-1, indexOf(decryptor.getOutputBytes(), "/Encrypt".getBytes()));
	}
}
