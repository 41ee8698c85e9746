/*
 * Keeps one TElCTLManagerEntry per trust list URL and looks up CA certificates by asking each
 * listed URL's entry in turn. findCTLEntry matches URLs with SBStrUtils.stringEquals and can
 * create and register a missing entry with this manager as its owner. Entries persist across
 * lookups until clearEntries or Destroy.
 */
package obnorix.Base;

public class TElCTLManager extends TSBBaseObject
{
	protected ArrayList FEntries;

	protected final TElCTLManagerEntry findCTLEntry(String ctlURL, boolean create)
	{
		TElCTLManagerEntry tempResult = null;

		tempResult = null;
		for (int I = 0, lastIndex = FEntries.getCount() - 1; I <= lastIndex; I++)
		{
			// Linear search; the first entry whose URL compares equal is returned.
			if (SBStrUtils.stringEquals(((TElCTLManagerEntry) FEntries.getItem(I)).getCtlURL(), ctlURL))
			{
				tempResult = ((TElCTLManagerEntry) FEntries.getItem(I));
				break;
			}

		}

		// With create false a missing URL yields null; with create true the new entry is appended
		// and found by later calls.
		if ((tempResult == null) && create)
		{
			tempResult = new TElCTLManagerEntry();
			tempResult.setOwner(this);
			tempResult.setCtlURL(ctlURL);
			FEntries.add_2(tempResult);
		}

		return tempResult;
	}

	public final void clearEntries()
	{
		FEntries.clear();
	}

	public final boolean findCACertificate(TElStringList ctlURLs, TElX509Certificate subjectCert, ArrayList intermediateCerts, TElX509CertificateValidator validator, TElMemoryCertStorage offlineStorage)
	{
		boolean tempResult = false;

		tempResult = false;
		// URLs are tried in list order, each getting an entry if it has none yet, and the loop
		// stops at the first true; an empty list returns false.
		for (int I = 0, lastIndex = ctlURLs.getCount() - 1; I <= lastIndex; I++)
		{
			tempResult = findCTLEntry(ctlURLs.getString(I), true).findCACertificate(subjectCert, intermediateCerts, validator, offlineStorage);
			if (tempResult)
			{
				break;
			}

		}

		return tempResult;
	}

	public TElCTLManager()
	{
		super();
		FEntries = new ArrayList();

	}

	@Override public void Destroy()
	{
		// Entries are cleared before the list itself is freed.
		clearEntries();
		Object[] tempVar = new Object[1];
		tempVar[0] = FEntries;
		obnorix.Base.SBUtils.freeAndNil(tempVar);
		FEntries = (ArrayList) tempVar[0];
		super.Destroy();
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
}
