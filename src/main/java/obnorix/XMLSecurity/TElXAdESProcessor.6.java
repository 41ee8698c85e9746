package obnorix.XMLSecurity;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;

public abstract class TElXAdESProcessor extends TSBBaseObject
{
	protected boolean FIgnoreChainValidationErrors = false;
	protected short FXAdESVersion = 1;
	protected short FXAdESForm = 1;
	protected TElXMLSignerRole FSignerRole = null;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	protected TElXMLKeyInfo FKeyInfo = null;
	protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
	protected int FLastCertificateValidityReason = 0;
	
	/**
	 * <p>Adds certificate and revocation values collected while validating the signer's certificate
	 * and, where requested, the certificates of the certified signer roles.</p>
	 * @param signerCert A <code>TElX509Certificate</code> object identifying signer's certificate. If <code>null</code>, the certificate returned by <code>getSignerCertificate()</code> is used.
	 * @param addCertificates A <code>Boolean</code> value indicating whether certificate values should be added.
	 * @param addCRLs A <code>Boolean</code> value indicating whether CRL values should be added.
	 * @param addOCSPResponses A <code>Boolean</code> value indicating whether OCSP responses should be added.
	 * @param addAuthorityRefs A <code>Boolean</code> value indicating whether attribute authorities certificate values should be added.
	 * @param keepFoundCRLStorage A <code>Boolean</code> value indicating whether CRLs are collected for the certified roles' certificates.
	 * @param keepFoundOCSPResponseList A <code>Boolean</code> value indicating whether OCSP responses are collected for the certified roles' certificates.
	 * @param validateSignerCert A <code>Boolean</code> value indicating whether certificates already present in KeyInfo are added as well.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final TSBXAdESValidity addValidationDataValues(
            TElX509Certificate signerCert, 
            boolean addCertificates, 
            boolean addCRLs, 
            boolean addOCSPResponses, 
            boolean addAuthorityRefs, 
            boolean keepFoundCRLStorage, 
            boolean keepFoundOCSPResponseList, 
            boolean validateSignerCert, 
            TElXMLCustomFormatter formatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		TSBCertificateValidity curValidity = TSBCertificateValidity.cvOk;
		TSBXAdESValidity curResult = TSBXAdESValidity.xsvInvalid;
          result = TSBXAdESValidity.xsvIncomplete;
          FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		if (addCertificates || addCRLs || addOCSPResponses)
		{
			// Only XAdES forms up to 7 may receive these values; a signature already in a higher
			// form is rejected before anything is added.
			if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
				throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
			if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
				throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
			// The PKI cache is loaded before validation so the chain build below can draw on data
			// already held by the signature.
			loadPKICache();
			
			TElX509Certificate cert;
			if (signerCert != null)
				cert = signerCert;
			else
			{
				cert = getSignerCertificate();
				if (cert == null)
					throw new EElXMLAdESError(726284, "Signing certificate not found");
			}

			// These three containers are owned by this method and released in the finally block,
			// whether validation finishes, breaks out early or throws.
			TElMemoryCertStorage internalStorage = new TElMemoryCertStorage(null);
			// A null CRL storage or OCSP list tells the validator not to collect that kind of
			// revocation data.
			TElMemoryCRLStorage internalCRLStorage = (addCRLs ? new TElMemoryCRLStorage() : null);
			ArrayList internalOCSPResponseList = (addOCSPResponses ? new ArrayList() : null);
			
			validation:
			try
			{
				result = validateCertificateAndCollectRevocationInfo(cert, internalStorage, internalCRLStorage, internalOCSPResponseList);
				// With FIgnoreChainValidationErrors set, values are still written even when the
				// chain did not validate, and the result still reports the real outcome.
				if ((result == TSBXAdESValidity.xsvValid) || FIgnoreChainValidationErrors)
				{
					if (addCertificates)
					{
						// certificates already contained in KeyInfo are not added again
						if ((!validateSignerCert) && (FKeyInfo != null))
						{
							// The loop walks backwards so that removing entry i leaves the indices
							// of the entries still to be checked unchanged. For a count of 3 it
							// visits 2, 1 and 0, and it is skipped when the storage is empty.
							int i = internalStorage.getCount();
							if (i - 1 >= 0)
								do
								{
									i--;
									if (FKeyInfo.isCertificatePresent(internalStorage.getCertificate(i)))
										internalStorage.remove(i);
								} while (i > 0);
						}
						addCertificateValues(internalStorage, formatter);
					}
					addRevocationValues(internalCRLStorage, internalOCSPResponseList, formatter);
					// Certified roles exist only from XAdES version 3 on; FSignerRole must be
					// non-null here, because isEmpty is called on it.
					if ((FXAdESVersion >= 3) && !FSignerRole.isEmpty() && (FSignerRole.getCertifiedRoles().getCount() > 0))
					{
						if (addAuthorityRefs || keepFoundCRLStorage || keepFoundOCSPResponseList)
							{
								// The containers are emptied so that the role pass adds only data
								// found for the role certificates, not the signer data that has
								// just been written.
								internalStorage.clear();
								if (internalCRLStorage != null)
									internalCRLStorage.clear();
								// When role CRLs are not wanted, the storage is freed and set to
								// null so the validator skips CRL collection. When they are wanted
								// but were not collected for the signer, a fresh storage is
								// created.
								if (!keepFoundCRLStorage)
								{
									Object[] refobj = new Object[]{internalCRLStorage};
									SBUtils.freeAndNil(refobj); internalCRLStorage = (TElMemoryCRLStorage) refobj[0];
								}
								else if (internalCRLStorage == null)
									internalCRLStorage = new TElMemoryCRLStorage();
								
								if (internalOCSPResponseList != null)
								{
									// The list owns its OCSP responses, so each one is freed and
									// its slot set to null before clear(); clear() alone would
									// leave the objects unreleased.
									int last = internalOCSPResponseList.getCount() - 1;
									if (last >= 0)
									{
										int i = -1;
										do
										{
											i++;
											((TElOCSPResponse)internalOCSPResponseList.getItem(i)).Free();
											internalOCSPResponseList.setItem(i, null);
										} while (last > i);
									}
									internalOCSPResponseList.clear();
								}
								
								// This follows the same rule for OCSP: a null list suppresses
								// collection, and a new list is created when only the role pass
								// needs one.
								if (!keepFoundOCSPResponseList)
								{
									Object[] refobj = new Object[]{internalOCSPResponseList};
									SBUtils.freeAndNil(refobj); internalOCSPResponseList = (ArrayList) refobj[0];
								}
								else if (internalOCSPResponseList == null)
									internalOCSPResponseList = new ArrayList();
								
								int last = FSignerRole.getCertifiedRoles().getCount() - 1;
								if (last >= 0)
								{
									int i = -1;
									do
									{
										i++;
										// The call below overwrites FLastCertificateValidity and
										// its reason, so the values gathered so far are saved
										// first and merged back afterwards.
										curValidity = FLastCertificateValidity;
										int curReason;
										curReason = FLastCertificateValidityReason;
										curResult = validateCertificateAndCollectRevocationInfo(FSignerRole.getCertifiedRoles().getCertificate(i), 
											internalStorage, internalCRLStorage, internalOCSPResponseList);
										// Results combine from best to worst. Valid becomes
										// Incomplete on an incomplete role, Invalid always wins,
										// and an Incomplete result is never raised back to Valid.
										if (curResult == TSBXAdESValidity.xsvIncomplete && result == TSBXAdESValidity.xsvValid)
                          result = TSBXAdESValidity.xsvIncomplete;
										else
											if (curResult == TSBXAdESValidity.xsvInvalid)
                            result = TSBXAdESValidity.xsvInvalid;
										// The break leaves the labelled try, so the finally block
										// still frees the containers and the method returns the
										// degraded result. Nothing from the role pass is written
										// after that.
										if ((result != TSBXAdESValidity.xsvValid) && !FIgnoreChainValidationErrors)
											break validation;
										else
										{
											FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity,
												curValidity);
											// Reason flags accumulate by OR across all roles. For
											// example, reasons 0x01 and 0x04 combine to 0x05.
											FLastCertificateValidityReason = FLastCertificateValidityReason | curReason;
											
											// The role certificate itself is removed, so that only
											// the certificates of its chain are kept as authority
											// values.
											int index = internalStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
											if (index >= 0)
												internalStorage.remove(index);
										}
									} while (last > i);
								}
								
								if (addAuthorityRefs)
									addAttrAuthoritiesCertValues(internalStorage, formatter);
								// Attribute revocation values are written even when
								// addAuthorityRefs is false, but only when the role pass ran.
								addAttributeRevocationValues(internalCRLStorage, internalOCSPResponseList, formatter);
							}
							
					}
				}
			}
			finally
			{
				// The responses are freed individually and the list is emptied before freeNil,
				// because freeNil releases only the list. The role pass may already have emptied
				// it, in which case this loop does nothing.
				if (internalOCSPResponseList != null)
				{
					int last = internalOCSPResponseList.getCount() - 1;
					if (last >= 0)
					{
						int i = -1;
						do
						{
							i++;
							((TElOCSPResponse)internalOCSPResponseList.getItem(i)).Free();
							internalOCSPResponseList.setItem(i, null);
						} while (last > i);
					}
					internalOCSPResponseList.clear();
				}
				
				Object[] refobj = new Object[]{internalOCSPResponseList};
				SBUtils.freeAndNil(refobj); internalOCSPResponseList = (ArrayList) refobj[0];
				refobj = new Object[]{internalCRLStorage};
				SBUtils.freeAndNil(refobj); internalCRLStorage = (TElMemoryCRLStorage) refobj[0];
				refobj = new Object[]{internalStorage};
				SBUtils.freeAndNil(refobj); internalStorage = (TElMemoryCertStorage) refobj[0];
			}
			
		}
		return result;
	}
	
	/**
	 * <p>Adds certificates, CRLs and OCSP responses for all timestamps of the signature.</p>
	 */
	public final TSBXAdESValidity addTimestampValidationData() {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		return addTimestampValidationData(true, true, true, false, false, false, null);
	}
	
