package obnorix.PKI;

import java.util.Date;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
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
    TElJAdESSignatureProcessor FOwner;
    TElJAdESSignatureInfo FOwnerSignature;
    TSBJWSignAlgorithm FAlgorithm;
    TSBJAdESSignedDataType FSignedDataType;
    boolean FPayloadBase64;
    short FJAdESVersion;
    boolean FEtsiUClearInstance;
    boolean FUpdated;
    protected String FEncodedHeader;
    protected String FEncodedSignature;
    String FObjectType;
    String FContentType;
    TElJsonObject FProtectedHeader;
    TElJsonObject FUnprotectedHeader;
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
    int FExtractedCertificateCount;
    int FExtractedCertificateTSPCount;
    int FExtractedCertificateOCSPCount;
    int FExtractedCRLCount;
    int FExtractedOCSPResponseCount;
    Date FCertifiedSigningTime;
    Date FFirstArchivalTime;
    Date FLastArchivalTime;
    TSBCertificateValidity FLastCertificateValidity;
    int FLastCertificateValidityReason;
    TSBJWValidationResult FLastSignatureValidationResult;
    boolean FInvalidPayload;

    /**
     * Validates the signing chain (or the given certificate) as of the owner's validation moment
     * and writes the collected certificates, CRLs and OCSP responses into the unprotected header.
     * When certified signer attributes exist and any collectAttr flag is set, it repeats this for
     * each attribute certificate. The result is the worst outcome seen across all of these chains.
     */
    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate certificate, boolean storeCertificates, 
        boolean storeCRLs, boolean storeOCSPResponses, boolean collectAttrCertificates, boolean collectAttrCRLs, 
        boolean collectAttrOCSPResponses, boolean keepDuplicateCertificates, boolean keepDuplicateCRLs, 
        boolean keepDuplicateOCSPResponses)
    {
        TSBJAdESValidity result;
        ValidationDataVars v = new ValidationDataVars();

        result = TSBJAdESValidity.jasvInvalid;
        v.self = this;
        result = TSBJAdESValidity.jasvIncomplete;
        // The last-validity fields are reset here so that the per-attribute merging further down
        // starts from a clean state rather than from a previous call.
        v.self.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        v.self.FLastCertificateValidityReason = 0;
        // With nothing to store there is no work to do, so the method returns before the cache is
        // loaded or the signing certificate is looked up.
        if ((!storeCertificates) && (!storeCRLs) && (!storeOCSPResponses))
        {
            result = TSBJAdESValidity.jasvIncomplete;
            return result;    
        }

        // The cache must be loaded before getSigningCertificate and the chain validation, which
        // may draw on values already embedded in the signature.
        v.self.loadPKICache();

        TElX509Certificate chainCertificate = null;
        if (certificate != null)
            chainCertificate = certificate;
        else
            chainCertificate = v.self.getSigningCertificate();

        if (chainCertificate == null)
            throw new EElJAdESError(738572, "Signing certificate not found");

        // Only the kinds of data that were asked for get a storage. A null storage tells the
        // validator to skip collecting that kind.
        TElMemoryCertStorage ms = (storeCertificates) ? new TElMemoryCertStorage(null) : null;
        TElMemoryCRLStorage ls = (storeCRLs) ? new TElMemoryCRLStorage() : null;
        TElOCSPResponseStorage ors = (storeOCSPResponses) ? new TElOCSPResponseStorage() : null;
        try
        { 
            result = v.self.validateCertificateAndCollectRevocationInfo(chainCertificate, v.self.FOwner.getValidationMoment(), ms, ls, ors);

            // Values are written only when the chain result has ordinal 2, or when the owner says
            // to ignore chain errors.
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

                // This is called even when ls or ors is null, so addRevocationValues receives null
                // for any kind that was not requested.
                v.self.addRevocationValues(ls, ors);
                // Without certified attributes, or with no collectAttr flag set, the main chain's
                // result is final.
                if (v.self.FSignerAttrs.isEmpty() || (v.self.FSignerAttrs.getCertified().getCount() <= 0) || !((collectAttrCertificates) || (collectAttrCRLs) || (collectAttrOCSPResponses)))
                    return result;
                
                // The first-pass storages are freed and set to null before the attribute pass. A
                // kind that is not collected for attributes therefore stays null, and the finally
                // block does not free it twice.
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
                    // The validation call below overwrites the last-validity fields, so they are
                    // saved here and merged back in afterwards.
                    TSBCertificateValidity savedValidity = v.self.FLastCertificateValidity;
                    int savedReason = v.self.FLastCertificateValidityReason;
                    TElX509Certificate certificate1 =
                        v.self.FSignerAttrs.getCertified().tElJAdESCertifiedAttrsArray$Items$public$getter$251(i).
                        getX509AttrCert().getX509Certificate();
                    try
                    {
                        TSBJAdESValidity certResult = v.self.validateCertificateAndCollectRevocationInfo(certificate1, 
                            v.self.FOwner.getValidationMoment(), ms, ls, ors);

                        // The result can only get worse. Ordinal 1 downgrades an ordinal 2 result
                        // to jasvIncomplete, and ordinal 0 always forces jasvInvalid.
                        if ((certResult.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
                            result = TSBJAdESValidity.jasvIncomplete;
                        else
                        {
                            if (certResult.fpcOrdinal() == 0)
                                result = TSBJAdESValidity.jasvInvalid;
                        }

                        // Unless chain errors are ignored, the first attribute certificate that
                        // spoils the result ends the loop. Any values gathered for attributes up
                        // to that point are not added.
                        if ((result.fpcOrdinal() != 2) && !v.self.FOwner.getIgnoreChainValidationErrors())
                            return result;
                        // combine the validity saved before this certificate with the current one
                        v.self.FLastCertificateValidity = SBJAdES.chooseWorstCertificateValidity(v.self.FLastCertificateValidity, savedValidity);
                        // Reason flags are OR-ed, so every reason from every validated chain is
                        // kept.
                        v.self.FLastCertificateValidityReason = v.self.FLastCertificateValidityReason | savedReason;
                        if (ms != null)
                        {
                            // The attribute certificate is itself part of the certified attribute,
                            // so it is taken out of the collected values to avoid storing it a
                            // second time.
                            int i1 = ms.indexOf(certificate1);
                            if (i1 >= 0)
                                ms.remove(i1);
                        }
                    }
                    finally
                    {
                        // certificate1 is freed after each iteration, including when the loop
                        // returns early.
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
            // Every storage still held is freed on every path, including when validation throws.
            SBUtils.freeAndNil(new Object[] {ors}); 
            SBUtils.freeAndNil(new Object[] {ls}); 
            SBUtils.freeAndNil(new Object[] {ms});
        }
        
        return result;
    }

    /**
     * Adds one {paramName: value} object to the etsiU array of the unprotected header, creating
     * the header and the array when they are missing. It then re-parses the array so the cached
     * view matches the header.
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
            // In the default mode each etsiU entry is the base64url form of the serialized object.
            // In clear-instance mode the JSON object itself is stored.
            if (!FEtsiUClearInstance)
                arr.append(SBJWCrypto.base64UrlEncode(obj.write()));
            else
            {
                arr.append(obj);
                // Ownership passes to the array, so the reference is cleared to keep the finally
                // block from freeing an object that is still in use.
                obj = null;
            }

            FUpdated = true;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {obj});
        }

        // Parameters are reloaded after every append, so indexes and TSP lists reflect the new
        // entry.
        loadUnprotectedEtsiParams();
    }
    
    final void clearCountersignatures()
    {
        FCountersignatures.clear();
    }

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

    final void clearTSPInfos(ArrayList tspInfos)
    {
        TElClientTSPInfo tspInfo;

        for (int i = 0; i <= (tspInfos.getCount() - 1); i++)
        {
            tspInfo = (TElClientTSPInfo)(tspInfos.getItem(i));
            // The slot is set to null before the item is freed, so the list never holds a
            // reference to a freed object.
            tspInfos.setItem(i, null);
            SBUtils.freeAndNil(new Object[] {tspInfo});
        }

        tspInfos.clear();
    }

    final void clearUnprotectedEtsiParams()
    {
        TObject p1;

        // Cached PKI values are derived from the unprotected parameters, so they are dropped
        // together with those parameters.
        clearPKICache();
        for (int i = 0; i <= (FUnprotectedEtsiParams.getCount() - 1); i++)
        {
            p1 = (TObject)(FUnprotectedEtsiParams.getItem(i));
            FUnprotectedEtsiParams.setItem(i, null);
            SBUtils.freeAndNil(new Object[] {p1});
        }

        FUnprotectedEtsiParams.clear();
        clearCountersignatures(); 
        clearTSPInfos(FSignatureTSPInfos);
        clearTSPInfos(FRefsOnlyTSPInfos);
        clearTSPInfos(FSigAndRefsTSPInfos);
        clearTSPInfos(FArchiveTSPInfos);
        FRefsOnlyTSPParamIndexes = new int[0];
        FSigAndRefsTSPParamIndexes = new int[0];
        FArchiveTSPParamIndexes = new int[0];
        // These times are reset to the empty date because they are only set again by re-reading
        // the parameters.
        FCertifiedSigningTime = SBDateUtils.emptyDateTime();
        FFirstArchivalTime = SBDateUtils.emptyDateTime();
        FLastArchivalTime = SBDateUtils.emptyDateTime();
    }

    /**
     * Signs this signature's encoded signature value and appends the result as a "cSig" entry. The
     * return value is the count of countersignatures before the append. For example, with 2
     * existing countersignatures it returns 2.
     */
    public final int countersign(TElX509Certificate certificate, TElCustomCertStorage sourceCertStorage, 
        TElJAdESSignatureSettings settings)
    {
        int result;

        TElJAdESSignatureInfo sig = new TElJAdESSignatureInfo(FOwner);
        try
        {
            sig.FOwnerSignature = this;
            // The caller's settings object is changed here, so the forced base64 payload setting
            // persists after this call.
            settings.setPayloadBase64(true);
            sig.internalSign(certificate, sourceCertStorage, settings);
            result = FCountersignatures.getCount();
            TElJsonObject countersig = new TElJsonObject();
            try
            {
                // The countersignature's payload is this signature's encoded signature, and it is
                // written before the countersignature fields.
                countersig.setStringValue("payload", FEncodedSignature);
                sig.saveToJSON(countersig);
                appendUnprotectedEtsiParam("cSig", countersig);
                // The header now owns countersig, so it must not be freed below.
                countersig = null;
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {countersig});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {sig});
        }

        return result;
    }
    
    /**
     * Starts out empty. The algorithm is unknown, the payload is base64 and the version is 1.
     * Times hold the empty date, and the signature result is failure until validation is run.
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
}
