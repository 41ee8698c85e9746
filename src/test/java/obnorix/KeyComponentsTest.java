package obnorix;

import static org.junit.Assert.*;
import static obnorix.CmsComponentsTest.tlv;

import android.content.Context;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Certificates, keys, crypto, PGP and archives: each component made with a Context runs one job through its engine. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KeyComponentsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/** A self-signed EC certificate, subject CN=Misc Test (no private key). */
	private static final byte[] CERT = Base64.getDecoder().decode(
			"MIIBQjCB6KADAgECAgkA8W+NguI4JFQwCgYIKoZIzj0EAwIwFDESMBAGA1UEAxMJTWlzYyBUZXN0MCAXDTI2MTIxMzA0MjkzMloYDzIxMjYxMTE5MDQyOTMyWjAUMRIwEAYDVQQDEwlNaXNjIFRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATM9tvJTb1IdjYD5rGqbSIRCaJYxvznhOljjj+AlITX0mMdkMJbM5zKOT+DN+NDCZm6gshxgb4+QT0oqr/NckanoyEwHzAdBgNVHQ4EFgQUp3Wt7MzgzmnVHmmuSR1vjRJo+yIwCgYIKoZIzj0EAwIDSQAwRgIhAMUR+jOxjK2+/gXnLmzwX8HZ8VQmqKkLcyWKSbtl73sgAiEA5e79O4hAMy+gZU1PW/r+3UY4Nu39wI2m1+ho7KY+Fek=");
	private static final byte[] DATA = "Key components".getBytes(StandardCharsets.UTF_8);

	@Test
	public void hashRandomAndUtils() throws Exception {
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), new Hashfunction(ctx).hash(DATA));
		Rnd rnd = new Rnd(ctx);
		assertEquals(16, rnd.nextBytes(16).length);
		assertTrue(rnd.nextPass(false, false, true, false, 8).matches("[0-9]{8}"));
		Utils utils = new Utils(ctx);
		assertEquals("4B6579", utils.hexEncode("Key".getBytes()).toUpperCase());
		assertArrayEquals(DATA, utils.base64Decode(utils.base64Encode(DATA, false), false));
	}

	/** RIPEMD-160 of the 56-byte test vector, whose padding takes a second block. */
	@Test
	public void ripemd160OfThe56ByteVector() throws Exception {
		Hashfunction hf = new Hashfunction(ctx);
		hf.setAlgorithm("RIPEMD160");
		assertEquals("12a053384a9c0c88e405a06c27dcf49ada62eb2b", java.util.HexFormat.of().formatHex(
				hf.hash("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes(StandardCharsets.US_ASCII))));
	}

	@Test
	public void utilsMultipartFilesAreReadAndWritten() throws Exception {
		java.io.File part = java.io.File.createTempFile("part", ".txt");
		java.nio.file.Files.write(part.toPath(), DATA);
		Utils utils = new Utils(ctx);
		utils.addPartFromFile(part.getPath());
		assertArrayEquals(DATA, utils.getPartToBytes(0));
		assertArrayEquals("the part's file is left as it was", DATA, java.nio.file.Files.readAllBytes(part.toPath()));
		java.io.File saved = new java.io.File(part.getPath() + ".eml");
		utils.saveMultipartToFile(0, saved.getPath());
		assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Key components"));
	}

	@Test
	public void symmetricAndPublicKeyCrypto() throws Exception {
		Cryptokeymanager km = new Cryptokeymanager(ctx);
		km.generate("AES256", "", "", 256);
		assertEquals(32, km.getKey().getKey().length);
		Symmetriccrypto sc = new Symmetriccrypto(ctx);
		sc.setEncryptionAlgorithm("AES256");
		CryptoKey key = km.getKey();
		key.setIV(new byte[16]);
		sc.setKey(key);
		byte[] enc = sc.encrypt(DATA);
		assertFalse(Arrays.equals(DATA, enc));
		assertArrayEquals(DATA, sc.decrypt(enc));
		km.generate("EC", "SECP256R1", "", 0);
		Publickeycrypto pk = new Publickeycrypto(ctx);
		pk.setKey(km.getKey());
		byte[] sig = pk.sign(DATA, true);
		pk.verifyDetached(DATA, sig);
		assertEquals(0, pk.getSignatureValidationResult());
	}

	@Test
	public void symmetricAesGcmMatchesTheJdk() throws Exception {
		Cryptokeymanager km = new Cryptokeymanager(ctx);
		km.generate("AES128", "", "", 128);
		byte[] nonce = "twelve bytes".getBytes(StandardCharsets.US_ASCII);
		Symmetriccrypto sc = new Symmetriccrypto(ctx);
		sc.setEncryptionAlgorithm("AES128");
		sc.setMode(Symmetriccrypto.scmGCM);
		sc.setNonce(nonce);
		sc.setKey(km.getKey());
		sc.setTagSize(16);
		byte[] enc = sc.encrypt(DATA);
		javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
		jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(km.getKey().getKey(), "AES"),
				new javax.crypto.spec.GCMParameterSpec(128, nonce));
		assertArrayEquals(jdk.doFinal(DATA), enc);
		assertArrayEquals(DATA, sc.decrypt(enc));
	}

	/** GCM named in the algorithm string, the mode property left at its default, encrypts a stream's payload. */
	@Test
	public void symmetricGcmNamedInTheAlgorithmMatchesTheJdk() throws Exception {
		Cryptokeymanager km = new Cryptokeymanager(ctx);
		km.generate("AES128", "", "", 128);
		byte[] nonce = "twelve bytes".getBytes(StandardCharsets.US_ASCII);
		Symmetriccrypto sc = new Symmetriccrypto(ctx);
		sc.setEncryptionAlgorithm("AES128-GCM");
		sc.setNonce(nonce);
		sc.setKey(km.getKey());
		sc.setTagSize(16);
		javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
		jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(km.getKey().getKey(), "AES"),
				new javax.crypto.spec.GCMParameterSpec(128, nonce));
		java.io.ByteArrayOutputStream enc = new java.io.ByteArrayOutputStream();
		sc.encryptStream(new java.io.ByteArrayInputStream(DATA), enc);
		assertArrayEquals(jdk.doFinal(DATA), enc.toByteArray());
	}

	/** A day-first validity start at 12:30 keeps its noon hour. */
	@Test
	public void certificateValidFromKeepsANoonHourAndAnIsoDay() throws Exception {
		Certificate cert = new Certificate();
		cert.setValidFrom("17.05.2024 12:30:00");
		assertEquals("2024-05-17 12:30:00", cert.getValidFrom());
		cert.setValidFrom("2024-05-17");
		assertEquals("2024-05-17 00:00:00", cert.getValidFrom());
	}

	@Test
	public void certificateJobs() throws Exception {
		Certificatemanager cm = new Certificatemanager(ctx);
		cm.importCert(CERT, "");
		assertEquals("Misc Test", cm.getCertificate().getSubject());
		assertRefused(() -> cm.generate(256));
		Certificate cert = new Certificate(CERT, 0, CERT.length);
		Certificatestorage cs = new Certificatestorage(ctx);
		cs.open("");
		cs.add(CERT);
		assertEquals(1, cs.getCertificates().size());
		Certificatevalidator cv = new Certificatevalidator(ctx);
		cv.setCertificate(cert);
		assertRefused(() -> cv.validate());
		Crlmanager crl = new Crlmanager(ctx);
		crl.setCACertificate(cert);
		crl.setCRL(new CRL());
		crl.add(cert.getSerialNumber(), "", 0);
		assertEquals(0, crl.getCertEntryIndex(cert.getSerialNumber()));
		assertRefused(() -> crl.validate());
		Ocspmanager om = new Ocspmanager(ctx);
		CRLEntryInfo entry = new CRLEntryInfo(new app.signing.OcspCertStatus());
		entry.setSerialNumber(cert.getSerialNumber());
		entry.setCertStatus(CRLEntryInfo.csRevoked);
		om.getEntries().add(entry);
		Ocspmanager om2 = new Ocspmanager(ctx);
		om2.loadFromBytes(om.saveToBytes());
		assertEquals(0, om2.getCertEntryIndex(cert.getSerialNumber()));
		assertEquals(CRLEntryInfo.csRevoked, om2.getEntries().item(0).getCertStatus());
	}

	/** A certificate file with its key in another file (the ECPrivateKey inside the JDK's P-256 PKCS#8): the key is read. */
	@Test
	public void certificateReadsItsKeyFile() throws Exception {
		java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		java.security.KeyPair kp = kpg.generateKeyPair();
		java.io.File cert = java.io.File.createTempFile("cert", ".cer"), key = java.io.File.createTempFile("key", ".pem");
		java.nio.file.Files.write(cert.toPath(), ecCert("Key File", "Key File", kp.getPublic(), kp.getPrivate()));
		byte[] pkcs8 = kp.getPrivate().getEncoded();
		java.nio.file.Files.writeString(key.toPath(), "-----BEGIN EC PRIVATE KEY-----\n"
				+ Base64.getMimeEncoder().encodeToString(Arrays.copyOfRange(pkcs8, 29, pkcs8.length)) + "\n-----END EC PRIVATE KEY-----\n");
		assertTrue(new Certificate(cert.getPath(), "", key.getPath()).getPrivateKeyExists());
	}

	/** A certificate of the subject's EC key, signed with SHA256withECDSA by the issuer's key. */
	static byte[] ecCert(String subject, String issuer, java.security.PublicKey key, java.security.PrivateKey signer) throws Exception {
		byte[] alg = tlv(0x30, tlv(0x06, java.util.HexFormat.of().parseHex("2a8648ce3d040302")));
		byte[] validity = tlv(0x30, tlv(0x17, "260101000000Z".getBytes(StandardCharsets.US_ASCII)), tlv(0x17, "360101000000Z".getBytes(StandardCharsets.US_ASCII)));
		return signed(new java.security.KeyPair(key, signer), "SHA256withECDSA", alg, tlv(0xa0, tlv(0x02, new byte[] {2})),
				tlv(0x02, new byte[] {(byte) subject.length()}), alg, name(issuer), validity, name(subject), key.getEncoded());
	}

	static byte[] name(String cn) {
		return tlv(0x30, tlv(0x31, tlv(0x30, tlv(0x06, java.util.HexFormat.of().parseHex("550403")), tlv(0x0c, cn.getBytes(StandardCharsets.US_ASCII)))));
	}

	static byte[] ecSign(java.security.PrivateKey key, byte[] data) throws Exception {
		java.security.Signature s = java.security.Signature.getInstance("SHA256withECDSA");
		s.initSign(key);
		s.update(data);
		return s.sign();
	}

	/**
	 * An OCSP response calling the leaf good, named as from the CA: signed by the CA it counts; signed by another key
	 * under a certificate of the same name, or past its nextUpdate, it proves nothing, so a mandatory OCSP check is not met.
	 */
	@Test
	public void certificateValidatorTakesOcspOnlyFromTheIssuer() throws Exception {
		java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		java.security.KeyPair ca = kpg.generateKeyPair(), leaf = kpg.generateKeyPair(), other = kpg.generateKeyPair();
		byte[] caCert = ecCert("CA", "CA", ca.getPublic(), ca.getPrivate()), leafCert = ecCert("leaf", "CA", leaf.getPublic(), ca.getPrivate());
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] caKey = ca.getPublic().getEncoded(), time = tlv(0x18, "20260101000000Z".getBytes(StandardCharsets.US_ASCII));
		byte[] certId = tlv(0x30, tlv(0x30, tlv(0x06, new byte[] {0x2b, 14, 3, 2, 26}), tlv(0x05)), tlv(0x04, sha1.digest(name("CA"))),
				tlv(0x04, sha1.digest(Arrays.copyOfRange(caKey, caKey.length - 65, caKey.length))), tlv(0x02, new byte[] {4}));
		for (int k = 0; k < 3; k++) {
			java.security.KeyPair signer = k == 1 ? other : ca;
			byte[] next = k == 2 ? tlv(0xa0, tlv(0x18, "20260102000000Z".getBytes(StandardCharsets.US_ASCII))) : new byte[0];
			byte[] data = tlv(0x30, tlv(0xa1, name("CA")), time, tlv(0x30, tlv(0x30, certId, new byte[] {(byte) 0x80, 0}, time, next)));
			byte[] basic = tlv(0x30, data, tlv(0x30, tlv(0x06, java.util.HexFormat.of().parseHex("2a8648ce3d040302"))),
					tlv(0x03, new byte[] {0}, ecSign(signer.getPrivate(), data)),
					tlv(0xa0, tlv(0x30, ecCert("CA", "CA", signer.getPublic(), signer.getPrivate()))));
			byte[] ocsp = tlv(0x30, tlv(0x0a, new byte[] {0}), tlv(0xa0, tlv(0x30,
					tlv(0x06, java.util.HexFormat.of().parseHex("2b0601050507300101")), tlv(0x04, basic))));
			Certificatevalidator cv = new Certificatevalidator(ctx);
			cv.setUseSystemCertificates(false);
			cv.getTrustedCertificates().add(new Certificate(caCert, 0, caCert.length));
			cv.getKnownOCSPs().add(new OCSPResponse(ocsp, 0, ocsp.length));
			cv.setRevocationCheck(Certificatevalidator.crcAllOCSP);
			cv.setCertificate(new Certificate(leafCert, 0, leafCert.length));
			assertEquals(k == 0 ? Certificatevalidator.cvtValid : Certificatevalidator.cvtInvalid, cv.validate());
		}
	}

	/**
	 * A CRL (its signature is not read on load) revoking serial 1001 for key compromise: the selected entry reads back;
	 * so does an entry added for removeFromCRL (CRLReason 8, the reason code's 0x100).
	 */
	@Test
	public void crlEntryReadsBack() throws Exception {
		java.util.HexFormat hex = java.util.HexFormat.of();
		byte[] time = tlv(0x17, "261213000000Z".getBytes(StandardCharsets.US_ASCII));
		byte[] alg = tlv(0x30, tlv(0x06, hex.parseHex("2a864886f70d01010b")), tlv(0x05));
		byte[] reason = tlv(0x30, tlv(0x06, hex.parseHex("551d15")), tlv(0x04, tlv(0x0a, new byte[] {1})));
		byte[] entry = tlv(0x30, tlv(0x02, hex.parseHex("1001")), time, tlv(0x30, reason));
		byte[] tbs = tlv(0x30, tlv(0x02, new byte[] {1}), alg, name("CA"), time, tlv(0x30, entry));
		Crlmanager crl = new Crlmanager(ctx);
		crl.load(tlv(0x30, tbs, alg, tlv(0x03, new byte[2])));
		crl.selectEntry(0);
		assertEquals("1001", hex.formatHex(crl.getEntryInfo().getSerialNumber()));
		assertEquals(Constants.rrKeyCompromise, crl.getEntryInfo().getRevocationReason());
		crl.add(hex.parseHex("1002"), "", Constants.rrRemoveFromCRL);
		crl.selectEntry(1);
		assertEquals(Constants.rrRemoveFromCRL, crl.getEntryInfo().getRevocationReason());
	}

	/** An OCSP response (its signature is not read on load) revoking two serials: the ENUMERATED CRLReasons read as flags. */
	@Test
	public void ocspEntryReasonsReadBack() throws Exception {
		byte[] time = tlv(0x18, "20261213000000Z".getBytes(StandardCharsets.US_ASCII)), alg = tlv(0x30, tlv(0x06, new byte[] {0x2b, 14, 3, 2, 26}), tlv(0x05));
		byte[][] single = new byte[2][];
		for (int i = 0; i < 2; i++) // keyCompromise (1), superseded (4)
			single[i] = tlv(0x30, tlv(0x30, alg, tlv(0x04, new byte[20]), tlv(0x04, new byte[20]), tlv(0x02, new byte[] {(byte) (i + 1)})),
					tlv(0xa1, time, tlv(0xa0, tlv(0x0a, new byte[] {(byte) (i * 3 + 1)}))), time);
		byte[] data = tlv(0x30, tlv(0xa1, name("CA")), time, tlv(0x30, single[0], single[1]));
		byte[] basic = tlv(0x30, data, tlv(0x30, tlv(0x06, java.util.HexFormat.of().parseHex("2a8648ce3d040302"))), tlv(0x03, new byte[] {0, 0}));
		Ocspmanager om = new Ocspmanager(ctx);
		om.loadFromBytes(tlv(0x30, tlv(0x0a, new byte[] {0}), tlv(0xa0, tlv(0x30,
				tlv(0x06, java.util.HexFormat.of().parseHex("2b0601050507300101")), tlv(0x04, basic)))));
		assertEquals(Constants.rrKeyCompromise, om.getEntries().item(0).getRevocationReason());
		assertEquals(Constants.rrSuperseded, om.getEntries().item(1).getRevocationReason());
	}

	@Test
	public void keyStorage() throws Exception {
		Cryptokeymanager km = new Cryptokeymanager(ctx);
		km.generate("AES128", "", "", 128);
		Cryptokeystorage ks = new Cryptokeystorage(ctx);
		ks.open("");
		ks.importBytes(km.getKey().getKey(), 2, "AES128", "", "", 0);
		assertEquals(1, ks.getKeys().size());
		assertArrayEquals(km.getKey().getKey(), ks.getKeys().item(0).getKey());
	}

	@Test
	public void vaultAndSshKeys() throws Exception {
		Passwordvault pv = new Passwordvault(ctx);
		pv.setPassword("vault-pass");
		pv.setEntryPassword("entry-pass");
		pv.addEntry("mail");
		pv.setEntryValueStr("mail", "user", "alice", false);
		pv.setEntryValueStr("mail", "password", "s3cret", true);
		assertEquals("alice", pv.getEntryValueStr("mail", "user"));
		assertRefused(() -> pv.getEntryValueStr("mail", "password"));
		Sshkeymanager ssh = new Sshkeymanager(ctx);
		ssh.generate("ECDSA", "NISTP256", "", 0);
		String pem = new String(ssh.exportBytes(0, ""), StandardCharsets.UTF_8);
		assertTrue(pem, pem.startsWith("-----BEGIN OPENSSH PRIVATE KEY-----"));
		Sshkeymanager ssh2 = new Sshkeymanager(ctx);
		ssh2.importBytes(pem.getBytes(StandardCharsets.UTF_8), "");
		String fp = ssh.getKey().getFingerprintSHA256();
		assertTrue(fp, fp.length() > 20);
		assertEquals(fp, ssh2.getKey().getFingerprintSHA256());
	}

	/**
	 * A PEM RSA key (openssl's, the test signer's) reads as an SSH key with ssh-keygen's fingerprint of the certificate's
	 * key; handed to a crypto key and back (the engine passes it to the core as PEM), it keeps its private key.
	 */
	@Test
	public void sshKeyFromPemAndThroughACryptoKey() throws Exception {
		Sshkeymanager ssh = new Sshkeymanager(ctx);
		ssh.importBytes(CmsComponentsTest.pem("RSA PRIVATE KEY", CmsComponentsTest.KEY), "");
		assertEquals("rOUJjjjZt0qGJ6ny5xkj2/5ND+8BTedFyX4L9B6SKrQ", ssh.getKey().getFingerprintSHA256());
		ssh.exportToCryptoKey();
		Sshkeymanager back = new Sshkeymanager(ctx);
		back.setCryptoKey(ssh.getCryptoKey());
		back.importFromCryptoKey();
		assertTrue(back.getKey().getIsPrivate());
		assertEquals(ssh.getKey().getFingerprintSHA256(), back.getKey().getFingerprintSHA256());
	}

	/** An Ed25519 public key as a crypto key keeps its size: {@code ssh-keygen -l} gives 256 and this fingerprint. */
	@Test
	public void ed25519SshKeyAsACryptoKeyKeepsItsBits() throws Exception {
		Sshkeymanager ssh = new Sshkeymanager(ctx);
		ssh.importBytes("ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIL1oWZvmffBDSapjr9VqOD/xJeDiLWNacdNOomfZzLbo\n".getBytes(StandardCharsets.US_ASCII), "");
		assertEquals("1eFMutOgYXW/KOs030rCP6FJ31rNTgZXkhr2FXTBT3g", ssh.getKey().getFingerprintSHA256());
		ssh.exportToCryptoKey();
		assertEquals(256, ssh.getCryptoKey().getBits());
	}

	/** A key under a password (bcrypt, aes256-ctr) names its protection: {@code ssh-keygen -t ed25519 -a 1 -N pw -C ""}. */
	@Test
	public void sshKeyUnderAPasswordNamesItsProtection() throws Exception {
		String key = "-----BEGIN OPENSSH PRIVATE KEY-----\n"
				+ "b3BlbnNzaC1rZXktdjEAAAAACmFlczI1Ni1jdHIAAAAGYmNyeXB0AAAAGAAAABD9ILxkfJvcRxYgitLlecvuAAAAAQAAAAEAAAAzAAAAC3NzaC1lZDI1NTE5"
				+ "AAAAIMafQSONVLIvjkoSJwi2Ia57E92z1n/LXsKhl7ok7isjAAAAkPQn8MQIilLIKxoe+5/RV71RwzZn29k4O++dfSF5JARRUQOkVonY6QRsiqBUWUNGOeMl"
				+ "+TWcoiSURKWDACqKOxRduxbee0O30whWUPD2Amy+/wNHkHVXyI1pwZNg5n+UseGwtEXEDcWl4JQ+WwcDHrAg+ylFB72cTxGPMiQ9knefbAnphmH0MGRJfJDg/xbNfQ==\n"
				+ "-----END OPENSSH PRIVATE KEY-----\n";
		Sshkeymanager ssh = new Sshkeymanager(ctx);
		ssh.importBytes(key.getBytes(StandardCharsets.US_ASCII), "pw");
		assertEquals("zmW9slDd7hEG0bObbrf/1ZhI4mXEkyqp3HaP2a24Hhg", ssh.getKey().getFingerprintSHA256());
		assertEquals("AES256", ssh.getKey().getKeyProtectionAlgorithm());
	}

	@Test
	public void pgpAndArchiveJobsAreRefused() throws Exception {
		Pgpkeymanager pkm = new Pgpkeymanager(ctx);
		assertRefused(() -> pkm.generatePair("Key Test <key@example.com>", "ECDSA:P256", 0, "ECDH:P256", 0, "pw", 0));
		Pgpkeyring ring = new Pgpkeyring(ctx);
		ring.createNew();
		assertRefused(() -> ring.addFromBytes(DATA));
		Pgpwriter w = new Pgpwriter(ctx);
		w.setPassphrase("pw");
		w.setInputBytes(DATA);
		assertRefused(() -> w.encrypt());
		Pgpreader r = new Pgpreader(ctx);
		r.setPassphrase("pw");
		r.setInputBytes(DATA);
		assertRefused(() -> r.decryptAndVerify());
		Archivewriter aw = new Archivewriter(ctx);
		assertRefused(() -> aw.createNew(Archivereader.aftZip));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zs = new ZipOutputStream(zip)) {
			zs.putNextEntry(new ZipEntry("a.txt"));
			zs.write(DATA);
		}
		Archivereader ar = new Archivereader(ctx);
		assertRefused(() -> ar.openBytes(Archivereader.aftZip, zip.toByteArray()));
	}

	@Test
	public void pgpReaderKeepsItsKeyPassphrase() throws Exception {
		Pgpreader r = new Pgpreader(ctx);
		String[] seen = new String[1];
		r.addPgpreaderEventListener(new DefaultPgpreaderEventListener() {
			@Override
			public void supercoreIntercept(PgpreaderSupercoreInterceptEvent e) {
				seen[0] = ((obnorix.PGP.TElPGPReader) e.obj).getKeyPassphrase().value;
			}
		});
		r.setKeyPassphrase("key-pw");
		assertEquals("key-pw", r.getKeyPassphrase());
		r.setInputBytes(DATA);
		assertRefused(() -> r.decryptAndVerify());
		assertEquals("key-pw", seen[0]);
	}

	@Test
	public void hmacAndPbkdf2MatchTheJdk() throws Exception {
		Cryptokeymanager km = new Cryptokeymanager(ctx);
		km.generate("SHA256", "", "", 32);
		Hashfunction hf = new Hashfunction(ctx);
		hf.setKey(km.getKey());
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
		mac.init(new javax.crypto.spec.SecretKeySpec(km.getKey().getKey(), "HmacSHA256"));
		assertArrayEquals(mac.doFinal(DATA), hf.hash(DATA));
		km.setHMACAlgorithm("SHA256");
		assertEquals("SHA256", km.getHMACAlgorithm());
		km.setDeriveIterations(1000);
		km.deriveKey(256, "password", "salt and pepper");
		javax.crypto.spec.PBEKeySpec spec = new javax.crypto.spec.PBEKeySpec("password".toCharArray(),
				"salt and pepper".getBytes(StandardCharsets.UTF_8), 1000, 256);
		assertArrayEquals(javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(),
				km.getKey().getKey());
	}

	@Test
	public void keysReportTheirAlgorithmAndLeaveAStorage() throws Exception {
		Cryptokeymanager km = new Cryptokeymanager(ctx);
		Cryptokeystorage ks = new Cryptokeystorage(ctx);
		ks.open("");
		byte[][] keys = new byte[3][];
		for (int i = 0; i < 3; i++) {
			km.generate("AES256", "", "", 256);
			keys[i] = km.getKey().getKey();
			ks.importBytes(keys[i], 2, "AES256", "", "", 0);
		}
		assertEquals("AES256", km.getKey().getAlgorithm());
		ks.remove(1);
		assertEquals(2, ks.getKeys().size());
		assertArrayEquals(keys[0], ks.getKeys().item(0).getKey());
		assertArrayEquals(keys[2], ks.getKeys().item(1).getKey());
		java.security.KeyPairGenerator rsa = java.security.KeyPairGenerator.getInstance("RSA");
		rsa.initialize(1024);
		km.importBytes(rsa.generateKeyPair().getPrivate().getEncoded(), 0, "RSA", "", "", 0);
		assertEquals("RSA", km.getKey().getAlgorithm());
	}

	@Test
	public void certificateTemplateRunsToTheLicenceCheck() throws Exception {
		Certificatemanager cm = new Certificatemanager(ctx);
		Certificate template = new Certificate();
		template.setSubjectRDN("CN=Template Test");
		template.setCA(true);
		template.setKeyUsage(1 | 32 | 256 | 512);
		template.setOCSPLocations("http://ocsp.example");
		template.setOCSPNoCheck(true);
		template.setPolicyIDs("1.2.3.4");
		template.setQualifiedStatements(Certificate.qstQualifiedHardware);
		template.setKeyAlgorithm(Constants.SB_CERT_ALGORITHM_EC);
		cm.setCertificate(template);
		Certificate copy = cm.getCertificate();
		assertEquals("/CN=Template Test", copy.getSubjectRDN());
		assertTrue(copy.getCA() && copy.getOCSPNoCheck());
		assertEquals(1 | 32 | 256 | 512, copy.getKeyUsage());
		assertEquals("http://ocsp.example", copy.getOCSPLocations());
		assertEquals("1.2.3.4", copy.getPolicyIDs());
		assertEquals(Certificate.qstQualifiedHardware, copy.getQualifiedStatements());
		assertEquals(Constants.SB_CERT_ALGORITHM_EC, copy.getKeyAlgorithm());
		assertRefused(() -> cm.generate(2048));
		CertificateRequest request = new CertificateRequest();
		request.setSubjectRDN("CN=Request Test");
		request.setKeyAlgorithm(Constants.SB_CERT_ALGORITHM_EC);
		cm.setCertificateRequest(request);
		assertRefused(() -> cm.generateCSR(0));
	}

	@Test
	public void capitalsOnlyPassAndBase64Lines() throws Exception {
		assertTrue(new Rnd(ctx).nextPass(true, false, false, false, 20).matches("[A-Z]{20}"));
		assertEquals(Base64.getMimeEncoder(8, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(DATA),
				new Utils(ctx).base64EncodeLines(DATA, 8));
	}

	@Test
	public void urlEncodePercentEncodes() throws Exception {
		Utils utils = new Utils(ctx);
		assertEquals("a%20b%26c%3Dd%2F%C3%A9~", utils.urlEncode("a b&c=d/\u00e9~"));
		assertEquals("a b&c=d/\u00e9~", utils.urlDecode(utils.urlEncode("a b&c=d/\u00e9~")));
	}

	/**
	 * RSA and ECDSA certificates and CRLs made here (SHA-256) name their algorithms as Constants does; a pinned
	 * certificate's key algorithm reaches KMIP by its own name (KMIP's transport then stops at the licence check).
	 */
	@Test
	public void certificatesAndCrlsNameTheirAlgorithms() throws Exception {
		String[][] cases = { { "RSA", "SHA256withRSA", "300d06092a864886f70d01010b0500", Constants.SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION,
				Constants.SB_CERT_ALGORITHM_ID_RSA_ENCRYPTION }, { "EC", "SHA256withECDSA", "300a06082a8648ce3d040302",
				Constants.SB_CERT_ALGORITHM_SHA256_ECDSA, Constants.SB_CERT_ALGORITHM_EC } };
		byte[] name = name("Algorithm Test");
		byte[] from = tlv(0x17, "260101000000Z".getBytes(StandardCharsets.US_ASCII)), to = tlv(0x17, "360101000000Z".getBytes(StandardCharsets.US_ASCII));
		Certificatemanager cm = new Certificatemanager(ctx);
		Crlmanager crl = new Crlmanager(ctx);
		Kmipclient kmip = new Kmipclient(ctx);
		kmip.setHost("127.0.0.1");
		kmip.setPort(1);
		kmip.setUsername("alice");
		kmip.setPassword("secret");
		for (String[] c : cases) {
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance(c[0]);
			g.initialize(c[0].equals("RSA") ? 512 : 256);
			java.security.KeyPair kp = g.generateKeyPair();
			byte[] alg = java.util.HexFormat.of().parseHex(c[2]);
			cm.importCert(signed(kp, c[1], alg, tlv(0xA0, tlv(0x02, new byte[] { 2 })), tlv(0x02, new byte[] { 1 }), alg, name,
					tlv(0x30, from, to), name, kp.getPublic().getEncoded()), "");
			assertEquals(c[3], cm.getCertificate().getSigAlgorithm());
			assertEquals(c[4], cm.getCertificate().getKeyAlgorithm());
			kmip.setPinnedCert(cm.getCertificate());
			assertRefused(() -> kmip.generateCertFromPinned("", ""));
			crl.load(signed(kp, c[1], alg, alg, name, from, to));
			assertEquals(c[3], crl.getCRL().getSigAlgorithm());
		}
	}

	/** An EC key names its curve as a crypto key: an SSH nistp256 key (RFC 5656: secp256r1) and a generated SECP384R1 key. */
	@Test
	public void ecCryptoKeysNameTheirCurve() throws Exception {
		Sshkeymanager ssh = new Sshkeymanager(ctx);
		ssh.generate("ECDSA", "NISTP256", "", 0);
		ssh.exportToCryptoKey();
		assertEquals("SECP256R1", ssh.getCryptoKey().getCurve());
		Cryptokeymanager km = new Cryptokeymanager(ctx);
		km.generate("EC", "SECP384R1", "", 0);
		assertEquals("SECP384R1", km.getKey().getCurve());
	}

	/** A certificate or CRL: its to-be-signed parts, the algorithm and the JDK's signature over them. */
	private static byte[] signed(java.security.KeyPair kp, String jdkAlgorithm, byte[] alg, byte[]... tbsParts) throws Exception {
		byte[] tbs = tlv(0x30, tbsParts);
		java.security.Signature s = java.security.Signature.getInstance(jdkAlgorithm);
		s.initSign(kp.getPrivate());
		s.update(tbs);
		return tlv(0x30, tbs, alg, tlv(0x03, new byte[1], s.sign()));
	}

	private static void assertRefused(ThrowingRunnable job) {
		Throwable t = assertThrows(Throwable.class, job);
		assertTrue(t.toString(), String.valueOf(t.getMessage()).contains("No ObnoRix license was found"));
	}

	/**
	 * An EC certificate's key exported as PKCS#8 names its curve (RFC 5480), so the JDK reads it back; under a
	 * password the export goes to PBES2 and stops at the licence check instead of giving no bytes.
	 */
	@Test
	public void ecKeyExportedAsPkcs8NamesItsCurve() throws Exception {
		java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		java.security.KeyPair kp = kpg.generateKeyPair();
		byte[] pkcs8 = kp.getPrivate().getEncoded();
		Certificatemanager cm = new Certificatemanager(ctx);
		cm.importCert(ecCert("PKCS8", "PKCS8", kp.getPublic(), kp.getPrivate()), "");
		cm.importKey(("-----BEGIN EC PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(Arrays.copyOfRange(pkcs8, 29, pkcs8.length))
				+ "\n-----END EC PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII), "");
		java.security.interfaces.ECPrivateKey read = (java.security.interfaces.ECPrivateKey) java.security.KeyFactory.getInstance("EC")
				.generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(cm.exportKey("", Constants.cfmPKCS8)));
		assertEquals(((java.security.interfaces.ECPrivateKey) kp.getPrivate()).getS(), read.getS());
		assertRefused(() -> cm.exportKey("secret", Constants.cfmPKCS8));
	}

	/** A certificate named as from a trusted CA but signed by another key (the JDK's verify refuses it) is invalid for its signature. */
	@Test
	public void certificateValidatorFindsABadSignature() throws Exception {
		java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		java.security.KeyPair ca = kpg.generateKeyPair(), other = kpg.generateKeyPair();
		byte[] caCert = ecCert("CA", "CA", ca.getPublic(), ca.getPrivate()), leafCert = ecCert("leaf", "CA", other.getPublic(), other.getPrivate());
		assertThrows(java.security.GeneralSecurityException.class, () -> java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(leafCert)).verify(ca.getPublic()));
		Certificatevalidator cv = new Certificatevalidator(ctx);
		cv.setUseSystemCertificates(false);
		cv.setRevocationCheck(Certificatevalidator.crcNone);
		cv.getTrustedCertificates().add(new Certificate(caCert, 0, caCert.length));
		cv.setCertificate(new Certificate(leafCert, 0, leafCert.length));
		assertEquals(Certificatevalidator.cvtInvalid, cv.validate());
		assertEquals(Constants.cvrInvalidSignature, cv.getChainValidationDetails());
	}

	/** A common name in a BMPString (UTF-16) names the subject and issuer by its text. */
	@Test
	public void certificateNamesInABmpStringRead() throws Exception {
		java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		java.security.KeyPair kp = kpg.generateKeyPair();
		byte[] name = tlv(0x30, tlv(0x31, tlv(0x30, tlv(0x06, java.util.HexFormat.of().parseHex("550403")),
				tlv(0x1e, "Zo\u00eb \u00c9t\u00e9".getBytes(StandardCharsets.UTF_16BE)))));
		byte[] alg = tlv(0x30, tlv(0x06, java.util.HexFormat.of().parseHex("2a8648ce3d040302")));
		byte[] validity = tlv(0x30, tlv(0x17, "260101000000Z".getBytes(StandardCharsets.US_ASCII)), tlv(0x17, "360101000000Z".getBytes(StandardCharsets.US_ASCII)));
		byte[] der = signed(kp, "SHA256withECDSA", alg, tlv(0xa0, tlv(0x02, new byte[] {2})), tlv(0x02, new byte[] {1}), alg, name, validity, name,
				kp.getPublic().getEncoded());
		Certificate cert = new Certificate(der, 0, der.length);
		assertEquals("Zo\u00eb \u00c9t\u00e9", cert.getSubject());
		assertEquals("Zo\u00eb \u00c9t\u00e9", cert.getIssuer());
	}

	/** CRC32 is the standard CRC-32 (the JDK's value, written low byte first), whole and in parts. */
	@Test
	public void hashCrc32MatchesTheJdk() throws Exception {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(DATA);
		byte[] expected = java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt((int) crc.getValue()).array();
		Hashfunction hf = new Hashfunction(ctx);
		hf.setAlgorithm("CRC32");
		assertArrayEquals(expected, hf.hash(DATA));
		hf.reset();
		hf.update(Arrays.copyOf(DATA, 5));
		hf.update(Arrays.copyOfRange(DATA, 5, DATA.length));
		assertArrayEquals(expected, hf.finish());
	}

	/** A DSA key in the JDK's PKCS#8 imports whole and signs what the JDK verifies. */
	@Test
	public void dsaPkcs8KeySignsForTheJdk() throws Exception {
		java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance("DSA");
		kpg.initialize(1024);
		java.security.KeyPair kp = kpg.generateKeyPair();
		Cryptokeymanager km = new Cryptokeymanager(ctx);
		km.importBytes(kp.getPrivate().getEncoded(), Constants.kffDER, "DSA", "", "", Constants.ktSecret);
		Publickeycrypto pk = new Publickeycrypto(ctx);
		pk.setKey(km.getKey());
		pk.setHashAlgorithm("SHA1");
		java.security.Signature jdk = java.security.Signature.getInstance("SHA1withDSA");
		jdk.initVerify(kp.getPublic());
		jdk.update(DATA);
		assertTrue(jdk.verify(pk.sign(DATA, true)));
	}
}
