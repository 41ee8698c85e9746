package obnorix.Base;

/**
 * Numbers follow declaration order; fpcValueOf throws ArrayIndexOutOfBoundsException outside
 * 0..15.
 */
public enum TElExprOperation
{
	eoEqual,
	eoNotEqual,
	eoGreaterOrEqual,
	eoLessOrEqual,
	eoGreater,
	eoLess,
	eoNot,
	eoAnd,
	eoOr,
	eoNegate,
	eoAdd,
	eoSubtract,
	eoMultiply,
	eoDivide,
	eoModulo,
	eoConcat;

	public int fpcOrdinal()
	{
		return ordinal();
	}

	public static TElExprOperation fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
