/*
 * Holds fourteen int fields, each beside an outer-prefixed twin, plus a TElLzmaDec array p that
 * has no twin.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class LzmaDecFrame69 extends FpcBaseRecordType
{
	public int outerCode;
	public int outerMatchByte;
	public int outerOffs;
	public int code;
	public int outerRange;
	public int range;
	public int matchByte;
	public int mask;
	public int outerBit;
	public int bit;
	public int offs;
	public TElLzmaDec[] p;
	public int outerProb;
	public int prob;
	public int outerProbLit;
	public int probLit;
	public int outerSymbol;
	public int symbol;
	public int outerBound;
	public int bound;
	public int outerMask;
	public int outerTtt;
	public int ttt;
	public int outerBuf;
	/**
	 * Unlike buf in LzmaDecFrame159, buf here is an int, not a byte array.
	 */
	public int buf;
	public int outerDistance2;
	public int distance2;
	public int outerDistance;
	public int distance;
}
