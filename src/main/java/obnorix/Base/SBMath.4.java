package obnorix.Base;
import org.freepascal.rtl.system;

public final class SBMath {
	/**
	 * Sets t[0] to a one-word value with Sign true. Digits past Length are zeroed so that stale
	 * words from earlier use cannot leak into later arithmetic.
	 */
	public static final void lInit(TLInt[] t, int val) {
		t[0].Length = 1;
		t[0].Digits[0] = val;
		t[0].Sign = true;
		for(int i = 1;i < 768;++i) {
			t[0].Digits[i] = 0;
		}
	}

	/**
	 * Stores the magnitude in 32-bit words, with Digits[0] least significant. Sign false marks a
	 * negative value.
	 */
	public static final void lInit(TLInt[] t, long val) {
		if (val < 0L) {
			(t[0]).Sign = false;
		} else {
			(t[0]).Sign = true;
		}

		if (val < 0L) {
			val = -val;
		}

		// A magnitude above 2^32-1 needs two words. For example, 0x100000002 gives Digits[0]=2 and
		// Digits[1]=1.
		if (val > 4294967295L) {
			(t[0]).Length = 2;
			(t[0]).Digits[0] = (int)val;
			(t[0]).Digits[1] = (int)(val >>> 32);
		} else {
			(t[0]).Length = 1;
			(t[0]).Digits[0] = (int)val;
		}

		// Zeroes every word above Length. Other routines can then read Digits up to 768 without
		// checking Length.
		for(int i1 = (t[0]).Length;i1 < 768;++i1) {
			(t[0]).Digits[i1] = 0;
		}

	}

	/**
	 * Always allocates a fresh TLInt whose value is 1, not 0. Callers that need zero must reset it
	 * explicitly.
	 */
	public static final void lCreate(TLInt[] t1) {
		t1[0] = null;
		t1[0] = new TLInt();
		t1[0].Length = 1;
		t1[0].Digits[0] = 1;

		for(int i = 1;i < 768;++i) {
			t1[0].Digits[i] = 0;
		}

		t1[0].Sign = true;
		// Disposed starts false, so lDestroy can detect a second destroy of the same object.
		t1[0].Disposed = false;
	}

