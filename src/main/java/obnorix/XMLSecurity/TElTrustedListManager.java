package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.HTTPClient.TElHTTPSClient;

/**
 * Keeps the trust service status lists (ETSI TS 119 612) that certificates are looked up in: the EU
 * list of trusted lists with the national lists it points to, and custom lists. Each list is
 * fetched once (from OnDownloadTSL, or over HTTP unless offline), offered to OnStoreTSL, parsed and
 * its signature checked: the EU list against its pinned signing certificates, a national list
 * against the certificates its pointer names, a custom list against the certificates it carries,
 * whose signer must then pass the given validator.
 */
public class TElTrustedListManager extends TSBBaseObject
{
	/** MIME type of the XML form of a trusted list, as named by a pointer. */
	static final String TSL_XML_MIME_TYPE = "application/vnd.etsi.tsl+xml";

	protected ArrayList FItems = new ArrayList();
	protected boolean FOfflineMode;
	protected TElSharedResource FCS = new TElSharedResource();
	protected TElStringList FRetrieveLog = new TElStringList();
	protected TElStringList FValidationLog = new TElStringList();
	protected TSBTSLManagerDownloadTSLEvent FOnDownloadTSL = new TSBTSLManagerDownloadTSLEvent();
	protected TSBTSLManagerStoreTSLEvent FOnStoreTSL = new TSBTSLManagerStoreTSLEvent();

	public TElTrustedListManager(TSBBaseObject Owner)
	{
		super();
	}

	@Override
	public void Destroy()
	{
		// Runs first because it walks FItems and the logs, which are released just below.
		clear();
		Object[] holder = {FItems};
		// Each field is read back from holder[0], so it takes whatever freeAndNil leaves there.
		SBUtils.freeAndNil(holder);
		FItems = (ArrayList) holder[0];
		holder[0] = FRetrieveLog;
		SBUtils.freeAndNil(holder);
		FRetrieveLog = (TElStringList) holder[0];
		holder[0] = FValidationLog;
		SBUtils.freeAndNil(holder);
		FValidationLog = (TElStringList) holder[0];
		holder[0] = FCS;
		SBUtils.freeAndNil(holder);
		FCS = (TElSharedResource) holder[0];
		super.Destroy();
	}

	/** Takes the manager for the calling thread until unlock. */
	public final void lock()
	{
		FCS.waitToWrite();
	}

	/**
	 * Must pair with an earlier lock. No method of this class takes or releases the lock itself.
	 */
	public final void unlock()
	{
		FCS.done();
	}

	/** Forgets every list (they are fetched again on the next lookup) and empties the logs. */
	public final void clear()
	{
		for (int i = 0; i <= FItems.getCount() - 1; i++)
		{
			((TElTSLManagerItem) FItems.getItem(i)).Free();
			// Nulls each slot right after its item is freed, so the list never keeps a freed item.
			FItems.setItem(i, null);
		}
		FItems.clear();
		FRetrieveLog.clear();
		FValidationLog.clear();
	}

	public final void resetEventHandlers()
	{
		// Copies a fresh event into each field; the field objects themselves are kept, as in the
		// setters.
		new TSBTSLManagerDownloadTSLEvent().fpcDeepCopy(FOnDownloadTSL);
		new TSBTSLManagerStoreTSLEvent().fpcDeepCopy(FOnStoreTSL);
	}

