package obnorix.Base;

import java.math.BigInteger;

/**
 * Domain parameters of an elliptic curve: the field (prime p, or binary m with the middle terms
 * k1 < k2 < k3 of the reduction polynomial), the curve coefficients a and b, the base point
 * (x, y), its order n and the cofactor h. Setting a named curve (by its id or OID) loads all of
 * them; setting any single value afterwards makes the curve a custom one.
 */
public class TElECDomainParameters extends TSBBaseObject
{
	protected int FCurve;
	protected byte[] FCurveOID = new byte[0];
	protected int FFieldType;
	protected int FField;
	protected byte[] FP = new byte[0];
	protected int FM;
	protected int FK1;
	protected int FK2;
	protected int FK3;
	protected int FK4;
	protected byte[] FA = new byte[0];
	protected byte[] FB = new byte[0];
	protected byte[] FN = new byte[0];
	protected int FH;
	protected byte[] FX = new byte[0];
	protected byte[] FY = new byte[0];
	protected byte[] FSeed = new byte[0];

	/**
	 * These are the field type values; check() treats any other type as incomplete.
	 */
	static final int FIELD_TYPE_FP = 24577;
	static final int FIELD_TYPE_F2M = 24578;
	static final int FIELD_CUSTOM = 24832;

	public TElECDomainParameters()
	{
		super();
		// Starts as a custom curve over a prime field, with all values empty and cofactor 1.
		reset();
	}

	public final void reset()
	{
		FCurve = SBECCommon.SB_EC_CUSTOM;
		FCurveOID = new byte[0];
		FFieldType = FIELD_TYPE_FP;
		FField = FIELD_CUSTOM;
		FP = new byte[0];
		FM = 0;
		FK1 = 0;
		FK2 = 0;
		FK3 = 0;
		FK4 = 0;
		FA = new byte[0];
		FB = new byte[0];
		FN = new byte[0];
		FH = 1;
		FX = new byte[0];
		FY = new byte[0];
		FSeed = new byte[0];
	}

	public final void assign(TElECDomainParameters Source)
	{
		FCurve = Source.FCurve;
		// Every array is copied, so the two objects share none.
		FCurveOID = SBBufferUtils.cloneArray(Source.FCurveOID);
		FFieldType = Source.FFieldType;
		FField = Source.FField;
		FP = SBBufferUtils.cloneArray(Source.FP);
		FM = Source.FM;
		FK1 = Source.FK1;
		FK2 = Source.FK2;
		FK3 = Source.FK3;
		FK4 = Source.FK4;
		FA = SBBufferUtils.cloneArray(Source.FA);
		FB = SBBufferUtils.cloneArray(Source.FB);
		FN = SBBufferUtils.cloneArray(Source.FN);
		FH = Source.FH;
		FX = SBBufferUtils.cloneArray(Source.FX);
		FY = SBBufferUtils.cloneArray(Source.FY);
		FSeed = SBBufferUtils.cloneArray(Source.FSeed);
	}

	/**
	 * True when the parameters describe a complete curve: field, coefficients, base point and
	 * order are all present.
	 */
	public final boolean check()
	{
		boolean Result;
		// A binary field needs m > 0 and 0 < k1 < m. k2, k3 and k4 are not checked, and neither
		// are h and the seed.
		if (FFieldType == FIELD_TYPE_FP)
			Result = len(FP) > 0;
		else if (FFieldType == FIELD_TYPE_F2M)
			Result = (FM > 0) && (FK1 > 0) && (FK1 < FM);
		else
			Result = false;
		Result = Result && (len(FA) > 0) && (len(FB) > 0) && (len(FN) > 0) && (len(FX) > 0) && (len(FY) > 0);
		return Result;
	}

	static int len(byte[] b)
	{
		return b != null ? b.length : 0;
	}

	/**
	 * Loads the named curve's parameters. An id without a known OID leaves a custom, empty curve;
	 * a curve the platform's table does not hold keeps its id and OID with no parameters.
	 */
	public final void setCurve(int Value)
	{
		// The OID is looked up before reset(); an id with no OID leaves the reset, custom state.
		byte[] oid = SBECCommon.getOIDByCurve(Value);
		reset();
		if (len(oid) == 0)
			return;
		loadNamedCurve(oid);
		FCurve = Value;
		FCurveOID = oid;
	}

