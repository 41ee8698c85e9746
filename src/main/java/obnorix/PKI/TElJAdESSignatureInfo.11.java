package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWValidationResult;

public class TElJAdESSignatureInfo extends TObject
{
    TSBJAdESSignedDataType FSignedDataType;
    boolean FPayloadBase64;
    boolean FEtsiUClearInstance;
    String FObjectType;
    String FContentType;
    TElJsonObject FProtectedHeader;
    TElJsonObject FUnprotectedHeader;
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
    java.util.Date FClaimedSigningTime;
    TElJAdESSigningCertInfo FSigningCertificateInfo;
    // - those are used with timestamps found in unprotected etsiU header
    ArrayList FSignatureTSPInfos;
    ArrayList FRefsOnlyTSPInfos;
    ArrayList FSigAndRefsTSPInfos;
    ArrayList FArchiveTSPInfos;
    // - index of the etsiU parameter each timestamp info was taken from
    int[] FRefsOnlyTSPParamIndexes;
    int[] FSigAndRefsTSPParamIndexes;
    int[] FArchiveTSPParamIndexes;
    java.util.Date FCertifiedSigningTime;
    java.util.Date FFirstArchivalTime;
    java.util.Date FLastArchivalTime;
    TSBCertificateValidity FLastCertificateValidity;
    int FLastCertificateValidityReason;
    TSBJWValidationResult FLastSignatureValidationResult;
    
    
    /**
     * Rebuilds FUnprotectedEtsiParams and the timestamp info lists from the "etsiU" array in the
     * unprotected header. Earlier results are cleared first. A missing header, a missing array or
     * an empty array leaves everything empty. The first malformed entry throws, and entries loaded
     * before it stay in the list.
     */
    final void loadUnprotectedEtsiParams()
    {
        UnprotectedEtsiContext context = new UnprotectedEtsiContext();
        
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
        UnprotectedEtsiContext A = context;
        
        context.owner = this;
        // The index arrays are extended from their current length, so they must start empty.
        // Otherwise a second load would add onto stale indexes.
        context.owner.clearUnprotectedEtsiParams();
        // The form of the entries is reset here and then set again by entry 0 of the array.
        context.owner.FEtsiUClearInstance = false;
        if (context.owner.FUnprotectedHeader != null)
        {
            arr = context.owner.getUnprotectedHeader().getArrayIfExists("etsiU");
            if (arr != null && arr.getLength() != 0)
            {
                for (i = 0; i < arr.getLength(); i++)
                {
                    // Every etsiU entry must have the same form as entry 0: all base64url-encoded
                    // JSON strings, or all plain JSON objects. A mix, or an entry of any other
                    // JSON type, raises EElJAdESError.
                    if (arr.getItem(i) instanceof TElJsonValue)
                    {
                        // Entry 0 fixes the form in FEtsiUClearInstance, and later entries are
                        // checked against it.
                        if (i != 0)
                        {
                            if (context.owner.FEtsiUClearInstance)
                                throw new EElJAdESError("Failed to load unprotected etsiU header");
                        }
                        else
                            context.owner.FEtsiUClearInstance = false;
                        // The decoded object is created here, so it must be freed once it has been
                        // processed.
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
                        // This object belongs to the header array, so it must not be freed here.
                        valobj = arr.getObject(i);
                        ownsValobj = false;
                    }
                    else
                        throw new EElJAdESError("Failed to load unprotected etsiU header");
                    // The finally block frees a decoded entry even when loading it throws, so a
                    // failure partway through leaves no decoded object behind.
                    try
                    {
                        // Each etsiU entry must hold exactly one named member. Its name chooses
                        // the container type, and an empty entry or one with several members is
                        // rejected.
                        if (valobj.getCount() != 1)
                            throw new EElJAdESError("Failed to load unprotected etsiU header");
                        obj = valobj.nameAtIndex(0);
                        AEntity = valobj.valueAtIndex(0);
                        // The member names are matched exactly. Any name not listed below raises
                        // an error that includes the written entry.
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
                // Second pass: runs only after every etsiU entry has been loaded, so k is a final
                // position in FUnprotectedEtsiParams and the stored parameter indexes stay valid.
                for (k = 0; k < A.owner.FUnprotectedEtsiParams.getCount(); k++)
                {
                    // Signature timestamps collect their infos but record no parameter index,
                    // unlike the other three timestamp kinds.
                    if ((A.owner.FUnprotectedEtsiParams.getItem(k) instanceof TElJAdESSignatureTimestamps))
                    {
                        tst = (TElJAdESSignatureTimestamps)A.owner.FUnprotectedEtsiParams.getItem(k);
                        for (j = 0; j < tst.getCount(); j++)
                        {
                            // Tokens that are not RFC 3161 timestamps are skipped, so a container
                            // may add fewer infos than its token count.
                            if (tst.get_Tokens(j).isRFC3161TimestampToken())
                                A.owner.FSignatureTSPInfos.add_2(tst.get_Tokens(j).getTimestampInfo());
                        }
                    }
                    else if ((A.owner.FUnprotectedEtsiParams.getItem(k) instanceof TElJAdESRefsOnlyTimestamps))
                    {
                        tst = (TElJAdESRefsOnlyTimestamps)A.owner.FUnprotectedEtsiParams.getItem(k);
                        for (j = 0; j < tst.getCount(); j++)
                        {
                            if (tst.get_Tokens(j).isRFC3161TimestampToken())
                                A.owner.FRefsOnlyTSPInfos.add_2(tst.get_Tokens(j).getTimestampInfo());
                        }
                        // Grow the index array to match the info list and stamp only the new slots
                        // with k, so entry n gives the etsiU parameter that RFC 3161 timestamp n
                        // came from. For example, if param 2 adds two infos and param 5 adds one,
                        // the array is [2, 2, 5].
                        oldLength = A.owner.FRefsOnlyTSPParamIndexes != null ? A.owner.FRefsOnlyTSPParamIndexes.length : 0;
                        // Each TSP info gets one slot in the index array, so its length tracks the
                        // info count, not the number of timestamp containers.
                        A.owner.FRefsOnlyTSPParamIndexes = (int[])system.fpc_setlength_dynarr_generic(A.owner.FRefsOnlyTSPParamIndexes, new int[A.owner.FRefsOnlyTSPInfos.getCount()], false, true);
                        for (j = oldLength; j < (A.owner.FRefsOnlyTSPParamIndexes != null ? A.owner.FRefsOnlyTSPParamIndexes.length : 0); j++)
                            A.owner.FRefsOnlyTSPParamIndexes[j] = k;
                    }
                    else if ((A.owner.FUnprotectedEtsiParams.getItem(k) instanceof TElJAdESSigAndRefsTimestamps))
                    {
                        tst = (TElJAdESSigAndRefsTimestamps)A.owner.FUnprotectedEtsiParams.getItem(k);
                        for (j = 0; j < tst.getCount(); j++)
                        {
                            if (tst.get_Tokens(j).isRFC3161TimestampToken())
                                A.owner.FSigAndRefsTSPInfos.add_2(tst.get_Tokens(j).getTimestampInfo());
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
                            if (tst.get_Tokens(j).isRFC3161TimestampToken())
                                A.owner.FArchiveTSPInfos.add_2(tst.get_Tokens(j).getTimestampInfo());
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
    
    public TElJAdESSignatureInfo()
    {
    }
    
    /**
     * Indexed accessor that forwards to getArchiveTimestamp, and the same pattern is used by the
     * other plural getters.
     */
    public final TElClientTSPInfo getArchiveTimestamps(int index)
    {
        return getArchiveTimestamp(index);
    }
    
    public java.util.Date getCertifiedSigningTime()
    {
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
    
    /**
     * The initial cvOk is overwritten right away, so the stored field is always returned.
     */
    public TSBCertificateValidity getLastCertificateValidity()
    {
        TSBCertificateValidity result = TSBCertificateValidity.cvOk;
        result = FLastCertificateValidity;
        return result;
    }
    
    public int getLastCertificateValidityReason()
    {
        return FLastCertificateValidityReason;
    }
    
    /**
     * The stored field is always returned, and jwvrSuccess is only a placeholder initial value.
     */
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
    
    /**
     * Returns the stored type. The jwasdtPayload default is overwritten before the return.
     */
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
    
    /**
     * The live list is returned, so any change a caller makes to it affects this instance.
     */
    public ArrayList getUnprotectedEtsiParams()
    {
        return FUnprotectedEtsiParams;
    }
    
    public TElJsonObject getUnprotectedHeader()
    {
        return FUnprotectedHeader;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
