/*
 * Represents one JAdES signature: load parses the encoded protected header and signature, and
 * loadUnprotectedEtsiParams turns each etsiU entry of the unprotected header into an object in
 * FUnprotectedEtsiParams, kept index-parallel with the etsiU array, plus per-kind timestamp info
 * lists. internalSign builds and signs a new header, while the add methods extend an existing
 * signature by appending one etsiU entry through appendUnprotectedEtsiParam, which then reparses
 * every entry. validate checks the signature value, then timestamps (archive kind first, which may
 * move the validation moment back), then the certificate chain and countersignatures.
 * Certificates, CRLs and OCSP responses are gathered lazily by loadPKICache into a cache whose
 * leading ranges hold data taken from the signature itself. The owning processor supplies events,
 * crypto providers, the payload and validation settings.
 */
package obnorix.PKI;

import java.util.Date;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBJWValidationResult;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import org.freepascal.rtl.system;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import org.freepascal.rtl.AnsistringClass;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElTSPReply;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.EElJWCryptoError;
import obnorix.Base.EElJsonError;
import obnorix.Base.TElStringTokenizer;

/**
 * Each instance owns its parsed headers, the objects decoded from etsiU, the timestamp infos and a
 * PKI cache. Countersignatures are nested instances of this class whose FOwnerSignature points
 * back to the signature they sign, and all of them share FOwner for events, crypto providers and
 * validation settings.
 */
public class TElJAdESSignatureInfo extends TObject
{	
	/**
	 * Adds a signature timestamp to JAdES signature using the specified timestamp client object.
	 * 
	 * @param Timestamper Timestamp client object to use
	 * @return Number of successfully added timestamps
	 */
	public final int addSignatureTimestamp(TElCustomTSPClient Timestamper)
	{
		int result;
		ArrayList Timestampers = new ArrayList();
		try
		{
			Timestampers.add_2(Timestamper);
			result = addSignatureTimestamps(Timestampers);
		}
		finally
		{
			Object[] Timestampers_CRef = {Timestampers};
			SBUtils.freeAndNil(Timestampers_CRef);
			Timestampers = ((ArrayList)(Timestampers_CRef[0]));
		}
		return result;
	}
	/**
	 * Adds a signature timestamp to JAdES signature using the specified timestamp client objects.
	 * 
	 * @param Timestampers Timestamp client objects to use
	 * @return Number of successfully added timestamps
	 */
	public final int addSignatureTimestamps(ArrayList Timestampers)
	{
		int result;
		TElJAdESSignatureTimestamps TimestampContainer = new TElJAdESSignatureTimestamps();
		ArrayList DigestState = new ArrayList();
		try
		{
			addUniqueHashFuncs(Timestampers, DigestState);
			feedSignature(DigestState);
			result = performTimestamping(Timestampers, DigestState, TimestampContainer);
			if (!TimestampContainer.isEmpty())
			{
				// appendUnprotectedEtsiParam reparses all etsiU entries, so the new token appears
				// in FSignatureTSPInfos right after this call.
				appendUnprotectedEtsiParam("sigTst", TimestampContainer.saveToJSON(FJAdESVersion));
			}
		}
		finally
		{
			SBJAdES.clearHashFuncs(DigestState);
			Object[] DigestState_CRef = {DigestState};
			SBUtils.freeAndNil(DigestState_CRef);
			DigestState = ((ArrayList)(DigestState_CRef[0]));
			Object[] TimestampContainer_CRef = {TimestampContainer};
			SBUtils.freeAndNil(TimestampContainer_CRef);
			TimestampContainer = ((TElJAdESSignatureTimestamps)(TimestampContainer_CRef[0]));
		}
		return result;
	}
	
	/**
	 * Default embedding: certificates, CRLs and OCSP responses for the timestamp signers, each
	 * filtered against data already extracted from the signature because the three keep flags are
	 * false.
	 */
	public final TSBJAdESValidity addTimestampValidationData()
	{
		TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
		result = addTimestampValidationData(true, true, true, false, false, false);
		return result;
	}
	/**
	 * Embeds timestamp validation data into the JAdES signature.
	 * 
	 * @param Embed Combination of settings which indicate what types of content need to be embedded.
	 */
	public final TSBJAdESValidity addTimestampValidationData(short Embed)
	{
		TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
		result = addTimestampValidationData((short)(Embed & 1) > 0, (short)(Embed & 2) > 0, (short)(Embed & 4) > 0, (short)(Embed & 8) > 0, (short)(Embed & 16) > 0, (short)(Embed & 32) > 0);
		return result;
	}
	
	/**
	 * Removes from Storage each certificate that the cache holds at an index below
	 * FExtractedCertificateCount, that is one already present in the signature itself;
	 * certificates learned later from timestamps, OCSP responses or validation stay. The scan runs
	 * from the last index down to zero so a removal never shifts an item not yet visited, and an
	 * empty storage skips the loop entirely.
	 */
	public static final void removeDuplicateCertificates(final JAdESVars463 A_this, TElCustomCertStorage Storage)
	{
		int I, J;
		
		{
			I = Storage.getCount();
			J = (I - 1);
			if (J >= 0)
				do
				{
					I--;
					J = A_this._self.FCachedCertificates.indexOf(Storage.getCertificate(I));
					// indexOf gives -1 for an absent item, and the upper bound restricts the match
					// to the extracted range at the start of the cache.
					if ((J >= 0) && (J < A_this._self.FExtractedCertificateCount))
						Storage.remove(I);
				}
				while (!(I == 0));
		}
	}
	
	/**
	 * Same reverse scan as removeDuplicateCertificates, matched against the first
	 * FExtractedCRLCount cached CRLs.
	 */
	public static final void removeDuplicateCRLs(final JAdESVars463 A_this, TElCustomCRLStorage Storage)
	{
		int I, J;
		
		{
			I = Storage.getCount();
			J = (I - 1);
			if (J >= 0)
				do
				{
					I--;
					J = A_this._self.FCachedCRLs.indexOf(Storage.getCRL(I));
					if ((J >= 0) && (J < A_this._self.FExtractedCRLCount))
						Storage.remove(I);
				}
				while (!(I == 0));
		}
	}
	
	/**
	 * Same reverse scan as removeDuplicateCertificates, matched against the first
	 * FExtractedOCSPResponseCount cached OCSP responses.
	 */
	public static final void removeDuplicateOCSPResponses(final JAdESVars463 A_this, TElOCSPResponseStorage Storage)
	{
		int I, J;
		
		{
			I = Storage.getCount();
			J = (I - 1);
			if (J >= 0)
				do
				{
					I--;
					J = A_this._self.FCachedOCSPResponses.indexOf(Storage.getResponse(I));
					if ((J >= 0) && (J < A_this._self.FExtractedOCSPResponseCount))
						Storage.remove(I);
				}
				while (!(I == 0));
		}
	}
	
	/**
	 * Collects the signer certificates of the given timestamp infos, skipping infos without one
	 * and certificates already in the storage, so a TSA that signed several timestamps is
	 * validated only once.
	 */
	public static final void extractTimestampSignerCerts(final JAdESVars463 A_this, TElMemoryCertStorage TmpCertificatesStorage, ArrayList Timestamps)
	{
		int I = 0;
		TElClientTSPInfo TSPInfo;
		TElX509Certificate Certificate = null;
		
		for (I = 0; I <= (Timestamps.getCount() - 1); I ++)
		{
			TSPInfo = (TElClientTSPInfo)Timestamps.getItem(I);
			Certificate = TSPInfo.getSignerCertificate();
			if (Certificate != null)
			{
				if (!TmpCertificatesStorage.contains(Certificate))
					TmpCertificatesStorage.add(Certificate, true);
			}
		}
	}
	
