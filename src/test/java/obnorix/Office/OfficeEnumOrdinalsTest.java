package obnorix.Office;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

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
}
