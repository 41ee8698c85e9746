package obnorix.MIME;

import static org.junit.Assert.assertEquals;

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
}
