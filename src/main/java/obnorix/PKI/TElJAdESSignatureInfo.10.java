package obnorix.PKI;

import java.util.Date;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElJWCryptoError;
import obnorix.Base.EElJsonError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBJWSignAlgorithm;

public class TElJAdESSignatureInfo extends TObject {
    TElJAdESSignatureProcessor FOwner;
    TElJAdESSignatureInfo FOwnerSignature;
    TSBJWSignAlgorithm FAlgorithm;
    TSBJAdESSignedDataType FSignedDataType;
    boolean FPayloadBase64;
    short FJAdESVersion;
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
    boolean FCacheLoaded;
    Date FCertifiedSigningTime;
    Date FFirstArchivalTime;
    Date FLastArchivalTime;
    boolean FInvalidPayload;

    final TSBJAdESValidity internalValidateTimestamps(int[] Reasons) {
        TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
        TimestampValidationScope vms = new TimestampValidationScope();
        vms.hiddenVm = null;
        vms.Reasons = Reasons;
        vms.signature = this;

        Date d = SBDateUtils.emptyDateTime();
        int[] i = new int[0];
        // An empty validation moment from the owner means "validate as of now", taken in UTC.
        if (!SBDateUtils.isEmptyDateTime(vms.signature.FOwner.getValidationMoment())) {
            vms.VM = vms.signature.FOwner.getValidationMoment();
        } else {
            vms.VM = SBDateUtils.dateTimeUtcNow();
        }
        result = TSBJAdESValidity.jasvValid;

        // single-element arrays carry the values that validateTimestamps hands back
        ArrayList tspInfos = vms.signature.FArchiveTSPInfos;
        int[] paramIndices = vms.signature.FArchiveTSPParamIndexes;
        // Each level is checked in turn, archive first and signed-data last, each seeded with the
        // validity left by the one before.
        TSBJAdESValidity[] sr = { result };
        Date[] firstTimestampMoment = { vms.signature.FFirstArchivalTime };
        Date[] lastTimestampMoment = { vms.signature.FLastArchivalTime };
        validateTimestamps(vms, tspInfos, paramIndices, 5, sr, firstTimestampMoment,
            lastTimestampMoment, 67108864, 134217728);
        // A failing archive timestamp overrides the earlier valid result, because sr was seeded
        // with it and validateTimestamps hands back the combined validity.
        result = sr[0];
        vms.signature.FFirstArchivalTime = firstTimestampMoment[0];
        vms.signature.FLastArchivalTime = lastTimestampMoment[0];

        ArrayList tspInfos1 = vms.signature.FSigAndRefsTSPInfos;
        int[] paramIndices1 = vms.signature.FSigAndRefsTSPParamIndexes;
        TSBJAdESValidity[] sr1 = { result };
        // Sig-and-refs timestamps may move FCertifiedSigningTime; their first moment goes into d,
        // which seeds the next pass.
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
        // Signature timestamps carry no parameter indexes, so the empty array i is passed instead
        // of a per-timestamp index list.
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
 
        // The certified signing time never ends up later than the first archival time: it is taken
        // from FFirstArchivalTime when it is empty or falls after that moment.
        if (SBDateUtils.isEmptyDateTime(vms.signature.FCertifiedSigningTime) ||
            (SBDateUtils.dateTimeCompare(vms.signature.FCertifiedSigningTime, vms.signature.FFirstArchivalTime) > 0)) {
            vms.signature.FCertifiedSigningTime = vms.signature.FFirstArchivalTime;
        } 
 
        return result;
    }

