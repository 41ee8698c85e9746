package obnorix.PKI;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;

public class TElJAdESSignatureInfo extends TObject {
    TElJAdESSignatureProcessor FOwner;
    TElJAdESSignatureInfo FOwnerSignature;
    boolean FEtsiUClearInstance;
    protected String FEncodedHeader;
    protected String FEncodedSignature;
    TElJsonObject FUnprotectedHeader;
    ArrayList FUnprotectedEtsiParams;
    ArrayList FCountersignatures;
    TElMemoryCertStorage FCachedCertificates;
    TElMemoryCRLStorage FCachedCRLs;
    TElOCSPResponseStorage FCachedOCSPResponses;
    int FExtractedCertificateCount;
    int FExtractedCertificateTSPCount;
    int FExtractedCertificateOCSPCount;
    int FExtractedCRLCount;
    int FExtractedOCSPResponseCount;

    final void doBeforeCertificateValidate(TElX509Certificate cert, TElX509CertificateValidator validator) {
        if (FOwner.FOnBeforeCertificateValidate.method.code != null) {
            FOwner.FOnBeforeCertificateValidate.invoke(FOwner, this, cert, validator);
        }
    }

    final void doCertificateNeeded(TElCertificateLookup lookup, TElX509Certificate[] cert) {
        TSBBoolean release = new TSBBoolean();
        // The result slot is cleared first. It stays null when neither the cache nor the handler
        // supplies a certificate.
        cert[0] = null;
        // The cache is loaded before the lookup so that certificates embedded in the signature are
        // found before the event is raised.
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
                // ReleaseObj is read before args is freed. It decides below whether the handler's
                // certificate object is freed.
                TSBBoolean.assign(args.ReleaseObj).fpcDeepCopy(release);
            } finally {
                Object[] tempObjects0 = new Object[]{args};
                SBUtils.freeAndNil(tempObjects0);
                args = (TElJAdESCertificateNeededEventParams) tempObjects0[0];
            }
            if (certificate != null) {
                int i = FCachedCertificates.indexOf(certificate);
                if (i < 0) {
                    // A new certificate is appended, so its index equals the count taken before
                    // add().
                    i = FCachedCertificates.getCount();
                    FCachedCertificates.add(certificate, true);
                }

                // The caller always gets the cache's entry at index i, not the handler's object.
                // The handler's object may be freed just below.
                cert[0] = FCachedCertificates.getCertificate(i);
                if (TSBBoolean.assign(release)) {
                    Object[] tempObjects1 = new Object[]{certificate};
                    SBUtils.freeAndNil(tempObjects1);
                    certificate = (TElX509Certificate) tempObjects1[0];
                }

            }
        }
    }

    final void doFeedObjectByURI(String URI, String ContentType, boolean curOnly, ArrayList hashes) {
        if (FOwner.FOnFeedObjectByURI.method.code != null) {
            FOwner.FOnFeedObjectByURI.invoke(FOwner, this, URI, ContentType, curOnly, hashes);
        }
    }

    final void doValidateObjectByURIWithHash(String URI, String ContentType, int hashAlgorithm, byte[] Hash, TSBBoolean Result) {
        // Validation counts as passed when no handler is assigned. Only a handler can make it
        // fail.
        TSBBoolean.assign(true).fpcDeepCopy(Result);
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
        // The found flag is taken once, before anything is added. If the storage starts empty, the
        // contains() check is skipped and every cached entry in the selected blocks is added.
        boolean found = storage.getCount() > 0;
        int i;
        loadPKICache();
        // FCachedCertificates is laid out in three consecutive blocks: signature certificates,
        // then TSA certificates, then OCSP responder certificates. For example, with counts 3, 2
        // and 1, the blocks are indices 0–2, 3–4 and 5. These loops depend on that order, so
        // anything that fills the cache must keep it.
        for (i = 0; i <= FExtractedCertificateCount - 1; i++) {
            if (!found || !storage.contains(FCachedCertificates.getCertificate(i))) {
                storage.add(FCachedCertificates.getCertificate(i), true);
            }
        }

        if (includeTSACertificates) {
            // This covers the TSA block, which starts right after the signature certificates. With
            // counts 3 and 2 it covers indices 3–4.
            for (i = FExtractedCertificateCount; i <= FExtractedCertificateCount + FExtractedCertificateTSPCount - 1; i++) {
                if (!found || !storage.contains(FCachedCertificates.getCertificate(i))) {
                    storage.add(FCachedCertificates.getCertificate(i), true);
                }
            }
        }

        if (includeOCSPResponderCertificates) {
            // This covers the OCSP responder block, which follows the signature and TSA blocks.
            // With counts 3, 2 and 1 it covers index 5 only.
            for (i = FExtractedCertificateCount + FExtractedCertificateTSPCount; i <= FExtractedCertificateCount + FExtractedCertificateTSPCount + FExtractedCertificateOCSPCount - 1; i++) {
                if (!found || !storage.contains(FCachedCertificates.getCertificate(i))) {
                    storage.add(FCachedCertificates.getCertificate(i), true);
                }
            }
        }

        if (includeCountersignerCertificates) {
            // Each countersignature gets the same flags, so nested countersignatures are walked
            // recursively into the same storage.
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
        // As with certificates, found is taken once. An initially empty storage receives every
        // cached CRL without an indexOf() check.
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
        // As with certificates, found is taken once. An initially empty storage receives every
        // cached response without an indexOf() check.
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
        // This feeds only the "." separator. Callers interleave it with the header, signed data
        // and signature feeds, so their call order fixes the bytes hashed.
        dot = SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(".", (short) 0));
        for (i = 0; i <= hashes.getCount() - 1; i++) {
            ((TElHashFunction) hashes.getItem(i)).update(dot, 0, dot != null ? dot.length : 0);
        }
        // The one-element array acts as a by-reference holder, so releaseArray can clear the
        // buffer and the result is written back.
        byte[][] tempVar0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar0, 0);
        tempVar0[0] = dot;
        SBUtils.releaseArray(tempVar0);
        dot = tempVar0[0];
    }

    final void feedProtectedHeader(ArrayList hashes) {
        int i;
        byte[] headers;
        // The header is hashed in its encoded text form, exactly as stored in FEncodedHeader, not
        // as decoded JSON.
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

    final void feedSignedData(TElHashFunction hash, TSBJAdESSignedDataType signedData, TElJAdESSigData sigData, boolean detached) {
        byte[] data;
        // Ordinal 0 hashes the payload. Ordinal 1 hashes the formatted HTTP headers. Any other
        // ordinal hashes objects referenced by URI.
        switch (signedData.fpcOrdinal()) {
            case 0: {
                TElJAdESSignatureInfo tempObj0 = FOwnerSignature;
                // A countersignature has an owner signature, so it covers that signature's bytes
                // instead of the payload.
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
                // Without the feed event, each URI is resolved to bytes here and hashed. With the
                // event, the handler feeds the hash itself.
                if (!FOwner.getUseFeedObjectByURIEvent()) {
                    int i;
                    for (i = 0; i <= sigData.getParams().getCount() - 1; i++) {
                        // The buffer is reset for each URI so that a resolver returning nothing
                        // hashes zero bytes, not the previous object.
                        data = SBUtils.emptyArray();
                        String contentType;
                        // Content types may be fewer than URIs. A URI with no matching entry is
                        // passed an empty content type.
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
                    // The event takes a list of hashes, so the single hash is wrapped in a
                    // temporary list. The list is freed in finally even if the handler throws.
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

    final void feedSignedData(ArrayList hashes, TSBJAdESSignedDataType signedData, TElJAdESSigData sigData, boolean detached) {
        byte[] data;
        int i;
        int j;
        // This is the same dispatch as the single-hash overload, but every step updates all hashes
        // in the list with the same bytes.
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
                        // Here the whole list is passed to the handler, which must update each
                        // hash itself.
                        doFeedObjectByURI(sigData.getParams().getString(i), contentType, detached, hashes);
                    }

                }
                break;
            }
        }
    }

    final void feedUnsignedData(ArrayList hashes, boolean claimedOnly, int timestampID) {
        byte[] data;
        data = new byte[0];
        TElJsonArray arr = null;
        int etsiParamsOffset = 0;
        int i;
        int j;
        // When this flag is set, no unprotected data is hashed and an error is raised instead.
        if (FEtsiUClearInstance) {
            throw new EElJAdESError("Failed to add timestamp: no canonicalization method defined");
        }

        arr = FUnprotectedHeader.getArrayIfExists("etsiU");
        // A missing or empty etsiU array contributes nothing to the hashes.
        if (arr == null || arr.getLength() == 0) {
            return;
        }

        // A timestampID of -1 or one beyond the array length means all entries. For example, with
        // 5 entries and timestampID 7, entries 0–4 are hashed. With timestampID 3, only entries
        // 0–2 are hashed.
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
            // With claimedOnly set, every entry before timestampID is hashed in order, whatever
            // its type.
            for (i = etsiParamsOffset; i <= timestampID - 1; i++) {
                data = SBUtils.bytesOfString(arr.getStringValue(i));
                for (j = 0; j <= hashes.getCount() - 1; j++) {
                    ((TElHashFunction) hashes.getItem(j)).update(data, 0, data != null ? data.length : 0);
                }

            }

        }
        // Only the last buffer assigned in the loops is released here.
        byte[][] tempVar0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar0, 0);
        tempVar0[0] = data;
        SBUtils.releaseArray(tempVar0);
        data = tempVar0[0];
    }

}
