/*
 * Keeps an ordered, lock-guarded registry of crypto providers and a default provider, and answers
 * lookups for a provider that supports a given operation or algorithm. Every public accessor and
 * mutator takes FLock, as a reader for queries or a writer for changes, and releases it in a
 * finally block. The getSuitableProvider variants try the default provider first and then scan the
 * enabled providers from index 0 upward. They raise through SBCryptoProv when nothing matches. The
 * isSupported, getAlgorithmProperty and getAlgorithmClass queries scan only the enabled providers
 * and fall back to false, an empty array or 0. The constructor calls init, and Destroy calls
 * deinit before the lock and list are freed.
 */
package obnorix.Base;

public class TElCustomCryptoProviderManager extends TSBBaseObject
{
	protected ArrayList FProviders;
	/**
	 * Set to the first provider ever registered, and replaced only through the setDefault methods.
	 */
	protected TElCustomCryptoProvider FDefaultProvider;
	protected TElSharedResource FLock;
	protected final TElCustomCryptoProvider getCryptoProvider(int index)
	{
		FLock.waitToRead();
		try
		{
			return (TElCustomCryptoProvider)FProviders.getItem(index);
		}
		finally
		{
			FLock.done();
		}
	}

	public final int getCount()
	{
		FLock.waitToRead();
		try
		{
			return FProviders.getCount();
		}
		finally
		{
			FLock.done();
		}
	}

	public final TElCustomCryptoProvider getDefaultCryptoProvider()
	{
		FLock.waitToRead();
		try
		{
			return FDefaultProvider;
		}
		finally
		{
			FLock.done();
		}
	}