	/**
	 * Looks Certificate up in the lists: the EU lists when UseDefaultTSLs is set, and the lists at
	 * the URLs of CustomTSLs. The first service whose digital identity is the certificate or its
	 * issuer is reported, with its status at ValidationTime (from its history when the current
	 * status started later). QualifiedStatus stays empty when no valid list holds such a service.
	 */
	public final TElTSLManagerQualifiedStatusExResult getQualifiedStatusEx(TElX509Certificate Certificate, boolean UseDefaultTSLs,
			TElStringList CustomTSLs, TElHTTPSClient HTTPClient, TElX509CertificateValidator Validator, Date ValidationTime)
	{
		TElTSLManagerQualifiedStatusExResult result = new TElTSLManagerQualifiedStatusExResult();
		ArrayList lists = new ArrayList();
		TElTSLManagerItem item;
		// An empty QualifiedStatus is how callers tell that no service matched.
		result.QualifiedStatus = "";
		try
		{
			if (UseDefaultTSLs)
			{
				// National lists are reached only through a valid EU list; if it fails, none of
				// them is tried.
				item = refreshItem(SBTrustedList.SB_EU_LOTL_URL, false, null, HTTPClient, Validator, ValidationTime);
				if (item.getState() == SBTrustedList.tmsValid)
				{
					// Order matters because the first match wins: EU list, then national lists in
					// pointer order, then custom lists.
					lists.add_2(item);
					TElTSLOtherTSLPointers pointers = item.getTSL().getSchemeInformation().getPointersToOtherTSL();
					for (int i = 0; i <= pointers.getCount() - 1; i++)
					{
						TElTSLOtherTSLPointer pointer = pointers.getOtherTSLPointer(i);
						String location = pointer.getTSLLocation();
						// Skips pointers with no location, pointers to a non-XML form, and the EU
						// list itself, which is already in lists.
						if ((location == null) || (location.length() == 0)
								|| !TSL_XML_MIME_TYPE.equalsIgnoreCase(pointer.getAdditionalInformation().getMimeType())
								|| SBTrustedList.SB_EU_LOTL_URL.equals(location))
							continue;
						// The pointer's identities become the only certificates accepted for that
						// national list's signature.
						item = refreshItem(location, false, pointer.getServiceDigitalIdentities(), HTTPClient, Validator, ValidationTime);
						if (item.getState() == SBTrustedList.tmsValid)
							lists.add_2(item);
					}
				}
			}
			if (CustomTSLs != null)
			{
				for (int i = 0; i <= CustomTSLs.getCount() - 1; i++)
				{
					// Entries are trimmed, and blank ones are skipped.
					String location = CustomTSLs.getString(i).trim();
					if (location.length() == 0)
						continue;
					// An item already cached under this URL keeps the CustomTSL flag it was
					// created with.
					item = refreshItem(location, true, null, HTTPClient, Validator, ValidationTime);
					if (item.getState() == SBTrustedList.tmsValid)
						lists.add_2(item);
				}
			}
			for (int i = 0; i <= lists.getCount() - 1; i++)
				if (findService(((TElTSLManagerItem) lists.getItem(i)).getTSL(), Certificate, ValidationTime, result))
					break;
		}
		finally
		{
			// Only this temporary list is released; the items remain in FItems for later lookups.
			Object[] holder = {lists};
			SBUtils.freeAndNil(holder);
		}
		return result;
	}

	/** Fills Result from the first service of TSL that identifies Certificate or its issuer. */
	protected final boolean findService(TElTrustServiceStatusList TSL, TElX509Certificate Certificate, Date ValidationTime,
			TElTSLManagerQualifiedStatusExResult Result)
	{
		TElTSLTrustServiceProviderList providers = TSL.getTrustServiceProviderList();
		for (int i = 0; i <= providers.getCount() - 1; i++)
		{
			TElTSLTSPType provider = providers.getTrustServiceProvider(i);
			TElTSLTSPServices services = provider.getTSPServices();
			for (int j = 0; j <= services.getCount() - 1; j++)
			{
				TElTSLTSPService service = services.getTSPService(j);
				TElTSLTSPServiceInformation info = service.getServiceInformation();
				if (!info.getServiceDigitalIdentity().isMatch(Certificate) && !info.getServiceDigitalIdentity().isIssued(Certificate))
					continue;
				Result.TSL = TSL;
				Result.TSP = provider;
				Result.TSPService = service;
				Result.HistoryInstance = null;
				Result.QualifiedStatus = info.getServiceStatus();
				// Without a ValidationTime or a start time, the current status is reported as is.
				if ((ValidationTime != null) && (info.getStatusStartingTime() != null) && ValidationTime.before(info.getStatusStartingTime()))
				{
					// the current status came later: take the latest history entry in force then
					TElTSLServiceHistoryInstance best = null;
					TElTSLServiceHistory history = service.getServiceHistory();
					for (int k = 0; k <= history.getCount() - 1; k++)
					{
						TElTSLServiceHistoryInstance instance = history.getServiceHistoryInstance(k);
						Date start = instance.getStatusStartingTime();
						if ((start != null) && !start.after(ValidationTime)
								&& ((best == null) || start.after(best.getStatusStartingTime())))
							best = instance;
					}
					Result.HistoryInstance = best;
					// When no history entry had started by ValidationTime, the status is empty
					// even though the service matched.
					Result.QualifiedStatus = (best == null) ? "" : best.getServiceStatus();
				}
				return true;
			}
		}
		return false;
	}

