package obnorix.SSLCommon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The public components number these enumerations with int constants; the numbers below are
 * those constants, so each enum constant must have the ordinal its component constant names.
 */
public class SSLCommonEnumOrdinalsTest {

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
}
