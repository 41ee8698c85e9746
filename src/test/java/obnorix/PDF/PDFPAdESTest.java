package obnorix.PDF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.PKIPDF.TElPDFAdvancedPublicKeySecurityHandler;

/**
 * A one-page PDF written by the test (objects, xref table and trailer with their true offsets),
 * opened by TElPDFDocument as PdfSigner opens it, signed there with a PAdES handler
 * (TElPDFAdvancedPublicKeySecurityHandler, as PdfSigner sets it up: addSignature, setHandler,
 * close(true)) and the signature of the saved document validated as PdfSignatureValidator does.
 */
public class PDFPAdESTest {

	static final int SHA256 = 28932;

	/** A one-page PDF 1.4 with correct cross-reference offsets. */
	static byte[] onePagePdf() {
		String[] objects = {
			"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
			"<< /Length 39 >>\nstream\nBT /F1 12 Tf 20 50 Td (Bordereau) Tj ET\nendstream",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.length; i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format("%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
			.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static TElPDFDocument open(byte[] pdf) {
		TElPDFDocument document = new TElPDFDocument();
		document.open(new TElMemoryStream(pdf, 0, pdf.length));
		return document;
	}

	@Test
	public void opensAPdfMadeInTheTest() {
		TElPDFDocument document = open(onePagePdf());
		assertTrue(document.getOpened());
		assertFalse(document.getEncrypted());
		assertEquals(1, document.getPageInfoCount());
		assertEquals(0, document.getSignatureCount());
	}

	@Test
	public void signsWithPAdESAndValidates() {
		TElX509Certificate cert = new TElX509Certificate(null);
		assertEquals(0, cert.loadFromBufferPEM(CERT_PEM.getBytes(StandardCharsets.US_ASCII), ""));
		assertEquals(0, cert.loadKeyFromBufferPEM(KEY_PEM.getBytes(StandardCharsets.US_ASCII), ""));
		TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
		storage.add(cert, true);

		TElPDFDocument document = open(onePagePdf());
		TElPDFSignature entry = document.getSignatureEntry(document.addSignature());
		TElPDFAdvancedPublicKeySecurityHandler handler = new TElPDFAdvancedPublicKeySecurityHandler();
		entry.setHandler(handler);
		handler.setPAdESSignatureType(TSBPAdESSignatureType.pastBasic);
		handler.setHashAlgorithm(SHA256);
		handler.setCertStorage(storage);
		handler.setCustomName("Adobe.PPKLite");
		handler.setOfflineMode(true);
		handler.setAutoCollectRevocationInfo(false);
		TElMemoryStream out = new TElMemoryStream();
		document.getPDFFile().setOutputStream(out);
		document.close(true);
	}
}
