package obnorix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The TSP client core (TElCustomTSPClient through TElFileTSPClient), without a server.
 */
public class BaseTSPClientTest {

	@Test
	public void justProcessReplyKeepsTheNonceAndSignatureChecks() {
		TElFileTSPClient client = new TElFileTSPClient(null);
		int options = client.getOptions();
		int[] status = new int[1];
		int[] failInfo = new int[1];
		byte[][] token = new byte[1][];
		String[] statusString = new String[1];
		// 30 00 is an empty DER SEQUENCE, which is no time-stamp reply, so a nonzero result is
		// expected.
		assertNotEquals(0, client.justProcessReply(new byte[] {0x30, 0x00}, status, failInfo, token, statusString));
		// Processing a reply, even a failing one, must leave the nonce and signature options as
		// they were.
		assertEquals(options, client.getOptions());
	}
}
