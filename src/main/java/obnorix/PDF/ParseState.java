/*
 * Groups a TElStream, a byte array, an eof flag and a TElPDFFile owner as public fields. c and eof
 * also have hidden-prefixed copies of the same types.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElStream;

final class ParseState extends FpcBaseRecordType
{
	public byte[] hiddenC;
	public boolean hiddenEof;
	public TElPDFFile /* obnorix.PDF.TElPDFFile */ owner;
	public byte[] c;
	public boolean eof;
	public TElStream /* obnorix.Base.TElStream */ f;

	public ParseState ()
	{
	}

}
