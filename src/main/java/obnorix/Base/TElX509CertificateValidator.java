package obnorix.Base;

import java.util.Date;
import org.freepascal.rtl.TObject;

/**
 * Validates X.509 certificates: builds the chain from the certificate to a trusted certificate
 * using the additional, known, trusted (and, with UseSystemStorages, the platform's trusted)
 * certificates, checks every link (issuer name, signature, validity period at the validation
 * moment, CA basic constraints and key usage, blocked certificates) and, when asked, the
 * revocation status of each certificate against the known CRLs and OCSP responses. The outcome
 * goes to the result as a validity and a set of vr* reason flags (SBX509); the certificates,
 * CRLs and OCSP responses used are kept, and every step is written to the internal log.
 *
 * Revocation information is not fetched from the network: only the known CRLs and OCSP
 * responses (and the CRLs the OnCRLNeeded handler supplies) are used, as in offline mode.
 */
public class TElX509CertificateValidator extends TSBBaseObject
{
	protected boolean FCheckCRL;
	protected boolean FCheckOCSP;
	protected boolean FMandatoryCRLCheck;
	protected boolean FMandatoryOCSPCheck;
	protected boolean FMandatoryRevocationCheck;
	protected boolean FLookupCRLByNameIfDPNotPresent;
	protected boolean FCacheValidationResults;
	protected boolean FCheckValidityPeriodForTrusted;
	protected boolean FForceCompleteChainValidationForTrusted;
	protected boolean FOfflineMode;
	protected boolean FImplicitlyTrustSelfSignedCertificates;
	protected boolean FIgnoreCAKeyUsage;
	protected boolean FValidateInvalidCertificates;
	protected boolean FIgnoreOCSPNoCheckExtension;
	protected boolean FPromoteLongOCSPResponses;
	protected boolean FIgnoreSSLKeyUsage;
	protected boolean FIgnoreRevocationKeyUsage;
	protected boolean FIgnoreBadOCSPChains;
	protected boolean FIgnoreCRLIssuerKeyID;
	protected boolean FIgnoreCABasicConstraints;
	protected boolean FIgnoreCANameConstraints;
	protected boolean FUseSystemStorages;
	protected boolean FUseMicrosoftCTL;
	protected boolean FIgnoreCertIssuerKeyID;
	protected boolean FIgnoreSystemTrust;
	protected boolean FCheckStrongAlgorithmForTrusted;
	protected boolean FForceRevocationCheckForRoot;
	protected boolean FSkipSubjectNameIfAltNameExists;
	protected boolean FIgnoreChainLoops;
	protected boolean FDislikeOpenEndedOCSPs;
	protected int FRevocationMomentGracePeriod;
	protected int FCacheValidityTime;
	protected int FMaxValidationTime;
	protected int FSystemStoreFlags;
	protected TSBX509RevocationCheckPreference FRevocationCheckPreference;
	protected TSBWeakAlgorithmHandlingMode FWeakAlgorithmHandlingMode;
	protected TSBX509CrossCertificationValidationStrategy FCrossCertificationValidationStrategy;
	protected TSBCACertificateNeededEvent FOnCACertificateNeeded = new TSBCACertificateNeededEvent();
	protected TSBCRLNeededEvent FOnCRLNeeded = new TSBCRLNeededEvent();
	protected TSBCRLRetrievedEvent FOnCRLRetrieved = new TSBCRLRetrievedEvent();
	protected TSBBeforeCRLRetrieverUseEvent FOnBeforeCRLRetrieverUse = new TSBBeforeCRLRetrieverUseEvent();
	protected TSBBeforeCertificateRetrieverUseEvent FOnBeforeCertificateRetrieverUse = new TSBBeforeCertificateRetrieverUseEvent();
	protected TSBCACertificateRetrievedEvent FOnCACertificateRetrieved = new TSBCACertificateRetrievedEvent();
	protected TSBBeforeOCSPClientUseEvent FOnBeforeOCSPClientUse = new TSBBeforeOCSPClientUseEvent();
	protected TSBBeforeCertificateProcessingEvent FOnBeforeCertificateProcessing = new TSBBeforeCertificateProcessingEvent();
	protected TSBAfterCertificateProcessingEvent FOnAfterCertificateProcessing = new TSBAfterCertificateProcessingEvent();
	protected TSBBeforeCertificateValidationEvent FOnBeforeCertificateValidation = new TSBBeforeCertificateValidationEvent();
	protected TSBAfterCertificateValidationEvent FOnAfterCertificateValidation = new TSBAfterCertificateValidationEvent();
	protected TSBCACertificateFoundEvent FOnCACertificateFound = new TSBCACertificateFoundEvent();
	protected TSBAfterCRLUseEvent FOnAfterCRLUse = new TSBAfterCRLUseEvent();
	protected TSBAfterOCSPResponseUseEvent FOnAfterOCSPResponseUse = new TSBAfterOCSPResponseUseEvent();
	protected TSBOCSPResponseSignerValidEvent FOnOCSPResponseSignerValid = new TSBOCSPResponseSignerValidEvent();
	protected TSBCertificateValidatorCRLErrorEvent FOnCRLError = new TSBCertificateValidatorCRLErrorEvent();
	protected TSBCertificateValidatorOCSPErrorEvent FOnOCSPError = new TSBCertificateValidatorOCSPErrorEvent();

	protected TElMemoryCertStorage FTrustedCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCertStorage FKnownCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCertStorage FBlockedCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCertStorage FSystemCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCRLStorage FKnownCRLs = new TElMemoryCRLStorage();
	protected ArrayList FKnownOCSPResponses = new ArrayList();
	protected TElMemoryCertStorage FUsedCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCRLStorage FUsedCRLs = new TElMemoryCRLStorage();
	protected ArrayList FUsedOCSPResponses = new ArrayList();
	protected TElX509CertificateValidatorLogger FInternalLogger = new TElX509CertificateValidatorLogger();

	/**
	 * Shared by every validator in the process and guarded by synchronizing on the map itself.
	 * Entries are keyed by resultKey.
	 */
	static final java.util.HashMap<String, TElX509CertificateValidationResult> G_Cache = new java.util.HashMap<String, TElX509CertificateValidationResult>();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElX509CertificateValidator()
	{
		super();
		FCheckCRL = true;
		FCheckOCSP = true;
		FMandatoryRevocationCheck = true;
		FCheckValidityPeriodForTrusted = true;
		FLookupCRLByNameIfDPNotPresent = false;
		FRevocationCheckPreference = TSBX509RevocationCheckPreference.rcpCheckBoth;
		FWeakAlgorithmHandlingMode = TSBWeakAlgorithmHandlingMode.wahWarning;
		// The first value of the strategy enum.
		FCrossCertificationValidationStrategy = TSBX509CrossCertificationValidationStrategy.fpcValueOf(0);
		// Zero or less puts no age limit on cached results in validate.
		FCacheValidityTime = 0;
		// In seconds. A revocation time up to 60 s after the validation moment still counts as
		// revoked (see checkOCSP).
		FRevocationMomentGracePeriod = 60;
	}

