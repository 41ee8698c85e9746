package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.Test;

/**
 * SHA-1 and SHA-256 through TElHashFunction, as the engines call it (by algorithm id or by OID,
 * with the default crypto provider), and through SBSHA / SBSHA2 directly. Expected values are the
 * FIPS 180 examples.
 */
public class BaseDigestTest {

	static final int SHA1 = 28929;
	static final int SHA256 = 28932;
	static final String ABC = "abc";
	/**
	 * 56 bytes plus the 0x80 byte and the 8-byte length make 65 > 64, so the padded message takes
	 * two blocks.
	 */
	static final String TWO_BLOCKS = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq";

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	/**
	 * Feeds the whole input in one update before finish.
	 */
	static byte[] digest(TElHashFunction hash, byte[] data) {
		hash.update(data, 0, data.length);
		return hash.finish();
	}

	@Test
	public void sha1OfKnownInputs() {
		assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"),
			digest(new TElHashFunction(SHA1, (TElCustomCryptoProvider) null), ascii(ABC)));
		assertArrayEquals(hex("84983e441c3bd26ebaae4aa1f95129e5e54670f1"),
			digest(new TElHashFunction(SHA1, (TElCustomCryptoProvider) null), ascii(TWO_BLOCKS)));
		// Empty input must still give the digest of the padding block alone.
		assertArrayEquals(hex("da39a3ee5e6b4b0d3255bfef95601890afd80709"),
			digest(new TElHashFunction(SHA1, (TElCustomCryptoProvider) null), new byte[0]));
	}

	@Test
	public void sha256OfKnownInputs() {
		assertArrayEquals(hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"),
			digest(new TElHashFunction(SHA256, (TElCustomCryptoProvider) null), ascii(ABC)));
		assertArrayEquals(hex("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1"),
			digest(new TElHashFunction(SHA256, (TElCustomCryptoProvider) null), ascii(TWO_BLOCKS)));
	}

	@Test
	public void hashChosenByOidAndFedInPieces() {
		// OcspServer.computeHash names the hash by its OID
		TElHashFunction hash = new TElHashFunction(TByteArrayConst.assign(SBConstants.SB_OID_SHA256),
			(TElCustomCryptoProvider) null);
		// Resolving by OID must yield the same id as the SHA256 constant.
		assertEquals(SHA256, hash.getAlgorithm());
		byte[] data = ascii(TWO_BLOCKS);
		// pieces that cross the 64-byte block edge
		hash.update(data, 0, 3);
		// 3 + 50 + 3 = 56 bytes, the same input as the one-shot case, so only the split differs.
		hash.update(data, 3, 50);
		hash.update(data, 53, data.length - 53);
		assertArrayEquals(hex("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1"), hash.finish());
	}

	@Test
	public void digestInBase64WhenAsked() {
		TElHashFunction hash = new TElHashFunction(SHA1, (TElCustomCryptoProvider) null);
		hash.setOutputEncoding(TSBHashEncoding.heBase64);
		// With heBase64, finish returns base64 text. The 20-byte digest gives 7 groups = 28
		// characters, and 20 mod 3 = 2 leaves one '='.
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", new String(digest(hash, ascii(ABC)), StandardCharsets.US_ASCII));
	}

	@Test
	public void unitFunctionsGiveTheSameDigests() {
		byte[] abc = ascii(ABC);
		// hashSHA1 takes no offset but hashSHA256 does, and each returns a digest value that is
		// turned into bytes.
		assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"),
			SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(abc, abc.length)));
		assertArrayEquals(hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"),
			SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(abc, 0, abc.length)));
	}

	@Test
	public void httpDigestResponseUsesHashOfA1() throws Exception {
		// RFC 2069 form (no qop): response = MD5(MD5(user:realm:password) ":" nonce ":" MD5(method:uri))
		TElSASLDigestMD5Client client = new TElSASLDigestMD5Client();
		client.setUserName("Mufasa");
		client.setPassword("Circle Of Life");
		client.setRequestMethod(0);
		client.setCustomRequestMethod("GET");
		client.setRequestURI("/dir/index.html");
		byte[][] response = new byte[1][];
		client.processChallenge(ascii("realm=\"testrealm@host.com\",nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\""), response);
		java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
		String ha1 = HexFormat.of().formatHex(md5.digest(ascii("Mufasa:testrealm@host.com:Circle Of Life")));
		String ha2 = HexFormat.of().formatHex(md5.digest(ascii("GET:/dir/index.html")));
		String expected = HexFormat.of().formatHex(md5.digest(ascii(ha1 + ":dcd98b7102dd2f0e8b11d0f600bfb0c093:" + ha2)));
		String text = new String(response[0], StandardCharsets.US_ASCII);
		org.junit.Assert.assertTrue(text, text.contains("response=\"" + expected + "\""));
	}

	static byte[] umacTag(TElUMAC umac, byte[] data) {
		umac.update(data, 0, data.length);
		byte[][] tag = new byte[1][];
		// The nonce is 8 zero bytes, and the tag comes back in tag[0].
		umac.final_(new byte[8], tag);
		return tag[0];
	}

	@Test
	public void umacStreamedTagAfterCalculateMatchesAFreshOne() {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		byte[] fresh = umacTag(new TElUMAC(ascii("abcdefghijklmnop"), 8), data);
		TElUMAC umac = new TElUMAC(ascii("abcdefghijklmnop"), 8);
		// calculate must leave no state behind that changes a later update and final_ on the same
		// instance.
		umac.calculate(data, 0, data.length, new byte[8], new byte[1][]);
		assertArrayEquals(fresh, umacTag(umac, data));
	}

	@Test
	public void umacCloneTagsLikeTheOriginal() {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		TElUMAC umac = new TElUMAC(ascii("abcdefghijklmnop"), 8);
		// A clone taken before any data must tag like a fresh instance.
		assertArrayEquals(umacTag(new TElUMAC(ascii("abcdefghijklmnop"), 8), data), umacTag((TElUMAC) umac.clone(), data));
	}

	@Test
	public void jweConcatKdfFillsA192CbcHs384Key() {
		// RFC 7518 4.6.2: a 48-byte key takes two SHA-256 rounds of the Concat KDF, not one round and zeros
		TElJWEncryption enc = new TElJWEncryption();
		TElJWKey a = new TElJWKey(enc);
		a.generate(TSBJWECCurve.jwecP256);
		TElJWKey b = new TElJWKey(enc);
		b.generate(TSBJWECCurve.jwecP256);
		enc.FActualKeyAlgorithm = TSBJWKeyAlgorithm.jwkalECDH_ES;
		enc.FActualEncAlgorithm = TSBJWEncAlgorithm.jwealA192CBC_HS384;
		// 48 bytes need ⌈48 / 32⌉ = 2 SHA-256 rounds, and bytes 32..47 come from the second one.
		byte[] key = enc.deriveECDHKey(a, b, new byte[0], new byte[0], 48);
		assertEquals(48, key.length);
		org.junit.Assert.assertFalse(java.util.Arrays.equals(new byte[16], java.util.Arrays.copyOfRange(key, 32, 48)));
	}
}