    protected final void load(String header, String sig, TElJsonObject unprotected) {
        FEncodedHeader = header;
        FEncodedSignature = sig;
        if (unprotected == null) {
            FUnprotectedHeader = null;
        } else {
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
        // Ordinal 0 is what parseJWSignAlgorithm gives for an absent or unrecognised "alg", so
        // such headers are refused.
        if (FAlgorithm.fpcOrdinal() == 0) {
            throw new EElJWCryptoError("Unknown signing algorithm");
        }
        TElJsonValue b64 = (TElJsonValue)FProtectedHeader.getValueIfExists("b64");
        // Without a "b64" member FPayloadBase64 keeps its previous value.
        if (b64 != null) {
            FPayloadBase64 = b64.getAsBoolean();
        }
        FObjectType = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "typ", SBStrUtils.EmptyString);
        FContentType = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "cty", SBStrUtils.EmptyString);
        String st = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "sigT", SBStrUtils.EmptyString);
        // "sigT" is optional; when absent FClaimedSigningTime is left unchanged.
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
        // Payload is the default type when no "sigD" member is present.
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
                FSignedDataType = TSBJAdESSignedDataType.jasdtCustom;
            }
        }
        // Unprotected ETSI parameters are read last, after FJAdESVersion-dependent protected
        // members have been loaded.
        loadUnprotectedEtsiParams();
    }

    final void loadPKICache() {
        if (FCacheLoaded) {
            return;
        }
        // The flag is set before extraction, so a second call returns at once even if extraction
        // throws part way.
        FCacheLoaded = true;
        internalExtractAllCertificates();
        internalExtractAllCRLs();
        internalExtractAllOCSPResponses();
    }

    public static final void loadEtsiUObject(UnprotectedParamsScope unprotectedScopeObj, 
            TElJsonEntity value, TElJAdESBaseObject object) {
        // The value must be a JSON object; any other JSON kind is rejected before loading.
        if (!(value instanceof TElJsonObject)) {
            throw new EElJsonError("Invalid type of the value");
        }
        try {
            object.loadFromJSON((TElJsonObject)value, unprotectedScopeObj.signature.FJAdESVersion);
            // The object is added to FUnprotectedEtsiParams only after loading succeeds; on
            // failure it is freed and the exception rethrown, so no partly loaded entry is kept.
            unprotectedScopeObj.signature.FUnprotectedEtsiParams.add_2(object);
        } catch (Throwable e) {
            Object[] t = { object };
            SBUtils.freeAndNil(t);
            throw e;
        }
    }

    public static final void loadEtsiUArray(UnprotectedParamsScope unprotectedScopeObj, 
            TElJsonEntity value, TElJAdESBaseArray array) {
        if (!(value instanceof TElJsonArray)) {
            throw new EElJsonError("Invalid type of the value");
        }
        try {
            array.loadFromJSON((TElJsonArray)value, unprotectedScopeObj.signature.FJAdESVersion);
            // As with objects, the array joins FUnprotectedEtsiParams only when loading succeeds,
            // and is freed otherwise.
            unprotectedScopeObj.signature.FUnprotectedEtsiParams.add_2(array);
        } catch (Throwable e) {
            Object[] t = { array };
            SBUtils.freeAndNil(t);
            throw e;
        }
    }

    public static final void loadCountersignatureFromCompact(UnprotectedParamsScope unprotectedScopeObj, 
            TElJAdESSignatureInfo csi, String str) {
        TElStringTokenizer st = new TElStringTokenizer();
        try {
            st.setDelimiters(".");
            st.setTrimSpaces(true);
            // Empty tokens are kept so an empty (detached) payload between the dots still counts
            // as a part.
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
            // getRest takes everything after the second dot as the signature, so extra dots end up
            // inside it instead of failing here.
            if (!st.getRest(sig)) {
                throw new EElJAdESError("Invalid compact encoded countersignature");
            }
            csi.load(hdr[0], sig[0], null);
            // A countersignature signs the parent's encoded signature; any other payload marks it
            // invalid but it is still loaded.
            if (system.fpc_unicodestr_compare_equal(pl[0], unprotectedScopeObj.signature.FEncodedSignature) != 0) {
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

    public static final void loadSingleCountersignatureFromJSON(UnprotectedParamsScope unprotectedScopeObj, 
            TElJAdESSignatureInfo csi, TElJsonObject value) {
        String ph = SBJWCrypto.getJSONValueIfExists(
            value, "protected", SBStrUtils.EmptyString);
        String sig = SBJWCrypto.getJSONValueIfExists(
            value, "signature", SBStrUtils.EmptyString);
        // A missing "protected" member gives an empty header string, which load then rejects as an
        // unknown algorithm.
        csi.load(ph, sig, value.getObjectIfExists("header"));
        SBUtils.releaseString(new String[] { ph });
        SBUtils.releaseString(new String[] { sig });
    }

    public static final void loadCountersignatureFromJSON(UnprotectedParamsScope unprotectedScopeObj, 
            TElJAdESSignatureInfo csi, TElJsonObject value) {
        String pl = SBJWCrypto.getJSONValueIfExists(value, "payload", SBStrUtils.EmptyString);
        // The payload is compared before the signatures are read, so FInvalidPayload is set even
        // for a flattened serialization.
        if (system.fpc_unicodestr_compare_equal(pl, unprotectedScopeObj.signature.FEncodedSignature) != 0) {
            csi.FInvalidPayload = true;
        }
        SBUtils.releaseString(new String[] { pl });
        TElJsonArray sigs = value.getArrayIfExists("signatures");
        // No "signatures" array means the flattened form, where protected, header and signature
        // sit on the object itself.
        if (sigs == null) {
            loadSingleCountersignatureFromJSON(unprotectedScopeObj, csi, value);
        } else {
            // Only the first entry of the general form is loaded; an empty array leaves csi
            // without any header loaded.
            if (sigs.getLength() > 0) {
                loadSingleCountersignatureFromJSON(unprotectedScopeObj, csi, sigs.getObject(0));
            }
        }
    }

    public static final void loadCountersignatureFromString(UnprotectedParamsScope unprotectedScopeObj, 
            TElJAdESSignatureInfo csi, String str) {
        // A string with no '{' at all, or one at its first character, is read as compact;
        // stringIndexOf is assumed 1-based here.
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

    public static final void loadCountersignature(UnprotectedParamsScope unprotectedScopeObj, 
            TElJsonEntity value) {
        // A countersignature may be a JSON object or a string value holding compact or JSON text;
        // other kinds are rejected.
        if ((!(value instanceof TElJsonObject)) && (!(value instanceof TElJsonValue))) {
            throw new EElJsonError("Invalid type of the value");
        }
        TElJAdESSignatureInfo info = new TElJAdESSignatureInfo(unprotectedScopeObj.signature.FOwner);
        try {
            // The owner signature is set before loading, so the new info is linked to its parent
            // while it is parsed.
            info.FOwnerSignature = unprotectedScopeObj.signature;
            if (!(value instanceof TElJsonValue)) {
                loadCountersignatureFromJSON(unprotectedScopeObj, info, (TElJsonObject)value);
            } else {
                loadCountersignatureFromString(unprotectedScopeObj, info, ((TElJsonValue)value).getAsString());
            }
            // The countersignature goes into both FUnprotectedEtsiParams and FCountersignatures,
            // and only once it has loaded without error; otherwise it is freed and the exception
            // rethrown.
            unprotectedScopeObj.signature.FUnprotectedEtsiParams.add_2(info);
            unprotectedScopeObj.signature.FCountersignatures.add_2(info);
        } catch (Throwable e) {
            Object[] t = { info };
            SBUtils.freeAndNil(t);
            throw e;
        }
    }

}
