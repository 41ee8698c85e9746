package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;

import org.freepascal.rtl.AnsistringClass;
import org.junit.Test;

/** Table charsets (TPlTableCharset) read their tables from obnorix/Base/Charsets. */
public class BaseCharsetTableTest {

	@Test
	public void koi8rDecodesLikeTheJdkAndEncodesBackThroughTheBackTable() {
		String text = "\u041f\u0440\u0438\u0432\u0435\u0442, \u043c\u0438\u0440";
		// The JDK's koi8-r encoding is the reference for both directions: table lookup on decode
		// and back table on encode.
		byte[] bytes = text.getBytes(Charset.forName("koi8-r"));
		String[] decoded = new String[1];
		new TPlConverter("koi8-r", "utf-16le").convertToUnicode(new AnsistringClass(bytes, bytes.length, (short) 0), decoded, (short) 0);
		assertEquals(text, decoded[0]);
		AnsistringClass[] encoded = new AnsistringClass[1];
		new TPlConverter("utf-16le", "koi8-r").convertFromUnicode(text, encoded, (short) 0);
		assertArrayEquals(bytes, AnsistringClass.internChars(encoded[0]));
	}

	@Test
	public void johabHangulDecodesAndEncodesLikeTheJdk() {
		String text = "\uac00\uac01\ud55c\uae00\uac10\ub2ed\uac11";
		byte[] bytes = text.getBytes(Charset.forName("x-Johab"));
		TPlJohabHangul charset = new TPlJohabHangul();
		TPlConvBuffer buffer = new TPlConvBuffer();
		charset.setBuffer(buffer);
		int[] ch = new int[1];
		for (int i = 0; i < text.length(); i++) {
			// Every syllable here is 2 bytes in Johab, so character i starts at offset 2 × i. The
			// return value is the number of bytes consumed.
			assertEquals(2, charset.convertBufferToUCS(bytes, 2 * i, bytes.length - 2 * i, false, ch));
			assertEquals(text.charAt(i), ch[0]);
			charset.convertFromUCS(text.charAt(i));
		}
		TElMemoryStream out = new TElMemoryStream();
		// convertFromUCS only fills the buffer passed to setBuffer, and flush copies it out for
		// the comparison.
		buffer.flush(out);
		assertArrayEquals(bytes, out.toByteArray());
	}

	@Test
	public void latin5NamesTheTurkishCharset() {
		String text = "\u011f\u015f\u0131";
		byte[] bytes = text.getBytes(Charset.forName("ISO-8859-9"));
		String[] decoded = new String[1];
		// The alias "latin5" has to reach the ISO-8859-9 table. These three letters are Turkish
		// letters at positions where another Latin table would decode differently.
		new TPlConverter("latin5", "utf-16le").convertToUnicode(new AnsistringClass(bytes, bytes.length, (short) 0), decoded, (short) 0);
		assertEquals(text, decoded[0]);
	}
}
