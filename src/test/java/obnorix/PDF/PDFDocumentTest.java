package obnorix.PDF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.Test;

import obnorix.Base.SBConstants;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKIPDF.SBPAdES;
import obnorix.PKIPDF.TElPDFAdvancedPublicKeySecurityHandler;

/**
 * A one-page PDF written by the test (objects, xref table and trailer with their true offsets),
 * opened by TElPDFDocument as PdfSigner opens it, and a file attached to it as PdfSigner attaches
 * one (addAttachedFile, initBytes, close(true)): the document is saved as an incremental update
 * and read back. A PAdES signature (ETSI.CAdES.detached, its CMS made by TElSignedCMSMessage over
 * the ByteRange) in a PDF built by the test is found on open, with its PAdES handler and signer.
 * The signer is the RSA certificate of obnorix.PKI.PKICMSSignatureTest.
 */
public class PDFDocumentTest {

	static final String CERT_PEM = String.join("",
		"-----BEGIN CERTIFICATE-----\n",
		"MIICWjCCAcOgAwIBAgIUHCRMgkkucnAIYs3kpd1TiCmgxvowDQYJKoZIhvcNAQEL\n",
		"BQAwPjELMAkGA1UEBhMCRlIxFTATBgNVBAoMDE9ibm9yaXggVGVzdDEYMBYGA1UE\n",
		"AwwPUEtJIFRlc3QgU2lnbmVyMCAXDTI2MTIxMjE5MDk0N1oYDzIwNTQwNDI5MTkw\n",
		"OTQ3WjA+MQswCQYDVQQGEwJGUjEVMBMGA1UECgwMT2Jub3JpeCBUZXN0MRgwFgYD\n",
		"VQQDDA9QS0kgVGVzdCBTaWduZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGB\n",
		"AL/W5RgSGpswWDVNy63UW7opThbHvMOjtGr6lzWNHqK8MGlEFpLJmbj02Nft89Bf\n",
		"TblYejiEyQGdI6mKPkT2m+wPjctajyiVc1G1eh3YD0dJa1LlKZ6DwEhPdPV6c6GM\n",
		"RZl6ASpSUlCnfj8co2krGD/ltSqLP+WRfQzIZ3B4cIiZAgMBAAGjUzBRMB0GA1Ud\n",
		"DgQWBBSjYwWnSWZw7atYWZUv1AETWorBUTAfBgNVHSMEGDAWgBSjYwWnSWZw7atY\n",
		"WZUv1AETWorBUTAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4GBAIZH\n",
		"lAdvWm3oEbMpYvd+EhkmkZ1R3A3OrzEeW1COiDzLMbWhY7FRRqc9HvpuTlBkuRK0\n",
		"O1j22rUCXBGFko6CV/lz0KFg2KDFeII77YuJwWNhBd6msvjaqt2A0IVjGtAv24Dd\n",
		"TF5DZNe32w7nP4DuFiBvy+I+coRRZJibOkC5x2Il\n",
		"-----END CERTIFICATE-----\n");

	static final String KEY_PEM = String.join("",
		"-----BEGIN RSA PRIVATE KEY-----\n",
		"MIICXQIBAAKBgQC/1uUYEhqbMFg1Tcut1Fu6KU4Wx7zDo7Rq+pc1jR6ivDBpRBaS\n",
		"yZm49NjX7fPQX025WHo4hMkBnSOpij5E9pvsD43LWo8olXNRtXod2A9HSWtS5Sme\n",
		"g8BIT3T1enOhjEWZegEqUlJQp34/HKNpKxg/5bUqiz/lkX0MyGdweHCImQIDAQAB\n",
		"AoGBALUWfZuDO2pS8HEgxquIUi4g333RffaPibeSZTo/xDOJwYkcpNJbS6i0OB1c\n",
		"mVKRJCVZx8WiUrwbQZbA0Jb406UVvii1QK+0m87BmFB0kcmsH/UZbE7gJ/jl/gN1\n",
		"tJQ947kjLfqHV9KypsTuu258yG7v9pDpy9/KfBAESC3bbdwBAkEA8wpyENXLq+L3\n",
		"E7il1U0Ie/M7BtlPCVFp3W56FAv8vTSY1vczd9VSEV1T6WPgJbCUgbGXpZy3LcD0\n",
		"Vvzlilpd8QJBAMoRimbIzWn2kWXn7Zy4YykQRXK3kDaBs4RNwDWsoFRYxyNj4vfx\n",
		"HjD8tCg5Bmvm8T2F+GUjOWuZBu3bSf8WTSkCQEXLBh6XhrmBn/pl2Bl82abenmDF\n",
		"HtFKM+CGzT/cgWPEKu/wZTNQaxTZfDNVnxSztLHZ0faZHnFhK8mfLjug38ECQQCb\n",
		"KNrgT+JDMly1JmDzDTa/KkpZaxBmejNxLQ6haFt4SO8ogqOehVwMe46OsDL5Gc01\n",
		"07BHYMPPliKW8+Ke5+35AkBz96c+ovkebNguap2GvO3AP+04zRPNxcMeqThc0el+\n",
		"SqvvRc4UMOrArzu1jmAc5KU/raigsffy7wyYpUNuHy+q\n",
		"-----END RSA PRIVATE KEY-----\n");

