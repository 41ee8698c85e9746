/*
 * Collects per-CID widths together with two further values, vx and vy, in five parallel arrays,
 * for single CIDs or CID ranges, and turns them into a PDF array. A range is written as five
 * numbers, "first last width vx vy", and each single CID as "cid [width vx vy]". Unlike
 * TElPDFMetricW, consecutive single CIDs are not merged, and no spacing bytes are set on the array
 * or its items.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElPDFMetricW2 extends TObject
{
	protected int[] FCIDFirst;
	protected int[] FCIDLast;
	protected int[] FWidth;
	protected int[] FVX;
	protected int[] FVY;
	/**
	 * Number of entries in use. All five arrays share this index and can be longer than it.
	 */
	protected int FCount;

	public TElPDFMetricW2()
	{
		super();
		FCIDFirst = new int[0];
		FCIDLast = new int[0];
		FWidth = new int[0];
		FVX = new int[0];
		FVY = new int[0];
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
		int[][] vx = new int[1][];
		vx[0] = FVX;
		SBUtils.releaseArray(vx);
		FVX = vx[0];
		int[][] vy = new int[1][];
		vy[0] = FVY;
		SBUtils.releaseArray(vy);
		FVY = vy[0];
		super.Destroy();
	}

	/**
	 * Stores a last CID of 0, which is the single-entry marker, so addRange with cidLast 0 gives
	 * the same output as add.
	 */
	public final void add(int cid, int width, int vx, int vy)
	{
		// grow the storage by a quarter when full
		if ((FWidth != null ? FWidth.length : 0) <= FCount)
		{
			// Each array grows to FCount + FCount/4 + 1 slots, so 8 grows to 11. Testing only
			// FWidth works because both resize blocks always resize all five arrays together.
			FCIDFirst = (int[])system.fpc_setlength_dynarr_generic(FCIDFirst, new int[FCount + (FCount >>> 2) + 1], false, true);
			FCIDLast = (int[])system.fpc_setlength_dynarr_generic(FCIDLast, new int[FCount + (FCount >>> 2) + 1], false, true);
			FWidth = (int[])system.fpc_setlength_dynarr_generic(FWidth, new int[FCount + (FCount >>> 2) + 1], false, true);
			FVX = (int[])system.fpc_setlength_dynarr_generic(FVX, new int[FCount + (FCount >>> 2) + 1], false, true);
			FVY = (int[])system.fpc_setlength_dynarr_generic(FVY, new int[FCount + (FCount >>> 2) + 1], false, true);
		}
		FCIDFirst[FCount] = cid;
		FCIDLast[FCount] = 0;
		FWidth[FCount] = width;
		FVX[FCount] = vx;
		FVY[FCount] = vy;
		FCount++;
	}

	public final void addRange(int cid, int cidLast, int width, int vx, int vy)
	{
		if ((FWidth != null ? FWidth.length : 0) <= FCount)
		{
			FCIDFirst = (int[])system.fpc_setlength_dynarr_generic(FCIDFirst, new int[FCount + (FCount >>> 2) + 1], false, true);
			FCIDLast = (int[])system.fpc_setlength_dynarr_generic(FCIDLast, new int[FCount + (FCount >>> 2) + 1], false, true);
			FWidth = (int[])system.fpc_setlength_dynarr_generic(FWidth, new int[FCount + (FCount >>> 2) + 1], false, true);
			FVX = (int[])system.fpc_setlength_dynarr_generic(FVX, new int[FCount + (FCount >>> 2) + 1], false, true);
			FVY = (int[])system.fpc_setlength_dynarr_generic(FVY, new int[FCount + (FCount >>> 2) + 1], false, true);
		}
		FCIDFirst[FCount] = cid;
		FCIDLast[FCount] = cidLast;
		FWidth[FCount] = width;
		FVX[FCount] = vx;
		FVY[FCount] = vy;
		FCount++;
	}

	/**
	 * Walks the entries in insertion order. With FCount 0 the loop is skipped and an empty array
	 * is returned. For example, add(5,1000,500,880) then addRange(10,20,1000,500,880) gives 5
	 * [1000 500 880] 10 20 1000 500 880.
	 */
	protected final TElPDFArray createWidthArray(TElPDFDocument doc)
	{
		TElPDFArray result = new TElPDFArray(doc.FPDFFile);
		// Rendering is off while the array is filled and is switched back on at the end.
		result.setRender(false);
		int last = FCount - 1;
		if (last >= 0)
		{
			int i = -1;
			for (;;)
			{
				i += 1;
				if (FCIDLast[i] != 0)
				{
					TElPDFReal r1 = new TElPDFReal(doc.FPDFFile);
					r1.setIntValue(FCIDFirst[i]);
					result.add(r1);
					TElPDFReal r2 = new TElPDFReal(doc.FPDFFile);
					r2.setIntValue(FCIDLast[i]);
					result.add(r2);
					TElPDFReal r3 = new TElPDFReal(doc.FPDFFile);
					r3.setIntValue(FWidth[i]);
					result.add(r3);
					TElPDFReal r4 = new TElPDFReal(doc.FPDFFile);
					r4.setIntValue(FVX[i]);
					result.add(r4);
					TElPDFReal r5 = new TElPDFReal(doc.FPDFFile);
					r5.setIntValue(FVY[i]);
					result.add(r5);
				}
				else
				{
					TElPDFReal r0 = new TElPDFReal(doc.FPDFFile);
					r0.setIntValue(FCIDFirst[i]);
					result.add(r0);
					// Each single CID gets its own three-element array, even when the next CID
					// follows directly.
					TElPDFArray arr = new TElPDFArray(doc.FPDFFile);
					arr.setRender(true);
					SBPDFCore.addIntObjectToArray(arr, FWidth[i]);
					SBPDFCore.addIntObjectToArray(arr, FVX[i]);
					SBPDFCore.addIntObjectToArray(arr, FVY[i]);
					result.add(arr);
				}
				if (last <= i)
					break;
			}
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
