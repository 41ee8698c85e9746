/*
 * Orders cross-reference entries by ascending file offset.
 */
package obnorix.PDF;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

class TXrefSortByOfs extends TObject implements Comparator<Object>
{
	@Override
	public final int compare(Object o1, Object o2)
	{
		long l1, l2;

		l1 = ((TElPDFXrefEntry)o1).Ofs;
		l2 = ((TElPDFXrefEntry)o2).Ofs;
		
		// The long difference is cast to int: offsets 1500 and 400 give 1100, so o1 sorts after
		// o2.
		return (int)(l1 - l2);
	}

	public TXrefSortByOfs()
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
