/*
 * Generates number-theoretic parameters from TLInt big integers. procedure_A builds a chain of
 * values pa from a seeded linear congruential sequence, halving the bit length at each step.
 * procedure_B calls procedure_A twice, passing the state returned by the first call in as the seed
 * of the second, and then builds a candidate p of up to 1024 bits from the two results.
 * procedure_C derives g from p and q by modular exponentiation. Single-element arrays act as
 * by-reference parameters: an SBMath call may replace the object it is given, so the caller copies
 * the element back after each call. Each generator keeps its own cache of powers of two in a
 * nested-variables object and releases it in a finally block.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

final public class SBGOST341094
{
	/**
	 * Resizes the TLInt array held in obj[0] to len. Elements that fall off the end are destroyed
	 * and each new slot gets a freshly created TLInt. A null array counts as length 0, and an
	 * equal length does nothing.
	 */
	static final void setLength_BI(TLInt[][] obj, int len)
	{
		int olen = (obj[0] != null) ? (obj[0].length) : (0);
		if (olen != len)
		{
			// When shrinking, the tail elements len..olen-1 are destroyed before the resize, while
			// they are still reachable. For example, olen 5 and len 2 destroy indices 2, 3 and 4.
			if (olen >= len)
			{
				int tws__i;
				for(tws__i = len; tws__i <= olen - 1; tws__i++)
				{
					TLInt[] atemp = {(obj[0])[tws__i]};
					SBMath.lDestroy(atemp);
					obj[0][tws__i] = atemp[0];
				}
				obj[0] = ((TLInt[])system.fpc_setlength_dynarr_generic((Object[])(obj[0]), new TLInt[len], false, true));
			}
			else
			{
				// When growing, the array is resized first so that indices olen..len-1 exist, and
				// then each of those indices gets its own lCreate'd value, so no new element is
				// left null.
				obj[0] = ((TLInt[])system.fpc_setlength_dynarr_generic((Object[])(obj[0]), new TLInt[len], false, true));
				int tws__i;
				for(tws__i = olen; tws__i <= len - 1; tws__i++)
				{
					TLInt[] atemp = new TLInt[1];
					SBMath.lCreate(atemp);
					obj[0][tws__i] = atemp[0];
				}
			}
		}
	}

	/**
	 * Resizes the byte array in obj[0] only when the length differs; a null array counts as length
	 * 0.
	 */
	static final void setLength_BA(byte[][] obj, int len)
	{
		int olen = (obj[0] != null) ? (obj[0].length) : (0);
		if (olen != len)
		{
			obj[0] = ((byte[])system.fpc_setlength_dynarr_generic(obj[0], new byte[len], false, true));
		}
	}

	/**
	 * Copies len bytes of data starting at start, converts them into n[0] with pointerToLInt, and
	 * then releases the temporary copy.
	 */
	static final void ba_to_PLInt(byte[] data, int start, int len, TLInt[] n)
	{
		byte[] part = SBStrUtils.sbCopy(data, start, len);
		TLInt[] atemp = {n[0]};
		SBMath.pointerToLInt(atemp, part);
		n[0] = atemp[0];
		byte[][] tempArr0 = {part};
		SBUtils.releaseArray(tempArr0);
		part = tempArr0[0];
	}

	/**
	 * Writes the bytes of x into data at start, padded on the left with zeros. The string from
	 * lToStr is decoded by stringToBinary into temp. tta[0] starts at half the string length and
	 * is read back after the call as the byte count fra.
	 */
	static final void plInt_to_BA(TLInt x, byte[] data, int start, int len)
	{
		String lter = SBMath.lToStr(x);
		int ada = (lter != null) ? (lter.length()) : (0);
		int[] tta = {ada >>> 1};
		byte[][] tempArr0 = {SBUtils.emptyArray()};
		setLength_BA((tempArr0), tta[0]);
		byte[] temp = tempArr0[0];

		SBBufferUtils.stringToBinary(lter, temp, tta);

		int fra = (tta[0]);
		// pom is the number of leading zero bytes. With len 32 and fra 30, pom is 2, so
		// data[start] and data[start + 1] are zeroed and temp[0..29] fills data[start + 2 .. start
		// + 31].
		int pom = (len <= fra) ? (0) : (len - fra);
		int tws__i;
		for(tws__i = start; tws__i <= pom + start - 1; tws__i++)
		{
			data[tws__i] = ((byte)(0));
		}
		int tws__j = 0;
		// The last index written is start + 31 whatever len is, so data must reach at least that
		// far and temp must hold 32 - pom bytes.
		for(tws__i = pom + start; tws__i <= 31 + start; tws__i++)
		{
			data[tws__i] = (byte)(temp[tws__j] & 0xFF);
			tws__j += 1;
		}
	}

	/**
	 * Computes a^b mod c into d[0] by calling lmModPower with a fresh TSBMathProgressFunc, a null
	 * argument and true.
	 */
	static final void lModPower(TLInt a, TLInt b, TLInt c, TLInt[] d)
	{
		TSBMathProgressFunc temp = new TSBMathProgressFunc();
		TLInt[] atemp = {d[0]};
		SBMath.lmModPower(a, b, c, atemp, temp, null, true);
		d[0] = atemp[0];
	}

	/**
	 * Normalises both seeds in place. a0[0] is redrawn until it is nonzero and its low 32 bits are
	 * at most 2^s. b0[0] is then redrawn until it meets the same test and is also odd. Each redraw
	 * is sbRndGenerate((int)mask) masked to 32 bits.
	 */
	static final void check_X0_C(int s, long[] a0, long[] b0)
	{
		long mask = 1L << s;
		while(true)
		{
			// XOR with the sign bit makes the signed comparison act as an unsigned one, so this
			// tests only that a0[0] is not zero.
			if ((a0[0] ^ 0x8000000000000000L) > (Long.MIN_VALUE))
			{
				// & binds tighter than ^, so this compares the low 32 bits of a0[0], unsigned,
				// against mask. With s = 16, 65536 passes and 70000 fails.
				if (((int)a0[0] & 0xFFFFFFFFL ^ 0x8000000000000000L) <= (mask ^ 0x8000000000000000L))
				{
					while(true)
					{
						if ((b0[0] ^ 0x8000000000000000L) > (Long.MIN_VALUE))
						{
							// b0[0] is kept only when it is nonzero, within mask and odd;
							// otherwise it is redrawn.
							if (((int)b0[0] & 0xFFFFFFFFL ^ 0x8000000000000000L) <= (mask ^ 0x8000000000000000L)) if ((b0[0] & 0x1L) != 0L) break;
						}
						b0[0] = SBRandom.sbRndGenerate((int)mask) & 0xFFFFFFFFL;
					}
					break;
				}
			}
			// a0[0] failed a test, so a new value is drawn and tested again. b0[0] is examined
			// only once a0[0] passes.
			a0[0] = SBRandom.sbRndGenerate((int)mask) & 0xFFFFFFFFL;
		}
	}

	// Returns 2^a, created on first use and cached in aPow2
	public static final TLInt $procedure_A$357$pow2(SBGOST341094NestedVars263 $SBGOST341094$$_fpc_nestedvars$263link, int a)
	{
		int lenEl = ((($SBGOST341094$$_fpc_nestedvars$263link.aPow2) != null) ? (($SBGOST341094$$_fpc_nestedvars$263link.aPow2).length) : (0));
		// The cache grows to a + 1 slots and the new slots are marked null, so the check below
		// creates each power on demand.
		if (lenEl <= a)
		{
			$SBGOST341094$$_fpc_nestedvars$263link.aPow2 = ((TLInt[])system.fpc_setlength_dynarr_generic((Object[])($SBGOST341094$$_fpc_nestedvars$263link.aPow2), new TLInt[a + 1], false, true));
			int tws__i;
			for(tws__i = lenEl; tws__i <= a; tws__i++)
			{
				$SBGOST341094$$_fpc_nestedvars$263link.aPow2[tws__i] = ((TLInt)null);
			}
		}
		// On the first request for this exponent, a value is created and shifted left by a bits
		// with lShlEx.
		if (($SBGOST341094$$_fpc_nestedvars$263link.aPow2)[a] == null)
		{
			TLInt[] atemp = new TLInt[1];
			SBMath.lCreate(atemp);
			($SBGOST341094$$_fpc_nestedvars$263link.aPow2)[a] = atemp[0];
			TLInt[] atemp2 = {($SBGOST341094$$_fpc_nestedvars$263link.aPow2)[a]};
			SBMath.lShlEx(atemp2, a);
			($SBGOST341094$$_fpc_nestedvars$263link.aPow2)[a] = atemp2[0];
		}
		// The cached object itself is returned, not a copy, so callers must not change it. It is
		// destroyed only when aPow2 is released.
		return ($SBGOST341094$$_fpc_nestedvars$263link.aPow2)[a];
	}

	// Builds a chain of primes pa[] with the bit lengths in ld[] from the seeds;
	// returns the last state of the generated sequence
	static final int procedure_A(int size, int plen, long[] seedA, long[] seedB, TLInt[] p, TLInt[] q)
	{
		int result;
		// The nested-variables object holds the aPow2 cache used by $procedure_A$357$pow2. It
		// lives only for this call and is emptied in the finally block.
		SBGOST341094NestedVars263 $SBGOST341094$$_fpc_nestedvars$263link = (new SBGOST341094NestedVars263());
		$SBGOST341094$$_fpc_nestedvars$263link.aPow2 = new TLInt[0];
		TLInt[] x = new TLInt[0];
		TLInt[] pa = new TLInt[0];
		long[] atemp = {seedA[0]};
		long[] atemp2 = {seedB[0]};
		// The seeds are normalised before use, and the adjusted values are written back to the
		// caller through seedA and seedB.
		check_X0_C(size, atemp, atemp2);
		seedA[0] = atemp[0];
		seedB[0] = atemp2[0];
		TLInt[] atemp3 = new TLInt[1];
		SBMath.lCreate(atemp3);
		TLInt cc = atemp3[0];
		TLInt[] atemp4 = new TLInt[1];
		SBMath.lCreate(atemp4);
		TLInt aa = atemp4[0];
		// created but never initialised; the power checks compare against it
		TLInt[] atemp5 = new TLInt[1];
		SBMath.lCreate(atemp5);
		TLInt reference = atemp5[0];
		TLInt[] atemp6 = new TLInt[1];
		SBMath.lCreate(atemp6);
		TLInt two = atemp6[0];
		TLInt[] atemp7 = new TLInt[1];
		SBMath.lCreate(atemp7);
		TLInt t = atemp7[0];
		TLInt[] atemp8 = new TLInt[1];
		SBMath.lCreate(atemp8);
		TLInt u = atemp8[0];
		TLInt[] atemp9 = new TLInt[1];
		SBMath.lCreate(atemp9);
		TLInt r1 = atemp9[0];
		TLInt[] atemp10 = new TLInt[1];
		SBMath.lCreate(atemp10);
		TLInt r2 = atemp10[0];
		TLInt[] atemp11 = new TLInt[1];
		SBMath.lCreate(atemp11);
		TLInt rem = atemp11[0];
		TLInt[] atemp12 = new TLInt[1];
		SBMath.lCreate(atemp12);
		TLInt sum = atemp12[0];
		TLInt[] atemp13 = new TLInt[1];
		SBMath.lCreate(atemp13);
		TLInt nn = atemp13[0];
		try // finally
		{
			// sizePow is a cache entry, so the finally block does not destroy it separately;
			// releasing aPow2 frees it.
			TLInt sizePow = $procedure_A$357$pow2($SBGOST341094$$_fpc_nestedvars$263link, size);
			TLInt[] atemp14 = {two};
			SBMath.lInit(atemp14, "2");
			two = atemp14[0];
			TLInt[] atemp15 = {cc};
			// cc is the additive constant of the sequence and comes from seedB, which check_X0_C
			// made odd. aa, set next, is the multiplier, with a different constant for size 16.
			SBMath.lInit(atemp15, SBUtils.intToHex((int)seedB[0], 8));
			cc = atemp15[0];
			if (size != 16)
			{
				TLInt[] atemp16 = {aa};
				SBMath.lInit(atemp16, SBUtils.intToHex(97781173, 8));
				aa = atemp16[0];
			}
			else
			{
				TLInt[] atemp17 = {aa};
				SBMath.lInit(atemp17, SBUtils.intToHex((int)(short)19381, 4));
				aa = atemp17[0];
			}
			int[] ld = SBBufferUtils.newInt32Array(1);
			TLInt[][] tempArr0 = {x};
			setLength_BI(tempArr0, 1);
			x = tempArr0[0];
			TLInt[] atemp18 = {x[0]};
			// x[0] holds the current state of the sequence, starting from seedA.
			SBMath.lInit(atemp18, SBUtils.intToHex((int)seedA[0], 8));
			x[0] = atemp18[0];
			ld[0] = plen;
			// ld holds the bit lengths, halved until one is below mSz
			int mSz = (size != 16) ? (33) : (17);
			int tws__i = 0;
			// With plen 256 and size 32 (mSz 33), ld becomes 256, 128, 64, 32. With size 16 (mSz
			// 17), it becomes 256, 128, 64, 32, 16. The 99999 cap bounds the loop.
			while(ld[tws__i] >= mSz)
			{
				ld = ((int[])system.fpc_setlength_dynarr_generic(ld, new int[((ld != null) ? (ld.length) : (0)) + 1], false, true));
				ld[tws__i + 1] = ld[tws__i] >>> 1;
				if (tws__i < 99999) tws__i += 1; else break;
			}
			int ldLen = (ld != null) ? (ld.length) : (0);
			// a0 indexes the last and smallest bit length. pa[a0] gets a fixed starting value, and
			// every other pa[m] is built from pa[m + 1].
			int a0 = ldLen - 1;
			TLInt[][] tempArr1 = {pa};
			setLength_BI(tempArr1, ldLen);
			pa = tempArr1[0];
			if (size != 16)
			{
				TLInt[] atemp19 = {pa[a0]};
				SBMath.lInit(atemp19, "8000000B");
				pa[a0] = atemp19[0];
			}
			else
			{
				TLInt[] atemp20 = {pa[a0]};
				SBMath.lInit(atemp20, "8003");
				pa[a0] = atemp20[0];
			}

			// m walks from ldLen - 2 down to 0. plen must be at least mSz so that ldLen is 2 or
			// more, because ld[m] with m = -1 would throw.
			int m = ldLen - 2;
			while(true)
			{
				// rm is the number of size-bit words drawn for this length. For example, ld[m] 128
				// with size 32 gives rm 4, so x grows to 5 entries while x[0] keeps the state.
				int rm = ld[m] / size;
				TLInt[][] tempArr2 = {x};
				setLength_BI(tempArr2, rm + 1);
				x = tempArr2[0];
				boolean repeat;
				repeat = true;
				while(repeat == true)
				{
					TLInt[] atemp21 = {sum};
					SBMath.lZero(atemp21);
					sum = atemp21[0];
					int tws__j;
					// x[j + 1] = (aa * x[j] + cc) mod 2^size
					for(tws__j = 0; tws__j <= rm - 1; tws__j++)
					{
						TLInt[] atemp22 = {t};
						SBMath.lMult(x[tws__j], aa, atemp22);
						t = atemp22[0];
						TLInt[] atemp23 = {u};
						SBMath.lAdd(t, cc, atemp23);
						u = atemp23[0];
						TLInt[] atemp24 = {x[tws__j + 1]};
						SBMath.lModEx(u, sizePow, atemp24);
						x[tws__j + 1] = atemp24[0];
					}

					// sum packs x[0..rm-1] as size-bit digits, least significant first: sum = x[0]
					// + x[1]*2^size + ... .
					for(tws__j = 0; tws__j <= rm - 1; tws__j++)
					{
						TLInt[] atemp25 = {t};
						SBMath.lMult(x[tws__j], $procedure_A$357$pow2($SBGOST341094$$_fpc_nestedvars$263link, size * tws__j), atemp25);
						t = atemp25[0];
						TLInt[] atemp26 = {u};
						SBMath.lAdd(sum, t, atemp26);
						u = atemp26[0];
						TLInt[] atemp27 = {sum};
						SBMath.lCopy(atemp27, u);
						sum = atemp27[0];
					}

					// The last generated value becomes the state for the next attempt or the next
					// length.
					TLInt[] atemp28 = {x[0]};
					SBMath.lCopy(atemp28, x[rm]);
					x[0] = atemp28[0];
					TLInt[] atemp29 = {t};
					TLInt[] atemp30 = {u};
					// t = floor(2^(ld[m]-1) / pa[m+1]). The remainder lands in u and is
					// overwritten on the next line.
					SBMath.lDivMod($procedure_A$357$pow2($SBGOST341094$$_fpc_nestedvars$263link, ld[m] - 1), pa[m + 1], atemp29, atemp30);
					t = atemp29[0];
					u = atemp30[0];
					TLInt[] atemp31 = {u};
					SBMath.lMult($procedure_A$357$pow2($SBGOST341094$$_fpc_nestedvars$263link, ld[m] - 1), sum, atemp31);
					u = atemp31[0];
					TLInt[] atemp32 = {r1};
					SBMath.lMult($procedure_A$357$pow2($SBGOST341094$$_fpc_nestedvars$263link, size * rm), pa[m + 1], atemp32);
					r1 = atemp32[0];
					TLInt[] atemp33 = {r2};
					TLInt[] atemp34 = {rem};
					// r2 = floor(2^(ld[m]-1) * sum / (2^(size*rm) * pa[m+1])), so sum sets an
					// offset that is added to t. rem is not used.
					SBMath.lDivMod(u, r1, atemp33, atemp34);
					r2 = atemp33[0];
					rem = atemp34[0];
					TLInt[] atemp35 = {nn};
					SBMath.lAdd(t, r2, atemp35);
					nn = atemp35[0];
					// nn is made even and k steps by 2, so every t stays even and pa[m] = pa[m+1]
					// * t + 1 is odd.
					if (!SBMath.lIsEven(nn))
					{
						TLInt[] atemp36 = {nn};
						SBMath.lAdd(nn, 1, atemp36);
						nn = atemp36[0];
					}
					int k = 0;
					while(true)
					{
						TLInt[] atemp37 = {t};
						SBMath.lAdd(nn, k, atemp37);
						t = atemp37[0];
						TLInt[] atemp38 = {u};
						SBMath.lMult(pa[m + 1], t, atemp38);
						u = atemp38[0];
						TLInt[] atemp39 = {pa[m]};
						SBMath.lAdd(u, 1, atemp39);
						pa[m] = atemp39[0];
						// candidate too large: generate a new sequence
						if (SBMath.lGreater(pa[m], $procedure_A$357$pow2($SBGOST341094$$_fpc_nestedvars$263link, ld[m]))) break;
						// r1 = 2^u and r2 = 2^t, both modulo the candidate. The candidate is kept
						// only when r1 equals reference and r2 does not; otherwise the next even t
						// is tried.
						TLInt[] atemp40 = {r1};
						lModPower(two, u, pa[m], atemp40);
						r1 = atemp40[0];
						TLInt[] atemp41 = {r2};
						lModPower(two, t, pa[m], atemp41);
						r2 = atemp41[0];
						if (!SBMath.lEqual(r1, reference) || SBMath.lEqual(r2, reference))
						{
							k += 2;
							continue;
						}
						// Clearing repeat ends the sequence loop. The break from the size check
						// above leaves repeat true, so new x values are drawn.
						repeat = false;
						break;
					}
				}
				m--;
				if (m < 0) break;
			}

			// The final sequence state is returned as an int, converted from the string form of
			// x[0] with a "$" prefix. procedure_B uses it as the next seed.
			result = SBStrUtils.strToInt("$" + SBMath.lToStr(x[0]));
			TLInt[] atemp42 = {p[0]};
			// p receives pa[0], built for bit length plen, and q receives pa[1], the value pa[0]
			// was built from.
			SBMath.lCopy(atemp42, pa[0]);
			p[0] = atemp42[0];
			TLInt[] atemp43 = {q[0]};
			SBMath.lCopy(atemp43, pa[1]);
			q[0] = atemp43[0];
		}
		finally
		{
			// setLength_BI with length 0 destroys every element, so x, pa and the whole
			// power-of-two cache are released along with the single temporaries.
			TLInt[][] tempArr3 = {x};
			setLength_BI(tempArr3, 0);
			x = tempArr3[0];
			TLInt[][] tempArr4 = {pa};
			setLength_BI(tempArr4, 0);
			pa = tempArr4[0];
			TLInt[][] tempArr5 = {$SBGOST341094$$_fpc_nestedvars$263link.aPow2};
			setLength_BI(tempArr5, 0);
			$SBGOST341094$$_fpc_nestedvars$263link.aPow2 = tempArr5[0];
			TLInt[] atemp44 = {cc};
			SBMath.lDestroy(atemp44);
			cc = atemp44[0];
			TLInt[] atemp45 = {aa};
			SBMath.lDestroy(atemp45);
			aa = atemp45[0];
			TLInt[] atemp46 = {reference};
			SBMath.lDestroy(atemp46);
			reference = atemp46[0];
			TLInt[] atemp47 = {two};
			SBMath.lDestroy(atemp47);
			two = atemp47[0];
			TLInt[] atemp48 = {t};
			SBMath.lDestroy(atemp48);
			t = atemp48[0];
			TLInt[] atemp49 = {u};
			SBMath.lDestroy(atemp49);
			u = atemp49[0];
			TLInt[] atemp50 = {r1};
			SBMath.lDestroy(atemp50);
			r1 = atemp50[0];
			TLInt[] atemp51 = {r2};
			SBMath.lDestroy(atemp51);
			r2 = atemp51[0];
			TLInt[] atemp52 = {rem};
			SBMath.lDestroy(atemp52);
			rem = atemp52[0];
			TLInt[] atemp53 = {sum};
			SBMath.lDestroy(atemp53);
			sum = atemp53[0];
			TLInt[] atemp54 = {nn};
			SBMath.lDestroy(atemp54);
			nn = atemp54[0];
		}
		return result;
	}

	// Returns 2^a, created on first use and cached in aPow2
	public static final TLInt $procedure_B$404$pow2(SBGOST341094NestedVars387 $SBGOST341094$$_fpc_nestedvars$387link, int a)
	{
		int lenEl = ((($SBGOST341094$$_fpc_nestedvars$387link.aPow2) != null) ? (($SBGOST341094$$_fpc_nestedvars$387link.aPow2).length) : (0));
		// The cache grows lazily in the same way as the one in procedure_A, with new slots
		// starting as null.
		if (lenEl <= a)
		{
			$SBGOST341094$$_fpc_nestedvars$387link.aPow2 = ((TLInt[])system.fpc_setlength_dynarr_generic((Object[])($SBGOST341094$$_fpc_nestedvars$387link.aPow2), new TLInt[a + 1], false, true));
			int tws__i;
			for(tws__i = lenEl; tws__i <= a; tws__i++)
			{
				$SBGOST341094$$_fpc_nestedvars$387link.aPow2[tws__i] = ((TLInt)null);
			}
		}
		if (($SBGOST341094$$_fpc_nestedvars$387link.aPow2)[a] == null)
		{
			TLInt[] atemp = new TLInt[1];
			SBMath.lCreate(atemp);
			($SBGOST341094$$_fpc_nestedvars$387link.aPow2)[a] = atemp[0];
			TLInt[] atemp2 = {($SBGOST341094$$_fpc_nestedvars$387link.aPow2)[a]};
			SBMath.lShlEx(atemp2, a);
			($SBGOST341094$$_fpc_nestedvars$387link.aPow2)[a] = atemp2[0];
		}
		// The cached object itself is returned, so callers must not change it.
		return ($SBGOST341094$$_fpc_nestedvars$387link.aPow2)[a];
	}

	// Builds the 1024-bit prime p from two primes found by procedure_A; q receives the first of them
	static final void procedure_B(int size, long[] seedA, long[] seedB, TLInt[] p, TLInt[] q)
	{
		// Holds this call's power-of-two cache, which is released in the finally block.
		SBGOST341094NestedVars387 $SBGOST341094$$_fpc_nestedvars$387link = (new SBGOST341094NestedVars387());
		$SBGOST341094$$_fpc_nestedvars$387link.aPow2 = new TLInt[0];
		TLInt[] x = new TLInt[0];
		TLInt[] pa = new TLInt[0];
		long[] atemp = {seedA[0]};
		long[] atemp2 = {seedB[0]};
		check_X0_C(size, atemp, atemp2);
		seedA[0] = atemp[0];
		seedB[0] = atemp2[0];
		TLInt[] atemp3 = new TLInt[1];
		SBMath.lCreate(atemp3);
		TLInt cc = atemp3[0];
		TLInt[] atemp4 = new TLInt[1];
		SBMath.lCreate(atemp4);
		TLInt aa = atemp4[0];
		TLInt[] atemp5 = new TLInt[1];
		SBMath.lCreate(atemp5);
		TLInt zero = atemp5[0];
		TLInt[] atemp6 = new TLInt[1];
		SBMath.lCreate(atemp6);
		TLInt one = atemp6[0];
		TLInt[] atemp7 = new TLInt[1];
		SBMath.lCreate(atemp7);
		TLInt two = atemp7[0];
		TLInt[] atemp8 = new TLInt[1];
		SBMath.lCreate(atemp8);
		TLInt t = atemp8[0];
		TLInt[] atemp9 = new TLInt[1];
		SBMath.lCreate(atemp9);
		TLInt u = atemp9[0];
		TLInt[] atemp10 = new TLInt[1];
		SBMath.lCreate(atemp10);
		TLInt v = atemp10[0];
		TLInt[] atemp11 = new TLInt[1];
		SBMath.lCreate(atemp11);
		TLInt tq = atemp11[0];
		TLInt[] atemp12 = new TLInt[1];
		SBMath.lCreate(atemp12);
		TLInt w = atemp12[0];
		TLInt[] atemp13 = new TLInt[1];
		SBMath.lCreate(atemp13);
		TLInt sum = atemp13[0];
		TLInt[] atemp14 = new TLInt[1];
		SBMath.lCreate(atemp14);
		TLInt nn = atemp14[0];
		TLInt[] atemp15 = new TLInt[1];
		SBMath.lCreate(atemp15);
		TLInt q2 = atemp15[0];
		TLInt[] atemp16 = new TLInt[1];
		SBMath.lCreate(atemp16);
		TLInt qProd = atemp16[0];
		TLInt[] atemp17 = new TLInt[1];
		SBMath.lCreate(atemp17);
		TLInt nMin = atemp17[0];
		TLInt[] atemp18 = new TLInt[1];
		SBMath.lCreate(atemp18);
		TLInt qProdPow = atemp18[0];
		try // finally
		{
			int j;
			// j + 1 words of size bits make 1024 bits: 32 words of 32 bits, or 64 words of 16 bits
			// when size is 16.
			if (size != 16)
			{
				TLInt[] atemp19 = {aa};
				SBMath.lInit(atemp19, SBUtils.intToHex(97781173, 8));
				aa = atemp19[0];
				j = 31;
			}
			else
			{
				TLInt[] atemp20 = {aa};
				SBMath.lInit(atemp20, SBUtils.intToHex((int)(short)19381, 4));
				aa = atemp20[0];
				j = 63;
			}

			TLInt[] atemp21 = {zero};
			SBMath.lInit(atemp21, "0");
			zero = atemp21[0];
			TLInt[] atemp22 = {one};
			SBMath.lInit(atemp22, "1");
			one = atemp22[0];
			TLInt[] atemp23 = {two};
			SBMath.lInit(atemp23, "2");
			two = atemp23[0];
			TLInt[] atemp24 = {cc};
			SBMath.lInit(atemp24, SBUtils.intToHex((int)seedB[0], 8));
			cc = atemp24[0];
			long[] atemp25 = {seedA[0]};
			long[] atemp26 = {seedB[0]};
			TLInt[] atemp27 = {q[0]};
			TLInt[] atemp28 = {t};
			// The first chain uses plen 256. q receives its pa[0], its second output goes to t and
			// is not used, and seedA and seedB pick up the adjusted seeds.
			int seed1 = procedure_A(size, 256, atemp25, atemp26, atemp27, atemp28);
			seedA[0] = atemp25[0];
			seedB[0] = atemp26[0];
			q[0] = atemp27[0];
			t = atemp28[0];
			long[] atemp29 = {seed1};
			long[] atemp30 = {seedB[0]};
			TLInt[] atemp31 = {q2};
			TLInt[] atemp32 = {t};
			// The second chain uses plen 512 and is seeded with seed1, the state returned by the
			// first call. q2 receives its pa[0], and seed2 starts this method's own sequence.
			int seed2 = procedure_A(size, 512, atemp29, atemp30, atemp31, atemp32);
			seedB[0] = atemp30[0];
			q2 = atemp31[0];
			t = atemp32[0];
			TLInt[] atemp33 = {qProd};
			SBMath.lMult(q[0], q2, atemp33);
			qProd = atemp33[0];
			// nMin = ceil(2^1023 / qProd)
			TLInt[] atemp34 = {nMin};
			TLInt[] atemp35 = {t};
			SBMath.lDivMod($procedure_B$404$pow2($SBGOST341094$$_fpc_nestedvars$387link, 1023), qProd, atemp34, atemp35);
			nMin = atemp34[0];
			t = atemp35[0];
			if (SBMath.lGreater(t, zero))
			{
				TLInt[] atemp36 = {nMin};
				SBMath.lAdd(nMin, 1, atemp36);
				nMin = atemp36[0];
			}
			TLInt[] atemp37 = {qProdPow};
			// qProdPow = qProd * 2^1024 is the divisor that turns sum into the offset u below.
			SBMath.lMult(qProd, $procedure_B$404$pow2($SBGOST341094$$_fpc_nestedvars$387link, 1024), atemp37);
			qProdPow = atemp37[0];
			TLInt[][] tempArr0 = {x};
			// x has 65 slots, which is j + 2 entries in the 16-bit case (j = 63).
			setLength_BI(tempArr0, 65);
			x = tempArr0[0];
			TLInt[] atemp38 = {x[0]};
			SBMath.lInit(atemp38, SBUtils.intToHex(seed2, 8));
			x[0] = atemp38[0];
			search:
			while(true)
			{
				int tws__i;
				// x[i + 1] = (aa * x[i] + cc) mod 2^size
				for(tws__i = 0; tws__i <= j; tws__i++)
				{
					TLInt[] atemp39 = {t};
					SBMath.lMult(x[tws__i], aa, atemp39);
					t = atemp39[0];
					TLInt[] atemp40 = {u};
					SBMath.lAdd(t, cc, atemp40);
					u = atemp40[0];
					TLInt[] atemp41 = {x[tws__i + 1]};
					SBMath.lModEx(u, $procedure_B$404$pow2($SBGOST341094$$_fpc_nestedvars$387link, size), atemp41);
					x[tws__i + 1] = atemp41[0];
				}

				TLInt[] atemp42 = {sum};
				SBMath.lZero(atemp42);
				sum = atemp42[0];
				for(tws__i = 0; tws__i <= j; tws__i++)
				{
					TLInt[] atemp43 = {t};
					SBMath.lMult(x[tws__i], $procedure_B$404$pow2($SBGOST341094$$_fpc_nestedvars$387link, size * tws__i), atemp43);
					t = atemp43[0];
					TLInt[] atemp44 = {u};
					SBMath.lAdd(sum, t, atemp44);
					u = atemp44[0];
					TLInt[] atemp45 = {sum};
					SBMath.lCopy(atemp45, u);
					sum = atemp45[0];
				}

				// The last generated value seeds the next pass if this one yields no acceptable p.
				TLInt[] atemp46 = {x[0]};
				SBMath.lCopy(atemp46, x[j + 1]);
				x[0] = atemp46[0];
				TLInt[] atemp47 = {t};
				// u = floor(2^1023 * sum / (qProd * 2^1024)), which equals floor(sum / (2 *
				// qProd)). v takes the unused remainder.
				SBMath.lMult($procedure_B$404$pow2($SBGOST341094$$_fpc_nestedvars$387link, 1023), sum, atemp47);
				t = atemp47[0];
				TLInt[] atemp48 = {u};
				TLInt[] atemp49 = {v};
				SBMath.lDivMod(t, qProdPow, atemp48, atemp49);
				u = atemp48[0];
				v = atemp49[0];
				TLInt[] atemp50 = {nn};
				SBMath.lAdd(nMin, u, atemp50);
				nn = atemp50[0];
				// Making nn even, with k stepping by 2, keeps t even, so p = qProd * t + 1 is odd.
				if (!SBMath.lIsEven(nn))
				{
					TLInt[] atemp51 = {nn};
					SBMath.lAdd(nn, 1, atemp51);
					nn = atemp51[0];
				}
				int k = 0;
				while(true)
				{
					TLInt[] atemp52 = {t};
					SBMath.lAdd(nn, k, atemp52);
					t = atemp52[0];
					TLInt[] atemp53 = {u};
					SBMath.lMult(qProd, t, atemp53);
					u = atemp53[0];
					TLInt[] atemp54 = {p[0]};
					SBMath.lAdd(u, 1, atemp54);
					p[0] = atemp54[0];
					// candidate too large: generate a new sequence
					if (SBMath.lGreater(p[0], $procedure_B$404$pow2($SBGOST341094$$_fpc_nestedvars$387link, 1024))) continue search;
					// v = 2^(qProd*t) mod p and w = 2^(t*q) mod p. p is kept only when v is one
					// and w is not; otherwise the next even t is tried.
					TLInt[] atemp55 = {v};
					lModPower(two, u, p[0], atemp55);
					v = atemp55[0];
					TLInt[] atemp56 = {tq};
					SBMath.lMult(t, q[0], atemp56);
					tq = atemp56[0];
					TLInt[] atemp57 = {w};
					lModPower(two, tq, p[0], atemp57);
					w = atemp57[0];
					if (!SBMath.lEqual(v, one) || SBMath.lEqual(w, one))
					{
						k += 2;
						continue;
					}
					// Returning from inside try still runs the finally block. p[0] holds the
					// accepted value and q[0] the result of the first chain.
					return;
				}
			}
		}
		finally
		{
			// Setting the arrays to length 0 destroys their elements, including the cached powers
			// of two.
			TLInt[][] tempArr1 = {x};
			setLength_BI(tempArr1, 0);
			x = tempArr1[0];
			TLInt[][] tempArr2 = {pa};
			setLength_BI(tempArr2, 0);
			pa = tempArr2[0];
			TLInt[][] tempArr3 = {$SBGOST341094$$_fpc_nestedvars$387link.aPow2};
			setLength_BI(tempArr3, 0);
			$SBGOST341094$$_fpc_nestedvars$387link.aPow2 = tempArr3[0];
			TLInt[] atemp58 = {cc};
			SBMath.lDestroy(atemp58);
			cc = atemp58[0];
			TLInt[] atemp59 = {aa};
			SBMath.lDestroy(atemp59);
			aa = atemp59[0];
			TLInt[] atemp60 = {one};
			SBMath.lDestroy(atemp60);
			one = atemp60[0];
			TLInt[] atemp61 = {two};
			SBMath.lDestroy(atemp61);
			two = atemp61[0];
			TLInt[] atemp62 = {t};
			SBMath.lDestroy(atemp62);
			t = atemp62[0];
			TLInt[] atemp63 = {u};
			SBMath.lDestroy(atemp63);
			u = atemp63[0];
			TLInt[] atemp64 = {v};
			SBMath.lDestroy(atemp64);
			v = atemp64[0];
			TLInt[] atemp65 = {tq};
			SBMath.lDestroy(atemp65);
			tq = atemp65[0];
			TLInt[] atemp66 = {w};
			SBMath.lDestroy(atemp66);
			w = atemp66[0];
			TLInt[] atemp67 = {sum};
			SBMath.lDestroy(atemp67);
			sum = atemp67[0];
			TLInt[] atemp68 = {nn};
			SBMath.lDestroy(atemp68);
			nn = atemp68[0];
			TLInt[] atemp69 = {q2};
			SBMath.lDestroy(atemp69);
			q2 = atemp69[0];
			TLInt[] atemp70 = {qProd};
			SBMath.lDestroy(atemp70);
			qProd = atemp70[0];
			TLInt[] atemp71 = {nMin};
			SBMath.lDestroy(atemp71);
			nMin = atemp71[0];
			TLInt[] atemp72 = {qProdPow};
			SBMath.lDestroy(atemp72);
			qProdPow = atemp72[0];
		}
	}

	// Picks g = rr^((p - 1) / q) mod p for random rr until g differs from the reference value
	static final void procedure_C(TLInt p, TLInt q, TLInt[] g)
	{
		TLInt[] atemp = new TLInt[1];
		SBMath.lCreate(atemp);
		TLInt h = atemp[0];
		TLInt[] atemp2 = new TLInt[1];
		SBMath.lCreate(atemp2);
		TLInt exp = atemp2[0];
		TLInt[] atemp3 = new TLInt[1];
		SBMath.lCreate(atemp3);
		TLInt rr = atemp3[0];
		// created but never initialised; candidates and results are compared against it
		TLInt[] atemp4 = new TLInt[1];
		SBMath.lCreate(atemp4);
		TLInt reference = atemp4[0];
		try // finally
		{
			// h = p - 1 and exp = h div q. rr briefly holds the remainder and is overwritten by
			// the first random draw.
			TLInt[] atemp5 = {h};
			SBMath.lSub(p, 1, atemp5);
			h = atemp5[0];
			TLInt[] atemp6 = {exp};
			TLInt[] atemp7 = {rr};
			SBMath.lDivMod(h, q, atemp6, atemp7);
			exp = atemp6[0];
			rr = atemp7[0];
			while(true)
			{
				TLInt[] atemp8 = {rr};
				// Each candidate rr is drawn by lGenerate, sized by p.Length. It is kept only when
				// it lies strictly between reference and h.
				SBMath.lGenerate(atemp8, p.Length);
				rr = atemp8[0];
				if ((SBMath.lGreater(rr, reference)) && (SBMath.lGreater(h, rr)))
				{
					TLInt[] atemp9 = {g[0]};
					// g = rr^exp mod p. The loop returns only when g differs from reference, so it
					// may take several draws.
					lModPower(rr, exp, p, atemp9);
					g[0] = atemp9[0];
					if (!SBMath.lEqual(g[0], reference)) return;
				}
			}
		}
		finally
		{
			// Each local TLInt is destroyed here, whether the loop returns or an exception
			// escapes. g[0] belongs to the caller and is left untouched.
			TLInt[] atemp10 = {h};
			SBMath.lDestroy(atemp10);
			h = atemp10[0];
			TLInt[] atemp11 = {exp};
			SBMath.lDestroy(atemp11);
			exp = atemp11[0];
			TLInt[] atemp12 = {rr};
			SBMath.lDestroy(atemp12);
			rr = atemp12[0];
			TLInt[] atemp13 = {reference};
			SBMath.lDestroy(atemp13);
			reference = atemp13[0];
		}
	}

}
