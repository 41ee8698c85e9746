/*
 * Checks the text and binary encoders against known vectors and the JDK: base64 and base64url,
 * base32 with a decoder fed in pieces, hex, PEM, a UTF-16LE slice, a key blob, JSON number text,
 * and ASN.1 DER. DER is checked through both the SBASN1 writer functions and the
 * TElASN1ConstrainedTag tree. Many calls pass an int[] that carries the capacity in and the needed
 * or written length out. Parsed trees are saved again and compared with their input, so reading
 * and writing are tested as a pair.
 */
package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.Test;

/** Base64 and base32 (SBEncoding), hex (SBBufferUtils, SBUtils) and ASN.1 DER (SBASN1 writers, TElASN1ConstrainedTag). */
public class BaseEncodingTest {

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Each byte is i*7 cut to the low 8 bits, so i=37 gives 259 and stores 3. The first four
	 * bytes, 00 07 0e 15, are easy to spot in expected hex.
	 */
	static byte[] counting(int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++)
			b[i] = (byte) (i * 7);
		return b;
	}

	// ---- base64 ----

	@Test
	public void base64Rfc4648Vectors() {
		// Covers the empty string and every input length from 1 to 6, so the cases with no '=',
		// one '=' and two '=' all appear.
		String[][] vectors = {{"", ""}, {"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"}, {"foob", "Zm9vYg=="},
			{"fooba", "Zm9vYmE="}, {"foobar", "Zm9vYmFy"}};
		for (String[] v : vectors) {
			assertEquals(v[1], SBEncoding.base64EncodeArray(ascii(v[0]), false));
			assertArrayEquals(ascii(v[0]), SBEncoding.base64DecodeArray(v[1]));
		}
	}

	@Test
	public void base64LineBreaksEvery64Characters() {
		byte[] data = counting(100);
		String encoded = SBEncoding.base64EncodeArray(data, true);
		// The flag true must give the same output as the JDK MIME encoder with 64-character lines
		// and CRLF. 100 bytes make 136 characters, split as 64, 64 and 8, with no break at the
		// end.
		assertEquals(Base64.getMimeEncoder(64, new byte[] {13, 10}).encodeToString(data), encoded);
		assertArrayEquals(data, SBEncoding.base64DecodeArray(encoded));
	}

	@Test
	public void base64RejectsForeignCharacters() {
		try {
			// '!' is outside the alphabet, so decoding must raise EObnoRixError instead of
			// skipping the character.
			SBEncoding.base64DecodeArray("Zm9v!A==");
			fail("decoded a string with '!'");
		} catch (EObnoRixError expected) {
		}
	}

	@Test
	public void base64UrlAlphabet() {
		// JWS (SBJWCrypto, TElJWSignature) writes and reads base64url: '-' and '_', no padding
		byte[] data = hex("fbff3e");
		// The standard base64 of fb ff 3e is +/8+, so every character except '8' must be swapped
		// for the URL form.
		assertEquals("-_8-", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(data, false)));
		// Zm8= loses its padding in the URL form, and the reverse conversion must put it back
		// before decoding.
		assertEquals("Zm8", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(ascii("fo"), false)));
		assertArrayEquals(data, SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64("-_8-")));
		assertArrayEquals(ascii("fo"), SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64("Zm8")));
	}

	// ---- base32 ----

	@Test
	public void base32ExtractFromOffsetToEnd() {
		// a count of 0 takes everything from the offset to the end of the buffer
		byte[] buf = ascii("--MZXW6YTBOI======");
		assertArrayEquals(ascii("MZXW6YTBOI======"), SBEncoding.base32Extract(buf, 2, 0, false));
		assertArrayEquals(ascii("MZXW6YTB"), SBEncoding.base32Extract(buf, 2, 8, false));
		// whole groups of 8 are kept however long the text is
		byte[] longText = new byte[32768 + 8];
		Arrays.fill(longText, (byte) 'A');
		// 32776 = 4097 groups of 8, so with a count of 0 the whole buffer must come back.
		assertEquals(longText.length, SBEncoding.base32Extract(longText, 0, 0, false).length);
	}

	@Test
	public void base32StreamingDecodeTakesPiecesShorterThanAGroup() {
		TSBBase32Context context = new TSBBase32Context();
		SBEncoding.b32InitializeDecoding(context, false);
		byte[][] out = { new byte[5] };
		int[] size = { 5 };
		assertTrue(SBEncoding.b32Decode(context, ascii("MZXW6"), 0, 5, out, 0, size));
		// Five characters are less than a group of 8, so the call succeeds but writes nothing and
		// sets size to 0.
		assertEquals(0, size[0]);
		// size is both the capacity going in and the written count coming out, so it must be reset
		// before the next call.
		size[0] = 5;
		assertTrue(SBEncoding.b32Decode(context, ascii("==="), 0, 3, out, 0, size));
		assertTrue(SBEncoding.b32FinalizeDecoding(context));
		// '===' completes the group MZXW6===, which decodes to the 3 bytes of foo, and size now
		// holds 3.
		assertArrayEquals(ascii("foo"), Arrays.copyOf(out[0], size[0]));
	}

	// ---- hex ----

	@Test
	public void hexBothWays() {
		byte[] data = hex("00ff10ab7f80");
		// Output is upper case with no separators. The overload with offset 1 and count 2 takes ff
		// 10.
		assertEquals("00FF10AB7F80", SBBufferUtils.binaryToString(data));
		assertEquals("FF10", SBBufferUtils.binaryToString(data, 1, 2));
		byte[] back = new byte[6];
		int[] size = {back.length};
		assertTrue(SBBufferUtils.stringToBinary("00ff10AB7f80", back, size));
		assertEquals(6, size[0]);
		assertArrayEquals(data, back);
		// odd length is refused; too small a buffer is refused with the size it needs
		assertFalse(SBBufferUtils.stringToBinary("ABC", back, size));
		int[] small = {2};
		assertFalse(SBBufferUtils.stringToBinary("00ff10", new byte[2], small));
		// Six hex digits need 3 bytes, so with capacity 2 the call fails and reports 3.
		assertEquals(3, small[0]);
		assertEquals("0000BEEF", SBUtils.intToHex(0xBEEF, 8));
	}

	// ---- ASN.1 ----

	/** SEQUENCE { INTEGER 0x1234, OCTET STRING "hello", SEQUENCE { OID sha256, NULL } } */
	static final String DER = "301a" + "02021234" + "040568656c6c6f" + "300d" + "0609608648016503040201" + "0500";

	/**
	 * The first call, with an empty buffer and zero size, is used only to fill size with the
	 * needed length. The buffer is then reallocated, the second call must succeed, and copyOf
	 * keeps the written length.
	 */
	static byte[] save(TElASN1CustomTag tag) {
		byte[][] buf = {new byte[0]};
		int[] size = {0};
		tag.saveToBuffer(buf, size);
		buf[0] = new byte[size[0]];
		assertTrue(tag.saveToBuffer(buf, size));
		return Arrays.copyOf(buf[0], size[0]);
	}

	@Test
	public void pemLabelAfterLeadingText() {
		byte[] pem = ascii("Bag Attributes\r\n-----BEGIN CERTIFICATE-----\r\naGVsbG8=\r\n-----END CERTIFICATE-----\r\n");
		byte[][] out = {new byte[pem.length]};
		int[] len = {pem.length};
		String[] header = {""};
		// The 'Bag Attributes' line before the BEGIN marker must be skipped. 0 is the success
		// result, and header receives the label between the dashes.
		assertEquals(0, SBPEM.decode(pem, out, "", len, header));
		assertEquals("CERTIFICATE", header[0]);
	}

	@Test
	public void pemProcessorHandsBackWhatItEncodesAndDecodes() {
		TElPEMProcessor pem = new TElPEMProcessor();
		pem.setHeader("TEST");
		byte[][] encoded = {new byte[0]};
		assertTrue(pem.pemEncode(ascii("hello"), encoded, false));
		assertTrue(new String(encoded[0], StandardCharsets.US_ASCII).startsWith("-----BEGIN TEST-----"));
		byte[][] decoded = {new byte[0]};
		assertEquals(0, pem.pemDecode(encoded[0], decoded));
		assertArrayEquals(ascii("hello"), decoded[0]);
	}

	@Test
	public void wideStringOfExTakesStartToLast() {
		// bytes 2..5 are the second and third UTF-16LE characters
		assertEquals("BC", SBStrUtils.wideStringOfEx("ABCD".getBytes(StandardCharsets.UTF_16LE), 2, 5));
	}

	@Test
	public void plaintextKeyBlobGivesTheKeyAfterItsHeader() {
		// PLAINTEXTKEYBLOB, version 2, CALG_AES_128, then the 16 key bytes
		byte[] key = counting(16);
		byte[] blob = new byte[24];
		System.arraycopy(hex("080200000e660000"), 0, blob, 0, 8);
		System.arraycopy(key, 0, blob, 8, 16);
		byte[][] out = {new byte[32]};
		int[] len = {32};
		int[] type = new int[1];
		assertEquals(0, SBMSKeyBlob.parseMSKeyBlob(blob, out, len, type));
		// len goes in as the capacity 32 and comes back as 16, the length of the key after the
		// 8-byte header.
		assertEquals(16, len[0]);
		assertArrayEquals(key, Arrays.copyOf(out[0], 16));
	}

	@Test
	public void jsonWholeNumbersBeyondIntRange() {
		// 3000000000 is above Integer.MAX_VALUE, so this checks that a whole double is written
		// with all its digits and no fraction or exponent.
		assertEquals("3000000000", SBJSON.numberToStr(3000000000d));
	}

	@Test
	public void writersGiveDer() {
		byte[] oid = TByteArrayConst.assign(SBConstants.SB_OID_SHA256);
		byte[] der = SBASN1.writeArraySequence(new byte[][] {SBASN1.writeInteger(0x1234, (byte) 2),
			SBASN1.writeOctetString(ascii("hello")),
			SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(oid), SBASN1.writeNULL()})});
		assertArrayEquals(hex(DER), der);
		// minimal integers, sign octet, long-form lengths
		assertArrayEquals(hex("020100"), SBASN1.writeInteger(0, (byte) 2));
		// The redundant leading zero of 000080 is dropped. One zero stays, because 0x80 has its
		// top bit set and would otherwise read as negative.
		assertArrayEquals(hex("02020080"), SBASN1.writeInteger(hex("000080"), (byte) 2));
		// 200 is above 127, so the length takes the long form: 0x81 says one length byte follows,
		// and 0xc8 = 200.
		assertArrayEquals(hex("0481c8"), Arrays.copyOf(SBASN1.writeOctetString(new byte[200]), 3));
		// 300 = 0x012c needs two length bytes, so the prefix is 0x82.
		assertArrayEquals(hex("0482012c"), Arrays.copyOf(SBASN1.writeOctetString(new byte[300]), 4));
	}

	@Test
	public void writersKeepContentsOf64KiBAndMore() {
		// 70000 = 0x011170, which needs three length bytes, more than 16 bits can hold.
		byte[] big = counting(70000);
		TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
		assertTrue(root.loadFromBuffer(SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOctetString(big)})));
		// The loaded root only holds the parse: its field 0 is the SEQUENCE, whose field 0 is the
		// octet string.
		assertArrayEquals(big, ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) root.getField(0)).getField(0)).getContent());
	}

	@Test
	public void fragmentedTagWritesEachFragmentOnce() {
		// constructed OCTET STRING in 4-byte fragments, as TElPKCS7Message writes compressed data
		TElASN1SimpleTag tag = new TElASN1SimpleTag();
		// 0x24 is OCTET STRING (0x04) with the constructed bit 0x20 set.
		tag.setTagId((byte) 0x24);
		tag.setContent(counting(10));
		tag.setFragmentSize(4);
		TElMemoryStream out = new TElMemoryStream() {
			@Override
			public void write(byte[] buffer, int offset, int count) {
				// The correct output is 20 bytes, so the length can pass 100 only if fragments are
				// written again.
				if (getLength() > 100)
					fail("the first fragment repeats");
				super.write(buffer, offset, count);
			}
		};
		tag.saveToStream(out);
		// Indefinite length 0x80, then fragments of 4, 4 and 2 bytes taken from counting(10), then
		// the 00 00 end-of-contents marker.
		assertArrayEquals(hex("2480" + "040400070e15" + "04041c232a31" + "0402383f" + "0000"), out.toByteArray());
	}

	@Test
	public void parseReadsFieldsAndSavesTheSameBytes() {
		TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
		assertTrue(root.loadFromBuffer(hex(DER)));
		assertEquals(1, root.getCount());
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) root.getField(0);
		assertTrue(seq.checkType((byte) 0x30, true));
		assertEquals(3, seq.getCount());
		assertEquals(2, seq.getField(0).getTagId());
		assertArrayEquals(hex("1234"), ((TElASN1SimpleTag) seq.getField(0)).getContent());
		assertArrayEquals(ascii("hello"), ((TElASN1SimpleTag) seq.getField(1)).getContent());
		TElASN1ConstrainedTag alg = (TElASN1ConstrainedTag) seq.getField(2);
		assertArrayEquals(TByteArrayConst.assign(SBConstants.SB_OID_SHA256), ((TElASN1SimpleTag) alg.getField(0)).getContent());
		assertTrue(alg.getField(1).checkType((byte) 5, false));
		// Saving the parsed SEQUENCE must reproduce the input DER exactly.
		assertArrayEquals(hex(DER), save(seq));
	}

	@Test
	public void treeBuiltInCodeSavesAndParsesBack() {
		byte[] big = counting(300);
		TElASN1ConstrainedTag seq = new TElASN1ConstrainedTag();
		seq.setTagId((byte) 0x30);
		seq.addSimpleField(2, hex("1234"));
		seq.addSimpleField(4, big);
		// addField(true) returns the index of a new child, which is fetched and used as a
		// constrained tag for the SET.
		TElASN1ConstrainedTag set = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
		set.setTagId((byte) 0x31);
		set.addSimpleField(0x0c, "Zo\u00eb".getBytes(StandardCharsets.UTF_8));
		byte[] der = save(seq);
		assertArrayEquals(SBASN1.writeArraySequence(new byte[][] {SBASN1.writeInteger(0x1234, (byte) 2),
			SBASN1.writeOctetString(big), SBASN1.writeSet(new byte[][] {SBASN1.writeUTF8String("Zo\u00eb")})}), der);
		TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
		assertTrue(root.loadFromBuffer(der));
		TElASN1ConstrainedTag back = (TElASN1ConstrainedTag) root.getField(0);
		assertEquals(3, back.getCount());
		assertArrayEquals(big, ((TElASN1SimpleTag) back.getField(1)).getContent());
		TElASN1ConstrainedTag backSet = (TElASN1ConstrainedTag) back.getField(2);
		assertEquals(0x31, backSet.getTagId() & 0xff);
		assertArrayEquals("Zo\u00eb".getBytes(StandardCharsets.UTF_8), ((TElASN1SimpleTag) backSet.getField(0)).getContent());
	}

	@Test
	public void pkcs7AttributesSaveHandsBackTheSet() {
		TElPKCS7Attributes attrs = new TElPKCS7Attributes();
		attrs.setCount(1);
		attrs.setAttribute(0, hex("2a864886f70d010903"));
		attrs.getValue(0).add(hex("06092a864886f70d010701"));
		byte[] sized = new byte[0];
		int[] len = {0};
		// The first call, with an empty array, only learns the length into len, and the array is
		// then sized to it for the real save.
		attrs.saveToBuffer(sized, len);
		sized = new byte[len[0]];
		assertTrue(attrs.saveToBuffer(sized, len));
		byte[][] out = {new byte[0]};
		assertTrue(attrs.saveToBuffer(out));
		assertEquals(0x31, out[0][0] & 0xff);
		// The overload that allocates its own output must give the same bytes, starting with the
		// SET tag 0x31.
		assertArrayEquals(sized, out[0]);
	}

	@Test
	public void ecExplicitCurveParametersRoundTrip() {
		byte[] p = hex("ffffffff00000001000000000000000000000000ffffffffffffffffffffffff");
		byte[] n = hex("ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551");
		byte[] seed = hex("00c49d360886e704936a6678e1139d26b7819f7e90");
		TElECAlgorithmIdentifier id = new TElECAlgorithmIdentifier();
		id.setSpecifiedCurve(true);
		id.setFieldType(0x6001);
		id.setP(p);
		id.setA(hex("ffffffff00000001000000000000000000000000fffffffffffffffffffffffc"));
		id.setB(hex("5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b"));
		id.setSeed(seed);
		id.setBase(hex("046b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296"));
		id.setN(n);
		id.setHashAlgorithm(28929);
		String der = HexFormat.of().formatHex(id.saveToBuffer());
		// P and N are positive INTEGERs, so their high bit needs a leading zero byte
		assertTrue(der.contains("022100" + HexFormat.of().formatHex(p)));
		assertTrue(der.contains("022100" + HexFormat.of().formatHex(n)));
		TElECAlgorithmIdentifier back = new TElECAlgorithmIdentifier();
		// Parsing the saved form must give back p, the seed and the hash algorithm unchanged.
		back.loadFromBuffer(id.saveToBuffer());
		assertArrayEquals(p, back.getP());
		assertArrayEquals(seed, back.getSeed());
		assertEquals(28929, back.getHashAlgorithm());
	}
}
