package obnorix.Base;

/**
 * Holds the process-wide instance of the JCE-backed crypto provider.
 */
public final class SBCryptoProvJCE
{
	/**
	 * jceCryptoProvider reads and sets this field only while holding the class lock.
	 */
	static TElCustomCryptoProvider G_JCECryptoProvider = null;

	/**
	 * The provider is made on first use and kept for the life of the process.
	 */
	public static final TElCustomCryptoProvider jceCryptoProvider()
	{
		// The lock makes concurrent first calls share one instance.
		synchronized (SBCryptoProvJCE.class)
		{
			if (G_JCECryptoProvider == null)
				G_JCECryptoProvider = new TElJCECryptoProvider();
			return G_JCECryptoProvider;
		}
	}
}
