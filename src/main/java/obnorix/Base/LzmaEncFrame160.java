/*
 * Holds only a public int array, ProbPrices, which stays null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class LzmaEncFrame160 extends FpcBaseRecordType
{
	public int[] ProbPrices;
	
	public LzmaEncFrame160()
	{
	}
}
