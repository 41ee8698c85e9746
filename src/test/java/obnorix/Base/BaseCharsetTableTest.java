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
		byte[] bytes = text.getBytes(Charset.forName("koi8-r"));
		String[] decoded = new String[1];
		new TPlConverter("koi8-r", "utf-16le").convertToUnicode(new AnsistringClass(bytes, bytes.length, (short) 0), decoded, (short) 0);
		assertEquals(text, decoded[0]);
		AnsistringClass[] encoded = new AnsistringClass[1];
		new TPlConverter("utf-16le", "koi8-r").convertFromUnicode(text, encoded, (short) 0);
		assertArrayEquals(bytes, AnsistringClass.internChars(encoded[0]));
	}
}
