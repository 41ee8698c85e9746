/*
 * Holds one public int array, ProbPrices, null until assigned, and nothing else.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class LzmaEncFrame155 extends FpcBaseRecordType
{
	public int[] ProbPrices;
	
	public LzmaEncFrame155()
	{
	}
}
