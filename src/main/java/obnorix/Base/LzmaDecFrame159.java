/*
 * Holds public int, buffer and result fields beside a TElLzmaDec array p, most paired with an
 * outer-prefixed twin.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class LzmaDecFrame159 extends FpcBaseRecordType
{
	public int bit;
	public int outerRange;
	public int range;
	public int bound;
	public int outerBound;
	public int outerCode;
	public int code;
	public int ttt;
	public int outerTtt;
	public int outerBit;
	public TElLzmaDec[] p;
	public int bufLimit;
	public int outerBufLimit;
	public int offs;
	public int outerOffs;
	public byte[] buf;
	public int bufPos;
	/**
	 * Both result fields start as ELzmaDummy.DUMMY_ERROR, not null, until something assigns them.
	 */
	public ELzmaDummy res = ELzmaDummy.DUMMY_ERROR, outerRes = ELzmaDummy.DUMMY_ERROR;
}