	/** The item of URL, created when missing, and loaded unless it already holds a valid list. */
	protected final TElTSLManagerItem refreshItem(String URL, boolean CustomTSL, TElTSLServiceDigitalIdentityList SigningIdentities,
			TElHTTPSClient HTTPClient, TElX509CertificateValidator Validator, Date ValidationTime)
	{
		TElTSLManagerItem item = null;
		// URLs are compared exactly, case included, so two spellings of one address give two
		// items.
		for (int i = 0; i <= FItems.getCount() - 1; i++)
			if (((TElTSLManagerItem) FItems.getItem(i)).getURL().equals(URL))
			{
				item = (TElTSLManagerItem) FItems.getItem(i);
				break;
			}
		if (item == null)
		{
			item = new TElTSLManagerItem(URL, CustomTSL);
			FItems.add_2(item);
		}
		// A valid item is reused even when ValidationTime, Validator or the signing identities
		// differ. Any other state reloads on every call, so failures are retried.
		if (item.getState() != SBTrustedList.tmsValid)
			loadItem(item, SigningIdentities, HTTPClient, Validator, ValidationTime);
		return item;
	}

	private void log(TElTSLManagerItem Item, TElStringList ItemLog, TElStringList ManagerLog, String Message)
	{
		ItemLog.add(Message);
		// The manager log prefixes the URL: "Downloaded 1024 bytes" becomes "<URL>: Downloaded
		// 1024 bytes".
		ManagerLog.add(Item.getURL() + ": " + Message);
	}

	/** Fetches, parses and checks the list of Item, leaving the outcome in its state. */
	protected final void loadItem(TElTSLManagerItem Item, TElTSLServiceDigitalIdentityList SigningIdentities,
			TElHTTPSClient HTTPClient, TElX509CertificateValidator Validator, Date ValidationTime)
	{
		TElMemoryStream stream = new TElMemoryStream();
		Item.getRetrieveLog().clear();
		Item.getValidationLog().clear();
		// The state is reset before any work, so an exception from a callback or the HTTP client
		// leaves the item not valid, and the next lookup retries it.
		Item.setState(SBTrustedList.tmsToDownload);
		try
		{
			if (FOnDownloadTSL.method.code != null)
				FOnDownloadTSL.invoke(this, Item.getURL(), stream);
			// Data written by OnDownloadTSL is used as is; an empty stream falls back to HTTP.
			if (stream.getSize() == 0)
			{
				if (FOfflineMode || (HTTPClient == null))
				{
					Item.setState(SBTrustedList.tmsDownloadFailed);
					log(Item, Item.getRetrieveLog(), FRetrieveLog, "No data (offline mode or no HTTP client)");
					return;
				}
				HTTPClient.setOutputStream(stream);
				int status;
				try
				{
					status = HTTPClient.get(Item.getURL());
				}
				finally
				{
					// Detached in finally, so the client keeps no reference to the stream freed
					// below.
					HTTPClient.setOutputStream(null);
				}
				// Integer division keeps only 2xx codes: 200 passes, while 304 or 404 fail. An
				// empty body also fails, for example 204.
				if ((status / 100 != 2) || (stream.getSize() == 0))
				{
					Item.setState(SBTrustedList.tmsDownloadFailed);
					log(Item, Item.getRetrieveLog(), FRetrieveLog, "Download failed (HTTP status " + status + ")");
					return;
				}
				log(Item, Item.getRetrieveLog(), FRetrieveLog, "Downloaded " + stream.getSize() + " bytes");
				// Only downloaded data reaches OnStoreTSL, and before parsing, so data that later
				// proves invalid is stored too.
				if (FOnStoreTSL.method.code != null)
				{
					stream.setPosition(0);
					FOnStoreTSL.invoke(this, Item.getURL(), stream);
				}
			}
			else
				log(Item, Item.getRetrieveLog(), FRetrieveLog, "Taken from OnDownloadTSL (" + stream.getSize() + " bytes)");
			// Rewinds because the callbacks may have moved the position.
			stream.setPosition(0);
			try
			{
				Item.getXMLDocument().loadFromStream(stream);
			}
			catch (Exception e)
			{
				Item.setState(SBTrustedList.tmsInvalidData);
				log(Item, Item.getRetrieveLog(), FRetrieveLog, "Not an XML document: " + e.getMessage());
				return;
			}
			try
			{
				Item.getTSL().loadFromXML(Item.getXMLDocument());
			}
			catch (Exception e)
			{
				Item.setState(SBTrustedList.tmsInvalidTSLFormat);
				log(Item, Item.getRetrieveLog(), FRetrieveLog, "Not a trusted list: " + e.getMessage());
				return;
			}
			// The state becomes valid only after the XML parse, the list parse and the signature
			// check all pass.
			Item.setState(validateItem(Item, SigningIdentities, Validator, ValidationTime));
		}
		finally
		{
			Object[] holder = {stream};
			SBUtils.freeAndNil(holder);
		}
	}