	/**
	 * Validates the chain of every distinct timestamp signer certificate and writes the
	 * certificates and revocation data the validator used into one tstVD entry. The result is
	 * jasvIncomplete untouched when none of the first three flags is set; otherwise it becomes
	 * jasvValid once collection starts and each certificate can only lower it: a certificate
	 * result of ordinal 1 turns a still-valid result (ordinal 2) into jasvIncomplete, ordinal 0
	 * makes it jasvInvalid.
	 */
	public final TSBJAdESValidity addTimestampValidationData(boolean EmbedSignerCerts, boolean EmbedCRLs, boolean EmbedOCSPs, boolean EmbedExtCerts, boolean EmbedExtCRLs, boolean EmbedExtOCSPs)
	{
		TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
		JAdESVars463 A_this = new JAdESVars463();
		TElMemoryCertStorage TmpCertificatesStorage = null;
		TElMemoryCertStorage TmpEmbedCertStorage = null;
		TElMemoryCRLStorage TmpCRLStorage = null;
		TElOCSPResponseStorage TmpOCSPStorage = null;
		
		TSBJAdESValidity CertValidity = TSBJAdESValidity.jasvInvalid;
		TSBCertificateValidity CertificateValidity = TSBCertificateValidity.cvOk;
		int CertificateReason;
		int I, J, Index;
		
		result = TSBJAdESValidity.jasvIncomplete;
		
		// A_this carries this instance into the static removeDuplicate and extract helpers.
		A_this._self = this;
		
		// Reset so the per-certificate merge below starts from the unvalidated state; afterwards
		// the getters report the worst validity seen across all timestamp signers.
		A_this._self.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		A_this._self.FLastCertificateValidityReason = 0;
		
		if (EmbedSignerCerts || EmbedCRLs || EmbedOCSPs)
		{
			// The cache must be loaded first, because the removal helpers compare against its
			// extracted ranges.
			A_this._self.loadPKICache();
			
			TmpCertificatesStorage = new TElMemoryCertStorage(null);
			try
			{
				// All five timestamp kinds are scanned, so TmpCertificatesStorage ends up with
				// each distinct signer certificate once.
				extractTimestampSignerCerts(A_this, TmpCertificatesStorage, A_this._self.FSignedDataTSPInfos);
				extractTimestampSignerCerts(A_this, TmpCertificatesStorage, A_this._self.FSignatureTSPInfos);
				extractTimestampSignerCerts(A_this, TmpCertificatesStorage, A_this._self.FRefsOnlyTSPInfos);
				extractTimestampSignerCerts(A_this, TmpCertificatesStorage, A_this._self.FSigAndRefsTSPInfos);
				extractTimestampSignerCerts(A_this, TmpCertificatesStorage, A_this._self.FArchiveTSPInfos);
				
				// With no timestamp signer the loop below is skipped, the result stays jasvValid
				// and the final call writes nothing since all storages are empty.
				result = TSBJAdESValidity.jasvValid;
				
				// A storage exists only for a requested kind; a null storage is skipped by the
				// collection in validation and by the tstVD writer.
				TmpEmbedCertStorage = (!EmbedSignerCerts) ? null : new TElMemoryCertStorage(null);
				
				TmpCRLStorage = (!EmbedCRLs) ? null : new TElMemoryCRLStorage();
				
				TmpOCSPStorage = (!EmbedOCSPs) ? null : new TElOCSPResponseStorage();
				
				// a failed validation leaves this block, so nothing gets embedded
				Validation:
				try
				{
					{
						I = -1;
						J = (TmpCertificatesStorage.getCount() - 1);
						if (J >= 0)
							do
							{
								I++;
								// The validity and reason from before this certificate are saved
								// because validateCertificateAndCollectRevocationInfo overwrites
								// the last-validity fields; they are merged back below.
								CertificateValidity = A_this._self.FLastCertificateValidity;
								CertificateReason = A_this._self.FLastCertificateValidityReason;
								// Adds to the temporary storages every certificate, CRL and OCSP
								// response the validator used, checking at the owner's validation
								// moment.
								CertValidity = A_this._self.validateCertificateAndCollectRevocationInfo(TmpCertificatesStorage.getCertificate(I), A_this._self.FOwner.getValidationMoment(), TmpEmbedCertStorage, TmpCRLStorage, TmpOCSPStorage);

								if ((CertValidity.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
									result = TSBJAdESValidity.jasvIncomplete;
								else if (CertValidity.fpcOrdinal() == 0)
									result = TSBJAdESValidity.jasvInvalid;

								// Merging and continuing happen while the overall result is still
								// valid or when the owner ignores chain errors; otherwise the
								// labelled break leaves the block before anything is embedded, and
								// the storages are still freed.
								if ((result.fpcOrdinal() == 2) || A_this._self.FOwner.FIgnoreChainValidationErrors)
								{
									// Worst-of merge of the new last validity with the saved one
									// and an OR of the reason bits, so after the loop both
									// describe every signer checked so far.
									A_this._self.FLastCertificateValidity = SBJAdES.chooseWorstCertificateValidity(A_this._self.FLastCertificateValidity, CertificateValidity);
									A_this._self.FLastCertificateValidityReason = A_this._self.FLastCertificateValidityReason | CertificateReason;
									if (TmpEmbedCertStorage != null)
									{
										// The timestamp signer certificate itself is taken out of
										// the embed set, leaving its issuers and the other
										// certificates collected during validation.
										Index = TmpEmbedCertStorage.indexOf(TmpCertificatesStorage.getCertificate(I));
										if (Index >= 0)
											TmpEmbedCertStorage.remove(Index);
									}
								}
								else
								{
									break Validation;
								}
							}
							while (!(I == J));
					}
					// Unless the matching keep flag is set, items already extracted from the
					// signature are dropped so the tstVD entry only adds new data.
					if (TmpEmbedCertStorage != null)
					{
						if (!EmbedExtCerts)
							removeDuplicateCertificates(A_this, TmpEmbedCertStorage);
					}
					if (TmpCRLStorage != null)
					{
						if (!EmbedExtCRLs)
							removeDuplicateCRLs(A_this, TmpCRLStorage);
					}
					if (TmpOCSPStorage != null)
					{
						if (!EmbedExtOCSPs)
							removeDuplicateOCSPResponses(A_this, TmpOCSPStorage);
					}
					
					// Writes one tstVD entry from whatever remains; nothing is appended when all
					// three storages are null or empty.
					A_this._self.addTimestampValidationData(TmpEmbedCertStorage, TmpCRLStorage, TmpOCSPStorage);
				}
				finally
				{
					Object[] TmpOCSPStorage_CRef = {TmpOCSPStorage};
					SBUtils.freeAndNil(TmpOCSPStorage_CRef);
					TmpOCSPStorage = ((TElOCSPResponseStorage)(TmpOCSPStorage_CRef[0]));
					Object[] TmpCRLStorage_CRef = {TmpCRLStorage};
					SBUtils.freeAndNil(TmpCRLStorage_CRef);
					TmpCRLStorage = ((TElMemoryCRLStorage)(TmpCRLStorage_CRef[0]));
					Object[] TmpEmbedCertStorage_CRef = {TmpEmbedCertStorage};
					SBUtils.freeAndNil(TmpEmbedCertStorage_CRef);
					TmpEmbedCertStorage = ((TElMemoryCertStorage)(TmpEmbedCertStorage_CRef[0]));
				}
			}
			finally
			{
				Object[] TmpCertificatesStorage_CRef = {TmpCertificatesStorage};
				SBUtils.freeAndNil(TmpCertificatesStorage_CRef);
				TmpCertificatesStorage = ((TElMemoryCertStorage)(TmpCertificatesStorage_CRef[0]));
			}
		}
		
		return result;
	}
	
	/**
	 * Builds one TElJAdESTimestampValidationData holding certificate values plus CRL and OCSP
	 * revocation values, and appends it as an etsiU tstVD entry. Any argument may be null, and the
	 * method does nothing when all three are null or empty; the container is freed after its JSON
	 * has been appended, including on failure.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage Certificates, TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses)
	{
		int I, J;
		TElJAdESTimestampValidationData TimestampValidationData;
		TElJAdESCertificateValue JAdESCertificateValue;
		TElJAdESPKIObject JAdESPKIObject;
		
		if (((Certificates!= null) && (Certificates.getCount() != 0)) || ((CRLs!= null) && (CRLs.getCount() != 0)) || ((OCSPResponses!= null) && (OCSPResponses.getCount() != 0)))
		{
			TimestampValidationData = new TElJAdESTimestampValidationData();
			try
			{
				if (Certificates != null)
				{
					{
						I = -1;
						J = (Certificates.getCount() - 1);
						if (J >= 0)
							do
							{
								I++;
								JAdESCertificateValue = new TElJAdESCertificateValue();
								TimestampValidationData.getCertificateValues().add(JAdESCertificateValue);
								JAdESCertificateValue.getX509Cert().setX509Certificate(Certificates.getCertificate(I));
							}
							while (!(I == J));
					}
				}
				
				if (CRLs != null)
				{
					{
						I = -1;
						J = (CRLs.getCount() - 1);
						if (J >= 0)
							do
							{
								I ++;
								JAdESPKIObject = new TElJAdESPKIObject();
								TimestampValidationData.getRevocationValues().getCRLValues().add(JAdESPKIObject);
								JAdESPKIObject.setCRL(CRLs.getCRL(I));
							}
							while (!(I == J));
					}
				}
				
				if (OCSPResponses != null)
				{
					{
						I = -1;
						J = (OCSPResponses.getCount() - 1);
						if (J >= 0)
							do
							{
								I ++;
								JAdESPKIObject = new TElJAdESPKIObject();
								TimestampValidationData.getRevocationValues().getOCSPValues().add(JAdESPKIObject);
								JAdESPKIObject.setOCSPResponse(OCSPResponses.getResponse(I));
							}
							while (!(I == J));
					}
				}
				
				if (!TimestampValidationData.isEmpty())
				{
					appendUnprotectedEtsiParam("tstVD", TimestampValidationData.saveToJSON(FJAdESVersion));
				}
			}
			finally
			{
				Object[] TimestampValidationData_CRef = {TimestampValidationData};
				SBUtils.freeAndNil(TimestampValidationData_CRef);
				TimestampValidationData = ((TElJAdESTimestampValidationData)(TimestampValidationData_CRef[0]));
			}
		}
	}
	
	/**
	 * Adds a refs-only timestamp to JAdES signature using the specified timestamp client.
	 * 
	 * @param Timestamper Timestamp client object to use
	 * @return Number of successfully added timestamps
	 */
	public final int addRefsOnlyTimestamp(TElCustomTSPClient Timestamper)
	{
		int result;
		ArrayList Timestampers = new ArrayList();
		try
		{
			Timestampers.add_2(Timestamper);
			result = addRefsOnlyTimestamps(Timestampers);
		}
		finally
		{
			Object[] Timestampers_CRef = {Timestampers};
			SBUtils.freeAndNil(Timestampers_CRef);
			Timestampers = ((ArrayList)(Timestampers_CRef[0]));
		}
		return result;
	}
	/**
	 * Adds a refs-only timestamp to JAdES signature using the specified timestamp clients.
	 * 
	 * @param Timestampers Timestamp client objects to use
	 * @return Number of successfully added timestamps
	 */
	public final int addRefsOnlyTimestamps(ArrayList Timestampers)
	{
		int result;
		if (FEtsiUClearInstance)
		{
			throw new EElJAdESError("Failed to add timestamp: no canonicalization method defined");
		}

		TElJAdESTimestampContainer TimestampContainer = new TElJAdESRefsOnlyTimestamps();
		ArrayList DigestState = new ArrayList();
		try
		{
			addUniqueHashFuncs(Timestampers, DigestState);
			feedUnsignedData(DigestState, false, -1);
			result = performTimestamping(Timestampers, DigestState, TimestampContainer);
			if (!TimestampContainer.isEmpty())
			{
				appendUnprotectedEtsiParam("rfsTst", TimestampContainer.saveToJSON(FJAdESVersion));
			}
		}
		finally
		{
			SBJAdES.clearHashFuncs(DigestState);
			Object[] DigestState_CRef = {DigestState};
			SBUtils.freeAndNil(DigestState_CRef);
			DigestState = ((ArrayList)(DigestState_CRef[0]));
			Object[] TimestampContainer_CRef = {TimestampContainer};
			SBUtils.freeAndNil(TimestampContainer_CRef);
			TimestampContainer = ((TElJAdESTimestampContainer)(TimestampContainer_CRef[0]));
		}
		return result;
	}
	
	/**
	 * Adds a set of references to CRLs used by the signing certificate.
	 * 
	 * @param CRLs CRL collection to add
	 * @param OCSPResponses OCSP response collection to add
	 */
	public final void addRevocationRefs(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses)
	{
		addRevocationRefs(CRLs, OCSPResponses, 28932, true);
	}
	/**
	 * Adds a set of references to CRLs used by the signing certificate.
	 * 
	 * @param CRLs CRL collection to add
	 * @param OCSPResponses OCSP response collection to add
	 * @param DigestAlgorithm Digest algorithm to use
	 * @param DerEncoding Specifies whether the digest must be calculated over DER or BER encoding
	 */
	public final void addRevocationRefs(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses, int DigestAlgorithm, boolean DerEncoding)
	{
		addCustomRevocationRefs("rRefs", CRLs, OCSPResponses, DigestAlgorithm, DerEncoding);
	}
	
	/**
	 * Adds a set of CRLs and OCSP responses used by the signing certificate.
	 * 
	 * @param CRLs CRL collection to add
	 * @param OCSPResponses OCSP response collection to add
	 */
	public final void addRevocationValues(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses)
	{
		addCustomRevocationValues("rVals", CRLs, OCSPResponses);
	}
	
	/**
	 * Adds a sig-and-refs timestamp to JAdES signature using the specified timestamp client.
	 * 
	 * @param Timestamper Timestamp client object to use
	 * @return Number of successfully added timestamps
	 */
	public final int addSigAndRefsTimestamp(TElCustomTSPClient Timestamper)
	{
		int result;
		ArrayList Timestampers = new ArrayList();
		try
		{
			Timestampers.add_2(Timestamper);
			result = addSigAndRefsTimestamps(Timestampers);
		}
		finally
		{
			Object[] Timestampers_CRef = {Timestampers};
			SBUtils.freeAndNil(Timestampers_CRef);
			Timestampers = ((ArrayList)(Timestampers_CRef[0]));
		}
		return result;
	}
	/**
	 * Adds a sig-and-refs timestamp to JAdES signature using the specified timestamp clients.
	 * 
	 * @param Timestampers Timestamp client objects to use
	 * @return Number of successfully added timestamps
	 */
	public final int addSigAndRefsTimestamps(ArrayList Timestampers)
	{
		int result;
		if (FEtsiUClearInstance)
		{
			throw new EElJAdESError("Failed to add timestamp: no canonicalization method defined");
		}
		
		TElJAdESTimestampContainer TimestampContainer = new TElJAdESSigAndRefsTimestamps();
		ArrayList DigestState = new ArrayList();
		try
		{
			addUniqueHashFuncs(Timestampers, DigestState);
			feedSignature(DigestState);
			feedDot(DigestState);
			feedUnsignedData(DigestState, false, -1);
			
			result = performTimestamping(Timestampers, DigestState, TimestampContainer);
			
			if (!TimestampContainer.isEmpty())
			{
				appendUnprotectedEtsiParam("sigRTst", TimestampContainer.saveToJSON(FJAdESVersion));
			}
		}
		finally
		{
			SBJAdES.clearHashFuncs(DigestState);
			Object[] DigestState_CRef = {DigestState};
			SBUtils.freeAndNil(DigestState_CRef);
			DigestState = ((ArrayList)(DigestState_CRef[0]));
			Object[] TimestampContainer_CRef = {TimestampContainer};
			SBUtils.freeAndNil(TimestampContainer_CRef);
			TimestampContainer = ((TElJAdESTimestampContainer)(TimestampContainer_CRef[0]));
		}
		return result;
	}
	
	/**
	 * Adds an archive timestamp to JAdES signature using the specified timestamp client.
	 * 
	 * @param Timestamper Timestamp client object to use
	 * @return Number of successfully added timestamps
	 */
	public final int addArchiveTimestamp(TElCustomTSPClient Timestamper)
	{
		int result;
		ArrayList Timestampers = new ArrayList();
		try
		{
			Timestampers.add_2(Timestamper);
			result = addArchiveTimestamps(Timestampers);
		}
		finally
		{
			Object[] Timestampers_CRef = {Timestampers};
			SBUtils.freeAndNil(Timestampers_CRef);
			Timestampers = ((ArrayList)(Timestampers_CRef[0]));
		}
		return result;
	}
	/**
	 * Adds an archive timestamp to JAdES signature using the specified timestamp clients.
	 * 
	 * @param Timestampers Timestamp client objects to use
	 * @return Number of successfully added timestamps
	 */
	public final int addArchiveTimestamps(ArrayList Timestampers)
	{
		int result;
		if (FEtsiUClearInstance)
		{
			throw new EElJAdESError("Failed to add timestamp: no canonicalization method defined");
		}
		
		TElJAdESTimestampContainer TimestampContainer = new TElJAdESArchiveTimestamps();
		ArrayList DigestState = new ArrayList();
		try
		{
			addUniqueHashFuncs(Timestampers, DigestState);
			// FPayloadBase64 decides whether the payload enters the hash as its encoded text or as
			// raw bytes.
			feedSignedData(DigestState, FSignedDataType, FSignedData, FPayloadBase64);
			feedDot(DigestState);
			feedProtectedHeader(DigestState);
			feedDot(DigestState);
			feedSignature(DigestState);
			feedDot(DigestState);
			feedUnsignedData(DigestState, true, -1);
			result = performTimestamping(Timestampers, DigestState, TimestampContainer);
			
			if (!TimestampContainer.isEmpty())
			{
				appendUnprotectedEtsiParam("arcTst", TimestampContainer.saveToJSON(FJAdESVersion));
			}
		}
		finally
		{
			SBJAdES.clearHashFuncs(DigestState);
			Object[] DigestState_CRef = {DigestState};
			SBUtils.freeAndNil(DigestState_CRef);
			DigestState = ((ArrayList)(DigestState_CRef[0]));
			Object[] TimestampContainer_CRef = {TimestampContainer};
			SBUtils.freeAndNil(TimestampContainer_CRef);
			TimestampContainer = ((TElJAdESTimestampContainer)(TimestampContainer_CRef[0]));
		}
		return result;
	}
	
	/**
	 * Adds a set of references to attribute certificates used by the signing certificate.
	 * 
	 * @param CertStorage Collection of certificates to add
	 */
	public final void addAttributeCertificateIds(TElCustomCertStorage CertStorage)
	{
		addAttributeCertificateIds(CertStorage, 28932, true);
	}
	/**
	 * Adds a set of references to attribute certificates used by the signing certificate.
	 * 
	 * @param CertStorage Collection of certificates to add
	 * @param AlgorithmID Digest algorithm to use
	 */
	public final void addAttributeCertificateIds(TElCustomCertStorage CertStorage, int AlgorithmID, boolean DerEncoding)
	{
		addCustomCertificateIds("axRefs", CertStorage, AlgorithmID, DerEncoding);
	}

	/**
	 * Adds a set of attribute certificates used by the signing certificate.
	 * 
	 * @param CertStorage Collection of certificates to add
	 */
	public final void addAttributeCertificateValues(TElCustomCertStorage CertStorage)
	{
		addCustomCertificateValues("axVals", CertStorage);
	}
	
	/**
	 * Adds a set of references to attribute CRLs used by the signing certificate.
	 * 
	 * @param CRLs CRL collection to add
	 * @param OCSPResponses OCSP response collection to add
	 * @param DigestAlgorithm Digest algorithm to use
	 * @param DerEncoding Specifies whether the digest must be calculated over DER or BER encoding
	 */
	public final void addAttributeRevocationRefs(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses, int DigestAlgorithm, boolean DerEncoding)
	{
		// Writes an arRefs entry; DerEncoding again reaches the OCSP references as their
		// includeCACert argument.
		addCustomRevocationRefs("arRefs", CRLs, OCSPResponses, DigestAlgorithm, DerEncoding);
	}
	
	/**
	 * Adds a set of attribute CRLs and OCSP responses used by the signing certificate.
	 * 
	 * @param CRLs CRL collection to add
	 * @param OCSPResponses OCSP response collection to add
	 */
	public final void addAttributeRevocationValues(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses)
	{
		// Writes an arVals entry holding the full CRLs and OCSP responses.
		addCustomRevocationValues("arVals", CRLs, OCSPResponses);
	}
	
	/**
	 * Adds a set of references to attribute CRLs used by the signing certificate.
	 * 
	 * @param CRLs CRL collection to add
	 * @param OCSPResponses OCSP response collection to add
	 */
	public final void addAttributeRevocationRefs(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses)
	{
		// Default form with digest 28932 and true as the last argument.
		addAttributeRevocationRefs(CRLs, OCSPResponses, 28932, true);
	}
	
	/**
	 * Adds a set of references to certificates in certificate chain used by the signing certificate.
	 * 
	 * @param CertStorage Collection of certificates to add
	 */
	public final void addCertificateIds(TElCustomCertStorage CertStorage)
	{
		// Default form with digest 28932 and true as the DerEncoding argument.
		addCertificateIds(CertStorage, 28932, true);
	}

	/**
	 * Adds a set of references to certificates in certificate chain used by the signing certificate.
	 * 
	 * @param CertStorage Collection of certificates to add
	 * @param AlgorithmID Digest algorithm to use
	 */
	public final void addCertificateIds(TElCustomCertStorage CertStorage, int AlgorithmID, boolean DerEncoding)
	{
		// Writes an xRefs entry through addCustomCertificateIds.
		addCustomCertificateIds("xRefs", CertStorage, AlgorithmID, DerEncoding);
	}
	
	/**
	 * Adds a set of certificates from certificate chain used by the signing certificate.
	 * 
	 * @param CertStorage Collection of certificates to add
	 */
	public final void addCertificateValues(TElCustomCertStorage CertStorage)
	{
		// Writes an xVals entry holding the full certificates.
		addCustomCertificateValues("xVals", CertStorage);
	}
	
	/**
	 * For each certificate the store event may return a URI under which it is kept elsewhere; the
	 * identifier then holds the digest algorithm, the certificate hash under that algorithm and
	 * that URI, which is empty when no handler is assigned. The collected identifiers are appended
	 * under ETSIParamName as one etsiU entry, and a null or empty storage adds nothing.
	 */
	final void addCustomCertificateIds(String ETSIParamName, TElCustomCertStorage CertStorage, int AlgorithmID, boolean DerEncoding)
	{
		int X;
		String Uri;
		TElJAdESCustomCertificateIds Values;
		TElJAdESCertificateId Val;
		
		if ((CertStorage!= null) && (CertStorage.getCount() != 0))
		{
			Values = new TElJAdESCustomCertificateIds();
			try
			{
				for (X = 0; X <= (CertStorage.getCount() - 1); X ++)
				{
					String[] Uri_CRef = new String[] {""};
					doStoreCertificate(CertStorage.getCertificate(X), Uri_CRef);
					Uri = Uri_CRef[0];
					Val = new TElJAdESCertificateId();
					try
					{
						Val.setDigestAlgorithm(AlgorithmID);
						Val.setDigestValue(CertStorage.getCertificate(X).getCertificateHash(AlgorithmID));
						Val.setURI(Uri);
						
						Values.add(Val);
					}
					catch (Throwable E)
					{
						Object[] Val_CRef = {Val};
						SBUtils.freeAndNil(Val_CRef);
						Val = ((TElJAdESCertificateId)(Val_CRef[0]));
						throw E;
					}
				}
				
				if (!Values.isEmpty())
				{
					appendUnprotectedEtsiParam(ETSIParamName, Values.saveToJSON(FJAdESVersion));
				}
			}
			finally
			{
				Object[] Values_CRef = {Values};
				SBUtils.freeAndNil(Values_CRef);
				Values = ((TElJAdESCustomCertificateIds)(Values_CRef[0]));
			}
		}
	}
	
	/**
	 * Processor that owns this signature and supplies events, crypto providers, validation
	 * settings, the payload and the JWS engine.
	 */
	TElJAdESSignatureProcessor FOwner;
	/**
	 * Set only for countersignatures: the signature whose encoded signature value is this one's
	 * payload; null for a top-level signature.
	 */
	TElJAdESSignatureInfo FOwnerSignature;
	TSBJWSignAlgorithm FAlgorithm;
	TSBJAdESSignedDataType FSignedDataType;
	/**
	 * FEtsiUClearInstance is true when etsiU entries are plain JSON objects rather than
	 * base64url-encoded strings and is set by loadUnprotectedEtsiParams from the first entry.
	 * FUpdated is set on every append so that the parent's updateCountersignatures rewrites this
	 * countersignature's entry.
	 */
	boolean FPayloadBase64, FEtsiUClearInstance, FUpdated;
	/**
	 * Version passed to every loadFromJSON and saveToJSON call of the ETSI objects; the
	 * constructor sets 1.
	 */
	short FJAdESVersion;
    /**
    * 
    * Encoded protected header.
    * 
    */
	protected String FEncodedHeader;
    /**
    * 
    * Encoded signature value.
    * 
    */
	protected String FEncodedSignature;
	
    /**
    * 
    * 
    * JAdES object type.
    * 
    */
    /**
    * 
    * 
    * Indicates MIME type of the signed object.
    * 
    */
	String FObjectType, FContentType;
	
    /**
    * 
    * 
    * JAdES protected header.
    * 
    */
    /**
    * 
    * 
    * JAdES unprotected header.
    * 
	*/
	TElJsonObject FProtectedHeader, FUnprotectedHeader;
    /**
    * 
    * 
    * JAdES unprotected ETSI-defined parameters.
    * 
    */
    // Unprotected ETSI headers.
    // - list might contain the following object types:
    // TElJAdESSigPolicyStore
    // TElJAdESSignatureTimestamps
    // TElJAdESRefsOnlyTimestamps
    // TElJAdESSigAndRefsTimestamps
    // TElJAdESCertificateValues
    // TElJAdESRevocationValues
    // TElJAdESAttrCertificateValues
    // TElJAdESAttrRevocationValues
    // TElJAdESTimestampValidationData
    // TElJAdESCertificateIds
    // TElJAdESRevocationReferences
    // TElJAdESAttrCertificateIds
    // TElJAdESAttrRevocationReferences
    // TElJAdESArchiveTimestamps
	ArrayList FUnprotectedEtsiParams;
	
    /**
    * 
    * 
    * JAdES signer commitments
    * 
    */
	TElJAdESSignerCommitments FSignerCommitments;
    /**
    * 
    * 
    * JAdES signature production place
    * 
    */
	TElJAdESSigProductionPlace FProductionPlace;
    /**
    * 
    * 
    * Signer attributes
    * 
    */
	TElJAdESSignerAttrs FSignerAttrs;
    /**
    * 
    * 
    * Timestamps associated with the signed data
    * 
    */
	TElJAdESSignedDataTimestamps FSignedDataTimestamps;
	
    /**
    * 
    * 
    * JAdES signature policy identifier
    * 
    */
	TElJAdESSigPolicyId FPolicyId;
    /**
    * 
    * 
    * Signed object
    * 
    */
	TElJAdESSigData FSignedData;
	
	/**
	 * Parsed from the sigT header member by load; empty when the member is absent.
	 */
	Date FClaimedSigningTime;
	
    /**
    * 
    * Signing certificate, if present.
    * 
    */
	TElX509Certificate FSigningCertificate;
    /**
    * 
    * Information about signing certificate
    * 
    */
	TElJAdESSigningCertInfo FSigningCertificateInfo;
	
    /**
    * 
    * List of countersignatures that apply to this signature
    * 
    */
	ArrayList FCountersignatures;
	
    /**
    * 
    * Signed data timestamp information
    * 
    */
	ArrayList FSignedDataTSPInfos;
    /**
    * 
    * Signature timestamp information
    * 
    */
    // - those are used with timestamps found in unprotected etsiU header
	ArrayList FSignatureTSPInfos;
    /**
    * 
    * Refs-only timestamp information
    * 
    */
	ArrayList FRefsOnlyTSPInfos;
    /**
    * 
    * Sig-and-refs timestamp information
    * 
    */
	ArrayList FSigAndRefsTSPInfos;
    /**
    * 
    * Archive timestamp information
    * 
    */
	ArrayList FArchiveTSPInfos;
	
    /**
     * Index arrays for the refs-only, sig-and-refs and archive timestamps. On destroy they are
     * reset to empty arrays, not null.
     */
    // - index of the etsiU parameter each timestamp info was taken from
	int[] FRefsOnlyTSPParamIndexes;
	/**
	 * Same meaning as FRefsOnlyTSPParamIndexes for sig-and-refs timestamps: entry j is the
	 * FUnprotectedEtsiParams index of the entry the j-th info came from, which also bounds the
	 * etsiU entries hashed when it is validated.
	 */
	int[] FSigAndRefsTSPParamIndexes;
	/**
	 * Same kind of index array for archive timestamp infos.
	 */
	int[] FArchiveTSPParamIndexes;
	
	/**
	 * Memo of getSigningCertificate; reset by clearPKICache.
	 */
	TElX509Certificate FCachedSigningCertificate;
	
	/**
	 * The cache is laid out in ranges: certificates from the signature first, then those from
	 * validated timestamps, then those from embedded OCSP responses, then anything added later by
	 * retrieval or validation. The CRL and OCSP caches likewise start with the extracted items.
	 */
	TElMemoryCertStorage FCachedCertificates;
	TElMemoryCRLStorage FCachedCRLs;
	TElOCSPResponseStorage FCachedOCSPResponses;
	/**
	 * Set once loadPKICache has run so the cache is built only once until clearPKICache resets it.
	 */
	boolean FCacheLoaded;
	/**
	 * Range sizes of the caches. Example: 3 signature certificates, 2 from timestamps and 1 from
	 * an OCSP response give counts 3, 2 and 1, so the TSA certificates sit at indexes 3 and 4 and
	 * the responder certificate at index 5.
	 */
	int FExtractedCertificateCount, FExtractedCertificateTSPCount, FExtractedCertificateOCSPCount, FExtractedCRLCount, FExtractedOCSPResponseCount;
	
	/**
	 * Set by internalValidateTimestamps: the certified time from the earliest valid sig-and-refs
	 * or signature timestamp, the archival times from the valid archive timestamps.
	 */
	Date FCertifiedSigningTime;
	Date FFirstArchivalTime;
	Date FLastArchivalTime;

  // Validity of the last validated certificate. 
	TSBCertificateValidity FLastCertificateValidity;
  // Reason of the last certificate validation result. 
	int FLastCertificateValidityReason;
	
	/**
	 * Outcome of the last internalValidateSignature; jwvrFailure until a check completes.
	 */
	TSBJWValidationResult FLastSignatureValidationResult;
	/**
	 * Set while loading a countersignature whose payload differs from the parent's encoded
	 * signature; internalValidateCountersignatures then forces that countersignature invalid.
	 */
	boolean FInvalidPayload;
	static
	{
		fpc_init_typed_consts_helper();
	}

    /**
     * Wraps each certificate of the storage in a certificate value object and appends them
     * together as one etsiU entry named customCertPropName; a null or empty storage adds nothing.
     * The container is freed after its JSON has been appended, also when an exception occurs.
     */
    final void addCustomCertificateValues(String customCertPropName, TElCustomCertStorage storage) {
        if (storage == null || storage.getCount() == 0) {
            return;
        }
        TElJAdESCustomCertificateValues customCertVals = new TElJAdESCustomCertificateValues();
        try {
            for (int i = 0; i <= storage.getCount() - 1; i++) {
                TElJAdESCertificateValue certVal = new TElJAdESCertificateValue();
                customCertVals.add(certVal);
                certVal.getX509Cert().setX509Certificate(storage.getCertificate(i));
            }

            if (!customCertVals.isEmpty()) {
                appendUnprotectedEtsiParam(customCertPropName, customCertVals.saveToJSON(FJAdESVersion));
            }
        } finally {
            Object[] customCertValsHolder = {customCertVals};
            SBUtils.freeAndNil(customCertValsHolder);
            customCertVals = (TElJAdESCustomCertificateValues) customCertValsHolder[0];
        }
    }

    /**
     * Builds references for every CRL and OCSP response: each gets a URI from the matching store
     * event and a digest computed with one hash function shared by all references. The last
     * parameter is forwarded to setOCSPResponse as its includeCACert argument. The entry is
     * written only when at least one storage is non-empty, and the hash function and the container
     * are freed in every case.
     */
    final void addCustomRevocationRefs(String revRefsPropName, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspStorage, int hashAlgorithm, boolean includeCACert) {
        if (!((crlStorage != null && crlStorage.getCount() != 0) || (ocspStorage != null && ocspStorage.getCount() != 0))) {
            return;
        }
        String[] uri;
        TElJAdESCustomRevocationReferences revRefs = new TElJAdESCustomRevocationReferences();
        TElJAdESCRLReference crlRef;
        TElJAdESOCSPReference ocspRef;
        // One hash function, created through the owner's crypto provider manager, serves every
        // reference and is freed in finally.
        TElHashFunction hashFunc = new TElHashFunction(hashAlgorithm, (TElCPParameters) null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
        try {
            if (crlStorage != null) {
                for (int i = 0; i <= crlStorage.getCount() - 1; i++) {
                    TElAbstractCRL crl = crlStorage.getCRL(i);
                    uri = new String[]{""};
                    doStoreCRL(crl, uri);
                    crlRef = new TElJAdESCRLReference();
                    try {
                        crlRef.setCRL(crlStorage.getCRL(i), hashAlgorithm, hashFunc);
                        crlRef.getCRLId().setURI(uri[0]);
                        revRefs.getCRLReferences().add(crlRef);
                    } catch (Throwable e) {
                        Object[] crlRefHolder = {crlRef};
                        SBUtils.freeAndNil(crlRefHolder);
                        crlRef = (TElJAdESCRLReference) crlRefHolder[0];
                        throw e;
                    }
                }
            }

            if (ocspStorage != null) {
                for (int i = 0; i <= ocspStorage.getCount() - 1; i++) {
                    TElOCSPResponse response = ocspStorage.getResponse(i);
                    uri = new String[]{""};
                    doStoreOCSPResponse(response, uri);
                    ocspRef = new TElJAdESOCSPReference();
                    try {
                        ocspRef.setOCSPResponse(ocspStorage.getResponse(i), includeCACert, hashAlgorithm, hashFunc);
                        ocspRef.getOCSPId().setURI(uri[0]);
                        revRefs.getOCSPReferences().add(ocspRef);
                    } catch (Throwable e) {
                        Object[] ocspRefHolder = {ocspRef};
                        SBUtils.freeAndNil(ocspRefHolder);
                        ocspRef = (TElJAdESOCSPReference) ocspRefHolder[0];
                        throw e;
                    }
                }
            }

            if (!revRefs.isEmpty()) {
                appendUnprotectedEtsiParam(revRefsPropName, revRefs.saveToJSON(FJAdESVersion));
            }
        } finally {
            Object[] hashFuncHolder = {hashFunc};
            SBUtils.freeAndNil(hashFuncHolder);
            hashFunc = (TElHashFunction) hashFuncHolder[0];
            Object[] revRefsHolder = {revRefs};
            SBUtils.freeAndNil(revRefsHolder);
            revRefs = (TElJAdESCustomRevocationReferences) revRefsHolder[0];
        }
    }

    /**
     * Embeds every CRL and OCSP response of the two storages as one entry named revValsPropName;
     * nothing is written when both are null or empty, and the container is freed afterwards.
     */
    final void addCustomRevocationValues(String revValsPropName, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspStorage) {
        if (!((crlStorage != null && crlStorage.getCount() != 0) || (ocspStorage != null && ocspStorage.getCount() != 0))) {
            return;
        }
        TElJAdESCustomRevocationValues revVals = new TElJAdESRevocationValues();
        TElJAdESPKIObject crlObj, ocspObj;
        try {
            if (crlStorage != null) {
                for (int i = 0; i <= crlStorage.getCount() - 1; i++) {
                    crlObj = new TElJAdESPKIObject();
                    revVals.getCRLValues().add(crlObj);
                    crlObj.setCRL(crlStorage.getCRL(i));
                }
            }

            if (ocspStorage != null) {
                for (int i = 0; i <= ocspStorage.getCount() - 1; i++) {
                    ocspObj = new TElJAdESPKIObject();
                    revVals.getOCSPValues().add(ocspObj);
                    ocspObj.setOCSPResponse(ocspStorage.getResponse(i));
                }
            }

            if (!revVals.isEmpty()) {
                appendUnprotectedEtsiParam(revValsPropName, revVals.saveToJSON(FJAdESVersion));
            }
        } finally {
            Object[] revValsHolder = {revVals};
            SBUtils.freeAndNil(revValsHolder);
            revVals = (TElJAdESRevocationValues) revValsHolder[0];
        }
    }

    /**
     * Appends one new hash function for each client hash algorithm not yet present in hashFuncs.
     * Example: clients using algorithms A, B and A with an empty list give two functions, A then
     * B, so each digest is computed once and shared by every client using it. The created
     * functions belong to the caller, which releases them with SBJAdES.clearHashFuncs.
     */
    final void addUniqueHashFuncs(ArrayList clients, ArrayList hashFuncs) {
        TElCustomTSPClient client;
        boolean uniqueHashFunc;

        for (int i = 0; i <= clients.getCount() - 1; i++) {
            client = (TElCustomTSPClient) clients.getItem(i);

            uniqueHashFunc = true;
            for (int j = 0; j <= hashFuncs.getCount() - 1; j++)
                if (client.getHashAlgorithm() == ((TElHashFunction) hashFuncs.getItem(j)).getAlgorithm()) {
                    uniqueHashFunc = false;
                    break;
                }

            if (uniqueHashFunc)
                hashFuncs.add(new TElHashFunction(client.getHashAlgorithm(), (TElCPParameters) null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null));
        }
    }

    /**
     * Default: signer certificates, CRLs and OCSP responses plus the same for certified attribute
     * certificates, dropping anything already extracted from the signature.
     */
    public final TSBJAdESValidity addValidationDataValues() {
        return addValidationDataValues(null, true, true, true, true, true, true, false, false, false);
    }

    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate signAlternateCert) {
        return addValidationDataValues(signAlternateCert, true, true, true, true, true, true, false, false, false);
    }

    /**
     * The two flags are reused: includeRevInfoIntoDVRecords switches CRLs and startFromSigAltCert
     * switches OCSP responses, for signer and attribute certificates alike; certificates are
     * always collected and duplicates dropped.
     */
    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate signAlternateCert, boolean includeRevInfoIntoDVRecords, boolean startFromSigAltCert) {
        return addValidationDataValues(signAlternateCert, true, includeRevInfoIntoDVRecords, startFromSigAltCert, true, includeRevInfoIntoDVRecords, startFromSigAltCert, false, false, false);
    }

    /**
     * Bits 1, 2 and 4 select signer certificates, CRLs and OCSP responses, 8, 16 and 32 the same
     * for attribute certificates, and 64, 128 and 256 keep items already in the signature.
     * Example: options 7 embeds only signer data with duplicates dropped, and 71 additionally
     * keeps duplicate certificates.
     */
    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate signAlternateCert, short options) {
        return addValidationDataValues(signAlternateCert, (short) (options & 1) > 0, (short) (options & 2) > 0, (short) (options & 4) > 0, (short) (options & 8) > 0, (short) (options & 16) > 0, (short) (options & 32) > 0, (short) (options & 64) > 0, (short) (options & 128) > 0, (short) (options & 256) > 0);
    }

    /**
     * Default: every reference kind for signer and attribute certificates with digest 28932,
     * includeRevInfoIntoDVRecords false and startFromSigAltCert true.
     */
    public final TSBJAdESValidity addValidationDataRefs() {
        return addValidationDataRefs(null, true, true, true, true, true, true, 28932, false, true);
    }

