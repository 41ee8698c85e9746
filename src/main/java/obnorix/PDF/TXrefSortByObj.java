/*
 * Orders cross-reference entries by object number alone, so entries with equal ObjN compare equal
 * whatever their GenN.
 */
package obnorix.PDF;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

class TXrefSortByObj extends TObject implements Comparator<Object>
{
	@Override
	public final int compare(Object o1, Object o2)
	{
		return ((TElPDFXrefEntry)o1).ObjN - ((TElPDFXrefEntry)o2).ObjN;
	}

	public TXrefSortByObj()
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