	public TElCustomCryptoProviderManager()
	{
		super();
		FProviders = new ArrayList();
		FLock = new TElSharedResource();
		FDefaultProvider = null;
		init();
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the index that add_2 assigns. Registering into an empty manager also makes AProvider
	 * the default, so after registering A and then B, A is the default and B sits at index 1.
	 */
	public final int registerCryptoProvider(TElCustomCryptoProvider AProvider)
	{
		int result;
		FLock.waitToWrite();
		try
		{
			AProvider.setCryptoProviderManager(this);
			result = FProviders.add_2(AProvider);
			if (FDefaultProvider == null)
				FDefaultProvider = AProvider;
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * Refuses the current default with error 88087, so another default must be chosen first. A
	 * provider that is not in the list is ignored silently, and the FCryptoProviderManager
	 * back-reference is cleared only for one that is found.
	 */
	public final void unregisterCryptoProvider(TElCustomCryptoProvider AProvider)
	{
		FLock.waitToWrite();
		try
		{
			if (getDefaultCryptoProvider() == AProvider)
			{
				throw new EElCryptoProviderManagerError(88087, "Cannot unregister the default cryptographic provider");
			}
			int iIndex = FProviders.indexOf(AProvider);
			if (iIndex >= 0)
			{
				AProvider.FCryptoProviderManager = null;
				FProviders.removeAt(iIndex);
			}
		}
		finally
		{
			FLock.done();
		}
	}

	/**
	 * Unlike the overload taking a provider, this version does not protect the default provider.
	 * Index must be a valid position because getItem is read before removal.
	 */
	public final void unregisterCryptoProvider(int Index)
	{
		FLock.waitToWrite();
		try
		{
			TElCustomCryptoProvider provider;
			provider = (TElCustomCryptoProvider)FProviders.getItem(Index);
			provider.FCryptoProviderManager = null;
			FProviders.removeAt(Index);
		}
		finally
		{
			FLock.done();
		}
	}

	/**
	 * An unregistered provider is added first, so the default always ends up in the list.
	 * Registration alone would not replace an existing default, which is why the assignment
	 * follows.
	 */
	public final void setDefaultCryptoProvider(TElCustomCryptoProvider AProvider)
	{
		FLock.waitToWrite();
		try
		{
			if (FProviders.indexOf(AProvider) < 0)
			{
				registerCryptoProvider(AProvider);
			}
			FDefaultProvider = AProvider;
		}
		finally
		{
			FLock.done();
		}
	}

	public final void setDefaultCryptoProvider(int Index)
	{
		FLock.waitToWrite();
		try
		{
			FDefaultProvider = (TElCustomCryptoProvider)FProviders.getItem(Index);
		}
		finally
		{
			FLock.done();
		}
	}

	/**
	 * The instance check runs before the lock is taken. If the current default already is of
	 * AProviderType (or a subclass), nothing changes.
	 */
	public final void setDefaultCryptoProviderType(Class<? extends TElCustomCryptoProvider> AProviderType)
	{
		if (!(AProviderType.isInstance(FDefaultProvider)))
		{
			FLock.waitToWrite();
			try
			{
				TElCustomCryptoProvider provider;
				boolean f = false;
				for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
					if (AProviderType.isInstance((TElCustomCryptoProvider)FProviders.getItem(i)))
					{
						FDefaultProvider = (TElCustomCryptoProvider)FProviders.getItem(i);
						f = true;
						break;
					}
				// No registered provider matches, so a throwaway instance of the type is created
				// just to reach getDefaultInstance. It is freed in the finally block, and the
				// shared instance it returned is registered in its place.
				if (!f)
				{
					TElCustomCryptoProvider tempProvider;
					// the temporary instance only serves to obtain the shared default instance
					provider = TElCustomCryptoProvider.create(AProviderType);
					try
					{
						tempProvider = provider.getDefaultInstance();
					}
					finally
					{
						Object[] tempVar = { provider };
						SBUtils.freeAndNil(tempVar);
						provider = (TElCustomCryptoProvider)tempVar[0];
					}
					int idx = registerCryptoProvider(tempProvider);
					// Set explicitly, because registerCryptoProvider only fills an empty default
					// slot.
					FDefaultProvider = (TElCustomCryptoProvider)FProviders.getItem(idx);
				}
			}
			finally
			{
				FLock.done();
			}
		}
	}

	/**
	 * Example: with providers [A default, B disabled, C], if A rejects the request, B is skipped
	 * for being disabled and C is returned. The default is tried without its getEnabled flag being
	 * checked.
	 */
	public final TElCustomCryptoProvider getSuitableProvider(int Operation, int Algorithm, 
		int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
	{
		TElCustomCryptoProvider result = null;
		FLock.waitToRead();
		try
		{
			if (FDefaultProvider.isOperationSupported(Operation, Algorithm, Mode, Key, Params))
			{
				result = FDefaultProvider;
			}
			else
			{
				for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
				{
					if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(Operation, Algorithm, Mode, Key, Params))
					{
						result = (TElCustomCryptoProvider)FProviders.getItem(i);
						break;
					}
				}
			}
		}
		finally
		{
			FLock.done();
		}
		// Raised after the lock is released, so the error path does not hold the read lock.
		if (result == null)
			SBCryptoProv.raiseNoSuitableProvError(Operation, Algorithm, Mode);
		return result;
	}

	/**
	 * Same default-first search as getSuitableProvider, keyed by OID and OID parameters. The error
	 * message receives both of them as strings.
	 */
	public final TElCustomCryptoProvider getSuitableProvider2(int Operation, byte[] OID, byte[] OIDParams, int Mode, 
		TElCustomCryptoKey Key, TElCPParameters Params)
	{
		TElCustomCryptoProvider result = null;
		FLock.waitToRead();
		try
		{
			if (FDefaultProvider.isOperationSupported(Operation, OID, OIDParams, Mode, Key, Params))
			{
				result = FDefaultProvider;
			}
			else
			{
				for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
				{
					if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(Operation, OID, OIDParams, Mode, Key, Params))
					{
						result = (TElCustomCryptoProvider)FProviders.getItem(i);
						break;
					}
				}
			}
		}
		finally
		{
			FLock.done();
		}
		if (result == null)
			SBCryptoProv.raiseNoSuitableProvError(Operation, SBStrUtils.oidToStr(OID), SBBufferUtils.binaryToString(OIDParams), Mode);
		return result;
	}

	/**
	 * Default-first search by algorithm class and parameter. The error reports 0 as the operation.
	 */
	public final TElCustomCryptoProvider getSuitableProvider3(int AlgorithmClass, int AlgorithmParam)
	{
		TElCustomCryptoProvider result = null;
		FLock.waitToRead();
		try
		{
			if (FDefaultProvider.isAlgorithmSupported(AlgorithmClass, AlgorithmParam))
			{
				result = FDefaultProvider;
			}
			else
			{
				for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
				{
					if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgorithmClass, AlgorithmParam))
					{
						result = (TElCustomCryptoProvider)FProviders.getItem(i);
						break;
					}
				}
			}
		}
		finally
		{
			FLock.done();
		}
		if (result == null)
			SBCryptoProv.raiseNoSuitableProvError(0, AlgorithmClass, AlgorithmParam);
		return result;
	}

