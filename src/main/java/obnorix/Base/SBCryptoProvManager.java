package obnorix.Base;

/**
 * Holds the process-wide crypto provider manager.
 */
public final class SBCryptoProvManager
{
	/**
	 * defaultCryptoProviderManager reads and sets this field while holding the class lock.
	 */
	static TElCustomCryptoProviderManager G_DefaultCryptoProviderManager = null;

	/**
	 * The manager is made on first use: a built-in provider manager, whose default provider is
	 * the built-in one.
	 */
	public static final TElCustomCryptoProviderManager defaultCryptoProviderManager()
	{
		// The lock makes concurrent first calls create a single manager and all callers share it.
		synchronized (SBCryptoProvManager.class)
		{
			if (G_DefaultCryptoProviderManager == null)
				G_DefaultCryptoProviderManager = new TElBuiltInCryptoProviderManager();
			return G_DefaultCryptoProviderManager;
		}
	}
}
