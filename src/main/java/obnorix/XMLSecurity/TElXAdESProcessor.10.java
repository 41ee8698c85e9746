package obnorix.XMLSecurity;

import java.util.Date;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.TElXMLCustomFormatter;

public abstract class TElXAdESProcessor extends TSBBaseObject
{
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
	protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
	protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();
 	protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();
	protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
	protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
	protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();
	protected TElCustomCertStorage FTrustedCertificates = null;
	/**
	 * These caches persist across calls and only grow here: entries are added after each
	 * validation and never removed in this class.
	 */
	protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
	protected ArrayList FCachedOCSPResponses = new ArrayList();
	/**
	 * The empty date marks "no fixed moment"; validation then uses the current UTC time.
	 */
	protected Date FValidationMoment = SBDateUtils.emptyDateTime();
	/**
	 * Passed straight to validate as its chain-completeness flag.
	 */
	protected boolean FForceCompleteChainValidation = true;
	protected boolean FIgnoreChainValidationErrors = false;
	protected boolean FOfflineMode = false;
	protected int FGracePeriod = 0;
	protected short FTimestampCanonicalizationMethod = 1;
	protected int FXAdESOptions = 0;
	protected TElX509CertificateValidator FCertificateValidator = null;
	/**
	 * Holds the outcome of the most recent validateCertificateAndCollectRevocationInfo call.
	 */
	protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
	protected int FLastCertificateValidityReason = 0;

	public abstract int addArchiveTimestamp(TElCustomTSPClient ArgTSPClient, TElXMLCustomFormatter ArgFormatter);

	public abstract int addRefsOnlyTimestamp(TElCustomTSPClient ArgTSPClient, TElXMLCustomFormatter ArgFormatter);

	public abstract int addSigAndRefsTimestamp(TElCustomTSPClient ArgTSPClient, TElXMLCustomFormatter ArgFormatter);

	public abstract int addSignatureTimestamp(TElCustomTSPClient ArgTSPClient, TElXMLCustomFormatter ArgFormatter);

	/**
	 * The same validator object is returned, not a copy. When set, it is used as is and never
	 * released by this class.
	 */
	public TElX509CertificateValidator getCertificateValidator()
	{
		return FCertificateValidator;
	}

	public final void setCertificateValidator(TElX509CertificateValidator Value)
	{
		FCertificateValidator = Value;
	}

	/**
	 * Validates Certificate at the configured moment and collects the certificates, CRLs and OCSP
	 * responses used into the given containers and the processor caches. Returns xsvInvalid for a
	 * null certificate, otherwise valid, invalid or incomplete. LastCertificateValidity and its
	 * reason are updated on every path.
	 */
	protected final TSBXAdESValidity validateCertificateAndCollectRevocationInfo(TElX509Certificate Certificate, TElCustomCertStorage Storage, TElCustomCRLStorage CRLStorage, ArrayList OCSPResponses) 
	{
		Date moment = null;
		TElX509CertificateValidator validator = null;
		int vReason;

		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
			
		TSBCertificateValidity validity = TSBCertificateValidity.cvOk;

		// A null certificate resets the last validity to cvChainUnvalidated without touching the
		// caches or calling the listeners.
		if (Certificate == null)
		{
			result = TSBXAdESValidity.xsvInvalid;
			FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
			FLastCertificateValidityReason = 0;
			return result;
		}
		else
			result = TSBXAdESValidity.xsvIncomplete;
		validity = TSBCertificateValidity.cvChainUnvalidated;

		// The cache is loaded before the validator is prepared, because its contents are handed to
		// the validator below.
		loadPKICache();
		validator = FCertificateValidator;
		try
		{
			// Storage, CRLStorage, OCSPResponses, the offline and ignore-errors settings and the
			// CA-needed handler reach only a validator built here. A caller-assigned validator
			// keeps its own configuration.
			if (FCertificateValidator == null)
			{
				validator = new TElX509CertificateValidator(null);
				validator.setCheckCRL(true);
				validator.setCheckOCSP(true);
				validator.setOfflineMode(FOfflineMode);
				// With errors ignored, revocation checks become optional and trust rules are
				// relaxed. A broken chain then still yields a validity value instead of stopping
				// the check.
				if (FIgnoreChainValidationErrors)
				{
					validator.setMandatoryCRLCheck(false);
					validator.setMandatoryOCSPCheck(false);
					validator.setMandatoryRevocationCheck(false);
					validator.setCheckValidityPeriodForTrusted(false);
					validator.setIgnoreCAKeyUsage(true);
					validator.setValidateInvalidCertificates(true);
					validator.setForceCompleteChainValidationForTrusted(false);
					validator.setImplicitlyTrustSelfSignedCertificates(true);
				}

				// Empty or null storages are skipped, so a missing argument just means nothing
				// extra is known.
				if ((Storage != null) && (Storage.getCount() > 0))
					validator.addKnownCertificates(Storage);
				if ((CRLStorage != null) && (CRLStorage.getCount() > 0))
					validator.addKnownCRLs(CRLStorage);

				if (OCSPResponses != null)
					for (int i = 0, stop_ = OCSPResponses.getCount() - 1; i <= stop_; i++)
						validator.addKnownOCSPResponses((TElOCSPResponse)OCSPResponses.getItem(i));

				validator.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this, "handleCACertificateNeeded", new Class[]{TObject.class, TElX509Certificate.class}));
			}
			// The processor's caches are fed to every validator, including one the caller
			// assigned. Evidence from earlier calls is then reused whichever validator runs.
			validator.addKnownCertificates(FCachedCertificates);
			validator.addKnownCRLs(FCachedCRLs);

