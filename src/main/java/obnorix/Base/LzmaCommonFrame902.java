/*
 * Holds public working fields for a TElMatchFinderMt: ints, byte buffers and int hash arrays, each
 * paired with an outer-prefixed twin except num.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class LzmaCommonFrame902 extends FpcBaseRecordType
{
	public int outerCur;
	public int cur;
	public int outerH3;
	public int h3;
	public int outerH2;
	public int h2;
	public int num;
	public byte[] outerBufBase;
	public byte[] bufBase;
	public int[] outerHash;
	public int[] hash;
	public TElMatchFinderMt outerP;
	public TElMatchFinderMt p;
	
	public LzmaCommonFrame902()
	{
	}
}
