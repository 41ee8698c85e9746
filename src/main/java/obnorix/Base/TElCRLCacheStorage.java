package obnorix.Base;

/**
 * In-memory store of the CRLs that the CRL manager has retrieved, so a CRL is not fetched again
 * while it is current. A disabled cache takes in no CRLs.
 */
public class TElCRLCacheStorage extends TElMemoryCRLStorage
{
	protected boolean FEnabled = true;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElCRLCacheStorage()
	{
		super();
	}

	/**
	 * Adds the CRL when the cache is enabled; otherwise nothing is stored and -1 is returned.
	 */
	@Override
	public int add(TElAbstractCRL elem)
	{
		if (!FEnabled)
			return -1;
		return super.add(elem);
	}

	public final boolean getEnabled()
	{
		return FEnabled;
	}

	/**
	 * Disabling the cache also drops the CRLs it holds.
	 */
	public final void setEnabled(boolean Value)
	{
		// The flag is set first, so add refuses CRLs from here on, even before the clear below has
		// run.
		FEnabled = Value;
		if (!Value)
		{
			// endWrite runs in the finally block, so it is reached even when clear throws.
			beginWrite();
			try
			{
				clear();
			}
			finally
			{
				endWrite();
			}
		}
	}
}
