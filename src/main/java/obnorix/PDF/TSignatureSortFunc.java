/*
 * Orders signatures by the original file offset of their PDF objects.
 */
package obnorix.PDF;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

class TSignatureSortFunc extends TObject implements Comparator<Object>
{
	@Override
	public final int compare(Object a, Object b)
	{
		int result = 0;
		
		// Equal objects give 0 without reading offsets; otherwise offsets 1200 and 800 give 400,
		// so a sorts after b.
		if (!a.equals(b))
			result = (int)(((TElPDFSignature)a).getPDFObject().getOrigOffset() - 
				       ((TElPDFSignature)b).getPDFObject().getOrigOffset());
		return result;
	}

	public TSignatureSortFunc()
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