			for (int i = 0, stop_2 = FCachedOCSPResponses.getCount() - 1; i <= stop_2; i++)
				validator.addKnownOCSPResponses((TElOCSPResponse)FCachedOCSPResponses.getItem(i));

			if (FTrustedCertificates != null)
				validator.addTrustedCertificates(FTrustedCertificates);

			// Listeners run after all known and trusted material is loaded, so they can still
			// adjust the fully prepared validator.
			doBeforeCertificateValidate(Certificate, validator);

			TElX509CertificateValidateResult vResult = null;
			try
			{
				// The validator is told not to cache results, so each call evaluates the chain
				// afresh.
				validator.setCacheValidationResults(false);
				// An empty validation moment means "validate as of now" in UTC. Any other value
				// pins the check to that instant.
				if (SBDateUtils.dateTimeEquals(FValidationMoment, SBDateUtils.emptyDateTime()))
					moment = SBDateUtils.utcNow();
				else
					moment = FValidationMoment;
				vResult = new TElX509CertificateValidateResult();
				try
				{
					// A null second argument lets the validator find the issuer chain itself from
					// the known and trusted certificates.
					validator.validate(Certificate, null, FForceCompleteChainValidation, moment, vResult);    
					validity = vResult.Validity;
					vReason = vResult.Reason;
				}
				finally
				{
					// The result object is released even when validate throws. Validity and reason
					// are copied out first because the object is gone afterwards.
					Object[] resultHolder = {vResult};
					SBUtils.freeAndNil(resultHolder);
					vResult = (TElX509CertificateValidateResult)resultHolder[0];
				}
			}
			catch (Exception e)
			{
				vReason = 0;
				// The exception is rethrown unless errors are ignored and the default handler
				// declines it. When swallowed, validity stays cvChainUnvalidated with reason 0, so
				// the call returns xsvIncomplete instead of failing.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()) || (!FIgnoreChainValidationErrors))
				{
					// Listeners and the Last* fields see cvInvalid with reason 1 before the
					// exception leaves, so they never hold values from an earlier call.
					doAfterCertificateValidate(Certificate, validator, TSBCertificateValidity.cvInvalid, 1);
					FLastCertificateValidity = TSBCertificateValidity.cvInvalid;
					FLastCertificateValidityReason = 1;
					throw e;
				}
			}

			doAfterCertificateValidate(Certificate, validator, validity, vReason);
			FLastCertificateValidity = validity;
			FLastCertificateValidityReason = vReason;

			// Ordinal 0 maps to xsvValid and ordinal 2 to xsvInvalid; any other validity leaves
			// the result at xsvIncomplete, set when a certificate is present.
			switch (validity.fpcOrdinal())
			{
				case 0:
				{
					result = TSBXAdESValidity.xsvValid;
					break;
				}
				case 2:
				{
					result = TSBXAdESValidity.xsvInvalid;
					break;
				}
			}

			// Every certificate the validator used is added once to the caller's storage, if
			// given, and to the cache. indexOf guards against duplicates.
			for (int i = 0, stop_3 = validator.getUsedCertificates().getCount() - 1; i <= stop_3; i++)
			{
				if ((Storage != null) && (Storage.indexOf(validator.getUsedCertificates().getCertificate(i)) < 0))
					Storage.add(validator.getUsedCertificates().getCertificate(i), true);
				if (FCachedCertificates.indexOf(validator.getUsedCertificates().getCertificate(i)) < 0)
					FCachedCertificates.add(validator.getUsedCertificates().getCertificate(i), true);
			}

