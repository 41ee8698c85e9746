package obnorix.Base;

/**
 * Numbers follow declaration order; fpcValueOf throws ArrayIndexOutOfBoundsException outside 0..2.
 */
public enum TElInstructionCode
{
	icNone,
	icCallIssuer,
	icReject;

	public int fpcOrdinal()
	{
		return ordinal();
	}

	public static TElInstructionCode fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
