package obnorix.Base;

/**
 * Length of the SRP group prime (RFC 5054 groups).
 */
public enum TSSRPPrimeLen
{
	/**
	 * Declared in ascending order, so sspl1024 is 0 and sspl8192 is 6.
	 */
	sspl1024,
	sspl1536,
	sspl2048,
	sspl3072,
	sspl4096,
	sspl6144,
	sspl8192;

	public int fpcOrdinal()
	{
		return ordinal();
	}

	public static TSSRPPrimeLen fpcValueOf(int ordinal)
	{
		// Any ordinal outside 0 to 6 throws ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
