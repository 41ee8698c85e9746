package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBJWValidationResult;

/**
 * Per-signature state used by the JAdES processor: encoded header and signature as read, the
 * signed data, nested countersignatures and the result of the last cryptographic check.
 */
public class TElJAdESSignatureInfo extends TObject
{
    TElJAdESSignatureProcessor FOwner;
    TSBJWSignAlgorithm FAlgorithm;
    TSBJAdESSignedDataType FSignedDataType;
    boolean FPayloadBase64;
    protected String FEncodedHeader;
    protected String FEncodedSignature;
    TElJAdESSigData FSignedData;
    ArrayList FCountersignatures;
    TSBJWValidationResult FLastSignatureValidationResult;
    boolean FInvalidPayload;
	
	/**
	 * Combines the results of all countersignatures. Invalid wins over incomplete, which wins over
	 * valid; reasons from every countersignature are ORed together. With no countersignatures the
	 * result is valid and reasons are 0.
	 */
	final TSBJAdESValidity internalValidateCountersignatures(int[] reasons)
	{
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
			// A countersignature whose payload was flagged bad is forced invalid even when its own
			// validation passed.
			if (Countersignature.FInvalidPayload)
			{
				LCountersignatureResult.Validity = TSBJAdESValidity.jasvInvalid;
				// reason bit for an invalid payload
				LCountersignatureResult.Reasons = LCountersignatureResult.Reasons | 8;
			}
	
			// Reasons accumulate from every countersignature, including those that did not change
			// the overall result.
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
		TSBJWValidationResult result;
		TElHashFunction HF;
		TSBBoolean pmatch;
		int pi;
		String DetachedPayloadContentType;
	
		pmatch = new TSBBoolean();
		result = TSBJWValidationResult.jwvrSuccess;
		// Preset to failure so an exception thrown below leaves the stored result as failure
		// rather than a stale success.
		FLastSignatureValidationResult = TSBJWValidationResult.jwvrFailure;
		// Ordinal 0 has no entry worth using in SignAlgHashAlg, so it is rejected before the table
		// lookup.
		if (FAlgorithm.fpcOrdinal() == 0)
			throw new EElJAdESError(738568, "Unknown signing algorithm");

		HF = new TElHashFunction(SBJAdES.SignAlgHashAlg[FAlgorithm.fpcOrdinal()], (TElCPParameters)null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider)null);
		try
		{
			byte[] HFbuf1;
			// The signing input is the encoded header, a dot, then the payload, hashed here in
			// that order; reordering the updates changes the digest.
			HFbuf1 = SBUtils.bytesOfString(FEncodedHeader);
			HF.update((byte[])HFbuf1,
				0, HFbuf1 != null ? HFbuf1.length : 0);
			byte[][] HFbuf1t;
			HFbuf1t = new byte[1][];
			// The header bytes are released once hashed, since they are no longer needed.
			system.fpc_initialize_array_dynarr(HFbuf1t, 0);
			HFbuf1t[0] = HFbuf1;
			SBUtils.releaseArray(HFbuf1t);
			HFbuf1 = HFbuf1t[0];
		
			byte[] HFbuf2;
			HFbuf2 = SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(".", (short)0));
			HF.update((byte[])HFbuf2,
				0, 1);
			// Signed data type 3 carries no inline payload; its hash covers only header and dot,
			// and the referenced objects are checked separately after the signature passes.
			if (FSignedDataType.fpcOrdinal() != 3)
				feedSignedData(HF, FSignedDataType, FSignedData, 
					FPayloadBase64);
			result = ((TElJWSignatureEx)FOwner.FJWS).validateCalc(HF.finish(), true, SBJWCrypto.base64UrlDecodeBytes(FEncodedSignature), FAlgorithm, SigningCertificate);
			// Ordinal 0 of the result is success; per-object checks run only when the signature
			// itself verified.
			if ((result.fpcOrdinal() == 0) && (FSignedDataType.fpcOrdinal() == 3))
			{
				// Each referenced object needs its own hash value; a count mismatch fails the
				// whole signature without resolving any object.
				if (FSignedData.getHashValues().getCount() == FSignedData.getParams().getCount())
				{
					for (pi = 0; pi < FSignedData.getParams().getCount(); pi++)
					{
						// Content types may be fewer than objects; missing ones become an empty
						// string rather than an index error.
						if (FSignedData.getContentTypes().getCount() > pi)
							DetachedPayloadContentType = FSignedData.getContentTypes().getString(pi);
						else
							DetachedPayloadContentType = SBStrUtils.EmptyString;
						// Reset before each object so a match left from the previous object cannot
						// carry over.
						TSBBoolean.assign(false).fpcDeepCopy(pmatch);
						doValidateObjectByURIWithHash(FSignedData.getParams().getString(pi), DetachedPayloadContentType, FSignedData.getHashAlgorithm(), FSignedData.getHashValues().getItem(pi), pmatch);
						// The first object that does not match ends the loop and fails the
						// signature.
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
	
			// Stored only on normal completion; on an exception the failure preset above stays.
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

    /**
     * Adds to AHashFuncs one hash function per distinct algorithm used by the timestamps, so
     * shared data is hashed once per algorithm instead of once per timestamp. Entries already
     * present are kept.
     */
    public static final void addUniqueHashFuncsFromTSPInfo(SBJAdESNestedVars nested, ArrayList AInfos, ArrayList AHashFuncs)
    {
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

    /**
     * Returns a clone, so the caller can add timestamp-specific data without disturbing the shared
     * state; returns null when no function uses the algorithm.
     */
    public static final TElHashFunction cloneHashFuncByAlg(SBJAdESNestedVars nested, ArrayList AHashFuncs, int AAlgorithm)
    {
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

    /**
     * Checks every timestamp in AInfos against the data its validation type covers. Failures OR
     * AInvalidReason or AIncompleteReason into nested.Reasons and can only lower AValidity; valid
     * timestamps widen the EarliestTime/LatestTime range. Returns at once on an empty list.
     */
    public static final void validateTimestamps(SBJAdESNestedVars nested, ArrayList AInfos, int[] AReasons, int AValidationType, 
        TSBJAdESValidity[] AValidity, Date[] EarliestTime, Date[] LatestTime, int AInvalidReason, int AIncompleteReason)
    {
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
            // The shared hashes are built first and fed once; each timestamp later clones the one
            // matching its algorithm.
            addUniqueHashFuncsFromTSPInfo(nested, AInfos, HHashFuncs);

            // Feed the data covered by the timestamps into all the needed hashes
            switch (AValidationType)
            {
                // Type 5 hashes payload, protected header and signature, each followed by a dot.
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
                CurrInfo = (TElClientTSPInfo)(TObject)AInfos.getItem(i);

                // Both checks default to on; the start event handler may switch either off.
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

                // A skipped timestamp is reported as unvalidated but does not affect validity or
                // reasons.
                if (!ValidateSignature)
                {
                    if (nested.signature.FOwner.FOnTimestampValidationResult.method.code != null)
                        nested.signature.FOwner.FOnTimestampValidationResult.invoke(nested.signature.FOwner, nested.signature, CurrInfo, AValidationType, false, 
                            TSBCertificateValidity.cvChainUnvalidated, 0);
                    continue;
                }

                // A null entry counts as an invalid timestamp.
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

                Object[] CurrHashFuncst;
                CurrHashFuncst = new Object[]{ CurrHashFunc };
                // Frees the clone from the previous iteration before taking a new one.
                SBUtils.freeAndNil(CurrHashFuncst);
                CurrHashFunc = (TElHashFunction)CurrHashFuncst[0];
                CurrHashFunc = cloneHashFuncByAlg(nested, HHashFuncs, CurrInfo.getHashAlgorithm());
                // AReasons may be shorter than AInfos; only timestamps with an entry get
                // additional unsigned data fed into their clone.
                if ((AReasons != null ? AReasons.length : 0) > i)
                {
                    VHashFuncs = new ArrayList();
                    try
                    {
                        // VHashFuncs is only a wrapper for the call; freeing it here follows the
                        // same pattern used for the other temporary lists.
                        VHashFuncs.add_2(CurrHashFunc);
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

                // The timestamp is rejected if its own validation failed or its hashed data does
                // not equal the digest computed here.
                if ((CurrInfo.getLastValidationResult() != 0) || !SBBufferUtils.compareContent(CurrInfo.getHashedData(), CurrHashFunc.finish()))
                {
                    nested.Reasons[0] = nested.Reasons[0] | AInvalidReason;
                    AValidity[0] = TSBJAdESValidity.jasvInvalid;
                    if (nested.signature.FOwner.FOnTimestampValidationResult.method.code != null)
                        nested.signature.FOwner.FOnTimestampValidationResult.invoke(nested.signature.FOwner, nested.signature, CurrInfo, AValidationType, false, 
                            TSBCertificateValidity.cvChainUnvalidated, 0);
                    continue;
                }

                if (ValidateChain)
                    CertValidity = nested.signature.validateCertificate(CurrInfo.getSignerCertificate(), nested.VM);
                else
                {
                    // With chain checking disabled the certificate counts as valid and is reported
                    // as unvalidated with reason 0.
                    nested.signature.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
                    nested.signature.FLastCertificateValidityReason = 0;
                    CertValidity = TSBJAdESValidity.jasvValid;
                }

                if (nested.signature.FOwner.FOnTimestampValidationResult.method.code != null)
                    nested.signature.FOwner.FOnTimestampValidationResult.invoke(nested.signature.FOwner, nested.signature, CurrInfo, AValidationType, true, 
                        nested.signature.FLastCertificateValidity, nested.signature.FLastCertificateValidityReason);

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
                    // An empty date means no valid timestamp was seen yet, so the first valid one
                    // sets both bounds.
                    if (SBDateUtils.isEmptyDateTime(EarliestTime[0]) || (SBDateUtils.dateTimeCompare(EarliestTime[0], CurrInfo.getTime()) > 0))
                        EarliestTime[0] = CurrInfo.getTime();
                    if (SBDateUtils.isEmptyDateTime(LatestTime[0]) || (SBDateUtils.dateTimeCompare(LatestTime[0], CurrInfo.getTime()) < 0))
                        LatestTime[0] = CurrInfo.getTime();
                    // For type 5 the validation moment moves back to the earliest valid timestamp.
                    // Because the walk runs last to first, earlier timestamps are then checked
                    // against this time and any later than it are skipped.
                    if ((AValidationType == 5) && (SBDateUtils.dateTimeCompare(nested.VM, CurrInfo.getTime()) > 0))
                        nested.VM = CurrInfo.getTime();
                }
            }
        }
        finally
        {
            // The shared functions are cleared before the list itself is freed, then the last
            // clone is released.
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
}