	public TElX509CertificateValidator(TSBBaseObject AOwner)
	{
		this();
	}

	@Override
	public void Destroy()
	{
		SBUtils.freeAndNil(new Object[] { FTrustedCertificates });
		SBUtils.freeAndNil(new Object[] { FKnownCertificates });
		SBUtils.freeAndNil(new Object[] { FBlockedCertificates });
		SBUtils.freeAndNil(new Object[] { FSystemCertificates });
		SBUtils.freeAndNil(new Object[] { FKnownCRLs });
		SBUtils.freeAndNil(new Object[] { FUsedCertificates });
		SBUtils.freeAndNil(new Object[] { FUsedCRLs });
		SBUtils.freeAndNil(new Object[] { FInternalLogger });
		super.Destroy();
	}

	public final TElX509CertificateValidatorLogger getInternalLogger()
	{
		return FInternalLogger;
	}

	public final TElX509CertificateValidatorLogger getLogger()
	{
		return FInternalLogger;
	}

	public final TElMemoryCertStorage getUsedCertificates()
	{
		return FUsedCertificates;
	}

	public final TElMemoryCRLStorage getUsedCRLs()
	{
		return FUsedCRLs;
	}

	public final ArrayList getUsedOCSPResponses()
	{
		return FUsedOCSPResponses;
	}

	/**
	 * Adds only certificates Dest does not already hold, so adding the same storage twice adds
	 * nothing new. A null Source is ignored; Dest must be non-null.
	 */
	static final void copyCertificates(TElCustomCertStorage Source, TElCustomCertStorage Dest)
	{
		if (Source == null)
			return;
		for (int i = 0; i < Source.getCount(); i++)
			if (Dest.indexOf(Source.getCertificate(i)) < 0)
				Dest.add(Source.getCertificate(i), false);
	}

	public final void addTrustedCertificates(TElCustomCertStorage Storage)
	{
		copyCertificates(Storage, FTrustedCertificates);
	}

	public final void removeTrustedCertificates(TElCustomCertStorage Storage)
	{
		if (Storage == null)
			return;
		for (int i = 0; i < Storage.getCount(); i++)
		{
			int idx = FTrustedCertificates.indexOf(Storage.getCertificate(i));
			if (idx >= 0)
				FTrustedCertificates.remove(idx);
		}
	}

	public final void clearTrustedCertificates()
	{
		FTrustedCertificates.clear();
	}

	public final void addKnownCertificates(TElCustomCertStorage Storage)
	{
		copyCertificates(Storage, FKnownCertificates);
	}

	public final void clearKnownCertificates()
	{
		FKnownCertificates.clear();
	}

	public final void addBlockedCertificates(TElCustomCertStorage Storage)
	{
		copyCertificates(Storage, FBlockedCertificates);
	}

	public final void clearBlockedCertificates()
	{
		FBlockedCertificates.clear();
	}

	public final void addKnownCRLs(TElCustomCRLStorage Storage)
	{
		if (Storage == null)
			return;
		for (int i = 0; i < Storage.getCount(); i++)
			if (FKnownCRLs.indexOf(Storage.getCRL(i)) < 0)
				FKnownCRLs.add(Storage.getCRL(i));
	}

	public final void clearKnownCRLs()
	{
		FKnownCRLs.clear();
	}

	public final void addKnownOCSPResponses(TElOCSPResponse Response)
	{
		// Null and an already held response (the same object) are ignored.
		if ((Response != null) && (FKnownOCSPResponses.indexOf(Response) < 0))
			FKnownOCSPResponses.add_2(Response);
	}

	public final void clearKnownOCSPResponses()
	{
		FKnownOCSPResponses.clear();
	}

	/**
	 * Loads the platform's trusted root certificates (the Android CA store when present, else the
	 * Java default trust store) as system certificates.
	 */
	public final void initializeAndroidStorages()
	{
		// Cleared first, so if both loads fail the system storage stays empty. validate reloads
		// while it is empty, so it then tries again on every call.
		FSystemCertificates.clear();
		java.security.cert.X509Certificate[] roots = null;
		try
		{
			// KeyStore.getInstance throws where no AndroidCAStore type exists, such as on a
			// desktop JVM, which leads to the TrustManagerFactory fallback.
			java.security.KeyStore ks = java.security.KeyStore.getInstance("AndroidCAStore");
			ks.load(null, null);
			java.util.ArrayList<java.security.cert.X509Certificate> list = new java.util.ArrayList<java.security.cert.X509Certificate>();
			for (java.util.Enumeration<String> e = ks.aliases(); e.hasMoreElements();)
			{
				java.security.cert.Certificate c = ks.getCertificate(e.nextElement());
				if (c instanceof java.security.cert.X509Certificate)
					list.add((java.security.cert.X509Certificate)c);
			}
			roots = list.toArray(new java.security.cert.X509Certificate[0]);
		}
		catch (Exception e)
		{
			try
			{
				javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((java.security.KeyStore)null);
				// If several X509 trust managers exist, only the accepted issuers of the last one
				// are kept.
				for (javax.net.ssl.TrustManager tm : tmf.getTrustManagers())
					if (tm instanceof javax.net.ssl.X509TrustManager)
						roots = ((javax.net.ssl.X509TrustManager)tm).getAcceptedIssuers();
			}
			catch (Exception e2)
			{
				roots = null;
			}
		}
		if (roots == null)
			return;
		for (java.security.cert.X509Certificate root : roots)
		{
			try
			{
				byte[] der = root.getEncoded();
				TElX509Certificate cert = new TElX509Certificate(null);
				cert.loadFromBuffer(der, 0, der.length);
				FSystemCertificates.add(cert, false);
			}
			catch (Exception e)
			{
				// a root the certificate reader does not take is left out
			}
		}
	}

	/**
	 * Drops the cached validation results older than CacheValidityTime seconds at Moment.
	 */
	public static final void clearOutdatedCacheRecords(Date Moment, int CacheValidityTime)
	{
		synchronized (G_Cache)
		{
			java.util.Iterator<java.util.Map.Entry<String, TElX509CertificateValidationResult>> it = G_Cache.entrySet().iterator();
			while (it.hasNext())
			{
				TElX509CertificateValidationResult r = it.next().getValue();
				// Entries without a timestamp are always dropped. The 1000L makes the product
				// long, so large second counts do not overflow int. Example: CacheValidityTime 300
				// and an entry validated 301 s before Moment gives 301000 > 300000, so the entry
				// is removed. A CacheValidityTime of 0 drops every entry older than Moment, unlike
				// validate, where 0 means no age limit.
				if ((r.getLastValidatedTime() == null) || (Moment.getTime() - r.getLastValidatedTime().getTime() > CacheValidityTime * 1000L))
					it.remove();
			}
		}
	}

	/**
	 * Drops every cached validation result.
	 */
	public static final void resetCertificateCache()
	{
		synchronized (G_Cache)
		{
			G_Cache.clear();
		}
	}

