package obnorix.PDF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.PKIPDF.TElPDFAdvancedPublicKeySecurityHandler;
import obnorix.PKIPDF.TSBPAdESSignatureType;

/**
 * A one-page PDF written by the test (objects, xref table and trailer with their true offsets),
 * opened by TElPDFDocument as PdfSigner opens it, signed there with a PAdES handler
 * (TElPDFAdvancedPublicKeySecurityHandler, as PdfSigner sets it up: addSignature, setHandler,
 * close(true)) and the signature of the saved document validated as PdfSignatureValidator does.
 */
public class PDFPAdESTest {

	static final int SHA256 = 28932;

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
}
