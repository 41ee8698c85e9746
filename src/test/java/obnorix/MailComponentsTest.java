package obnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The mail family: each component runs one job through its engine to the core. The core's
 * licence check (SBUtils.checkLicenseKey) stops the clients in open(), before any socket is
 * made, and the MIME core in assembly and parsing: the jobs assert that refusal. The clients
 * are pointed at a live GreenMail server on 127.0.0.1, which must see nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MailComponentsTest {
	private static final String NO_LICENCE = "No ObnoRix license was found";
	private static final byte[] MESSAGE = ("From: Alice <alice@localhost>\r\nTo: bob@localhost\r\n"
			+ "Subject: hello\r\n\r\nHello, Bob.\r\n").getBytes(StandardCharsets.US_ASCII);

	private final Context context = RuntimeEnvironment.getApplication();
	private GreenMail server;

	@Before
	public void startServer() {
		server = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP), new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
		server.start();
		server.setUser("bob@localhost", "bob", "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void assertRefused(ThrowingRunnable job) {
		ObnoRixException e = assertThrows(ObnoRixException.class, job);
		assertTrue(e.getMessage(), e.getMessage().contains(NO_LICENCE));
	}

	@Test
	public void imapClientShowsTheNoticeThenTheCoreRefusesToOpen() throws Exception {
		Imapclient client = new Imapclient(context);
		client.setUsername("bob");
		client.setPassword("secret");
		ThrowingRunnable connect = () -> client.connect("127.0.0.1", server.getImap().getPort());
		assertRefused(connect);
		assertNotNull("evaluation notice", ShadowAlertDialog.getLatestAlertDialog());
		// The refused client is kept until disconnect, which frees it; then connect runs again.
		ObnoRixException again = assertThrows(ObnoRixException.class, connect);
		assertTrue(again.getMessage(), again.getMessage().contains("already connected"));
		client.disconnect();
		assertRefused(connect);
		assertEquals(0, server.getReceivedMessages().length);
	}

	@Test
	public void pop3ClientIsRefusedBeforeConnecting() throws Exception {
		Pop3client client = new Pop3client(context);
		client.setUsername("bob");
		client.setPassword("secret");
		assertRefused(() -> client.connect("127.0.0.1", server.getPop3().getPort()));
	}

	@Test
	public void smtpClientIsRefusedAndNothingIsDelivered() throws Exception {
		Smtpclient client = new Smtpclient(context);
		client.setDomain("localhost");
		assertRefused(() -> client.connect("127.0.0.1", server.getSmtp().getPort()));
		assertEquals(0, server.getReceivedMessages().length);
	}

	@Test
	public void mailWriterAssemblyIsRefusedByTheMimeCore() throws Exception {
		Mailwriter writer = new Mailwriter(context);
		writer.getFrom().add(new MailAddress("alice@localhost", "Alice"));
		writer.getSendTo().add(new MailAddress("bob@localhost", "Bob"));
		writer.getMessage().setSubject("hello");
		writer.getMessage().setPlainText("Hello, Bob.");
		assertRefused(writer::saveToBytes);
	}

	@Test
	public void mailWriterBase64AndQuotedPrintableHeadersReachTheMimeCore() throws Exception {
		// The writer's encodings 2 and 3 are the header encoding's ordinals (SBMIME.encode).
		Mailwriter writer = new Mailwriter(context);
		writer.getFrom().add(new MailAddress("alice@localhost", "Alice"));
		writer.getMessage().setSubject("Grüße");
		for (int encoding : new int[] {Mailwriter.meBase64, Mailwriter.meQuotedPrintable}) {
			writer.setHeaderEncoding(encoding);
			assertRefused(writer::saveToBytes);
		}
	}

	@Test
	public void mailMessageFromReadsBackPlainAndIso88591EncodedNames() throws Exception {
		// Single-byte charsets decode through the tables under obnorix/Base/Charsets.
		MailMessage message = new MailMessage();
		message.setFrom("Alice <alice@localhost>");
		assertEquals("\"Alice\" <alice@localhost>", message.getFrom());
		message.setFrom("=?iso-8859-1?Q?J=F6rg?= <joerg@localhost>");
		assertEquals("\"J\u00f6rg\" <joerg@localhost>", message.getFrom());
	}

	/** A sender written as a name and a bare address, without angle brackets, keeps the two apart. */
	@Test
	public void mailMessageSenderSplitsANameFromABareAddress() throws Exception {
		MailMessage message = new MailMessage();
		message.setSender("Alice Smith alice@localhost");
		assertEquals("\"Alice Smith\" <alice@localhost>", message.getSender());
	}

	@Test
	public void mailReaderParsingIsRefusedByTheMimeCore() {
		Mailreader reader = new Mailreader(context);
		assertRefused(() -> reader.loadFromBytes(MESSAGE));
	}

	/** A sender made from an address and a display name reaches Mailwriter's message as "Name" <address>. */
	@Test
	public void mailWriterFromTakesTheAddressAndTheDisplayName() throws Exception {
		Mailwriter writer = new Mailwriter(context);
		writer.getFrom().add(new MailAddress("alice@localhost", "Alice"));
		assertEquals("\"Alice\" <alice@localhost>", writer.getMessage().getFrom());
	}
}
