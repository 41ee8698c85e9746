package obnorix.Office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import obnorix.Base.TElMemoryStream;

/**
 * obnorix.Officesigner, Officequicksigner and Officeverifier number the document format with int
 * constants; each enum constant must have the ordinal of its component constant.
 */
public class OfficeEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// odfUnknown, odfBinary, odfOpenXML, odfOpenXPS, odfOpenDocument
		assertEquals(0, TSBOfficeDocumentFormat.dfUnknown.fpcOrdinal());
		assertEquals(1, TSBOfficeDocumentFormat.dfBinary.fpcOrdinal());
		assertEquals(2, TSBOfficeDocumentFormat.dfOpenXML.fpcOrdinal());
		assertEquals(3, TSBOfficeDocumentFormat.dfOpenXPS.fpcOrdinal());
		assertEquals(4, TSBOfficeDocumentFormat.dfOpenDocument.fpcOrdinal());
	}

	/**
	 * A UTF-8 string of exactly 4 bytes reads back with the field after it, and an offset added
	 * for the id just below an entry's start keeps every id of that entry on its own offset.
	 */
	@Test
	public void binaryRecordsKeepTheirValues() {
		TElOfficePowerPointPersistDirectoryAtom atom = new TElOfficePowerPointPersistDirectoryAtom();
		TElMemoryStream stream = new TElMemoryStream();
		atom.writeUTF8String(stream, "Deck");
		atom.writeInt32(stream, 7);
		stream.setPosition(0);
		assertEquals("Deck", atom.readUTF8String(stream));
		assertEquals(7, atom.readInt32(stream));

		atom.addPersistId(5, 500);
		atom.addPersistId(6, 600);
		atom.addPersistId(4, 400);
		assertEquals(400, atom.getOffsetById(4));
		assertEquals(500, atom.getOffsetById(5));
		assertEquals(600, atom.getOffsetById(6));
	}

	/**
	 * A stream encrypted from block 3 with the CryptoAPI RC4 handler decrypts to its text with a
	 * second handler that reads the saved encryption info, the password check coming first.
	 */
	@Test
	public void rc4CryptoAPIDecryptsALaterBlock() {
		byte[] plain = "Quarterly figures, sheet three".getBytes();
		TElOfficeBinaryRC4CryptoAPIEncryptionHandler writer = new TElOfficeBinaryRC4CryptoAPIEncryptionHandler(null);
		writer.setPassword("Secret1");
		writer.resetBlock(TSBOfficeBinaryDocumentType.dtSpreadsheet, 3, false);
		TElMemoryStream encrypted = new TElMemoryStream();
		writer.encryptBlock(new TElMemoryStream(plain, 0, plain.length), encrypted, plain.length, false);
		TElMemoryStream info = new TElMemoryStream();
		writer.saveToStream(info, TSBOfficeBinaryDocumentType.dtSpreadsheet);
		info.setPosition(0);
		encrypted.setPosition(0);

		TElOfficeBinaryRC4CryptoAPIEncryptionHandler reader = new TElOfficeBinaryRC4CryptoAPIEncryptionHandler(null);
		reader.loadFromStream(info, TSBOfficeBinaryDocumentType.dtSpreadsheet);
		reader.setPassword("Secret1");
		reader.resetBlock(TSBOfficeBinaryDocumentType.dtSpreadsheet, 3, false);
		TElMemoryStream decrypted = new TElMemoryStream();
		reader.decryptBlock(encrypted, decrypted, plain.length, false);
		assertEquals(new String(plain), new String(decrypted.toByteArray()));
	}

	/** An agile hash name read from the encryption info writes back as the same name. */
	@Test
	public void agileHashNamesRoundTrip() {
		for (String name : new String[] {"SHA256", "SHA3-256", "SHA3-384", "SHA3-512", "BLAKE2B-512"})
			assertEquals(name, SBOfficeSecurity.agileEncryptionHashAlgorithmToString(
					SBOfficeSecurity.agileEncryptionStringToHashAlgorithm(name)));
	}

	static int pptRecord(TElMemoryStream stream, int type, byte[] body) {
		int offset = (int) stream.getPosition();
		TElOfficePowerPointRecordHeader header = new TElOfficePowerPointRecordHeader();
		header.setRecordType((short) type);
		header.setRecordLength(body.length);
		header.saveToStream(stream);
		stream.write(body, 0, body.length);
		return offset;
	}

	static int pptEdit(TElMemoryStream stream, int persistId, int recordOffset, int lastEdit) {
		TElOfficePowerPointPersistDirectoryAtom directory = new TElOfficePowerPointPersistDirectoryAtom();
		directory.addPersistId(persistId, recordOffset);
		TElMemoryStream bytes = new TElMemoryStream();
		directory.saveToStream(bytes);
		int directoryOffset = pptRecord(stream, 0x1772, bytes.toByteArray());
		TElOfficePowerPointUserEditAtom edit = new TElOfficePowerPointUserEditAtom();
		edit.setOffsetLastEdit(lastEdit);
		edit.setOffsetPersistDirectory(directoryOffset);
		bytes = new TElMemoryStream();
		edit.saveToStream(bytes, false);
		return pptRecord(stream, 0xFF5, bytes.toByteArray());
	}

	/**
	 * A presentation saved twice (its current edit links to the first one) is encrypted into one
	 * edit whose records decrypt again.
	 */
	@Test
	public void incrementallySavedPresentationEncryptsAndDecrypts() {
		TElMemoryStream ppt = new TElMemoryStream();
		int firstEdit = pptEdit(ppt, 1, pptRecord(ppt, 0x3E8, "first slide".getBytes()), 0);
		int secondEdit = pptEdit(ppt, 2, pptRecord(ppt, 0x3E8, "second slide".getBytes()), firstEdit);
		TElOfficeBinaryDocument document = new TElOfficeBinaryDocument();
		document.FDocumentType = TSBOfficeBinaryDocumentType.dtPresentation;
		TElOfficeBinaryRC4CryptoAPIEncryptionHandler handler = new TElOfficeBinaryRC4CryptoAPIEncryptionHandler(null);
		handler.setPassword("Secret1");
		document.setEncryptionHandler(handler);
		document.FPPTOffsetToCurrentEdit = secondEdit;
		TElMemoryStream encrypted = new TElMemoryStream();
		document.encryptPowerPointDocument(ppt, encrypted);
		assertFalse(new String(encrypted.toByteArray()).contains("slide"));

		document.FPPTOffsetToCurrentEdit = document.FPPTNewOffsetToCurrentEdit;
		TElMemoryStream decrypted = new TElMemoryStream();
		document.decryptPowerPointDocument(encrypted, decrypted);
		String text = new String(decrypted.toByteArray());
		assertTrue(text.contains("first slide"));
		assertTrue(text.contains("second slide"));
	}
}
