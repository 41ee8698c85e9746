package obnorix.KMIPClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The public components number these enumerations with int constants; the numbers below are
 * those constants, so each enum constant must have the ordinal its component constant names.
 */
public class KMIPClientEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// obnorix.Kmipclient.etTTLV, etXML, etJSON
		assertEquals(0, TSBKMIPCryptoEncoderType.kcetTTLV.fpcOrdinal());
		assertEquals(1, TSBKMIPCryptoEncoderType.kcetXML.fpcOrdinal());
		assertEquals(2, TSBKMIPCryptoEncoderType.kcetJSON.fpcOrdinal());
	}

	/** A verification whose request reaches no server (the transport stops at the licence check) is not valid (0). */
	@Test
	public void unansweredVerifyIsNotValid() {
		// RSA (29697) with SHA-256 (28932)
		assertNotEquals(0, new TElKMIPSession().verify("key-id", 29697, 28932, new byte[] {1, 2, 3}, new byte[128]));
	}
}
