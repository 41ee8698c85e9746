package obnorix.Base;

import java.math.BigInteger;

/**
 * Elliptic curve helpers shared by the EC keys: the named curves (id, OID, cofactor), the octet
 * string forms of points (SEC 1: 04 uncompressed, 02/03 compressed, 06/07 hybrid), field
 * elements and key validation.
 */
public final class SBECCommon
{
	/**
	 * Field type ids compared against getFieldType.
	 */
	static final int FIELD_TYPE_FP = 24577;
	static final int FIELD_TYPE_F2M = 24578;
	static final int FIELD_CUSTOM = 24832;

	/**
	 * Curve id of a custom (explicitly given) curve.
	 */
	public static final int SB_EC_CUSTOM = 25088;

	/**
	 * Named curves with their ids and OIDs. The ids are those the callers use: 25088 custom,
	 * then the SEC 2 prime curves in order from 25089 (secp256k1 25100, secp256r1 25101,
	 * secp384r1 25102, secp521r1 25103), and 25167 / 25168 for Ed25519 / Ed448. Other curves
	 * have no id the callers name; they are handled by OID alone (getCurveByOID gives
	 * SB_EC_CUSTOM for them, while their parameters still load by OID).
	 */
	static final int[] G_CurveIDs = new int[] { 25089, 25090, 25091, 25092, 25093, 25094, 25095, 25096, 25097, 25098, 25099,
		25100, 25101, 25102, 25103, 25167, 25168 };
	/**
	 * Parallel to G_CurveIDs: the OID at index i belongs to the id at index i.
	 */
	static final String[] G_CurveOIDStrings = new String[] { "1.3.132.0.6", "1.3.132.0.7", "1.3.132.0.28", "1.3.132.0.29",
		"1.3.132.0.9", "1.3.132.0.8", "1.3.132.0.30", "1.3.132.0.31", "1.2.840.10045.3.1.1", "1.3.132.0.32", "1.3.132.0.33",
		"1.3.132.0.10", "1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35", "1.3.101.112", "1.3.101.113" };
	/**
	 * Encoded forms of G_CurveOIDStrings, filled on first use by initCurves.
	 */
	static byte[][] G_CurveOIDs = null;

	/**
	 * Synchronized so the encoded table is built once and published only when complete.
	 */
	static final synchronized void initCurves()
	{
		if (G_CurveOIDs != null)
			return;
		byte[][] b = new byte[G_CurveOIDStrings.length][];
		for (int i = 0; i < b.length; i++)
			b[i] = SBStrUtils.strToOID(G_CurveOIDStrings[i]);
		G_CurveOIDs = b;
	}

	/**
	 * Curve id of the OID, or SB_EC_CUSTOM when the OID names no known curve.
	 */
	public static final int getCurveByOID(byte[] OID)
	{
		initCurves();
		// A null OID is compared as an empty array.
		for (int i = 0; i < G_CurveIDs.length; i++)
			if (SBBufferUtils.compareContent(G_CurveOIDs[i], OID != null ? OID : new byte[0]))
				return G_CurveIDs[i];
		return SB_EC_CUSTOM;
	}

	/**
	 * OID of the curve, or an empty array for an unknown id.
	 */
	public static final byte[] getOIDByCurve(int Curve)
	{
		initCurves();
		for (int i = 0; i < G_CurveIDs.length; i++)
			if (G_CurveIDs[i] == Curve)
				return SBBufferUtils.cloneArray(G_CurveOIDs[i]);
		return new byte[0];
	}

	/**
	 * Cofactor of the named curve; 1 for an unknown curve.
	 */
	public static final int cofactorByCurve(int Curve)
	{
		// These cofactors are fixed here, so no platform lookup is made for these curves.
		switch (Curve)
		{
			case 25090: // secp112r2
			case 25092: // secp128r2
			case 25168: // Ed448
				return 4;
			case 25167: // Ed25519
				return 8;
		}
		// Curves the platform cannot load, and ids with no OID, fall through to 1.
		java.security.spec.ECParameterSpec spec = namedCurveSpec(getOIDByCurve(Curve));
		return spec != null ? spec.getCofactor() : 1;
	}

