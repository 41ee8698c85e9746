/*
 * Orders relationships by their ID strings, compared with SBOfficeXMLCore.wideCompareStrOrdinal.
 */
package obnorix.Office;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

class TRelationshipSortById extends TObject implements Comparator
{
	/**
	 * Both arguments must be TElOfficeOpenXMLRelationship instances, or Class.cast throws
	 * ClassCastException. The IDs are released only after the result is computed.
	 */
	public final int compare(Object r1, Object r2)  {
		int Result;
		String id1;
		String id2;
		id1 = (TElOfficeOpenXMLRelationship.class.cast( r1).getID());
		id2 = (TElOfficeOpenXMLRelationship.class.cast( r2).getID());
		Result = SBOfficeXMLCore.wideCompareStrOrdinal(id1,id2);
		{
			String[] s = {id1};SBUtils.releaseString(s);id1 = s[0];}
		{
			String[] s = {id2};SBUtils.releaseString(s);id2 = s[0];}
		return Result;
	}

	public TRelationshipSortById()  {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
