/*
 * Orders name/value pairs by their FName strings using SBStrUtils.compareStr; every element
 * compared must be a TElPDFNameValuePair, or the cast throws.
 */
package obnorix.PDF;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;

class TEmbeddedFilesSortFunc extends TObject implements Comparator<Object>
{
	@Override
	public final int compare(Object a, Object b)
	{
		return SBStrUtils.compareStr(((TElPDFNameValuePair)a).FName.getStr(), ((TElPDFNameValuePair)b).FName.getStr());
	}

	public TEmbeddedFilesSortFunc()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
