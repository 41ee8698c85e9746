package obnorix.PDF;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;

/**
 * The one-page PDF of PDFDocumentTest (its catalog with a /Lang string) encrypted by
 * TElPDFDocument.encrypt with a password handler as PdfEncryptor sets it up (RC4 128, AES-128,
 * AES-256 revisions 5 and 6) and saved; reopened it is encrypted, a wrong password is refused, the
 * user or the owner password decrypts it so that the page content reads back, and saved again it
 * is plain. Encrypted for a recipient certificate (public-key handler, as PdfEncryptor does with a
 * recipient), the reopened document names that recipient; its decryption stops at the core
 * licence check of the CMS decryptor, before the document is changed.
 */
public class PDFEncryptionTest {

	static byte[] plainPdf() {
		String[] objects = PDFDocumentTest.ONE_PAGE.clone();
		objects[0] = "<< /Type /Catalog /Pages 2 0 R /Lang (fr-FR) >>";
		return PDFDocumentTest.pdf(objects);
	}

	static String pageText(TElPDFDocument document) {
		TElPDFObject contents = SBPDFCore.resolve(document.getPageInfo(0).FPageObj.getItemByName("Contents"));
		return new String(((TElPDFStream) contents).getDecompressedStream(), ISO_8859_1);
	}

	static String lang(TElPDFDocument document) {
		return new String(SBPDFCore.getStringObjectFromDictionary(document.getDocumentCatalog(), "Lang", true), ISO_8859_1);
	}

	@Test
	public void encryptsWithAPasswordAndDecryptsAgain() {
		int[][] cases = { { 28673, 0 }, { 28677, 0 }, { 28679, 0 }, { 28679, 6 } };
		for (int k = 0; k < cases.length; k++) {
			byte[] pdf = plainPdf();
			TElMemoryStream stream = new TElMemoryStream(pdf, 0, pdf.length);
			TElPDFDocument document = new TElPDFDocument();
			document.open(stream);
			TElPDFPasswordSecurityHandler handler = new TElPDFPasswordSecurityHandler();
			document.setEncryptionHandler(handler);
			handler.setStreamEncryptionAlgorithm(cases[k][0]);
			handler.setStringEncryptionAlgorithm(cases[k][0]);
			if (cases[k][1] != 0)
				handler.setRevisionNumber(cases[k][1]);
			handler.setUserPassword("user");
			handler.setOwnerPassword("owner");
			document.encrypt();
			document.close(true);
			byte[] saved = stream.toByteArray();
			assertFalse(new String(saved, ISO_8859_1).contains("fr-FR"));

			stream = new TElMemoryStream(saved, 0, saved.length);
			document = new TElPDFDocument();
			document.open(stream);
			assertTrue(document.getEncrypted());
			assertFalse(document.getDecrypted());
			handler = (TElPDFPasswordSecurityHandler) document.getEncryptionHandler();
			handler.setOwnerPassword("wrong");
			handler.setUserPassword("wrong");
			assertFalse(handler.isOwnerPasswordValid());
			assertFalse(handler.isUserPasswordValid());
			try {
				document.decrypt();
				fail("decrypted with a wrong password");
			} catch (EElPDFPasswordSecurityHandlerError e) {
				assertEquals(721191, e.getErrorCode());
			}
			try {
				document.encrypt();
				fail("encrypted twice");
			} catch (EElPDFDocumentError e) {
				assertTrue(document.getEncrypted());
			}
			// odd cases open with the owner password
			if (k % 2 == 1) {
				handler.setOwnerPassword("owner");
				assertTrue(handler.isOwnerPasswordValid());
			} else {
				handler.setUserPassword("user");
				assertTrue(handler.isUserPasswordValid());
			}
			document.decrypt();
			assertTrue(document.getDecrypted());
			assertFalse(document.getEncrypted());
			assertTrue(pageText(document).contains("(Bordereau) Tj"));
			assertEquals("fr-FR", lang(document));
			document.close(true);

			saved = stream.toByteArray();
			assertTrue(new String(saved, ISO_8859_1).contains("(fr-FR)"));
			document = PDFDocumentTest.open(saved);
			assertFalse(document.getEncrypted());
			assertTrue(pageText(document).contains("(Bordereau) Tj"));
		}
	}

	@Test
	public void decryptsAndSignsInOneSave() {
		byte[] pdf = plainPdf();
		TElMemoryStream stream = new TElMemoryStream(pdf, 0, pdf.length);
		TElPDFDocument document = new TElPDFDocument();
		document.open(stream);
		TElPDFPasswordSecurityHandler handler = new TElPDFPasswordSecurityHandler();
		document.setEncryptionHandler(handler);
		handler.setStreamEncryptionAlgorithm(28673);
		handler.setStringEncryptionAlgorithm(28673);
		handler.setUserPassword("user");
		document.encrypt();
		document.close(true);

		document = new TElPDFDocument();
		document.open(stream);
		((TElPDFPasswordSecurityHandler) document.getEncryptionHandler()).setUserPassword("user");
		document.decrypt();
		// a handler that signs nothing: the signature dictionary and its update are still written
		document.getSignatureEntry(document.addSignature()).setHandler(new TElPDFSecurityHandler());
		document.close(true);

		// the file is rewritten whole and the signature appended, its Prev on the rewritten table
		String saved = new String(stream.toByteArray(), ISO_8859_1);
		String[] first = saved.substring(saved.indexOf("startxref")).split("\\s+");
		assertTrue(saved.contains("/Prev " + first[1]));
		document = PDFDocumentTest.open(stream.toByteArray());
		assertFalse(document.getEncrypted());
		assertEquals(1, document.getSignatureCount());
		assertTrue(pageText(document).contains("(Bordereau) Tj"));
		assertEquals("fr-FR", lang(document));
	}

	@Test
	public void encryptsForARecipientAndStopsAtTheLicenceCheckOnDecryption() {
		TElX509Certificate cert = new TElX509Certificate(null);
		assertEquals(0, cert.loadFromBufferPEM(PDFDocumentTest.CERT_PEM.getBytes(ISO_8859_1), ""));
		assertEquals(0, cert.loadKeyFromBufferPEM(PDFDocumentTest.KEY_PEM.getBytes(ISO_8859_1), ""));
		byte[] pdf = plainPdf();
		TElMemoryStream stream = new TElMemoryStream(pdf, 0, pdf.length);
		TElPDFDocument document = new TElPDFDocument();
		document.open(stream);
		TElPDFPublicKeySecurityHandler handler = new TElPDFPublicKeySecurityHandler();
		document.setEncryptionHandler(handler);
		handler.setStreamEncryptionAlgorithm(28679);
		handler.setStringEncryptionAlgorithm(28679);
		handler.getRecipientGroup(handler.addRecipientGroup()).addRecipient(cert);
		handler.setCustomName("Adobe.PPKLite");
		document.encrypt();
		document.close(true);
		byte[] saved = stream.toByteArray();
		assertFalse(new String(saved, ISO_8859_1).contains("fr-FR"));

		document = PDFDocumentTest.open(saved);
		assertTrue(document.getEncrypted());
		handler = (TElPDFPublicKeySecurityHandler) document.getEncryptionHandler();
		assertTrue(handler.getRecipientGroup(0).recipientInfoMatch(0, cert));
		TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
		storage.add(cert, true);
		handler.setCertStorage(storage);
		try {
			document.decrypt();
			fail("decrypted past the licence check");
		} catch (EElLicenseError e) {
			assertTrue(document.getEncrypted());
			assertFalse(document.getDecrypted());
		}
	}
}
