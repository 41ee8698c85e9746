package obnorix.PKI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBConstants;
import obnorix.Base.TElAlgorithmIdentifier;

/**
 * Certificate request and self-signed certificate generation as CertificateManager and its
 * CertGenerator drive them (algorithm identifiers made by createByAlgorithm from signature
 * algorithm 8 and its key algorithm, then generate). Both generate methods begin behind the
 * licence check (SBUtils.checkLicenseKey), which refuses here: no key pair, request or
 * certificate is produced.
 */
public class PKIGenerationTest {

	static final int SIG_ALG = 8;

	static TElAlgorithmIdentifier keyAlgorithm() {
		return TElAlgorithmIdentifier.createByAlgorithm(null, SBConstants.getKeyAlgorithmBySigAlgorithm(SIG_ALG));
	}

	@Test
	public void requestGenerationStopsAtTheLicenceCheck() {
		TElCertificateRequest request = new TElCertificateRequest(null);
		try {
			request.generate(keyAlgorithm(), 1024, TElAlgorithmIdentifier.createByAlgorithm(null, SIG_ALG));
			fail("generate passed the licence check");
		} catch (EElLicenseError expected) {
			// refused: no key was accepted
		}
		assertNull(request.getKeyMaterial());
	}

	@Test
	public void selfSignedGenerationStopsAtTheLicenceCheck() {
		TElX509CertificateEx certificate = new TElX509CertificateEx(null);
		try {
			certificate.generate(keyAlgorithm(), TElAlgorithmIdentifier.createByAlgorithm(null, SIG_ALG), 1024);
			fail("generate passed the licence check");
		} catch (EElLicenseError expected) {
			// refused: no key was accepted
		}
		assertEquals(0, certificate.getCertificateSize());
		assertFalse(certificate.getPrivateKeyExists());
	}
}
