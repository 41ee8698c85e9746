package obnorix.PDF;

import obnorix.Base.ArrayList;
import obnorix.Base.TElStream;
import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFFile.writeXrefTable shared with its subsection writers: the output stream and the list of cross-reference entries.
 */
final class XrefWriteState extends FpcBaseRecordType
{
	public TElStream f;
	public ArrayList ar;

	public XrefWriteState()
	{
	}
}
