/*
 * Pairs an ArrayList with a TElStream as public fields; both start null because the constructor is
 * empty.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.ArrayList;
import obnorix.Base.TElStream;

final class StreamFrame extends FpcBaseRecordType
{
	public ArrayList /* obnorix.Base.ArrayList */ ar;
	public TElStream /* obnorix.Base.TElStream */ f;

	public StreamFrame ()
	{
	}

}