	static final String cacheKey(TElX509Certificate Cert)
	{
		// The certificate's SHA-1 hash rendered as a string, so equal certificates share a key.
		return SBBufferUtils.binaryToString(SBBufferUtils.digestToByteArray160(Cert.getHashSHA1()));
	}

	private static String resultKey(TElX509Certificate Cert, TElCustomCertStorage Additional, boolean Complete, Date ValidityMoment)
	{
		// Example layout: "<hash>|1|now|<hashA>|<hashB>". An empty ValidityMoment gives "now", so
		// all current-time validations share one entry and only its age limits reuse. Additional
		// certificates count in their order. Trusted, known and blocked certificates are not part
		// of the key.
		StringBuilder sb = new StringBuilder(cacheKey(Cert));
		sb.append(Complete ? "|1|" : "|0|");
		sb.append(SBDateUtils.isEmptyDateTime(ValidityMoment) ? "now" : String.valueOf(ValidityMoment.getTime()));
		if (Additional != null)
			for (int i = 0; i < Additional.getCount(); i++)
				sb.append('|').append(cacheKey(Additional.getCertificate(i)));
		return sb.toString();
	}

	final boolean isIn(TElCustomCertStorage Storage, TElX509Certificate Cert)
	{
		return (Storage != null) && (Storage.indexOf(Cert) >= 0);
	}

	final boolean isTrusted(TElX509Certificate Cert)
	{
		// System certificates count as trusted only with UseSystemStorages on and
		// IgnoreSystemTrust off.
		return isIn(FTrustedCertificates, Cert) || (FUseSystemStorages && !FIgnoreSystemTrust && isIn(FSystemCertificates, Cert));
	}

	/**
	 * The issuer of Cert among the given storages: subject equal to Cert's issuer and a key that
	 * verifies Cert's signature. Trusted certificates are preferred. When none verifies it, the
	 * first CA of that name, with Verified[0] left false.
	 */
	final TElX509Certificate findIssuer(TElX509Certificate Cert, TElCustomCertStorage Additional, boolean[] Verified)
	{
		// Search order is trusted, system, the caller's additional certificates, then known ones.
		// The first CA that verifies the signature wins, so a trusted issuer beats an equally
		// named one elsewhere.
		TElCustomCertStorage[] order = new TElCustomCertStorage[] { FTrustedCertificates,
			(FUseSystemStorages && !FIgnoreSystemTrust) ? FSystemCertificates : null, Additional, FKnownCertificates };
		// a CA of the issuer's name whose key does not verify the signature, kept for when no other is found
		TElX509Certificate named = null;
		for (TElCustomCertStorage st : order)
		{
			if (st == null)
				continue;
			for (int i = 0; i < st.getCount(); i++)
			{
				TElX509Certificate ca = st.getCertificate(i);
				// Skipping Cert itself keeps a certificate from being found as its own issuer.
				// Self-signed ones end the chain in validate before this is called.
				if (ca.equals(Cert))
					continue;
				if (!SBRDN.nonstrictCompareRDN(ca.getSubjectRDN(), Cert.getIssuerRDN()))
					continue;
				if (Cert.validateWithCA(ca))
				{
					if (FOnCACertificateFound.method.code != null)
					{
						TSBBoolean cont = TSBBoolean.assign(true);
						FOnCACertificateFound.invoke(this, Cert, ca, false, cont);
						// A CA the handler rejects is skipped entirely and does not become the
						// named fallback either.
						if (!cont.value)
							continue;
					}
					Verified[0] = true;
					return ca;
				}
				if (named == null)
					named = ca;
			}
		}
		// The handler is asked only when no storage yields a verifying CA. Its answer is used only
		// if it verifies Cert, and it is not stored anywhere.
		if (FOnCACertificateNeeded.method.code != null)
		{
			TElX509Certificate ca = FOnCACertificateNeeded.invoke(this, Cert);
			if ((ca != null) && Cert.validateWithCA(ca))
			{
				Verified[0] = true;
				return ca;
			}
		}
		return named;
	}

	static final boolean included(TElX509Certificate Cert, int Flag)
	{
		return (Cert.getExtensions().getIncluded() & Flag) != 0;
	}

	/**
	 * Revocation status of Cert from the known OCSP responses: 0 good, 1 revoked, -1 no usable
	 * response. A response must be signed by the issuer (or a certificate it issued for OCSP
	 * signing, unless IgnoreRevocationKeyUsage) and not be past its nextUpdate at the moment.
	 */
	final int checkOCSP(TElX509Certificate Cert, TElX509Certificate Issuer, Date Moment)
	{
		FInternalLogger.certificateOCSPRevocationCheckBegin(Cert, Moment);
		int status = -1;
		// Stops at the first response that gives a status, so the order of the known responses
		// decides which one counts.
		for (int i = 0; (i < FKnownOCSPResponses.getCount()) && (status < 0); i++)
		{
			TElOCSPResponse resp = (TElOCSPResponse)FKnownOCSPResponses.getItem(i);
			int idx = resp.findResponse(Cert, Issuer);
			if (idx < 0)
				continue;
			FInternalLogger.ocspValidationBegin(resp, Moment);
			boolean valid;
			try
			{
				// The issuer itself may sign. Otherwise the signer must be issued by Issuer and,
				// unless IgnoreRevocationKeyUsage is set, carry the OCSP-signing extended key
				// usage. A validate ordinal of 0 is taken as success, and any exception marks the
				// response unverified.
				TElX509Certificate signer = resp.isSignerCertificate(Issuer) ? Issuer : resp.getSignerCertificate();
				valid = (signer != null) && ((signer == Issuer) || (signer.validateWithCA(Issuer)
					&& (FIgnoreRevocationKeyUsage || signer.getExtensions().getExtendedKeyUsage().getOCSPSigning())))
					&& (resp.validate(signer).fpcOrdinal() == 0);
			}
			catch (Exception e)
			{
				valid = false;
			}
			FInternalLogger.ocspValidationEnd(resp, valid, valid ? TSBCertificateValidity.cvOk : TSBCertificateValidity.cvInvalid, valid ? 0 : SBX509.vrOCSPNotVerified);
			// With IgnoreBadOCSPChains, an unverified response is still used for the status.
			if (!valid && !FIgnoreBadOCSPChains)
				continue;
			TElOCSPSingleResponse single = resp.getResponse(idx);
			// A response past its nextUpdate is skipped; one without nextUpdate is accepted.
			if (!SBDateUtils.isEmptyDateTime(single.getNextUpdate()) && single.getNextUpdate().before(Moment))
				continue;
			if (single.getCertStatus() == 1)
			{
				Date revoked = single.getRevocationTime();
				// Example with the default 60 s grace: a revocation 45 s after the moment gives 1,
				// one 90 s after gives 0. A missing revocation time counts as revoked.
				status = ((revoked == null) || !revoked.after(new Date(Moment.getTime() + FRevocationMomentGracePeriod * 1000L))) ? 1 : 0;
			}
			else if (single.getCertStatus() == 0)
				status = 0;
			// Any other certStatus leaves status at -1, and the loop tries the next response. Only
			// responses that gave a status are recorded as used.
			if ((status >= 0) && (FUsedOCSPResponses.indexOf(resp) < 0))
				FUsedOCSPResponses.add_2(resp);
		}
		FInternalLogger.certificateOCSPRevocationCheckEnd(Cert, status == 1 ? TSBCertificateValidity.cvInvalid : TSBCertificateValidity.cvOk, status == 1 ? SBX509.vrRevoked : 0, status >= 0);
		return status;
	}

