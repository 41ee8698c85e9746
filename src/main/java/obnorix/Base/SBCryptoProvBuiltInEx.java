package obnorix.Base;

/**
 * Holds the process-wide instance of the extended built-in crypto provider.
 */
public final class SBCryptoProvBuiltInEx
{
	static TElCustomCryptoProvider G_BuiltInCryptoProviderEx = null;

	/**
	 * The provider is made on first use and kept for the life of the process.
	 */
	public static final TElCustomCryptoProvider builtInCryptoProviderEx()
	{
		// The class lock stops concurrent first calls from each making an instance, so the field
		// must only be touched under it.
		synchronized (SBCryptoProvBuiltInEx.class)
		{
			if (G_BuiltInCryptoProviderEx == null)
				G_BuiltInCryptoProviderEx = new TElBuiltInExtendedCryptoProvider();
			return G_BuiltInCryptoProviderEx;
		}
	}
}
