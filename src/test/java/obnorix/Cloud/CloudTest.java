/*
 * Exercises Cloud helper classes without a storage connection: Backblaze capability sets, Google
 * Drive role and file parsing, S3 URL building, the authenticated and chunked-encrypting streams,
 * the security handler's protected user data, and the size-bounded metadata cache. Small helpers
 * make counting byte patterns and drain a stream to its end.
 */
package obnorix.Cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSet;
import obnorix.Base.TElStream;

/**
 * Cloud core classes driven directly (the storage components stop at the licence check).
 */
public class CloudTest {

	/**
	 * Algorithm identifiers, passed to the stream constructors under these names.
	 */
	static final int SHA256 = 28932;
	static final int AES128 = 28677;

	static byte[] readAll(TElStream s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[64];
		int n;
		// The loop stops at the first read that returns 0 or less.
		while ((n = s.read(buf, 0, buf.length)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// The cast stores i in each byte, which stays exact up to 127 and wraps beyond that.
		for (int i = 0; i < n; i++)
			b[i] = (byte) i;
		return b;
	}

	@Test
	public void backBlazeCapabilitiesKeepFileRights() {
		TElJsonArray arr = new TElJsonArray();
		arr.append("listKeys");
		arr.append("listFiles");
		arr.append("readFiles");
		arr.append("deleteFiles");
		TElSet caps = SBBackBlazeDataStorage.capabilitiesFromJsonArray(arr);
		assertTrue(TElSet.in(SBBackBlazeDataStorage.cReadFiles, caps));
		// The set is turned back into an array, which must hold all four names in the input order,
		// not just readFiles.
		TElJsonArray back = SBBackBlazeDataStorage.capabilitiesToJsonArray(caps);
		assertEquals(4, back.getLength());
		assertEquals("listKeys", back.getStringValue(0));
		assertEquals("listFiles", back.getStringValue(1));
		assertEquals("readFiles", back.getStringValue(2));
		assertEquals("deleteFiles", back.getStringValue(3));
	}

	@Test
	public void googleDriveCommenterAndOrganizerRolesAreRead() {
		// The second argument is the fallback; neither name may fall back to the reader role.
		assertEquals(TSBGoogleDriveUserRole.gdurCommenter, SBGoogleDriveDataStorage.strToUserRoleDef("commenter", TSBGoogleDriveUserRole.gdurReader));
		assertEquals(TSBGoogleDriveUserRole.gdurOrganizer, SBGoogleDriveDataStorage.strToUserRoleDef("organizer", TSBGoogleDriveUserRole.gdurReader));
	}

	@Test
	public void googleDriveFileSizeIsItsSizeNotItsQuota() {
		TElGoogleDriveFile file = new TElGoogleDriveFile(null);
		// size and quotaBytesUsed differ, 100 against 300, so the check shows which field getSize
		// reads.
		file.load((TElJsonObject) TElJsonEntity.read("{\"kind\":\"drive#file\",\"id\":\"f1\",\"size\":\"100\",\"quotaBytesUsed\":\"300\"}"), false);
		assertEquals(100, file.getSize());
	}

	@Test
	public void s3AutoAccessGoesPathStyleOnlyForUpperCaseBuckets() {
		TElAWSS3DataStorage s3 = new TElAWSS3DataStorage();
		// A lower-case bucket goes into the host name; one with an upper-case letter moves into
		// the path after the plain S3 host.
		assertEquals("https://bucket.s3.amazonaws.com/key", s3.composeResourceURL("https://", "bucket", "/key", ""));
		assertEquals("https://s3.amazonaws.com/Bucket/key", s3.composeResourceURL("https://", "Bucket", "/key", ""));
	}

	@Test
	public void authenticatedEmbeddedDigestsWrittenInPieces() {
		byte[] data = bytes(130);
		byte[] key = bytes(16);
		// Blocks of 100 bytes with 20-byte digests: the 130 bytes make a 100-byte block and a
		// 30-byte block, each with its digest embedded, so 170 bytes come out.
		TElAuthenticatedDataWriteStream w = new TElAuthenticatedDataWriteStream(new TElMemoryStream(data, 0, data.length), SHA256, 100, 20,
			TSBAuthenticatedDataDigestsLocation.addlEmbedded, key, 0, 0, null);
		byte[] sealed = readAll(w);
		assertEquals(130 + 2 * 20, sealed.length);
		TElMemoryStream plain = new TElMemoryStream();
		TElAuthenticatedDataReadStream r = new TElAuthenticatedDataReadStream(plain, SHA256, 100, 20,
			TSBAuthenticatedDataDigestsLocation.addlEmbedded, key, 0, null);
		// Splitting at 60 cuts through the first block, so the reader must join one block across
		// two writes.
		r.write(sealed, 0, 60);
		r.write(sealed, 60, sealed.length - 60);
		// The last block holds only 30 bytes and never fills up, so finalizeOutput is needed to
		// get it out.
		r.finalizeOutput();
		assertArrayEquals(data, plain.toByteArray());
	}

	@Test
	public void chunkedEncryptionOfUnknownLengthEmitsEachBlockOnce() {
		// A length of -1 means the total is unknown; the 40 input bytes rounded up to 16-byte AES
		// blocks give 48, so any block written twice would show in the count.
		TElChunkedEncryptingStream s = new TElChunkedEncryptingStream(new TElMemoryStream(bytes(40), 0, 40), AES128, bytes(16),
			bytes(16), -1, (TElCustomCryptoProviderManager) null, false);
		assertEquals(48, readAll(s).length);
	}

	@Test
	public void protectedUserDataDecryptsBack() {
		TElDefaultDataStorageSecurityHandler h = new TElDefaultDataStorageSecurityHandler();
		// The key-encryption algorithm is made the same as the data one before the 32-byte generic
		// key is set.
		h.setKeyEncryptionAlgorithm(h.getDataEncryptionAlgorithm());
		h.setGenericEncryptionKey(bytes(32));
		byte[] user = "hello".getBytes();
		h.setProtectedUserData(user);
		byte[][] k = new byte[1][], iv = new byte[1][], mac = new byte[1][];
		// prepareEncryption fills the key, IV and MAC arrays, and those outputs feed both the
		// user-data encryption and the key encryption that follow.
		h.prepareEncryption(k, iv, mac);
		h.encryptProtectedUserData(k[0], iv[0]);
		h.prepareKeyEncryption(k[0], iv[0], mac[0]);
		// Emptying the decrypted-data field leaves the getter to get "hello" back from what was
		// encrypted.
		h.FDecryptedProtectedUserData = new byte[0];
		assertArrayEquals(user, h.getProtectedUserData());
	}

	@Test
	public void metadataCacheEvictsOldestAndKeepsOthers() {
		// Capacity 2: after b, a, c and d are added, the two added first must be gone and the last
		// two kept with their values.
		TElMetadataCache cache = new TElMetadataCache(2);
		cache.setMetadataID("b", "mb");
		cache.setMetadataID("a", "ma");
		cache.setMetadataID("c", "mc");
		cache.setMetadataID("d", "md");
		String[] id = new String[1];
		// The || stops at the first true, so the assertion fails if either a or b is still found.
		assertFalse(cache.getMetadataID("a", id) || cache.getMetadataID("b", id));
		assertTrue(cache.getMetadataID("c", id));
		assertEquals("mc", id[0]);
		assertTrue(cache.getMetadataID("d", id));
		assertEquals("md", id[0]);
	}
}
