package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of SBZUncompressUnit.inflate shared with its bit and output helpers: the stream and its
 * state, the bits taken by the code last looked up, and the output index from which the adler32
 * check has not yet been taken.
 */
final class SBZUncompressUnitNestedVars195 extends FpcBaseRecordType
{
	public TZStreamRec strm;
	public inflate_state_s state;
	public int used;
	public int outStart;

	public SBZUncompressUnitNestedVars195()
	{
		super();
	}
}
