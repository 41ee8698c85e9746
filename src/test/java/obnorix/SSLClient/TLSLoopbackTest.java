package obnorix.SSLClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.freepascal.rtl.TObject;
import org.junit.After;
import org.junit.Test;

import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLServer.TElSimpleSSLServer;
import obnorix.SSLServer.TSBSimpleSSLServerDataEvent;

/**
 * The TLS client and server jobs on loopback, set up as the TLS client and server components set up their
 * engines (a TElSimpleSSLServer with a certificate storage, a TElSimpleSSLClient with versions and a
 * certificate check). No licence key is had, so each job ends at SBUtils.checkLicenseKey: the
 * client's TCP connection is made, then TElSSLClient.open refuses before a ClientHello is written,
 * and the server's connection, whose TElSSLServer.open refuses too, is closed with no data read.
 * Certificate validation, versions and data echo are never reached.
 */
public class TLSLoopbackTest {

	TElSimpleSSLServer server;
	TElSimpleSSLClient client;
	final AtomicInteger connects = new AtomicInteger();
	final AtomicInteger dataEvents = new AtomicInteger();
	final AtomicInteger validations = new AtomicInteger();
	final CountDownLatch disconnected = new CountDownLatch(1);
	final CopyOnWriteArrayList<Throwable> serverThreadErrors = new CopyOnWriteArrayList<>();
	final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void tearDown() {
		if (client != null)
			client.close(true);
		if (server != null)
			server.setActive(false);
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
	}

	@Test(timeout = 30000)
	public void tls12HandshakeStopsAtLicenceCheck() throws Exception {
		runJob(SBSSLConstants.sbTLS12, true);
	}

	@Test(timeout = 30000)
	public void tls13HandshakeStopsAtLicenceCheck() throws Exception {
		runJob(SBSSLConstants.sbTLS13, true);
	}

	/** The client that would refuse the untrusted server certificate never gets to see it. */
	@Test(timeout = 30000)
	public void untrustedServerCertificateCheckNotReached() throws Exception {
		runJob((short) (SBSSLConstants.sbTLS12 | SBSSLConstants.sbTLS13), false);
		assertEquals("certificate validation never ran", 0, validations.get());
	}

	void runJob(short versions, boolean trustServer) throws Exception {
		TElX509Certificate cert = selfSigned("127.0.0.1");
		TElMemoryCertStorage storage = new TElMemoryCertStorage();
		storage.add(cert, true);

		// the server's connection thread ends on the refusal, which goes to the thread's handler
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> serverThreadErrors.add(e));
		server = new TElSimpleSSLServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setCertStorage(storage);
		server.setVersions(versions);
		server.setOnConnect(new TSBTCPServerConnectEvent((TSBTCPServerConnectEvent.Callback)
			(TObject sender, long id, TElSocket socket) -> connects.incrementAndGet()));
		server.setOnDisconnect(new TSBTCPServerDisconnectEvent((TSBTCPServerDisconnectEvent.Callback)
			(TObject sender) -> disconnected.countDown()));
		server.setOnDataFromClient(new TSBSimpleSSLServerDataEvent((TSBSimpleSSLServerDataEvent.Callback)
			(TObject sender, long id, byte[] data) -> dataEvents.incrementAndGet()));
		server.setActive(true);
		int port = 0;
		for (int i = 0; i < 500 && port == 0; i++) {
			port = server.getBoundPort();
			Thread.sleep(10);
		}
		assertTrue("server listens on loopback", port > 0);

		client = new TElSimpleSSLClient();
		client.setAddress("127.0.0.1");
		client.setPort(port);
		client.setSocketTimeout(10000);
		client.setVersions(versions);
		client.setOnCertificateValidate(new TSBCertificateValidateEvent((TSBCertificateValidateEvent.Callback)
			(TObject sender, TElX509Certificate c, TElX509CertificateValidateResult result) -> {
				validations.incrementAndGet();
				if (trustServer)
					result.Validity = obnorix.Base.TSBCertificateValidity.cvOk;
			}));
		try {
			client.open();
			fail("the handshake ran without a licence");
		} catch (EElLicenseError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("No ObnoRix license was found"));
		}
		assertFalse(client.getActive());
		assertEquals("no ClientHello was sent", 0L, client.getTotalBytesSent());
		assertTrue("the server closed the connection it could not open", disconnected.await(10, TimeUnit.SECONDS));
		assertEquals("the TCP connection was made", 1, connects.get());
		assertEquals("the server read no data", 0, dataEvents.get());
		for (int i = 0; i < 500 && serverThreadErrors.isEmpty(); i++)
			Thread.sleep(10);
		assertEquals(1, serverThreadErrors.size());
		assertTrue(serverThreadErrors.get(0) instanceof EElLicenseError);
		assertTrue("refused in TElSSLServer.open", java.util.Arrays.stream(serverThreadErrors.get(0).getStackTrace()).anyMatch(
			f -> f.getClassName().equals("obnorix.SSLServer.TElSSLServer") && f.getMethodName().equals("open")));
	}

	/** A self-signed RSA certificate made here with the JDK (DER by hand, SHA-256 with RSA). */
	public static TElX509Certificate selfSigned(String commonName) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		byte[] sha256WithRsa = der(0x30, der(0x06, hex("2A864886F70D01010B")), der(0x05));
		byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, hex("550403")), der(0x0C, commonName.getBytes("UTF-8")))));
		byte[] tbs = der(0x30,
			der(0xA0, der(0x02, hex("02"))),
			der(0x02, BigInteger.valueOf(System.nanoTime()).abs().toByteArray()),
			sha256WithRsa, name,
			der(0x30, der(0x17, "260101000000Z".getBytes("US-ASCII")), der(0x17, "360101000000Z".getBytes("US-ASCII"))),
			name, kp.getPublic().getEncoded());
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(kp.getPrivate());
		signer.update(tbs);
		byte[] signature = signer.sign();
		byte[] bitString = new byte[signature.length + 1];
		System.arraycopy(signature, 0, bitString, 1, signature.length);
		TElX509Certificate cert = new TElX509Certificate(null);
		cert.loadFromBuffer(der(0x30, tbs, sha256WithRsa, der(0x03, bitString)));
		cert.loadKeyFromBuffer(kp.getPrivate().getEncoded());
		assertTrue("the certificate holds its private key", cert.getPrivateKeyExists());
		return cert;
	}

	static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts)
			body.writeBytes(p);
		int n = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (n < 128)
			out.write(n);
		else if (n < 256) {
			out.write(0x81);
			out.write(n);
		} else {
			out.write(0x82);
			out.write(n >>> 8);
			out.write(n);
		}
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}

	static byte[] hex(String s) {
		return java.util.HexFormat.of().parseHex(s);
	}
}