	public final void setCurveOID(byte[] Value)
	{
		// FCurve takes whatever getCurveByOID returns; what gets loaded depends only on the OID
		// and the platform's table.
		int curve = SBECCommon.getCurveByOID(Value);
		reset();
		if (len(Value) == 0)
			return;
		loadNamedCurve(Value);
		FCurve = curve;
		// Copied, so later changes to the caller's array do not alter the stored OID.
		FCurveOID = SBBufferUtils.cloneArray(Value);
	}

	/**
	 * Takes the parameters of the named curve from the platform's curve table.
	 */
	final boolean loadNamedCurve(byte[] oid)
	{
		java.security.spec.ECParameterSpec spec = SBECCommon.namedCurveSpec(oid);
		// Without a spec the reset values stay in place.
		if (spec == null)
			return false;
		java.security.spec.ECField field = spec.getCurve().getField();
		if (field instanceof java.security.spec.ECFieldFp)
		{
			FFieldType = FIELD_TYPE_FP;
			FP = SBECCommon.toUnsigned(((java.security.spec.ECFieldFp)field).getP(), 0);
			FField = SBECCommon.fieldByPrime(FP);
		}
		else
		{
			java.security.spec.ECFieldF2m f2m = (java.security.spec.ECFieldF2m)field;
			int[] ks = f2m.getMidTermsOfReductionPolynomial();
			FFieldType = FIELD_TYPE_F2M;
			FM = f2m.getM();
			FK1 = 0;
			FK2 = 0;
			FK3 = 0;
			FK4 = 0;
			// the platform lists the middle terms in descending order
			if (ks != null)
			{
				// Sorted on a copy, so the spec's own array stays as it is. Ascending order gives
				// k1 < k2 < k3, and a trinomial leaves k2 and k3 at 0.
				java.util.Arrays.sort(ks = ks.clone());
				if (ks.length > 0)
					FK1 = ks[0];
				if (ks.length > 1)
					FK2 = ks[1];
				if (ks.length > 2)
					FK3 = ks[2];
			}
			// A binary field keeps no p; getP builds the reduction polynomial instead.
			FP = new byte[0];
			FField = SBECCommon.fieldByPolynomial(FM, FK1, FK2, FK3);
		}
		// Byte length of a field element, rounded up: 256 bits give 32 bytes and 521 bits give 66.
		// a, b, x and y are written at this length.
		int size = (getFieldBits() + 7) >> 3;
		FA = SBECCommon.toUnsigned(spec.getCurve().getA(), size);
		FB = SBECCommon.toUnsigned(spec.getCurve().getB(), size);
		FX = SBECCommon.toUnsigned(spec.getGenerator().getAffineX(), size);
		FY = SBECCommon.toUnsigned(spec.getGenerator().getAffineY(), size);
		// The order, like p, is passed length 0, unlike the field elements above.
		FN = SBECCommon.toUnsigned(spec.getOrder(), 0);
		FH = spec.getCofactor();
		byte[] seed = spec.getCurve().getSeed();
		// A curve without a seed gets an empty array.
		FSeed = seed != null ? seed.clone() : new byte[0];
		return true;
	}

	/**
	 * Drops the curve id and OID, so a changed value is never reported under a named curve.
	 */
	final void customized()
	{
		FCurve = SBECCommon.SB_EC_CUSTOM;
		FCurveOID = new byte[0];
	}

	public final int getCurve()
	{
		return FCurve;
	}

	public final byte[] getCurveOID()
	{
		return FCurveOID;
	}

	public final int getFieldType()
	{
		return FFieldType;
	}

	public final void setFieldType(int Value)
	{
		// FField is not recomputed for the new type.
		FFieldType = Value;
		customized();
	}

	public final int getField()
	{
		return FField;
	}

	public final void setField(int Value)
	{
		// Unlike the other parameter setters, this keeps the curve id and OID.
		FField = Value;
	}

