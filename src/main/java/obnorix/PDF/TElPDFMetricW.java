/*
 * Collects widths keyed by CID, either one CID with one width or a range of CIDs sharing one
 * width, in three parallel arrays, and turns them into a PDF array. createWidthArray writes each
 * range as "first last width". It folds runs of consecutive single CIDs into "first [w1 w2 ...]",
 * keeping insertion order without sorting.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElPDFMetricW extends TObject
{
	protected int[] FCIDFirst;
	protected int[] FCIDLast;
	protected int[] FWidth;
	/**
	 * Number of entries in use. The arrays can be longer, because they grow ahead of need.
	 */
	protected int FCount;

	public TElPDFMetricW()
	{
		super();
		FCIDFirst = new int[0];
		FCIDLast = new int[0];
		FWidth = new int[0];
		FCount = 0;
	}

	public void Destroy()
	{
		int[][] cidFirst = new int[1][];
		cidFirst[0] = FCIDFirst;
		SBUtils.releaseArray(cidFirst);
		FCIDFirst = cidFirst[0];
		int[][] cidLast = new int[1][];
		cidLast[0] = FCIDLast;
		SBUtils.releaseArray(cidLast);
		FCIDLast = cidLast[0];
		int[][] widths = new int[1][];
		widths[0] = FWidth;
		SBUtils.releaseArray(widths);
		FWidth = widths[0];
		super.Destroy();
	}

	/**
	 * A last CID of 0 marks a single entry, so addRange with cidLast 0 is stored and written the
	 * same way as add.
	 */
	public final void add(int cid, int width)
	{
		// grow the storage by a quarter when full
		if ((FWidth != null ? FWidth.length : 0) <= FCount)
		{
			// The new length is FCount + FCount/4 + 1, so 0 grows to 1, 4 to 6 and 8 to 11. Only
			// FWidth is tested, which works because all three arrays are resized together and keep
			// equal lengths.
			FCIDFirst = (int[])system.fpc_setlength_dynarr_generic(FCIDFirst, new int[FCount + (FCount >>> 2) + 1], false, true);
			FCIDLast = (int[])system.fpc_setlength_dynarr_generic(FCIDLast, new int[FCount + (FCount >>> 2) + 1], false, true);
			FWidth = (int[])system.fpc_setlength_dynarr_generic(FWidth, new int[FCount + (FCount >>> 2) + 1], false, true);
		}
		FCIDFirst[FCount] = cid;
		FCIDLast[FCount] = 0;
		FWidth[FCount] = width;
		FCount++;
	}

	public final void addRange(int cid, int cidLast, int width)
	{
		if ((FWidth != null ? FWidth.length : 0) <= FCount)
		{
			FCIDFirst = (int[])system.fpc_setlength_dynarr_generic(FCIDFirst, new int[FCount + (FCount >>> 2) + 1], false, true);
			FCIDLast = (int[])system.fpc_setlength_dynarr_generic(FCIDLast, new int[FCount + (FCount >>> 2) + 1], false, true);
			FWidth = (int[])system.fpc_setlength_dynarr_generic(FWidth, new int[FCount + (FCount >>> 2) + 1], false, true);
		}
		FCIDFirst[FCount] = cid;
		FCIDLast[FCount] = cidLast;
		FWidth[FCount] = width;
		FCount++;
	}

	protected final TElPDFArray createWidthArray(TElPDFDocument doc)
	{
		TElPDFArray result = new TElPDFArray(doc.FPDFFile);
		result.setBefore(SBUtils.emptyArray());
		result.setAfter(SBUtils.bytesOfString(doc.FPDFFile.getNewLine()));
		result.setBetween(TByteArrayConst.assign(SBConstants.SpaceByteArray));
		int i = 0;
		// Rendering stays off while items are added and is turned back on before returning.
		result.setRender(false);
		while (FCount > i)
		{
			// A run continues only while the next entry is also single and its CID is exactly one
			// higher. For example, add(10,500), add(11,600), addRange(20,30,1000), add(40,700)
			// gives 10 [500 600] 20 30 1000 40 [700].
			if (FCIDLast[i] == 0)
			{
				TElPDFReal r1 = new TElPDFReal(doc.FPDFFile);
				r1.setIntValue(FCIDFirst[i]);
				r1.setAfter(SBUtils.emptyArray());
				result.add(r1);
				TElPDFArray arr = new TElPDFArray(doc.FPDFFile);
				arr.setRender(true);
				arr.setBetween(TByteArrayConst.assign(SBConstants.SpaceByteArray));
				arr.setBefore(SBUtils.emptyArray());
				arr.setAfter(SBUtils.emptyArray());
				SBPDFCore.addIntObjectToArray(arr, FWidth[i]);
				// consecutive single CIDs share one width array
				while (((i + 1) < FCount) && (FCIDLast[i + 1] == 0) && (FCIDFirst[i] + 1 == FCIDFirst[i + 1]))
				{
					i++;
					SBPDFCore.addIntObjectToArray(arr, FWidth[i]);
				}
				// Clears each width's trailing bytes so only the space set by setBetween separates
				// them inside the brackets.
				int last = (int)(arr.getCount() - 1);
				if (last >= 0)
				{
					int j = -1;
					for (;;)
					{
						j += 1;
						arr.getItems(j).setAfter(SBUtils.emptyArray());
						if (last <= j)
							break;
					}
				}
				result.add(arr);
			}
			else
			{
				// A range becomes three numbers at the top level rather than a nested array.
				TElPDFReal r1 = new TElPDFReal(doc.FPDFFile);
				r1.setIntValue(FCIDFirst[i]);
				r1.setAfter(SBUtils.emptyArray());
				result.add(r1);
				TElPDFReal r2 = new TElPDFReal(doc.FPDFFile);
				r2.setIntValue(FCIDLast[i]);
				r2.setAfter(SBUtils.emptyArray());
				result.add(r2);
				TElPDFReal r3 = new TElPDFReal(doc.FPDFFile);
				r3.setIntValue(FWidth[i]);
				r3.setAfter(SBUtils.emptyArray());
				result.add(r3);
			}
			i++;
		}
		result.setRender(true);
		return result;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
