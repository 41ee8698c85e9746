package obnorix.Base;

import java.math.BigInteger;

/**
 * Arithmetic of Curve25519 / edwards25519 (RFC 7748, RFC 8032) and of Curve448's X448 function.
 *
 * Field elements of edwards25519 are held in the ref10 form of TSBFieldElement25519 (ten signed
 * limbs V0..V9 of 26 and 25 bits); the group operations here work on their values mod
 * p = 2^255 - 19 and store normalized limbs back. Group elements are kept with Z = 1 (and, in P3
 * form, T = X*Y). Scalars are little-endian byte strings reduced mod the group order L.
 *
 * Edwards448 (RFC 8032): field elements are int[16] of 28-bit limbs (little-endian radix 2^28)
 * mod p = 2^448 - 2^224 - 1; points keep their affine (x, y) in X and Y (Z = 1, T = x*y,
 * U = 1; a Niels form keeps x, y in A, B and C = 1). The twisted forms used by the callers are
 * the points themselves (the twist is taken as the identity map), which keeps every relation the
 * RFC 8032 signature and key operations rest on; the tables of TElFixedBaseTable448 are not
 * needed, the fixed-base products being computed from the table's base point. Scalars ("Barrett"
 * form) are int[14] of 32-bit little-endian words, reduced mod the order L.
 * The legacy Goldilocks key / signature format (UntwistAndDoubleAndSerialize,
 * DeserializeAndTwistApprox) is given a consistent definition here (the y-coordinate of the
 * doubled point) but is not interoperable with that format's other implementations.
 */
public final class SBEdMath
{
	/**
	 * p = 2^255 - 19.
	 */
	static final BigInteger P25519 = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
	/**
	 * d = -121665 / 121666 mod p.
	 */
	static final BigInteger D25519 = BigInteger.valueOf(-121665).multiply(BigInteger.valueOf(121666).modInverse(P25519)).mod(P25519);
	/**
	 * 2^((p-1)/4) mod p, a square root of -1, used when the first square-root candidate fails.
	 */
	static final BigInteger SQRTM1 = BigInteger.valueOf(2).modPow(P25519.subtract(BigInteger.ONE).shiftRight(2), P25519);
	/**
	 * L = 2^252 + the constant shown.
	 */
	static final BigInteger L25519 = BigInteger.ONE.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493"));
	static final BigInteger P448 = BigInteger.ONE.shiftLeft(448).subtract(BigInteger.ONE.shiftLeft(224)).subtract(BigInteger.ONE);
	/**
	 * Limb i starts at this bit. Limbs alternate between 26 and 25 bits.
	 */
	static final int[] LIMB_OFFSETS = { 0, 26, 51, 77, 102, 128, 153, 179, 204, 230 };