    public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate signAlternateCert, int hashAlgorithm, boolean includeRevInfoIntoDVRecords, boolean startFromSigAltCert) {
        return addValidationDataRefs(signAlternateCert, true, true, true, true, true, true, hashAlgorithm, includeRevInfoIntoDVRecords, startFromSigAltCert);
    }

    /**
     * Bits 1 to 32 have the same meaning as in addValidationDataValues; bit 64 sets
     * includeRevInfoIntoDVRecords and bit 128 is inverted, a clear bit giving startFromSigAltCert
     * true. Example: options 63 requests every reference kind with includeRevInfoIntoDVRecords
     * false and startFromSigAltCert true.
     */
    public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate signAlternateCert, short options, int hashAlgorithm) {
        return addValidationDataRefs(signAlternateCert, (short) (options & 1) > 0, (short) (options & 2) > 0, (short) (options & 4) > 0, (short) (options & 8) > 0, (short) (options & 16) > 0, (short) (options & 32) > 0, hashAlgorithm, (short) (options & 64) > 0, (short) (options & 128) == 0);
    }

    /**
     * Validates the chain of signAlternateCert, or of the signing certificate when that is null,
     * and writes xRefs and rRefs from what the validator used, then repeats for certified
     * attribute certificates into axRefs and arRefs. includeRevInfoIntoDVRecords reaches
     * addCertificateIds and startFromSigAltCert reaches addRevocationRefs, each as the last
     * argument. A non-valid signer chain returns before anything is written unless errors are
     * ignored; an attribute failure returns after the signer entries were already written.
     */
    public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate signAlternateCert, boolean includeCertRefs, boolean includeCRLRefs, boolean includeOCSPRefs, boolean includeCertRefsForAttrCerts, boolean includeCRLRefsForAttrCerts, boolean includeOCSPRefsForAttrCerts, int hashAlgorithm, boolean includeRevInfoIntoDVRecords, boolean startFromSigAltCert) {
        TSBCertificateValidity prevAttrCertValidity;
        int prevAttrCertValidityReason;
        int idx;

        TSBJAdESValidity certChainValidity;
        TElX509Certificate cert;
        
        TElMemoryCertStorage tempCertStorage;
        TElMemoryCRLStorage tempCRLStorage;
        TElOCSPResponseStorage tempOCSPStorage;
        TSBJAdESValidity result;

        result = TSBJAdESValidity.jasvIncomplete;

        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;
        // With no signer reference kind requested the method stops here, even when attribute flags
        // are set.
        if (!includeCertRefs && !includeCRLRefs && !includeOCSPRefs) {
            return result;
        }

        tempCertStorage = null;
        tempCRLStorage = null;
        tempOCSPStorage = null;

        try {
            loadPKICache();

            if (signAlternateCert != null) {
                cert = signAlternateCert;
            } else {
                cert = getSigningCertificate();
                if (cert == null) {
                    throw new EElJAdESError(738572, "Signing certificate not found");
                }
            }

            tempCertStorage = !(includeCertRefs) ? null : new TElMemoryCertStorage(null);
            tempCRLStorage = !(includeCRLRefs) ? null : new TElMemoryCRLStorage();
            tempOCSPStorage = !(includeOCSPRefs) ? null : new TElOCSPResponseStorage();
            try {
                // Target signer cert validation and data collection
                result = validateCertificateAndCollectRevocationInfo(cert, FOwner.getValidationMoment(), tempCertStorage, tempCRLStorage, tempOCSPStorage);
                // Only a valid chain, or an owner set to ignore chain errors, lets references be
                // written.
                if (result.fpcOrdinal() != 2 && !FOwner.getIgnoreChainValidationErrors()) {
                    return result;
                }

                if (tempCertStorage != null) {
                    addCertificateIds(tempCertStorage, hashAlgorithm, includeRevInfoIntoDVRecords);
                }

                // Called even when both storages are null; addCustomRevocationRefs then writes
                // nothing.
                addRevocationRefs(tempCRLStorage, tempOCSPStorage, hashAlgorithm, startFromSigAltCert);

                // Handle attr certs in a similar fashion
                if (!FSignerAttrs.isEmpty() && FSignerAttrs.getCertified().getCount() > 0 && (includeCertRefsForAttrCerts || includeCRLRefsForAttrCerts || includeOCSPRefsForAttrCerts)) {
                    // The signer storages are released and recreated only for the requested
                    // attribute kinds, so attribute references never contain signer data.
                    Object[] certStorageHolder = {tempCertStorage};
                    SBUtils.freeAndNil(certStorageHolder);
                    tempCertStorage = (TElMemoryCertStorage) certStorageHolder[0];
                    Object[] crlStorageHolder = {tempCRLStorage};
                    SBUtils.freeAndNil(crlStorageHolder);
                    tempCRLStorage = (TElMemoryCRLStorage) crlStorageHolder[0];
                    Object[] ocspStorageHolder = {tempOCSPStorage};
                    SBUtils.freeAndNil(ocspStorageHolder);
                    tempOCSPStorage = (TElOCSPResponseStorage) ocspStorageHolder[0];

                    if (includeCertRefsForAttrCerts) {
                        tempCertStorage = new TElMemoryCertStorage(null);
                    }

                    if (includeCRLRefsForAttrCerts) {
                        tempCRLStorage = new TElMemoryCRLStorage();
                    }

                    if (includeOCSPRefsForAttrCerts) {
                        tempOCSPStorage = new TElOCSPResponseStorage();
                    }

                    for (int i = 0; i <= FSignerAttrs.getCertified().getCount() - 1; i++) {
                        // Saved before validation overwrites the last-validity fields, then merged
                        // back so they end as the worst over the signer and all attribute
                        // certificates.
                        prevAttrCertValidity = FLastCertificateValidity;
                        prevAttrCertValidityReason = FLastCertificateValidityReason;
                        cert = FSignerAttrs.getCertified().getItem(i).getX509AttrCert().getX509Certificate();

                        try {
                            // Chain validation and data collection
                            certChainValidity = validateCertificateAndCollectRevocationInfo(cert, FOwner.getValidationMoment(), tempCertStorage, tempCRLStorage, tempOCSPStorage);
                            // Ordinal 1 lowers a still-valid result to incomplete and ordinal 0
                            // makes it invalid; a result that is no longer valid ends the method
                            // unless chain errors are ignored.
                            if (certChainValidity.fpcOrdinal() == 1 && result.fpcOrdinal() == 2) {
                                result = TSBJAdESValidity.jasvIncomplete;
                            } else if (certChainValidity.fpcOrdinal() == 0) {
                                result = TSBJAdESValidity.jasvInvalid;
                            }

                            if (!(result.fpcOrdinal() == 2) && !FOwner.getIgnoreChainValidationErrors()) {
                                return result;
                            }

                            FLastCertificateValidity = SBJAdES.chooseWorstCertificateValidity(FLastCertificateValidity, prevAttrCertValidity);
                            FLastCertificateValidityReason |= prevAttrCertValidityReason;

                            // The attribute certificate itself is taken out so only its chain
                            // certificates are referenced.
                            if (tempCertStorage != null) {
                                idx = tempCertStorage.indexOf(cert);
                                if (idx >= 0) {
                                    tempCertStorage.remove(idx);
                                }
                            }                            
                        } finally {
                            Object[] certHolder = {cert};
                            SBUtils.freeAndNil(certHolder);
                            // The attribute certificate object obtained above is freed after each
                            // iteration, whether or not validation threw.
                            cert = (TElX509Certificate) certHolder[0];
                        }
                    }

                    if (tempCertStorage != null) {
                        addAttributeCertificateIds(tempCertStorage, hashAlgorithm, includeRevInfoIntoDVRecords);
                    }

                    addAttributeRevocationRefs(tempCRLStorage, tempOCSPStorage, hashAlgorithm, startFromSigAltCert);                    
                }
            } finally {
                Object[] ocspStorageHolder = {tempOCSPStorage};
                SBUtils.freeAndNil(ocspStorageHolder);
                tempOCSPStorage = (TElOCSPResponseStorage) ocspStorageHolder[0];
                Object[] crlStorageHolder = {tempCRLStorage};
                SBUtils.freeAndNil(crlStorageHolder);
                tempCRLStorage = (TElMemoryCRLStorage) crlStorageHolder[0];
                Object[] certStorageHolder = {tempCertStorage};
                SBUtils.freeAndNil(certStorageHolder);
                tempCertStorage = (TElMemoryCertStorage) certStorageHolder[0];
            }
        } catch (Throwable undeclared) {
            // Rethrows the original throwable unchanged; rethrow only lets checked types pass the
            // compiler.
            throw rethrow(undeclared);
        }

        return result;
    }

    /**
     * Same filtering as the JAdESVars463 overload, written as a plain reverse loop for the
     * validation-data path.
     */
    public static final void removeDuplicateCertificates(final JAdESVars467 context, final TElCustomCertStorage Storage) {
        for (int i = Storage.getCount() - 1; i >= 0; i--) {
            int idx = context.self.FCachedCertificates.indexOf(Storage.getCertificate(i));
            if ((idx >= 0) && (idx < context.self.FExtractedCertificateCount)) {
                Storage.remove(i);
            }
        }
    }

    public static final void removeDuplicateCRLs(final JAdESVars467 context, final TElCustomCRLStorage Storage) {
        for (int i = Storage.getCount() - 1; i >= 0; i--) {
            int idx = context.self.FCachedCRLs.indexOf(Storage.getCRL(i));
            if ((idx >= 0) && (idx < context.self.FExtractedCRLCount)) {
                Storage.remove(i);
            }
        }
    }

    public static final void removeDuplicateOCSPResponses(final JAdESVars467 context, final TElOCSPResponseStorage Storage) {
        for (int i = Storage.getCount() - 1; i >= 0; i--) {
            int idx = context.self.FCachedOCSPResponses.indexOf(Storage.getResponse(i));
            if ((idx >= 0) && (idx < context.self.FExtractedOCSPResponseCount)) {
                Storage.remove(i);
            }
        }
    }

    /**
     * Same flow as addValidationDataRefs but embeds full values (xVals, rVals, axVals, arVals),
     * and unless a keep flag is set drops items already extracted from the signature before
     * writing each entry. The result follows the same lowering rules; the three storages are freed
     * in finally on every exit path.
     */
    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate certificate, boolean storeCertificates, 
        boolean storeCRLs, boolean storeOCSPResponses, boolean collectAttrCertificates, boolean collectAttrCRLs, 
        boolean collectAttrOCSPResponses, boolean keepDuplicateCertificates, boolean keepDuplicateCRLs, 
        boolean keepDuplicateOCSPResponses)
    {
        TSBJAdESValidity result;
        JAdESVars467 v = new JAdESVars467();

        result = TSBJAdESValidity.jasvInvalid;
        v.self = this;
        result = TSBJAdESValidity.jasvIncomplete;
        v.self.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        v.self.FLastCertificateValidityReason = 0;
        // Returns jasvIncomplete without touching the signature when no signer kind is requested,
        // even if attribute flags are set.
        if ((!storeCertificates) && (!storeCRLs) && (!storeOCSPResponses))
        {
            result = TSBJAdESValidity.jasvIncomplete;
            return result;    
        }

        v.self.loadPKICache();

        TElX509Certificate chainCertificate = null;
        if (certificate != null)
            chainCertificate = certificate;
        else
            chainCertificate = v.self.getSigningCertificate();

        if (chainCertificate == null)
            throw new EElJAdESError(738572, "Signing certificate not found");

        TElMemoryCertStorage ms = (storeCertificates) ? new TElMemoryCertStorage(null) : null;
        TElMemoryCRLStorage ls = (storeCRLs) ? new TElMemoryCRLStorage() : null;
        TElOCSPResponseStorage ors = (storeOCSPResponses) ? new TElOCSPResponseStorage() : null;
        try
        { 
            result = v.self.validateCertificateAndCollectRevocationInfo(chainCertificate, v.self.FOwner.getValidationMoment(), ms, ls, ors);

            // Values are written only for a valid chain or when chain errors are ignored;
            // otherwise the result is returned with nothing embedded.
            if ((result.fpcOrdinal() == 2) || (v.self.FOwner.getIgnoreChainValidationErrors()))
            {
                if (ms != null)
                {
                    if (!keepDuplicateCertificates)
                        removeDuplicateCertificates(v, ms);

                    v.self.addCertificateValues(ms);
                }

                if (ls != null)
                {
                    if (!keepDuplicateCRLs)
                        removeDuplicateCRLs(v, ls);
                }
                
                if (ors != null)
                {
                    if (!keepDuplicateOCSPResponses)
                        removeDuplicateOCSPResponses(v, ors);
                }

                // Called even with null storages; addCustomRevocationValues writes nothing in that
                // case.
                v.self.addRevocationValues(ls, ors);
                // Returns here when there are no certified attribute certificates or no attribute
                // kind was requested; the finally block still frees the storages.
                if (v.self.FSignerAttrs.isEmpty() || (v.self.FSignerAttrs.getCertified().getCount() <= 0) || !((collectAttrCertificates) || (collectAttrCRLs) || (collectAttrOCSPResponses)))
                    return result;
                
                // Signer storages are released and recreated only for requested attribute kinds,
                // so attribute values are collected from scratch.
                Object[] msRef = {ms};
                SBUtils.freeAndNil(msRef);
                ms = (TElMemoryCertStorage) msRef[0];
                Object[] lsRef = {ls};
                SBUtils.freeAndNil(lsRef);
                ls = (TElMemoryCRLStorage) lsRef[0];
                Object[] orsRef = {ors};
                SBUtils.freeAndNil(orsRef);
                ors = (TElOCSPResponseStorage) orsRef[0];
                if (collectAttrCertificates)
                    ms = new TElMemoryCertStorage(null);
                
                if (collectAttrCRLs)
                    ls = new TElMemoryCRLStorage();
                
                if (collectAttrOCSPResponses)
                    ors = new TElOCSPResponseStorage();
                
                // validate the certificates of the certified signer attributes
                for (int i = 0; i <= (v.self.FSignerAttrs.getCertified().getCount() - 1); i++)
                {
                    // Saved because the validation call overwrites the last-validity fields;
                    // merged back below so the final values are the worst seen.
                    TSBCertificateValidity savedValidity = v.self.FLastCertificateValidity;
                    int savedReason = v.self.FLastCertificateValidityReason;
                    TElX509Certificate certificate1 =
                        v.self.FSignerAttrs.getCertified().getItemPublic(i).
                        getX509AttrCert().getX509Certificate();
                    try
                    {
                        TSBJAdESValidity certResult = v.self.validateCertificateAndCollectRevocationInfo(certificate1, 
                            v.self.FOwner.getValidationMoment(), ms, ls, ors);

                        // Ordinal 1 lowers a still-valid result to incomplete and ordinal 0 makes
                        // it invalid; a result no longer valid returns at once unless chain errors
                        // are ignored.
                        if ((certResult.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
                            result = TSBJAdESValidity.jasvIncomplete;
                        else
                        {
                            if (certResult.fpcOrdinal() == 0)
                                result = TSBJAdESValidity.jasvInvalid;
                        }

                        if ((result.fpcOrdinal() != 2) && !v.self.FOwner.getIgnoreChainValidationErrors())
                            return result;
                        // combine the validity saved before this certificate with the current one
                        v.self.FLastCertificateValidity = SBJAdES.chooseWorstCertificateValidity(v.self.FLastCertificateValidity, savedValidity);
                        v.self.FLastCertificateValidityReason = v.self.FLastCertificateValidityReason | savedReason;
                        // The attribute certificate itself is removed so only its chain
                        // certificates are embedded as axVals.
                        if (ms != null)
                        {
                            int i1 = ms.indexOf(certificate1);
                            if (i1 >= 0)
                                ms.remove(i1);
                        }
                    }
                    finally
                    {
                        // The attribute certificate object is freed after each iteration, also
                        // when validation throws.
                        SBUtils.freeAndNil(new Object[] {certificate1});
                    }
                }

                if (ms != null)
                {
                    if (!keepDuplicateCertificates)
                        removeDuplicateCertificates(v, ms);
                    
                    v.self.addAttributeCertificateValues(ms);
                }

                if (ls != null)
                {
                    if (!keepDuplicateCRLs)
                        removeDuplicateCRLs(v, ls);
                }

                if (ors != null)
                {
                    if (!keepDuplicateOCSPResponses)
                        removeDuplicateOCSPResponses(v, ors);
                }
                
                v.self.addAttributeRevocationValues(ls, ors);
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {ors}); 
            SBUtils.freeAndNil(new Object[] {ls}); 
            SBUtils.freeAndNil(new Object[] {ms});
        }
        
        return result;
    }

    /**
     * Appends {paramName: paramValue} as a new last etsiU entry, creating the unprotected header
     * and the array when missing. The method then reparses every etsiU entry, which rebuilds
     * FUnprotectedEtsiParams, the timestamp infos and their index arrays and clears the PKI cache,
     * keeping indexes parallel with the etsiU array.
     */
    final void appendUnprotectedEtsiParam(String paramName, TElJsonEntity paramValue)
    {
        if (FUnprotectedHeader == null)
            FUnprotectedHeader = new TElJsonObject();

        TElJsonArray arr = FUnprotectedHeader.getArrayIfExists("etsiU");
        if (arr == null)
        {
            arr = new TElJsonArray();
            FUnprotectedHeader.setValue("etsiU", arr);
        }

        TElJsonObject obj = new TElJsonObject();
        try
        {
            obj.setValue(paramName, paramValue);
            // String mode: the entry is stored as base64url of the serialised object, and the
            // temporary object is freed in finally.
            if (!FEtsiUClearInstance)
                arr.append(SBJWCrypto.base64UrlEncode(obj.write()));
            else
            {
                // Plain mode: the array keeps the object itself, so the local is set to null to
                // skip the free.
                arr.append(obj);
                obj = null;
            }

            // Lets the parent's updateCountersignatures know this countersignature must be
            // re-serialised.
            FUpdated = true;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {obj});
        }

        // Reloading frees all previously parsed etsiU objects and countersignature instances, so
        // references obtained before this call must not be used afterwards.
        loadUnprotectedEtsiParams();
    }

    final void clearCountersignatures()
    {
        FCountersignatures.clear();
    }

    /**
     * Empties the three caches and zeroes the range counts; the next loadPKICache rebuilds them
     * from the current signer data and etsiU entries.
     */
    public final void clearPKICache()
    {
        FCachedOCSPResponses.clear();
        FCachedCRLs.clear();
        FCachedCertificates.clear();
        FCachedSigningCertificate = null;
        FExtractedCertificateCount = 0;
        FExtractedCertificateTSPCount = 0;
        FExtractedCertificateOCSPCount = 0;
        FExtractedCRLCount = 0;
        FExtractedOCSPResponseCount = 0;
        FCacheLoaded = false;
    }

    /**
     * Frees each timestamp info after nulling its slot, then empties the list.
     */
    final void clearTSPInfos(ArrayList tspInfos)
    {
        TElClientTSPInfo tspInfo;

        for (int i = 0; i <= (tspInfos.getCount() - 1); i++)
        {
            tspInfo = (TElClientTSPInfo)(tspInfos.getItem(i));
            tspInfos.setItem(i, null);
            SBUtils.freeAndNil(new Object[] {tspInfo});
        }

        tspInfos.clear();
    }

    /**
     * Resets everything derived from etsiU: the PKI cache, the parsed objects (freed one by one),
     * the countersignature list, the four unsigned-timestamp info lists with their index arrays,
     * and the certified and archival times. FSignedDataTSPInfos is not touched here.
     */
    final void clearUnprotectedEtsiParams()
    {
        TObject p1;

        clearPKICache();
        for (int i = 0; i <= (FUnprotectedEtsiParams.getCount() - 1); i++)
        {
            p1 = (TObject)(FUnprotectedEtsiParams.getItem(i));
            FUnprotectedEtsiParams.setItem(i, null);
            SBUtils.freeAndNil(new Object[] {p1});
        }

        FUnprotectedEtsiParams.clear();
        // Countersignatures are also items of FUnprotectedEtsiParams and were freed by the loop
        // above, so this only drops the second references.
        clearCountersignatures(); 
        clearTSPInfos(FSignatureTSPInfos);
        clearTSPInfos(FRefsOnlyTSPInfos);
        clearTSPInfos(FSigAndRefsTSPInfos);
        clearTSPInfos(FArchiveTSPInfos);
        FRefsOnlyTSPParamIndexes = new int[0];
        FSigAndRefsTSPParamIndexes = new int[0];
        FArchiveTSPParamIndexes = new int[0];
        FCertifiedSigningTime = SBDateUtils.emptyDateTime();
        FFirstArchivalTime = SBDateUtils.emptyDateTime();
        FLastArchivalTime = SBDateUtils.emptyDateTime();
    }

    /**
     * Signs this signature's encoded signature value with a new instance whose FOwnerSignature
     * points here, so its feedSignedData reads getEncodedSignatureBytes instead of the owner's
     * payload. The result is stored as a cSig entry holding the payload plus the
     * countersignature's JSON form. The value returned is the count before appending, which is the
     * index the new countersignature gets after reloading; with two existing countersignatures it
     * returns 2.
     */
    public final int countersign(TElX509Certificate certificate, TElCustomCertStorage sourceCertStorage, 
        TElJAdESSignatureSettings settings)
    {
        int result;

        TElJAdESSignatureInfo sig = new TElJAdESSignatureInfo(FOwner);
        try
        {
            sig.FOwnerSignature = this;
            // Forces b64 true on the caller's settings, so the countersignature signs the encoded
            // signature text.
            settings.setPayloadBase64(true);
            sig.internalSign(certificate, sourceCertStorage, settings);
            result = FCountersignatures.getCount();
            TElJsonObject countersig = new TElJsonObject();
            try
            {
                countersig.setStringValue("payload", FEncodedSignature);
                sig.saveToJSON(countersig);
                appendUnprotectedEtsiParam("cSig", countersig);
                countersig = null;
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {countersig});
            }
        }
        finally
        {
            // Only the temporary signing instance is freed; the stored countersignature is
            // re-created from the cSig entry by the reload.
            SBUtils.freeAndNil(new Object[] {sig});
        }

        return result;
    }

    /**
     * Creates empty sub-objects, lists and caches so later code needs no null checks on them; b64
     * defaults to true and the JAdES version to 1 until load or signing sets them.
     */
    public TElJAdESSignatureInfo(TElJAdESSignatureProcessor Owner) 
    {
        super();
    
        FOwner = Owner;
        FOwnerSignature = null;
        FAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
        FSignedDataType = TSBJAdESSignedDataType.jasdtPayload;
        FPayloadBase64 = true;
        FJAdESVersion = (short)1;
        FEtsiUClearInstance = false;
        FUpdated = false;
        FEncodedHeader = SBStrUtils.EmptyString;
        FEncodedSignature = SBStrUtils.EmptyString;
        FObjectType = SBStrUtils.EmptyString;
        FContentType = SBStrUtils.EmptyString;
        FProtectedHeader = null;
        FUnprotectedHeader = null;
        FUnprotectedEtsiParams = new ArrayList();
        FSignerCommitments = new TElJAdESSignerCommitments();
        FProductionPlace = new TElJAdESSigProductionPlace();
        FSignerAttrs = new TElJAdESSignerAttrs();
        FSignedDataTimestamps = new TElJAdESSignedDataTimestamps();
        FPolicyId = new TElJAdESSigPolicyId();
        FSignedData = new TElJAdESSigData();
        FClaimedSigningTime = SBDateUtils.emptyDateTime();
        FSigningCertificate = null;
        FSigningCertificateInfo = new TElJAdESSigningCertInfo();
        FCountersignatures = new ArrayList();
        FSignedDataTSPInfos = new ArrayList();
        FSignatureTSPInfos = new ArrayList();
        FRefsOnlyTSPInfos = new ArrayList();
        FSigAndRefsTSPInfos = new ArrayList();
        FArchiveTSPInfos = new ArrayList();
        FRefsOnlyTSPParamIndexes = new int[0];
        FSigAndRefsTSPParamIndexes = new int[0];
        FArchiveTSPParamIndexes = new int[0];
        FCachedSigningCertificate = null;
        FCachedCertificates = new TElMemoryCertStorage(null);
        FCachedCRLs = new TElMemoryCRLStorage(null);
        FCachedOCSPResponses = new TElOCSPResponseStorage();
        FCacheLoaded = false;
        FExtractedCertificateCount = 0;
        FExtractedCertificateTSPCount = 0;
        FExtractedCertificateOCSPCount = 0;
        FExtractedCRLCount = 0;
        FExtractedOCSPResponseCount = 0;
        FCertifiedSigningTime = SBDateUtils.emptyDateTime();
        FFirstArchivalTime = SBDateUtils.emptyDateTime();
        FLastArchivalTime = SBDateUtils.emptyDateTime();
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;
        FLastSignatureValidationResult = TSBJWValidationResult.jwvrFailure;
        FInvalidPayload = false;
    }

	/**
	*
	* JAdES signature information.
	* 
	* Holds the details of a JAdES signature.
	* 
	**/
	@Override
	public void Destroy()
	{
		// Releases the strings and frees every owned object. clearUnprotectedEtsiParams runs
		// before its list is freed because it frees the parsed entries one by one,
		// countersignatures included. The signing certificate is only dropped, not freed.
		String[] value = new String[1];
		system.fpc_initialize_array_unicodestring(value,0);
		value[0] = FEncodedHeader;
		SBUtils.releaseString(value);
		FEncodedHeader = value[0];
		String[] value1 = new String[1];
		system.fpc_initialize_array_unicodestring(value1,0);
		value1[0] = FEncodedSignature;
		SBUtils.releaseString(value1);
		FEncodedSignature = value1[0];
		String[] value2 = new String[1];
		system.fpc_initialize_array_unicodestring(value2,0);
		value2[0] = FObjectType;
		SBUtils.releaseString(value2);
		FObjectType = value2[0];
		String[] value3 = new String[1];
		system.fpc_initialize_array_unicodestring(value3,0);
		value3[0] = FContentType;
		SBUtils.releaseString(value3);
		FContentType = value3[0];
		Object[] holder = {FProtectedHeader};
		SBUtils.freeAndNil(holder);
		FProtectedHeader = (TElJsonObject)holder[0];
		Object[] holder1 = {FUnprotectedHeader};
		SBUtils.freeAndNil(holder1);
		FUnprotectedHeader = (TElJsonObject)holder1[0];
		clearUnprotectedEtsiParams();
		Object[] holder2 = {FUnprotectedEtsiParams};
		SBUtils.freeAndNil(holder2);
		FUnprotectedEtsiParams = (ArrayList)holder2[0];
		Object[] holder3 = {FSignerCommitments};
		SBUtils.freeAndNil(holder3);
		FSignerCommitments = (TElJAdESSignerCommitments)holder3[0];
		Object[] holder4 = {FProductionPlace};
		SBUtils.freeAndNil(holder4);
		FProductionPlace = (TElJAdESSigProductionPlace)holder4[0];
		Object[] holder5 = {FSignerAttrs};
		SBUtils.freeAndNil(holder5);
		FSignerAttrs = (TElJAdESSignerAttrs)holder5[0];
		Object[] holder6 = {FSignedDataTimestamps};
		SBUtils.freeAndNil(holder6);
		FSignedDataTimestamps = (TElJAdESSignedDataTimestamps)holder6[0];
		Object[] holder7 = {FPolicyId};
		SBUtils.freeAndNil(holder7);
		FPolicyId = (TElJAdESSigPolicyId)holder7[0];
		Object[] holder8 = {FSignedData};
		SBUtils.freeAndNil(holder8);
		FSignedData = (TElJAdESSigData)holder8[0];
		FSigningCertificate = null;
		Object[] holder9 = {FSigningCertificateInfo};
		SBUtils.freeAndNil(holder9);
		FSigningCertificateInfo = (TElJAdESSigningCertInfo)holder9[0];
		Object[] holder10 = {FCountersignatures};
		SBUtils.freeAndNil(holder10);
		FCountersignatures = (ArrayList)holder10[0];
		Object[] holder11 = {FSignedDataTSPInfos};
		SBUtils.freeAndNil(holder11);
		FSignedDataTSPInfos = (ArrayList)holder11[0];
		Object[] holder12 = {FSignatureTSPInfos};
		SBUtils.freeAndNil(holder12);
		FSignatureTSPInfos = (ArrayList)holder12[0];
		Object[] holder13 = {FRefsOnlyTSPInfos};
		SBUtils.freeAndNil(holder13);
		FRefsOnlyTSPInfos = (ArrayList)holder13[0];
		Object[] holder14 = {FSigAndRefsTSPInfos};
		SBUtils.freeAndNil(holder14);
		FSigAndRefsTSPInfos = (ArrayList)holder14[0];
		Object[] holder15 = {FArchiveTSPInfos};
		SBUtils.freeAndNil(holder15);
		FArchiveTSPInfos = (ArrayList)holder15[0];
		FRefsOnlyTSPParamIndexes = new int[0];
		FSigAndRefsTSPParamIndexes = new int[0];
		FArchiveTSPParamIndexes = new int[0];
		// Clears the caches and the memoised signing certificate before the cache storages
		// themselves are freed.
		clearPKICache();
		Object[] holder16 = {FCachedCertificates};
		SBUtils.freeAndNil(holder16);
		FCachedCertificates = (TElMemoryCertStorage)holder16[0];
		Object[] holder17 = {FCachedCRLs};
		SBUtils.freeAndNil(holder17);
		FCachedCRLs = (TElMemoryCRLStorage)holder17[0];
		Object[] holder18 = {FCachedOCSPResponses};
		SBUtils.freeAndNil(holder18);
		FCachedOCSPResponses = (TElOCSPResponseStorage)holder18[0];
		super.Destroy();
	}

    /**
     * Resolves a referenced certificate in three steps: a hash lookup in the cache when certId has
     * content, then the owner's retrieve handler, then doCertificateNeeded with the same lookup. A
     * handler's certificate must match certId (error 738573 otherwise), is added to the cache if
     * absent and the cached instance is returned; when the handler set ReleaseObj its own object
     * is freed afterwards. cert[0] stays null when nothing is found.
     */
    final void doRetrieveCertificate(String localID, TElJAdESCertificateId certId, TElX509Certificate[] cert)
    {
        TSBBoolean releaseObj = new TSBBoolean();
        cert[0] = null;

        loadPKICache();

        TElCertificateLookup lookup = new TElCertificateLookup(null);
        try
        {
            // Look for the certificate in the cache by its hash first
            if ((certId != null) && !certId.isEmpty())
            {
                lookup.setCriteria(0x1000);
                lookup.setOptions((short)7);
                lookup.setCertificateHash(certId.getDigestValue());
                lookup.setCertificateHashAlgorithm(certId.getDigestAlgorithm());
                int index = FCachedCertificates.findFirst(lookup);
                if (index >= 0)
                {
                    cert[0] = FCachedCertificates.getCertificate(index);
                    return;
                }
            }

            // An unassigned event has a null method code; every optional handler in this class is
            // tested this way before being invoked.
            TSBJAdESRetrieveCertificateEvent xmlEv = FOwner.FOnRetrieveCertificate;
            if (xmlEv.method.code != null)
            {
                TElJAdESRetrieveCertificateEventParams lXMLParams = null;
                TElX509Certificate wCert;

                lXMLParams = new TElJAdESRetrieveCertificateEventParams();
                try
                {
                    lXMLParams.Certificate = null;
                    lXMLParams.ReleaseObj = false;

                    xmlEv = FOwner.FOnRetrieveCertificate;
                    xmlEv.invoke(FOwner, this, localID, certId, lXMLParams);
                    wCert = lXMLParams.Certificate;
                    TSBBoolean.assign(lXMLParams.ReleaseObj).fpcDeepCopy(releaseObj);
                }
                finally
                {
                    Object[] holder = {lXMLParams};
					SBUtils.freeAndNil(holder);
					lXMLParams = (TElJAdESRetrieveCertificateEventParams)holder[0];
                }

                if (wCert != null)
                {
                    try
                    {
                        // A null certId accepts the handler's certificate as is; a mismatch
                        // against a given certId throws 738573.
                        if ((certId != null) && !certId.isMatch(wCert))
                            throw new EElJAdESError(738573, "Retrieved certificate does not match specified CertId.");

                        int wIndex = FCachedCertificates.indexOf(wCert);
                        if (wIndex < 0)
                        {
                            wIndex = FCachedCertificates.getCount();
                            FCachedCertificates.add(wCert, true);
                        }
                        cert[0] = FCachedCertificates.getCertificate(wIndex);
                    }
                    finally
                    {
                        if (TSBBoolean.assign(releaseObj))
                        {
                            Object[] holder = {wCert};
							SBUtils.freeAndNil(holder);
							wCert = (TElX509Certificate)holder[0];
                        }
                    }

                    return;
                }
            }

            // Reached when no handler is assigned or it returned nothing; without a non-empty
            // certId there is no lookup criterion to pass on.
            if ((certId != null) && !certId.isEmpty())
            {
                TElX509Certificate[] aux = new TElX509Certificate[] { cert[0] };
				doCertificateNeeded(lookup, aux);
				cert[0] = aux[0];
            }
        }
        finally
        {
            Object[] holder = {lookup};
			SBUtils.freeAndNil(holder);
			lookup = (TElCertificateLookup)holder[0];
        }
    }

    /**
     * Returns the first cached CRL matching crlRef, otherwise asks the retrieve-CRL handler. A
     * returned CRL must match (error 738574), is cached if new and the cached instance is
     * returned; the handler's object is freed when it set ReleaseObj. crlRef must not be null
     * because isMatch is called on it for every cached entry.
     */
    final void doRetrieveCRL(String localID, TElJAdESCRLReference crlRef, TElAbstractCRL[] crl)
    {
        TSBBoolean releaseObj = new TSBBoolean();
        crl[0] = null;

        TElAbstractCRL crl1;

        loadPKICache();

        int count1 = FCachedCRLs.getCount() - 1;
        if (count1 >= 0)
        {
            for (int i = 0; i <= count1; i++)
                if (crlRef.isMatch(FCachedCRLs.getCRL(i)))
                {
                    crl[0] = FCachedCRLs.getCRL(i);
                    return;
                }
        }

        TElJAdESRetrieveCRLEventParams lXMLParams;
        TSBJAdESRetrieveCRLEvent xmlEv = FOwner.FOnRetrieveCRL;
        if (xmlEv.method.code != null)
        {
            lXMLParams = new TElJAdESRetrieveCRLEventParams();
            try
            {
                lXMLParams.CRL = null;
                lXMLParams.ReleaseObj = false;

				xmlEv = FOwner.FOnRetrieveCRL;
				xmlEv.invoke(FOwner, this, localID, crlRef, lXMLParams);
				crl1 = lXMLParams.CRL;
				TSBBoolean.assign(lXMLParams.ReleaseObj).fpcDeepCopy(releaseObj);
            }
            finally
            {
                Object[] holder = {lXMLParams};
				SBUtils.freeAndNil(holder);
				lXMLParams = (TElJAdESRetrieveCRLEventParams)holder[0];
            }

			if (crl1 != null)
			{
				try
				{
					if (!crlRef.isMatch(crl1))
						throw new EElJAdESError(738574, "Retrieved CRL does not match specified CRLRef.");

					int wIndex = FCachedCRLs.indexOf(crl1);
					if (wIndex < 0)
					{
						wIndex = FCachedCRLs.getCount();
						FCachedCRLs.add(crl1);
					}
					crl[0] = FCachedCRLs.getCRL(wIndex);
				}
				finally
				{
					if (TSBBoolean.assign(releaseObj))
					{
						Object[] holder = {crl1};
						SBUtils.freeAndNil(holder);
						crl1 = (TElAbstractCRL)holder[0];
					}
				}
			}
        }
    }

    /**
     * Same three steps as doRetrieveCRL for OCSP responses: first matching cached response, then
     * the handler, whose response must match ocspRef (error 738575), is cached if new and returned
     * as the cached instance.
     */
    final void doRetrieveOCSPResponse(String localID, TElJAdESOCSPReference ocspRef, TElOCSPResponse[] response)
    {
        TSBBoolean releaseObj = new TSBBoolean();
        response[0] = null;

        TElOCSPResponse resp1;

        loadPKICache();

        int count1 = FCachedOCSPResponses.getCount() - 1;
        if (count1 >= 0)
        {
            for (int i = 0; i <= count1; i++)
                if (ocspRef.isMatch(FCachedOCSPResponses.getResponse(i)))
                {
                    response[0] = FCachedOCSPResponses.getResponse(i);
                    return;
                }
        }

        TElJAdESRetrieveOCSPResponseEventParams lXMLParams;
        TSBJAdESRetrieveOCSPResponseEvent xmlEv = FOwner.FOnRetrieveOCSPResponse;
        if (xmlEv.method.code != null)
        {
            lXMLParams = new TElJAdESRetrieveOCSPResponseEventParams();
            try
            {
                lXMLParams.OCSPResponse = null;
                lXMLParams.ReleaseObj = false;

				xmlEv = FOwner.FOnRetrieveOCSPResponse;
				xmlEv.invoke(FOwner, this, localID, ocspRef, lXMLParams);
				resp1 = lXMLParams.OCSPResponse;
				TSBBoolean.assign(lXMLParams.ReleaseObj).fpcDeepCopy(releaseObj);
            }
            finally
            {
                Object[] holder = {lXMLParams};
				SBUtils.freeAndNil(holder);
				lXMLParams = (TElJAdESRetrieveOCSPResponseEventParams)holder[0];
            }

			if (resp1 != null)
			{
				try
				{
					if (!ocspRef.isMatch(resp1))
						throw new EElJAdESError(738575, "Retrieved OCSP response does not match specified OCSPRef.");

					int wIndex = FCachedOCSPResponses.indexOf(resp1);
					if (wIndex < 0)
					{
						wIndex = FCachedOCSPResponses.getCount();
						FCachedOCSPResponses.add(resp1);
					}
					response[0] = FCachedOCSPResponses.getResponse(wIndex);
				}
				finally
				{
					if (TSBBoolean.assign(releaseObj))
					{
						Object[] holder = {resp1};
						SBUtils.freeAndNil(holder);
						resp1 = (TElOCSPResponse)holder[0];
					}
				}
			}
        }
    }

    /**
     * Lets the store handler keep the certificate elsewhere and return its URI; with no handler
     * the URI is empty.
     */
    final void doStoreCertificate(TElX509Certificate cert, String[] localID)
    {
        localID[0] = SBStrUtils.EmptyString;

        TSBJAdESStoreCertificateEvent xmlEv = FOwner.FOnStoreCertificate;
        if (xmlEv.method.code != null)
        {
			xmlEv = FOwner.FOnStoreCertificate;
			localID[0] = xmlEv.invoke(FOwner, this, cert);
        }
    }

    /**
     * Same as doStoreCertificate for a CRL.
     */
    final void doStoreCRL(TElAbstractCRL crl, String[] localID)
    {
        localID[0] = SBStrUtils.EmptyString;

        TSBJAdESStoreCRLEvent xmlEv = FOwner.FOnStoreCRL;
        if (xmlEv.method.code != null)
        {
			xmlEv = FOwner.FOnStoreCRL;
			localID[0] = xmlEv.invoke(FOwner, this, crl);
        }
    }

    /**
     * Same as doStoreCertificate for an OCSP response.
     */
    final void doStoreOCSPResponse(TElOCSPResponse ocspResponse, String[] localID)
    {
        localID[0] = SBStrUtils.EmptyString;

        TSBJAdESStoreOCSPResponseEvent xmlEv = FOwner.FOnStoreOCSPResponse;
        if (xmlEv.method.code != null)
        {
			xmlEv = FOwner.FOnStoreOCSPResponse;
			localID[0] = xmlEv.invoke(FOwner, this, ocspResponse);
        }
    }

    /**
     * The handler may rewrite both values, which are copied back; with no handler they keep
     * whatever the caller set.
     */
    final void doRetrieveHTTPHeaderRequestTarget(TSBString httpMethod, TSBString uri)
    {
        TSBJAdESRetrieveHTTPHeaderRequestTargetEvent xmlEv = FOwner.FOnRetrieveHTTPHeaderRequestTarget;
        if (xmlEv.method.code != null)
        {
            TElJAdESRetrieveHTTPHeaderRequestTargetEventParams lXMLParams = new TElJAdESRetrieveHTTPHeaderRequestTargetEventParams();
            try
            {
                 lXMLParams.RequestMethod = TSBString.assign(httpMethod);
                 lXMLParams.RequestURI = TSBString.assign(uri);

                 xmlEv = FOwner.FOnRetrieveHTTPHeaderRequestTarget;
                 xmlEv.invoke(FOwner, this, lXMLParams);
                 TSBString.assign(lXMLParams.RequestMethod).fpcDeepCopy(httpMethod);
                 TSBString.assign(lXMLParams.RequestURI).fpcDeepCopy(uri);
            }
            finally
            {
				Object[] holder = {lXMLParams};
				SBUtils.freeAndNil(holder);
				lXMLParams = (TElJAdESRetrieveHTTPHeaderRequestTargetEventParams)holder[0];
            }
        }
    }

    /**
     * The handler appends the values of the named header to the list; with no handler the list
     * stays as passed.
     */
    final void doRetrieveHTTPHeaderField(String name, TElStringList values)
    {
        TSBJAdESRetrieveHTTPHeaderFieldEvent xmlEv = FOwner.FOnRetrieveHTTPHeaderField;
        if (xmlEv.method.code != null)
        {
			xmlEv = FOwner.FOnRetrieveHTTPHeaderField;
			xmlEv.invoke(FOwner, this, name, values);
        }
    }

    /**
     * Gets detached data for a URI from the handler, which may change both the data and its b64
     * flag, and then converts the result to the encoding the caller asked for: base64url data is
     * decoded when raw bytes were wanted, raw bytes are encoded when b64 was wanted. With no
     * handler the data is returned unchanged.
     */
    final void doResolveObjectByURI(String objectType, String URI, boolean b64, byte[][] data)
    {
        boolean wb64 = b64;

        TSBJAdESResolveObjectByURIEvent xmlEv = FOwner.FOnResolveObjectByURI;
        if (xmlEv.method.code != null)
        {
            TElJAdESResolveObjectByURIEventParams lXMLParams = new TElJAdESResolveObjectByURIEventParams();
            try
            {
                 lXMLParams.b64 = b64;
                 lXMLParams.Data = data[0];

                 xmlEv = FOwner.FOnResolveObjectByURI;
                 xmlEv.invoke(FOwner, this, objectType, URI, lXMLParams);
                 wb64 = lXMLParams.b64;
                 data[0] = lXMLParams.Data;
            }
            finally
            {
                Object[] holder = {lXMLParams};
				SBUtils.freeAndNil(holder);
				lXMLParams = (TElJAdESResolveObjectByURIEventParams)holder[0];
            }
        }

        // Bring the data to the encoding the caller asked for
        if (wb64 != b64)
            if(!b64){
                if(wb64) {
                    data[0] = SBJWCrypto.base64UrlDecodeBytes(SBUtils.stringOfBytes
                            (data[0]));
                }
            }
            else
            {
                data[0] = SBUtils.bytesOfString(SBJWCrypto.base64UrlEncodeBytes(data[0]));
            }
    }

    /**
     * Reports the outcome of one certificate validation to the owner's handler, if any.
     */
    final void doAfterCertificateValidate(TElX509Certificate aCert, TElX509CertificateValidator validator, TSBCertificateValidity aCertValidity, int validationType)
    {
        TSBJAdESAfterCertificateValidateEvent xmlEv = FOwner.FOnAfterCertificateValidate;
        if (xmlEv.method.code != null)
        {
			xmlEv = FOwner.FOnAfterCertificateValidate;
			xmlEv.invoke(FOwner, this, aCert, validator, aCertValidity, validationType);
        }
    }

    /**
     * Lets the owner's handler adjust the validator before validation runs.
     */
    final void doBeforeCertificateValidate(TElX509Certificate cert, TElX509CertificateValidator validator) {
        if (FOwner.FOnBeforeCertificateValidate.method.code != null) {
            FOwner.FOnBeforeCertificateValidate.invoke(FOwner, this, cert, validator);
        }
    }

    /**
     * Looks the certificate up in the cache by the given criteria, then asks the
     * certificate-needed handler. A certificate from the handler is cached if new and the cached
     * instance is returned, and the handler's object is freed when it set ReleaseObj. A null
     * lookup skips the cache search but still reaches the handler.
     */
    final void doCertificateNeeded(TElCertificateLookup lookup, TElX509Certificate[] cert) {
        TSBBoolean release = new TSBBoolean();
        cert[0] = null;
        loadPKICache();
        if (lookup != null) {
            int i = FCachedCertificates.findFirst(lookup);
            if (i >= 0) {
                cert[0] = FCachedCertificates.getCertificate(i);
                return;
            }
        }
        if (FOwner.FOnCertificateNeeded.method.code != null) {
            TElJAdESCertificateNeededEventParams args = new TElJAdESCertificateNeededEventParams();
            TElX509Certificate certificate;
            try {
                args.Certificate = null;
                args.ReleaseObj = false;
                FOwner.FOnCertificateNeeded.invoke(FOwner, this, lookup, args);
                certificate = args.Certificate;
                TSBBoolean.assign(args.ReleaseObj).fpcDeepCopy(release);
            } finally {
                Object[] tempObjects0 = new Object[]{args};
                SBUtils.freeAndNil(tempObjects0);
                args = (TElJAdESCertificateNeededEventParams) tempObjects0[0];
            }
            if (certificate != null) {
                int i = FCachedCertificates.indexOf(certificate);
                if (i < 0) {
                    i = FCachedCertificates.getCount();
                    FCachedCertificates.add(certificate, true);
                }

                cert[0] = FCachedCertificates.getCertificate(i);
                if (TSBBoolean.assign(release)) {
                    Object[] tempObjects1 = new Object[]{certificate};
                    SBUtils.freeAndNil(tempObjects1);
                    certificate = (TElX509Certificate) tempObjects1[0];
                }

            }
        }
    }

    /**
     * Lets the handler feed the object for a URI into the hashes itself; with no handler nothing
     * is hashed for that URI.
     */
    final void doFeedObjectByURI(String URI, String ContentType, boolean curOnly, ArrayList hashes) {
        if (FOwner.FOnFeedObjectByURI.method.code != null) {
            FOwner.FOnFeedObjectByURI.invoke(FOwner, this, URI, ContentType, curOnly, hashes);
        }
    }

    final void doValidateObjectByURIWithHash(String URI, String ContentType, int hashAlgorithm, byte[] Hash, TSBBoolean Result) {
        // Validation counts as failed when no handler is assigned. Only a handler can make it
        // pass.
        TSBBoolean.assign(false).fpcDeepCopy(Result);
        if (FOwner.FOnValidateObjectByURIWithHash.method.code != null) {
            TSBBoolean.assign(FOwner.FOnValidateObjectByURIWithHash.invoke(FOwner, this, URI, ContentType, hashAlgorithm, Hash)).fpcDeepCopy(Result);
        }
    }

    /**
     * <p>Copies the certificates extracted from the signature into the storage.</p>
     */
    public final void extractAllCertificates(TElCustomCertStorage storage) {
        extractAllCertificates(storage, false, false, false);
    }

    /**
     * <p>Copies the certificates extracted from the signature into the storage, optionally including TSA,
     * OCSP responder and countersigner certificates.</p>
     */
    public final void extractAllCertificates(TElCustomCertStorage storage, boolean includeTSACertificates,
                                             boolean includeOCSPResponderCertificates, boolean includeCountersignerCertificates) {
        // Copies the cached signature certificates, optionally followed by the TSA and OCSP
        // ranges, into storage and recurses into countersignatures with the same flags. The
        // contains check is skipped when storage was empty at the start, since the cache holds no
        // duplicates. Example with counts 3, 2 and 1: the TSA range is indexes 3 to 4 and the OCSP
        // range index 5.
        boolean found = storage.getCount() > 0;
        int i;
        loadPKICache();
        for (i = 0; i <= FExtractedCertificateCount - 1; i++) {
            if (!found || !storage.contains(FCachedCertificates.getCertificate(i))) {
                storage.add(FCachedCertificates.getCertificate(i), true);
            }
        }

        if (includeTSACertificates) {
            for (i = FExtractedCertificateCount; i <= FExtractedCertificateCount + FExtractedCertificateTSPCount - 1; i++) {
                if (!found || !storage.contains(FCachedCertificates.getCertificate(i))) {
                    storage.add(FCachedCertificates.getCertificate(i), true);
                }
            }
        }

        if (includeOCSPResponderCertificates) {
            for (i = FExtractedCertificateCount + FExtractedCertificateTSPCount; i <= FExtractedCertificateCount + FExtractedCertificateTSPCount + FExtractedCertificateOCSPCount - 1; i++) {
                if (!found || !storage.contains(FCachedCertificates.getCertificate(i))) {
                    storage.add(FCachedCertificates.getCertificate(i), true);
                }
            }
        }

        if (includeCountersignerCertificates) {
            for (i = 0; i <= FCountersignatures.getCount() - 1; i++) {
                ((TElJAdESSignatureInfo) FCountersignatures.getItem(i)).extractAllCertificates(storage, includeTSACertificates, includeOCSPResponderCertificates, includeCountersignerCertificates);
            }

        }
    }

    /**
     * <p>Copies the CRLs extracted from the signature into the storage.</p>
     */
    public final void extractAllCRLs(TElCustomCRLStorage storage) {
        extractAllCRLs(storage, false);
    }

    /**
     * <p>Copies the CRLs extracted from the signature into the storage, optionally including those of countersignatures.</p>
     */
    public final void extractAllCRLs(TElCustomCRLStorage storage, boolean includeCountersignerCRLs) {
        // Copies the extracted CRL range into storage, skipping items storage already held, and
        // recurses into countersignatures on request.
        boolean found = storage.getCount() > 0;
        int i;
        loadPKICache();
        for (i = 0; i <= FExtractedCRLCount - 1; i++) {
            if (!found || storage.indexOf(FCachedCRLs.getCRL(i)) < 0) {
                storage.add(FCachedCRLs.getCRL(i));
            }
        }

        if (includeCountersignerCRLs) {
            for (i = 0; i <= FCountersignatures.getCount() - 1; i++) {
                ((TElJAdESSignatureInfo) FCountersignatures.getItem(i)).extractAllCRLs(storage, includeCountersignerCRLs);
            }

        }
    }

    /**
     * <p>Copies the OCSP responses extracted from the signature into the storage.</p>
     */
    public final void extractAllOCSPResponses(TElOCSPResponseStorage storage) {
        extractAllOCSPResponses(storage, false);
    }

    /**
     * <p>Copies the OCSP responses extracted from the signature into the storage, optionally including those of countersignatures.</p>
     */
    public final void extractAllOCSPResponses(TElOCSPResponseStorage storage, boolean includeCountersignerResponses) {
        // Copies the extracted OCSP response range into storage, skipping items storage already
        // held, and recurses into countersignatures on request.
        boolean found = storage.getCount() > 0;
        int i;
        loadPKICache();
        for (i = 0; i <= FExtractedOCSPResponseCount - 1; i++) {
            if (!found || storage.indexOf(FCachedOCSPResponses.getResponse(i)) < 0) {
                storage.add(FCachedOCSPResponses.getResponse(i));
            }
        }

        if (includeCountersignerResponses) {
            for (i = 0; i <= FCountersignatures.getCount() - 1; i++) {
                ((TElJAdESSignatureInfo) FCountersignatures.getItem(i)).extractAllOCSPResponses(storage, includeCountersignerResponses);
            }

        }
    }

    final void feedDot(ArrayList hashes) {
        int i;
        byte[] dot;
        // The one-byte '.' separator placed between encoded parts of the JWS signing input.
        dot = SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(".", (short) 0));
        for (i = 0; i <= hashes.getCount() - 1; i++) {
            ((TElHashFunction) hashes.getItem(i)).update(dot, 0, dot != null ? dot.length : 0);
        }
        byte[][] tempVar0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar0, 0);
        tempVar0[0] = dot;
        SBUtils.releaseArray(tempVar0);
        dot = tempVar0[0];
    }

    final void feedProtectedHeader(ArrayList hashes) {
        int i;
        byte[] headers;
        // The ASCII bytes of the encoded protected header are hashed, not its decoded JSON.
        headers = SBUtils.bytesOfString(FEncodedHeader);
        for (i = 0; i <= hashes.getCount() - 1; i++) {
            ((TElHashFunction) hashes.getItem(i)).update(headers, 0, headers != null ? headers.length : 0);
        }
        byte[][] tempVar0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar0, 0);
        tempVar0[0] = headers;
        SBUtils.releaseArray(tempVar0);
        headers = tempVar0[0];
    }

    final void feedSignature(ArrayList hashes) {
        int i;
        byte[] sig;
        // The base64url text of the signature value is hashed as bytes, not the decoded signature.
        sig = SBUtils.bytesOfString(FEncodedSignature);
        for (i = 0; i <= hashes.getCount() - 1; i++) {
            ((TElHashFunction) hashes.getItem(i)).update(sig, 0, sig != null ? sig.length : 0);
        }
        byte[][] tempVar0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar0, 0);
        tempVar0[0] = sig;
        SBUtils.releaseArray(tempVar0);
        sig = tempVar0[0];
    }

    /**
     * Feeds the signed data into one hash function, chosen by type ordinal: 0 is the payload (the
     * owner's, or for a countersignature the parent's signature value), 1 is the header block from
     * formatHTTPHeaders, and any other ordinal processes each URI in sigData. URIs are resolved to
     * bytes by doResolveObjectByURI and hashed here, or, when the owner enables the feed event,
     * handed to the handler to update the hash itself. detached carries the b64 setting.
     */
    final void feedSignedData(TElHashFunction hash, TSBJAdESSignedDataType signedData, TElJAdESSigData sigData, boolean detached) {
        byte[] data;
        switch (signedData.fpcOrdinal()) {
            case 0: {
                TElJAdESSignatureInfo tempObj0 = FOwnerSignature;
                if (tempObj0 == null) {
                    data = FOwner.getEncodedPayloadBytes(detached);
                } else {
                    data = tempObj0.getEncodedSignatureBytes(detached);
                }
                hash.update(data, 0, data != null ? data.length : 0);
                byte[][] tempVar0 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar0, 0);
                tempVar0[0] = data;
                SBUtils.releaseArray(tempVar0);
                data = tempVar0[0];
                break;
            }
            case 1: {
                data = formatHTTPHeaders(sigData);
                hash.update(data, 0, data != null ? data.length : 0);
                byte[][] tempVar0 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar0, 0);
                tempVar0[0] = data;
                SBUtils.releaseArray(tempVar0);
                data = tempVar0[0];
                break;
            }
            default: {
                if (!FOwner.getUseFeedObjectByURIEvent()) {
                    int i;
                    for (i = 0; i <= sigData.getParams().getCount() - 1; i++) {
                        data = SBUtils.emptyArray();
                        String contentType;
                        // A URI without a matching content type entry gets an empty content type.
                        if (sigData.getContentTypes().getCount() <= i) {
                            contentType = SBStrUtils.EmptyString;
                        } else {
                            contentType = sigData.getContentTypes().getString(i);
                        }
                        String URI = sigData.getParams().getString(i);
                        byte[][] tempVar0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tempVar0, 0);
                        tempVar0[0] = data;
                        doResolveObjectByURI(URI, contentType, detached, tempVar0);
                        data = tempVar0[0];
                        hash.update(data, 0, data != null ? data.length : 0);
                        byte[][] tempVar1 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tempVar1, 0);
                        tempVar1[0] = data;
                        SBUtils.releaseArray(tempVar1);
                        data = tempVar1[0];
                    }
                } else {
                    ArrayList hashes;
                    hashes = new ArrayList();
                    try {
                        hashes.add_2(hash);
                        int i;
                        for (i = 0; i <= sigData.getParams().getCount() - 1; i++) {
                            String contentType;
                            if (sigData.getContentTypes().getCount() <= i) {
                                contentType = SBStrUtils.EmptyString;
                            } else {
                                contentType = sigData.getContentTypes().getString(i);
                            }
                            doFeedObjectByURI(sigData.getParams().getString(i), contentType, detached, hashes);
                        }

                    } finally {
                        Object[] tempObjects = new Object[]{hashes};
                        SBUtils.freeAndNil(tempObjects);
                        hashes = (ArrayList) tempObjects[0];
                    }

                }
                break;
            }
        }
    }

    /**
     * List form of the method above: the same bytes go to every hash function in hashes, so
     * several digests are built from one read of the data.
     */
    final void feedSignedData(ArrayList hashes, TSBJAdESSignedDataType signedData, TElJAdESSigData sigData, boolean detached) {
        byte[] data;
        int i;
        int j;
        switch (signedData.fpcOrdinal()) {
            case 0: {
                TElJAdESSignatureInfo tempObj0 = FOwnerSignature;
                if (tempObj0 == null) {
                    data = FOwner.getEncodedPayloadBytes(detached);
                } else {
                    data = tempObj0.getEncodedSignatureBytes(detached);
                }
                for (i = 0; i <= hashes.getCount() - 1; i++) {
                    ((TElHashFunction) hashes.getItem(i)).update(data, 0, data != null ? data.length : 0);
                }
                byte[][] tempVar0 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar0, 0);
                tempVar0[0] = data;
                SBUtils.releaseArray(tempVar0);
                data = tempVar0[0];

                break;
            }
            case 1: {
                data = formatHTTPHeaders(sigData);
                for (i = 0; i <= hashes.getCount() - 1; i++) {
                    ((TElHashFunction) hashes.getItem(i)).update(data, 0, data != null ? data.length : 0);
                }
                byte[][] tempVar0 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar0, 0);
                tempVar0[0] = data;
                SBUtils.releaseArray(tempVar0);
                data = tempVar0[0];

                break;
            }
            default: {
                if (!FOwner.getUseFeedObjectByURIEvent()) {
                    for (i = 0; i <= sigData.getParams().getCount() - 1; i++) {
                        data = SBUtils.emptyArray();
                        String contentType;
                        if (sigData.getContentTypes().getCount() <= i) {
                            contentType = SBStrUtils.EmptyString;
                        } else {
                            contentType = sigData.getContentTypes().getString(i);
                        }
                        String URI = sigData.getParams().getString(i);
                        byte[][] tempVar0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tempVar0, 0);
                        tempVar0[0] = data;
                        doResolveObjectByURI(URI, contentType, detached, tempVar0);
                        data = tempVar0[0];
                        for (j = 0; j <= hashes.getCount() - 1; j++) {
                            ((TElHashFunction) hashes.getItem(j)).update(data, 0, data != null ? data.length : 0);
                        }
                        byte[][] tempVar1 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tempVar1, 0);
                        tempVar1[0] = data;
                        SBUtils.releaseArray(tempVar1);
                        data = tempVar1[0];

                    }
                } else {
                    for (i = 0; i <= sigData.getParams().getCount() - 1; i++) {
                        String contentType;
                        if (sigData.getContentTypes().getCount() <= i) {
                            contentType = SBStrUtils.EmptyString;
                        } else {
                            contentType = sigData.getContentTypes().getString(i);
                        }
                        doFeedObjectByURI(sigData.getParams().getString(i), contentType, detached, hashes);
                    }

                }
                break;
            }
        }
    }

    /**
     * Feeds the encoded etsiU strings with an index below timestampID into every hash; -1 or a
     * value beyond the array length means all entries. With claimedOnly false only
     * certificate-identifier and revocation-reference entries count, with true every entry does.
     * Example: etsiU [sigTst, xRefs, rRefs, rfsTst] and timestampID 3 feed xRefs then rRefs when
     * claimedOnly is false, and all three when true. Relies on FUnprotectedEtsiParams being
     * parallel with the etsiU array.
     */
    final void feedUnsignedData(ArrayList hashes, boolean claimedOnly, int timestampID) {
        byte[] data;
        data = new byte[0];
        TElJsonArray arr = null;
        int etsiParamsOffset = 0;
        int i;
        int j;
        // Plain-object entries have no encoded string form to hash, so they are refused.
        if (FEtsiUClearInstance) {
            throw new EElJAdESError("Failed to add timestamp: no canonicalization method defined");
        }

        arr = FUnprotectedHeader.getArrayIfExists("etsiU");
        if (arr == null || arr.getLength() == 0) {
            return;
        }

        if (timestampID == -1 || arr.getLength() < timestampID) {
            timestampID = arr.getLength();
        }

        if (!claimedOnly) {
            // only certificate identifiers and revocation references are hashed here
            for (i = etsiParamsOffset; i <= timestampID - 1; i++) if (FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomCertificateIds || FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomRevocationReferences) {
                data = SBUtils.bytesOfString(arr.getStringValue(i));
                for (j = 0; j <= hashes.getCount() - 1; j++) {
                    ((TElHashFunction) hashes.getItem(j)).update(data, 0, data != null ? data.length : 0);
                }

            }

        } else {
            for (i = etsiParamsOffset; i <= timestampID - 1; i++) {
                data = SBUtils.bytesOfString(arr.getStringValue(i));
                for (j = 0; j <= hashes.getCount() - 1; j++) {
                    ((TElHashFunction) hashes.getItem(j)).update(data, 0, data != null ? data.length : 0);
                }

            }

        }
        byte[][] tempVar0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar0, 0);
        tempVar0[0] = data;
        SBUtils.releaseArray(tempVar0);
        data = tempVar0[0];
    }

	/**
	 * Builds the text signed for HTTP-header signatures: one line per name in the params, joined
	 * by CR LF with none after the last. '(request target)' becomes the lower-cased method, a
	 * space and the path from the request-target handler; any other name becomes 'name: ' in lower
	 * case followed by its handler values joined with ', '. Example: params ['(request target)',
	 * 'Digest'] with POST, /a and values x, y give 'post /a', CR LF, 'digest: x, y', returned as
	 * UTF-8.
	 */
	final byte [] formatHTTPHeaders(TElJAdESSigData data) {
		byte [] result;
		TSBString methodStr;
		TSBString pathStr;
		TElStringList values;
		String stmp;
		String buf;

		methodStr = new TSBString();
		pathStr = new TSBString();
		buf = SBStrUtils.EmptyString;

		values = new TElStringList();

		try {
			for (int i = 0, stop_ = data.getParams().getCount() - 1; i <= stop_; i++) {
				
				// the request target pseudo-header is processed separately
				if (((stmp = data.getParams().getString(i)).equals("(request target)")) ) {
					TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(methodStr);
					TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(pathStr);
					doRetrieveHTTPHeaderRequestTarget(methodStr, pathStr);
					{
						TSBString target = new TSBString();
						TSBString.plus((buf + SBStrUtils.stringToLower(TSBString.assign(methodStr)) + " "), pathStr).fpcDeepCopy(target);
						buf = TSBString.assign(target);
					}
				}
				else {
					// The list is reused per header, so it is cleared before the handler fills it.
					values.clear();
					doRetrieveHTTPHeaderField(stmp, values);
					buf += SBStrUtils.stringToLower(stmp) + ": ";

					// putting all the values in
					for (int j = 0, stop_1 = values.getCount() - 1; j <= stop_1; j++) {
						buf += values.getString(j);
						if (((values.getCount() - 1) > j)) {
							buf += ", ";
						}
					}
				}

				// Line breaks go only between entries, so the block has no trailing CR LF.
				if (((data.getParams().getCount() - 1) > i)) {
					buf += "\r\n";
				}
			}

			result = SBStrUtils.strToUTF8(buf);
		}
		finally {
			Object[] jArr0_ = new Object[] {values};
			SBUtils.freeAndNil(jArr0_); values = ((TElStringList) (jArr0_[0]));
		}

		return result;
	}

	public final int getSignedDataTimestampCount() {
		return FSignedDataTSPInfos.getCount();
	}

	/**
	 * Finds the signing certificate and memoises it: first the first certificate of the
	 * signing-certificate info, swapped for its cached instance when one exists, then a hash
	 * lookup through doCertificateNeeded using the first digest, then retrieval from the info URL.
	 * A null result is stored too, so the search reruns on the next call; clearPKICache also
	 * resets the memo.
	 */
	public final TElX509Certificate getSigningCertificate() {
		TElX509Certificate result;
		TElCertificateLookup lookup;

		result = FCachedSigningCertificate;

		if (((result == null) ) ) {
			loadPKICache();

			if (((FSigningCertificateInfo != null) && (FSigningCertificateInfo.getCertificates().getCount() > 0)) ) {
				result = FSigningCertificateInfo.getCertificates().getCertificate(0);
				if ((FCachedCertificates.indexOf(result) >= 0)) {
					result = FCachedCertificates.getCertificate(FCachedCertificates.indexOf(result));
				}
			}
			else {
				result = null;
			}

			if (((result == null) && (FSigningCertificateInfo != null) && (FSigningCertificateInfo.getDigestCount() > 0)) ) {
				lookup = new TElCertificateLookup(null);
				try {
					lookup.setCriteria(4096);
					lookup.setOptions((short)7);
					lookup.setCertificateHash(FSigningCertificateInfo.getDigestValues(0));
					lookup.setCertificateHashAlgorithm(FSigningCertificateInfo.getDigestAlgorithms(0));

					{
						TElX509Certificate[] rArr0_ = new TElX509Certificate[] {result};
						doCertificateNeeded(lookup, rArr0_); result = rArr0_[0];
					}
				}
				finally {
					Object[] jArr1_ = new Object[] {lookup};
					SBUtils.freeAndNil(jArr1_); lookup = ((TElCertificateLookup) (jArr1_[0]));
				}
			}
			if (((result == null) && (FSigningCertificateInfo != null) && !SBStrUtils.stringIsEmpty(FSigningCertificateInfo.getURL())) ) {
				{
					TElX509Certificate[] rArr2_ = new TElX509Certificate[] {result};
					doRetrieveCertificate(FSigningCertificateInfo.getURL(), null, rArr2_); result = rArr2_[0];
				}
			}
			FCachedSigningCertificate = result;
		}
		return result;
	}

	/**
	 * Callback given to the internally created validator by method name through
	 * TSBCACertificateNeededEvent, so renaming it or changing its parameters breaks issuer lookup.
	 * It searches for the issuer by the certificate's issuer name, adding the authority key
	 * identifier when present, through doCertificateNeeded (cache first, then the handler).
	 */
	final TElX509Certificate handleCACertificateNeeded(TObject sender, TElX509Certificate certificate) {
		TElX509Certificate result;
		TElCertificateLookup lookup;

		result = null;
		lookup = new TElCertificateLookup(null);
		try {
			// First, looking for a cert that matches for RDN:
			lookup.setCriteria(2);
			lookup.setOptions((short)3);

			lookup.getSubjectRDN().assign(certificate.getIssuerRDN());

			// If the certificate has the AKI, adding it to the lookup criteria.
			if (((certificate.getExtensions().getIncluded() & 1) == 1) ) {
				lookup.setCriteria(lookup.getCriteria() + 128);
				lookup.setSubjectKeyIdentifier(certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
			}

			{
				TElX509Certificate[] rArr0_ = new TElX509Certificate[] {result};
				doCertificateNeeded(lookup, rArr0_); result = rArr0_[0];
			}
		}
		finally {
			Object[] jArr1_ = new Object[] {lookup};
			SBUtils.freeAndNil(jArr1_); lookup = ((TElCertificateLookup) (jArr1_[0]));
		}

		return result;
	}

	final TElClientTSPInfo getSignedDataTimestamp(int index) {
		TElClientTSPInfo result;

		// Accepted indexes are 0 to count - 1; others raise error 738563, as in every indexed
		// getter below.
		if (((index < 0) || (FSignedDataTSPInfos.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		result = (TElClientTSPInfo) FSignedDataTSPInfos.getItem(index);
		return result;
	}

	public final int getSignatureTimestampCount() {
		return FSignatureTSPInfos.getCount();
	}

	final TElClientTSPInfo getSignatureTimestamp(int index) {
		TElClientTSPInfo result;

		if (((index < 0) || (FSignatureTSPInfos.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		result = (TElClientTSPInfo) FSignatureTSPInfos.getItem(index);
		return result;
	}

	public final int getRefsOnlyTimestampCount() {
		return FRefsOnlyTSPInfos.getCount();
	}

	final TElClientTSPInfo getRefsOnlyTimestamp(int index) {
		TElClientTSPInfo result;

		if (((index < 0) || (FRefsOnlyTSPInfos.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		result = (TElClientTSPInfo) FRefsOnlyTSPInfos.getItem(index);
		return result;
	}

	public final int getSigAndRefsTimestampCount() {
		return FSigAndRefsTSPInfos.getCount();
	}

	final TElClientTSPInfo getSigAndRefsTimestamp(int index) {
		TElClientTSPInfo result;

		if (((index < 0) || (FSigAndRefsTSPInfos.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		result = (TElClientTSPInfo) FSigAndRefsTSPInfos.getItem(index);
		return result;
	}

	public final int getArchiveTimestampCount() {
		return FArchiveTSPInfos.getCount();
	}

	final TElJAdESSignatureInfo getCountersignature(int index) {
		TElJAdESSignatureInfo result;

		if (((index < 0) || (FCountersignatures.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}
		result = (TElJAdESSignatureInfo) FCountersignatures.getItem(index);
		return result;
	}

	public final int getCountersignatureCount() {
		return FCountersignatures.getCount();
	}

	/**
	 * asBytes true returns the ASCII bytes of the base64url text, used when b64 is set; false
	 * decodes it to the raw signature value.
	 */
	protected final byte [] getEncodedSignatureBytes(boolean asBytes) {
		if (asBytes) {
			return SBUtils.bytesOfString(FEncodedSignature);
		}
		else {
			return SBJWCrypto.base64UrlDecodeBytes(FEncodedSignature);
		}
	}

	final TElClientTSPInfo getArchiveTimestamp(int index) {
		TElClientTSPInfo result;

		if (((index < 0) || (FArchiveTSPInfos.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		result = (TElClientTSPInfo) FArchiveTSPInfos.getItem(index);
		return result;
	}

	/**
	 * Adds the certificate to the cache unless indexOf already finds it there.
	 */
	public static final void addUniqueCert(JAdESVars396 vars, TElX509Certificate cert) {
		if ((vars.owner.FCachedCertificates.indexOf(cert) < 0)) {
			vars.owner.FCachedCertificates.add(cert, true);
		}
	}

	/**
	 * Same as addUniqueCert, then frees the passed object in every case; used for the certificate
	 * objects handed out by the JAdES value objects.
	 */
	public static final void addUniqueCertAndRelease(JAdESVars396 vars, TElX509Certificate cert) {
		try {
			if ((vars.owner.FCachedCertificates.indexOf(cert) < 0)) {
				vars.owner.FCachedCertificates.add(cert, true);
			}
		}
		finally {
			Object[] jArr0_ = new Object[] {cert};
			SBUtils.freeAndNil(jArr0_); cert = ((TElX509Certificate) (jArr0_[0]));
		}
	}

	/**
	 * Adds the signer certificate and embedded certificates of each timestamp whose last
	 * validation result is 0; other or null infos contribute nothing.
	 */
	public static final void extractTimestampCertificates(JAdESVars396 vars, ArrayList list) {
		TElClientTSPInfo tsp;

		for (int i = 0, stop_ = list.getCount() - 1; i <= stop_; i++) {
			tsp = (TElClientTSPInfo) list.getItem(i);

			// Adding Timestamp certificates.
			// N.B. we only process certificates from positively verified
			// timestamps: there is no point in including ones from bogus TSP.
			if (tsp != null && tsp.getLastValidationResult() == 0) {
				addUniqueCert(vars, tsp.getSignerCertificate());

				for (int j = 0, stop_1 = tsp.getCertificates().getCount() - 1; j <= stop_1; j++) {
					addUniqueCert(vars, tsp.getCertificates().getCertificate(j));
				}
			}
		}
	}

	public static final void extractOCSPCertificates(JAdESVars396 vars, TElOCSPResponse response) {
		for (int i = 0, stop_ = response.getCertificates().getCount() - 1; i <= stop_; i++) {
			addUniqueCert(vars, response.getCertificates().getCertificate(i));
		}
	}

	/**
	 * Collects the certificates from the signing certificate info, the signer attributes,
	 * the unprotected ETSI parameters, the timestamps and the embedded OCSP responses into
	 * the certificate cache, and records how many came from each source.
	 */
	final void internalExtractAllCertificates() {
		// The order of the steps defines the cache ranges: FExtractedCertificateCount is taken
		// after the signature's own sources, then the TSA and OCSP counts as differences of the
		// cache size. Responder certificates come only from the first FExtractedOCSPResponseCount
		// cached responses, so internalExtractAllOCSPResponses must run first.
		JAdESVars396 vars;
		TElX509Certificate signingcert;
		TElCertificateLookup lookup;

		vars = new JAdESVars396(); 
		vars.owner = this;

		signingcert = null;

		// N.B. The current implementation adds certificate in the specified order!
		if ((vars.owner.FSigningCertificateInfo != null) ) {
			if ((vars.owner.FSigningCertificateInfo.getCertificates() != null)) {
				for (int i = 0, stop_ = vars.owner.FSigningCertificateInfo.getCertificates().getCount() - 1; i <= stop_; i++) {
					addUniqueCert(vars, vars.owner.FSigningCertificateInfo.getCertificates().getCertificate(i));
				}
			}

			// Digest lookups go through doCertificateNeeded, which caches a certificate found by
			// the handler; the returned reference itself is only kept in a local.
			for (int i = 0, stop_1 = vars.owner.FSigningCertificateInfo.getDigestCount() - 1; i <= stop_1; i++) {
				lookup = new TElCertificateLookup(null);
				try {
					lookup.setCriteria(4096);
					lookup.setOptions((short)7);
					lookup.setCertificateHash(vars.owner.FSigningCertificateInfo.getDigestValues(i));
					lookup.setCertificateHashAlgorithm(vars.owner.FSigningCertificateInfo.getDigestAlgorithms(i));
					{
						TElX509Certificate[] rArr0_ = new TElX509Certificate[] {signingcert};
						vars.owner.doCertificateNeeded(lookup, rArr0_); signingcert = rArr0_[0];
					}
				}
				finally {
					Object[] jArr1_ = new Object[] {lookup};
					SBUtils.freeAndNil(jArr1_); lookup = ((TElCertificateLookup) (jArr1_[0]));
				}
			}
			// The URL is resolved through doRetrieveCertificate with no certId, so a handler's
			// certificate is cached without a match check.
			if ((!SBStrUtils.stringIsEmpty(vars.owner.FSigningCertificateInfo.getURL())) ) {
				{
					TElX509Certificate[] rArr2_ = new TElX509Certificate[] {signingcert};
					vars.owner.doRetrieveCertificate(vars.owner.FSigningCertificateInfo.getURL(), null, rArr2_); signingcert = rArr2_[0];
				}
			}
		}

		// Adding attribute certs
		if (((vars.owner.FSignerAttrs != null) && !(vars.owner.FSignerAttrs.getCertified().isEmpty())) ) {
			for (int i = 0, stop_ = vars.owner.FSignerAttrs.getCertified().getCount() - 1; i <= stop_; i++) {
				if (!(vars.owner.FSignerAttrs.getCertified().getItem(i).getX509AttrCert().isEmpty())) {
					// Owner certificates are wrappers!!! (cert ref count = 1)
					addUniqueCertAndRelease(vars, vars.owner.FSignerAttrs.getCertified().getItem(i).getX509AttrCert().getX509Certificate());
				}
			}
		}

		// Running through the unprotected ETSI parameters
		for (int i = 0, stop_1 = vars.owner.FUnprotectedEtsiParams.getCount() - 1; i <= stop_1; i++) {
			if ((vars.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomCertificateValues) ) {
				{
					/*with*/
					TElJAdESCustomCertificateValues v = (TElJAdESCustomCertificateValues) vars.owner.FUnprotectedEtsiParams.getItem(i);
					for (int j = 0, stop_2 = v.getCount() - 1; j <= stop_2; j++) {
						if (!(v.getItem(j).getX509Cert().isEmpty())) {
							// Owner certificates are wrappers!!! (cert ref count = 1)
							addUniqueCertAndRelease(vars, v.getItem(j).getX509Cert().getX509Certificate());
						}
					}
				}
			}
			else if ((vars.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESTimestampValidationData) ) {
				TElJAdESCustomCertificateValues values = ((TElJAdESTimestampValidationData) vars.owner.FUnprotectedEtsiParams.getItem(i)).getCertificateValues();

				for (int j = 0, stop_3 = values.getCount() - 1; j <= stop_3; j++) {
					if (!(values.getItem(j).getX509Cert().isEmpty())) {
						// Owner certificates are wrappers!!! (cert ref count = 1)
						addUniqueCertAndRelease(vars, values.getItem(j).getX509Cert().getX509Certificate());
					}
				}
			}
			else if ((vars.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomCertificateIds) ) {
				// Referenced certificates are resolved through doRetrieveCertificate, which caches
				// what it finds, so they count towards the extracted range.
				TElJAdESCustomCertificateIds values = (TElJAdESCustomCertificateIds) vars.owner.FUnprotectedEtsiParams.getItem(i);
				for (int j = 0, stop_4 = values.getCount() - 1; j <= stop_4; j++) {
					{
						/*with*/
						{
							TElX509Certificate[] rArr3_ = new TElX509Certificate[] {signingcert};
							vars.owner.doRetrieveCertificate(values.getItem(j).getURI(), values.getItem(j), rArr3_); signingcert = rArr3_[0];
						}
					}
				}
			}
		}

		vars.owner.FExtractedCertificateCount = vars.owner.FCachedCertificates.getCount();

		// Extracting certificates from timestamps
		// N.B. wary to use the indices - values change in the process!
		extractTimestampCertificates(vars, vars.owner.FSignedDataTSPInfos);
		extractTimestampCertificates(vars, vars.owner.FSignatureTSPInfos);
		extractTimestampCertificates(vars, vars.owner.FRefsOnlyTSPInfos);
		extractTimestampCertificates(vars, vars.owner.FSigAndRefsTSPInfos);
		extractTimestampCertificates(vars, vars.owner.FArchiveTSPInfos);
		vars.owner.FExtractedCertificateTSPCount = vars.owner.FCachedCertificates.getCount() - vars.owner.FExtractedCertificateCount;

		// extract certificates from the embedded OCSP responses
		for (int i = 0, stop_5 = vars.owner.FExtractedOCSPResponseCount - 1; i <= stop_5; i++) {
			extractOCSPCertificates(vars, vars.owner.FCachedOCSPResponses.getResponse(i));
		}
		vars.owner.FExtractedCertificateOCSPCount = vars.owner.FCachedCertificates.getCount() - vars.owner.FExtractedCertificateCount - vars.owner.FExtractedCertificateTSPCount;
	}

	public static final void addUniqueCRLAndRelease(JAdESVars401 vars, TElAbstractCRL crl) {
		try {
			if ((vars.owner.FCachedCRLs.indexOf(crl) < 0)) {
				vars.owner.FCachedCRLs.add(crl);
			}
		}
		finally {
			Object[] jArr0_ = new Object[] {crl};
			SBUtils.freeAndNil(jArr0_); crl = ((TElAbstractCRL) (jArr0_[0]));
		}
	}

	/**
	 * Fills the CRL cache from revocation-value entries, the revocation values inside tstVD
	 * entries, and references resolved through doRetrieveCRL (which caches what it finds), then
	 * records the cache size as the extracted CRL range.
	 */
	final void internalExtractAllCRLs() {
		JAdESVars401 context = new JAdESVars401();
		context.owner = this;
		int lastParam = context.owner.FUnprotectedEtsiParams.getCount() - 1;
		if (lastParam >= 0) {
			TElAbstractCRL LCRL = null ;
			for (int i = 0; i <= lastParam; i++) {
				if (context.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomRevocationValues) {
					TElJAdESCustomRevocationValues values = (TElJAdESCustomRevocationValues)context.owner.FUnprotectedEtsiParams.getItem(i);
					for (int j = 0, count = values.getCRLValues().getCount(); j < count; j++) {
						if (!values.getCRLValues().getObject(j).isEmpty())
							addUniqueCRLAndRelease(context, values.getCRLValues().getObject(j).getCRL());
					}
				}
				else 
					if (context.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESTimestampValidationData) {
						TElJAdESCustomRevocationValues values = ((TElJAdESTimestampValidationData)context.owner.FUnprotectedEtsiParams.getItem(i)).getRevocationValues();
						for (int j = 0, count = values.getCRLValues().getCount(); j < count; j++) {
							if (!values.getCRLValues().getObject(j).isEmpty())
								addUniqueCRLAndRelease(context, values.getCRLValues().getObject(j).getCRL());
						}
					}
					else 
						if (context.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomRevocationReferences) {
							TElJAdESCustomRevocationReferences references = (TElJAdESCustomRevocationReferences)context.owner.FUnprotectedEtsiParams.getItem(i);
							for (int j = 0, count = references.getCRLReferences().getCount(); j < count; j++) {
								TElAbstractCRL[] crlHolder = new TElAbstractCRL[] {LCRL};
								context.owner.doRetrieveCRL(references.getCRLReferences().getItem(j).getCRLId().getURI(), references.getCRLReferences().getItem(j), crlHolder);
								LCRL = crlHolder[0];
							}
						}
			}
		}
		context.owner.FExtractedCRLCount = context.owner.FCachedCRLs.getCount();
	}

	public static final void addUniqueOCSPAndRelease(JAdESVars400 o, TElOCSPResponse ocspResponse) {
		try {
			if (o.owner.FCachedOCSPResponses.indexOf(ocspResponse) < 0)
				o.owner.FCachedOCSPResponses.add(ocspResponse);
		} finally {
			Object[] responseHolder = new Object[] {ocspResponse};
			SBUtils.freeAndNil(responseHolder);
			ocspResponse = (TElOCSPResponse)responseHolder[0];
		}
	}

	/**
	 * Same collection as internalExtractAllCRLs for OCSP responses; the final count bounds the
	 * responses whose certificates internalExtractAllCertificates reads.
	 */
	final void internalExtractAllOCSPResponses() {
		JAdESVars400 context = new JAdESVars400();
		context.owner = this;
		int lastParam = context.owner.FUnprotectedEtsiParams.getCount() - 1;
		if (lastParam >= 0) {
			TElOCSPResponse LResponse = null ;
			for (int i = 0; i <= lastParam; i++) {
				if (context.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomRevocationValues) {
					TElJAdESCustomRevocationValues values = (TElJAdESCustomRevocationValues)context.owner.FUnprotectedEtsiParams.getItem(i);
					for (int j = 0, count = values.getOCSPValues().getCount(); j < count; j++) {
						if (!values.getOCSPValues().getObject(j).isEmpty())
							addUniqueOCSPAndRelease(context, values.getOCSPValues().getObject(j).getOCSPResponse());
					}
				}
				else 
					if (context.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESTimestampValidationData) {
						TElJAdESCustomRevocationValues values = ((TElJAdESTimestampValidationData)context.owner.FUnprotectedEtsiParams.getItem(i)).getRevocationValues();
						for (int j = 0, count = values.getOCSPValues().getCount(); j < count; j++) {
							if (!values.getOCSPValues().getObject(j).isEmpty())
								addUniqueOCSPAndRelease(context, values.getOCSPValues().getObject(j).getOCSPResponse());
						}
					}
					else 
						if (context.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomRevocationReferences) {
							TElJAdESCustomRevocationReferences references = (TElJAdESCustomRevocationReferences)context.owner.FUnprotectedEtsiParams.getItem(i);
							for (int j = 0, count = references.getOCSPReferences().getCount(); j < count; j++) {
								TElOCSPResponse[] responseHolder = new TElOCSPResponse[] {LResponse};
								context.owner.doRetrieveOCSPResponse(references.getOCSPReferences().getItem(j).getOCSPId().getURI(), references.getOCSPReferences().getItem(j), responseHolder);
								LResponse = responseHolder[0];
							}
						}
			}
		}
		context.owner.FExtractedOCSPResponseCount = context.owner.FCachedOCSPResponses.getCount();
	}

	/**
	 * Requests timestamps from the TSP clients and adds the resulting tokens to the container.
	 */
	final int performTimestamping(ArrayList Requestors, ArrayList Hashers, TElJAdESTimestampContainer TimestampContainer) {
		// Finishes each hash function once, then for every client picks the digest with the
		// client's algorithm and requests a token into the shared Reply. Each successful reply's
		// CMS becomes a new token in the container. A non-zero code throws error 738571 unless the
		// owner ignores timestamp failures, in which case the first such code is returned and
		// later clients still run; 0 means every request succeeded.
		TElTSPReply Reply = null ;
		int Hasher = 0;
		int Requestor = 0;
		TElByteArrayList Hashes = null ;
		byte[] m = null ;
		int Index = 0;
		int Result = 0;
		Reply = new TElTSPReply();
		// A container with a canonicalization algorithm set is refused before any hash is
		// finished.
		if (!SBStrUtils.stringIsEmpty(TimestampContainer.getCanonicalizationAlgorithm()))
			throw new EElJAdESError("Unknown canonicalization algorithm");
		Hashes = new TElByteArrayList();
		Result = 0;
		try {
			int lastHasher = Hashers.getCount() - 1;
			for (Hasher = 0; Hasher <= lastHasher; Hasher++) {
				Hashes.add(((TElHashFunction)Hashers.getItem(Hasher)).finish());
			}
			int lastRequestor = Requestors.getCount() - 1;
			for (Requestor = 0; Requestor <= lastRequestor; Requestor++) {
				m = SBUtils.emptyArray();
				/* use the digest whose algorithm matches the client's */
				lastHasher = Hashers.getCount() - 1;
				for (Hasher = 0; Hasher <= lastHasher; Hasher++) {
					if (((TElCustomTSPClient)Requestors.getItem(Requestor)).getHashAlgorithm() == ((TElHashFunction)Hashers.getItem(Hasher)).getAlgorithm()) {
						m = Hashes.getItem(Hasher);
						break;
					}
				}
				Index = ((TElCustomTSPClient)Requestors.getItem(Requestor)).timestamp(m, Reply);
				if (Index != 0) {
					if (!FOwner.getIgnoreTimestampFailure())
						throw new EElJAdESError(738571, Index, "Timestamp failed (%d).", Index);
					if (Result == 0)
						Result = Index;
					continue ;
				}
				TElJAdESTimestampToken Token = new TElJAdESTimestampToken();
				TimestampContainer.add(Token);
				Token.setValue(Reply.ReplyCMS);
			}
		}
		finally {
			Object[] hashesHolder = new Object[] {Hashes};
			SBUtils.freeAndNil(hashesHolder);
			Hashes = (TElByteArrayList)hashesHolder[0];
		}
		return Result;
	}

	/**
	 * Saves signature internals to JSON object.
	 */
	protected final void saveToJSON(TElJsonObject output) {
		/* Signature must be in place */
		if ((FEncodedSignature == null ? 0 : FEncodedSignature.length()) == 0)
			throw new EElJAdESError("Failed to save signature: not signed");
		/* Update all cosignatures */
		updateCountersignatures();
		// Countersignatures were re-serialised just above, so the unprotected header written below
		// carries their current form; protected and header are written only when present.
		if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
			output.setStringValue("protected", FEncodedHeader);
		if ((FUnprotectedHeader != null) && (FUnprotectedHeader.getCount() > 0))
			output.setObject("header", FUnprotectedHeader);
		output.setStringValue("signature", FEncodedSignature);
	}

	/**
	 * Updates embedded cosignatures after change.
	 */
	final void updateCountersignatures() {
		// Walks the countersignature tree depth-first, so a changed grandchild is written into its
		// parent before the parent is checked. A countersignature with FUpdated set has its cSig
		// entry rebuilt in place at the same index, in the mode the array uses, and its flag
		// cleared. 'Internal error' means the countersignature is missing from
		// FUnprotectedEtsiParams or the etsiU array is shorter than its index.
		TElJAdESSignatureInfo CSignature = null;
		int CSIndex = 0;
		int Index = 0;
		TElJsonObject Item = null ;
		TElJsonArray ETSIArray = null ;
		TElJsonObject CSigObj = null ;
		int lastCountersignature = FCountersignatures.getCount() - 1;
		for (CSIndex = 0; CSIndex <= lastCountersignature; CSIndex++) {
			CSignature = (TElJAdESSignatureInfo)FCountersignatures.getItem(CSIndex);
			CSignature.updateCountersignatures();
			if (CSignature.FUpdated) {
				if (FUnprotectedHeader == null)
					throw new EElJAdESError("Internal error");
				/* etsiU entries are indexed in parallel with FUnprotectedEtsiParams */
				ETSIArray = FUnprotectedHeader.getArray("etsiU");
				Index = -1;
				int lastParam = FUnprotectedEtsiParams.getCount() - 1;
				for (int i = 0; i <= lastParam; i++) {
					// Identity comparison: the countersignature instance itself is stored in
					// FUnprotectedEtsiParams.
					if (FUnprotectedEtsiParams.getItem(i) == CSignature) {
						Index = i;
						break;
					}
				}
				if ((Index < 0) || (ETSIArray.getLength() <= Index))
					throw new EElJAdESError("Internal error");
				CSigObj = new TElJsonObject();
				Item = new TElJsonObject();
				try {
					Item.setStringValue("payload", FEncodedSignature);
					CSignature.saveToJSON(Item);
					CSigObj.setValue("cSig", Item);
					Item = null ;
					// String mode stores base64url of the serialised object and frees the object;
					// plain mode hands the object to the array.
					if (!FEtsiUClearInstance)
						ETSIArray.setItem(Index, new TElJsonValue(SBJWCrypto.base64UrlEncode(CSigObj.write())));
					else {
						ETSIArray.setItem(Index, CSigObj);
						CSigObj = null ;
					}
				} finally {
					Object[] cSigHolder = new Object[] {CSigObj};
					SBUtils.freeAndNil(cSigHolder);
					CSigObj = (TElJsonObject)cSigHolder[0];
					Object[] itemHolder = new Object[] {Item};
					SBUtils.freeAndNil(itemHolder);
					Item = (TElJsonObject)itemHolder[0];
				}
				CSignature.FUpdated = false;
			}
		}
	}

	/**
	 * Validates this signature.
	 */
	public final TElJAdESVerifierResult validate() {
		// Validates with the certificate found by getSigningCertificate and every check enabled.
		return validate(null , true, true, true);
	}

	/**
	 * Validates this signature.
	 */
	public final TElJAdESVerifierResult validate(TElX509Certificate certificate) {
		return validate(certificate, true, true, true);
	}

	/**
	 * Validates this signature. Allows to select certificate to use and what to verify.
	 */
	public final TElJAdESVerifierResult validate(TElX509Certificate certificate, boolean verifyChain, boolean verifyCosignatures, boolean verifyTimestamps) {
		// Checks in order the signature value, timestamps, the certificate chain and
		// countersignatures, folding each into Validity and Reasons; the start handler may switch
		// off the signature or chain check. Reason bits: 4 no signing certificate, 2 signature
		// check failed, 1 exception absorbed by the default handler, 0x40 a certificate other than
		// the signing one was used, 0x20 and 0x10 chain incomplete or invalid, 0x100 and 0x80
		// countersignatures incomplete or invalid.
		TSBJAdESValidity _internalValidateCountersignatures_CurrentValidity = TSBJAdESValidity.jasvInvalid;
		TElJAdESSignatureValidationStartEventParams Params = null ;
		boolean validateSignature = true;
		TSBJWValidationResult SignatureValidationResult = TSBJWValidationResult.jwvrSuccess;
		TSBJAdESValidity CertificateValidity = TSBJAdESValidity.jasvInvalid;
		int CertificateValidityReason = 0;
		/* Fallback flags */
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		FLastSignatureValidationResult = TSBJWValidationResult.jwvrFailure;
		TElJAdESVerifierResult Result = new TElJAdESVerifierResult();
		FClaimedSigningTime = SBDateUtils.emptyDateTime();
		FFirstArchivalTime = SBDateUtils.emptyDateTime();
		FLastArchivalTime = SBDateUtils.emptyDateTime();
		try {
			loadPKICache();
			if (certificate == null) {
				/* not specified explicitly, let's try use signing certificate */
				certificate = getSigningCertificate();
				if (certificate == null) {
					/* signing certificate missing */
					Result.Reasons = 4;
					Result.Validity = TSBJAdESValidity.jasvInvalid;
					return Result;
				}
			}
			/* firing signature validation start event if it is assigned */
			if (FOwner.FOnSignatureValidationStart.method.code != null) {
				Params = new TElJAdESSignatureValidationStartEventParams();
				try {
					Params.ValidateSignature = true;
					Params.ValidateChain = verifyChain;
					FOwner.FOnSignatureValidationStart.invoke(FOwner, this, FOwnerSignature, Params);
					validateSignature = Params.ValidateSignature;
					verifyChain = Params.ValidateChain;
				} finally {
					Object[] paramsHolder = new Object[] {Params};
					SBUtils.freeAndNil(paramsHolder);
					Params = (TElJAdESSignatureValidationStartEventParams)paramsHolder[0];
				}
			}
			// When the handler switches the signature check off, nothing else is checked and
			// Validity and Reasons are not set here.
			if (!validateSignature) {
				/* signature validation was skipped by the event handler */
				if (FOwner.FOnSignatureValidationResult.method.code != null)
					FOwner.FOnSignatureValidationResult.invoke(FOwner, this, FOwnerSignature, false, TSBCertificateValidity.cvChainUnvalidated, 0);
			}
			else {
				/* Signature validation */
				SignatureValidationResult = internalValidateSignature(certificate);
				// Ordinal 0 of the signature check is the success case.
				if (SignatureValidationResult.fpcOrdinal() == 0) {
					Result.Validity = TSBJAdESValidity.jasvValid;
					Result.Reasons = 0;
					/* the certificate used differs from the signing certificate */
					if ((getSigningCertificate() != null) && (getSigningCertificate() != certificate) && !certificate.equals(getSigningCertificate()))
						Result.Reasons = Result.Reasons | 0x40;
					/* Signature is valid, now timestamp validation */
					if (verifyTimestamps) {
						// Timestamps run before the chain check because they set
						// FFirstArchivalTime, which selects the chain validation time below.
						int[] reasonsHolder = new int[] {Result.Reasons};
						TSBJAdESValidity timestampValidity = internalValidateTimestamps(reasonsHolder);
						Result.Reasons = reasonsHolder[0];
						// Timestamp validity replaces the jasvValid set above;
						// internalValidateTimestamps starts from jasvValid and can only lower it.
						Result.Validity = timestampValidity;
					}
					/* Chain validation */
					if (!verifyChain) {
						// Skipping the chain leaves it unvalidated but counts it as valid.
						// Otherwise the chain is checked at FFirstArchivalTime when that is set
						// and not later than the owner's moment (or no moment is set), else at the
						// owner's moment; e.g. an archive timestamp at T1 and a moment T2 after it
						// check the chain at T1.
						FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
						FLastCertificateValidityReason = 0;
						CertificateValidity = TSBJAdESValidity.jasvValid;
					}
					else 
						CertificateValidity = validateCertificate(certificate, ((!SBDateUtils.isEmptyDateTime(FFirstArchivalTime)) && ((SBDateUtils.isEmptyDateTime(FOwner.getValidationMoment())) || (SBDateUtils.dateTimeCompare(FFirstArchivalTime, FOwner.getValidationMoment()) <= 0))) ? FFirstArchivalTime : FOwner.getValidationMoment());
					/* Validation done, firing result event */
					if (FOwner.FOnSignatureValidationResult.method.code != null)
						FOwner.FOnSignatureValidationResult.invoke(FOwner, this, FOwnerSignature, true, FLastCertificateValidity, FLastCertificateValidityReason);
					/* Update validation information */
					if (CertificateValidity.fpcOrdinal() == 1) {
						// An incomplete chain lowers only a still-valid result; an invalid chain
						// always makes it invalid.
						Result.Reasons = Result.Reasons | 0x20;
						if (Result.Validity.fpcOrdinal() == 2)
							Result.Validity = TSBJAdESValidity.jasvIncomplete;
					}
					else 
						if (CertificateValidity.fpcOrdinal() == 0) {
							Result.Reasons = Result.Reasons | 0x10;
							Result.Validity = TSBJAdESValidity.jasvInvalid;
						}
					/* Cosignature validation */
					if (verifyCosignatures) {
						int[] cosignatureReasons = new int[] {0};
						// Each countersignature is validated recursively, with its own signing
						// certificate and all checks enabled.
						_internalValidateCountersignatures_CurrentValidity = internalValidateCountersignatures(cosignatureReasons);
						CertificateValidityReason = cosignatureReasons[0];
						if (_internalValidateCountersignatures_CurrentValidity.fpcOrdinal() == 1) {
							Result.Reasons = Result.Reasons | 0x100;
							if (Result.Validity.fpcOrdinal() == 2)
								Result.Validity = TSBJAdESValidity.jasvIncomplete;
						}
						else 
							if (_internalValidateCountersignatures_CurrentValidity.fpcOrdinal() == 0) {
								Result.Reasons = Result.Reasons | 0x80;
								Result.Validity = TSBJAdESValidity.jasvInvalid;
							}
					}
				}
				else {
					/* invalid signature */
					Result.Reasons = 2;
					Result.Validity = TSBJAdESValidity.jasvInvalid;
					/* Validation done, firing result event (with negative results) */
					if (FOwner.FOnSignatureValidationResult.method.code != null)
						FOwner.FOnSignatureValidationResult.invoke(FOwner, this, FOwnerSignature, false, TSBCertificateValidity.cvChainUnvalidated, 0);
				}
			}
		}
		catch (Exception E) {
			// When the default handler does not ask for a rethrow, the exception becomes an
			// invalid result with reason 1.
			if (SBBaseClasses.defaultExceptionHandler(E, FOwner.getInternalObjectID()))
				throw E;
			else {
				Result.Reasons = 1;
				Result.Validity = TSBJAdESValidity.jasvInvalid;
			}
		}
		return Result;
	}

	/**
	 * Validates chain for the signer certificate or other certificate.
	 */
	final TSBJAdESValidity validateCertificate(TElX509Certificate certificate, java.util.Date Time) {
		TSBJAdESValidity Result = TSBJAdESValidity.jasvInvalid;
		// Chain check without collecting anything: all three output storages are null.
		return validateCertificateAndCollectRevocationInfo(certificate, Time, null , null , null );
	}

  final TSBJAdESValidity validateCertificateAndCollectRevocationInfo(TElX509Certificate cert, Date validationTime, TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspStorage)  {
   // Validates cert's chain at validationTime, or the current UTC time when that is empty, and
   // records the validator's outcome in the last-validity fields. The storages work both ways:
   // their contents are offered as known data, and afterwards every certificate, CRL and OCSP
   // response the validator used is added to them when absent and to the PKI cache. Validity
   // ordinal 0 gives jasvValid, 2 gives jasvInvalid and any other jasvIncomplete; a null cert
   // gives jasvInvalid.
   TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
      TSBCertificateValidity validity = TSBCertificateValidity.cvOk;
      int reason = 0;
      if (cert != null)
      {
        result = TSBJAdESValidity.jasvIncomplete;
        validity = TSBCertificateValidity.cvChainUnvalidated;
        reason = 0;
        loadPKICache();
        // The owner's validator, when set, is used as configured: the setup block below is skipped
        // and it is not freed at the end. Otherwise a temporary validator is built and freed in
        // finally.
        TElX509CertificateValidator validator = ((FOwner.getCertificateValidator() == null)
        ? new TElX509CertificateValidator(null) : FOwner.getCertificateValidator());
       try
        {
          // Prepare validator 
          if (FOwner.getCertificateValidator() == null)
          {
            validator.setCheckCRL(true);
            validator.setCheckOCSP(true);
            validator.setOfflineMode(FOwner.getOfflineMode());

            if (FOwner.getIgnoreChainValidationErrors())
            {
              // relax the validation when chain validation errors are ignored 

              validator.setMandatoryCRLCheck(false);
              validator.setMandatoryOCSPCheck(false);
              validator.setMandatoryRevocationCheck(false);
              validator.setCheckValidityPeriodForTrusted(false);
              validator.setIgnoreCAKeyUsage(true);
              validator.setValidateInvalidCertificates(true);
              validator.setForceCompleteChainValidationForTrusted(false);
              validator.setImplicitlyTrustSelfSignedCertificates(true);
            }

            // Known certificates 
            if (certStorage != null && certStorage.getCount() > 0)
            {
             validator.addKnownCertificates(certStorage);
            }

            // Known CRLs 
            if (crlStorage != null && crlStorage.getCount() > 0)
            {
             validator.addKnownCRLs(crlStorage);
            }

            // Known OCSP responses 
            if (ocspStorage != null)
            {
              for(int i = 0, stop = ocspStorage.getCount() - 1; i <= stop; i++)
                validator.addKnownOCSPResponses(ocspStorage.getResponse(i));
            }

            // Issuer Certificates 
            final TSBCACertificateNeededEvent caCertificateNeededEvent = new TSBCACertificateNeededEvent(this, "handleCACertificateNeeded", new Class[] {TObject.class, TElX509Certificate.class});
            // Registered by method name, so handleCACertificateNeeded must keep its name and
            // parameter types.
            validator.setOnCACertificateNeeded(caCertificateNeededEvent);
          }

          // Cached certificates 
         validator.addKnownCertificates(FCachedCertificates);

          // Cached CRLs 
         validator.addKnownCRLs(FCachedCRLs);

          // Cached OCSP responses 
          for(int i = 0, stop = FCachedOCSPResponses.getCount() - 1; i <= stop; i++)
            validator.addKnownOCSPResponses(FCachedOCSPResponses.getResponse(i));

          // Trusted certificates 
          if (FOwner.getTrustedCertificates() != null)
            validator.addTrustedCertificates(FOwner.getTrustedCertificates());

          // Call Validate Event 
          doBeforeCertificateValidate(cert, validator);

          // Validate 
            try
            {
              validator.setCacheValidationResults(false);

              Date actualValidationTime = ((!SBDateUtils.isEmptyDateTime(validationTime))
              ? validationTime : SBDateUtils.dateTimeUtcNow());
              TElX509CertificateValidateResult validateResult = new TElX509CertificateValidateResult();
              try
              {
                validator.validate(cert, null, FOwner.getForceCompleteChainValidation(), actualValidationTime, validateResult);
                validity = validateResult.Validity;
                reason = validateResult.Reason;
              }
              finally
              {
               Object[] validateResultRef = {validateResult};
               SBUtils.freeAndNil(validateResultRef);
               validateResult = (TElX509CertificateValidateResult) validateResultRef[0];
              }
            }
            catch(Exception e)
            {
                // An exception is rethrown when the default handler asks for it or chain errors
                // are not ignored, after the after-validate event and the last-validity fields
                // record cvInvalid with reason 1. Otherwise validity keeps its cvChainUnvalidated
                // value and goes through the mapping below.
                if (SBBaseClasses.defaultExceptionHandler(e, FOwner.getInternalObjectID()) || !FOwner.getIgnoreChainValidationErrors())
                {
                  doAfterCertificateValidate(cert, validator, TSBCertificateValidity.cvInvalid, 1);
                  FLastCertificateValidity = TSBCertificateValidity.cvInvalid;
                  FLastCertificateValidityReason = 1;

                  // Report the failure and re-throw the exception 
                  throw e;
                }
            }
            doAfterCertificateValidate(cert, validator, validity, reason);

            FLastCertificateValidity = validity;
            FLastCertificateValidityReason = reason;
            switch (validity.fpcOrdinal())
            {
              case 0:
                result = TSBJAdESValidity.jasvValid;
              break;
              case 2:
                result = TSBJAdESValidity.jasvInvalid;
              break;
              default:
                result = TSBJAdESValidity.jasvIncomplete;
              break;
            }

            // After the validation, update local caches 
            // Certificates 
            if (certStorage != null)
            {
              // Used certificates go to the caller's storage only when absent, so items from
              // several calls accumulate without repeats.
              for(int i = 0, stop = validator.getUsedCertificates().getCount() - 1; i <= stop; i++)
              {
                if (certStorage.indexOf(validator.getUsedCertificates().getCertificate(i)) < 0)
                  certStorage.add(validator.getUsedCertificates().getCertificate(i), true);
              }

            }

           // The cache also gains every used certificate, after the extracted ranges, so later
           // lookups and validations reuse it.
           for(int i = 0, stop = validator.getUsedCertificates().getCount() - 1; i <= stop; i++)
              if (FCachedCertificates.indexOf(validator.getUsedCertificates().getCertificate(i)) < 0)
               FCachedCertificates.add(validator.getUsedCertificates().getCertificate(i), true);

            // CRLs 
            if (crlStorage != null)
            {
              for(int i = 0, stop = validator.getUsedCRLs().getCount() - 1; i <= stop; i++)
              {
                if (crlStorage.indexOf(validator.getUsedCRLs().getCRL(i)) < 0)
                  crlStorage.add(validator.getUsedCRLs().getCRL(i));
              }

            }

           for(int i = 0, stop = validator.getUsedCRLs().getCount() - 1; i <= stop; i++)
            {
              if (FCachedCRLs.indexOf(validator.getUsedCRLs().getCRL(i)) < 0)
                FCachedCRLs.add(validator.getUsedCRLs().getCRL(i));
            }
                                          
            // OCSPs 
            for(int i = 0, stop = validator.getUsedOCSPResponses().getCount() - 1; i <= stop; i++)
            {
             // Used OCSP responses are added to the caller's storage when one was given and to the
             // cache, each only when absent.
             final TElOCSPResponse o = ((TElOCSPResponse) (validator.getUsedOCSPResponses().getItem(i)));
              if (ocspStorage != null)
              {
                if (ocspStorage.indexOf(o) < 0)
                  ocspStorage.add(o);
              }

              if (FCachedOCSPResponses.indexOf(o) < 0)
               FCachedOCSPResponses.add(o);
            }
        }
        finally
        {
         if (FOwner.getCertificateValidator() == null)
         {
          Object[] validatorRef = {validator};
          SBUtils.freeAndNil(validatorRef);
          validator = (TElX509CertificateValidator) validatorRef[0];
         }
        }

      }
      else
      {
        result = TSBJAdESValidity.jasvInvalid;
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;
      }
      return result;
  }

  public static final TElJsonObject createCertificateThumbprintObject(JAdESVars424 nestedVars, TElX509Certificate cert, int digestAlgorithm)  {
   // Builds {digAlg, digVal} with the algorithm name from SBJAdESCore and the base64url
   // certificate hash; the object is freed if building throws.
   TElJsonObject result = new TElJsonObject();
   try
    {
      result.setStringValue("digAlg", SBJAdESCore.jAdESHashAlgorithmToString(digestAlgorithm));
      result.setStringValue("digVal", SBJWCrypto.base64UrlEncodeBytes(cert.getCertificateHash(digestAlgorithm)));
      return result;
    }
    catch(Throwable e)
    {
      Object[] resultRef = {result};
      SBUtils.freeAndNil(resultRef);
      result = (TElJsonObject) resultRef[0];
      throw e;
    }
  }

  public static final void addCertificateThumbprintToHeader(JAdESVars424 nestedVars, TElJsonObject header, TElJsonArray crititems, TElX509Certificate cert, int digestAlgorithm)  {
   // 28929 and 28932 get the dedicated x5t and x5t#S256 members, filled from the certificate's
   // SHA-1 and SHA-256 hashes; any other algorithm uses an x5t#o object, which is also listed in
   // crit.
   switch (digestAlgorithm)
    {
      case 28929:
        header.setStringValue("x5t", SBJWCrypto.base64UrlEncodeBytes(SBBufferUtils.digestToByteArray160(cert.getHashSHA1())));
      break;
      case 28932:
        header.setStringValue("x5t#S256", SBJWCrypto.base64UrlEncodeBytes(SBBufferUtils.digestToByteArray256(cert.getHashSHA256())));
      break;
      default:
        header.setValue("x5t#o", createCertificateThumbprintObject(nestedVars, cert, digestAlgorithm));
        crititems.append("x5t#o");
      break;
    }
  }

  // Internal signing routine that signs with a single certificate. 
  protected final void internalSign(TElX509Certificate cert, TElCustomCertStorage chain, TElJAdESSignatureSettings settings)  {
   // Signing runs in three stages: signed-data timestamps are obtained first because they go into
   // the protected header as adoTst, then the header is built and base64url-encoded, then the hash
   // of the encoded header, a dot and the signed data is signed by the owner's JWS engine. load
   // finally parses the produced header back, so this instance's fields describe the new
   // signature.
   final JAdESVars424 nestedVars = new JAdESVars424();
      TSBJWSignAlgorithm jwsign = TSBJWSignAlgorithm.jwsalUnknown;
      if (cert == null)
        throw new EElJAdESError("No certificate available.");
      // Determine used algorithm 
      jwsign = settings.getAlgorithm();
      // With no algorithm in the settings one is chosen from the certificate's key algorithm, the
      // settings' hash algorithm and the PSS setting; error 738568 when none fits.
      if (jwsign.fpcOrdinal() == 0/* jwsalUnknown */)
      {
        jwsign = SBJWCrypto.chooseJWSignAlgorithmByCertificateAlgorithm(cert.getPublicKeyAlgorithm(), settings.getHashAlgorithm(), settings.getUsePSS());
        if (jwsign.fpcOrdinal() == 0/* jwsalUnknown */)
          throw new EElJAdESError(738568, "Unknown signing algorithm");
      }

      // Four algorithm ordinals are refused for signing with error 738569.
      if (((jwsign.fpcOrdinal() == 16) || (jwsign.fpcOrdinal() == 1) || (jwsign.fpcOrdinal() == 2)) || (jwsign.fpcOrdinal() == 3))
      {
        throw new EElJAdESError(738569, "Invalid signing algorithm");
      }

      // The b64 value of the settings must agree with the one detected for the content 
      if (settings.getSignedDataType().fpcOrdinal() == 0 && FOwner.getPayloadBase64() != settings.getPayloadBase64())
      {
        // A mismatch is fatal only when the owner can detect the payload encoding and its value
        // still differs after detection.
        if (FOwner.detectPayloadBase64AndContent() && FOwner.getPayloadBase64() != settings.getPayloadBase64())
          throw new EElJAdESError("Invalid PayloadBase64 value (b64 header parameter)");

      }

      if (settings.getSignedDataType().fpcOrdinal() == 1)
      {
        // this signed data type is never base64url-encoded 
        settings.setPayloadBase64(false);
      }

      String encodedHeader = "";
      byte[] encodedCert = SBUtils.emptyArray();
      TElJsonObject jsonHeader  = new TElJsonObject();

      // names of the header parameters listed in "crit" 
      TElJsonArray critical  = new TElJsonArray();
        // timestamps over the signed data 
        TElJAdESTimestampContainer signaturetimestamps = null;
        try
        {
          // With no signed-data TSP clients there is no adoTst member.
          if (settings.FSignedDataTSPClients.getCount() <= 0/* FSignedDataTSPClients.Count */)
            signaturetimestamps = null;
          else
          {
            signaturetimestamps = new TElJAdESSignedDataTimestamps();
            ArrayList hashFuncs = new ArrayList();
            try
            {
              addUniqueHashFuncs(settings.FSignedDataTSPClients, hashFuncs);

              // We should feed here signed data into each hash function 
              feedSignedData(hashFuncs, settings.getSignedDataType(), settings.getSignedData(), settings.getPayloadBase64());

              // performTimestamping throws on a failed request unless failures are ignored; only
              // successful tokens reach adoTst.
              performTimestamping(settings.FSignedDataTSPClients, hashFuncs, signaturetimestamps);
            }
            finally
            {
              SBJAdES.clearHashFuncs(hashFuncs);
              Object[] hashFuncsRef = {hashFuncs};
              SBUtils.freeAndNil(hashFuncsRef);
              hashFuncs = (ArrayList) hashFuncsRef[0];
            }
          }

          // Caller-supplied protected header members are copied first, and the known members are
          // set afterwards.
          if (settings.FProtectedHeader != null/* FProtectedHeader <> nil */ && settings.FProtectedHeader.getCount() > 0/* FProtectedHeader.Count > 0 */)
           jsonHeader.assign(settings.FProtectedHeader);

          // add known parameters 
          jsonHeader.setStringValue("alg", SBJWCrypto.jwSignAlgorithmToString(jwsign));
          // b64 is written, and listed in crit, only when false; an absent b64 is read back as
          // true by load.
          if (!settings.getPayloadBase64())
          {
           jsonHeader.setBooleanValue("b64", settings.getPayloadBase64());
            critical.append("b64");
          }

          // KeyId 
          if (!SBStrUtils.stringIsEmpty(settings.getCustomKeyId()))
          {
           jsonHeader.setStringValue("kid", settings.getCustomKeyId());
          }
          else if (settings.getSigningCertIncludeIssuerSerial())
          {
            // issuer and serial number are not written to the header 
          }

          // URL-attributes 
          SBJWCrypto.saveStringToJSON(jsonHeader, "x5u", settings.getSigningCertURL());

          // x5c 
          if (settings.getSigningCertIncludeValue() || settings.getSigningChainIncludeValues() && chain != null && chain.getCount() > 0/* chain.Count */)
          {
            // The enclosing condition reads as signer value wanted, or chain values wanted with a
            // non-null, non-empty chain, since && binds tighter than ||. Entries are standard
            // base64 of the certificate encodings, signer first, then the chain in storage order.
            final TElJsonArray x5c = new TElJsonArray();
            jsonHeader.setValue("x5c", x5c);
            if (settings.getSigningCertIncludeValue())
            {
              encodedCert = cert.getCertificateBinary();
              x5c.append(SBEncoding.base64EncodeArray(encodedCert, false));
            }

            if (settings.getSigningChainIncludeValues() && chain != null/* chain <> nil */)
            {
              for(int i = 0, stop = chain.getCount() - 1; i <= stop; i++)
              {
                encodedCert = chain.getCertificate(i).getCertificateBinary();
                x5c.append(SBEncoding.base64EncodeArray(encodedCert, false));
              }

            }
          }

          // Same precedence as for x5c. Exactly one thumbprint goes to a dedicated header member
          // through addCertificateThumbprintToHeader, more than one go to a sigX5ts array that is
          // listed in crit.
          if (settings.getSigningCertIncludeThumbprint() || settings.getSigningChainIncludeThumbprints() && chain != null/* chain <> nil */ && chain.getCount() > 0)
          {
            // number of thumbprints to include 
            int totalata = 0;
            // Example: a signer thumbprint plus a two-certificate chain give 3, so sigX5ts is
            // used; a signer thumbprint alone gives 1 and a dedicated member is written.
            if (settings.getSigningCertIncludeThumbprint())
              totalata++;
            if (settings.getSigningChainIncludeThumbprints() && chain != null/* chain <> nil */)
              totalata += chain.getCount();
                          
            if (totalata != 1)
            {
              final TElJsonArray thumbs = new TElJsonArray();
              jsonHeader.setValue("sigX5ts", thumbs);
              if (settings.getSigningCertIncludeThumbprint())
                thumbs.append(createCertificateThumbprintObject(nestedVars, cert, settings.getSigningCertDigestAlgorithm()));

              for(int i = 0, stop = chain.getCount() - 1; i <= stop; i++)
                thumbs.append(createCertificateThumbprintObject(nestedVars, chain.getCertificate(i), settings.getSigningChainDigestAlgorithm()));

              critical.append("sigX5ts");
            }
            else
            {
              // a single thumbprint goes to the dedicated header fields 
              if (!(settings.getSigningCertIncludeThumbprint()))
                addCertificateThumbprintToHeader(nestedVars, jsonHeader, critical, chain.getCertificate(0), settings.getSigningChainDigestAlgorithm());
              else
                addCertificateThumbprintToHeader(nestedVars, jsonHeader, critical, cert, settings.getSigningCertDigestAlgorithm());
            }
          }

          // typ 
          SBJWCrypto.saveStringToJSON(jsonHeader, "typ", settings.getObjectType());

          // cty 
          if (!SBStrUtils.stringIsEmpty(settings.getContentType()))
          {
           jsonHeader.setStringValue("cty", settings.getContentType());
          }
          else if (settings.getSignedDataType().fpcOrdinal() == 0)
          {
            SBJWCrypto.saveStringToJSON(jsonHeader, "cty", FOwner.getContentType());
          }

          // sigT 
          if (!SBDateUtils.isEmptyDateTime(settings.getClaimedSigningTime()))
          {
            jsonHeader.setStringValue("sigT", SBDateUtils.dateTimeToISO8601Time(settings.getClaimedSigningTime(), false));
            critical.append("sigT");
          }

          // srCms 
          if (settings.FSignerCommitments != null/* FSignerCommitments <> nil */ && !settings.FSignerCommitments.isEmpty())
          {
            jsonHeader.setValue("srCms", settings.FSignerCommitments.saveToJSON(settings.getJAdESVersion()));
            critical.append("srCms");
          }

          // sigPl 
          if (settings.FProductionPlace != null/* FProductionPlace <> nil */ && !settings.FProductionPlace.isEmpty())
          {
            jsonHeader.setValue("sigPl", settings.FProductionPlace.saveToJSON(settings.getJAdESVersion()));
            critical.append("sigPl");
          }

          // srAts 
          if (settings.FSignerAttrs != null/* FSignerAttrs <> nil */ && !settings.FSignerAttrs.isEmpty())
          {
            jsonHeader.setValue("srAts", settings.FSignerAttrs.saveToJSON(settings.getJAdESVersion()));
            critical.append("srAts");
          }

          // adoTst 
          if (signaturetimestamps != null/* signaturetimestamps <> nil */ && !(signaturetimestamps.isEmpty()))
          {
            jsonHeader.setValue("adoTst", signaturetimestamps.saveToJSON(settings.getJAdESVersion()));
            critical.append("adoTst");
          }

          // sigPId 
          if (settings.FPolicyId != null/* FPolicyId <> nil */ && !settings.FPolicyId.isEmpty())
          {
            jsonHeader.setValue("sigPId", settings.FPolicyId.saveToJSON(settings.getJAdESVersion()));
            critical.append("sigPId");
          }

          // sigD 
          if (settings.FSignedData != null/* FSignedData <> nil */ && !settings.FSignedData.isEmpty())
          {
            jsonHeader.setValue("sigD", settings.FSignedData.saveToJSON(settings.getJAdESVersion()));
            critical.append("sigD");
          }

          // Final work with header 
          if (critical.getLength() > 0/* critical.Length > 0 */)
           jsonHeader.setArray("crit", critical);
          // Only the encoded header string leaves this block; the JSON objects and the timestamp
          // container are freed in finally.
          encodedHeader = SBJWCrypto.base64UrlEncode(jsonHeader.write());
        }
        finally
        {
         Object[] jsonHeaderRef = {jsonHeader};
         SBUtils.freeAndNil(jsonHeaderRef);
         jsonHeader = (TElJsonObject) jsonHeaderRef[0];
         Object[] criticalRef = {critical};
         SBUtils.freeAndNil(criticalRef);
         critical = (TElJsonArray) criticalRef[0];
         Object[] timestampsRef = {signaturetimestamps};
         SBUtils.freeAndNil(timestampsRef);
         signaturetimestamps = (TElJAdESSignedDataTimestamps) timestampsRef[0];

        final byte[][] encodedCertRef = new byte[1][];
        system.fpc_initialize_array_dynarr(encodedCertRef, 0);
        encodedCertRef[0] = encodedCert;
        SBUtils.releaseArray(encodedCertRef);
        encodedCert = encodedCertRef[0];

        }


      // The digest algorithm comes from SignAlgHashAlg indexed by the chosen algorithm's ordinal,
      // so it follows the signature algorithm.
      TElHashFunction signaturehf = new TElHashFunction(SBJAdES.SignAlgHashAlg[jwsign.fpcOrdinal()], (TElCPParameters) null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
      String signature;
      try
      {
        byte[] asciidata = SBUtils.bytesOfString(encodedHeader);

        signaturehf.update(asciidata, 0, (asciidata != null) ? asciidata.length : 0);
        final byte[][] asciidataRef = new byte[1][];
        system.fpc_initialize_array_dynarr(asciidataRef, 0);
        asciidataRef[0] = asciidata;
        SBUtils.releaseArray(asciidataRef);
        asciidata = asciidataRef[0];
        // The literal '.' is one byte, hence the fixed length 1.
        signaturehf.update(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(".", (short) 0)), 0, 1);

        // Feed the signed data into the hash 
        if (settings.getSignedDataType().fpcOrdinal() != 3)
         feedSignedData(signaturehf, settings.getSignedDataType(), settings.getSignedData(), settings.getPayloadBase64());

        // For signed data type ordinal 3 the signed-data feed above is skipped, so the signature
        // covers only the header and the dot; its objects are checked through the sigD hash values
        // at validation.
        signature = ((TElJWSignatureEx) (FOwner.FJWS)).signCalc(signaturehf.finish(), true, jwsign, cert);
      }
      finally
      {
       Object[] signaturehfRef = {signaturehf};
       SBUtils.freeAndNil(signaturehfRef);
       signaturehf = (TElHashFunction) signaturehfRef[0];
      }

      // Reloading from the produced strings sets algorithm, b64, signer info and etsiU state
      // exactly as for a parsed signature; load clones settings.FUnprotectedHeader when it is
      // non-null.
      load(encodedHeader, signature, settings.FUnprotectedHeader);
  }

	final TSBJAdESValidity internalValidateCountersignatures(int[] reasons)
	{
		// Validates each countersignature and combines the results: an invalid one makes the
		// result invalid for good, an incomplete one lowers a valid result to incomplete.
		// reasons[0] receives the OR of all countersignature reason bits, plus 8 for each whose
		// payload does not match this signature. An empty list returns jasvValid with reasons 0.
		TSBJAdESValidity result;
		int i;
		TElJAdESSignatureInfo Countersignature;
		TElJAdESVerifierResult LCountersignatureResult;
	
		result = TSBJAdESValidity.jasvValid;
		reasons[0] = 0;
		for (i = 0; i < FCountersignatures.getCount(); i++)
		{
			Countersignature = (TElJAdESSignatureInfo)(FCountersignatures.getItem(i));
			LCountersignatureResult = Countersignature.validate();
			if (Countersignature.FInvalidPayload)
			{
				LCountersignatureResult.Validity = TSBJAdESValidity.jasvInvalid;
				// reason bit for an invalid payload
				LCountersignatureResult.Reasons = LCountersignatureResult.Reasons | 8;
			}
	
			reasons[0] |= LCountersignatureResult.Reasons;
			switch (LCountersignatureResult.Validity)
			{
				case jasvInvalid:
					// jasvInvalid is final
					result = TSBJAdESValidity.jasvInvalid;
					break;

				case jasvIncomplete:
					// Try to return jasvIncomplete if jasvValid was previously observed
					if (result == TSBJAdESValidity.jasvValid)
						result = TSBJAdESValidity.jasvIncomplete;
					break;
				default:
					break;
			}
			
		}
        return result;
	}

	final TSBJWValidationResult internalValidateSignature(TElX509Certificate SigningCertificate)
	{
		// Recomputes the hash of the JWS signing input (encoded header, a dot, the signed data)
		// and checks it against the decoded signature value with SigningCertificate. For type
		// ordinal 3 a passing check also needs one hash value per URI, each confirmed by the
		// validate-by-hash handler; with no handler or a count mismatch the result is jwvrFailure.
		// FLastSignatureValidationResult keeps jwvrFailure when an exception escapes.
		TSBJWValidationResult result;
		TElHashFunction HF;
		TSBBoolean pmatch;
		int pi;
		String DetachedPayloadContentType;
	
		pmatch = new TSBBoolean();
		result = TSBJWValidationResult.jwvrSuccess;
		FLastSignatureValidationResult = TSBJWValidationResult.jwvrFailure;
		if (FAlgorithm.fpcOrdinal() == 0)
			throw new EElJAdESError(738568, "Unknown signing algorithm");

		HF = new TElHashFunction(SBJAdES.SignAlgHashAlg[FAlgorithm.fpcOrdinal()], (TElCPParameters)null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider)null);
		try
		{
			byte[] HFbuf1;
			HFbuf1 = SBUtils.bytesOfString(FEncodedHeader);
			HF.update(HFbuf1,
				0, HFbuf1 != null ? HFbuf1.length : 0);
			byte[][] HFbuf1t;
			HFbuf1t = new byte[1][];
			system.fpc_initialize_array_dynarr(HFbuf1t, 0);
			HFbuf1t[0] = HFbuf1;
			SBUtils.releaseArray(HFbuf1t);
			HFbuf1 = HFbuf1t[0];
		
			byte[] HFbuf2;
			HFbuf2 = SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(".", (short)0));
			HF.update(HFbuf2,
				0, 1);
			if (FSignedDataType.fpcOrdinal() != 3)
				feedSignedData(HF, FSignedDataType, FSignedData, 
					FPayloadBase64);
			result = ((TElJWSignatureEx)FOwner.FJWS).validateCalc(HF.finish(), true, SBJWCrypto.base64UrlDecodeBytes(FEncodedSignature), FAlgorithm, SigningCertificate);
			if ((result.fpcOrdinal() == 0) && (FSignedDataType.fpcOrdinal() == 3))
			{
				if (FSignedData.getHashValues().getCount() == FSignedData.getParams().getCount())
				{
					for (pi = 0; pi < FSignedData.getParams().getCount(); pi++)
					{
						if (FSignedData.getContentTypes().getCount() > pi)
							DetachedPayloadContentType = FSignedData.getContentTypes().getString(pi);
						else
							DetachedPayloadContentType = SBStrUtils.EmptyString;
						TSBBoolean.assign(false).fpcDeepCopy(pmatch);
						doValidateObjectByURIWithHash(FSignedData.getParams().getString(pi), DetachedPayloadContentType, FSignedData.getHashAlgorithm(), FSignedData.getHashValues().getItem(pi), pmatch);
						if (TSBBoolean.not(pmatch))
						{
							result = TSBJWValidationResult.jwvrFailure;
							break;
						}
					}
				}
				else
					result = TSBJWValidationResult.jwvrFailure;
			}
	
			FLastSignatureValidationResult = result;
		}
		finally
		{
            Object[] HFt;
            HFt = new Object[]{ HF };
			SBUtils.freeAndNil(HFt);
            HF = (TElHashFunction)HFt[0];
		}
        return result;
	}

    public static final void addUniqueHashFuncsFromTSPInfo(JAdESVars404 nested, ArrayList AInfos, ArrayList AHashFuncs)
    {
        // Like addUniqueHashFuncs, but takes the algorithms from existing timestamp infos, so each
        // digest needed for validation is computed once per class.
        int i;
        TElClientTSPInfo CurrInfo;
        int i2;

        for (i = 0; i < AInfos.getCount(); i++)
        {
            CurrInfo = (TElClientTSPInfo)(TObject)AInfos.getItem(i);

            boolean elwcfRes = false;
            for (i2 = 0; i2 < AHashFuncs.getCount(); i2++)
            {
                if (CurrInfo.getHashAlgorithm() == ((TElHashFunction)AHashFuncs.getItem(i2)).getAlgorithm())
                {
                    elwcfRes = true;
                    break;
                }
            }

            if (!elwcfRes)
                AHashFuncs.add_2(new TElHashFunction(CurrInfo.getHashAlgorithm(), (TElCPParameters)null, nested.signature.FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider)null));
        }	
    }

    public static final TElHashFunction cloneHashFuncByAlg(JAdESVars404 nested, ArrayList AHashFuncs, int AAlgorithm)
    {
        // Returns a clone of the first function with the algorithm, or null. The clone lets one
        // timestamp finish its own digest and add its own unsigned data while the shared function
        // keeps the common prefix for the others.
        TElHashFunction result;
        int i;
        result = null;
        for (i = 0; i < AHashFuncs.getCount(); i++)
        {
            if (((TElHashFunction)AHashFuncs.getItem(i)).getAlgorithm() == AAlgorithm)
            {
                result = (TElHashFunction)(((TElHashFunction)AHashFuncs.getItem(i)).clone());
                break;
            }
        }	
        return result;
    }

    public static final void validateTimestamps(JAdESVars404 nested, ArrayList AInfos, int[] AReasons, int AValidationType, 
        TSBJAdESValidity[] AValidity, Date[] EarliestTime, Date[] LatestTime, int AInvalidReason, int AIncompleteReason)
    {
        // Validates one class of timestamps. Data common to the class is fed once into shared
        // hashes by AValidationType: 1 signed data, 2 signature, 4 signature and dot, 5 signed
        // data, header and signature with dots, 3 nothing. Each timestamp then uses a clone, adds
        // the etsiU entries before its own index when AReasons, the param index array, has one for
        // it, and compares the digest with the token's hashed data. Timestamps later than
        // nested.VM are skipped.
        TElClientTSPInfo CurrInfo;
        TElHashFunction CurrHashFunc;
        TElJAdESTimestampValidationStartEventParams StartEventParams;
        ArrayList HHashFuncs;
        int i;
        ArrayList VHashFuncs;
        boolean ValidateSignature;
        boolean ValidateChain;
        TSBJAdESValidity CertValidity;

        if (AInfos.getCount() == 0)
            return;

        CurrHashFunc = null;
        HHashFuncs = new ArrayList();
        try
        {
            addUniqueHashFuncsFromTSPInfo(nested, AInfos, HHashFuncs);

            // Feed the data covered by the timestamps into all the needed hashes
            switch (AValidationType)
            {
                case 1:
                    nested.signature.feedSignedData(HHashFuncs, nested.signature.FSignedDataType, nested.signature.FSignedData, 
                        nested.signature.FPayloadBase64);
                    break;

                case 2:
                    nested.signature.feedSignature(HHashFuncs);
                    break;

                case 4:
                    nested.signature.feedSignature(HHashFuncs);
                    nested.signature.feedDot(HHashFuncs);
                    break;

                case 5:
                    nested.signature.feedSignedData(HHashFuncs, nested.signature.FSignedDataType, nested.signature.FSignedData, 
                        nested.signature.FPayloadBase64);
                    nested.signature.feedDot(HHashFuncs);
                    nested.signature.feedProtectedHeader(HHashFuncs);
                    nested.signature.feedDot(HHashFuncs);
                    nested.signature.feedSignature(HHashFuncs);
                    nested.signature.feedDot(HHashFuncs);
                    break;

                default:
                    break;
            }

            // walk each timestamp, from the last one to the first one
            for (i = AInfos.getCount() - 1; i >= 0; i--)
            {
                // Walked newest first so that, for archive timestamps, each valid one moves
                // nested.VM back to its own time before older ones are checked against it.
                CurrInfo = (TElClientTSPInfo)(TObject)AInfos.getItem(i);

                ValidateSignature = true;
                ValidateChain = true;
                if (nested.signature.FOwner.FOnTimestampValidationStart.method.code != null)
                {
                    StartEventParams = new TElJAdESTimestampValidationStartEventParams();
                    try
                    {
                        StartEventParams.ValidateSignature = true;
                        StartEventParams.ValidateChain = true;
                        nested.signature.FOwner.FOnTimestampValidationStart.invoke(nested.signature.FOwner, nested.signature, CurrInfo, AValidationType, StartEventParams);
                        ValidateSignature = StartEventParams.ValidateSignature;
                        ValidateChain = StartEventParams.ValidateChain;
                    }
                    finally
                    {
                        Object[] StartEventParamst;
                        StartEventParamst = new Object[]{ StartEventParams };
                        SBUtils.freeAndNil(StartEventParamst);
                        StartEventParams = (TElJAdESTimestampValidationStartEventParams)StartEventParamst[0];
                    }
                }

                if (!ValidateSignature)
                {
                    if (nested.signature.FOwner.FOnTimestampValidationResult.method.code != null)
                        nested.signature.FOwner.FOnTimestampValidationResult.invoke(nested.signature.FOwner, nested.signature, CurrInfo, AValidationType, false, 
                            TSBCertificateValidity.cvChainUnvalidated, 0);
                    continue;
                }

                // A null info counts as invalid and ORs the invalid reason bit.
                if (CurrInfo == null)
                {
                    nested.Reasons[0] = nested.Reasons[0] | AInvalidReason;
                    AValidity[0] = TSBJAdESValidity.jasvInvalid;
                    if (nested.signature.FOwner.FOnTimestampValidationResult.method.code != null)
                        nested.signature.FOwner.FOnTimestampValidationResult.invoke(nested.signature.FOwner, nested.signature, CurrInfo, AValidationType, false, 
                            TSBCertificateValidity.cvChainUnvalidated, 0);
                    continue;
                }

                // timestamps later than nested.VM are not taken into account
                if (SBDateUtils.dateTimeCompare(CurrInfo.getTime(), nested.VM) > 0)
                {
                    if (nested.signature.FOwner.FOnTimestampValidationResult.method.code != null)
                        nested.signature.FOwner.FOnTimestampValidationResult.invoke(nested.signature.FOwner, nested.signature, CurrInfo, AValidationType, false, 
                            TSBCertificateValidity.cvChainUnvalidated, 0);
                    continue;
                }

                // The previous clone is freed before the next is taken; the last one is freed in
                // finally.
                Object[] CurrHashFuncst;
                CurrHashFuncst = new Object[]{ CurrHashFunc };
                SBUtils.freeAndNil(CurrHashFuncst);
                CurrHashFunc = (TElHashFunction)CurrHashFuncst[0];
                CurrHashFunc = cloneHashFuncByAlg(nested, HHashFuncs, CurrInfo.getHashAlgorithm());
                // Signed-data and signature timestamps get an empty index array, so no unsigned
                // data is added; the other types add entries 0 to index - 1, the entries present
                // when the timestamp was appended.
                if ((AReasons != null ? AReasons.length : 0) > i)
                {
                    VHashFuncs = new ArrayList();
                    try
                    {
                        VHashFuncs.add_2(CurrHashFunc);
                        // Archive timestamps hash every earlier entry, the other types only the
                        // reference entries, as when the timestamp was created.
                        nested.signature.feedUnsignedData(VHashFuncs, AValidationType == 5, AReasons[i]);
                    }
                    finally
                    {
                        Object[] VHashFuncst;
                        VHashFuncst = new Object[]{ VHashFuncs };
                        SBUtils.freeAndNil(VHashFuncst);
                        VHashFuncs = (ArrayList)VHashFuncst[0];
                    }
                }

                // The token itself must have validated (last result 0) and its hashed data must
                // equal the recomputed digest.
                if ((CurrInfo.getLastValidationResult() != 0) || !SBBufferUtils.compareContent(CurrInfo.getHashedData(), CurrHashFunc.finish()))
                {
                    nested.Reasons[0] = nested.Reasons[0] | AInvalidReason;
                    AValidity[0] = TSBJAdESValidity.jasvInvalid;
                    if (nested.signature.FOwner.FOnTimestampValidationResult.method.code != null)
                        nested.signature.FOwner.FOnTimestampValidationResult.invoke(nested.signature.FOwner, nested.signature, CurrInfo, AValidationType, false, 
                            TSBCertificateValidity.cvChainUnvalidated, 0);
                    continue;
                }

                // The chain is checked at nested.VM, which earlier archive timestamps may have
                // moved back.
                if (ValidateChain)
                    CertValidity = nested.signature.validateCertificate(CurrInfo.getSignerCertificate(), nested.VM);
                else
                {
                    nested.signature.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
                    nested.signature.FLastCertificateValidityReason = 0;
                    CertValidity = TSBJAdESValidity.jasvValid;
                }

                if (nested.signature.FOwner.FOnTimestampValidationResult.method.code != null)
                    nested.signature.FOwner.FOnTimestampValidationResult.invoke(nested.signature.FOwner, nested.signature, CurrInfo, AValidationType, true, 
                        nested.signature.FLastCertificateValidity, nested.signature.FLastCertificateValidityReason);

                // An incomplete chain ORs the incomplete reason and lowers only a valid result; an
                // invalid chain ORs the invalid reason and makes the result invalid.
                if (CertValidity == TSBJAdESValidity.jasvIncomplete)
                {
                    nested.Reasons[0] = nested.Reasons[0] | AIncompleteReason;
                    if (AValidity[0] == TSBJAdESValidity.jasvValid)
                        AValidity[0] = TSBJAdESValidity.jasvIncomplete;
                }
                else if (CertValidity == TSBJAdESValidity.jasvInvalid)
                {
                    nested.Reasons[0] = nested.Reasons[0] | AInvalidReason;
                    AValidity[0] = TSBJAdESValidity.jasvInvalid;
                }
                else
                {
                    // Only fully valid timestamps update the earliest and latest times. Example:
                    // valid archive timestamps at T3 and T5 with VM after both give earliest T3
                    // and latest T5, and VM ends at T3.
                    if (SBDateUtils.isEmptyDateTime(EarliestTime[0]) || (SBDateUtils.dateTimeCompare(EarliestTime[0], CurrInfo.getTime()) > 0))
                        EarliestTime[0] = CurrInfo.getTime();
                    if (SBDateUtils.isEmptyDateTime(LatestTime[0]) || (SBDateUtils.dateTimeCompare(LatestTime[0], CurrInfo.getTime()) < 0))
                        LatestTime[0] = CurrInfo.getTime();
                    if ((AValidationType == 5) && (SBDateUtils.dateTimeCompare(nested.VM, CurrInfo.getTime()) > 0))
                        nested.VM = CurrInfo.getTime();
                }
            }
        }
        finally
        {
            SBJAdES.clearHashFuncs(HHashFuncs);
            Object[] HHashFuncst;
            HHashFuncst = new Object[]{ HHashFuncs };
            SBUtils.freeAndNil(HHashFuncst);
            HHashFuncs = (ArrayList)HHashFuncst[0];
            Object[] CurrHashFuncst;
            CurrHashFuncst = new Object[]{ CurrHashFunc };
            SBUtils.freeAndNil(CurrHashFuncst);
            CurrHashFunc = null;
        }
    }

    final TSBJAdESValidity internalValidateTimestamps(int[] Reasons) {
        TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
        // Validates the five timestamp classes in the order archive, sig-and-refs, refs-only,
        // signature, signed-data, all sharing one vms, so a validation moment lowered by archive
        // timestamps applies to the rest. The result starts valid and each class can only lower
        // it. Archive timestamps set the archival times; sig-and-refs and signature timestamps
        // both feed their earliest valid time into FCertifiedSigningTime; the other times go to d
        // and are dropped.
        JAdESVars404 vms = new JAdESVars404();
        vms.hiddenVm = null;
        vms.Reasons = Reasons;
        vms.signature = this;

        Date d = SBDateUtils.emptyDateTime();
        int[] i = new int[0];
        if (!SBDateUtils.isEmptyDateTime(vms.signature.FOwner.getValidationMoment())) {
            vms.VM = vms.signature.FOwner.getValidationMoment();
        } else {
            vms.VM = SBDateUtils.dateTimeUtcNow();
        }
        result = TSBJAdESValidity.jasvValid;

        // single-element arrays carry the values that validateTimestamps hands back
        ArrayList tspInfos = vms.signature.FArchiveTSPInfos;
        int[] paramIndices = vms.signature.FArchiveTSPParamIndexes;
        TSBJAdESValidity[] sr = { result };
        Date[] firstTimestampMoment = { vms.signature.FFirstArchivalTime };
        Date[] lastTimestampMoment = { vms.signature.FLastArchivalTime };
        validateTimestamps(vms, tspInfos, paramIndices, 5, sr, firstTimestampMoment,
            lastTimestampMoment, 67108864, 134217728);
        result = sr[0];
        vms.signature.FFirstArchivalTime = firstTimestampMoment[0];
        vms.signature.FLastArchivalTime = lastTimestampMoment[0];

        ArrayList tspInfos1 = vms.signature.FSigAndRefsTSPInfos;
        int[] paramIndices1 = vms.signature.FSigAndRefsTSPParamIndexes;
        TSBJAdESValidity[] sr1 = { result };
        Date[] timestampValidationMoment = { vms.signature.FCertifiedSigningTime };
        Date[] firstTimestampMoment1 = { d };
        validateTimestamps(vms, tspInfos1, paramIndices1, 4, sr1, timestampValidationMoment,
            firstTimestampMoment1, 16777216, 33554432);
        result = sr1[0];
        vms.signature.FCertifiedSigningTime = timestampValidationMoment[0];
        d = firstTimestampMoment1[0];

        ArrayList tspInfos2 = vms.signature.FRefsOnlyTSPInfos;
        int[] paramIndices2 = vms.signature.FRefsOnlyTSPParamIndexes;
        TSBJAdESValidity[] sr2 = { result };
        Date[] firstTimestampMoment2 = { d };
        Date[] lastTimestampMoment1 = { d };
        validateTimestamps(vms, tspInfos2, paramIndices2, 3, sr2, firstTimestampMoment2,
            lastTimestampMoment1, 4194304, 8388608);
        result = sr2[0];
        d = firstTimestampMoment2[0];
        d = lastTimestampMoment1[0];

        ArrayList tspInfos3 = vms.signature.FSignatureTSPInfos;
        TSBJAdESValidity[] sr3 = { result };
        Date[] timestampValidationMoment1 = { vms.signature.FCertifiedSigningTime };
        Date[] lastTimestampMoment2 = { d };
        validateTimestamps(vms, tspInfos3, i, 2, sr3, timestampValidationMoment1,
            lastTimestampMoment2, 1048576, 2097152);
        result = sr3[0];
        vms.signature.FCertifiedSigningTime = timestampValidationMoment1[0];
        d = lastTimestampMoment2[0];
 
        ArrayList tspInfos4 = vms.signature.FSignedDataTSPInfos;
        TSBJAdESValidity[] sr4 = { result };
        Date[] firstTimestampMoment3 = { d };
        Date[] lastTimestampMoment3 = { d };
        validateTimestamps(vms, tspInfos4, i, 1, sr4, firstTimestampMoment3,
            lastTimestampMoment3, 65536, 131072);
        result = sr4[0];
        d = firstTimestampMoment3[0];
        d = lastTimestampMoment3[0];
 
        // The certified signing time becomes the first archival time when none was found or when
        // it is later than that.
        if (SBDateUtils.isEmptyDateTime(vms.signature.FCertifiedSigningTime) ||
            (SBDateUtils.dateTimeCompare(vms.signature.FCertifiedSigningTime, vms.signature.FFirstArchivalTime) > 0)) {
            vms.signature.FCertifiedSigningTime = vms.signature.FFirstArchivalTime;
        } 
 
        return result;
    }

    protected final void load(String header, String sig, TElJsonObject unprotected) {
        // Parses a signature from its encoded header and signature strings. The header must decode
        // to a JSON object with a known alg, else EElJWCryptoError; b64 changes FPayloadBase64
        // only when present. typ, cty, sigT, the signing certificate info and the ETSI signed
        // members are read when present, sigD selects the signed data type by its mechanism
        // identifier, and finally every etsiU entry is parsed.
        FEncodedHeader = header;
        FEncodedSignature = sig;
        if (unprotected == null) {
            FUnprotectedHeader = null;
        } else {
            // The unprotected header is cloned, so the caller keeps its own object.
            FUnprotectedHeader = (TElJsonObject)unprotected.clone_2();
        }
        TElJsonObject phdr = SBJWCrypto.getJSONObject(
                TElJsonEntity.read(SBJWCrypto.base64UrlDecodeBytes(FEncodedHeader)), true);
        FProtectedHeader = phdr;
        if (phdr == null) {
            throw new EElJWCryptoError("Unknown signing algorithm");
        }
        FAlgorithm = SBJWCrypto.parseJWSignAlgorithm(
                SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "alg", SBStrUtils.EmptyString));
        if (FAlgorithm.fpcOrdinal() == 0) {
            throw new EElJWCryptoError("Unknown signing algorithm");
        }
        TElJsonValue b64 = (TElJsonValue)FProtectedHeader.getValueIfExists("b64");
        if (b64 != null) {
            FPayloadBase64 = b64.getAsBoolean();
        }
        FObjectType = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "typ", SBStrUtils.EmptyString);
        FContentType = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "cty", SBStrUtils.EmptyString);
        String st = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "sigT", SBStrUtils.EmptyString);
        if (!SBStrUtils.stringIsEmpty(st)) {
            FClaimedSigningTime = SBDateUtils.iso8601TimeToDateTime(st);
        }
        FSigningCertificateInfo.loadFromJSON(FProtectedHeader);
        TElJsonArray srcs = FProtectedHeader.getArrayIfExists("srCms");
        if (srcs != null) {
            FSignerCommitments.loadFromJSON(srcs, FJAdESVersion);
        }
        TElJsonObject spl = FProtectedHeader.getObjectIfExists("sigPl");
        if (spl != null) {
            FProductionPlace.loadFromJSON(spl, FJAdESVersion);
        }
        TElJsonObject sas = FProtectedHeader.getObjectIfExists("srAts");
        if (sas != null) {
            FSignerAttrs.loadFromJSON(sas, FJAdESVersion);
        }
        TElJsonObject adots = FProtectedHeader.getObjectIfExists("adoTst");
        if (adots != null) {
            FSignedDataTimestamps.loadFromJSON(adots, FJAdESVersion);
        }
        TElJsonObject spi = FProtectedHeader.getObjectIfExists("sigPId");
        if (spi != null) {
            FPolicyId.loadFromJSON(spi, FJAdESVersion);
        }
        // Reset to payload first so an instance reloaded without sigD does not keep an older type.
        FSignedDataType = TSBJAdESSignedDataType.jasdtPayload;
        TElJsonObject sd = FProtectedHeader.getObjectIfExists("sigD");
        if (sd != null) {
            FSignedData.loadFromJSON(sd, FJAdESVersion);
            // the signed data mechanism identifier selects the signed data type
            if (system.fpc_unicodestr_compare_equal(FSignedData.getMechId(), "http://uri.etsi.org/19182/HttpHeaders") == 0) {
                FSignedDataType = TSBJAdESSignedDataType.jasdtHttpHeaders;
            } else if (system.fpc_unicodestr_compare_equal(FSignedData.getMechId(), "http://uri.etsi.org/19182/ObjectIdByURI") == 0) {
                FSignedDataType = TSBJAdESSignedDataType.jasdtObjectIdByURI;
            } else if (system.fpc_unicodestr_compare_equal(FSignedData.getMechId(), "http://uri.etsi.org/19182/ObjectIdByURIHash") == 0) {
                FSignedDataType = TSBJAdESSignedDataType.jasdtObjectIdByURIHash;
            } else {
                // Any other mechanism identifier is treated as custom.
                FSignedDataType = TSBJAdESSignedDataType.jasdtCustom;
            }
        }
        loadUnprotectedEtsiParams();
    }

    final void loadPKICache() {
        // Builds the cache once. The flag is set before extraction so the retrieval helpers, which
        // call loadPKICache themselves, return at once instead of recursing. CRLs and OCSP
        // responses come first because certificate extraction reads FExtractedOCSPResponseCount to
        // pull responder certificates.
        if (FCacheLoaded) {
            return;
        }
        FCacheLoaded = true;
        internalExtractAllCRLs();
        internalExtractAllOCSPResponses();
        internalExtractAllCertificates();
    }

    public static final void loadEtsiUObject(JAdESVars402 unprotectedScopeObj, 
            TElJsonEntity value, TElJAdESBaseObject object) {
        // Requires a JSON object; on success the parsed object is appended to
        // FUnprotectedEtsiParams, keeping it parallel with etsiU, and on failure it is freed and
        // the exception aborts the whole load.
        if (!(value instanceof TElJsonObject)) {
            throw new EElJsonError("Invalid type of the value");
        }
        try {
            object.loadFromJSON((TElJsonObject)value, unprotectedScopeObj.owner.FJAdESVersion);
            unprotectedScopeObj.owner.FUnprotectedEtsiParams.add_2(object);
        } catch (Throwable e) {
            Object[] t = { object };
            SBUtils.freeAndNil(t);
            throw e;
        }
    }

    public static final void loadEtsiUArray(JAdESVars402 unprotectedScopeObj, 
            TElJsonEntity value, TElJAdESBaseArray array) {
        // Same as loadEtsiUObject for members whose value must be a JSON array.
        if (!(value instanceof TElJsonArray)) {
            throw new EElJsonError("Invalid type of the value");
        }
        try {
            array.loadFromJSON((TElJsonArray)value, unprotectedScopeObj.owner.FJAdESVersion);
            unprotectedScopeObj.owner.FUnprotectedEtsiParams.add_2(array);
        } catch (Throwable e) {
            Object[] t = { array };
            SBUtils.freeAndNil(t);
            throw e;
        }
    }

    public static final void loadCountersignatureFromCompact(JAdESVars402 unprotectedScopeObj, 
            TElJAdESSignatureInfo csi, String str) {
        // Splits 'header.payload.signature' on dots with empty tokens kept; getRest takes
        // everything after the second dot as the signature. The payload must equal this
        // signature's encoded value or the countersignature is flagged FInvalidPayload, which
        // validation turns into an invalid result. The compact form has no unprotected header.
        TElStringTokenizer st = new TElStringTokenizer();
        try {
            st.setDelimiters(".");
            st.setTrimSpaces(true);
            st.setReturnEmptyTokens(true);
            st.setSourceString(str);
            // compact form: header.payload.signature
            String[] hdr = { "" };
            if (!st.getNext(hdr)) {
                throw new EElJAdESError("Invalid compact encoded countersignature");
            }
            String[] pl = { "" };
            if (!st.getNext(pl)) {
                throw new EElJAdESError("Invalid compact encoded countersignature");
            }
            String[] sig = { "" };
            if (!st.getRest(sig)) {
                throw new EElJAdESError("Invalid compact encoded countersignature");
            }
            csi.load(hdr[0], sig[0], null);
            if (system.fpc_unicodestr_compare_equal(pl[0], unprotectedScopeObj.owner.FEncodedSignature) != 0) {
                csi.FInvalidPayload = true;
            }
            SBUtils.releaseString(hdr);
            SBUtils.releaseString(pl);
            SBUtils.releaseString(sig);
        } finally {
            Object[] t = { st };
            SBUtils.freeAndNil(t);
        }
    }

    public static final void loadSingleCountersignatureFromJSON(JAdESVars402 unprotectedScopeObj, 
            TElJAdESSignatureInfo csi, TElJsonObject value) {
        // Reads one signature of the JSON form; missing members are read as empty strings.
        String ph = SBJWCrypto.getJSONValueIfExists(
            value, "protected", SBStrUtils.EmptyString);
        String sig = SBJWCrypto.getJSONValueIfExists(
            value, "signature", SBStrUtils.EmptyString);
        csi.load(ph, sig, value.getObjectIfExists("header"));
        SBUtils.releaseString(new String[] { ph });
        SBUtils.releaseString(new String[] { sig });
    }

    public static final void loadCountersignatureFromJSON(JAdESVars402 unprotectedScopeObj, 
            TElJAdESSignatureInfo csi, TElJsonObject value) {
        // Compares the payload with this signature's encoded value, then loads either the
        // flattened form or the first element of a general 'signatures' array; an empty array
        // leaves the instance unloaded.
        String pl = SBJWCrypto.getJSONValueIfExists(value, "payload", SBStrUtils.EmptyString);
        if (system.fpc_unicodestr_compare_equal(pl, unprotectedScopeObj.owner.FEncodedSignature) != 0) {
            csi.FInvalidPayload = true;
        }
        SBUtils.releaseString(new String[] { pl });
        TElJsonArray sigs = value.getArrayIfExists("signatures");
        if (sigs == null) {
            loadSingleCountersignatureFromJSON(unprotectedScopeObj, csi, value);
        } else {
            if (sigs.getLength() > 0) {
                loadSingleCountersignatureFromJSON(unprotectedScopeObj, csi, sigs.getObject(0));
            }
        }
    }

    public static final void loadCountersignatureFromString(JAdESVars402 unprotectedScopeObj, 
            TElJAdESSignatureInfo csi, String str) {
        // A string in which stringIndexOf reports '{' at position 1 or later is parsed as JSON,
        // anything else as compact serialisation.
        if (SBStrUtils.stringIndexOf(str, (char)123) < 1) {
            loadCountersignatureFromCompact(unprotectedScopeObj, csi, str);
        } else {
            TElJsonObject obj = SBJWCrypto.getJSONObject(TElJsonEntity.read(str), true);
            try {
                loadCountersignatureFromJSON(unprotectedScopeObj, csi, obj);
            } finally {
                Object[] t = { obj };
                SBUtils.freeAndNil(t);
            }
        }
    }

    public static final void loadCountersignature(JAdESVars402 unprotectedScopeObj, 
            TElJsonEntity value) {
        // A cSig value may be a JSON object or a string. The new instance gets this signature as
        // FOwnerSignature and is added to both FUnprotectedEtsiParams and FCountersignatures, so
        // clearUnprotectedEtsiParams frees it once through the first list; on failure it is freed
        // here.
        if ((!(value instanceof TElJsonObject)) && (!(value instanceof TElJsonValue))) {
            throw new EElJsonError("Invalid type of the value");
        }
        TElJAdESSignatureInfo info = new TElJAdESSignatureInfo(unprotectedScopeObj.owner.FOwner);
        try {
            info.FOwnerSignature = unprotectedScopeObj.owner;
            if (!(value instanceof TElJsonValue)) {
                loadCountersignatureFromJSON(unprotectedScopeObj, info, (TElJsonObject)value);
            } else {
                loadCountersignatureFromString(unprotectedScopeObj, info, ((TElJsonValue)value).getAsString());
            }
            unprotectedScopeObj.owner.FUnprotectedEtsiParams.add_2(info);
            unprotectedScopeObj.owner.FCountersignatures.add_2(info);
        } catch (Throwable e) {
            Object[] t = { info };
            SBUtils.freeAndNil(t);
            throw e;
        }
    }

    final void loadUnprotectedEtsiParams()
    {
        // Rebuilds every parsed etsiU object from the unprotected header. The first entry fixes
        // the mode, a string meaning base64url-encoded objects and an object meaning plain
        // objects, and a later entry of the other kind throws. Each entry must have exactly one
        // member, whose name selects the parser; unknown names throw. Afterwards RFC 3161 tokens
        // are collected into per-kind info lists, refs-only, sig-and-refs and archive infos also
        // recording their entry's index.
        JAdESVars402 context = new JAdESVars402();
        
        TElJsonArray arr = null;
        int i = 0;
        TElJsonObject valobj = null;
        boolean ownsValobj = false;
        TElJsonEntity AEntity = null;
        String obj = "";
        int j = 0;
        int oldLength = 0;
        TElJAdESTimestampContainer tst = null;
        int k = 0;
        JAdESVars402 A = context;
        
        context.owner = this;
        // Clearing first frees the previously parsed objects and the PKI cache, so repeated loads
        // do not duplicate entries.
        context.owner.clearUnprotectedEtsiParams();
        context.owner.FEtsiUClearInstance = false;
        if (context.owner.FUnprotectedHeader != null)
        {
            arr = context.owner.getUnprotectedHeader().getArrayIfExists("etsiU");
            if (arr != null && arr.getLength() != 0)
            {
                for (i = 0; i < arr.getLength(); i++)
                {
                    if (arr.getItem(i) instanceof TElJsonValue)
                    {
                        if (i != 0)
                        {
                            if (context.owner.FEtsiUClearInstance)
                                throw new EElJAdESError("Failed to load unprotected etsiU header");
                        }
                        else
                            context.owner.FEtsiUClearInstance = false;
                        // Decoded objects are owned here and freed after parsing; objects taken
                        // from the array stay with the array.
                        valobj = SBJWCrypto.getJSONObject(TElJsonEntity.read(SBJWCrypto.base64UrlDecodeBytes(arr.getStringValue(i))), true);
                        ownsValobj = true;
                    }
                    else if (arr.getItem(i) instanceof TElJsonObject)
                    {
                        if (i != 0)
                        {
                            if (!context.owner.FEtsiUClearInstance)
                                throw new EElJAdESError("Failed to load unprotected etsiU header");
                        }
                        else
                            context.owner.FEtsiUClearInstance = true;
                        valobj = arr.getObject(i);
                        ownsValobj = false;
                    }
                    else
                        throw new EElJAdESError("Failed to load unprotected etsiU header");
                    try
                    {
                        if (valobj.getCount() != 1)
                            throw new EElJAdESError("Failed to load unprotected etsiU header");
                        obj = valobj.nameAtIndex(0);
                        AEntity = valobj.valueAtIndex(0);
                        if (system.fpc_unicodestr_compare_equal(obj, "sigPSt") == 0)
                            this.loadEtsiUObject(context, AEntity, new TElJAdESSigPolicyStore());
                        else if (system.fpc_unicodestr_compare_equal(obj, "sigTst") == 0)
                            this.loadEtsiUObject(context, AEntity, new TElJAdESSignatureTimestamps());
                        else if (system.fpc_unicodestr_compare_equal(obj, "xVals") == 0)
                            this.loadEtsiUArray(context, AEntity, new TElJAdESCertificateValues());
                        else if (system.fpc_unicodestr_compare_equal(obj, "rVals") == 0)
                            this.loadEtsiUObject(context, AEntity, new TElJAdESRevocationValues());
                        else if (system.fpc_unicodestr_compare_equal(obj, "axVals") == 0)
                            this.loadEtsiUArray(context, AEntity, new TElJAdESAttrCertificateValues());
                        else if (system.fpc_unicodestr_compare_equal(obj, "arVals") == 0)
                            this.loadEtsiUObject(context, AEntity, new TElJAdESAttrRevocationValues());
                        else if (system.fpc_unicodestr_compare_equal(obj, "tstVD") == 0)
                            this.loadEtsiUObject(context, AEntity, new TElJAdESTimestampValidationData());
                        else if (system.fpc_unicodestr_compare_equal(obj, "arcTst") == 0)
                            this.loadEtsiUObject(context, AEntity, new TElJAdESArchiveTimestamps());
                        else if (system.fpc_unicodestr_compare_equal(obj, "xRefs") == 0)
                            this.loadEtsiUArray(context, AEntity, new TElJAdESCertificateIds());
                        else if (system.fpc_unicodestr_compare_equal(obj, "rRefs") == 0)
                            this.loadEtsiUObject(context, AEntity, new TElJAdESRevocationReferences());
                        else if (system.fpc_unicodestr_compare_equal(obj, "axRefs") == 0)
                            this.loadEtsiUArray(context, AEntity, new TElJAdESAttrCertificateIds());
                        else if (system.fpc_unicodestr_compare_equal(obj, "arRefs") == 0)
                            this.loadEtsiUObject(context, AEntity, new TElJAdESAttrRevocationReferences());
                        else if (system.fpc_unicodestr_compare_equal(obj, "sigRTst") == 0)
                            this.loadEtsiUObject(context, AEntity, new TElJAdESSigAndRefsTimestamps());
                        else if (system.fpc_unicodestr_compare_equal(obj, "rfsTst") == 0)
                            this.loadEtsiUObject(context, AEntity, new TElJAdESRefsOnlyTimestamps());
                        else if (system.fpc_unicodestr_compare_equal(obj, "cSig") == 0)
                            loadCountersignature(context, AEntity);
                        else
                            throw new EElJAdESError(0, "Failed to load unprotected etsiU header (unknown object: %s)", valobj.write());
                    }
                    finally
                    {
                        // only objects decoded from a string value are owned here
                        if (ownsValobj)
                        {
                            Object[] holder = {valobj};
                            SBUtils.freeAndNil(holder);
                            valobj = (TElJsonObject)holder[0];
                        }
                    }
                }
                // Second pass after parsing, so index k matches both FUnprotectedEtsiParams and
                // the etsiU array.
                for (k = 0; k < A.owner.FUnprotectedEtsiParams.getCount(); k++)
                {
                    if ((A.owner.FUnprotectedEtsiParams.getItem(k) instanceof TElJAdESSignatureTimestamps))
                    {
                        tst = (TElJAdESSignatureTimestamps)A.owner.FUnprotectedEtsiParams.getItem(k);
                        for (j = 0; j < tst.getCount(); j++)
                        {
                            // Only RFC 3161 tokens yield infos; other tokens stay in the container
                            // but are not validated.
                            if (tst.getTokens(j).isRFC3161TimestampToken())
                                A.owner.FSignatureTSPInfos.add_2(tst.getTokens(j).getTimestampInfo());
                        }
                    }
                    else if ((A.owner.FUnprotectedEtsiParams.getItem(k) instanceof TElJAdESRefsOnlyTimestamps))
                    {
                        tst = (TElJAdESRefsOnlyTimestamps)A.owner.FUnprotectedEtsiParams.getItem(k);
                        for (j = 0; j < tst.getCount(); j++)
                        {
                            if (tst.getTokens(j).isRFC3161TimestampToken())
                                A.owner.FRefsOnlyTSPInfos.add_2(tst.getTokens(j).getTimestampInfo());
                        }
                        // The index array grows to the new info count and each new slot gets k.
                        // Example: a refs-only entry at index 2 with 2 tokens and then one at
                        // index 5 with 1 token give [2, 2, 5].
                        oldLength = A.owner.FRefsOnlyTSPParamIndexes != null ? A.owner.FRefsOnlyTSPParamIndexes.length : 0;
                        A.owner.FRefsOnlyTSPParamIndexes = (int[])system.fpc_setlength_dynarr_generic(A.owner.FRefsOnlyTSPParamIndexes, new int[A.owner.FRefsOnlyTSPInfos.getCount()], false, true);
                        for (j = oldLength; j < (A.owner.FRefsOnlyTSPParamIndexes != null ? A.owner.FRefsOnlyTSPParamIndexes.length : 0); j++)
                            A.owner.FRefsOnlyTSPParamIndexes[j] = k;
                    }
                    else if ((A.owner.FUnprotectedEtsiParams.getItem(k) instanceof TElJAdESSigAndRefsTimestamps))
                    {
                        tst = (TElJAdESSigAndRefsTimestamps)A.owner.FUnprotectedEtsiParams.getItem(k);
                        for (j = 0; j < tst.getCount(); j++)
                        {
                            if (tst.getTokens(j).isRFC3161TimestampToken())
                                A.owner.FSigAndRefsTSPInfos.add_2(tst.getTokens(j).getTimestampInfo());
                        }
                        oldLength = A.owner.FSigAndRefsTSPParamIndexes != null ? A.owner.FSigAndRefsTSPParamIndexes.length : 0;
                        A.owner.FSigAndRefsTSPParamIndexes = (int[])system.fpc_setlength_dynarr_generic(A.owner.FSigAndRefsTSPParamIndexes, new int[A.owner.FSigAndRefsTSPInfos.getCount()], false, true);
                        for (j = oldLength; j < (A.owner.FSigAndRefsTSPParamIndexes != null ? A.owner.FSigAndRefsTSPParamIndexes.length : 0); j++)
                            A.owner.FSigAndRefsTSPParamIndexes[j] = k;
                    }
                    else if ((A.owner.FUnprotectedEtsiParams.getItem(k) instanceof TElJAdESArchiveTimestamps))
                    {
                        tst = (TElJAdESArchiveTimestamps)((A.owner.FUnprotectedEtsiParams.getItem(k)));
                        for (j = 0; j < tst.getCount(); j++)
                        {
                            if (tst.getTokens(j).isRFC3161TimestampToken())
                                A.owner.FArchiveTSPInfos.add_2(tst.getTokens(j).getTimestampInfo());
                        }
                        oldLength = A.owner.FArchiveTSPParamIndexes != null ? A.owner.FArchiveTSPParamIndexes.length : 0;
                        A.owner.FArchiveTSPParamIndexes = (int[])system.fpc_setlength_dynarr_generic(A.owner.FArchiveTSPParamIndexes, new int[A.owner.FArchiveTSPInfos.getCount()], false, true);
                        for (j = oldLength; j < (A.owner.FArchiveTSPParamIndexes != null ? A.owner.FArchiveTSPParamIndexes.length : 0); j++)
                            A.owner.FArchiveTSPParamIndexes[j] = k;
                    }
                }
            }
        }
    }

    /**
     * Creates an instance with no owner and no sub-objects; the Owner constructor is the one that
     * prepares the fields used by the methods above.
     */
    public TElJAdESSignatureInfo()
    {
    }

    public final TElClientTSPInfo getArchiveTimestamps(int index)
    {
        return getArchiveTimestamp(index);
    }

    public java.util.Date getCertifiedSigningTime()
    {
        // Empty until internalValidateTimestamps runs, as validate does with timestamps enabled.
        return FCertifiedSigningTime;
    }

    public java.util.Date getClaimedSigningTime()
    {
        return FClaimedSigningTime;
    }

    public String getContentType()
    {
        return FContentType;
    }

    public final TElJAdESSignatureInfo getCountersignatures(int index)
    {
        return getCountersignature(index);
    }

    public java.util.Date getFirstArchivalTime()
    {
        return FFirstArchivalTime;
    }

    public java.util.Date getLastArchivalTime()
    {
        return FLastArchivalTime;
    }

    public TSBCertificateValidity getLastCertificateValidity()
    {
        // Worst validity recorded by the last validation or validation-data call, as merged by
        // those methods.
        TSBCertificateValidity result = TSBCertificateValidity.cvOk;
        result = FLastCertificateValidity;
        return result;
    }

    public int getLastCertificateValidityReason()
    {
        // Reason bits matching getLastCertificateValidity, ORed across certificates by the
        // validation-data methods.
        return FLastCertificateValidityReason;
    }

    public TSBJWValidationResult getLastSignatureValidationResult()
    {
        TSBJWValidationResult result = TSBJWValidationResult.jwvrSuccess;
        result = FLastSignatureValidationResult;
        return result;
    }

    public String getObjectType()
    {
        return FObjectType;
    }

    public boolean getPayloadBase64()
    {
        return FPayloadBase64;
    }

    public TElJsonObject getProtectedHeader()
    {
        return FProtectedHeader;
    }

    public final TElClientTSPInfo getRefsOnlyTimestamps(int index)
    {
        return getRefsOnlyTimestamp(index);
    }

    public final TElClientTSPInfo getSigAndRefsTimestamps(int index)
    {
        return getSigAndRefsTimestamp(index);
    }

    public final TElClientTSPInfo getSignatureTimestamps(int index)
    {
        return getSignatureTimestamp(index);
    }

    public final TElClientTSPInfo getSignedDataTimestamps(int index)
    {
        return getSignedDataTimestamp(index);
    }

    public TSBJAdESSignedDataType getSignedDataType()
    {
        TSBJAdESSignedDataType result = TSBJAdESSignedDataType.jasdtPayload;
        result = FSignedDataType;
        return result;
    }

    public TElJAdESSigningCertInfo getSigningCertificateInfo()
    {
        return FSigningCertificateInfo;
    }

    public ArrayList getUnprotectedEtsiParams()
    {
        return FUnprotectedEtsiParams;
    }

    public TElJsonObject getUnprotectedHeader()
    {
        return FUnprotectedHeader;
    }

    /**
     * Empty; called from the static initialiser.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
	
	

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast lets a checked throwable pass through a method that declares none;
		// nothing is wrapped.
		throw (T) thrown;
	}
}
