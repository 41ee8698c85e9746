package obnorix.Base;

/**
 * Holds the process-wide factory of distributed cryptography requests.
 */
public final class SBDCDef
{
	/**
	 * defaultDCRequestFactory reads and sets this field while holding the class lock.
	 */
	static TElDCDefaultRequestFactory G_DefaultDCRequestFactory = null;

	/**
	 * The factory is made on first use and kept for the life of the process.
	 */
	public static final TElDCDefaultRequestFactory defaultDCRequestFactory()
	{
		// The lock makes concurrent first calls share one factory instance.
		synchronized (SBDCDef.class)
		{
			if (G_DefaultDCRequestFactory == null)
				G_DefaultDCRequestFactory = new TElDCDefaultRequestFactory();
			return G_DefaultDCRequestFactory;
		}
	}
}
