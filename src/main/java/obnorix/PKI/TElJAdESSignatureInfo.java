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
			// A temporary single-item list lets the multi-client overload do the work. The list is
			// freed even if timestamping throws.
			Timestampers.add_2(Timestamper);
			result = addSignatureTimestamps(Timestampers);
		}
		finally
		{
			// The one-element array stands in for a by-reference argument, so freeAndNil can clear
			// the variable.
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
			// The digest states are built from the timestampers' hash functions and fed with the
			// data once. Every timestamper is then served from these states.
			addUniqueHashFuncs(Timestampers, DigestState);
			feedSignature(DigestState);
			// The return value is the number of timestamps obtained. The "sigTst" parameter is
			// written only if at least one was added.
			result = performTimestamping(Timestampers, DigestState, TimestampContainer);
			if (!TimestampContainer.isEmpty())
			{
				appendUnprotectedEtsiParam("sigTst", TimestampContainer.saveToJSON(FJAdESVersion));
			}
		}
		finally
		{
			// The hash function objects are cleared before the list that holds them is freed.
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
	 * Embeds signer certificates, CRLs and OCSP responses, leaving out items already extracted
	 * from the signature.
	 */
	public final TSBJAdESValidity addTimestampValidationData()
	{
		TSBJAdESValidity result = ((TSBJAdESValidity)(TSBJAdESValidity.jasvInvalid));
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
		TSBJAdESValidity result = ((TSBJAdESValidity)(TSBJAdESValidity.jasvInvalid));
		// Bit flags: 1 signer certs, 2 CRLs, 4 OCSP responses, 8 extracted certs, 16 extracted
		// CRLs, 32 extracted OCSP responses. For example, Embed = 7 does the same as the overload
		// without arguments.
		result = addTimestampValidationData((short)(Embed & 1) > 0, (short)(Embed & 2) > 0, (short)(Embed & 4) > 0, (short)(Embed & 8) > 0, (short)(Embed & 16) > 0, (short)(Embed & 32) > 0);
		return result;
	}
	
	public static final void removeDuplicateCertificates(final TimestampValidationVars A_this, TElCustomCertStorage Storage)
	{
		int I, J;
		
		{
			I = Storage.getCount();
			J = (I - 1);
			// J is used here only to skip the loop for an empty storage. Inside the loop it holds
			// the cache index.
			if (J >= 0)
				do
				{
					I--;
					J = A_this._self.FCachedCertificates.indexOf(Storage.getCertificate(I));
					if ((J >= 0) && (J < A_this._self.FExtractedCertificateCount))
						Storage.remove(I);
				}
				while (!(I == 0));
		}
	}
	
	/**
	 * Same backward removal as for certificates, bounded by FExtractedCRLCount.
	 */
	public static final void removeDuplicateCRLs(final TimestampValidationVars A_this, TElCustomCRLStorage Storage)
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
	 * Same backward removal as for certificates, bounded by FExtractedOCSPResponseCount.
	 */
	public static final void removeDuplicateOCSPResponses(final TimestampValidationVars A_this, TElOCSPResponseStorage Storage)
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
	 * Signer certificates of all timestamps in the list are collected once each. Timestamps
	 * without a signer certificate are skipped.
	 */
	public static final void extractTimestampSignerCerts(final TimestampValidationVars A_this, TElMemoryCertStorage TmpCertificatesStorage, ArrayList Timestamps)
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
	 * Validates every timestamp signer certificate and embeds the gathered validation data as
	 * "tstVD". If none of the first three flags is set, nothing is done and the method returns
	 * jasvIncomplete. The Ext flags keep items that are already in the extracted part of the
	 * cache. With an Ext flag cleared, those items are filtered out of the matching storage before
	 * embedding.
	 */
	public final TSBJAdESValidity addTimestampValidationData(boolean EmbedSignerCerts, boolean EmbedCRLs, boolean EmbedOCSPs, boolean EmbedExtCerts, boolean EmbedExtCRLs, boolean EmbedExtOCSPs)
	{
		TSBJAdESValidity result = ((TSBJAdESValidity)(TSBJAdESValidity.jasvInvalid));
		TimestampValidationVars A_this = new TimestampValidationVars();
		TElMemoryCertStorage TmpCertificatesStorage = null;
		TElMemoryCertStorage TmpEmbedCertStorage = null;
		TElMemoryCRLStorage TmpCRLStorage = null;
		TElOCSPResponseStorage TmpOCSPStorage = null;
		
		TSBJAdESValidity CertValidity = ((TSBJAdESValidity)(TSBJAdESValidity.jasvInvalid));
		TSBCertificateValidity CertificateValidity = ((TSBCertificateValidity)(TSBCertificateValidity.cvOk));
		int CertificateReason;
		int I, J, Index;
		
		result = ((TSBJAdESValidity)(TSBJAdESValidity.jasvIncomplete));
		
		// The static helpers reach this instance's caches and counters through A_this._self.
		A_this._self = this;
		
		// The validity state is reset before the loop, which folds the worst validity and the OR
		// of the reasons of all timestamp signers into it.
		A_this._self.FLastCertificateValidity = ((TSBCertificateValidity)(TSBCertificateValidity.cvChainUnvalidated));
		A_this._self.FLastCertificateValidityReason = 0;
		
		if (EmbedSignerCerts || EmbedCRLs || EmbedOCSPs)
		{
			// The cache has to be loaded first. The extracted counts that the duplicate filters
			// rely on come from it.
			A_this._self.loadPKICache();
			
			TmpCertificatesStorage = new TElMemoryCertStorage(null);
			try
			{
				extractTimestampSignerCerts(A_this, TmpCertificatesStorage, A_this._self.FSignedDataTSPInfos);
				extractTimestampSignerCerts(A_this, TmpCertificatesStorage, A_this._self.FSignatureTSPInfos);
				extractTimestampSignerCerts(A_this, TmpCertificatesStorage, A_this._self.FRefsOnlyTSPInfos);
				extractTimestampSignerCerts(A_this, TmpCertificatesStorage, A_this._self.FSigAndRefsTSPInfos);
				extractTimestampSignerCerts(A_this, TmpCertificatesStorage, A_this._self.FArchiveTSPInfos);
				
				// From here on the result starts as valid and can only be lowered by the loop.
				result = ((TSBJAdESValidity)(TSBJAdESValidity.jasvValid));
				
				// A null storage means that kind of data is neither collected nor embedded.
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
								// Both values are read before the validation call below, and these
								// pre-call values are the ones merged into the running worst-case
								// state at 238-239.
								CertificateValidity = A_this._self.FLastCertificateValidity;
								CertificateReason = A_this._self.FLastCertificateValidityReason;
								CertValidity = A_this._self.validateCertificateAndCollectRevocationInfo(TmpCertificatesStorage.getCertificate(I), A_this._self.FOwner.getValidationMoment(), TmpEmbedCertStorage, TmpCRLStorage, TmpOCSPStorage);

								// Ordinal 1 lowers the result only while it is still at ordinal 2,
								// so an earlier invalid result is never raised back to incomplete.
								// Ordinal 0 always forces invalid.
								if ((CertValidity.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
									result = ((TSBJAdESValidity)(TSBJAdESValidity.jasvIncomplete));
								else if (CertValidity.fpcOrdinal() == 0)
									result = ((TSBJAdESValidity)(TSBJAdESValidity.jasvInvalid));

								// The loop goes on only while the result is still at ordinal 2 or
								// chain errors are ignored. Otherwise the labeled break skips the
								// duplicate filtering and the embedding, but the finally blocks
								// still free every temporary storage.
								if ((result.fpcOrdinal() == 2) || A_this._self.FOwner.FIgnoreChainValidationErrors)
								{
									A_this._self.FLastCertificateValidity = SBJAdES.chooseWorstCertificateValidity(A_this._self.FLastCertificateValidity, CertificateValidity);
									A_this._self.FLastCertificateValidityReason = (int)(A_this._self.FLastCertificateValidityReason | CertificateReason);
									if (TmpEmbedCertStorage != null)
									{
										// The timestamp signer certificate just checked is dropped
										// from the embed set. Only the other certificates gathered
										// during its validation are embedded.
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
	 * Writes "tstVD" only when at least one of the storages is given and non-empty. A null storage
	 * is treated as empty.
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
								// Each value object is added to the container before it is filled.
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
		// Rejected before anything is allocated, so there is nothing to free on this path.
		if (FEtsiUClearInstance)
		{
			throw new EElJAdESError("Failed to add timestamp: no canonicalization method defined");
		}

		TElJAdESTimestampContainer TimestampContainer = new TElJAdESRefsOnlyTimestamps();
		ArrayList DigestState = new ArrayList();
		try
		{
			addUniqueHashFuncs(Timestampers, DigestState);
			// The refs-only digest covers only the unsigned data.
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
		// 28932 is the default digest algorithm shared by the reference overloads, with DER
		// encoding.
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
			// The digest covers the signature, a dot, then the unsigned data. Keep this order.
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
			// The archive digest covers signed data, protected header, signature and unsigned
			// data, joined by dots. The order and separators are part of what is timestamped, so
			// changing either changes the digest.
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
		addAttributeRevocationRefs(CRLs, OCSPResponses, 28932, true);
	}
	
	/**
	 * Adds a set of references to certificates in certificate chain used by the signing certificate.
	 * 
	 * @param CertStorage Collection of certificates to add
	 */
	public final void addCertificateIds(TElCustomCertStorage CertStorage)
	{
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
		addCustomCertificateIds("xRefs", CertStorage, AlgorithmID, DerEncoding);
	}
	
	/**
	 * Adds a set of certificates from certificate chain used by the signing certificate.
	 * 
	 * @param CertStorage Collection of certificates to add
	 */
	public final void addCertificateValues(TElCustomCertStorage CertStorage)
	{
		addCustomCertificateValues("xVals", CertStorage);
	}
	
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
					// doStoreCertificate returns the URI through the one-element array.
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
	
	TElJAdESSignatureProcessor FOwner;
	TElJAdESSignatureInfo FOwnerSignature;
	TSBJWSignAlgorithm FAlgorithm;
	TSBJAdESSignedDataType FSignedDataType;
	boolean FPayloadBase64, FEtsiUClearInstance, FUpdated;
	short FJAdESVersion;
	protected String FEncodedHeader;
	protected String FEncodedSignature;
	
	String FObjectType, FContentType;
	
	TElJsonObject FProtectedHeader, FUnprotectedHeader;
	ArrayList FUnprotectedEtsiParams;
	
	TElJAdESSignerCommitments FSignerCommitments;
	TElJAdESSigProductionPlace FProductionPlace;
	TElJAdESSignerAttrs FSignerAttrs;
	TElJAdESSignedDataTimestamps FSignedDataTimestamps;
	
	TElJAdESSigPolicyId FPolicyId;
	TElJAdESSigData FSignedData;
	
	Date FClaimedSigningTime;
	
	TElX509Certificate FSigningCertificate;
	TElJAdESSigningCertInfo FSigningCertificateInfo;
	
	ArrayList FCountersignatures;
	
	ArrayList FSignedDataTSPInfos;
	ArrayList FSignatureTSPInfos;
	ArrayList FRefsOnlyTSPInfos;
	ArrayList FSigAndRefsTSPInfos;
	ArrayList FArchiveTSPInfos;
	
	int[] FRefsOnlyTSPParamIndexes;
	int[] FSigAndRefsTSPParamIndexes;
	int[] FArchiveTSPParamIndexes;
	
	TElX509Certificate FCachedSigningCertificate;
	
	TElMemoryCertStorage FCachedCertificates;
	TElMemoryCRLStorage FCachedCRLs;
	TElOCSPResponseStorage FCachedOCSPResponses;
	boolean FCacheLoaded;
	/**
	 * The extracted counts mark how many leading entries of each cached storage the duplicate
	 * filters treat as already present.
	 */
	int FExtractedCertificateCount, FExtractedCertificateTSPCount, FExtractedCertificateOCSPCount, FExtractedCRLCount, FExtractedOCSPResponseCount;
	
	Date FCertifiedSigningTime;
	Date FFirstArchivalTime;
	Date FLastArchivalTime;

	TSBCertificateValidity FLastCertificateValidity;
	int FLastCertificateValidityReason;
	
	TSBJWValidationResult FLastSignatureValidationResult;
	boolean FInvalidPayload;
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
}