			for (int i = 0, stop_4 = validator.getUsedCRLs().getCount() - 1; i <= stop_4; i++)
			{
				if (CRLStorage != null)
				{
					boolean found = false;
					// CRLs are compared with sameCRL instead of indexOf, so an equivalent CRL
					// already stored is not added again.
					for (int j = 0, stop_5 = CRLStorage.getCount() - 1; j <= stop_5; j++)
					{
						if (CRLStorage.getCRL(j).sameCRL(validator.getUsedCRLs().getCRL(i), true))
						{
							found = true;
							break;
						}
					}
					if (!found)
						CRLStorage.add(validator.getUsedCRLs().getCRL(i));
				}

				boolean found_2 = false;
				for (int j = 0, stop_6 = FCachedCRLs.getCount() - 1; j <= stop_6; j++)
				{
					if (FCachedCRLs.getCRL(j).sameCRL(validator.getUsedCRLs().getCRL(i), true))
					{
						found_2 = true;
						break;
					}
				}
				if (!found_2)
					FCachedCRLs.add(validator.getUsedCRLs().getCRL(i));
			}

			for (int i = 0, stop_7 = validator.getUsedOCSPResponses().getCount() - 1; i <= stop_7; i++)
			{
				if (OCSPResponses != null)
				{
					boolean found = false;
					for (int j = 0, stop_8 = OCSPResponses.getCount() - 1; j <= stop_8; j++)
					{
						
						if (((TElOCSPResponse)validator.getUsedOCSPResponses().getItem(i)).equalsTo((TElOCSPResponse)OCSPResponses.getItem(j)))
						{
							found = true;
							break;
						}
					}
					if (!found)
					{
						// A new response is stored and filled by assign, so the list never holds
						// the validator's own object. That object goes away when a locally built
						// validator is released.
						TElOCSPResponse r = new TElOCSPResponse();
						OCSPResponses.add_2(r);
						r.assign((TElOCSPResponse)validator.getUsedOCSPResponses().getItem(i));
					}
				}

				boolean found_2  = false;
				for (int j = 0, stop_9 = FCachedOCSPResponses.getCount() - 1; j <= stop_9; j++)
				{
					if ((((TElOCSPResponse)validator.getUsedOCSPResponses().getItem(i)).equalsTo((TElOCSPResponse)FCachedOCSPResponses.getItem(j))))
					{
						found_2 = true;
						break;
					}
				}
				if (!found_2)
				{
					TElOCSPResponse r = new TElOCSPResponse();
					FCachedOCSPResponses.add_2(r);
					r.assign((TElOCSPResponse)validator.getUsedOCSPResponses().getItem(i));
				}
			}
		}
		finally
		{
			// only a validator created here is released; an assigned one belongs to the caller
			if (FCertificateValidator == null)
			{
				Object[] validatorHolder = {validator};
				SBUtils.freeAndNil(validatorHolder);
				validator = (TElX509CertificateValidator)validatorHolder[0];
			}
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
{
;
}

	// property getter
	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		FCryptoProviderManager = Value;
	}

	// property getter
	public boolean getForceCompleteChainValidation()
	{
		return FForceCompleteChainValidation;
	}

	// property setter
	public void setForceCompleteChainValidation(boolean Value)
	{
		FForceCompleteChainValidation = Value;
	}

	// property getter
	public int getGracePeriod()
	{
		return FGracePeriod;
	}

	// property setter
	public void setGracePeriod(int Value)
	{
		FGracePeriod = Value;
	}

	// property getter
	public boolean getIgnoreChainValidationErrors()
	{
		return FIgnoreChainValidationErrors;
	}

	// property setter
	public void setIgnoreChainValidationErrors(boolean Value)
	{
		FIgnoreChainValidationErrors = Value;
	}

	// property getter
	public TSBCertificateValidity getLastCertificateValidity()
	{
		return FLastCertificateValidity;
	}

	// property getter
	public int getLastCertificateValidityReason()
	{
		return FLastCertificateValidityReason;
	}

	// property getter
	public boolean getOfflineMode()
	{
		return FOfflineMode;
	}

	// property setter
	public void setOfflineMode(boolean Value)
	{
		FOfflineMode = Value;
	}

	// property getter
	public TSBXAdESAfterCertificateValidateEvent getOnAfterCertificateValidate() 
	{
		// Returns a deep copy, so changing the returned event does not alter the handler stored
		// here.
		TSBXAdESAfterCertificateValidateEvent local =  new  TSBXAdESAfterCertificateValidateEvent();
		FOnAfterCertificateValidate.fpcDeepCopy(local);
		return local;
	} 

	// property setter
	public void setOnAfterCertificateValidate(TSBXAdESAfterCertificateValidateEvent value) 
	{
		// The argument is copied into the stored event, so later changes to it have no effect
		// here. A null value throws NullPointerException.
		value.fpcDeepCopy(this.FOnAfterCertificateValidate);
	} 

	// property getter
	public TSBXAdESBeforeCertificateValidateEvent getOnBeforeCertificateValidate() 
	{
		TSBXAdESBeforeCertificateValidateEvent local =  new  TSBXAdESBeforeCertificateValidateEvent();
		FOnBeforeCertificateValidate.fpcDeepCopy(local);
		return local;
	} 

	// property setter
	public void setOnBeforeCertificateValidate(TSBXAdESBeforeCertificateValidateEvent value) 
	{
		value.fpcDeepCopy(this.FOnBeforeCertificateValidate);
	} 

	// property getter
	public TSBXAdESBeforeSaveUnsignedPropertyEvent getOnBeforeSaveUnsignedProperty() 
	{
		TSBXAdESBeforeSaveUnsignedPropertyEvent local =  new  TSBXAdESBeforeSaveUnsignedPropertyEvent();
		FOnBeforeSaveUnsignedProperty.fpcDeepCopy(local);
		return local;
	} 

	// property setter
	public void setOnBeforeSaveUnsignedProperty(TSBXAdESBeforeSaveUnsignedPropertyEvent value) 
	{
		value.fpcDeepCopy(this.FOnBeforeSaveUnsignedProperty);
	} 

	// property getter
	public TSBXAdESCertificateNeededEvent getOnCertificateNeeded() 
	{
		TSBXAdESCertificateNeededEvent local =  new  TSBXAdESCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(local);
		return local;
	} 

	// property setter
	public void setOnCertificateNeeded(TSBXAdESCertificateNeededEvent value) 
	{
		value.fpcDeepCopy(this.FOnCertificateNeeded);
	} 

	// property getter
	public TSBXAdESStoreCRLEvent getOnStoreCRL() 
	{
		TSBXAdESStoreCRLEvent local =  new  TSBXAdESStoreCRLEvent();
		FOnStoreCRL.fpcDeepCopy(local);
		return local;
	} 

	// property setter
	public void setOnStoreCRL(TSBXAdESStoreCRLEvent value) 
	{
		value.fpcDeepCopy(this.FOnStoreCRL);
	} 

	// property getter
	public TSBXAdESStoreCertificateEvent getOnStoreCertificate() 
	{
		TSBXAdESStoreCertificateEvent local =  new  TSBXAdESStoreCertificateEvent();
		FOnStoreCertificate.fpcDeepCopy(local);
		return local;
	} 

	// property setter
	public void setOnStoreCertificate(TSBXAdESStoreCertificateEvent value) 
	{
		value.fpcDeepCopy(this.FOnStoreCertificate);
	} 

	// property getter
	public TSBXAdESStoreOCSPResponseEvent getOnStoreOCSPResponse() 
	{
		TSBXAdESStoreOCSPResponseEvent local =  new  TSBXAdESStoreOCSPResponseEvent();
		FOnStoreOCSPResponse.fpcDeepCopy(local);
		return local;
	} 

	// property setter
	public void setOnStoreOCSPResponse(TSBXAdESStoreOCSPResponseEvent value) 
	{
		value.fpcDeepCopy(this.FOnStoreOCSPResponse);
	} 

	// property getter
	public short getTimestampCanonicalizationMethod()
	{
		return FTimestampCanonicalizationMethod;
	}

	// property setter
	public void setTimestampCanonicalizationMethod(short Value)
	{
		FTimestampCanonicalizationMethod = Value;
	}

	// property getter
	public TElCustomCertStorage getTrustedCertificates()
	{
		return FTrustedCertificates;
	}

	public final void setTrustedCertificates(TElCustomCertStorage Value)
	{
		FTrustedCertificates = Value;
	}

	// property getter
	public Date getValidationMoment()
	{
		return FValidationMoment;
	}

	// property setter
	public void setValidationMoment(Date Value)
	{
		FValidationMoment = Value;
	}

	// property getter
	public int getXAdESOptions()
	{
		return FXAdESOptions;
	}

	// property setter
	public void setXAdESOptions(int Value)
	{
		FXAdESOptions = Value;
	}
}