	/**
	 * OID form of getSuitableProvider3, also reporting 0 as the operation on failure.
	 */
	public final TElCustomCryptoProvider getSuitableProvider4(byte[] AlgorithmOID, byte[] AlgorithmOIDParams, int Mode)
	{
		TElCustomCryptoProvider result = null;
		FLock.waitToRead();
		try
		{
			if (FDefaultProvider.isAlgorithmSupported(AlgorithmOID, AlgorithmOIDParams, Mode))
			{
				result = FDefaultProvider;
			}
			else
			{
				for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
				{
					if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgorithmOID, AlgorithmOIDParams, Mode))
					{
						result = (TElCustomCryptoProvider)FProviders.getItem(i);
						break;
					}
				}
			}
		}
		finally
		{
			FLock.done();
		}
		if (result == null)
			SBCryptoProv.raiseNoSuitableProvError(0, SBStrUtils.oidToStr(AlgorithmOID), SBBufferUtils.binaryToString(AlgorithmOIDParams), Mode);
		return result;
	}

	/**
	 * Unlike getSuitableProvider, the default gets no special treatment here and a disabled
	 * default does not count. An empty registry yields false.
	 */
	public final boolean isOperationSupported(int Operation, int Algorithm, int Mode, 
		TElCustomCryptoKey Key, TElCPParameters Params)
	{
		boolean result = false;
		FLock.waitToRead();
		try
		{
			for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(Operation, Algorithm, Mode, Key, Params))
				{
					result = true;
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	public final boolean isOperationSupported(int Operation, byte[] OID, byte[] OIDParams, int Mode, 
		TElCustomCryptoKey Key, TElCPParameters Params)
	{
		boolean result = false;
		FLock.waitToRead();
		try
		{
			for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(Operation, OID, OIDParams, Mode, Key, Params))
				{
					result = true;
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	public final boolean isAlgorithmSupported(int AlgorithmClass, int AlgorithmParam)
	{
		boolean result = false;
		FLock.waitToRead();
		try
		{
			for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgorithmClass, AlgorithmParam))
				{
					result = true;
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	public final boolean isAlgorithmSupported(byte[] AlgorithmOID, byte[] AlgorithmOIDParams, int Mode)
	{
		boolean result = false;
		FLock.waitToRead();
		try
		{
			for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgorithmOID, AlgorithmOIDParams, Mode))
				{
					result = true;
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * The property comes from the first enabled provider that supports the algorithm, even if a
	 * later provider could also answer. With no such provider the result is an empty array, with
	 * no error raised.
	 */
	public final byte[] getAlgorithmProperty(int AlgorithmClass, int AlgorithmParam, byte[] PropId)
	{
		byte[] result = SBUtils.emptyArray();
		FLock.waitToRead();
		try
		{
			for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgorithmClass, AlgorithmParam))
				{
					result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmProperty(AlgorithmClass, AlgorithmParam, PropId);
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	public final byte[] getAlgorithmProperty(byte[] AlgorithmOID, byte[] AlgorithmOIDParams, int Mode, byte[] PropId)
	{
		byte[] result = SBUtils.emptyArray();
		FLock.waitToRead();
		try
		{
			for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgorithmOID, AlgorithmOIDParams, Mode))
				{
					result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmProperty(AlgorithmOID, AlgorithmOIDParams, Mode, PropId);
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * Support is probed with parameter 0, so a provider is chosen if it supports the class in
	 * general. With no match the result is 0.
	 */
	public final int getAlgorithmClass(int AlgorithmClass)
	{
		int result = 0;
		FLock.waitToRead();
		try
		{
			for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgorithmClass, 0))
				{
					result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmClass(AlgorithmClass);
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * Support is probed with mode 0, and the result is 0 when no enabled provider matches.
	 */
	public final int getAlgorithmClass(byte[] AlgorithmOID, byte[] AlgorithmParams)
	{
		int result = 0;
		FLock.waitToRead();
		try
		{
			for (int i = 0, ub = FProviders.getCount() - 1; i <= ub; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgorithmOID, AlgorithmParams, 0))
				{
					result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmClass(AlgorithmOID, AlgorithmParams);
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * Base policy admits every provider; subclasses may narrow it.
	 */
	public boolean isProviderAllowed(TElCustomCryptoProvider AProvider)
	{
		return true;
	}

	/**
	 * Hook called at the end of the constructor, once FProviders and FLock already exist.
	 */
	public void init()
	{
	}

	public void deinit()
	{
	}

	@Override
	public void Destroy()
	{
		deinit();
		Object[] tempVar = { FLock };
		SBUtils.freeAndNil(tempVar);
		FLock = (TElSharedResource)tempVar[0];
		Object[] tempVar2 = { FProviders };
		SBUtils.freeAndNil(tempVar2);
		FProviders = (ArrayList)tempVar2[0];
		super.Destroy();
	}

	/**
	 * Public entry to the protected indexed getter, read under the same read lock.
	 */
	public final TElCustomCryptoProvider getCryptoProviders(int Index)
	{
		return getCryptoProvider(Index);
	}
}
