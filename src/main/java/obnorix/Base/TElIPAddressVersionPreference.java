package obnorix.Base;

/**
 * Numbers follow declaration order; fpcValueOf throws ArrayIndexOutOfBoundsException outside 0..2.
 */
public enum TElIPAddressVersionPreference
{
	avpNoPreference,
	avpIPv4,
	avpIPv6;

	public int fpcOrdinal()
	{
		return ordinal();
	}

	public static TElIPAddressVersionPreference fpcValueOf(int ordinal)
	{
		return values()[ordinal];
	}
}
