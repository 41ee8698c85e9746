package obnorix.MIME;

import static org.junit.Assert.assertEquals;

import org.freepascal.rtl.AnsistringClass;
import org.junit.Test;

/**
 * obnorix.MailMessage numbers the message priority with int constants; each enum constant must
 * have the ordinal of its component constant.
 */
public class MIMEEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// MailMessage.mpLowest .. mpHighest
		assertEquals(0, TElMIMEMessagePriority.mpLowest.fpcOrdinal());
		assertEquals(1, TElMIMEMessagePriority.mpLow.fpcOrdinal());
		assertEquals(2, TElMIMEMessagePriority.mpNormal.fpcOrdinal());
		assertEquals(3, TElMIMEMessagePriority.mpHigh.fpcOrdinal());
		assertEquals(4, TElMIMEMessagePriority.mpHighest.fpcOrdinal());
	}

	/** assign copies the source part into this one and leaves the source as it was. */
	@Test
	public void assignCopiesThePartAndKeepsTheSource() {
		TElMessagePart part = new TElMessagePart();
		part.setData("bye".getBytes(), 0, 3);
		TElMessagePart partCopy = new TElMessagePart();
		partCopy.assign(part);
		assertEquals("bye", new String(partCopy.getData()));
		assertEquals("bye", new String(part.getData()));

		TElPlainTextPart text = new TElPlainTextPart();
		text.setData("hello".getBytes(), 0, 5);
		TElPlainTextPart textCopy = new TElPlainTextPart();
		textCopy.assign(text);
		assertEquals("hello", new String(textCopy.getData()));
		assertEquals("hello", new String(text.getData()));
	}

	/**
	 * A quoted-printable soft break padded with a space, a quoted value that starts with an
	 * escaped quote, and a list of an address and a group read and write as RFC 2045/5322 say.
	 */
	@Test
	public void quotedTextAndAddressListsKeepTheirForm() {
		TElMemoryMIMEStream encoded = new TElMemoryMIMEStream();
		// The space after '=' is trailing whitespace on a soft line break, which RFC 2045 says to
		// drop, so "a" joins "b c" with no gap and decodes to "ab c\r\n".
		byte[] qp = "a= \r\nb c\r\n".getBytes();
		encoded.write(qp, 0, qp.length);
		encoded.setPosition(0);
		byte[] decoded = new byte[32];
		int n = new TElQuotedPrintableStream(encoded, -1, 0).read(decoded, 0, decoded.length);
		assertEquals("ab c\r\n", new String(decoded, 0, n));

		// The element holds a quoted value with backslash-escaped quotes; the method rewrites
		// element 0 in place, dropping the outer quotes and the escaping backslashes.
		String[] value = {"\"\\\"hi\\\" there\""};
		SBMIME.deleteQuotationMarks(value);
		assertEquals("\"hi\" there", value[0]);

		TElMailAddressList list = new TElMailAddressList();
		list.addAddress("", "a@x.org");
		TElMailAddressGroup group = new TElMailAddressGroup();
		group.setName("Team");
		group.addAddress("", "b@x.org");
		list.addGroup(group, false);
		// One-element array used as an out parameter; assemble stores the finished header line in
		// element 0.
		AnsistringClass[] header = new AnsistringClass[1];
		list.assemble("To", header, "us-ascii", TElHeaderEncoding.he8bit, false);
		// A group is written as its name, a colon, its members and a closing semicolon, and the
		// line ends in CRLF.
		assertEquals("To: a@x.org, Team: b@x.org;\r\n", header[0].toString());
	}
}