	/**
	 * For a binary field the reduction polynomial x^m + x^k3 + x^k2 + x^k1 + 1 is returned.
	 */
	public final byte[] getP()
	{
		if ((FFieldType == FIELD_TYPE_F2M) && (FM > 0))
		{
			// BigInteger.ONE supplies the constant term. For example, m = 233 with k1 = 74 sets
			// bits 233, 74 and 0, giving x^233 + x^74 + 1.
			BigInteger poly = BigInteger.ONE.setBit(FM);
			// A k of 0 means the term is unused.
			if (FK1 > 0)
				poly = poly.setBit(FK1);
			if (FK2 > 0)
				poly = poly.setBit(FK2);
			if (FK3 > 0)
				poly = poly.setBit(FK3);
			if (FK4 > 0)
				poly = poly.setBit(FK4);
			return SBECCommon.toUnsigned(poly, 0);
		}
		return FP;
	}

	public final void setP(byte[] Value)
	{
		// Null is stored as empty, and the array is kept, not copied. setA, setB, setN, setX, setY
		// and setSeed behave the same.
		FP = Value != null ? Value : new byte[0];
		FField = SBECCommon.fieldByPrime(FP);
		customized();
	}

	public final int getM()
	{
		return FM;
	}

	public final void setM(int Value)
	{
		FM = Value;
		FField = SBECCommon.fieldByPolynomial(FM, FK1, FK2, FK3);
		customized();
	}

	public final int getK1()
	{
		return FK1;
	}

	public final void setK1(int Value)
	{
		FK1 = Value;
		FField = SBECCommon.fieldByPolynomial(FM, FK1, FK2, FK3);
		customized();
	}

	public final int getK2()
	{
		return FK2;
	}

	public final void setK2(int Value)
	{
		FK2 = Value;
		FField = SBECCommon.fieldByPolynomial(FM, FK1, FK2, FK3);
		customized();
	}

	public final int getK3()
	{
		return FK3;
	}

	public final void setK3(int Value)
	{
		FK3 = Value;
		FField = SBECCommon.fieldByPolynomial(FM, FK1, FK2, FK3);
		customized();
	}

	public final int getK4()
	{
		return FK4;
	}

	public final void setK4(int Value)
	{
		// k4 is not part of the field id, so FField stays as it was.
		FK4 = Value;
		customized();
	}

	public final byte[] getA()
	{
		return FA;
	}

	public final void setA(byte[] Value)
	{
		FA = Value != null ? Value : new byte[0];
		customized();
	}

	public final byte[] getB()
	{
		return FB;
	}

	public final void setB(byte[] Value)
	{
		FB = Value != null ? Value : new byte[0];
		customized();
	}

	public final byte[] getN()
	{
		return FN;
	}

	public final void setN(byte[] Value)
	{
		FN = Value != null ? Value : new byte[0];
		customized();
	}

	public final int getH()
	{
		return FH;
	}

	public final void setH(int Value)
	{
		FH = Value;
		customized();
	}

	public final byte[] getX()
	{
		return FX;
	}

	public final void setX(byte[] Value)
	{
		FX = Value != null ? Value : new byte[0];
		customized();
	}

	public final byte[] getY()
	{
		return FY;
	}

	public final void setY(byte[] Value)
	{
		FY = Value != null ? Value : new byte[0];
		customized();
	}

	public final byte[] getSeed()
	{
		return FSeed;
	}

	public final void setSeed(byte[] Value)
	{
		// Keeps the curve id and OID, unlike the parameter setters.
		FSeed = Value != null ? Value : new byte[0];
	}

	/**
	 * Bits of the field elements: the bit length of p, or m for a binary field.
	 */
	public final int getFieldBits()
	{
		if (FFieldType == FIELD_TYPE_F2M)
			return FM;
		// p is read as unsigned, and leading zero bits do not count: 32 bytes starting 0x00 0xFF
		// give 248 bits.
		return len(FP) > 0 ? new BigInteger(1, FP).bitLength() : 0;
	}

	/**
	 * Bits of the base point order n.
	 */
	public final int getSubgroupBits()
	{
		// Same unsigned reading as getFieldBits; an empty n gives 0.
		return len(FN) > 0 ? new BigInteger(1, FN).bitLength() : 0;
	}
}
