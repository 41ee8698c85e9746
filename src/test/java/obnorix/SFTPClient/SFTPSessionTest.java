/*
 * Starts a TElSimpleSFTPServer on a free loopback port with an in-memory EC host key, one password
 * user and a temporary base directory. It reads the server's first line over a plain socket. It
 * then checks that a TElSimpleSFTPClient with matching settings throws EElLicenseError from open
 * and stays inactive. The server is switched off in a finally block, so a failed assertion does
 * not leave it listening. A second test copies extended properties into a client with assign and
 * reads them back.
 */
package obnorix.SFTPClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obnorix.Base.EElLicenseError;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPServer.TElSimpleSFTPServer;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHMemoryKeyStorage;

/**
 * An SFTP server (TElSimpleSFTPServer on its SSH server) on the loopback address and a
 * TElSimpleSFTPClient pointed at it: the server answers with its SSH identification, and the
 * client stops at its licence check before it connects.
 */
public class SFTPSessionTest {

	static final String LOOPBACK = "127.0.0.1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serverListensAndClientStopsAtLicenceCheck() throws Exception {
		int port;
		// Binding port 0 lets the OS choose an unused port; the socket is closed again at once so
		// the server can bind the same number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		TElSSHKey hostKey = new TElSSHKey();
		hostKey.generateEC(0);
		TElSSHMemoryKeyStorage keys = new TElSSHMemoryKeyStorage();
		// The key storage, host, port and base directory are all set before setActive(true), the
		// call after which the test expects connections to be accepted.
		keys.add(hostKey);
		TElSimpleSFTPServer server = new TElSimpleSFTPServer();
		server.setKeyStorage(keys);
		server.setHost(LOOPBACK);
		server.setPort(port);
		server.setSFTPBaseDir(tmp.getRoot().getPath());
		server.getUsers().addSSHUser("user", "password", null);
		server.setActive(true);
		try {
			assertTrue(server.getActive());
			String banner = null;
			// Up to 50 attempts with a 100 ms sleep after each refused connect give the listener
			// about five seconds to come up. A connection closed before any line arrives leaves
			// banner null, so the loop tries again. A read that exceeds the 10 s timeout throws,
			// is not caught here, and fails the test.
			for (int i = 0; (banner == null) && (i < 50); i++) {
				try (Socket s = new Socket(LOOPBACK, port)) {
					s.setSoTimeout(10000);
					banner = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			// Under RFC 4253 an SSH protocol 2.0 identification line starts with "SSH-2.0-"; the
			// received line is the failure message, so a wrong reply shows up in the report.
			assertTrue(banner, banner != null && banner.startsWith("SSH-2.0-"));

			TElSimpleSFTPClient client = new TElSimpleSFTPClient();
			client.setAddress(LOOPBACK);
			client.setPort(port);
			client.setUsername("user");
			client.setPassword("password");
			// open has to throw EElLicenseError; reaching fail means a connection was made. Any
			// other exception propagates and fails the test.
			try {
				client.open();
				fail("the client connected without a licence");
			} catch (EElLicenseError e) {
				assertTrue(e.getMessage(), e.getMessage() != null && e.getMessage().length() > 0);
			}
			assertFalse(client.getActive());
		} finally {
			server.setActive(false);
		}
		// After setActive(false) in the finally block the server must report itself inactive.
		assertFalse(server.getActive());
	}

	@Test
	public void extendedPropertiesCopyIntoTheClient() {
		TElSftpExtendedProperties props = new TElSftpExtendedProperties();
		props.setFilenameCharset("utf8");
		props.setRenameFlags(2);
		TElSimpleSFTPClient client = new TElSimpleSFTPClient();
		// assign copies the filename charset and the rename flags from a separate properties
		// object into the client's own object, and both values are read back exactly as given.
		client.getExtendedProperties().assign(props);
		assertEquals("utf8", client.getExtendedProperties().getFilenameCharset());
		assertEquals(2, client.getExtendedProperties().getRenameFlags());
	}
}