	/**
	 * Revocation status of Cert from the known CRLs (and those the OnCRLNeeded handler gives):
	 * 0 good, 1 revoked, -1 no usable CRL. A CRL must be issued and signed by the issuer.
	 */
	final int checkCRL(TElX509Certificate Cert, TElX509Certificate Issuer, Date Moment)
	{
		FInternalLogger.certificateCRLRevocationCheckBegin(Cert, Moment);
		// A working copy, so CRLs from OnCRLNeeded are not added to the known CRLs.
		TElMemoryCRLStorage candidates = new TElMemoryCRLStorage();
		try
		{
			for (int i = 0; i < FKnownCRLs.getCount(); i++)
				candidates.add(FKnownCRLs.getCRL(i));
			if (FOnCRLNeeded.method.code != null)
			{
				TElCustomCRLStorage extra = FOnCRLNeeded.invoke(this, Cert, Issuer, candidates);
				// Handing back the candidates storage itself adds nothing, which also avoids
				// adding to the storage being read.
				if ((extra != null) && (extra != candidates))
					for (int i = 0; i < extra.getCount(); i++)
						candidates.add(extra.getCRL(i));
			}
			int status = -1;
			// Stops only on a revocation. Until then every verified CRL of the issuer's name is
			// recorded as used. A CRL not listing Cert gives 0, while later CRLs may still give 1.
			for (int i = 0; (i < candidates.getCount()) && (status != 1); i++)
			{
				TElAbstractCRL crl = candidates.getCRL(i);
				if (!SBRDN.nonstrictCompareRDN(crl.getIssuer(), Issuer.getSubjectRDN()))
					continue;
				FInternalLogger.crlValidationBegin(crl, Moment);
				boolean valid = crl.validate(Issuer) == 0;
				FInternalLogger.crlValidationEnd(crl, valid, valid ? 0 : SBX509.vrCRLNotVerified);
				if (!valid)
					continue;
				if (FUsedCRLs.indexOf(crl) < 0)
					FUsedCRLs.add(crl);
				if (crl.isPresent(Cert))
					status = 1;
				else if (status < 0)
					status = 0;
			}
			FInternalLogger.certificateCRLRevocationCheckEnd(Cert, status == 1 ? TSBCertificateValidity.cvInvalid : TSBCertificateValidity.cvOk, status == 1 ? SBX509.vrRevoked : 0, status >= 0);
			return status;
		}
		finally
		{
			// Emptied before freeing, because the CRLs belong to FKnownCRLs or to the handler's
			// storage.
			candidates.clear();
			SBUtils.freeAndNil(new Object[] { candidates });
		}
	}

