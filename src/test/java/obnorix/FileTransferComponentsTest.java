package obnorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import obnorix.Base.EElLicenseError;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.SSHCommon.SBSSHKeyStorage;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHMemoryKeyStorage;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHServer.TElSimpleSSHServer;
import obnorix.SSHServer.TElSimpleSSHServerSessionThread;
import obnorix.SSHServer.TSSHOpenCommandEvent;
import org.freepascal.rtl.TObject;

/**
 * The file transfer and KMIP components, made with a Context (their licence check shows the
 * evaluation notice and goes on), each client against its server on 127.0.0.1: the SSH/SFTP
 * server serves an SSH client; where the core's own licence check stops a job, the refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FileTransferComponentsTest {

	static final String LOOPBACK = "127.0.0.1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final Context context = RuntimeEnvironment.getApplication();

	/** A connection to the port once the server's listening thread has bound it (it binds after start returns). */
	static Socket connectWhenListening(int port) throws Exception {
		for (int tries = 0; ; tries++) {
			try {
				return new Socket(LOOPBACK, port);
			} catch (java.net.ConnectException e) {
				if (tries == 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(LOOPBACK))) {
			return s.getLocalPort();
		}
	}

	final List<String> events = new CopyOnWriteArrayList<>();

	/** A listener of the given interface that records "who.event" for each event fired. */
	@SuppressWarnings("unchecked")
	<T> T rec(Class<T> type, String who) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			if (m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : who;
			events.add(who + "." + m.getName());
			return null;
		});
	}

	static void assertRefused(Throwable e) {
		assertTrue(e.toString(), String.valueOf(e.getMessage()).contains("No ObnoRix license was found"));
	}

	/**
	 * Sftpserver with an RSA host key and a password user; Sshclient logs in, opens the "sftp"
	 * subsystem and gets SSH_FXP_VERSION 3 for its SSH_FXP_INIT; its EOF ends the session (the server
	 * closes the channel, the client sees the close and disconnects); the server raises
	 * SessionEstablished and SessionClosed with the connection's ID from listClients; Sftpclient
	 * stops at TElSimpleSFTPClient's licence check.
	 */
	@Test
	public void sshAndSftpClientsAgainstSftpServer() throws Exception {
		TElSSHKey hostKey = new TElSSHKey();
		hostKey.generate(SBSSHKeyStorage.ALGORITHM_RSA, 1024);
		File keyFile = tmp.newFile("host.key");
		assertEquals(0, hostKey.savePrivateKey(keyFile.getPath(), ""));
		int port = freePort();
		Sftpserver server = new Sftpserver(context);
		server.setHost(LOOPBACK);
		server.setPort(port);
		server.setBaseDir(tmp.getRoot().getPath());
		server.getServerKeys().add(new SSHKey(keyFile.getPath()));
		UserAccount user = new UserAccount();
		user.setUsername("alice");
		user.setPassword("secret");
		server.getUsers().add(user);
		server.addSftpserverEventListener(new DefaultSftpserverEventListener() {
			@Override
			public void disconnect(SftpserverDisconnectEvent e) { events.add("srv.disconnect"); }
			@Override
			public void sessionEstablished(SftpserverSessionEstablishedEvent e) { events.add("srv.established " + e.connectionID); }
			@Override
			public void sessionClosed(SftpserverSessionClosedEvent e) { events.add("srv.closed " + e.connectionID); }
		});
		server.start();
		try {
			assertTrue(server.isActive());
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
					.contains("(Sftpserver component).\r\nThis application uses an evaluation version"));

			Sshclient ssh = new Sshclient(context);
			ssh.setUsername("alice");
			ssh.setPassword("secret");
			ssh.setSubsystem("sftp");
			ssh.addSshclientEventListener(rec(SshclientEventListener.class, "cli"));
			ssh.connect(LOOPBACK, port);
			assertTrue(ssh.isConnected());
			ssh.sendBytes(new byte[] {0, 0, 0, 5, 1, 0, 0, 0, 3});
			assertTrue(ssh.poll(10000));
			assertArrayEquals(new byte[] {0, 0, 0, 5, 2, 0, 0, 0, 3}, ssh.receiveBytes(100));
			String id = server.listClients().split("\\|")[0];
			ssh.sendSpecial("eof");
			for (int i = 0; i < 100 && ssh.isConnected(); i++)
				ssh.poll(100);
			assertFalse(ssh.isConnected());
			List<String> ends = List.of("cli.disconnect", "srv.disconnect", "srv.established " + id, "srv.closed " + id);
			for (int i = 0; i < 100 && !events.containsAll(ends); i++)
				Thread.sleep(100);
			assertTrue(events.toString(), events.containsAll(ends));

			Sftpclient sftp = new Sftpclient(context);
			sftp.setUsername("alice");
			sftp.setPassword("secret");
			try {
				sftp.connect(LOOPBACK, port);
				fail("SFTP client connected without a licence");
			} catch (ObnoRixException e) {
				assertRefused(e);
			}
			assertFalse(sftp.isConnected());
		} finally {
			server.stop();
		}
		assertFalse(server.isActive());
	}

	/** A core SSH server session that answers a command with its text and ends it with status 3, or "kill" with a signal. */
	public static class ExitSession extends TElSimpleSSHServerSessionThread {
		@Override
		protected void setupServer() {
			super.setupServer();
			getSSHServer().setOnOpenCommand(new TSSHOpenCommandEvent(this, "onCommand",
					new Class[] {TObject.class, TElSSHTunnelConnection.class, String.class}));
		}

		public void onCommand(TObject sender, TElSSHTunnelConnection conn, String command) {
			conn.sendData(("ran: " + command).getBytes());
			if (command.equals("kill")) conn.close("TERM", "killed", true);
			else conn.close(3, true);
		}
	}

	volatile int sshPort;

	public void listening(TObject sender, String address, int boundPort) {
		sshPort = boundPort;
	}

	/**
	 * Sshclient.connectAndExec against the core SSH server: the command's output, its exit status
	 * or exit signal and message, and the connection's byte counts.
	 */
	@Test
	public void sshClientExecReportsExitStatusAndTraffic() throws Exception {
		TElSSHKey hostKey = new TElSSHKey();
		hostKey.generate(SBSSHKeyStorage.ALGORITHM_RSA, 1024);
		TElSSHMemoryKeyStorage hostKeys = new TElSSHMemoryKeyStorage();
		hostKeys.add(hostKey);
		TElSimpleSSHServer server = new TElSimpleSSHServer() {
			@Override
			protected TElSimpleSSHServerSessionThread createSessionThread() {
				return new ExitSession();
			}
		};
		server.setHost(LOOPBACK);
		server.setPort(0);
		server.setKeyStorage(hostKeys);
		server.setAllowCommand(true);
		server.getUsers().addSSHUser("alice", "secret", null);
		server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "listening",
				new Class[] {TObject.class, String.class, int.class}));
		server.setActive(true);
		try {
			for (int i = 0; i < 200 && sshPort == 0; i++)
				Thread.sleep(25);
			Sshclient ssh = new Sshclient(context);
			ssh.setUsername("alice");
			ssh.setPassword("secret");
			assertEquals("ran: ls", new String(ssh.connectAndExec(LOOPBACK, sshPort, "ls", true, false)));
			assertEquals(3, ssh.getExitStatus());
			assertTrue(ssh.getConnectionInfo().getTotalBytesSent() > 0);
			assertTrue(ssh.getConnectionInfo().getTotalBytesReceived() > 0);
			ssh.connectAndExec(LOOPBACK, sshPort, "kill", true, false);
			assertEquals("TERM", ssh.getExitSignal());
			assertEquals("killed", ssh.getExitMessage());
		} finally {
			server.setActive(false);
		}
	}

	/**
	 * Ftpserver.start stops at TElSimpleFTPSServer's licence check; Ftpclient, against a
	 * loopback listener, at its control channel's TElSSLClient.open (checked also for plain FTP).
	 */
	@Test
	public void ftpServerAndClientStopAtLicenceChecks() throws Exception {
		Ftpserver server = new Ftpserver(context);
		server.setHost(LOOPBACK);
		server.setPort(freePort());
		try {
			server.start();
			fail("FTP server started without a licence");
		} catch (ObnoRixException e) {
			assertRefused(e);
		}
		assertFalse(server.isActive());
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName(LOOPBACK))) {
			Ftpclient client = new Ftpclient(context);
			try {
				client.connect(LOOPBACK, peer.getLocalPort());
				fail("FTP client connected without a licence");
			} catch (ObnoRixException e) {
				assertRefused(e);
			}
			assertFalse(client.isConnected());
		}
	}

	/** A listener that leaves a change of directory's result as it is keeps a success a success (and a failure a failure). */
	@Test
	public void ftpServerListenerKeepsSuccess() {
		app.signing.FtpsServerWrapper engine = new app.signing.FtpsServerWrapper(rec(app.signing.FtpServerEventListener.class, "ftp"), new Object());
		obnorix.Base.TSBInteger result = obnorix.Base.TSBInteger.assign(0);
		engine.tsbftpsServerChangeDirectoryResultEventCallback(null, "/", result);
		assertEquals(0, result.value);
		obnorix.Base.TSBInteger notFound = obnorix.Base.TSBInteger.assign(103427);
		engine.tsbftpsServerChangeDirectoryResultEventCallback(null, "/", notFound);
		assertTrue(notFound.value != 0);
	}

	/** A listener that leaves a before-upload action as it is keeps the server's own handling (fraAuto, 1), which an append needs. */
	@Test
	public void ftpServerListenerKeepsTheAutoAction() {
		app.signing.FtpsServerWrapper engine = new app.signing.FtpsServerWrapper(rec(app.signing.FtpServerEventListener.class, "ftp"), new Object());
		obnorix.Base.TSBInteger action = obnorix.Base.TSBInteger.assign(1);
		engine.tsbftpsServerBeforeFileStoreEventCallback(null, "/a.txt", 0, true, action);
		assertEquals(1, action.value);
	}

	/**
	 * The FTPS server's LIST line names the file's month ("Mar" for a date in March), and
	 * MLSD's UNIX.mode holds the octal digits of the permissions.
	 */
	@Test
	public void ftpServerListsAFileWithItsMonthAndOctalMode() {
		obnorix.FTPSServer.TElFTPSServerFileInfo file = new obnorix.FTPSServer.TElFTPSServerFileInfo();
		file.setName("a.txt");
		file.setModificationDate(new java.util.Date(120, 2, 5, 10, 7));
		var server = new obnorix.FTPSServer.TElFTPSServer() {
			String line(obnorix.FTPSServer.TElFTPSServerFileInfo fi) { return listLineForFile(fi); }
		};
		String line = server.line(file);
		assertTrue(line, line.contains(" Mar "));
		assertEquals("0644", obnorix.FTPSServer.SBFTPSCommon.unixPermissionsToStringOct(0644));
	}

	/** A socket that fails to take the server's socket settings: the accept handler passes on that failure itself. */
	@Test
	public void ftpServerPassesOnASocketSettingsFailure() throws Exception {
		var server = new obnorix.FTPSServer.TElSimpleFTPSServer() {
			void accept(obnorix.Base.TElSocket s) throws Exception { handleListenerNewConnection(null, s, new obnorix.Base.TSBBoolean()); }
		};
		obnorix.Base.TElSocket socket = new obnorix.Base.TElSocket() {
			@Override public void setUseNagle(boolean value) { throw new obnorix.Base.EElSocketError("no Nagle setting"); }
		};
		try {
			server.accept(socket);
			fail("accepted");
		} catch (obnorix.Base.EElSocketError e) {
			assertEquals("no Nagle setting", e.getMessage());
		}
	}

	/** The WebDAV server's resource metadata reads back what it saved, a value with '=' in it too. */
	@Test
	public void webdavMetadataReadsBackAValueWithEqualsSigns() {
		obnorix.DAVServer.TElWebDAVResourceMetadata saved = new obnorix.DAVServer.TElWebDAVResourceMetadata();
		saved.write("{DAV:}x", "YT1i==");
		obnorix.Base.TElMemoryStream stream = new obnorix.Base.TElMemoryStream();
		saved.saveToStream(stream);
		stream.setPosition(0);
		obnorix.DAVServer.TElWebDAVResourceMetadata loaded = new obnorix.DAVServer.TElWebDAVResourceMetadata();
		loaded.loadFromStream(stream);
		obnorix.Base.TSBString value = new obnorix.Base.TSBString();
		assertTrue(loaded.read("{DAV:}x", value));
		assertEquals("YT1i==", value.value);
	}

	/** A depth-infinity exclusive LOCK on a collection gets 423 while a member holds an exclusive lock. */
	@Test
	public void webdavServerRefusesALockOverALockedMember() {
		var server = new obnorix.DAVServer.TElWebDAVServer() {
			int lock(String url, String depth) {
				FRequest = new obnorix.HTTPServer.TElHTTPServerRequestParams();
				FRequest.getCustomHeaders().add("Depth: " + depth);
				FResponse = new obnorix.HTTPServer.TElHTTPServerResponseParams();
				FBody = new obnorix.Base.TElMemoryStream();
				byte[] body = "<D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope><D:locktype><D:write/></D:locktype></D:lockinfo>".getBytes();
				FBody.write(body, 0, body.length);
				doLock(url);
				return FResponse.getStatusCode();
			}
		};
		server.setGlobalLockList(new obnorix.DAVServer.TElWebDAVMemoryLockList());
		assertEquals(200, server.lock("/col/a", "0"));
		assertEquals(423, server.lock("/col", "infinity"));
	}

	/**
	 * Webdavserver serves a document folder: a connection is accepted and closed unanswered (its
	 * session stops at TElSSLServer.open's licence check). Webdavclient.connect passes over the
	 * refused OPTIONS request (TElWebDAVClient.setBaseURL) and is not connected; its PROPFIND
	 * stops at TElHTTPSClient's licence check.
	 */
	@Test
	public void webdavClientAgainstWebdavServer() throws Exception {
		File docs = tmp.newFolder("docs");
		Files.write(new File(docs, "a.txt").toPath(), "hello".getBytes());
		int port = freePort();
		Webdavserver server = new Webdavserver(context);
		server.setHost(LOOPBACK);
		server.setPort(port);
		server.setDocumentRoot(docs.getPath());
		server.setMetadataRoot(tmp.newFolder("meta").getPath());
		server.start();
		try {
			assertTrue(server.isActive());
			try (Socket s = connectWhenListening(port)) {
				s.setSoTimeout(10000);
				assertEquals(-1, s.getInputStream().read());
			}
			String url = "http://" + LOOPBACK + ":" + port + "/";
			Webdavclient client = new Webdavclient(context);
			client.connect(url);
			assertFalse(client.isConnected());
			try {
				client.customRequest("PROPFIND", url + "a.txt", "");
				fail("PROPFIND sent without a licence");
			} catch (EElLicenseError e) {
				assertRefused(e);
			}
		} finally {
			server.stop();
		}
		assertFalse(server.isActive());
	}

	/** Kmipserver's request table no longer finds a request once it is removed. */
	@Test
	public void kmipRequestTableForgetsARemovedRequest() {
		app.signing.ValueCache table = new app.signing.ValueCache();
		table.putValue(7, new app.signing.CertRequest());
		table.removeValue(7);
		assertNull(table.getValue(7));
	}

	/**
	 * Kmipserver needs its storage file, then starts; Kmipclient's key creation stops at its HTTP
	 * transport's licence check (TElHTTPSClient.performRequest).
	 */
	@Test
	public void kmipClientAgainstKmipServer() throws Exception {
		int port = freePort();
		Kmipserver server = new Kmipserver(context);
		server.setPort(port);
		try {
			server.start();
			fail("started without a storage file");
		} catch (ObnoRixException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("The storage filename is empty"));
		}
		server.setStorageFileName(tmp.newFile("kmip.store").getPath());
		server.start();
		try {
			assertTrue(server.isActive());
			Kmipclient client = new Kmipclient(context);
			client.setHost(LOOPBACK);
			client.setPort(port);
			client.setUsername("alice");
			client.setPassword("secret");
			try {
				client.generateKey("AES", 128, "key1");
				fail("key created without a licence");
			} catch (ObnoRixException e) {
				assertRefused(e);
			}
		} finally {
			server.stop();
		}
		assertFalse(server.isActive());
	}

	/** A core SSH server session that answers a command with "out" on its standard stream and "err" on its extended one. */
	public static class TwoStreamSession extends TElSimpleSSHServerSessionThread {
		@Override
		protected void setupServer() {
			super.setupServer();
			getSSHServer().setOnOpenCommand(new TSSHOpenCommandEvent(this, "onCommand",
					new Class[] {TObject.class, TElSSHTunnelConnection.class, String.class}));
		}

		public void onCommand(TObject sender, TElSSHTunnelConnection conn, String command) {
			conn.sendData("out".getBytes());
			conn.sendExtendedData("err".getBytes());
		}
	}

	/** Sshclient.receiveBytesFrom(maxBytesToRead, channel) reads up to that many bytes of that stream (0 standard, 1 extended). */
	@Test
	public void sshClientReceivesBytesFromTheChosenStream() throws Exception {
		TElSSHKey hostKey = new TElSSHKey();
		hostKey.generate(SBSSHKeyStorage.ALGORITHM_RSA, 1024);
		TElSSHMemoryKeyStorage hostKeys = new TElSSHMemoryKeyStorage();
		hostKeys.add(hostKey);
		TElSimpleSSHServer server = new TElSimpleSSHServer() {
			@Override
			protected TElSimpleSSHServerSessionThread createSessionThread() {
				return new TwoStreamSession();
			}
		};
		server.setHost(LOOPBACK);
		server.setPort(0);
		server.setKeyStorage(hostKeys);
		server.setAllowCommand(true);
		server.getUsers().addSSHUser("alice", "secret", null);
		server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "listening",
				new Class[] {TObject.class, String.class, int.class}));
		server.setActive(true);
		try {
			for (int i = 0; i < 200 && sshPort == 0; i++)
				Thread.sleep(25);
			Sshclient ssh = new Sshclient(context);
			ssh.setUsername("alice");
			ssh.setPassword("secret");
			ssh.setCommands("x");
			ssh.connect(LOOPBACK, sshPort);
			assertTrue(ssh.poll(10000));
			Thread.sleep(500);
			assertEquals("ou", new String(ssh.receiveBytesFrom(2, 0)));
			assertEquals("err", new String(ssh.receiveBytesFrom(100, 1)));
			ssh.disconnect();
		} finally {
			server.setActive(false);
		}
	}

	/**
	 * Made without a Context, a component's checkLicense has nothing to show its notice on: the
	 * checker's refusal reaches the caller, on every call, and no dialog is shown.
	 */
	@Test
	public void componentWithoutContextIsRefused() throws Exception {
		Sshclient ssh = new Sshclient();
		for (int i = 0; i < 2; i++) {
			try {
				ssh.connect(LOOPBACK, freePort());
				fail("no refusal without a Context");
			} catch (RuntimeException e) {
				assertRefused(e);
			}
		}
		assertFalse(ssh.isConnected());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Data stored twice under one session and handle, as a server listener may do, reads back as the latest. */
	@Test
	public void serverDataStoreKeepsTheLatestBytes() throws Exception {
		app.signing.EntryCache store = new app.signing.EntryCache();
		store.putBytes(1, "h", new byte[] { 1 });
		store.putBytes(1, "h", new byte[] { 2 });
		assertArrayEquals(new byte[] { 2 }, store.getBytes(1, "h"));
	}

	/** A refused password: Sftpserver's AuthFailed names the user who tried to log in. */
	@Test
	public void sftpServerAuthFailedNamesTheUser() throws Exception {
		TElSSHKey hostKey = new TElSSHKey();
		hostKey.generate(SBSSHKeyStorage.ALGORITHM_RSA, 1024);
		File keyFile = tmp.newFile("host.key");
		assertEquals(0, hostKey.savePrivateKey(keyFile.getPath(), ""));
		int port = freePort();
		Sftpserver server = new Sftpserver(context);
		server.setHost(LOOPBACK);
		server.setPort(port);
		server.setBaseDir(tmp.getRoot().getPath());
		server.getServerKeys().add(new SSHKey(keyFile.getPath()));
		UserAccount user = new UserAccount();
		user.setUsername("alice");
		user.setPassword("secret");
		server.getUsers().add(user);
		server.addSftpserverEventListener(new DefaultSftpserverEventListener() {
			@Override
			public void authFailed(SftpserverAuthFailedEvent e) { events.add("authFailed " + e.username); }
		});
		server.start();
		try {
			Sshclient ssh = new Sshclient(context);
			ssh.setUsername("alice");
			ssh.setPassword("wrong");
			try {
				ssh.connect(LOOPBACK, port);
				fail("logged in with a wrong password");
			} catch (ObnoRixException expected) {
			}
			for (int i = 0; i < 50 && events.isEmpty(); i++)
				Thread.sleep(100);
			assertFalse(events.isEmpty());
			assertTrue(events.toString(), events.stream().allMatch("authFailed alice"::equals));
		} finally {
			server.stop();
		}
	}
}
