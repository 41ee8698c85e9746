package obnorix.Base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The public components number these enumerations with int constants; the numbers below are
 * those constants, so each enum constant must have the ordinal its component constant names.
 */
public class BaseEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// obnorix.Constants.scmDefault .. scmCCM
		assertEquals(0, TSBSymmetricCryptoMode.cmDefault.fpcOrdinal());
		assertEquals(1, TSBSymmetricCryptoMode.cmECB.fpcOrdinal());
		assertEquals(2, TSBSymmetricCryptoMode.cmCBC.fpcOrdinal());
		assertEquals(3, TSBSymmetricCryptoMode.cmCTR.fpcOrdinal());
		assertEquals(4, TSBSymmetricCryptoMode.cmCFB8.fpcOrdinal());
		assertEquals(5, TSBSymmetricCryptoMode.cmGCM.fpcOrdinal());
		assertEquals(6, TSBSymmetricCryptoMode.cmCCM.fpcOrdinal());
		// obnorix.Constants.scpNone, scpPKCS5, scpANSIX923
		assertEquals(0, TSBSymmetricCipherPadding.cpNone.fpcOrdinal());
		assertEquals(1, TSBSymmetricCipherPadding.cpPKCS5.fpcOrdinal());
		assertEquals(2, TSBSymmetricCipherPadding.cpANSIX923.fpcOrdinal());
		// obnorix.Oauthclient.ogtAuthorizationCode, ogtImplicit, ogtPasswordCredentials, ogtClientCredentials
		assertEquals(0, TSBOAuth2GrantType.oauthAuthorizationCode.fpcOrdinal());
		assertEquals(1, TSBOAuth2GrantType.oauthImplicit.fpcOrdinal());
		assertEquals(2, TSBOAuth2GrantType.oauthResourceOwnerPassword.fpcOrdinal());
		assertEquals(3, TSBOAuth2GrantType.oauthClientCredentials.fpcOrdinal());
		// obnorix.ExternalCrypto.asmdPKCS1, asmdPKCS7
		assertEquals(0, TSBDCAsyncSignMethod.asmPKCS1.fpcOrdinal());
		assertEquals(1, TSBDCAsyncSignMethod.asmPKCS7.fpcOrdinal());
		// The reverse lookup must agree with the ordinals. Reordering the constants breaks both
		// the number an enum reports and the enum a number yields.
		assertEquals(TSBDCAsyncSignMethod.asmPKCS7, TSBDCAsyncSignMethod.fpcValueOf(1));
	}

	@Test
	public void builtInModeOrdinalsMatchTheCore() {
		// TElBuiltInSymmetricCrypto picks internalEncryptCCM for ordinal 5, internalEncryptGCM for 6
		assertEquals(5, TSBBuiltInSymmetricCryptoMode.cmCCM.fpcOrdinal());
		assertEquals(6, TSBBuiltInSymmetricCryptoMode.cmGCM.fpcOrdinal());
		assertEquals(7, TSBBuiltInSymmetricCryptoMode.cmAEADChaCha20Poly1305.fpcOrdinal());
	}
}
