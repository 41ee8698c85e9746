package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/**
 * SBZUncompressUnit's inflate, through SBZlib as the ZIP, PGP and PDF units call it: data
 * deflated by the project's own SBZCompressUnit (zlib-wrapped and raw, stored and compressed
 * blocks), the same data fed a byte at a time, a Deflate64 stream, and damaged streams.
 * TElZipReader.open stops at the licence check, so the ZIP reader's path is taken from
 * SBZlib.initializeDecompressionEx64 on, as TElZipDeflateDecompressingUnit calls it.
 */
public class SBZUncompressUnitTest {

	/**
	 * Seeded with n, so each size always gives the same data. Past byte 40000, three bytes in four
	 * repeat the byte 30000 earlier. Those matches need a full 32K window.
	 */
	static byte[] sample(int n) {
		Random rnd = new Random(n);
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++)
			data[i] = (byte) (i > 40000 && rnd.nextInt(4) > 0 ? data[i - 30000] : "deflate of the sample, text ".charAt(rnd.nextInt(28)));
		return data;
	}

	static byte[] compress(byte[] data, boolean raw, int level) {
		TZlibContext c = new TZlibContext();
		// Room for twice the input plus 70000 bytes, so even level 0 (stored blocks with their
		// headers) fits.
		byte[][] dst = {new byte[data.length * 2 + 70000]};
		int[] size = {0};
		if (!raw) {
			SBZlib.initializeCompression(c, level);
			SBZlib.compressEx(c, data, data.length, dst, size, true);
			return Arrays.copyOf(dst[0], size[0]);
		}
		// Raw deflate: compressEx with false leaves the stream open, and finalizeCompressionEx's
		// tail is appended right after the body.
		SBZlib.initializeCompressionEx(c, level, 15);
		SBZlib.compressEx(c, data, data.length, dst, size, false);
		byte[][] tail = {new byte[65536]};
		int[] tailSize = {0};
		SBZlib.finalizeCompressionEx(c, tail, tailSize);
		System.arraycopy(tail[0], 0, dst[0], size[0], tailSize[0]);
		return Arrays.copyOf(dst[0], size[0] + tailSize[0]);
	}

	static byte[] decompress(byte[] comp, boolean raw, boolean deflate64, int max) {
		TZlibContext c = new TZlibContext();
		if (deflate64)
			SBZlib.initializeDecompressionEx64(c, false);
		else if (raw)
			SBZlib.initializeDecompressionEx(c, false);
		else
			SBZlib.initializeDecompression(c);
		byte[][] out = {new byte[max]};
		// len goes in as the capacity and comes back as the number of bytes written.
		int[] len = {max};
		SBZlib.decompress(c, comp, comp.length, out, len);
		SBZlib.finalizeDecompressionEx(c);
		return Arrays.copyOf(out[0], len[0]);
	}

	/** Inflates with at most inStep input and outStep output bytes per call; the last result. */
	static int inflateInSteps(byte[] comp, int windowBits, boolean deflate64, int inStep, int outStep, ByteArrayOutputStream out, String[] msg) {
		TZStreamRec[] s = {new TZStreamRec()};
		s[0].deflate64 = deflate64;
		assertEquals(SBZCommonUnit.Z_OK, SBZUncompressUnit.inflateInit2_(s, windowBits, SBZCommonUnit.zlibVersion()));
		byte[] buf = new byte[outStep];
		s[0].next_in = comp;
		int ret;
		// Each round offers at most inStep of the remaining input, starting where inflate left
		// next_in_index. The output buffer is reused from offset 0. The loop goes on while inflate
		// returns Z_OK, or Z_BUF_ERROR with input left. It ends at Z_STREAM_END, at a real error,
		// or at Z_BUF_ERROR once the input is spent.
		do {
			s[0].avail_in = Math.min(inStep, comp.length - s[0].next_in_index);
			s[0].next_out = buf;
			s[0].next_out_index = 0;
			s[0].avail_out = outStep;
			ret = SBZUncompressUnit.inflate(s, SBZCommonUnit.Z_SYNC_FLUSH);
			out.write(buf, 0, outStep - s[0].avail_out);
		} while ((ret == SBZCommonUnit.Z_OK) || ((ret == SBZCommonUnit.Z_BUF_ERROR) && (s[0].next_in_index < comp.length)));
		msg[0] = s[0].msg;
		assertEquals(SBZCommonUnit.Z_OK, SBZUncompressUnit.inflateEnd(s));
		return ret;
	}

	@Test
	public void inflatesWhatTheProjectsCompressorDeflated() {
		byte[] data = sample(150000);
		// Level 0 writes only stored blocks; 1, 6 and 9 write compressed ones.
		for (int level : new int[] {0, 1, 6, 9}) {
			byte[] raw = compress(data, true, level);
			assertArrayEquals("raw, level " + level, data, decompress(raw, true, false, data.length));
			if (level > 0)
				assertArrayEquals("zlib, level " + level, data, decompress(compress(data, false, level), false, false, data.length));
		}
		// a byte of input and seven of output at a time: every state is left and taken up again
		byte[] zlib = compress(data, false, 9);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] msg = {null};
		// Z_STREAM_END comes only after the zlib trailer's Adler-32 has been read and checked.
		assertEquals(SBZCommonUnit.Z_STREAM_END, inflateInSteps(zlib, 15, false, 1, 7, out, msg));
		assertArrayEquals(data, out.toByteArray());
	}

	/** Writes bits from the lowest up, and Huffman codes from their first (highest) bit. */
	static final class BitWriter {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int acc, n;

		BitWriter bits(int value, int count) {
			for (int i = 0; i < count; i++) {
				// Deflate reads bits from the least significant bit of each byte (RFC 1951,
				// 3.1.1).
				acc |= ((value >>> i) & 1) << n;
				if (++n == 8) {
					out.write(acc);
					acc = n = 0;
				}
			}
			return this;
		}

		/**
		 * Huffman codes are packed starting with their most significant bit, so huff feeds bits in
		 * the reverse order of bits().
		 */
		BitWriter huff(int code, int len) {
			for (int i = len - 1; i >= 0; i--)
				bits(code >>> i, 1);
			return this;
		}

		/** A literal/length symbol in the fixed code (RFC 1951, 3.2.6). */
		BitWriter fixed(int sym) {
			// Examples: 'Z' (90) is 0x30 + 90 = 0x8A in 8 bits; 257 is code 1 in 7 bits; 285 is
			// 0xC0 + 5 = 0xC5 in 8 bits.
			return sym < 144 ? huff(0x30 + sym, 8) : sym < 256 ? huff(0x190 + sym - 144, 9) : sym < 280 ? huff(sym - 256, 7) : huff(0xC0 + sym - 280, 8);
		}

		byte[] done() {
			if (n > 0)
				out.write(acc);
			return out.toByteArray();
		}
	}

	@Test
	public void inflatesDeflate64WhenTheStreamSaysSo() {
		// SBZCompressUnit has no Deflate64 (deflateInit2_ takes window bits 8..15 only), so the
		// stream is written here: a stored block of 60000 bytes, then a fixed block with a match
		// of 3 at distance 32769 + 5 (code 30), a match of 3 + 997 (code 285) at distance
		// 49153 + 100 (code 31), a literal and the end of the block
		byte[] stored = sample(60000);
		// BFINAL 0 and BTYPE 00 (stored), then 5 zero bits to reach the byte boundary (3 + 5 = 8).
		// LEN 60000 and NLEN, its complement, follow with 16 bits each.
		BitWriter w = new BitWriter().bits(0, 3).bits(0, 5).bits(60000, 16).bits(~60000, 16);
		for (byte b : stored)
			w.bits(b, 8);
		// BFINAL 1, BTYPE 01: the last block, with fixed codes.
		w.bits(1, 1).bits(1, 2);
		// Code 257 is length 3 with no extra bits. Distance code 30 has 14 extra bits over base
		// 32769, so 5 gives 32774.
		w.fixed(257).huff(30, 5).bits(5, 14);
		// In Deflate64, code 285 takes 16 extra bits over base 3, so 997 gives 1000. Distance code
		// 31 has base 49153, so 100 gives 49253.
		w.fixed(285).bits(997, 16).huff(31, 5).bits(100, 14);
		w.fixed('Z').fixed(256);
		byte[] comp = w.done();

		byte[] expected = Arrays.copyOf(stored, 60000 + 3 + 1000 + 1);
		// Output 60000 copies from 60000 - 32774 = 27226 onward, all inside the stored block.
		for (int i = 60000; i < 60003; i++)
			expected[i] = expected[i - 32774];
		// 60003 - 49253 = 10750. A distance above 32768 is what makes the 64K window necessary.
		for (int i = 60003; i < 61003; i++)
			expected[i] = expected[i - 49253];
		expected[61003] = 'Z';
		assertArrayEquals(expected, decompress(comp, true, true, 70000));

		// the same stream as plain deflate: distance code 30 may not stand
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] msg = {null};
		// Window bits -15 means raw plain deflate. The stored block's 60000 bytes come out before
		// the fixed block fails.
		assertEquals(SBZCommonUnit.Z_DATA_ERROR, inflateInSteps(comp, -15, false, 1000, 4096, out, msg));
		assertEquals("invalid distance code", msg[0]);
		assertEquals(60000, out.size());
	}

	@Test
	public void returnsOutputStillPendingWhenTheInputIsSpent() {
		// a raw fixed block: eight 9-bit literals, an 'a' and 254 matches of 258 at distance 1;
		// the last match crosses the 65536-byte chunk after the last input byte is read, and the
		// end-of-block code already sits in that byte
		BitWriter w = new BitWriter().bits(1, 1).bits(1, 2);
		// 8 + 1 + 254 * 258 = 65541 bytes, 5 past the 65536-byte chunk.
		byte[] expected = new byte[8 + 1 + 254 * 258];
		Arrays.fill(expected, (byte) 'a');
		for (int i = 0; i < 8; i++) {
			w.fixed(200);
			// Literal 200 lies in 144..255 and takes a 9-bit code.
			expected[i] = (byte) 200;
		}
		w.fixed('a');
		// Code 285 is length 258 in plain deflate. Distance code 0 is distance 1, so each match
		// repeats the previous 'a'.
		for (int i = 0; i < 254; i++)
			w.fixed(285).huff(0, 5);
		w.fixed(256);
		assertArrayEquals(expected, decompress(w.done(), true, false, expected.length));
	}

	@Test
	public void reportsDamagedStreamsAsDataErrors() {
		byte[] zlib = compress(sample(5000), false, 6);
		byte[] badCheck = zlib.clone();
		// The last byte belongs to the Adler-32 trailer.
		badCheck[badCheck.length - 1] ^= 1;
		byte[] badHeader = zlib.clone();
		// Flipping a bit of FLG breaks the rule that CMF * 256 + FLG is a multiple of 31.
		badHeader[1] ^= 1;
		// 0x07 is BFINAL 1 with BTYPE 11, the reserved type. In the stored case, 0x01 is BFINAL 1
		// with BTYPE 00, and LEN 5 comes with NLEN 5 rather than its complement.
		byte[][] streams = {badCheck, badHeader,
			{0x07}, // BTYPE 3
			{0x01, 0x05, 0x00, 0x05, 0x00}, // stored, NLEN not the complement of LEN
			new BitWriter().bits(1, 1).bits(1, 2).fixed(257).huff(0, 5).done()}; // match before any output
		String[] expected = {"incorrect data check", "incorrect header check", "invalid block type",
			"invalid stored block lengths", "invalid distance too far back"};
		for (int i = 0; i < streams.length; i++) {
			String[] msg = {null};
			// The first two streams are zlib-wrapped (window bits 15); the rest are raw (-15).
			assertEquals(expected[i], SBZCommonUnit.Z_DATA_ERROR,
				inflateInSteps(streams[i], i < 2 ? 15 : -15, false, 64, 64, new ByteArrayOutputStream(), msg));
			assertEquals(expected[i], msg[0]);
		}
		String thrown = null;
		try {
			decompress(badCheck, false, false, 5000);
		} catch (Exception e) {
			thrown = e.getMessage();
		}
		// Through SBZlib a damaged stream throws, and the message carries inflate's code, -3 being
		// Z_DATA_ERROR.
		assertEquals("Decompression failed, inflate returned [-3]", thrown);
	}
}