	/** The state that the signature check of a parsed list gives. */
	protected final int validateItem(TElTSLManagerItem Item, TElTSLServiceDigitalIdentityList SigningIdentities,
			TElX509CertificateValidator Validator, Date ValidationTime)
	{
		TElTSLXMLSignature signature = Item.getTSL().getXMLSignature();
		TSBTSLXMLSignatureValidationStatus status;
		// An unsigned list is never valid, whatever its source.
		if ((signature == null) || !signature.getIsCalculated())
		{
			log(Item, Item.getValidationLog(), FValidationLog, "The list is not signed");
			return SBTrustedList.tmsInvalidSignature;
		}
		if (!Item.getCustomTSL())
		{
			// the EU list is signed by one of its pinned certificates, a national list by one of
			// those its pointer names
			if (SigningIdentities == null)
				return validateWithCertificates(Item, signature, new String[] {SBTrustedList.SB_EU_LOTL_CERT1, SBTrustedList.SB_EU_LOTL_CERT2,
					SBTrustedList.SB_EU_LOTL_CERT3, SBTrustedList.SB_EU_LOTL_CERT4, SBTrustedList.SB_EU_LOTL_CERT5, SBTrustedList.SB_EU_LOTL_CERT6,
					SBTrustedList.SB_EU_LOTL_CERT7, SBTrustedList.SB_EU_LOTL_CERT8});
			for (int i = 0; i <= SigningIdentities.getCount() - 1; i++)
			{
				TElTSLDigitalIdentityList identities = SigningIdentities.getServiceDigitalIdentity(i);
				for (int j = 0; j <= identities.getCount() - 1; j++)
				{
					TElX509Certificate cert = identities.getDigitalIdentity(j).getX509Certificate();
					// Identities without an X.509 certificate are skipped. A national list gets no
					// Validator check; trust comes from its pointer.
					if ((cert != null) && (signature.validate(cert) == TSBTSLXMLSignatureValidationStatus.txvsValid))
					{
						log(Item, Item.getValidationLog(), FValidationLog, "Signature valid");
						return SBTrustedList.tmsValid;
					}
				}
			}
			log(Item, Item.getValidationLog(), FValidationLog, "The signature was not made with a certificate that the pointer names");
			return SBTrustedList.tmsInvalidSignature;
		}
		status = signature.validate();
		log(Item, Item.getValidationLog(), FValidationLog, SBTrustedList.tslxmlValidationStatusToString(status));
		if (status != TSBTSLXMLSignatureValidationStatus.txvsValid)
			return SBTrustedList.tmsInvalidSignature;
		if ((Validator == null) || (signature.getSignerCertificate() == null))
			return SBTrustedList.tmsToValidateSigningCertificate;
		TElX509CertificateValidateResult res = new TElX509CertificateValidateResult();
		Validator.validate(signature.getSignerCertificate(), signature.getCertificates(), true,
			(ValidationTime != null) ? ValidationTime : new Date(), res);
		if (res.Validity != TSBCertificateValidity.cvOk)
		{
			log(Item, Item.getValidationLog(), FValidationLog, "The signing certificate is not valid (reason " + res.Reason + ")");
			return SBTrustedList.tmsInvalidSigningCertificate;
		}
		return SBTrustedList.tmsValid;
	}

	private int validateWithCertificates(TElTSLManagerItem Item, TElTSLXMLSignature Signature, String[] CertificatesBase64)
	{
		// The pinned certificates are tried in order, and the first that validates decides.
		for (String encoded : CertificatesBase64)
		{
			TElX509Certificate cert = new TElX509Certificate((TSBBaseObject) null);
			byte[] der = SBEncoding.base64DecodeArray(encoded);
			cert.loadFromBuffer(der, 0, der.length);
			// the certificate that validates stays the signature's signer certificate
			if (Signature.validate(cert) == TSBTSLXMLSignatureValidationStatus.txvsValid)
			{
				log(Item, Item.getValidationLog(), FValidationLog, "Signature valid");
				return SBTrustedList.tmsValid;
			}
			Object[] holder = {cert};
			SBUtils.freeAndNil(holder);
		}
		log(Item, Item.getValidationLog(), FValidationLog, "The signature was not made with a known certificate of the list");
		return SBTrustedList.tmsInvalidSignature;
	}

	public boolean getOfflineMode()
	{
		return FOfflineMode;
	}

	public void setOfflineMode(boolean Value)
	{
		FOfflineMode = Value;
	}

	public TElStringList getRetrieveLog()
	{
		return FRetrieveLog;
	}

	public TElStringList getValidationLog()
	{
		return FValidationLog;
	}

	public void setOnDownloadTSL(TSBTSLManagerDownloadTSLEvent Value)
	{
		Value.fpcDeepCopy(FOnDownloadTSL);
	}

	public void setOnStoreTSL(TSBTSLManagerStoreTSLEvent Value)
	{
		Value.fpcDeepCopy(FOnStoreTSL);
	}
}
