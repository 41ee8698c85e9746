package obnorix.PDF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.PKIPDF.SBPAdES;
import obnorix.PKIPDF.TElPDFAdvancedPublicKeySecurityHandler;
import obnorix.PKIPDF.TSBPAdESSignatureType;

/**
 * PAdES signing as PdfSigner drives it: the one-page PDF of PDFDocumentTest opened, a signature
 * added with a TElPDFAdvancedPublicKeySecurityHandler holding the signer, and the document closed
 * with signing. The handler's signHash begins behind the licence check (SBUtils.checkLicenseKey),
 * which refuses here: the refusal comes out of close and no signed document is produced.
 */
public class PDFPAdESSigningTest {

	@Test
	public void signingStopsAtTheLicenceCheck() {
		SBPAdES.initialize();
		TElX509Certificate cert = new TElX509Certificate(null);
		assertEquals(0, cert.loadFromBufferPEM(PDFDocumentTest.CERT_PEM.getBytes(StandardCharsets.US_ASCII), ""));
		assertEquals(0, cert.loadKeyFromBufferPEM(PDFDocumentTest.KEY_PEM.getBytes(StandardCharsets.US_ASCII), ""));
		byte[] pdf = PDFDocumentTest.onePagePdf();
		TElMemoryStream stream = new TElMemoryStream(pdf, 0, pdf.length);
		TElPDFDocument document = new TElPDFDocument();
		document.open(stream);

		TElPDFAdvancedPublicKeySecurityHandler handler = new TElPDFAdvancedPublicKeySecurityHandler();
		TElPDFSignature signature = document.getSignatureEntry(document.addSignature());
		signature.setHandler(handler);
		handler.setCustomName("Adobe.PPKLite");
		handler.setHashAlgorithm(28932);
		TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
		certStorage.add(cert, true);
		handler.setCertStorage(certStorage);
		handler.setPAdESSignatureType(TSBPAdESSignatureType.pastBasic);
		try {
			document.close(true);
			fail("signing passed the licence check");
		} catch (EElLicenseError expected) {
			// refused: no key was accepted
		}
		assertArrayEquals(pdf, stream.toByteArray());
	}
}