	/**
	 * Parameters of a named curve from the platform's table of standard curves, or null.
	 */
	static final java.security.spec.ECParameterSpec namedCurveSpec(byte[] OID)
	{
		if ((OID == null) || (OID.length == 0))
			return null;
		// Any failure, such as an unknown name or a missing EC provider, yields null.
		try
		{
			java.security.AlgorithmParameters ap = java.security.AlgorithmParameters.getInstance("EC");
			ap.init(new java.security.spec.ECGenParameterSpec(SBStrUtils.oidToStr(OID)));
			return ap.getParameterSpec(java.security.spec.ECParameterSpec.class);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Big-endian unsigned bytes of v, left-padded with zeros to size bytes (size 0: minimal).
	 */
	static final byte[] toUnsigned(BigInteger v, int size)
	{
		// toByteArray may prepend a zero sign byte. Leading zeros are stripped but one byte is
		// kept, so zero gives {00}.
		byte[] b = v.toByteArray();
		int start = 0;
		while ((start < b.length - 1) && (b[start] == 0))
			start++;
		int n = b.length - start;
		// A value longer than size is kept whole, never cut. For example, 255 with size 3 gives 00
		// 00 FF.
		byte[] r = new byte[Math.max(n, size)];
		System.arraycopy(b, start, r, r.length - n, n);
		return r;
	}

	static byte[][] G_NistPrimes = null;

	/**
	 * Field id of a prime: the NIST primes P-192 .. P-521 have their own fast reduction (24833 ..
	 * 24837); any other prime is the custom field.
	 */
	static final int fieldByPrime(byte[] P)
	{
		// The table is built once under the class lock. Primes the platform cannot load are stored
		// empty and never match.
		synchronized (SBECCommon.class)
		{
			if (G_NistPrimes == null)
			{
				// The order here fixes the ids: index i maps to FIELD_CUSTOM + 1 + i.
				String[] oids = new String[] { "1.2.840.10045.3.1.1", "1.3.132.0.33", "1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35" };
				byte[][] primes = new byte[oids.length][];
				for (int i = 0; i < oids.length; i++)
				{
					java.security.spec.ECParameterSpec spec = namedCurveSpec(SBStrUtils.strToOID(oids[i]));
					primes[i] = spec != null ? toUnsigned(((java.security.spec.ECFieldFp)spec.getCurve().getField()).getP(), 0) : new byte[0];
				}
				G_NistPrimes = primes;
			}
		}
		if ((P == null) || (P.length == 0))
			return FIELD_CUSTOM;
		// Normalizing P first lets a prime with extra leading zero bytes still match.
		byte[] p = toUnsigned(new BigInteger(1, P), 0);
		for (int i = 0; i < G_NistPrimes.length; i++)
			if ((G_NistPrimes[i].length > 0) && SBBufferUtils.compareContent(G_NistPrimes[i], p))
				return FIELD_CUSTOM + 1 + i;
		return FIELD_CUSTOM;
	}

	/**
	 * Field id of a binary field: the NIST polynomials for m = 163, 233, 283, 409, 571 have their
	 * own fast reduction (24838 .. 24842); any other field is the custom one.
	 */
	static final int fieldByPolynomial(int M, int K1, int K2, int K3)
	{
		// For trinomials, K2 and K3 are 0.
		if ((M == 163) && (K1 == 3) && (K2 == 6) && (K3 == 7))
			return 24838;
		if ((M == 233) && (K1 == 74) && (K2 == 0) && (K3 == 0))
			return 24839;
		if ((M == 283) && (K1 == 5) && (K2 == 7) && (K3 == 12))
			return 24840;
		if ((M == 409) && (K1 == 87) && (K2 == 0) && (K3 == 0))
			return 24841;
		if ((M == 571) && (K1 == 2) && (K2 == 5) && (K3 == 10))
			return 24842;
		return FIELD_CUSTOM;
	}

	/**
	 * Loads the big-endian buffer as an element of the field with modulus (or polynomial) P, sized
	 * to the modulus.
	 */
	public static final void bufferToFieldElement(byte[] Buffer, TLInt[] A, TLInt P)
	{
		// A null buffer loads as zero.
		SBMath.pointerToLInt(A, Buffer, 0, Buffer != null ? Buffer.length : 0);
		// Pads with zero digits up to the modulus length, so the field routines see operands as
		// long as the modulus.
		if ((P != null) && (A[0].Length < P.Length))
		{
			for (int i = A[0].Length; i < P.Length; i++)
				A[0].Digits[i] = 0;
			A[0].Length = P.Length;
		}
	}

	static final int fieldSize(TElECDomainParameters Params)
	{
		// Rounds bits up to whole bytes; for example, 521 bits give 66.
		return (Params.getFieldBits() + 7) >> 3;
	}

	static final byte[] fixedLength(byte[] V, int Size)
	{
		return toUnsigned(new BigInteger(1, V != null ? V : new byte[0]), Size);
	}

	/**
	 * Bit of y used by the compressed forms: the lowest bit of y on a prime field, the lowest bit
	 * of y / x on a binary field.
	 */
	static final int yBit(byte[] X, byte[] Y, TElECDomainParameters Params)
	{
		if (Params.getFieldType() == FIELD_TYPE_FP)
			return (Y.length > 0) ? (Y[Y.length - 1] & 1) : 0;
		TLInt[] p = new TLInt[1];
		TLInt[] x = new TLInt[1];
		TLInt[] y = new TLInt[1];
		SBMath.lCreate(p);
		SBMath.lCreate(x);
		SBMath.lCreate(y);
		try
		{
			byte[] pb = Params.getP();
			SBMath.pointerToLInt(p, pb, 0, pb.length);
			bufferToFieldElement(X, x, p[0]);
			bufferToFieldElement(Y, y, p[0]);
			return SBECMath.ecpf2mPGetYpBit(x[0], y[0], p[0], Params.getField());
		}
		finally
		{
			SBMath.lDestroy(p);
			SBMath.lDestroy(x);
			SBMath.lDestroy(y);
		}
	}

	/**
	 * Encodes the point (X, Y) of the curve. When Size is smaller than the encoding, only the
	 * needed size is put in Size and false is returned.
	 */
	public static final boolean pointToBuffer(byte[] X, byte[] Y, TElECDomainParameters Params, byte[][] Buffer, int[] Size, boolean Compress, boolean Hybrid)
	{
		int flen = fieldSize(Params);
		// For example, with flen = 32 the compressed form takes 33 bytes and the others take 65.
		int needed = Compress ? 1 + flen : 1 + 2 * flen;
		// The buffer is checked before any byte is written, so on false it is left untouched.
		if ((Size[0] < needed) || (Buffer[0] == null) || (Buffer[0].length < needed))
		{
			Size[0] = needed;
			return false;
		}
		// fixedLength gives at least flen bytes. A longer value contributes only its last flen
		// bytes through the copies below.
		byte[] x = fixedLength(X, flen);
		byte[] y = fixedLength(Y, flen);
		byte[] buf = Buffer[0];
		if (Compress)
			buf[0] = (byte)(2 + yBit(x, y, Params));
		else if (Hybrid)
			buf[0] = (byte)(6 + yBit(x, y, Params));
		else
			buf[0] = 4;
		System.arraycopy(x, x.length - flen, buf, 1, flen);
		if (!Compress)
			System.arraycopy(y, y.length - flen, buf, 1 + flen, flen);
		Size[0] = needed;
		return true;
	}

	/**
	 * Decodes a point of the curve. When XSize or YSize is smaller than a coordinate, only the
	 * needed sizes are put in them and false is returned; false is also returned for a buffer that
	 * is no point form or a compressed x with no point on the curve.
	 */
	public static final boolean bufferToPoint(byte[] Buffer, TElECDomainParameters Params, byte[][] X, int[] XSize, byte[][] Y, int[] YSize)
	{
		int flen = fieldSize(Params);
		int blen = Buffer != null ? Buffer.length : 0;
		// Malformed input leaves both sizes 0. An output that is too small leaves them at flen
		// instead, which tells the two failures apart.
		if ((blen == 0) || (flen == 0))
		{
			XSize[0] = 0;
			YSize[0] = 0;
			return false;
		}
		int form = Buffer[0] & 0xff;
		if ((form == 4) || (form == 6) || (form == 7))
		{
			if (blen != 1 + 2 * flen)
			{
				XSize[0] = 0;
				YSize[0] = 0;
				return false;
			}
		}
		else if ((form == 2) || (form == 3))
		{
			if (blen != 1 + flen)
			{
				XSize[0] = 0;
				YSize[0] = 0;
				return false;
			}
		}
		else
		{
			XSize[0] = 0;
			YSize[0] = 0;
			return false;
		}
		// XSize and YSize come in as the capacities of X[0] and Y[0].
		if ((XSize[0] < flen) || (YSize[0] < flen) || (X[0] == null) || (X[0].length < flen) || (Y[0] == null) || (Y[0].length < flen))
		{
			XSize[0] = flen;
			YSize[0] = flen;
			return false;
		}
		// X[0] is written before decompression, so on a failed decompression it already holds x.
		System.arraycopy(Buffer, 1, X[0], 0, flen);
		if ((form == 2) || (form == 3))
		{
			// form - 2 is the y bit (0 or 1). A copy of x is passed, so X[0] is never aliased.
			byte[] y = decompress(form - 2, SBBufferUtils.cloneArray(X[0], 0, flen), Params, flen);
			if (y == null)
				return false;
			System.arraycopy(y, 0, Y[0], 0, flen);
		}
		else
			System.arraycopy(Buffer, 1 + flen, Y[0], 0, flen);
		XSize[0] = flen;
		YSize[0] = flen;
		return true;
	}

	static final byte[] decompress(int Bit, byte[] X, TElECDomainParameters Params, int Size)
	{
		TLInt[] p = new TLInt[1];
		TLInt[] a = new TLInt[1];
		TLInt[] b = new TLInt[1];
		TLInt[] x = new TLInt[1];
		TLInt[] y = new TLInt[1];
		SBMath.lCreate(p);
		SBMath.lCreate(a);
		SBMath.lCreate(b);
		SBMath.lCreate(x);
		SBMath.lCreate(y);
		try
		{
			// Builds a as well, since decompress needs it.
			byte[] pb = Params.getP();
			SBMath.pointerToLInt(p, pb, 0, pb.length);
			bufferToFieldElement(Params.getA(), a, p[0]);
			bufferToFieldElement(Params.getB(), b, p[0]);
			bufferToFieldElement(X, x, p[0]);
			boolean ok;
			// Bit selects which of the two candidate y values is returned. A null return means no
			// point has this x.
			if (Params.getFieldType() == FIELD_TYPE_FP)
				ok = SBECMath.ecpFpDecompress(Bit, x[0], a[0], b[0], p[0], y, Params.getField());
			else
				ok = SBECMath.ecpf2mPDecompress(Bit, x[0], a[0], b[0], p[0], y, Params.getField());
			if (!ok)
				return null;
			byte[][] out = new byte[1][];
			SBMath.lIntToPointer(y[0], out);
			// The result is left-padded to Size bytes.
			return fixedLength(out[0], Size);
		}
		finally
		{
			SBMath.lDestroy(p);
			SBMath.lDestroy(a);
			SBMath.lDestroy(b);
			SBMath.lDestroy(x);
			SBMath.lDestroy(y);
		}
	}

	/**
	 * Checks a key on the curve: the public point (when given) must lie on the curve, the secret
	 * (when given) must be in 1 .. n-1, and with both the point must be D times the base point.
	 */
	public static final boolean validateKey(TElECDomainParameters Params, byte[] D, byte[] QX, byte[] QY)
	{
		// The domain parameters themselves are checked first.
		if (!Params.check())
			return false;
		boolean hasD = (D != null) && (D.length > 0);
		boolean hasQ = (QX != null) && (QX.length > 0) && (QY != null) && (QY.length > 0);
		if (hasD)
		{
			BigInteger d = new BigInteger(1, D);
			// The secret must lie in 1 .. n-1, checked on the unsigned big-endian value.
			if ((d.signum() == 0) || (d.compareTo(new BigInteger(1, Params.getN())) >= 0))
				return false;
		}
		// With no point given, the result is true only if a secret was given (and passed the range
		// check above); with neither, it is false.
		if (!hasQ)
			return hasD;
		boolean fp = Params.getFieldType() == FIELD_TYPE_FP;
		TLInt[] p = new TLInt[1];
		TLInt[] a = new TLInt[1];
		TLInt[] b = new TLInt[1];
		TLInt[] qx = new TLInt[1];
		TLInt[] qy = new TLInt[1];
		TLInt[] gx = new TLInt[1];
		TLInt[] gy = new TLInt[1];
		TLInt[] d = new TLInt[1];
		TLInt[] rx = new TLInt[1];
		TLInt[] ry = new TLInt[1];
		SBMath.lCreate(p);
		SBMath.lCreate(a);
		SBMath.lCreate(b);
		SBMath.lCreate(qx);
		SBMath.lCreate(qy);
		SBMath.lCreate(gx);
		SBMath.lCreate(gy);
		SBMath.lCreate(d);
		SBMath.lCreate(rx);
		SBMath.lCreate(ry);
		try
		{
			byte[] pb = Params.getP();
			SBMath.pointerToLInt(p, pb, 0, pb.length);
			bufferToFieldElement(Params.getA(), a, p[0]);
			bufferToFieldElement(Params.getB(), b, p[0]);
			bufferToFieldElement(QX, qx, p[0]);
			bufferToFieldElement(QY, qy, p[0]);
			boolean onCurve = fp ? SBECMath.ecpFpPointOnCurve(qx[0], qy[0], a[0], b[0], p[0], Params.getField())
				: SBECMath.ecpf2mPPointOnCurve(qx[0], qy[0], a[0], b[0], p[0], Params.getField());
			// With no secret, being on the curve is the whole test.
			if (!onCurve || !hasD)
				return onCurve;
			bufferToFieldElement(Params.getX(), gx, p[0]);
			bufferToFieldElement(Params.getY(), gy, p[0]);
			SBMath.pointerToLInt(d, D, 0, D.length);
			// The prime and binary routines take their arguments in different orders.
			if (fp)
				SBECMath.ecpFpExp(gx[0], gy[0], p[0], a[0], d[0], rx, ry, Params.getField());
			else
				SBECMath.ecpf2mPExp(gx[0], gy[0], a[0], b[0], p[0], d[0], rx, ry, Params.getField());
			byte[][] ox = new byte[1][];
			byte[][] oy = new byte[1][];
			SBMath.lIntToPointer(rx[0], ox);
			SBMath.lIntToPointer(ry[0], oy);
			// Comparing as integers ignores leading zero bytes in QX and QY.
			return (new BigInteger(1, ox[0]).equals(new BigInteger(1, QX))) && (new BigInteger(1, oy[0]).equals(new BigInteger(1, QY)));
		}
		finally
		{
			SBMath.lDestroy(p);
			SBMath.lDestroy(a);
			SBMath.lDestroy(b);
			SBMath.lDestroy(qx);
			SBMath.lDestroy(qy);
			SBMath.lDestroy(gx);
			SBMath.lDestroy(gy);
			SBMath.lDestroy(d);
			SBMath.lDestroy(rx);
			SBMath.lDestroy(ry);
		}
	}
}
