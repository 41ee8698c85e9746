/*
 * Holds, with no behavior, an owner document plus two TElPDFObject references (AcroForm, Page), an
 * int array (EncodingDiff) and five ints. Every field except owner also appears under a
 * hidden-prefixed name of the same type. Ints start at zero and references start at null, because
 * the constructor assigns nothing.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class AcroFormFrame extends FpcBaseRecordType
{
	public TElPDFObject /* obnorix.PDF.TElPDFObject */ hiddenAcroForm;
	public int hiddenEncodingCount;
	public int[] hiddenEncodingDiff;
	public int hiddenFirstChar;
	public TElPDFObject /* obnorix.PDF.TElPDFObject */ hiddenPage;
	public int hiddenWidgetHeight;
	public int hiddenWidgetRotate;
	public int hiddenWidgetWidth;
	public TElPDFDocument /* obnorix.PDF.TElPDFDocument */ owner;
	public TElPDFObject /* obnorix.PDF.TElPDFObject */ AcroForm;
	public int EncodingCount;
	public int[] EncodingDiff;
	public int FirstChar;
	public TElPDFObject /* obnorix.PDF.TElPDFObject */ Page;
	public int WidgetHeight;
	public int WidgetRotate;
	public int WidgetWidth;

	public AcroFormFrame ()
	{
	}

}
