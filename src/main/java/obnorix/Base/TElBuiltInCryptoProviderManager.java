/*
 * Manages crypto providers and at init registers the built-in extended provider and makes it the
 * default. getBuiltInCryptoProvider scans the provider list under the read lock for the first
 * enabled TElBuiltInCryptoProvider. setEngineType uses that provider as the new default after it
 * re-enables every provider, when the engine type changes to ordinal 0. Every provider is allowed,
 * and getWin32CryptoProvider always returns null.
 */
package obnorix.Base;

public class TElBuiltInCryptoProviderManager extends TElCustomCryptoProviderManager
{
	TSBCryptoEngineType FEngineType;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public final TElCustomCryptoProvider getWin32CryptoProvider()
	{
		TElCustomCryptoProvider result;
		result = null;
		return result;
	}
	
	@Override
	public boolean isProviderAllowed(TElCustomCryptoProvider p1)
	{
		boolean result;
		result = true;
		return result;
	}
	
	@Override
	public void init()
	{
		super.init();
		// Registration runs after super.init and before the default is set; the engine type then
		// starts as cetDefault.
		registerCryptoProvider(SBCryptoProvBuiltInEx.builtInCryptoProviderEx());
		this.FDefaultProvider = SBCryptoProvBuiltInEx.builtInCryptoProviderEx();
		this.FEngineType = TSBCryptoEngineType.cetDefault;
	}
	
	@Override
	public void deinit()
	{
		super.deinit();
	}
	
	public final TElCustomCryptoProvider getBuiltInCryptoProvider()
	{
		TElCustomCryptoProvider result;
		result = null;
		this.FLock.waitToRead();
		try
		{
			int index;
			int stop;
			
			stop = this.FProviders.getCount() - 1;
			// Returns the first match in list order and skips disabled providers and other
			// classes; result stays null if none match.
			if (stop >= 0)
				for (index = 0; index <= stop; index++)
					if (((TElCustomCryptoProvider)(this.FProviders.getItem(index))).getEnabled())
						if (((TElCustomCryptoProvider)(this.FProviders.getItem(index))) instanceof TElBuiltInCryptoProvider)
						{
							result = (TElCustomCryptoProvider)(this.FProviders.getItem(index));
							break;
						}
		}
		finally
		{
			this.FLock.done();
		}
		return result;
	}
	
	public TSBCryptoEngineType getEngineType()
	{
		return this.FEngineType;
	}
	
	public final void setEngineType(TSBCryptoEngineType value)
	{
		// Setting the current type again does nothing. Only a change to ordinal 0 re-enables all
		// providers and resets the default, which is null if no built-in provider is found; any
		// other change just stores the value.
		if (this.FEngineType.fpcOrdinal() != value.fpcOrdinal())
		{
			if (value.fpcOrdinal() == 0)
			{
				int index;
				int stop;
				
				stop = this.FProviders.getCount() - 1;
				if (stop >= 0)
					for (index = 0; index <= stop; index++)
						((TElCustomCryptoProvider)(this.FProviders.getItem(index))).setEnabled(true);
				
				this.FDefaultProvider = getBuiltInCryptoProvider();
			}
			
			this.FEngineType = value;
		}
	}
	
	public TElBuiltInCryptoProviderManager()
	{
		super();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	}
