package obnorix;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import obnorix.Base.EElLicenseError;
import obnorix.Base.TElX509Certificate;
import obnorix.SSLClient.TLSLoopbackTest;

/**
 * The transport components: each client component against its server component on loopback (free
 * ports), built with the application Context, so checkLicense shows the evaluation notice and goes on.
 * The jobs then reach the core: TLS, DTLS, HTTP, REST, WebSocket and OAuth clients stop at its licence
 * check before any data; the servers' connection threads refuse the same way and close unanswered; the
 * OCSP request builder refuses; the TSP request builder answers with a granted, signed timestamp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TransportComponentsTest {

	static final String NO_LICENCE = "No ObnoRix license was found";
	final List<String> events = new CopyOnWriteArrayList<>();
	final List<Throwable> threadErrors = new CopyOnWriteArrayList<>();
	/**
	 * This is taken when the test instance is built, before ctx() replaces the handler, so
	 * restore() puts back the runner's own handler.
	 */
	final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	android.content.Context ctx() {
		// Every component is constructed through here, so errors from server connection threads
		// started later land in threadErrors.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> threadErrors.add(e));
		return RuntimeEnvironment.getApplication();
	}

	/** A listener of the given interface that records "who.event" for each event fired. */
	@SuppressWarnings("unchecked")
	<T> T rec(Class<T> type, String who) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			// Object's methods are answered here and not recorded: equals by identity, hashCode 0,
			// toString the name.
			if (m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : who;
			events.add(who + "." + m.getName());
			return null;
		});
	}

	interface Job { void run() throws Exception; }

	/** The job fails with the core's licence refusal (as EElLicenseError or as cause of ObnoRixException). */
	static void assertRefused(Job job) {
		try {
			// fail() throws AssertionError, which the catch below takes. With no EElLicenseError
			// in its chain, it comes back out as "not the licence refusal".
			job.run();
			fail("ran without a licence");
		} catch (Throwable t) {
			Throwable c = t;
			// The refusal may be wrapped at any depth, so the whole cause chain is searched.
			while (c != null && !(c instanceof EElLicenseError))
				c = c.getCause();
			if (c == null)
				throw new AssertionError("not the licence refusal", t);
			assertTrue(c.getMessage(), c.getMessage().contains(NO_LICENCE));
		}
	}

	static int port(IntSupplier bound) throws InterruptedException {
		// Waits up to 500 × 10 ms = 5 s for start() to report a nonzero port.
		for (int i = 0; i < 500 && bound.getAsInt() == 0; i++)
			Thread.sleep(10);
		assertTrue("listens on loopback", bound.getAsInt() > 0);
		return bound.getAsInt();
	}

	/** Server connection threads end on the core's refusal, which goes to the default handler. */
	void awaitThreadErrors(int n) throws InterruptedException {
		// Waits up to 5 s, then demands exactly n errors, so an extra error from another thread
		// also fails.
		for (int i = 0; i < 500 && threadErrors.size() < n; i++)
			Thread.sleep(10);
		assertEquals(threadErrors.toString(), n, threadErrors.size());
		for (Throwable t : threadErrors)
			assertTrue(t.toString(), t instanceof EElLicenseError && t.getMessage().contains(NO_LICENCE));
	}

	/** A request written by hand reaches the server, which closes the connection unanswered. */
	static void assertUnanswered(int port) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// Bounds the read, so a server that neither answers nor closes fails with a timeout.
			s.setSoTimeout(10000);
			s.getOutputStream().write("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes("US-ASCII"));
			// read() returns -1 only at end of stream, so any response byte fails this.
			assertEquals("closed without a response", -1, s.getInputStream().read());
		}
	}

	static Certificate certificate() throws Exception {
		TElX509Certificate c = TLSLoopbackTest.selfSigned("127.0.0.1");
		byte[] der = c.saveToBuffer("", 1), key = c.saveKeyToBuffer("", 1);
		return new Certificate(der, 0, der.length, key, 0, key.length, "");
	}

	@Test(timeout = 60000)
	public void tlsClientAgainstTlsServer() throws Exception {
		Tlsserver server = new Tlsserver(ctx());
		server.addTlsserverEventListener(rec(TlsserverEventListener.class, "srv"));
		server.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port, which getBoundPort then reports.
		server.setPort(0);
		server.start();
		int port = port(server::getBoundPort);
		Tlsclient client = new Tlsclient(ctx());
		client.addTlsclientEventListener(rec(TlsclientEventListener.class, "cli"));
		// The client is refused before any data, but its TCP connection has already reached the
		// server.
		assertRefused(() -> client.connect("127.0.0.1", port));
		assertFalse(client.isConnected());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the evaluation notice
		// This is the single error from the server's connection thread for that accepted socket.
		awaitThreadErrors(1);
		server.stop();
		assertTrue("the TCP connection was made", events.containsAll(List.of("srv.accept", "srv.disconnect")));
		assertFalse(events.toString(), events.contains("srv.data") || events.contains("srv.TLSHandshake"));
	}

	@Test(timeout = 60000)
	public void dtlsClientAgainstDtlsServer() throws Exception {
		Dtlsserver server = new Dtlsserver(ctx());
		server.addDtlsserverEventListener(rec(DtlsserverEventListener.class, "srv"));
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.start();
		int port = port(server::getBoundPort);
		Dtlsclient client = new Dtlsclient(ctx());
		client.addDtlsclientEventListener(rec(DtlsclientEventListener.class, "cli"));
		assertRefused(() -> client.connect("127.0.0.1", port));
		assertFalse(client.isConnected());
		// UDP gives no accept to wait for; the pause lets any stray event arrive before stop.
		Thread.sleep(200);
		server.stop();
		assertFalse(events.toString(), events.contains("srv.accept") || events.contains("srv.data"));
	}

	/**
	 * A DTLS 1.2 ClientHello made here reaches Dtlsserver: it raises accept for the peer, and the
	 * connection made for it stops, on the dispatch thread, at TElSSLServer.open's licence check, unanswered.
	 */
	@Test(timeout = 60000)
	public void dtlsServerAcceptsClientHello() throws Exception {
		Dtlsserver server = new Dtlsserver(ctx());
		server.addDtlsserverEventListener(rec(DtlsserverEventListener.class, "srv"));
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.start();
		int port = port(server::getBoundPort);
		byte[] random = new byte[32];
		new java.security.SecureRandom().nextBytes(random);
		// 13-byte record header + 12-byte handshake header + 42-byte body = 67, and record length
		// 54 = 12 + 42. Body 42 = version 2 + random 32 + session id and cookie lengths 2 + suite
		// list 4 + compression 2.
		java.nio.ByteBuffer hello = java.nio.ByteBuffer.allocate(67)
				.put((byte) 22).putShort((short) 0xFEFD).putShort((short) 0).put(new byte[6]).putShort((short) 54) // record: handshake, DTLS 1.2, epoch 0, sequence 0
				.put((byte) 1).put((byte) 0).putShort((short) 42).putShort((short) 0).put(new byte[4]).putShort((short) 42) // ClientHello, message 0, one fragment
				.putShort((short) 0xFEFD).put(random).put((byte) 0).put((byte) 0) // no session id, no cookie
				.putShort((short) 2).putShort((short) 0xC02F).put((byte) 1).put((byte) 0); // one suite, no compression
		try (java.net.DatagramSocket peer = new java.net.DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// One second of silence at the receive below is taken as no answer.
			peer.setSoTimeout(1000);
			peer.send(new java.net.DatagramPacket(hello.array(), 67, InetAddress.getByName("127.0.0.1"), port));
			// The connection thread's refusal shows the hello has been handled before the reply is
			// awaited.
			awaitThreadErrors(1);
			assertTrue(events.toString(), events.contains("srv.accept"));
			try {
				peer.receive(new java.net.DatagramPacket(new byte[2048], 2048));
				fail("answered without a licence");
			} catch (SocketTimeoutException expected) {
			}
		}
		server.stop();
		assertFalse(events.toString(), events.contains("srv.data") || events.contains("srv.TLSHandshake"));
	}

	@Test(timeout = 60000)
	public void httpAndRestClientsAgainstTheirServers() throws Exception {
		Httpserver http = new Httpserver(ctx());
		http.addHttpserverEventListener(rec(HttpserverEventListener.class, "http"));
		http.setHost("127.0.0.1");
		http.setPort(0);
		http.start();
		int httpPort = port(http::getBoundPort);
		Httpclient hc = new Httpclient(ctx());
		// The refusal comes before connecting: the check below finds no accept from these calls.
		assertRefused(() -> hc.get("http://127.0.0.1:" + httpPort + "/hello"));
		Restserver rest = new Restserver(ctx());
		rest.addRestserverEventListener(rec(RestserverEventListener.class, "rest"));
		rest.setHost("127.0.0.1");
		rest.setPort(0);
		rest.start();
		int restPort = port(rest::getBoundPort);
		Restclient rc = new Restclient(ctx());
		assertRefused(() -> rc.get("http://127.0.0.1:" + restPort + "/items"));
		// This must run before assertUnanswered, because its own connections do raise accept.
		assertFalse("the clients never connected", events.contains("http.accept") || events.contains("rest.accept"));
		assertUnanswered(httpPort);
		assertUnanswered(restPort);
		// One error per server, from the connections made by assertUnanswered.
		awaitThreadErrors(2);
		http.stop();
		rest.stop();
		assertTrue(events.toString(), events.containsAll(List.of("http.accept", "http.disconnect", "rest.accept", "rest.disconnect")));
		assertFalse(events.toString(), events.stream().anyMatch(e -> e.endsWith("Request")));
	}

	/** Restclient's JSON and XML posts reach the HTTP client's post, its puts its put, up to the licence refusal. */
	@Test(timeout = 60000)
	public void restClientPostsAndPutsJsonAndXmlByTheirVerbs() throws Exception {
		Restclient rc = new Restclient(ctx());
		// Port 1 is never contacted, since the refusal comes before any connection.
		String url = "http://127.0.0.1:1/items";
		assertRefusedIn("post", () -> rc.postJSON(url, "{}"));
		assertRefusedIn("post", () -> rc.postXML(url, "<a/>"));
		assertRefusedIn("put", () -> rc.putJSON(url, "{}"));
		assertRefusedIn("put", () -> rc.putXML(url, "<a/>"));
	}

	/** As assertRefused, the refusal raised within the HTTP client's method of that name. */
	static void assertRefusedIn(String method, Job job) {
		// An array element, so the lambda can store the throwable it rethrows.
		Throwable[] seen = new Throwable[1];
		assertRefused(() -> {
			try {
				job.run();
			} catch (Throwable t) {
				seen[0] = t;
				throw t;
			}
		});
		Throwable c = seen[0];
		// assertRefused has passed, so seen[0] is set and its chain holds an EElLicenseError; the
		// loop ends there.
		while (!(c instanceof EElLicenseError))
			c = c.getCause();
		// The refusal's stack shows which TElHTTPSClient method was reached, telling post from
		// put.
		assertTrue(method, java.util.Arrays.stream(c.getStackTrace())
				.anyMatch(e -> e.getClassName().endsWith(".TElHTTPSClient") && e.getMethodName().equals(method)));
	}

	/**
	 * Request parameters handed to Httpclient reach the core's request: the HTTP version, and an OAuth 2
	 * token given as "oauth:<token>" as the token alone (the Bearer value).
	 */
	@Test(timeout = 60000)
	public void httpClientTakesItsRequestParameters() throws Exception {
		Httpclient hc = new Httpclient(ctx());
		HTTPRequestParameters params = new HTTPRequestParameters();
		params.setHTTPVersion(HTTPRequestParameters.chvHTTP10);
		// The parameters keep only the part after the "oauth:" prefix.
		params.setPassword("oauth:tok3n");
		hc.setRequestParameters(params);
		assertEquals(HTTPRequestParameters.chvHTTP10, hc.getRequestParameters().getHTTPVersion());
		assertEquals("tok3n", hc.getRequestParameters().getPassword());
	}

	/** A clone of TLSSettings keeps the source's extensions. */
	@Test
	public void tlsSettingsCloneKeepsExtensions() throws Exception {
		TLSSettings settings = new TLSSettings();
		settings.setExtensions("encrypt_then_mac");
		assertEquals("encrypt_then_mac", ((TLSSettings) settings.clone()).getExtensions());
	}

	/** A new client has no request Date (the core's unset date, epoch 0, sends no Date header): it reads empty. */
	@Test(timeout = 60000)
	public void httpClientRequestDateStartsEmpty() throws Exception {
		assertEquals("", new Httpclient(ctx()).getRequestParameters().getDate());
	}

	/** The request's Range start and end are kept together; unset If-(Un)Modified-Since read empty as Date does. */
	@Test(timeout = 60000)
	public void httpClientRangeAndConditionalDates() throws Exception {
		HTTPRequestParameters params = new Httpclient(ctx()).getRequestParameters();
		params.setAcceptRangeStart(100);
		params.setAcceptRangeEnd(199);
		assertEquals(100, params.getAcceptRangeStart());
		assertEquals(199, params.getAcceptRangeEnd());
		assertEquals("", params.getIfModifiedSince());
		assertEquals("", params.getIfUnmodifiedSince());
	}

	/** Websocketserver reads its settings back through config, as Httpserver does. */
	@Test(timeout = 60000)
	public void webSocketServerConfigReadsSettings() throws Exception {
		Websocketserver server = new Websocketserver(ctx());
		// "name=value" sets a setting and a bare name reads it; booleans read back as "False".
		server.config("AllowKeepAlive=false");
		assertEquals("False", server.config("AllowKeepAlive"));
	}

	@Test(timeout = 60000)
	public void webSocketClientAgainstWebSocketServer() throws Exception {
		Websocketserver server = new Websocketserver(ctx());
		server.addWebsocketserverEventListener(rec(WebsocketserverEventListener.class, "srv"));
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.start();
		int port = port(server::getBoundPort);
		Websocketclient client = new Websocketclient(ctx());
		assertRefused(() -> client.connect("ws://127.0.0.1:" + port + "/echo"));
		assertUnanswered(port);
		awaitThreadErrors(1);
		server.stop();
		assertTrue(events.toString(), events.containsAll(List.of("srv.accept", "srv.disconnect")));
		assertFalse(events.toString(), events.contains("srv.getRequest") || events.contains("srv.textData"));
	}

	@Test(timeout = 60000)
	public void tspTokenNamesItsCertificate() throws Exception {
		Certificate cert = certificate();
		Tspserver tsp = new Tspserver(ctx());
		tsp.setHost("127.0.0.1");
		tsp.setPort(0);
		tsp.setSigningCertificate(cert);
		tsp.setDefaultPolicy("1.2.3.4.5");
		tsp.start();
		// This is the DER MessageImprint of 51 bytes: a 2-byte header, then 49 bytes ending in the
		// 32-byte hash after 0420.
		String imprint = "3031300d060960864801650304020105000420" + "11".repeat(32);
		// 3039 is a SEQUENCE of 57 bytes: version 1 (3 bytes), the 51-byte imprint, and certReq
		// TRUE (0101ff, 3 bytes).
		byte[] req = java.util.HexFormat.of().parseHex("3039020101" + imprint + "0101ff");
		String reply = java.util.HexFormat.of().formatHex(tsp.processGenericRequest(req, false));
		tsp.stop();
		String certHash = java.util.HexFormat.of().formatHex(
				java.security.MessageDigest.getInstance("SHA-256").digest(cert.getBytes()));
		// id-aa-signingCertificateV2, then SET { SigningCertificateV2 { SEQUENCE OF { ESSCertIDv2 { certHash
		assertTrue(reply, reply.matches(".*060b2a864886f70d010910022f31(..30){3}..0420" + certHash + ".*"));
	}

	@Test(timeout = 60000)
	public void oauthOcspAndTsp() throws Exception {
		// With a backlog of 5, any connection attempt would queue here and be returned by the
		// accept below.
		try (ServerSocket tokenEndpoint = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			Oauthclient oauth = new Oauthclient(ctx());
			oauth.setGrantType(Oauthclient.ogtClientCredentials);
			oauth.setClientID("id");
			oauth.setClientSecret("secret");
			oauth.setTokenURL("http://127.0.0.1:" + tokenEndpoint.getLocalPort() + "/token");
			assertRefused(oauth::authorize);
			// 200 ms without a queued connection shows the refused authorize never dialed the
			// token URL.
			tokenEndpoint.setSoTimeout(200);
			assertThrows("no connection was made", SocketTimeoutException.class, tokenEndpoint::accept);
		}
		Certificate cert = certificate();
		Ocspserver ocsp = new Ocspserver(ctx());
		ocsp.setHost("127.0.0.1");
		ocsp.setPort(0);
		ocsp.setCACertificate(cert);
		ocsp.setSigningCertificate(cert);
		ocsp.start();
		// This leaves one OCSP connection-thread error, counted at the end.
		assertUnanswered(port(ocsp::getBoundPort));
		// The OCSP request builder is refused, while the TSP one below answers.
		assertRefused(() -> ocsp.processGenericRequest(new byte[] {0x30, 0x00}, true));
		ocsp.stop();
		Tspserver tsp = new Tspserver(ctx());
		tsp.setHost("127.0.0.1");
		tsp.setPort(0);
		tsp.setSigningCertificate(cert);
		tsp.setDefaultPolicy("1.2.3.4.5");
		tsp.start();
		// This leaves the second connection-thread error.
		assertUnanswered(port(tsp::getBoundPort));
		String imprint = "3031300d060960864801650304020105000420" + "00".repeat(32);
		byte[] req = java.util.HexFormat.of().parseHex("3039020101" + imprint + "0101ff");
		String reply = java.util.HexFormat.of().formatHex(tsp.processGenericRequest(req, false));
		tsp.stop();
		// "30820" plus three hex digits is a two-byte length below 0x1000. It is followed by
		// PKIStatusInfo with status 0.
		assertTrue(reply, reply.matches("30820[0-9a-f]{3}3003020100.*")); // TimeStampResp, status granted
		// 06042a030405 is OID 1.2.3.4.5 from setDefaultPolicy: the first byte is 1 × 40 + 2 = 42 =
		// 0x2a, then 3, 4, 5.
		assertTrue("TSTInfo with the policy and the imprint", reply.contains("06042a030405" + imprint));
		awaitThreadErrors(2); // the OCSP and TSP servers' connections
	}

	/**
	 * Called from a worker thread without a Looper, the component's notice prepares one and
	 * blocks in it; OK quits that loop, so the call returns and goes on to the core's licence refusal.
	 */
	@Test(timeout = 60000)
	public void evaluationNoticeOkReleasesAWorkerThread() throws Exception {
		Httpclient hc = new Httpclient(ctx());
		java.util.concurrent.atomic.AtomicReference<Exception> thrown = new java.util.concurrent.atomic.AtomicReference<>();
		Thread worker = new Thread(() -> {
			try {
				// Port 9 is never reached: the call blocks in the notice first and is refused
				// after OK.
				hc.get("http://127.0.0.1:9/hello");
			} catch (Exception e) {
				thrown.set(e);
			}
		});
		worker.start();
		// Polls up to 5 s for the worker to show the notice.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
			Thread.sleep(10);
		android.app.AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the evaluation notice is shown", notice);
		notice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Bounded, so a worker still blocked in the notice fails the next line and not the test
		// timeout.
		worker.join(10000);
		assertFalse("the call returned after OK", worker.isAlive());
		assertRefused(() -> {
			// If the worker caught nothing, assertRefused fails with "ran without a licence".
			if (thrown.get() != null)
				throw thrown.get();
		});
	}

	/** RFC 3161 2.4.1: a request without certReq gets a token whose SignedData carries no certificates. */
	@Test(timeout = 60000)
	public void tspTokenLeavesOutCertificatesUnlessAsked() throws Exception {
		Certificate cert = certificate();
		Tspserver tsp = new Tspserver(ctx());
		tsp.setHost("127.0.0.1");
		tsp.setPort(0);
		tsp.setSigningCertificate(cert);
		tsp.setDefaultPolicy("1.2.3.4.5");
		tsp.start();
		String imprint = "3031300d060960864801650304020105000420" + "22".repeat(32);
		// 3036 is 54 bytes: version 3 + imprint 51, with no certReq.
		byte[] req = java.util.HexFormat.of().parseHex("3036020101" + imprint);
		String reply = java.util.HexFormat.of().formatHex(tsp.processGenericRequest(req, false));
		tsp.stop();
		assertTrue(reply, reply.matches("30820[0-9a-f]{3}3003020100.*"));
		// The certificate's DER must not appear anywhere in the reply.
		assertFalse(reply.contains(java.util.HexFormat.of().formatHex(cert.getBytes())));
	}
}