	static final String[] ONE_PAGE = {
		"<< /Type /Catalog /Pages 2 0 R >>",
		"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
		"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
		"<< /Length 39 >>\nstream\nBT /F1 12 Tf 20 50 Td (Bordereau) Tj ET\nendstream",
		"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };

	/** A PDF 1.4 of these objects (numbered from 1, object 1 the catalog) with true xref offsets. */
	public static byte[] pdf(String[] objects) {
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

	static byte[] onePagePdf() {
		return pdf(ONE_PAGE);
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
	public void addsAnAttachmentByIncrementalUpdate() {
		byte[] pdf = onePagePdf();
		byte[] data = "item;count\nBX-4711;12\n".getBytes(StandardCharsets.US_ASCII);
		TElMemoryStream stream = new TElMemoryStream(pdf, 0, pdf.length);
		TElPDFDocument document = new TElPDFDocument();
		document.open(stream);
		TElPDFFileAttachment attachment = document.getAttachedFile(document.addAttachedFile());
		attachment.initBytes(data, 0, data.length);
		attachment.setObjectName("items.csv");
		attachment.setFilename("items.csv");
		attachment.setSubType("text/csv");
		document.close(true);

		byte[] saved = stream.toByteArray();
		// an incremental update keeps the original bytes and appends after them
		assertTrue(saved.length > pdf.length);
		assertArrayEquals(pdf, Arrays.copyOf(saved, pdf.length));
		document = open(saved);
		assertEquals(1, document.getPageInfoCount());
		assertEquals(1, document.getAttachedFileCount());
		attachment = document.getAttachedFile(0);
		assertEquals("items.csv", attachment.getFilename());
		assertEquals("text/csv", attachment.getSubType());
		TElMemoryStream content = new TElMemoryStream();
		attachment.save(content);
		assertArrayEquals(data, content.toByteArray());
	}

	/**
	 * The one-page PDF with an invisible signature field whose /V is a PAdES signature
	 * (ETSI.CAdES.detached, or the SubFilter given): its ByteRange covers the whole file but the Contents string, which
	 * holds a detached CMS signature of those bytes made by TElSignedCMSMessage.
	 */
	public static byte[] signedPdf() {
		return signedPdf("ETSI.CAdES.detached");
	}

	public static byte[] signedPdf(String subFilter) {
		String[] objects = Arrays.copyOf(ONE_PAGE, 7);
		objects[0] = "<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [6 0 R] /SigFlags 3 >> >>";
		objects[2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R /Annots [6 0 R] /Resources << /Font << /F1 5 0 R >> >> >>";
		objects[5] = "<< /Type /Annot /Subtype /Widget /FT /Sig /T (Signature1) /V 7 0 R /P 3 0 R /Rect [0 0 0 0] /F 132 >>";
		objects[6] = "<< /Type /Sig /Filter /Adobe.PPKLite /SubFilter /" + subFilter + " /M (D:20261212190000Z) "
			+ "/ByteRange [0 ########## ########## ##########] /Contents <" + "0".repeat(8192) + "> >>";
		String text = new String(pdf(objects), StandardCharsets.ISO_8859_1);
		int from = text.indexOf("/Contents <") + 10;
		int to = text.indexOf('>', from) + 1;
		text = text.replaceFirst("########## ########## ##########",
			String.format("%010d %010d %010d", from, to, text.length() - to));
		byte[] file = text.getBytes(StandardCharsets.ISO_8859_1);
		byte[] covered = new byte[file.length - (to - from)];
		System.arraycopy(file, 0, covered, 0, from);
		System.arraycopy(file, to, covered, from, file.length - to);

		TElX509Certificate cert = new TElX509Certificate(null);
		assertEquals(0, cert.loadFromBufferPEM(CERT_PEM.getBytes(StandardCharsets.US_ASCII), ""));
		assertEquals(0, cert.loadKeyFromBufferPEM(KEY_PEM.getBytes(StandardCharsets.US_ASCII), ""));
		TElSignedCMSMessage message = new TElSignedCMSMessage();
		message.createNew(covered, 0, covered.length);
		message.setDetached(true);
		TElCMSSignature signature = message.getSignature(message.addSignature());
		signature.setDigestAlgorithm(28932);
		signature.sign(cert, null);
		TElMemoryStream cms = new TElMemoryStream();
		message.save(cms);
		byte[] hex = HexFormat.of().formatHex(cms.toByteArray()).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(hex, 0, file, from + 1, hex.length);
		return file;
	}

	@Test
	public void readsAPAdESSignature() {
		SBPAdES.initialize();
		TElPDFDocument document = open(signedPdf());
		assertEquals(1, document.getSignatureCount());
		TElPDFSignature signature = document.getSignatureEntry(0);
		assertEquals("Signature1", signature.getSignatureName());
		assertTrue(signature.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler);
		assertTrue(signature.isDocumentSigned());
		TElX509Certificate signer = ((TElPDFAdvancedPublicKeySecurityHandler) signature.getHandler()).getSignerCertificate();
		assertEquals("PKI Test Signer", signer.getSubjectRDN().getFirstStringValueByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME)));
	}
}
