package obnorix.HTTPClient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The public components number these enumerations with int constants; the numbers below are
 * those constants, so each enum constant must have the ordinal its component constant names.
 */
public class HTTPClientEnumOrdinalsTest {

	/**
	 * Each assertion pins one constant. Inserting or reordering constants in
	 * TSBHTTPKeepAlivePolicy shifts these numbers and breaks the components' int constants.
	 */
	@Test
	public void ordinalsMatchComponentConstants() {
		// obnorix.Httpclient.ckapStandardDefined .. ckapKeepAlivesDisabled
		assertEquals(0, TSBHTTPKeepAlivePolicy.kapStandardDefined.fpcOrdinal());
		assertEquals(1, TSBHTTPKeepAlivePolicy.kapPreferKeepAlive.fpcOrdinal());
		assertEquals(2, TSBHTTPKeepAlivePolicy.kapRelyOnServer.fpcOrdinal());
		assertEquals(3, TSBHTTPKeepAlivePolicy.kapKeepAlivesDisabled.fpcOrdinal());
	}
}