	/**
	 * Fills the low sz words with random 32-bit values. sz above 768, the fixed word capacity, is
	 * rejected before any word is written.
	 */
	public static final void lGenerate(TLInt[] t, int sz) {
		try {
			if (sz > 768) {
				throw new EElMathException("Number too large");
			} else {
				int ct = 0;

				if (sz >= 1) {
					while(true) {
						++ct;
						int tenByteNumber = SBRandom.sbRndGenerate(0);
						t[0].Digits[ct - 1] = tenByteNumber;
						// Post-tested loop: exactly sz words are written when sz >= 1.
						if (sz <= ct) {
							break;
						}
					}
				}

				t[0].Length = sz;
				t[0].Sign = true;

				for(int i = t[0].Length;i < 768;++i) {
					t[0].Digits[i] = 0;
				}
			}
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

	/**
	 * Wipes every digit before dropping the reference, so the value does not stay in memory. A
	 * null slot is ignored, and destroying an already disposed object throws.
	 */
	public static final void lDestroy(TLInt[] t) {
		try {
			if (t[0] != null) {
				if ((t[0]).Disposed) {
					throw new EElMathException("Object already disposed of");
				}

				t[0].Length = 0;

				for(int i = 0;i < 768;++i) {
					t[0].Digits[i] = 0;
				}

				t[0].Disposed = true;
				// Clearing the caller's slot means a repeated lDestroy on the same array element
				// becomes a no-op.
				t[0] = null;
			}
		} catch (Throwable e) {
			throw rethrow$(e);
		}

	}

	/**
	 * Maps 0..9 to '0'..'9' (48+d) and 10..15 to 'A'..'F' (55+d). For example, 11 maps to
	 * 55+11=66, which is 'B'.
	 */
	public static final char decToHexDigit(int d) {
		return d < 10 ? system.fpc_char_to_uchar((byte)(48 + d & 255)) : system.fpc_char_to_uchar((byte)(55 + d & 255));
	}

	/**
	 * Accepts upper- or lower-case hex digits. Returns -1 for any other character, so callers must
	 * check for it.
	 */
	public static final int hexToDecDigit(char c) {
		int ch = system.upCase(c);
		if (ch >= 48 && ch <= 57) {
			return ch - 48;
		} else {
			return ch >= 65 && ch <= 70 ? ch - 55 : -1;
		}
	}

	/**
	 * Always produces exactly 8 characters, most significant nibble first. For example, 0x1F gives
	 * "0000001F".
	 */
	public static final String decToHex(int d) {
		char[] res = new char[8];
		res[7] = decToHexDigit(d & 15);
		res[6] = decToHexDigit(d >>> 4 & 15);
		res[5] = decToHexDigit(d >>> 8 & 15);
		res[4] = decToHexDigit(d >>> 12 & 15);
		res[3] = decToHexDigit(d >>> 16 & 15);
		res[2] = decToHexDigit(d >>> 20 & 15);
		res[1] = decToHexDigit(d >>> 24 & 15);
		res[0] = decToHexDigit(d >>> 28 & 15);
		return system.fpc_widechararray_to_unicodestr(res, true);
	}

	/**
	 * Each word becomes a fixed-width 8-digit hex block, and words are emitted from the highest
	 * index down. Concatenating them therefore gives the full big-endian hex number, prefixed with
	 * "-" when Sign is false.
	 */
	public static final String lToStr(TLInt n) {
		try {
			if (n.Length > 768) {
				throw new EElMathException("Number too large");
			} else {
				String res = n.Sign ? "" : "-";

				for(int i = n.Length; i >= 1; --i) {
					String[] stringRef1 = new String[1];
					system.fpc_initialize_array_unicodestring(stringRef1, 0);
					stringRef1[0] = res;
					system.fpc_unicodestr_concat(stringRef1, res, decToHex(n.Digits[i - 1]));
					res = stringRef1[0];
				}

				return res;
			}
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

	/**
	 * Converts the number's bytes from lIntToPointer into a Base64 string.
	 */
	public final static String lToBase64(TLInt n) throws EElMathException {
		byte[] r = new byte[0];
		byte[] tmp = new byte[0];
		if (lLength(n) > 768) {
			throw new EElMathException("Number too large");
		} else {
			try {
				int sz = 0;
				tmp = new byte[0];
				byte[][] pRef1 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef1, 0);
				pRef1[0] = r;
				lIntToPointer(n, pRef1);
				r = pRef1[0];
				byte[][] pRef2 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef2, 0);
				pRef2[0] = tmp;
				int[] iRef1 = new int[]{sz};
				// first call only reports the required output size
				SBEncoding.base64Encode(r, pRef2, iRef1, false);
				sz = iRef1[0];
				tmp = pRef2[0];
				tmp = SBBufferUtils.newByteArray(sz);
				pRef2 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef2, 0);
				pRef2[0] = tmp;
				iRef1 = new int[]{sz};
				// The second call fills the buffer sized by the first call and reports the bytes
				// actually written.
				SBEncoding.base64Encode(r, pRef2, iRef1, false);
				tmp = pRef2[0];
				sz = iRef1[0];
				// Trims the buffer to the written length so no trailing bytes reach the string.
				tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[sz], false, true);
				return SBUtils.stringOfBytes(tmp);
			} finally {
				byte[][] pRef1 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef1, 0);
				pRef1[0] = r;
				SBUtils.releaseArray(pRef1);
				r = pRef1[0];
				pRef1 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef1, 0);
				pRef1[0] = tmp;
				SBUtils.releaseArray(pRef1);
				tmp = pRef1[0];
			}
		}
	}

	/**
	 * Computes a^e mod m recursively, halving the exponent at each level, so recursion depth grows
	 * with the bit length of e. The result is written into r[0], and every temporary created here
	 * is destroyed before returning.
	 */
	public static final void lModPower(TLInt a, TLInt e, TLInt m, TLInt[] r) throws EElMathException {
		TLInt e1 = null;
		TLInt a2 = null;
		TLInt m2 = null;
		TLInt y = null;
		if (licensing.Length <= 768 && e.Length <= 768 && m.Length <= 768) {
			if (lNull(m)) {
				throw new EElMathException("Division by zero");
			} else {
				TLInt[] tLIntRef1 = new TLInt[]{y};
				lCreate(tLIntRef1);
				y = tLIntRef1[0];
				tLIntRef1 = new TLInt[]{m2};
				lCreate(tLIntRef1);
				m2 = tLIntRef1[0];
				// Base case e = 1: the result is simply a mod m.
				if (e.Length == 1 && e.Digits[0] == 1) {
					tLIntRef1 = new TLInt[]{r[0]};
					lMod(a, m, tLIntRef1);
					r[0] = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{y};
					lDestroy(tLIntRef1);
					y = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{m2};
					lDestroy(tLIntRef1);
					m2 = tLIntRef1[0];
					return;
				} else {
					tLIntRef1 = new TLInt[]{e1};
					lCreate(tLIntRef1);
					e1 = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{a2};
					lCreate(tLIntRef1);
					a2 = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{e1};
					lCopy(tLIntRef1, e);
					e1 = tLIntRef1[0];
					// recursive square-and-multiply on the halved exponent
					if (lIsEven(e1)) {
						tLIntRef1 = new TLInt[]{e1};
						lShr(tLIntRef1);
						e1 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{y};
						lModPower(a, e1, m, tLIntRef1);
						y = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{m2};
						lMult(y, y, tLIntRef1);
						m2 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{r[0]};
						lMod(m2, m, tLIntRef1);
						r[0] = tLIntRef1[0];
					} else {
						tLIntRef1 = new TLInt[]{e1};
						lDec(tLIntRef1);
						e1 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{e1};
						lShr(tLIntRef1);
						e1 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{y};
						lModPower(a, e1, m, tLIntRef1);
						y = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{a2};
						lMult(y, y, tLIntRef1);
						a2 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{m2};
						lMod(a2, m, tLIntRef1);
						m2 = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{y};
						lMult(m2, a, tLIntRef1);
						y = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{r[0]};
						lMod(y, m, tLIntRef1);
						r[0] = tLIntRef1[0];
					}

					tLIntRef1 = new TLInt[]{e1};
					lDestroy(tLIntRef1);
					e1 = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{y};
					lDestroy(tLIntRef1);
					y = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{m2};
					lDestroy(tLIntRef1);
					m2 = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{a2};
					lDestroy(tLIntRef1);
					a2 = tLIntRef1[0];
					return;
				}
			}
		} else {
			throw new EElMathException("Number too large");
		}
	}

	// Binary extended Euclidean algorithm: g receives gcd(a, b), inv receives the
	// coefficient of a, brought to a non-negative value by adding b.
	public static final void lgcd(TLInt a, TLInt b, TLInt[] g, TLInt[] inv) {
		TLInt x = null;
		TLInt y = null;
		TLInt u = null;
		TLInt v = null;
		TLInt coefA = null;
		TLInt coefB = null;
		TLInt coefC = null;
		TLInt tmp = null;
		TLInt scale = null;
		TLInt coefD = null;
		try {
			if (app.signing.Length <= 768 && licensing.Length <= 768) {
				if (!lNull(b) && !lNull(a)) {
					TLInt[] tLIntRef1 = new TLInt[]{x};
					lCreate(tLIntRef1);
					x = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{y};
					lCreate(tLIntRef1);
					y = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{u};
					lCreate(tLIntRef1);
					u = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{v};
					lCreate(tLIntRef1);
					v = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefA};
					lCreate(tLIntRef1);
					coefA = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefB};
					lCreate(tLIntRef1);
					coefB = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefC};
					lCreate(tLIntRef1);
					coefC = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{tmp};
					lCreate(tLIntRef1);
					tmp = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{scale};
					lCreate(tLIntRef1);
					scale = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefD};
					lCreate(tLIntRef1);
					coefD = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{x};
					lCopy(tLIntRef1, b);
					x = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{y};
					lCopy(tLIntRef1, a);
					y = tLIntRef1[0];
					scale.Length = 1;
					scale.Digits[0] = 1;

					// Strips common factors of 2 from both inputs into scale. The odd/even steps
					// below require at least one of x, y to be odd. For example, a=12 and b=8
					// leave y=3, x=2 and scale=4.
					while(lIsEven(x) && lIsEven(y)) {
						tLIntRef1 = new TLInt[]{x};
						lShr(tLIntRef1);
						x = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{y};
						lShr(tLIntRef1);
						y = tLIntRef1[0];
						tLIntRef1 = new TLInt[]{scale};
						lShl(tLIntRef1);
						scale = tLIntRef1[0];
					}

					// Invariants: coefA*x + coefB*y = u and coefC*x + coefD*y = v.
					tLIntRef1 = new TLInt[]{u};
					lCopy(tLIntRef1, x);
					u = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{v};
					lCopy(tLIntRef1, y);
					v = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefB};
					lZero(tLIntRef1);
					coefB = tLIntRef1[0];
					tLIntRef1 = new TLInt[]{coefC};
					lZero(tLIntRef1);
					coefC = tLIntRef1[0];
					coefD.Length = 1;
					coefD.Digits[0] = 1;
					TLInt[] tLIntRef2;

					while(true) {
						if (!lIsEven(u)) {
							while(lIsEven(v)) {
								tLIntRef1 = new TLInt[]{v};
								lShr(tLIntRef1);
								v = tLIntRef1[0];
								// To halve v while keeping the invariant, both coefficients must
								// be even. If either is odd, adding y to coefC and subtracting x
								// from coefD leaves the sum unchanged and makes both even.
								if (!lIsEven(coefC) || !lIsEven(coefD)) {
									tLIntRef1 = new TLInt[]{tmp};
									lAdd(coefC, y, tLIntRef1);
									tmp = tLIntRef1[0];
									tLIntRef1 = new TLInt[]{coefC};
									tLIntRef2 = new TLInt[]{tmp};
									lSwap(tLIntRef1, tLIntRef2);
									coefC = tLIntRef1[0];
									tmp = tLIntRef2[0];
									tLIntRef1 = new TLInt[]{coefC};
									lShr(tLIntRef1);
									coefC = tLIntRef1[0];
									tLIntRef1 = new TLInt[]{tmp};
									lSub(coefD, x, tLIntRef1);
									tmp = tLIntRef1[0];
									tLIntRef1 = new TLInt[]{coefD};
									tLIntRef2 = new TLInt[]{tmp};
									lSwap(tLIntRef1, tLIntRef2);
									coefD = tLIntRef1[0];
									tmp = tLIntRef2[0];
									tLIntRef1 = new TLInt[]{coefD};
									lShr(tLIntRef1);
									coefD = tLIntRef1[0];
								} else {
									tLIntRef1 = new TLInt[]{coefC};
									lShr(tLIntRef1);
									coefC = tLIntRef1[0];
									tLIntRef1 = new TLInt[]{coefD};
									lShr(tLIntRef1);
									coefD = tLIntRef1[0];
								}
							}

							// The larger of u, v is reduced by the smaller, and the same
							// subtraction is applied to its coefficient pair so the invariant
							// still holds.
							if (!lGreater(v, u)) {
								tLIntRef1 = new TLInt[]{u};
								lSub(u, v, tLIntRef1);
								u = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{tmp};
								lSub(coefA, coefC, tLIntRef1);
								tmp = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{coefA};
								tLIntRef2 = new TLInt[]{tmp};
								lSwap(tLIntRef1, tLIntRef2);
								coefA = tLIntRef1[0];
								tmp = tLIntRef2[0];
								tLIntRef1 = new TLInt[]{tmp};
								lSub(coefB, coefD, tLIntRef1);
								tmp = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{coefB};
								tLIntRef2 = new TLInt[]{tmp};
								lSwap(tLIntRef1, tLIntRef2);
								coefB = tLIntRef1[0];
								tmp = tLIntRef2[0];
							} else {
								tLIntRef1 = new TLInt[]{v};
								lSub(v, u, tLIntRef1);
								v = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{tmp};
								lSub(coefC, coefA, tLIntRef1);
								tmp = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{coefC};
								tLIntRef2 = new TLInt[]{tmp};
								lSwap(tLIntRef1, tLIntRef2);
								coefC = tLIntRef1[0];
								tmp = tLIntRef2[0];
								tLIntRef1 = new TLInt[]{tmp};
								lSub(coefD, coefB, tLIntRef1);
								tmp = tLIntRef1[0];
								tLIntRef1 = new TLInt[]{coefD};
								tLIntRef2 = new TLInt[]{tmp};
								lSwap(tLIntRef1, tLIntRef2);
								coefD = tLIntRef1[0];
								tmp = tLIntRef2[0];
							}

							// The loop ends only when u reaches zero. v then holds the odd part of
							// the gcd, so the gcd is scale*v.
							if (!lNull(u)) {
								continue;
							}

							tLIntRef1 = new TLInt[]{tmp};
							lMult(scale, v, tLIntRef1);
							tmp = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{scale};
							tLIntRef2 = new TLInt[]{tmp};
							lSwap(tLIntRef1, tLIntRef2);
							scale = tLIntRef1[0];
							tmp = tLIntRef2[0];

							// Adds b until coefD is non-negative, so inv is returned in a form
							// usable as a modular inverse of a when the gcd is 1.
							while(lIsNegative(coefD)) {
								tLIntRef1 = new TLInt[]{tmp};
								lAdd(coefD, b, tLIntRef1);
								tLIntRef1 = new TLInt[]{tLIntRef1[0]};
								tLIntRef2 = new TLInt[]{coefD};
								lSwap(tLIntRef1, tLIntRef2);
								tmp = tLIntRef1[0];
								coefD = tLIntRef2[0];
							}

							tLIntRef1 = new TLInt[]{g[0]};
							lCopy(tLIntRef1, scale);
							g[0] = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{inv[0]};
							lCopy(tLIntRef1, coefD);
							inv[0] = tLIntRef1[0];
							return;
						}

						tLIntRef1 = new TLInt[]{u};
						lShr(tLIntRef1);
						u = tLIntRef1[0];
						// Same parity correction as for v, applied to the coefA/coefB pair before
						// u is halved.
						if (!lIsEven(coefA) || !lIsEven(coefB)) {
							tLIntRef1 = new TLInt[]{tmp};
							lAdd(coefA, y, tLIntRef1);
							tmp = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{coefA};
							tLIntRef2 = new TLInt[]{tmp};
							lSwap(tLIntRef1, tLIntRef2);
							coefA = tLIntRef1[0];
							tmp = tLIntRef2[0];
							tLIntRef1 = new TLInt[]{coefA};
							lShr(tLIntRef1);
							coefA = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{tmp};
							lSub(coefB, x, tLIntRef1);
							tmp = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{coefB};
							tLIntRef2 = new TLInt[]{tmp};
							lSwap(tLIntRef1, tLIntRef2);
							coefB = tLIntRef1[0];
							tmp = tLIntRef2[0];
							tLIntRef1 = new TLInt[]{coefB};
							lShr(tLIntRef1);
							coefB = tLIntRef1[0];
						} else {
							tLIntRef1 = new TLInt[]{coefA};
							lShr(tLIntRef1);
							coefA = tLIntRef1[0];
							tLIntRef1 = new TLInt[]{coefB};
							lShr(tLIntRef1);
							coefB = tLIntRef1[0];
						}
					}
				} else {
					throw new EElMathException("Division by zero");
				}
			} else {
				throw new EElMathException("Number too large");
			}
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}
}
