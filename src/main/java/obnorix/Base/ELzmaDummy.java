package obnorix.Base;

/**
 * Result of the LZMA decoder's dry run over the input (as in the LZMA SDK): the input ends too
 * early (error), or the next symbol is a literal, a match or a repeated match.
 */
public enum ELzmaDummy
{
	DUMMY_ERROR,
	DUMMY_LIT,
	DUMMY_MATCH,
	DUMMY_REP;

	public int fpcOrdinal()
	{
		return ordinal();
	}

	/**
	 * This is the inverse of fpcOrdinal. An ordinal outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ELzmaDummy fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
