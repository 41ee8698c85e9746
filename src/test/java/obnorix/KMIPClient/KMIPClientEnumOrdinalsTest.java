package obnorix.KMIPClient;

import static org.junit.Assert.assertEquals;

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
}
