package obnorix.PDF;

import obnorix.Base.ArrayList;
import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFFile.readObjs: the array or dictionary being filled, the mode (1 array, 2 dictionary), the pending key and its trailing bytes, and up to two integers held back as possible reference numbers.
 */
final class ReadObjsState extends FpcBaseRecordType
{
	public TElPDFArray a;
	public int mode;
	public String di;
	public byte[] di_sp;
	public int n;
	public TElPDFReal n1;
	public TElPDFReal n2;
	public boolean value;
	public String hiddenDi;
	public byte[] hiddenDiSp;
	public int hiddenN;
	public TElPDFReal hiddenN1;
	public TElPDFReal hiddenN2;
	public boolean hiddenValue;

	public ReadObjsState()
	{
	}
}
