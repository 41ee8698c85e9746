package obnorix.PGP;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The PGP components number protection, signature type and signature validity with int
 * constants; each enum constant must have the ordinal of its component constant.
 */
public class PGPEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// obnorix.Pgpwriter.pptNone, pptLow, pptNormal, pptHigh
		assertEquals(0, TSBPGPProtectionType.ptNone.fpcOrdinal());
		assertEquals(1, TSBPGPProtectionType.ptLow.fpcOrdinal());
		assertEquals(2, TSBPGPProtectionType.ptNormal.fpcOrdinal());
		assertEquals(3, TSBPGPProtectionType.ptHigh.fpcOrdinal());
		// obnorix.Constants.pstNormal, pstOnePass, pstDetached, pstCleartext
		assertEquals(0, TSBPGPSignatureType.stNormal.fpcOrdinal());
		assertEquals(1, TSBPGPSignatureType.stOnePass.fpcOrdinal());
		assertEquals(2, TSBPGPSignatureType.stDetached.fpcOrdinal());
		assertEquals(3, TSBPGPSignatureType.stCleartext.fpcOrdinal());
		// obnorix.PGPSignature.psvValid, psvCorrupted, psvUnknownAlgorithm, psvNoKey
		assertEquals(0, TSBPGPSignatureValidity.svValid.fpcOrdinal());
		assertEquals(1, TSBPGPSignatureValidity.svCorrupted.fpcOrdinal());
		assertEquals(2, TSBPGPSignatureValidity.svUnknownAlgorithm.fpcOrdinal());
		assertEquals(3, TSBPGPSignatureValidity.svNoKey.fpcOrdinal());
	}
}
