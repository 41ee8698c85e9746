package obnorix.XMLSecurity;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;

public abstract class TElXAdESProcessor extends TSBBaseObject {

	protected TElX509Certificate FCachedSignerCertificate = null;
	protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
	protected ArrayList FCachedOCSPResponses = new ArrayList();
	protected boolean FCacheLoaded = false;

	protected short FXAdESVersion = 1;
	protected short FXAdESForm = 1;
	protected TElXMLSignatureProductionPlaceV2 FProductionPlaceV2 = null;
	protected TElXMLSignerRoleV2 FSignerRoleV2 = null;
	protected TElCustomCertStorage FSigningCertificates = null;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	protected TElXMLKeyInfo FKeyInfo = null;

	// Adds copies of the OCSP responses referenced by refs to the list, retrieving each one through the event.
	public static final void addOCSPRevocationRefs(ExtractOCSPResponsesToListVars vars,
		TElXMLCompleteRevocationRefs refs) {
		if (!refs.isEmpty()) {
			TElOCSPResponse response = null;
			for (int i = 0, stop = refs.getOCSPRefs().getCount() - 1; i <= stop; i++) {
				TElXMLOCSPRef ocspRef = refs.getOCSPRefs().getOCSPRef(i);
				// The one-element array lets the event hand back a response. Only the value read
				// back afterwards is checked and added.
				TElOCSPResponse[] responses = {response};
				vars.owner.doRetrieveOCSPResponse(ocspRef.getOCSPIdentifier().getURI(), ocspRef, responses);
				response = responses[0];
				if ((response != null) && !containOCSPResponse(vars, response)) {
					// The list holds its own copy, so later changes to the retrieved object do not
					// reach it. containOCSPResponse keeps an already listed response from being
					// added twice.
					TElOCSPResponse copy = new TElOCSPResponse();
					vars.OCSPResponses.add_2(copy);
					copy.assign(response);
				}
			}
		}
	}

	// Adds copies of the OCSP responses stored in values to the list.
	public static final void addOCSPRevocationValues(ExtractOCSPResponsesToListVars vars,
		TElXMLRevocationValues values) {
		if (!values.isEmpty()) {
			for (int i = 0, stop = values.getOCSPValues().getCount() - 1; i <= stop; i++) {
				if (!containOCSPResponse(vars, values.getOCSPValues().getOCSPResponse(i))) {
					TElOCSPResponse copy = new TElOCSPResponse();
					vars.OCSPResponses.add_2(copy);
					copy.assign(values.getOCSPValues().getOCSPResponse(i));
				}
			}
		}
	}