	/**
	 * Validates Cert at ValidityMoment (the current time when null or SBDateUtils' empty date). With
	 * CompleteChainValidation the whole chain up to a trusted certificate is checked, else Cert and
	 * its issuer only.
	 */
	public final void validate(TElX509Certificate Cert, TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, Date ValidityMoment, TElX509CertificateValidateResult Result)
	{
		// The cache key still uses the raw ValidityMoment, so all current-time validations share
		// "now".
		Date moment = !SBDateUtils.isEmptyDateTime(ValidityMoment) ? ValidityMoment : new Date();
		// Reset on every call, including cache hits, so after a cache hit these hold nothing.
		FUsedCertificates.clear();
		FUsedCRLs.clear();
		FUsedOCSPResponses.clear();
		// The system storage is loaded on the first validation that needs it.
		if (FUseSystemStorages && (FSystemCertificates.getCount() == 0))
			initializeAndroidStorages();
		TElX509CertificateValidationResult cached = null;
		String key = FCacheValidationResults ? resultKey(Cert, AdditionalCertificates, CompleteChainValidation, ValidityMoment) : null;
		if (key != null)
			synchronized (G_Cache)
			{
				cached = G_Cache.get(key);
			}
		// A cached result is reused only when all of these hold: equalParams matches a result
		// built from this validator's settings, it has a timestamp, and it is no older than
		// CacheValidityTime seconds (any age when that is 0 or less). A hit writes no log entry.
		if ((cached != null) && cached.equalParams(new TElX509CertificateValidationResult(this)) && (cached.getLastValidatedTime() != null)
			&& ((FCacheValidityTime <= 0) || (System.currentTimeMillis() - cached.getLastValidatedTime().getTime() <= FCacheValidityTime * 1000L)))
		{
			Result.Validity = cached.getValidity();
			Result.Reason = cached.getReason();
			return;
		}
		int reason = 0;
		TSBCertificateValidity validity = TSBCertificateValidity.cvOk;
		java.util.ArrayList<TElX509Certificate> chain = new java.util.ArrayList<TElX509Certificate>();
		TElX509Certificate current = Cert;
		boolean reachedTrusted = false;
		boolean selfSignedEnd = false;
		// Chain building ends at a loop, a trusted certificate, a self-signed one, an unknown
		// issuer, or, without complete validation, once the chain holds two certificates. Example:
		// leaf, intermediate, root with CompleteChainValidation false gives the chain leaf,
		// intermediate.
		while (current != null)
		{
			if (chain.contains(current))
			{
				if (!FIgnoreChainLoops)
					reason |= SBX509.vrChainLoop;
				break;
			}
			chain.add(current);
			FInternalLogger.certificateProcessingBegin(current, validity, reason);
			if (isTrusted(current))
			{
				reachedTrusted = true;
				break;
			}
			if (current.getSelfSigned())
			{
				selfSignedEnd = true;
				// An untrusted self-signed end is checked against its own key. It yields
				// cvSelfSigned, or cvOk with ImplicitlyTrustSelfSignedCertificates.
				if (!current.validate())
					reason |= SBX509.vrInvalidSignature;
				break;
			}
			if (!CompleteChainValidation && (chain.size() >= 2))
				break;
			boolean[] verified = new boolean[1];
			TElX509Certificate issuer = findIssuer(current, AdditionalCertificates, verified);
			if (issuer == null)
			{
				reason |= SBX509.vrUnknownCA;
				break;
			}
			// An issuer found only by name still extends the chain, with the bad signature
			// flagged.
			if (!verified[0])
				reason |= SBX509.vrInvalidSignature;
			current = issuer;
		}
		// chain.get(i) is the issuer of chain.get(i - 1).
		for (int i = 0; i < chain.size(); i++)
		{
			TElX509Certificate c = chain.get(i);
			boolean trusted = isTrusted(c);
			if (FUsedCertificates.indexOf(c) < 0)
				FUsedCertificates.add(c, false);
			if (isIn(FBlockedCertificates, c))
				reason |= SBX509.vrBlocked;
			// Trusted certificates skip the validity period check only when
			// CheckValidityPeriodForTrusted is off.
			if (!trusted || FCheckValidityPeriodForTrusted)
			{
				if (c.getValidFrom().after(moment))
					reason |= SBX509.vrNotYetValid;
				if (c.getValidTo().before(moment))
					reason |= SBX509.vrExpired;
			}
			if (i > 0)
			{
				TElX509Certificate child = chain.get(i - 1);
				FInternalLogger.certificateValidationBegin(child, c, validity, reason);
				// An issuer must be marked as a CA unless it is self-signed.
				if (!FIgnoreCABasicConstraints && !(included(c, 0x100) && c.getExtensions().getBasicConstraints().getCA()) && !c.getSelfSigned())
					reason |= SBX509.vrCAUnauthorized;
				if (!FIgnoreCAKeyUsage && included(c, 4) && !c.getExtensions().getKeyUsage().getKeyCertSign())
					reason |= SBX509.vrCAUnauthorized;
				FInternalLogger.certificateValidationEnd(child, c, validity, reason);
				// revocation of the child, checked with its issuer
				if (FCheckCRL || FCheckOCSP)
				{
					// Revocation is checked for every certificate except the last of the chain,
					// because each check needs the next one as issuer; a one-certificate chain
					// gets no revocation check. With FIgnoreOCSPNoCheckExtension off, a child with
					// this extension flag skips revocation.
					boolean noCheck = !FIgnoreOCSPNoCheckExtension && included(child, 0x1000000);
					if (!noCheck)
					{
						int status = -1;
						// rcpCheckBoth queries OCSP and CRLs. rcpPreferOCSP asks the CRLs only
						// when OCSP gave no status. Any other preference asks the CRLs first and
						// OCSP only when they gave none.
						boolean preferOCSP = FRevocationCheckPreference == TSBX509RevocationCheckPreference.rcpPreferOCSP;
						boolean both = FRevocationCheckPreference == TSBX509RevocationCheckPreference.rcpCheckBoth;
						int ocsp = -1;
						int crl = -1;
						if (FCheckOCSP && (preferOCSP || both))
							ocsp = checkOCSP(child, c, moment);
						if (FCheckCRL && (both || !preferOCSP || (ocsp < 0)))
							crl = checkCRL(child, c, moment);
						if (FCheckOCSP && !preferOCSP && !both && (crl < 0))
							ocsp = checkOCSP(child, c, moment);
						// -1 means none, 0 good, 1 revoked, and the highest wins. Example: OCSP 0
						// and CRL -1 give 0.
						status = Math.max(ocsp, crl);
						if ((ocsp == 1) || (crl == 1))
							reason |= SBX509.vrRevoked;
						else if (status < 0)
						{
							// With the defaults (both checks on, MandatoryRevocationCheck on), a
							// missing status sets both not-verified flags, and that alone makes
							// the result cvInvalid. MandatoryRevocationCheck applies only when
							// neither specific mandatory flag is set.
							if (FMandatoryCRLCheck && FCheckCRL)
								reason |= SBX509.vrCRLNotVerified;
							if (FMandatoryOCSPCheck && FCheckOCSP)
								reason |= SBX509.vrOCSPNotVerified;
							if (FMandatoryRevocationCheck && !(FMandatoryCRLCheck || FMandatoryOCSPCheck))
								reason |= (FCheckCRL ? SBX509.vrCRLNotVerified : 0) | (FCheckOCSP ? SBX509.vrOCSPNotVerified : 0);
						}
						else
						{
							// With a status from one source, a mandatory check of the other source
							// still flags it when that source gave none.
							if (FMandatoryCRLCheck && FCheckCRL && (crl < 0))
								reason |= SBX509.vrCRLNotVerified;
							if (FMandatoryOCSPCheck && FCheckOCSP && (ocsp < 0))
								reason |= SBX509.vrOCSPNotVerified;
						}
					}
				}
			}
			FInternalLogger.certificateProcessingEnd(c, validity, reason);
		}
		// Error flags decide first. vrUnknownCA is not among them, so an unknown issuer gives
		// cvChainUnvalidated, not cvInvalid. A chain cut short without complete validation counts
		// as cvOk, and an ignored chain loop falls through to the last two branches.
		if ((reason & (SBX509.vrBadData | SBX509.vrRevoked | SBX509.vrNotYetValid | SBX509.vrExpired | SBX509.vrInvalidSignature
			| SBX509.vrCAUnauthorized | SBX509.vrBlocked | SBX509.vrChainLoop | SBX509.vrCRLNotVerified | SBX509.vrOCSPNotVerified)) != 0)
			validity = TSBCertificateValidity.cvInvalid;
		else if (reachedTrusted)
			validity = TSBCertificateValidity.cvOk;
		else if (selfSignedEnd)
			validity = FImplicitlyTrustSelfSignedCertificates ? TSBCertificateValidity.cvOk : TSBCertificateValidity.cvSelfSigned;
		else if ((reason & SBX509.vrUnknownCA) != 0)
			validity = TSBCertificateValidity.cvChainUnvalidated;
		else
			validity = CompleteChainValidation ? TSBCertificateValidity.cvChainUnvalidated : TSBCertificateValidity.cvOk;
		Result.Validity = validity;
		Result.Reason = reason;
		FInternalLogger.addLogEntry("Validation result: " + FInternalLogger.getValidityString(validity) + ", " + FInternalLogger.getValidityReasonString(reason));
		if (key != null)
		{
			TElX509CertificateValidationResult r = new TElX509CertificateValidationResult(this);
			r.setValidity(validity);
			r.setReason(reason);
			// The time of storing, not the validation moment. The cache holds only validity and
			// reason.
			r.setLastValidatedTime(new Date());
			synchronized (G_Cache)
			{
				G_Cache.put(key, r);
			}
		}
	}

	/**
	 * Case-insensitive, and "*." matches exactly one label. Example: "*.x.y" matches "w.x.y" but
	 * neither "x.y" nor "v.w.x.y", whose part from the first dot is ".w.x.y". A host starting with
	 * a dot never matches a wildcard.
	 */
	static final boolean hostMatches(String Pattern, String Host)
	{
		if ((Pattern == null) || (Host == null))
			return false;
		String p = Pattern.toLowerCase();
		String h = Host.toLowerCase();
		if (p.startsWith("*."))
		{
			int dot = h.indexOf('.');
			return (dot > 0) && h.substring(dot).equals(p.substring(1));
		}
		return p.equals(h);
	}

