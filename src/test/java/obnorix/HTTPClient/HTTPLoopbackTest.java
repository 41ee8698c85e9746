package obnorix.HTTPClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.freepascal.rtl.TObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TElSimpleHTTPSServer;
import obnorix.HTTPServer.TSBSimpleHTTPSServerRequestEvent;
import obnorix.HTTPServer.TSBSimpleHTTPSWSTextDataEvent;

/**
 * The HTTP and WebSocket client and server jobs on loopback: a TElSimpleHTTPSServer set up as the HTTP and
 * WebSocket server components set it up (plain HTTP, WebSockets allowed, request and text handlers
 * that answer and echo), and a TElHTTPSClient driven as the HTTP and WebSocket client components
 * drive it (output stream, get, post, startWS). No licence key is had: the client's performRequest
 * refuses at SBUtils.checkLicenseKey before it connects, and the server's connection thread refuses
 * in TElSSLServer.open before it reads a request, closing the connection unanswered.
 */
public class HTTPLoopbackTest {

	TElSimpleHTTPSServer server;
	TElHTTPSClient client;
	int port;
	final AtomicInteger connects = new AtomicInteger();
	final AtomicInteger requests = new AtomicInteger();
	final CopyOnWriteArrayList<Throwable> serverThreadErrors = new CopyOnWriteArrayList<>();
	Thread.UncaughtExceptionHandler previousHandler;

	@Before
	public void startServer() throws Exception {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on server connection threads are otherwise lost. Collecting them here
		// lets tests assert the refusal, and stop() restores the previous handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> serverThreadErrors.add(e));
		server = new TElSimpleHTTPSServer();
		server.setUseTLS(false);
		server.setAllowWebSockets(true);
		server.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port. The loop below reads back the port actually
		// bound.
		server.setPort(0);
		server.setOnConnect(new TSBTCPServerConnectEvent((TSBTCPServerConnectEvent.Callback)
			(TObject sender, long id, TElSocket socket) -> connects.incrementAndGet()));
		server.setOnRequest(new TSBSimpleHTTPSServerRequestEvent((TSBSimpleHTTPSServerRequestEvent.Callback)
			(TObject sender, long id, TElHTTPServerRequestParams req, TElHTTPServerResponseParams resp, TSBBoolean handled) -> {
				requests.incrementAndGet();
				server.setResponseStatus(id, 200);
			}));
		server.setOnWebSocketTextData(new TSBSimpleHTTPSWSTextDataEvent((TSBSimpleHTTPSWSTextDataEvent.Callback)
			(TObject sender, long id, String text, boolean last) -> server.sendWSText(id, text)));
		server.setActive(true);
		// The port reads 0 until the listener is bound, so this polls up to 500 × 10 ms, about 5
		// s, before failing.
		for (int i = 0; i < 500 && port == 0; i++) {
			port = server.getBoundPort();
			Thread.sleep(10);
		}
		assertTrue("server listens on loopback", port > 0);
		client = new TElHTTPSClient();
		client.setSocketTimeout(10000);
	}

	@After
	public void stop() {
		// The client is closed before the server goes inactive, so no client connection is left
		// open against a stopped listener.
		if (client != null)
			client.close(true);
		if (server != null)
			server.setActive(false);
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
	}

	static void assertRefused(EElLicenseError e) {
		// The message text is the only thing that tells a licence refusal apart from other
		// EElLicenseError cases.
		assertTrue(e.getMessage(), e.getMessage().contains("No ObnoRix license was found"));
	}

	@Test(timeout = 30000)
	public void getAndPostStopAtLicenceCheck() throws Exception {
		TElMemoryStream out = new TElMemoryStream();
		client.setOutputStream(out);
		try {
			client.get("http://127.0.0.1:" + port + "/hello?x=1");
			fail("GET ran without a licence");
		} catch (EElLicenseError e) {
			assertRefused(e);
		}
		try {
			client.post("http://127.0.0.1:" + port + "/form", "a=1&b=2");
			fail("POST ran without a licence");
		} catch (EElLicenseError e) {
			assertRefused(e);
		}
		// Both counts being zero shows the refusal happened before any byte was written or read.
		assertEquals("no body was read", 0L, out.getSize());
		assertEquals("nothing was sent", 0L, client.getTotalBytesSent());
		// This gives any connection the client might have opened time to reach onConnect before
		// connects is checked.
		Thread.sleep(200);
		assertEquals("the client did not connect", 0, connects.get());
		assertEquals(0, requests.get());
	}

	@Test(timeout = 30000)
	public void webSocketEchoStopsAtLicenceCheck() throws Exception {
		TSBWebSocketClientSession session = new TSBWebSocketClientSession();
		try {
			client.startWS("ws://127.0.0.1:" + port + "/echo", session);
			fail("the WebSocket upgrade ran without a licence");
		} catch (EElLicenseError e) {
			assertRefused(e);
		}
		assertNull("no WebSocket client was handed out", session.WSClient);
		// The pause gives a stray connection time to be counted.
		Thread.sleep(200);
		assertEquals("the client did not connect", 0, connects.get());
	}

	/** A request written by hand reaches the server, which closes the connection unanswered. */
	@Test(timeout = 30000)
	public void serverAnswersNothingWithoutLicence() throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(10000);
			OutputStream o = s.getOutputStream();
			o.write("GET /hello HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			o.flush();
			InputStream in = s.getInputStream();
			// A read of -1 is end of stream: the server closed without sending even a status line.
			assertEquals("the server closed the connection without a response", -1, in.read());
		}
		// The connection thread raises its error after the close is seen, so this waits up to
		// about 5 s for it.
		for (int i = 0; i < 500 && serverThreadErrors.isEmpty(); i++)
			Thread.sleep(10);
		assertEquals(1, connects.get());
		assertEquals("no request was handled", 0, requests.get());
		assertEquals(1, serverThreadErrors.size());
		assertTrue(serverThreadErrors.get(0) instanceof EElLicenseError);
		// Checking the stack frame fixes where the refusal happens, before request parsing. The
		// refusal is not in onConnect, which still counted one connect.
		assertTrue("refused in TElSSLServer.open", java.util.Arrays.stream(serverThreadErrors.get(0).getStackTrace()).anyMatch(
			f -> f.getClassName().equals("obnorix.SSLServer.TElSSLServer") && f.getMethodName().equals("open")));
	}

	/** The server's no-connection path (the component's processRequestStreams) refuses the same way. */
	@Test(timeout = 30000)
	public void requestWithoutConnectionAnswersNothing() throws Exception {
		byte[] out = server.processGenericRequest(7,
			"POST /form HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 3\r\n\r\na=1".getBytes(StandardCharsets.US_ASCII));
		assertEquals("no response", 0, out.length);
		assertEquals("no request was handled", 0, requests.get());
		// Even without a socket, the refusal still reaches the default uncaught handler.
		assertEquals(1, serverThreadErrors.size());
		assertTrue(serverThreadErrors.get(0) instanceof EElLicenseError);
	}
}
