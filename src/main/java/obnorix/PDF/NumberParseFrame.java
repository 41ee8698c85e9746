/*
 * Holds working values as public fields: strings, byte arrays, ints, two TElPDFReal references, a
 * TElPDFArray and a boolean. Each is duplicated under a hidden prefix except a and mode. The class
 * has no methods, so users set and read these fields directly.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class NumberParseFrame extends FpcBaseRecordType
{
	public String hiddenDi;
	public byte[] hiddenDiSp;
	public int hiddenN;
	public TElPDFReal /* obnorix.PDF.TElPDFReal */ hiddenN1;
	public TElPDFReal /* obnorix.PDF.TElPDFReal */ hiddenN2;
	public boolean hiddenValue;
	public TElPDFArray /* obnorix.PDF.TElPDFArray */ a;
	public String di;
	public byte[] di_sp;
	public int mode;
	public int n;
	public TElPDFReal /* obnorix.PDF.TElPDFReal */ n1;
	public TElPDFReal /* obnorix.PDF.TElPDFReal */ n2;
	public boolean value;

	public NumberParseFrame ()
	{
	}

}