	public void extractAllOCSPResponses(ArrayList list) {
		ExtractOCSPResponsesToListVars vars = new ExtractOCSPResponsesToListVars();
		vars.owner = this;
		vars.OCSPResponses = list;
		if (FQualifyingProperties != null) {
			// Revocation values are read only when the form is at least 7 according to
			// xAdESFormGreaterOrEqual. Attribute revocation values also need version 3 or higher.
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7)) {
				addOCSPRevocationValues(vars, FQualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties().getRevocationValues());
				if (FXAdESVersion >= 3)
					addOCSPRevocationValues(vars, FQualifyingProperties.getUnsignedProperties()
						.getUnsignedSignatureProperties().getAttributeRevocationValues());
			}
			// Revocation refs need form 5 or higher. Attribute refs are skipped for version 1.
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 5)) {
				addOCSPRevocationRefs(vars, FQualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties().getCompleteRevocationRefs());
				if (FXAdESVersion != 1)
					addOCSPRevocationRefs(vars, FQualifyingProperties.getUnsignedProperties()
						.getUnsignedSignatureProperties().getAttributeRevocationRefs());
			}
			// Timestamp validation data is read only from version 4. dataList comes from
			// FQualifyingProperties, which is non-null in this branch.
			if (FXAdESVersion >= 4) {
				TElXMLTimeStampValidationDataList dataList = getTimeStampValidationDataList();
				for (int i = 0, stop = dataList.getCount() - 1; i <= stop; i++)
					addOCSPRevocationValues(vars, dataList.getTimeStampValidationData(i).getRevocationValues());
			}
		}
	}

	// Adds the OCSP responses referenced by refs to the storage, retrieving each one through the event.
	public static final void addOCSPRevocationRefs(ExtractOCSPResponsesToStorageVars vars,
		TElXMLCompleteRevocationRefs refs) {
		if (!refs.isEmpty()) {
			TElOCSPResponse response = null;
			for (int i = 0, stop = refs.getOCSPRefs().getCount() - 1; i <= stop; i++) {
				TElXMLOCSPRef ocspRef = refs.getOCSPRefs().getOCSPRef(i);
				TElOCSPResponse[] responses = {response};
				vars.owner.doRetrieveOCSPResponse(ocspRef.getOCSPIdentifier().getURI(), ocspRef, responses);
				response = responses[0];
				// Unlike the list variant, the storage gets the response object itself, not a
				// copy. Duplicates are detected by indexOf.
				if ((response != null) && (vars.OCSPResponses.indexOf(response) < 0))
					vars.OCSPResponses.add(response);
			}
		}
	}

	// Adds the OCSP responses stored in values to the storage.
	public static final void addOCSPRevocationValues(ExtractOCSPResponsesToStorageVars vars,
		TElXMLRevocationValues values) {
		if (!values.isEmpty()) {
			for (int i = 0, stop = values.getOCSPValues().getCount() - 1; i <= stop; i++) {
				TElOCSPResponse ocspResponse = values.getOCSPValues().getOCSPResponse(i);
				if (vars.OCSPResponses.indexOf(ocspResponse) < 0)
					vars.OCSPResponses.add(ocspResponse);
			}
		}
	}

	public void extractAllOCSPResponses(TElOCSPResponseStorage storage) {
		ExtractOCSPResponsesToStorageVars vars = new ExtractOCSPResponsesToStorageVars();
		vars.OCSPResponses = storage;
		vars.owner = this;
		if (FQualifyingProperties != null) {
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7)) {
				addOCSPRevocationValues(vars, FQualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties().getRevocationValues());
				if (FXAdESVersion >= 3)
					addOCSPRevocationValues(vars, FQualifyingProperties.getUnsignedProperties()
						.getUnsignedSignatureProperties().getAttributeRevocationValues());
			}
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 5)) {
				addOCSPRevocationRefs(vars, FQualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties().getCompleteRevocationRefs());
				if (FXAdESVersion != 1)
					addOCSPRevocationRefs(vars, FQualifyingProperties.getUnsignedProperties()
						.getUnsignedSignatureProperties().getAttributeRevocationRefs());
			}
			if (FXAdESVersion >= 4) {
				TElXMLTimeStampValidationDataList dataList = getTimeStampValidationDataList();
				for (int i = 0, stop = dataList.getCount() - 1; i <= stop; i++)
					addOCSPRevocationValues(vars, dataList.getTimeStampValidationData(i).getRevocationValues());
			}
		}
	}

	public final TElX509Certificate getSignerCertificate() {
		TElX509Certificate result = null;

		result = FCachedSignerCertificate;
		// A cached signer certificate is returned at once. The cache is set only at 247, when the
		// found certificate is also in FCachedCertificates.
		if (result == null) {
			// A signing certificate storage with at least one certificate and one chain takes
			// precedence. Its first chain's certificate is then returned, and no lookup is done.
			if ((FSigningCertificates == null) || (FSigningCertificates.getCount() <= 0) || (FSigningCertificates.getChainCount() <= 0) ) {
				if (FQualifyingProperties != null) {
					TElXMLVerifier Verifier = null;
					if (this instanceof TElXAdESVerifier) {
						TElXAdESVerifier localVerifier = (TElXAdESVerifier) (this);
						if ((localVerifier.FVerifier != null) && (localVerifier.FVerifier instanceof TElXMLVerifier))
							Verifier = (TElXMLVerifier) ((TElXMLVerifier) (localVerifier.FVerifier));
						else
							Verifier = null;
					}
					else
						Verifier = null;

					// The verifier's signer certificate is put into the cache so that the SHA-1
					// lookup at 244 can find it.
					if ((Verifier != null) && (Verifier.getSignerCertificate() != null)
						&& (FCachedCertificates.contains(Verifier.getSignerCertificate()) != true))
						FCachedCertificates.add(Verifier.getSignerCertificate(), true);

					TElXMLCertIDList idList = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
					TElXMLCertIDListV2 idListV2 = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificateV2();

					TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
					try {
						for (int i = 0, stop = idList.getCount() - 1; i <= stop; i++) {
							try {
								TElCertificateLookup lookup = new TElCertificateLookup(null);
								try {
									lookup.setCriteria(5121);
									lookup.setOptions((short) 7);
									lookup.setCertificateHash(idList.getCertID(i).getCertDigest().getDigestValue());
									lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(
										SBXMLSec.uriToDigestMethod(idList.getCertID(i).getCertDigest().getDigestMethod())));
									lookup.getIssuerRDN().assign(idList.getCertID(i).getIssuerSerial().getIssuerRDN());
									lookup.setSerialNumber(idList.getCertID(i).getIssuerSerial().getSerialNumber());
									TElX509Certificate[] certificates = {result};
									doCertificateNeeded(lookup, certificates);
									result = certificates[0];
									// A second query with the other criteria is made only when the
									// first found nothing. The same lookup object keeps the hash
									// already set.
									if (result == null) {
										lookup.setCriteria(4096);
										doCertificateNeeded(lookup, certificates);
										result = certificates[0];
									}
									if (result != null)
										 storage.add(result, true);
								}
								finally {
									Object[] os = {lookup};
									SBUtils.freeAndNil(os);
								}
							} catch (java.lang.Exception ee) {
								if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
									throw ee;
							}
						}

						// V2 IDs carry only a digest, so only the hash criteria are set here. Any
						// result is added to the same temporary storage.
						for (int i = 0, stop = idListV2.getCount() - 1; i <=stop; i++) {
							try {
								TElCertificateLookup lookup = new TElCertificateLookup(null);
								try {
									lookup.setCriteria(4096);
									lookup.setOptions((short) 7);
									lookup.setCertificateHash(idListV2.getCertID(i).getCertDigest().getDigestValue());
									lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(
										SBXMLSec.uriToDigestMethod(idListV2.getCertID(i).getCertDigest().getDigestMethod())));
									TElX509Certificate[] certificates = {result};
									doCertificateNeeded(lookup, certificates);
									result = certificates[0];
									if (result != null)
										storage.add(result, true);
								}
								finally {
									Object[] os = {lookup};
									SBUtils.freeAndNil(os);
								}
							} catch (java.lang.Exception ee) {
								if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
									throw ee;
							}
						}

						// The fallback runs only when the signed properties list no certificate
						// IDs at all and nothing found forms a chain. The storage is then refilled
						// from the verifier and KeyInfo.
						if ((idList.getCount() == 0) && (idListV2.getCount() == 0) &&
							((storage.getCount() == 0) || (storage.getChainCount() == 0)) ) {
							storage.clear();
							if ((Verifier != null) && (Verifier.getSignerCertificate() != null))
								storage.add(Verifier.getSignerCertificate(), true);
							if (FKeyInfo != null)
								FKeyInfo.extractAllCertificates(storage);
						}

						if ((storage.getCount() > 0) && (storage.getChainCount() > 0) ) {
							result = storage.getCertificate(storage.getChain(0));
							// The certificate is swapped for the instance held in
							// FCachedCertificates, found by SHA-1 hash. The returned object
							// therefore comes from the cache, which outlives the temporary storage
							// freed at 257. When it is not cached, null is returned and nothing is
							// cached.
							int idx = FCachedCertificates.findByHashSHA1(result.getHashSHA1());
							if (idx >= 0) {
								result = FCachedCertificates.getCertificate(idx);
								FCachedSignerCertificate = result;
							}
							else
								result = null;
						}
						else
							result = null;
					}
					finally {
						Object[] os = {storage};
						SBUtils.freeAndNil(os);
					}
				}
			}
			else
				result = FSigningCertificates.getCertificate(FSigningCertificates.getChain(0));
		}

		return result;
	}

	protected TElXMLTimeStampValidationDataList getTimeStampValidationDataList() {
		return  (FQualifyingProperties == null) ? null :
			FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
				.getTimeStampValidationDataList();
	}

	protected final TElX509Certificate handleCACertificateNeeded(TObject sender, TElX509Certificate certificate) {
		TElX509Certificate result = null;

		TElCertificateLookup lookup = new TElCertificateLookup(null);
		try {
			lookup.setCriteria(2);
			lookup.setOptions((short) 3);
			lookup.getSubjectRDN().assign(certificate.getIssuerRDN());
			// When bit 1 of the included-extensions flags is set, the authority key identifier is
			// added to the criteria. It is matched against the issuer's subject key identifier.
			if ((certificate.getExtensions().getIncluded() & 1) == 1) {
				lookup.setCriteria(lookup.getCriteria() + 128);
				lookup.setSubjectKeyIdentifier(certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
			}
			TElX509Certificate[] certificates = {result};
			doCertificateNeeded(lookup, certificates);
			result = certificates[0];
		}
		finally {
			Object[] os = {lookup};
			SBUtils.freeAndNil(os);
		}

		return result;
	}

	protected void loadPKICache() {
		// The flag is set before extracting, so the cache is filled at most once per instance,
		// even if extraction leads back here.
		if (!FCacheLoaded) {
			FCacheLoaded = true;
			extractAllCertificates(FCachedCertificates);
			extractAllCRLs(FCachedCRLs);
			extractAllOCSPResponses(FCachedOCSPResponses);
		}
	}

	protected final void loadTimestampInfos(ArrayList tstInfos, TElXMLCustomTimestampList tsList) {
		int i = 0;
		int j = 0;

		if (tsList != null) {
			for (i = 0; i < tsList.getCount(); i++) {
				// A generic list can hold several timestamp infos per timestamp, so all of them
				// are gathered. Null infos are skipped in both branches.
				if (!(tsList instanceof TElXMLGenericTimestampList)) {
					TElClientTSPInfo tstInfo = tsList.getTimestamp(i).getTimestampInfo();
					if (tstInfo != null)
						tstInfos.add_2(tstInfo);
				}
				else {
					for (j = 0; j < ((TElXMLGenericTimestampList) (tsList)).getTimestamp_2(i).getTimestampInfoCount(); j++) {
						TElClientTSPInfo tstInfo = ((TElXMLGenericTimestampList) (tsList)).getTimestamp_2(i).getTimestampInfo(j);
						if (tstInfo != null)
							tstInfos.add_2(tstInfo);
					}
				}
			}
		}
	}

	/**
	 * The unsigned properties are reparsed from their stored XML element, and then form and
	 * version are recomputed. This needs FQualifyingProperties, FProductionPlaceV2 and
	 * FSignerRoleV2 to be non-null.
	 */
	protected void reloadUnsignedSignatureProperties() {
		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
			.loadFromXML(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
				.getXMLElement());

		TElXMLSignedSignatureProperties SigProps = FQualifyingProperties.getSignedProperties()
			.getSignedSignatureProperties();
		TElXMLUnsignedSignatureProperties USigProps = FQualifyingProperties.getUnsignedProperties()
			.getUnsignedSignatureProperties();

		FXAdESForm = USigProps.getXAdESForm();
		// The extended form is used only when the signed properties hold V2 signing certificates,
		// a V2 production place or a V2 signer role.
		if (!SigProps.isEmpty() && ((!SigProps.getSigningCertificateV2().isEmpty()) ||
			(!FProductionPlaceV2.isEmpty()) || (!FSignerRoleV2.isEmpty()) ) ) {
			FXAdESForm = SBXMLAdES.xAdESFormToExtendedForm(FXAdESForm);
			// Form 15 drops to 14 when there are neither V2 SigAndRefs nor V2 RefsOnly timestamps.
			if (FXAdESForm == 15) {
				if ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
					.getSigAndRefsTimestampsV2().getCount() == 0) &&
					(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
					.getRefsOnlyTimestampsV2().getCount() == 0) )
					FXAdESForm = 14;
			}
		}

		FXAdESVersion = FQualifyingProperties.getXAdESVersion();

		// A version 3 signature is promoted to 4 when any of the listed V2 or 1.4.1 elements is
		// present. The form is computed before this and is not affected.
		if (FXAdESVersion == 3) {
			if ((USigProps.getTimeStampValidationDataList() != null) &&
				(USigProps.getTimeStampValidationDataList().getCount() > 0) ||
				(USigProps.getRefsOnlyTimestampsV2() != null) &&
				(USigProps.getRefsOnlyTimestampsV2().getCount() > 0) ||
				(USigProps.getSigAndRefsTimestampsV2() != null) &&
				(USigProps.getSigAndRefsTimestampsV2().getCount() > 0) ||
				(USigProps.getArchiveTimestampsV141() != null) &&
				(USigProps.getArchiveTimestampsV141().getCount() > 0) ||
				(!USigProps.getCompleteCertificateRefsV2().isEmpty()) ||
				(!USigProps.getAttributeCertificateRefsV2().isEmpty()))
				FXAdESVersion = 4;
		}
	}

	protected final TSBXAdESValidity validateCertificate(TElX509Certificate certificate) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;

		// No revocation info is collected here, so the null arguments are passed.
		result = validateCertificateAndCollectRevocationInfo(certificate, null, null, null);

		return result;
	}

}
