package obnorix.SSHServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.freepascal.rtl.TObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.SSHClient.EElSimpleSSHClientError;
import obnorix.SSHClient.TElSimpleSSHClient;
import obnorix.SSHCommon.SBSSHConstants;
import obnorix.SSHCommon.SBSSHKeyStorage;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHMemoryKeyStorage;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHKeyValidateEvent;

/**
 * TElSimpleSSHServer on 127.0.0.1 (RSA host key) and TElSimpleSSHClient running a command over
 * the SSH-2 engines: password and Ed25519 public key logins (the latter over group14 with zlib),
 * a wrong password refused, and the host key taken from the kex key storage when it is set.
 */
public class SSHLoopbackTest {

	/** A session thread whose SSH server answers exec requests with the command text. */
	public static class CommandSession extends TElSimpleSSHServerSessionThread {
		@Override
		protected void setupServer() {
			super.setupServer();
			getSSHServer().setOnOpenCommand(new TSSHOpenCommandEvent(this, "onCommand",
					new Class[] {TObject.class, TElSSHTunnelConnection.class, String.class}));
		}

		public void onCommand(TObject sender, TElSSHTunnelConnection conn, String command) {
			// "ticks" writes a line every 300 ms for 1.5 s before its result
			for (int i = 0; command.equals("ticks") && i < 5; i++) {
				conn.sendData("tick\n".getBytes());
				try {
					java.lang.Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
			}
			conn.sendData(("ran: " + command).getBytes());
			conn.close(0, true);
		}
	}

	public static class CommandServer extends TElSimpleSSHServer {
		@Override
		protected TElSimpleSSHServerSessionThread createSessionThread() {
			return new CommandSession();
		}
	}

	CommandServer server;
	TElSSHKey userKey;
	volatile int port;

	public void listening(TObject sender, String address, int boundPort) {
		port = boundPort;
	}

	public void acceptKey(TObject sender, TElSSHKey key, TSBBoolean valid) {
		TSBBoolean.assign(key.getAlgorithm() == SBSSHKeyStorage.ALGORITHM_RSA || key.getAlgorithm() == SBSSHKeyStorage.ALGORITHM_EDDSA).fpcDeepCopy(valid);
	}

	@Before
	public void startServer() throws Exception {
		TElSSHKey hostKey = new TElSSHKey();
		hostKey.generate(SBSSHKeyStorage.ALGORITHM_RSA, 1024);
		TElSSHMemoryKeyStorage hostKeys = new TElSSHMemoryKeyStorage();
		hostKeys.add(hostKey);
		userKey = new TElSSHKey();
		userKey.generate(SBSSHKeyStorage.ALGORITHM_EDDSA, 256);
		server = new CommandServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyStorage(hostKeys);
		server.setAllowCommand(true);
		server.getUsers().addSSHUser("alice", "secret", userKey);
		server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "listening",
				new Class[] {TObject.class, String.class, int.class}));
		server.setActive(true);
		for (int i = 0; i < 200 && port == 0; i++)
			java.lang.Thread.sleep(25);
		assertTrue(port > 0);
	}

	@After
	public void stopServer() {
		server.setActive(false);
	}

	TElSimpleSSHClient client(String password) {
		TElSimpleSSHClient c = new TElSimpleSSHClient();
		c.setAddress("127.0.0.1");
		c.setPort(port);
		c.setUsername("alice");
		c.setPassword(password);
		c.setOnKeyValidate(new TSSHKeyValidateEvent(this, "acceptKey",
				new Class[] {TObject.class, TElSSHKey.class, TSBBoolean.class}));
		return c;
	}

	@Test
	public void passwordLoginRunsCommand() {
		TElSimpleSSHClient c = client("secret");
		assertEquals("ran: uname -a", new String(c.executeCommand("uname -a")));
		assertEquals(SBSSHConstants.SSH_KEX_CURVE25519, c.getKexAlgorithm());
		assertEquals(SBSSHConstants.SSH_PK_RSA_SHA256, c.getPublicKeyAlgorithm());
		assertEquals(SBSSHConstants.SSH_EA_AES128_CTR, c.getEncryptionAlgorithmServerToClient());
		assertEquals(SBSSHConstants.SSH_MA_HMAC_SHA2_256, c.getMacAlgorithmServerToClient());
	}

	@Test
	public void publicKeyLoginOverDiffieHellmanGroup14WithZlib() {
		TElSimpleSSHClient c = client("");
		TElSSHMemoryKeyStorage keys = new TElSSHMemoryKeyStorage();
		keys.add(userKey);
		c.setKeyStorage(keys);
		c.setKexAlgorithm(SBSSHConstants.SSH_KEX_CURVE25519, false);
		c.setKexAlgorithm(SBSSHConstants.SSH_KEX_ECDH_CURVE25519, false);
		c.setForceCompression(true);
		assertEquals("ran: id", new String(c.executeCommand("id")));
		assertEquals(SBSSHConstants.SSH_KEX_DH_GROUP_14_SHA256, c.getKexAlgorithm());
		assertEquals(SBSSHConstants.SSH_CA_ZLIB_DELAYED, c.getCompressionAlgorithmServerToClient());
	}

	@Test
	public void nistEcdhWithAesCbcAndGroupExchangeWith3desCbc() {
		TElSimpleSSHClient c = client("secret");
		c.setKexAlgorithmPriority(SBSSHConstants.SSH_KEX_ECDH_NIST_P256, 100);
		c.setEncryptionAlgorithmPriority(SBSSHConstants.SSH_EA_AES256, 100);
		assertEquals("ran: id", new String(c.executeCommand("id")));
		assertEquals(SBSSHConstants.SSH_KEX_ECDH_NIST_P256, c.getKexAlgorithm());
		assertEquals(SBSSHConstants.SSH_EA_AES256, c.getEncryptionAlgorithmServerToClient());
		c = client("secret");
		c.setKexAlgorithmPriority(SBSSHConstants.SSH_KEX_DH_GROUP_EXCHANGE256, 100);
		c.setEncryptionAlgorithmPriority(SBSSHConstants.SSH_EA_3DES, 100);
		assertEquals("ran: id", new String(c.executeCommand("id")));
		assertEquals(SBSSHConstants.SSH_KEX_DH_GROUP_EXCHANGE256, c.getKexAlgorithm());
		assertEquals(SBSSHConstants.SSH_EA_3DES, c.getEncryptionAlgorithmClientToServer());
	}

	@Test
	public void hostKeyComesFromKexKeyStorage() throws Exception {
		server.setActive(false);
		TElSSHMemoryKeyStorage kexKeys = new TElSSHMemoryKeyStorage();
		kexKeys.add(userKey);
		server.setKexKeyStorage(kexKeys);
		port = 0;
		server.setActive(true);
		for (int i = 0; i < 200 && port == 0; i++)
			java.lang.Thread.sleep(25);
		TElSimpleSSHClient c = client("secret");
		assertEquals("ran: id", new String(c.executeCommand("id")));
		assertEquals(SBSSHConstants.SSH_PK_ED25519, c.getPublicKeyAlgorithm());
	}

	@Test
	public void commandStillWritingIsNotCutOffByTheCommandTimeout() {
		TElSimpleSSHClient c = client("secret");
		c.setCommandTimeout(1000);
		assertEquals("tick\ntick\ntick\ntick\ntick\nran: ticks", new String(c.executeCommand("ticks")));
	}

	@Test
	public void wrongPasswordIsRefused() {
		try {
			client("guess").executeCommand("id");
			fail("logged in with a wrong password");
		} catch (EElSimpleSSHClientError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("114"));
		}
	}
}
