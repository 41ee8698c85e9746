package obnorix.PDF;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * obnorix.PDFWidget numbers the widget anchor and background style with int constants; each enum
 * constant must have the ordinal of its component constant.
 */
public class PDFEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// PDFWidget.ppaDefault .. ppaCenter
		assertEquals(0, TSBPDFWidgetPositionAnchor.ppaDefault.fpcOrdinal());
		assertEquals(1, TSBPDFWidgetPositionAnchor.ppaBottomLeft.fpcOrdinal());
		assertEquals(2, TSBPDFWidgetPositionAnchor.ppaBottomRight.fpcOrdinal());
		assertEquals(3, TSBPDFWidgetPositionAnchor.ppaTopLeft.fpcOrdinal());
		assertEquals(4, TSBPDFWidgetPositionAnchor.ppaTopRight.fpcOrdinal());
		assertEquals(5, TSBPDFWidgetPositionAnchor.ppaCenter.fpcOrdinal());
		// PDFWidget.pwbsDefault, pwbsNoBackground, pwbsCustom
		assertEquals(0, TSBPDFWidgetBackgroundStyle.pbsDefault.fpcOrdinal());
		assertEquals(1, TSBPDFWidgetBackgroundStyle.pbsNoBackground.fpcOrdinal());
		assertEquals(2, TSBPDFWidgetBackgroundStyle.pbsCustom.fpcOrdinal());
	}
}
