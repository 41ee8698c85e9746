/*
 * Orders cross-reference entries by generation number, then object number, the same order
 * TElPDFXRefs keeps.
 */
package obnorix.PDF;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

class TXrefSortByGen extends TObject implements Comparator<Object>
{
	@Override
	public final int compare(Object o1, Object o2)
	{
		int i1 = 0;
		int i2 = 0;

		if (((TElPDFXrefEntry)o2).GenN != ((TElPDFXrefEntry)o1).GenN)
		{
			i1 = ((TElPDFXrefEntry)o2).GenN;
			i2 = ((TElPDFXrefEntry)o1).GenN;
		}
		else
		{
			i1 = ((TElPDFXrefEntry)o2).ObjN;
			i2 = ((TElPDFXrefEntry)o1).ObjN;
		}

		// The values are read swapped and subtracted back, so this is o1 minus o2: o1 (gen 0, obj
		// 7) and o2 (gen 0, obj 3) give 4, so o1 sorts after o2.
		return i2 - i1;
	}

	public TXrefSortByGen()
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
