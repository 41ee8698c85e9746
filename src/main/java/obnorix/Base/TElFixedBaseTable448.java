/*
 * Precomputes and caches tables of multiples of a group base point for fixed-base scalar
 * multiplication. Two shared instances, one per base point, are created lazily under the global
 * lock and registered with SBUtils. The constructor only stores the base point in affine,
 * extensible and twisted extensible form. Each table is built on first need by a require method,
 * which tests for an empty array, takes the global lock, tests again and calls the matching
 * precompute method. The precompute methods fill a local array and assign the volatile field last,
 * so an empty field means the table is not built yet.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElFixedBaseTable448  extends TObject 
{
	/**
	 * Comb table from precomputeTwistedFixedBase: n << (t-1) twisted Niels points scaled by 1/Z,
	 * so 64 entries with the 8, 4, 14 used by requireTwistedFixedBase.
	 */
	protected volatile TSBGroupElement448_TwistedNiels[] FTwistedNielsTable;
	/**
	 * Odd multiples P, 3P, 5P, ... of the twisted base, 1 << FWnafBitsPre entries, each scaled by
	 * the inverse of its Z.
	 */
	protected volatile TSBGroupElement448_TwistedNiels[] FWnaf;
	protected TSBGroupElement448_Affine FBasePoint = new TSBGroupElement448_Affine();
	/**
	 * 28 words in two 14-word halves: the reduced comb constant, and its adjusted difference with
	 * the group order, placed by the constant's parity.
	 */
	protected int[] FScalarAdjustments;
	protected int FN; // Fixed base params
	protected int FT; // Fixed base params
	protected int FS; // Fixed base params
	/**
	 * 448 entries, where entry i is the extensible base point doubled i times.
	 */
	protected volatile TSBGroupElement448_Extensible[] FDoubleExtensibleTable;
	protected TSBGroupElement448_Extensible FExtBasePoint = new TSBGroupElement448_Extensible();
	protected TSBGroupElement448_TwistedExtensible FTwExtBasePoint = new TSBGroupElement448_TwistedExtensible();
	protected int FWnafBitsPre;

	/**
	 * The unlocked null test skips the lock once the instance exists. The test repeated inside the
	 * lock stops two threads that both saw null from each creating an instance.
	 */
	public static TElFixedBaseTable448 getInstance()
	{
		TSBGroupElement448_Affine BasePoint;

		BasePoint = new TSBGroupElement448_Affine();
		if (SBEdMath.G_FixedBaseTable448 == null)
		{
			SBUtils.acquireGlobalLock(); // check the variable again inside a critical section
			try
			{
				if (SBEdMath.G_FixedBaseTable448 == null)
				{
					SBEdMath.ge448_BasePoint(/* out */ BasePoint);
					SBEdMath.G_FixedBaseTable448 = new TElFixedBaseTable448(BasePoint);
					SBUtils.registerGlobalObject(SBEdMath.G_FixedBaseTable448);
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return SBEdMath.G_FixedBaseTable448;
	}

	/**
	 * Works like getInstance but takes its base from ge448_BasePoint_Goldilocks and caches it in a
	 * separate global.
	 */
	public static TElFixedBaseTable448 getGoldilocksInstance()
	{
		TSBGroupElement448_Affine BasePoint;

		BasePoint = new TSBGroupElement448_Affine();
		if (SBEdMath.G_FixedBaseTable448_Goldilocks == null)
		{
			SBUtils.acquireGlobalLock(); // check the variable again inside a critical section
			try
			{
				if (SBEdMath.G_FixedBaseTable448_Goldilocks == null)
				{
					SBEdMath.ge448_BasePoint_Goldilocks(/* out */ BasePoint);
					SBEdMath.G_FixedBaseTable448_Goldilocks = new TElFixedBaseTable448(BasePoint);
					SBUtils.registerGlobalObject(SBEdMath.G_FixedBaseTable448_Goldilocks);
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return SBEdMath.G_FixedBaseTable448_Goldilocks;
	}

	/**
	 * No table is built here, so construction is cheap and each table costs work only when its
	 * require method first runs.
	 */
	public TElFixedBaseTable448(TSBGroupElement448_Affine ABasePoint)
	{
		SBEdMath.ge448_Affine_Copy(/* out */ FBasePoint, ABasePoint);
		SBEdMath.ge448_AffineToExtensible(/* out */ FExtBasePoint, ABasePoint);
		SBEdMath.ge448_TwistEven(/* out */ FTwExtBasePoint, FExtBasePoint);
	}

	@Override
	public void Destroy()
	{
		// Emptying the tables means any later require call rebuilds them.
		FTwistedNielsTable = new TSBGroupElement448_TwistedNiels[0];
		FWnaf = new TSBGroupElement448_TwistedNiels[0];
		FDoubleExtensibleTable = new TSBGroupElement448_Extensible[0];
		// FScalarAdjustments goes to SBUtils.releaseArray through a one-slot holder so the callee
		// can replace the reference, which is then written back.
		int[][] scalarAdjustmentsRef = new int[1][];
		system.fpc_initialize_array_dynarr(scalarAdjustmentsRef, 0);
		scalarAdjustmentsRef[0] = FScalarAdjustments;
		SBUtils.releaseArray(scalarAdjustmentsRef, 0);
		FScalarAdjustments = scalarAdjustmentsRef[0];
		super.Destroy();
	}

	/**
	 * Uses n = 8, t = 4, s = 14, so n*t*s = 448 passes the 446 check. The second length test under
	 * the lock stops a thread that waited for the lock from rebuilding a table another thread just
	 * finished.
	 */
	protected final void requireTwistedFixedBase()
	{
		if ((FTwistedNielsTable != null ? FTwistedNielsTable.length : 0) == 0)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if ((FTwistedNielsTable != null ? FTwistedNielsTable.length : 0) == 0)
					precomputeTwistedFixedBase(8, 4, 14);
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
	}

	/**
	 * Width 5 gives 32 entries, the odd multiples P through 63P.
	 */
	protected final void requireTwistedFixedBaseWnaf()
	{
		if ((FWnaf != null ? FWnaf.length : 0) == 0)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if ((FWnaf != null ? FWnaf.length : 0) == 0)
					precomputeTwistedFixedBaseWnaf(5);
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
	}

	protected final void requireDoubleExtensibleTable()
	{
		if ((FDoubleExtensibleTable != null ? FDoubleExtensibleTable.length : 0) == 0)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if ((FDoubleExtensibleTable != null ? FDoubleExtensibleTable.length : 0) == 0)
					precomputeDoubleExtensibleTable();
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
	}

	/**
	 * Starts from the untwisted extensible base and doubles once per slot, so table[i] is 2^i
	 * times the base for i from 0 to 447.
	 */
	protected final void precomputeDoubleExtensibleTable()
	{
		int i;
		TSBGroupElement448_Extensible P;

		P = new TSBGroupElement448_Extensible();
		// Repeats the emptiness test so a direct call on a built table does nothing.
		if ((FDoubleExtensibleTable != null ? FDoubleExtensibleTable.length : 0) == 0)
		{
		    SBEdMath.ge448_Extensible_Copy(P, FExtBasePoint);

			TSBGroupElement448_Extensible[] newTable = new TSBGroupElement448_Extensible[448];
			system.fpc_initialize_array_record(newTable, 0, new TSBGroupElement448_Extensible());
			TSBGroupElement448_Extensible[] table = (TSBGroupElement448_Extensible[])system.fpc_setlength_dynarr_jrecord(FDoubleExtensibleTable, newTable, false);
			SBEdMath.ge448_Extensible_Copy((table[0]), P);
			for (i = 1; i <= (table != null ? table.length : 0) - 1; i++)
			{
				SBEdMath.ge448_DoubleExtensible(P);
				SBEdMath.ge448_Extensible_Copy(table[i], P);
			}
			FDoubleExtensibleTable = table;
		}
	}

	// Precomputation and initialization for fixed-base algorithm
	protected final int precomputeTwistedFixedBase( int n, int t, int s )
	// n - width of comb
	// t - number of combs
	// s - number of spacings between bits in comb
	{
		int j;
		int i;
		int[][] a_matrix;
		int[][] b_matrix;
		int[] prod = new int[16];
		TSBGroupElement448_TwistedExtensible T = new TSBGroupElement448_TwistedExtensible();
		TSBGroupElement448_TwistedExtensible U = new TSBGroupElement448_TwistedExtensible();
		TSBGroupElement448_TwistedProjectiveNiels Tp = new TSBGroupElement448_TwistedProjectiveNiels();
		TSBGroupElement448_TwistedProjectiveNiels[] twTable;
		TSBGroupElement448_TwistedNiels[] twNielsTable;
		int[] s_array;
		int k_mod;
		int k_next;
		int k_ev;
		int k_xor;
		int k_odd;
		int Result;

		Result = 0;
		twTable = new TSBGroupElement448_TwistedProjectiveNiels[0];
		system.fpc_initialize_array_record(twTable, 0, new TSBGroupElement448_TwistedProjectiveNiels());
		a_matrix = new int[0][];
		b_matrix = new int[0][];
		twNielsTable = new TSBGroupElement448_TwistedNiels[0];
		system.fpc_initialize_array_record(twNielsTable, 0, new TSBGroupElement448_TwistedNiels());
		s_array = new int[0];

		// A parameter below one, or n*t*s below 446, returns 0 with nothing built or stored, so a
		// later require call tries again.
		if (n < 1)
			return Result;
		if (t < 1)
			return Result;
		if (s < 1)
			return Result;
		if (n * t * s < 446)
			return Result;

		// The order constants used by the reduction and subtraction below are set up on first use.
		if ((SBEdMath.G_Curve448_PrimeOrder.PrimeLow != null ? SBEdMath.G_Curve448_PrimeOrder.PrimeLow.length : 0) == 0)
			SBEdMath.initializeCurve448Order();

		FN = n;
		FT = t;
		FS = s;
		SBEdMath.ge448_TwistedExtensible_Copy(T, FTwExtBasePoint);
// Constructs table of niels coordinates used for mixed addition.
		TSBGroupElement448_TwistedProjectiveNiels[] newTwTable = new TSBGroupElement448_TwistedProjectiveNiels[t - 1];
		system.fpc_initialize_array_record(newTwTable, 0, new TSBGroupElement448_TwistedProjectiveNiels());
		twTable = (TSBGroupElement448_TwistedProjectiveNiels[])system.fpc_setlength_dynarr_jrecord(twTable, newTwTable, false);
		a_matrix = (int[][])system.fpc_setlength_dynarr_multidim(a_matrix, new int[n << (t - 1)][16], false, 2, 'I');
		b_matrix = (int[][])system.fpc_setlength_dynarr_multidim(b_matrix, new int[n << (t - 1)][16], false, 2, 'I');
		TSBGroupElement448_TwistedNiels[] newNielsTable = new TSBGroupElement448_TwistedNiels[n << (t - 1)];
		system.fpc_initialize_array_record(newNielsTable, 0, new TSBGroupElement448_TwistedNiels());
		twNielsTable = (TSBGroupElement448_TwistedNiels[])system.fpc_setlength_dynarr_jrecord(twNielsTable, newNielsTable, false);
		FScalarAdjustments = (int[])system.fpc_setlength_dynarr_generic(FScalarAdjustments, new int[28], false, true);
		// s_array has (n*t*s)/32 + 1 words; with 8, 4, 14 that is 15 words of all ones, and the
		// next step adds 1 at bit (n*t*s) % 32 of the top word, here bit 0 of word 14.
		s_array = (int[])system.fpc_setlength_dynarr_generic(s_array, new int[(n * t * s) / 32 + 1], false, true);
		for (i = 0; i <= (n * t * s) / 32; i++)
			s_array[i] = 0xFFFFFFFF;
		s_array[(n * t * s) / 32] += (1 << ((n * t * s) % 32));
		int[][] sArrayRef = new int[1][];
		system.fpc_initialize_array_dynarr(sArrayRef, 0);
		sArrayRef[0] = s_array;
		// The value is reduced modulo the group order through a one-slot holder so the reducer can
		// replace the array.
		SBEdMath.sc448_BarrettReduce(/* var */ sArrayRef, (n * t * s) / 32 + 1, 0/* SubResult*/, SBEdMath.G_Curve448_PrimeOrder);
		s_array = sArrayRef[0];

		// k_mod is the parity of the reduced value; k_next picks the half at offset 0 or 14
		// matching that parity, and k_odd the other half.
		k_mod = s_array[0] & 1;

		k_next = k_mod * 14;
		k_odd = (~s_array[0] & 1) * 14;
		for (i = 0; i <= 13; i++)
			FScalarAdjustments[k_next + i] = s_array[i];
		int[][] adjustmentsRef = new int[1][];
		system.fpc_initialize_array_dynarr(adjustmentsRef, 0);
		adjustmentsRef[0] = FScalarAdjustments;
		// The other half receives the result of sc448_SubNrExtPacked on the reduced value and the
		// order's low words.
		SBEdMath.sc448_SubNrExtPacked(/* var */ adjustmentsRef, k_odd, s_array, 14, SBEdMath.G_Curve448_PrimeOrder.PrimeLow, SBEdMath.G_Curve448_PrimeOrder.LowWordsCount, -1);
		FScalarAdjustments = adjustmentsRef[0];
		// This test holds whenever PrimeShift is nonzero, and then adds 1 << PrimeShift to the top
		// word of that half.
		if ((0x80000000 ^ SBEdMath.G_Curve448_PrimeOrder.PrimeShift) > 0x80000000)
			FScalarAdjustments[k_odd + SBEdMath.G_Curve448_PrimeOrder.WordsCount - 1] += (1 << SBEdMath.G_Curve448_PrimeOrder.PrimeShift);

//pre comp of the general skeleton
		for (k_mod = 0; k_mod <= n - 1; k_mod++)
		{
			// With k_mod reused as the comb counter, U becomes the sum of t teeth, each tooth s
			// doublings past the previous one. twTable[i] keeps twice tooth i for the sign flips
			// below. T ends each comb s doublings past its last tooth, so comb k starts at
			// 2^(s*t*k) times the base.
			for (i = 0; i <= t - 1; i++)
			{
				if (i == 0)
					SBEdMath.ge448_TwistedExtensible_Copy(U, T);
                else
				{
					SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(Tp, T);
					SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(U, Tp);
				}

				// The last tooth of the last comb needs no further doublings, so the loop stops
				// right after adding it.
				if ((t - 1 == i) && (k_mod == n - 1))
					break;

				SBEdMath.ge448_DoubleTwistedExtensible(T);

				if (t - 1 > i)
					SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(twTable[i], T);

				for (j = 0; j <= s - 2; j++)
					SBEdMath.ge448_DoubleTwistedExtensible(T);
			}

			// Walks the 2^(t-1) sign patterns of teeth 0..t-2 in Gray-code order, so each step
			// changes U by one addition or subtraction. A set bit b in k_ev means tooth b is
			// currently negative.
			for (i = 0; i <= (1 << (t - 1)) - 1; i++)
			{
				k_ev = (i >> 1) ^ i;
				// k_xor has the t-1 low bits set with k_mod above them, so comb k_mod fills slots
				// from k_mod << (t-1) upward; for example t = 4, k_mod = 1 gives k_xor = 15, and i
				// = 0 (all teeth positive) lands in slot 15.
				k_xor = ((k_mod + 1) << (t - 1)) - 1;
				k_odd = k_xor ^ k_ev;

				SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(Tp, U);
				SBEdMath.ge448_TwistedNiels_Copy(/* var */twNielsTable[k_odd], Tp.N);
				// Each Z is saved so that all entries can be normalized with one batched
				// inversion.
				SBEdMath.fe448_Copy(/* var */a_matrix[k_odd], Tp.Z);

				if (i == (1 << (t - 1)) - 1)
					continue;

				// index of the bit that changes in the next Gray code value
				j = ((i + 1) >> 1) ^ (i + 1) ^ k_ev;
				k_odd = 0;
				while (j > 1)
				{
					j = j >> 1;
					k_odd++;
				}

				// Adding twice a negative tooth makes it positive, and subtracting twice a
				// positive one makes it negative. Example: going from i = 0 to 1 sets bit 0 of
				// k_ev, and that bit was clear, so twTable[0] is subtracted.
				if ((k_ev & (1 << k_odd)) > 0)
					SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(U, twTable[k_odd]);
				else
					SBEdMath.ge448_SubTwistedPNielsFromTwistedExtensible(U, twTable[k_odd]);
			}
		}

		int[][][] bMatrixRef = new int[1][][];
		system.fpc_initialize_array_dynarr(bMatrixRef, 0);
		bMatrixRef[0] = b_matrix;
		// Writes the inverse of every saved Z into b_matrix through a one-slot holder.
		SBEdMath.fe448_SimultaneousInvert(/* var */ bMatrixRef, a_matrix, n << (t - 1));
		b_matrix = bMatrixRef[0];

		// Multiplying A, B and C by 1/Z and fully reducing lets each entry be stored without its
		// Z.
		for (i = 0; i <= (n << (t - 1)) - 1; i++)
		{
			SBEdMath.fe448_Mul(/* var */ prod, twNielsTable[i].A, b_matrix[i]);
			SBEdMath.fe448_StrongReduce(/* var */ prod);
			SBEdMath.fe448_Copy(/* var */ twNielsTable[i].A, prod);
			SBEdMath.fe448_Mul(/* var */ prod, twNielsTable[i].B, b_matrix[i]);
			SBEdMath.fe448_StrongReduce(/* var */ prod);
			SBEdMath.fe448_Copy(/* var */ twNielsTable[i].B, prod);
			SBEdMath.fe448_Mul(/* var */ prod, twNielsTable[i].C, b_matrix[i]);
			SBEdMath.fe448_StrongReduce(/* var */ prod);
			SBEdMath.fe448_Copy(/* var */twNielsTable[i].C, prod);
		}
		// The field is assigned only after the entries and adjustments are complete, so other
		// code never sees a partly built table.
		FTwistedNielsTable = twNielsTable;
		Result = ~SBEdMath.fe448_IsZero(b_matrix[0]);

		return Result;
	}

	/**
	 * Entry 0 is P and entry 1 is 3P, formed as 2P + P. Each later entry adds the 2P held in
	 * pniels, so entry i is (2i+1)P. Z values are then inverted together and folded into A, B and
	 * C as in the comb table, and the field is assigned last.
	 */
	protected final boolean precomputeTwistedFixedBaseWnaf( int WWidth )
	{
		TSBGroupElement448_TwistedExtensible base;
		TSBGroupElement448_TwistedProjectiveNiels pniels;
		TSBGroupElement448_TwistedProjectiveNiels U;
		int[] prod = new int[16];
		int[][] a_matrix;
		int[][] b_matrix;
		int i;

		pniels = new TSBGroupElement448_TwistedProjectiveNiels();
		U = new TSBGroupElement448_TwistedProjectiveNiels();
		a_matrix = new int[0][];
		b_matrix = new int[0][];

		FWnafBitsPre = WWidth;
		TSBGroupElement448_TwistedNiels[] newWnaf = new TSBGroupElement448_TwistedNiels[1 << WWidth];
		system.fpc_initialize_array_record(newWnaf, 0, new TSBGroupElement448_TwistedNiels());
		TSBGroupElement448_TwistedNiels[] wnaf = (TSBGroupElement448_TwistedNiels[])system.fpc_setlength_dynarr_jrecord(FWnaf, newWnaf, false);
		a_matrix = (int[][])system.fpc_setlength_dynarr_multidim(a_matrix, new int[1 << WWidth][16], false, 2, 'I');
		b_matrix = (int[][])system.fpc_setlength_dynarr_multidim(b_matrix, new int[1 << WWidth][16], false, 2, 'I');

		base = new TSBGroupElement448_TwistedExtensible();
		SBEdMath.ge448_TwistedExtensible_Copy(base, FTwExtBasePoint);
		SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(U, base);
		SBEdMath.fe448_Copy(a_matrix[0], U.Z);
		SBEdMath.ge448_TwistedNiels_Copy(wnaf[0], U.N);

		// With WWidth 0 the table holds only P.
		if (WWidth > 0)
		{
			SBEdMath.ge448_DoubleTwistedExtensible(base);
			SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(pniels, base);
			SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(/* var */ base, U);
			SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(U, base);
			SBEdMath.fe448_Copy(a_matrix[1], U.Z);
			SBEdMath.ge448_TwistedNiels_Copy(wnaf[1], U.N);
			for (i = 2; i <= (1 << WWidth) - 1; i++)
			{
				SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(/* var */ base, pniels);
				SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(U, base);
				SBEdMath.fe448_Copy(a_matrix[i], U.Z);
				SBEdMath.ge448_TwistedNiels_Copy(wnaf[i], U.N);
			}
		}

		int[][][] bMatrixRef = new int[1][][];
		system.fpc_initialize_array_dynarr(bMatrixRef, 0);
		bMatrixRef[0] = b_matrix;
		SBEdMath.fe448_SimultaneousInvert(/* var */ bMatrixRef, a_matrix, 1 << WWidth);
		b_matrix = bMatrixRef[0];

		for (i = 0; i <= (1 << WWidth) - 1; i++)
		{
			SBEdMath.fe448_Mul(/* var */ prod, wnaf[i].A, b_matrix[i]);
			SBEdMath.fe448_StrongReduce(/* var */ prod);
			SBEdMath.fe448_Copy(/* var */ wnaf[i].A, prod);
			SBEdMath.fe448_Mul(/* var */ prod, wnaf[i].B, b_matrix[i]);
			SBEdMath.fe448_StrongReduce(/* var */ prod);
			SBEdMath.fe448_Copy(/* var */ wnaf[i].B, prod);
			SBEdMath.fe448_Mul(/* var */ prod, wnaf[i].C, b_matrix[i]);
			SBEdMath.fe448_StrongReduce(/* var */ prod);
			SBEdMath.fe448_Copy(/* var */ wnaf[i].C, prod);
		}
		FWnaf = wnaf;

		return true;
	}

	public TElFixedBaseTable448() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static  void fpc_init_typed_consts_helper() {
	}
}
