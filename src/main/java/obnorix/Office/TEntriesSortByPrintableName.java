/*
 * Orders compound-file entries by the printable form of their names, as returned by
 * SBOfficeSecurity.getPrintableName, and compares them with SBOfficeXMLCore.wideCompareStrOrdinal.
 */
package obnorix.Office;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

class TEntriesSortByPrintableName extends TObject implements Comparator
{
	/**
	 * Both arguments must be TElCompoundFileCustomEntry instances, or Class.cast throws
	 * ClassCastException. The result is taken before the temporary strings are released.
	 */
	public final int compare(Object entry1, Object entry2)  {
		int Result;
		String printableName1;
		String printableName2;
		printableName1 = SBOfficeSecurity.getPrintableName((TElCompoundFileCustomEntry.class.cast( entry1).getName()));
		printableName2 = SBOfficeSecurity.getPrintableName((TElCompoundFileCustomEntry.class.cast( entry2).getName()));
		Result = SBOfficeXMLCore.wideCompareStrOrdinal(printableName1,printableName2);
		{
			String[] s = {printableName1};SBUtils.releaseString(s);printableName1 = s[0];}
		{
			String[] s = {printableName2};SBUtils.releaseString(s);printableName2 = s[0];}
		return Result;
	}

	public TEntriesSortByPrintableName()  {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
