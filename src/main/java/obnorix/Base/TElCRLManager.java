/*
 * Holds a CRL cache and an ordered list of retriever factories, and answers requests for a CRL
 * retriever by asking each factory in registration order. purgeExpiredCRLs walks the cache under
 * its write lock, and setUseCache keeps the manager's flag and the cache's enabled state in step.
 * Destroy frees the cache and the factory list, so neither may be used after it.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElCRLManager extends TObject
{
	TElCRLCacheStorage FCache;
	ArrayList FFactoryList;
	boolean FUseCache;
	public TElCRLManager()
	{
		super();
		FCache = new TElCRLCacheStorage();
		FFactoryList = new ArrayList();
		FUseCache = true;
	}

	@Override public void Destroy()
	{
		Object[] tempVar = new Object[1];

		tempVar[0] = FCache;
		// freeAndNil receives the reference through a one-element array, and whatever it leaves in
		// that slot is written back to the field.
		obnorix.Base.SBUtils.freeAndNil(tempVar);
		FCache = (TElCRLCacheStorage) tempVar[0];
		Object[] tempVar2 = new Object[1];
		tempVar2[0] = FFactoryList;
		obnorix.Base.SBUtils.freeAndNil(tempVar2);
		FFactoryList = (ArrayList) tempVar2[0];
		super.Destroy();
	}

	public final void purgeExpiredCRLs()
	{
		// The write lock covers the whole scan and is released in finally even if reading a CRL
		// throws.
		FCache.beginWrite();
		try
		{
			int I = 0;
			while (FCache.getCount() > I)
			{
				if (FCache.getCRL(I).getNextUpdate().compareTo(new Date()) < 0)
				{
					FCache.remove(I);
				}
				else
				{
					I++;
				}
			}
		}
		finally
		{
			FCache.endWrite();
		}
	}

	public final TElCustomCRLRetriever findCRLRetriever(TSBGeneralName requestName, String expectedDP, TObject customData)
	{
		TElCustomCRLRetriever tempResult = null;
		TElCustomCRLRetrieverFactory tempResult2 = null;
		int I;
		int lastIndex;

		// The first factory in registration order whose supports accepts the name and distribution
		// point wins; null comes back when none does or the list is empty.
		for (I = 0, lastIndex = FFactoryList.getCount() - 1; I <= lastIndex; I++)
		{
			tempResult2 = ((TElCustomCRLRetrieverFactory) FFactoryList.getItem(I));
			if (tempResult2.supports(requestName, expectedDP))
			{
				tempResult = tempResult2.getRetrieverInstance(customData);
				break;
			}
		}

		return tempResult;
	}

	public final void registerCRLRetrieverFactory(TElCustomCRLRetrieverFactory factory)
	{
		// Registering the same factory twice leaves a single entry, keeping the position of its
		// first registration.
		if (FFactoryList.indexOf(factory) < 0)
		{
			FFactoryList.add_2(factory);
		}
	}

	public final void unregisterCRLRetrieverFactory(TElCustomCRLRetrieverFactory factory)
	{
		FFactoryList.remove(factory);
	}

	public final void setUseCache(boolean value)
	{
		FUseCache = value;
		FCache.setEnabled(value);
	}

	// -------------------------------------------------------------------------------------------------
	// -----                                    Init Object Constants                                    
	// -------------------------------------------------------------------------------------------------

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// -------------------------------------------------------------------------------------------------
	// -----                                 <<Getters and Setters>>                                     
	// -------------------------------------------------------------------------------------------------

	public TElCRLCacheStorage getCRLCache()
	{
		return FCache;
	}

	public boolean getUseCache()
	{
		return FUseCache;
	}
}
