package obnorix.SSHCommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * TElSSHKey: key pairs generated, written in the OpenSSH private key form (plain and protected
 * with bcrypt/aes256-ctr) and the OpenSSH/IETF public forms, and read back; wrong passphrases
 * and garbled files refused.
 */
public class SSHKeyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A key written by OpenSSH's ssh-keygen (ed25519, passphrase "pass phrase", comment "vector"). */
	static final String OPENSSH_KEY = "-----BEGIN OPENSSH PRIVATE KEY-----\n"
		+ "b3BlbnNzaC1rZXktdjEAAAAACmFlczI1Ni1jdHIAAAAGYmNyeXB0AAAAGAAAABD2N26pQ8\n"
		+ "lQDxq/YHsgng+XAAAAEAAAAAEAAAAzAAAAC3NzaC1lZDI1NTE5AAAAILJxJg4l5QooHWQW\n"
		+ "za8j+kPq7TPfxvnxhcJ8f07xhI/RAAAAkBcJhlH6wdgZI3AKU15DtCeTeN/ViYH6Nx9mo0\n"
		+ "5Tx0ynKrk26QaXloSdkgCSxrFWPhr0lEsCJ02UHSjgu51XOeym9bGDs6e4umbzvTjXmJa8\n"
		+ "Xhq7XVSVFsWhrKzvxQLZTe0QDxU5O0dLuDZZDNURq7bKwo3zieuenMU0zQA58WdU1FhQsv\n"
		+ "WyUyoAZ9X2br5IMg==\n"
		+ "-----END OPENSSH PRIVATE KEY-----\n";

	static byte[] savePrivate(TElSSHKey key, String password) {
		TSBInteger size = new TSBInteger();
		assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL, key.savePrivateKey(null, size, password));
		byte[] b = new byte[size.value];
		assertEquals(0, key.savePrivateKey(b, size, password));
		return b;
	}

	static byte[] savePublic(TElSSHKey key) {
		TSBInteger size = new TSBInteger();
		key.savePublicKey(null, size, TSBEOLMarker.emLF);
		byte[] b = new byte[size.value];
		assertEquals(0, key.savePublicKey(b, size, TSBEOLMarker.emLF));
		return b;
	}

	@Test
	public void generatedKeysSurviveSaveAndLoad() {
		TElSSHKey ec = new TElSSHKey();
		ec.generate(SBSSHKeyStorage.ALGORITHM_ECDSA, 521);
		assertEquals(521, ec.getBits());
		// blob: "ecdsa-sha2-nistp521", "nistp521", point 04 || X || Y with X, Y padded to 66 bytes
		TSBInteger size = new TSBInteger();
		ec.savePublicKeyToBlob(new TSBString(), null, 0, size);
		byte[] blob = new byte[size.value];
		assertEquals(0, ec.savePublicKeyToBlob(new TSBString(), blob, 0, size));
		assertEquals(4 + 19 + 4 + 8 + 4 + 133, blob.length);
		TElSSHKey rsa = new TElSSHKey();
		rsa.generate(SBSSHKeyStorage.ALGORITHM_RSA, 1024);
		for (TElSSHKey key : new TElSSHKey[] { ec, rsa }) {
			key.setComment("me@host");
			byte[] priv = savePrivate(key, "secret");
			TElSSHKey back = new TElSSHKey();
			assertEquals(0, back.loadPrivateKey(priv, priv.length, "secret"));
			assertTrue(back.getIsPrivate());
			assertTrue(back.getKeyMaterial().getSecretKey());
			assertEquals(key.getAlgorithm(), back.getAlgorithm());
			assertEquals(key.getFingerprintSHA256String(), back.getFingerprintSHA256String());
			assertEquals("me@host", back.getComment());
			assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE, new TElSSHKey().loadPrivateKey(priv, priv.length, "wrong"));
			assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE, new TElSSHKey().loadPrivateKey(priv, priv.length, ""));

			byte[] pub = savePublic(key);
			TElSSHKey pubBack = new TElSSHKey();
			assertEquals(0, pubBack.loadPublicKey(pub, pub.length));
			assertEquals(false, pubBack.getIsPrivate());
			assertEquals(key.getFingerprintSHA256String(), pubBack.getFingerprintSHA256String());
		}
		assertEquals(new BigInteger(1, rsa.getRSAP()), new BigInteger(1, loadPlain(rsa).getRSAP()));
	}

	static TElSSHKey loadPlain(TElSSHKey key) {
		byte[] b = savePrivate(key, "");
		assertTrue(new String(b, StandardCharsets.US_ASCII).startsWith("-----BEGIN OPENSSH PRIVATE KEY-----"));
		TElSSHKey back = new TElSSHKey();
		assertEquals(0, back.loadPrivateKey(b, b.length, ""));
		return back;
	}

	@Test
	public void readsOpenSSHKeyAndKeepsItsKdfParamsOnlyWhenAsked() {
		byte[] b = OPENSSH_KEY.getBytes(StandardCharsets.US_ASCII);
		TElSSHKey key = new TElSSHKey();
		assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE, key.loadPrivateKey(b, b.length, "pass phrasE"));
		assertEquals(0, key.loadPrivateKey(b, b.length, "pass phrase"));
		assertEquals(SBSSHKeyStorage.ALGORITHM_EDDSA, key.getAlgorithm());
		assertEquals("XF7hpGd4RlNt3t/Uy5QzkOVcydd0MGZgWbX3c7Cqwv4", key.getFingerprintSHA256String());
		assertEquals("vector", key.getComment());
		assertEquals(16, key.getKDFRounds());
		byte[] salt = key.getKDFSalt();

		key.setPreserveLoadedKeyParams(true);
		savePrivate(key, "new");
		assertArrayEquals(salt, key.getKDFSalt());
		key.setPreserveLoadedKeyParams(false);
		byte[] again = savePrivate(key, "new");
		assertNotEquals(java.util.Arrays.toString(salt), java.util.Arrays.toString(key.getKDFSalt()));
		TElSSHKey back = new TElSSHKey();
		assertEquals(0, back.loadPrivateKey(again, again.length, "new"));
		assertArrayEquals(key.getEdPrivate(), back.getEdPrivate());
	}

	@Test
	public void mpintsOfZeroAndOfHighBitValuesKeepTheirValue() {
		assertArrayEquals(new byte[] {0, 0, 0, 0}, SBSSHUtils.writeSSH2MPInt(new byte[] {0, 0}, 2));
		assertArrayEquals(new byte[] {0, 0, 0, 3, 0, (byte) 0x80, 1}, SBSSHUtils.writeString(new byte[] {(byte) 0x80, 1}, true));
	}

	@Test
	public void refusesGarbledFilesAndKeepsIetfHeadersThroughFiles() throws Exception {
		byte[] b = OPENSSH_KEY.replace("lQDxq", "lQDxX").getBytes(StandardCharsets.US_ASCII);
		assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE, new TElSSHKey().loadPrivateKey(b, b.length, "pass phrase"));
		byte[] cut = OPENSSH_KEY.replace("WyUyoAZ9X2br5IMg==\n", "").getBytes(StandardCharsets.US_ASCII);
		assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY, new TElSSHKey().loadPrivateKey(cut, cut.length, "pass phrase"));
		byte[] text = "not a key".getBytes(StandardCharsets.US_ASCII);
		assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY, new TElSSHKey().loadPrivateKey(text, text.length, ""));
		assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY, new TElSSHKey().loadPublicKey(text, text.length));
		assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_FILE_READ_ERROR, new TElSSHKey().loadPrivateKey(new File(tmp.getRoot(), "none").getPath(), ""));

		TElSSHKey key = new TElSSHKey();
		key.generateEdDSA(TElSSHKey.CURVE_ED25519);
		key.setKeyFormat(TSBSSHKeyFormat.kfIETF);
		key.setComment("ietf key");
		key.setSubject("tester");
		key.getHeaders().add("x-Note: kept");
		String pubFile = new File(tmp.getRoot(), "key.pub").getPath();
		assertEquals(0, key.savePublicKey(pubFile, TSBEOLMarker.emCRLF));
		TElSSHKey back = new TElSSHKey();
		assertEquals(0, back.loadPublicKey(pubFile));
		assertEquals(TSBSSHKeyFormat.kfIETF, back.getKeyFormat());
		assertEquals("ietf key", back.getComment());
		assertEquals("tester", back.getSubject());
		assertEquals("x-Note: kept", back.getHeaders().get(0));
		assertEquals(key.getFingerprintSHA256String(), back.getFingerprintSHA256String());
		// the private form is written only as OpenSSH
		assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_PEM_ALGORITHM, key.savePrivateKey(new File(tmp.getRoot(), "k").getPath(), ""));
	}
}
