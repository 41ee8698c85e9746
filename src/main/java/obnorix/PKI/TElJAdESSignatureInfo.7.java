package obnorix.PKI;

import java.util.Date;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWValidationResult;

public class TElJAdESSignatureInfo extends TObject {

	TElJAdESSignatureProcessor FOwner;

	TElJAdESSignatureInfo FOwnerSignature;

	boolean FEtsiUClearInstance;

	boolean FUpdated;

	protected String FEncodedHeader;

	protected String FEncodedSignature;

	TElJsonObject FUnprotectedHeader;

	ArrayList FUnprotectedEtsiParams;

	java.util.Date FClaimedSigningTime;

	ArrayList FCountersignatures;

	TElMemoryCRLStorage FCachedCRLs;

	TElOCSPResponseStorage FCachedOCSPResponses;

	int FExtractedCRLCount;

	int FExtractedOCSPResponseCount;

	java.util.Date FFirstArchivalTime;

	java.util.Date FLastArchivalTime;

	TSBCertificateValidity FLastCertificateValidity;

	int FLastCertificateValidityReason;

	TSBJWValidationResult FLastSignatureValidationResult;

	final void internalExtractAllCRLs() {
		ExtractCRLsContext context = new ExtractCRLsContext();
		context.owner = this;
		int lastParam = context.owner.FUnprotectedEtsiParams.getCount() - 1;
		if (lastParam >= 0) {
			TElAbstractCRL LCRL = null ;
			for (int i = 0; i <= lastParam; i++) {
				if (context.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomRevocationValues) {
					TElJAdESCustomRevocationValues values = (TElJAdESCustomRevocationValues)context.owner.FUnprotectedEtsiParams.getItem(i);
					for (int j = 0, count = values.getCRLValues().getCount(); j < count; j++) {
						// Empty CRL values are skipped; only populated entries are decoded and
						// cached.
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
							// References carry no CRL data; each one is resolved through
							// doRetrieveCRL using its URI.
							TElJAdESCustomRevocationReferences references = (TElJAdESCustomRevocationReferences)context.owner.FUnprotectedEtsiParams.getItem(i);
							for (int j = 0, count = references.getCRLReferences().getCount(); j < count; j++) {
								TElAbstractCRL[] crlHolder = new TElAbstractCRL[] {LCRL};
								context.owner.doRetrieveCRL(references.getCRLReferences().getItem(j).getCRLId().getURI(), references.getCRLReferences().getItem(j), crlHolder);
								LCRL = crlHolder[0];
							}
						}
			}
		}
		// Recorded after extraction, so CRLs retrieved through references are counted along with
		// embedded ones.
		context.owner.FExtractedCRLCount = context.owner.FCachedCRLs.getCount();
	}

	/**
	 * Takes ownership of ocspResponse and always frees the passed reference, even if it was added
	 * to the cache or add throws.
	 */
	public static final void addUniqueOCSPAndRelease(ExtractOCSPContext o, TElOCSPResponse ocspResponse) {
		try {
			if (o.owner.FCachedOCSPResponses.indexOf(ocspResponse) < 0)
				o.owner.FCachedOCSPResponses.add(ocspResponse);
		} finally {
			Object[] responseHolder = new Object[] {ocspResponse};
			SBUtils.freeAndNil(responseHolder);
			ocspResponse = (TElOCSPResponse)responseHolder[0];
		}
	}

	final void internalExtractAllOCSPResponses() {
		ExtractOCSPContext context = new ExtractOCSPContext();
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
							// References carry no OCSP data; each one is resolved through
							// doRetrieveOCSPResponse using its URI.
							TElJAdESCustomRevocationReferences references = (TElJAdESCustomRevocationReferences)context.owner.FUnprotectedEtsiParams.getItem(i);
							for (int j = 0, count = references.getOCSPReferences().getCount(); j < count; j++) {
								TElOCSPResponse[] responseHolder = new TElOCSPResponse[] {LResponse};
								context.owner.doRetrieveOCSPResponse(references.getOCSPReferences().getItem(j).getOCSPId().getURI(), references.getOCSPReferences().getItem(j), responseHolder);
								LResponse = responseHolder[0];
							}
						}
			}
		}
		// Recorded after extraction, so responses retrieved through references are counted along
		// with embedded ones.
		context.owner.FExtractedOCSPResponseCount = context.owner.FCachedOCSPResponses.getCount();
	}

	/**
	 * Requests timestamps from the TSP clients and adds the resulting tokens to the container.
	 */
	final int performTimestamping(ArrayList Requestors, ArrayList Hashers, TElJAdESTimestampContainer TimestampContainer) {
		TElTSPReply Reply = null ;
		int Hasher = 0;
		int Requestor = 0;
		TElByteArrayList Hashes = null ;
		byte[] m = null ;
		int Index = 0;
		int Result = 0;
		Reply = new TElTSPReply();
		// Only an empty canonicalization algorithm is accepted; any named one is rejected before
		// hashing starts.
		if (!SBStrUtils.stringIsEmpty(TimestampContainer.getCanonicalizationAlgorithm()))
			throw new EElJAdESError("Unknown canonicalization algorithm");
		Hashes = new TElByteArrayList();
		Result = 0;
		try {
			// Each hasher is finished once, up front, so clients that share a digest algorithm
			// reuse the same value.
			int lastHasher = Hashers.getCount() - 1;
			for (Hasher = 0; Hasher <= lastHasher; Hasher++) {
				Hashes.add(((TElHashFunction)Hashers.getItem(Hasher)).finish());
			}
			int lastRequestor = Requestors.getCount() - 1;
			for (Requestor = 0; Requestor <= lastRequestor; Requestor++) {
				// A client whose algorithm matches no hasher is sent an empty digest.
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
				// A failing client either aborts the whole run or, when failures are ignored, is
				// skipped. Only the first failure code is kept as the return value; 0 means every
				// client succeeded.
				if (Index != 0) {
					if (!FOwner.getIgnoreTimestampFailure())
						throw new EElJAdESError(738571, Index, "Timestamp failed (%d).", Index);
					if (Result == 0)
						Result = Index;
					continue ;
				}
				TElJAdESTimestampToken Token = new TElJAdESTimestampToken();
				TimestampContainer.add(Token);
				// The token is added to the container before its value is set, so the container
				// holds it even if setValue throws.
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
		TElJAdESSignatureInfo CSignature = null;
		int CSIndex = 0;
		int Index = 0;
		TElJsonObject Item = null ;
		TElJsonArray ETSIArray = null ;
		TElJsonObject CSigObj = null ;
		int lastCountersignature = FCountersignatures.getCount() - 1;
		for (CSIndex = 0; CSIndex <= lastCountersignature; CSIndex++) {
			CSignature = (TElJAdESSignatureInfo)FCountersignatures.getItem(CSIndex);
			// Nested countersignatures are refreshed first, so an update deep in the tree sets
			// FUpdated at every level above it before this level re-serializes.
			CSignature.updateCountersignatures();
			if (CSignature.FUpdated) {
				if (FUnprotectedHeader == null)
					throw new EElJAdESError("Internal error");
				/* etsiU entries are indexed in parallel with FUnprotectedEtsiParams */
				ETSIArray = FUnprotectedHeader.getArray("etsiU");
				Index = -1;
				int lastParam = FUnprotectedEtsiParams.getCount() - 1;
				for (int i = 0; i <= lastParam; i++) {
					if (FUnprotectedEtsiParams.getItem(i) == CSignature) {
						Index = i;
						break;
					}
				}
				// The countersignature must be among the unprotected params and its slot must
				// exist in etsiU; otherwise the two lists are out of step.
				if ((Index < 0) || (ETSIArray.getLength() <= Index))
					throw new EElJAdESError("Internal error");
				CSigObj = new TElJsonObject();
				Item = new TElJsonObject();
				try {
					// The countersignature covers this signature's value, so it is written as the
					// cSig payload before the countersignature's own fields.
					Item.setStringValue("payload", FEncodedSignature);
					CSignature.saveToJSON(Item);
					CSigObj.setValue("cSig", Item);
					// Item now belongs to CSigObj; clearing the local keeps the finally block from
					// freeing it twice.
					Item = null ;
					// Outside clear-instance mode the cSig object is stored as a base64url-encoded
					// JSON string, so CSigObj stays ours and is freed below. In clear-instance
					// mode the array takes the object itself, and the local is cleared so the
					// finally block does not free it.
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
				// Reset only after the etsiU slot is rewritten, so a failed write leaves the flag
				// set for the next attempt.
				CSignature.FUpdated = false;
			}
		}
	}

	/**
	 * Validates this signature.
	 */
	public final TElJAdESVerifierResult validate() {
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
		// Time fields are cleared here; timestamp validation later fills the archival times used
		// for the chain check.
		FClaimedSigningTime = SBDateUtils.emptyDateTime();
		FFirstArchivalTime = SBDateUtils.emptyDateTime();
		FLastArchivalTime = SBDateUtils.emptyDateTime();
		try {
			// The PKI cache is loaded before certificate lookup and validation, which draw on
			// cached revocation data.
			loadPKICache();
			if (certificate == null) {
				/* not specified explicitly, let's try use signing certificate */
				certificate = getSigningCertificate();
				// With no certificate supplied and none found, the result is reason 4 and invalid,
				// and no events fire.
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
					// The handler may turn off signature or chain checking; its choices replace
					// the caller's flags.
					validateSignature = Params.ValidateSignature;
					verifyChain = Params.ValidateChain;
				} finally {
					Object[] paramsHolder = new Object[] {Params};
					SBUtils.freeAndNil(paramsHolder);
					Params = (TElJAdESSignatureValidationStartEventParams)paramsHolder[0];
				}
			}
			if (!validateSignature) {
				/* signature validation was skipped by the event handler */
				if (FOwner.FOnSignatureValidationResult.method.code != null)
					FOwner.FOnSignatureValidationResult.invoke(FOwner, this, FOwnerSignature, false, TSBCertificateValidity.cvChainUnvalidated, 0);
			}
			else {
				/* Signature validation */
				SignatureValidationResult = internalValidateSignature(certificate);
				// Ordinal 0 is jwvrSuccess; any other result is reported as reason 2, invalid.
				if (SignatureValidationResult.fpcOrdinal() == 0) {
					Result.Validity = TSBJAdESValidity.jasvValid;
					Result.Reasons = 0;
					/* the certificate used differs from the signing certificate */
					if ((getSigningCertificate() != null) && (getSigningCertificate() != certificate) && !certificate.equals(getSigningCertificate()))
						Result.Reasons = Result.Reasons | 0x40;
					/* Signature is valid, now timestamp validation */
					if (verifyTimestamps) {
						int[] reasonsHolder = new int[] {Result.Reasons};
						TSBJAdESValidity timestampValidity = internalValidateTimestamps(reasonsHolder);
						Result.Reasons = reasonsHolder[0];
						// Timestamp validity replaces the current validity, so later steps can
						// only keep or lower it.
						Result.Validity = timestampValidity;
					}
					/* Chain validation */
					if (!verifyChain) {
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
						_internalValidateCountersignatures_CurrentValidity = internalValidateCountersignatures(cosignatureReasons);
						CertificateValidityReason = cosignatureReasons[0];
						// Countersignature results follow the same pattern with flags 0x100 and
						// 0x80.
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
			// Exceptions the default handler leaves unhandled are rethrown; the rest become reason
			// 1, invalid.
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
		// Passing null for the three collections checks the chain only, without gathering
		// revocation data.
		return validateCertificateAndCollectRevocationInfo(certificate, Time, null , null , null );
	}
}
