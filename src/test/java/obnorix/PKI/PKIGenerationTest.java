package obnorix.PKI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.HexFormat;

import org.junit.Test;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBConstants;
import obnorix.Base.TElAlgorithmIdentifier;

/**
 * Certificate request and self-signed certificate generation as CertificateManager and its
 * CertGenerator drive them (algorithm identifiers made by createByAlgorithm from signature
 * algorithm 8 and its key algorithm, then generate). Both generate methods begin behind the
 * licence check (SBUtils.checkLicenseKey), which refuses here: no key pair, request or
 * certificate is produced. The request parts that need no licence are built and read as the full
 * PKI request does: an optional validity, a request of the externally defined kind, and a TOTP
 * password (RFC 6238 test vector).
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

	@Test
	public void optionalValidityTimeIsRetagged() {
		byte[] time = SBASN1.writeUTCTime("260102030405Z");
		byte[] retagged = TElOptionalValidity.fixTagId((byte)0x80, time);
		assertEquals(0x17, time[0]);
		time[0] = (byte)0x80;
		assertArrayEquals(time, retagged);
	}

	@Test
	public void pkiDataWithAnExternallyDefinedRequestLoads() {
		// PKIData { controls {}, requests { [2] { bodyPartID 5, type 1.2.3, value OCTET STRING 01 } }, {}, {} }
		byte[] der = HexFormat.of().parseHex("3014" + "3000" + "300c" + "a20a" + "020105" + "06022a03" + "040101" + "3000" + "3000");
		TElPKIData data = new TElPKIData();
		data.loadFromBuffer(der, 0, der.length);
		TElTaggedRequest request = (TElTaggedRequest)data.getReqSequence().getItem(0);
		assertEquals(TSBTaggedRequestType.trtExternal, request.getType());
	}

	@Test
	public void totpPasswordDoesNotDependOnTheClockMilliseconds() throws Exception {
		TElTOTPPasswordGenerator generator = new TElTOTPPasswordGenerator("12345678901234567890".getBytes("US-ASCII"), 8);
		// the call is made in the second half of a wall-clock second
		while (System.currentTimeMillis() % 1000 < 500)
			Thread.sleep(5);
		// 1970-01-01 00:00:59, read as UTC wall time
		assertEquals("94287082", generator.generatePassword(new Date(70, 0, 1, 0, 0, 59)));
	}
}