	/**
	 * Validation for a TLS peer: besides validate, the certificate must name the host (DNS name
	 * or IP address in the subject alternative name, else the common name) and, unless
	 * IgnoreSSLKeyUsage, allow the key use of the role.
	 */
	public final void validateForSSL(TElX509Certificate Cert, String DomainName, String IPAddress, TSBHostRole HostRole, TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, Date ValidityMoment, boolean ResetCertificateCache, TElX509CertificateValidateResult Result)
	{
		if (ResetCertificateCache)
			resetCertificateCache();
		validate(Cert, AdditionalCertificates, CompleteChainValidation, ValidityMoment, Result);
		// With no domain and no IP address there is nothing to match, and the identity check
		// passes.
		boolean matched = ((DomainName == null) || (DomainName.length() == 0)) && ((IPAddress == null) || (IPAddress.length() == 0));
		boolean hasAltDNS = false;
		if (!matched && included(Cert, 0x40))
		{
			TElGeneralNames names = Cert.getExtensions().getSubjectAlternativeName().getContent();
			for (int i = 0; (i < names.getCount()) && !matched; i++)
			{
				TElGeneralName n = names.getName(i);
				if (n.getNameType() == TSBGeneralName.gnDNSName)
				{
					hasAltDNS = true;
					// After a non-matching DNS name, later names are still tried; the first match
					// ends the loop.
					matched = hostMatches(n.getDNSName(), DomainName);
				}
				else if (n.getNameType() == TSBGeneralName.gnIPAddress)
					matched = (IPAddress != null) && (IPAddress.length() > 0) && IPAddress.equalsIgnoreCase(n.getIpAddress());
			}
		}
		// The common name is consulted only when no alternative name matched. It is skipped when
		// SkipSubjectNameIfAltNameExists is on and a DNS alternative name exists.
		if (!matched && !(hasAltDNS && FSkipSubjectNameIfAltNameExists))
			matched = hostMatches(Cert.getSubjectRDN().getFirstStringValueByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME)), DomainName);
		if (!matched)
			Result.Reason |= SBX509.vrIdentityMismatch;
		// Any one of digital signature, key encipherment or key agreement is enough.
		if (!FIgnoreSSLKeyUsage && included(Cert, 4))
		{
			TElKeyUsageExtension ku = Cert.getExtensions().getKeyUsage();
			if (!ku.getDigitalSignature() && !ku.getKeyEncipherment() && !ku.getKeyAgreement())
				Result.Reason |= SBX509.vrNoKeyUsage;
		}
		// Only these two flags change the validity here, since flags set by validate are already
		// reflected in it. The cache keeps validate's result without them.
		if ((Result.Reason & (SBX509.vrIdentityMismatch | SBX509.vrNoKeyUsage)) != 0)
			Result.Validity = TSBCertificateValidity.cvInvalid;
	}

	public final void validateForSSL(TElX509Certificate Cert, String DomainName, String IPAddress, TSBHostRole HostRole, TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, Date ValidityMoment, TElX509CertificateValidateResult Result)
	{
		validateForSSL(Cert, DomainName, IPAddress, HostRole, AdditionalCertificates, CompleteChainValidation, ValidityMoment, false, Result);
	}

	/**
	 * Validation for an S/MIME peer: besides validate, the certificate must carry the e-mail
	 * address (RFC 822 name in the subject alternative name, or the subject's e-mail attribute).
	 */
	public final void validateForSMIME(TElX509Certificate Cert, String EMailAddress, TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, Date ValidityMoment, TElX509CertificateValidateResult Result)
	{
		validate(Cert, AdditionalCertificates, CompleteChainValidation, ValidityMoment, Result);
		// An empty address skips the identity check and leaves validate's result.
		if ((EMailAddress == null) || (EMailAddress.length() == 0))
			return;
		boolean matched = false;
		if (included(Cert, 0x40))
		{
			TElGeneralNames names = Cert.getExtensions().getSubjectAlternativeName().getContent();
			for (int i = 0; (i < names.getCount()) && !matched; i++)
				if (names.getName(i).getNameType() == TSBGeneralName.gnRFC822Name)
					matched = EMailAddress.equalsIgnoreCase(names.getName(i).getRFC822Name());
		}
		// A plain case-insensitive comparison with no wildcards. The subject's attribute is tried
		// only when no alternative name matched.
		if (!matched)
			matched = EMailAddress.equalsIgnoreCase(Cert.getSubjectRDN().getFirstStringValueByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL)));
		if (!matched)
		{
			Result.Reason |= SBX509.vrIdentityMismatch;
			Result.Validity = TSBCertificateValidity.cvInvalid;
		}
	}

	public boolean getCheckCRL()
	{
		return FCheckCRL;
	}

	public void setCheckCRL(boolean Value)
	{
		FCheckCRL = Value;
	}

	public boolean getCheckOCSP()
	{
		return FCheckOCSP;
	}

	public void setCheckOCSP(boolean Value)
	{
		FCheckOCSP = Value;
	}

	public boolean getMandatoryCRLCheck()
	{
		return FMandatoryCRLCheck;
	}

	public void setMandatoryCRLCheck(boolean Value)
	{
		FMandatoryCRLCheck = Value;
	}

	public boolean getMandatoryOCSPCheck()
	{
		return FMandatoryOCSPCheck;
	}

	public void setMandatoryOCSPCheck(boolean Value)
	{
		FMandatoryOCSPCheck = Value;
	}

	public boolean getMandatoryRevocationCheck()
	{
		return FMandatoryRevocationCheck;
	}

	public void setMandatoryRevocationCheck(boolean Value)
	{
		FMandatoryRevocationCheck = Value;
	}

	public boolean getLookupCRLByNameIfDPNotPresent()
	{
		return FLookupCRLByNameIfDPNotPresent;
	}

	public void setLookupCRLByNameIfDPNotPresent(boolean Value)
	{
		FLookupCRLByNameIfDPNotPresent = Value;
	}

	public boolean getCacheValidationResults()
	{
		return FCacheValidationResults;
	}

	public void setCacheValidationResults(boolean Value)
	{
		FCacheValidationResults = Value;
	}

	public boolean getCheckValidityPeriodForTrusted()
	{
		return FCheckValidityPeriodForTrusted;
	}

	public void setCheckValidityPeriodForTrusted(boolean Value)
	{
		FCheckValidityPeriodForTrusted = Value;
	}

	public boolean getForceCompleteChainValidationForTrusted()
	{
		return FForceCompleteChainValidationForTrusted;
	}

	public void setForceCompleteChainValidationForTrusted(boolean Value)
	{
		FForceCompleteChainValidationForTrusted = Value;
	}

	public boolean getOfflineMode()
	{
		return FOfflineMode;
	}

	public void setOfflineMode(boolean Value)
	{
		FOfflineMode = Value;
	}

	public boolean getImplicitlyTrustSelfSignedCertificates()
	{
		return FImplicitlyTrustSelfSignedCertificates;
	}

	public void setImplicitlyTrustSelfSignedCertificates(boolean Value)
	{
		FImplicitlyTrustSelfSignedCertificates = Value;
	}

	public boolean getIgnoreCAKeyUsage()
	{
		return FIgnoreCAKeyUsage;
	}

	public void setIgnoreCAKeyUsage(boolean Value)
	{
		FIgnoreCAKeyUsage = Value;
	}

	public boolean getValidateInvalidCertificates()
	{
		return FValidateInvalidCertificates;
	}

	public void setValidateInvalidCertificates(boolean Value)
	{
		FValidateInvalidCertificates = Value;
	}

	public boolean getIgnoreOCSPNoCheckExtension()
	{
		return FIgnoreOCSPNoCheckExtension;
	}

	public void setIgnoreOCSPNoCheckExtension(boolean Value)
	{
		FIgnoreOCSPNoCheckExtension = Value;
	}

	public boolean getPromoteLongOCSPResponses()
	{
		return FPromoteLongOCSPResponses;
	}

	public void setPromoteLongOCSPResponses(boolean Value)
	{
		FPromoteLongOCSPResponses = Value;
	}

	public boolean getIgnoreSSLKeyUsage()
	{
		return FIgnoreSSLKeyUsage;
	}

	public void setIgnoreSSLKeyUsage(boolean Value)
	{
		FIgnoreSSLKeyUsage = Value;
	}

	public boolean getIgnoreRevocationKeyUsage()
	{
		return FIgnoreRevocationKeyUsage;
	}

	public void setIgnoreRevocationKeyUsage(boolean Value)
	{
		FIgnoreRevocationKeyUsage = Value;
	}

	public boolean getIgnoreBadOCSPChains()
	{
		return FIgnoreBadOCSPChains;
	}

	public void setIgnoreBadOCSPChains(boolean Value)
	{
		FIgnoreBadOCSPChains = Value;
	}

	public boolean getIgnoreCRLIssuerKeyID()
	{
		return FIgnoreCRLIssuerKeyID;
	}

	public void setIgnoreCRLIssuerKeyID(boolean Value)
	{
		FIgnoreCRLIssuerKeyID = Value;
	}

	public boolean getIgnoreCABasicConstraints()
	{
		return FIgnoreCABasicConstraints;
	}

	public void setIgnoreCABasicConstraints(boolean Value)
	{
		FIgnoreCABasicConstraints = Value;
	}

	public boolean getIgnoreCANameConstraints()
	{
		return FIgnoreCANameConstraints;
	}

	public void setIgnoreCANameConstraints(boolean Value)
	{
		FIgnoreCANameConstraints = Value;
	}

	public boolean getUseSystemStorages()
	{
		return FUseSystemStorages;
	}

	public void setUseSystemStorages(boolean Value)
	{
		FUseSystemStorages = Value;
	}

	public boolean getUseMicrosoftCTL()
	{
		return FUseMicrosoftCTL;
	}

	public void setUseMicrosoftCTL(boolean Value)
	{
		FUseMicrosoftCTL = Value;
	}

	public boolean getIgnoreCertIssuerKeyID()
	{
		return FIgnoreCertIssuerKeyID;
	}

	public void setIgnoreCertIssuerKeyID(boolean Value)
	{
		FIgnoreCertIssuerKeyID = Value;
	}

	public boolean getIgnoreSystemTrust()
	{
		return FIgnoreSystemTrust;
	}

	public void setIgnoreSystemTrust(boolean Value)
	{
		FIgnoreSystemTrust = Value;
	}

	public boolean getCheckStrongAlgorithmForTrusted()
	{
		return FCheckStrongAlgorithmForTrusted;
	}

	public void setCheckStrongAlgorithmForTrusted(boolean Value)
	{
		FCheckStrongAlgorithmForTrusted = Value;
	}

	public boolean getForceRevocationCheckForRoot()
	{
		return FForceRevocationCheckForRoot;
	}

	public void setForceRevocationCheckForRoot(boolean Value)
	{
		FForceRevocationCheckForRoot = Value;
	}

	public boolean getSkipSubjectNameIfAltNameExists()
	{
		return FSkipSubjectNameIfAltNameExists;
	}

	public void setSkipSubjectNameIfAltNameExists(boolean Value)
	{
		FSkipSubjectNameIfAltNameExists = Value;
	}

	public boolean getIgnoreChainLoops()
	{
		return FIgnoreChainLoops;
	}

	public void setIgnoreChainLoops(boolean Value)
	{
		FIgnoreChainLoops = Value;
	}

	public boolean getDislikeOpenEndedOCSPs()
	{
		return FDislikeOpenEndedOCSPs;
	}

	public void setDislikeOpenEndedOCSPs(boolean Value)
	{
		FDislikeOpenEndedOCSPs = Value;
	}

	public int getRevocationMomentGracePeriod()
	{
		return FRevocationMomentGracePeriod;
	}

	/**
	 * In seconds; used only by checkOCSP, against the revocation time in a response.
	 */
	public void setRevocationMomentGracePeriod(int Value)
	{
		FRevocationMomentGracePeriod = Value;
	}

	public int getCacheValidityTime()
	{
		return FCacheValidityTime;
	}

	/**
	 * In seconds; 0 or less means no age limit when validate reuses a cached result.
	 */
	public void setCacheValidityTime(int Value)
	{
		FCacheValidityTime = Value;
	}

	public int getMaxValidationTime()
	{
		return FMaxValidationTime;
	}

	public void setMaxValidationTime(int Value)
	{
		FMaxValidationTime = Value;
	}

	public int getSystemStoreFlags()
	{
		return FSystemStoreFlags;
	}

	public void setSystemStoreFlags(int Value)
	{
		FSystemStoreFlags = Value;
	}

	public TSBX509RevocationCheckPreference getRevocationCheckPreference()
	{
		return FRevocationCheckPreference;
	}

	public void setRevocationCheckPreference(TSBX509RevocationCheckPreference Value)
	{
		FRevocationCheckPreference = Value;
	}

	public TSBWeakAlgorithmHandlingMode getWeakAlgorithmHandlingMode()
	{
		return FWeakAlgorithmHandlingMode;
	}

	public void setWeakAlgorithmHandlingMode(TSBWeakAlgorithmHandlingMode Value)
	{
		FWeakAlgorithmHandlingMode = Value;
	}

	public TSBX509CrossCertificationValidationStrategy getCrossCertificationValidationStrategy()
	{
		return FCrossCertificationValidationStrategy;
	}

	public void setCrossCertificationValidationStrategy(TSBX509CrossCertificationValidationStrategy Value)
	{
		FCrossCertificationValidationStrategy = Value;
	}

	/**
	 * Returns a new event filled by fpcDeepCopy rather than the field itself; the handler is
	 * changed only through the setter, which copies into the field.
	 */
	public TSBCACertificateNeededEvent getOnCACertificateNeeded()
	{
		TSBCACertificateNeededEvent result = new TSBCACertificateNeededEvent();
		FOnCACertificateNeeded.fpcDeepCopy(result);
		return result;
	}

	public void setOnCACertificateNeeded(TSBCACertificateNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnCACertificateNeeded);
	}

	public TSBCRLNeededEvent getOnCRLNeeded()
	{
		TSBCRLNeededEvent result = new TSBCRLNeededEvent();
		FOnCRLNeeded.fpcDeepCopy(result);
		return result;
	}

	public void setOnCRLNeeded(TSBCRLNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnCRLNeeded);
	}

	public TSBCRLRetrievedEvent getOnCRLRetrieved()
	{
		TSBCRLRetrievedEvent result = new TSBCRLRetrievedEvent();
		FOnCRLRetrieved.fpcDeepCopy(result);
		return result;
	}

	public void setOnCRLRetrieved(TSBCRLRetrievedEvent Value)
	{
		Value.fpcDeepCopy(FOnCRLRetrieved);
	}

	public TSBBeforeCRLRetrieverUseEvent getOnBeforeCRLRetrieverUse()
	{
		TSBBeforeCRLRetrieverUseEvent result = new TSBBeforeCRLRetrieverUseEvent();
		FOnBeforeCRLRetrieverUse.fpcDeepCopy(result);
		return result;
	}

	public void setOnBeforeCRLRetrieverUse(TSBBeforeCRLRetrieverUseEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeCRLRetrieverUse);
	}

	public TSBBeforeCertificateRetrieverUseEvent getOnBeforeCertificateRetrieverUse()
	{
		TSBBeforeCertificateRetrieverUseEvent result = new TSBBeforeCertificateRetrieverUseEvent();
		FOnBeforeCertificateRetrieverUse.fpcDeepCopy(result);
		return result;
	}

	public void setOnBeforeCertificateRetrieverUse(TSBBeforeCertificateRetrieverUseEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeCertificateRetrieverUse);
	}

	public TSBCACertificateRetrievedEvent getOnCACertificateRetrieved()
	{
		TSBCACertificateRetrievedEvent result = new TSBCACertificateRetrievedEvent();
		FOnCACertificateRetrieved.fpcDeepCopy(result);
		return result;
	}

	public void setOnCACertificateRetrieved(TSBCACertificateRetrievedEvent Value)
	{
		Value.fpcDeepCopy(FOnCACertificateRetrieved);
	}

	public TSBBeforeOCSPClientUseEvent getOnBeforeOCSPClientUse()
	{
		TSBBeforeOCSPClientUseEvent result = new TSBBeforeOCSPClientUseEvent();
		FOnBeforeOCSPClientUse.fpcDeepCopy(result);
		return result;
	}

	public void setOnBeforeOCSPClientUse(TSBBeforeOCSPClientUseEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeOCSPClientUse);
	}

	public TSBBeforeCertificateProcessingEvent getOnBeforeCertificateProcessing()
	{
		TSBBeforeCertificateProcessingEvent result = new TSBBeforeCertificateProcessingEvent();
		FOnBeforeCertificateProcessing.fpcDeepCopy(result);
		return result;
	}

	public void setOnBeforeCertificateProcessing(TSBBeforeCertificateProcessingEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeCertificateProcessing);
	}

	public TSBAfterCertificateProcessingEvent getOnAfterCertificateProcessing()
	{
		TSBAfterCertificateProcessingEvent result = new TSBAfterCertificateProcessingEvent();
		FOnAfterCertificateProcessing.fpcDeepCopy(result);
		return result;
	}

	public void setOnAfterCertificateProcessing(TSBAfterCertificateProcessingEvent Value)
	{
		Value.fpcDeepCopy(FOnAfterCertificateProcessing);
	}

	public TSBBeforeCertificateValidationEvent getOnBeforeCertificateValidation()
	{
		TSBBeforeCertificateValidationEvent result = new TSBBeforeCertificateValidationEvent();
		FOnBeforeCertificateValidation.fpcDeepCopy(result);
		return result;
	}

	public void setOnBeforeCertificateValidation(TSBBeforeCertificateValidationEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeCertificateValidation);
	}

	public TSBAfterCertificateValidationEvent getOnAfterCertificateValidation()
	{
		TSBAfterCertificateValidationEvent result = new TSBAfterCertificateValidationEvent();
		FOnAfterCertificateValidation.fpcDeepCopy(result);
		return result;
	}

	public void setOnAfterCertificateValidation(TSBAfterCertificateValidationEvent Value)
	{
		Value.fpcDeepCopy(FOnAfterCertificateValidation);
	}

	public TSBCACertificateFoundEvent getOnCACertificateFound()
	{
		TSBCACertificateFoundEvent result = new TSBCACertificateFoundEvent();
		FOnCACertificateFound.fpcDeepCopy(result);
		return result;
	}

	public void setOnCACertificateFound(TSBCACertificateFoundEvent Value)
	{
		Value.fpcDeepCopy(FOnCACertificateFound);
	}

	public TSBAfterCRLUseEvent getOnAfterCRLUse()
	{
		TSBAfterCRLUseEvent result = new TSBAfterCRLUseEvent();
		FOnAfterCRLUse.fpcDeepCopy(result);
		return result;
	}

	public void setOnAfterCRLUse(TSBAfterCRLUseEvent Value)
	{
		Value.fpcDeepCopy(FOnAfterCRLUse);
	}

	public TSBAfterOCSPResponseUseEvent getOnAfterOCSPResponseUse()
	{
		TSBAfterOCSPResponseUseEvent result = new TSBAfterOCSPResponseUseEvent();
		FOnAfterOCSPResponseUse.fpcDeepCopy(result);
		return result;
	}

	public void setOnAfterOCSPResponseUse(TSBAfterOCSPResponseUseEvent Value)
	{
		Value.fpcDeepCopy(FOnAfterOCSPResponseUse);
	}

	public TSBOCSPResponseSignerValidEvent getOnOCSPResponseSignerValid()
	{
		TSBOCSPResponseSignerValidEvent result = new TSBOCSPResponseSignerValidEvent();
		FOnOCSPResponseSignerValid.fpcDeepCopy(result);
		return result;
	}

	public void setOnOCSPResponseSignerValid(TSBOCSPResponseSignerValidEvent Value)
	{
		Value.fpcDeepCopy(FOnOCSPResponseSignerValid);
	}

	public TSBCertificateValidatorCRLErrorEvent getOnCRLError()
	{
		TSBCertificateValidatorCRLErrorEvent result = new TSBCertificateValidatorCRLErrorEvent();
		FOnCRLError.fpcDeepCopy(result);
		return result;
	}

	public void setOnCRLError(TSBCertificateValidatorCRLErrorEvent Value)
	{
		Value.fpcDeepCopy(FOnCRLError);
	}

	public TSBCertificateValidatorOCSPErrorEvent getOnOCSPError()
	{
		TSBCertificateValidatorOCSPErrorEvent result = new TSBCertificateValidatorOCSPErrorEvent();
		FOnOCSPError.fpcDeepCopy(result);
		return result;
	}

	public void setOnOCSPError(TSBCertificateValidatorOCSPErrorEvent Value)
	{
		Value.fpcDeepCopy(FOnOCSPError);
	}

}
