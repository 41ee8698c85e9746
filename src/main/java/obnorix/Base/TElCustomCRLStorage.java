package obnorix.Base;

public abstract class TElCustomCRLStorage extends TSBBaseObject {
	protected boolean FEnabled = true;

	/**
	 * The owner argument is not stored.
	 */
	public TElCustomCRLStorage(TSBBaseObject owner)
	{
		super();
	}

	public TElCustomCRLStorage() {}


	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Adds a new CRL to the storage
	 * @param CRL - the CRL to be added
	 * @return - index of the added CRL
	 */
	public abstract int add(TElAbstractCRL CRL);

	public void beginRead() {}

	public void beginWrite() {}

  /**
   * Removes all CRLs from the storage
   */
	public abstract void clear();

	/**
	 * Subclasses must override both getCount and getCRL; findMatchingCRLs and exportTo call them
	 * and would otherwise throw.
	 */
	public int getCount()
	{
		try
		{
			throw new Exception("Not implemented");
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	public TElAbstractCRL getCRL(int index)
	{
		try
		{
			throw new Exception("Not implemented");
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	public void endRead() {}

	public void endWrite() {}

	/**
	 * Finds the first matching CRL record. A TElCRLLookup object
	 * is used as a template for searching in the store.
	 * 
	 * This method returns the index of the CRL found, or -1 if there is no such CRL.
	 * 
	 * Additionaly, successfully executed FindFirst can be continued with
	 * FindNext.
	 * 
	 * Note that this method cannot operate on a disabled storage object.
	 * At attempt to call this method on a disabled storage object
	 * will always return -1.
	 */
	public final int findFirst(TElCRLLookup lookup)
  {
    int result;
    if (FEnabled)
    {
      result = -1;
      // Resetting the last index makes the search restart from the first CRL.
      lookup.FLastIndex = -1;
      result = findNext(lookup);
    }
    else
      result = -1;
    return result;
  }

	/**
	 * Finds all CRLs in the storage that match the certificate and the
	 * distribution point, and adds them to the list.
	 */
	public final void findMatchingCRLs(TElX509Certificate certificate, TElDistributionPoint point, ArrayList crlList)
	{
		// A disabled storage adds nothing to crlList.
		if(FEnabled)
		{
			beginRead();
			try
			{
				int i;
				int last = getCount() - 1;

				for(i = 0; i <= last; i++)
				{
					int j;
		      boolean match = false;
					TElAbstractCRL crl;

					crl = getCRL(i);

      		// When the point names CRL issuers, a CRL matches only if one directory name equals
      		// its issuer and it carries an issuing distribution point. Otherwise the CRL issuer is
      		// compared with the certificate's issuer.
      		if ((point.getCRLIssuer() != null) && (point.getCRLIssuer().getCount() > 0))
					{
						j = point.getCRLIssuer().findNameByType(TSBGeneralName.gnDirectoryName, 0);
						if (j != -1)
							if (SBRDN.compareRDN(crl.getIssuer(), point.getCRLIssuer().getName(j).getDirectoryName()))
								match = crl.getExtensions().getIssuingDistributionPoint() != null;
					}
					else
						match = SBRDN.compareRDN(certificate.getIssuerRDN(), crl.getIssuer());
					if(match && 
						(crl.getExtensions().getIssuingDistributionPoint() != null) &&
						(!crl.getExtensions().getIssuingDistributionPoint().getOnlyContainsAttributeCerts())
						)
					{
						// Bit 0 of getIncluded chooses whether the point's name or its CRL issuer
						// is compared. A CRL with an empty distribution point keeps its earlier
						// match.
						if (crl.getExtensions().getIssuingDistributionPoint().getDistributionPoint().getCount() > 0 && (short)(point.getIncluded() & 1) == 1)
							match = crl.getExtensions().getIssuingDistributionPoint().getDistributionPoint().hasCommon(point.getName());
						else if (crl.getExtensions().getIssuingDistributionPoint().getDistributionPoint().getCount() > 0 && (short)(point.getIncluded() & 1) != 1)
							match = crl.getExtensions().getIssuingDistributionPoint().getDistributionPoint().hasCommon(point.getCRLIssuer());
					}

					if(match)
						crlList.add_2(crl);
				}
			}
			finally
			{
				// endRead runs even if a lookup throws, so every beginRead stays paired.
				endRead();
			}
		}
	}

	public final int findNext(TElCRLLookup lookup)
	{
		return lookup.findNext(this);
	}

	/**
	 * FEnabled is not checked here, so a disabled storage still exports.
	 */
	public final void exportTo(TElCustomCRLStorage storage)
	{
		int i;
		beginRead();
		try
		{
			int last = getCount() - 1;
			for(i = 0; i <= last; i++)
				storage.add(getCRL(i));
		}
		finally
		{
			endRead();
		}
	}

	/**
	 * Finds the index of a CRL record in the storage
	 * @param crl - the record that needs to be found
	 * @return - the index of the record in the storage
	 */
	public abstract int indexOf(TElAbstractCRL crl);

	/**
	 * Removes a CRL from the storage
	 * @param index - the index of a CRL to remove
	 */
	public abstract void remove(int index);


	public static void fpc_init_typed_consts_helper() {}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
