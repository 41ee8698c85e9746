package obnorix.HTTPServer;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

/** The HTTP server's user storage, as the digest check reads it. */
public class HTTPSUsersTest {

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	/** HA1 = MD5(name:realm:password) under the storage's realm (RFC 7616 3.4.2), on add and on update. */
	@Test
	public void addedAndUpdatedUsersGetTheirHA1UnderTheStorageRealm() throws Exception {
		TElHTTPSUsers users = new TElHTTPSUsers(null);
		users.setAuthRealm("files");
		users.addHTTPSUser("alice", "secret");
		assertEquals(md5("alice:files:secret"), users.findHTTPSUser("alice").getPasswordHA1().toLowerCase());
		users.updateHTTPSUser("alice", "other");
		assertEquals(md5("alice:files:other"), users.findHTTPSUser("alice").getPasswordHA1().toLowerCase());
	}
}
