package obnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The JOSE jobs of the crypto components, with keys that Cryptokeymanager makes: compact JWS from
 * Publickeycrypto and Hashfunction, JWK export and import, and compact JWE from Symmetriccrypto,
 * each checked against the JDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JoseComponentsTest {

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	// JWS

	/** The three segments of a compact JWS. */
	static String[] jws(byte[] compact) {
		return new String(compact, StandardCharsets.US_ASCII).split("\\.");
	}

	/**
	 * Publickeycrypto's compact JWS with a generated RSA-2048 and an EC P-256 key: alg RS256 / ES256, the
	 * JDK verifies each over header.payload, and the component verifies its own JWS (a changed payload fails).
	 */
	@Test
	public void publickeycryptoSignsAndVerifiesRs256AndEs256Jws() throws Exception {
		byte[] data = "JOSE payload".getBytes(StandardCharsets.UTF_8);
		Cryptokeymanager keys = new Cryptokeymanager(ctx());
		java.security.KeyFactory rsa = java.security.KeyFactory.getInstance("RSA");
		java.security.KeyFactory ec = java.security.KeyFactory.getInstance("EC");
		java.security.AlgorithmParameters p256 = java.security.AlgorithmParameters.getInstance("EC");
		p256.init(new java.security.spec.ECGenParameterSpec("secp256r1"));
		for (String alg : new String[] { "RS256", "ES256" }) {
			java.security.Signature jdk;
			if (alg.equals("RS256")) {
				keys.generate("RSA", "", "", 2048);
				jdk = java.security.Signature.getInstance("SHA256withRSA");
				jdk.initVerify(rsa.generatePublic(new java.security.spec.RSAPublicKeySpec(new java.math.BigInteger(1,
						keys.getKeyParam("PublicModulus")), new java.math.BigInteger(1, keys.getKeyParam("PublicExponent")))));
			} else {
				keys.generate("EC", "SECP256R1", "", 0);
				byte[] q = keys.exportBytes(0, 0); // 04 | X | Y
				jdk = java.security.Signature.getInstance("SHA256withECDSAinP1363Format");
				jdk.initVerify(ec.generatePublic(new java.security.spec.ECPublicKeySpec(new java.security.spec.ECPoint(
						new java.math.BigInteger(1, java.util.Arrays.copyOfRange(q, 1, 33)),
						new java.math.BigInteger(1, java.util.Arrays.copyOfRange(q, 33, 65))),
						p256.getParameterSpec(java.security.spec.ECParameterSpec.class))));
			}
			Publickeycrypto crypto = new Publickeycrypto(ctx());
			crypto.setKey(keys.getKey());
			crypto.setOutputEncoding(Publickeycrypto.cetCompact);
			byte[] signed = crypto.sign(data, false);
			String[] parts = jws(signed);
			assertTrue(new String(java.util.Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8).contains("\"alg\":\"" + alg + "\""));
			jdk.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
			assertTrue(alg, jdk.verify(java.util.Base64.getUrlDecoder().decode(parts[2])));

			Publickeycrypto verifier = new Publickeycrypto(ctx());
			verifier.setKey(keys.getKey());
			verifier.setInputEncoding(Publickeycrypto.cetCompact);
			org.junit.Assert.assertArrayEquals(data, verifier.verify(signed));
			assertEquals(alg, Publickeycrypto.svtValid, verifier.getSignatureValidationResult());
			String changed = parts[0] + "." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
					"JOSE payloaX".getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
			verifier.verify(changed.getBytes(StandardCharsets.US_ASCII));
			assertEquals(alg, Publickeycrypto.svtCorrupted, verifier.getSignatureValidationResult());
		}
	}

	/** Hashfunction's compact JWS with an HMAC key: alg HS256 and the JDK's HmacSHA256 over header.payload. */
	@Test
	public void hashfunctionSignsAnHs256Jws() throws Exception {
		Cryptokeymanager keys = new Cryptokeymanager(ctx());
		keys.generate("SHA256", "", "", 32);
		Hashfunction hf = new Hashfunction(ctx());
		hf.setKey(keys.getKey());
		hf.setOutputEncoding(Hashfunction.cetCompact);
		String[] parts = jws(hf.hash("JOSE payload".getBytes(StandardCharsets.UTF_8)));
		assertTrue(new String(java.util.Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8).contains("\"alg\":\"HS256\""));
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
		mac.init(new javax.crypto.spec.SecretKeySpec(keys.getKey().getKey(), "HmacSHA256"));
		org.junit.Assert.assertArrayEquals(mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII)),
				java.util.Base64.getUrlDecoder().decode(parts[2]));
	}

	// JWK

	static String member(String json, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	/** An EC P-256 key's public JWK names kty and crv, holds the point as x and y, and imports back to the same key. */
	@Test
	public void ecPublicJwkRoundTrip() throws Exception {
		Cryptokeymanager keys = new Cryptokeymanager(ctx());
		keys.generate("EC", "SECP256R1", "", 0);
		byte[] point = keys.exportBytes(0, 0); // 04 | X | Y
		String jwk = new String(keys.exportBytes(4, 1), StandardCharsets.UTF_8);
		assertEquals("EC", member(jwk, "kty"));
		assertEquals("P-256", member(jwk, "crv"));
		java.util.Base64.Encoder b64u = java.util.Base64.getUrlEncoder().withoutPadding();
		assertEquals(b64u.encodeToString(java.util.Arrays.copyOfRange(point, 1, 33)), member(jwk, "x"));
		assertEquals(b64u.encodeToString(java.util.Arrays.copyOfRange(point, 33, 65)), member(jwk, "y"));
		Cryptokeymanager other = new Cryptokeymanager(ctx());
		other.importBytes(jwk.getBytes(StandardCharsets.UTF_8), 4, "", "", "", 0);
		org.junit.Assert.assertArrayEquals(point, other.exportBytes(0, 0));
	}

	/** An AES256 key's JWK is an octet sequence with the key as k. */
	@Test
	public void aesJwkHoldsTheKey() throws Exception {
		Cryptokeymanager keys = new Cryptokeymanager(ctx());
		keys.generate("AES256", "", "", 256);
		String jwk = new String(keys.exportBytes(4, 2), StandardCharsets.UTF_8);
		assertEquals("oct", member(jwk, "kty"));
		assertEquals(java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(keys.getKey().getKey()), member(jwk, "k"));
	}

	// JWE

	/** Symmetriccrypto's compact JWE with an AES256 key (A256KW + A256CBC-HS512), opened with the JDK and by itself. */
	@Test
	public void symmetricCompactJweDecryptsWithTheJdkAndBack() throws Exception {
		Cryptokeymanager km = new Cryptokeymanager(ctx());
		km.generate("AES256", "", "", 256);
		byte[] text = "JWE text".getBytes(StandardCharsets.UTF_8);
		Symmetriccrypto sc = new Symmetriccrypto(ctx());
		sc.setKey(km.getKey());
		sc.setOutputEncoding(Symmetriccrypto.cetCompact);
		String[] jwe = new String(sc.encrypt(text), StandardCharsets.UTF_8).split("\\.", -1);
		java.util.Base64.Decoder b64 = java.util.Base64.getUrlDecoder();
		assertEquals("{\"alg\":\"A256KW\",\"enc\":\"A256CBC-HS512\"}", new String(b64.decode(jwe[0]), StandardCharsets.UTF_8));
		javax.crypto.Cipher kw = javax.crypto.Cipher.getInstance("AESWrap");
		kw.init(javax.crypto.Cipher.UNWRAP_MODE, new javax.crypto.spec.SecretKeySpec(km.getKey().getKey(), "AES"));
		byte[] cek = kw.unwrap(b64.decode(jwe[1]), "AES", javax.crypto.Cipher.SECRET_KEY).getEncoded();
		byte[] iv = b64.decode(jwe[2]), ct = b64.decode(jwe[3]), aad = jwe[0].getBytes(StandardCharsets.US_ASCII);
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA512");
		mac.init(new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(cek, 32), "HmacSHA512"));
		mac.update(aad);
		mac.update(iv);
		mac.update(ct);
		mac.update(java.nio.ByteBuffer.allocate(8).putLong(aad.length * 8L).array());
		assertEquals(java.util.Arrays.toString(java.util.Arrays.copyOf(mac.doFinal(), 32)), java.util.Arrays.toString(b64.decode(jwe[4])));
		javax.crypto.Cipher cbc = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
		cbc.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOfRange(cek, 32, 64), "AES"),
				new javax.crypto.spec.IvParameterSpec(iv));
		assertEquals("JWE text", new String(cbc.doFinal(ct), StandardCharsets.UTF_8));
		Symmetriccrypto back = new Symmetriccrypto(ctx());
		back.setKey(km.getKey());
		back.setInputEncoding(Symmetriccrypto.cetCompact);
		assertEquals("JWE text", new String(back.decrypt(String.join(".", jwe).getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
	}

	/** An RSA key imported as the JDK's PKCS#8 signs an RS256 JWS that the JDK verifies. */
	@Test
	public void pkcs8RsaKeySignsAnRs256Jws() throws Exception {
		java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		java.security.KeyPair kp = g.generateKeyPair();
		Cryptokeymanager keys = new Cryptokeymanager(ctx());
		keys.importBytes(kp.getPrivate().getEncoded(), 0, "RSA", "", "", 0);
		Publickeycrypto crypto = new Publickeycrypto(ctx());
		crypto.setKey(keys.getKey());
		crypto.setOutputEncoding(Publickeycrypto.cetCompact);
		String[] parts = jws(crypto.sign("JOSE payload".getBytes(StandardCharsets.UTF_8), false));
		java.security.Signature jdk = java.security.Signature.getInstance("SHA256withRSA");
		jdk.initVerify(kp.getPublic());
		jdk.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
		assertTrue(jdk.verify(java.util.Base64.getUrlDecoder().decode(parts[2])));
	}
}
