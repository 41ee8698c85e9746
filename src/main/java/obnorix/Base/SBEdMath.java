package obnorix.Base;

import java.math.BigInteger;

/**
 * Arithmetic of Curve25519 / edwards25519 (RFC 7748, RFC 8032) and of Curve448's X448 function.
 *
 * Field elements of edwards25519 are held in the ref10 form of TSBFieldElement25519 (ten signed
 * limbs V0..V9 of 26 and 25 bits); the group operations here work on their values mod
 * p = 2^255 - 19 and store normalized limbs back. Group elements are kept with Z = 1 (and, in P3
 * form, T = X*Y). Scalars are little-endian byte strings reduced mod the group order L.
 */
public final class SBEdMath
{
	static final BigInteger P25519 = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
	static final BigInteger D25519 = BigInteger.valueOf(-121665).multiply(BigInteger.valueOf(121666).modInverse(P25519)).mod(P25519);
	static final BigInteger SQRTM1 = BigInteger.valueOf(2).modPow(P25519.subtract(BigInteger.ONE).shiftRight(2), P25519);
	static final BigInteger L25519 = BigInteger.ONE.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493"));
	static final BigInteger P448 = BigInteger.ONE.shiftLeft(448).subtract(BigInteger.ONE.shiftLeft(224)).subtract(BigInteger.ONE);
	static final int[] LIMB_OFFSETS = { 0, 26, 51, 77, 102, 128, 153, 179, 204, 230 };

	static final BigInteger[] G_BasePoint = decodePoint(encodeY(BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(P25519)).mod(P25519)));

	static final byte[] encodeY(BigInteger y)
	{
		return toLE(y, 32);
	}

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
		for (int i = 0; (i < len) && (i < be.length); i++)
			r[i] = be[be.length - 1 - i];
		return r;
	}

	// field elements in limb form

	static final BigInteger feValue(TSBFieldElement25519 f)
	{
		int[] v = { f.V0, f.V1, f.V2, f.V3, f.V4, f.V5, f.V6, f.V7, f.V8, f.V9 };
		BigInteger r = BigInteger.ZERO;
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
		BigInteger x3 = x1y2.add(y1x2).multiply(BigInteger.ONE.add(dxy).modInverse(P25519)).mod(P25519);
		BigInteger y3 = a[1].multiply(b[1]).add(a[0].multiply(b[0])).multiply(BigInteger.ONE.subtract(dxy).mod(P25519).modInverse(P25519)).mod(P25519);
		return new BigInteger[] { x3, y3 };
	}

	static final BigInteger[] scalarMult(BigInteger k, BigInteger[] p)
	{
		BigInteger[] r = new BigInteger[] { BigInteger.ZERO, BigInteger.ONE };
		for (int i = k.bitLength() - 1; i >= 0; i--)
		{
			r = add(r, r);
			if (k.testBit(i))
				r = add(r, p);
		}
		return r;
	}

	static final byte[] encodePoint(BigInteger[] p)
	{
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
		boolean sign = (s[31] & 0x80) != 0;
		byte[] c = s.clone();
		c[31] &= 0x7f;
		BigInteger y = fromLE(c, 0, 32);
		if (y.compareTo(P25519) >= 0)
			return null;
		BigInteger y2 = y.multiply(y).mod(P25519);
		BigInteger u = y2.subtract(BigInteger.ONE).mod(P25519);
		BigInteger v = D25519.multiply(y2).add(BigInteger.ONE).mod(P25519);
		BigInteger x2 = u.multiply(v.modInverse(P25519)).mod(P25519);
		BigInteger x = x2.modPow(P25519.add(BigInteger.valueOf(3)).shiftRight(3), P25519);
		if (!x.multiply(x).mod(P25519).equals(x2))
			x = x.multiply(SQRTM1).mod(P25519);
		if (!x.multiply(x).mod(P25519).equals(x2))
			return null;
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
		setP3(h, new BigInteger[] { P25519.subtract(p[0]).mod(P25519), p[1] });
		return true;
	}

	/**
	 * r = a * A + b * B, with B the base point.
	 */
	public static final void ge25519_Double_ScalarMult_Vartime(TSBGroupElement25519_P2 r, byte[] a, TSBGroupElement25519_P3 A, byte[] b)
	{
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
		byte[] r = toLE(fromLE(s, 0, 64).mod(L25519), 32);
		System.arraycopy(r, 0, s, 0, 32);
	}

	/**
	 * s[Offset .. Offset + 32) = (a * b + c) mod L.
	 */
	public static final void sc25519_MulAdd(byte[] s, byte Offset, byte[] a, byte[] b, byte[] c)
	{
		BigInteger r = fromLE(a, 0, 32).multiply(fromLE(b, 0, 32)).add(fromLE(c, 0, 32)).mod(L25519);
		System.arraycopy(toLE(r, 32), 0, s, Offset & 0xff, 32);
	}

	// X25519 and X448 (RFC 7748)

	static final BigInteger ladder(BigInteger k, BigInteger u, BigInteger p, int bits, BigInteger a24)
	{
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
			z2 = E.multiply(AA.add(a24.multiply(E))).mod(p);
		}
		if (swap)
		{
			x2 = x3;
			z2 = z3;
		}
		return x2.multiply(z2.modPow(p.subtract(BigInteger.valueOf(2)), p)).mod(p);
	}

	/**
	 * X25519: Q = scalar N times the point with u-coordinate P, 32 bytes each.
	 */
	public static final void cryptoScalarMult25519(byte[] N, byte[] P, byte[] Q)
	{
		byte[] k = SBBufferUtils.cloneArray(N, 0, 32);
		k[0] &= (byte)248;
		k[31] &= 127;
		k[31] |= 64;
		byte[] u = SBBufferUtils.cloneArray(P, 0, 32);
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
		k[0] &= (byte)252;
		k[55] |= (byte)128;
		BigInteger r = ladder(fromLE(k, 0, 56), fromLE(P, 0, 56).mod(P448), P448, 448, BigInteger.valueOf(39081));
		System.arraycopy(toLE(r, 56), 0, Q, 0, 56);
	}
}
