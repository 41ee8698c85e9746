/*
 * Drives PGP classes directly with packets built byte by byte in new-format headers: a hashing
 * pool fed from a stream or from text chunks, user attribute packets loaded and copied with
 * assign, literal packets read and written, the first packet of passphrase encryption, PKCS#1
 * block padding, and a subkey's parent links.
 */
package obnorix.PGP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import obnorix.Base.TElMemoryStream;
import org.junit.Test;

/** Packets and hashing of the PGP part, run below the license-checked reader and writer. */
public class PGPPacketsTest {

	private static byte[] sha1(String s) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.US_ASCII));
	}

	private static TElPGPHashingPool sha1Pool() {
		TElPGPHashingPool pool = new TElPGPHashingPool();
		// One hash function of algorithm 2; the tests read it back at index 0 and compare it with
		// the JDK's SHA-1 of the same text.
		pool.add(2, true);
		return pool;
	}

	@Test(timeout = 10000)
	public void hashingPoolHashesTheRestOfAStreamNotAtItsStart() throws Exception {
		TElMemoryStream stm = new TElMemoryStream();
		stm.write("abcdef".getBytes(StandardCharsets.US_ASCII), 0, 6);
		// Position 2 leaves cdef unread; a count of 0 must hash from there to the end, so a digest
		// of all of abcdef, or of nothing, fails.
		stm.setPosition(2);
		TElPGPHashingPool pool = sha1Pool();
		pool.update(stm, 0);
		pool.nFinalize();
		assertArrayEquals(sha1("cdef"), pool.getHashFunctions(0).finish());
	}

	@Test
	public void compatibleTextHashDoesNotDependOnChunks() throws Exception {
		TElPGPHashingPool pool = sha1Pool();
		pool.setDataIsText(true);
		pool.setCompMode(true);
		// In text mode with compatibility on, the lone LF becomes CRLF, so the two chunks together
		// must hash as abc CRLF def.
		pool.update("abc\n".getBytes(StandardCharsets.US_ASCII), 0, 4);
		pool.update("def".getBytes(StandardCharsets.US_ASCII), 0, 3);
		pool.nFinalize();
		assertArrayEquals(sha1("abc\r\ndef"), pool.getHashFunctions(0).finish());
	}

	@Test
	public void userAttributeWithALargeImageLoadsWhole() {
		// Lengths nest: sub = 1 type octet + 16-byte image header + 70000 = 70017, and body = 5
		// length octets of sub + 70017 = 70022; both are past 8383, the largest two-octet length,
		// so each is written as 0xFF and four big-endian octets.
		int image = 70000, sub = 1 + 16 + image, body = 5 + sub;
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(0xC0 | 17);
		p.write(0xFF); p.write(body >>> 24); p.write(body >>> 16); p.write(body >>> 8); p.write(body);
		p.write(0xFF); p.write(sub >>> 24); p.write(sub >>> 16); p.write(sub >>> 8); p.write(sub);
		p.write(1);
		// Image header: length 16 as little-endian 16 then 0, version 1, encoding 1, then 12 zero
		// octets.
		p.write(16); p.write(0); p.write(1); p.write(1);
		p.write(new byte[12], 0, 12);
		byte[] jpeg = new byte[image];
		// A nonzero last byte shows the copy kept the image to its very end.
		jpeg[image - 1] = 7;
		p.write(jpeg, 0, image);
		byte[] packet = p.toByteArray();

		TElPGPUserAttr attr = new TElPGPUserAttr();
		attr.FPacket.loadFromStream(new TElMemoryStream(packet, 0, packet.length));
		TElPGPUserAttr copy = new TElPGPUserAttr();
		copy.assign(attr);
		assertEquals(1, copy.imageCount());
		assertArrayEquals(jpeg, copy.getImage(0).getJpegData());
	}

	@Test
	public void literalReadsWhenItsLengthTagIsIgnored() {
		TElPGPUnenvelopingStream unenveloping = new TElPGPUnenvelopingStream();
		unenveloping.setIgnoreDataPacketLengthTag(true);
		// Tag 11, length 9: format b, name length 1, name a, four timestamp octets, then the 2
		// data octets hi that must reach out.
		byte[] literal = {(byte) 0xCB, 9, 0x62, 1, 'a', 0, 0, 0, 0, 'h', 'i'};
		TElMemoryStream out = new TElMemoryStream();
		unenveloping.processStream(new TElMemoryStream(literal, 0, literal.length), out, 0);
		assertEquals(2, out.getLength());
	}

	@Test
	public void userAttributeWithAnOtherSubpacketIsCopied() {
		byte[] packet = {(byte) (0xC0 | 17), 4, 3, 100, 1, 2};
		TElPGPUserAttr attr = new TElPGPUserAttr();
		attr.FPacket.loadFromStream(new TElMemoryStream(packet, 0, packet.length));
		TElPGPUserAttr copy = new TElPGPUserAttr();
		copy.assign(attr);
		assertEquals(0, copy.imageCount());
		assertEquals(1, copy.FPacket.getSubpackets().getCount());
	}

	@Test
	public void literalSavedToAStreamLandsInThatStream() {
		TElPGPLiteral literal = new TElPGPLiteral();
		literal.setFilename("a");
		literal.setTimestamp(new java.util.Date(0));
		TElMemoryStream out = new TElMemoryStream();
		literal.saveToStream(out);
		// new-format tag 11, length 7, binary, name "a", four timestamp octets
		assertEquals(9, out.getLength());
	}

	@Test
	public void passphrasePacketNamesTheCipherOfItsSessionKey() {
		TElPGPEncryptingStream enc = new TElPGPEncryptingStream();
		enc.getPassphrases().add("p1");
		enc.getPassphrases().add("p2");
		enc.setAlgorithm(7);
		enc.setPassphraseAlgorithm(9);
		// Length 8: format b, empty name, four timestamp octets, then hi.
		byte[] literal = {(byte) 0xCB, 8, 0x62, 0, 0, 0, 0, 0, 'h', 'i'};
		TElMemoryStream out = new TElMemoryStream();
		enc.processStream(new TElMemoryStream(literal, 0, literal.length), out, 0);
		byte[] head = out.toByteArray();
		// tag 3 (symmetric-key encrypted session key), length, version 4, cipher of the session key
		assertEquals(0xC3, head[0] & 0xFF);
		// The expected 9 is the passphrase algorithm, not the 7 given to setAlgorithm, so the
		// check tells the two settings apart.
		assertEquals(9, head[3]);
	}

	@Test
	public void signatureBlockPadsUpToItsSeparatorAndUnpadsToTheMessage() {
		byte[] modulus = new byte[32];
		modulus[0] = 1;
		byte[] msg = {1, 2, 3};
		byte[] block = SBPGPUtils.formatPKCS1(modulus, msg, (byte) 1);
		// The block ends in 0xFF padding, a zero separator and the 3 message bytes, so the byte
		// msg.length + 2 from the end is the last padding byte.
		assertEquals(0xFF, block[block.length - msg.length - 2] & 0xFF);
		assertArrayEquals(msg, SBPGPUtils.unformatPKCS1(block, new byte[1]));
	}

	@Test
	public void subkeyKeepsItsParentKeyWhenAssignedInto() {
		TElPGPSecretKey key = new TElPGPSecretKey();
		key.addSubkey(new TElPGPSecretSubkey());
		TElPGPSecretSubkey sub = key.getSubkey(0);
		// Assigning a fresh, unowned subkey into one held by key must keep its links to key and to
		// key's public key.
		new TElPGPSecretSubkey().assignTo(sub);
		assertSame(key, sub.getSupkey());
		assertSame(key.getPublicKey(), sub.getPublicKey().getSupkey());
	}
}