	/**
	 * <p>Adds certificates, CRLs and OCSP responses for all timestamps of the signature.</p>
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final TSBXAdESValidity addTimestampValidationData(TElXMLCustomFormatter formatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		return addTimestampValidationData(true, true, true, false, false, false, formatter);
	}
	
	/**
	 * <p>Adds the specified validation data for all timestamps of the signature.</p>
	 * @param validationFlags A <code>Int16</code> set of flags: 0x01 adds certificates, 0x02 adds CRLs, 0x04 adds OCSP responses, 0x08, 0x10 and 0x20 keep certificates, CRLs and OCSP responses that are already contained in the signature.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final TSBXAdESValidity addTimestampValidationData(short validationFlags, TElXMLCustomFormatter formatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		// Each bit maps to one boolean, in order. For example, flags 0x05 adds certificates and
		// OCSP responses only, and 0x29 adds certificates and keeps existing certificates and OCSP
		// responses.
		return addTimestampValidationData((short)(validationFlags & 1) > 0,
			(short)(validationFlags & 2) > 0, 
			(short)(validationFlags & 4) > 0, 
			(short)(validationFlags & 8) > 0, 
			(short)(validationFlags & 0x10) > 0, 
			(short)(validationFlags & 0x20) > 0, 
			formatter);
	}
	
	
	/**
	 * <p>Adds the specified validation data for all timestamps of the signature.</p>
	 * @param addCertificates A <code>Boolean</code> value specifying whether to add certificates.
	 * @param addCRLs A <code>Boolean</code> value specifying whether to add CRLs.
	 * @param addOCSPResponses A <code>Boolean</code> value specifying whether to add OCSP responses.
	 * @param processKeyInfo A <code>Boolean</code> value specifying whether certificates already contained in the signature are added as well.
	 * @param useExistingStorages A <code>Boolean</code> value specifying whether CRLs already contained in the signature are added as well.
	 * @param skipValidation A <code>Boolean</code> value specifying whether OCSP responses already contained in the signature are added as well.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public TSBXAdESValidity addTimestampValidationData(boolean addCertificates, boolean addCRLs, boolean addOCSPResponses,
		boolean processKeyInfo, boolean useExistingStorages, boolean skipValidation, TElXMLCustomFormatter formatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
        result = TSBXAdESValidity.xsvIncomplete;
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		if (addCertificates || addCRLs || addOCSPResponses)
		{
			ArrayList timestamps = new ArrayList();
			try
			{
				// Compiling timestamps to process:
                TElXMLUnsignedSignatureProperties upProps = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
				loadTimestampInfos(timestamps, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getIndividualDataObjectsTimestamps());
				loadTimestampInfos(timestamps, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps());
				loadTimestampInfos(timestamps, upProps.getSignatureTimestamps());
				loadTimestampInfos(timestamps, upProps.getRefsOnlyTimestamps());
				loadTimestampInfos(timestamps, upProps.getRefsOnlyTimestampsV2());
				loadTimestampInfos(timestamps, upProps.getSigAndRefsTimestamps());
				loadTimestampInfos(timestamps, upProps.getSigAndRefsTimestampsV2());
				loadTimestampInfos(timestamps, upProps.getArchiveTimestamps());
				loadTimestampInfos(timestamps, upProps.getArchiveTimestampsV141());
				
				// The three trailing flags are passed straight on as the keep-existing flags of
				// the list overload.
				result = addTimestampValidationData(timestamps, "", addCertificates, addCRLs, addOCSPResponses, processKeyInfo, 
						useExistingStorages, skipValidation, formatter);
			}
			finally
			{
				// The TSP info objects in this list were created by loadTimestampInfos and are
				// owned here, so each one is freed before the list itself.
				int last = timestamps.getCount() - 1;
				if (last >= 0)
				{
					int i = -1;
					do
					{
						i++;
						((TElClientTSPInfo)timestamps.getItem(i)).Free();
						timestamps.setItem(i, null);
					} while (last > i);
				}
				Object[] refobj = new Object[]{timestamps};
				SBUtils.freeAndNil(refobj); timestamps = (ArrayList) refobj[0];
			}
			
		}
		
		return result;
	}
	

	/**
	 * <p>Adds validation data for a single timestamp.</p>
	 * @param timestamp A <code>TElClientTSPInfo</code> object identifying the timestamp to add validation data for.
	 * @param uri A <code>String</code> value specifying URI of validation data element to add.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final TSBXAdESValidity addTimestampValidationData(TElClientTSPInfo timestamp, String uri, TElXMLCustomFormatter formatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		ArrayList timestamps = new ArrayList();
		try
		{
			timestamps.add_2(timestamp);
			result = addTimestampValidationData(timestamps, uri, formatter);
		}
		finally
		{
			// Only the wrapper list is freed; the timestamp belongs to the caller and stays alive.
			Object[] refobj = new Object[]{timestamps};
			SBUtils.freeAndNil(refobj); timestamps = (ArrayList) refobj[0];
		}
		
		return result;
	}


	/**
	 * <p>Adds validation data for the given timestamps.</p>
	 * @param timestamps A <code>ArrayList</code> containing <code>TElClientTSPInfo</code> objects identifying timestamps to add validation data.
	 * @param uri A <code>String</code> value specifying URI of validation data element to add.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	protected final TSBXAdESValidity addTimestampValidationData(ArrayList timestamps, String uri, TElXMLCustomFormatter formatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		  result = TSBXAdESValidity.xsvInvalid;
		return addTimestampValidationData(timestamps, uri, true, true, true, false, false, false, formatter);
	}
	

	/**
	 * <p>Adds validation data for the given timestamps.</p>
	 * @param timestamps A <code>ArrayList</code> containing <code>TElClientTSPInfo</code> objects identifying timestamps to add validation data.
	 * @param uri A <code>String</code> value specifying URI of validation data element to add.
	 * @param addCertificates A <code>Boolean</code> value specifying whether to add certificates.
	 * @param addCRLs A <code>Boolean</code> value specifying whether to add CRLs.
	 * @param addOCSPResponses A <code>Boolean</code> value specifying whether to add OCSP responses.
	 * @param keepExistingCertificates A <code>Boolean</code> value specifying whether certificates already contained in the signature are added as well.
	 * @param keepExistingCRLs A <code>Boolean</code> value specifying whether CRLs already contained in the signature are added as well.
	 * @param keepExistingOCSPResponses A <code>Boolean</code> value specifying whether OCSP responses already contained in the signature are added as well.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	protected final TSBXAdESValidity addTimestampValidationData(ArrayList timestamps, String uri, boolean addCertificates, boolean addCRLs, boolean addOCSPResponses, 
		boolean keepExistingCertificates, boolean keepExistingCRLs, boolean keepExistingOCSPResponses, TElXMLCustomFormatter formatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		TSBXAdESValidity curResult = TSBXAdESValidity.xsvInvalid;
        TSBCertificateValidity curValidity = TSBCertificateValidity.cvOk;
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		if (timestamps != null)
		{
			if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
				throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
            // The result starts as Valid and is only lowered by the loop. An empty timestamp list
            // therefore returns Valid, while a null list returns Invalid.
            result = TSBXAdESValidity.xsvValid;
			loadPKICache();
			

			TElMemoryCertStorage processingCerts = new TElMemoryCertStorage(null);
			// certStorageForAdd is the same object as processingCerts, not a copy. It is freed
			// once, through processingCerts, and it is null when certificates are not wanted.
			TElMemoryCertStorage certStorageForAdd = addCertificates ? processingCerts : null;
			TElMemoryCRLStorage crlStorageForAdd = addCRLs ? new TElMemoryCRLStorage() : null;
			ArrayList ocspResponsesForAdd = addOCSPResponses ? new ArrayList() : null;
			
			validation:
			try
			{
				//fill certificate collection and check all timestamps if 
				//certificate's chain is correctly validated

				int prevCertCountWOk = 0;
        
				int last = timestamps.getCount() - 1;
				if (last >= 0)
				{
					int i = -1;
					do
					{
						i++;
						TElClientTSPInfo timestamp = (TElClientTSPInfo)timestamps.getItem(i);
						
						int lastCert = timestamp.getCertificates().getCount() - 1;
						if (lastCert >= 0)
						{
							int j = -1;
							do
							{
								j++;
								// A certificate shared by several timestamps is added only once.
								if (processingCerts.indexOf(timestamp.getCertificates().getCertificate(j)) < 0)
									processingCerts.add(timestamp.getCertificates().getCertificate(j), true);
							} while (lastCert > j);
						}
						
						// prevCertCountWOk holds the accumulated validity reason from the previous
						// rounds, not a count. It is saved because the validation call overwrites
						// the field.
						curValidity = FLastCertificateValidity;
						prevCertCountWOk = FLastCertificateValidityReason;
						curResult = validateCertificateAndCollectRevocationInfo(timestamp.getSignerCertificate(), 
							processingCerts, crlStorageForAdd, ocspResponsesForAdd);
						// Results combine as in addValidationDataValues: Invalid is sticky, and
						// Valid drops to Incomplete.
						if ((curResult == TSBXAdESValidity.xsvIncomplete) && (result == TSBXAdESValidity.xsvValid))
              result = TSBXAdESValidity.xsvIncomplete;
						else if (curResult == TSBXAdESValidity.xsvInvalid)
              result = TSBXAdESValidity.xsvInvalid;
						if ((result != TSBXAdESValidity.xsvValid) && !FIgnoreChainValidationErrors)
							break validation;
						else
						{
							FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity,
								curValidity);
							FLastCertificateValidityReason = FLastCertificateValidityReason | prevCertCountWOk;
							
							// The timestamp signer certificate is dropped after validation, so
							// only the certificates of its chain and the certificates embedded
							// with it remain for output.
							int index = processingCerts.indexOf(timestamp.getSignerCertificate());
							if (index >= 0)
								processingCerts.remove(index);
						}
						
					} while (last > i);
				}
				

				// Certificates that the signature already holds anywhere are filtered out, walking
				// backwards so that removals do not shift the entries still to be checked.
				if (!keepExistingCertificates && certStorageForAdd != null && certStorageForAdd.getCount() > 0)
				{
					TElMemoryCertStorage tmpStorage = new TElMemoryCertStorage(null);
					try
					{
						extractAllCertificates(tmpStorage);
						int j = certStorageForAdd.getCount();
						if (j - 1 >= 0)
							do
							{
								j--;
								if (tmpStorage.isPresent(certStorageForAdd.getCertificate(j)))
									certStorageForAdd.remove(j);
							} while (j > 0);
					}
					finally
					{
						Object[] refobj = new Object[]{tmpStorage};
						SBUtils.freeAndNil(refobj); tmpStorage = (TElMemoryCertStorage) refobj[0];
					}
				}
      
				// CRLs already present in the signature are filtered out in the same way.
				if (!keepExistingCRLs && crlStorageForAdd != null && crlStorageForAdd.getCount() > 0)
				{
					TElMemoryCRLStorage tmpStorage = new TElMemoryCRLStorage();
					try
					{
						extractAllCRLs(tmpStorage);
						int j = crlStorageForAdd.getCount();
						if (j - 1 >= 0)
							do
							{
								j--;
								if (tmpStorage.indexOf(crlStorageForAdd.getCRL(j)) >= 0)
									crlStorageForAdd.remove(j);
							} while (j > 0);
					}
					finally
					{
						Object[] refobj = new Object[]{tmpStorage};
						SBUtils.freeAndNil(refobj); tmpStorage = (TElMemoryCRLStorage) refobj[0];
					}
				}

				if (!keepExistingOCSPResponses && ocspResponsesForAdd != null && ocspResponsesForAdd.getCount() > 0)
				{
					TElOCSPResponseStorage tmpStorage = new TElOCSPResponseStorage();
					try
					{
						extractAllOCSPResponses(tmpStorage);
						int j = ocspResponsesForAdd.getCount();
						if (j - 1 >= 0)
							do
							{
								j--;
								// A duplicate OCSP response is freed, and its slot is set to null
								// before removeAt, so the finally block never frees it a second
								// time.
								if (tmpStorage.indexOf((TElOCSPResponse)ocspResponsesForAdd.getItem(j)) >= 0)
								{
									((TElOCSPResponse)ocspResponsesForAdd.getItem(j)).Free();
									ocspResponsesForAdd.setItem(j, null);
									ocspResponsesForAdd.removeAt(j);
								}
							} while (j > 0);
					}
					finally
					{
						Object[] refobj = new Object[]{tmpStorage};
						SBUtils.freeAndNil(refobj); tmpStorage = (TElOCSPResponseStorage) refobj[0];
					}
				}
      

				// When every container ends up empty or null, the overload below returns without
				// creating an element.
				addTimestampValidationData(certStorageForAdd, crlStorageForAdd, ocspResponsesForAdd, uri, formatter);
      
			}
			finally
			{
				// The OCSP list owns its responses, so each one is freed before the list itself is
				// released.
				if (ocspResponsesForAdd != null)
				{
					int last = ocspResponsesForAdd.getCount() - 1;
					if (last >= 0)
					{
						int i = -1;
						do
						{
							i++;
							((TElOCSPResponse)ocspResponsesForAdd.getItem(i)).Free();
							ocspResponsesForAdd.setItem(i, null);
						} while (last > i);
					}
					
					ocspResponsesForAdd.clear();
				}
    
				Object[] refobj = new Object[]{ocspResponsesForAdd};
				SBUtils.freeAndNil(refobj); ocspResponsesForAdd = (ArrayList) refobj[0];
				refobj = new Object[]{crlStorageForAdd};
				SBUtils.freeAndNil(refobj); crlStorageForAdd = (TElMemoryCRLStorage) refobj[0];
				refobj = new Object[]{processingCerts};
				SBUtils.freeAndNil(refobj); processingCerts = (TElMemoryCertStorage) refobj[0];
			}
			
		}
		else
		{
            result = TSBXAdESValidity.xsvInvalid;
		}
		return result;
	}
	

	/**
	 * <p>Adds the given certificates, CRLs and OCSP responses as a new TimeStampValidationData element without validation.</p>
	 * @param certStorage A <code>TElCustomCertStorage</code> object containing certificates to add.
	 * @param crlStorage A <code>TElCustomCRLStorage</code> object containing CRLs to add.
	 * @param ocspResponses A <code>ArrayList</code> object containing OCSP responses to add.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, ArrayList ocspResponses, TElXMLCustomFormatter formatter ) {
		addTimestampValidationData(certStorage, crlStorage, ocspResponses, "", formatter);
	}
	

	/**
	 * <p>Adds the given certificates, CRLs and OCSP responses as a new TimeStampValidationData element without validation.</p>
	 * @param certStorage A <code>TElCustomCertStorage</code> object containing certificates to add.
	 * @param crlStorage A <code>TElCustomCRLStorage</code> object containing CRLs to add.
	 * @param ocspResponses A <code>ArrayList</code> object containing OCSP responses to add.
	 * @param uri A <code>String</code> value specifying URI of validation data element to add.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, ArrayList ocspResponses, String uri, TElXMLCustomFormatter formatter) {
		// When there is nothing to add, no element is created and the XAdES version is left
		// unchanged.
		if (	(certStorage == null || certStorage.getCount() == 0) && 
				(crlStorage == null || crlStorage.getCount() == 0) && 
				(ocspResponses == null || ocspResponses.getCount() == 0) )
			return;
		// TimeStampValidationData requires XAdES version 3 or later. Version 3 is raised to 4,
		// which also changes the version passed to every value added below.
		if (FXAdESVersion < 3)
			throw new EElXMLAdESError(726273, "Invalid XAdES version");
		if (FXAdESVersion == 3)
			FXAdESVersion = 4;
		ensureUnsignedSignatureProperties(formatter);
		
		TElXMLTimeStampValidationData upEl = new TElXMLTimeStampValidationData(FXAdESVersion);
		// The element is registered in the property list before it is filled. A failure part-way
		// through therefore leaves it listed but not appended.
		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(upEl);
		// An empty or null URI leaves the element without a URI attribute.
		if ( (uri == null ? 0 : uri.length()) > 0)
			upEl.setURI(uri);
		
		if (certStorage != null)
		{
			TElXMLCertificateValues cvEl = upEl.getCertificateValues();
			
			int last = certStorage.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					cvEl.getEncapsulatedX509Certificates().addCertificate(certStorage.getCertificate(i), FXAdESVersion);
				} while (last > i);
			}
		}
		

		// RevocationValues is created even when there are neither CRLs nor OCSP responses.
		TElXMLRevocationValues rvEl = upEl.getRevocationValues();
		
		if (crlStorage != null)
		{
			int last = crlStorage.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					rvEl.getCRLValues().addCRL(crlStorage.getCRL(i), FXAdESVersion);
				} while (last > i);
			}
		}
		
		if (ocspResponses != null)
		{
			int last = ocspResponses.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					TElOCSPResponse response = (TElOCSPResponse)ocspResponses.getItem(i);
					rvEl.getOCSPValues().addOCSPResponse(response, FXAdESVersion);
				} while (last > i);
			}
		}

		// The element is appended to the XML first, and the unsigned properties are then reloaded
		// so that the object model matches the document.
		appendUnsignedSignatureProperty(upEl, formatter);
		reloadUnsignedSignatureProperties();
	}
	

	/**
	 * <p>Adds the given certificates, CRLs and OCSP responses as a new TimeStampValidationData element without validation.</p>
	 * @param certStorage A <code>TElCustomCertStorage</code> object containing certificates to add.
	 * @param crlStorage A <code>TElCustomCRLStorage</code> object containing CRLs to add.
	 * @param ocspResponses A <code>TElOCSPResponseStorage</code> object containing OCSP responses to add.
	 * @param uri A <code>String</code> value specifying URI of validation data element to add.
	 * @param formatter A <code>TElXMLCustomFormatter</code> object specifying formatter to be used.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspResponses, String uri, TElXMLCustomFormatter formatter) {
		if (	(certStorage == null || certStorage.getCount() == 0) && 
				(crlStorage == null || crlStorage.getCount() == 0) &&
				(ocspResponses == null || ocspResponses.getCount() == 0) )
			return;
		// The same version rule applies as in the ArrayList overload: versions below 3 are
		// rejected and version 3 is raised to 4.
		if (FXAdESVersion < 3)
			throw new EElXMLAdESError(726273, "Invalid XAdES version");
		if (FXAdESVersion == 3)
			FXAdESVersion = 4;
		ensureUnsignedSignatureProperties(formatter);
		
		TElXMLTimeStampValidationData upEl = new TElXMLTimeStampValidationData(FXAdESVersion);
		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(upEl);
		if ( (uri == null ? 0 : uri.length()) > 0)
			upEl.setURI(uri);
		
		if (certStorage != null)
		{
			TElXMLCertificateValues cvEl = upEl.getCertificateValues();
			
			int last = certStorage.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					cvEl.getEncapsulatedX509Certificates().addCertificate(certStorage.getCertificate(i), FXAdESVersion);
				} while (last > i);
			}
		}
		

		TElXMLRevocationValues rvEl = upEl.getRevocationValues();
		
		if (crlStorage != null)
		{
			int last = crlStorage.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					rvEl.getCRLValues().addCRL(crlStorage.getCRL(i), FXAdESVersion);
				} while (last > i);
			}
		}
		
		if (ocspResponses != null)
		{
			int last = ocspResponses.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					// The responses are only read from the storage here and stay owned by it.
					TElOCSPResponse response = ocspResponses.getResponse(i);
					rvEl.getOCSPValues().addOCSPResponse(response, FXAdESVersion);
				} while (last > i);
			}
		}
		
		appendUnsignedSignatureProperty(upEl, formatter);
		reloadUnsignedSignatureProperties();
	}
	

}