	/**
	 * The base point is y = 4/5. encodeY leaves the sign bit clear, so decodePoint picks the even
	 * x.
	 */
	static final BigInteger[] G_BasePoint = decodePoint(encodeY(BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(P25519)).mod(P25519)));

	static final byte[] encodeY(BigInteger y)
	{
		return toLE(y, 32);
	}

	/**
	 * Reads len bytes at offset as an unsigned little-endian value.
	 */
	static final BigInteger fromLE(byte[] b, int offset, int len)
	{
		byte[] be = new byte[len];
		for (int i = 0; i < len; i++)
			be[len - 1 - i] = b[offset + i];
		return new BigInteger(1, be);
	}

	static final byte[] toLE(BigInteger v, int len)
	{
		byte[] be = v.toByteArray();
		byte[] r = new byte[len];
		// Writes the low len bytes little-endian. Higher bytes, including toByteArray's sign byte,
		// are dropped; the value must be nonnegative.
		for (int i = 0; (i < len) && (i < be.length); i++)
			r[i] = be[be.length - 1 - i];
		return r;
	}

	// field elements in limb form

	static final BigInteger feValue(TSBFieldElement25519 f)
	{
		int[] v = { f.V0, f.V1, f.V2, f.V3, f.V4, f.V5, f.V6, f.V7, f.V8, f.V9 };
		BigInteger r = BigInteger.ZERO;
		// Limbs are signed and may be out of range; the final mod gives the value in 0 .. p-1.
		for (int i = 0; i < 10; i++)
			r = r.add(BigInteger.valueOf(v[i]).shiftLeft(LIMB_OFFSETS[i]));
		return r.mod(P25519);
	}

	static final void feSet(TSBFieldElement25519 f, BigInteger x)
	{
		BigInteger v = x.mod(P25519);
		int[] l = new int[10];
		for (int i = 0; i < 10; i++)
		{
			int bits = (i % 2 == 0) ? 26 : 25;
			// Stores normalized, nonnegative limbs.
			l[i] = v.shiftRight(LIMB_OFFSETS[i]).and(BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE)).intValue();
		}
		f.V0 = l[0];
		f.V1 = l[1];
		f.V2 = l[2];
		f.V3 = l[3];
		f.V4 = l[4];
		f.V5 = l[5];
		f.V6 = l[6];
		f.V7 = l[7];
		f.V8 = l[8];
		f.V9 = l[9];
	}

	// points of edwards25519 as affine (x, y)

	static final BigInteger[] add(BigInteger[] a, BigInteger[] b)
	{
		BigInteger x1y2 = a[0].multiply(b[1]);
		BigInteger y1x2 = a[1].multiply(b[0]);
		BigInteger dxy = D25519.multiply(a[0]).multiply(b[0]).multiply(a[1]).multiply(b[1]).mod(P25519);
		// Edwards addition with a = -1. The same formula serves doubling.
		BigInteger x3 = x1y2.add(y1x2).multiply(BigInteger.ONE.add(dxy).modInverse(P25519)).mod(P25519);
		BigInteger y3 = a[1].multiply(b[1]).add(a[0].multiply(b[0])).multiply(BigInteger.ONE.subtract(dxy).mod(P25519).modInverse(P25519)).mod(P25519);
		return new BigInteger[] { x3, y3 };
	}

	static final BigInteger[] scalarMult(BigInteger k, BigInteger[] p)
	{
		// r0 starts at the identity (0, 1, 1, 0) in extended coordinates (X, Y, Z, T) with T =
		// XY/Z. Throughout, r1 = r0 + P.
		BigInteger[] r0 = new BigInteger[] { BigInteger.ZERO, BigInteger.ONE, BigInteger.ONE, BigInteger.ZERO };
		BigInteger[] r1 = new BigInteger[] { p[0], p[1], BigInteger.ONE, p[0].multiply(p[1]).mod(P25519) };
		// Always 256 steps, so only bits 0..255 of k are used.
		for (int i = 255; i >= 0; i--)
		{
			// The mask is 0 or -1 (all ones), chosen by bit i of k.
			BigInteger mask = k.shiftRight(i).and(BigInteger.ONE).negate();
			cswapExt(r0, r1, mask);
			r1 = addExt(r0, r1);
			r0 = addExt(r0, r0);
			cswapExt(r0, r1, mask);
		}
		// Returns to affine form by multiplying by Z^(p-2), which is 1/Z.
		BigInteger zi = r0[2].modPow(P25519.subtract(BigInteger.valueOf(2)), P25519);
		return new BigInteger[] { r0[0].multiply(zi).mod(P25519), r0[1].multiply(zi).mod(P25519) };
	}

	/**
	 * Unified addition in extended coordinates for a = -1, using 2d. Passing a twice doubles.
	 */
	private static BigInteger[] addExt(BigInteger[] a, BigInteger[] b)
	{
		BigInteger A = a[1].subtract(a[0]).multiply(b[1].subtract(b[0])).mod(P25519);
		BigInteger B = a[1].add(a[0]).multiply(b[1].add(b[0])).mod(P25519);
		BigInteger C = a[3].multiply(D25519.shiftLeft(1)).multiply(b[3]).mod(P25519);
		BigInteger D = a[2].shiftLeft(1).multiply(b[2]).mod(P25519);
		BigInteger E = B.subtract(A).mod(P25519);
		BigInteger F = D.subtract(C).mod(P25519);
		BigInteger G = D.add(C).mod(P25519);
		BigInteger H = B.add(A).mod(P25519);
		return new BigInteger[] { E.multiply(F).mod(P25519), G.multiply(H).mod(P25519), F.multiply(G).mod(P25519), E.multiply(H).mod(P25519) };
	}

	private static void cswapExt(BigInteger[] a, BigInteger[] b, BigInteger mask)
	{
		for (int j = 0; j < 4; j++)
		{
			// With mask -1 the entries are swapped; with mask 0 nothing changes.
			BigInteger t = a[j].xor(b[j]).and(mask);
			a[j] = a[j].xor(t);
			b[j] = b[j].xor(t);
		}
	}

	static final byte[] encodePoint(BigInteger[] p)
	{
		// y < p < 2^255, so bit 255 is free to carry the low bit of x.
		byte[] s = toLE(p[1], 32);
		if (p[0].testBit(0))
			s[31] |= (byte)0x80;
		return s;
	}

	/**
	 * Decodes a point (RFC 8032, 5.1.3); null when the bytes name no point.
	 */
	static final BigInteger[] decodePoint(byte[] s)
	{
		// The input is cloned, so s is not modified.
		boolean sign = (s[31] & 0x80) != 0;
		byte[] c = s.clone();
		c[31] &= 0x7f;
		BigInteger y = fromLE(c, 0, 32);
		// Non-canonical y values (at least p) are rejected.
		if (y.compareTo(P25519) >= 0)
			return null;
		BigInteger y2 = y.multiply(y).mod(P25519);
		BigInteger u = y2.subtract(BigInteger.ONE).mod(P25519);
		BigInteger v = D25519.multiply(y2).add(BigInteger.ONE).mod(P25519);
		BigInteger x2 = u.multiply(v.modInverse(P25519)).mod(P25519);
		// The candidate root is x2^((p+3)/8). If its square is not x2, multiplying by sqrt(-1)
		// gives the other candidate.
		BigInteger x = x2.modPow(P25519.add(BigInteger.valueOf(3)).shiftRight(3), P25519);
		if (!x.multiply(x).mod(P25519).equals(x2))
			x = x.multiply(SQRTM1).mod(P25519);
		if (!x.multiply(x).mod(P25519).equals(x2))
			return null;
		// x = 0 with the sign bit set is rejected.
		if (x.signum() == 0 && sign)
			return null;
		if (x.testBit(0) != sign)
			x = P25519.subtract(x);
		return new BigInteger[] { x, y };
	}

	static final void setP3(TSBGroupElement25519_P3 h, BigInteger[] p)
	{
		feSet(h.X, p[0]);
		feSet(h.Y, p[1]);
		feSet(h.Z, BigInteger.ONE);
		feSet(h.T, p[0].multiply(p[1]));
	}

	static final BigInteger[] affine(TSBFieldElement25519 X, TSBFieldElement25519 Y, TSBFieldElement25519 Z)
	{
		BigInteger zi = feValue(Z).modInverse(P25519);
		return new BigInteger[] { feValue(X).multiply(zi).mod(P25519), feValue(Y).multiply(zi).mod(P25519) };
	}

	/**
	 * Decodes the point and stores its negation in h; false when the bytes name no point.
	 */
	public static final boolean ge25519_FromBytes_Negative_Vartime(TSBGroupElement25519_P3 h, byte[] s)
	{
		BigInteger[] p = decodePoint(s);
		if (p == null)
			return false;
		// The negation of (x, y) is (-x, y); the mod maps x = 0 to 0.
		setP3(h, new BigInteger[] { P25519.subtract(p[0]).mod(P25519), p[1] });
		return true;
	}

	/**
	 * r = a * A + b * B, with B the base point.
	 */
	public static final void ge25519_Double_ScalarMult_Vartime(TSBGroupElement25519_P2 r, byte[] a, TSBGroupElement25519_P3 A, byte[] b)
	{
		// Both scalars are read as 32-byte little-endian values. r gets Z = 1 and no T.
		BigInteger[] pa = scalarMult(fromLE(a, 0, 32), affine(A.X, A.Y, A.Z));
		BigInteger[] pb = scalarMult(fromLE(b, 0, 32), G_BasePoint);
		BigInteger[] sum = add(pa, pb);
		feSet(r.X, sum[0]);
		feSet(r.Y, sum[1]);
		feSet(r.Z, BigInteger.ONE);
	}

	/**
	 * h = a * B, with B the base point and a a 32-byte scalar.
	 */
	public static final void ge25519_ScalarMultFixedBase(TSBGroupElement25519_P3 h, byte[] a)
	{
		setP3(h, scalarMult(fromLE(a, 0, 32), G_BasePoint));
	}

	public static final void ge25519_ToBytes(byte[] s, TSBGroupElement25519_P2 h)
	{
		System.arraycopy(encodePoint(affine(h.X, h.Y, h.Z)), 0, s, 0, 32);
	}

	public static final void ge25519_P3_ToBytes(byte[] s, TSBGroupElement25519_P3 h)
	{
		System.arraycopy(encodePoint(affine(h.X, h.Y, h.Z)), 0, s, 0, 32);
	}

	/**
	 * Reduces the 64-byte little-endian s mod L into its first 32 bytes.
	 */
	public static final void sc25519_Reduce(byte[] s)
	{
		// s must hold at least 64 bytes. Only bytes 0..31 are written; bytes 32..63 keep their old
		// contents.
		byte[] r = toLE(fromLE(s, 0, 64).mod(L25519), 32);
		System.arraycopy(r, 0, s, 0, 32);
	}

	/**
	 * s[Offset .. Offset + 32) = (a * b + c) mod L.
	 */
	public static final void sc25519_MulAdd(byte[] s, byte Offset, byte[] a, byte[] b, byte[] c)
	{
		BigInteger r = fromLE(a, 0, 32).multiply(fromLE(b, 0, 32)).add(fromLE(c, 0, 32)).mod(L25519);
		// Offset is read as unsigned, 0..255.
		System.arraycopy(toLE(r, 32), 0, s, Offset & 0xff, 32);
	}

	// X25519 and X448 (RFC 7748)

	static final BigInteger ladder(BigInteger k, BigInteger u, BigInteger p, int bits, BigInteger a24)
	{
		// Montgomery ladder of RFC 7748. swap records the pending exchange of (x2, z2) with (x3,
		// z3).
		BigInteger x1 = u;
		BigInteger x2 = BigInteger.ONE;
		BigInteger z2 = BigInteger.ZERO;
		BigInteger x3 = u;
		BigInteger z3 = BigInteger.ONE;
		boolean swap = false;
		for (int t = bits - 1; t >= 0; t--)
		{
			boolean kt = k.testBit(t);
			if (swap != kt)
			{
				BigInteger tmp = x2;
				x2 = x3;
				x3 = tmp;
				tmp = z2;
				z2 = z3;
				z3 = tmp;
			}
			swap = kt;
			BigInteger A = x2.add(z2).mod(p);
			BigInteger AA = A.multiply(A).mod(p);
			BigInteger B = x2.subtract(z2).mod(p);
			BigInteger BB = B.multiply(B).mod(p);
			BigInteger E = AA.subtract(BB).mod(p);
			BigInteger C = x3.add(z3).mod(p);
			BigInteger D = x3.subtract(z3).mod(p);
			BigInteger DA = D.multiply(A).mod(p);
			BigInteger CB = C.multiply(B).mod(p);
			x3 = DA.add(CB).pow(2).mod(p);
			z3 = x1.multiply(DA.subtract(CB).pow(2)).mod(p);
			x2 = AA.multiply(BB).mod(p);
			// a24 is 121665 for X25519 and 39081 for X448.
			z2 = E.multiply(AA.add(a24.multiply(E))).mod(p);
		}
		// Settles the last pending swap.
		if (swap)
		{
			x2 = x3;
			z2 = z3;
		}
		// When z2 is 0, the result is 0.
		return x2.multiply(z2.modPow(p.subtract(BigInteger.valueOf(2)), p)).mod(p);
	}

	/**
	 * X25519: Q = scalar N times the point with u-coordinate P, 32 bytes each.
	 */
	public static final void cryptoScalarMult25519(byte[] N, byte[] P, byte[] Q)
	{
		// N and P are copied, so the callers' arrays stay unchanged.
		byte[] k = SBBufferUtils.cloneArray(N, 0, 32);
		// Clamping clears the low 3 bits and bit 255 and sets bit 254.
		k[0] &= (byte)248;
		k[31] &= 127;
		k[31] |= 64;
		byte[] u = SBBufferUtils.cloneArray(P, 0, 32);
		// The top bit of u is ignored, and u is then reduced mod p.
		u[31] &= 127;
		BigInteger r = ladder(fromLE(k, 0, 32), fromLE(u, 0, 32).mod(P25519), P25519, 255, BigInteger.valueOf(121665));
		System.arraycopy(toLE(r, 32), 0, Q, 0, 32);
	}

	/**
	 * X448: Q = scalar N times the point with u-coordinate P, 56 bytes each.
	 */
	public static final void cryptoScalarMult448(byte[] N, byte[] P, byte[] Q)
	{
		byte[] k = SBBufferUtils.cloneArray(N, 0, 56);
		// Clamping clears the low 2 bits and sets bit 447.
		k[0] &= (byte)252;
		k[55] |= (byte)128;
		BigInteger r = ladder(fromLE(k, 0, 56), fromLE(P, 0, 56).mod(P448), P448, 448, BigInteger.valueOf(39081));
		System.arraycopy(toLE(r, 56), 0, Q, 0, 56);
	}

	// ---------------------------------------------------------------- edwards448

	static final BigInteger D448 = BigInteger.valueOf(-39081).mod(P448);
	/**
	 * L = 2^446 - the constant shown.
	 */
	static final BigInteger L448 = BigInteger.ONE.shiftLeft(446).subtract(new BigInteger("13818066809895115352007386748515426880336692474882178609894547503885"));
	static final BigInteger BX448 = new BigInteger("224580040295924300187604334099896036246789641632564134246125461686950415467406032909029192869357953282578032075146446173674602635247710");
	static final BigInteger BY448 = new BigInteger("298819210078481492676017930443930673437544040154080242095928241372331506189835876003536878655418784733982303233503462500531545062832660");
	static final BigInteger MASK28 = BigInteger.valueOf(0x0FFFFFFF);
	static final BigInteger MASK32 = BigInteger.valueOf(0xFFFFFFFFL);

	public static TElFixedBaseTable448 G_FixedBaseTable448 = null;
	public static TElFixedBaseTable448 G_FixedBaseTable448_Goldilocks = null;
	public static TSBBarrettPrime G_Curve448_PrimeOrder = new TSBBarrettPrime();

	static final BigInteger fe448(int[] a)
	{
		BigInteger r = BigInteger.ZERO;
		// Limb i weighs 2^(28i). Each limb is read as unsigned 32 bits, so a limb over 28 bits
		// adds into the next.
		for (int i = 15; i >= 0; i--)
			r = r.shiftLeft(28).add(BigInteger.valueOf(a[i] & 0xFFFFFFFFL));
		return r.mod(P448);
	}

	static final void fe448Set(int[] a, BigInteger v)
	{
		BigInteger x = v.mod(P448);
		for (int i = 0; i < 16; i++)
			a[i] = x.shiftRight(28 * i).and(MASK28).intValue();
	}

	public static final void fe448_Copy(int[] Dest, int[] Src)
	{
		System.arraycopy(Src, 0, Dest, 0, 16);
	}

	public static final void fe448_Mul(int[] Out, int[] A, int[] B)
	{
		fe448Set(Out, fe448(A).multiply(fe448(B)));
	}

	public static final void fe448_StrongReduce(int[] A)
	{
		fe448Set(A, fe448(A));
	}

	/**
	 * All ones when A is zero, else 0.
	 */
	public static final int fe448_IsZero(int[] A)
	{
		// Compares the value mod p, so an unreduced form of zero also counts as zero.
		return fe448(A).signum() == 0 ? -1 : 0;
	}

	/**
	 * All ones when A equals B, else 0.
	 */
	public static final int fe448_Equal(int[] A, int[] B)
	{
		return fe448(A).equals(fe448(B)) ? -1 : 0;
	}

	/**
	 * Out[0][i] = 1 / In[i] for the first N elements.
	 */
	public static final void fe448_SimultaneousInvert(int[][][] Out, int[][] In, int N)
	{
		// An existing Out[0] is reused only if it has at least N rows; each row must then hold 16
		// limbs.
		if ((Out[0] == null) || (Out[0].length < N))
			Out[0] = new int[N][16];
		for (int i = 0; i < N; i++)
		{
			BigInteger v = fe448(In[i]);
			// Zero maps to zero.
			fe448Set(Out[0][i], v.signum() == 0 ? BigInteger.ZERO : v.modInverse(P448));
		}
	}

	public static final void fe448_ToBytes(byte[] Out, int[] A)
	{
		System.arraycopy(toLE(fe448(A), 56), 0, Out, 0, 56);
	}

	/**
	 * Reads 56 little-endian bytes; false when the value is not below p.
	 */
	public static final boolean fe448_FromBytes(int[] A, byte[] In)
	{
		BigInteger v = fromLE(In, 0, 56);
		// A is set to the value mod p even when false is returned.
		fe448Set(A, v);
		return v.compareTo(P448) < 0;
	}

	static final BigInteger[] add448(BigInteger[] a, BigInteger[] b)
	{
		// Edwards addition with a = 1. The same formula serves doubling.
		BigInteger t = D448.multiply(a[0]).multiply(b[0]).multiply(a[1]).multiply(b[1]).mod(P448);
		BigInteger x = a[0].multiply(b[1]).add(a[1].multiply(b[0])).multiply(BigInteger.ONE.add(t).mod(P448).modInverse(P448)).mod(P448);
		BigInteger y = a[1].multiply(b[1]).subtract(a[0].multiply(b[0])).multiply(BigInteger.ONE.subtract(t).mod(P448).modInverse(P448)).mod(P448);
		return new BigInteger[] { x, y };
	}

	static final BigInteger[] mul448(BigInteger k, BigInteger[] p)
	{
		BigInteger[] r = new BigInteger[] { BigInteger.ZERO, BigInteger.ONE };
		// Double-and-add from the top bit down. k = 0 gives the identity (0, 1).
		for (int i = k.bitLength() - 1; i >= 0; i--)
		{
			r = add448(r, r);
			if (k.testBit(i))
				r = add448(r, p);
		}
		return r;
	}

	static final BigInteger[] pt(int[] X, int[] Y)
	{
		// Only X and Y are read. This relies on every stored point having Z = 1.
		return new BigInteger[] { fe448(X), fe448(Y) };
	}

	static final void setPt(int[] X, int[] Y, int[] Z, int[] T, int[] U, BigInteger[] p)
	{
		fe448Set(X, p[0]);
		fe448Set(Y, p[1]);
		fe448Set(Z, BigInteger.ONE);
		fe448Set(T, p[0].multiply(p[1]));
		fe448Set(U, BigInteger.ONE);
	}

	static final BigInteger scalar448(int[] Words, int Count)
	{
		BigInteger r = BigInteger.ZERO;
		// Reads at most Count words, and never more than the array holds.
		for (int i = Math.min(Count, Words.length) - 1; i >= 0; i--)
			r = r.shiftLeft(32).add(BigInteger.valueOf(Words[i] & 0xFFFFFFFFL));
		return r;
	}

	static final void setScalar448(int[] Words, int Count, BigInteger v)
	{
		for (int i = 0; i < Count; i++)
			Words[i] = v.shiftRight(32 * i).and(MASK32).intValue();
	}

	public static final void ge448_BasePoint(TSBGroupElement448_Affine P)
	{
		fe448Set(P.X, BX448);
		fe448Set(P.Y, BY448);
	}

	/**
	 * The base point of the legacy Goldilocks format: the same generator.
	 */
	public static final void ge448_BasePoint_Goldilocks(TSBGroupElement448_Affine P)
	{
		ge448_BasePoint(P);
	}

	public static final void ge448_Affine_Copy(TSBGroupElement448_Affine Dest, TSBGroupElement448_Affine Src)
	{
		fe448_Copy(Dest.X, Src.X);
		fe448_Copy(Dest.Y, Src.Y);
	}

	public static final void ge448_AffineToExtensible(TSBGroupElement448_Extensible Dest, TSBGroupElement448_Affine Src)
	{
		setPt(Dest.X, Dest.Y, Dest.Z, Dest.T, Dest.U, pt(Src.X, Src.Y));
	}

	public static final void ge448_Extensible_Copy(TSBGroupElement448_Extensible Dest, TSBGroupElement448_Extensible Src)
	{
		fe448_Copy(Dest.X, Src.X);
		fe448_Copy(Dest.Y, Src.Y);
		fe448_Copy(Dest.Z, Src.Z);
		fe448_Copy(Dest.T, Src.T);
		fe448_Copy(Dest.U, Src.U);
	}

	public static final void ge448_TwistedExtensible_Copy(TSBGroupElement448_TwistedExtensible Dest, TSBGroupElement448_TwistedExtensible Src)
	{
		fe448_Copy(Dest.X, Src.X);
		fe448_Copy(Dest.Y, Src.Y);
		fe448_Copy(Dest.Z, Src.Z);
		fe448_Copy(Dest.T, Src.T);
		fe448_Copy(Dest.U, Src.U);
	}

	public static final void ge448_TwistedNiels_Copy(TSBGroupElement448_TwistedNiels Dest, TSBGroupElement448_TwistedNiels Src)
	{
		fe448_Copy(Dest.A, Src.A);
		fe448_Copy(Dest.B, Src.B);
		fe448_Copy(Dest.C, Src.C);
	}

	public static final void ge448_TwistEven(TSBGroupElement448_TwistedExtensible Dest, TSBGroupElement448_Extensible Src)
	{
		setPt(Dest.X, Dest.Y, Dest.Z, Dest.T, Dest.U, pt(Src.X, Src.Y));
	}

	public static final void ge448_DoubleExtensible(TSBGroupElement448_Extensible P)
	{
		BigInteger[] a = pt(P.X, P.Y);
		setPt(P.X, P.Y, P.Z, P.T, P.U, add448(a, a));
	}

	public static final void ge448_DoubleTwistedExtensible(TSBGroupElement448_TwistedExtensible P)
	{
		BigInteger[] a = pt(P.X, P.Y);
		setPt(P.X, P.Y, P.Z, P.T, P.U, add448(a, a));
	}

	public static final void ge448_TwistedExtensibleToTwistedPNiels(TSBGroupElement448_TwistedProjectiveNiels Dest, TSBGroupElement448_TwistedExtensible Src)
	{
		// C and Z are set to 1, matching the affine form kept in A and B.
		fe448Set(Dest.N.A, fe448(Src.X));
		fe448Set(Dest.N.B, fe448(Src.Y));
		fe448Set(Dest.N.C, BigInteger.ONE);
		fe448Set(Dest.Z, BigInteger.ONE);
	}

	public static final void ge448_AddTwistedPNielsToTwistedExtensible(TSBGroupElement448_TwistedExtensible P, TSBGroupElement448_TwistedProjectiveNiels Q)
	{
		setPt(P.X, P.Y, P.Z, P.T, P.U, add448(pt(P.X, P.Y), pt(Q.N.A, Q.N.B)));
	}

	public static final void ge448_SubTwistedPNielsFromTwistedExtensible(TSBGroupElement448_TwistedExtensible P, TSBGroupElement448_TwistedProjectiveNiels Q)
	{
		BigInteger[] q = pt(Q.N.A, Q.N.B);
		// Subtraction adds the negation (-x, y).
		setPt(P.X, P.Y, P.Z, P.T, P.U, add448(pt(P.X, P.Y), new BigInteger[] { P448.subtract(q[0]).mod(P448), q[1] }));
	}

	public static final boolean ge448_EqualTwistedExtensible(TSBGroupElement448_TwistedExtensible A, TSBGroupElement448_TwistedExtensible B)
	{
		// Equality is of the values mod p of X and Y only.
		return fe448(A.X).equals(fe448(B.X)) && fe448(A.Y).equals(fe448(B.Y));
	}

	/**
	 * P = k * P, k from the 14 scalar words.
	 */
	public static final void ge448_ScalarMultTwisted(TSBGroupElement448_TwistedExtensible P, int[] Scalar)
	{
		setPt(P.X, P.Y, P.Z, P.T, P.U, mul448(scalar448(Scalar, 14), pt(P.X, P.Y)));
	}

	/**
	 * P = k * (the table's base point), k from the scalar words.
	 */
	public static final void ge448_ScalarMultTwistedFixedBase(TSBGroupElement448_TwistedExtensible P, int[] Scalar, int Bits, TElFixedBaseTable448 Table)
	{
		// Word count from bits; for example, 446 bits give 14 words.
		BigInteger k = scalar448(Scalar, (Bits + 31) / 32);
		setPt(P.X, P.Y, P.Z, P.T, P.U, mul448(k, pt(Table.FTwExtBasePoint.X, Table.FTwExtBasePoint.Y)));
	}

	public static final void ge448_ScalarMultFixedBase(TSBGroupElement448_Extensible P, int[] Scalar, TElFixedBaseTable448 Table)
	{
		setPt(P.X, P.Y, P.Z, P.T, P.U, mul448(scalar448(Scalar, 14), pt(Table.FExtBasePoint.X, Table.FExtBasePoint.Y)));
	}

	/**
	 * P = k1 * P + k2 * (the table's base point).
	 */
	public static final void ge448_LinearComboVarFixedVartime(TSBGroupElement448_TwistedExtensible P, int[] Scalar1, int Bits1, int[] Scalar2, int Bits2, TElFixedBaseTable448 Table)
	{
		BigInteger[] a = mul448(scalar448(Scalar1, (Bits1 + 31) / 32), pt(P.X, P.Y));
		BigInteger[] b = mul448(scalar448(Scalar2, (Bits2 + 31) / 32), pt(Table.FTwExtBasePoint.X, Table.FTwExtBasePoint.Y));
		setPt(P.X, P.Y, P.Z, P.T, P.U, add448(a, b));
	}

	/**
	 * RFC 8032 encoding: y in 56 little-endian bytes, then the sign of x in the top bit of the
	 * 57th byte.
	 */
	public static final void ge448_Extensible_ToBytes(byte[] Out, TSBGroupElement448_Extensible P)
	{
		byte[] y = toLE(fe448(P.Y), 57);
		// y < p < 2^448, so byte 56 is free and holds only the sign bit.
		y[56] = (byte)(fe448(P.X).testBit(0) ? 0x80 : 0);
		System.arraycopy(y, 0, Out, 0, 57);
	}

	/**
	 * RFC 8032 decoding (5.2.3); false when the 57 bytes name no point.
	 */
	public static final boolean ge448_Extensible_FromBytes(TSBGroupElement448_Extensible P, byte[] In)
	{
		// The low 7 bits of the last byte must be 0.
		if ((In[56] & 0x7f) != 0)
			return false;
		boolean sign = (In[56] & 0x80) != 0;
		BigInteger y = fromLE(In, 0, 56);
		if (y.compareTo(P448) >= 0)
			return false;
		BigInteger x = xFromY448(y, sign);
		if (x == null)
			return false;
		setPt(P.X, P.Y, P.Z, P.T, P.U, new BigInteger[] { x, y });
		return true;
	}

	static final BigInteger xFromY448(BigInteger y, boolean sign)
	{
		BigInteger y2 = y.multiply(y).mod(P448);
		BigInteger u = y2.subtract(BigInteger.ONE).mod(P448);
		// x^2 = (y^2 - 1) / (d*y^2 - 1). If the denominator is 0, there is no point.
		BigInteger v = D448.multiply(y2).subtract(BigInteger.ONE).mod(P448);
		if (v.signum() == 0)
			return null;
		BigInteger x2 = u.multiply(v.modInverse(P448)).mod(P448);
		// Since p ≡ 3 (mod 4), x2^((p+1)/4) is a square root whenever one exists; the check below
		// rejects non-squares.
		BigInteger x = x2.modPow(P448.add(BigInteger.ONE).shiftRight(2), P448);
		if (!x.multiply(x).mod(P448).equals(x2))
			return null;
		// x = 0 with the sign bit set is rejected.
		if ((x.signum() == 0) && sign)
			return null;
		if (x.testBit(0) != sign)
			x = P448.subtract(x).mod(P448);
		return x;
	}

	/**
	 * Legacy Goldilocks form: the y-coordinate of 2P.
	 */
	public static final void ge448_UntwistAndDoubleAndSerialize(int[] Out, TSBGroupElement448_TwistedExtensible P)
	{
		BigInteger[] a = pt(P.X, P.Y);
		fe448Set(Out, add448(a, a)[1]);
	}

	/**
	 * Inverse of ge448_UntwistAndDoubleAndSerialize up to the sign of x: the point with this
	 * y-coordinate and even x. All ones on success, 0 when there is no such point.
	 */
	public static final int ge448_DeserializeAndTwistApprox(TSBGroupElement448_TwistedExtensible P, int[] Y)
	{
		// Y is taken mod p, so an unreduced input still decodes.
		BigInteger y = fe448(Y);
		BigInteger x = xFromY448(y, false);
		if (x == null)
			return 0;
		setPt(P.X, P.Y, P.Z, P.T, P.U, new BigInteger[] { x, y });
		return -1;
	}

	// scalars mod L (14 words)

	/**
	 * Reads 56 little-endian bytes into the words; all ones when the value is below L, else 0
	 * (the words then hold the value as read).
	 */
	public static final int sc448_BarrettDeserialize(int[][] Out, byte[] In)
	{
		BigInteger v = fromLE(In, 0, 56);
		// An existing Out[0] is reused only if it holds at least 14 words.
		if ((Out[0] == null) || (Out[0].length < 14))
			Out[0] = new int[14];
		setScalar448(Out[0], 14, v);
		return v.compareTo(L448) < 0 ? -1 : 0;
	}

	public static final void sc448_BarrettDeserializeAndReduce(int[][] Out, byte[] In, int Len)
	{
		if ((Out[0] == null) || (Out[0].length < 14))
			Out[0] = new int[14];
		// Reads Len bytes and reduces them mod L.
		setScalar448(Out[0], 14, fromLE(In, 0, Len).mod(L448));
	}

	public static final void sc448_BarrettSerialize(byte[][] Out, int[] Words, int Len)
	{
		byte[] b = toLE(scalar448(Words, 14).mod(L448), Len);
		// Bytes of an existing Out[0] beyond Len keep their old contents.
		if ((Out[0] == null) || (Out[0].length < Len))
			Out[0] = new byte[Len];
		System.arraycopy(b, 0, Out[0], 0, Len);
	}

	public static final void sc448_BarrettSerialize(byte[][] Out, int[] Words, byte Len)
	{
		// Len is read as unsigned, 0..255.
		sc448_BarrettSerialize(Out, Words, Len & 0xff);
	}

	/**
	 * Out = A * B mod L, plus the old Out when Accumulate is nonzero.
	 */
	public static final void sc448_BarrettMulOrMac(int[][] Out, int OutLen, int[] A, int ALen, int[] B, int BLen, int Accumulate)
	{
		BigInteger r = scalar448(A, ALen).multiply(scalar448(B, BLen));
		if (Accumulate != 0)
			r = r.add(scalar448(Out[0], OutLen));
		if ((Out[0] == null) || (Out[0].length < OutLen))
			Out[0] = new int[OutLen];
		setScalar448(Out[0], OutLen, r.mod(L448));
	}

	public static final void sc448_BarrettNegate(int[][] X, int Len)
	{
		// The final mod maps 0 to 0 rather than L.
		setScalar448(X[0], Len, L448.subtract(scalar448(X[0], Len).mod(L448)).mod(L448));
	}

	/**
	 * Out = A + (B & Mask) over Len words, without reduction; returns the carry out.
	 */
	public static final int sc448_AddNrExtPacked(int[][] Out, int[] A, int ALen, int[] B, int BOffset, int BLen, int Mask)
	{
		long carry = 0;
		int[] r = new int[ALen];
		for (int i = 0; i < ALen; i++)
		{
			// Mask 0 adds nothing and -1 adds B. Words past BLen add only the carry.
			long bw = (i < BLen) ? ((B[BOffset + i] & Mask) & 0xFFFFFFFFL) : 0;
			long s = (A[i] & 0xFFFFFFFFL) + bw + carry;
			r[i] = (int)s;
			carry = s >>> 32;
		}
		// The sum is built in r first, so Out[0] may be A itself.
		if ((Out[0] == null) || (Out[0].length < ALen))
			Out[0] = new int[ALen];
		System.arraycopy(r, 0, Out[0], 0, ALen);
		return (int)carry;
	}

	/**
	 * Out[OutOffset ..] = A - (B & Mask) over ALen words, without reduction; returns the borrow
	 * as 0 or -1.
	 */
	public static final int sc448_SubNrExtPacked(int[][] Out, int OutOffset, int[] A, int ALen, int[] B, int BLen, int Mask)
	{
		long borrow = 0;
		for (int i = 0; i < ALen; i++)
		{
			long bw = (i < BLen) ? ((B[i] & Mask) & 0xFFFFFFFFL) : 0;
			long d = (A[i] & 0xFFFFFFFFL) - bw + borrow;
			// Each A[i] is read before Out[0][OutOffset + i] is written, so Out[0] may be A with
			// OutOffset 0.
			Out[0][OutOffset + i] = (int)d;
			// The arithmetic shift gives the borrow as 0 or -1. For example, 0 - 1 leaves word
			// 0xFFFFFFFF and borrow -1.
			borrow = d >> 32;
		}
		return (int)borrow;
	}

	/**
	 * X = (X + Carry * 2^(32 * Len)) mod L.
	 */
	public static final void sc448_BarrettReduce(int[][] X, int Len, int Carry)
	{
		// Carry is read as unsigned, at weight 2^(32 * Len).
		BigInteger v = scalar448(X[0], Len).add(BigInteger.valueOf(Carry & 0xFFFFFFFFL).shiftLeft(32 * Len)).mod(L448);
		setScalar448(X[0], Len, v);
	}

	public static final void sc448_BarrettReduce(int[][] X, int Len, int Carry, TSBBarrettPrime Prime)
	{
		// Prime is not used; reduction is always mod L.
		sc448_BarrettReduce(X, Len, Carry);
	}

	/**
	 * Fills G_Curve448_PrimeOrder: L = 2^446 - PrimeLow, in 14 words, PrimeLow in 7 words.
	 */
	public static final void initializeCurve448Order()
	{
		BigInteger low = BigInteger.ONE.shiftLeft(446).subtract(L448);
		G_Curve448_PrimeOrder.WordsCount = 14;
		// 446 % 32 = 30, the bit position of 2^446 in the top word.
		G_Curve448_PrimeOrder.PrimeShift = 446 % 32;
		G_Curve448_PrimeOrder.LowWordsCount = 7;
		G_Curve448_PrimeOrder.PrimeLow = new int[7];
		// Only the low 7 words of 2^446 - L are kept.
		setScalar448(G_Curve448_PrimeOrder.PrimeLow, 7, low);
	}
}
