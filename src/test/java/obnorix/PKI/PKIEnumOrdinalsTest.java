package obnorix.PKI;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * obnorix.AuthenticodeSignature and Authenticodesigner number the statement type with int
 * constants; each enum constant must have the ordinal of its component constant.
 */
public class PKIEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// acsUnknown, acsIndividual, acsCommercial
		assertEquals(0, TSBAuthenticodeStatementType.acsUnknown.fpcOrdinal());
		assertEquals(1, TSBAuthenticodeStatementType.acsIndividual.fpcOrdinal());
		assertEquals(2, TSBAuthenticodeStatementType.acsCommercial.fpcOrdinal());
	}

	@Test
	public void signingCertificateTypeOrdinalsMatchTheCore() {
		// TElCMSSignature writes the ESS attribute for ordinal 0 and the v2 one for 2;
		// TElCMSSigningCertificate takes any other ordinal as OtherCertID
		assertEquals(0, TSBCMSSigningCertificateType.sctESSSigningCertificate.fpcOrdinal());
		assertEquals(1, TSBCMSSigningCertificateType.sctOtherSigningCertificate.fpcOrdinal());
		assertEquals(2, TSBCMSSigningCertificateType.sctESSSigningCertificateV2.fpcOrdinal());
	}
}
