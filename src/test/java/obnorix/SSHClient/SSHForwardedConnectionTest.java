package obnorix.SSHClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * A forwarded connection of a local forwarding session that opens its own socket to a loopback
 * listener.
 */
public class SSHForwardedConnectionTest {

	@Test
	public void connectionThatOpensItsOwnSocketReachesTheDestination() throws Exception {
		try (ServerSocket listener = new ServerSocket(0)) {
			listener.setSoTimeout(10000);
			TElSSHLocalPortForwarding forwarding = new TElSSHLocalPortForwarding();
			TElSSHForwardedConnection conn = new TElSSHForwardedConnection(new TElSSHLocalPortForwardingSession(forwarding));
			conn.setEstablishSocketConnection(true);
			conn.setHost("127.0.0.1");
			conn.setPort(listener.getLocalPort());
			// terminated ahead, so execute opens the socket and then closes it at once
			conn.terminate();
			conn.execute();
			try (Socket accepted = listener.accept()) {
				assertNotNull(accepted);
			}
		}
	}

	@Test
	public void channelDataReachesTheConnection() throws Exception {
		TElSSHForwardedConnection conn = new TElSSHForwardedConnection(new TElSSHLocalPortForwardingSession(new TElSSHLocalPortForwarding()));
		TElSSHClientTunnelConnection channel = new TElSSHClientTunnelConnection();
		conn.setConnection(channel);
		channel.getOnData().invoke(channel, new byte[] {1, 2, 3});
		assertEquals(3, conn.getReceivedFromChannel());
	}
}
