package obnorix.SSLCommon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The public components number these enumerations with int constants; the numbers below are
 * those constants, so each enum constant must have the ordinal its component constant names.
 */
public class SSLCommonEnumOrdinalsTest {

	/**
	 * fpcOrdinal is what the components' int constants are checked against, so inserting or
	 * reordering an enum constant shifts these numbers for it and every constant after it.
	 */
	@Test
	public void ordinalsMatchComponentConstants() {
		// obnorix.TLSSettings.crapmCompatible, crapmStrict, crapmAuto
		assertEquals(0, TSBRenegotiationAttackPreventionMode.rapmCompatible.fpcOrdinal());
		assertEquals(1, TSBRenegotiationAttackPreventionMode.rapmStrict.fpcOrdinal());
		assertEquals(2, TSBRenegotiationAttackPreventionMode.rapmAuto.fpcOrdinal());
		// obnorix.TLSSettings.stpcDefault .. stpcHighlySecure
		assertEquals(0, TSBSSLPredefinedConfiguration.spcDefault.fpcOrdinal());
		assertEquals(1, TSBSSLPredefinedConfiguration.spcCompatible.fpcOrdinal());
		assertEquals(2, TSBSSLPredefinedConfiguration.spcComprehensiveInsecure.fpcOrdinal());
		assertEquals(3, TSBSSLPredefinedConfiguration.spcHighlySecure.fpcOrdinal());
	}

	@Test
	public void encryptAlgorithmOrdinalsMatchTheCore() {
		// TElSSLConnectionInfo names 15 ChaCha20Poly1305, 16 AES128CCM, 17 AES128CCM8; the TLS
		// record code gives ordinal 17 the 8-byte tag
		assertEquals(14, TSBEncryptAlgorithm.eaCamellia256GCM.fpcOrdinal());
		assertEquals(15, TSBEncryptAlgorithm.eaChaCha20Poly1305.fpcOrdinal());
		assertEquals(16, TSBEncryptAlgorithm.eaAES128CCM.fpcOrdinal());
		assertEquals(17, TSBEncryptAlgorithm.eaAES128CCM8.fpcOrdinal());
	}
}
