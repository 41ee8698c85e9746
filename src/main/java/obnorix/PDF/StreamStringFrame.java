/*
 * Holds a TElPDFDocument owner and two boolean flags, IncludeStreams and IncludeStrings, which
 * both default to false.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class StreamStringFrame extends FpcBaseRecordType
{
	public TElPDFDocument /* obnorix.PDF.TElPDFDocument */ owner;
	public boolean IncludeStreams;
	public boolean IncludeStrings;

	public StreamStringFrame ()
	{
	}

}
